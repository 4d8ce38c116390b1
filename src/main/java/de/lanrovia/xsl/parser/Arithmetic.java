/*
 * Evaluates arithmetic and built-in functions over style expression values. add, subtract and
 * modulo first pass both operands through simplify, then combine two twip values of equal power or
 * two percentages, and throw StyleException for anything else. multiply and divide work on the
 * operands as given: they add or subtract the powers of two twip values and also accept a
 * percentage mixed with a twip value, throwing EvalException otherwise. callBuiltin dispatches
 * named functions, and resolveName looks up variables. Both of these read state through
 * ExpressionEvaluator.getContext(), so a context must be in place before either is called.
 */
package de.lanrovia.xsl.parser;

import de.lanrovia.util.UnitConverter;
import de.lanrovia.xsl.CssValue;
import de.lanrovia.xsl.Color2;
import de.lanrovia.xsl.EmValue;
import de.lanrovia.xsl.PercentageValue;
import de.lanrovia.xsl.StringValue;
import de.lanrovia.xsl.StyleAttributeSet;
import de.lanrovia.xsl.StyleException;
import de.lanrovia.xsl.StyleStack;
import de.lanrovia.xsl.TwipValue;

import java.util.Vector;

public class Arithmetic
{
    /**
     * Builds error messages by cutting the class name after its last dot, so an instance of
     * de.lanrovia.xsl.TwipValue gives "TwipValue". With no dot, lastIndexOf returns -1 and
     * substring(0) keeps the whole name. A null argument throws NullPointerException at
     * getClass().
     */
    public static String simpleName(Object obj)
    {
       String temp = null;
       String n = obj.getClass().getName();
       int  k = n.lastIndexOf(".");
       return n.substring(k+1);
    }

    /**
     * Converts percentages and em values to absolute values and passes twip values through
     * unchanged. Any other value, such as a StringValue, comes back as null, which sends the
     * callers into their incompatible-sorts branch.
     */
    public static CssValue simplify(CssValue val) throws StyleException
    {
        CssValue result = null;
        if(val instanceof PercentageValue)
            result = ((PercentageValue)val).toAbsolute();
        else if(val instanceof EmValue)
            result = ((EmValue)val).toAbsolute();
        else if(val instanceof TwipValue)
            result = val;
        return result;
    }

    public static CssValue add(CssValue vala, CssValue valb) throws StyleException
    {
        CssValue result = null;

        CssValue a = simplify(vala);
        CssValue b = simplify(valb);

        if (a instanceof TwipValue && b instanceof TwipValue)
        {
            // Both twip operands must share one power, so 100 at power 1 plus 20 at power 1 gives
            // 120 at power 1, while power 1 plus power 2 throws.
            if(((TwipValue)a).getExponent() != ((TwipValue)b).getExponent())
                throw new StyleException
                ("Unequal powers in \""
                    + vala.toString() + " + " + valb.toString()+"\"" +
                        "    ["
                        + a.toString() + " + " + b.toString()+"]");

            double value = ((TwipValue)a).getAmount() +
                            ((TwipValue)b).getAmount();
            int    expon = ((TwipValue)a).getExponent();
            result = new TwipValue(value, expon);
        }
        else if (a instanceof PercentageValue
              && b instanceof PercentageValue)
        {
            double value = ((PercentageValue)a).getAmount() +
                           ((PercentageValue)b).getAmount();
            result = new PercentageValue(value);
        }
        else
        {
            String msg = "Incompatible sorts \""
                    + simpleName(vala) + "\" and \""
                    + simpleName(valb) + "\" in "
                    + "\"" +vala.toString() + " + " + valb.toString()+"\"";
            // The message always names the original operands, but it appends the simplified forms
            // only when both exist, because calling toString on a null simplified value would
            // throw.
            if(a!=null && b != null)
                msg += "    ["+a.toString()+" + "+b.toString()+"]";
            throw new StyleException(msg);
        }
        return result;
    }

