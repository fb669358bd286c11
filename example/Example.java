/*
 * Registers a provider bundle exporting greetings and a user bundle exporting reader, and calls
 * the reader through the registry. It then deregisters the provider, shows that the reader's next
 * call is refused, and shows that the exported name now gives null. The second half writes a
 * Struct to XML with StructStaxSerializer and reads it back, printing whether the copy equals the
 * original.
 */
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import pl.edu.sybeto.yadda.spring.bundle.Bundle;
import pl.edu.sybeto.yadda.spring.bundle.BundleEvent;
import pl.edu.sybeto.yadda.spring.bundle.BundleEventListener;
import pl.edu.sybeto.yadda.spring.bundle.BundleRegistry;
import pl.edu.sybeto.yadda.spring.bundle.ExportedBean;
import pl.edu.sybeto.yadda.spring.bundle.config.BeanExportDefinition;
import pl.edu.sybeto.yadda.spring.bundle.config.BundleInfo;
import pl.edu.sybeto.yadda.struct.model.Struct;
import pl.edu.sybeto.yadda.struct.model.Version;
import pl.edu.sybeto.yadda.struct.xml.StructStaxSerializer;

/**
 * Two bundles, one using a bean that the other exports, and a Struct written to XML and read back.
 * Run from the project's root (see README).
 */
public class Example {

	/** The user bundle's bean: reads the provider's greetings and hears of bundle events. */
	public static class Reader implements BundleEventListener, Callable<String> {
		/**
		 * Null until setGreetings is called; call then returns "null (an ExportedBean: false)",
		 * since instanceof is false for null.
		 */
		private List<String> greetings;

		public void setGreetings(List<String> greetings) {
			this.greetings = greetings;
		}

		@Override
		public String call() {
			// The concatenation calls greetings.toString, which on an exported proxy goes through
			// its handler, so this throws once the provider is withdrawn.
			return greetings + " (an ExportedBean: " + (greetings instanceof ExportedBean) + ")";
		}

		@Override
		public void onBundleEvent(BundleEvent event) {
			System.out.println("reader received a BundleEvent for " + event.getBeanName());
		}
	}

	/**
	 * The source URL is relative to the working directory, hence running from the project root;
	 * bundle("user", "reader") reads example/user.xml and exports reader.
	 */
	private static Bundle bundle(String name, String export) {
		Bundle bundle = new Bundle();
		bundle.setName(name);
		BundleInfo info = new BundleInfo();
		info.setSourceURL("file:example/" + name + ".xml");
		BeanExportDefinition definition = new BeanExportDefinition();
		definition.setName(export);
		info.getExportedBeans().add(definition);
		bundle.injectBundleInfo(info);
		return bundle;
	}

	public static void main(String[] args) throws Exception {
		BundleRegistry registry = new BundleRegistry();
		Bundle provider = bundle("provider", "greetings");
		provider.getConfiguration().setProperty("greeting", "hello");
		registry.registerBundle("provider", provider);
		registry.registerBundle("user", bundle("user", "reader"));

		// The object is a proxy over the bean's interfaces plus ExportedBean, so it casts to
		// Callable but would not cast to Reader.
		Callable<?> reader = (Callable<?>) registry.getBean("user:reader");
		System.out.println("user bundle sees: " + reader.call());
		registry.deregisterBundle("provider");
		try {
			// Reader still runs, but reading greetings throws IllegalStateException with "Exported
			// bean provider:greetings is no longer available".
			reader.call();
		} catch (IllegalStateException e) {
			System.out.println("user bundle's call refused: " + e.getMessage());
		}
		System.out.println("registry gives for provider:greetings: " + registry.getBean("provider:greetings"));
		registry.destroy();

		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("title", "Example");
		map.put("pages", 12);
		map.put("tags", Arrays.asList("xml", "struct"));
		Struct struct = new Struct(map, "book", Version.valueOf("1.2.0"));
		StructStaxSerializer serializer = new StructStaxSerializer();
		String xml = serializer.toString(struct);
		System.out.println("struct as XML:" + xml);
		Struct back = serializer.toObject(xml);
		System.out.println("read back: " + back.getNamespace() + " " + back.getVersion() + " " + back.getMap()
				+ ", equal to the original: " + struct.equals(back));
	}
}
