package pl.edu.sybeto.yadda.spring.bundle;

/**
 * Tells a bundle that an exported bean it used, named as exported, was withdrawn.
 */
public class BundleEvent {

	private final String beanName;

	public BundleEvent(String beanName) {
		// The name as exported, in bundle:bean form, for example "core:store".
		this.beanName = beanName;
	}

	public String getBeanName() {
		return beanName;
	}
}
