/*
 * Extends Pair with a mutable third value; two triples are equal when Pair.equals holds and their
 * third values are equal.
 */
package de.lanrovia.util;

public class Triple<T1,T2,T3> extends Pair<T1,T2> {

  T3 thirdValue = null;

  public Triple( T1 t1, T2 t2, T3 t3)
    {
    super(t1, t2);
    thirdValue = t3;
    }

  /**
   * The third value stays null here.
   */
  public Triple()
    {
    }

  public T3 third()
    {
    return thirdValue;
    }

  public void setThird( T3 t)
    {
    thirdValue = t;
    }

  public boolean equals(Object obj)
    {
    // Objects.equals counts two null third values as equal.
    return (obj instanceof Triple) && super.equals(obj) && java.util.Objects.equals(((Triple)obj).third(), this.third());
    }

  public String toString()
    {
    return "{" + this.first() + ", " + this.second() + ", " + this.third() + "}";
    }
  }
