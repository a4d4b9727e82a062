/*
 * Nine anchor points of a three by three grid, listed row by row from top left.
 */
package de.mn77.base.data.constant.position;

public enum POSITION {
	TOP_LEFT, TOP, TOP_RIGHT, LEFT, CENTER, RIGHT, BOTTOM_LEFT, BOTTOM, BOTTOM_RIGHT
}
