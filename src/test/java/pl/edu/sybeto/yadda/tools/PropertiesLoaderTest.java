package pl.edu.sybeto.yadda.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsFromTheClasspathAndFromAUrl() throws Exception {
		// Reads a bundled mime-type map in which application/pdf maps to pdf.
		assertEquals("pdf", PropertiesLoader.load("classpath://pl/edu/sybeto/yadda/common/mime_types.properties")
				.getProperty("application/pdf"));

		File file = tmp.newFile("a.properties");
		FileWriter writer = new FileWriter(file);
		writer.write("key = value\n");
		writer.close();
		assertEquals("value", PropertiesLoader.load(file.toURI().toURL().toString()).getProperty("key"));
	}

	@Test
	public void missingResourceAndMalformedUrlGiveNull() {
		assertNull(PropertiesLoader.load("classpath://no/such.properties"));
		// A file URL to a path that is never created, so opening it fails before any parsing.
		assertNull(PropertiesLoader.load(new File(tmp.getRoot(), "none.properties").toURI().toString()));
		assertNull(PropertiesLoader.load("no-such-scheme:x"));
	}
}
