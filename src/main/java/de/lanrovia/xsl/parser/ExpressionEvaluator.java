package de.lanrovia.xsl.parser;

import de.lanrovia.xsl.CssValue;
import de.lanrovia.xsl.PropertyContext;

import java.io.StringReader;

/**
 * Class with static methods for evaluation of CSS expressions.
 *
 */
public class ExpressionEvaluator {

    /**
     * These fields are static and are reset at the start of every call, so they only describe the
     * most recent evaluation. Concurrent evaluations overwrite each other's state.
     */
    private static boolean evalFailed = false;
    private static String errorText = null;
    private static Exception lastException = null;
    private static PropertyContext context = null;

    /**
     * Evaluates a CSS expression.
     *
     * @param expression expression which should be evaluated.
     * @param context context used while evaluating.
     *
     * @return Value of the expression, or null if the evaluation failed.
     */
    public static CssValue evaluate(CssValue expression, PropertyContext context) {
        CssValue newValue = null;
        evalFailed = false;
        lastException = null;
        errorText = null;
        String stringValue = null;
        XslParser parser = null;
        java_cup.runtime.Symbol sym;

        try {
            // The expression is wrapped in eval(...) so that its text is parsed through the
            // grammar's top rule.
            stringValue = "eval(" + expression.toString() + ")";

            parser = new XslParser(new Lexer(new StringReader(stringValue)));
            // The context is published before parsing because semantic actions can read it through
            // getContext during the parse. It is not cleared afterwards, so it keeps the last
            // value.
            ExpressionEvaluator.setContext(context);
            sym = parser.parse();
            newValue = (CssValue) sym.value;

        } catch (Exception e) {
            evalFailed = true;
            lastException = e;

            // Any failure, including EvalException, ends the call with null and records the
            // exception along with a message that names the input expression.
            if (e instanceof EvalException) {
                errorText = "Semantik error: " + e.getMessage() + " in \"" + expression + "\"";
            } else if (e instanceof Exception) {
                errorText = "Exception: " + e.getMessage() + " in \"" + expression + "\"";
            } else {
                errorText = "Syntax error: " + parser.errorMessage + " in \"" + expression + "\"";
            }
            System.out.println("exceptionText:" + errorText);
            newValue = null;
        }
        return newValue;
    }

    /**
     * Returns the context.
     */
    public static PropertyContext getContext() {
        return ExpressionEvaluator.context;
    }

    /**
     * Sets the context.
     */
    public static void setContext(PropertyContext context) {
        ExpressionEvaluator.context = context;
    }
}
