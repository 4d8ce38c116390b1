/*
 * Computes the value of each grammar rule as an LR parser reduces it, building the result of a CSS
 * expression bottom-up. The parser calls executeAction with a rule number, its symbol stack and
 * the index of the stack's top. The action reads the values of the rule's symbols from the stack
 * and returns a new Symbol carrying the nonterminal's id, its source span and its computed value.
 * Values travel upward as CssValue objects, or as Vectors of them for argument lists. Arithmetic,
 * name lookup and built-in calls are handed to Arithmetic, and negation to CssValue.negate. Action
 * 0 ends the parse by calling done_parsing.
 */
package de.lanrovia.xsl.parser;

import de.lanrovia.xsl.StringValue;
import de.lanrovia.xsl.TwipValue;
import de.lanrovia.xsl.PercentageValue;
import de.lanrovia.xsl.EmValue;
import de.lanrovia.xsl.CssValue;
import de.lanrovia.xsl.Color2;
import de.lanrovia.xsl.Inherit;

import java.util.Stack;
import java.util.Vector;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

/**
 * Holds no state apart from the parser it was built for, so all data passes in through each
 * executeAction call's stack and out through the Symbol it returns.
 */
class ParserActions {

    private final XslParser parser;

    /**
     * Stores the owning parser; executeAction itself reads only the lr_parser passed to it.
     */
    ParserActions(XslParser parser) {
        this.parser = parser;
    }

