/*
 * Handles a drawing-object group that starts with token type 412. Under a PictureGoalDestination
 * ancestor the whole group is skipped; otherwise nesting starts at 1, and each group open and
 * close pushes and pops the current style. Picture and object tokens, and any other destination,
 * go to a PictDest, ObjectDest or GroupHandler delegate; the remaining tokens update the current
 * style, and each change is reported to the tree builder.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

public class RTFDoDestination extends RTFDestination
{
	public RTFDoDestination(RTFImporter importer)
	{
		super(importer);
 	}
	
	public boolean processToken(RTFToken token) throws UpcastException
	{
		switch(token.getType())
		{
			case 4:
				this.pushStyle(this.getCurrentStyle());
				this.nestingLevel++;
				logDebug("incrementing nesting dodest "+this.nestingLevel);
			break;
			case 5:
				this.nestingLevel--;
				this.popStyle();
				logDebug("decrementing nesting dodest "+this.nestingLevel);
				if(this.nestingLevel<1)
				{
					logDebug("<<");
					return false;
				}
			break;
			case 404:
				this.setParent(new PictDest(this.getImporter()));
				// The starting token is dispatched again so the new delegate sees it too.
				return this.dispatchToken(token);
			case 413:
				{
					this.setParent(new ObjectDest(this.getImporter()));
					return this.dispatchToken(token);
				}
			case 412:
				if(this.findAncestorNamed(PictureGoalDestination.class.getName())!=null)
				{
					getLogger().debug("skipping {\\do ...} destination as it is within a shprslt: "+this.getPath());
					// skipGroup consumes the rest of the group and returns false, which ends this
					// destination.
					return this.skipGroup(token);					
				}
				else
				{
					getLogger().debug("processing {\\do ...} destination in context: "+this.getPath());
					this.nestingLevel=1;
					this.pushStyle(this.getCurrentStyle());
					logDebug(">>");
				}
			break;
			default:
				if(token.isDestination())
				{
					this.setParent(new GroupHandler(this.getImporter()));
					return this.dispatchToken(token);
				}
				else
				{
					switch(token.getType())
					{
						default:
							if(this.getCurrentStyle().processToken(token))
							{
								// The tree builder is told only when the style reports that it
								// handled the token.
								this.getTreeBuilder().tell(36);
							}
						return true;
					}
				}			
		}
		return true;
	}
}
