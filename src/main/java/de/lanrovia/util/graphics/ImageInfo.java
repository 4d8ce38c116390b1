package de.lanrovia.util.graphics;

import com.sun.jimi.core.encoder.png.PNGChunkUtil;

import de.lanrovia.gopixel.EmfProcessor;
import de.lanrovia.gopixel.WmfConverter;
import de.lanrovia.util.UnitConverter;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Determines information about image files in GIF, PNG, JPEG, WMF, EMF or PICT format. Returned information is the
 * width and height in pixels, the resolution and the size in inches and twips.
 * This class does not use the resolution for any output but informs about the image and returns the information.<br>
 * <br>
 * The static PNG and JPEG functions add resolution information to image data; the WMF function strips the
 * placeable header.<br>
 * <br> 
 */
public class ImageInfo
{
  /**
   * The image file type names
   */
  public static String[] typeNames =
  {
      "unknown",
      "gif",
      "png",
      "jpg",
      "wmf",
      "pict",
      "emf"
  };

  private LogSource log;

  // The file source
  private String source = null;

  // The image data
  private String data = null;

  // If the data was not supplied as a String, it is kept in a byte array
  private byte[] bytes = null;

  // The last error message
  private String error = "";

  // default resolution if none is found
  private int defaultDpi = 72;

  /* The next data are detected by the file readers and thus are accessible to the outside */

  // true if the file (or the data) could be read
  private boolean loaded = false;

  // Picture width and height in pixels
  private int width = -1;
  private int height = -1;

  // true if the file does not define a resolution
  private boolean defaultResolution = true;

  // Horizontal and vertical resolution in dpi
  private int dpiX = 72;
  private int dpiY = 72;

  // Picture width and height in inches
  private double widthInches = 0;
  private double heightInches = 0;

  // true if the image type could be determined from the file data
  private boolean typeFromData = false;

  // The image type determined from the file data
  private int formatCode = UNKNOWN;

  // The image type determined from the file name extension
  private int extensionCode = 0;
  public static final int UNKNOWN = 0;
  public static final int GIF = 1;
  public static final int PNG = 2;
  public static final int JPEG = 3;
  public static final int WMF = 4; // 'Windows Metafile'
  public static final int PICT = 5; // QuickDraw picture
  public static final int EMF = 6;

  private static UnitConverter unitConverter = new UnitConverter();

  /**
   * Tries to determine the image file
   * information and stores it.
   *
   * @param source  the image source path or URL. If null is specified and the data parameter
   * is used, source may be used as a hint with the file name extension
   * @param bytes the image as a byte array. If a non-null value is specified, this value is used,
   * else the file data is read
   * @param data  the image as a string. If a non-null value is specified, this value is used, else the file data is read
   * @param dpi the default dpi to use if no other information can be found in the file
   * @param log the log receiving the image messages
   */
  public ImageInfo( String source, byte[] bytes, String data, int dpi, LogSource log )
  {
    this.log = log;

    // Save the path and file data
    this.source = source;
    this.defaultDpi = dpi;

    // Try to detect the image type from the file name extension
    if (source != null)
    {
      int i = source.lastIndexOf('.');
      if (i > -1)
      {
        // Only the text after the last dot counts, so "a.b.PNG" gives "png".
        String s = source.substring(i+1).trim().toLowerCase();
        if (s.equals(""))
          extensionCode = UNKNOWN;
        else if (s.equals("gif"))
          extensionCode = GIF;
        else if (s.equals("png"))
          extensionCode = PNG;
        else if (s.equals("jpg") || s.equals("jpeg"))
          extensionCode = JPEG;
        else if (s.equals("wmf"))
          extensionCode = WMF;
        else if (s.equals("pict"))
          extensionCode = PICT;
        else if (s.equals("emf"))
          extensionCode = EMF;
        else
          extensionCode = UNKNOWN;
      }
    }

    // Read the data or copy the submitted string
    if (data == null && bytes == null)
    {
      // Read the file
      loaded = readFile();
    }
    else if (data != null)
    {
      // Copy data
      this.data = data;
      loaded = true;
    }
    else if (bytes != null)
    {
      // Copy the byte array data
      this.bytes = bytes;
      loaded = true;
    }

    // Determine image type from file data and read image information
    if (loaded)
      typeFromData = detectFormat();
    else
      typeFromData = false;
  }

