package pl.edu.sybeto.yadda.struct.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Immutable dotted version number such as "2.1.0". Versions compare part by part, numerically, a
 * missing part counting as 0, so "1.10.0" is after "1.9.0" and "1.0" equals "1.0.0".
 */
public final class Version implements Serializable, Comparable<Version> {

	private static final long serialVersionUID = 1L;

	public static final String STR_FIRST = "1.0.0";

	public static final Version FIRST = valueOf(STR_FIRST);

	private final int[] parts;

	private Version(int[] parts) {
		this.parts = parts;
	}

	/**
	 * @throws NumberFormatException if a part is not a number
	 */
	public static Version valueOf(String version) {
		// The -1 limit keeps empty trailing parts, so "1.0." fails in parseInt instead of reading
		// as "1.0".
		String[] strParts = version.split("\\.", -1);
		int[] parts = new int[strParts.length];
		for (int i = 0; i < strParts.length; i++) {
			parts[i] = Integer.parseInt(strParts[i]);
		}
		return new Version(parts);
	}

	@Override
	public int compareTo(Version other) {
		// The loop runs to the longer length, and part() pads the shorter with zeros: 1.0 against
		// 1.0.0 gives 0.
		int len = Math.max(parts.length, other.parts.length);
		for (int i = 0; i < len; i++) {
			int diff = Integer.compare(part(i), other.part(i));
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private int part(int i) {
		return i < parts.length ? parts[i] : 0;
	}

	@Override
	public boolean equals(Object o) {
		// Equality follows compareTo, so "1.0" equals "1.0.0" even though their toString values
		// differ.
		return o instanceof Version && compareTo((Version) o) == 0;
	}

	@Override
	public int hashCode() {
		// Trailing zero parts are left out, so versions that compare equal hash alike.
		int len = parts.length;
		while (len > 0 && parts[len - 1] == 0) {
			len--;
		}
		// For example, 1.2.0 and 1.2 both hash as the array [1, 2].
		return Arrays.hashCode(Arrays.copyOf(parts, len));
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				buf.append('.');
			}
			buf.append(parts[i]);
		}
		return buf.toString();
	}
}
