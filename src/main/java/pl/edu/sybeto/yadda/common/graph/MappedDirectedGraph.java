package pl.edu.sybeto.yadda.common.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class services directed graphs with nodes described with mapping Name - list of Names it depends on.
 * 
 * 
 */
public class MappedDirectedGraph {
	
	private static final Logger log = LoggerFactory.getLogger(MappedDirectedGraph.class);

	/**
	 * Internal representation of node.
	 */
	private class Node {
		/**
		 * Visit state for traversals: 0 unvisited, 1 on the current path, 2 finished. Each
		 * traversal must reset it to 0 afterwards.
		 */
		int touch = 0;

		public Object name;
		public Object[] deps;
		public List flattenedDepsCache = null;
		public List nodesIn = new ArrayList();
		public List nodesOut = new ArrayList();

		public Node(Object name, Object[] deps) {
			this.name = name;
			this.deps = deps;
		}

		public void touch() {
			this.touch = 1;
		}

		public void untouch() {
			this.touch = 0;
		}
				
		public void clearCache() {
			this.flattenedDepsCache = null;
		}		

	}

	/**
	 * Map of all nodes.
	 */
	private Map graph = new HashMap();

	/**
	 * List of all nodes.
	 */
	private List graphNodes = new ArrayList();
	
	
	/**
	 * Define new node.
	 * 
	 * @param node node name
	 * @param deps list of names that node depends on
	 * @throws GraphException
	 */
	public void addNode(Object node, Object[] deps) throws GraphException {
		if (graph.containsKey(node)) {
			log.error("node " + node + " already defined");
			throw new GraphException("node " + node + " already defined");
		}

		if (deps == null) {
			// An empty array lets resolveDeps loop over deps without a null check.
			deps = new String[0];
		}

		Node n = new Node(node, deps);
		graphNodes.add(n);
		graph.put(node, n);
	}


	/**
	 * Clear dpendencies.
	 * Can be used in case of multiple dependencies resolution
	 */
	protected void clearDeps() {
		for (int i = 0; i < graphNodes.size(); i++) {
			Node node = (Node)graphNodes.get(i);
			node.nodesIn.clear();
			node.nodesOut.clear();
		}
	}
	
	
	/**
	 * Get "root" nodes of the graph, ie nodes without incoming dependencies.
	 * 
	 * @return list of node names
	 */
	public List findRoots() {
		List roots = new ArrayList();
		roots.clear();

		for (int i = 0; i < graphNodes.size(); i++) {
			Node node = (Node)graphNodes.get(i);
			if (node.nodesIn.size() == 0) {
				roots.add(node.name);
			}
		}

		return roots;
	}
	

	/**
	 * Define nodes-dependencies using nodes names defined by node.deps array.
	 * Undefined dependencies are always logged.
	 * 
	 * @param panic if true throws exception on an undefined dependency
	 * @param ignoreNode if true detach the node with an undefined dependency from the graph
	 * @param cascade if true remove all dependent nodes, if false just remove this node
	 * @throws GraphException
	 */
	public void resolveDeps(boolean panic, boolean ignoreNode, boolean cascade) throws GraphException {
		// removeCascade removes nodes from graphNodes, so a copy is walked and removed nodes are
		// skipped.
		List nodes = new ArrayList(graphNodes);
		for (int i = 0; i < nodes.size(); i++) {
			Node node = (Node)nodes.get(i);
			if (graph.get(node.name) != node) {
				continue;
			}

			for (int j = 0; j < node.deps.length; j++) {
				/* returns true if that node was already defined */
				if (!graph.containsKey(node.deps[j])) {
					log.error("node " + node.deps[j] + " is not defined");
					if (panic) {
						throw new GraphException("node " + node.deps[j] + " is not defined");
					} else if (ignoreNode && !cascade) {
						// Only links coming into this node are cut; the node stays in graphNodes,
						// and links it made from earlier deps are kept.
						for (int k = 0; k < node.nodesIn.size(); k++) {
							Node in = (Node)node.nodesIn.get(k);
							in.nodesOut.remove(node);
						}
					} else if (ignoreNode && cascade) {
						removeCascade(node);
						// The node is gone, so its remaining deps are not linked.
						break;
					}
					// Otherwise the remaining deps are still resolved.
					continue;
				}

				// Edges point from a node to what it depends on, so nodes without incoming edges
				// are the ones nothing depends on.
				Node nodeDown = (Node)graph.get(node.deps[j]);

				node.nodesOut.add(nodeDown);
				nodeDown.nodesIn.add(node);
			}
		}
	}


	/**
	 * This method allows to remove every node that has got this node in its recursive dependencies.
	 * 
	 * @param node
	 */
	protected void removeCascade(Node node) {
		// A node already on the removal path is skipped, which stops cycles from recursing
		// forever.
		if (node.touch == 1) {
			return;
		}
		node.touch();

		for (int i = 0; i < node.nodesOut.size(); i++) {
			Node out = (Node)node.nodesOut.get(i);
			out.nodesIn.remove(node);
		}
		
		// Each recursive call removes its node from node.nodesIn, so a copy is walked.
		List nodesIn = new ArrayList(node.nodesIn);
		for (int i = 0; i < nodesIn.size(); i++) {
			Node in = (Node)nodesIn.get(i);
			removeCascade(in);
		}

		graphNodes.remove(node);
		graph.remove(node.name);
		node.untouch();
	}


