/*
 * Compiles an XPath string with Jaxen over a UPLNavigator built from a starting Context and links
 * that navigator back to the compiled expression. At construction it walks the parsed expression
 * tree once and records the namespace prefixes used by attribute name steps, so callers can ask
 * getNamespaces which prefixes evaluation needs. Variable values are set through the expression's
 * variable context.
 */
package de.lanrovia.upcast.upl.util;

import de.lanrovia.util.Utility;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jaxen.BaseXPath;
import org.jaxen.JaxenException;
import org.jaxen.SimpleVariableContext;
import org.jaxen.expr.BinaryExpr;
import org.jaxen.expr.FilterExpr;
import org.jaxen.expr.FunctionCallExpr;
import org.jaxen.expr.LocationPath;
import org.jaxen.expr.NameStep;
import org.jaxen.expr.PathExpr;
import org.jaxen.expr.Predicate;
import org.jaxen.expr.Predicated;
import org.jaxen.expr.UnaryExpr;
import org.jaxen.saxpath.Axis;

/**
 * wrapper class for XPath expressions
 */
public class NamespaceXPath extends BaseXPath
{

    Set<String> namespaces = null;

    /**
     * Added to the namespace set in place of a "*" prefix. It is created once when the class
     * loads, so every instance uses the same marker and callers can test for it.
     */
    public final static String wildcardPrefix = Utility.generateUUID();


    public NamespaceXPath(Context startContext,String xPath) throws JaxenException
    {
        // The superclass constructor parses the string and may throw JaxenException. The navigator
        // gets its back-reference only afterwards, because this cannot be passed before super
        // returns.
        super(xPath,new UPLNavigator(startContext));
        ((UPLNavigator) getNavigator()).setXPath(this);


        // gather list of implicitly used namespaces
        namespaces = collectNamespaces(getRootExpr());
    }

    /**
     * set a variable
     */
    public void setVariable(String name, Object value)
    {
        // Assumes the variable context is a SimpleVariableContext; any other kind makes this cast
        // throw ClassCastException.
        SimpleVariableContext context =  (SimpleVariableContext) this.getVariableContext();
        context.setVariableValue(name,value);
    }

    /**
     * Each call builds and returns a fresh set that merges the sets of all subexpressions. A null
     * or unlisted expression type yields an empty set, which ends the recursion.
     */
    private Set<String> collectNamespaces(Object exp)
    {
        Set<String> set = new HashSet<String>();


        // binary and unary expressions
        if (exp instanceof BinaryExpr)
        {
            Set<String> leftExpr = collectNamespaces(((BinaryExpr) exp).getLHS());
            Set<String> rightExpr = collectNamespaces(((BinaryExpr) exp).getRHS());

            set.addAll(leftExpr);
            set.addAll(rightExpr);

        }

        // path and filter expressions
        else if (exp instanceof Predicated)
        {

            // Steps and filter expressions both carry predicates, so this branch handles them
            // before the FilterExpr test below.
            Predicated predicated = (Predicated) exp;
            if (predicated instanceof NameStep)
            {
                NameStep nameStep = (NameStep) predicated;
                // Only attribute-axis name steps contribute prefixes; other axes are not collected.
                if (nameStep.getAxis() == Axis.ATTRIBUTE)
                {
                    String prefix = nameStep.getPrefix();
                    // For "@xlink:href" the prefix "xlink" is added.
                    if (!prefix.equals("*"))
                        set.add(prefix);
                    else // store wildcard usage
                        set.add(wildcardPrefix);
                }
            }
            else if (predicated instanceof FilterExpr)
            {
                set.addAll(collectNamespaces(((FilterExpr) predicated).getExpr()));
            }

            // Predicates are searched on every predicated node, whatever its axis: in "a[@x:y]"
            // the step a adds nothing, but its predicate adds "x".
            List preds = predicated.getPredicates();
            for (int i = 0; i < preds.size(); i++)
            {
                set.addAll(collectNamespaces(((Predicate) preds.get(i)).getExpr()));
            }

        }

        else
        // parenthesis expressions
            if (exp instanceof FilterExpr)
        {
            FilterExpr filter = (FilterExpr) exp;
            set.addAll(collectNamespaces(filter.getExpr()));
        }


        // variables and functions
        else if (exp instanceof FunctionCallExpr)
        {
            FunctionCallExpr funcCall = (FunctionCallExpr) exp;
            List params = funcCall.getParameters();
            for (int i = 0; i < params.size(); i++)
            {
                set.addAll(collectNamespaces(params.get(i)));
            }
        }

        // root, any and child expressions
        else if (exp instanceof LocationPath)
        {
            LocationPath path = (LocationPath) exp;
            List steps = path.getSteps();
            for (int i = 0; i < steps.size(); i++)
            {
                set.addAll(collectNamespaces(steps.get(i)));
            }
        }

        // nested location and filter expressions
        else if (exp instanceof PathExpr)
        {
            PathExpr pathExpr = (PathExpr) exp;
            set.addAll(collectNamespaces(pathExpr.getLocationPath()));
            // When one of these parts is null it adds nothing, since null matches no instanceof
            // test.
            set.addAll(collectNamespaces(pathExpr.getFilterExpr()));

        }

        // unary expressions
        else if (exp instanceof UnaryExpr)
        {
            UnaryExpr unaryExpr = (UnaryExpr) exp;
            set.addAll(collectNamespaces(unaryExpr.getExpr()));
        }

        // NOP for all others

        return set;
    }

    /**
     * list of namespaces needed to evaluate this xpath expression
     * @return set of strings
     */
    public Set<String> getNamespaces()
    {
        // Returns the set built at construction itself, not a copy.
        return namespaces;
    }

}
