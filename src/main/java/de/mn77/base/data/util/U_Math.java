/*
 * Numeric helpers for clamping, picking extremes and rounding, built on Math and BigDecimal.
 */
package de.mn77.base.data.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class U_Math {

	public static double limit( final double min, final double max, final double value ) {
		// Clamps into min..max, e.g. limit(0, 10, 12) gives 10; if min exceeds max, min wins
		// because Math.max is applied last.
		return Math.max( min, Math.min( max, value ) );
	}

	public static int limit( final int min, final int max, final int value ) {
		return Math.max( min, Math.min( max, value ) );
	}

	public static float max( final float... values ) {
		// Starting from the first element means an empty array throws
		// ArrayIndexOutOfBoundsException instead of returning a value.
		float result = values[0];
		for( final float v : values )
			result = Math.max( result, v );
		return result;
	}

	public static int max( final int a, final int b ) {
		return Math.max( a, b );
	}

	public static float min( final float... values ) {
		float result = values[0];
		for( final float v : values )
			result = Math.min( result, v );
		return result;
	}

	public static int min( final int a, final int b ) {
		return Math.min( a, b );
	}

	public static int roundToInteger( final double value ) {
		// Math.round rounds halves toward positive infinity, so 2.5 gives 3 and -2.5 gives -2.
		return (int)Math.round( value );
	}

	/**
	 * Rounds half up; 0 decimals gives no point, e.g. "-12".
	 */
	public static String roundToString( final double value, final int decimals ) {
		// BigDecimal.valueOf works from the double's shortest decimal text, so 2.675 with 2
		// decimals gives "2.68", and HALF_UP turns -1.5 into "-2"; NaN or infinity throws
		// NumberFormatException.
		return BigDecimal.valueOf( value ).setScale( decimals, RoundingMode.HALF_UP ).toPlainString();
	}

	/**
	 * Ceiling
	 */
	public static double roundUp( final double value ) {
		return Math.ceil( value );
	}

}
