package de.mn77.base.sys.file;

import de.mn77.base.error.Err_FileSys;

import java.io.InputStream;

public class U_Jar {

	/**
	 * @param path absolute resource path on the class path, e.g. "/jar/image/logo.png"
	 */
	public static InputStream getStream( final String path ) throws Err_FileSys {
		// A path without a leading slash resolves relative to U_Jar's package.
		final InputStream is = U_Jar.class.getResourceAsStream( path );
		if( is == null )
			throw new Err_FileSys( "Resource not found: " + path );
		return is;
	}

}
