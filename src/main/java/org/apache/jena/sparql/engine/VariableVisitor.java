/*
 * Gathers variable names while an algebra tree is visited. Each projection adds its variable
 * names, and each path op whose path is a P_ZeroOrMoreAll adds one synthetic name. All names go
 * into one list in visit order, with duplicates kept.
 */
package org.apache.jena.sparql.engine;

import java.util.ArrayList;
import java.util.List;

import org.apache.jena.sparql.algebra.OpVisitorBase;
import org.apache.jena.sparql.algebra.op.OpPath;
import org.apache.jena.sparql.algebra.op.OpProject;
import org.apache.jena.sparql.core.TriplePath;
import org.apache.jena.sparql.core.Var;
import org.apache.jena.sparql.path.P_ZeroOrMoreAll;

public class VariableVisitor extends OpVisitorBase {

	List<String> vars = new ArrayList<>();

	@Override
	public void visit(OpPath opPath) {

		TriplePath tp = opPath.getTriplePath();

		if (includesPath(tp)) {
			// synthetic variable name derived from subject, path and object of the triple path
			String pathVar = "_" + ((tp.getSubject().toString().hashCode() << 2) ^ 
					tp.getPath().toString().hashCode() ^ (tp.getObject().toString().hashCode() << 1));
			vars.add(pathVar);
		}
	}

	public static boolean includesPath(TriplePath tp) {
		// Only a top-level P_ZeroOrMoreAll counts; one nested inside another path gives false.
		return tp.getPath() instanceof P_ZeroOrMoreAll;
	}

	@Override
	public void visit(OpProject opProject) {
		vars.addAll(Var.varNames(opProject.getVars()));
	}

	public List<String> getVariables() {
		// The live list is returned, so later visits keep adding to what a caller already holds.
		return vars;
	}
}
