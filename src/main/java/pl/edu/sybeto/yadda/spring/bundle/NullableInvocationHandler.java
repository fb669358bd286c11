/*
 * Backs the proxy that NullablePair builds, which keeps this handler so the bean behind the proxy
 * can be dropped.
 */
package pl.edu.sybeto.yadda.spring.bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Sends each call to the bean until __nullify drops it; every call after that throws
 * IllegalStateException.
 */
public class NullableInvocationHandler implements InvocationHandler {

	private final String name;
	/**
	 * Volatile, so a __nullify on one thread is seen by calls on others.
	 */
	private volatile Object target;

	public NullableInvocationHandler(String name, Object target) {
		this.name = name;
		this.target = target;
	}

	public void __nullify() {
		target = null;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// Read once, so the check and the call use the same value even if the bean is dropped
		// meanwhile.
		Object bean = target;
		if (bean == null) {
			throw new IllegalStateException("Exported bean " + name + " is no longer available");
		}
		try {
			return method.invoke(bean, args);
		} catch (InvocationTargetException e) {
			// Unwrapped, so callers see the bean's own exception.
			throw e.getTargetException();
		}
	}
}
