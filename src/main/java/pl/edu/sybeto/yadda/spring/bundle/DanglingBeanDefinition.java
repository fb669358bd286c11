package pl.edu.sybeto.yadda.spring.bundle;

/**
 * Bean class of the definition left under an exported name once its bundle is gone. It lives in the
 * empty scope, so no instance is ever created.
 */
public class DanglingBeanDefinition {
}
