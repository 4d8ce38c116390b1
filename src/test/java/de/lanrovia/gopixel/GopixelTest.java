/*
 * Exercises the image side of the import. A WMF is rendered at a fixed size and saved as PNG
 * through the Jimi writer, then its pixels are checked. EMF files get an anti-aliasing record
 * inserted and their header counts and frame edited, then are read back record by record. Further
 * tests draw a glyph table for a registered font, draw WMF pattern brushes, expect a truncated EMF
 * to fail, read rows through the Jimi compat raster and count EMF records read from a stream.
 */
package de.lanrovia.gopixel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.MemoryJimiImageFactory;
import com.sun.jimi.core.compat.AdaptiveRasterImage;
import com.sun.jimi.core.options.PNGOptions;

import de.lanrovia.util.graphics.EMFTools;
import de.lanrovia.util.log.StaticLogger;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GopixelTest {
    static {
        // Set in the static initializer so it is in place before any AWT class starts up, since
        // headless mode is fixed when the graphics environment is first created.
        System.setProperty("java.awt.headless", "true");
    }

    /**
     * Resolves a file under /images/ on the test class path to a Path; Paths.get on the URI works
     * only when the resources lie in a directory, not inside a jar.
     */
    static Path resource(String name) throws Exception {
        return Paths.get(GopixelTest.class.getResource("/images/" + name).toURI());
    }

    /** As the RTF import does: render with a target size, write through the Jimi writer. */
    @Test
    void wmfIsRenderedToPng(@TempDir Path dir) throws Exception {
        WmfRenderer renderer = new WmfRenderer(new ByteArrayInputStream(Files.readAllBytes(resource("sample.wmf"))),
                (short) 1, 100, null, null, StaticLogger.getLogger());
        renderer.setTargetSize(96, 48);
        renderer.parse();
        JimiWriter writer = Jimi.createJimiWriter(".png");
        PNGOptions options = new PNGOptions();
        options.setXDensity(96);
        options.setYDensity(96);
        writer.setOptions(options);
        writer.setSource(renderer.getImage());
        Path png = dir.resolve("sample.png");
        try (OutputStream out = Files.newOutputStream(png)) {
            writer.putImage(out);
        }
        BufferedImage img = ImageIO.read(png.toFile());
        assertEquals(96, img.getWidth());
        assertEquals(48, img.getHeight());
        assertEquals(0xffffff, img.getRGB(2, 2) & 0xffffff);   // background
        // Masking with 0xf8f8f8 keeps the top five bits of each channel, so colours that lost
        // their low bits on the way still match.
        assertEquals(0x0000f8, img.getRGB(20, 20) & 0xf8f8f8); // brush of the rectangle
        assertEquals(0xf80000, img.getRGB(6, 20) & 0xf8f8f8);  // pen of the rectangle
        // Text pixels vary with font and anti-aliasing, so the lower-right area is searched for
        // any pixel that is green under the masked comparison.
        boolean text = false;
        for (int x = 50; x < 96; x++)
            for (int y = 26; y < 48; y++)
                text |= (img.getRGB(x, y) & 0xf8f8f8) == 0x008000;
        assertTrue(text, "green text drawn");
    }

    /**
     * Reads the little-endian 32-bit integer at a byte offset of the file; in the EMF header,
     * offsets 48 and 52 hold the file's byte total and record count.
     */
    private static int field(Path emf, int offset) throws Exception {
        return ByteBuffer.wrap(Files.readAllBytes(emf)).order(ByteOrder.LITTLE_ENDIAN).getInt(offset);
    }

    @Test
    void emfGetsAntiAliasingAndHeaderEdits(@TempDir Path dir) throws Exception {
        String out = dir.resolve("out.emf").toString();
        EMFTools.insertAntiAlias(resource("sample.emf").toString(), out);
        // The 152-byte sample grows by the 68 bytes of the inserted record; the two following
        // calls then raise the header's byte total by 68 to 220 and its record count by one to 4.
        assertEquals(152 + 68, new File(out).length());
        EMFTools.addToBytes(out, "68");
        EMFTools.addToRecords(out, "1");
        assertEquals(220, field(Paths.get(out), 48));
        assertEquals(4, field(Paths.get(out), 52));
        // every record of the result is whole: the last one is EOF
        EmfRecordReader reader = new EmfRecordReader(out);
        assertTrue(reader.readHeader());
        EmfRecord last = null;
        // Starts at one because the header, read by readHeader, counts as a record; with the
        // inserted one the file has four.
        int records = 1;
        while (reader.hasMoreRecords()) {
            last = reader.readRecord();
            records++;
        }
        reader.close();
        assertEquals(4, records);
        assertEquals(14, last.getType());

        EMFTools.setFrame(out, "+10", null, "5080", null);
        assertEquals(10L, EmfHeaderEditor.getFrame(out).get("LEFT"));
        assertEquals(5080L, EmfHeaderEditor.getFrame(out).get("RIGHT"));
        EMFTools.copyBoundsToFrame(out);
        // bounds 99 x 49 pixels at 270 x 203 mm / 1024 x 768 pixels
        assertEquals(2610L, EmfHeaderEditor.getFrame(out).get("RIGHT"));
        assertEquals(1295L, EmfHeaderEditor.getFrame(out).get("BOTTOM"));
    }

    @Test
    void fontTestDrawsTheGlyphTable(@TempDir Path dir) throws Exception {
        // Registering the font file makes it known to AWT under its family name, which main
        // receives as its first argument.
        GraphicsEnvironment.getLocalGraphicsEnvironment()
                .registerFont(Font.createFont(Font.TRUETYPE_FONT, resource("boxtest.ttf").toFile()));
        // user.home is pointed at the temp directory so FontTest writes its pages there, and is
        // restored in finally so later tests see the real value.
        String home = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
        try {
            FontTest.main(new String[] { "BoxTest", "encoding" });
        } finally {
            System.setProperty("user.home", home);
        }
        BufferedImage page = ImageIO.read(dir.resolve("FontTest/BoxTest-encoding1252-0x0.png").toFile());
        assertEquals(1000, page.getWidth());
    }

    /** Pattern brushes that give no colour count: 24 bits have no palette, 4 bits all 16 entries. */
    @Test
    void wmfPatternBrushesAreDrawn() throws Exception {
        WmfRenderer renderer = new WmfRenderer(new ByteArrayInputStream(Files.readAllBytes(resource("patterns.wmf"))),
                (short) 1, 100, null, null, StaticLogger.getLogger());
        renderer.setTargetSize(96, 48);
        renderer.parse();
        // Drawing onto an RGB image lets pixels be read with getRGB whatever image type the
        // renderer returns.
        BufferedImage img = new BufferedImage(96, 48, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.drawImage(renderer.getImage(), 0, 0, null);
        g.dispose();
        assertEquals(0xff0000, img.getRGB(63, 10) & 0xffffff); // 24-bit pattern
        assertEquals(0xff0000, img.getRGB(85, 10) & 0xffffff); // 4-bit pattern
    }

    @Test
    void emfConversionOfAShortFileFails(@TempDir Path dir) throws Exception {
        byte[] emf = Files.readAllBytes(resource("sample.emf"));
        // Drops the last 10 bytes so the final record is cut short.
        Path cut = Files.write(dir.resolve("cut.emf"), Arrays.copyOf(emf, emf.length - 10));
        assertThrows(RuntimeException.class,
                () -> EMFTools.insertAntiAlias(cut.toString(), dir.resolve("out.emf").toString()));
    }

    /**
     * The Jimi compat raster reads a row into the caller's buffer, leaving the raster as it was,
     * and reads pixels from the column asked for.
     */
    @Test
    void adaptiveRasterReadsRows() throws Exception {
        byte[] grey = new byte[256];
        // Palette index i is grey level i, so each pixel's index and grey value are the same
        // number.
        for (int i = 0; i < 256; i++) grey[i] = (byte) i;
        AdaptiveRasterImage img = new AdaptiveRasterImage(new MemoryJimiImageFactory());
        img.setSize(4, 1);
        img.setColorModel(new IndexColorModel(8, 256, grey, grey, grey));
        img.build();
        img.putBytes(0, 0, 0, 4, 1, new byte[] { 10, 20, 30, 40 }, 0, 4);
        byte[] row = new byte[5];
        // Offset 1 leaves row[0] untouched, so the expected row is 0 followed by the four stored
        // bytes.
        img.getRowBytes(0, 0, row, 1);
        assertArrayEquals(new byte[] { 0, 10, 20, 30, 40 }, row);
        byte[] raster = new byte[4];
        img.readRow(0, raster, 0);
        assertArrayEquals(new byte[] { 10, 20, 30, 40 }, raster);
        int[] pixels = new int[2];
        // Two pixels from column 2 of row 0: the third and fourth stored values, 30 and 40.
        img.getPixels(2, 0, 2, 1, pixels, 0, 2);
        assertArrayEquals(new int[] { 30, 40 }, pixels);
    }

    /** A stream source as the picture check of the RTF import gives it: the header first, then the records. */
    @Test
    void emfStreamRecordsAreReadAfterTheHeaderCheck() throws Exception {
        // A one-element array, because the anonymous subclass can only capture effectively final
        // locals and needs a counter it can change.
        int[] records = { 0 };
        EmfProcessor emf = new EmfProcessor(new ByteArrayInputStream(Files.readAllBytes(resource("sample.emf")))) {
            @Override
            protected void printRecord() {
                records[0]++;
            }
        };
        // checkHeader reads the header before processRecords runs; printRecord is overridden to
        // count each record read after the header, and the last one stays in the record field.
        assertTrue(emf.checkHeader());
        emf.processRecords();
        assertEquals(2, records[0]);
        assertEquals(14, emf.record.getType());
    }
}
