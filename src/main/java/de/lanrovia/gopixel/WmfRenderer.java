/*
 * Turns a stream of Windows metafile records into Java 2D drawing by implementing the start,
 * handleRecord and finish hooks of the parser superclass. Each record's operands are decoded here,
 * scaled, and passed to a RenderTarget, which holds the object table, saved device contexts and
 * the Graphics2D being drawn on. When the image is created, which start does only in mode 1, it is
 * a white 15-bit RGB image sized from the placeable header or from the first usable window extent
 * record, and fitted into the optional target size. Shared state includes dpi and the inherited
 * scaleFactor, which fitting and resolution records change, plus the current position used by line
 * and aligned text records. Bitmaps are either decoded by hand into pattern fills or wrapped in a
 * BMP file header and read with ImageIO. It also serves as a one-page Printable that hands the
 * printer's graphics to the render target.
 */
package de.lanrovia.gopixel;

import de.lanrovia.util.enc.StandardFontTable;
import de.lanrovia.util.enc.UnicodeTranslator;
import de.lanrovia.util.log.LogSource;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Windows metafile renderer.
 * The WmfRenderer takes a Microsoft Windows metafile and renders it
 * into an Image object. It can also be used as a Printable.
 */

public class WmfRenderer extends WmfParser implements Printable
{
  /** destination file name. */
  private String           fileName2;
  /** rendering mode. Can be 0 or 1. */
  private short            mode;
  /** image to render to. */
  private BufferedImage    image;
  /** graphics to render to. */
  private Graphics2D              graphics;
  /** flush the image to graphics at the next record. */
  private boolean          needsFlush;
  /** this graphics will be used for flushing the image at the next record. */
  private Graphics2D              flushGraphics;
  /** maximum target width. */
  private int                targetWidth;
  /** maximum target height. */
  private int                targetHeight;
  /** rendered image width. */
  private int                imageWidth;
  /** rendered image height. */
  private int                imageHeight;
  /** x drawing offset. */
  private int                offsetX;
  /** y drawing offset. */
  private int                offsetY;
  /** resolution unit read from the metafile. */
  private int                resolutionUnit;
  /** DPI value */
  private int                dpi;
  /** flip image horizontally? */
  private boolean            flipX;
  /** flip image vertically? */
  private boolean            flipY;
  /** text alignment flags (SETTEXTALIGN). */
  private int                textAlign=0;
  /** instance of RenderTarget. */
  private RenderTarget     renderer;
  /** current x position. */
  double                     curX;
  /** current y position. */
  double                     curY;
  /** Percentage of image size to be rendered. */
  int                        percent;

  /**
   * WmfRenderer constructor.
   * Create a WMFRenderer to render a windows metafile to an image.
   * @param in java.io.InputStream containing WMF data
   * @param mode rendering mode, 0 = no rendering, just analyze content
   * @param percent percentage of image size for rendering
   */
  public WmfRenderer( InputStream in, short mode, int percent, UnicodeTranslator  utf8,  StandardFontTable sstab, LogSource les ) throws WmfException
  {
    super( in, utf8, sstab );
    // resetFields sets renderer to null and mode to 0, so it has to run before mode, renderer and
    // percent are assigned below; calling it afterwards would wipe those values.
    resetFields();
    this.stream = in;
    this.mode = mode;
    // One RenderTarget per renderer, built from the logger and both encoding tables; most record
    // handlers below delegate their drawing and object-table work to it.
    renderer = new RenderTarget( les, utf8, sstab );
    this.percent = percent;
  }

  /**
    * Reset fields to their defaults.
    */
  private void resetFields() 
  {
    // dpi starts at 72, the value setResolution checks to decide whether a resolution record may
    // still change it.
    mode          = 0;
    image         = null;
    graphics      = null;
    needsFlush    = false;
    flushGraphics = null;
    targetWidth   = 0;
    targetHeight  = 0;
    offsetX       = 0;
    offsetY       = 0;
    resolutionUnit= 1;
    dpi           = 72;
    flipX         = false;
    flipY         = false;
    renderer      = null;
    percent       = 100;
  }

  /**
    * Return the rendered image.
    */
  public Image getImage() 
  {
    // Stays null until start or setWindowExtent creates the image, so in mode 0 or before a usable
    // extent record this returns null.
    return image;
  }

  /**
   * Set size constraint for the rendered image.
   */
  public void setTargetSize( int width, int height ) 
  {
    // Zero for both means no fitting; the values are read only when the image is created, so they
    // must be set before start or the first usable window extent record runs.
    targetWidth = width;
    targetHeight = height;
  }

  /**
   * Implement abstract start() method. Initialize image. If placeable header is set,
   * use specified size limits and dpi values.
   */
  @Override
  protected void start() 
  {
    // Only mode 1 with a placeable header builds the image here; otherwise the image is created
    // later by setWindowExtent, if at all.
    switch (mode) 
    {
      case 1:
        if (placeableHeader != null) 
        {
          imageWidth  = scale( placeableHeader.getWidth() );
          imageHeight = scale( placeableHeader.getHeight() );
          // With a target size, the smaller of the two ratios is used so the aspect ratio is kept.
          // Example: an 800x400 image with target 200x200 gives scaleX 0.25 and scaleY 0.5, so
          // 0.25 wins and the image becomes 200x100.
          if (targetWidth != 0 || targetHeight != 0) 
          {
            double scaleX = (double) targetWidth / (double) imageWidth;
            double scaleY = (double) targetHeight / (double) imageHeight;
            // The compound multiplications truncate the double product to int; scaleFactor shrinks
            // by the same ratio and the header dpi is divided by it, e.g. 72 dpi at ratio 0.25
            // becomes 288, and the dpi field copies the result.
            if (scaleX < scaleY) 
            {
              // handle horizontal clip
              imageHeight *= scaleX;
              imageWidth  *= scaleX;
              scaleFactor *= scaleX;
              placeableHeader.setDpi( (int)( placeableHeader.getDpi() / scaleX ) );
              dpi = placeableHeader.getDpi();
            }
            else
            {
            // handle vertical clip
              imageHeight *= scaleY;
              imageWidth  *= scaleY;
              scaleFactor *= scaleY;
              placeableHeader.setDpi( (int)( placeableHeader.getDpi() / scaleY ) );
              dpi = placeableHeader.getDpi();
            }
          }
          // The whole image area is clipped to, filled white, and given an identity transform
          // before the renderer receives the graphics, so later records draw onto a white page.
          image        = new BufferedImage( imageWidth, imageHeight, BufferedImage.TYPE_USHORT_555_RGB );
          graphics     = image.createGraphics();
          graphics.setClip( new Rectangle( 0, 0, imageWidth, imageHeight ) );
          graphics.setColor( Color.white );
          graphics.fill( new Rectangle( 0, 0, imageWidth, imageHeight ) );
          graphics.setTransform( new AffineTransform() );
          renderer.setGraphics( graphics );
        } 
        break;

      default:
        break;
    }
  }

  /**
    * Steps to perform after all records are read.
    */
  @Override
  protected void finish() throws WmfException 
  {
    // Font and encoding names the renderer collected as missing are logged first, whatever the
    // mode and whether an image exists.
    for ( String missingFont : renderer.getMissingFonts().keySet() )
      renderer.getLogger().message( -216, missingFont );
    for ( String missingEnc : renderer.getMissingEncodings().keySet() )
      renderer.getLogger().message( -215, missingEnc );
    // The remaining steps need a rendered image, so they stop in other modes or when no image was
    // created.
    if (mode != 1)
      return;
    if (image == null)
      return;

    if ( fileName2 != null) 
    {
      try 
      {
        String jpgName;
        if ( fileName2.endsWith( ".wmf" ) || fileName2.endsWith( ".WMF" ) )
          jpgName = fileName2.substring( 0, fileName2.length() - 3 ) + "jpg";
        else
          jpgName = fileName2 + ".jpg";
      }
      catch (Exception ex) 
      {
        // Any exception or error raised while deriving the output name is rethrown as a
        // WmfException carrying its string form.
        throw new WmfException( ex.toString() );
      }
      catch (Error ex) 
      {
        throw new WmfException( ex.toString() );
      }
    }
  }

