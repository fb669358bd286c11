package pl.edu.sybeto.yadda.struct.mapper;

import java.util.Map;

import pl.edu.sybeto.yadda.struct.model.Struct;
import pl.edu.sybeto.yadda.struct.model.Version;

/**
 * Abstract single mapper that handles one namespace and a range of versions
 * (from versionFrom to versionTo inclusive) of {@link Struct} objects.
 */
public abstract class AbstractSingleStructMapper<T> implements SingleStructMapper<T> {
	
	private Version versionFrom;
	private Version versionTo;
	private String namespace;
	private Class<? extends T> mappedClass;
	
	/**
	 * Namespace and both version bounds are dereferenced in mapStruct without null checks, so they
	 * must be non-null.
	 */
	protected AbstractSingleStructMapper(String namespace, Version versionFrom, Version versionTo, Class<? extends T> mappedClass) {
		super();
		this.namespace = namespace;
		this.versionFrom = versionFrom;
		this.versionTo = versionTo;
		this.mappedClass = mappedClass;
	}
	
	@Override
	public final T mapStruct(Struct struct) {
		if (!namespace.equals(struct.getNamespace())) {
			throw new IllegalArgumentException(
				"Unexpected struct namespace (expected: " + namespace + " but was: " + struct.getNamespace() + ")");
		}

		// a struct without explicit version is treated as the first version
		Version structVersion = struct.getVersion();
		if (structVersion == null) {
			structVersion = Version.FIRST;
		}
		
		// Accepts versionFrom <= structVersion <= versionTo, with both bounds inclusive.
		if (versionFrom.compareTo(structVersion) > 0 || versionTo.compareTo(structVersion) < 0) {
			throw new IllegalArgumentException(
				"Unexpected struct version (expected version between " + versionFrom + " and " + versionTo
					+ " but was " + structVersion + ")");
		}
		
		return doMapStruct(struct);
	}
	
	@Override
	public final Struct mapObject(T object) {
		// Objects are always written with versionTo, the newest version this mapper reads, so the
		// result passes this mapper's own range check.
		return new Struct(doMapObject(object), namespace, versionTo);
	}
	
	protected abstract T doMapStruct(Struct struct);
	
	protected abstract Map<String, ?> doMapObject(T object);
	
	/**
	 * @return the namespace
	 */
	@Override
	public final String getNamespace() {
		return namespace;
	}

	/**
	 * @return the versionFrom
	 */
	@Override
	public final Version getVersionFrom() {
		return versionFrom;
	}

	/**
	 * @return the versionTo
	 */
	@Override
	public final Version getVersionTo() {
		return versionTo;
	}

	/**
	 * @return the mappedClass
	 */
	@Override
	public final Class<? extends T> getMappedClass() {
		return mappedClass;
	}
	
	
}
