package de.lanrovia.gopixel;

import de.lanrovia.util.enc.FontEntry;
import de.lanrovia.util.enc.FontProxy;
import de.lanrovia.util.enc.StandardFontTable;
import de.lanrovia.util.enc.UnicodeTranslator;
import de.lanrovia.util.log.LogSource;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.font.TextAttribute;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drawing target of the WmfRenderer. It keeps the WMF object table (pens, brushes, fonts and
 * patterns added by addElement), the device context state and draws the records on a Graphics2D.
 * Coordinates arrive already scaled to pixels; the target subtracts the window origin and flips
 * the axes that have a negative window extent.
 */
public class RenderTarget {
	private static final int PS_NULL = 5;
	private static final int R2_NOP = 11;

	/** The part of the state that SAVEDC saves and RESTOREDC restores. */
	private static class DeviceContext implements Cloneable {
		Color penColor = Color.black;
		float penWidth = 1;
		int penStyle = 0;
		Color fillColor = Color.white;
		int fillStyle = 0;
		Paint texture = null;
		Color bkColor = Color.white;
		Color textColor = Color.black;
		int bkMode = 2;
		int rop2 = 13;
		double alignRatio = 0;
		int verticalAlign = 0;
		String fontName = "Arial";
		int fontSize = 12;
		int fontWeight = 400;
		int fontWidth = 0;
		boolean italic = false;
		boolean underline = false;
		double originX = 0;
		double originY = 0;
		boolean flipX = false;
		boolean flipY = false;
		double x = 0;
		double y = 0;
		Shape clip = null;

