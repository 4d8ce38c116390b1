/*
 * Records a token position where a program could stop, together with that program, and orders
 * these positions. The static locationOrder instance serves as the Comparator for sorting; it
 * holds no token, and compare reads only its two arguments. compareLocations sorts ascending by
 * token index, then line, then column. isAfter uses the same keys against a PositionalBreakpoint
 * and requires a strictly greater column when index and line are equal.
 */
package de.lanrovia.upcast.upl.parser;

import de.lanrovia.upcast.upl.prg.Prg;
import de.lanrovia.upcast.upl.util.PositionalBreakpoint;

import java.util.Comparator;

public class PotentialLocationBreakpoint extends ProgramHolder implements Comparator
{
    /**
     * Built with a null token and a null program purely to act as a comparator, so its own
     * location-based methods are not meant to be called.
     */
    public static final PotentialLocationBreakpoint locationOrder = new PotentialLocationBreakpoint(null, null);
    
    private Token                                   location      = null;
    
    public PotentialLocationBreakpoint(Token t, Prg p)
    {
        location      = t;
        program       = p;
    }
    
    public String toString()
    {
        return "PotentialLocationBreakpoint(i:" + this.location.getIndex() + ",l:" + this.location.getLine() + ",c:" + this.location.getColumn() + ")";
    }
    
    /**
     * Compares index first, then line, then column.
     */
    public int compareLocations(PotentialLocationBreakpoint l1, PotentialLocationBreakpoint l2)
    {
        int c = Integer.valueOf(l1.location.getIndex()).compareTo(Integer.valueOf(l2.location.getIndex()));
        if (c == 0)
            c = Integer.valueOf(l1.location.getLine()).compareTo(Integer.valueOf(l2.location.getLine()));
        if (c == 0)
            c = Integer.valueOf(l1.location.getColumn()).compareTo(Integer.valueOf(l2.location.getColumn()));
        return c;
    }

    public boolean isAfter(PositionalBreakpoint p)
    {
        if (this.location.getIndex() > p.getIndex())
            return true;
        else 
            if (this.location.getIndex() == p.getIndex())
            {
                if (this.location.getLine() < p.getLine())
                    return false;
                else
                    if (this.location.getLine() == p.getLine())
                    {
                        return (this.location.getColumn() > p.getColumn());
                    }
                    else
                        return true;
            }
        else
            return false;
    }
    
  /**
   * Return key-wise comparision.
   * 
   * @param   p1     first object.
   * @param   p2     second object.
   * @return  -1(one is less), 0(equal), or 1(one is greater)
   */
    public int compare(Object p1, Object p2)
    {
        // Both arguments must be PotentialLocationBreakpoint instances, or the casts throw
        // ClassCastException.
        return compareLocations((PotentialLocationBreakpoint) p1, (PotentialLocationBreakpoint) p2);
    }
    
}
