package de.mn77.lib.graphic;

/**
 * Algorithm to compute perceptive contrast, "Advanced Perceptual Contrast Algorithm" (APCA)
 */
public class U_APCA {

	// sRGB coefficients
	private static final double R_COEFF   = 0.2126729;
	private static final double G_COEFF   = 0.7151522;
	private static final double B_COEFF   = 0.0721750;

	// toe/shift values
	private static final double blkThrs   = 0.022;
	private static final double blkClmp   = 1.414;
	private static final double normBGExp = 0.56;
	private static final double normTXTExp= 0.57;
	private static final double revTXTExp = 0.62;
	private static final double revBGExp  = 0.65;

	// scaling values
	private static final double scale     = 1.14;
	private static final double offset    = 0.027;

	// gamma values
	private static final double sRGB_GAMMA = 2.4;


	public static double compute(double[] rgbFG, double[] rgbBG) {
		//TODO Check if value is: in range 0..1, float or double.

		if( rgbFG.length != 3 || rgbBG.length != 3 )
			throw new IllegalArgumentException( "Farbarrays müssen eine Länge von 3 haben (R,G,B)!" );

		double yFg = U_APCA.linearize( rgbFG[0],rgbFG[1],rgbFG[2] );
		double yBg = U_APCA.linearize( rgbBG[0],rgbBG[1],rgbBG[2] );

		// Very dark colours are lifted by a soft clamp so that near-black luminances do not give
		// too much contrast.
		if( yFg < U_APCA.blkThrs )
			yFg += Math.pow(U_APCA.blkThrs - yFg, U_APCA.blkClmp);

		if( yBg < U_APCA.blkThrs )
			yBg += Math.pow(U_APCA.blkThrs - yBg, U_APCA.blkClmp);

		double out;

		// Text and background polarity use different exponents; the sign of the result shows the
		// polarity.
		if( yBg > yFg )
			// normal polarity (dark text on light background)
			out = (Math.pow( yBg, U_APCA.normBGExp ) - Math.pow( yFg, U_APCA.normTXTExp )) * U_APCA.scale;
		else
			// reverse polarity (light text on dark background)
			out = (Math.pow( yBg, U_APCA.revBGExp ) - Math.pow( yFg, U_APCA.revTXTExp )) * U_APCA.scale;

		// Results within ±0.1 count as no contrast, and others are moved toward zero by the
		// offset.
		if( Math.abs( out ) < 0.1 ) // return 0 if very close.
			out = 0;

		// +/-: Text is darker/lighter than background
		else if( out > 0 )
			out -= U_APCA.offset;
		else
			out += U_APCA.offset;

		return out * 100;
	}

	public static double compute(int[] fg, int[] bg) {
		// Each channel must be 0..255 and is scaled to 0..1. Only the first three entries are
		// read, so an alpha value is ignored.
		double[] dfg = {fg[0]/255d, fg[1]/255d, fg[2]/255d};
		double[] dbg = {bg[0]/255d, bg[1]/255d, bg[2]/255d};
		return U_APCA.compute( dfg, dbg );
	}

	// linearize incoming sRGB color and return Y (luminance) for APCA
	private static double linearize(double rs, double gs, double bs) {
		// A plain power of 2.4 is used here, not a piecewise sRGB curve.
		final double r = Math.pow( rs, U_APCA.sRGB_GAMMA );
		final double g = Math.pow( gs, U_APCA.sRGB_GAMMA );
		final double b = Math.pow( bs, U_APCA.sRGB_GAMMA );
		return U_APCA.R_COEFF * r + U_APCA.G_COEFF * g + U_APCA.B_COEFF * b;
	}

}
