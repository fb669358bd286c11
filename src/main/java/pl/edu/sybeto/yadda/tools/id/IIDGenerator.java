package pl.edu.sybeto.yadda.tools.id;

/**
 * Generates identifiers and tells whether a string is a valid one.
 */
public interface IIDGenerator {

	String generate(Object obj);

	boolean validate(String id);
}
