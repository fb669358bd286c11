package pl.edu.sybeto.yadda.spring.bundle;

/**
 * A bundle bean implementing this gets the events for exported beans that its bundle used.
 */
public interface BundleEventListener {

	/**
	 * Only bundles that used the withdrawn bean get this; BundleRegistryTest shows an idle bundle
	 * hearing nothing.
	 */
	void onBundleEvent(BundleEvent event);
}
