/*
 * Builds child Spring contexts from resource strings after the enclosing context hands itself in
 * through setApplicationContext, which must run before init or loadContext and must supply an
 * AbstractApplicationContext or the cast fails. init walks the configured list, expands each file
 * system directory into its .xml files, and passes every location to loadContext. loadContext
 * creates a context whose parent is the enclosing one and copies in the parent's post processors
 * and property configurers. It then reads the XML according to the string's prefix and refreshes
 * the new context.
 */
package pl.edu.sybeto.yadda.spring.utils;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.PropertyResourceConfigurer;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.UrlResource;

import pl.edu.sybeto.yadda.common.utils.Utils;

/**
 * Loads additional Spring contexts (from the classpath, the file system or http) as children of the
 * context this component lives in, sharing the parent's bean factory post processors and property configurers.
 */
public class DynamicContextLoader implements ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(DynamicContextLoader.class);

    //~ Instance fields ================================================================================================

    private List<String> initialResources;

    private AbstractApplicationContext parentContext;

    //~ Methods ========================================================================================================

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        this.parentContext = (AbstractApplicationContext) context;
    }

    public void setInitialResources(List<String> resources) {
        this.initialResources = resources;
    }

    public void init() throws Exception {
        if (!Utils.emptyCollection(initialResources)) {
            for (String resource : initialResources) {
                if (isFileSystemResource(resource)) {
                    File resourceFile = new File(getResourcePath(resource));
                    if (resourceFile.isDirectory()) {
                        // Only direct children ending in .xml are loaded; subdirectories are not
                        // searched, and the loading order is whatever listFiles returns.
                        File[] xmlFiles = resourceFile.listFiles((java.io.FileFilter) new SuffixFileFilter(".xml"));
                        for (File xml : xmlFiles)
                            loadContext(xml.getAbsolutePath());
                    } else {
                        // The original string, possibly still prefixed with file:, is passed on;
                        // loadContext strips the prefix itself.
                        loadContext(resource);
                    }
                } else {
                    loadContext(resource);
                }
            }
        }
    }

    public ApplicationContext loadContext(String resource) {

        GenericApplicationContext ctx = new GenericApplicationContext(parentContext);

        // A LinkedHashSet keeps the parent's registration order and stops a configurer that is
        // already a registered post processor from being added twice.
        Set<BeanFactoryPostProcessor> postProcessors = new LinkedHashSet<BeanFactoryPostProcessor>();
        for (BeanFactoryPostProcessor pp : parentContext.getBeanFactoryPostProcessors())
            postProcessors.add(pp);

        // The two false flags leave out non-singleton beans and avoid eagerly initialising factory
        // beans just to learn their type.
        Map<String, PropertyResourceConfigurer> configurers = parentContext.getBeansOfType(PropertyResourceConfigurer.class, false, false);
        for (Object key : configurers.keySet()) {
            postProcessors.add(configurers.get(key));
        }

        for (BeanFactoryPostProcessor pp : postProcessors) {
            ctx.addBeanFactoryPostProcessor(pp);
        }

        XmlBeanDefinitionReader xmlReader = new XmlBeanDefinitionReader(ctx);

        if (isClassPathResource(resource)) {
            log.info("Loading dynamic classpath spring context: [" + resource + "]");
            xmlReader.loadBeanDefinitions(new ClassPathResource(getResourcePath(resource)));
        } else if(isHttpResource(resource)){
            log.info("Loading dynamic http spring context: [" + resource + "]");
            try {
                xmlReader.loadBeanDefinitions(new UrlResource(resource));
            } catch (Exception e) {
                log.error("Cannot dynamic http spring context from resource "+resource, e);
                // Only an http load failure is swallowed and turned into null; classpath and file
                // system failures propagate. init ignores the returned value either way.
                return null;
            }
        }else {
            log.info("Loading file system spring context: [" + resource + "]");
            xmlReader.loadBeanDefinitions(new FileSystemResource(getResourcePath(resource)));
        }

        // refresh applies the copied post processors and instantiates the child's singletons; the
        // returned context is never closed by this class.
        ctx.refresh();

        return ctx;
    }

    private boolean isClassPathResource(String resource) {
        return resource.startsWith("classpath:");
    }
    
    private boolean isHttpResource(String resource){
        return (resource.startsWith("http://")||resource.startsWith("https://"));
    }

    private boolean isFileSystemResource(String resource) {
        // Anything that is neither classpath nor http counts as file system, so the "file" prefix
        // check only adds strings that begin with file, including relative paths such as
        // files/ctx.xml.
        return resource.startsWith("file") || (!isClassPathResource(resource) && !isHttpResource(resource));
    }

    private String getResourcePath(String resource) {
        // The longer prefix is tested first, so "classpath:/ctx/a.xml" becomes "ctx/a.xml" rather
        // than "/ctx/a.xml".
        if (resource.startsWith("classpath:/")) {
            return resource.substring("classpath:/".length());
        } else if (resource.startsWith("classpath:")) {
            return resource.substring("classpath:".length());
        } else if (resource.startsWith("file:")) {
            return resource.substring("file:".length());
        }
        return resource;
    }

}
