/*
 * Extends the base image with editing operations that either rewrite the pixels of the current
 * raster in place or build a new BufferedImage and swap it in. The in-place group (add,
 * alphaToColor, colorToAlpha, dynamicGradient, hsl, hsv, removeAlpha) reads and writes
 * four-element RGBA arrays through the WritableRaster. The replacing group (lookup tables, affine
 * ops, redraws onto a new ARGB canvas, gray conversion) ends in iReplaceImage, which disposes the
 * old state before storing the result. The isGrayscale flag is shared state: grayscale checks and
 * sets it, and copy and the copying constructor carry it along.
 */
package de.mn77.lib.graphic;

import de.mn77.base.data.constant.position.POSITION;
import de.mn77.base.data.util.U_Math;
import de.mn77.base.error.Err;
import de.mn77.base.error.Err_FileSys;
import de.mn77.base.sys.file.I_File;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorConvertOp;
import java.awt.image.LookupOp;
import java.awt.image.LookupTable;
import java.awt.image.ShortLookupTable;
import java.awt.image.WritableRaster;

/**
 * @short    extended MImage
 */
public class MImageX extends MImage implements I_ImageX {

	/**
	 * Set by grayscale and by the copying constructor; while true, grayscale returns without
	 * converting again.
	 */
	private boolean isGrayscale = false;


	public MImageX(I_File image) throws Err_FileSys {
		super( image );
	}

	/**
	 * Takes the source image's pixels and original colour bits through the base constructor and
	 * keeps the caller's grayscale flag, which is how copy preserves it.
	 */
	public MImageX(I_Image copy, boolean grayscale) {
		super( copy.getImage(), copy.getColorBitsOriginal() );
		this.isGrayscale = grayscale;
	}

	/**
	 * Same as the six-argument form with alpha fixed at 255, so the filled image is fully opaque.
	 */
	public MImageX(int dx, int dy, int red, int green, int blue) {
		super( dx, dy, red, green, blue, 255 );
	}

	public MImageX(int dx, int dy, int red, int green, int blue, int alpha) {
		super( dx, dy, red, green, blue, alpha );
	}

	public MImageX(Object image) {
		super( image );
	}

	public MImageX(Object image, int dx, int dy) throws Err_FileSys {
		super( image, dx, dy );
	}


	// --------------------------------------------------------------------------------
	// --- IMAGE MANIPULATION ---------------------------------------------------------
	// --------------------------------------------------------------------------------


	@Override
	public void add(I_Image image, POSITION position) {
		// Delegates with a zero offset, so the overlay's corner is exactly where the position
		// places it.
		this.add( image, position, 0, 0 );
	}

	/**
	 * Alpha-blends the given image onto this one, weighting each channel of the overlay by the
	 * overlay pixel's alpha. Example: alpha 255 replaces the pixel, alpha 0 keeps it, and alpha
	 * 128 over 0 with overlay 255 gives (0*127+255*128)/255 = 128.
	 */
	@Override
	public void add(I_Image image, POSITION position, int offset_x, int offset_y) {

		// Image 1
		WritableRaster raster1 = this.image.getRaster();

		// Image 2
		WritableRaster raster2 = image.getImage().getRaster();

		int[] rgba1 = new int[4];
		int[] rgba2 = new int[4];

		// Ecke oben links
		final Point pia = Lib_Graphic.position( raster1.getWidth(), raster1.getHeight(), raster2.getWidth(), raster2.getHeight(), position );
		// Offsets are added after positioning, so positive values move the overlay right and down
		// and may push it partly off the target.
		final Point p = new Point( pia.x + offset_x, pia.y + offset_y );

		for( int y = p.y; y < p.y + raster2.getHeight(); y++ )
			for( int x = p.x; x < p.x + raster2.getWidth(); x++ ) {
				// Overlay pixels that fall outside this raster on any side are skipped, so a
				// partly off-canvas overlay is clipped rather than throwing.
				if( x < raster1.getWidth() && y < raster1.getHeight() )
					if( x >= 0 && y >= 0 ) {
						raster1.getPixel( x, y, rgba1 );
						raster2.getPixel( x - p.x, y - p.y, rgba2 );
						final int alpha = rgba2[3];
						rgba1[0] = (rgba1[0] * (255 - alpha) + rgba2[0] * alpha) / 255;
						rgba1[1] = (rgba1[1] * (255 - alpha) + rgba2[1] * alpha) / 255;
						rgba1[2] = (rgba1[2] * (255 - alpha) + rgba2[2] * alpha) / 255;
						// The alpha channel is blended the same way as the colour channels.
						rgba1[3] = (rgba1[3] * (255 - alpha) + rgba2[3] * alpha) / 255;
						raster1.setPixel( x, y, rgba1 );
					}
			}
	}


