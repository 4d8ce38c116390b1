/*
 * A shape parameter written as an RTF control word with a value rather than as a named shape
 * property. It is built either from the parsed name, value and as attributes, read in
 * afterChildren, or directly through the four-argument constructor that ShapeContainer's default
 * helpers use.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;

public class ShapeControl extends ShapeParam
{
	public ShapeControl(RtfDocument parent) throws UpcastException
	{
		super(parent);
	}

	public ShapeControl(RtfDocument parent, String name, String value, String type)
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
		return "ShapeControl";
	}

	@Override
	protected void afterChildren() throws UpcastException
	{
		super.afterChildren();

		this.name = this.getAttributeOrDefault("name", null);
		this.value = this.getAttributeOrDefault("value", null);
		this.type = this.getAttributeOrDefault("as", null);

		// Only a complete parameter, with both a name and a value, is registered, and only when
		// its parent is a ShapeContainer. Any other element stays in the tree but never enters the
		// container's map.
		if(this.name != null && this.value != null && this.getParentGroup() instanceof ShapeContainer)
			((ShapeContainer)this.getParentGroup()).registerParam(this);
	}
	
	@Override
	public void writeElement(Writer strm, int level) throws UpcastException
	{
        try
		{
			// The value passes through getFormattedValue, so the as type decides how it is
			// converted.
			super.writeControl(strm, this.name, this.getFormattedValue());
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
