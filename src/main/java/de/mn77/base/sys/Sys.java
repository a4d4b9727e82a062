/*
 * Reads JVM system properties for the home directory and the operating system; OS checks match
 * lower-cased substrings of os.name.
 */
package de.mn77.base.sys;

public class Sys {

	public static String getPathHome() {
		return System.getProperty( "user.home" );
	}

	public static boolean isLinux() {
		return Sys.iOS().contains( "linux" );
	}

	public static boolean isMac() {
		return Sys.iOS().contains( "mac" );
	}

	private static String iOS() {
		// The empty default makes both OS checks return false when the property is missing.
		return System.getProperty( "os.name", "" ).toLowerCase();
	}

}
