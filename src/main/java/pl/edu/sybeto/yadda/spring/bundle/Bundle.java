package pl.edu.sybeto.yadda.spring.bundle;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import pl.edu.sybeto.yadda.spring.bundle.config.BeanExportDefinition;
import pl.edu.sybeto.yadda.spring.bundle.config.BundleInfo;

/**
 * Bean defining bundle of beans. Bundle is a separate beans.xml spring
 * configuration file with few more facilities:
 * <ul>
 * <li>Bundle can export beans, which are then visible to other contexts under
 * their exported names.
 * <li>Bundle can have own configuration properties, applied to the bean
 * definitions of the bundle.
 * </ul>
 */
public class Bundle implements Cloneable {
	/**
	 * Maps a bean name inside the bundle to the name it is exported under.
	 */
	private Map<String, String> exports;
	private String bundleInfoId;
	private String name;
	private String url;

	private Properties configuration = null;

	/**
	 * Overwrites bundle information with the one from bundle info
	 * 
	 * @param bi
	 */
	public void injectBundleInfo(BundleInfo bi) {
		// Replaces any earlier exports. Each bean is published as name + ":" + bean name, so bean
		// "store" in a bundle named "core" becomes "core:store"; name must already be set.
		exports = new HashMap<String, String>();
		setUrl(bi.getSourceURL());
		setName(name);
		for (BeanExportDefinition item : bi.getExportedBeans()) {
			exports.put(item.getName(), name + ":" + item.getName());
		}
	}

	/**
	 * Never returns null; the first call creates an empty map.
	 */
	public Map<String, String> getExports() {
		if (exports == null) {
			exports = new Hashtable<String, String>();
		}
		return exports;
	}

	@Override
	public Bundle clone() {
		Bundle res = null;
		try {
			res = (Bundle) super.clone();
			if (exports != null) {
				res.setExports(new Hashtable<String, String>(exports));
			}
			if (configuration != null) {
				res.setConfiguration((Properties) configuration.clone());
			}

		} catch (CloneNotSupportedException e) {// can't be
		}
		return res;

	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public void setExports(Map<String, String> exports) {
		this.exports = exports;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Never returns null; the first call creates empty Properties.
	 */
	public Properties getConfiguration() {
		if (configuration == null) {
			configuration = new Properties();
		}
		return configuration;
	}

	public void setConfiguration(Properties configuration) {
		this.configuration = configuration;
	}

	public String getBundleInfoId() {
		return bundleInfoId;
	}

	public void setBundleInfoId(String bundleInfoId) {
		this.bundleInfoId = bundleInfoId;
	}
}
