package de.mn77.lib.graphic;

/**
 * Conversion between sRGB and OKLCH, the polar form of the OKLab colour space.
 */
public class U_OKLCH {

	/**
	 * @return sRGB channels 0..1, not clamped
	 */
	public static double[] oklchToRgb( final double l, final double c, final double h ) {
		final double a = c * Math.cos( Math.toRadians( h ) );
		final double b = c * Math.sin( Math.toRadians( h ) );

		// Cubing reverses the cube root of the LMS step in rgbToOklch.
		final double lms_l = Math.pow( l + 0.3963377774 * a + 0.2158037573 * b, 3 );
		final double lms_m = Math.pow( l - 0.1055613458 * a - 0.0638541728 * b, 3 );
		final double lms_s = Math.pow( l - 0.0894841775 * a - 1.2914855480 * b, 3 );

		final double r = 4.0767416621 * lms_l - 3.3077115913 * lms_m + 0.2309699292 * lms_s;
		final double g = -1.2684380046 * lms_l + 2.6097574011 * lms_m - 0.3413193965 * lms_s;
		final double bl = -0.0041960863 * lms_l - 0.7034186147 * lms_m + 1.7076147010 * lms_s;
		// Out-of-gamut colours give channels below 0 or above 1.
		return new double[] { U_OKLCH.iToGamma( r ), U_OKLCH.iToGamma( g ), U_OKLCH.iToGamma( bl ) };
	}

	/**
	 * @param r 0..1
	 * @param g 0..1
	 * @param b 0..1
	 * @return L (0..1), C, h in degrees (0..360)
	 */
	public static double[] rgbToOklch( final double r, final double g, final double b ) {
		final double lr = U_OKLCH.iToLinear( r );
		final double lg = U_OKLCH.iToLinear( g );
		final double lb = U_OKLCH.iToLinear( b );

		final double lms_l = Math.cbrt( 0.4122214708 * lr + 0.5363325363 * lg + 0.0514459929 * lb );
		final double lms_m = Math.cbrt( 0.2119034982 * lr + 0.6806995451 * lg + 0.1073969566 * lb );
		final double lms_s = Math.cbrt( 0.0883024619 * lr + 0.2817188376 * lg + 0.6299787005 * lb );

		final double l = 0.2104542553 * lms_l + 0.7936177850 * lms_m - 0.0040720468 * lms_s;
		final double a = 1.9779984951 * lms_l - 2.4285922050 * lms_m + 0.4505937099 * lms_s;
		final double ob = 0.0259040371 * lms_l + 0.7827717662 * lms_m - 0.8086757660 * lms_s;

		// atan2 gives -180 to 180 degrees; negatives are shifted into 0 to 360.
		double h = Math.toDegrees( Math.atan2( ob, a ) );
		if( h < 0 )
			h += 360;
		// For greys a and ob are near zero, so the hue there carries no meaning.
		return new double[] { l, Math.sqrt( a * a + ob * ob ), h };
	}

	// Linear light to the sRGB transfer curve, mirrored for negative values
	private static double iToGamma( final double c ) {
		final double abs = Math.abs( c );
		final double v = abs <= 0.0031308 ? 12.92 * abs : 1.055 * Math.pow( abs, 1 / 2.4 ) - 0.055;
		// copySign keeps negative channels negative, where pow on a negative base would give NaN.
		return Math.copySign( v, c );
	}

	// sRGB transfer curve to linear light
	private static double iToLinear( final double c ) {
		// A linear segment up to 0.04045, a power curve above; e.g. 0.5 gives about 0.214.
		return c <= 0.04045 ? c / 12.92 : Math.pow( (c + 0.055) / 1.055, 2.4 );
	}

}
