package de.lanrovia.util;

public class Pair<T1,T2> implements Comparable<Pair<T1,T2>> {

  T1 firstValue = null;
  T2 secondValue = null;

  public Pair( T1 t1, T2 t2)
    {
    firstValue = t1;
    secondValue = t2;
    }

  public Pair()
    {
    }

  public T1 first()
    {
    return firstValue;
    }

  public T2 second()
    {
    return secondValue;
    }

  public void setFirst( T1 t)
    {
    firstValue = t;
    }

  public void setSecond( T2 t)
    {
    secondValue = t;
    }

  /**
   * compares this pair to another pair p. both elements of this pair are
   * converted to a String and joined by "$$", and both elements of p are
   * converted in the same way. The two resulting Strings are then compared
   * lexicographically.
   * 
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(Pair<T1,T2> p)
    {
    // Elements are compared as text, so Pair(10, 2) sorts before Pair(9, 5) because "10$$2" <
    // "9$$5". Null elements throw here.
    String strThisPair = firstValue.toString() + "$$" + secondValue.toString();
    String strOtherPair = p.first().toString() + "$$" + p.second().toString();
    
    return strThisPair.compareTo(strOtherPair);
    }
  
  public boolean equals(Object obj)
    {
    if (obj instanceof Pair)
      {
      Pair pair = (Pair)obj;
      // The other pair's elements must not be null, whereas hashCode maps null to 0.
      return ( pair.first().equals(this.first()) && pair.second().equals(this.second()));
      }
    else
      {
      return false;
      }
    }
  
  public int hashCode()
    {
    return 31 * (this.first() == null ? 0 : this.first().hashCode())
        + (this.second() == null ? 0 : this.second().hashCode());
    }
  
  public String toString()
    {
    return "{" + this.first() + ", " + this.second() + "}";
    }
  }
