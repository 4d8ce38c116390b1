/*
 * Renders one image into RTF, either as an INCLUDEPICTURE field that points at the source path or
 * as embedded picture data. writeElement brackets both forms with bookmark marks. writeEmbedded
 * reads the file, passes any format other than PNG, JPEG, WMF or EMF through toPng, and applies
 * the image error parameters when reading or conversion fails. It then works out a display size in
 * twips and hands everything to writePicture, either directly or inside a shape's pib property.
 * writePicture emits the pict group with its size control words and the image bytes as hex.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.downcast.rtflib.list.BoxLayout2;
import de.lanrovia.upcast.modules.impl.RTFExporter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.graphics.ImageInfo;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import javax.imageio.ImageIO;

/**
 * An image: embedded as {\pict ...} (PNG, JPEG, WMF and EMF as they are, other formats Java can read
 * as PNG), or for mode "reference" as an INCLUDEPICTURE field. Absolute, fixed and floating
 * images are written as shapes. Images that cannot be read are handled as the
 * ImageErrorHandling parameter says.
 */
public class ControlElement extends Element2 {

	/**
	 * The path is used three ways: it is read from disk, it is quoted in the field instruction,
	 * and it is prefixed to every error text.
	 */
	private String source;
	/**
	 * Only the exact value reference selects the field form. Any other value, including null,
	 * embeds the image.
	 */
	private String mode;

	public ControlElement(RtfDocument doc, String source, String mode) throws UpcastException {
		super(doc);
		this.source = source;
		this.mode = mode;
	}

	@Override
	protected String describe() {
		return "Image";
	}

	@Override
	public void writeElement(Writer out, int level) throws UpcastException {
		enterRender();
		try {
			writeBookmarkMarks(out, level, true);
			if ("reference".equals(mode)) {
				openGroup(out);
				writeControlWord(out, "field");
				openGroup(out);
				writeCommand(out, "fldinst");
				writeRaw(out, " INCLUDEPICTURE \"");
				// Backslashes are doubled so that a Windows path survives RTF unescaping; for
				// example, C:\img\a.png is written as C:\\img\\a.png. A null source writes an
				// empty path instead of failing.
				writeEscapedChars(out, source == null ? "" : source.replace("\\", "\\\\"), 0);
				// The Java literal emits a doubled backslash, which RTF reduces to a single one.
				// The field instruction therefore ends with the \d switch.
				writeRaw(out, "\" \\\\d ");
				closeGroup(out);
				// The result group is written empty, so the field shows nothing until it is
				// updated.
				openGroup(out);
				writeControlWord(out, "fldrslt");
				closeGroup(out);
				closeGroup(out);
			} else {
				writeEmbedded(out);
			}
			writeBookmarkMarks(out, level, false);
		} catch (IOException e) {
			throw new UpcastException(e);
		}
		exitRender();
	}

