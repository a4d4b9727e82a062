package de.mn77.base.data.numsys;

public class NumSys_Hex {

	/**
	 * Hexadecimal digits, no prefix, no padding.
	 */
	public static String toHex( final int value ) {
		// Negative values give two's complement, e.g. -1 gives "ffffffff".
		return Integer.toHexString( value );
	}

}
