/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Supplies, releases and retires the nodes of a colour octree.
 */
package com.sun.jimi.core.util;

public interface OctreeCallback {
	OctreeNode obtain(OctreeCallback callback, int level);

	void release(OctreeNode node);

	/** Called when a node gets its first child, so that it can later be reduced. */
	void retire(OctreeNode node);
}
