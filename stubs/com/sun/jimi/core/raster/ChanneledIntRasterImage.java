/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Int raster that is written channel by channel.
 */
package com.sun.jimi.core.raster;

public interface ChanneledIntRasterImage extends IntRasterImage {
}
