/*
 * A context above all bundles that also acts as the "bundle" scope. registerBundle builds a
 * BundleContext from the bundle's XML and runs its factory and bean post processors by hand. It
 * then registers each export here under its exported name as a bundle-scoped ExportingFactoryBean
 * definition and makes itself the bundle's parent. get maps an exported name to its bundle through
 * beansToBundles and caches the instance in that bundle's scoped map. Deregistering replaces each
 * export with an empty-scoped DanglingBeanDefinition, nullifies cached NullablePair proxies and
 * sends a BundleEvent to every other bundle.
 */
package pl.edu.sybeto.yadda.spring.bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.config.Scope;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.Resource;

/**
 *
 * Manages Bundles and the set of beans it exports.
 * It is a market for beans and a manager-server for bundles
 *
 */
public class BundleRegistry extends GenericApplicationContext implements
		ApplicationContextAware,DisposableBean,Scope {

	private static final Logger log = LoggerFactory.getLogger(BundleRegistry.class);
	public final String BEAN_NAME = "__bundle_registry__";
	public final String BUNDLE_SCOPE = "bundle";
	public final String EMPTY_SCOPE = "empty";
	/**
	 * Bundle name to its context.
	 */
	private final Map<String,BundleContext> bundles = Collections.synchronizedMap(new HashMap<String, BundleContext>());
	/**
	 * Exported bean name to the name of the bundle that exports it; the scope methods use it to
	 * find the cached instance.
	 */
	private final Map<String, String> beansToBundles = Collections.synchronizedMap(new HashMap<String, String>());
	

	/**
	 * Overriding must be allowed because unexportBeans registers a new definition under each
	 * exported name that is already taken.
	 */
	public BundleRegistry(){
		getBeanFactory().registerScope(BUNDLE_SCOPE, this);
		getBeanFactory().registerScope(EMPTY_SCOPE, new EmptyScope());
		getDefaultListableBeanFactory().setAllowBeanDefinitionOverriding(true);
	}

	
	/**
	 * Registering bundle, starting instantiation,
	 * @param name
	 * @param bundle
	 * @throws Exception
	 */
	public synchronized void registerBundle(String name, Bundle bundle) throws Exception {
			if (bundles.containsKey(name)) {
				throw new Exception("Bundle of name " + name
						+ " already registered");
			}
			// Startup runs before the bundle goes into the map, so if startup throws, the name is
			// not taken.
			BundleContext bh = new BundleContext(name, bundle);
			startupBundle(bh);
			bundles.put(name, bh);
	}

	public synchronized void deregisterBundle(String name) throws Exception {
		if (!bundles.containsKey(name)) {
			return;
		}
		// The bundle leaves the map first, so it is not among bundles.values() when unexportBeans
		// sends its events.
		BundleContext bh = bundles.remove(name);
		unexportBeans(bh);
		bh.close();
	}

	protected void startupBundle(BundleContext bh) {

		Bundle bundle = bh.getBundle();
		String url = bh.getBundle().getUrl();
		// The URL is resolved by this registry's resource loading, for example a classpath:
		// location.
		Resource resource = getResource(url);
		XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(bh);
		reader.loadBeanDefinitions(resource);

		// getConfiguration creates an empty Properties when none is set, so this branch runs for
		// every bundle. Ignoring unresolvable placeholders leaves a ${...} with no value as
		// written.
		if (bundle.getConfiguration() != null) {

			PropertyPlaceholderConfigurer c = new PropertyPlaceholderConfigurer();
			c.setIgnoreUnresolvablePlaceholders(true);
			c.setProperties(bundle.getConfiguration());
			c.postProcessBeanFactory (bh.getBeanFactory());
		}
		// A false allowEagerInit keeps the lookup from creating factory beans just to learn their
		// type; a true includeNonSingletons also finds prototype processors.
		String[] factoryProcessorNames = bh.getBeanNamesForType(BeanFactoryPostProcessor.class,true,false);
		BeanFactoryPostProcessor postprocessor;
		BeanPostProcessor beanPostprocessor;
		for (String processorName : factoryProcessorNames) {
			// Factory post processors all run before any bean post processor is added, so they can
			// still change bean definitions.
			postprocessor = (BeanFactoryPostProcessor)bh.getBean(processorName);
			postprocessor.postProcessBeanFactory(bh.getBeanFactory());
		}
		String[] beanPostProcessorNames = bh.getBeanNamesForType(BeanPostProcessor.class,true,false);
		for (String processorName : beanPostProcessorNames) {
			beanPostprocessor = (BeanPostProcessor)bh.getBean(processorName);
			// A processor receives the bundle context and its factory, not this registry, for the
			// aware callbacks.
			if (beanPostprocessor instanceof ApplicationContextAware) {
				((ApplicationContextAware)beanPostprocessor).setApplicationContext(bh);
			}
			if (beanPostprocessor instanceof BeanFactoryAware) {
				((BeanFactoryAware)beanPostprocessor).setBeanFactory(bh.getBeanFactory());
			}
			bh.getBeanFactory().addBeanPostProcessor(beanPostprocessor);
		}
		// Added after the bundle's own processors, so on each bean it runs after them.
		ApplicationContextAwarePostProcessor appCtxProcessor = new ApplicationContextAwarePostProcessor();
		appCtxProcessor.setApplicationContext(bh);
		bh.getBeanFactory().addBeanPostProcessor(appCtxProcessor);
		
		initApplicationEventMulticaster();
		
		// Exports are registered before setParent and prepare, so an export name clash stops
		// startup before the bundle is linked to this registry.
		exportBeans(bh);
		bh.setParent(this);
		bh.prepare();
	}


	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void exportBeans(BundleContext bh) {
		if (bh.getBundle().getExports() == null) {
			return;
		}
		for (String oryginalBeanName : bh.getBundle().getExports().keySet()) {
			String exportedBeanName = bh.getBundle().getExports()
					.get(oryginalBeanName);
			// Export names are shared by all bundles: exporting "x" from two bundles fails on the
			// second.
			if (beansToBundles.containsKey(exportedBeanName)) {
				throw new RuntimeException("Bean named " + exportedBeanName
						+ " already exported from bundle "
						+ beansToBundles.get(exportedBeanName));
			}
			beansToBundles.put(exportedBeanName, bh.getBundleName());
			// The definition carries the bean's name inside the bundle, the bundle name and this
			// registry. Being in the bundle scope, its instances are served by get below.
			BeanDefinition bd = BeanDefinitionBuilder
					.rootBeanDefinition(ExportingFactoryBean.class)
					.addPropertyValue("beanName", oryginalBeanName)
					.addPropertyValue("bundleName", bh.getBundleName())
					.addPropertyValue("bundleRegistry", this)
					.setScope(BUNDLE_SCOPE).getBeanDefinition();
			registerBeanDefinition(exportedBeanName, bd);
		}
	}

	protected void unexportBeans(BundleContext bh) {
		for (String oryginalBeanName : bh.getBundle().getExports().keySet()) {
			String exportedBeanName = bh.getBundle().getExports()
					.get(oryginalBeanName);
			log.trace("Removing bean: "+oryginalBeanName);
			beansToBundles.remove(exportedBeanName);
			Object bean;

			// Only an instance already cached in the bundle's scope can be nullified; a name that
			// was never fetched has nothing to clear.
			bean = bh.getScopedBean(exportedBeanName);
			log.trace("bean : "+bean);
			if (bean instanceof NullablePair) {
				NullablePair np = (NullablePair) bean;
				np.nih.__nullify();
			}

			// replace the exported definition with a dangling one and notify the other bundles
			BeanDefinition bd = BeanDefinitionBuilder.rootBeanDefinition(
					DanglingBeanDefinition.class).setScope(EMPTY_SCOPE).getBeanDefinition();
			// The empty scope's get always returns null, so later lookups of this name produce no
			// instance from the scope.
			registerBeanDefinition(exportedBeanName, bd);
			// Every other bundle receives the event, and each forwards it only if it recorded this
			// name as a dependency.
			for (BundleContext handler : bundles.values()) {
				if (handler.equals(bh))
					continue;
				handler.onBundleEvent(new BundleEvent(exportedBeanName));
			}
		}
		bundles.remove(bh.getBundleName());
	}

	public Bundle getBundle(String name) {
		return bundles.get(name).getBundle();
	}

	protected BundleContext getBundleHandler(String name) {
		return bundles.get(name);
	}


	@Override
	public void setApplicationContext(ApplicationContext parentContext) throws BeansException {
		setParent(parentContext);
	}

	@Override
	public void destroy() {
		// Names are copied first because deregisterBundle removes entries from the map during the
		// loop.
		List<String> bnames = new ArrayList<String>(bundles.keySet());
		for (String b : bnames) {
			try {
				// A failure is logged and the loop goes on, so one bundle cannot stop the others
				// from being closed.
				deregisterBundle(b);
			} catch (Exception ex) {
				log.error("Could not deregister bundle " + b, ex);
			}
		}
		super.destroy();
	}

	/**
	 * An unknown exported name or an unregistered bundle gives null.
	 */
	public synchronized Object get(String name, ObjectFactory factory) {
		String bundle = beansToBundles.get(name);
		if (bundle == null) {
			return null;
		}

		BundleContext bh = bundles.get(bundle);
		if (bh == null) {
			return null;
		}
		if (bh.containesScopedBean(name)) {
			Object bean = bh.getScopedBean(name);
			// A cached NullablePair is never handed out itself; callers get its proxy, which
			// deregistration can nullify.
			if (bean instanceof NullablePair) {
				return ((NullablePair) bean).getProxy();
			}
			return bean;

		} else {
			Object bean = factory.getObject();
			try {
				// When the created object is a FactoryBean, its product replaces it, so the cache
				// holds the product.
				if (bean instanceof FactoryBean) {
					bean = ((FactoryBean) bean).getObject();
				}
			} catch (Exception e) {
				log.error("Failed to instantiate bean: " + name, e);
				// The failure is wrapped in an unchecked exception because Scope.get declares no
				// checked exceptions.
				throw new RuntimeException(e);
			}
			if (bean instanceof NullablePair) {
				NullablePair np = (NullablePair) bean;
				// The pair itself is cached so unexportBeans can reach it later; only its proxy
				// leaves this method.
				bh.putScopedBean(name, bean);
				return np.getProxy();
			} else {
				bh.putScopedBean(name, bean);
				return bean;
			}
		}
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
		// Same name-to-bundle lookup as get; a missing name, bundle or cached instance gives null.
		String bundle = beansToBundles.get(name);
		if (bundle == null) {
			return null;
		}
		BundleContext bh = bundles.get(bundle);
		if (bh == null) {
			return null;
		}
		if (bh.containesScopedBean(name)) {
			return bh.removeScopedBean(name);
		} else {
			return null;
		}
	}

	@Override
	public Object resolveContextualObject(String key) {
		return null;
	}
}
