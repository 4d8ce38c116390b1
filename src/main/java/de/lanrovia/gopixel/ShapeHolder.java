/*
 * Holds an AWT Shape together with x and y offsets.
 */
package de.lanrovia.gopixel;

import java.awt.Shape;

public class ShapeHolder {

	protected Shape shape=null;
	protected double offsetX, offsetY;
}
