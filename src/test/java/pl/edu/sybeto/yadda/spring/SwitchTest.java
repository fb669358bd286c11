/*
 * Loads spring/switch.xml with the mode property set, and checks that the switch element gives the
 * bean of the matching case or refuses a mode without one.
 */
package pl.edu.sybeto.yadda.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.Test;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ClassPathResource;

public class SwitchTest {

	private static GenericApplicationContext load(String mode) {
		GenericApplicationContext ctx = new GenericApplicationContext();
		new XmlBeanDefinitionReader(ctx).loadBeanDefinitions(new ClassPathResource("spring/switch.xml"));
		Properties props = new Properties();
		props.setProperty("mode", mode);
		PropertyPlaceholderConfigurer configurer = new PropertyPlaceholderConfigurer();
		configurer.setProperties(props);
		// The configurer is a bean factory post-processor, so it must be added before refresh,
		// when post-processors run.
		ctx.addBeanFactoryPostProcessor(configurer);
		ctx.refresh();
		return ctx;
	}

	@Test
	public void switchElementPicksTheBeanOfTheChosenCase() {
		GenericApplicationContext ctx = load("file");
		assertEquals("in a file", ctx.getBean("store"));
		ctx.close();

		try {
			// No case exists for tape; load or getBean throws IllegalStateException with the exact
			// message below.
			load("tape").getBean("store");
			fail();
		} catch (IllegalStateException e) {
			assertEquals("Case for tape not found", e.getMessage());
		}
	}
}
