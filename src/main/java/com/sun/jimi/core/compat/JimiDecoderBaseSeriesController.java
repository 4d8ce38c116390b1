/*
 * Hands out one decoding controller per image in a series from a JimiDecoderBase, starting each
 * decode through startDecoding. hasMoreImages may start the next decode early and keep its
 * controller in pending, which the next getNextController returns first; once the decoder has
 * failed, every call returns a controller for an error image.
 */
package com.sun.jimi.core.compat;

import com.sun.jimi.core.ImageSeriesDecodingController;
import com.sun.jimi.core.JimiDecodingController;
import com.sun.jimi.core.util.ErrorJimiImage;

class JimiDecoderBaseSeriesController extends ImageSeriesDecodingController {
    protected JimiDecoderBase decoder;
    protected JimiDecodingController pending;

    public JimiDecoderBaseSeriesController(JimiDecoderBase decoder) {
        this.decoder = decoder;
    }

    @Override
    public JimiDecodingController getNextController() {
        // A failure in initDecoding or any later decode makes every later call return an error
        // controller.
        if (decoder.failed) {
            return new JimiDecodingController(new ErrorJimiImage());
        }

        if (pending!=null) {
            JimiDecodingController dc = pending;
            pending = null;
            return dc;
        }

        return decoder.startDecoding();
    }

    @Override
    public boolean hasMoreImages() {
        // Without capability bit 8 the series is treated as a single image.
        if ((decoder.getCapabilities() & 8)==0)
            return false;

        // The next image is started ahead of time and kept for the next call to getNextController().
        if (pending==null)
            pending = getNextController();

        // A decode that ends in an error image ends the series, and its controller stays in
        // pending.
        if (pending.getImageHandle().hasErrorImage())
            return false;

        return true;
    }
}
