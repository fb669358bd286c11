/*
 * Adds to StructMapper the mapped class, namespace and version bounds that a single mapper
 * reports.
 */
package pl.edu.sybeto.yadda.struct.mapper;

import pl.edu.sybeto.yadda.struct.model.Version;

public interface SingleStructMapper<T> extends StructMapper<T> {

	Class<? extends T> getMappedClass();

	String getNamespace();

	Version getVersionFrom();

	Version getVersionTo();

}
