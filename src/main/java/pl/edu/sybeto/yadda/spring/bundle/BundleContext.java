/*
 * Application context for a single bundle. The registry loads bean definitions into it and calls
 * prepare, which sets up only the event multicaster and listeners. As a post processor on its own
 * factory, it collects every bean that implements BundleEventListener. Through the parent proxy it
 * learns which exported beans it fetched, and it forwards a bundle event to its listeners only
 * when the event names one of those dependencies. A synchronized map holds the bundle-scoped
 * instances that the registry's scope reads and writes.
 */
package pl.edu.sybeto.yadda.spring.bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * 
 * This is the handler for a bundle context
 * 
 * 
 */
public class BundleContext extends GenericApplicationContext implements
		BundleEventListener, BeanPostProcessor {

	private static final Logger log = LoggerFactory
			.getLogger(BundleContext.class);

	private Bundle bundle;
	private ApplicationContextProxy parentProxy;

	/**
	 * Filled as beans are initialised, so it grows as beans are created, not when the context is
	 * prepared.
	 */
	private final List<BundleEventListener> listeners = new LinkedList<BundleEventListener>();
	private String bundleName;

	/**
	 * Exported bean names this bundle fetched through its parent proxy.
	 */
	private final Set<String> deps = new HashSet<String>();

	private final Map<String, Object> scope = Collections
			.synchronizedMap(new HashMap<String, Object>(10));

	/**
	 * Registering itself first means every bean created later in this context passes through
	 * postProcessBeforeInitialization.
	 */
	public BundleContext(){
		//gather all listeners
		getBeanFactory().addBeanPostProcessor(this);
	}

	/**
	 * Order matters: the multicaster must exist before registerListeners hands it the listeners.
	 */
	public void prepare(){
		prepareRefresh();
		initApplicationEventMulticaster();
		registerListeners();
	}
	
	@Override
	public Object postProcessAfterInitialization(Object bean, String name) throws BeansException {
		return bean;
	}

	@Override
	public Object postProcessBeforeInitialization(Object bean, String name) throws BeansException {
		if (bean instanceof BundleEventListener) {
			// A bean initialised twice, such as a prototype, is added twice and then receives each
			// event twice.
			listeners.add((BundleEventListener)bean);
		}
		return bean;
	}
	
	
	public BundleContext(String bundleName, Bundle bundle) {

		this();
		this.bundle = bundle;
		this.bundleName = bundleName;

	}

	@Override
	public void onBundleEvent(BundleEvent event) {
		// Events for names this bundle never fetched are dropped.
		if (deps.contains(event.getBeanName())) {
			for (BundleEventListener listener : listeners) {
				listener.onBundleEvent(event);
			}
		}
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	protected void addDependency(String name) {
		deps.add(name);
	}

	@Override
	public void setParent(ApplicationContext parent) {
		// Wrapping the parent is what makes lookups that reach the parent record dependencies.
		parentProxy = new ApplicationContextProxy(parent,this);
		super.setParent(parentProxy);
	}
	
	public final Object getScopedBean(String name) {
		return scope.get(name);
	}
	
	public final boolean containesScopedBean(String name){
		return scope.containsKey(name);
	}
	
	public final void putScopedBean(String name,Object object){
		scope.put(name, object);
	}
	
	public final Object removeScopedBean(String name){
		return scope.remove(name);
	}

	public String getBundleName() {
		return bundleName;
	}

	public void setBundleName(String bundleName) {
		this.bundleName = bundleName;
	}
	
	@Override
	public void close() {
		log.trace("Trying to close bundle context "+bundleName);
		// The context is never refreshed, so only the lifecycle processor that close uses is set up.
		initLifecycleProcessor();
		super.close();
	}
}
