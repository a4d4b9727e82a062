/*
 * Image formats, each carrying the default file suffix without a leading dot.
 */
package de.mn77.lib.graphic;

public enum IMAGE_FORMAT {

	JPEG( "jpg" ),
	PNG( "png" ),
	BMP( "bmp" ),
	GIF( "gif" );

	public final String defaultSuffix;


	private IMAGE_FORMAT( final String suffix ) {
		this.defaultSuffix = suffix;
	}

}
