package de.mn77.base;

import java.util.Objects;

public class MN {

	public static boolean isEqual( final Object a, final Object b ) {
		return Objects.equals( a, b );
	}

	/**
	 * @return true, if value equals one of the options
	 */
	@SafeVarargs
	public static <T> boolean or( final T value, final T... options ) {
		// A null value matches a null option; no options at all gives false.
		for( final T option : options )
			if( Objects.equals( value, option ) )
				return true;
		return false;
	}

}
