/*
 * Declares one visit callback per property path node type, for double dispatch over path trees.
 */
package org.apache.jena.sparql.path;

public interface PathVisitor {
    void visit(P_Link path);
    void visit(P_ReverseLink path);
    void visit(P_NegPropSet path);
    void visit(P_Inverse path);
    void visit(P_Mod path);
    void visit(P_FixedLength path);
    void visit(P_Distinct path);
    void visit(P_Multi path);
    void visit(P_Shortest path);
    void visit(P_ZeroOrOne path);
    void visit(P_ZeroOrMore1 path);
    void visit(P_ZeroOrMoreN path);
    void visit(P_OneOrMore1 path);
    void visit(P_OneOrMoreN path);
    void visit(P_Alt path);
    void visit(P_Seq path);

    // For jena's visitors, which lack it.
    default void visit(P_ZeroOrMoreAll path) {
        // Wraps the same sub-path, so a visitor without its own override handles the all-paths
        // step as zero-or-more.
        visit(new P_ZeroOrMoreN(path.getSubPath()));
    }
}
