/*
 * A list group that also records the id of the list group it overrides.
 */
package de.lanrovia.downcast.rtflib.list;

import de.lanrovia.downcast.rtflib.ListTable;
import de.lanrovia.util.sys.HostProperties;

public class ListOverride extends ListGroup {

	/**
	 * This stays -1 until the constructor assigns it.
	 */
	private int listGroupId = -1;

	public ListOverride(ListTable parent, int grpId, int listId) {
		super(parent, grpId);
		listGroupId = listId;
	}

	public final int getListGroupId() {
		return listGroupId;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("List override " + groupId + " (overriding list group " +
			   listGroupId + ") = " + HostProperties.getLineSep());
		// Nine slots, 0 to 8, are always printed, and each missing level is shown as <n/a>.
		for (int j = 0; j < 9; j++) {
			ListLevel lvl = getEntry(j);
			if (lvl != null) {
				buf.append("  " + j + "  " + lvl.toString());
			}
			else {
				buf.append("  " + j + "  " + "<n/a>");
			}
			buf.append(HostProperties.getLineSep());
		}

		return buf.toString();
	}

}
