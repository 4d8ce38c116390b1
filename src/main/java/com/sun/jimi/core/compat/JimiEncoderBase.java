/*
 * Drives a format encoder over an image enumeration. The first image is converted to a raster,
 * reduced to getMaxColors() colors when a limit is set and the model is not indexed, wrapped, kept
 * as sourceImage, written by writeImage and passed to onImageReady. encodeNext is then called
 * repeatedly while getEncodingState steers the loop: a state of exactly 4 fetches and prepares the
 * next image, bit 1 or 2 ends the loop, and a state of exactly 1 is an error. A progress listener,
 * if present, is told of start, finish or abort.
 */
package com.sun.jimi.core.compat;

import com.sun.jimi.core.JimiEncoder;
import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.JimiImageEnumeration;
import com.sun.jimi.core.JimiImageFactory;
import com.sun.jimi.core.raster.JimiRasterImage;
import com.sun.jimi.core.util.JimiImageColorReducer;
import com.sun.jimi.core.util.JimiUtil;
import com.sun.jimi.core.util.ProgressMonitorSupport;

import java.awt.image.IndexColorModel;
import java.io.OutputStream;

public abstract class JimiEncoderBase extends ProgressMonitorSupport implements JimiEncoder {
    protected AdaptiveRasterImage sourceImage;
    protected JimiImageFactory imageFactory;

    public abstract boolean encodeNext() throws JimiException;

    /**
      * Encodes the images of the enumeration to the stream.
      */
    @Override
    public void encodeImages(JimiImageEnumeration iterator, OutputStream out) throws JimiException {
        // setImageCount is empty here; the count is passed again after the first image is written.
        setImageCount(iterator.countImages());
        
        if (progressListener != null) {
            progressListener.setStarted();
        } 
        try {
            JimiRasterImage rasterImage = JimiUtil.toRasterImage(iterator.getNextImage());

            // -1 means no color limit; indexed images are never reduced.
            if (getMaxColors() != -1
                && !(rasterImage.getColorModel() instanceof IndexColorModel)) {

                rasterImage = new JimiImageColorReducer(getMaxColors()).reduce(rasterImage);
            }

            AdaptiveRasterImage image = new AdaptiveRasterImage(rasterImage);

            sourceImage = image;
            // The factory of the first image is kept for subclasses.
            this.imageFactory = rasterImage.getFactory();

            writeImage(out,image);
            setImageCount(iterator.countImages());

            onImageReady(image);

            // The loop ends only when bit 1 or 2 of the state is set or encodeNext throws.
            int flags;
            do {
                encodeNext();

                flags = getEncodingState();

                // Only exactly 4 fetches another image. A state of 3 ends the loop without error,
                // and 5 ends it without error as well, since only exactly 1 throws.
                if (flags == 4) {
                    JimiRasterImage nextImage = JimiUtil.toRasterImage(iterator.getNextImage());
                    if (getMaxColors() != -1
                        && !(nextImage.getColorModel() instanceof IndexColorModel)) {
                        nextImage = new JimiImageColorReducer(getMaxColors()).reduce(nextImage);
                    }
                    // This wrapper is passed only to onImageReady; sourceImage keeps the first
                    // image.
                    onImageReady(new AdaptiveRasterImage(nextImage));
                }
            } while ((flags & 1)==0
                     && (flags & 2)==0);

            if (flags == 1) {
                throw new JimiException("Error during encoding.");
            }
            if (progressListener != null) {
                progressListener.setFinished();
            }
        } catch (JimiException ex) {
            if (progressListener != null) {
                progressListener.setAbort();
            }
            throw ex;
        }
    }

    protected AdaptiveRasterImage getSourceImage() {
        return sourceImage;
    }

    /**
     * Subclasses return a positive limit to have non-indexed images reduced.
     */
    protected int getMaxColors() {
        return -1;
    }

    /**
     * Subclasses report their state here, using the bits the encode loop tests.
     */
    protected int getEncodingState() {
        return 0;
    }

    protected abstract void writeImage(OutputStream out, AdaptiveRasterImage img) throws JimiException;

    protected void onImageReady(AdaptiveRasterImage image) throws JimiException {
    }

    public void setImageCount(int length) {
    }

    /**
     * Forwarded only when a listener is attached.
     */
    @Override
    public void setProgress(int i) {
        if (progressListener != null) {
            progressListener.setProgress(i);
        }
    }
}
