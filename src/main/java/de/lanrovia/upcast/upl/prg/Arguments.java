package de.lanrovia.upcast.upl.prg;

import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLBool;
import de.lanrovia.upcast.upl.val.UPLId;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLValueException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A list of arguments.
 */
public class Arguments extends Prg {
	
	/**
	 * The programs which need to be executed to receive the argument values.
	 */
	private Vector<Prg> prgs = null;

	/**
	 * The passed argument values.
	 */
	private Vector<UPLValue> values = null;

	/**
	 * Sets up a new Arguments instance.
	 */
	public Arguments() {
		// The location starts out null; the first argument added supplies it.
		super(null);
		prgs = new Vector<Prg>();
		values = new Vector<UPLValue>();
	}

	/**
	 * Add the program which delivers the argument value.
	 * 
	 * @param prg The arguments program.
	 * @return This object (allows chaining).
	 */
	public Arguments addArgument(Prg prg) {
		// Only the first argument sets the location, so later arguments never move it.
		if (location == null) {
			location = prg.getLocation();
		}
		this.prgs.add(prg);
		return this;
	}

	/**
	 * Rebuilds the internal prgs structure from the previously evaluated values.
	 */
	public void rebuildPrgs() {
		// Each value gets wrapped in a ValuePrg, so re-evaluating returns the stored values and
		// does not run the original programs again.
		prgs = new Vector<Prg>();
		for (Enumeration<UPLValue> iE = values.elements(); iE.hasMoreElements(); ) {
			UPLValue value = iE.nextElement();
			ValuePrg vPrg = new ValuePrg(value);
			prgs.add(vPrg);
		}
	}
	
	/**
	 * Sorts a list of arguments by the passed style.
	 * 
	 * @param style The sort style.
	 */
	public Arguments sortBy(UPLId style) {
		// This is an insertion sort into fresh vectors, with prgs and values kept in step by
		// index. It assumes values has been filled by an evaluation and holds at least as many
		// entries as prgs.
		Vector<Prg> sortedProgs = new Vector<Prg>();
		Vector<UPLValue> sortedValues = new Vector<UPLValue>();
		boolean removeDuplicates = false;
		// The style is matched on its prefix and suffix, ignoring case, so
		// "descendingRemoveDuplicates" both reverses the order and drops equal values.
		if (style.toString().toLowerCase().endsWith("removeduplicates")) {
			removeDuplicates = true;
		}
		boolean ascending = true;
		if (style.toString().toLowerCase().startsWith("descending")) {
			ascending = false;
		}
		for (int i = 0; i < values.size(); i++) {
			boolean indexModified = false;
			int index = 0;
			UPLValue value = values.elementAt(i);
			Prg prg = prgs.elementAt(i);

			for (Enumeration<UPLValue> iE = sortedValues.elements(); iE.hasMoreElements(); ) {
				UPLValue v = iE.nextElement();
				try {
					// If the comparison throws, this sorted entry is skipped and the scan moves
					// on; a value that is comparable to nothing ends up appended at the end.
					int r = value.compareTo(2, v);
					if (r == 0) {
						// An equal value goes in ahead of its match. With duplicate removal on it
						// is dropped, and indexModified stops the append below.
						if (removeDuplicates == false) {
							sortedProgs.insertElementAt(prg, index);
							sortedValues.insertElementAt(value, index);
						}
						indexModified = true;
						break;
					}
					else if (ascending == true && r < 0) {
						sortedProgs.insertElementAt(prg, index);
						sortedValues.insertElementAt(value, index);
						indexModified = true;
						break;
					}
					else if (ascending == false && r > 0) {
						sortedProgs.insertElementAt(prg, index);
						sortedValues.insertElementAt(value, index);
						indexModified = true;
						break;
					}
				}
				catch (UPLValueException e) {
					// just ignore it...
				}
				index++;
			}
			if (indexModified == false) {
				sortedProgs.add(prg);
				sortedValues.add(value);
			}
		}
		prgs = sortedProgs;
		values = sortedValues;
		return this;
	}
	
