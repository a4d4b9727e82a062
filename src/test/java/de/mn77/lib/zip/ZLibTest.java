/*
 * Checks that decompress undoes compress for text with non-ASCII characters and for empty, short,
 * random and highly repetitive byte arrays. Input that is not a zlib stream must raise
 * DataFormatException.
 */
package de.mn77.lib.zip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Random;
import java.util.zip.DataFormatException;

import org.junit.jupiter.api.Test;

class ZLibTest {

	@Test
	void roundTrip() throws Exception {
		final String text = "Grüße aus Köln, 5 €";
		assertEquals( text, Lib_ZLib.decompressToString( Lib_ZLib.compress( text ) ) );
	}

	@Test
	void lengths() throws Exception {
		final byte[] random = new byte[300000];
		// Seed 7 keeps the random data the same on every run.
		new Random( 7 ).nextBytes( random );
		final byte[] repeated = new byte[300000];
		for( int i = 0; i < repeated.length; i++ )
			repeated[i] = (byte)(i % 7);
		// Random bytes barely shrink while the repeating 0 to 6 pattern shrinks strongly, so both
		// ends of the compression ratio are covered.
		for( final byte[] data : new byte[][] { new byte[0], "short".getBytes(), random, repeated } )
			assertArrayEquals( data, Lib_ZLib.decompress( Lib_ZLib.compress( data ) ) );
		assertThrows( DataFormatException.class, () -> Lib_ZLib.decompress( new byte[] { 1, 2, 3, 4, 5 } ) );
	}

}