    /**
     * Follows the same rules as add, so 100 minus 30, both at power 0, gives 70 at power 0. Mixed
     * or unsimplifiable operands throw StyleException.
     */
    public static CssValue subtract(CssValue vala, CssValue valb) throws StyleException
    {
        CssValue result = null;

        CssValue a = simplify(vala);
        CssValue b = simplify(valb);

        if (a instanceof TwipValue && b instanceof TwipValue)
        {
            if(((TwipValue)a).getExponent() != ((TwipValue)b).getExponent())
                throw new StyleException
                ("Unequal powers in \""
                    + vala.toString() + " - " + valb.toString()+"\"" +
                        "    ["
                        + a.toString() + " - " + b.toString()+"]");

           double value = ((TwipValue)a).getAmount() -
                          ((TwipValue)b).getAmount();
           int    expon = ((TwipValue)a).getExponent();
           result = new TwipValue(value, expon);
        }
        else if(a instanceof PercentageValue
             && b instanceof PercentageValue)
        {
           double value = ((PercentageValue)a).getAmount() -
                          ((PercentageValue)b).getAmount();
           result = new PercentageValue(value);
        }
        else
        {
             String msg = "Incompatible sorts \""
                    + simpleName(vala) + "\" and \""
                    + simpleName(valb) + "\" in "
                    + "\"" +vala.toString() + " - " + valb.toString()+"\"";
            if(a!=null && b != null)
                msg += "    ["+a.toString()+" - "+b.toString()+"]";
            throw new StyleException(msg);

       }
       return result;
     }


    /**
     * Java's % on doubles keeps the sign of the dividend, so -7 mod 3 gives -1. A zero divisor
     * yields NaN instead of throwing.
     */
    public static CssValue modulo(CssValue vala, CssValue valb) throws StyleException
    {
         CssValue result = null;

        CssValue a = simplify(vala);
        CssValue b = simplify(valb);

        if (a instanceof TwipValue && b instanceof TwipValue)
        {
            if(((TwipValue)a).getExponent() != ((TwipValue)b).getExponent())
                throw new StyleException
                ("Unequal powers in \""
                    + vala.toString() + " mod " + valb.toString()+"\"" +
                        "    ["
                        + a.toString() + " mod " + b.toString()+"]");

           double value = ((TwipValue)a).getAmount() %
                          ((TwipValue)b).getAmount();
           // Like add and subtract, the result keeps the operands' shared power, so 7 mod 3 at
           // power 1 comes back as 1 at power 1.
           result = new TwipValue(value, ((TwipValue)a).getExponent());
        }
        else if(a instanceof PercentageValue
             && b instanceof PercentageValue)
        {
           double value = ((PercentageValue)a).getAmount() %
                          ((PercentageValue)b).getAmount();
           result = new PercentageValue(value);
        }
        else
        {
             String msg = "Incompatible sorts \""
                    + simpleName(vala) + "\" and \""
                    + simpleName(valb) + "\" in "
                    + "\"" +vala.toString() + " mod " + valb.toString()+"\"";
            if(a!=null && b != null)
                msg += "    ["+a.toString()+" mod "+b.toString()+"]";
            throw new StyleException(msg);

       }
       return result;
    }


