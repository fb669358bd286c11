/*
 * Wraps a parent application context and passes every call straight to it. The three name-based
 * getBean lookups are the exception: when the returned object is an ExportedBean, the requested
 * name is recorded as a dependency on the owning BundleContext. BundleContext installs this proxy
 * as its parent, so lookups that fall through from a bundle to the registry are tracked. Lookups
 * by type alone, getBeansOfType and getBeansWithAnnotation pass through without recording
 * anything. The recorded names decide which bundle events reach that bundle's listeners.
 */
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
	 * Context that receives every delegated call; it is set once in the constructor.
	 */
	private ApplicationContext target;
	/**
	 * Bundle context that collects the names of exported beans fetched through this proxy.
	 */
	private BundleContext handler;
	
	/**
	 * The constructor is protected, so instances come from this package, as in
	 * BundleContext.setParent.
	 */
	protected ApplicationContextProxy(ApplicationContext target, BundleContext handler){
		this.target = target;
		this.handler = handler;
	}
	
	@Override
	public boolean containsBean(String name) {
		return target.containsBean(name);
	}

	@Override
	public boolean containsBeanDefinition(String beanName) {
		return target.containsBeanDefinition(beanName);
	}

	@Override
	public boolean containsLocalBean(String name) {
		return target.containsLocalBean(name);
	}

	@Override
	public String[] getAliases(String name) {
		return target.getAliases(name);
	}

	@Override
	public AutowireCapableBeanFactory getAutowireCapableBeanFactory()
			throws IllegalStateException {
		
		return target.getAutowireCapableBeanFactory();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getBean(String name, Class requiredType) throws BeansException {
		// A name is recorded only after the target returns. If the lookup throws, the dependency
		// set stays as it was.
		Object ret = target.getBean(name,requiredType);
		// An ordinary parent bean that is not an ExportedBean adds nothing.
		if (ret instanceof ExportedBean) {
			handler.addDependency(name);
		}
		return ret;
	}

	@Override
	public Object getBean(String name, Object[] args) throws BeansException {
		// Same check as the other name lookups: the args go to the target unchanged, and only the
		// name is recorded.
		Object bean = target.getBean(name, args);
		if (bean instanceof ExportedBean) {
			handler.addDependency(name);
		}
		return bean;
	}

	@Override
	public int getBeanDefinitionCount() {
		return target.getBeanDefinitionCount();
	}

	@Override
	public Object getBean(String name) throws BeansException {
		// The name recorded is the one requested, so a lookup by alias records the alias, not the
		// bean's own name.
		Object ret = target.getBean(name);
		if (ret instanceof ExportedBean) {
			handler.addDependency(name);
		}
		return ret;
	}


	@Override
	public String[] getBeanDefinitionNames() {
		
		return target.getBeanDefinitionNames();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public String[] getBeanNamesForType(Class type, boolean includeNonSingletons, boolean allowEagerInit) {
		
		// Name queries return names only and never count as use.
		return target.getBeanNamesForType(type, includeNonSingletons, allowEagerInit);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public String[] getBeanNamesForType(Class type) {
		
		return target.getBeanNamesForType(type);
	}

	@Override
	public <T> Map<String, T> getBeansOfType(Class<T> type, boolean includeNonSingletons, boolean allowEagerInit)
			throws BeansException {
		
		return target.getBeansOfType(type, includeNonSingletons, allowEagerInit);
	}

	@Override
	public <T> Map<String, T> getBeansOfType(Class<T> type) throws BeansException {
		
		// Beans returned in bulk are not checked, so these lookups never add a dependency.
		return target.getBeansOfType(type);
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
	public String getMessage(MessageSourceResolvable resolvable, Locale locale)
			throws NoSuchMessageException {
		return target.getMessage(resolvable,locale);
	}

	@Override
	public String getMessage(String code, Object[] args, Locale locale)
			throws NoSuchMessageException {
		return target.getMessage(code, args, locale);
	}

	@Override
	public String getMessage(String code, Object[] args, String defaultMessage,
			Locale locale) {
		return target.getMessage(code, args, defaultMessage, locale);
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
	public Resource getResource(String location) {
		return target.getResource(location);
	}

	@Override
	public Resource[] getResources(String locationPattern) throws IOException {
		return target.getResources(locationPattern);
	}

	@Override
	public long getStartupDate() {
		return target.getStartupDate();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getType(String name) throws NoSuchBeanDefinitionException {
		// Type queries do not count as use; only the name-based getBean calls record dependencies.
		return target.getType(name);
		
	}

	@Override
	public boolean isSingleton(String name) throws NoSuchBeanDefinitionException {
		return target.isSingleton(name);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean isTypeMatch(String name, Class targetType)
			throws NoSuchBeanDefinitionException {
		return target.isTypeMatch(name, targetType);
	}

	@Override
	public void publishEvent(ApplicationEvent event) {
		// The event is published in the parent context; the owning bundle's listeners are not
		// called from here.
		target.publishEvent(event);
		
	}

	@Override
	public boolean isPrototype(String name) throws NoSuchBeanDefinitionException {
		return target.isPrototype(name);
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
		// A lookup by type alone records nothing, even when the bean it returns is an
		// ExportedBean.
		return target.getBean(requiredType);
	}
}
