package pl.edu.sybeto.yadda.spring.bundle;

import org.springframework.beans.factory.FactoryBean;

/**
 * Registered by BundleRegistry.exportBeans for each exported bean: gives a new NullablePair for bean
 * beanName of the bundle registered as bundleName.
 */
public class ExportingFactoryBean implements FactoryBean<NullablePair> {

	private String beanName;
	private String bundleName;
	private BundleRegistry bundleRegistry;

	@Override
	public NullablePair getObject() throws Exception {
		// The bean is looked up in the exporting bundle on each call, not cached here.
		Object bean = bundleRegistry.getBundleHandler(bundleName).getBean(beanName);
		// The pair's name, such as "core:store", is the one the IllegalStateException message
		// shows after withdrawal.
		return new NullablePair(bundleName + ":" + beanName, bean);
	}

	@Override
	public Class<?> getObjectType() {
		return NullablePair.class;
	}

	@Override
	public boolean isSingleton() {
		// This is not a singleton, so every lookup gets a fresh pair with its own handler and
		// proxy.
		return false;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public void setBundleName(String bundleName) {
		this.bundleName = bundleName;
	}

	public void setBundleRegistry(BundleRegistry bundleRegistry) {
		this.bundleRegistry = bundleRegistry;
	}
}
