/*
 * Converts a Struct to and from indented XML through StAX, writing one element per value. Writing
 * recurses from serializeStruct through serializeMapEntries and serializeValue, which picks the
 * element from the value's Java type, and indent puts a newline and two spaces per level before
 * each tag. Reading mirrors this with parseStruct, parseMapEntries and parseValue. Each of these
 * must leave the reader on the end tag of what it consumed. Elements are matched by local name
 * only.
 */
package pl.edu.sybeto.yadda.struct.xml;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.struct.model.Struct;
import pl.edu.sybeto.yadda.struct.model.Version;

public class StructStaxSerializer {
	
	private static final Logger log = LoggerFactory.getLogger(StructStaxSerializer.class);

	/**
	 * Written as the default namespace on the root struct element; toObject matches elements by local name only.
	 */
	private final static String STRUCT_NAMESPACE = "http://struct.example/struct-1.0.0";
	/**
	 * Written as the struct-version attribute on every struct element; parsing never reads it.
	 */
	private final static String STRUCT_VERSION = Version.STR_FIRST;

	private final static String E_STRUCT = "struct";
	private final static String E_MAP = "map";
	private final static String E_ENTRY = "entry";
	private final static String E_LIST = "list";
	private final static String E_STRING = "string";
	private final static String E_BOOLEAN = "boolean";
	private final static String E_INT = "int";
	private final static String E_LONG = "long";
	private final static String E_DATE = "date";
	private final static String E_NULL = "null";
	
	private final static String A_KEY = "key";
	private final static String A_VERSION = "version";
	private final static String A_NAMESPACE = "namespace";
	private final static String A_STRUCT_VERSION = "struct-version";
	
	public StructStaxSerializer() {
	}
	
	public String toString(Struct struct) {
		StringWriter writer = new StringWriter();
		toXml(struct, writer);
		return writer.toString();
	}
	
	public void toXml(Struct struct, Writer writer) {
		// Failures are logged and rethrown; the writer may be left holding partial output.
		try {
			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			XMLStreamWriter xmlWriter = factory.createXMLStreamWriter(writer);
			// Binds the default namespace in the writer's context; the declaration itself is
			// written only on the root struct, at level 0.
			xmlWriter.setDefaultNamespace(STRUCT_NAMESPACE);
			serializeStruct(struct, xmlWriter, 0);
			// Per StAX, closing the stream writer does not close the caller's Writer.
			xmlWriter.close();
		} catch (Exception e) {
			log.error("Error orccured during serialization of struct to XML", e);
			throw new RuntimeException("Error occurred during serialization of struct to XML", e);
		}

	}
	
	private void serializeMap(Map<String,?> map, XMLStreamWriter writer, int level) throws XMLStreamException {
		indent(level, writer);
		writer.writeStartElement(E_MAP);
		serializeMapEntries(map, writer, level+1);
		indent(level, writer);
		writer.writeEndElement();
	}
	
	/**
	 * Writes one entry element per map entry, in the map's iteration order, with the key as an
	 * attribute and the value one level deeper; a null map writes nothing. Example at level 1 with
	 * key a and value 5: newline, two spaces, entry start tag; newline, four spaces, int element
	 * holding 5; newline, two spaces, entry end tag.
	 */
	private void serializeMapEntries(Map<String,?> map, XMLStreamWriter writer, int level) throws XMLStreamException {
		if (map == null) {
			return;
		}
		for (Entry<String, ?> entry : map.entrySet()) {
			String key = entry.getKey();
			indent(level, writer);
			writer.writeStartElement(E_ENTRY);
			writer.writeAttribute(A_KEY, key);
			Object value = entry.getValue();			
			serializeValue(value, writer, level+1);
			indent(level, writer);
			writer.writeEndElement();
		}
	}
	