	/**
	 * Adds the given colour to each pixel scaled by its transparency and leaves alpha unchanged.
	 * Example: channel 100, alpha 128, red 200 gives 100 + 127*200/255 = 199; a fully opaque pixel
	 * keeps its colour.
	 */
	@Override
	public void alphaToColor(int red, int green, int blue) {

		Err.ifOutOfBounds( 0, 255, red );
		Err.ifOutOfBounds( 0, 255, green );
		Err.ifOutOfBounds( 0, 255, blue );

		final WritableRaster raster = this.image.getRaster();
		final int[] rgba = new int[4]; // changeable reference
		for( int y = 0; y < this.getHeight(); y++ )
			for( int x = 0; x < this.getWidth(); x++ ) {
				raster.getPixel( x, y, rgba );
				rgba[0] = U_Math.limit( 0, 255, (rgba[0] +(255 -rgba[3]) * red / 255) );
				rgba[1] = U_Math.limit( 0, 255, (rgba[1] +(255 -rgba[3]) * green / 255) );
				rgba[2] = U_Math.limit( 0, 255, (rgba[2] +(255 -rgba[3]) * blue / 255) );
				raster.setPixel( x, y, rgba );
			}
	}

	/**
	 * Builds one lookup table for R, G and B and an identity table for alpha, then applies it with
	 * LookupOp. Positive percent moves each value toward 255: 100 at 50 % becomes 100 + 155*50/100
	 * = 177. Negative percent scales toward 0: 100 at -50 % becomes 50.
	 */
	@Override
	public void brightness(int percent) {

		Err.ifOutOfBounds( 100D, percent );

		short[][] colors = new short[4][256];

		for( int i = 0; i < 256; i++ ) {
			short color;
			if( percent > 0 ) {
				color = (short)(i + (255 - i) * percent / 100);
			}
			else {
				color = (short)((float)i * (percent + 100) / 100f);
			}
			color = (short)U_Math.limit( 0, 255, color );
			colors[0][i] = colors[1][i] = colors[2][i] = color;
			// The identity row keeps alpha unchanged; LookupOp uses one row per band.
			colors[3][i] = (short)i;
		}

		final BufferedImageOp op = new LookupOp( new ShortLookupTable( 0, colors ), null );
		final BufferedImage temp = op.filter( this.image, null );
		this.iReplaceImage( temp );
	}


	/**
	 * Sets alpha to the average absolute channel distance from the given colour, so an exact match
	 * becomes fully transparent and a distance of 255 on every channel stays fully opaque; colour
	 * channels are not changed.
	 */
	@Override
	public void colorToAlpha(int rot, int gruen, int blau) {

		Err.ifOutOfBounds( 0, 255, rot );
		Err.ifOutOfBounds( 0, 255, gruen );
		Err.ifOutOfBounds( 0, 255, blau );

		final WritableRaster raster = this.image.getRaster();
		final int[] rgba = new int[4]; // Veraenderbare Referenz :-(
		for( int y = 0; y < this.getHeight(); y++ )
			for( int x = 0; x < this.getWidth(); x++ ) {
				raster.getPixel( x, y, rgba );
				// The absolute channel differences are summed. Example: (+30, -30, 0) gives 20.
				final int abw = ((Math.abs( rot - rgba[0] ) + Math.abs( gruen - rgba[1] ) + Math.abs( blau - rgba[2] )) / 3);
				rgba[3] = abw;
				raster.setPixel( x, y, rgba );
			}
	}


