/*
 * Exercises ImageInfo, HtmlPngRenderer and CoverImageGenerator with AWT in headless mode. Raster
 * inputs are made in memory through ImageIO and can be given resolution data by ImageInfo's PNG
 * and JFIF helpers. They are then written to a temporary directory and read back through
 * ImageInfo. Metafiles come from the test resources, passed either as URLs or as plain paths. The
 * rendering tests read the produced PNG back and check single pixel colours.
 */
package de.lanrovia.util.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.log.StaticLogger;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GraphicsTest {
    static {
        // Set in a static initializer so it takes effect before the class creates any
        // BufferedImage or Graphics, which lets the tests run without a display.
        System.setProperty("java.awt.headless", "true");
    }

    static String resource(String name) throws Exception {
        // Turns the resource URL into a file system path; the cover font and the plain-path
        // metafile checks take this form.
        return Paths.get(GraphicsTest.class.getResource("/images/" + name).toURI()).toString();
    }

    /** WMF and EMF sources are read as URLs. */
    static String url(String name) throws Exception {
        return GraphicsTest.class.getResource("/images/" + name).toURI().toString();
    }

    /**
     * Encodes a blank RGB image of the given size with an ImageIO format name ("png", "jpeg" or
     * "gif" here) and returns the bytes.
     */
    private static byte[] image(String format, int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    /**
     * Stores the bytes under the name in the directory and opens them with ImageInfo, using the
     * same constructor arguments as the metafile checks.
     */
    private static ImageInfo info(Path dir, String name, byte[] data) throws Exception {
        Path file = dir.resolve(name);
        Files.write(file, data);
        return new ImageInfo(file.toString(), null, null, 72, StaticLogger.getLogger());
    }

    @Test
    void imageInfoReadsSizeAndResolution(@TempDir Path dir) throws Exception {
        // 30 pixels at 150 dpi is 30 / 150 = 0.2 inches, the width the check expects.
        ImageInfo png = info(dir, "a.png", ImageInfo.addPngResolution(image("png", 30, 20), 150, 150));
        assertEquals(ImageInfo.PNG, png.getFormat());
        assertEquals(30, png.getWidth());
        assertEquals(150, png.getDpiX());
        assertEquals(0.2, png.getWidthInches(), 0.01);

        // The densities are 200 across and 100 down, so 10 pixels / 100 dpi gives the 0.1-inch
        // height.
        ImageInfo jpeg = info(dir, "a.jpg", ImageInfo.addJfifHeader(image("jpeg", 40, 10), 200, 100));
        assertEquals(ImageInfo.JPEG, jpeg.getFormat());
        assertEquals(40, jpeg.getWidth());
        assertEquals(100, jpeg.getDpiY());
        assertEquals(0.1, jpeg.getHeightInches(), 0.001);
        byte[] dpcm = ImageInfo.addJfifHeader(image("jpeg", 40, 10), 40, 40);
        // In a JFIF file, byte 13 is the density-unit byte: 2 bytes of SOI, 2 of marker, 2 of
        // length, 5 of "JFIF\0" and 2 of version come before it. With unit 2, a density of 40 dots
        // per cm becomes 40 × 2.54 = 101.6, which rounds to 102 dpi.
        dpcm[13] = 2; // resolution in dots per centimetre
        assertEquals(102, info(dir, "b.jpg", dpcm).getDpiX());

        ImageInfo gif = info(dir, "a.gif", image("gif", 7, 5));
        assertEquals(ImageInfo.GIF, gif.getFormat());
        assertEquals(5, gif.getHeight());

        // The WMF numbers agree with 1440 units per inch: 1440 / 1440 = 1.0 inch wide and half
        // that high.
        ImageInfo wmf = new ImageInfo(url("sample.wmf"), null, null, 72, StaticLogger.getLogger());
        assertEquals(ImageInfo.WMF, wmf.getFormat());
        assertEquals(1440, wmf.getWidth());
        assertEquals(1440, wmf.getDpiX());
        assertEquals(1.0, wmf.getWidthInches(), 0.001);
        assertEquals(0.5, wmf.getHeightInches(), 0.001);

        ImageInfo emf = new ImageInfo(url("sample.emf"), null, null, 72, StaticLogger.getLogger());
        assertEquals(ImageInfo.EMF, emf.getFormat());
        // The EMF size is checked as millimetres over 25.4: 26 mm wide here, and 13 mm high in the
        // later test.
        assertEquals(26 / 25.4, emf.getWidthInches(), 0.001);
    }

    @Test
    void htmlIsRenderedToPng(@TempDir Path dir) throws Exception {
        Path html = dir.resolve("a.html");
        // A red block of 120 × 40 pixels sits at the page origin with zero margin, so pixel (100,
        // 30) lies inside it and must be opaque red.
        Files.write(html, "<html><body style='margin:0'><div style='width:120px;height:40px;background:#f00'>x</div></body></html>".getBytes());
        Path png = dir.resolve("a.png");
        // renderToPng reports through a map, and its "status" entry must be Boolean.TRUE.
        Map<?, ?> result = HtmlPngRenderer.renderToPng(new DiskFile(html.toString()), new DiskFile(png.toString()));
        assertEquals(Boolean.TRUE, result.get("status"));
        BufferedImage img = ImageIO.read(png.toFile());
        assertEquals(0xffff0000, img.getRGB(100, 30));
    }

    @Test
    void coverImageGetsTheTitle(@TempDir Path dir) throws Exception {
        Path template = dir.resolve("template.png");
        BufferedImage white = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        // A new TYPE_INT_RGB image is black; the default paint of createGraphics is white, so
        // fillRect makes a white template.
        white.createGraphics().fillRect(0, 0, 400, 300);
        ImageIO.write(white, "png", template.toFile());
        Path cover = dir.resolve("cover.png");
        // The generator answers with a status string, and "INFO: ok" is the success value checked
        // below.
        String status = CoverImageGenerator.renderCoverImage(template.toString(), cover.toString(),
                "Cover Title Over Lines", 20.0, 250.0, true, 200.0, resource("boxtest.ttf"), 40.0, 2.0, 50.0, 0.0, "#000000");
        assertEquals("INFO: ok", status);
        BufferedImage img = ImageIO.read(cover.toFile());
        // two lines, bottom-up: the first baseline at 200, the last at 250
        assertEquals(0xff000000, img.getRGB(30, 190));
        assertEquals(0xff000000, img.getRGB(30, 240));
        // Pixel (30, 120), above both text lines, must stay white, so the text is not drawn higher
        // up.
        assertEquals(0xffffffff, img.getRGB(30, 120));
    }

    /** A stray byte between JPEG segments is passed over; metafiles are also read from a plain path. */
    @Test
    void imageInfoSkipsStrayBytesAndReadsMetafilePaths(@TempDir Path dir) throws Exception {
        byte[] jpeg = image("jpeg", 40, 10);
        // Bytes 4 and 5 hold the big-endian length of the first segment, which counts its own two
        // length bytes; adding 4 (SOI plus marker) gives the offset of the next marker. For
        // example, a length of 16 puts it at 20.
        int next = 4 + ((jpeg[4] & 0xff) << 8 | (jpeg[5] & 0xff)); // after the first segment
        byte[] stray = new byte[jpeg.length + 1];
        System.arraycopy(jpeg, 0, stray, 0, next);
        // Both copies leave a one-byte gap at offset next; the array starts zeroed, so a zero byte
        // sits between the two segments.
        System.arraycopy(jpeg, next, stray, next + 1, jpeg.length - next);
        // The read runs in another thread and fails after 10 seconds, so a scan stuck on the stray
        // byte fails instead of hanging.
        ImageInfo info = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> info(dir, "s.jpg", stray));
        assertEquals(40, info.getWidth());

        // The same metafiles as before, now given as file paths instead of URLs.
        assertEquals(ImageInfo.WMF, new ImageInfo(resource("sample.wmf"), null, null, 72, StaticLogger.getLogger()).getFormat());
        ImageInfo emf = new ImageInfo(resource("sample.emf"), null, null, 72, StaticLogger.getLogger());
        assertEquals(ImageInfo.EMF, emf.getFormat());
        assertEquals(13 / 25.4, emf.getHeightInches(), 0.001);
    }
}
