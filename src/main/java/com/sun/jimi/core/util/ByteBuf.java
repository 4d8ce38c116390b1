/*
 * Pairs a stored size with a byte array whose length is numBlocks.
 */
package com.sun.jimi.core.util;

class ByteBuf {
    int size;
    byte[] data;

    ByteBuf(int size, int numBlocks) {
        this.size = size;
        data = new byte[numBlocks];
    }
}
