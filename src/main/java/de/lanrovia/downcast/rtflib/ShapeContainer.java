/*
 * Base for shape elements that collect named RTF shape parameters in a map before writing them.
 * Child ShapeProperty and ShapeControl elements register themselves when parsed. Subclasses then
 * ask the four factory helpers for defaults, which return the registered entry if the name is
 * already present, and register what they get back. writeParams finally writes every entry.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;

public abstract class ShapeContainer extends Element2
{
	/**
	 * Keyed by parameter name, so registering a second parameter with the same name replaces the
	 * first. Entries stay after rendering, so a second render returns the values from the first.
	 */
	protected HashMap<String, ShapeParam> shapeParams = new HashMap<String, ShapeParam>();

	public ShapeContainer(RtfDocument parent) throws UpcastException
	{
		super(parent);
	}

	public void registerParam(ShapeParam s)
	{
		this.shapeParams.put(s.name, s);
	}

	// an explicitly registered parameter of the same name takes precedence over the default
	protected ShapeParam stringProperty(String name, String val)
	{
		if(this.shapeParams.containsKey(name)) return (ShapeParam)this.shapeParams.get(name);
		
		return new ShapeProperty(this.getDocument(), name, val, "string");
	}

	/**
	 * The long value is stored as decimal text with the type string, so getFormattedValue emits it
	 * unchanged.
	 */
	protected ShapeParam longProperty(String name, long val)
	{
		if(this.shapeParams.containsKey(name)) return (ShapeParam)this.shapeParams.get(name);
		
		return new ShapeProperty(this.getDocument(), name, Long.toString(val), "string");
	}

	/**
	 * The Property helpers build ShapeProperty entries and the Param helpers build ShapeControl
	 * entries; the two differ only in the form they are written in.
	 */
	protected ShapeParam stringParam(String name, String val)
	{
		if(this.shapeParams.containsKey(name)) return (ShapeParam)this.shapeParams.get(name);
		
		return new ShapeControl(this.getDocument(), name, val, "string");
	}

	protected ShapeParam longParam(String name, long val)
	{
		if(this.shapeParams.containsKey(name)) return (ShapeParam)this.shapeParams.get(name);
		
		return new ShapeControl(this.getDocument(), name, Long.toString(val), "string");
	}

	@Override
	protected boolean isLeaf()
	{
		return false;
	}

	@Override
	protected boolean allowsParentSearch()
	{
		return true;
	}

	protected void writeParams(Writer strm, int level) throws UpcastException
	{
		// HashMap iteration order is unspecified, so the parameters come out in no fixed order.
		for(Iterator it = this.shapeParams.keySet().iterator(); it.hasNext();)
		{
			ShapeParam p = (ShapeParam)this.shapeParams.get((String)it.next());
			
			p.writeElement(strm, level);
		}
	}

	@Override
	public ShapeParam appendShapeProperty() throws UpcastException
	{
		return (ShapeParam)super.addChild((Element2)new ShapeProperty(super.getDocument()));
	}

	@Override
	public ShapeParam appendShapeControl() throws UpcastException
	{
		return (ShapeParam)super.addChild((Element2)new ShapeControl(super.getDocument()));
	}
}
