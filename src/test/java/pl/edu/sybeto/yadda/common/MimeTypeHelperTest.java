/*
 * Checks MimeTypeHelper's mapping between MIME types and extensions in both directions, and its
 * handling of odd input.
 */
package pl.edu.sybeto.yadda.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MimeTypeHelperTest {

	@Test
	public void mapsTypesAndExtensionsBothWays() {
		// image/jpeg gives jpg while jpeg gives image/jpeg, so the two lookups need not be exact
		// inverses.
		assertEquals("jpg", MimeTypeHelper.getExtensionForType("image/jpeg"));
		assertEquals("image/jpeg", MimeTypeHelper.getTypeForExtension("jpeg"));
		assertEquals("application/pdf", MimeTypeHelper.getTypeForExtension("pdf"));
	}

	@Test
	public void leadingDotsAndCaseAreIgnoredAndUnknownsFallBack() {
		// Leading dots are stripped and case is ignored, so "..HTM" is looked up as htm.
		assertEquals("text/html", MimeTypeHelper.getTypeForExtension("..HTM"));
		assertEquals("pdf", MimeTypeHelper.getExtensionForType("Application/PDF"));
		// An unknown or empty extension falls back to MIME_UNKNOWN, but an unknown type gives
		// null.
		assertEquals(MimeTypeHelper.MIME_UNKNOWN, MimeTypeHelper.getTypeForExtension("nosuchext"));
		assertEquals(MimeTypeHelper.MIME_UNKNOWN, MimeTypeHelper.getTypeForExtension(""));
		assertNull(MimeTypeHelper.getExtensionForType("application/x-nothing"));
	}
}