		DeviceContext copy() {
			try {
				return (DeviceContext) clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private LogSource logger;
	private UnicodeTranslator translator;
	private StandardFontTable fontTable;
	private Graphics2D graphics;
	private DeviceContext dc = new DeviceContext();
	private Deque<DeviceContext> savedContexts = new ArrayDeque<DeviceContext>();
	/**
	 * Toggled by getCoordinate; reset by restoreDC so the next call returns x.
	 */
	private boolean nextCoordinateIsY = false;
	private List<Visitor> objects = new ArrayList<Visitor>();
	private Map<String, String> missingFonts = new HashMap<String, String>();
	private Map<String, String> missingEncodings = new HashMap<String, String>();

	public RenderTarget(LogSource logger, UnicodeTranslator translator, StandardFontTable fontTable) {
		this.logger = logger;
		this.translator = translator;
		this.fontTable = fontTable;
	}

	public LogSource getLogger() {
		return logger;
	}

	/** Fonts that the font table does not list, by name. */
	public Map<String, String> getMissingFonts() {
		return missingFonts;
	}

	/** Codepages of the font table that have no encoding loaded, by font name and codepage. */
	public Map<String, String> getMissingEncodings() {
		return missingEncodings;
	}

	public void setGraphics(Graphics2D graphics) {
		this.graphics = graphics;
	}

	// ---------------------------------------------------------------- object table

	/** Puts a created object (pen, brush, font, pattern, placeholder) into the first free slot. */
	public void addElement(Visitor element) {
		// Reuses the lowest freed slot, as record indexes expect. Example: [pen, null, font] puts
		// a new brush at 1.
		int i = objects.indexOf(null);
		if (i < 0)
			objects.add(element);
		else
			objects.set(i, element);
	}

	/** SELECTOBJECT: applies the object in the given slot. */
	public void selectObject(int index) {
		// The index must name a filled slot. A freed slot gives a NullPointerException; one past
		// the end gives an IndexOutOfBoundsException.
		objects.get(index).visit(this);
	}

	/** DELETEOBJECT: frees the given slot. */
	public void deleteObject(int index) {
		// The slot stays in the list as null, so the indexes of later objects do not shift.
		objects.set(index, null);
	}

	public void setPen(int style, double width, Color color) {
		dc.penStyle = style;
		// Widths below 1, including 0, are drawn 1 pixel wide.
		dc.penWidth = (float) Math.max(1, width);
		dc.penColor = color;
	}

	/** 0 fills with the fill colour, 1 fills nothing, 2 fills with the texture. */
	public void setFillStyle(int style) {
		dc.fillStyle = style;
	}

	public void setFillColor(Color color) {
		dc.fillColor = color;
	}

	public void setTexture(TexturePaint texture) {
		dc.texture = texture;
	}

	public void setFontName(String name) {
		dc.fontName = name;
	}

	public void setFontSize(int size) {
		dc.fontSize = size;
	}

	public void setFontWidth(int width) {
		dc.fontWidth = width;
	}

	public void setFontWeight(int weight) {
		dc.fontWeight = weight;
	}

	public void setItalic(int italic) {
		dc.italic = italic != 0;
	}

	public void setUnderline(int underline) {
		dc.underline = underline != 0;
	}

	// ---------------------------------------------------------------- device context

	/** SETWINDOWORG: the window origin in pixels. */
	public void setWindowOrigin(double originX, double originY) {
		dc.originX = originX;
		dc.originY = originY;
	}

	/** Negative window height: y grows upwards. */
	public void flipY() {
		dc.flipY = true;
	}

	/** Negative window width: x grows to the left. */
	public void flipX() {
		dc.flipX = true;
	}

	/** SAVEDC: saves the state together with the current position. */
	public void saveDC(double x, double y) {
		// The position goes into the current state before copying, so after a restore it is read
		// back through getCoordinate.
		dc.x = x;
		dc.y = y;
		dc.clip = graphics != null ? graphics.getClip() : null;
		savedContexts.push(dc.copy());
	}

	/**
	 * RESTOREDC: a negative value goes that many saved states back, a positive one back to that
	 * saved state counted from the first.
	 */
	public void restoreDC(int savedIndex) {
		// Negative: -2 pops two states. Positive: with 3 saved, 1 pops 3 (back to the first) and 3
		// pops 1. Pops stop at an empty stack. Each popped state is used up, and the last one
		// popped becomes the current state.
		int count = savedIndex < 0 ? -savedIndex : savedContexts.size() - savedIndex + 1;
		for (int i = 0; i < count && !savedContexts.isEmpty(); i++)
			dc = savedContexts.pop();
		if (graphics != null)
			graphics.setClip(dc.clip);
		nextCoordinateIsY = false;
	}

	/** The position of the restored state: x on the first call, y on the second. */
	public double getCoordinate() {
		nextCoordinateIsY = !nextCoordinateIsY;
		// Returns x, then y, then x again, so callers must read the two values as a pair after
		// each restore.
		return nextCoordinateIsY ? dc.x : dc.y;
	}

	public void setClipRect(double left, double top, double right, double bottom) {
		// Replaces the current clip rather than intersecting with it, and needs setGraphics first.
		graphics.setClip(rect(left, top, right - left, bottom - top));
	}

	/** SETBKMODE: 1 transparent, 2 opaque text background. */
	public void setBackgroundMode(int bkMode) {
		dc.bkMode = bkMode;
	}

	/** SETROP2: the mix mode of pens; R2_NOP draws no lines. */
	public void setRop2(int rop2) {
		dc.rop2 = rop2;
	}

	/** SETBKCOLOR, red part. */
	public void setBkColorRed(int red) {
		// Each part rebuilds the colour and keeps the other two parts.
		dc.bkColor = new Color(red, dc.bkColor.getGreen(), dc.bkColor.getBlue());
	}

	/** SETBKCOLOR, green part. */
	public void setBkColorGreen(int green) {
		dc.bkColor = new Color(dc.bkColor.getRed(), green, dc.bkColor.getBlue());
	}

	/** SETBKCOLOR, blue part. */
	public void setBkColorBlue(int blue) {
		dc.bkColor = new Color(dc.bkColor.getRed(), dc.bkColor.getGreen(), blue);
	}

	/** SETTEXTCOLOR. */
	public void setTextColor(int red, int green, int blue) {
		dc.textColor = new Color(red, green, blue);
	}

	/** SETTEXTALIGN, horizontal part: 0 left, 0.5 centre, 1 right of the reference point. */
	public void setTextAlignRatio(double ratio) {
		dc.alignRatio = ratio;
	}

	/** SETTEXTALIGN, vertical part: 0 top, 8 bottom, 24 baseline at the reference point. */
	public void setTextVerticalAlign(int mode) {
		dc.verticalAlign = mode;
	}

	/** Colours of a monochrome pattern: 0 bits take the text colour, 1 bits the background. */
	public int getPaletteRed0() {
		return dc.textColor.getRed();
	}

	public int getPaletteGreen0() {
		return dc.textColor.getGreen();
	}

	public int getPaletteBlue0() {
		return dc.textColor.getBlue();
	}

	public int getPaletteRed1() {
		return dc.bkColor.getRed();
	}

	public int getPaletteGreen1() {
		return dc.bkColor.getGreen();
	}

	public int getPaletteBlue1() {
		return dc.bkColor.getBlue();
	}

	// ---------------------------------------------------------------- drawing

	private Point2D pt(double x, double y) {
		// Subtracts the origin, then negates flipped axes. Example: origin (100, 50) with flipY
		// maps (110, 80) to (10, -30).
		return new Point2D.Double((dc.flipX ? -1 : 1) * (x - dc.originX), (dc.flipY ? -1 : 1) * (y - dc.originY));
	}

	private Rectangle2D rect(double x, double y, double w, double h) {
		Rectangle2D r = new Rectangle2D.Double();
		// Built from the diagonal, so a flipped axis still gives a positive width and height.
		r.setFrameFromDiagonal(pt(x, y), pt(x + w, y + h));
		return r;
	}

	private void fill(Shape shape) {
		if (dc.fillStyle == 1)
			return;
		// Style 2 without a texture falls back to the fill colour.
		graphics.setPaint(dc.fillStyle == 2 && dc.texture != null ? dc.texture : dc.fillColor);
		graphics.fill(shape);
	}

	private void stroke(Shape shape) {
		if (dc.penStyle == PS_NULL || dc.rop2 == R2_NOP)
			return;
		float w = dc.penWidth;
		float[] dash = null;
		// Dash lengths scale with the width, e.g. style 1 at width 2 gives 12 on and 4 off. Style
		// 0 and all other values draw solid lines.
		switch (dc.penStyle) {
		case 1: dash = new float[] { 6 * w, 2 * w }; break;
		case 2: dash = new float[] { w, w }; break;
		case 3: dash = new float[] { 6 * w, 2 * w, w, 2 * w }; break;
		case 4: dash = new float[] { 6 * w, 2 * w, w, 2 * w, w, 2 * w }; break;
		}
		graphics.setStroke(new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10, dash, 0));
		graphics.setPaint(dc.penColor);
		graphics.draw(shape);
	}

	private void fillAndStroke(Shape shape) {
		fill(shape);
		stroke(shape);
	}

	private Path2D path(double[] x, double[] y, int n, boolean close) {
		// Even-odd winding lets inner rings of a polypolygon cut holes.
		Path2D p = new Path2D.Double(Path2D.WIND_EVEN_ODD);
		for (int i = 0; i < n; i++) {
			Point2D q = pt(x[i], y[i]);
			if (i == 0)
				p.moveTo(q.getX(), q.getY());
			else
				p.lineTo(q.getX(), q.getY());
		}
		if (close)
			p.closePath();
		return p;
	}

	private static double[] toDouble(int[] v) {
		double[] d = new double[v.length];
		for (int i = 0; i < v.length; i++)
			d[i] = v[i];
		return d;
	}

	public void drawLine(double x0, double y0, double x1, double y1) {
		stroke(new Line2D.Double(pt(x0, y0), pt(x1, y1)));
	}

	public void drawRectangle(double x, double y, double w, double h) {
		fillAndStroke(rect(x, y, w, h));
	}

	public void drawEllipse(double x, double y, double w, double h) {
		Ellipse2D e = new Ellipse2D.Double();
		e.setFrame(rect(x, y, w, h));
		fillAndStroke(e);
	}

	/** ROUNDRECT: a rectangle with corners of the given ellipse height and width. */
	public void drawRoundRect(double x, double y, double w, double h, double cornerHeight, double cornerWidth) {
		Rectangle2D r = rect(x, y, w, h);
		// The arc width comes before the arc height here, the reverse of the parameter order. abs
		// keeps negative corner sizes from breaking the shape.
		fillAndStroke(new RoundRectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight(), Math.abs(cornerWidth), Math.abs(cornerHeight)));
	}