  /**
   * Reads the data into the
   * internal file data structure.
   *
   * @return  true on success, false on error
   */
  private boolean readFile( )
  {
    boolean b = false;

    if (source != null && source.length() > 0)
    {
      // Read the whole file into the 'data' String
      StringBuffer sb = new StringBuffer();
      InputStream is = null;
      Object object = null;

      try
      {
        DiskFile df = new DiskFile(source);
        is = df.getInputStream(true);
        int i = 0;
        // Each byte becomes one char from 0 to 255, and the parsers depend on that one-to-one
        // mapping.
        while ((i = is.read()) >= 0)
          sb.append((char) i);
        is.close();
        object = null;
        this.data = sb.toString();
        b = true;
      }
      catch (Exception e)
      {
        // Error reading the file
        this.formatCode = UNKNOWN;
        this.loaded = false;
        error = e.getMessage();
        this.data = null;
        return false;
      }
    }

    return b;
  }

  /**
   * Try to work out the graphics format from the file data and
   * fill all image file information.
   */
  private boolean detectFormat( )
  {
    boolean b = false;

    if (!loaded)
      return false;

    if (data == null && bytes == null)
      return false;

    // Try the different formats
    b |= parseGif();
    if (b) return b;
    b |= parsePng();
    if (b) return b;
    b |= parseJpeg();
    if (b) return b;
    b |= parseWmf();
    if (b) return b;
    b |= parseEmf();
    if (b) return b;
    b |= parsePict();
    if (b) return b;

    // Unknown or unsupported format
    error += "unknown or unsupported image file type";
    return b;
  }

  // Parse PICT information
  private boolean parsePict( )
  {
    int i = 512; // Skip the 512 byte file header
    char ch = 0;
    int w, h;
    int jpegResolution = 0;
    boolean b = false;
    if (data == null)
      return false;
    try
    {
      // Test some header information
      ch = data.charAt(10 + i);
      // PICT fields are big-endian 16-bit values starting after the 512-byte header; a value of 17
      // at this offset is required before anything else is read.
      int j = ch << 8;
      ch = data.charAt(11 + i);
      j += ch << 0;
      if (j != 17)
        return b;

      // Get the program version (currently 2 is supported)
      ch = data.charAt(12 + i);
      j = ch << 8;
      ch = data.charAt(13 + i);
      j += ch << 0;

      // Only version 2.0 is supported
      if (j != 767)
      {
        log.message(-199, "only PICT format Version 2.0 is supported - cannot handle image '" + source + "'");
        error += "only PICT format Version 2.0 is supported - cannot handle image '" + source + "'" + '\n';
        return false;
      }

      // Get horizontal resolution
      ch = data.charAt(20 + i);
      int horOldRes = ch << 8;
      ch = data.charAt(21 + i);
      horOldRes += ch << 0;
      ch = data.charAt(22 + i);
      jpegResolution = ch << 8;
      ch = data.charAt(23 + i);
      jpegResolution += ch << 0;
      dpiX = horOldRes;

      // Get vertical resolution
      ch = data.charAt(24 + i);
      int verOldRes = ch << 8;
      ch = data.charAt(25 + i);
      verOldRes += ch << 0;
      ch = data.charAt(26 + i);
      jpegResolution = ch << 8;
      ch = data.charAt(27 + i);
      jpegResolution += ch << 0;
      dpiY = verOldRes;

      // Get PICT image frame rectangle (top, left, bottom, right)
      ch = data.charAt(28 + i);
      int top = ch << 8;
      ch = data.charAt(29 + i);
      top += ch << 0;
      ch = data.charAt(30 + i);
      int left = ch << 8;
      ch = data.charAt(31 + i);
      left += ch << 0;
      ch = data.charAt(32 + i);
      h = ch << 8;
      ch = data.charAt(33 + i);
      h += ch << 0;
      // The frame is stored as bottom and right; subtracting top and left gives the height and
      // width.
      h -= top;
      ch = data.charAt(34 + i);
      w = ch << 8;
      ch = data.charAt(35 + i);
      w += ch << 0;
      w -= left;

      width = w;
      height = h;
      formatCode = PICT;
      defaultResolution = false;

      // Compute width and height in inches
      widthInches = (double) width / dpiX;
      heightInches = (double) height / dpiY;
      log.message(-200, this);

      // Indicate success
      loaded = true;
      return true;
    }
    catch (Exception e)
    {
      // A file shorter than the offsets being read ends up here and is treated as not PICT.
      return b;
    }
  }

