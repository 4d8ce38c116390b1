/*
 * Wraps one Jimi raster of int, channeled-int, byte or bit storage and sends reads and writes to
 * it by a kind code (0 int, 1 byte, 2 bit, 3 channeled int). A decoder first sets the size and
 * color model and queues properties, a compression level and options; build() then picks the
 * raster type from the pixel size, applies what was queued and hands the image to the decoder. An
 * encoder instead wraps an existing raster through the one-argument constructor, which derives the
 * kind from the raster's class. Once a raster exists, width, height and color model are read from
 * it rather than from the stored fields.
 */
package com.sun.jimi.core.compat;

import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.JimiImageFactory;
import com.sun.jimi.core.options.FormatOptionSet;
import com.sun.jimi.core.raster.BitRasterImage;
import com.sun.jimi.core.raster.ByteRasterImage;
import com.sun.jimi.core.raster.ChanneledIntRasterImage;
import com.sun.jimi.core.raster.IntRasterImage;
import com.sun.jimi.core.raster.JimiRasterImage;
import com.sun.jimi.core.raster.MutableJimiRasterImage;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.util.Enumeration;
import java.util.Hashtable;

/**
  * Raster image wrapper that allocates an int, byte or bit raster
  * according to the pixel size of its color model.
  */
public class AdaptiveRasterImage {
    /**
     * Chooses which typed reference serves the put and get methods: 0 int, 1 byte, 2 bit, 3
     * channeled int. It stays at its default of 0 until a raster is allocated or recognised.
     */
    protected int kind;
    protected ColorModel colorModel;
    /**
     * -1 means no level was set, and allocateRaster forwards only other values.
     */
    protected int compressionLevel = -1;
    protected int width;
    protected int height;
    protected JimiImageFactory factory;
    /**
     * For kind 3 this holds the same object as channeledImage, so the int paths shared by kinds 0
     * and 3 work for both.
     */
    protected IntRasterImage intImage;
    protected ChanneledIntRasterImage channeledImage;
    protected ByteRasterImage byteImage;
    protected BitRasterImage bitImage;
    /**
     * After allocation rasterImage and mutableImage hold the same object; mutableImage stays null
     * when an existing raster is wrapped, so flush and the setters leave such a raster untouched.
     */
    protected JimiRasterImage rasterImage;
    protected MutableJimiRasterImage mutableImage;
    protected JimiDecoderBase decoder;

    /**
     * When true, getPixels reads RGB values through rasterImage and ignores kind.
     */
    protected boolean bypassConversion = false;

    /**
     * Holds properties given before the raster exists; allocateRaster copies them into the new
     * image's property table.
     */
    protected Hashtable pendingProperties = new Hashtable();
    /**
     * Cached result of hasAlpha; it stays null until the first call.
     */
    protected Boolean alphaState;

    protected boolean antialiased;
    protected FormatOptionSet formatOptions;

    public AdaptiveRasterImage(JimiImageFactory factory) {
        this.factory = factory;
    }

    /**
     * mutableImage is still null here, so setAntialiased only stores the flag.
     */
    public AdaptiveRasterImage(JimiImageFactory factory, JimiDecoderBase decoder) {
        this(factory);
        setDecoder(decoder);
        this.setAntialiased(decoder.supportsSeries());
    }

    /**
     * The channeled test must come first: a channeled raster is also stored as intImage, so it is
     * an IntRasterImage and would otherwise get kind 0. A raster of any other class leaves kind at
     * 0 with intImage null.
     */
    public AdaptiveRasterImage(JimiRasterImage image) {
        this.rasterImage = image;

        width = image.getWidth();
        height = image.getHeight();

        if (image instanceof ChanneledIntRasterImage) {
            kind = 3;
            this.intImage = this.channeledImage = ((ChanneledIntRasterImage) image);
        } else if (image instanceof IntRasterImage) {
            this.intImage = ((IntRasterImage) image);
            kind = 0;
        } else if (image instanceof ByteRasterImage) {
            this.byteImage = ((ByteRasterImage) image);
            kind = 1;
        } else if (image instanceof BitRasterImage) {
            this.bitImage = ((BitRasterImage) image);
            kind = 2;
        }
    }

