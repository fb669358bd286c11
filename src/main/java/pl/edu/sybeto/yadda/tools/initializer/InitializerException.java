/*
 * Checked failure of an initializer, built only with a message and a cause.
 */
package pl.edu.sybeto.yadda.tools.initializer;

public class InitializerException extends Exception {

	private static final long serialVersionUID = 1L;

	public InitializerException(String message, Throwable cause) {
		super(message, cause);
	}
}
