/*
 * Tests BundleRegistry with bundles loaded from classpath XML: an exported bean is shared through
 * a proxy and is withdrawn on deregistration, with an event to its users. A duplicate bundle name
 * or exported name is refused. Each test gets a new registry, destroyed after it.
 */
package pl.edu.sybeto.yadda.spring.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import pl.edu.sybeto.yadda.spring.bundle.config.BeanExportDefinition;
import pl.edu.sybeto.yadda.spring.bundle.config.BundleInfo;

public class BundleRegistryTest {

	public static class Client implements BundleEventListener {
		/**
		 * Counts constructions across every test, so a test compares before and after rather than
		 * an absolute count.
		 */
		static int made;
		List<String> store;
		final List<BundleEvent> events = new ArrayList<BundleEvent>();

		public Client() {
			made++;
		}

		public void setStore(List<String> store) {
			this.store = store;
		}

		@Override
		public void onBundleEvent(BundleEvent event) {
			events.add(event);
		}
	}

	private final BundleRegistry registry = new BundleRegistry();

	@After
	public void tearDown() {
		registry.destroy();
	}

	/**
	 * One BeanExportDefinition per export name; with none, the bundle exports nothing.
	 */
	static Bundle bundle(String name, String xml, String... exports) {
		Bundle bundle = new Bundle();
		bundle.setName(name);
		BundleInfo info = new BundleInfo();
		info.setSourceURL("classpath:bundle/" + xml);
		for (String export : exports) {
			BeanExportDefinition def = new BeanExportDefinition();
			def.setName(export);
			info.getExportedBeans().add(def);
		}
		bundle.injectBundleInfo(info);
		return bundle;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void exportedBeanIsSharedAndWithdrawnOnDeregister() throws Exception {
		Bundle core = bundle("core", "core.xml", "store");
		core.getConfiguration().setProperty("greet", "hello");
		registry.registerBundle("core", core);
		registry.registerBundle("app", bundle("app", "app.xml"));
		registry.registerBundle("idle", bundle("idle", "idle.xml"));

		// getBundleHandler gives a bundle's own bean, not the exported proxy, so the cast to
		// Client works.
		Client client = (Client) registry.getBundleHandler("app").getBean("client");
		Client idle = (Client) registry.getBundleHandler("idle").getBean("client");
		List<String> coreStore = (List<String>) registry.getBundleHandler("core").getBean("store");
		assertEquals("hello", client.store.get(0));
		assertTrue(client.store instanceof ExportedBean);
		// The add passes through the proxy into core's own list, which then holds hello and x,
		// size 2.
		client.store.add("x");
		assertEquals(2, coreStore.size());

		registry.deregisterBundle("core");
		// Only app's client, which used core:store, gets an event; idle's client gets none.
		assertEquals(1, client.events.size());
		assertEquals("core:store", client.events.get(0).getBeanName());
		assertEquals(0, idle.events.size());
		try {
			client.store.size();
			fail();
		} catch (IllegalStateException expected) {
		}
		assertNull(registry.getBean("core:store"));
	}

	@Test
	public void deregisteringCreatesNoBeanThatWasNeverUsed() throws Exception {
		registry.registerBundle("idle", bundle("idle", "idle.xml"));
		int made = Client.made;
		// made is unchanged, so deregistering did not construct the unused client to notify it.
		registry.deregisterBundle("idle");
		assertEquals(made, Client.made);
	}

	@Test
	public void sameBundleNameOrExportedNameIsRefusedTwice() throws Exception {
		registry.registerBundle("core", bundle("core", "core.xml", "store"));
		try {
			registry.registerBundle("core", bundle("core", "app.xml"));
			fail();
		} catch (Exception expected) {
			assertTrue(expected.getMessage().contains("already registered"));
		}
		try {
			// Registered under a new key, but the bundle is again named core and exports store, so
			// the exported name clashes.
			registry.registerBundle("copy", bundle("core", "core.xml", "store"));
			fail();
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("already exported"));
		}
	}

	@Test
	public void bundleFindsParentBeansByType() throws Exception {
		StringBuilder shared = new StringBuilder("shared");
		// Registered in the registry's own factory; the bundle finds it by type as a parent bean.
		registry.getBeanFactory().registerSingleton("shared", shared);
		registry.registerBundle("idle", bundle("idle", "idle.xml"));
		assertSame(shared, registry.getBundleHandler("idle").getBean(StringBuilder.class));
	}
}
