/*
 * A scope that stores nothing: get returns null without calling the factory, and every other
 * method does nothing or returns null. BundleRegistry uses it for dangling definitions.
 */
package pl.edu.sybeto.yadda.spring.bundle;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.config.Scope;

public class EmptyScope implements Scope {

	@Override
	public Object get(String name, ObjectFactory factory) {
		return null;
	}

	@Override
	public String getConversationId() {
		return null;
	}

	@Override
	public void registerDestructionCallback(String name, Runnable callback) {
	}

	@Override
	public Object remove(String name) {
		return null;
	}

	@Override
	public Object resolveContextualObject(String key) {
		return null;
	}

}
