package de.mn77.base.data.struct.array;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Ring buffer of numbers: put writes at the pointer and overwrites the oldest value.
 */
public class PointerArray<T> {

	private final T[] values;
	private int       pointer = 0;
	private int       written = 0;


	@SuppressWarnings( "unchecked" )
	public PointerArray( final Class<T> type, final int length ) {
		this.values = (T[])Array.newInstance( type, length );
	}


	/**
	 * @return average of the values present, null while fewer than min
	 */
	public Double calcAverageIgnoreNull( final int min ) {
		return PointerArray.iAverage( this.iPresent(), min );
	}

	/**
	 * @return the average without the largest and the smallest value, null while fewer than min
	 *         remain
	 */
	public Double calcAverageIgnoreNullTrim( final int min ) {
		final double[] present = this.iPresent();
		// With two values nothing remains after trimming, so iAverage returns null as well.
		if( present.length < 2 )
			return null;
		Arrays.sort( present );
		// Drops one smallest and one largest value, e.g. 1,5,9,3 becomes 3,5 with an average of 4.
		return PointerArray.iAverage( Arrays.copyOfRange( present, 1, present.length - 1 ), min );
	}

	/**
	 * @return largest minus smallest value present, null when empty
	 */
	public Double calcMaxDiff() {
		final double[] present = this.iPresent();
		if( present.length == 0 )
			return null;
		Arrays.sort( present );
		return present[present.length - 1] - present[0];
	}

	public void clear() {
		Arrays.fill( this.values, null );
		this.pointer = 0;
		this.written = 0;
	}

	/**
	 * @return true, if every slot was written since the last clear
	 */
	public boolean isFilled() {
		return this.written >= this.values.length;
	}

	public void put( final T value ) {
		this.values[this.pointer] = value;
		// Wraps to 0 after the last slot, e.g. with length 3: 0, 1, 2, 0.
		this.pointer = (this.pointer + 1) % this.values.length;
		// The count keeps growing past the length; only isFilled reads it.
		this.written++;
	}

	private double[] iPresent() {
		// Null slots are skipped; values that are not a Number fail the cast.
		return Arrays.stream( this.values ).filter( v -> v != null ).mapToDouble( v -> ((Number)v).doubleValue() ).toArray();
	}

	private static Double iAverage( final double[] values, final int min ) {
		// Empty input always gives null, even with min 0.
		if( values.length == 0 || values.length < min )
			return null;
		return Arrays.stream( values ).average().getAsDouble();
	}

}
