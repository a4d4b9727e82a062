package de.mn77.base.error;

/**
 * Checked error of this library.
 */
public class Err_Exception extends Exception {

	/**
	 * Message only; a cause can be attached afterwards with initCause.
	 */
	public Err_Exception( final String message ) {
		super( message );
	}

}
