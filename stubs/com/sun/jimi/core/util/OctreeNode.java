/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Node of a colour octree: sums the colours added through it; the bit of each channel at its
 * level picks the child. A node is a leaf when it has no children or was reduced.
 */
package com.sun.jimi.core.util;

public class OctreeNode {
	static int[] levelCounts = new int[8];

	OctreeCallback callback;
	int level;
	int weight;
	boolean reduced;
	boolean retired;
	private long red, green, blue;
	private OctreeNode[] children = new OctreeNode[8];

	OctreeNode(OctreeCallback callback) {
		this(callback, 0);
	}

	OctreeNode(OctreeCallback callback, int level) {
		init(callback, level);
	}

	void init(OctreeCallback callback, int level) {
		this.callback = callback;
		this.level = level;
		weight = 0;
		reduced = false;
		retired = false;
		red = green = blue = 0;
		children = new OctreeNode[8];
		levelCounts[level]++;
	}

	private boolean isLeaf() {
		if (reduced)
			return true;
		for (OctreeNode child : children)
			if (child != null)
				return false;
		return true;
	}

	/** Adds a colour; returns 1 if it made a new leaf, else 0. */
	int addColor(int argb, int levels) {
		int r = argb >> 16 & 0xff, g = argb >> 8 & 0xff, b = argb & 0xff;
		weight++;
		red += r;
		green += g;
		blue += b;
		if (reduced || level >= levels - 1)
			return weight == 1 ? 1 : 0;
		int bit = 7 - level;
		int index = (r >> bit & 1) << 2 | (g >> bit & 1) << 1 | (b >> bit & 1);
		if (children[index] == null) {
			children[index] = callback.obtain(callback, level + 1);
			if (!retired)
				callback.retire(this);
		}
		return children[index].addColor(argb, levels);
	}

	/** Merges the children into this node; returns the number of leaves removed. */
	int colorLoss() {
		int lost = 0;
		for (int i = 0; i < 8; i++) {
			if (children[i] != null) {
				lost += children[i].isLeaf() ? 1 : children[i].colorLoss();
				callback.release(children[i]);
				children[i] = null;
			}
		}
		return lost;
	}

	/** Writes the mean colour of every leaf as R, G, B from offset on; returns the end offset. */
	int collectPalette(byte[] palette, int offset) {
		if (isLeaf()) {
			if (weight > 0) {
				palette[offset++] = (byte) (red / weight);
				palette[offset++] = (byte) (green / weight);
				palette[offset++] = (byte) (blue / weight);
			}
			return offset;
		}
		for (OctreeNode child : children)
			if (child != null)
				offset = child.collectPalette(palette, offset);
		return offset;
	}
}
