package de.mn77.base.sys;

/**
 * Output to the console.
 */
public class MOut {

	private static String lineBreak = "\n";


	public static void dev( final Object o ) {
		System.err.println( o );
	}

	/**
	 * Writes o to standard error after the caller's class and line.
	 */
	public static void origin( final Object o ) {
		// Index 1 is the method that called origin; index 0 is origin itself.
		final StackTraceElement caller = new Throwable().getStackTrace()[1];
		System.err.println( caller.getClassName() + ":" + caller.getLineNumber() + "  " + o );
	}

	public static void print( final Object o ) {
		System.out.print( o + MOut.lineBreak );
		// Flushed on every call, so the text appears even when the line break is changed or empty.
		System.out.flush();
	}

	public static void setLineBreak( final String lineBreak ) {
		MOut.lineBreak = lineBreak;
	}

}
