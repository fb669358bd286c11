/*
 * A bean post processor that, before each bean is initialised, hands one stored context to any
 * bean that wants a resource loader, event publisher, message source or application context. One
 * object can fill all four roles because ApplicationContext extends each of those interfaces.
 * setApplicationContext must run before any bean is processed, as BundleRegistry does right after
 * creating it.
 */
package pl.edu.sybeto.yadda.spring.bundle;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.context.MessageSourceAware;
import org.springframework.context.ResourceLoaderAware;

public class ApplicationContextAwarePostProcessor implements BeanPostProcessor, ApplicationContextAware {

	protected ApplicationContext appCtx;
	
	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName)
			throws BeansException {
		
		if (bean instanceof ResourceLoaderAware) {
			((ResourceLoaderAware)bean).setResourceLoader(this.appCtx);
		}
		
		if (bean instanceof ApplicationEventPublisherAware) {
			((ApplicationEventPublisherAware)bean).setApplicationEventPublisher(this.appCtx);
		}
		
		if (bean instanceof MessageSourceAware) {
			((MessageSourceAware)bean).setMessageSource(this.appCtx);
		}
		
		if (bean instanceof ApplicationContextAware) {
			((ApplicationContextAware)bean).setApplicationContext(this.appCtx);
		}
			
		// The same instance is returned, so no bean is wrapped or replaced.
		return bean;
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName)
			throws BeansException {
		
		return bean;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		appCtx = applicationContext;
		
	}

}