	/** PATBLT: fills the rectangle with the brush. */
	public void fillRectangle(double x, double y, double w, double h) {
		fill(rect(x, y, w, h));
	}

	public void drawPolygon(double[] x, double[] y, int n) {
		fillAndStroke(path(x, y, n, true));
	}

	public void drawPolyline(double[] x, double[] y, int n) {
		stroke(path(x, y, n, false));
	}

	/** POLYPOLYGON, fill: all polygons as one even-odd path, so inner ones make holes. */
	public void fillPolyPolygon(int[] x, int[] y, int n) {
		fill(path(toDouble(x), toDouble(y), n, true));
	}

	/** POLYPOLYGON, outline of one polygon. */
	public void drawPolyPolygon(int[] x, int[] y, int n) {
		stroke(path(toDouble(x), toDouble(y), n, true));
	}

	private Arc2D arc(double l, double t, double r, double b, double xs, double ys, double xe, double ye, int type) {
		Arc2D a = new Arc2D.Double(type);
		a.setFrame(rect(l, t, r - l, b - t));
		// Start and end points go through pt, so the angles follow the axis flips.
		a.setAngles(pt(xs, ys), pt(xe, ye));
		return a;
	}

	/** ARC: the bounding box, then the start and end points of the arc. */
	public void drawArc(double l, double t, double r, double b, double xs, double ys, double xe, double ye) {
		stroke(arc(l, t, r, b, xs, ys, xe, ye, Arc2D.OPEN));
	}