	private void writeEmbedded(Writer out) throws IOException, UpcastException {
		// The cast truncates the resolution, so a value of 96.7 becomes 96.
		int dpi = (int) getExporter().getParameterDouble("DefaultPixmapResolution", 96.0);
		byte[] bytes = null;
		String error = null;
		try {
			// A failure to open or read the file is not thrown. It is kept as error text and
			// leaves bytes null, which sends the method into the error handling below.
			InputStream in = new InputProxy(new DiskFile(source), true).getByteStream();
			bytes = in.readAllBytes();
			in.close();
		} catch (Exception e) {
			error = e.toString();
		}
		// ISO-8859-1 maps each byte to exactly one char from 0 to 255, so the string carries the
		// raw data unchanged.
		ImageInfo info = (bytes != null) ? new ImageInfo(source, null, new String(bytes, "ISO-8859-1"), dpi, getLogger()) : null;
		// A format is trusted only when it was detected from the data itself. Any other case is
		// treated as UNKNOWN, which forces a conversion attempt.
		int format = (info != null && info.isTypeFromData()) ? info.getFormat() : ImageInfo.UNKNOWN;
		// Formats such as GIF or BMP are re-encoded as PNG. When the read already failed, bytes is
		// null and this step is skipped.
		if (bytes != null && format != ImageInfo.PNG && format != ImageInfo.JPEG && format != ImageInfo.WMF && format != ImageInfo.EMF) {
			bytes = toPng(bytes);
			if (bytes == null) {
				error = "unsupported image type";
			} else {
				info = new ImageInfo(source, null, new String(bytes, "ISO-8859-1"), dpi, getLogger());
				format = ImageInfo.PNG;
			}
		}
		if (error != null) {
			String handling = getExporter().getParameterStringResolve("ImageErrorHandling", RTFExporter.ImageErrorHandling.DETAILS.name());
			String text = source + ": " + error;
			// Message -105 covers an unreadable file and -106 an image that cannot be converted.
			if (getExporter().getParameterString("ImageErrorSignalling", "error").equalsIgnoreCase("error"))
				message(bytes == null ? -105 : -106, new Object[] { text });
			else
				getLogger().warn(text);
			// The three text modes write a replacement text and return without emitting a picture.
			// IMAGE replaces the data with a plain 32 by 32 light gray PNG and continues into the
			// normal sizing and writing path. Any other constant writes nothing.
			switch (RTFExporter.ImageErrorHandling.valueOf(handling.toUpperCase())) {
			case FILENAME:
				writeText(out, new DiskFile(source).getName());
				return;
			case FILEPATH:
				writeText(out, source);
				return;
			case DETAILS:
				writeText(out, "[" + text + "]");
				return;
			case IMAGE:
				BufferedImage generic = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
				Graphics g = generic.getGraphics();
				g.setColor(Color.LIGHT_GRAY);
				g.fillRect(0, 0, 32, 32);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(generic, "png", png);
				bytes = png.toByteArray();
				info = new ImageInfo(source, null, new String(bytes, "ISO-8859-1"), dpi, getLogger());
				format = ImageInfo.PNG;
				break;
			default:
				return;
			}
		}

		// display size: CSS width/height if given (the other side scaled to keep the ratio), else
		// the natural size; images without a resolution of their own have DefaultPixmapResolution
		int width = (int) Math.round(info.getWidthInches() > 0 ? info.getWidthTwips() : info.getWidth() * 1440.0 / dpi);
		int height = (int) Math.round(info.getHeightInches() > 0 ? info.getHeightTwips() : info.getHeight() * 1440.0 / dpi);
		// Only a value set on this element counts; an inherited value is ignored.
		boolean hasWidth = getFrame().has(34) && !getFrame().get(34).isInherited();
		boolean hasHeight = getFrame().has(35) && !getFrame().get(35).isInherited();
		if (hasWidth && hasHeight) {
			width = getFrame().getIntSafe(34, width);
			height = getFrame().getIntSafe(35, height);
		} else if (hasWidth && width > 0) {
			// With a natural size of 2880 by 1440 and only a width of 1440 given, the height
			// becomes 1440 * 1440 / 2880 = 720, keeping the ratio. The guard width > 0 prevents a
			// division by zero.
			height = (int) Math.round((double) height * getFrame().getIntSafe(34, width) / width);
			width = getFrame().getIntSafe(34, width);
		} else if (hasHeight && height > 0) {
			width = (int) Math.round((double) width * getFrame().getIntSafe(35, height) / height);
			height = getFrame().getIntSafe(35, height);
		}

		String position = getFrame().getStringOr(74, "static");
		// The image is written as a shape when it is positioned absolute or fixed, or when frame
		// property 58 holds anything other than none.
		boolean shape = position.equals("absolute") || position.equals("fixed") || !getFrame().getStringOr(58, "none").equals("none");
		if (shape) {
			openGroup(out);
			writeControlWord(out, "shp");
			openGroup(out);
			writeCommand(out, "shpinst");
			writeShape(out, new BoxLayout2(this, true), width, height, 0, true);
			writeProperty(out, "shapeType", "75");
			openGroup(out);
			writeControlWord(out, "sp");
			openGroup(out);
			writeControlWord(out, "sn");
			writeText(out, "pib");
			closeGroup(out);
			openGroup(out);
			writeControlWord(out, "sv");
			writePicture(out, info, format, bytes, width, height);
			closeGroup(out);
			closeGroup(out);
			closeGroup(out);
			closeGroup(out);
		} else {
			writePicture(out, info, format, bytes, width, height);
		}
	}

	private void writePicture(Writer out, ImageInfo info, int format, byte[] bytes, int width, int height) throws IOException {
		// One resolution value is passed as both the horizontal and the vertical resolution.
		int resolution = getExporter().getParameterInt("OutputResolution", 96);
		String data;
		openGroup(out);
		writeControlWord(out, "pict");
		switch (format) {
		case ImageInfo.JPEG:
			writeControlWord(out, "jpegblip");
			data = ImageInfo.jpegToString(bytes, resolution, resolution);
			break;
		case ImageInfo.WMF:
			writeControlLong(out, "wmetafile", 8);
			data = ImageInfo.wmfToString(bytes, resolution, resolution);
			break;
		case ImageInfo.EMF:
			writeControlWord(out, "emfblip");
			data = new String(bytes, "ISO-8859-1");
			break;
		default:
			writeControlWord(out, "pngblip");
			data = ImageInfo.pngToString(bytes, resolution, resolution);
			break;
		}
		if (format == ImageInfo.WMF || format == ImageInfo.EMF) {
			// metafile extents are given in 0.01 mm
			writeControlLong(out, "picw", Math.round(info.getWidthInches() * 2540));
			writeControlLong(out, "pich", Math.round(info.getHeightInches() * 2540));
		} else {
			// For raster formats, picw and pich are pixel counts; for metafiles they are 0.01 mm
			// extents.
			writeControlLong(out, "picw", info.getWidth());
			writeControlLong(out, "pich", info.getHeight());
		}
		// The goal sizes are the twip values worked out in writeEmbedded.
		writeControlLong(out, "picwgoal", width);
		writeControlLong(out, "pichgoal", height);
		StringBuffer hex = new StringBuffer(data.length() * 2 + data.length() / 32);
		for (int i = 0; i < data.length(); i++) {
			// A line separator goes before every 64 bytes, including the first, so each line holds
			// 128 hex digits.
			if (i % 64 == 0)
				hex.append(getLineSeparator());
			// Masking with 0xff keeps the value within one byte. Character.forDigit then gives
			// lowercase digits, so 0xA7 is written as a7.
			int b = data.charAt(i) & 0xff;
			hex.append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 15, 16));
		}
		writeRaw(out, hex.toString());
		closeGroup(out);
	}

	/**
	 * Converts an image Java can read (GIF, BMP, ...) to PNG; null if it cannot be read.
	 */
	private static byte[] toPng(byte[] bytes) {
		try {
			// ImageIO.read returns null when no installed reader recognizes the data, and that
			// case also yields null here.
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
			if (image == null)
				return null;
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return png.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected boolean isLeaf() {
		return true;
	}

	@Override
	protected boolean allowsParentSearch() {
		return false;
	}
}
