package pl.edu.sybeto.yadda.bean;

import java.util.Map;

/**
 * A component with a life cycle: configured, initialized and shut down, with listeners to it.
 */
public interface ILifeCycleAware {

	/**
	 * @return the id under which the listener was added
	 */
	String addLifeCycleListener(ILifeCycleListener listener);

	void removeLifeCycleListener(ILifeCycleListener listener);

	/**
	 * Takes the id that addLifeCycleListener returned for the listener.
	 */
	void removeLifeCycleListener(String listenerID);

	void removeAllListeners();

	void configure(Map<String, String> parameters) throws Exception;

	void init() throws Exception;

	void shutdown() throws Exception;
}
