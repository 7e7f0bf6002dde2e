/*
 * Builds a fresh query iterator of one of four known kinds from the state of an existing one, and
 * swaps the input binding of an existing iterator. The general create dispatches on the runtime
 * type and returns null for any other kind, so callers must check for null.
 */
package org.apache.jena.sparql.engine.iterator;

import org.apache.jena.sparql.engine.QueryIterator;
import org.apache.jena.sparql.engine.binding.Binding;
import org.apache.jena.sparql.path.PathLib;

public class QueryIteratorFactory {
	
	public static QueryIterator create(QueryIterator iter) {
		if( iter instanceof QueryIterPlainWrapper ) {
			return create( (QueryIterPlainWrapper) iter );
		}
		if( iter instanceof QueryIterYieldN ) {
			return create( (QueryIterYieldN) iter );
		}
		if( iter instanceof QueryIterTriplePattern ) {
			return create( (QueryIterTriplePattern) iter );
		}
		if( iter instanceof QueryIterTriplePattern.TripleMapper ) {
			return create( (QueryIterTriplePattern.TripleMapper) iter );
		}
		return null;
	}
	
	public static QueryIterator create(QueryIterPlainWrapper iter) {
		// The wrapped iterator must be a PathLib.BindingIterator, or the cast throws
		// ClassCastException; the copy is built from it through its constructor.
		return new QueryIterPlainWrapper(
			new PathLib.BindingIterator((PathLib.BindingIterator)iter.iterator),
			iter.getExecContext()
		);
	}

	public static QueryIterator create(QueryIterTriplePattern iter) {
		return new QueryIterTriplePattern(
			iter.getInput(),
			iter.pattern,
			iter.getExecContext()
		);
	}

	public static QueryIterator create(QueryIterYieldN iter) {
		return new QueryIterYieldN(
			iter.limitYielded,
			iter.binding,
			iter.getExecContext()
		);
	}

	public static QueryIterator create(QueryIterTriplePattern.TripleMapper iter) {
		return new QueryIterTriplePattern.TripleMapper(
			iter.binding,
			iter.getTriple(),
			iter.getExecContext(), false
		);
	}

	public static QueryIterator setBinding(QueryIterator iter, Binding binding) {
		// Plain wrappers and YieldN iterators are changed in place and returned. A TripleMapper is
		// replaced by a new one, so callers must use the returned iterator. Any other kind comes
		// back unchanged, without the binding.
		if( iter instanceof QueryIterPlainWrapper ) {
			((PathLib.BindingIterator)((QueryIterPlainWrapper)iter).iterator).setBinding(binding);
		} else if( iter instanceof QueryIterYieldN ) {
			((QueryIterYieldN)iter).binding = binding;
		} else {
			if( iter instanceof QueryIterTriplePattern.TripleMapper ) {
				return new QueryIterTriplePattern.TripleMapper(
					binding,
					((QueryIterTriplePattern.TripleMapper)iter).getTriple(),
					((QueryIterTriplePattern.TripleMapper)iter).getExecContext()
				);
			}
		}
		return iter;
	}
}
