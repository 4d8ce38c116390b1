/*
 * Runs a format decoder on its own thread. initDecoding creates the first AdaptiveRasterImage and
 * calls decodeStream on the caller's thread, then returns a series controller. Each startDecoding
 * asks any previous controller to stop, waits until busy is clear, sets it again, creates a fresh
 * handle and controller and starts run() on a new thread. run() calls decodeFrame until it returns
 * false and decides success or failure from the capability bits, and finishDecoding clears busy,
 * wakes waiters and may run the queued cleanup tasks. Capability bits used: 1 marks a pass as
 * failed, 4 limits decoding to a single pass, and 8 marks series support.
 */
package com.sun.jimi.core.compat;

import com.sun.jimi.core.ImageSeriesDecodingController;
import com.sun.jimi.core.JimiDecoder;
import com.sun.jimi.core.JimiDecodingController;
import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.JimiImageFactory;
import com.sun.jimi.core.JimiImageHandle;
import com.sun.jimi.core.MemoryJimiImageFactory;
import com.sun.jimi.core.MutableJimiImage;
import com.sun.jimi.core.util.ErrorJimiImage;
import com.sun.jimi.core.util.JimiImageFactoryProxy;
import com.sun.jimi.core.util.JimiUtil;
import com.sun.jimi.core.util.ProgressMonitorSupport;

import java.awt.image.ColorModel;
import java.io.InputStream;
import java.util.Vector;

public abstract class JimiDecoderBase extends ProgressMonitorSupport implements JimiDecoder, Runnable{
    protected AdaptiveRasterImage raster;
    protected JimiImageFactory imageFactory;

    protected InputStream input;
    protected JimiDecodingController controller;
    protected JimiImageHandle imageHandle;
    protected boolean failed;
    /**
     * Set under this object's monitor in startDecoding and cleared in finishDecoding; volatile, so
     * other threads see the change.
     */
    protected volatile boolean busy;
    /**
     * Held by run() for the whole decode, so two decoding threads never run decodeFrame at the
     * same time.
     */
    protected Object lock = new Object();
    /**
     * Cleanup runnables that finishDecoding runs through JimiUtil.runTasks.
     */
    protected Vector pendingTasks = new Vector();
    protected boolean aborted;

    @Override
    public void addCleanupTask(Runnable t) {
        pendingTasks.addElement(t);
    }
    /**
      * Helper method for decoders to create a suitably
      * fresh raster image in which to accumulate image data.
      */
    protected AdaptiveRasterImage createRaster() {
        // Unwraps every proxy layer; for example, a proxy around a proxy around factory F leaves
        // F. A factory of class OneshotJimiImageFactory is replaced by a new
        // MemoryJimiImageFactory for each raster.
        while (this.imageFactory instanceof JimiImageFactoryProxy) {
            this.imageFactory = ((JimiImageFactoryProxy) this.imageFactory).getFactory();
	    }

        if (this.imageFactory.getClass().getName().
                                 equals("com.sun.jimi.core.OneshotJimiImageFactory")) {
            return new AdaptiveRasterImage(new MemoryJimiImageFactory());
        } else {
            return new AdaptiveRasterImage(this.imageFactory);
        }
    }

    /**
     * Unwraps only one proxy layer, then sets the size and color model so build() can allocate
     * without further setup.
     */
    protected AdaptiveRasterImage createSizedRaster(int w, int h, ColorModel cm) {
        if (this.imageFactory instanceof JimiImageFactoryProxy) {
            this.imageFactory = ((JimiImageFactoryProxy) this.imageFactory).getFactory();
	    }
        AdaptiveRasterImage raster;

        if (this.imageFactory.getClass().getName().
                                 equals("com.sun.jimi.core.OneshotJimiImageFactory")) {
            raster = new AdaptiveRasterImage(new MemoryJimiImageFactory());
        } else {
            raster = new AdaptiveRasterImage(this.imageFactory);
        }
        raster.setSize(w,h);
        raster.setColorModel(cm);
        return raster;
    }

