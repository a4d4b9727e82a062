/*
 * Horizontal alignment that FormString.width uses; RIGHT pads on the left and keeps the end when
 * cutting.
 */
package de.mn77.base.data.constant;

public enum ALIGN {
	LEFT, RIGHT
}
