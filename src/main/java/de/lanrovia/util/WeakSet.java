package de.lanrovia.util;

import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Supply a few interfaces common for sets and usable by weak applications.
 */
public class WeakSet extends WeakHashMap {


  public WeakSet( int initialCapacity )
  {
    super(initialCapacity);
  }

  /**
   * Fuegt ein Objekt in die Menge ein.
   *
   * @param pObject das einzufuegende Objekt.
   */
  public void add( Object pObject ) {
    // Only the key matters; the value is a placeholder.
    put( pObject, new Object() );
  }

  public Iterator keyIterator() {
    return this.keySet().iterator();
  }

  public boolean contains( Object pKey ) {
    return containsKey( pKey );
  }

  public void reset() {
    clear();
  }

} // class
