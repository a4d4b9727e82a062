/*
 * JUnit 5 tests for the Lib_Graphic colour conversions, size and position helpers and U_APCA
 * contrast values. Round trips convert a colour to another space and back and expect the original
 * integers, fixed values are checked within a tolerance, and malformed or out-of-range input must
 * throw a RuntimeException.
 */
package de.mn77.lib.graphic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.mn77.base.data.constant.position.POSITION;

import java.awt.Point;

import org.junit.jupiter.api.Test;

class ColourTest {

	@Test
	void conversions() {
		assertArrayEquals( new int[] { 255, 128, 0 }, Lib_Graphic.convertHTMLtoRGB( "#ff8000" ) );
		// The three-digit form doubles each digit, so f80 becomes ff8800, that is 255, 136, 0.
		assertArrayEquals( new int[] { 255, 136, 0 }, Lib_Graphic.convertHTMLtoRGB( "#f80" ) );
		assertEquals( "#ff8000", Lib_Graphic.convertRGBtoHTML( 255, 128, 0 ) );

		// Pure blue is hue 240, saturation 1, lightness 0.5; float arrays without a delta are
		// compared exactly.
		assertArrayEquals( new float[] { 240, 1, 0.5f }, Lib_Graphic.convertRGBtoHSL( 0, 0, 255 ) );
		assertArrayEquals( new int[] { 0, 0, 255 }, Lib_Graphic.convertHSLtoRGB( 240, 1, 0.5f ) );
		// Grey has no hue or saturation, and its lightness stays the fraction 128/255.
		assertArrayEquals( new float[] { 0, 0, 128 / 255f }, Lib_Graphic.convertRGBtoHSL( 128, 128, 128 ) );
		assertArrayEquals( new int[] { 128, 128, 128 }, Lib_Graphic.convertHSLtoRGB( 0, 0, 128 / 255f ) );
		assertArrayEquals( new float[] { 120, 1, 1 }, Lib_Graphic.convertRGBtoHSV( 0, 255, 0 ) );
		assertArrayEquals( new int[] { 255, 255, 0 }, Lib_Graphic.convertHSBtoRGB( 60, 1, 1 ) );
		// Goes out through HSB and back through HSV, so it passes only if both names give the same
		// colour model.
		final float[] hsb = Lib_Graphic.convertRGBtoHSB( 10, 200, 30 );
		assertArrayEquals( new int[] { 10, 200, 30 }, Lib_Graphic.convertHSVtoRGB( hsb[0], hsb[1], hsb[2] ) );

		final double[] xyz = Lib_Graphic.convertRGBtoCIEXYZ( 200, 100, 50 );
		assertArrayEquals( new int[] { 200, 100, 50 }, Lib_Graphic.convertCIEXYZtoRGB( xyz[0], xyz[1], xyz[2] ) );
		final double[] lab = Lib_Graphic.convertXYZtoCIELAB( xyz[0], xyz[1], xyz[2] );
		// The Lab round trip compares the XYZ doubles with a tolerance of 1e-9 instead of rounding
		// to integers.
		assertArrayEquals( xyz, Lib_Graphic.convertCIELABtoCIEXYZ( lab[0], lab[1], lab[2] ), 1e-9 );
		final double[] lch = Lib_Graphic.convertRGBtoCIELCH( 200, 100, 50 );
		assertArrayEquals( new int[] { 200, 100, 50 }, Lib_Graphic.convertCIELCHtoRGB( lch[0], lch[1], lch[2] ) );

		// White must map to OKLCH lightness 1 and chroma 0; its hue is not checked.
		final double[] white = Lib_Graphic.convertRGBtoOKLCH( 255, 255, 255 );
		assertEquals( 1, white[0], 1e-6 );
		assertEquals( 0, white[1], 1e-6 );
		final double[] red = Lib_Graphic.convertRGBtoOKLCH( 255, 0, 0 );
		// The tolerance 0.01 applies to all three values, the hue in degrees included.
		assertArrayEquals( new double[] { 0.628, 0.2577, 29.23 }, red, 0.01 );
		assertArrayEquals( new int[] { 255, 0, 0 }, Lib_Graphic.convertOKLCHtoRGB( red[0], red[1], red[2] ) );

		// Packing three channels into one int and unpacking must give them back unchanged.
		assertArrayEquals( new int[] { 1, 2, 3 }, Lib_Graphic.int2rgb( Lib_Graphic.rgb2int( 1, 2, 3 ) ) );
	}

