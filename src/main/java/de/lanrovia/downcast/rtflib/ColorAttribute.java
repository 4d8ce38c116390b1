package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.style.val.CSSColorValue;

import java.io.IOException;
import java.io.Writer;

/**
 * A style property that holds a color value.
 */
public class ColorAttribute extends RtfProperty {
	/**
	 * Copies the passed property for the given owner and property id.
	 *
	 * @param d Original property.
	 */
	private ColorAttribute(Element2 owner, int id, RtfProperty d) {
		// The value must be a CSSColorValue, otherwise the cast throws ClassCastException.
		this(owner, id, (CSSColorValue)d.getValue(), d.isInherited());
	}

	@Override
	public RtfProperty copyWithProperty(Element2 newOwner, int id) {
		return new ColorAttribute(newOwner, id, this);
	}

	/**
	 * Calls the super class constructor with the given value arguments.
	 *
	 * @param owner the owning element
	 * @param id the property id
	 * @param v the color value
	 * @param inherit whether the value is inherited
	 *
	 * @see RtfProperty
	 */
	public ColorAttribute(Element2 owner, int id, CSSColorValue v, boolean inherit) {
		super(owner, id, v, null, inherit);
	}
	
	/**
	 * Method for equality comparison.
	 * @param e The object to compare with this instance.
	 * @return True if the other object is a color attribute with an equal color value, false otherwise.
	 */
	@Override
	public boolean equals(Object e) {
		if (e instanceof ColorAttribute) {
			// Only the color values are compared, not the id, owner or inherited flag; hashCode is
			// not overridden to match.
			return ((CSSColorValue)((ColorAttribute)e).getValue()).equals(this.getColorValue());
		} else {
			return false;
		}
	}
	
	/** Returns the index of this color in the document's color table. */
	public int getColorTableIndex() {
		// Looks up this color in the document's color table and returns its index.
		return this.getDocument().getColorTable().indexOfColor((CSSColorValue)this.getValue());
	}
	
	/** Writes the red, green and blue components of this color. */
	public void writeColor(Writer out) throws IOException {
		// The three components are written in the order red, green, blue.
		this.getOwner().writeControlLong(out, "red", this.getColorValue().red());
		this.getOwner().writeControlLong(out, "green", this.getColorValue().green());
		this.getOwner().writeControlLong(out, "blue", this.getColorValue().blue());
	}
}
