/*
 * Builds resource paths under /jar/icon and /jar/image and opens them as streams through U_Jar.
 * Icon paths encode group and size, as in getIconPath(16,"action","save.png") →
 * "/jar/icon/action/_16x16/save.png". gIconStream builds such a path and opens it in one step,
 * while getIconStream expects a path that is already built.
 */
package de.mn77.lib.graphic;

import de.mn77.base.MN;
import de.mn77.base.error.Err;
import de.mn77.base.error.Err_FileSys;
import de.mn77.base.sys.file.U_Jar;

import java.io.InputStream;

public class Lib_ImageJar {

	/**
	 * @param groesse 16, 24, 32
	 */
	public static String getIconPath(final int groesse, final String gruppe, final String dateiname) {
		Err.ifNull(gruppe, dateiname);
		if(!MN.or(groesse, 16, 24, 32))
			Err.invalid(groesse);
		return "/jar/icon/" + gruppe + "/_" + groesse + "x" + groesse + "/" + dateiname;
	}

	/**
	 * Opens the given path as it is, without the size check or prefix that getIconPath adds.
	 */
	public static InputStream getIconStream(final String pfad) throws Err_FileSys {
		return U_Jar.getStream(pfad);
	}

	public static String getImagePath(final String filename) {
		Err.ifNull(filename);
		// The leading slash makes the path absolute within the jar.
		return "/jar/image/" + filename;
	}

	public static InputStream getImageStream(final String name) throws Err_FileSys {
		return U_Jar.getStream(getImagePath(name));
	}

	/**
	 * @param groesse 16, 24, 32
	 */
	public static InputStream gIconStream(final int groesse, final String gruppe, final String dateiname) throws Err_FileSys {
		final String pfad = getIconPath(groesse, gruppe, dateiname);
		return U_Jar.getStream(pfad);
	}
}