	/**
	 * Chooses the element from the runtime type. Maps, lists and structs go to their own writers
	 * and return early, while scalars fall through to one shared element write. Any other type,
	 * such as Double, throws IllegalArgumentException, which toXml wraps in a RuntimeException.
	 */
	@SuppressWarnings("unchecked")
	private void serializeValue(Object value, XMLStreamWriter writer, int level) throws XMLStreamException {
		String text = null;
		String elementName = null; 
		
		if (value == null) {
			indent(level, writer);
			writer.writeEmptyElement(E_NULL);
			return;
		} else if (value instanceof String) {
			elementName = E_STRING;
		} else if (value instanceof Map) {
			serializeMap((Map<String, ?>) value, writer, level);
			return;
		} else if (value instanceof List) {
			serializeList((List<?>) value, writer, level);
			return;
		} else if (value instanceof Struct) {
			serializeStruct((Struct) value, writer, level);
			return;
		} else if (value instanceof Integer) {
			elementName = E_INT;
		} else if (value instanceof Long) {
			elementName = E_LONG;
		} else if (value instanceof Boolean) {
			elementName = E_BOOLEAN;
		} else if (value instanceof Date) {
			elementName = E_DATE;
			// Dates are stored as epoch milliseconds, so time zones play no part; parseValue
			// rebuilds the Date from this number.
			text = String.valueOf(((Date) value).getTime());
		} else {
			throw new IllegalArgumentException("Map contains unknown object ["
				+ value + "] of class " + value.getClass());
		}		

		indent(level, writer);
		writer.writeStartElement(elementName);
		writer.writeCharacters(text != null ? text : value.toString());
		writer.writeEndElement();
	}

	private void serializeList(List<?> list, XMLStreamWriter writer, int level) throws XMLStreamException {
		indent(level, writer);
		writer.writeStartElement(E_LIST);
		for (Object item : list) {
			serializeValue(item, writer, level + 1);
		}
		indent(level, writer);
		writer.writeEndElement();
	}
	
	private void serializeStruct(Struct struct, XMLStreamWriter writer, int level) throws XMLStreamException {
		indent(level, writer);
		writer.writeStartElement(E_STRUCT);		
		// Nested structs skip the declaration and inherit the namespace through XML scoping.
		if (level == 0) {
			writer.writeDefaultNamespace(STRUCT_NAMESPACE);
		}
		writer.writeAttribute(A_STRUCT_VERSION, STRUCT_VERSION);
		// The namespace is omitted when null or empty, and the version when null, so toObject
		// reads either one back as null.
		if (StringUtils.isNotEmpty(struct.getNamespace())) {
			writer.writeAttribute(A_NAMESPACE, StringUtils.defaultString(struct.getNamespace()));
		}
		if (struct.getVersion() != null) {
			writer.writeAttribute(A_VERSION, struct.getVersion().toString());
		}
		serializeMapEntries(struct.getMap(), writer, level+1);
		indent(level, writer);
		writer.writeEndElement();
	}

	private static final int INDENT_MAX_LEVEL = 30;
	
	private static final String INDENT_STR = "  ";
	
	/**
	 * Entry i holds i copies of INDENT_STR, for i from 0 to INDENT_MAX_LEVEL, so levels up to 30
	 * need no string building.
	 */
	private static final String[] INDENT_ARR = initIndentArray(INDENT_MAX_LEVEL);
	
	private static String[] initIndentArray(int len) {
		String indent = "";
		int size = len + 1;
		String[] indentArr = new String[size];
		for (int i = 0; i < size; i++) {
			indentArr[i] = indent;
			indent += INDENT_STR;
		}
		return indentArr;
	}
	
	private static void indent(int level, XMLStreamWriter writer) throws XMLStreamException {
		indent(level, writer, true);
	}

	/**
	 * Level zero or below writes at most the line break. Deeper levels are built from 30-level
	 * chunks: level 65 appends the 30-level string twice, leaving 5, then the 5-level string,
	 * giving 130 spaces.
	 */
	private static void indent(int level, XMLStreamWriter writer, boolean newLine) throws XMLStreamException {

		if (level <= 0) {
			if (newLine) {
				writer.writeCharacters("\n");
			}
			return;
		}
		
		StringBuilder buf = new StringBuilder();

		if (newLine) {
			buf.append('\n');
		}
		
		// levels deeper than the precomputed array are built from full-size chunks
		for (; level > INDENT_MAX_LEVEL; level -= INDENT_MAX_LEVEL) {
			buf.append(INDENT_ARR[INDENT_MAX_LEVEL]);
		}
		buf.append(INDENT_ARR[level]);
		
		writer.writeCharacters(buf.toString());
	}

	
	public Struct toObject(String xml) {
		return toObject(new StringReader(xml));
	}
	
