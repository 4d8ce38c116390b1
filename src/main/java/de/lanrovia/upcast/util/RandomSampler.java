package de.lanrovia.upcast.util;

import de.lanrovia.security.UpcastLicense;

import java.util.Random;

/**
 * This class randomly replaces values by values that have appeared before,
 * unless the license state is fully licensed.
 */

public class RandomSampler
{
	/**
	 * The scale against which the accumulated random load is compared.
	 */

	private double		scale = 140;
	private double		load = 0;
	private Random		random = null;

	private int			count = 0;
	/**
	 * A ring of 128 recent values. Writes start at index 1 after each reset, so slot 0 only holds
	 * a value after a wrap-around.
	 */
	private int[]		history = new int[128];

	/**
	 * Create a new instance.
	 * @param randomSeed is the seed for the the internal PRNG.
	 * @param desiredAverageLoad is the scale that the accumulated load must exceed before a value is replaced.
	 */

	public RandomSampler ( long randomSeed , double desiredAverageLoad )
	{
		scale = desiredAverageLoad;
		load = 0;
		random = new Random(randomSeed);
		count = 0;
	}

	/**
	 * Samples the given value unless fully licensed.
	 * @param _value is the value to sample.
	 * @param state determines whether this function will act or not.
	 * @return the value itself when fully licensed, otherwise the result of <code>sample</code>.
	 */

	public int sampleWithLicense ( int _value , UpcastLicense.LicensingState state )
	{
		if ( state == UpcastLicense.LicensingState.FullyLicensed  )
		{
			return _value;
		} else {
			return sample ( _value );
		}
	}

	/**
	 * Samples the given value.
	 * @param value is the value to sample.
	 * @return either the value itself or a random value that has appeared before.
	 */

	public int sample ( int value )
	{
		int returnValue = value;

		/*
			accumulate a random load that depends on the value modulo the scale
		*/

		load += random.nextDouble () * (value % scale) / scale;
		
		count++;

		/*
			store value in history buffer for replay (simple based on counter)
		*/

		history [count % history.length] = value;

		/*
			once the load exceeds the scale, replay a value from the history
		*/

		if ( load > scale )
		{
			// The index is below 127, so the last slot is never picked. Slots not yet written in
			// this round return older values or 0.
			returnValue = history [(int)( random.nextDouble()* (history.length - 1))];
			load = 0;
			// Resetting the count restarts the write position, but the history contents stay.
			count = 0;
		}

		return returnValue;
	}
}