	/** PIE: as ARC, closed to the centre and filled. */
	public void drawPie(double l, double t, double r, double b, double xs, double ys, double xe, double ye) {
		fillAndStroke(arc(l, t, r, b, xs, ys, xe, ye, Arc2D.PIE));
	}

	public void drawImage(BufferedImage img, int xDest, int yDest, int w, int h, int xSrc, int ySrc, int srcWidth, int srcHeight, int rop) {
		Rectangle2D r = rect(xDest, yDest, w, h);
		// The image is stretched to the destination rectangle, cut to whole pixels.
		graphics.drawImage(img, (int) r.getX(), (int) r.getY(), (int) r.getWidth(), (int) r.getHeight(), null);
	}

	/**
	 * Draws text at the reference point, aligned as set. The bytes are mapped to Unicode through
	 * the font table's codepage of the font; delta holds the advance of each character, if any.
	 */
	public void drawString(String text, double x, double y, double[] delta, boolean atCurrentPosition) {
		Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
		attributes.put(TextAttribute.FAMILY, dc.fontName);
		// Font size is at least 1.
		attributes.put(TextAttribute.SIZE, (float) Math.max(1, dc.fontSize));
		// 600 and above is bold, e.g. 700 is bold and 400 or 500 is regular.
		attributes.put(TextAttribute.WEIGHT, dc.fontWeight >= 600 ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
		attributes.put(TextAttribute.POSTURE, dc.italic ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
		if (dc.underline)
			attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		Font font = new Font(attributes);
		String s = toUnicode(text);
		FontMetrics fm = graphics.getFontMetrics(font);
		double width = 0;
		// With advances, the width is the sum for the characters present: "ab" with [5, 6, 7]
		// gives 11.
		if (delta == null)
			width = fm.stringWidth(s);
		else
			for (int i = 0; i < s.length() && i < delta.length; i++)
				width += delta[i];
		Point2D p = pt(x, y);
		// Example: ratio 0.5 and width 40 start the text 20 pixels left of the point.
		double left = p.getX() - dc.alignRatio * width;
		double baseline = p.getY();
		// Mode 0 moves the baseline down by the ascent, mode 8 moves it up by the descent, and 24
		// or any other value uses the point as the baseline.
		if (dc.verticalAlign == 0)
			baseline += fm.getAscent();
		else if (dc.verticalAlign == 8)
			baseline -= fm.getDescent();
		// Opaque mode paints a box under the text from the ascent line, one font height tall.
		if (dc.bkMode == 2) {
			graphics.setPaint(dc.bkColor);
			graphics.fill(new Rectangle2D.Double(left, baseline - fm.getAscent(), width, fm.getHeight()));
		}
		graphics.setFont(font);
		graphics.setPaint(dc.textColor);
		if (delta == null) {
			graphics.drawString(s, (float) left, (float) baseline);
		} else {
			// Each character is drawn on its own; when the advances run out, the font's character
			// width is used.
			for (int i = 0; i < s.length(); i++) {
				graphics.drawString(s.substring(i, i + 1), (float) left, (float) baseline);
				left += i < delta.length ? delta[i] : fm.charWidth(s.charAt(i));
			}
		}
	}

	private String toUnicode(String text) {
		// Without a translator or font table the text passes unchanged.
		if (translator == null || fontTable == null)
			return text;
		int index = fontTable.findFontIndex(dc.fontName);
		if (index == -1)
			missingFonts.put(dc.fontName, dc.fontName);
		// An unlisted font is recorded and translated as codepage 1252.
		FontProxy fp = index == -1 ? new FontEntry(dc.fontName, 1252, 0, 0) : (FontProxy) fontTable.get(index);
		// A missing encoding is only recorded; translation still goes ahead.
		if (UnicodeTranslator.encodings.get(Integer.valueOf(fp.getCodepage())) == null)
			missingEncodings.put(dc.fontName + " (" + fp.getCodepage() + ")", dc.fontName);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = translator.charToUnicode(fp, text.charAt(i));
			// Characters that map to 0xFFFE are dropped from the output.
			if (c != 0xFFFE)
				sb.append(c);
		}
		return sb.toString();
	}
}
