/*
 * Checked Err_Exception for file and resource failures, raised by U_TextFile.set and
 * U_Jar.getStream.
 */
package de.mn77.base.error;

public class Err_FileSys extends Err_Exception {

	public Err_FileSys( final String message ) {
		super( message );
	}

}