    /**
     * The operands are not simplified here, so em values and strings fall into the error branch.
     * Two twip values multiply their amounts and add their powers: 2 at power 1 times 3 at power 1
     * gives 6 at power 2.
     */
    public static CssValue multiply(CssValue a, CssValue b) throws EvalException
    {
        CssValue result = null;
        if (a instanceof TwipValue && b instanceof TwipValue)
        {
            result = new TwipValue();
            ((TwipValue)result).setAmount(
                ((TwipValue)a).getAmount()*((TwipValue)b).getAmount());
            ((TwipValue)result).setExponent(
                ((TwipValue)a).getExponent()+((TwipValue)b).getExponent());
        }
        else if(a instanceof PercentageValue
           && b instanceof PercentageValue)
       {
           double value = ((PercentageValue)a).getAmount() *
                          ((PercentageValue)b).getAmount();
           result = new PercentageValue(value);
       }
       else if(a instanceof PercentageValue
            && b instanceof TwipValue)
       {
            result = new TwipValue();
            double value = ((PercentageValue)a).getAmount() *
                          ((TwipValue)b).getAmount();
            ((TwipValue)result).setAmount(value);
            ((TwipValue)result).setExponent(((TwipValue)b).getExponent());
        }
        else if(a instanceof TwipValue
            && b instanceof PercentageValue)
        {
            result = new TwipValue();
            double value = ((TwipValue)a).getAmount() *
                          ((PercentageValue)b).getAmount();
            ((TwipValue)result).setAmount(value);
            ((TwipValue)result).setExponent(((TwipValue)a).getExponent());
        }
        else
        {
             // If either operand is null, simpleName throws NullPointerException before the
             // EvalException is built.
             String msg = "Incompatible sorts \""
                    + simpleName(a) + "\" and \""
                    + simpleName(b) + "\" in "
                    + "\"" +a.toString() + " * " + b.toString()+"\"";
            throw new EvalException(msg);

       }
       return result;
    }


    /**
     * Two twip values divide their amounts and subtract their powers, so 6 at power 2 div 3 at
     * power 1 gives 2 at power 1, and equal powers give power 0. Because the amounts are doubles,
     * a zero divisor produces Infinity or NaN rather than an exception.
     */
    public static CssValue divide(CssValue a, CssValue b) throws EvalException
    {
      CssValue result = null;
      if (a instanceof TwipValue && b instanceof TwipValue)
      {
          result = new TwipValue();
          ((TwipValue)result).setAmount(
              ((TwipValue)a).getAmount()/((TwipValue)b).getAmount());
          ((TwipValue)result).setExponent(
              ((TwipValue)a).getExponent()-((TwipValue)b).getExponent());
       }
       else if(a instanceof PercentageValue
          && b instanceof PercentageValue)
       {
           double value = ((PercentageValue)a).getAmount() /
                          ((PercentageValue)b).getAmount();
           result = new PercentageValue(value);
       }
       else if(a instanceof PercentageValue
            && b instanceof TwipValue)
       {
            result = new TwipValue();
            double value = ((PercentageValue)a).getAmount() /
                           ((TwipValue)b).getAmount();
            ((TwipValue)result).setAmount(value);
            ((TwipValue)result).setExponent(((TwipValue)b).getExponent());
       }
       else if(a instanceof TwipValue
              && b instanceof PercentageValue)
       {
            result = new TwipValue();
            double value = ((TwipValue)a).getAmount() /
                          ((PercentageValue)b).getAmount();
            ((TwipValue)result).setAmount(value);
            ((TwipValue)result).setExponent(((TwipValue)a).getExponent());
        }
        else
        {
             String msg = "Incompatible sorts \""
                    + simpleName(a) + "\" and \""
                    + simpleName(b) + "\" in "
                    + "\"" +a.toString() + " div " + b.toString()+"\"";
            throw new EvalException(msg);
       }
       return result;
     }