	/**
	 * Traverse graph recursively using depth first search.
	 * 
	 * @param node
	 * @return true if continue, false if a node on the current path was reached again
	 */
	protected boolean dfsTouch(Node node) {
		// A finished node was already fully explored, so reaching it again is a shared dependency,
		// not a cycle.
		if (node.touch == 2) {
			return true;
		}
		if (node.touch == 1) {
			return false;
		}

		node.touch();

		for (int i = 0; i < node.nodesOut.size(); i++) {
			Node out = (Node)node.nodesOut.get(i);

			if (!dfsTouch(out))
				return false;
		}

		node.touch = 2;
		return true;
	}


	/**
	 * Clear graph - set every node to 'untouch'.
	 * 
	 */
	protected void clearTouches() {
		for (int i = 0; i < graphNodes.size(); i++) {
			Node node = (Node)graphNodes.get(i);
			node.untouch();
		}
	}


	/**
	 * Checks whether the graph is acyclic.
	 * 
	 * @return true if directed acyclic graph, false otherwise.
	 */
	public boolean isDAG() {
		List roots = findRoots();

		// In a non-empty graph where every node has an incoming edge, every node lies on or below
		// a cycle.
		if (this.graphNodes.size() > 0 && roots.size() == 0) {
			return false;
		}

		clearTouches();
		for (int i = 0; i < roots.size(); i++) {
			if (!dfsTouch((Node)graph.get(roots.get(i)))) {
				clearTouches();
				return false;
			}
		}

		// Nodes not reachable from any root can only sit on a cycle or below one, so any untouched
		// node means the graph is not acyclic.
		for (int i = 0; i < graphNodes.size(); i++) {
			Node node = (Node)graphNodes.get(i);
			if (node.touch == 0) {
				/* Node isn't touched with standard method, there're some cycles so
				 * it isn't direct graph.				 
				 */
				clearTouches();
				return false;
			}
		}

		clearTouches();

		return true;
	}


	/**
	 * Recursive method used for dependencies discovering.
	 * 
	 * @param node node which dependencies method will find
	 * @param acc list of discovered dependencies
	 * @throws GraphException
	 */
	protected void getDeps(Node node, List acc) throws GraphException {
		if (node.touch==2) return;
		// Reaching a node still on the current path means a cycle. Marks are cleared before the
		// throw, so later traversals start clean.
		if (node.touch==1) {
			clearTouches();
			throw new GraphException("Cycle discovered");
		}
		
		node.touch();

		for (int i = 0; i < node.nodesOut.size(); i++) {
			Node out = (Node)node.nodesOut.get(i);
			
			getDeps(out, acc);
		}
		
		// Post-order: every dependency is added before the node itself, giving a build order
		// ending with the requested node.
		acc.add(node);
		node.touch = 2;
	}

	
	/**
	 * Clear named node caches
	 * 
	 */
	public void clearCaches() {
		for (int i = 0; i < graphNodes.size(); i++) {
			Node node = (Node)graphNodes.get(i);
			node.clearCache();
		}
	}
	
	
	/**
	 * Get dependencies for named node.
	 * Make a list of named nodes and the same names as dependencies list
	 * 
	 * @param name name of node to discover dependencies for
	 * @param cache if true use cached data = avoid recreationg of full list of dependencies 
	 * @return list of all discovered dependencies
	 * @throws GraphException
	 */
	public List getFlattenedDeps(Object name, boolean cache) throws GraphException {
		if (! graph.containsKey(name)) throw new GraphException("Node " + name + " is not defined");

		Node node = (Node)graph.get(name);
		
		// The cached list is returned as it is, so callers that change it change the cache too.
		if (cache && node.flattenedDepsCache!=null) {
			log.debug("data cached for node " + node.name) ;
			return node.flattenedDepsCache;
		}
		
		List deps = new ArrayList();

		getDeps(node, deps);
		
		List resDeps = new ArrayList();		

		for (int i = 0; i < deps.size(); i++) {
			Node d = (Node)deps.get(i);
			// Only nodes that were collected get reset; this is enough on success because every
			// touched node ends up in deps.
			d.untouch();
			resDeps.add(d.name);
		}
		
		if (cache) node.flattenedDepsCache = resDeps;

		return resDeps;
	}

	
	/**
	 * Get flattened dependencies for several nodes.
	 * HINT: use findRoots to get list of roots
	 * 
	 * @param names names of nodes to find dependencies for
	 * @return flattened dependencies
	 * @throws GraphException
	 */
	public List getFlattenedDeps(List names) throws GraphException {
		List deps = new ArrayList();

		for (int i = 0; i < names.size(); i++) {
			Object name = names.get(i);

			if (! graph.containsKey(name)) {
				log.error("Node " + name + " not found");
				clearTouches();
				throw new GraphException("Node " + name + " not found");
			}
			
			Node node = (Node)graph.get(name);

			// The shared accumulator keeps touch=2 marks across names, so a common dependency
			// appears only once in the result.
			getDeps(node, deps);
		}

		List resDeps = new ArrayList();
				
		for (int i = 0; i < deps.size(); i++) {
			Node d = (Node)deps.get(i);
			d.untouch();
			resDeps.add(d.name);
		}

		return resDeps;
	}
	
}
