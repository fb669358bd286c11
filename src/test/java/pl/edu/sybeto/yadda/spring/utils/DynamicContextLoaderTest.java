/*
 * Tests DynamicContextLoader through spring/loader.xml. The parent context loads one classpath
 * child and each XML file in the directory named by the loader.dir system property, and the seen
 * list gains one greeting per loaded child. loadContext can also be called later for a single URL.
 */
package pl.edu.sybeto.yadda.spring.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class DynamicContextLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ClassPathXmlApplicationContext parent;

	/**
	 * Copies /spring/child.xml into the temporary folder as <source>.xml with "from classpath"
	 * replaced by "from <source>", so each loaded child is recognisable by its greeting.
	 */
	private File child(String source) throws Exception {
		String xml = IOUtils.toString(getClass().getResource("/spring/child.xml"), "UTF-8");
		File file = tmp.newFile(source + ".xml");
		FileUtils.writeStringToFile(file, xml.replace("from classpath", "from " + source), "UTF-8");
		return file;
	}

	@Before
	public void startParent() throws Exception {
		child("one");
		child("two");
		// Not XML, so it must not be loaded; the count stays at three.
		tmp.newFile("notes.txt");
		// Set before the parent context is built, and cleared after each test so it does not reach
		// other tests.
		System.setProperty("loader.dir", tmp.getRoot().getAbsolutePath());
		parent = new ClassPathXmlApplicationContext("spring/loader.xml");
	}

	@After
	public void stopParent() {
		System.clearProperty("loader.dir");
		parent.close();
	}

	@Test
	public void loadsClasspathAndEachXmlOfADirectoryAsChildren() {
		List<?> seen = parent.getBean("seen", List.class);
		// Three greetings: classpath, one and two. They are compared as a set because the load
		// order is not asserted.
		assertEquals(3, seen.size());
		assertEquals(new HashSet<String>(Arrays.asList("hello from classpath", "hello from one", "hello from two")),
				new HashSet<Object>(seen));
	}

	@Test
	public void loadsAFileAndGivesNullForAnUnreadableHttpResource() throws Exception {
		DynamicContextLoader loader = parent.getBean(DynamicContextLoader.class);
		List<?> seen = parent.getBean("seen", List.class);
		loader.loadContext("file:" + child("three").getAbsolutePath());
		// The three greetings from startup come first, so this one is at index 3.
		assertEquals("hello from three", seen.get(3));

		// Binding port 0 picks a free port; closing the socket leaves nothing listening there, so
		// the request cannot succeed.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		// An unreachable http resource gives null rather than an exception.
		assertNull(loader.loadContext("http://127.0.0.1:" + port + "/context.xml"));
	}
}
