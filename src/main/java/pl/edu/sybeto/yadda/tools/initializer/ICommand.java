package pl.edu.sybeto.yadda.tools.initializer;

/**
 * A command handed to an IProcessor.
 */
public interface ICommand<T> {

	T getCommand();
}
