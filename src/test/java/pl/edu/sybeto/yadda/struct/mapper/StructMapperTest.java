/*
 * Tests single and multi struct mappers. A single mapper maps one class to one namespace within a
 * version range. The multi mapper picks its delegate by namespace for mapStruct and by class for
 * mapObject, refusing unknown or duplicate mappings.
 */
package pl.edu.sybeto.yadda.struct.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import pl.edu.sybeto.yadda.struct.model.Struct;
import pl.edu.sybeto.yadda.struct.model.Version;

public class StructMapperTest {

	static class Note {
		final String text;

		Note(String text) {
			this.text = text;
		}
	}

	static class NoteMapper extends AbstractSingleStructMapper<Note> {
		NoteMapper() {
			// The range runs from 1.0.0 to 2.10; since a missing part counts as 0, 2.10 equals
			// 2.10.0.
			super("note", Version.FIRST, Version.valueOf("2.10"), Note.class);
		}

		@Override
		protected Note doMapStruct(Struct struct) {
			return new Note((String) struct.getMap().get("text"));
		}

		@Override
		protected Map<String, ?> doMapObject(Note note) {
			return Collections.singletonMap("text", note.text);
		}
	}

	static class DateMapper extends AbstractSingleStructMapper<Date> {
		DateMapper(String namespace) {
			super(namespace, Version.FIRST, Version.FIRST, Date.class);
		}

		@Override
		protected Date doMapStruct(Struct struct) {
			return new Date((Long) struct.getMap().get("time"));
		}

		@Override
		protected Map<String, ?> doMapObject(Date date) {
			return Collections.singletonMap("time", date.getTime());
		}
	}

	private final StructMapper<Object> mapper = new AbstractMultiStructMapper<Object>(new NoteMapper(),
			new DateMapper("date"));

	@Test
	public void mapsObjectsToStructsAndBackByNamespaceAndClass() {
		Struct note = mapper.mapObject(new Note("hello"));
		assertEquals("note", note.getNamespace());
		// mapObject stamps the range's upper version.
		assertEquals(Version.valueOf("2.10.0"), note.getVersion());
		assertEquals("hello", ((Note) mapper.mapStruct(note)).text);

		Struct date = mapper.mapObject(new Date(42));
		assertEquals("date", date.getNamespace());
		assertEquals(new Date(42), mapper.mapStruct(date));
	}

	/**
	 * Compares the exact exception class, so a subclass would fail the check.
	 */
	private static void assertRefused(StructMapper<?> mapper, Struct struct, Class<? extends Exception> type) {
		try {
			mapper.mapStruct(struct);
			fail(struct.getNamespace() + " " + struct.getVersion());
		} catch (Exception e) {
			assertEquals(type, e.getClass());
		}
	}

	/**
	 * A null version stays null rather than being parsed.
	 */
	private static Struct note(String namespace, String version) {
		return new Struct(Collections.singletonMap("text", "t"), namespace,
				version == null ? null : Version.valueOf(version));
	}

	@Test
	public void versionRangeAndNamespaceAreChecked() {
		NoteMapper single = new NoteMapper();
		// 2.9 lies inside the range because parts compare as numbers: 9 is below 10.
		assertEquals("t", single.mapStruct(note("note", "2.9")).text);
		// A struct without a version is accepted.
		assertEquals("t", single.mapStruct(note("note", null)).text);
		assertRefused(single, note("note", "0.9"), IllegalArgumentException.class);
		// 2.11 is above the 2.10 upper bound, just as 0.9 is below 1.0.0.
		assertRefused(single, note("note", "2.11"), IllegalArgumentException.class);
		assertRefused(single, note("other", "1.0"), IllegalArgumentException.class);
	}

	@Test
	public void multiMapperRefusesUnknownAndDuplicateMappings() {
		// The multi mapper refuses an unknown namespace with IllegalStateException, unlike the
		// single mapper's IllegalArgumentException.
		assertRefused(mapper, note("other", "1.0"), IllegalStateException.class);
		try {
			mapper.mapObject("no mapper for String");
			fail();
		} catch (IllegalStateException expected) {
		}
		try {
			// Two delegates for the namespace date are refused when the mapper is built.
			new AbstractMultiStructMapper<Object>(new DateMapper("date"), new DateMapper("date"));
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void structWithoutMapEqualsStructWithEmptyMapBothWays() {
		// A null map and an empty map count as equal, checked in both directions.
		Struct empty = new Struct(new HashMap<String, Object>(), "note", null);
		assertEquals(new Struct(null, "note", null), empty);
		assertEquals(empty, new Struct(null, "note", null));
	}
}
