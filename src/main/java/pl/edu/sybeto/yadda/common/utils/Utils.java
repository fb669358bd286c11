package pl.edu.sybeto.yadda.common.utils;

import java.util.Collection;

public class Utils {

	/**
	 * @return true for a null or empty collection
	 */
	public static boolean emptyCollection(Collection<?> collection) {
		// The null test comes first, so isEmpty is never called on null.
		return collection == null || collection.isEmpty();
	}
}