	/**
	 * Only pixels within the variance get new alpha; others keep their existing alpha. Example:
	 * target (255,0,0), pixel (240,15,0), distance (15+15+0)/3 = 10, variance 20 gives alpha
	 * 10*255/20 = 127, or 0 when force is set.
	 */
	@Override
	public void colorToAlpha(int red, int green, int blue, int variance, boolean force) {

		Err.ifOutOfBounds( 0, 255, red );
		Err.ifOutOfBounds( 0, 255, green );
		Err.ifOutOfBounds( 0, 255, blue );
		Err.ifOutOfBounds( 0, 255, variance );

		final WritableRaster raster = this.image.getRaster();
		final int[] rgba = new int[4]; // Veraenderbare Referenz :-(
		for( int y = 0; y < this.getHeight(); y++ )
			for( int x = 0; x < this.getWidth(); x++ ) {
				raster.getPixel( x, y, rgba );

				final int abw = (Math.abs( red - rgba[0] ) + Math.abs( green - rgba[1] ) + Math.abs( blue - rgba[2] )) / 3;
				if( rgba[0] == red && rgba[1] == green && rgba[2] == blue )
					rgba[3] = 0;
				else if( abw <= variance )
					rgba[3] = force ? 0 : abw * 255 / Math.max( 1, variance );
				raster.setPixel( x, y, rgba );
			}
	}


	/**
	 * Values below 128 are pushed down and values from 128 up are pushed up, proportionally to
	 * their distance from 127, then clamped. Example at 50 %: 27 becomes 27-50 = -23, clamped to
	 * 0; 227 becomes 277, clamped to 255. Alpha passes through unchanged.
	 */
	@Override
	public void contrast(int percent) {

		Err.ifOutOfBounds( 100D, percent );

		final short[][] colors = new short[4][256];

		for( int i = 0; i < 256; i++ ) {
			short color;
			if( i < 128 )
				color = (short)(i - (127 - i) * percent / 100);
			else
				color = (short)(i + (i - 127) * percent / 100);
			color = (short)U_Math.limit( 0, 255, color );
			colors[0][i] = colors[1][i] = colors[2][i] = color;
			colors[3][i] = (short)i;
		}

		final BufferedImageOp op = new LookupOp( new ShortLookupTable( 0, colors ), null );
		final BufferedImage temp = op.filter( this.image, null );
		this.iReplaceImage( temp );
	}

	@Override
	public I_ImageX copy() {
		// Wraps the base class copy in a new MImageX so the grayscale flag survives copying.
		return new MImageX( super.copy(), this.isGrayscale );
	}


	@Override
	public void cut(int dx, int dy) {
		this.cut( dx, dy, POSITION.CENTER, Color.BLACK );
	}

	@Override
	public void cut(int dx, int dy, POSITION position) {
		this.cut( dx, dy, position, Color.BLACK );
	}

	@Override
	public void cut(int dx, int dy, POSITION position, Color background) {
		this.cut( dx, dy, position, 0, 0, background );
	}

	/**
	 * Draws the current image onto a new dx by dy ARGB canvas with a negative origin, so only the
	 * chosen window lands inside it. Example: width 100, dx 60, CENTER gives x = -(100-60)/2 =
	 * -20, so source columns 20 to 79 fill the canvas.
	 */
	@Override
	public void cut(int dx, int dy, POSITION position, int offset_x, int offset_y, Color background) {
		//TODO Optimize for BufferedImage.TYPE_INT_ARGB?
		//TODO Mehr kombinationen erlauben?
		Err.ifOutOfBounds( 1, MAX_PIXEL, dx );
		Err.ifOutOfBounds( 1, MAX_PIXEL, dy );
		Err.ifNull( dx, dy, position );
		// 0  1  2
		// 3  4  5
		// 6  7  8
		final BufferedImage neu = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		Graphics2D g2d2 = neu.createGraphics();
		// Compared by reference: when the Color.BLACK constant is passed no fill happens, and
		// uncovered areas keep the new ARGB image's initial zero, fully transparent pixels.
		if( background != Color.BLACK ) {
			g2d2.setColor( background );
			g2d2.fillRect( 0, 0, dx, dy );
		}
		int x = 0;
		int y = 0;
		if( position == POSITION.TOP || position == POSITION.CENTER || position == POSITION.BOTTOM )
			x = 0 - (this.image.getWidth() - dx) / 2;
		if( position == POSITION.TOP_RIGHT || position == POSITION.RIGHT || position == POSITION.BOTTOM_RIGHT )
			x = 0 - (this.image.getWidth() - dx);
		if( position == POSITION.LEFT || position == POSITION.CENTER || position == POSITION.RIGHT )
			y = 0 - (this.image.getHeight() - dy) / 2;
		if( position == POSITION.BOTTOM_LEFT || position == POSITION.BOTTOM || position == POSITION.BOTTOM_RIGHT )
			y = 0 - (this.image.getHeight() - dy);
		// Offsets are subtracted from the drawing origin, so a positive offset shifts the cut
		// window right or down within the source.
		x -= offset_x;
		y -= offset_y;
		g2d2.drawImage( this.image, x, y, null );
		g2d2.dispose();
		this.iReplaceImage( neu );
	}

