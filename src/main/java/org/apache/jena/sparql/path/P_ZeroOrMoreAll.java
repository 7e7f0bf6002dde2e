/*
 * Path node that wraps one sub-path. Two nodes are equal only when both are this type and their
 * sub-paths match under the isomorphism map; the hash mixes a fixed constant with the sub-path
 * hash, so equal nodes hash alike.
 */
package org.apache.jena.sparql.path;

import org.apache.jena.sparql.util.NodeIsomorphismMap;

public class P_ZeroOrMoreAll extends P_Path1 {
    public P_ZeroOrMoreAll(Path path) {
        super(path);
    }

    @Override
    public boolean equalTo(Path path2, NodeIsomorphismMap isoMap) {
        if (!(path2 instanceof P_ZeroOrMoreAll)) {
            return false;
        }

        P_ZeroOrMoreAll other = (P_ZeroOrMoreAll) path2;
        return getSubPath().equalTo(other.getSubPath(), isoMap);
    }

    @Override
    public int hashCode() {
        return 0x206 ^ getSubPath().hashCode();
    }

    @Override
    public void visit(PathVisitor visitor) {
        visitor.visit(this);
    }
}
