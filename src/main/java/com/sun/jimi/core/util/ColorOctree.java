package com.sun.jimi.core.util;

import com.sun.jimi.util.ExpandableArray;

public final class ColorOctree implements OctreeCallback {
    OctreeNode root;

    // The memory management.
    public ExpandableArray nodePool;
    int poolSize;

    int colorCount = 0;
    protected boolean transparent;

    boolean reducing;
    int levels = 8;
    int maxColors;
    ExpandableArray[] levelNodes;

    /**
     * Constructor of class ColorOctree.
     * @param maxColors The max number of colors.
     */

    public ColorOctree(int maxColors) {
        this.maxColors = maxColors;
        root = new OctreeNode(this);
        levelNodes = new ExpandableArray[8];
        for (int i = 0; i < 8; i++) {
            levelNodes[i] = new ExpandableArray(10, 10);
        }

        nodePool = new ExpandableArray(10);
    }

    /**
     * Allocate a node object.
     * @param callback The callback.
     * @param level The level of the node.
     * @return The node object.
     */

    @Override
    public OctreeNode obtain(OctreeCallback callback, int level) {
        OctreeNode node;

        // poolSize mirrors nodePool's size, so both must change together.
        if (poolSize > 0) {
            // Fetch a node from the pool.
            node = (OctreeNode)nodePool.lastElement();
            nodePool.removeElementAt(poolSize-1);
            poolSize--;

            node.init(callback, level);
        } else {
            node = new OctreeNode(callback, level);
        }

        return node;
    }

    /**
     * A node is no longer being used.
     * @param node The node to release.
     */

    @Override
    public void release(OctreeNode node) {
        OctreeNode.levelCounts[node.level]--;

        // Nodes go back to the pool only while reducing, and the pool never grows past 25;
        // anything else is left to the garbage collector.
        if (reducing && poolSize < 25) {
            // Return the node to the pool.
            nodePool.addElement(node);
            poolSize++;
        }
    }

    /**
     * Add the colors of a row of pixels to the octree.
     * @param pixels The colors in argb format; fully transparent pixels only reserve a palette entry.
     */

    public void addPixels(int pixels[]) {
        for(int i=0;i<pixels.length;i++) {
            // Any pixel with zero alpha counts as transparent, whatever its RGB; the first one
            // permanently takes one palette entry.
            if((pixels[i] & 0xFF000000) == 0) {
                if(!transparent) {
                    transparent = true;
                    maxColors--;

                    // Reserving a palette slot for transparency can push the existing colour count
                    // over the new limit, so reduce at once.
                    if (colorCount > maxColors) {
                        reduce();
                    }
                }
            } else {
                colorCount += root.addColor(pixels[i], levels);
                if (colorCount > maxColors) {
                    reduce();
                }
            }
        }
    }

    /**
     * Perform one step of color reduction on the octree.
     * This method pulls one node off the heap and merges its children into it.
     */

    void reduce() {
        reducing = true;

        OctreeNode node = pollNode();
        // Merging the children removes their colours, but the node itself now stands for one
        // colour, hence the increment.
        colorCount -= node.colorLoss();
        node.reduced = true;
        colorCount++;

        // Once a node at level n is merged, later colours are added only down to depth n+1, so no
        // deeper leaves appear.
        if (node.level < levels-1) {
            levels = node.level+1;
        }
    }

    /**
     * Find the node with the highest weight on the heap.
     * This method polls the nodes at the deepest non-empty level.
     * @return The node with the highest weight at that level.
     */

    public OctreeNode pollNode() {
        OctreeNode poll = null;

        int l;
        // Assumes some level holds a retired node; if every heap is empty the index runs below
        // zero and throws.
        for (l = levels-1; levelNodes[l].size() == 0; l--)
        ;

        ExpandableArray heap = levelNodes[l];

        int size = heap.size();
        if (size > 0) {
            int index = 0;
            poll = (OctreeNode)heap.elementAt(0);

            for (int j = 1; j < size; j++) {
                OctreeNode node = (OctreeNode)heap.elementAt(j);

                // Using >= means a later node with the same weight wins the tie.
                if (node.weight >= poll.weight) {
                    poll = node;
                    index = j;
                }
            }

            heap.removeElementAt(index);
        }

        return poll;
    }

    int fillPalette(byte[] palette) {
        // 1024 bytes is enough for 341 RGB triples, so the tree must not yield more leaves than
        // that.
        byte[] collected = new byte[1024];

        int j = root.collectPalette(collected, 0) / 3;
        // Each palette entry is four bytes (R, G, B, then alpha 255), so palette must hold at
        // least j*4 bytes.
        j = Math.min(j, maxColors);

        int k = 0;
        int m = 0;
        while(k < j*3) {
            palette[m++] = collected[k++];
            palette[m++] = collected[k++];
            palette[m++] = collected[k++];
            palette[m++] = (byte)255;
        }

        // The count includes the transparent entry, which follows the colours and is left as zeros
        // in the palette.
        if(isTransparent()) {
            j++;
        }

        return j;
    }

    public boolean isTransparent() {
        return transparent;
    }

    /**
     * Retire a node to the heap.
     * @param node The node to retire.
     */

    @Override
    public void retire(OctreeNode node) {
        node.retired = true;
        levelNodes[node.level].addElement(node);
    }
}
