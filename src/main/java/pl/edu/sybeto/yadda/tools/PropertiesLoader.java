package pl.edu.sybeto.yadda.tools;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every failure is logged and gives null rather than an exception.
 */
public class PropertiesLoader {
	private static final Logger log = LoggerFactory.getLogger(PropertiesLoader.class);

	public static Properties load(String resource) {
		if (resource == null)
			return null;
		InputStream is = null;
		if (resource.startsWith("classpath://")) {
			resource = resource.substring(12);
			is = PropertiesLoader.class.getClassLoader().getResourceAsStream(resource);
		}
		else {
			try {
				// Anything without that prefix must be a full URL.
				URL url = new URL(resource);
				is = url.openStream();
			} catch (MalformedURLException e) {
				log.error("Wrong URL " + resource, e);
				return null;
			} catch (IOException e) {
				log.error("Eeror opening stream to " + resource, e);
				return null;
			}
		}
		if (is == null) {
			log.error("unopened stream for resource " + resource);
			return null;
		}
		Properties p = new Properties();
		try {

			p.load(is);
			return p;
		} catch (IOException e) {
			log.error("Error loading mime properties " + resource, e);
			return null;
		} finally {
			// A failure while closing the stream returns null even when loading succeeded.
			try {
				is.close();
			} catch (IOException e) {
				log.error("Error closing mime properties for resource " + resource, e);
				return null;
			}
		}
	}

}
