/*
 * A shape parameter written through writeProperty as a named shape property, unlike ShapeControl,
 * which writes a control word. It is built either from the parsed name, value and as attributes in
 * afterChildren, or directly by ShapeContainer's default helpers with the type string.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;

public class ShapeProperty extends ShapeParam
{
	public ShapeProperty(RtfDocument parent) throws UpcastException
	{
		super(parent);
	}

	public ShapeProperty(RtfDocument parent, String name, String value, String type)
	{
		super(parent);
		
		this.name = name;
		this.value = value;
		this.type = type;			
	}
	
	
	@Override
	protected void init() throws UpcastException
	{
	}
	
	@Override
	protected String describe()
	{
		return "ShapeProperty";
	}

	@Override
	protected void afterChildren() throws UpcastException
	{
		super.afterChildren();

		this.name = this.getAttributeOrDefault("name", null);
		this.value = this.getAttributeOrDefault("value", null);
		this.type = this.getAttributeOrDefault("as", null);

		// An entry missing its name or value is never registered, and a parent other than a
		// ShapeContainer ignores the element. A registered entry replaces any earlier entry of the
		// same name.
		if(this.name != null && this.value != null && this.getParentGroup() instanceof ShapeContainer)
			((ShapeContainer)this.getParentGroup()).registerParam(this);
	}
	
	@Override
	public void writeElement(Writer strm, int level) throws UpcastException
	{
        try
		{
			// The as type is applied only when the property is written, not when it is parsed.
			super.writeProperty(strm, this.name, this.getFormattedValue());
		}
		catch (IOException e)
		{
			throw new UpcastException(e);
		}
	}
	
	@Override
	protected boolean isLeaf()
	{
		return false;
	}

	@Override
	protected boolean allowsParentSearch()
	{
		return false;
	}
}
