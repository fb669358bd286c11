/*
 * Applies a list of commands to an IProcessor in list order. init, initIfNeeded and drop pass each
 * command's payload with the matching operation, while validate asks the processor about each one.
 * A null command list makes every method a no-op, and validate then returns true. A
 * ProcessorException stops the loop, so later commands are not processed, and it is rethrown
 * wrapped in an InitializerException.
 */
package pl.edu.sybeto.yadda.tools.initializer;

import java.util.List;

/**
 * Initializer that uses IProcessor to process a list of commands.
 *
 */
public class GenericInitializer<T> implements IInitializer<T> {

	private List<ICommand<T>> commands;
	private IProcessor<T> processor;
	
	/**
	 * For setter-based setup: both fields stay null until setCommands and setProcessor are called.
	 */
	public GenericInitializer() {
		
	}
	
	public GenericInitializer(List<ICommand<T>> commands, IProcessor<T> processor) {
		this.commands = commands;
		this.processor = processor;
	}
	
	@Override
	public void init() throws InitializerException, UnsupportedOperationException {
		try { 
		if (commands == null)
			return;
		for (ICommand<T> c : commands) {
			processor.process(c.getCommand(), IProcessor.Operation.INIT);
		}
		} catch (ProcessorException e) {
			throw new InitializerException("Error initializing a system!", e);
		}
	}

	@Override
	public void initIfNeeded() throws InitializerException, UnsupportedOperationException {
		try {
		if (commands == null)
			return;
		for (ICommand<T> c : commands) {
			processor.process(c.getCommand(), IProcessor.Operation.INIT_IF_NEEDED);
		}
		} catch (ProcessorException e) {
			throw new InitializerException("Error initializing a system!", e);
		}
	}

	@Override
	public boolean validate() throws InitializerException, UnsupportedOperationException {
		try { 
		if (commands == null)
			return true;
		for (ICommand<T> c : commands) {
			// Stops at the first command the processor rejects, so later commands are not checked.
			if (!processor.validate(c.getCommand()))
				return false;
		}
		} catch (ProcessorException e) {
			throw new InitializerException("Error initializing a system!", e);
		}
		return true;
	}

	@Override
	public void drop() throws InitializerException, UnsupportedOperationException {
		try { 
		if (commands == null)
			return;
		for (ICommand<T> c : commands) {
			processor.process(c.getCommand(), IProcessor.Operation.DROP);
		}
		} catch (ProcessorException e) {
			throw new InitializerException("Error deinitializing a system!", e);
		}
	}

	public List<ICommand<T>> getCommands() {
		return commands;
	}

	public void setCommands(List<ICommand<T>> commands) {
		this.commands = commands;
	}

	public IProcessor<T> getProcessor() {
		return processor;
	}

	public void setProcessor(IProcessor<T> processor) {
		this.processor = processor;
	}	
}