	@Test
	void outOfRange() {
		// Hue 400 lies above 360 and channel 256 above 255; both must throw.
		assertThrows( RuntimeException.class, () -> Lib_Graphic.convertHSVtoRGB( 400, 1, 1 ) );
		assertThrows( RuntimeException.class, () -> Lib_Graphic.convertRGBtoHSV( 256, 0, 0 ) );
		// An HTML colour needs the leading # and hexadecimal digits only.
		assertThrows( RuntimeException.class, () -> Lib_Graphic.convertHTMLtoRGB( "ff8000" ) );
		assertThrows( RuntimeException.class, () -> Lib_Graphic.convertHTMLtoRGB( "#gg0000" ) );
	}

	@Test
	void sizesAndPositions() {
		// 640 by 480 reduces to 4:3.
		assertEquals( new Point( 4, 3 ), Lib_Graphic.calcRatio( 640, 480 ) );
		// 96 by 54 is 16:9 times 6.
		assertEquals( new Point( 96, 54 ), Lib_Graphic.verhaeltnis( 100, 100, 16, 9 ) );
		// Zero targets leave the size unchanged.
		assertEquals( new Point( 640, 480 ), Lib_Graphic.calcResize( 640, 480, 0, 0 ) );
		// 100/480 is the smaller factor, so width becomes 640 * 100 / 480 = 133.3, rounded to 133,
		// and the result fits inside 320 by 100.
		assertEquals( new Point( 133, 100 ), Lib_Graphic.calcResize( 640, 480, 320, 100 ) );
		// Here the larger factor 300/480 wins: 640 * 0.625 = 400, so the result covers 320 by 300
		// instead of fitting inside it.
		assertEquals( new Point( 400, 300 ), Lib_Graphic.calcResize( 640, 480, -320, -300 ) );
		// The height of 200 decides: 640 * 200 / 480 = 266.7, rounded to 267.
		assertEquals( new Point( 267, 200 ), Lib_Graphic.calcResize( 640, 480, -100, 200 ) );
		// A 20 by 10 box in 100 by 50 lies at 0, 0 for TOP_LEFT.
		assertEquals( new Point( 0, 0 ), Lib_Graphic.position( 100, 50, 20, 10, POSITION.TOP_LEFT ) );
		// RIGHT puts x at 100 - 20 = 80 and centres y at (50 - 10) / 2 = 20.
		assertEquals( new Point( 80, 20 ), Lib_Graphic.position( 100, 50, 20, 10, POSITION.RIGHT ) );
		// CENTER gives x = (100 - 20) / 2 = 40 and the same y of 20.
		assertEquals( new Point( 40, 20 ), Lib_Graphic.position( 100, 50, 20, 10, POSITION.CENTER ) );
	}

	@Test
	void apca() {
		// Swapping black and white flips the sign and also changes the magnitude, 106.04 against
		// -107.88.
		assertEquals( 106.04, U_APCA.compute( new int[] { 0, 0, 0 }, new int[] { 255, 255, 255 } ), 0.01 );
		assertEquals( -107.88, U_APCA.compute( new int[] { 255, 255, 255 }, new int[] { 0, 0, 0 } ), 0.01 );
		assertEquals( -68.54, U_APCA.compute( new int[] { 255, 255, 255 }, new int[] { 0x88, 0x88, 0x88 } ), 0.01 );
		// The double overload takes channels from 0 to 1; this is the grey of the previous case
		// with the two colours swapped, giving 63.06 instead of -68.54.
		assertEquals( 63.06, U_APCA.compute( new double[] { 0x88 / 255d, 0x88 / 255d, 0x88 / 255d }, new double[] { 1, 1, 1 } ), 0.01 );
		// Identical colours must give exactly 0, compared without a tolerance.
		assertEquals( 0, U_APCA.compute( new double[] { 1, 1, 1 }, new double[] { 1, 1, 1 } ) );
	}

}
