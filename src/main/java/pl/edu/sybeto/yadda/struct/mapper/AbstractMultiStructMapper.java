package pl.edu.sybeto.yadda.struct.mapper;

import java.util.HashMap;
import java.util.Map;

import pl.edu.sybeto.yadda.struct.model.Struct;

/**
 * Abstract mapper where internally operates multiple underlying {@link SingleStructMapper}
 * instances. This class delegates mapping to the mapper that is registered for the struct namespace
 * (or for the object class) and throws a runtime exception if no such mapper is registered.
 * This class is named abstract however it can be used without subclassing - to do this just use
 * a public constructor that takes initialization parameters.
 */
public class AbstractMultiStructMapper<T> implements StructMapper<T> {
	/**
	 * Keys are unique: registerMapper rejects a second mapper for the same namespace.
	 */
	private Map<String, AbstractSingleStructMapper<? extends T>> namespaceToMapperMap = new HashMap<>();
	
	/**
	 * Keyed by exact class; lookups here do not walk the class hierarchy.
	 */
	private Map<Class<?>, AbstractSingleStructMapper<? extends T>> classToMapperMap = new HashMap<>();
	
	/**
	 * Default constructor. Disabled, only subclasses can call it.
	 */
	protected AbstractMultiStructMapper() {}
	
	/**
	 * Constructor that takes an array of single mappers that will be registered.
	 */
	public AbstractMultiStructMapper(AbstractSingleStructMapper<? extends T>...  mappers) {
		// A null array registers nothing, while a null element fails inside registerMapper.
		if (mappers != null) {
			for (AbstractSingleStructMapper<? extends T> mapper : mappers) {
				registerMapper(mapper);
			}
		}
	}
	
	/**
	 * Registers a mapper under its namespace and its mapped class. Each namespace and
	 * each class may be registered only once.
	 */
	protected void registerMapper(AbstractSingleStructMapper<? extends T> mapper) {
		String namespace = mapper.getNamespace();
		if (namespaceToMapperMap.containsKey(namespace)) {
			throw new IllegalArgumentException("Mapper for namespace [" + namespace + "] has already been registered");
		}
		namespaceToMapperMap.put(namespace, mapper);
		
		Class<? extends T> mappedClass = mapper.getMappedClass();
		if (classToMapperMap.containsKey(mappedClass)) {
			throw new IllegalArgumentException("Mapper for class [" + mappedClass + "] has already been registered");
		}
		classToMapperMap.put(mappedClass, mapper);
	}

	@Override
	public final T mapStruct(Struct struct) {
		String ns = struct.getNamespace();
		// Version range checks happen in the selected mapper, not here.
		SingleStructMapper<? extends T> mapper = namespaceToMapperMap.get(ns);
		if (mapper == null) {
			throw new IllegalStateException("No mapper is registered for namespace [" + ns + "]");
		}
	
		return mapper.mapStruct(struct);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public final Struct mapObject(T object) {
		// The runtime class must match a registered class exactly, so an instance of a subclass is
		// not found.
		Class<?> objectClass = object.getClass();
		StructMapper<T> mapper = (StructMapper<T>) classToMapperMap.get(objectClass);
		if (mapper == null) {
			throw new IllegalStateException("No mapper is registered for class [" + objectClass + "]");
		}
	
		return mapper.mapObject(object);
	}
}