  /**
   * Parse GIF information.
   */
  private boolean parseGif( )
  {
    int w, h;
    char ch;
    if (data == null)
      return false;

    // Check for GIF tag
    if (data.startsWith("GIF"))
    {
      // Get image width
      ch = data.charAt(6);
      // GIF stores the logical screen width and height as little-endian 16-bit values at bytes
      // 6..9.
      w = (ch << 0);
      ch = data.charAt(7);
      w += (ch << 8);

      // Get image height
      ch = data.charAt(8);
      h = (ch << 0);
      ch = data.charAt(9);
      h += (ch << 8);

      // Saved in local vars to avoid messing up
      // the final data in case of a file problem
      width = w;
      height = h;
      formatCode = GIF;
      defaultResolution = false;
    }
    else
      return false;

    dpiX = defaultDpi;
    dpiY = defaultDpi;

    // Compute width and height in inches
    widthInches = (double) width / dpiX;
    heightInches = (double) height / dpiY;
    log.message(-200, this);

    // Indicate success
    loaded = true;
    return true;
  }

  /**
   * Parse PNG information.
   */
  private boolean parsePng( )
  {
    int w = -1;
    int h = -1;
    int offset = 1;
    int horResInMeters = 0;
    int verResInMeters = 0;
    int unit = 0;
    boolean b = false;

    if (data == null)
      return false;

    // Check for PNG and CR LF and DOS-Ctrl-Z EOF and Unix LF signature
    if (data.charAt(0) == 0x89 &&
      data.charAt(1) == 'P' &&
      data.charAt(2) == 'N' &&
      data.charAt(3) == 'G' &&
      data.charAt(4) == '\r' &&
      data.charAt(5) == '\n' &&
      data.charAt(6) == 0x1a &&
      data.charAt(7) == '\n')
    {
      defaultResolution = true;
      boolean loop = true;
      int pos = 8;

      // Get big-endian chunk length and type
      try
      {
        while (loop)
        {
          // Each char holds one file byte, so masking with 0xff and shifting builds the big-endian
          // 32-bit chunk length from four chars.
          int size = (data.charAt(pos++) & 0xff) << 24 | (data.charAt(pos++) & 0xff) << 16 | (data.charAt(pos++) & 0xff) << 8 | (data.charAt(pos++) & 0xff);
          int type = (data.charAt(pos++) & 0xff) << 24 | (data.charAt(pos++) & 0xff) << 16 | (data.charAt(pos++) & 0xff) << 8 | (data.charAt(pos++) & 0xff);
          int offset2 = pos;
          switch (type)
          {

          // 'IHDR'
          case 0x49484452:
            w = (data.charAt(pos++) & 0xff) << 24 | (data.charAt(pos++) & 0xff) << 16 | (data.charAt(pos++) & 0xff) << 8 | (data.charAt(pos++) & 0xff);
            h = (data.charAt(pos++) & 0xff) << 24 | (data.charAt(pos++) & 0xff) << 16 | (data.charAt(pos++) & 0xff) << 8 | (data.charAt(pos++) & 0xff);
            break;

          // 'pHYs'
          case 0x70485973:
            horResInMeters = (data.charAt(pos++) & 0xff) << 24 | (data.charAt(pos++) & 0xff) << 16 | (data.charAt(pos++) & 0xff) << 8 | (data.charAt(pos++) & 0xff);
            verResInMeters = (data.charAt(pos++) & 0xff) << 24 | (data.charAt(pos++) & 0xff) << 16 | (data.charAt(pos++) & 0xff) << 8 | (data.charAt(pos++) & 0xff);
            defaultResolution = false;
            // The unit byte is 1 for metres; any other value, and any resolution below 1, falls
            // back to default resolution below.
            unit = data.charAt(pos++);
            if (horResInMeters < 1 || verResInMeters < 1)
            {
              horResInMeters = 0;
              verResInMeters = 0;
              unit = 0;
              defaultResolution = true;
            }
            if (unit == 0)
            {
              defaultResolution = true;
              horResInMeters = 0;
              verResInMeters = 0;
            }
            // Scanning stops at pHYs, so a pHYs chunk placed before IHDR would leave the width and
            // height unset and the image is rejected.
            loop = false;
            break;

          // 'IEND'
          case 0x49454E44:
            loop = false;
            break;
          }
          // Continues after the chunk's data and its 4-byte CRC; offset2 marks the start of the
          // data, so any fields the case read are skipped correctly. Example: a 13-byte IHDR at
          // data offset 16 gives the next chunk at 16 + 13 + 4 = 33.
          pos = offset2 + size + 4; // Add 4 for CRC
        }
      }
      catch (Exception e)
      {
      }

      if (w != -1 && h != -1)
      {
        // Width and height found
        b = true;
      }
      else
      {
        b = false;
        width = -1;
        height = -1;
        loaded = false;
        formatCode = UNKNOWN;
      }
    }
    if (b)
    {
      width = w;
      height = h;
      formatCode = PNG;

      if (defaultResolution)
      {
        // Without a pHYs chunk the dpi and inch sizes are reported as 0 rather than defaultDpi,
        // unlike GIF and JPEG.
        dpiX = 0;
        dpiY = 0;
        widthInches = 0;
        heightInches = 0;
      }
      else
      {
        // Convert meters to inches
        dpiX = Math.round(horResInMeters * 0.0254f);
        dpiY = Math.round(verResInMeters * 0.0254f);
        // Compute width and height in inches
        widthInches = (double) width / dpiX;
        heightInches = (double) height / dpiY;
      }
      log.message(-200, this);

      // Indicate success
      loaded = true;
    }
    return b;
  }