	@Override
	public void distort(int dx, int dy) {
		this.distort( dx, dy, false );
	}

	/**
	 * Unlike scale, stretches to exactly dx by dy without keeping the aspect ratio; fast selects
	 * SCALE_FAST instead of SCALE_SMOOTH.
	 */
	@Override
	public void distort(int dx, int dy, boolean fast) {

		Err.ifOutOfBounds( 1, MAX_PIXEL, dx );
		Err.ifOutOfBounds( 1, MAX_PIXEL, dy );

		final BufferedImage neu = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		final Graphics2D g2d2 = neu.createGraphics();
		g2d2.drawImage( this.image.getScaledInstance( dx, dy, fast ? Image.SCALE_FAST : Image.SCALE_SMOOTH ), 0, 0, null );
		g2d2.dispose();
		this.iReplaceImage( neu );
	}


	/**
	 * Replaces every column of the rectangle with a linear gradient between its own top and bottom
	 * pixels on all four channels. Example: height 5, top 0, bottom 100 gives 0, 25, 50, 75, 100.
	 * Max(1, height-1) keeps a one-row rectangle from dividing by zero. The rectangle must lie
	 * inside the raster.
	 */
	@Override
	public void dynamicGradient(int x, int y, int breite, int height) {
		final WritableRaster raster = this.image.getRaster();
		int[] rgba = new int[4];
		int[] start = new int[4];
		int[] ziel = new int[4];
		int[] diff = new int[4];
		for( int zx = 0; zx < breite; zx++ ) {
			int ax = x + zx;
			// Both end pixels are read before the column is rewritten, so the inner loop never
			// interpolates from values it has already changed.
			raster.getPixel( ax, y, start );
			raster.getPixel( ax, y + height - 1, ziel );
			for( int i = 0; i < 4; i++ )
				diff[i] = ziel[i] - start[i];
			for( int zy = 0; zy < height; zy++ ) {
				int ay = y + zy;
				raster.getPixel( ax, ay, rgba );
				for( int i = 0; i < 4; i++ )
					rgba[i] = start[i] + (diff[i] * zy / Math.max( 1, height - 1 ));
				raster.setPixel( x + zx, y + zy, rgba );
			}
		}
	}

	@Override
	public void flipX() {
		// The scale is applied to points before the translation, so x maps to width - x and the
		// mirrored image stays on the canvas.
		final AffineTransform at = AffineTransform.getTranslateInstance( this.getWidth(), 0 );
		at.scale( -1, 1 );
		final AffineTransformOp op = new AffineTransformOp( at, null );
		final BufferedImage temp = op.filter( this.image, null );
		this.iReplaceImage( temp );
	}

	@Override
	public void flipY() {
		// Same as flipX on the vertical axis: y maps to height - y.
		final AffineTransform at = AffineTransform.getTranslateInstance( 0, this.getHeight() );
		at.scale( 1, -1 );
		final AffineTransformOp op = new AffineTransformOp( at, null );
		final BufferedImage temp = op.filter( this.image, null );
		this.iReplaceImage( temp );
	}

	//----------------------------------------------------------------

	@Override
	public void gamma(double gamma) {

		// Only the integer part is range-checked; zero or negative values are then raised to 0.01
		// so the exponent 1/gamma stays finite.
		Err.ifOutOfBounds( 0, 255, (int)gamma );
		if( gamma <= 0 )
			gamma = 0.01;
		final short[][] colors = new short[4][256];

		for( int i = 0; i < 256; i++ ) {
			// Raises the normalised value to 1/gamma; gamma above 1 brightens. Example: gamma 2
			// maps 64 to sqrt(64/255)*255 = 127.
			short color = (short)(Math.pow( i / 255d, 1 / gamma ) * 255);
			color = (short)U_Math.limit( 0, 255, color );
			colors[0][i] = colors[1][i] = colors[2][i] = color;
			colors[3][i] = (short)i;
		}

		final LookupTable table = new ShortLookupTable( 0, colors );
		final BufferedImageOp op = new LookupOp( table, null );
		final BufferedImage temp = op.filter( this.image, null );
		this.iReplaceImage( temp );
	}