    /**
     * Selects a function by an exact, case-sensitive name and expects already evaluated values in
     * arguments. Each branch checks the argument count first, then casts the arguments, turning a
     * ClassCastException into a StyleException. Any name not listed here throws "unknown method".
     */
    public static CssValue callBuiltin(String method, Vector arguments)
                  throws StyleException
    {
      CssValue result = null;

      // Takes one StringValue that names a property and returns that property's computed value
      // from the current context.
      if(method.equals("ILref"))
      {
            if(arguments.size()!=1)
                throw new StyleException("ILref: wrong number of arguments");
            StyleAttributeSet ilref = null;
            StringValue prop = null;
            try
            {
                prop = (StringValue)arguments.get(0);
            }catch(ClassCastException ex)
            {
                throw new StyleException("ILref : invalid argument type");
            }

            // The referenced property is read from the style set returned by the current context's
            // getContext(); a null set or missing property leaves the result null.
            ilref = ExpressionEvaluator.getContext().getContext();
            if(ilref!=null)
            {
                StyleStack stack = ilref.getAttribute(prop.toString());
                if(stack!=null)
                    result = stack.getComputedValue(0x01);
            }
       }
       else if(method.equals("ilconvert"))
       {
         // Takes three arguments: a twip value whose amount is truncated to an int, a string
         // naming a unit, and the twip value whose amount is converted. The result is the string
         // produced by UnitConverter.
         if(arguments.size()!=3)
                throw new StyleException
                   ("ilconvert: wrong number of arguments");

            TwipValue v1 = null;
            StringValue v2 = null;
            TwipValue v3 = null;

            try
            {
                // The variable names run opposite to the positions, so the first argument lands in
                // v3 and the third in v1.
                v3 = (TwipValue)arguments.get(0);
                v2 = (StringValue)arguments.get(1);
                v1 = (TwipValue)arguments.get(2);
            }
            catch(ClassCastException ex)
            {
                 // arguments not convertible: pass the third one through unchanged
                 result = (CssValue)arguments.get(2);
            }

            // result is still null here only when no cast failed, because the catch block is the
            // only place in this branch that sets it.
            if( result == null )
            {
              // (int) truncates toward zero, so an amount of 2.9 passes 2 to convertString.
              UnitConverter uc = new UnitConverter();
              String str = uc.convertString(
                             v1.getAmount(),
                             5,
                             UnitConverter.getUnit(v2.toString()),
                             (int)v3.getAmount());
              result = new StringValue(str);

            }
      }
      else if(method.equals("floor"))
      {
            // floor, ceiling, round and abs each take one twip value of power 0, which is a plain
            // number, and return a new value at that same power.
            if(arguments.size()!=1)
                throw new StyleException("floor: wrong number of arguments");


            TwipValue arg = null;
            try
            {
                arg = (TwipValue)arguments.get(0);
            }
            catch(ClassCastException ex)
            {
                throw new StyleException("floor : invalid argument type");
            }
            // Floor rounds toward negative infinity, so 2.7 gives 2 and -2.5 gives -3.
            if(arg.getExponent()!=0 )
                throw new StyleException("floor : pow != 0");
            TwipValue tval = new TwipValue();
            tval.setAmount(Math.floor(arg.getAmount()));
            tval.setExponent(arg.getExponent());
            result = tval;
      }
      else if(method.equals("ceiling"))
      {
            if(arguments.size()!=1)
                throw new StyleException("ceiling: wrong number of arguments");

            TwipValue arg = null;
            try
            {
                arg = (TwipValue)arguments.get(0);
            }
            catch(ClassCastException ex)
            {
                throw new StyleException("ceiling : invalid argument type");
            }
            // Ceiling rounds toward positive infinity, so -2.5 gives -2 and 2.1 gives 3.
            if(arg.getExponent()!=0 )
                throw new StyleException("ceiling : pow != 0");
            TwipValue tval = new TwipValue();
            tval.setAmount(Math.ceil(arg.getAmount()));
            tval.setExponent(arg.getExponent());
            result = tval;
      }
      else if(method.equals("round"))
      {
            if(arguments.size()!=1)
                throw new StyleException("round: wrong number of arguments");

            TwipValue arg = null;
            try
            {
                arg = (TwipValue)arguments.get(0);
            }
            catch(ClassCastException ex)
            {
                throw new StyleException("round : invalid argument type");
            }
            if(arg.getExponent()!=0 )
                throw new StyleException("round : pow != 0");
            TwipValue tval = new TwipValue();
            // Math.rint sends halves to the nearest even integer, so 2.5 gives 2 and 3.5 gives 4,
            // unlike Math.round, which would give 3 for 2.5.
            tval.setAmount(Math.rint(arg.getAmount()));
            tval.setExponent(arg.getExponent());
            result = tval;
      }
      else if(method.equals("abs"))
      {
            if(arguments.size()!=1)
                throw new StyleException("abs: wrong number of arguments");

            TwipValue arg = null;
            try
            {
                arg = (TwipValue)arguments.get(0);
            }
            catch(ClassCastException ex)
            {
                throw new StyleException("abs : invalid argument type");
            }
            // Only the amount's sign is dropped, so -4 gives 4 and the power stays 0.
            if(arg.getExponent()!=0 )
                throw new StyleException("abs : pow != 0");
            TwipValue tval = new TwipValue();
            tval.setAmount(Math.abs(arg.getAmount()));
            tval.setExponent(arg.getExponent());
            result = tval;
      }
      else if(method.equals("min"))
      {
           // Unlike the single-argument functions, min and max accept any power as long as both
           // arguments share it.
           if(arguments.size()!=2)
                throw new StyleException("min: wrong number of arguments");

            TwipValue arga = null;
            TwipValue argb = null;
            try
            {
              arga = (TwipValue)arguments.get(0);
              argb = (TwipValue)arguments.get(1);
            }
            catch(ClassCastException ex)
            {
                throw new StyleException("min : invalid argument type");
            }
            if(argb.getExponent()!=arga.getExponent() )
                throw new StyleException
                    ("min : both arguments must have "+
                     "the same unit power.");
            TwipValue tval = new TwipValue();
            tval.setAmount(Math.min(arga.getAmount(), argb.getAmount()));
            // argb's power equals arga's here because of the check above.
            tval.setExponent(argb.getExponent());
            result = tval;
      }
      else if(method.equals("max"))
      {
           if(arguments.size()!=2)
                throw new StyleException("max: wrong number of arguments");

            TwipValue arga = null;
            TwipValue argb = null;
            try
            {
              arga = (TwipValue)arguments.get(0);
              argb = (TwipValue)arguments.get(1);
            }
            catch(ClassCastException ex)
            {
                throw new StyleException("max : invalid argument type");
            }
            // For example, max of 3 and 5, both at power 1, gives 5 at power 1.
            if(argb.getExponent()!=arga.getExponent() )
                throw new StyleException
                    ("max : both arguments must have "+
                     "the same unit power.");
            TwipValue tval = new TwipValue();
            tval.setAmount(Math.max(arga.getAmount(), argb.getAmount()));
            tval.setExponent(argb.getExponent());
            result = tval;
      }
      else if(method.equals("rgb"))
      {
         // The arguments are not type-checked beyond the cast to CssValue, so an element of
         // another type throws ClassCastException out of this method without being wrapped.
         if(arguments.size()!=3)
            throw new StyleException("rgb: wrong number of arguments");
         CssValue v1 = (CssValue)arguments.get(0);
         CssValue v2 = (CssValue)arguments.get(1);
         CssValue v3 = (CssValue)arguments.get(2);
         // The three arguments reach Color2 in reverse order, with the third argument first.
         result = new Color2(v3,v2,v1);
      }
      else throw new StyleException("unknown method "+method);
      return result;
    }

    /**
     * Returns the context's value for the name when one exists. An unknown name evaluates to a
     * StringValue holding the name itself, so bare words pass through as strings.
     */
    public static CssValue resolveName(String name)
    {
           CssValue result = null;

           result = ExpressionEvaluator.getContext().getAttribute(name);
           if(result!=null)
               result.toString();
           else
           {
             // unknown variable: fall back to the name itself as a string
              result = new StringValue(name);
           }
           return result;
    }
}