	/**
	 * Inserts the passed argument in a sorted manner.
	 * 
	 * @param prg Program which will deliver the argument value.
	 * @param attrValue The arguments value.
	 * @param removeDuplicates Flags whether to remove duplicates.
	 */
	public Arguments insertSorted(Prg prg, UPLValue attrValue, UPLBool removeDuplicates) {
		// This assumes values is already sorted ascending and aligned with prgs. The new value
		// goes before the first element that is greater than or equal to it.
		int index = 0;
		boolean added = false;
		for (Enumeration<UPLValue> iE = values.elements(); iE.hasMoreElements(); ) {
			UPLValue v = iE.nextElement();
			try {
				if (v.compareTo(0, attrValue) == 0) {
					if (removeDuplicates.getEffectiveBooleanValue() == false) {
						prgs.insertElementAt(prg, index);
						values.insertElementAt(attrValue, index);
					}
					added = true;
					break;
				}
				else if (v.compareTo(0, attrValue) >= 0) {
					prgs.insertElementAt(prg, index);
					values.insertElementAt(attrValue, index);
					added = true;
					break;
				}
			}
			catch (UPLValueException e) {
				// just ignore it...
			}
			index++;
		}
		if (added == false) {
			// The value is larger than every element, or the list is empty, so it is appended.
			addArgument(prg, attrValue);
		}
		return this;
	}

	/**
	 * Add the program which delivers the argument value.
	 * 
	 * @param prg The arguments program.
	 * @param value The passed argument value.
	 */
	public Arguments addArgument(Prg prg, UPLValue value) {
		if (location == null) {
			location = prg.getLocation();
		}
		this.prgs.add(prg);
		this.values.add(value);
		return this;
	}
	
	/**
	 * Sets the value at the passed position.
	 * 
	 * @param pos The position in the list of arguments.
	 * @param prg The program to evaluate at run time.
	 * @param value The value to set.
	 */
	public Arguments setArgument(int pos, Prg prg, UPLValue value) {
		this.prgs.set(pos, prg);
		this.values.set(pos, value);
		return this;
	}
	
	/**
	 * Removes an argument which has the passed position.
	 * 
	 * @param pos The position to remove.
	 */
	public void removeArgument(int pos) {
		if (pos < 0) {
			return;
		}
		// An out-of-range position is ignored rather than throwing. The bound comes from values,
		// so prgs must be at least as long.
		if (this.values.size() <= pos) {
			return;
		}
		this.prgs.removeElementAt(pos);
		if (this.values.size() > 0) {
			this.values.removeElementAt(pos);
		}
	}

	/**
	 * Returns the number of argument programs.
	 * 
	 * @return The number of argument programs.
	 */
	public int size() {
		return this.prgs.size();
	}
	
	/**
	 * Returns the program which delivers the argument.
	 * 
	 * @param nr The position of the argument.
	 * 
	 * @return The program to evaluate at run time.
	 */
	public Prg getPrg(int nr) {
		return this.prgs.get(nr);
	}
	
	/**
	 * Returns the previously calculated value for this argument.
	 * 
	 * @param nr The position of the wanted value.
	 * 
	 * @return The calculated value.
	 */
	public UPLValue getValue(int nr) {
		return this.values.get(nr);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public UPLValue evaluate(Context context) throws UplException {
		this.debugStep(context);
		return this.doEvaluate(context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected UPLValue doEvaluate(Context context) throws UplException {
		// The values are rebuilt on every evaluation in prgs order, so their indices match prgs.
		// An exception midway leaves only a partial list.
		this.values = new Vector<UPLValue>();
		for (Enumeration<Prg> iE = this.prgs.elements(); iE.hasMoreElements(); ) {
			Prg prg = iE.nextElement();
			values.add(prg.evaluate(context));
		}
		// The results are kept in values for getValue; the evaluation itself yields no value.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String describe() {
		boolean firstEntry = true;
		String res = "";
		res = "Arguments(";
		if (this.prgs != null) {
			for (Enumeration<Prg> iE = prgs.elements(); iE.hasMoreElements(); ) {
				if (firstEntry == false) {
					res += ",";
				}
				else {
					firstEntry = false;
				}
				res += iE.nextElement().describe();
			}
		}
		res += ")";
		return res;
	}
	
}
