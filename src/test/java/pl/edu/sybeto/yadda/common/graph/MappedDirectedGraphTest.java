/*
 * Tests MappedDirectedGraph: nodes are added with their dependencies, resolveDeps checks them, and
 * then roots and dependency-first orders are read. JUnit makes a new instance per test method, so
 * each test starts from an empty graph.
 */
package pl.edu.sybeto.yadda.common.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class MappedDirectedGraphTest {

	private final MappedDirectedGraph graph = new MappedDirectedGraph();

	private void add(String node, String... deps) throws GraphException {
		graph.addNode(node, deps);
	}

	@Test
	public void resolvesRootsAndBuildOrder() throws GraphException {
		add("app", "lib", "log");
		add("lib", "log");
		add("log");
		add("tool", "log");
		graph.resolveDeps(true, false, false);

		assertTrue(graph.isDAG());
		// Roots are the nodes no other node depends on: only app and tool.
		assertEquals(Arrays.asList("app", "tool"), graph.findRoots());
		// Dependencies come before the node itself: log, then lib, then app.
		assertEquals(Arrays.asList("log", "lib", "app"), graph.getFlattenedDeps("app", true));
		// a dependency shared by several nodes is listed once
		assertEquals(Arrays.asList("log", "lib", "app", "tool"), graph.getFlattenedDeps(graph.findRoots()));
	}

	@Test
	public void cycleIsFoundAndLeavesNoMarksBehind() throws GraphException {
		add("d", "e");
		add("e");
		add("a", "b");
		add("b", "a");
		graph.resolveDeps(true, false, false);

		// a and b depend on each other, so the graph is not acyclic.
		assertFalse(graph.isDAG());
		try {
			// The walk from d succeeds, but the one from a hits the cycle, so the whole call
			// fails.
			graph.getFlattenedDeps(Arrays.asList("d", "a"));
			fail();
		} catch (GraphException expected) {
		}
		// d still flattens after the failed walk, so that walk left no visited marks behind.
		assertEquals(Arrays.asList("e", "d"), graph.getFlattenedDeps("d", false));
	}

	@Test
	public void undefinedNodesAreRefused() throws GraphException {
		// A dependency on an undefined node is accepted at add time; only resolveDeps refuses it.
		add("x", "missing");
		try {
			// x is already defined, so adding it again is refused.
			add("x");
			fail();
		} catch (GraphException expected) {
		}
		try {
			graph.resolveDeps(true, false, false);
			fail();
		} catch (GraphException expected) {
		}
		try {
			// An unknown start node is refused.
			graph.getFlattenedDeps("nothing", false);
			fail();
		} catch (GraphException expected) {
		}
	}

	@Test
	public void cascadeRemovesEveryDependentOfAnUndefinedDependency() throws GraphException {
		add("x", "bad");
		add("y", "bad");
		add("bad", "missing");
		add("a", "missing", "log");
		add("log");
		// With these flags an undefined dependency does not throw: bad is removed, then x and y
		// through it, and a for its own missing dependency, leaving log as the only root.
		graph.resolveDeps(false, true, true);

		assertEquals(Arrays.asList("log"), graph.findRoots());
		for (String removed : new String[] { "x", "y", "bad", "a" }) {
			try {
				graph.getFlattenedDeps(removed, false);
				fail(removed);
			} catch (GraphException expected) {
			}
		}
	}
}
