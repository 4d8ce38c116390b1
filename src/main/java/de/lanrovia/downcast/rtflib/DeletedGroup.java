/*
 * Inline group labelled "Deleted" in descriptions; it adds nothing beyond Inline's own
 * initialization.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

public class DeletedGroup extends Inline{
	
	public DeletedGroup(RtfDocument para) throws UpcastException {
		super(para);
	}
	
	@Override
	protected void init() throws UpcastException {
		super.init();
	}

	@Override
	protected String describe() {
		return "Deleted";
	}
}
