/*
 * Tests StructStaxSerializer: a struct holding every supported value type survives writing and
 * reading. An unsupported value and content after the root element are refused.
 */
package pl.edu.sybeto.yadda.struct.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

import pl.edu.sybeto.yadda.struct.model.Struct;
import pl.edu.sybeto.yadda.struct.model.Version;

public class StructStaxSerializerTest {

	private final StructStaxSerializer serializer = new StructStaxSerializer();

	@Test
	public void writesEveryValueTypeAndReadsItBack() throws Exception {
		Map<String, Object> nested = new LinkedHashMap<String, Object>();
		nested.put("flag", Boolean.TRUE);
		// A null value and a Boolean are included in the nested map.
		nested.put("empty", null);
		Struct inner = new Struct(Collections.singletonMap("n", 7), "inner", null);
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("text", "a < b");
		map.put("int", 1);
		// 1L << 40 is 1099511627776, beyond int range, so the long must not come back as an int.
		map.put("long", 1L << 40);
		map.put("date", new Date(123456789L));
		map.put("map", nested);
		// The list mixes a String, an Integer and a nested Struct.
		map.put("list", Arrays.asList("x", 2, inner));
		map.put("struct", inner);
		Struct struct = new Struct(map, "outer", Version.valueOf("2.1.0"));

		String xml = serializer.toString(struct);
		assertEquals(struct, serializer.toObject(xml));

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// The root's namespace ends in struct-1.0.0 and does not follow the struct's own version
		// 2.1.0.
		assertEquals("http://struct.example/struct-1.0.0", factory.newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement().getNamespaceURI());
	}

	@Test
	public void unsupportedValueReachesTheCaller() {
		try {
			// A Double is not a supported value; the caller gets a RuntimeException whose cause is
			// IllegalArgumentException.
			serializer.toString(new Struct(Collections.singletonMap("d", 1.5), "ns", null));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof IllegalArgumentException);
		}
	}

	@Test(expected = RuntimeException.class)
	public void contentAfterTheRootIsRefused() {
		// A second element after the closed root is refused.
		serializer.toObject("<struct struct-version=\"1.0.0\"></struct><struct/>");
	}
}
