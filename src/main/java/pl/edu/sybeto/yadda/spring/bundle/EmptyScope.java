package pl.edu.sybeto.yadda.spring.bundle;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.config.Scope;

/**
 * Scope that never holds instances: get returns null without calling the factory, so its beans are
 * never created.
 */
public class EmptyScope implements Scope {

	@Override
	public Object get(String arg0, ObjectFactory arg1) {
		return null;
	}

	@Override
	public String getConversationId() {
		return null;
	}

	@Override
	public void registerDestructionCallback(String arg0, Runnable arg1) {
	}

	@Override
	public Object remove(String arg0) {
		return null;
	}

	@Override
	public Object resolveContextualObject(String arg0) {
		return null;
	}

}
