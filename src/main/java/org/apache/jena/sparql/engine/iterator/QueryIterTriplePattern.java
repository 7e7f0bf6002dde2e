/*
 * Joins each incoming binding with the graph matches of one triple pattern. nextStage builds a
 * TripleMapper per binding, which substitutes that binding into the pattern, widens the remaining
 * variables to any for the graph lookup, and keeps only the matches that bind consistently. The
 * static bind helper does the per-position check and is also used by path evaluation.
 */
package org.apache.jena.sparql.engine.iterator;

import org.apache.jena.graph.*;
import org.apache.jena.sparql.core.*;
import org.apache.jena.sparql.engine.*;
import org.apache.jena.sparql.engine.binding.*;
import org.apache.jena.util.iterator.ExtendedIterator;

public class QueryIterTriplePattern extends QueryIterRepeatApply {

	final Triple pattern;

	public QueryIterTriplePattern(QueryIterator input, Triple pattern, ExecutionContext cxt) {
		super(input, cxt);
		this.pattern = pattern;
	}

	@Override
	protected QueryIterator nextStage(Binding binding) {
		return new TripleMapper(binding, pattern, getExecContext());
	}

	public static Binding bind(Binding binding, Node var, Node node) {
		// A constant position, or a null binding, is compared against the node itself, so a null
		// binding passes through unchanged and one failed position makes the whole chained result
		// null.
		Node value = binding == null || !var.isVariable() ? node : binding.get(Var.alloc(var));
		return value == null ? BindingFactory.binding(binding, Var.alloc(var), node) : value.equals(node) ? binding : null;
	}

	static class TripleMapper extends QueryIter {

		final Binding binding;
		private final Triple triple;
		private final ExtendedIterator<Binding> rows;

		TripleMapper(Binding binding, Triple triple, ExecutionContext cxt) {
			this(binding, triple, cxt, true);
		}

		TripleMapper(Binding binding, Triple triple, ExecutionContext cxt, boolean substitute) {
			super(cxt);
			this.binding = binding;
			this.triple = triple;
			Triple t = substitute ? Substitute.substitute(triple, binding) : triple;
			// Binds against the unsubstituted triple so that a repeated variable is checked: for
			// ?s :q ?s the match (:a :q :b) binds s to :a, then fails on :b and is dropped.
			rows = cxt.getActiveGraph().find(any(t.getSubject()), any(t.getPredicate()), any(t.getObject()))
					.mapWith(m -> bind(bind(bind(binding, triple.getSubject(), m.getSubject()),
							triple.getPredicate(), m.getPredicate()), triple.getObject(), m.getObject()))
					.filterDrop(b -> b == null);
		}

		private static Node any(Node n) {
			return n.isVariable() ? Node.ANY : n;
		}

		Triple getTriple() {
			return triple;
		}

		@Override
		protected boolean hasNextBinding() {
			return rows.hasNext();
		}

		@Override
		protected Binding moveToNextBinding() {
			return rows.next();
		}

		@Override
		protected void closeIterator() {
			rows.close();
		}

		@Override
		protected void requestCancel() {
		}
	}
}
