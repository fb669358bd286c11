package pl.edu.sybeto.yadda.bean;

/**
 * Listener that an ILifeCycleAware component can be given.
 */
public interface ILifeCycleListener {
}
