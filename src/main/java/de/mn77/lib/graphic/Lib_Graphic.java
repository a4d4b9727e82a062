/*
 * Static, stateless helpers for image geometry, colour conversion, mask blending and screen
 * capture. The geometry part reduces aspect ratios, fits sizes to bounds and places an image on a
 * canvas. The colour part converts RGB to and from HSV/HSB, HSL, OKLCH and #hex strings. It also
 * chains RGB → linear sRGB → XYZ → Lab → LCh and back, with Lab lightness kept on a 0–1 scale
 * instead of 0–100. The methods share no state, so they can be called in any order.
 */
package de.mn77.lib.graphic;

import de.mn77.base.MN;
import de.mn77.base.data.constant.ALIGN;
import de.mn77.base.data.constant.position.POSITION;
import de.mn77.base.data.form.FormString;
import de.mn77.base.data.numsys.NumSys_Hex;
import de.mn77.base.data.util.U_Math;
import de.mn77.base.error.Err;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public class Lib_Graphic {

	/**
	 * <p>Simplificate a resolution ratio.</p>
	 *
	 * <p>Example: 640x480 is the same ratio than 4x3.<br />
	 * I search a factor which can be divide xy without modulo.<br />
	 * Every found factor is the maximum resolution, because modulo==0</p>
	 */
	public static Point calcRatio(final int xx, final int yy) {
		Err.ifTooSmall(1, xx);
		Err.ifTooSmall(1, yy);
		final int max = U_Math.max(xx, yy);
		// Counts down from the larger side, so the first common divisor found is the greatest one.
		// For 640x480 that is v=160, giving 4x3. If no divisor above 1 exists (for example 7x5),
		// the input is returned unchanged.
		for(int v = max; v > 1; v--)
			if(xx % v == 0 && yy % v == 0)
				return new Point(xx / v, yy / v);
		// No teiler found. It is the smallest ratio.
		return new Point(xx, yy);
	}

	/**
	 * @param dest_dx is 0, if not available.
	 */
	public static Point calcResize(final int source_dx, final int source_dy, int dest_dx, int dest_dy) {
		// Zero means "no constraint" for that side; with both zero the source size is kept.
		if(dest_dx == 0 && dest_dy == 0)
			return new Point(source_dx, source_dy);
		int nx, ny;
		// Width drives the scale unless it is zero, or it is negative while the height is
		// positive. The other side is then scaled from the source aspect and rounded. For source
		// 800x600 with dest (400,0): nx=400, ny=round(600*400/800)=300.
		if(dest_dx != 0 && !(dest_dx < 0 && dest_dy > 0)) {          // dest.x !=0 and NOT ( x<0 but y>0 )
			nx = Math.abs(dest_dx);
			ny = Math.round((float)source_dy * nx / source_dx);
		}
		else {
			ny = Math.abs(dest_dy);
			nx = Math.round((float)source_dx * ny / source_dy);
		}

		// Recalculate by y, if y falls below a negative bound or exceeds a positive one
		if(dest_dx <= 0 && dest_dy < 0 && ny < Math.abs(dest_dy) || dest_dx > 0 && dest_dy > 0 && ny > Math.abs(dest_dy)) {
			ny = Math.abs(dest_dy);
			nx = Math.round((float)source_dx * ny / source_dy);
		}
		return new Point(nx, ny);
	}

	/**
	 * @param hue Farbton 0 - 360
	 * @param saturation Sättigung 0 - 1
	 * @param value Hellwert 0 - 1
	 */
	public static int[] convertHSBtoRGB(final float hue, final float saturation, final float value) {
		return convertHSVtoRGB(hue, saturation, value);
	}

	/**
	 * @param h Farbton 0 - 360
	 * @param s Sättigung 0 - 1
	 * @param l Hellwert 0 - 1
	 */
	public static int[] convertHSLtoRGB(float h, final float s, final float l) {
		Err.ifOutOfBounds(0, 360, h);
		Err.ifOutOfBounds(0, 1, s);
		Err.ifOutOfBounds(0, 1, l);
		// Normalises hue to 0–1 so the ±1/3 offsets below select the red and blue sectors.
		h /= 360;
		// q and p are the upper and lower channel levels for this lightness and saturation. For
		// h=0, s=1, l=0.5: q=1 and p=0, so r=255, g=0, b=0.
		final float q = l <= 0.5 ? l * (s + 1) : l + s - l * s;
		final float p = l * 2 - q;
		final int r = Math.round(255 * hueToRGB(p, q, h + 1f / 3));
		final int g = Math.round(255 * hueToRGB(p, q, h));
		final int b = Math.round(255 * hueToRGB(p, q, h - 1f / 3));
		return new int[]{r, g, b};
	}

	/**
	 * @param hue Farbton 0 - 360
	 * @param saturation Sättigung 0 - 1
	 * @param value Helligkeit 0 - 1
	 */
	public static int[] convertHSVtoRGB(final float hue, final float saturation, final float value) {
		Err.ifOutOfBounds(0, 360, hue);
		Err.ifOutOfBounds(0, 1, saturation);
		Err.ifOutOfBounds(0, 1, value);
		// AWT expects hue as a 0–1 fraction, so degrees are divided by 360.
		final Color c = Color.getHSBColor(hue / 360, saturation, value);
		return new int[]{c.getRed(), c.getGreen(), c.getBlue()};
	}

	public static double[] convertLABtoLCH(final double l, final double a, final double b) {
		final double c = Math.sqrt(a * a + b * b);
		double h = Math.toDegrees(Math.atan2(b, a));
		// atan2 returns -180..180 degrees; negative angles are shifted to 0..360. For example a=0,
		// b=-1 gives -90, which becomes 270.
		if(h < 0)
			h += 360;
		return new double[]{l, c, h};
	}

	/**
	 * @param l should be between 0 and 1
	 * @param a
	 * @param b
	 */
	public static double[] convertCIELABtoCIEXYZ(final double l, final double a, final double b) {
		// Lightness is given on 0–1, so it is scaled by 100 before the standard CIE inverse. Below
		// the 0.008856 threshold the linear segment is undone instead of the cube.
		double y = (l * 100.0 + 16.0) / 116.0;
		double x = a / 500.0 + y;
		double z = y - b / 200.0;
		x = Math.pow(x, 3) > 0.008856 ? Math.pow(x, 3) : (x - 16.0 / 116) / 7.787;
		y = Math.pow(y, 3) > 0.008856 ? Math.pow(y, 3) : (y - 16.0 / 116) / 7.787;
		z = Math.pow(z, 3) > 0.008856 ? Math.pow(z, 3) : (z - 16.0 / 116) / 7.787;
		// D65
		final double Xn = 0.95047;
		final double Yn = 1.0;
		final double Zn = 1.08883;
		// Scales the normalised values by the D65 white point back to absolute XYZ.
		x *= Xn;
		y *= Yn;
		z *= Zn;
		return new double[]{x, y, z};
	}

	/**
	 * Normaler CIELAB (Berechnung)
	 * @param l 0.0 to 1.0
	 * @param c 0.0 to ~132 (theoretical maximum)
	 * @param h 0.0 to 360.0
	 */
	public static double[] convertLCHtoLAB(final double l, final double c, final double h) {
		final double a = c * Math.cos(Math.toRadians(h));
		final double b = c * Math.sin(Math.toRadians(h));
		return new double[]{l, a, b};
	}

	/**
	 * Normaler CIELCH
	 * @param l 0.0 to 1.0
	 * @param c 0.0 to ~132 (theoretical maximum)
	 * @param h 0.0 to 360.0
	 */
	public static int[] convertCIELCHtoRGB(final double l, final double c, final double h) {
		final double[] lab = convertLCHtoLAB(l, c, h);
		final double[] xyz = convertCIELABtoCIEXYZ(lab[0], lab[1], lab[2]);
		return convertCIEXYZtoRGB(xyz[0], xyz[1], xyz[2]);
	}

	/**
	 * Moderner Farbraum.
	 * @param l 0.0 to ~1
	 * @param c 0.0 to 0.5
	 * @param h 0.0 to 360.0
	 */
	public static int[] convertOKLCHtoRGB(final double l, final double c, final double h) {
		final double[] lch = U_OKLCH.oklchToRgb(l, c, h);
		// Each of the three returned components is scaled by 255 and rounded; no clamping is done
		// here.
		return new int[]{(int)Math.round(lch[0] * 255), (int)Math.round(lch[1] * 255), (int)Math.round(lch[2] * 255)};
	}

	/**
	 * Deprecated, use convertRGBtoHSV.
	 * @return h (Farbton 0 - 360), s (Sättigung 0 - 1), v (Helligkeit 0 - 1)
	 */

	public static float[] convertRGBtoHSB(final int r, final int g, final int b) {
		return convertRGBtoHSV(r, g, b);
	}

	/**
	 * @return h (Farbton 0 - 360), s (Sättigung 0 - 1), l (Helligkeit 0 - 1)
	 */
	public static float[] convertRGBtoHSL(final int r, final int g, final int b) {
		final float ir = r / 255f;
		final float ig = g / 255f;
		final float ib = b / 255f;
		final float min = U_Math.min(ir, ig, ib);
		final float max = U_Math.max(ir, ig, ib);
		final float maxmin = max - min;
		final float l = (max + min) / 2;
		float h = 0;
		float s = 0;
		if(maxmin != 0) {
			// Saturation divides by the sum or by its complement, depending on which half the
			// lightness lies in.
			s = l < 0.5 ? maxmin / (max + min) : maxmin / (2 - max - min);
			// Each d value is a channel's distance from the max, mapped into one sixth of the hue
			// circle. Pure red (255,0,0) gives dr=0.5, dg=db≈0.667, so h=db−dg=0 and the result is
			// (0, 1, 0.5).
			final float dr = ((max - ir) / 6 + maxmin / 2) / maxmin;
			final float dg = ((max - ig) / 6 + maxmin / 2) / maxmin;
			final float db = ((max - ib) / 6 + maxmin / 2) / maxmin;
			if(ir == max)
				h = db - dg;
			else if(ig == max)
				h = 1f / 3 + dr - db;
			else if(ib == max)
				h = 2f / 3 + dg - dr;
			// Wraps the hue back into 0–1 before converting it to degrees.
			if(h < 0)
				h += 1;
			if(h > 1)
				h -= 1;
		}
		return new float[]{h * 360f, s, l};
	}

	/**
	 * Wrapper of the Java-AWT-Color-function!
	 * @return Farbton 0 - 360f, Sättigung 0 - 1, Helligkeit 0 - 1
	 */
	public static float[] convertRGBtoHSV(final int r, final int g, final int b) {
		Err.ifOutOfBounds(0, 255, r);
		Err.ifOutOfBounds(0, 255, g);
		Err.ifOutOfBounds(0, 255, b);
		// AWT returns hue as a 0–1 fraction; only that element is converted to degrees, and
		// saturation and brightness stay 0–1.
		final float[] f = Color.RGBtoHSB(r, g, b, null);
		f[0] *= 360;
		return f;
	}

	/**
	 * l, c, h
	 * => 0 to 1, any positive, 0 to 360
	 */
	public static double[] convertRGBtoCIELCH(final int r, final int g, final int b) {
		final double[] xyz = convertRGBtoCIEXYZ(r, g, b);
		final double[] lab = convertXYZtoCIELAB(xyz[0], xyz[1], xyz[2]);
		return convertLABtoLCH(lab[0], lab[1], lab[2]);
	}

	/**
	 * @param r 0 - 255
	 * @param g 0 - 255
	 * @param b 0 - 255
	 * @return the color values 0 to 1!
	 * h is Degrees!
	 */
	public static double[] convertRGBtoOKLCH(final int r, final int g, final int b) {
		final double dr = r / 255f;
		final double dg = g / 255f;
		final double db = b / 255f;
		return U_OKLCH.rgbToOklch(dr, dg, db);
	}

	/**
	 * Triviale Berechnung.
	 * 0 - 255 to 0 - 1
	 */
	public static double[] convertRGBtoCIEXYZ(final int r, final int g, final int b) {
		double R = r / 255.0;
		double G = g / 255.0;
		double B = b / 255.0;
		// Removes the sRGB gamma curve: values up to 0.04045 are on the linear segment and use a
		// plain division by 12.92.
		R = R > 0.04045 ? Math.pow((R + 0.055) / 1.055, 2.4) : R / 12.92;
		G = G > 0.04045 ? Math.pow((G + 0.055) / 1.055, 2.4) : G / 12.92;
		B = B > 0.04045 ? Math.pow((B + 0.055) / 1.055, 2.4) : B / 12.92;
		// Linear sRGB to XYZ matrix for the D65 white point. White (255,255,255) gives Y=1.
		final double X = R * 0.4124564 + G * 0.3575761 + B * 0.1804375;
		final double Y = R * 0.2126729 + G * 0.7151522 + B * 0.0721750;
		final double Z = R * 0.0193339 + G * 0.1191920 + B * 0.9503041;
		return new double[]{X, Y, Z};
	}

	/**
	 * Enter x, y, z between 0 and 1, the resulting l is between 0 and 1 too.
	 */
	public static double[] convertXYZtoCIELAB(double x, double y, double z) {
		final double Xn = 0.95047;
		final double Yn = 1.0;
		final double Zn = 1.08883;
		x /= Xn;
		y /= Yn;
		z /= Zn;
		// Cube root above the CIE threshold, and the linear segment below it, so very dark colours
		// stay continuous.
		x = x > 0.008856 ? Math.cbrt(x) : (7.787 * x + 16.0 / 116);
		y = y > 0.008856 ? Math.cbrt(y) : (7.787 * y + 16.0 / 116);
		z = z > 0.008856 ? Math.cbrt(z) : (7.787 * z + 16.0 / 116);
		// L is divided by 100 to keep it on the 0–1 scale the rest of the class uses.
		final double l = (116.0 * y - 16.0) / 100;
		final double a = 500.0 * (x - y);
		final double b = 200.0 * (y - z);
		return new double[]{l, a, b};
	}

	/**
	 * Enter xyz between 0 and 1! The results are clipped to 0 - 255.
	 */
	public static int[] convertCIEXYZtoRGB(double x, double y, double z) {
		double r = 3.2404542 * x - 1.5371385 * y - 0.4985314 * z;
		double g = -0.9692660 * x + 1.8760108 * y + 0.0415560 * z;
		double b = 0.0556434 * x - 0.2040259 * y + 1.0572252 * z;
		// Reapplies the sRGB gamma. Out-of-gamut negative or above-1 values are only clamped
		// afterwards, in the rounding step.
		r = r > 0.0031308 ? 1.055 * Math.pow(r, 1 / 2.4) - 0.055 : 12.92 * r;
		g = g > 0.0031308 ? 1.055 * Math.pow(g, 1 / 2.4) - 0.055 : 12.92 * g;
		b = b > 0.0031308 ? 1.055 * Math.pow(b, 1 / 2.4) - 0.055 : 12.92 * b;
		final int xr = (int)Math.round(Math.min(Math.max(r, 0.0), 1.0) * 255);
		final int xg = (int)Math.round(Math.min(Math.max(g, 0.0), 1.0) * 255);
		final int xb = (int)Math.round(Math.min(Math.max(b, 0.0), 1.0) * 255);
		return new int[]{xr, xg, xb};
	}

	@Deprecated
	public static int[] int2rgb(int rgb) {
		// Decodes with base 256, as rgb2int encodes.
		final int b = rgb / 256 / 256;
		rgb = rgb - b * 256 * 256;
		final int g = rgb / 256;
		rgb = rgb - g * 256;
		final int r = rgb;
		return new int[]{r, g, b};
	}

	public static I_Image mask(final I_Image image1, final I_Image image2, final I_Image maske) {
		final int breite = image1.getWidth();
		final int hoehe = image1.getHeight();
		// The second image and the mask must match the first image's width and height.
		Err.ifNot(breite, image2.getWidth());
		Err.ifNot(hoehe, image2.getHeight());
		Err.ifNot(breite, maske.getWidth());
		Err.ifNot(hoehe, maske.getHeight());

		final WritableRaster raster1 = image1.getImage().getRaster();
		final WritableRaster raster2 = image2.getImage().getRaster();
		final WritableRaster raster3 = maske.getImage().getRaster();
		// The result is a new RGB image; the three inputs are only read.
		final BufferedImage ergbuffi = new BufferedImage(breite, hoehe, BufferedImage.TYPE_INT_RGB);
		final WritableRaster raster4 = ergbuffi.getRaster();

		final int[] pixel1rgb = new int[4];
		final int[] pixel2rgb = new int[4];
		final int[] pixel3rgb = new int[4];
		final int[] pixel4rgb = new int[4];
		for(int y = 0; y < hoehe; y++)
			for(int x = 0; x < breite; x++) {
				raster1.getPixel(x, y, pixel1rgb);
				raster2.getPixel(x, y, pixel2rgb);
				raster3.getPixel(x, y, pixel3rgb);
				final double anteil_r = pixel3rgb[0] / 255.0; //2D: RGB + Alpha
				final double anteil_g = pixel3rgb[1] / 255.0;
				final double anteil_b = pixel3rgb[2] / 255.0;
				final double anteil_a = pixel3rgb[3] / 255.0;
				// Per-channel linear blend: a mask value of 255 takes image1, 0 takes image2. With
				// p1=200, p2=100 and mask 51 (0.2): 40+80=120, truncated by the cast.
				pixel4rgb[0] = (int)(pixel1rgb[0] * anteil_r + pixel2rgb[0] * (1 - anteil_r));
				pixel4rgb[1] = (int)(pixel1rgb[1] * anteil_g + pixel2rgb[1] * (1 - anteil_g));
				pixel4rgb[2] = (int)(pixel1rgb[2] * anteil_b + pixel2rgb[2] * (1 - anteil_b));
				pixel4rgb[3] = (int)(pixel1rgb[3] * anteil_a + pixel2rgb[3] * (1 - anteil_a));
				raster4.setPixel(x, y, pixel4rgb);
			}

		return new MImage(ergbuffi);
	}

	public static Point position(final int canvas_dx, final int canvas_dy, final int image_dx, final int image_dy, final POSITION position) {
		// The free space on each axis is negative when the image is larger than the canvas, which
		// yields negative offsets.
		final int diff_x = canvas_dx - image_dx;
		final int diff_y = canvas_dy - image_dy;
		int result_x = 0;
		int result_y = 0;
		if(MN.or(position, POSITION.LEFT, POSITION.TOP_LEFT, POSITION.BOTTOM_LEFT))
			result_x = 0;
		if(MN.or(position, POSITION.TOP, POSITION.CENTER, POSITION.BOTTOM))
			result_x = diff_x / 2;
		if(MN.or(position, POSITION.RIGHT, POSITION.TOP_RIGHT, POSITION.BOTTOM_RIGHT))
			result_x = diff_x;
		if(MN.or(position, POSITION.TOP_LEFT, POSITION.TOP, POSITION.TOP_RIGHT))
			result_y = 0;
		if(MN.or(position, POSITION.LEFT, POSITION.CENTER, POSITION.RIGHT))
			result_y = diff_y / 2;
		if(MN.or(position, POSITION.BOTTOM_LEFT, POSITION.BOTTOM, POSITION.BOTTOM_RIGHT))
			result_y = diff_y;

		return new Point(result_x, result_y);
	}

	@Deprecated
	public static int rgb2int(final int r, final int g, final int b) {
		return r + 256 * g + 65536 * b;
	}

	public static I_Image screenshot() {
		BufferedImage bi = null;
		try {
			final Robot robot = new Robot();
			// Captures a rectangle the size of the default toolkit's screen, starting at the
			// origin. The Robot constructor can throw AWTException or HeadlessException when no
			// display is available.
			bi = robot.createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
		} catch(final HeadlessException e) {
			Err.wrap(e);
		} catch(final AWTException e) {
			Err.wrap(e);
		}
		return new MImage(bi);
	}

	/**
	 * Resize Verhältnis (scale)
	 * Finded a ratio for max_xy as wie_xy
	 */
	public static Point verhaeltnis(int max_x, final int max_y, final int wie_x, final int wie_y) {
		Err.ifTooSmall(1, max_x);
		Err.ifTooSmall(1, max_y);
		Err.ifTooSmall(1, wie_x);
		Err.ifTooSmall(1, wie_y);
		final Point v = calcRatio(wie_x, wie_y);
		// Shrinks the width until it is a multiple of the reduced ratio's x and the matching
		// height fits max_y. For max 100x100 and 16x9 the loop stops at 96, giving 96x54.
		while(max_x > 0 && (max_x % v.x != 0 || max_x * v.y % v.x != 0 || max_x * v.y / v.x > max_y))
			max_x--;
		return new Point(max_x, max_x * v.y / v.x);
	}

	/**
	 * m1 is the low level and m2 the high level. h is wrapped into 0–1, then the function rises
	 * over the first sixth, holds up to one half, falls until two thirds, and stays low after
	 * that.
	 */
	private static float hueToRGB(final float m1, final float m2, float h) {
		if(h < 0)
			h += 1;
		if(h > 1)
			h -= 1;
		if(h * 6 < 1)
			return m1 + (m2 - m1) * h * 6;
		if(h * 2 < 1)
			return m2;
		if(h * 3 < 2)
			return m1 + (m2 - m1) * (2f / 3 - h) * 6;
		return m1;
	}

	/**
	 * @param html #RGB or #RRGGBB
	 * @return The rgb-values in an array.
	 */
	public static int[] convertHTMLtoRGB(final String html) {
		// A null string throws NullPointerException here, and non-hex digits later make
		// Integer.parseInt throw NumberFormatException.
		if(html.length() != 7 && html.length() != 4 || html.charAt(0) != '#')
			throw new RuntimeException("Invalid html color");
		int r = 0;
		int g = 0;
		int b = 0;
		if(html.length() == 7) {
			r = Integer.parseInt(html.substring(1, 3), 16);
			g = Integer.parseInt(html.substring(3, 5), 16);
			b = Integer.parseInt(html.substring(5, 7), 16);
		}
		else {
			r = Integer.parseInt(html.substring(1, 2), 16);
			// Short form doubles each digit via d*16+d: "#f80" gives 255, 136, 0.
			r = r * 16 + r;
			g = Integer.parseInt(html.substring(2, 3), 16);
			g = g * 16 + g;
			b = Integer.parseInt(html.substring(3, 4), 16);
			b = b * 16 + b;
		}
		return new int[]{r, g, b};
	}

	/**
	 * @return #RRGGBB
	 * Lowercase
	 */
	public static String convertRGBtoHTML(final int red, final int green, final int blue) {
		final StringBuilder sb = new StringBuilder();
		sb.append("#");
		// Each channel becomes a hex string padded with '0' on the left to two characters, so 8
		// becomes "08".
		sb.append(FormString.width(NumSys_Hex.toHex(red), 2, '0', ALIGN.RIGHT, false));
		sb.append(FormString.width(NumSys_Hex.toHex(green), 2, '0', ALIGN.RIGHT, false));
		sb.append(FormString.width(NumSys_Hex.toHex(blue), 2, '0', ALIGN.RIGHT, false));
		return sb.toString().toLowerCase();
	}
}
