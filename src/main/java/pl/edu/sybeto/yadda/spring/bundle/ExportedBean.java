package pl.edu.sybeto.yadda.spring.bundle;

/**
 * Marks every object that the registry hands out for an exported bean.
 */
public interface ExportedBean {
}