    /**
     * Method with the actual generated action code.
     */
    public final Symbol executeAction(int actionNumber, lr_parser lrParser, Stack stack, int top) throws Exception {
        // top is the stack index of the rule's rightmost symbol, so top - k reads the symbol k
        // places to its left, because elementAt counts from the bottom. The first Symbol argument
        // is the id of the reduced nonterminal, and several actions share an id because they are
        // alternatives of one rule. A value of an unexpected type throws ClassCastException out of
        // this method, which ExpressionEvaluator.evaluate catches, turning the result into null.
        switch (actionNumber) {
            // Start rule: the value comes from the symbol below the top, and the top symbol
            // supplies only the right end of the span.
            case 0: {
                CssValue res = null;
                final int xLeft = ((Symbol) stack.elementAt(top - 1)).left;
                final int xRight = ((Symbol) stack.elementAt(top - 1)).right;
                final CssValue x = (CssValue) ((Symbol) stack.elementAt(top - 1)).value;
                res = x;
                Symbol result = new Symbol(0, ((Symbol) stack.elementAt(top - 1)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
                // Tells the LR driver that the start rule has been reduced, so parse() stops and
                // hands back this Symbol; ExpressionEvaluator reads its value as the final result.
                lrParser.done_parsing();
                return result;
            }

            // Three-symbol rule whose value is only the middle symbol, for example s1 s2 s3 yields
            // the value of s2; the outer symbols supply only the span's ends.
            case 1: {
                CssValue res = null;
                final int seLeft = ((Symbol) stack.elementAt(top - 1)).left;
                final int seRight = ((Symbol) stack.elementAt(top - 1)).right;
                final CssValue se = (CssValue) ((Symbol) stack.elementAt(top - 1)).value;
                res = se;
                return new Symbol(1, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // Single-symbol pass-through for nonterminal 2, with the span and value copied
            // unchanged.
            case 2: {
                CssValue res = null;
                final int twLeft = ((Symbol) stack.elementAt(top - 0)).left;
                final int twRight = ((Symbol) stack.elementAt(top - 0)).right;
                final CssValue tw = (CssValue) ((Symbol) stack.elementAt(top - 0)).value;
                res = tw;
                return new Symbol(2, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // Actions 3 to 9 are the alternatives of nonterminal 3. This one takes the middle of
            // three symbols, like action 1.
            case 3: {
                CssValue res = null;
                final int nLeft = ((Symbol) stack.elementAt(top - 1)).left;
                final int nRight = ((Symbol) stack.elementAt(top - 1)).right;
                final CssValue n = (CssValue) ((Symbol) stack.elementAt(top - 1)).value;
                res = n;
                return new Symbol(3, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // Same pass-through as action 9; the two alternatives reach nonterminal 3 from
            // different single symbols.
            case 4: {
                CssValue res = null;
                final int exprLeft = ((Symbol) stack.elementAt(top - 0)).left;
                final int exprRight = ((Symbol) stack.elementAt(top - 0)).right;
                final CssValue expr = (CssValue) ((Symbol) stack.elementAt(top - 0)).value;
                res = expr;
                return new Symbol(3, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // A Color2 value is passed through as is and stored as a nonterminal 3 value.
            case 5: {
                Color2 res = null;
                final int colorLeft = ((Symbol) stack.elementAt(top - 0)).left;
                final int colorRight = ((Symbol) stack.elementAt(top - 0)).right;
                final Color2 color = (Color2) ((Symbol) stack.elementAt(top - 0)).value;
                res = color;
                return new Symbol(3, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // The raw String on the stack is wrapped in a StringValue, so later actions see a
            // CssValue rather than a String.
            case 6: {
                CssValue res = null;
                final int sLeft = ((Symbol) stack.elementAt(top - 0)).left;
                final int sRight = ((Symbol) stack.elementAt(top - 0)).right;
                final String s = (String) ((Symbol) stack.elementAt(top - 0)).value;
                res = new StringValue(s);
                return new Symbol(3, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // The matched symbol's value is ignored, and each reduction builds a fresh Inherit
            // object.
            case 7: {
                CssValue res = null;
                final int iLeft = ((Symbol) stack.elementAt(top - 0)).left;
                final int iRight = ((Symbol) stack.elementAt(top - 0)).right;
                final Object i = ((Symbol) stack.elementAt(top - 0)).value;
                res = new Inherit();
                return new Symbol(3, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            case 8: {
                CssValue res = null;
                final int pLeft = ((Symbol) stack.elementAt(top - 0)).left;
                final int pRight = ((Symbol) stack.elementAt(top - 0)).right;
                // The symbol's String value is handed to Arithmetic.resolveName, and whatever it
                // returns, null included, becomes this nonterminal's value.
                res = Arithmetic.resolveName((String) ((Symbol) stack.elementAt(top - 0)).value);
                return new Symbol(3, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            case 9: {
                CssValue res = null;
                final int exprLeft = ((Symbol) stack.elementAt(top - 0)).left;
                final int exprRight = ((Symbol) stack.elementAt(top - 0)).right;
                final CssValue expr = (CssValue) ((Symbol) stack.elementAt(top - 0)).value;
                res = expr;
                return new Symbol(3, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // Function call over three symbols: the name at top-2 and the argument Vector at
            // top-1, with the top symbol giving only the right end of the span.
            case 10: {
                CssValue res = null;
                final int nameLeft = ((Symbol) stack.elementAt(top - 2)).left;
                final int nameRight = ((Symbol) stack.elementAt(top - 2)).right;
                final String name = (String) ((Symbol) stack.elementAt(top - 2)).value;
                final int argsLeft = ((Symbol) stack.elementAt(top - 1)).left;
                final int argsRight = ((Symbol) stack.elementAt(top - 1)).right;
                // The Vector is passed on as the parser built it, in the order that actions 11 to
                // 13 produce.
                res = Arithmetic.callBuiltin(name, (Vector) ((Symbol) stack.elementAt(top - 1)).value);
                return new Symbol(4, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // Extends an argument list: a one-element list at top-2, then a separator that is not
            // read, then the rest of the list at top.
            case 11: {
                Vector<CssValue> res = null;
                final int argLeft = ((Symbol) stack.elementAt(top - 2)).left;
                final int argRight = ((Symbol) stack.elementAt(top - 2)).right;
                // arg comes from action 13, so it holds exactly one element, and firstElement
                // always finds it.
                final Vector<CssValue> arg = (Vector<CssValue>) ((Symbol) stack.elementAt(top - 2)).value;
                final int argsLeft = ((Symbol) stack.elementAt(top - 0)).left;
                final int argsRight = ((Symbol) stack.elementAt(top - 0)).right;
                final Vector<CssValue> args = (Vector<CssValue>) ((Symbol) stack.elementAt(top - 0)).value;
                // the leading argument is appended to the already collected list
                args.add(arg.firstElement());
                // The Vector from the later arguments is changed in place and reused, so the order
                // comes out reversed: for a, b, c, action 13 gives [a], [b] and [c]; the inner
                // step adds b to [c] to give [c, b]; the outer step adds a to give [c, b, a].
                res = args;
                return new Symbol(6, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // Lifts a one-element list from nonterminal 5 to nonterminal 6, so a list of one
            // argument needs no append.
            case 12: {
                Vector<CssValue> res = null;
                final int argLeft = ((Symbol) stack.elementAt(top - 0)).left;
                final int argRight = ((Symbol) stack.elementAt(top - 0)).right;
                final Vector<CssValue> arg = (Vector<CssValue>) ((Symbol) stack.elementAt(top - 0)).value;
                res = arg;
                return new Symbol(6, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // Wraps a single argument value in a new Vector of size one; actions 11 and 12 build
            // longer lists on top of it.
            case 13: {
                Vector<CssValue> res = null;
                final int arg_exprLeft = ((Symbol) stack.elementAt(top - 0)).left;
                final int arg_exprRight = ((Symbol) stack.elementAt(top - 0)).right;
                final CssValue arg_expr = (CssValue) ((Symbol) stack.elementAt(top - 0)).value;
                res = new Vector<>();
                res.add(arg_expr);
                return new Symbol(5, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // Actions 14 and 15 are two single-symbol alternatives of nonterminal 7 that both pass
            // the value through.
            case 14: {
                CssValue res = null;
                final int exprLeft = ((Symbol) stack.elementAt(top - 0)).left;
                final int exprRight = ((Symbol) stack.elementAt(top - 0)).right;
                final CssValue expr = (CssValue) ((Symbol) stack.elementAt(top - 0)).value;
                res = expr;
                return new Symbol(7, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            case 15: {
                CssValue res = null;
                final int exprLeft = ((Symbol) stack.elementAt(top - 0)).left;
                final int exprRight = ((Symbol) stack.elementAt(top - 0)).right;
                final CssValue expr = (CssValue) ((Symbol) stack.elementAt(top - 0)).value;
                res = expr;
                return new Symbol(7, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // Pass-through into nonterminal 8.
            case 16: {
                CssValue res = null;
                final int exprLeft = ((Symbol) stack.elementAt(top - 0)).left;
                final int exprRight = ((Symbol) stack.elementAt(top - 0)).right;
                final CssValue expr = (CssValue) ((Symbol) stack.elementAt(top - 0)).value;
                res = expr;
                return new Symbol(8, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // Keeps the TwipValue type on the way into nonterminal 9.
            case 17: {
                TwipValue res = null;
                final int twLeft = ((Symbol) stack.elementAt(top - 0)).left;
                final int twRight = ((Symbol) stack.elementAt(top - 0)).right;
                final TwipValue tw = (TwipValue) ((Symbol) stack.elementAt(top - 0)).value;
                res = tw;
                return new Symbol(9, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // Actions 18 and 19 both give nonterminal 10 the value of their one symbol.
            case 18: {
                CssValue res = null;
                final int ea2Left = ((Symbol) stack.elementAt(top - 0)).left;
                final int ea2Right = ((Symbol) stack.elementAt(top - 0)).right;
                final CssValue ea2 = (CssValue) ((Symbol) stack.elementAt(top - 0)).value;
                res = ea2;
                return new Symbol(10, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            case 19: {
                CssValue res = null;
                final int ea3Left = ((Symbol) stack.elementAt(top - 0)).left;
                final int ea3Right = ((Symbol) stack.elementAt(top - 0)).right;
                final CssValue ea3 = (CssValue) ((Symbol) stack.elementAt(top - 0)).value;
                res = ea3;
                return new Symbol(10, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // Keeps the PercentageValue type on the way into nonterminal 11.
            case 20: {
                PercentageValue res = null;
                final int ea4Left = ((Symbol) stack.elementAt(top - 0)).left;
                final int ea4Right = ((Symbol) stack.elementAt(top - 0)).right;
                final PercentageValue ea4 = (PercentageValue) ((Symbol) stack.elementAt(top - 0)).value;
                res = ea4;
                return new Symbol(11, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // Keeps the EmValue type on the way into nonterminal 12.
            case 21: {
                EmValue res = null;
                final int ea5Left = ((Symbol) stack.elementAt(top - 0)).left;
                final int ea5Right = ((Symbol) stack.elementAt(top - 0)).right;
                final EmValue ea5 = (EmValue) ((Symbol) stack.elementAt(top - 0)).value;
                res = ea5;
                return new Symbol(12, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // Nonterminal 13 is the additive level: it is either this single operand, or one of
            // the binary forms in actions 23 and 24.
            case 22: {
                CssValue res = null;
                final int eaRealLeft = ((Symbol) stack.elementAt(top - 0)).left;
                final int eaRealRight = ((Symbol) stack.elementAt(top - 0)).right;
                final CssValue eaReal = (CssValue) ((Symbol) stack.elementAt(top - 0)).value;
                res = eaReal;
                return new Symbol(13, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // Left operand at top-2 and right operand at top; the operator symbol at top-1 is
            // matched by the grammar but not read.
            case 23: {
                CssValue res = null;
                final int eaLeft = ((Symbol) stack.elementAt(top - 2)).left;
                final int eaRight = ((Symbol) stack.elementAt(top - 2)).right;
                final CssValue ea = (CssValue) ((Symbol) stack.elementAt(top - 2)).value;
                final int ea2Left = ((Symbol) stack.elementAt(top - 0)).left;
                final int ea2Right = ((Symbol) stack.elementAt(top - 0)).right;
                // Arithmetic.add computes the sum, and its result becomes the nonterminal's value
                // directly.
                res = Arithmetic.add(ea, (CssValue) ((Symbol) stack.elementAt(top - 0)).value);
                return new Symbol(13, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            case 24: {
                CssValue res = null;
                final int eaLeft = ((Symbol) stack.elementAt(top - 2)).left;
                final int eaRight = ((Symbol) stack.elementAt(top - 2)).right;
                final CssValue ea = (CssValue) ((Symbol) stack.elementAt(top - 2)).value;
                final int ea2Left = ((Symbol) stack.elementAt(top - 0)).left;
                final int ea2Right = ((Symbol) stack.elementAt(top - 0)).right;
                // Arithmetic.subtract receives the left operand first, the same operand order as
                // action 23.
                res = Arithmetic.subtract(ea, (CssValue) ((Symbol) stack.elementAt(top - 0)).value);
                return new Symbol(13, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            case 25: {
                CssValue res = null;
                final int ea3Left = ((Symbol) stack.elementAt(top - 0)).left;
                final int ea3Right = ((Symbol) stack.elementAt(top - 0)).right;
                final CssValue ea3 = (CssValue) ((Symbol) stack.elementAt(top - 0)).value;
                res = ea3;
                return new Symbol(14, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // Actions 26 to 28 make up nonterminal 14's multiplicative level, with operands at
            // top-2 and top and the operator at top-1 not read.
            case 26: {
                CssValue res = null;
                final int e3Left = ((Symbol) stack.elementAt(top - 2)).left;
                final int e3Right = ((Symbol) stack.elementAt(top - 2)).right;
                final CssValue e3 = (CssValue) ((Symbol) stack.elementAt(top - 2)).value;
                final int e4Left = ((Symbol) stack.elementAt(top - 0)).left;
                final int e4Right = ((Symbol) stack.elementAt(top - 0)).right;
                // Arithmetic.modulo receives the left operand first.
                res = Arithmetic.modulo(e3, (CssValue) ((Symbol) stack.elementAt(top - 0)).value);
                return new Symbol(14, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            case 27: {
                CssValue res = null;
                final int e3Left = ((Symbol) stack.elementAt(top - 2)).left;
                final int e3Right = ((Symbol) stack.elementAt(top - 2)).right;
                final CssValue e3 = (CssValue) ((Symbol) stack.elementAt(top - 2)).value;
                final int e4Left = ((Symbol) stack.elementAt(top - 0)).left;
                final int e4Right = ((Symbol) stack.elementAt(top - 0)).right;
                // Arithmetic.divide receives the left operand first.
                res = Arithmetic.divide(e3, (CssValue) ((Symbol) stack.elementAt(top - 0)).value);
                return new Symbol(14, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            case 28: {
                CssValue res = null;
                final int e3Left = ((Symbol) stack.elementAt(top - 2)).left;
                final int e3Right = ((Symbol) stack.elementAt(top - 2)).right;
                final CssValue e3 = (CssValue) ((Symbol) stack.elementAt(top - 2)).value;
                final int e4Left = ((Symbol) stack.elementAt(top - 0)).left;
                final int e4Right = ((Symbol) stack.elementAt(top - 0)).right;
                res = Arithmetic.multiply(e3, (CssValue) ((Symbol) stack.elementAt(top - 0)).value);
                return new Symbol(14, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // Nonterminal 15 is either a plain operand or, in action 30, a negated one.
            case 29: {
                CssValue res = null;
                final int e4Left = ((Symbol) stack.elementAt(top - 0)).left;
                final int e4Right = ((Symbol) stack.elementAt(top - 0)).right;
                final CssValue e4 = (CssValue) ((Symbol) stack.elementAt(top - 0)).value;
                res = e4;
                return new Symbol(15, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // Two-symbol rule: the operand's value at top goes through CssValue.negate, and the
            // sign at top-1 is used only for the span.
            case 30: {
                CssValue res = null;
                final int eMinusLeft = ((Symbol) stack.elementAt(top - 0)).left;
                final int eMinusRight = ((Symbol) stack.elementAt(top - 0)).right;
                // unary minus: the operand follows the minus sign
                res = ((CssValue) ((Symbol) stack.elementAt(top - 0)).value).negate();
                // The span starts at the minus sign, at top-1, not at the operand, so the source
                // range includes the sign.
                return new Symbol(15, ((Symbol) stack.elementAt(top - 1)).left, ((Symbol) stack.elementAt(top - 0)).right, res);
            }

            // Reached only when the parse tables name a rule with no action; the exception travels
            // out of parse(), where ExpressionEvaluator catches it.
            default:
                throw new Exception(
                        "Invalid action number found in internal parse table");

        }
    }
}
