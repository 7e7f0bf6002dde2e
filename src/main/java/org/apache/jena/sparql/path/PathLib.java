/*
 * Helpers for property paths: pathToTriples splits a path block into ordered algebra steps, and
 * execTriplePath evaluates one triple path for a binding as a lazily built query iterator.
 * Evaluation substitutes the binding and starts from the bound end. It then walks the path with
 * PathEval and uses QueryIterTriplePattern.bind to add or check the end variables.
 */
package org.apache.jena.sparql.path;

import static org.apache.jena.sparql.engine.iterator.QueryIterTriplePattern.bind;

import java.util.Iterator;

import org.apache.jena.atlas.iterator.*;
import org.apache.jena.graph.*;
import org.apache.jena.sparql.algebra.*;
import org.apache.jena.sparql.algebra.op.*;
import org.apache.jena.sparql.core.*;
import org.apache.jena.sparql.engine.*;
import org.apache.jena.sparql.engine.binding.*;
import org.apache.jena.sparql.engine.iterator.QueryIterPlainWrapper;
import org.apache.jena.sparql.path.eval.PathEval;
import org.apache.jena.sparql.util.graph.GraphUtils;

public class PathLib {

    public static Op pathToTriples(PathBlock pattern) {
        OpSequence seq = OpSequence.create();
        BasicPattern bgp = null;
        // Consecutive plain triples share one BGP, and a path step ends it, so [t1, path, t2, t3]
        // gives sequence(BGP(t1), path, BGP(t2 t3)).
        for (TriplePath tp : pattern) {
            if (!tp.isTriple()) {
                bgp = null;
                seq.add(new OpPath(tp));
                continue;
            }
            if (bgp == null) {
                bgp = new BasicPattern();
                seq.add(new OpBGP(bgp));
            }
            bgp.add(tp.asTriple());
        }
        // A single step is returned without the sequence wrapper, and an empty block returns the
        // empty sequence.
        return seq.size() == 1 ? seq.get(0) : seq;
    }

    public static QueryIterator execTriplePath(Binding binding, TriplePath triplePath, ExecutionContext execCxt) {
        return new QueryIterPlainWrapper(new BindingIterator(binding, triplePath, execCxt), execCxt);
    }

    public static class BindingIterator extends IteratorDelayedInitialization<Binding> {
        private Binding binding;
        private final TriplePath triplePath;
        private final ExecutionContext execCxt;

        public BindingIterator(Binding binding, TriplePath triplePath, ExecutionContext execCxt) {
            this.binding = binding;
            this.triplePath = triplePath;
            this.execCxt = execCxt;
        }

        public BindingIterator(BindingIterator other) {
            this(other.binding, other.triplePath, other.execCxt);
        }

        /**
         * This only affects the result if it is called before initializeIterator builds the
         * iterator.
         */
        public void setBinding(Binding binding) {
            this.binding = binding;
        }

        @Override
        protected Iterator<Binding> initializeIterator() {
            Graph graph = execCxt.getActiveGraph();
            TriplePath tp = Substitute.substitute(triplePath, binding);
            Node s = tp.getSubject(), o = tp.getObject();
            // When only the object is bound, evaluation starts there and follows the inverse path:
            // for ?s :p* :c it walks back from :c and yields :c, :b and :a for ?s.
            boolean reverse = s.isVariable() && !o.isVariable();
            Node from = reverse ? o : s, to = reverse ? s : o;
            Path path = reverse ? PathFactory.pathInverse(tp.getPath()) : tp.getPath();
            // With both ends unbound, every graph node is tried as a start. The second bind checks
            // a variable used at both ends, so for ?o all ?o only cycles back to the start
            // survive.
            return Iter.iter(from.isVariable() ? GraphUtils.allNodes(graph) : Iter.singleton(from))
                    .flatMap(start -> Iter.iter(PathEval.eval(graph, start, path, execCxt.getContext()))
                    .filter(n -> to.isVariable() || to.equals(n))
                    .map(n -> bind(bind(binding, from, start), to, n))).removeNulls();
        }
    }
}
