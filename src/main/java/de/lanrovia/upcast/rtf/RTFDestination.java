/*
 * Base class for RTF destinations, objects that consume the tokens of one RTF group and track
 * group depth to know when it ends. Group-open tokens (type 4) raise nestingLevel and group-close
 * tokens (type 5) lower it; processToken returns false once the level drops below 1, which signals
 * the end. A destination can pass tokens to another destination held in its parent field:
 * dispatchToken feeds that one first and detaches it when it reports its end. processTokens pulls
 * normalized tokens from the importer, and the style helpers share the importer's style stack.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.markup.XNode;

import org.w3c.dom.Node;

public class RTFDestination
{
	protected final int baseLevel=0;
	private RTFImporter importer=null;
	/**
	 * Despite the name, this destination receives tokens before this one does; see dispatchToken.
	 */
	private RTFDestination parent=null;
	protected int nestingLevel=0;
	
	public XNode toXNode(Node n) throws UpcastException
	{
		return getImporter().getPipeline().getUpcastDocument().getXNode(n);
	}

	
	public RTFDestination(RTFImporter importer)
	{
		super();
		this.importer=importer;
	}
	
	protected LogSource getLogger()
	{
		if(this.importer != null)
			return this.importer.getLogger();
		throw new IllegalStateException("unconnected logger!!!");
	}

	public boolean processToken(RTFToken token) throws UpcastException
	{
		switch(token.getType())
		{
			case 4:
				this.nestingLevel++;
			break;
			case 5:
				this.nestingLevel--;
				if(this.nestingLevel<1)
				{
					return false;
				}
			break;
			default:
				// A destination token opens a group of its own, so it counts as a level just like
				// a group-open token.
				if(token.isDestination())
					this.nestingLevel++;
			break;
		}
		return true;
	}
	
	protected RTFRTFDest getRootDestination()
	{
		return this.getImporter().getRootDestination();
	}
	
	protected RTFImporter getImporter()
	{
		return this.importer;
	}
	protected UpcastDocument getDoc()
	{
		return this.getImporter().getDoc();
	}
	
	protected RTFTreeBuilder getTreeBuilder()
	{
		return this.getImporter().getTreeBuilder();
	}
	
	protected RTFDestination getParent()
	{
		return this.parent;
	}
	
	protected void setParent(RTFDestination p)
	{
		this.parent=p;
	}
	
	/**
	 * While a delegate is set, every token goes to it and this returns true; once the delegate
	 * returns false it is dropped, and later tokens reach processToken here.
	 */
	public boolean dispatchToken(RTFToken token) throws UpcastException
	{
		if(this.getParent()!=null)
		{
			if(!this.getParent().dispatchToken(token))
			{
				this.setParent(null);
			}
			return true;
		}
		else
		{
			return this.processToken(token);
		}
		
	}

	/**
	 * A group-open token is held back for one step (resend) instead of being sent at once. If the
	 * next token is a destination, the held open is dropped and the destination token keeps its
	 * destination flag; a destination token not directly after an open has its flag cleared. Any
	 * other token gets a synthetic group-open token (4,0) sent ahead of it, and two opens in a row
	 * send the first as a synthetic one.
	 */
	public boolean processTokens(RTFToken firstToken) throws UpcastException
	{
		boolean resend=false;
		if((firstToken==null || this.dispatchToken(firstToken)))
		{
			RTFToken token;
			while((token=this.getImporter().getNextTokenNormalized())!=null)
			{
				if(token.isDestination())
				{
					if(token.isDestination() && resend==false)
					{
						token.setDestination(false);
					}
					resend=false;
					this.dispatchToken(token);
				}
				else
				{
					switch(token.getType())
					{
						case 4:
							if(resend)
							{
								// fake group begin
								this.dispatchToken(new RTFToken(4,0));
							}
							resend=true;
						break;
						default:
							if(resend)
							{
								// fake group begin
								this.dispatchToken(new RTFToken(4,0));
								resend=false;
							}
							// The loop ends only when a dispatch reports the end of this
							// destination or the importer runs out of tokens; both cases return
							// false.
							if(this.dispatchToken(token)==false)
								return false; // destination ended..
						break;
					}
				}
			}
		}
		return false;
	}

	
	/**
	 * Reads raw tokens from depth 1, as if the opening brace were already consumed, until the
	 * matching close; it always returns false so callers can return that as the end of the
	 * destination.
	 */
	public boolean skipGroup(RTFToken entryToken)
	{
		int group=1;
		while(true)
		{
			RTFToken token=this.getImporter().getNextTokenRaw();
			if(token.getType()==4)
			{
				group++;
			}
			else if(token.getType()==5)
			{
				group--;
			}
			if(group<=0)
			{
				break;
			}
			
		}
		return false;
	}


	/**
	 * Walks from the root destination through each getParent link until it reaches this. With a
	 * null filter it returns the destination just before this in the chain; otherwise, the last
	 * one before this whose class name ends with filter. If this is never reached, the last match
	 * is returned, where findAncestorNamed returns null instead.
	 */
	public RTFDestination findAncestor(String filter)
	{
		RTFDestination cur=this.getRootDestination();
		RTFDestination parent=null;
		RTFDestination ret=null;
		while(cur!=null)
		{
			if(this==cur)
			{
				if(filter==null)
				{
					return parent;
				}
				else
				{
					return ret;
				}
			}
			else if(filter!=null && cur.getClass().getName().endsWith(filter))
			{
					ret=cur;
			}
			parent=cur;
			cur=cur.getParent();
		}
		return ret;
	}
	
	protected RTFDestination findAncestorNamed(String filter)
	{
		RTFDestination cur=this.getRootDestination();
		RTFDestination parent=null;
		RTFDestination ret=null;
		while(cur!=null)
		{
			if(this==cur)
			{
				if(filter==null)
				{
					return parent;
				}
				else
				{
					return ret;
				}
			}
			else if(filter!=null && cur.getClass().getName().endsWith(filter))
			{
					ret=cur;
			}
			parent=cur;
			cur=cur.getParent();
		}
		return null;
	}
	
	protected RTFDestination getEnclosing()
	{
		return this.findAncestorNamed(null);
	}
	
	/**
	 * The style records the stack depth after the push.
	 */
	protected void pushStyle(RTFStyle style)
	{
		this.getImporter().getStyleStack().push(style);
		this.getCurrentStyle().setStackDepth(this.getImporter().getStyleStack().size());
	}
	
	protected RTFStyle getCurrentStyle()
	{
		return (RTFStyle)this.getImporter().getStyleStack().peek();
	}
	
	/**
	 * The last style is never popped, so the stack keeps a bottom entry; in that case that style
	 * is returned without being removed.
	 */
	protected RTFStyle popStyle()
	{
		if(this.getImporter().getStyleStack().size()>1)
		{
			return (RTFStyle)this.getImporter().getStyleStack().pop();
		}
		return (RTFStyle)this.getImporter().getStyleStack().peek();
	}

	/**
	 * Prepends each simple class name while walking outward through getEnclosing, so the outermost
	 * comes first and the path ends with a slash, such as "RTFRTFDest/RTFDoDestination/".
	 */
	public String getPath()
	{
		RTFDestination cur=this;
		String path="";
		do
		{
			path=cur.getClass().getName().substring(cur.getClass().getName().lastIndexOf(".")+1)+"/"+path;
			cur=cur.getEnclosing();
		}
		while(cur!=null);
		return path;
	}
	
	protected void logDebug(String msg)
	{
		// Guarded because getPath walks the destination chain for each message.
		if(getLogger().isDebugEnabled())
			getLogger().detail("["+this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1)+"] "+msg+" :: "+getPath());
	}
	public Pipeline getPipeline()
	{
		return this.getImporter().getPipeline();
	}
}