    /**
     * Marks the allocated image finished; before build() or for a wrapped raster it does nothing.
     */
    public void flush() {
        if (mutableImage != null) {
            mutableImage.setFinished();
        }
    }

    /**
     * Requires colorModel, width, height and factory to be set, since getPixelSize is called on
     * colorModel. Worked cases: pixel size 1 gives a bit raster, 4 or 8 a byte raster, and 24 or
     * 32 an int raster, which is channeled only when the decoder is progressive.
     */
    protected void allocateRaster() throws JimiException {

        int pixelSize = colorModel.getPixelSize();

        if (pixelSize == 1) {
            BitRasterImage image = this.bitImage = 
                factory.createBitRasterImage(width, height, colorModel);
                
            mutableImage = image;
            rasterImage = image;
                
            this.kind = 2;
        } else if (pixelSize <= 8) {
            ByteRasterImage image = this.byteImage = 
                factory.createByteRasterImage(width, height, colorModel);

            mutableImage = image;
            rasterImage = image;

            this.kind = 1;
        } else {
            if (decoder != null && decoder.isProgressive()) {
                ChanneledIntRasterImage image = this.channeledImage = 
                    factory.createChanneledIntRasterImage(width, height, colorModel);

                this.intImage = this.channeledImage;
                mutableImage = image;
                rasterImage = image;

                this.kind = 3;
            } else {
                IntRasterImage image = this.intImage = 
                    factory.createIntRasterImage(width, height, colorModel);

                mutableImage = image;
                rasterImage = image;

                this.kind = 0;
            }
        }

        // Applies a level that was set before the raster existed; later calls to
        // setCompressionLevel forward it directly.
        if (compressionLevel != -1) {
            mutableImage.setCompressionLevel(compressionLevel);
        }

        // Every queued property is copied, and the queue is not cleared afterwards.
        Enumeration keys = pendingProperties.keys();

        while (keys.hasMoreElements()) {
            Hashtable h = mutableImage.getProperties();
            Object key = keys.nextElement();

            h.put(key, pendingProperties.get(key));
        }

        if (formatOptions!=null) {
            mutableImage.setOptions(formatOptions);
        }

        // deliverImage stores the image in the decoder's handle, so the decoder's handle and
        // controller must already exist.
        if (decoder != null) {
            decoder.deliverImage(mutableImage);
        }
    }

    /**
     * Returns 1 for a DirectColorModel with a non-zero alpha mask, or for an IndexColorModel with
     * any palette entry whose alpha is not 255; every other case returns 0. Each branch stores the
     * answer and recurses once, and that second call returns the cached value. It reads the
     * colorModel field, which the wrapping constructor never sets, so a wrapped raster reports 0.
     */
    public int hasAlpha() {

        if (alphaState != null) {
            return (alphaState.booleanValue()) ? 1 : 0;
        }

        if (colorModel instanceof DirectColorModel) {
            if (((DirectColorModel) colorModel).getAlphaMask() != 0) {
                alphaState = new Boolean(true);
                return hasAlpha();
            }
        } else if (colorModel instanceof IndexColorModel) {
            IndexColorModel icm = ((IndexColorModel) colorModel);
            byte[] alphas = new byte[icm.getMapSize()];

            icm.getAlphas(alphas);

            for (int i = 0; i < alphas.length; i++) {
                // Example: palette alphas {255, 255, 0} reach the third entry and return 1.
                if (alphas[i] != (byte) 255) {
                    alphaState = new Boolean(true);
                    return hasAlpha();
                }
            }
        }

        alphaState = new Boolean(false);
        return hasAlpha();
    }

    public JimiRasterImage getRasterImage() {
        return rasterImage;
    }

    /**
     * Kinds 0 and 3 write a single channel of the rectangle; kinds 1 and 2 write whole samples and
     * ignore channel. Any other kind throws.
     */
    public void putBytes(int channel, int x, int y, int w, int h,
                         byte[] buffer, int start, int rowBytes) throws JimiException {

        switch (kind) {
            case 0:
                intImage.setChannel(channel, x, y, w, h,
                                 buffer, start, rowBytes);
                break;
            case 1:
                byteImage.setRectangle(x,y,w,h, buffer, start, rowBytes);
                break;
            case 2:
                bitImage.setRectangle(x,y,w,h, buffer, start, rowBytes);
                break;
            case 3:
                channeledImage.setChannel(channel, x, y, w, h, buffer, start, rowBytes);
                break;
            default:
                throw new JimiException("");
        }
    }

