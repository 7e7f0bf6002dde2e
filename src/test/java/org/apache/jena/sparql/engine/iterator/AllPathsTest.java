/*
 * Checks the all-paths zero-or-more step against a four-triple graph. It covers the step's
 * equality, the variable names a query walk reports, the copying and rebinding of path and triple
 * iterators, and that SPARQL queries with paths still give the expected rows.
 */
package org.apache.jena.sparql.engine.iterator;

import static org.apache.jena.sparql.engine.iterator.QueryIteratorFactory.*;
import static org.junit.Assert.*;

import java.util.*;

import org.apache.jena.graph.*;
import org.apache.jena.query.*;
import org.apache.jena.sparql.algebra.*;
import org.apache.jena.sparql.algebra.op.*;
import org.apache.jena.sparql.core.*;
import org.apache.jena.sparql.engine.*;
import org.apache.jena.sparql.engine.binding.*;
import org.apache.jena.sparql.path.*;
import org.apache.jena.sparql.sse.SSE;
import org.junit.Test;

public class AllPathsTest {
	Graph g = SSE.parseGraph("(graph (:a :p :b) (:b :p :c) (:a :q :b) (:c :q :c))");
	ExecutionContext cxt = new ExecutionContext(ARQ.getContext(), g, null, null);
	Node p = SSE.parseNode(":p");
	Var s = Var.alloc("s"), o = Var.alloc("o");
	Binding root = BindingFactory.root(), sIsB = BindingFactory.binding(s, SSE.parseNode(":b"));
	Path all = new P_ZeroOrMoreAll(new P_Link(p));
	TriplePath sAllO = new TriplePath(s, all, o);
	Triple spo = Triple.create(s, p, o);

	/**
	 * Rows are sorted and stripped of the prefix so that each expectation is one stable string,
	 * with an unbound variable shown as null.
	 */
	String rows(QueryIterator it) {
		List<String> rows = new ArrayList<>();
		it.forEachRemaining(r -> rows.add(r.get(s) + " " + r.get(o)));
		Collections.sort(rows);
		return rows.toString().replace("http://example/", "");
	}

	@Test
	public void allPathsStepAndItsNames() {
		Path same = new P_ZeroOrMoreAll(new P_Link(p));
		assertTrue(all.equals(same) && all.hashCode() == same.hashCode() && !all.equals(new P_ZeroOrMoreAll(same))
				&& !all.equals(new P_ZeroOrMoreN(new P_Link(p))));
		VariableVisitor visitor = new VariableVisitor();
		OpWalker.walk(new OpProject(OpJoin.create(new OpPath(sAllO), new OpPath(new TriplePath(o, all, o))),
				Arrays.asList(s, o)), visitor);
		List<String> names = visitor.getVariables();
		// Two distinct generated names starting with an underscore are expected before s and o.
		assertEquals(Arrays.asList(names.get(0), names.get(1), "s", "o"), names);
		assertTrue(names.get(0).startsWith("_") && !names.get(0).equals(names.get(1)));
	}

	@Test
	public void copiesAndRebindsIterators() {
		QueryIterator path = PathLib.execTriplePath(sIsB, sAllO, cxt);
		// The copy is drained first, and the original must still yield the same rows.
		assertEquals(rows(create(path)), rows(path));
		assertEquals("[b c]", rows(create(new QueryIterTriplePattern.TripleMapper(sIsB, spo, cxt))));
		// Rebinding to s = :b gives :b itself by the zero-length path and :c by one :p step.
		assertEquals("[b b, b c]", rows(setBinding(PathLib.execTriplePath(root, sAllO, cxt), sIsB)));
		assertEquals("[b c]", rows(setBinding(new QueryIterTriplePattern.TripleMapper(root, spo, cxt), sIsB)));
	}

	@Test
	public void queriesMatchAsBefore() {
		// Only (:c :q :c) binds ?s to itself, and from :c the :p* path reaches only :c.
		assertEquals("[c c]", sparql("?s :q ?s; :p* ?o"));
		// The query has no ?o, so that column prints null.
		assertEquals("[a null, b null, c null]", sparql("?s :p* :c"));
		assertEquals("[a b, a c, b c]", sparql("?s :p+ ?o"));
	}

	String sparql(String where) {
		return rows(Algebra.exec(Algebra.compile(QueryFactory.create("PREFIX : <http://example/> SELECT * {" + where + "}")), g));
	}
}
