package pl.edu.sybeto.yadda.spring.bundle;

import java.lang.reflect.Proxy;
import java.util.Set;

import org.springframework.util.ClassUtils;

/**
 * An exported bean as the registry hands it out: a proxy over all the bean's interfaces plus
 * ExportedBean, and the handler that can drop the bean behind it.
 */
@SuppressWarnings("rawtypes")
public class NullablePair {

	/**
	 * The handler is kept so its __nullify can later drop the bean while the proxy lives on.
	 */
	protected final NullableInvocationHandler nih;
	private final Object proxy;

	public NullablePair(String name, Object bean) {
		nih = new NullableInvocationHandler(name, bean);
		// These are all interfaces of the bean's class and its superclasses; a JDK proxy can be
		// cast only to these, never to the bean's class.
		Set<Class> interfaces = ClassUtils.getAllInterfacesAsSet(bean);
		interfaces.add(ExportedBean.class);
		// This loader must see every listed interface, or newProxyInstance throws
		// IllegalArgumentException.
		proxy = Proxy.newProxyInstance(ExportedBean.class.getClassLoader(),
				interfaces.toArray(new Class[interfaces.size()]), nih);
	}

	public Object getProxy() {
		return proxy;
	}
}
