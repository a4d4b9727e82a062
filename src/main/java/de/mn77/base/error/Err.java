package de.mn77.base.error;

/**
 * Static checks and shortcuts that raise Err_Runtime.
 */
public class Err {

	public static void direct( final String message ) {
		throw new Err_Runtime( message );
	}

	/**
	 * Always throws, whatever details are given.
	 */
	public static void forbidden( final Object... details ) {
		throw new Err_Runtime( "Forbidden", details );
	}

	/**
	 * Exact int comparison; ArrayTable.addRow uses it to enforce the row width.
	 */
	public static void ifNot( final int expected, final int actual ) {
		if( expected != actual )
			throw new Err_Runtime( "Unexpected value", "expected: " + expected, "actual: " + actual );
	}

	public static void ifNull( final Object o ) {
		if( o == null )
			throw new Err_Runtime( "Argument is null" );
	}

	/**
	 * The first argument goes through the single-argument overload; the reported index counts over
	 * the rest from 1, so "index: 1" means the second argument overall.
	 */
	public static void ifNull( final Object first, final Object... more ) {
		Err.ifNull( first );
		for( int i = 0; i < more.length; i++ )
			if( more[i] == null )
				throw new Err_Runtime( "Argument is null", "index: " + (i + 1) );
	}

	/**
	 * Allows -max to max.
	 */
	public static void ifOutOfBounds( final double max, final double value ) {
		// A max of 5 accepts -5 through 5, both ends included.
		Err.ifOutOfBounds( -max, max, value );
	}

	public static void ifOutOfBounds( final double min, final double max, final double value ) {
		// NaN is tested separately because every comparison with NaN is false and would let it
		// pass.
		if( value < min || value > max || Double.isNaN( value ) )
			throw new Err_Runtime( "Value out of bounds", "min: " + min, "max: " + max, "value: " + value );
	}

	public static void ifTooSmall( final int min, final int value ) {
		if( value < min )
			throw new Err_Runtime( "Value too small", "min: " + min, "value: " + value );
	}

	/**
	 * Although declared to return Err_Runtime, it throws on every call and never returns.
	 */
	public static Err_Runtime invalid( final Object... details ) {
		throw new Err_Runtime( "Invalid", details );
	}

	/**
	 * Prints the error and hands it back without throwing.
	 */
	public static Err_Runtime show( final Throwable t ) {
		// The original stack trace goes to standard error before wrapping.
		t.printStackTrace();
		final Err_Runtime err = new Err_Runtime( String.valueOf( t ) );
		// initCause keeps the original throwable as cause; it succeeds because the constructor set
		// none.
		err.initCause( t );
		return err;
	}

	/**
	 * Only warns; the caller goes on unless it throws the result.
	 */
	public static Err_Runtime todo( final Object... details ) {
		final Err_Runtime err = new Err_Runtime( "TODO", details );
		// Only the message reaches standard error, without a stack trace.
		System.err.println( err.getMessage() );
		return err;
	}

	/**
	 * Throws on every call; the message is the throwable's toString followed by the details, and
	 * the throwable becomes the cause.
	 */
	public static void wrap( final Throwable t, final Object... details ) {
		final Err_Runtime err = new Err_Runtime( String.valueOf( t ), details );
		err.initCause( t );
		throw err;
	}

}