  /**
   * Writes the passed value as one byte to the byte array.
   *
   * @param  x     the byte array
   * @param  addr  the byte array address
   * @param  value the value to write
   */
  private static void writeByte( byte x[], int addr, int value )
  {
    x[addr] = (byte) value;
  }

  /**
   * Writes the passed value as two big-endian bytes to the byte array.
   *
   * @param  x     the byte array
   * @param  addr  the byte array address
   * @param  value the value to write
   */
  private static void writeShort( byte x[], int addr, int value )
  {
    x[addr] = (byte) (value >> 8 & 0xff);
    x[addr + 1] = (byte) (value & 0xff);
  }

  /**
   * Writes the passed value as four big-endian bytes to the byte array.
   *
   * @param  x     the byte array
   * @param  addr  the byte array address
   * @param  value the value to write
   */
  private static void writeInt( byte x[], int addr, int value )
  {
    x[addr] = (byte) (value >> 24 & 0xff);
    x[addr + 1] = (byte) (value >> 16 & 0xff);
    x[addr + 2] = (byte) (value >> 8 & 0xff);
    x[addr + 3] = (byte) (value & 0xff);
  }

  /**
   * Rebuilds the png data with the given horizontal and vertical resolution
   * and returns it as a String in which each byte corresponds to one char.
   * An existing pHYs chunk is replaced.
   */
  public static String pngToString( byte[] data, int xdpi, int ydpi )
  {
    StringBuffer sb = new StringBuffer();

    // Get the byte array version
    byte[] b = addPngResolution(data, xdpi, ydpi);

    // Convert to a String - each byte must correspond to one char
    for (int i = 0; i < b.length; i++)
      sb.append((char) b[i]);

    // Return the string version
    b = null;
    return sb.toString();
  }

