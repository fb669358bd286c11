package pl.edu.sybeto.yadda.spring.bundle;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;
import org.springframework.core.env.Environment;
import org.springframework.core.io.Resource;

/**
 * 
 * Proxy to detect if a bean from the outside world was used
 *
 */
public class ApplicationContextProxy implements ApplicationContext {

	/**
	 * Every call goes to target; handler only learns which names were resolved through this proxy.
	 */
	private ApplicationContext target;
	private BundleContext handler;
	
	/**
	 * Protected, so instances come from this package, as in BundleContext.setParent.
	 */
	protected ApplicationContextProxy(ApplicationContext target, BundleContext handler){
		this.target = target;
		this.handler = handler;
	}
	
	@Override
	public boolean containsBean(String arg0) {
		return target.containsBean(arg0);
	}

	@Override
	public boolean containsBeanDefinition(String arg0) {
		return target.containsBeanDefinition(arg0);
	}

	@Override
	public boolean containsLocalBean(String arg0) {
		return target.containsLocalBean(arg0);
	}

	@Override
	public String[] getAliases(String arg0) {
		return target.getAliases(arg0);
	}

	@Override
	public AutowireCapableBeanFactory getAutowireCapableBeanFactory()
			throws IllegalStateException {
		
		return target.getAutowireCapableBeanFactory();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getBean(String arg0, Class arg1) throws BeansException {
		// A result that is an ExportedBean marks the name as a dependency of the handler's bundle,
		// so BundleContext.onBundleEvent will forward events for that name. Only the name-based
		// getBean variants record this; type-based lookups do not.
		Object ret = target.getBean(arg0,arg1);
		if (ret instanceof ExportedBean) {
			handler.addDependency(arg0);
		}
		return ret;
	}

	@Override
	public Object getBean(String arg0, Object[] arg1) throws BeansException {
		// Same dependency recording as the other name-based lookups; arguments are passed through
		// unchanged.
		Object bean = target.getBean(arg0, arg1);
		if (bean instanceof ExportedBean) {
			handler.addDependency(arg0);
		}
		return bean;
	}

	@Override
	public int getBeanDefinitionCount() {
		int c = target.getBeanDefinitionCount();
		return c;
	}

	@Override
	public Object getBean(String arg0) throws BeansException {
		// The name recorded is the one asked for, which for exports is the exported name
		// registered in the parent.
		Object ret = target.getBean(arg0);
		if (ret instanceof ExportedBean) {
			handler.addDependency(arg0);
		}
		return ret;
	}


	@Override
	public String[] getBeanDefinitionNames() {
		
		return target.getBeanDefinitionNames();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public String[] getBeanNamesForType(Class arg0, boolean arg1, boolean arg2) {
		
		return target.getBeanNamesForType(arg0, arg1, arg2);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public String[] getBeanNamesForType(Class arg0) {
		
		return target.getBeanNamesForType(arg0);
	}

	@Override
	public <T> Map<String, T> getBeansOfType(Class<T> arg0, boolean arg1, boolean arg2)
			throws BeansException {
		
		return target.getBeansOfType(arg0, arg1, arg2);
	}

	@Override
	public <T> Map<String, T> getBeansOfType(Class<T> arg0) throws BeansException {
		
		return target.getBeansOfType(arg0);
	}

	@Override
	public ClassLoader getClassLoader() {
		return target.getClassLoader();
	}

	@Override
	public String getId() {
		return target.getId();
	}

	@Override
	public String getDisplayName() {
		return target.getDisplayName();
	}

	@Override
	public String getMessage(MessageSourceResolvable arg0, Locale arg1)
			throws NoSuchMessageException {
		return target.getMessage(arg0,arg1);
	}

	@Override
	public String getMessage(String arg0, Object[] arg1, Locale arg2)
			throws NoSuchMessageException {
		return target.getMessage(arg0, arg1, arg2);
	}

	@Override
	public String getMessage(String arg0, Object[] arg1, String arg2,
			Locale arg3) {
		return target.getMessage(arg0, arg1, arg2, arg3);
	}

	@Override
	public ApplicationContext getParent() {
		return target.getParent();
	}

	@Override
	public BeanFactory getParentBeanFactory() {
		return target.getParentBeanFactory();
	}

	@Override
	public Resource getResource(String arg0) {
		return target.getResource(arg0);
	}

	@Override
	public Resource[] getResources(String arg0) throws IOException {
		return target.getResources(arg0);
	}

	@Override
	public long getStartupDate() {
		return target.getStartupDate();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getType(String arg0) throws NoSuchBeanDefinitionException {
		return target.getType(arg0);
		
	}

	@Override
	public boolean isSingleton(String arg0) throws NoSuchBeanDefinitionException {
		return target.isSingleton(arg0);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean isTypeMatch(String arg0, Class arg1)
			throws NoSuchBeanDefinitionException {
		return target.isTypeMatch(arg0, arg1);
	}

	@Override
	public void publishEvent(ApplicationEvent arg0) {
		target.publishEvent(arg0);
		
	}

	@Override
	public boolean isPrototype(String arg0) throws NoSuchBeanDefinitionException {
		return target.isPrototype(arg0);
	}

	@Override
	public Environment getEnvironment() {
		return target.getEnvironment();
	}

	@Override
	public String getApplicationName() {
		return target.getApplicationName();
	}

	@Override
	public Map<String, Object> getBeansWithAnnotation(
			Class<? extends Annotation> annotationType) throws BeansException {
		return target.getBeansWithAnnotation(annotationType);
	}

	@Override
	public <A extends Annotation> A findAnnotationOnBean(String beanName,
			Class<A> annotationType) {
		return target.findAnnotationOnBean(beanName, annotationType);
	}

	@Override
	public <T> T getBean(Class<T> requiredType) throws BeansException {
		return target.getBean(requiredType);
	}
}
