/*
 * Checks that UUIDGenerator returns distinct ids in standard UUID form, and that its validate
 * accepts them and rejects null.
 */
package pl.edu.sybeto.yadda.tools.id;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.Test;

public class UUIDGeneratorTest {

	@Test
	public void generatesDistinctValidIds() {
		IIDGenerator generator = new UUIDGenerator();
		String first = generator.generate(null);
		String second = generator.generate(null);
		assertNotEquals(first, second);
		// Throws IllegalArgumentException, failing the test, if the id is not UUID text.
		UUID.fromString(first);
		assertTrue(generator.validate(first));
		assertFalse(generator.validate(null));
	}
}
