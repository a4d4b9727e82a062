/*
 * Extends I_Image with editing operations: placing another image at a POSITION anchor with
 * optional offsets, colour, brightness, contrast, gamma and alpha changes, cutting, scaling,
 * distorting, flipping and rotating. None of them returns a value, and several come as overloads
 * with fewer parameters, such as cut from two up to six arguments.
 */
package de.mn77.lib.graphic;

import de.mn77.base.data.constant.position.POSITION;

import java.awt.Color;

public interface I_ImageX extends I_Image {

	void add( I_Image image, POSITION position );

	void add( I_Image image, POSITION position, int offset_x, int offset_y );

	void alphaToColor( int red, int green, int blue );

	void brightness( int percent );

	void colorToAlpha( int red, int green, int blue );

	void colorToAlpha( int red, int green, int blue, int variance, boolean force );

	void contrast( int percent );

	/**
	 * Narrowing the return type lets a copy be edited with these operations without a cast.
	 */
	@Override
	I_ImageX copy();

	void cut( int dx, int dy );

	void cut( int dx, int dy, POSITION position );

	void cut( int dx, int dy, POSITION position, Color background );

	void cut( int dx, int dy, POSITION position, int offset_x, int offset_y, Color background );

	void distort( int dx, int dy );

	void distort( int dx, int dy, boolean fast );

	void dynamicGradient( int x, int y, int width, int height );

	void flipX();

	void flipY();

	void gamma( double gamma );

	void grayscale();

	void hsl( int hue, int saturation, int lightness );

	void hsv( int hue, int saturation, int value );

	void negative();

	void removeAlpha( int red, int green, int blue );

	void removeAlpha( int red, int green, int blue, int variance, boolean force );

	void rgb( int red, int green, int blue );

	void rotate( double degree );

	void rotate( double degree, Color background );

	void scale( int dx, int dy );

	void scale( int dx, int dy, boolean fast );

}