  /**
    * print page. can be used for printing metafile.
    * @param g graphics to print to
    * @param pf page format
    * @param pi current page; print accepts only one page, a number greater 0 causes the return of NO_SUCH_PAGE
    * @return PAGE_EXISTS or NO_SUCH_PAGE
    * @throws PrinterException
    */
  @Override
  public int print( Graphics g, PageFormat pf, int pi ) throws PrinterException 
  {
    // Only page index 0 exists; for it the printer graphics become the render target and the page
    // is reported as present.
    if ( pi >= 1)
      return Printable.NO_SUCH_PAGE;
    // g must be a Graphics2D, otherwise this cast throws ClassCastException.
    renderer.setGraphics( (Graphics2D) g );
    return Printable.PAGE_EXISTS;
  }

  /**
   * Implement abstract handleRecord method.
   * Interpret record content for rendering.
   */
  @Override
  protected void handleRecord() throws WmfException 
  {
    // When a flush is pending and an image exists, the whole image is drawn onto flushGraphics
    // with an identity transform before the next record is handled.
    if (needsFlush) 
    {
      if (image != null)
        flushGraphics.drawImage( image, new AffineTransform(), null );
    }

    // Dispatch on the record's function number; numbers with no case are ignored here, and two
    // different numbers both add an empty object.
    switch (record.getFunction()) 
    {
      case 30:
        saveDC( curX, curY );
        break;
      case 247:
        createEmptyObject();
        break;
      case 258:
        setBackgroundMode();
        break;
      case 259:
        setResolution();
        break;
      case 260:
        setRop2();
        break;
      case 264:
        setTextCharExtra();
        break;
      case 295:
        restoreDC();
        break;
      case 300:
        resetClip();
        break;
      case 301:
        selectObject();
        break;
      case 302:
        setTextAlign();
        break;
      case 322:
        readBitmap();
        break;
      case 496:
        deleteObject();
        break;
      case 513:
        setBkColor();
        break;
      case 521:
        setTextColor();
        break;
      case 523:
        setWindowOrigin();
        break;
      case 524:
        setWindowExtent();
        break;
      case 531:
        drawLine();
        break;
      case 532:
        readPosition();
        break;
      case 762:
        createPen();
        break;
      case 763:
        createFont();
        break;
      case 764:
        createBrush();
        break;
      case 804:
        drawPolygon();
        break;
      case 805:
        drawPolyline();
        break;
      case 1046:
        setClipRectFromRecord();
        break;
      case 1048:
        drawEllipse();
        break;
      case 1051:
        drawRectangle();
        break;
      case 1313:
        drawTextOut();
        break;
      case 1336:
        drawPolyPolygon();
        break;
      case 1564:
        drawRoundRect();
        break;
      case 1565:
        patBlt();
        break;
      case 1574:
        readMathType();
        break;
      case 1791:
        createEmptyObject();
        break;
      case 2071:
        drawArc();
        break;
      case 2074:
        drawPie();
        break;
      case 2368:
        drawBitmap();
        break;
      case 2610:
        drawText();
        break;
      case 2881:
        drawDibBits();
        break;
      case 3907:
        drawEmbeddedImage();
        break;
      default:
        break;
    }
  }

  // GDI records

