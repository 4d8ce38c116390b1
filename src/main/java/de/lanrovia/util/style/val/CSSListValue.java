/*
 * Wraps an ArrayList as a CSS value that is also a java.util.List, so callers edit its items
 * through ordinary list calls. Rendering walks the items in order, joins them with separators
 * chosen by nesting depth, and recurses only into items whose type is LIST_VAL. The plain and
 * pretty forms share that walk, and the pretty form passes a target unit and digit count to every
 * leaf.
 */
package de.lanrovia.util.style.val;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class CSSListValue extends CSSValue implements java.util.List {

	/**
	 * Any object can be added, but rendering casts each item to CSSValue. A non-CSSValue item
	 * therefore throws ClassCastException when the list is rendered, and a null item throws
	 * NullPointerException.
	 */
	private ArrayList items = new ArrayList ();

	@Override
	public int getValueType () {
		return CSSValue.LIST_VAL;
	}

	@Override
	public String getAsString () {
		return toStringCSS ();
	}

	@Override
	public String getAsString (int toUnit, int numberDigits) {
		return getAsString ();
	}

	@Override
	public String toStringCSS () {
		return toStringCSS (0, new String[] { ", ", " ", " & ", "/" });
	}

	/**
	 * The separator is sep[min(depth, sep.length - 1)], so levels past the last entry reuse it.
	 * Example: items a, list(b, c), d render the inner list at depth 1 with a space and the outer
	 * at depth 0 with a comma, giving a, b c, d. An empty list yields an empty string.
	 */
	protected String toStringCSS (int depth, String[] sep) {
		StringBuffer b = new StringBuffer ();
		for (Iterator iter = items.iterator (); iter.hasNext();) {
			CSSValue vx = (CSSValue) iter.next ();
			// nested plain lists use the separator of the next depth level
			if (vx.getValueType () == CSSValue.LIST_VAL) {
				CSSListValue cm = (CSSListValue) vx;
				b.append (cm.toStringCSS (depth + 1, sep));
				if (iter.hasNext ()) b.append (sep[Math.min (depth, sep.length - 1)]);
			} else {
				// Non-list items render through their own toStringCSS. This includes function
				// values, whose type is FUNCTION_VAL, so depth restarts at 0 inside a function's
				// parentheses.
				b.append (vx.toStringCSS ());
				if (iter.hasNext ()) b.append (sep[Math.min (depth, sep.length - 1)]);
			}
		}
		return b.toString ();
	}

	@Override
	public String toPrettyStringCSS (int toUnit, int numDigits) {
		return toPrettyStringCSS (toUnit, numDigits, 0, new String[] { ", ", " ", " & ", "/" });
	}

	public String toPrettyStringCSS (int toUnit, int numDigits, int depth, String[] sep) {
		StringBuffer b = new StringBuffer ();
		for (Iterator iter = items.iterator (); iter.hasNext();) {
			CSSValue vx = (CSSValue) iter.next ();
			if (vx.getValueType () == CSSValue.LIST_VAL) {
				CSSListValue cm = (CSSListValue) vx;
				b.append (cm.toPrettyStringCSS (toUnit, numDigits, depth + 1, sep));
				if (iter.hasNext ()) b.append (sep[Math.min (depth, sep.length - 1)]);
			} else {
				b.append (vx.toPrettyStringCSS (toUnit, numDigits));
				if (iter.hasNext ()) b.append (sep[Math.min (depth, sep.length - 1)]);
			}
		}
		return b.toString ();
	}

	// ***************************************************************
	// *                            LIST                             *
	// ***************************************************************


	@Override
	public int indexOf (Object value) {
		// A String argument is matched against each item's getAsString, so indexOf("auto") finds
		// an auto value; other arguments use equals. contains and lastIndexOf delegate straight to
		// the backing list and skip this String rule.
		for (int i = 0; i < size (); i++) {
			if (value instanceof java.lang.String) {
				if (((CSSValue) get (i)).getAsString ().equals (value)) return i;
			} else
			if (value == null ? get (i) == null : value.equals (get (i))) return i;
		}
		return -1;
	}

	@Override
	public void add (int index, Object element) {
		items.add (index, element);
	}

	@Override
	public boolean add (Object object) {
		return items.add (object);
	}

	@Override
	public boolean addAll (Collection collection) {
		return items.addAll (collection);
	}

	@Override
	public boolean addAll (int index, Collection collection) {
		return items.addAll (index, collection);
	}

	@Override
	public void clear () {
		items.clear ();
	}

	@Override
	public boolean contains (Object object) {
		return items.contains (object);
	}

	@Override
	public boolean containsAll (Collection collection) {
		return items.containsAll (collection);
	}

	@Override
	public Object get (int index) {
		return items.get (index);
	}

	@Override
	public boolean isEmpty () {
		return items.isEmpty ();
	}

	@Override
	public Iterator iterator () {
		return items.iterator ();
	}

	@Override
	public int lastIndexOf (Object object) {
		return items.lastIndexOf (object);
	}

	@Override
	public ListIterator listIterator () {
		return items.listIterator ();
	}

	@Override
	public ListIterator listIterator (int index) {
		return items.listIterator (index);
	}

	@Override
	public Object remove (int index) {
		return items.remove (index);
	}

	@Override
	public boolean remove (Object object) {
		return items.remove (object);
	}

	@Override
	public boolean removeAll (Collection collection) {
		return items.removeAll (collection);
	}

	@Override
	public boolean retainAll (Collection collection) {
		return items.retainAll (collection);
	}

	@Override
	public Object set (int index, Object element) {
		return items.set (index, element);
	}

	@Override
	public int size () {
		return items.size ();
	}

	@Override
	public List subList (int fromIndex, int toIndex) {
		// Returns a view of the backing ArrayList, not a CSSListValue, so it cannot be rendered as
		// one, and edits through it change this list.
		return items.subList (fromIndex, toIndex);
	}

	@Override
	public Object[] toArray () {
		return items.toArray ();
	}

	@Override
	public Object[] toArray (Object[] array) {
		return items.toArray (array);
	}

}
