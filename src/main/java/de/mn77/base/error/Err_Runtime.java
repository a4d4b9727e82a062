package de.mn77.base.error;

import java.util.Arrays;

/**
 * Unchecked error; the details are joined to the message.
 */
public class Err_Runtime extends RuntimeException {

	public Err_Runtime( final String message, final Object... details ) {
		// deepToString also expands arrays nested in details, e.g. [a, [1, 2]].
		super( details.length == 0 ? message : message + " " + Arrays.deepToString( details ) );
	}

}