    /**
     * Stops the previous controller, if any, before waiting. The check and set of busy share one
     * monitor with waitUntilIdle, so two callers cannot both start a decode.
     */
    protected JimiDecodingController startDecoding() {
        if (controller!=null)
            controller.requestStop();
        synchronized(this) {
            waitUntilIdle();
            busy = true;
        }
        imageHandle = new JimiImageHandle();
        controller = new JimiDecodingController(imageHandle);
        // The controller is returned before the image is delivered; deliverImage later fills its
        // handle from the new thread.
        new Thread(this).start();
        return controller;
    }

    protected abstract boolean decodeFrame() throws JimiException;

    /**
     * Cleanup tasks run when the decode was aborted or capability bit 8 is clear; otherwise they
     * stay in the vector.
     */
    protected synchronized void finishDecoding() {
        busy = false;
        notifyAll();
        if (aborted || (getCapabilities() & 8) == 0) {
            JimiUtil.runTasks(pendingTasks);
        }
    }

    protected abstract int getCapabilities();

    protected abstract void decodeStream(InputStream input, AdaptiveRasterImage prev) throws JimiException;

    /**
      * Asks this decoder to decode one or more images from an InputStream.
      *
      * @param imageFactory the factory which will be used to create images
      * to hold the decoded images.
      */
    @Override
    public ImageSeriesDecodingController initDecoding(JimiImageFactory imageFactory, InputStream input) {
        raster = new AdaptiveRasterImage(imageFactory,this);
        raster.setDecoder(this);

        this.imageFactory = imageFactory;
        this.input = input;

        // decodeStream runs on the caller's thread. A JimiException only sets failed, and an error
        // image is stored only if a handle already exists; getNextController then reports the
        // failure.
        try {
            decodeStream(input,raster);
        } catch (JimiException ex) {
            failed = true;
            if (imageHandle!=null)
                imageHandle.setImage(new ErrorJimiImage());
        }

        return new JimiDecoderBaseSeriesController(this);
    }

    /**
     * Reached from AdaptiveRasterImage.allocateRaster, and it needs the handle and controller made
     * by startDecoding.
     */
    protected void deliverImage(MutableJimiImage im) {
        imageHandle.setImage(im);
        im.setDecodingController(controller);
        controller.imageDelivered();

        if (progressListener != null) {
            progressListener.setStarted();
        }
    }

    public boolean supportsSeries() {
        return false;
    }

    @Override
    public void run() {
        // An abort set before the thread starts ends the decode with an error image.
        if (aborted) {
            failed = true;
            imageHandle.setImage(new ErrorJimiImage());
            return;
        }
        synchronized (lock) {
            if (!failed) {
                // Each pass calls decodeFrame until it returns false, and any exception fails the
                // pass. A pass succeeds only when capability bit 1 is clear and the handle holds a
                // valid image. With bit 4 clear, passes repeat until one fails.
                do {
                    try {
                        while (decodeFrame());
                    } catch (Exception ex) {
                        failed = true;
                        imageHandle.setImage(new ErrorJimiImage());
                    }
                    if ((getCapabilities() & 1) == 0 && imageHandle.hasValidImage()) {
                        if (progressListener != null) {
                            progressListener.setFinished();
                        }
                    } else {
                        failed = true;
                        imageHandle.setImage(new ErrorJimiImage());
                    }
                 } while (!failed && (getCapabilities() & 4) == 0);

                 // With bit 1 set, the listener is told the decode was aborted.
                 if ((getCapabilities() & 1) != 0 && progressListener != null) {
                    progressListener.setAbort();
                }
                finishDecoding();
            }
        }
    }

    /**
      * Marks the current decoding operation as aborted.
      */
    @Override
    public void abort() {
        aborted = true;
    }

    public boolean isProgressive() {
        return false;
    }

    /**
     * Interrupts are ignored and the wait continues until busy is false.
     */
    protected synchronized void waitUntilIdle() {
        while (busy) {
            try {
                wait();
            } catch (InterruptedException ex) {
            }
        }
    }

}
