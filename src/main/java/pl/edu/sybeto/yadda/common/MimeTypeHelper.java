package pl.edu.sybeto.yadda.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple class used for map between mime types and its common extensions. 
 * The necessary data is laoded from mime_types.properties (located next to this class) by static code.
 * 
 */
public class MimeTypeHelper {
	//logger
	private static Logger log = LoggerFactory.getLogger(MimeTypeHelper.class) ;

	//mime type returned when request type is unknown 
	public static final String MIME_UNKNOWN = "application/octet-stream" ; //$NON-NLS-1$
	
	//local storage
	private static Map<String, String> extensionsToTypes  = null ;
	/**
	 * Both maps stay null if the resource fails to load, so every lookup then throws
	 * NullPointerException rather than returning a default.
	 */
	private static Map<String, String> typesToExtensions  = null ;

	// static code for data loading and initializing prviate properties
	static {
		Properties p = new Properties() ;
		try (InputStream in = MimeTypeHelper.class.getResourceAsStream("mime_types.properties")) { //$NON-NLS-1$
			p.load( in );
			setupMaps ( p ) ;
		} catch (IOException ioe) {
			// The maps stay null after this, and the class still loads.
			log.error("Unable to load mime type maps: " + ioe.getMessage(), ioe); //$NON-NLS-1$
		}

	}

	private static void setupMaps(Properties p) {

		extensionsToTypes  = new Hashtable<String, String>() ;
		typesToExtensions  = new Hashtable<String, String>() ;

		for (String key : p.stringPropertyNames())  {
			String mime = key.trim().toLowerCase() ; 
			// Only keys are trimmed here; extension values are trimmed piece by piece below.
			String v = p.getProperty(key).toLowerCase() ;
			String vs[] = v.split(",") ; //$NON-NLS-1$

			// The first listed extension is the canonical one, e.g. "jpg, jpeg" maps the type to
			// "jpg".
			typesToExtensions.put(mime, vs[0].trim()) ;

			for (int i=0; i < vs.length ; i++) {
				String ext = vs[i].trim() ; 
				// When two types list the same extension, the type iterated last wins, and
				// property iteration order is not defined.
				extensionsToTypes.put(ext, mime) ;
			}
		}
	}

	/**
	 * @return extension or null
	 */
	public static String getExtensionForType(String type) {
		String res = null ; 
		if (type != null && type.length()>0) {
			// Only case is normalised here; surrounding spaces or parameters such as "; charset"
			// make the lookup miss.
			res = typesToExtensions.get(type.toLowerCase()) ;
		}
		return res;
	}

	/**
	 * @return mimetype or MIME_UNKNOWN
	 */
	public static String getTypeForExtension(String extension) {
		String res = null ; 
		if (extension != null && extension.length() >0) {
			// All leading dots are removed, so ".pdf" and "..pdf" both look up "pdf".
			while (extension.startsWith(".")) { //$NON-NLS-1$
				extension = extension.substring(1) ; 
			}
			res = extensionsToTypes.get(extension.toLowerCase());
		}
		return res != null? res : MIME_UNKNOWN ; 
	}
}
