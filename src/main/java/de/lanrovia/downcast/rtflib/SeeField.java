/*
 * Writes an inline element as an RTF txe group that wraps its children and their bookmark marks.
 * The whole group is enclosed in change-revision markers taken from getChangeRevision. The
 * revision start is written before the group opens and the revision end after it closes, which
 * keeps the markup nested; an IOException is rethrown as UpcastException.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;

public class SeeField extends Inline
{
	public SeeField(RtfDocument parent) throws UpcastException
	{
		super(parent);
	}

	@Override
	protected void init() throws UpcastException
	{
		this.setFrame(new StyleProps(this.getDocument(), this, true));
	}

	@Override
	protected String describe()
	{
		return "See";
	}

	@Override
	public void writeElement(Writer strm, int level) throws UpcastException
	{
        this.enterRender();
		
		// The same stamp goes to both the start and end writes, so the two markers match.
		RevisionStamp ri = this.getChangeRevision();
		
	    try
		{
	        this.writeRevision(strm, ri, true);
	        
	    	this.openGroup(strm);
			this.writeControlWord(strm, "txe");

	        this.writeBookmarkMarks(strm, level, true);
			this.writeChildren(strm, level);
	        this.writeBookmarkMarks(strm, level, false);
	        
			this.closeGroup(strm);
			
			this.writeRevisionEnd(strm, ri, true);
		}
		catch(IOException e)
		{
	    	throw new UpcastException(e);
		}
		
	    this.exitRender();
	}
}
