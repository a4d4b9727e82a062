/*
 * Tests the pixel edits of MImageX on tiny images whose expected values can be worked out by hand.
 * image builds a 4x2 picture of one colour whose corner pixel (0,0) is opaque (10,20,30). The
 * geometry tests follow that pixel to see where flips, turns and cuts move it. check applies one
 * edit and reads pixel (1,1) with a tolerance of 1, so the marked corner never affects a colour
 * result.
 */
package de.mn77.lib.graphic;

import static de.mn77.lib.graphic.ImageTest.near;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.mn77.base.data.constant.position.POSITION;

import java.awt.Color;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class ImageXTest {

	/** A 4x2 image of one colour, with pixel (0,0) set apart. */
	static MImageX image( final int r, final int g, final int b, final int a ) {
		final MImageX image = new MImageX( 4, 2, 0, 0, 0 );
		for( int x = 0; x < 4; x++ )
			for( int y = 0; y < 2; y++ )
				image.getImage().setRGB( x, y, a << 24 | r << 16 | g << 8 | b );
		image.getImage().setRGB( 0, 0, 0xFF0A141E );
		return image;
	}

	static void check( final int[] expected, final Consumer<MImageX> edit, final int r, final int g, final int b, final int a ) {
		final MImageX image = ImageXTest.image( r, g, b, a );
		edit.accept( image );
		near( expected, image, 1, 1, 1 );
	}

	@Test
	void editCopy() {
		final MImageX image = ImageXTest.image( 100, 100, 100, 255 );
		final I_ImageX copy = image.copy();
		copy.negative();
		// The negative works on the copy only, giving 255 - 100 = 155, while the source keeps 100.
		near( new int[] { 155, 155, 155, 255 }, copy, 1, 1, 0 );
		near( new int[] { 100, 100, 100, 255 }, image, 1, 1, 0 );
	}

	@Test
	void colourTables() {
		// The results fit a percentage move towards the ends of the scale. Brightness +50 takes
		// 100 to 100 + (255 - 100) * 0.5 ≈ 177, and -25 takes 200 to 200 * 0.75 = 150.
		ImageXTest.check( new int[] { 177, 177, 177 }, i -> i.brightness( 50 ), 100, 100, 100, 255 );
		ImageXTest.check( new int[] { 150, 150, 150 }, i -> i.brightness( -25 ), 200, 200, 200, 255 );
		ImageXTest.check( new int[] { 87, 236, 87 }, i -> i.contrast( 50 ), 100, 200, 100, 255 );
		// Gamma 2 gives 255 * sqrt(64 / 255) ≈ 127.
		ImageXTest.check( new int[] { 127, 127, 127 }, i -> i.gamma( 2 ), 64, 64, 64, 255 );
		// The negative inverts the colour but keeps alpha 100: 255 - 10 = 245.
		ImageXTest.check( new int[] { 245, 235, 225, 100 }, MImageX::negative, 10, 20, 30, 100 );
		// The offsets are added and the result is clamped: 100 + 200 = 300 ends at 255.
		ImageXTest.check( new int[] { 110, 80, 255 }, i -> i.rgb( 10, -20, 200 ), 100, 100, 100, 255 );
		// A hue turn of 120 degrees takes red to green, and -120 takes red to blue. Lightness +25
		// raises red from 50% to 75%, giving (255,128,128). Value -50 halves blue 255 to about
		// 128.
		ImageXTest.check( new int[] { 0, 255, 0 }, i -> i.hsl( 120, 0, 0 ), 255, 0, 0, 255 );
		ImageXTest.check( new int[] { 255, 128, 128 }, i -> i.hsl( 0, 0, 25 ), 255, 0, 0, 255 );
		ImageXTest.check( new int[] { 0, 0, 255 }, i -> i.hsv( -120, 0, 0 ), 255, 0, 0, 255 );
		ImageXTest.check( new int[] { 0, 0, 128 }, i -> i.hsv( 0, 0, -50 ), 0, 0, 255, 255 );
		final MImageX gray = ImageXTest.image( 255, 0, 0, 255 );
		gray.grayscale();
		final int[] once = ImageTest.pixel( gray, 1, 1 );
		// Grayscale leaves all channels equal, and a second run must change nothing.
		assertEquals( once[0], once[2] );
		gray.grayscale();
		near( once, gray, 1, 1, 0 );
		// Out-of-range arguments throw: brightness above 100, a hue of 360 and an RGB offset of
		// 256.
		assertThrows( RuntimeException.class, () -> gray.brightness( 101 ) );
		assertThrows( RuntimeException.class, () -> gray.hsl( 360, 0, 0 ) );
		assertThrows( RuntimeException.class, () -> gray.rgb( 0, 256, 0 ) );
		final MImageX grey = ImageXTest.image( 128, 128, 128, 100 );
		grey.grayscale();
		near( new int[] { 128, 128, 128, 100 }, grey, 1, 1, 0 );
		final I_ImageX negative = grey.copy();
		negative.negative();
		// On mid grey the negative gives 255 - 128 = 127, and alpha 100 survives both edits.
		near( new int[] { 127, 127, 127, 100 }, negative, 1, 1, 0 );
	}

	@Test
	void alpha() {
		ImageXTest.check( new int[] { 178, 100, 100, 155 }, i -> i.alphaToColor( 200, 0, 0 ), 100, 100, 100, 155 );
		// colorToAlpha lowers alpha and keeps the colour.
		ImageXTest.check( new int[] { 0, 0, 255, 170 }, i -> i.colorToAlpha( 255, 0, 0 ), 0, 0, 255, 255 );
		// With a tolerance of 30, soft mode leaves a distant colour opaque and makes an exact
		// match fully clear. A colour 15 away gets a partial alpha of 42, and hard mode (true)
		// clears it fully.
		ImageXTest.check( new int[] { 0, 0, 255, 255 }, i -> i.colorToAlpha( 255, 0, 0, 30, false ), 0, 0, 255, 255 );
		ImageXTest.check( new int[] { 240, 0, 0, 42 }, i -> i.colorToAlpha( 255, 0, 0, 30, false ), 240, 0, 0, 255 );
		ImageXTest.check( new int[] { 240, 0, 0, 0 }, i -> i.colorToAlpha( 255, 0, 0, 30, true ), 240, 0, 0, 255 );
		ImageXTest.check( new int[] { 255, 0, 0, 0 }, i -> i.colorToAlpha( 255, 0, 0, 30, false ), 255, 0, 0, 255 );
		// The removeAlpha results mirror colorToAlpha: 85 = 255 - 170, and 213 = 255 - 42. A
		// distant colour keeps its alpha of 10.
		ImageXTest.check( new int[] { 0, 0, 255, 85 }, i -> i.removeAlpha( 255, 0, 0 ), 0, 0, 255, 255 );
		ImageXTest.check( new int[] { 0, 0, 255, 10 }, i -> i.removeAlpha( 255, 0, 0, 30, false ), 0, 0, 255, 10 );
		ImageXTest.check( new int[] { 240, 0, 0, 213 }, i -> i.removeAlpha( 255, 0, 0, 30, false ), 240, 0, 0, 10 );
		ImageXTest.check( new int[] { 240, 0, 0, 255 }, i -> i.removeAlpha( 255, 0, 0, 30, true ), 240, 0, 0, 10 );
		ImageXTest.check( new int[] { 255, 0, 0, 255 }, i -> i.removeAlpha( 255, 0, 0, 30, false ), 255, 0, 0, 10 );
		assertThrows( RuntimeException.class, () -> ImageXTest.image( 0, 0, 0, 0 ).colorToAlpha( 256, 0, 0 ) );
		// Even with a tolerance of 0, a pixel one step from the colour (254 against 255) is
		// changed fully.
		ImageXTest.check( new int[] { 254, 255, 255, 0 }, i -> i.colorToAlpha( 255, 255, 255, 0, false ), 254, 255, 255, 255 );
		ImageXTest.check( new int[] { 254, 255, 255, 255 }, i -> i.removeAlpha( 255, 255, 255, 0, false ), 254, 255, 255, 10 );
	}

	@Test
	void geometry() {
		final MImageX base = ImageXTest.image( 200, 200, 200, 255 );
		base.add( new MImage( 2, 2, 100, 100, 100, 51 ), POSITION.TOP_LEFT, 1, 1 );
		// The colour 180 = 200 * 0.8 + 100 * 0.2, because an alpha of 51 is 20%. The overlay spans
		// x 1..2, so (3,1) keeps 200.
		near( new int[] { 180, 180, 180, 214 }, base, 1, 1, 1 );
		near( new int[] { 200, 200, 200 }, base, 3, 1, 0 );
		base.add( new MImage( 2, 2, 0, 0, 0 ), POSITION.BOTTOM_RIGHT, 1, 1 );
		// The checks fit offsets that shift right and down from the anchored spot. The
		// bottom-right 2x2 would cover x 2..3, y 0..1, and shifted by (1,1) only its pixel (3,1)
		// lies inside the image.
		near( new int[] { 0, 0, 0 }, base, 3, 1, 0 );
		near( new int[] { 200, 200, 200 }, base, 3, 0, 0 );

		MImageX image = ImageXTest.image( 200, 200, 200, 255 );
		image.flipX();
		// The marked corner goes (0,0) to (3,0) with flipX, then to (3,1) with flipY, and back to
		// (0,0) with rotate(180).
		near( new int[] { 10, 20, 30 }, image, 3, 0, 0 );
		image.flipY();
		near( new int[] { 10, 20, 30 }, image, 3, 1, 0 );
		image.rotate( 180 );
		near( new int[] { 10, 20, 30 }, image, 0, 0, 0 );
		image.rotate( 90 );
		// A 90-degree turn swaps the size to 2x4 and moves the top-left corner to the top right,
		// (1,0), which is a clockwise turn.
		assertEquals( 2, image.getWidth() );
		assertEquals( 4, image.getHeight() );
		near( new int[] { 10, 20, 30 }, image, 1, 0, 0 );
		image.rotate( 30, Color.WHITE );
		assertEquals( 3, image.getWidth() );
		assertEquals( 4, image.getHeight() );

		image = ImageXTest.image( 200, 200, 200, 255 );
		image.cut( 2, 1, POSITION.TOP_LEFT );
		assertEquals( 2, image.getWidth() );
		// Cutting 2x1 at the top left keeps the marked corner at (0,0).
		near( new int[] { 10, 20, 30 }, image, 0, 0, 0 );
		image = ImageXTest.image( 200, 200, 200, 255 );
		image.cut( 6, 2, POSITION.CENTER, -1, 0, Color.BLUE );
		// The expected pixels put the old image at x 2..5 of the wider canvas. The centred start
		// is (6 - 4) / 2 = 1, and offset -1 moves it one further right, so columns 0 and 1 show
		// the fill colour.
		near( new int[] { 0, 0, 255, 255 }, image, 0, 0, 0 );
		near( new int[] { 0, 0, 255, 255 }, image, 1, 0, 0 );
		near( new int[] { 10, 20, 30 }, image, 2, 0, 0 );

		image = ImageXTest.image( 200, 200, 200, 255 );
		image.distort( 8, 1 );
		// distort ignores the ratio. scale then fits 8x1 into 4x4 keeping the ratio, 4x0.5, and
		// the height stays 1.
		assertEquals( 8, image.getWidth() );
		assertEquals( 1, image.getHeight() );
		image.scale( 4, 4 );
		assertEquals( 4, image.getWidth() );
		assertEquals( 1, image.getHeight() );
		assertThrows( RuntimeException.class, () -> ImageXTest.image( 0, 0, 0, 0 ).scale( 5000, 0 ) );

		image = new MImageX( 1, 4, 0, 0, 0 );
		image.getImage().setRGB( 0, 3, 0xFFF0F0F0 );
		// The gradient spans the column from black at row 0 to 240 at row 3, giving 80 and 160 in
		// between.
		image.dynamicGradient( 0, 0, 1, 4 );
		near( new int[] { 80, 80, 80 }, image, 0, 1, 0 );
		near( new int[] { 160, 160, 160 }, image, 0, 2, 0 );
		near( new int[] { 240, 240, 240 }, image, 0, 3, 0 );
		// An area one pixel high must not throw.
		image.dynamicGradient( 0, 3, 1, 1 );
	}

}