    /**
     * Fills w by h ints from start, with rowInts between rows. Byte and bit samples are widened
     * without sign to the range 0 to 255.
     */
    public void getPixels(int x, int y, int w, int h,
                          int[] buffer, int start, int rowInts)
                          throws JimiException {

         if (bypassConversion) {
            rasterImage.getRectangleRGB(x,y,w,h, buffer, start, rowInts);

		} else {
            switch (kind) {
                case 0:
                case 3:
                    intImage.getRectangle(x, y, w, h, buffer, start, rowInts);
                    break;
                default:
                    // Sized to the full image width because getRow reads the whole source row.
                    byte[] row = new byte[getWidth()];

                    for (int i = 0; i < h; i++) {
                        // Source row y + i is read whole into row; the copy loop starts at
                        // column x.
                        if (kind == 1)
                            byteImage.getRow(y + i, row, 0);
                        else
                            if (kind == 2)
                                bitImage.getRow(y + i, row, 0);
                            else
                                throw new JimiException("int[] getChannel on non-int image");

                        for (int j = 0; j < w; j++) {
                            // The mask undoes sign extension: a stored byte 0xC8 becomes the int
                            // -56, and -56 & 0xff gives 200.
                            buffer[start + i * rowInts + j] = ((int) row[x + j]) & 0xff;
                        }
                    }
                    break;
            }
        }
                    
    }

	public void getRowBytes(int channel, int y, byte[] buffer, int start) throws JimiException {
        // Reads one row into the buffer: byte and bit rows as they are, int rows as the byte of
        // the channel that putBytes writes for that channel.
        switch (kind) {
            case 1:
                byteImage.getRow(y, buffer, start);
                break;
            case 2:
                bitImage.getRow(y, buffer, start);
                break;
            default:
                int[] row = new int[getWidth()];
                // A row stride of 0 is harmless because only one row is read.
                intImage.getRectangle(0, y, getWidth(), 1, row, 0, 0);
                // Shifting right by 8 * channel and casting keeps one byte; for example, channel 1
                // of 0x00AABBCC gives 0xBB.
                for (int i = 0; i < row.length; i++)
                    buffer[start + i] = (byte) (row[i] >> 8 * channel);
        }
    }

    /**
     * Reads the whole of row y into prev from offset; the stride of 0 does not matter for a single
     * row.
     */
    public void getRowInts(int y, int[] prev, int offset) throws JimiException {
        getPixels(0, y, width, 1, prev, offset, 0);
    }

    /**
     * Skips the kind dispatch and uses rasterImage directly with a stride of the image width, so a
     * raster must already exist.
     */
    public void readRow(int row, byte[] buffer, int offset) throws JimiException {
        rasterImage.getRectangle(0, row, getWidth(), 1, buffer, offset, getWidth());
    }

    /**
     * Same as readRow but writing; a raster must exist.
     */
    public void writeRow(int row, byte[] buffer, int offset) throws JimiException {
        rasterImage.setRectangle(0, row, getWidth(), 1, buffer, offset, getWidth());
    }

    /**
     * Before allocation this is the model given to setColorModel, and afterwards it is the
     * raster's own model.
     */
    public ColorModel getColorModel() {
        return rasterImage == null ? colorModel : rasterImage.getColorModel();
    }

    public int getHeight() {
        return rasterImage == null ? height : rasterImage.getHeight();
    }

    /**
     * Requires rasterImage to be non-null.
     */
    public FormatOptionSet getOptions() {
        return rasterImage.getOptions();
    }

    public int getWidth() {
        return rasterImage == null ? width : rasterImage.getWidth();
    }