	/**
	 * The root must be a struct element, and the event right after its end tag must be
	 * END_DOCUMENT. Any failure, including a malformed number or a misplaced element, is logged
	 * and rethrown as a RuntimeException.
	 */
	public Struct toObject(Reader reader) {
		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// With these settings the parser neither processes a DTD nor resolves external
			// entities.
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader xmlReader = factory.createXMLStreamReader(reader);
			xmlReader.nextTag();
			xmlReader.require(XMLStreamConstants.START_ELEMENT, null, E_STRUCT);
			Struct struct = parseStruct(xmlReader);
			xmlReader.next();
			xmlReader.require(XMLStreamConstants.END_DOCUMENT, null, null);
			xmlReader.close();
			return struct;
		} catch (Exception e) {
			log.error("Error occurred during struct XML parsing", e);
			throw new RuntimeException("Error occurred during struct XML parsing", e);
		}
	}
	
	/**
	 * Attributes are read first, while the reader is still on the struct start tag. The method
	 * returns with the reader on the struct end tag.
	 */
	private Struct parseStruct(XMLStreamReader reader) throws XMLStreamException {
		Struct struct = new Struct();
		struct.setNamespace(getNamespace(reader));
		struct.setVersion(getVersion(reader));
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		struct.setMap(map);
		parseMapEntries(map, reader);
		reader.require(XMLStreamConstants.END_ELEMENT, null, E_STRUCT);
		return struct;
	}
	
	/**
	 * Reads entry elements until the enclosing end tag and leaves the reader on it. Each key is
	 * read before parseValue moves the reader, and a repeated key keeps the later value.
	 */
	private void parseMapEntries(Map<String,Object> map, XMLStreamReader reader) throws XMLStreamException {
		while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
			reader.require(XMLStreamConstants.START_ELEMENT, null, E_ENTRY);
			String key = reader.getAttributeValue(null, A_KEY);
			Object value = parseValue(reader, true);
			map.put(key, value);
			// The reader now sits on the value's end tag, so one nextTag must land on the entry
			// end tag; a second value inside the same entry fails this check.
			reader.nextTag();
			reader.require(XMLStreamConstants.END_ELEMENT, null, E_ENTRY);
		}
	}
	
	private Map<String,Object> parseMap(XMLStreamReader reader) throws XMLStreamException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		parseMapEntries(map, reader);
		reader.require(XMLStreamConstants.END_ELEMENT, null, E_MAP);
		return map;
	}
	
	private List<Object> parseList(XMLStreamReader reader) throws XMLStreamException {
		List<Object> list = new ArrayList<Object>();
		while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
			list.add(parseValue(reader, false));
		}
		reader.require(XMLStreamConstants.END_ELEMENT, null, E_LIST);
		return list;
	}
	
	/**
	 * Dispatches on the current local name and returns with the reader on that element's end tag,
	 * as the callers' next nextTag expects. invokeNext first moves to the value's start tag, which
	 * entries need but list items, already positioned by parseList, do not.
	 */
	private Object parseValue(XMLStreamReader reader, boolean invokeNext) throws XMLStreamException {
		if (invokeNext) {
			int event = reader.nextTag();
			if (event != XMLStreamConstants.START_ELEMENT) {
				throw new IllegalStateException("Expected start of value element but encountered end of "
					+ reader.getLocalName() + " element");
			}
		}
		String name = reader.getLocalName();
		Object result = null;
		if (E_NULL.equals(name)) {
			result = null;
			reader.nextTag();
			reader.require(XMLStreamConstants.END_ELEMENT, null, E_NULL);
		} else if (E_STRING.equals(name)) {
			result = reader.getElementText();
		} else if (E_MAP.equals(name)) {
			result = parseMap(reader);
		} else if (E_LIST.equals(name)) {
			result = parseList(reader);
		} else if (E_STRUCT.equals(name)) {
			result = parseStruct(reader);
		} else if (E_INT.equals(name)) {
			result = Integer.parseInt(reader.getElementText());
		} else if (E_LONG.equals(name)) {
			result = Long.parseLong(reader.getElementText());
		} else if (E_BOOLEAN.equals(name)) {
			// Yields true only for the text true, ignoring case; other text, such as yes, yields
			// false rather than failing.
			result = new Boolean(reader.getElementText());
		} else if (E_DATE.equals(name)) {
			result = new Date(Long.parseLong(reader.getElementText()));
		}
		return result;
	}

	private String getNamespace(XMLStreamReader reader) {
		return reader.getAttributeValue(null, A_NAMESPACE);
	}
	private Version getVersion(XMLStreamReader reader) {
		String ver = reader.getAttributeValue(null, A_VERSION);
		// A missing or empty version attribute gives null, which
		// AbstractSingleStructMapper.mapStruct treats as Version.FIRST.
		return !StringUtils.isEmpty(ver) ? Version.valueOf(ver) : null;
	}
	
}
