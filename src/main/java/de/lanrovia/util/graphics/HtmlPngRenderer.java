/*
 * Renders an HTML file to a PNG file with Flying Saucer's Graphics2DRenderer. A first layout pass
 * gives the document's minimum size, and the image is sized to match. Rendering onto a transparent
 * ARGB image follows, then the PNG is written and a summary map is returned.
 */
package de.lanrovia.util.graphics;

import de.lanrovia.util.inout.DiskFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.xhtmlrenderer.simple.Graphics2DRenderer;

public class HtmlPngRenderer {

    /**
     * The raw map holds "status" as a Boolean, "width" and "height" as Doubles taken from the
     * Rectangle, and "dpi" from the renderer's shared context.
     */
    public static Map renderToPng(DiskFile htmlFile, DiskFile pngFile) {
        Map map = new HashMap();
        BufferedImage pngImage = null;
        Graphics2D g = null;
        int imageType = BufferedImage.TYPE_INT_ARGB;
        boolean writeStatus = false;

        Graphics2DRenderer renderer = new Graphics2DRenderer();

        renderer.setDocument(htmlFile.toURLString());

        // Lay out on a 1x1 image to get the minimum size of the document
        Dimension d = new Dimension(1, 1);
        g = (new BufferedImage((int)d.getWidth(), (int)d.getHeight(), imageType)).createGraphics();
        renderer.layout(g, d);
        g.dispose();
        // Ceil rounds a minimum size such as 300.4 x 120 up to 301 x 120 pixels, so no content is
        // clipped.
        Rectangle rect = new Rectangle((int)Math.ceil(renderer.getMinimumSize().getWidth()), (int)Math.ceil(renderer.getMinimumSize().getHeight()));

        pngImage = new BufferedImage((int)rect.getWidth(), (int)rect.getHeight(), imageType);
        g = pngImage.createGraphics();
        // Alpha 0 leaves the background transparent wherever the document paints nothing.
        g.setColor(new Color(0,0,0,0));
        g.fill(rect);

        renderer.render(g);
        g.dispose();
            
        try {
            ImageIO.write(pngImage, "png", pngFile.getFile());
            writeStatus = true;
        }
        catch (IOException e) {
            // A write failure is not rethrown, so callers see only status false, while width,
            // height and dpi are still filled.
            writeStatus = false;
        }
        
        map.put("status", writeStatus);
        map.put("width",  rect.getWidth());
        map.put("height", rect.getHeight());
        map.put("dpi",    renderer.getSharedContext().getDPI());

        return map;
    }
}