  /**
   * Rebuilds the png data and sets the horizontal and vertical resolution in dpi.
   * An existing pHYs chunk is replaced, else one is inserted after the IHDR chunk.
   */
  public static byte[] addPngResolution( byte[] data, int xdpi, int ydpi )
  {
    byte[] b = null;
    boolean ihdrFound = false;
    int ihdrOffset = 0;
    int ihdrSize = 0;
    boolean physFound = false;
    int physOffset = 0;
    int physSize = 0;
    int crc = 0;

    // Check for PNG and CR LF and DOS-Ctrl-Z EOF and Unix LF signature
    if (data[0] == (byte) 0x89 &&
      data[1] == 'P' &&
      data[2] == 'N' &&
      data[3] == 'G' &&
      data[4] == '\r' &&
      data[5] == '\n' &&
      data[6] == 0x1a &&
      data[7] == '\n')
    {
      boolean loop = true;
      int pos = 8;

      // Get big-endian chunk length and type
      try
      {
        while (loop)
        {
          int size = (data[pos++] & 0xff) << 24 | (data[pos++] & 0xff) << 16 | (data[pos++] & 0xff) << 8 | (data[pos++] & 0xff);
          int type = (data[pos++] & 0xff) << 24 | (data[pos++] & 0xff) << 16 | (data[pos++] & 0xff) << 8 | (data[pos++] & 0xff);
          int offset2 = pos;
          switch (type)
          {

          // 'IHDR'
          case 0x49484452:
            ihdrFound = true;
            // Moves back over the 4-byte length and 4-byte type so the offset points at the chunk
            // start; the size likewise includes those 8 header bytes, but not the CRC.
            ihdrOffset = offset2 - 8;
            ihdrSize = size + 8;
            break;

          //'pHYs'
          case 0x70485973:
            physFound = true;
            physOffset = offset2 - 8;
            physSize = size;
            int horResInMeters = (data[pos++] & 0xff) << 24 | (data[pos++] & 0xff) << 16 | (data[pos++] & 0xff) << 8 | (data[pos++] & 0xff);
            int verResInMeters = (data[pos++] & 0xff) << 24 | (data[pos++] & 0xff) << 16 | (data[pos++] & 0xff) << 8 | (data[pos++] & 0xff);
            int unit = data[pos++];
            loop = false;
            break;

          // 'IEND'
          case 0x49454E44:
            loop = false;
            break;
          }
          pos = offset2 + size + 4; // Add 4 for CRC
        }
      }
      catch (Exception e)
      {
        StaticLogger.getLogger().error("Error in ImageInformation: " + e.getMessage());
      }

      if (ihdrFound)
      {
        if (physFound)
        {
          // A pHYs chunk is already present - get the new data
          b = new byte[data.length];
          for (int i = 0; i < data.length; i++) b[i] = data[i];
          pos = physOffset;
          // The existing pHYs chunk is overwritten in place; this is only valid because its data
          // length is 9, the same as the chunk being written.
          writeInt(b, pos, 9);
          pos += 4;
          writeByte(b, pos++, 'p');
          writeByte(b, pos++, 'H');
          writeByte(b, pos++, 'Y');
          writeByte(b, pos++, 's');
          // dpi to pixels per metre: 72 * 39.37 = 2834.64, which truncates to 2834.
          int horResInMeters = (int) (xdpi * 39.37);
          writeInt(b, pos, horResInMeters);
          pos += 4;
          int verResInMeters = (int) (ydpi * 39.37);
          writeInt(b, pos, verResInMeters);
          pos += 4;
          writeByte(b, pos++, 1);
          // Calculate CRC
          PNGChunkUtil pngUtil = new PNGChunkUtil();
          pngUtil.resetCRC();
          pngUtil.updateCRC((byte) 'p');
          pngUtil.updateCRC((byte) 'H');
          pngUtil.updateCRC((byte) 'Y');
          pngUtil.updateCRC((byte) 's');
          pngUtil.updateCRC(horResInMeters);
          pngUtil.updateCRC(verResInMeters);
          pngUtil.updateCRC((byte) 1);
          crc = pngUtil.getCRC();
          writeInt(b, pos, crc);
        }
        else
        {
          // A pHYs chunk must be allocated - copy the data into new arrays
          b = new byte[data.length + 4 + 4 + 4 + 4 + 1 + 4];
          // Copies the signature and IHDR up to and including its CRC, so the new chunk lands
          // directly after IHDR.
          for (int i = 0; i < ihdrOffset + ihdrSize + 4; i++) b[i] = data[i];
          pos = ihdrOffset + ihdrSize + 4;
          writeInt(b, pos, 9);
          pos += 4;
          writeByte(b, pos++, 'p');
          writeByte(b, pos++, 'H');
          writeByte(b, pos++, 'Y');
          writeByte(b, pos++, 's');
          int horResInMeters = (int) (xdpi * 39.37);
          writeInt(b, pos, horResInMeters);
          pos += 4;
          int verResInMeters = (int) (ydpi * 39.37);
          writeInt(b, pos, verResInMeters);
          pos += 4;
          writeByte(b, pos++, 1);
          // Calculate CRC
          PNGChunkUtil pngUtil = new PNGChunkUtil();
          pngUtil.resetCRC();
          pngUtil.updateCRC((byte) 'p');
          pngUtil.updateCRC((byte) 'H');
          pngUtil.updateCRC((byte) 'Y');
          pngUtil.updateCRC((byte) 's');
          pngUtil.updateCRC(horResInMeters);
          pngUtil.updateCRC(verResInMeters);
          pngUtil.updateCRC((byte) 1);
          crc = pngUtil.getCRC();
          writeInt(b, pos, crc);
          // The rest of the file shifts 21 bytes forward to make room for the inserted chunk.
          for (int i = ihdrOffset + ihdrSize + 4; i < data.length; i++) b[i + 4 + 4 + 4 + 4 + 1 + 4] = data[i];
        }
      }
      else
      {
        // No image header present - return the original
        b = data;
      }
    }
    else
    {
      // No PNG file - return original data
      b = data;
    }

    return b;
  }

