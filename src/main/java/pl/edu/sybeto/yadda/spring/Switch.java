/*
 * Picks one bean by key when it is looked up. The switch value is a key into a map from case keys
 * to bean names, and the bean with that name is fetched from the context Spring injects. The
 * object, its type and its singleton flag all come from the same map entry.
 */
package pl.edu.sybeto.yadda.spring;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class Switch implements FactoryBean, ApplicationContextAware {

	protected ApplicationContext ctx;
	protected Map<String,String> cases;
	protected  String value;
	@Override
	public Object getObject() throws Exception {
		// With cases {a=beanA}, value "a" yields ctx.getBean("beanA"), while value "b" fails here.
		if (!cases.containsKey(value)) {
			throw new IllegalStateException("Case for "+value+" not found");
		} else {
			return ctx.getBean(cases.get(value));
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Class<?> getObjectType() {
		// Returning null tells Spring the type is not yet known, for example while cases is still
		// unset.
		if (cases != null && cases.containsKey(value)) {
			return ctx.getType(cases.get(value));
		}
		return null;
	}

	@Override
	public boolean isSingleton() {
		if (!cases.containsKey(value)) {
			throw new IllegalStateException("Case for "+value+" not found");
		} else {
			return ctx.isSingleton(cases.get(value));
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext ctx)
			throws BeansException {
		this.ctx = ctx;
		
	}

	public void setCases(Map<String,String> cases) {
		this.cases = cases;
	}

	public void setSwitchValue(String value) {
		this.value = value;
	}

}
