/*
 * Tests GenericInitializer, which applies a list of commands through a processor for init,
 * initIfNeeded, drop and validate. A recording processor logs each call as the operation followed
 * by the command text. One test checks the order of commands and operations, and the other checks
 * that validation stops at the first invalid command and that a processor failure is wrapped in
 * InitializerException.
 */
package pl.edu.sybeto.yadda.tools.initializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GenericInitializerTest {

	static class RecordingProcessor implements IProcessor<String> {
		final List<String> calls = new ArrayList<String>();
		final ProcessorException failure = new ProcessorException("cannot run");

		@Override
		public void process(String command, Operation operation) throws ProcessorException {
			// The exception is thrown before logging, so a failing command leaves no entry.
			if (command.equals("broken")) {
				throw failure;
			}
			calls.add(operation + " " + command);
		}

		@Override
		public boolean validate(String command) throws ProcessorException {
			// Logs every validation whatever its outcome, so the log shows where validation
			// stopped.
			calls.add("VALIDATE " + command);
			return !command.equals("invalid");
		}
	}

	/**
	 * Wraps each text as an anonymous command, keeping the texts in order.
	 */
	private static List<ICommand<String>> commands(final String... texts) {
		List<ICommand<String>> commands = new ArrayList<ICommand<String>>();
		for (final String text : texts) {
			commands.add(new ICommand<String>() {
				@Override
				public String getCommand() {
					return text;
				}
			});
		}
		return commands;
	}

	@Test
	public void runsEachCommandWithItsOperation() throws Exception {
		RecordingProcessor processor = new RecordingProcessor();
		IInitializer<String> initializer = new GenericInitializer<String>(commands("a", "b"), processor);
		initializer.init();
		initializer.initIfNeeded();
		assertTrue(initializer.validate());
		initializer.drop();
		// Each operation runs over both commands in list order before the next operation starts,
		// and validate goes through the processor's validate rather than process, so it logs
		// VALIDATE.
		assertEquals(Arrays.asList("INIT a", "INIT b", "INIT_IF_NEEDED a", "INIT_IF_NEEDED b",
				"VALIDATE a", "VALIDATE b", "DROP a", "DROP b"), processor.calls);
	}

	@Test
	public void failingCommandsAreReported() throws Exception {
		RecordingProcessor processor = new RecordingProcessor();
		assertFalse(new GenericInitializer<String>(commands("invalid", "a"), processor).validate());
		// Only the first command was validated, so a false result ends validation before a is
		// reached.
		assertEquals(Arrays.asList("VALIDATE invalid"), processor.calls);
		try {
			new GenericInitializer<String>(commands("broken"), processor).init();
			fail();
		} catch (InitializerException e) {
			// The processor's own exception is kept as the cause, not copied.
			assertSame(processor.failure, e.getCause());
		}
	}
}
