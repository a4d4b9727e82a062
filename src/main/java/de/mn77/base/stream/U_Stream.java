/*
 * Reads a stream to its end into memory and decodes it as UTF-8, leaving the stream open.
 */
package de.mn77.base.stream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class U_Stream {

	public static String readUTF8( final InputStream is ) throws IOException {
		// Malformed byte sequences become replacement characters rather than raising an error.
		return new String( is.readAllBytes(), StandardCharsets.UTF_8 );
	}

}
