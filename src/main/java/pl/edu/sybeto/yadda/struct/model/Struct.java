package pl.edu.sybeto.yadda.struct.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.groovy.util.HashCodeHelper;

/**
 * Represents structure of nested map-like (i.e. String -&gt; Object) objects with a namespace and
 * an optional version. The structure of contained objects is
 * not validated therefore there is no guarantee that mapping
 * will succeed.
 */
public class Struct implements Serializable {
	
	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 8101824287070062659L;

	/**
	 * Logical name.
	 */
	private String namespace;
	
	/**
	 * Version (declared explicitly but it's optional)
	 */
	private Version version;

	private Map<String, ?> map;

	
	public Struct() {
	}
	
	public Struct(Map<String, ?> map, String name, Version version) {
		super();
		this.setNamespace(name);
		this.setVersion(version);
		this.setMap(map);
	}
	
	
	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String name) {
		this.namespace = name;
	}

	
	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}
	
	public Map<String, ?> getMap() {
		// Never returns null: a missing map is replaced by an empty insertion-ordered map, which
		// is stored and returned.
		if(map == null){
			map = new LinkedHashMap<String, Object>();
		}
		return map;
	}
	
	public void setMap(Map<String, ?> map) {
		this.map = map;
	}
	
	@Override	
	public boolean equals(Object o){
		if(o == null){
			return false;
		}
		// Requires the exact same class, so a subclass instance never equals a Struct.
		if(!this.getClass().equals(o.getClass())) {
			return false;
		}
		Struct that = (Struct) o;
		if(namespace == null){
			if(that.getNamespace() != null){
				return false;
			}
		} else {
			if(!namespace.equals(that.getNamespace())){
				return false;
			}
		}
		if(version == null){
			if(that.getVersion() != null){
				return false;
			}
		} else {
			if(!version.equals(that.getVersion())){
				return false;
			}
		}
		// A missing map counts as the empty map that getMap gives, either way round.
		if(map == null){
			if(!that.getMap().isEmpty()){
				return false;
			}
		} else {
			if(!map.equals(that.getMap())){
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode(){
		// Hashes the same three fields that equals compares.
		int hash = HashCodeHelper.initHash();
		hash = HashCodeHelper.updateHash(hash, namespace);
		hash = HashCodeHelper.updateHash(hash, version);
		hash = HashCodeHelper.updateHash(hash, map);
		return hash;
	}
}