  /**
   * Rebuilds the jpeg data with the given horizontal and vertical resolution
   * and returns it as a String in which each byte corresponds to one char.
   * The resolution of an existing JFIF header is replaced.
   */
  public static String jpegToString( byte[] data, int xdpi, int ydpi )
  {
    StringBuffer sb = new StringBuffer();

    // Get the byte array version
    byte[] b = addJfifHeader(data, xdpi, ydpi);

    // Convert to a String - each byte corresponds to one char
    for (int i = 0; i < b.length; i++)
      sb.append((char) b[i]);

    // Return the string version
    b = null;
    return sb.toString();
  }

  /**
   * Rebuilds the jpeg data and sets horizontal and vertical resolution information.
   * The resolution of an existing JFIF header is replaced, else a JFIF header is added.
   */
  public static byte[] addJfifHeader( byte[] data, int xdpi, int ydpi )
  {
    byte[] b = null;

    // Check for JPEG signature
    if (data[0] == (byte) 0xff && data[1] == (byte) 0xd8)
    {
      if ((data[2] == (byte) 0xff) && (data[3] == (byte) 0xe0))
      {
        // JFIF header found - replace ppi data
        // Byte 13 indicates units (0=unknown,1=dpi,2=dpcm)
        b = data;
        // Offsets assume the standard APP0 layout: a 2-byte length and the "JFIF\0" identifier at
        // 4..10, the version at 11..12, and the units at 13.
        writeByte(b, 13, 1);
        // x dpi value
        writeShort(b, 14, xdpi);
        // y dpi value
        writeShort(b, 16, ydpi);
      }
      else
      {
        // JFIF header not found - allocate byte arrays
        b = new byte[data.length + 18];
        // JPEG signature
        writeByte(b, 0, 0xff);
        writeByte(b, 1, 0xd8);
        // Start of JFIF header
        writeByte(b, 2, 0xff);
        writeByte(b, 3, 0xe0);
        // The segment length counts itself but not the 0xFFE0 marker: 2 + 5 + 2 + 1 + 2 + 2 + 2
        // (thumbnail) = 16, although no thumbnail bytes are written here.
        writeShort(b, 4, 16);
        writeByte(b, 6, 'J');
        writeByte(b, 7, 'F');
        writeByte(b, 8, 'I');
        writeByte(b, 9, 'F');
        writeByte(b, 10, 0);
        writeByte(b, 11, 1);
        writeByte(b, 12, 2);
        writeByte(b, 13, 1);
        writeShort(b, 14, xdpi);
        writeShort(b, 16, ydpi);
        for (int i = 2; i < data.length; i++) b[18 + i] = data[i];
        data = null;
      }
    }
    else
    {
      // No JPEG file - return original data
      b = data;
    }
    return b;
  }

  /**
   * Strips the placeable header from the wmf data and returns the result
   * as a String in which each byte corresponds to one char.
   */
  public static String wmfToString( byte[] data, int xdpi, int ydpi )
  {
    StringBuffer sb = new StringBuffer();

    // Get the byte array version
    byte[] b = stripWmfHeader(data, xdpi, ydpi);

    // Convert to a String - each byte must correspond to one char
    for (int i = 0; i < b.length; i++)
      sb.append((char) b[i]);

    // Return the string version
    b = null;
    return sb.toString();
  }

  /**
   * Strips the 22 byte placeable header from a Windows Metafile.
   * The resolution parameters are not used.
   */
  public static byte[] stripWmfHeader( byte[] data, int xdpi, int ydpi )
  {
    byte[] b = null;

    // Assumes the input has at least 22 bytes; a shorter array gives a negative array size.
    b = new byte[data.length - 22];
    for (int i = 0; i < b.length; i++)
      b[i] = data[i + 22];

    return b;
  }

