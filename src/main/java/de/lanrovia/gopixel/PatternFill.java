package de.lanrovia.gopixel;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;

/**
 * Visitable of <code>Visitor</code> to describe a texture pattern
 * used to fill enclosed areas. The <code>visit(RenderTarget)</code> 
 * method will trigger a sequence of method calls on the given 
 * <code>RenderTarget</code> that convey information about which 
 * texture will be used to fill area shapes from now on.
 * 
 */
public class PatternFill extends Visitor
{
    private TexturePaint pattern;
        

    /**
     * The pixels are read row by row from offset 0 with a scan width of aWidth, so aPixels needs
     * at least aWidth*aHeight entries.
     */
    public PatternFill(ColorModel aColorModel, int[] aPixels, int aWidth, int aHeight)
    {
        MemoryImageSource imageSource;
        Image image;
        BufferedImage bufImage;

        imageSource = new MemoryImageSource(aWidth, aHeight, aColorModel, aPixels, 
                                            0, aWidth);
        image = Toolkit.getDefaultToolkit().createImage(imageSource);
        // The image is copied into an ABGR buffer so that TexturePaint gets a BufferedImage that
        // keeps alpha.
        bufImage = new BufferedImage(aWidth, aHeight, 
                                     BufferedImage.TYPE_4BYTE_ABGR);
        bufImage.createGraphics().drawImage(image, null, null);
        // The anchor rectangle equals the image size, so the pattern repeats once per aWidth by
        // aHeight pixels.
        pattern =  new TexturePaint(bufImage,
                                    new Rectangle(0, 0,
                                                  aWidth, aHeight));  
    }


    @Override
    public void visit(RenderTarget aTarget) {
        // Fill style 2 is set before the texture, so shapes filled afterwards use this pattern.
        aTarget.setFillStyle(2);
        aTarget.setTexture(pattern);
    }
}
