package pl.edu.sybeto.yadda.common.graph;

/**
 * Thrown by MappedDirectedGraph for a node defined twice, an undefined node or dependency, and a
 * cycle.
 */
public class GraphException extends Exception {

	/**
	 * A fixed id keeps serialized instances readable after this class is recompiled.
	 */
	private static final long serialVersionUID = 1L;

	public GraphException(String message) {
		super(message);
	}
}
