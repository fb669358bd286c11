/*
 * Checked failure thrown by IProcessor.process and validate, with or without an underlying cause.
 */
package pl.edu.sybeto.yadda.tools.initializer;

public class ProcessorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProcessorException(String message) {
		super(message);
	}

	public ProcessorException(String message, Throwable cause) {
		super(message, cause);
	}
}