    /**
     * Synchronized on this instance. Unlike putBytes, kind 0 throws here, and a kind outside 0 to
     * 3 writes nothing.
     */
    public synchronized void putBytesLocked(int channel, int x, int y, int w, int h,
                                            byte[] buffer, int start, int rowBytes)
                                            throws JimiException {

         switch (kind) {
            case 0:
                throw new JimiException();
            case 1:
                byteImage.setRectangle(x, y, w, h, buffer, start, rowBytes);
                break;
            case 2:
                bitImage.setRectangle(x,y,w,h, buffer, start, rowBytes);
                break;
            case 3:
                channeledImage.setChannel(channel, x, y, w, h, buffer, start, rowBytes);
                break;
        }
    }

    /**
     * Only the int kinds 0 and 3 accept int data; byte and bit rasters throw.
     */
    public void putInts(int x, int y, int w, int h,
                        int[] buffer, int offset, int rowInts) throws JimiException {

         switch (kind) {
            case 0:
            case 3:
                intImage.setRectangle(x, y, w, h, buffer, offset, rowInts);
                break;
            default:
                throw new JimiException();
        }
    }

    /**
     * Kind 0 stores the low 32 bits and kind 1 the low 8 (0x1FF becomes 0xFF); other kinds ignore
     * the call.
     */
    public void setSample(int x, int y, long data) throws JimiException {

         switch (kind) {
            case 0:
                intImage.setPixel(x, y, (int) data);
                break;
            case 1:
                byteImage.setPixel(x, y, (byte) data);
                break;
        }
    }

    /**
     * Writes the full-width row y from index 0 through putBytesLocked, so an int raster of kind 0
     * throws.
     */
    public void setRowBytes(int channel, int y, byte[] buffer) throws JimiException {
        setBlockBytes(channel, y, buffer, 0, width);
    }

    public void setBlockBytes(int channel, int y, byte[] buffer, int offset, int rowBytes)
                              throws JimiException {

        putBytesLocked(channel, 0, y, width, 1, buffer, offset, rowBytes);
    }

    /**
     * ints must hold width values starting at index 0.
     */
    public void putRowInts(int row, int[] ints) throws JimiException {
        putInts(0, row, width, 1, ints, 0, width);
    }

    /**
     * Frame delays are accepted and discarded.
     */
    public void setFrameDelay(long l) throws JimiException {
    }

    public void setColorModel(ColorModel model) {
        this.colorModel = model;
    }

    public void setDecoder(JimiDecoderBase decoder) {
        this.decoder = decoder;
    }

    /**
     * Kept for allocateRaster and forwarded at once if the image already exists.
     */
    public void setCompressionLevel(int level) {
        this.compressionLevel = level;
        if (mutableImage != null)
            mutableImage.setCompressionLevel(level);
    }

    /**
     * Same pattern as setCompressionLevel: stored, and forwarded when the image exists.
     */
    public void setFormatOptions(FormatOptionSet options) {
        this.formatOptions = options;
        if (mutableImage != null)
            mutableImage.setOptions(options);
    }
    /**
     * Read row bytes from image (bit images only)
     */
    public void readRowBytes(int row, byte[] buffer) throws JimiException {
        // Reads width values of row y from index 0.
        readBlockBytes(row, buffer, 0, width);
    }

    /**
     * Read block from image (bit images only)
     */
    public void readBlockBytes(int y, byte[] buffer, int off, int count)
                               throws JimiException {

         switch (kind) {
            case 2:
                // Reads the full width of row y starting at off; count is passed as the row stride
                // argument.
                bitImage.getRectangle(0,y,width,1,buffer,off,count);
                break;
            default:
                throw new JimiException();
        }
    }
    /**
     * Call after setSize and setColorModel, because allocation reads both.
     */
    public void build() throws JimiException {
        allocateRaster();
    }

    /**
     * Goes straight into the live property table once the image exists; before that, it goes into
     * the queue.
     */
    public void putProperty(String name, Object value) {
        if (mutableImage!=null)
            mutableImage.getProperties().put(name, value);
        else
            pendingProperties.put(name,value);
    }

    /**
     * Affects only later getPixels calls.
     */
    public void setBypassConversion(boolean doIt) {
        bypassConversion = doIt;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Forwarded to the image only if it already exists.
     */
    public void setAntialiased(boolean v) {
        if (mutableImage!=null)
            mutableImage.setAntialiased(v);
        this.antialiased = v;
    }
}
