/*
 * Records touched integer indices as inclusive start/end Pairs of Integers on a stack, merging an
 * index into the last range when it directly follows that range's end. Lookups scan ranges in
 * insertion order and return the first range containing an index. split cuts a range in two at an
 * index.
 */
package de.lanrovia.upcast.util;

import de.lanrovia.util.Pair;

import java.util.Stack;

/**
 * This class tracks touched index ranges.
 * <p>
 * The usage pattern is: touch(1) / touch(2), etc. Consecutive indices
 * are not recorded as separate ranges (ie. <1, 1> <2, 2>) but merged
 * into one range (ie. <1, 2>).
 * <p>
 * Ranges can be split at a given index.
 */

public class RangeTracker
{
	public String name = null;
	public Object value = null;
	/**
	 * Counts touch calls, repeated indices included.
	 */
	public int touched = 0;

	Stack ranges = new Stack();

	public RangeTracker(String name,Object value)
	{
		this.name = name;
		this.value = value;
	}

	public void touch(int index)
	{
		// Only the most recent range is extended: touch(1), touch(2) gives <1,2>, but touch(2)
		// again or touch(0) pushes a new single-index range.
		if (ranges.size() > 0 && ((Integer)((Pair)ranges.peek()).second()).intValue() == index-1) // extend last range
		{
			((Pair)ranges.peek()).setSecond(new Integer(index));
		} else {
			ranges.push(new Pair(new Integer(index),new Integer(index)));
		}

		touched++;
	}

	public Pair findRange(int index)
	{
		for(int i=0;i<ranges.size();i++)
		{
			Pair p = (Pair)ranges.elementAt(i);

			if (((Integer)p.first()).intValue() <= index && ((Integer)p.second()).intValue() >= index)
			{
				return p;
			}
		}

		return null;
	}

	public boolean isTouched(int index)
	{
		return (findRange(index) != null);
	}

	public int rangeLength(int index)
	{
		Pair p = findRange(index);

		if (p != null)
		{
			// Inclusive length: <2,5> gives 4.
			return ((Integer)p.second()).intValue() - ((Integer)p.first()).intValue() + 1;
		}

		return 0;
	}

	public int remainingFrom(int index)
	{
		Pair p = findRange(index);

		if (p != null)
		{
			return ((Integer)p.second()).intValue() - index + 1;
		}

		return 0;
	}

	public void split(int index)
	{
		Stack newRanges = new Stack();

		for(int i=0;i<ranges.size();i++)
		{
			Pair p = (Pair)ranges.elementAt(i);
			int fValue = ((Integer)p.first()).intValue();
			int sValue = ((Integer)p.second()).intValue();

			if (index == fValue)
			{
				newRanges.push(p);
			} else if (index >= fValue && index <= sValue)
			{
				// Example: <1,4> split at 3 becomes <1,2> and <3,4>; an index equal to a range's
				// start leaves that range unchanged.
				newRanges.push(new Pair(new Integer(fValue),new Integer(index-1)));
				newRanges.push(new Pair(new Integer(index),new Integer(sValue)));
			} else {
				newRanges.push(p);
			}
		}

		ranges = newRanges;
	}

	@Override
	public String toString()
	{
		return "{" + name + "=" + value.toString() + ", touched=" + touched + "; " + ranges.toString() + "}";
	}
}