  /**
   * Parse JPEG information.
   */
  private boolean parseJpeg( )
  {
    boolean loop;
    int res, pos, k, jfifHorRes = 0, jfifVerRes = 0, resUnits = 0;
    boolean jfifFound;
    char ch = 0;
    int w = 0, h = 0;
    boolean b = false;

    if (data == null)
      return false;

    // Check for JPEG signature
    if (data.charAt(0) == 0xff && data.charAt(1) == 0xd8)
    {
      // Initialize vars
      jfifFound = false;
      pos = 2;
      res = 0;
      loop = true;
      k = pos;

      try
      {
        // Try to find JFIF header - loop through jpeg tags
        while (loop)
        {
          // Check tag byte
          if (data.charAt(pos++) == 0xff)
          {
            // Omit additional 0xff if present
            while ((ch = data.charAt(pos++)) == 0xff);
            k = pos;
            res = 0;

            // Get big-endian length
            res = (data.charAt(pos++) & 0xff) << 8 | (data.charAt(pos++) & 0xff);
            // Markers without length
            switch (ch)
            {
            // These markers carry no length field, so the bytes just read are discarded by setting
            // res to 0 and advancing by zero.
            case 1:
            case 0xd0:
            case 0xd1:
            case 0xd2:
            case 0xd3:
            case 0xd4:
            case 0xd5:
            case 0xd6:
            case 0xd7:
              res = 0;
              break;
            }
            // Start of frame markers
            switch (ch)
            {
            case 0xc0:
            case 0xc1:
            case 0xc2:
            case 0xc3:
            case 0xc5:
            case 0xc6:
            case 0xc7:
            case 0xc9:
              // Skip precision
              pos++;
              h = (data.charAt(pos++) & 0xff) << 8 | (data.charAt(pos++) & 0xff);
              w = (data.charAt(pos++) & 0xff) << 8 | (data.charAt(pos++) & 0xff);
              // Save image dimensions
              width = w;
              height = h;
              formatCode = JPEG;
              log.message(-200, this);
              loaded = true;
              b = true;
              break;
            // End of image
            case 0xd9:
              loop = false;
              break;

            // Application type 0 (JFIF)
            case 0xe0:
              // Determine horizontal and vertical resolution
              // if not yet done
              if (!jfifFound)
              {
                jfifFound = true;
                // Skip some header info
                pos += 7;
                // Get res info (0 = none, 1 = dpi, 2 = dpcm)
                resUnits = data.charAt(pos++);
                // Get big-endian x resolution
                jfifHorRes = (data.charAt(pos++) & 0xff) << 8 | (data.charAt(pos++) & 0xff);
                // Get big-endian y resolution
                jfifVerRes = (data.charAt(pos++) & 0xff) << 8 | (data.charAt(pos++) & 0xff);
                // Set horizontal and vertical dpi values
                switch (resUnits)
                {
                // dpi
                case 1:
                  defaultResolution = false;
                  break;

                // dpcm - dots per centimeter
                case 2:
                  // Dots per centimetre to dpi: 28 dpcm * 2.54 = 71.12, which rounds to 71.
                  jfifHorRes = (int) Math.round(jfifHorRes * 2.54);
                  jfifVerRes = (int) Math.round(jfifVerRes * 2.54);
                  defaultResolution = false;
                  break;

                // No absolute resolution - the default resolution is used
                default:
                  jfifVerRes = 0;
                  jfifHorRes = 0;
                  defaultResolution = true;
                  break;
                }
              }
              break;

            // SOS marker
            case 0xda:
              loop = false;
              break;
            }
          }
          else
          {
            k = pos;
            res = 0;
          }
          // When the byte at pos is not 0xff, the scan moves on to the next byte; any read past the
          // end is caught below.
          pos = k + res; // go to next jpeg marker
        }
      }
      catch (Exception e)
      {
      }
    }

    if (b)
    {
      // Save image data
      dpiX = jfifHorRes;
      dpiY = jfifVerRes;
      if (defaultResolution)
      {
        widthInches = (double)width / (double)defaultDpi;
        heightInches = (double)height / (double)defaultDpi;
      }
      else
      {
        widthInches = (double)width / (double) dpiX;
        heightInches = (double)height / (double) dpiY;
      }

    }
    return b;
  }

  private boolean parseWmf( )
  {
    boolean b = false;
    WmfConverter wmf = null;
    try
    {
      if (bytes != null || data != null)
        wmf = new WmfConverter(new ByteArrayInputStream(getBytes()), null, null);
      else
        return false;
      b = wmf.parse();
    }
    catch (Exception e)
    {
      b = false;
    }
    if (b)
    {
      formatCode = WMF;
      if (wmf.isPlaceable())
      {
        // Sizes in metafile units; the units per inch serve as the resolution.
        width = (int) wmf.getPlaceableWidth();
        height = (int) wmf.getPlaceableHeight();
        dpiX = wmf.getPlaceableUnitsPerInch();
        dpiY = wmf.getPlaceableUnitsPerInch();
        widthInches = wmf.getPlaceableWidth() / dpiX;
        heightInches = wmf.getPlaceableHeight() / dpiY;
      }
      else
      {
        width = -1;
        height = -1;
        dpiX = -1;
        dpiY = -1;
        widthInches = 0;
        heightInches = 0;
      }
      log.message(-200, this);
      loaded = true;
      b = true;
    }
    return b;
  }