  /**
    * Handle MathType    
    * first two words are OLE type and version ID
    * followed by "MathType" in ASCII
    */
  private void readMathType() throws WmfException 
  {
    // Two words come first; only the pair 0x0f, 0x0c leads on to the eight-byte name check.
    int olever1 = record.readWord();
    int olever2 = record.readWord();
    if (olever1 == 0x0f && olever2 == 0x0c) 
    {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < 8; i++) 
      {
        // Each byte becomes one char directly, so the match is against the eight ASCII bytes of
        // the name.
        sb.append( ( char )record.readByte() );
      }
      if ( sb.toString().equals( "MathType" ) ) 
      {
        mathType = true;
        // After a match, the following word must be zero for the next word to be read as the
        // version; otherwise mathType is set and the version keeps its previous value.
        int dummy = record.readWord();
        if ( dummy == 0)
          mathTypeVersion = record.readWord();
      }
    }
  }

  /**
    * Select an object of the object table.
    */
  private void selectObject() throws WmfException
  {
    int index = record.readWord();
    renderer.selectObject( index );
  }

  /**
    * Delete an object of the object table.
    */
  private void deleteObject() throws WmfException 
  {
    int index = record.readWord();
    renderer.deleteObject( index );
  }

  /**
    * Save the device context together with the given position.
    */
  private void saveDC( double x, double y ) throws WmfException 
  {
    // The current position is saved along with the context so restoreDC can bring it back.
    renderer.saveDC( x, y );
  }

  /**
    * Restore a saved device context and take over its position.
    */
  private void restoreDC() throws WmfException 
  {
    // The signed word selects which saved context to restore; how it is interpreted is up to the
    // renderer.
    int sw = record.readSignedWord();
    renderer.restoreDC( sw );
    // The renderer is asked twice; the first answer becomes curX and the second curY, mirroring
    // the x, y order given to saveDC.
    curX = renderer.getCoordinate();
    curY = renderer.getCoordinate();
  }

  /**
    * Reset clip rectangle.
    */
  private void resetClip() throws WmfException 
  {
    // The record's word is consumed and not applied; the clip is widened to a fixed rectangle
    // spanning -10000 to 100000 on both axes.
    int dummy = record.readWord();
    renderer.setClipRect( -10000.0,
                          -10000.0,
                          100000.0,
                          100000.0 );
  }

  /**
    * Set clip rectangle.
    */
  private void setClipRectFromRecord() throws WmfException
  {
    // Operands are stored bottom first and reordered to left, top, right, bottom for the renderer.
    double bottom = scale((double) record.readSignedWord() );
    double right  = scale( (double)record.readSignedWord() );
    double top    = scale( (double)record.readSignedWord() );
    double left   = scale( (double)record.readSignedWord() );
    renderer.setClipRect( left, top, right, bottom );
  }

  /**
    * Set drawing offset for subsequent rendering.
    */
  private void setWindowOrigin() throws WmfException 
  {
    // Y comes before x in the record. The scaled origin is kept in offsetX and offsetY because
    // setWindowExtent later multiplies it by the fitting ratio and sends it again.
    offsetY = scale( record.readSignedWord() );
    offsetX = scale( record.readSignedWord() );
    renderer.setWindowOrigin( offsetX, offsetY );
  }

  /**
    * Set window extent for subsequent rendering. Creates the image if
    * there is no placeable header yet, otherwise rescales.
    */
  private void setWindowExtent() throws WmfException 
  {
    /** The SetWindowExt function specifies the x- and y-extents of the window
      * associated with the device context of a metafile. The window defines the
      * coordinate system in logical units.
      */
    // if mode is 0, don't do anything
    if (mode == 0)
      return;
    // read the desired image size
    int boxHeight = scale( record.readSignedWord() );
    // Height precedes width in the record; both are scaled before any test.
    int boxWidth  = scale( record.readSignedWord() );
    // A negative extent marks a reversed axis: the magnitude is kept as the size and the renderer
    // is asked to mirror.
    if ( boxHeight < 0) 
    {
      boxHeight = -boxHeight;
      flipX     = true;
      renderer.flipY();
    }
    if ( boxWidth < 0) 
    {
      boxWidth = -boxWidth;
      flipY    = true;
      renderer.flipX();
    }
    // if dimensions are too small, skip for now
    if (boxWidth < 10 && boxHeight < 10)
      return;
    // if PlaceableHeader is not set, use extent numbers
    if (placeableHeader == null) 
    {
      // Without a placeable header, the first extent with at least one side of 10 or more defines
      // the image. scaleFactor is reset to 72 divided by dpi, e.g. 0.5 at 144 dpi.
      scaleFactor = 72.0 / (double) dpi;
      // fit into the target size
      if ( targetWidth != 0 || targetHeight != 0) 
      {
        // Fitting works as in start: the smaller ratio wins, both sides and scaleFactor are
        // multiplied by it and dpi is divided by it. Example: a 1000x500 box with target 400x400
        // gives 0.4 and 0.8, so the image is 400x200 and 72 dpi becomes 180.
        double scaleX = (double) targetWidth / (double) boxWidth;
        double scaleY = (double) targetHeight / (double) boxHeight;
        if (scaleX < scaleY) 
        {
          // handle horizontal clip
          boxHeight *= scaleX;
          boxWidth  *= scaleX;
          scaleFactor *= scaleX;
          dpi = (int) ( (double) dpi / scaleX );
        } 
        else 
        {
          // handle vertical clip
          boxHeight *= scaleY;
          boxWidth  *= scaleY;
          scaleFactor *= scaleY;
          dpi = (int) ((double) dpi / scaleY);
        }
      }
      // An origin set earlier is rescaled by the final scaleFactor and sent again, and a placeable
      // header is created with the image size and dpi, so any later extent record takes the else
      // branch and rescales instead of allocating a new image.
      imageWidth = boxWidth;
      imageHeight = boxHeight;
      offsetX = (int) (offsetX*scaleFactor);
      offsetY = (int) (offsetY*scaleFactor);
      placeableHeader = new PlaceableHeader( 0, 0, imageWidth, imageHeight, dpi );
      image = new BufferedImage( imageWidth, imageHeight, BufferedImage.TYPE_USHORT_555_RGB );
      graphics = image.createGraphics();
      graphics.setClip( new Rectangle( 0, 0, imageWidth, imageHeight ) );
      graphics.setColor( Color.white );
      graphics.fill( new Rectangle( 0, 0, imageWidth, imageHeight ) );
      renderer.setGraphics( graphics );
      renderer.setWindowOrigin( offsetX, offsetY );
    }
    // if PlaceableHeader is set, scale graphics
    else 
    {
      // With an image already sized, the extent is fitted into it by the smaller ratio. Example: a
      // 400x200 image and a 2000x800 extent give 0.2 and 0.25, so scaleFactor is multiplied by 0.2
      // and 72 dpi becomes 360.
      double scaleY = (double) imageHeight / (double) boxHeight;
      double scaleX = (double) imageWidth / (double) boxWidth;
      if (scaleY > scaleX)
        scaleY = scaleX;
      scaleFactor *= scaleY;
      dpi = (int) ( (double) dpi / scaleY );
      placeableHeader.setDpi( dpi );
      // The stored origin is multiplied by the same ratio and sent again, so each further extent
      // record compounds the scaling.
      offsetX = (int) (offsetX*scaleY);
      offsetY = (int) (offsetY*scaleY);
      renderer.setWindowOrigin( offsetX, offsetY );
    }
  }

  /**
    * Set dpi from the resolution unit, unless it was already changed.
    */
  private void setResolution() throws WmfException 
  {
    // The record is applied only while dpi still holds 72; once fitting or another record has
    // changed it, the record's word is not read at all.
    if (dpi != 72)
      return;
    dpi = 72;
    resolutionUnit = record.readWord();
    // Units 4, 5 and 6 give 100, 1000 and 1440 dpi; units 1 to 3, 7, 8 and any unlisted value
    // leave 72.
    switch (resolutionUnit) 
    {
      case 1:
        dpi = 72;
        break;
      case 2:
        dpi = 72;
        break;
      case 3:
        dpi = 72;
        break;
      case 4:
        dpi = 100;
        break;
      case 5:
        dpi = 1000;
        break;
      case 6:
        dpi = 1440;
        break;
      case 7:
        dpi = 72;
        break;
      case 8:
        dpi = 72;
        break;
    }
    // A placeable header, read from the file or created by setWindowExtent, is given the same dpi.
    if (placeableHeader != null)
      placeableHeader.setDpi( dpi );
  }

  /**
    * Set the mix mode of pens.
    */
  private void setRop2() throws WmfException 
  {
    int rop2 = record.readWord();
    renderer.setRop2( rop2 );
  }

  /**
    * Set background mode. Render transparent or opaque.
    */
  private void setBackgroundMode() throws WmfException
  {
    int bkMode = record.readWord();
    renderer.setBackgroundMode( bkMode );
  }

  /**
    * Set red, green and blue value for background.
    */
  private void setBkColor() throws WmfException 
  {
    // The color takes four bytes, red, green, blue and one unused byte that still has to be
    // consumed to stay aligned.
    int red = record.readByte();
    int green = record.readByte();
    int blue = record.readByte();
    int reserved = record.readByte();
    renderer.setBkColorRed( red );
    renderer.setBkColorGreen( green );
    renderer.setBkColorBlue( blue );
  }

  /**
    * Set text alignment for subsequent rendering.
    */
  private void setTextAlign() throws WmfException 
  {
    // The full word is kept in textAlign because both text records test its lowest bit to choose
    // between the current position and the record's position.
    textAlign = record.readWord();
    // Bits 1 and 2 pick the horizontal ratio: neither set gives 0.0, bit 1 alone gives 1.0, both
    // give 0.5; bit 2 alone matches no case and the previous ratio stays.
    switch (textAlign & 0x6) 
    {
      case 0:
        renderer.setTextAlignRatio( 0.0 );
        break;
      case 2:
        renderer.setTextAlignRatio( 1.0 );
        break;
      case 6:
        renderer.setTextAlignRatio( 0.5 );
        break;
    }
    // Bits 3 and 4 are forwarded as the raw values 0, 8 or 24; bit 4 alone matches no case and the
    // previous vertical alignment stays.
    switch (textAlign & 0x18) 
    {
      case 0:
        renderer.setTextVerticalAlign( 0 );
        break;
      case 8:
        renderer.setTextVerticalAlign( 8 );
        break;
      case 24:
        renderer.setTextVerticalAlign( 24 );
        break;
    }
  }

  /**
    * Set red, green and blue value for text.
    */
  private void setTextColor() throws WmfException 
  {
    // Same four-byte color layout as the background color, passed to the renderer in one call.
    int red = record.readByte();
    int green = record.readByte();
    int blue = record.readByte();
    int reserved = record.readByte();
    renderer.setTextColor( red, green, blue );
  }

  /**
    * Read the extra character spacing record; the value is not used.
    */
  private void setTextCharExtra() throws WmfException 
  {
    int height = record.readSignedWord();
    double fontSize = scale( (double)height );
  }

  /**
    * Set the current position from the record.
    */
  private void readPosition() throws WmfException
  {
    // Y precedes x; nothing is drawn, and the next line record or position-aligned text starts
    // from here.
    curY = scale( (double)record.readSignedWord() );
    curX = scale( (double)record.readSignedWord() );
  }

  /**
    * Create new pen.
    */
  private void createPen() throws WmfException 
  {
    // The pen is built from the style word, the scaled width and the three color bytes.
    int style = record.readWord();
    double width = scale( (double)record.readSignedWord() );
    double height = scale( (double)record.readSignedWord() );
    int red = record.readByte();
    int green = record.readByte();
    int blue = record.readByte();
    // store pen definition for later use
    PenDefinition p = new PenDefinition( style, width, red, green, blue );
    renderer.addElement( p );
  }

  /**
    * Create new brush.
    */
  private void createBrush() throws WmfException 
  {
   // read brush style
    int style = record.readWord();
    // The three color bytes are followed by one ignored byte and then the hatch style word.
    int red = record.readByte();
    int green = record.readByte();
    int blue = record.readByte();
    int reserved = record.readByte();
    int hatchStyle = record.readWord();
    // store brush definition for later use
    BrushDefinition b = new BrushDefinition( style, red, green, blue, hatchStyle );
    renderer.addElement( b );
  }

  /**
    * Create new font.
    */
  private void createFont() throws WmfException 
  {
    // Fields are read in fixed order: five signed words, then eight single bytes, then the face
    // name; the height is passed on unscaled together with the current dpi.
    int height = record.readSignedWord();
    int width = record.readSignedWord();
    int escapement = record.readSignedWord();
    int orientation = record.readSignedWord();
    int weight = record.readSignedWord();
    int italic = record.readByte();
    int underline = record.readByte();
    int strikeOut = record.readByte();
    int charSet = record.readByte();
    int outPrecision = record.readByte();
    int clipPrecision = record.readByte();
    int quality = record.readByte();
    int pitchAndFamily = record.readByte();
    // get font name: letters, digits and spaces, at most 32 characters
    String fontName = "";
    StringBuffer fontname = new StringBuffer();
    try 
    {
      // The name ends at the first byte that is not a letter, decimal digit or space, which
      // includes a terminating zero byte, or after 32 bytes; bytes A, b, c, 0 give Abc. An
      // exception while reading keeps the characters collected so far.
      for (int i = 0; i < 32; i++) 
      {
        char c = ( char ) record.readByte();
        int ch = Character.getType( c );
        if (ch != Character.UPPERCASE_LETTER 
         && ch != Character.LOWERCASE_LETTER 
         && ch != Character.DECIMAL_DIGIT_NUMBER
         && ch != Character.SPACE_SEPARATOR )
          break;
        fontname.append( c );
      }
    } 
    catch (Exception exc) 
    {
      // bad font name...
    }
    fontName = fontname.toString();
    // dpi is captured at creation, so a font created before a later resolution or extent record
    // keeps the earlier value.
    TextStyle f = new TextStyle( dpi, height, width, escapement, orientation, weight, italic, underline, strikeOut, charSet, outPrecision, clipPrecision, quality, pitchAndFamily, fontName );
    // store font definition for later use
    renderer.addElement( f );
  }

  /**
    * Add an element without effect.
    */
  private void createEmptyObject() throws WmfException 
  {
    // Added through the same addElement call as pens, brushes and fonts, so it counts among the
    // renderer's elements.
    NoOpElement noOp = new NoOpElement();
    renderer.addElement( noOp );
  }

  /**
    * Read bitmap element and store it as a pattern fill.
    */
  private void readBitmap() throws WmfException 
  {
    // Two leading dwords are skipped; then come fields in bitmap info header order: width, height,
    // a skipped planes word, bit count, compression, three skipped dwords, the colors-used count
    // and one more skipped dword.
    record.readDword();
    record.readDword();
    int width = record.readDword();
    int height = record.readDword();
    record.readWord();
    int bitCount = record.readWord();
    int compression = record.readDword();
    record.readDword();
    record.readDword();
    record.readDword();
    int colUsed = record.readDword();
    record.readDword();
    // Negative sizes and sizes whose pixel count exceeds an int are rejected before any array is
    // allocated; 70000x70000 is 4.9e9 pixels and throws.
    if ( width < 0 || height < 0 || (long) width * (long) height > Integer.MAX_VALUE )
      throw new WmfException( "Invalid bitmap size: " + String.valueOf( width ) + "x" + String.valueOf( height ) );
    PatternFill fill = null;
    ColorModel palette = null;
    // palette size is the number of colors used, or the default for the bit count if none is given
    if ( colUsed > 0 ) 
      palette = createColorModel( colUsed, bitCount );
    else 
      palette = createColorModel( 0, bitCount );
    byte[] red;
    byte[] green;
    byte[] blue;
    int[] pixels = null;
    // createColorModel has already consumed the palette entries, so pixel data is read next. For 1
    // bit the palette just read is replaced by one built from the renderer's two stored palette
    // colors.
    switch (bitCount) 
    {
      case 1:
        pixels = readMonoPixels(width, height);
        red    = new byte[2];
        green  = new byte[2];
        blue   = new byte[2];
        blue[0] = ( byte ) renderer.getPaletteBlue0();
        green[0] = ( byte ) renderer.getPaletteGreen0();
        red[0] = ( byte ) renderer.getPaletteRed0();
        blue[ 1 ] = ( byte ) renderer.getPaletteBlue1();
        green[ 1 ] = ( byte ) renderer.getPaletteGreen1();
        red[ 1 ] = ( byte ) renderer.getPaletteRed1();
        palette = new IndexColorModel( 1, 2, red, green, blue );
        break;
      case 4:
        pixels = readPixels4Bit(width, height, compression);
        break;
      case 8:
        pixels = readPixels8Bit(width, height, compression);
        break;
      case 24:
        pixels = readPixels24Bit(width, height, compression);
        break;
      default:
        throw new WmfException( "Invalid bits per pixel: " + String.valueOf( bitCount ) );
    }
    // The pattern holds the color model, the row-major pixel values and the size, and is added as
    // a new object like pens and brushes.
    fill = new PatternFill( palette, pixels, width, height );
    renderer.addElement( fill );
  }

  /**
   * Read any color map at the beginning of a DIB
   * section. Some color depths have fixed palettes. These
   * palettes are generated here.
   *
   * @param mapLength the number of entries in this color model. Setting this
   *            number to 0 has the effect of getting a default.
   *            For example 4 bit colors always have 16 entries.
   *
   * @param bitsPerPixel the sample size in bits. Values are
   *                     1,4,8,24.
   *
   * @exception WmfException for an invalid number of bits per pixel.
   */
  private ColorModel createColorModel(int mapLength, int bitsPerPixel) throws WmfException 
  {
    ColorModel      output   = null;
    int             length   = 0;
    byte[]          brightnessR;
    byte[]          brightnessG;
    byte[]          brightnessB;
    // A zero length selects the default for the depth: 2, 16 or 256 entries, or none for 24 bits;
    // any other depth yields -1 and throws. A nonzero mapLength is used as given whatever the
    // depth.
    if (mapLength == 0) 
    {
      switch (bitsPerPixel) 
      {
        case  1:  length = 2;    break;
        case  4:  length = 16;   break;
        case  8:  length = 256;  break;
        case 24:  length = 0;    break; //full color
        default:  length = -1;   break;
      }
    }
    else length = mapLength;
    if (length == -1)
      throw new WmfException( "Invalid bits per pixel for color map: " + String.valueOf( bitsPerPixel ) );
    // 24-bit data uses a direct model with red in bits 16 to 23, green in 8 to 15 and blue in 0 to
    // 7, matching how readPixels24Bit packs pixels.
    if (length == 0) 
    {
      //full color
      output = new DirectColorModel(24, 0x00ff0000, 0x0000ff00, 0x000000ff);
    }
    else 
    {
      brightnessR = new byte[length];
      brightnessG = new byte[length];
      brightnessB = new byte[length];
      int reserved = 0;
      int i;
      // Entries are stored blue, green, red, reserved, four bytes each, so a 16-entry palette
      // consumes 64 bytes.
      for (i=0; i<length; i++) 
      {
        brightnessB[i] = (byte)record.readByte();
        brightnessG[i] = (byte)record.readByte();
        brightnessR[i] = (byte)record.readByte();
        reserved       = (byte)record.readByte();
      }
      // IndexColorModel accepts only 1 to 16 bits, so a nonzero mapLength with 24 bits fails
      // inside this constructor.
      output = new IndexColorModel(bitsPerPixel, length, brightnessR, brightnessG, brightnessB);
    }
    return output;
  }

  /**
    * Store a pixel value, rejecting positions outside the bitmap.
    */
  private static void storePixel( int[] pixels, int index, int value ) throws WmfException
  {
    // The run-length decoders take run lengths and deltas from the data, so a write outside the
    // h*w array ends decoding with a WmfException rather than an array index exception.
    if ( index < 0 || index >= pixels.length )
      throw new WmfException( "Invalid bitmap data: pixel position " + String.valueOf( index ) );
    pixels[ index ] = value;
  }

  /**
   * Decodes uncompressed 1-bit rows, stored bottom row first, into a top-down array of 0 and 1
   * values, highest bit first within each byte.
   */
  private int[] readMonoPixels(int w, int h) throws WmfException 
  {
    // rows are padded to a multiple of four bytes
    int rest = ((w +7)/8) % 4;
    // Each row uses (w+7)/8 bytes rounded up to a multiple of four; w=20 needs 3 bytes, rest 3, so
    // one padding byte is skipped per row.
    int padding = 0;
    if (rest != 0)
      padding = 4-rest;
    int[] pixels = new int[h*w];

    int bi=0;
    // byte holding the current eight pixels
    int pi=0; 
    // The first stored row is the bottom one, so y runs from h-1 down to 0 and each row restarts
    // writing at y*w.
    for( int y=h-1;y>=0;y--) 
    {
      bi = y*w; 
      for (int x=0; x<w;x++) 
      {
        // A new byte is read at every eighth pixel and its bits are taken from bit 7 down to bit
        // 0.
        switch( x % 8)
        {
          case 0:
            pi = record.readByte();
            pixels[ bi++ ] = (pi >> 7) & 0x01;

            break;
          case 1:   
            pixels[ bi++ ] = (pi >> 6) & 0x01;
            break;
          case 2:   
            pixels[ bi++ ] = (pi >> 5) & 0x01;
            break;
          case 3:   
            pixels[ bi++ ] = (pi >> 4) & 0x01;
            break;
          case 4:   
            pixels[ bi++ ] = (pi >> 3) & 0x01;
            break;
          case 5:   
            pixels[ bi++ ] = (pi >> 2) & 0x01;
            break;
          case 6:   
            pixels[ bi++ ] = (pi >> 1) & 0x01;
            break;
          case 7:   
            pixels[ bi++ ] = pi & 0x01;
            break;
        }
      }
      if (padding != 0)
      {
        for( int i=0;i< padding;i++)
          record.readByte();
      }
    }
    return pixels;
  }


  /**
   * Decodes 4-bit palette indices into a top-down h*w array, plain with padded rows when c is 0
   * and run-length encoded otherwise; pixels never written stay 0.
   */
  private int[] readPixels4Bit(int w, int h, int c) throws WmfException
  {
    int pixel = 0;

    int[] pixels = new int[h*w];

    if( c== 0)
    {
      int bi=0;
      pixel = 0;
      // Two pixels per byte, with row bytes rounded to four: w=5 takes 3 bytes, rest 3, padding 1.
      int rest = ((w +1)/2) % 4;
      int padding = 0;
      if (rest != 0)
        padding = 4-rest;
      for( int y=h-1;y>=0;y--) 
      {
        bi = y*w; 
        for (int x=0; x<w;x++) 
        {
          // Even columns read a new byte and take its high nibble; odd columns reuse it for the
          // low nibble.
          if (x % 2 == 0) 
          {
            pixel = record.readByte();
            pixels[ bi++ ] = pixel >> 4;
          }
          else   
            pixels[ bi++ ] = pixel & 0x0f;
        }
        if (padding != 0)
        {
          for( int i=0;i< padding;i++)
            record.readByte();
        }
      }
    }
    else
    {
      // run-length encoded
      int y   = h - 1;
      // Decoding starts at the first pixel of the last row, since the first encoded line is the
      // bottom one.
      int index = y*w;
      boolean control=true;
      while(control)
      { 
        int data  = record.readByte();
        // A zero byte starts an escape whose second byte means end of line, end of bitmap, a delta
        // move, or from 3 upward a literal run of that many pixels; a nonzero byte is a repeat
        // count followed by one byte whose nibbles alternate.
        if (data ==0)
        {
          data = record.readByte();
          int data1=0;
          switch(data)
          {
            case 0:
              // end of line
              y--;
              index = y*w;
              break;
            case 1:
              control=false; // end of bitmap
              break;
            case 2:
              // delta: skip pixels and lines
              int dx = record.readByte();
              int dy = record.readByte();
              // A delta moves dy rows up the array and dx pixels right; with w=10 at index 75, dx
              // 2 and dy 1 give index 67.
              y -= dy;
              index = index - dy*w + dx;
              break;
            default:
              int num1 =data;
              for (int i=0;i<num1;i++) 
              { 
                if (i%2 ==0)
                {
                  data1 = record.readByte();
                  storePixel( pixels, index++, data1 >> 4 );
                }
                else
                  storePixel( pixels, index++, data1 & 0x0f );
              }
              // Literal runs are padded to an even byte count: num1 pixels take (num1+1)/2 bytes,
              // and one more is skipped when that is odd, e.g. 5 pixels use 3 bytes plus 1.
              if( ((num1+1)/2)%2 ==1)
              {
                record.readByte();
              }
          }
        }
        else
        {
          // Example: count 5 with byte 0x3A writes 3, 10, 3, 10, 3.
          int num = data;
          pixel = record.readByte();
          int pixel1 = pixel >> 4;
          int pixel2 = pixel & 0x0f;
          for (int i=0;i<num;i++) 
          {
            if (i%2 ==0)
            {
              storePixel( pixels, index++, pixel1 );
            }
            else
            {
              storePixel( pixels, index++, pixel2 );
            }
          }
        }
      }
    }
    return pixels;
  }

  /**
   * Decodes 8-bit palette indices like the 4-bit reader, with one byte per pixel in both the plain
   * and run-length forms.
   */
  private int[] readPixels8Bit(int w, int h, int c) throws WmfException
  {
    int[] pixels = new int[h*w];
    int bi=0;

    if( c == 0)
    {
      // Rows are w bytes padded to four: w=6 gives rest 2 and skips 2 bytes.
      int rest = w % 4;
      int padding = 0;
      if (rest != 0)
        padding = 4-rest;
      for( int y=h-1;y>=0;y--) 
      {
        bi = y*w; 
        for (int x=0; x<w;x++) 
        {
          pixels[ bi++ ] = record.readByte();
        }
        if (padding != 0)
        {
          for( int i=0;i< padding;i++)
            record.readByte();
        }
      }
    }
    else  // run-length encoded
    {
      int y   = h - 1;
      int index = y*w;

      int data1 = 0;
      boolean control=true;
      while(control)
      {
        int data  = record.readByte();
        if (data ==0)
        {
          data = record.readByte();
          switch(data)
          {
            case 0:
              // end of line
              y--;
              index = y*w;
              break;
            case 1:
              control=false; // end of bitmap
              break;
            case 2:
              // delta: skip pixels and lines
              int dx = record.readByte();
              int dy = record.readByte();
              y -= dy;
              index = index - dy*w + dx;
              break;
            default:
              int num1 =data;
              for (int i=0;i<num1;i++) 
              { 
                storePixel( pixels, index++, record.readByte() );
              }
              // A literal run with an odd count is followed by one pad byte, keeping runs on even
              // byte boundaries.
              if(num1%2 ==1)
              {
                record.readByte(); //ignore
              }
          }
        }
        else
        {    
          // A repeat writes data1 num times; count 4 with byte 7 writes four 7s.
          int num = data;
          data1 = record.readByte();
          for (int i=0;i<num;i++) 
          {
            storePixel( pixels, index++, data1 );
          }
        }
      }
    }
    return pixels;
  }

  /**
   * Reads uncompressed 24-bit rows bottom row first, packing each pixel's three bytes into one int
   * of the top-down array.
   */
  private int[] readPixels24Bit(int w, int h, int c) throws WmfException
  {
    // A row holds 3w bytes, and 3w mod 4 equals minus w mod 4, so w%4 is exactly the padding: w=3
    // gives 9 bytes plus 3, w=1 gives 3 bytes plus 1.
    int rest = w % 4;
    int padding = 0;
    if (rest != 0) padding = rest;

    int bm0 =0;
    int bm1 =0;
    int bm2 =0;

    int[] pixels = new int[h*w];
    int bi = 0;

    for( int y=h-1;y>=0;y--) 
    {
      bi = y*w; 
      for (int x=0; x<w;x++) 
      {
        bm0 = record.readByte();
        bm1 = record.readByte();
        bm2 = record.readByte();
        // Bytes come blue, green, red, so the first is the low byte: 0x10, 0x20, 0x30 pack to
        // 0x302010 with red in bits 16 to 23.
        int pd = (bm2 << 16) |(bm1 << 8) | bm0;
        pixels[ bi++ ] = pd;
      }
      if (padding != 0)
      {
        for( int i=0;i< padding;i++)
        {
          record.readByte();
        }
      }
    }
    return pixels;
  }

  // Text records

  /**
    * Draw text with options and optional character spacing.
    */
  private void drawText() throws WmfException 
  {
    // delta stays null when the record has no spacing array, and the renderer receives null.
    double[] delta = null;

    // get y and x positions
    double y = scale( (double)record.readSignedWord() );
    double x = scale( (double)record.readSignedWord() );
    // get count of characters
    int charCount = record.readWord();
    // get options
    int options = record.readWord();
    StringBuffer contentBuf = new StringBuffer();
    // skip clipping rectangle
    if ((options & 0x00000004) > 0) 
    {
      // When bit 2 of the options is set, four rectangle words precede the text and must be
      // consumed to reach it; they are not applied.
      double clipRight = scale( (double)record.readSignedWord() );
      double clipBottom = scale( (double)record.readSignedWord() );
      double clipLeft = scale( (double)record.readSignedWord() );
      double clipTop = scale( (double)record.readSignedWord() );
    }
    for (int i = 0; i < charCount; i++) 
      contentBuf.append( ( char ) record.readByte() );
    // Characters take one byte each and the string is padded to an even length, so 5 characters
    // use 6 bytes.
    if ( charCount % 2 == 1)
      record.readByte();
    // Any bytes left after the text are read as one scaled spacing value per character, so the
    // record must then hold at least charCount more words.
    if ( record.hasMore() ) 
    {
      delta = new double[charCount];
      for (int i = 0; i < charCount; i++) 
        delta[i] = scale( (double)record.readSignedWord() );
    }
    // When bit 0 of textAlign is set, the text goes at the current position with the flag true;
    // otherwise at the record's x and y with false.
    if ((textAlign & 0x0001) == 1)
      renderer.drawString( contentBuf.toString(), curX, curY, delta, true );
    else
      renderer.drawString( contentBuf.toString(), x, y, delta, false );
  }

  /**
    * Draw text record.
    */
  private void drawTextOut() throws WmfException 
  {
    // Count and text come before the position, the reverse of drawText, and no spacing array is
    // read.
    int charCount = record.readWord();
    double x = 0;
    double y = 0;
    StringBuffer contentBuf = new StringBuffer();
    for (int i = 0; i < charCount; i++) 
      contentBuf.append( ( char ) record.readByte() );
    if ( charCount % 2 == 1)
      record.readByte();
    y = scale( (double)record.readSignedWord() );
    x = scale( (double)record.readSignedWord() );
    if ((textAlign & 0x0001) == 1) 
      renderer.drawString( contentBuf.toString(), curX, curY, null, true );
    else
      renderer.drawString( contentBuf.toString(), x, y, null, false );
  }

  /**
    * Draw a line, using the existing brush, if there is one.
    */
  private void drawLine() throws WmfException 
  {
    // Draws from the current position to the record's point, y first, then makes that point
    // current, so consecutive line records form a connected path.
    double y = scale( (double)record.readSignedWord() );
    double x = scale( (double)record.readSignedWord() );
    renderer.drawLine( curX, curY, x, y );
    curX = x;
    curY = y;
  }

  /**
    * Draw a polygon.
    */
  private void drawPolygon() throws WmfException 
  {
    // Points come as x, y pairs, unlike single-point records that store y first; the arrays are
    // sized exactly by the count word.
    int pointCount = record.readWord();
    double[] x = new double[pointCount];
    double[] y = new double[pointCount];
    for (int i = 0; i < pointCount; i++) 
    {
      x[i] = scale( (double)record.readSignedWord() );
      y[i] = scale( (double)record.readSignedWord() );
    }
    renderer.drawPolygon( x, y, pointCount );
  }

  /**
    * Draw a rectangle.
    */
  private void drawRectangle() throws WmfException {
    // The last word read gives x and the third gives y; width is the second minus the last and
    // height the first minus the third, subtracted before scaling. Words 50, 80, 10, 20 give x 20,
    // y 10, width 60, height 40 before scaling.
    int br = record.readSignedWord();
    int rt = record.readSignedWord();
    int rl = record.readSignedWord();
    int lt = record.readSignedWord();
    renderer.drawRectangle( scale( (double)lt ), scale( (double)rl ), scale( (double)( rt - lt ) ), scale( (double)( br - rl ) ) );
  }

  /**
    * Draw a rounded rectangle.
    */
  private void drawRoundRect() throws WmfException {
    // The two corner-size words come first, then bottom, right, top and left; width and height are
    // differences of the scaled bounds, and the corner values are passed in read order.
    double ya = scale( (double)record.readSignedWord() );
    double xa = scale( (double)record.readSignedWord() );
    double bottom = scale( (double)record.readSignedWord() );
    double right = scale( (double)record.readSignedWord() );
    double top = scale( (double)record.readSignedWord() );
    double left = scale( (double)record.readSignedWord() );
    renderer.drawRoundRect( left, top, right - left, bottom - top, ya, xa );
  }

  /**
    * Draw a polyline.
    */
  private void drawPolyline() throws WmfException 
  {
    int pointCount = record.readWord();
    double[] x = new double[pointCount];
    double[] y = new double[pointCount];
    for (int i = 0; i < pointCount; i++) 
    {
      x[i] = scale( (double)record.readSignedWord() );
      y[i] = scale( (double)record.readSignedWord() );
    }
    renderer.drawPolyline( x, y, pointCount );
  }

  /**
    * Draw several polygons.
    */
  private void drawPolyPolygon() throws WmfException {
    // All polygon point counts come first, then all points; the points form one combined sequence
    // for filling and are also copied out per polygon for outlining.
    int polyCount = record.readWord();
    int maxPoints = 0;
    int pointCount = 0;
    int[] totalPointCount = new int[polyCount];
    for (int i = 0; i < polyCount; i++) {
      // Counts are read signed; pointCount is their total and maxPoints the largest, which sizes
      // the per-polygon buffers.
      totalPointCount[i] = record.readSignedWord();
      pointCount += totalPointCount[i];
      if ( maxPoints < totalPointCount[i] )
        maxPoints = totalPointCount[i];
    }
    // reserve room to close each polygon by copying its start point
    int[] x = new int[pointCount + 2 * polyCount];
    int[] y = new int[pointCount + 2 * polyCount];
    int[] startX = new int[polyCount];
    int[] startY = new int[polyCount];
    int counter = 0;
    // Each polygon's points are followed by a copy of its first point. Two triangles A1 to A3 and
    // B1 to B3 become A1 A2 A3 A1 B1 B2 B3 B1.
    for (int i = 0; i < polyCount; i++) 
    {
      for (int j = 0; j < totalPointCount[i]; j++) 
      {
        // Coordinates stay integers here because the arrays are int, unlike the double values used
        // by the other shape records.
        x[counter] = scale( record.readSignedWord() );
        y[counter++] = scale( record.readSignedWord() );
        if (j == 0) 
        {
          startX[i] = x[counter - 1];
          startY[i] = y[counter - 1];
        }
      }
      x[counter] = startX[i];
      y[counter++] = startY[i];
    }
    // The start points are appended once more in polygon order, A1 B1 in the example; with the
    // closing copies the total is pointCount + 2*polyCount, exactly filling the arrays.
    for (int i = 0; i < polyCount; i++) 
    {
      x[counter] = startX[i];
      y[counter++] = startY[i];
    }
    // The whole combined sequence is filled in a single call.
    renderer.fillPolyPolygon( x, y, pointCount + 2 * polyCount );
    counter = 0;
    // Per polygon, its own points are copied into the reused buffers and the closing copy is
    // skipped; only the first totalPointCount[p] entries are valid in each pass.
    int[] xp = new int[maxPoints];
    int[] yp = new int[maxPoints];
    for (int p = 0; p < polyCount; p++) 
    {
      for (int i = 0; i < totalPointCount[p]; i++) 
      {
        xp[i] = x[counter];
        yp[i] = y[counter++];
      }
      counter++; // jump over intermediate coordinate
      renderer.drawPolyPolygon( xp, yp, totalPointCount[p] );
    }
  }

  /**
    * Draw a filled ellipse.
    */
  private void drawEllipse() throws WmfException 
  {
    // Bounds are read bottom, right, top, left; bottom 60, right 100, top 10, left 40 give width
    // 60 and height 50.
    double bottom = scale( (double)record.readSignedWord() );
    double right = scale( (double)record.readSignedWord() );
    double top = scale( (double)record.readSignedWord() );
    double left = scale( (double)record.readSignedWord() );
    renderer.drawEllipse( left, top, right - left, bottom - top );
  }

  /**
    * Draw an arc.
    */
  private void drawArc() throws WmfException {
    // Four points are stored last point first and are passed on in forward order, x1, y1 through
    // x4, y4.
    double y4 = scale( (double)record.readSignedWord() );
    double x4 = scale( (double)record.readSignedWord() );
    double y3 = scale( (double)record.readSignedWord() );
    double x3 = scale( (double)record.readSignedWord() );
    double y2 = scale( (double)record.readSignedWord() );
    double x2 = scale( (double)record.readSignedWord() );
    double y1 = scale( (double)record.readSignedWord() );
    double x1 = scale( (double)record.readSignedWord() );
    renderer.drawArc( x1, y1, x2, y2, x3, y3, x4, y4 );
  }

  /**
    * Draw a pie.
    */
  public void drawPie() throws WmfException 
  {
    // Same reversed four-point layout as drawArc.
    double y4 = scale( (double)record.readSignedWord() );
    double x4 = scale( (double)record.readSignedWord() );
    double y3 = scale( (double)record.readSignedWord() );
    double x3 = scale( (double)record.readSignedWord() );
    double y2 = scale( (double)record.readSignedWord() );
    double x2 = scale( (double)record.readSignedWord() );
    double y1 = scale( (double)record.readSignedWord() );
    double x1 = scale( (double)record.readSignedWord() );
    renderer.drawPie( x1, y1, x2, y2, x3, y3, x4, y4 );
  }

  /**
    * Fill a rectangle with the brush.
    */
  private void patBlt() throws WmfException {
    // The raster-operation dword is consumed first; the rectangle follows as height, width, top
    // and left.
    double rop = record.readDword();
    double height = scale( (double)record.readSignedWord() );
    double width = scale( (double)record.readSignedWord() );
    double top = scale( (double)record.readSignedWord() );
    double left = scale( (double)record.readSignedWord() );
    renderer.fillRectangle( left, top, width, height );
  }

  // Embedded images

  /**
    * Draw embedded dib image.
    */
  private void drawEmbeddedImage() throws WmfException 
  {
    // Operands are the raster operation, a color-usage word, source height, width, y and x, then
    // destination height, width, y and x; only the destination values are scaled, and the source
    // rectangle stays in bitmap pixels.
    int rop = record.readDword();
    int colorUsage = record.readWord();
    int srcHeight = record.readSignedWord();
    int srcWidth = record.readSignedWord();
    int ySrc = record.readSignedWord();
    int xSrc = record.readSignedWord();
    int boxHeight = scale( record.readSignedWord() );
    int boxWidth = scale( record.readSignedWord() );
    int yDest = scale( record.readSignedWord() );
    int xDest = scale( record.readSignedWord() );
    // The rest of the record is the device-independent bitmap; adding a file header in front lets
    // ImageIO read it as a BMP file.
    byte[] data = wrapBmpHeader( record.readBytes() );
    BufferedImage img = null;
    try 
    {
      img = ImageIO.read( new ByteArrayInputStream( data) );
      // The decoded image is converted to 3-byte BGR, so the flip below works on three bytes per
      // pixel with rows exactly width*3 bytes long.
      BufferedImage target = new BufferedImage( img.getWidth(), img.getHeight(), BufferedImage.TYPE_3BYTE_BGR );
      new ColorConvertOp( target.getColorModel().getColorSpace(), null ).filter( img, target );
      img = target;
      // A negative destination height mirrors vertically: row r of the new image is copied byte by
      // byte from row h-1-r, so in a 3-row image rows 0, 1, 2 take rows 2, 1, 0.
      if (boxHeight < 0) 
      {
        // flip rows vertically
        DataBuffer src = img.getRaster().getDataBuffer();
        target = new BufferedImage( img.getWidth(), img.getHeight(), img.getType() );
        DataBuffer dest = target.getRaster().getDataBuffer();
        int pixelSize = img.getWidth()* img.getColorModel().getPixelSize() / 8;
        for( int srcRow = 0, destRow = img.getHeight() - 1;srcRow < img.getHeight(); srcRow++, destRow-- )
          for (int xCur = 0; xCur < pixelSize; xCur++)
            dest.setElem( pixelSize * srcRow + xCur, src.getElem( pixelSize * destRow + xCur ) );
        img = target;
      }
    } 
    catch (IOException ex) 
    {
    }
    // With a negative height the box moves up by that height and is drawn with its magnitude:
    // yDest 100 and height -40 draw from y 60 with height 40.
    if (boxHeight < 0) 
      renderer.drawImage( img, xDest, yDest + boxHeight, boxWidth, -boxHeight, xSrc, ySrc, srcWidth, srcHeight, rop );
    else 
      renderer.drawImage( img, xDest, yDest, boxWidth, boxHeight, xSrc, ySrc, srcWidth, srcHeight, rop );
  }

  /**
    * Put a BMP file header in front of the DIB data.
    */
  private byte[] wrapBmpHeader( byte[] source ) 
  {
    // Prepends the 14-byte BMP file header; source must hold at least 36 bytes because fields up
    // to offset 35 are read.
    byte data[] = new byte[source.length + 14];
    data[0] = 'B';
    data[1] = 'M';
    // The total length, header included, is written little-endian in bytes 2 to 5, followed by
    // four zero reserved bytes.
    long size = data.length;
    data[2] = (byte)(size & 0xff);
    data[3] = (byte)(size >> 8 & 0xff);
    data[4] = (byte)(size >> 16 & 0xff);
    data[5] = (byte)(size >> 24 & 0xff);
    data[6] = 0;
    data[7] = 0;
    data[8] = 0;
    data[9] = 0;
    // The pixel data offset is 14 plus the info header size from the first dword of source, plus a
    // palette size chosen by bit count.
    size = 14L + ( (source[0] & 0xff) + ((source[1] & 0xff) << 8) + ((source[2] & 0xff) << 16) + ((source[3] & 0xff) << 24) );
    // Bit count and colors-used are taken from offsets 14 and 32 of the info header, as the BMP
    // layout places them.
    int bits = (source[ 14 ] & 0xff) + ((source[ 15 ] & 0xff) << 8);
    long colors = (source[ 32 ] & 0xff) + ((source[ 33 ] & 0xff) << 8) + ((source[ 34 ] & 0xff) << 16) + ((source[ 35 ] & 0xff) << 24);
    // Depths of 1, 4 and 8 bits add 2, 16 and 256 four-byte entries, i.e. 8, 64 and 1024 bytes, so
    // an 8-bit bitmap with a 40-byte info header gets offset 14+40+1024=1078. Deeper bitmaps add 4
    // bytes per possible value only when colors-used is nonzero.
    switch (bits) 
    {
      case 1:  size +=  8;                        break;
      case 4:  size += 64;                        break;
      case 8:  size += 1024;                      break;
      case 16: size += colors == 0 ? 0L : 262144L; break;
      case 24: size += colors == 0 ? 0L : 67108864L; break;
      case 32: size += colors == 0 ? 0L : 17179869184L;
    }
    // Only the low 32 bits of the offset are written, little-endian in bytes 10 to 13.
    data[10] = (byte)(size & 0xff);
    data[11] = (byte)(size >> 8 & 0xff);
    data[12] = (byte)(size >> 16 & 0xff);
    data[13] = (byte)(size >> 24 & 0xff);
    System.arraycopy( source, 0, data, 14, source.length );
    return data;
  }

  /**
    * Draw embedded dib image, cropped to the source rectangle.
    */
  private void drawDibBits() throws WmfException 
  {
    // Same decoding as drawEmbeddedImage but without the color-usage word, and the image is then
    // cropped to the source rectangle.
    int rop = record.readDword();
    int srcHeight = record.readSignedWord();
    int srcWidth = record.readSignedWord();
    int ySrc = record.readSignedWord();
    int xSrc = record.readSignedWord();
    int boxHeight = scale( record.readSignedWord() );
    int boxWidth = scale( record.readSignedWord() );
    int yDest = scale( record.readSignedWord() );
    int xDest = scale( record.readSignedWord() );
    byte[] data = wrapBmpHeader( record.readBytes() );
    BufferedImage img = null;
    try 
    {
      img = ImageIO.read( new ByteArrayInputStream( data) );
      BufferedImage target = new BufferedImage( img.getWidth(), img.getHeight(), BufferedImage.TYPE_3BYTE_BGR );
      new ColorConvertOp( target.getColorModel().getColorSpace(), null ).filter( img, target );
      img = target;
      if (boxHeight < 0) 
      {
        // flip rows vertically
        DataBuffer src = img.getRaster().getDataBuffer();
        target = new BufferedImage( img.getWidth(), img.getHeight(), img.getType() );
        DataBuffer dest = target.getRaster().getDataBuffer();
        int pixelSize = img.getWidth()* img.getColorModel().getPixelSize() / 8;
        for( int srcRow = 0, destRow = img.getHeight() - 1;srcRow < img.getHeight(); srcRow++, destRow-- )
          for (int xCur = 0; xCur < pixelSize; xCur++)
            dest.setElem( pixelSize * srcRow + xCur, src.getElem( pixelSize * destRow + xCur ) );
        img = target;
      }
    } 
    catch (IOException ex) 
    {
    }
    // A nonzero source x or y copies the image into a new srcWidth by srcHeight RGB image shifted
    // left or up by that amount, so the cropped area starts at its corner; the two shifts are
    // applied one after the other.
    if (xSrc != 0) 
    {
      BufferedImage target = new BufferedImage( srcWidth,  srcHeight, BufferedImage.TYPE_INT_RGB);
      target.createGraphics().drawImage( img, -xSrc, 0, null );
      img = target;
    }
    if (ySrc != 0) 
    {
      BufferedImage target = new BufferedImage( srcWidth,  srcHeight, BufferedImage.TYPE_INT_RGB);
      target.createGraphics().drawImage( img, 0, -ySrc, null );
      img = target;
    }
    if (boxHeight < 0) 
      renderer.drawImage( img, xDest, yDest + boxHeight, boxWidth, -boxHeight, xSrc, ySrc, srcWidth, srcHeight, rop );
    else 
      renderer.drawImage( img, xDest, yDest, boxWidth, boxHeight, xSrc, ySrc, srcWidth, srcHeight, rop );
  }

  /**
    * Draw embedded bitmap, if the record contains one.
    */
  private void drawBitmap() throws WmfException 
  {
    // The raster operation comes first, then source y and x, then a word that is normally the
    // source height.
    int xSrc = 0;
    int ySrc = 0;
    int rop = record.readDword();
    ySrc = record.readSignedWord();
    xSrc = record.readSignedWord();
    int srcHeight = record.readSignedWord();
    boolean noBitmap = false;
    // A zero height word means the record carries no bitmap: the next word is taken as the height,
    // the remaining size fields are still read, and nothing is drawn.
    if ( srcHeight == 0) 
    {
      srcHeight  = record.readSignedWord();
      noBitmap = true;
    }
    int srcWidth = record.readSignedWord();
    int yDest = scale( record.readSignedWord() );
    int xDest = scale( record.readSignedWord() );

    // Unlike the other image records, the destination box is the scaled source size rather than
    // separate box words.
    int boxHeight = scale( srcHeight );
    int boxWidth = scale( srcWidth );
    if ( !noBitmap )  
    {
      // Decoding and the vertical mirror for a negative height follow the same steps as
      // drawEmbeddedImage.
      byte[] data = wrapBmpHeader( record.readBytes() );
      BufferedImage img = null;
      try 
      {
        img = ImageIO.read( new ByteArrayInputStream( data) );
        BufferedImage target = new BufferedImage( img.getWidth(), img.getHeight(), BufferedImage.TYPE_3BYTE_BGR );
        new ColorConvertOp( target.getColorModel().getColorSpace(), null ).filter( img, target );
        img = target;
        if (boxHeight < 0) 
        {
          // flip rows vertically
          DataBuffer src = img.getRaster().getDataBuffer();
          target = new BufferedImage( img.getWidth(), img.getHeight(), img.getType() );
          DataBuffer dest = target.getRaster().getDataBuffer();
          int pixelSize = img.getWidth() * img.getColorModel().getPixelSize() / 8;
          for( int srcRow = 0, destRow = img.getHeight() - 1;srcRow < img.getHeight(); srcRow++, destRow-- )
            for (int xCur = 0; xCur < pixelSize; xCur++)
              dest.setElem( pixelSize * srcRow + xCur, src.getElem( pixelSize * destRow + xCur ) );
          img = target;
        }
      } 
      catch (IOException ex) 
      {
      }
      if (boxHeight < 0) 
        renderer.drawImage( img, xDest, yDest + boxHeight, boxWidth, -boxHeight, xSrc, ySrc, srcWidth, srcHeight, rop );
      else 
        renderer.drawImage( img, xDest, yDest, boxWidth, boxHeight, xSrc, ySrc, srcWidth, srcHeight, rop );
    }
  }
}
