package pl.edu.sybeto.yadda.spring.bundle.config;

/**
 * Names a bean of a bundle that is exported to the other bundles.
 */
public class BeanExportDefinition {

	/**
	 * The bean's name inside its own bundle, such as "store" or "greetings".
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
