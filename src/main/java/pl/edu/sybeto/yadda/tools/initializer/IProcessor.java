/*
 * Carries out one command for a given Operation; validate answers for a single command.
 */
package pl.edu.sybeto.yadda.tools.initializer;

/**
 * Runs commands for an initializer.
 */
public interface IProcessor<T> {

	enum Operation {
		INIT, INIT_IF_NEEDED, DROP
	}

	void process(T command, Operation operation) throws ProcessorException;

	boolean validate(T command) throws ProcessorException;
}
