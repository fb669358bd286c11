/*
 * Turns a custom XML element into a bean definition for Switch. The element's value attribute
 * becomes the switchValue property, and the key and value attributes of each nested case element
 * become entries of the cases map property.
 */
package pl.edu.sybeto.yadda.spring.namespace;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.ManagedMap;
import org.springframework.beans.factory.xml.AbstractSingleBeanDefinitionParser;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Element;

import pl.edu.sybeto.yadda.spring.Switch;

public class SwitchBeanDefinitionParser extends AbstractSingleBeanDefinitionParser {

    protected void doParse(Element element, BeanDefinitionBuilder builder) {

        // ManagedMap lets Spring resolve the entries when it creates the bean; if a key repeats,
        // the later case element overwrites the earlier one.
        ManagedMap<String, String> cases = new ManagedMap<String, String>();
        for (Object e : DomUtils.getChildElementsByTagName(element, "case")) {
            Element caseEl = (Element) e;
            String key = caseEl.getAttribute("key");
            String value = caseEl.getAttribute("value");
            cases.put(key, value);
        }

        builder.addPropertyValue("switchValue", element.getAttribute("value"));
        builder.addPropertyValue("cases", cases);
    }

    @Override
    protected Class getBeanClass(Element element) {
        // Fixes the bean class, so the property names set in doParse must exist on Switch.
        return Switch.class;
    }
}