  private boolean parseEmf( )
  {
    boolean b = false;
    EmfProcessor emf = null;
    try
    {
      if (this.bytes != null || this.data != null)
        emf = new EmfProcessor(new ByteArrayInputStream(getBytes()));
      else
        return false;
      b = emf.checkHeader();
    }
    catch (Exception e)
    {
      b = false;
    }
    if (b)
    {
      formatCode = EMF;
      width = -1;
      height = -1;
      dpiX = -1;
      dpiY = -1;
      // Millimeters to inches
      widthInches = emf.getWidth() / 25.4;
      heightInches = emf.getHeight() / 25.4;
      log.message(-200, this);
      loaded = true;
    }
    return b;
  }

  /**
   * Inform about successful loading.
   */
  public boolean isLoaded( )
  {
    return loaded;
  }

  /**
   * Inform about the detection of the format from the file data.
   */
  public boolean isTypeFromData( )
  {
    return typeFromData;
  }

  /**
   * Returns the picture format as
   * an integer constant.
   *
   * @return the picture format as an integer constant
   */
  public int getFormat( )
  {
    return formatCode;
  }

  /**
   * returns the picture data as a String object.
   */
  public String getData( )
  {
    return data;
  }

  /**
   * returns the picture data as a byte array.
   */
  public byte[] getBytes( )
  {
    byte[] retval = null;
    if (bytes != null)
    {
      retval = bytes;
    }
    else if (data != null)
    {
      // Reverses that one-char-per-byte mapping; chars above 255 are truncated.
      retval = new byte[data.length()];
      for (int i = 0; i < data.length(); i++)
        retval[i] = (byte) data.charAt(i);
    }
    return retval;
  }

  /**
   * Returns the picture width in pixels.
   */
  public int getWidth( )
  {
    return width;
  }

  /**
   * Returns the picture height in pixels.
   */
  public int getHeight( )
  {
    return height;
  }

  /**
   * Returns the picture horizontal resolution in dpi (dots per inch).
   */
  public int getDpiX( )
  {
    return this.dpiX;
  }

  /**
   * Returns the picture vertical resolution in dpi (dots per inch).
   */
  public int getDpiY( )
  {
    return this.dpiY;
  }

  /**
   * Returns a String with an error message if the image could not be determined or isLoaded returned false.
   */
  public String getError( )
  {
    return error;
  }

  /**
   * Returns the path of the file passed to the constructor.
   */
  public String getSource( )
  {
    return source;
  }

  /**
   * Returns the picture width in
   * inches.
   */
  public double getWidthInches( )
  {
    return this.widthInches;
  }

  /**
   * Returns the picture width in twips.
   */
  public double getWidthTwips( )
  {
    // Converts inches to twips using UnitConverter unit codes 4 and 5.
    return unitConverter.convert(widthInches, 4, 5);
  }

  /**
   * Returns the picture height in inches.
   */
  public double getHeightInches( )
  {
    return this.heightInches;
  }

  /**
   * Returns the picture height in twips.
   */
  public double getHeightTwips( )
  {
    return unitConverter.convert(heightInches, 4, 5);
  }

  /**
   * Returns a string with the determined image information.
   */
  @Override
  public String toString( )
  {
    StringBuffer sb = new StringBuffer();
    sb.append("imageRead=" + isLoaded() + " ");
    sb.append("typeFromData=" + isTypeFromData() + " ");
    sb.append("resolution X=" + getDpiX() + " ");
    sb.append("resolution Y=" + getDpiY() + " ");
    sb.append("width in pixels=" + getWidth() + " ");
    sb.append("height in pixels=" + getHeight() + " ");
    sb.append("width in inches=" + getWidthInches() + " ");
    sb.append("height in inches=" + getHeightInches() + " ");
    sb.append("width in twips=" + getWidthTwips() + " ");
    sb.append("height in twips=" + getHeightTwips() + " ");
    return sb.toString();
  }

}
