package pl.edu.sybeto.yadda.spring.bundle.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a bundle's XML is and which of its beans it exports; see Bundle.injectBundleInfo.
 */
public class BundleInfo {

	/**
	 * A Spring resource location, for example "classpath:bundle/core.xml" or
	 * "file:example/provider.xml".
	 */
	private String sourceURL;
	/**
	 * The list starts empty, so callers may add definitions straight to getExportedBeans(), as the
	 * examples do.
	 */
	private List<BeanExportDefinition> exportedBeans = new ArrayList<BeanExportDefinition>();

	public String getSourceURL() {
		return sourceURL;
	}

	public void setSourceURL(String sourceURL) {
		this.sourceURL = sourceURL;
	}

	public List<BeanExportDefinition> getExportedBeans() {
		return exportedBeans;
	}

	public void setExportedBeans(List<BeanExportDefinition> exportedBeans) {
		this.exportedBeans = exportedBeans;
	}
}