	//----------------------------------------------------------------

	@Override
	public void grayscale() {
		if( this.isGrayscale )
			return;
		this.isGrayscale = true;

		// Converts into a fresh ARGB destination, so the result keeps an alpha channel rather than
		// taking a gray-only type.
		final BufferedImageOp op = new ColorConvertOp( ColorSpace.getInstance( ColorSpace.CS_GRAY ), null );
		final BufferedImage temp = op.filter( this.image, new BufferedImage( this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_ARGB ) );
		this.iReplaceImage( temp );
	}

	//----------------------------------------------------------------

	@Override
	public void hsl(int hue, int saturation, int lightness) {

		// A zero argument skips the bounds check and leaves that component unchanged.
		if( hue != 0 )
			Err.ifOutOfBounds( 359D, hue );
		if( saturation != 0 )
			Err.ifOutOfBounds( 100D, saturation );
		if( lightness != 0 )
			Err.ifOutOfBounds( 100D, lightness );

		final WritableRaster raster = this.image.getRaster();
		final int[] rgb = new int[4];

		for( int y = 0; y < this.getHeight(); y++ )
			for( int x = 0; x < this.getWidth(); x++ ) {
				raster.getPixel( x, y, rgb );
				float[] hsb = Lib_Graphic.convertRGBtoHSL( rgb[0], rgb[1], rgb[2] );
				// The wrapping treats hue as degrees: 300 shifted by 100 becomes 400 and then 40.
				// Saturation and lightness shift by percent/100 and are clamped to 0..1.
				hsb[0] += hue;
				while( hsb[0] >= 360 )
					hsb[0] -= 360;
				while( hsb[0] < 0 )
					hsb[0] += 360;
				hsb[1] += saturation / 100f;
				hsb[1] = (float)U_Math.limit( 0D, 1D, hsb[1] );
				hsb[2] += lightness / 100f;
				hsb[2] = (float)U_Math.limit( 0D, 1D, hsb[2] );
				final int[] ergb = Lib_Graphic.convertHSLtoRGB( hsb[0], hsb[1], hsb[2] );
				// A new array per pixel carries the original alpha back, so only colour changes.
				raster.setPixel( x, y, new int[] { ergb[0], ergb[1], ergb[2], rgb[3] } );
			}
	}

	/**
	 * Same steps as hsl but through the HSB conversions, so the third component is value rather
	 * than lightness.
	 */
	@Override
	public void hsv(int hue, int saturation, int value) {
		if( hue != 0 )
			Err.ifOutOfBounds( 359D, hue );
		if( saturation != 0 )
			Err.ifOutOfBounds( 100D, saturation );
		if( value != 0 )
			Err.ifOutOfBounds( 100D, value );

		final WritableRaster raster = this.image.getRaster();
		final int[] rgb = new int[4];

		for( int y = 0; y < this.getHeight(); y++ )
			for( int x = 0; x < this.getWidth(); x++ ) {
				raster.getPixel( x, y, rgb );
				float[] hsb = Lib_Graphic.convertRGBtoHSB( rgb[0], rgb[1], rgb[2] );
				hsb[0] += hue;
				while( hsb[0] >= 360 )
					hsb[0] -= 360;
				while( hsb[0] < 0 )
					hsb[0] += 360;
				hsb[1] += saturation / 100f;
				hsb[1] = (float)U_Math.limit( 0D, 1D, hsb[1] );
				hsb[2] += value / 100f;
				hsb[2] = (float)U_Math.limit( 0D, 1D, hsb[2] );
				final int[] ergb = Lib_Graphic.convertHSVtoRGB( hsb[0], hsb[1], hsb[2] );
				raster.setPixel( x, y, new int[] { ergb[0], ergb[1], ergb[2], rgb[3] } );
			}
	}

	@Override
	public void negative() {
		// Inverts R, G and B (0 becomes 255) while the fourth row keeps alpha as it is.
		short[][] farben = new short[4][256];

		for( int i = 0; i < 256; i++ )
			farben[0][i] = (short)(255 - i);
		for( int i = 0; i < 256; i++ )
			farben[1][i] = (short)(255 - i);
		for( int i = 0; i < 256; i++ )
			farben[2][i] = (short)(255 - i);
		for( int i = 0; i < 256; i++ )
			farben[3][i] = (short)i;

		final LookupTable table = new ShortLookupTable( 0, farben );
		final BufferedImageOp op = new LookupOp( table, null );
		final BufferedImage temp = op.filter( this.image, null );
		this.iReplaceImage( temp );
	}

