package de.mn77.base.error;

import java.util.Arrays;

/**
 * Checked network error whose message is followed by the details in Arrays.deepToString form when
 * any are given.
 */
public class Err_Network extends Err_Exception {

	public Err_Network( final String message, final Object... details ) {
		super( details.length == 0 ? message : message + " " + Arrays.deepToString( details ) );
	}

	/**
	 * Uses the cause's toString as message and records the cause.
	 */
	public Err_Network( final Throwable cause, final Object... details ) {
		this( String.valueOf( cause ), details );
		this.initCause( cause );
	}

}
