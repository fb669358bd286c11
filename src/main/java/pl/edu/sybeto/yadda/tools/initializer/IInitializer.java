/*
 * Contract for setting a system up, checking it and tearing it down; each operation may throw
 * InitializerException or UnsupportedOperationException.
 */
package pl.edu.sybeto.yadda.tools.initializer;

/**
 * Initializes, validates and drops a system.
 */
public interface IInitializer<T> {

	void init() throws InitializerException, UnsupportedOperationException;

	void initIfNeeded() throws InitializerException, UnsupportedOperationException;

	boolean validate() throws InitializerException, UnsupportedOperationException;

	void drop() throws InitializerException, UnsupportedOperationException;
}