	//----------------------------------------------------------------

	@Override
	public void removeAlpha(int red, int green, int blue) {

		Err.ifOutOfBounds( 0, 255, red );
		Err.ifOutOfBounds( 0, 255, green );
		Err.ifOutOfBounds( 0, 255, blue );

		final WritableRaster raster = this.image.getRaster();
		final int[] rgba = new int[4]; // Veraenderbare Referenz :-(
		for( int y = 0; y < this.getHeight(); y++ )
			for( int x = 0; x < this.getWidth(); x++ ) {
				raster.getPixel( x, y, rgba );
				// This is the reverse of colorToAlpha: the closer to the colour, the more opaque.
				// The same sum of absolute differences applies.
				final int abw = 255 - (Math.abs( red - rgba[0] ) + Math.abs( green - rgba[1] ) + Math.abs( blue - rgba[2] )) / 3;
				rgba[3] = abw;
				raster.setPixel( x, y, rgba );
			}
	}

	/**
	 * Mirror of the five-argument colorToAlpha: exact matches become opaque, pixels within the
	 * variance get 255 minus the scaled distance (distance 10 with variance 20 gives 128), force
	 * makes them opaque, and pixels outside the variance keep their alpha.
	 */
	@Override
	public void removeAlpha(int red, int green, int blue, int variance, boolean force) {

		Err.ifOutOfBounds( 0, 255, red );
		Err.ifOutOfBounds( 0, 255, green );
		Err.ifOutOfBounds( 0, 255, blue );
		Err.ifOutOfBounds( 0, 255, variance );

		final WritableRaster raster = this.image.getRaster();
		final int[] rgba = new int[4]; // Veraenderbare Referenz :-(
		for( int y = 0; y < this.getHeight(); y++ )
			for( int x = 0; x < this.getWidth(); x++ ) {
				raster.getPixel( x, y, rgba );

				final int abw = (Math.abs( red - rgba[0] ) + Math.abs( green - rgba[1] ) + Math.abs( blue - rgba[2] )) / 3;
				if( rgba[0] == red && rgba[1] == green && rgba[2] == blue )
					rgba[3] = 255;
				else if( abw <= variance )
					rgba[3] = force ? 255 : 255 - (abw * 255 / Math.max( 1, variance ));
				raster.setPixel( x, y, rgba );
			}
	}

	//----------------------------------------------------------------

	@Override
	public void rgb(int red, int green, int blue) {
		// A zero offset skips the check; each table adds its offset and clamps, so red 50 maps 220
		// to 255 and 10 to 60.
		if( red != 0 )
			Err.ifOutOfBounds( 255D, red );
		if( green != 0 )
			Err.ifOutOfBounds( 255D, green );
		if( blue != 0 )
			Err.ifOutOfBounds( 255D, blue );
		final short[][] farben = new short[4][256];

		for( int i = 0; i < 256; i++ )
			farben[0][i] = (short)U_Math.limit( 0, 255, i + red );
		for( int i = 0; i < 256; i++ )
			farben[1][i] = (short)U_Math.limit( 0, 255, i + green );
		for( int i = 0; i < 256; i++ )
			farben[2][i] = (short)U_Math.limit( 0, 255, i + blue );
		for( int i = 0; i < 256; i++ )
			farben[3][i] = (short)i;

		final LookupTable table = new ShortLookupTable( 0, farben );
		final BufferedImageOp op = new LookupOp( table, null );
		final BufferedImage temp = op.filter( this.image, null );
		this.iReplaceImage( temp );
	}

	//----------------------------------------------------------------



	@Override
	public void rotate(double degree) {
		this.rotate( degree, null );
	}

