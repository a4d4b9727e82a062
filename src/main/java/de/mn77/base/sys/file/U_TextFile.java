/*
 * Writes text to a file as UTF-8, creating or truncating it, and turns an IOException into the
 * checked Err_FileSys.
 */
package de.mn77.base.sys.file;

import de.mn77.base.error.Err_FileSys;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class U_TextFile {

	/**
	 * Replaces the file with the text, UTF-8.
	 */
	public static void set( final File f, final String text ) throws Err_FileSys {
		try {
			Files.writeString( f.toPath(), text, StandardCharsets.UTF_8 );
		}
		catch( final IOException e ) {
			// The message carries the absolute path and the IOException's message; the exception
			// is not attached as cause.
			throw new Err_FileSys( "File not writable: " + f.getAbsolutePath() + " (" + e.getMessage() + ")" );
		}
	}

}
