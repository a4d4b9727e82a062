/*
 * Compresses and decompresses byte arrays in zlib format with Deflater and Inflater, working in
 * chunks of 1024 bytes. The string variants convert with UTF-8 on the way in and out.
 */
package de.mn77.lib.zip;

import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Lib_ZLib {

	private static final int bufferSize = 1024;


	/**
	 * Deflates into the buffer repeatedly and appends each chunk to a new, larger array. A full
	 * buffer means more output may follow. For 2500 bytes of output the chunks are 1024, 1024 and
	 * 452, and the loop stops at the chunk of 452.
	 */
	public static byte[] compress( final byte[] ba ) throws UnsupportedEncodingException {
		final byte[] buffer = new byte[bufferSize];
		byte[] result = null;

		final Deflater compresser = new Deflater();
		compresser.setInput( ba );
		// Marks the input as complete, so that deflate flushes all output instead of waiting for
		// more input.
		compresser.finish();

		int compressedDataLength = -1;

		do {
			compressedDataLength = compresser.deflate( buffer );
			final int resultOldLength = result == null ? 0 : result.length;
			final byte[] newResult = new byte[resultOldLength + compressedDataLength];
			if( result != null ) System.arraycopy( result, 0, newResult, 0, resultOldLength );
			System.arraycopy( buffer, 0, newResult, resultOldLength, compressedDataLength );
			result = newResult;
		}
		while( compressedDataLength == buffer.length );

		// Frees the Deflater's native memory, which is otherwise held until garbage collection.
		compresser.end();

		return result;
	}

	public static byte[] compress( final String s ) throws UnsupportedEncodingException {
		final byte[] input = s.getBytes( "UTF-8" );
		return Lib_ZLib.compress( input );
	}

	/**
	 * Inflates in the same chunked way, stopping after the first chunk shorter than the buffer.
	 * Corrupt input raises DataFormatException.
	 */
	public static byte[] decompress( final byte[] ba ) throws DataFormatException, UnsupportedEncodingException {
		final Inflater decompresser = new Inflater();
		decompresser.setInput( ba, 0, ba.length );
		byte[] result = null;

		final byte[] buffer = new byte[bufferSize];
		int resultLength = -1;

		try {
			do {
				resultLength = decompresser.inflate( buffer );

				final int resultOldLength = result == null ? 0 : result.length;
				final byte[] newResult = new byte[resultOldLength + resultLength];
				if( result != null ) System.arraycopy( result, 0, newResult, 0, resultOldLength );
				System.arraycopy( buffer, 0, newResult, resultOldLength, resultLength );
				result = newResult;
			}
			while( resultLength == buffer.length );
		}
		finally {
			// Releases native resources, as in compress, also when the data is corrupt.
			decompresser.end();
		}

		return result;
	}

	public static String decompressToString( final byte[] ba ) throws DataFormatException, UnsupportedEncodingException {
		final byte[] result = Lib_ZLib.decompress( ba );
		return new String( result, "UTF-8" );
	}
}