	@Override
	public void rotate(double degree, Color background) {
		// Normalises any angle into 0..360, including negatives: -90 becomes 270. A result of 0
		// returns without redrawing.
		final double positiveDegrees = ((degree % 360) + 360) % 360;
		double degreesMod90 = positiveDegrees % 90;
		double radians = Math.toRadians( positiveDegrees );
		double radiansMod90 = Math.toRadians( degreesMod90 );

		if( positiveDegrees == 0 ) // Rotation by 0 degree does not need rotation!
			return;

		// The quadrant decides whether width or height pairs with sine and which corner the shift
		// starts from.
		int square = 0;
		if( positiveDegrees < 90 )
			square = 1;
		else if( positiveDegrees >= 90 && positiveDegrees < 180 )
			square = 2;
		else if( positiveDegrees >= 180 && positiveDegrees < 270 )
			square = 3;
		else if( positiveDegrees >= 270 )
			square = 4;

		final int height = this.getHeight();
		final int width = this.getWidth();
		// Bounding box of the rotated image. Example: 100x50 at 30 degrees gives 0.5*50 +
		// 0.866*100 = 111 wide and 0.866*50 + 0.5*100 = 93 high, with h = 25.
		final double side1 = (Math.sin( radiansMod90 ) * height + Math.cos( radiansMod90 ) * width);
		final double side2 = (Math.cos( radiansMod90 ) * height + Math.sin( radiansMod90 ) * width);
		double h = 0; // hypotenuse
		int newWidth = 0;
		int newHeight = 0;

		if( square == 1 || square == 3 ) {
			h = Math.sin( radiansMod90 ) * height;
			newWidth = (int)side1;
			newHeight = (int)side2;
		}
		else {
			h = Math.sin( radiansMod90 ) * width;
			newWidth = (int)side2;
			newHeight = (int)side1;
		}

		// Shift applied in the rotated coordinate system so the turned image lands inside the new
		// canvas; for 30 degrees and h = 25 it is (21, 12), drawn at (21, -12).
		int shiftX = (int)(Math.cos( radians ) * h) - (square == 3 || square == 4 ? width : 0);
		int shiftY = (int)(Math.sin( radians ) * h) + (square == 2 || square == 3 ? height : 0);
		BufferedImage newImage = new BufferedImage( newWidth, newHeight, BufferedImage.TYPE_INT_ARGB );

		final Graphics2D g2d = newImage.createGraphics();
		// Because the new image is ARGB, a null background leaves the uncovered corners
		// transparent.
		if( background == null && !newImage.getColorModel().hasAlpha() )
			background = Color.black;
		if( background != null ) {
			g2d.setBackground( background );
			g2d.clearRect( 0, 0, newWidth, newHeight );
		}

		// The rotation must be set on the graphics before drawing, as it turns the coordinate
		// system the shifted image is drawn into.
		g2d.rotate( radians );
		g2d.drawImage( this.image, shiftX, -shiftY, null );
		g2d.dispose();
		this.iReplaceImage( newImage );
	}

	@Override
	public void scale(int dx, int dy) {
		this.scale( dx, dy, false );
	}

	/**
	 * The target size comes from Lib_Graphic.calcResize, which receives the original size and the
	 * requested values; the requested values may be negative but the computed size must be
	 * 1..MAX_PIXEL.
	 */
	@Override
	public void scale(int dx, int dy, boolean fast) {

		Err.ifOutOfBounds( -MAX_PIXEL, MAX_PIXEL, dx );
		Err.ifOutOfBounds( -MAX_PIXEL, MAX_PIXEL, dy );

		final int ox = this.image.getWidth( null );
		final int oy = this.image.getHeight( null );

		final Point n = Lib_Graphic.calcResize( ox, oy, dx, dy );
		Err.ifOutOfBounds( 1, MAX_PIXEL, n.x );
		Err.ifOutOfBounds( 1, MAX_PIXEL, n.y );

		final BufferedImage neu = new BufferedImage( n.x, n.y, BufferedImage.TYPE_INT_ARGB );
		final Graphics2D g2d2 = neu.createGraphics();
		g2d2.drawImage( this.image.getScaledInstance( n.x, n.y, fast ? Image.SCALE_FAST : Image.SCALE_SMOOTH ), 0, 0, null );
		g2d2.dispose();
		this.iReplaceImage( neu );
	}

	// --------------------------------------------------------------------------------
	// --- INTERNE METHODEN -----------------------------------------------------------
	// --------------------------------------------------------------------------------

	private void iReplaceImage(BufferedImage neu) {
		// Disposes the current state before the new image takes its place; every replacing
		// operation ends here.
		this.dispose();
		this.image = neu;
	}

}
