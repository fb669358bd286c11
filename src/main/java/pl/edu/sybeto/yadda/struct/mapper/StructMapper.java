/*
 * Converts both ways between a Struct and a typed object T.
 */
package pl.edu.sybeto.yadda.struct.mapper;

import pl.edu.sybeto.yadda.struct.model.Struct;

public interface StructMapper<T> {

	T mapStruct(Struct struct);

	Struct mapObject(T object);

}
