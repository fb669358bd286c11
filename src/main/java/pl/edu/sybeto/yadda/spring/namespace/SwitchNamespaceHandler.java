package pl.edu.sybeto.yadda.spring.namespace;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

/**
 * Handler for the switch namespace, mapped to its URI in META-INF/spring.handlers.
 */
public class SwitchNamespaceHandler extends NamespaceHandlerSupport {

	@Override
	public void init() {
		// Only the "switch" element has a parser, so any other element of this namespace is an
		// error.
		registerBeanDefinitionParser("switch", new SwitchBeanDefinitionParser());
	}
}
