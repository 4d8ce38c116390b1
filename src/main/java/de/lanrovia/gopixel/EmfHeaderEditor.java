/*
 * Reads and rewrites the fixed-position 4-byte fields at the start of an EMF file, in place. Each
 * public static method creates its own instance, opens the file, and decodes every header field
 * into instance fields with readHeader. It then changes or collects values, prints them when
 * verbose is set, and closes the file after syncing it to disk. Each private setter updates its
 * in-memory field and writes the same value back at that field's offset through writeField, so the
 * getters return the new value afterwards. readHeader must run before any getter, setter or use of
 * scaleX and scaleY, because it fills all of them. EmfException failures are only printed, never
 * passed to the caller.
 */
package de.lanrovia.gopixel;

import de.lanrovia.upcast.upl.val.UPLNumeric;
import de.lanrovia.util.inout.DiskFile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class EmfHeaderEditor
{
  
  /**
   * Byte offsets from the start of the file, each naming a 4-byte field. readHeader reads exactly
   * these 17 positions, so bytes 44 to 47 and 56 to 71 are never read or written.
   */
  private static int typeOffset = 0;
  private static int sizeOffset = 4;
  private static int boundsLeftOffset = 8;
  private static int boundsTopOffset = 12;
  private static int boundsRightOffset = 16;
  private static int boundsBottomOffset = 20;
  private static int frameLeftOffset = 24;
  private static int frameTopOffset = 28;
  private static int frameRightOffset = 32;
  private static int frameBottomOffset = 36;
  private static int reservedOffset = 40;
  private static int bytesOffset = 48;
  private static int recordsOffset = 52;
  private static int widthPixelsOffset = 72;
  private static int heightPixelsOffset = 76;
  private static int widthMmOffset = 80;
  private static int heightMmOffset = 84;
  /**
   * Set by openFile and used by every read, write and closeFile, so one instance works on one file
   * for its whole life.
   */
  private File file = null;
  private RandomAccessFile randomAccessFile = null;
  /**
   * Hold the values last decoded by readHeader or written by a setter. Each is a signed 32-bit
   * value widened to long.
   */
  private long fileType;
  private long fileSize;
  private long boundsLeft;
  private long boundsTop;
  private long boundsRight;
  private long boundsBottom;
  private long frameLeft;
  private long frameTop;
  private long frameRight;
  private long frameBottom;
  private long reserved;
  private long bytes;
  private long records;
  /**
   * Stay -1 until readHeader replaces them. readHeader divides the millimetre sizes by the pixel
   * sizes.
   */
  private long widthPixels = -1;
  private long heightPixels = -1;
  private long widthMm = -1;
  private long heightMm = -1;
  /**
   * Millimetres per device pixel, set by readHeader and 1 before that. A bounds value multiplied
   * by scale * 100 gives hundredths of a millimetre, the unit printHeader shows for the frame.
   */
  private double scaleX = 1;
  private double scaleY = 1;
  
  
  /**
   * Gates all output of printHeader.
   */
  private boolean verbose = false;

  /**
   * Opens read-write when the file is writable and read-only otherwise; the file must exist. Any
   * failure, including an invalid path, becomes an EmfException naming the path.
   */
  private void openFile(String filePath) throws EmfException
  {
    try
    {
      file = new DiskFile(filePath).getFile();
      // The IOException only leads into the catch below, which replaces its message with one
      // naming the path.
      if (!file.exists())
      {
        throw new IOException("file not found");
      }
      // In read-only mode any later writeField fails, and that failure surfaces as an
      // EmfException.
      randomAccessFile = new RandomAccessFile(file, file.canWrite() ? "rw" : "r");
    }
    catch (Exception ex)
    {
      throw new EmfException("file " + filePath + " could not be opened");
    }
  }
  
  private void closeFile() throws EmfException
  {
    try
    {
      // Flushes content and metadata to the storage device before closing, so edits made through
      // writeField are on disk when the static method returns. Closing the channel also closes the
      // file, which makes the final close() a no-op.
      randomAccessFile.getFD().sync();
      randomAccessFile.getChannel().force(true);
      randomAccessFile.getChannel().close();
      randomAccessFile.close();
    }
    catch (IOException ex)
    {
      throw new EmfException("file could not be closed");
    }
  }
  
  /**
   * Return the values held by this instance: those read by readHeader, or those written later by a
   * setter.
   */
  public long getRecords()
  {
    return records;
  }

  public long getBytes()
  {
    return bytes;
  }

  public long getBoundsLeft()
  {
    return boundsLeft;
  }

  public long getBoundsTop()
  {
    return boundsTop;
  }

  public long getBoundsRight()
  {
    return boundsRight;
  }

  public long getBoundsBottom()
  {
    return boundsBottom;
  }

  /**
   * Encodes the value as 4 little-endian bytes and writes them at the absolute offset, so the file
   * position left by an earlier call does not matter. Values outside the int range keep only their
   * low 32 bits, because encodeValue casts them.
   */
  private void writeField(long value, int offset) throws EmfException
  {
    int     bytesOfField = 4;
    byte[] bytesToWriteToFile;
    bytesToWriteToFile = encodeValue(value, bytesOfField);
    try
    {
      randomAccessFile.seek(offset);
      randomAccessFile.write(bytesToWriteToFile);
    }
    catch (Exception ex)
    {
      throw new EmfException(ex.toString());
    }
  }
  
  /**
   * Each setter keeps field and file in step: it stores the value first, then writes it at that
   * field's offset. The setters are private, so only the static entry points change the header.
   */
  private void setRecords(long v) throws EmfException
  {
    records = v;
    writeField(v, recordsOffset);
  }

  private void setBytes(long v) throws EmfException
  {
    bytes = v;
    writeField(v, bytesOffset);
  }

  private void setBoundsLeft(long boundsLeft) throws EmfException
  {
    this.boundsLeft = boundsLeft;
    writeField(boundsLeft, boundsLeftOffset);
  }

  private void setBoundsTop(long boundsTop) throws EmfException
  {
    this.boundsTop = boundsTop;
    writeField(boundsTop, boundsTopOffset);
  }

  private void setBoundsRight(long boundsRight) throws EmfException
  {
    this.boundsRight = boundsRight;
    writeField(boundsRight, boundsRightOffset);
  }

  private void setBoundsBottom(long boundsBottom) throws EmfException
  {
    this.boundsBottom = boundsBottom;
    writeField(boundsBottom, boundsBottomOffset);
  }

  public long getFrameLeft()
  {
    return frameLeft;
  }

  public long getFrameTop()
  {
    return frameTop;
  }

  public long getFrameRight()
  {
    return frameRight;
  }

  public long getFrameBottom()
  {
    return frameBottom;
  }

  private void setFrameLeft(long frameLeft) throws EmfException
  {
    this.frameLeft = frameLeft;
    writeField(frameLeft, frameLeftOffset);
  }

  private void setFrameTop(long v) throws EmfException
  {
    frameTop = v;
    writeField(v, frameTopOffset);
  }

  private void setFrameRight(long v) throws EmfException
  {
    frameRight = v;
    writeField(v, frameRightOffset);
  }

  private void setFrameBottom(long v) throws EmfException
  {
    frameBottom = v;
    writeField(v, frameBottomOffset);
  }
  
  /**
   * Seeks to each offset, reads 4 bytes and decodes them as a signed little-endian int. No field
   * is checked, including type and size. The adjust methods add to these values, so this must run
   * after openFile and before any setter.
   */
  private void readHeader() throws EmfException
  {
    int     bytesOfField = 4;
    byte[] fileTypeBytes = new byte[bytesOfField];
    byte[] fileSizeBytes = new byte[bytesOfField];
    byte[] boundsLeftBytes = new byte[bytesOfField];
    byte[] boundsTopBytes = new byte[bytesOfField];
    byte[] boundsRightBytes = new byte[bytesOfField];
    byte[] boundsBottomBytes = new byte[bytesOfField];
    byte[] frameLeftBytes = new byte[bytesOfField];
    byte[] frameTopBytes = new byte[bytesOfField];
    byte[] frameRightBytes = new byte[bytesOfField];
    byte[] frameBottomBytes = new byte[bytesOfField];
    byte[] reservedBytes = new byte[bytesOfField];
    byte[] bytesBytes = new byte[bytesOfField];
    byte[] recordsBytes = new byte[bytesOfField];
    byte[] widthPixelsBytes = new byte[bytesOfField];
    byte[] heightPixelsBytes = new byte[bytesOfField];
    byte[] widthMmBytes = new byte[bytesOfField];
    byte[] heightMmBytes = new byte[bytesOfField];
    
    try
    {
      randomAccessFile.seek(typeOffset);
      randomAccessFile.read(fileTypeBytes);
      fileType = decodeValue(fileTypeBytes);
      randomAccessFile.seek(sizeOffset);
      randomAccessFile.read(fileSizeBytes);
      fileSize = decodeValue(fileSizeBytes);
      randomAccessFile.seek(boundsLeftOffset);
      randomAccessFile.read(boundsLeftBytes);
      boundsLeft = decodeValue(boundsLeftBytes);
      randomAccessFile.seek(boundsTopOffset);
      randomAccessFile.read(boundsTopBytes);
      boundsTop = decodeValue(boundsTopBytes);
      randomAccessFile.seek(boundsRightOffset);
      randomAccessFile.read(boundsRightBytes);
      boundsRight = decodeValue(boundsRightBytes);
      randomAccessFile.seek(boundsBottomOffset);
      randomAccessFile.read(boundsBottomBytes);
      boundsBottom = decodeValue(boundsBottomBytes);
      randomAccessFile.seek(frameLeftOffset);
      randomAccessFile.read(frameLeftBytes);
      frameLeft = decodeValue(frameLeftBytes);
      randomAccessFile.seek(frameTopOffset);
      randomAccessFile.read(frameTopBytes);
      frameTop = decodeValue(frameTopBytes);
      randomAccessFile.seek(frameRightOffset);
      randomAccessFile.read(frameRightBytes);
      frameRight = decodeValue(frameRightBytes);
      randomAccessFile.seek(frameBottomOffset);
      randomAccessFile.read(frameBottomBytes);
      frameBottom = decodeValue(frameBottomBytes);
      randomAccessFile.seek(reservedOffset);
      randomAccessFile.read(reservedBytes);
      reserved = decodeValue(reservedBytes);
      randomAccessFile.seek(bytesOffset);
      randomAccessFile.read(bytesBytes);
      bytes = decodeValue(bytesBytes);
      randomAccessFile.seek(recordsOffset);
      randomAccessFile.read(recordsBytes);
      records = decodeValue(recordsBytes);
      randomAccessFile.seek(widthPixelsOffset);
      randomAccessFile.read(widthPixelsBytes);
      widthPixels = decodeValue(widthPixelsBytes);
      randomAccessFile.seek(heightPixelsOffset);
      randomAccessFile.read(heightPixelsBytes);
      heightPixels = decodeValue(heightPixelsBytes);
      randomAccessFile.seek(widthMmOffset);
      randomAccessFile.read(widthMmBytes);
      widthMm = decodeValue(widthMmBytes);
      randomAccessFile.seek(heightMmOffset);
      randomAccessFile.read(heightMmBytes);
      heightMm = decodeValue(heightMmBytes);
      // Example: widthMm 320 and widthPixels 1280 give scaleX 0.25 mm per pixel. Because the
      // division is done in double, a zero pixel count gives Infinity or NaN rather than an
      // exception.
      scaleX = (double)widthMm / (double)widthPixels;
      scaleY = (double)heightMm / (double)heightPixels;
	}
	catch (Exception ex)
	{
	  // Only the text of the original exception is kept.
	  throw new EmfException(ex.toString());
	}
  }
  
  /**
   * Prints the decoded values with the units they are labelled in, and does nothing unless verbose
   * is true.
   */
  public void printHeader()
  {
    if (verbose) 
    {
      System.out.println("type    : " + fileType);
      System.out.println("size    : " + fileSize);
      System.out.println("records : " + records);
      System.out.println("bytes   : " + bytes);
      System.out.println("bounds (device units)         = {left=" + boundsLeft + ", top=" + boundsTop + ", right=" + boundsRight + ", bottom=" + boundsBottom + "}");
      System.out.println("frame (0.01 millimeter units) = {left=" + frameLeft + ", top=" + frameTop + ", right=" + frameRight + ", bottom=" + frameBottom + "}");
      System.out.println("widthDevice (pixels) = " + widthPixels + ", heightDevice (pixels) = " + heightPixels);
      System.out.println("widthDevice (mm) = " + widthMm + ", heightDevice (mm) = " + heightMm);
    }
  }

  /**
   * Narrows the value by a cast to the field width and stores it little-endian, so 300 at width 4
   * becomes the bytes 2C 01 00 00. Any width other than 1, 2, 4 or 8 returns that many zero bytes.
   */
  private byte[] encodeValue(long value, int bytesOfField)
  {
    ByteBuffer buffer = ByteBuffer.allocate(bytesOfField);
    buffer.order(ByteOrder.LITTLE_ENDIAN);

    if (bytesOfField == 1)
    {
      buffer.put((byte)value);
    }
    else if (bytesOfField == 2)
    {
      buffer.putShort((short)value);
    }
    else if (bytesOfField == 4)
    {
      buffer.putInt((int)value);
    }
    else if (bytesOfField == 8)
    {
      buffer.putLong(value);
    }
    return buffer.array();
  }

  /**
   * Chooses the read by array length and sign-extends the result, so the bytes FF FF FF FF decode
   * to -1 rather than 4294967295. Lengths other than 1, 2, 4 or 8 throw.
   */
  private long decodeValue(byte[] bytesFromFile) throws EmfException
  {
    long value = 0;
    Integer bytesOfField = null;
    ByteBuffer wrapped = ByteBuffer.wrap(bytesFromFile);
    wrapped.order(ByteOrder.LITTLE_ENDIAN);

    if (bytesFromFile.length == 1)
    {
      value = wrapped.get();
    }
    else if (bytesFromFile.length == 2)
    {
      value = wrapped.getShort();
    }
    else if (bytesFromFile.length == 4)
    {
      value = wrapped.getInt();
    }
    else if (bytesFromFile.length == 8)
    {
      value = wrapped.getLong();
    }
    else
    {
      throw new EmfException("conversion to integer for byte array with length " + bytesFromFile.length + " not implemented");
    }
    return value;
  }

  /**
   * Adds the parsed adjustment to the stored record count, so the change is always relative. When
   * getPow is not 0 the count is left unchanged, but the header is still printed and the file
   * closed.
   */
  public static void adjustRecords(String filePath, String recordAdjustment)
  {
    EmfHeaderEditor emfHeaderEditor = new EmfHeaderEditor();
    UPLNumeric  adjustment = null;
    try
    {
      emfHeaderEditor.openFile(filePath);
      emfHeaderEditor.readHeader();
      adjustment = new UPLNumeric(recordAdjustment);
      // getPow is tested as in the other adjust methods, and a non-zero result skips the write.
      if (adjustment.getPow() == 0)
      {
        emfHeaderEditor.setRecords(emfHeaderEditor.getRecords() + adjustment.getValueRounded());
      }
      emfHeaderEditor.printHeader();
      emfHeaderEditor.closeFile();
    }
    catch (EmfException ex)
    {
      // Failures are only printed, and the method returns normally either way.
      ex.printStackTrace();
    }
  }

  /**
   * Follows the same steps as adjustRecords, applied to the field at bytesOffset.
   */
  public static void adjustBytes(String filePath, String byteAdjustment)
  {
    EmfHeaderEditor emfHeaderEditor = new EmfHeaderEditor();
    UPLNumeric  adjustment = null;
    try
    {
      emfHeaderEditor.openFile(filePath);
      emfHeaderEditor.readHeader();
      adjustment = new UPLNumeric(byteAdjustment);
      if (adjustment.getPow() == 0)
      {
        emfHeaderEditor.setBytes(emfHeaderEditor.getBytes() + adjustment.getValueRounded());
      }
      emfHeaderEditor.printHeader();
      emfHeaderEditor.closeFile();
    }
    catch (EmfException ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Each non-null argument changes one frame side, and a null argument leaves that side as read. A
   * leading '+' is stripped and makes the change relative to the current value. Any other string
   * sets the side outright, so a string starting with '-' is never taken as relative.
   */
  public static void adjustFrame(String filePath, String frameLeftAdjustment, String frameTopAdjustment, String frameRightAdjustment, String frameBottomAdjustment)
  {
    EmfHeaderEditor emfHeaderEditor = new EmfHeaderEditor();
    UPLNumeric  adjustment = null;
    boolean relative = false;
    try
    {
      emfHeaderEditor.openFile(filePath);
      emfHeaderEditor.readHeader();
      if (frameLeftAdjustment != null) 
      {
        // relative is recomputed for each side, so a '+' on one side does not carry over to the
        // next.
        relative = frameLeftAdjustment.startsWith("+");
        if (relative) 
        {
          frameLeftAdjustment = frameLeftAdjustment.substring(1);
        }
        adjustment = new UPLNumeric(frameLeftAdjustment);
        // When getPow is 0, the rounded value is taken directly. Otherwise the twips conversion
        // below applies: 1440 becomes 1440 / 20 / 72 * 2.54 * 1000 = 2540, then rounded.
        if (adjustment.getPow() == 0)
        {
          emfHeaderEditor.setFrameLeft((relative ? emfHeaderEditor.getFrameLeft() : 0) + adjustment.getValueRounded());
        }
        else
        {
          // alternative interpretation: treat frame left value as twips and convert to hundredth of a millimeter
          // 20 twips = 1 point
          // 72 points = 1 inch
          // 2.54 centimeters = 1 inch
          emfHeaderEditor.setFrameLeft((relative ? emfHeaderEditor.getFrameLeft() : 0) + Math.round(adjustment.getValue() / 20 / 72 * 2.54 * 1000));
        }
      }
      if (frameTopAdjustment != null)
      {
        relative = frameTopAdjustment.startsWith("+");
        if (relative) 
        {
          frameTopAdjustment = frameTopAdjustment.substring(1);
        }
        adjustment = new UPLNumeric(frameTopAdjustment);
        if (adjustment.getPow() == 0)
        {
          emfHeaderEditor.setFrameTop((relative ? emfHeaderEditor.getFrameTop() : 0) + adjustment.getValueRounded());
        }
        else
        {
          // alternative interpretation: treat frame top value as twips and convert to hundredth of a millimeter
          // 20 twips = 1 point
          // 72 points = 1 inch
          // 2.54 centimeters = 1 inch
          emfHeaderEditor.setFrameTop((relative ? emfHeaderEditor.getFrameTop() : 0) + Math.round(adjustment.getValue() / 20 / 72 * 2.54 * 1000));
        }
      }
      if (frameRightAdjustment != null) 
      {
        relative = frameRightAdjustment.startsWith("+");
        if (relative) 
        {
          frameRightAdjustment = frameRightAdjustment.substring(1);
        }
        adjustment = new UPLNumeric(frameRightAdjustment);
        if (adjustment.getPow() == 0)
        {
          emfHeaderEditor.setFrameRight((relative ? emfHeaderEditor.getFrameRight() : 0) + adjustment.getValueRounded());
        }
        else
        {
          // alternative interpretation: treat frame right value as twips and convert to hundredth of a millimeter
          // 20 twips = 1 point
          // 72 points = 1 inch
          // 2.54 centimeters = 1 inch
          emfHeaderEditor.setFrameRight((relative ? emfHeaderEditor.getFrameRight() : 0) + Math.round(adjustment.getValue() / 20 / 72 * 2.54 * 1000));
        }
      }
      if (frameBottomAdjustment != null)
      {
        relative = frameBottomAdjustment.startsWith("+");
        if (relative) 
        {
          frameBottomAdjustment = frameBottomAdjustment.substring(1);
        }
        adjustment = new UPLNumeric(frameBottomAdjustment);
        if (adjustment.getPow() == 0)
        {
          emfHeaderEditor.setFrameBottom((relative ? emfHeaderEditor.getFrameBottom() : 0) + adjustment.getValueRounded());
        }
        else
        {
          // alternative interpretation: treat frame bottom value as twips and convert to hundredth of a millimeter
          // 20 twips = 1 point
          // 72 points = 1 inch
          // 2.54 centimeters = 1 inch
          emfHeaderEditor.setFrameBottom((relative ? emfHeaderEditor.getFrameBottom() : 0) + Math.round(adjustment.getValue() / 20 / 72 * 2.54 * 1000));
        }
      }
      emfHeaderEditor.printHeader();
      emfHeaderEditor.closeFile();
    }
    catch (EmfException ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Mirrors the rules of adjustFrame for null, '+' and getPow, including the twips factor, but
   * writes to the bounds offsets.
   */
  public static void adjustBounds(String filePath, String boundsLeftAdjustment, String boundsTopAdjustment, String boundsRightAdjustment, String boundsBottomAdjustment)
  {
    EmfHeaderEditor emfHeaderEditor = new EmfHeaderEditor();
    UPLNumeric  adjustment = null;
    boolean relative = false;
    try
    {
      emfHeaderEditor.openFile(filePath);
      emfHeaderEditor.readHeader();
      if (boundsLeftAdjustment != null) 
      {
        relative = boundsLeftAdjustment.startsWith("+");
        if (relative) 
        {
          boundsLeftAdjustment = boundsLeftAdjustment.substring(1);
        }
        adjustment = new UPLNumeric(boundsLeftAdjustment);
        // If the string parses to 5 with getPow 0 and boundsLeft is 10, then "+5" gives 15 and "5"
        // gives 5.
        if (adjustment.getPow() == 0)
        {
          emfHeaderEditor.setBoundsLeft((relative ? emfHeaderEditor.getBoundsLeft() : 0) + adjustment.getValueRounded());
        }
        else
        {
          // alternative interpretation: treat bounds left value as twips and convert to hundredth of a millimeter
          // 20 twips = 1 point
          // 72 points = 1 inch
          // 2.54 centimeters = 1 inch
          emfHeaderEditor.setBoundsLeft((relative ? emfHeaderEditor.getBoundsLeft() : 0) + Math.round(adjustment.getValue() / 20 / 72 * 2.54 * 1000));
        }
      }
      if (boundsTopAdjustment != null) 
      {
        relative = boundsTopAdjustment.startsWith("+");
        if (relative) 
        {
          boundsTopAdjustment = boundsTopAdjustment.substring(1);
        }
        adjustment = new UPLNumeric(boundsTopAdjustment);
        if (adjustment.getPow() == 0)
        {
          emfHeaderEditor.setBoundsTop((relative ? emfHeaderEditor.getBoundsTop() : 0) + adjustment.getValueRounded());
        }
        else
        {
          // alternative interpretation: treat bounds top value as twips and convert to hundredth of a millimeter
          // 20 twips = 1 point
          // 72 points = 1 inch
          // 2.54 centimeters = 1 inch
          emfHeaderEditor.setBoundsTop((relative ? emfHeaderEditor.getBoundsTop() : 0) + Math.round(adjustment.getValue() / 20 / 72 * 2.54 * 1000));
        }
      }
      if (boundsRightAdjustment != null) 
      {
        relative = boundsRightAdjustment.startsWith("+");
        if (relative) 
        {
          boundsRightAdjustment = boundsRightAdjustment.substring(1);
        }
        adjustment = new UPLNumeric(boundsRightAdjustment);
        if (adjustment.getPow() == 0)
        {
          emfHeaderEditor.setBoundsRight((relative ? emfHeaderEditor.getBoundsRight() : 0) + adjustment.getValueRounded());
        }
        else
        {
          // alternative interpretation: treat bounds right value as twips and convert to hundredth of a millimeter
          // 20 twips = 1 point
          // 72 points = 1 inch
          // 2.54 centimeters = 1 inch
          emfHeaderEditor.setBoundsRight((relative ? emfHeaderEditor.getBoundsRight() : 0) + Math.round(adjustment.getValue() / 20 / 72 * 2.54 * 1000));
        }
      }
      if (boundsBottomAdjustment != null) 
      {
        relative = boundsBottomAdjustment.startsWith("+");
        if (relative) 
        {
          boundsBottomAdjustment = boundsBottomAdjustment.substring(1);
        }
        adjustment = new UPLNumeric(boundsBottomAdjustment);
        if (adjustment.getPow() == 0)
        {
          emfHeaderEditor.setBoundsBottom((relative ? emfHeaderEditor.getBoundsBottom() : 0) + adjustment.getValueRounded());
        }
        else
        {
          // alternative interpretation: treat bounds bottom value as twips and convert to hundredth of a millimeter
          // 20 twips = 1 point
          // 72 points = 1 inch
          // 2.54 centimeters = 1 inch
          emfHeaderEditor.setBoundsBottom((relative ? emfHeaderEditor.getBoundsBottom() : 0) + Math.round(adjustment.getValue() / 20 / 72 * 2.54 * 1000));
        }
      }
      emfHeaderEditor.printHeader();
      emfHeaderEditor.closeFile();
    }
    catch (EmfException ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Recomputes all four frame sides from the bounds and the device size as round(bound * mm per
   * pixel * 100). With scaleY 0.25 and boundsBottom 600, frameBottom becomes round(600 * 0.25 *
   * 100) = 15000. readHeader must come first, because it sets scaleX and scaleY.
   */
  public static void updateFrameFromBounds(String filePath)
  {
    EmfHeaderEditor emfHeaderEditor = new EmfHeaderEditor();
    try
    {
      emfHeaderEditor.openFile(filePath);
      emfHeaderEditor.readHeader();
      emfHeaderEditor.setFrameTop(Math.round(emfHeaderEditor.getBoundsTop() * emfHeaderEditor.scaleY * 100));
      emfHeaderEditor.setFrameBottom(Math.round(emfHeaderEditor.getBoundsBottom() * emfHeaderEditor.scaleY * 100));
      emfHeaderEditor.setFrameLeft(Math.round(emfHeaderEditor.getBoundsLeft() * emfHeaderEditor.scaleX * 100));
      emfHeaderEditor.setFrameRight(Math.round(emfHeaderEditor.getBoundsRight() * emfHeaderEditor.scaleX * 100));
      emfHeaderEditor.printHeader();
      emfHeaderEditor.closeFile();
    }
    catch (EmfException ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Returns the bounds converted to hundredths of a millimetre with the same formula as
   * updateFrameFromBounds, and writes nothing to the file. Y and X repeat TOP and LEFT.
   */
  public static Map<String, Long> getBounds(String filePath)
  {
    EmfHeaderEditor emfHeaderEditor = new EmfHeaderEditor();
    Map<String, Long> m = new HashMap<String, Long>();
    try
    {
      emfHeaderEditor.openFile(filePath);
      emfHeaderEditor.readHeader();
      m.put("TOP", Math.round(emfHeaderEditor.getBoundsTop() * ( emfHeaderEditor.scaleY * 100)));
      m.put("Y", Math.round(emfHeaderEditor.getBoundsTop() * ( emfHeaderEditor.scaleY * 100)));
      m.put("LEFT", Math.round(emfHeaderEditor.getBoundsLeft() * ( emfHeaderEditor.scaleX * 100)));
      m.put("X", Math.round(emfHeaderEditor.getBoundsLeft() * ( emfHeaderEditor.scaleX * 100)));
      m.put("BOTTOM", Math.round(emfHeaderEditor.getBoundsBottom() * ( emfHeaderEditor.scaleY * 100)));
      m.put("RIGHT", Math.round(emfHeaderEditor.getBoundsRight() * ( emfHeaderEditor.scaleX * 100)));
      // The difference is taken before scaling. Right 400, left 100 and scaleX 0.25 give WIDTH
      // 7500. Because it is rounded once, WIDTH can differ by one from RIGHT minus LEFT, which are
      // rounded separately.
      m.put("WIDTH", Math.round((emfHeaderEditor.getBoundsRight() - emfHeaderEditor.getBoundsLeft()) * ( emfHeaderEditor.scaleX * 100)));
      m.put("HEIGHT", Math.round((emfHeaderEditor.getBoundsBottom() - emfHeaderEditor.getBoundsTop()) * ( emfHeaderEditor.scaleY * 100)));
      emfHeaderEditor.printHeader();
      emfHeaderEditor.closeFile();
    }
    catch (EmfException ex)
    {
      ex.printStackTrace();
    }
    // Returned even after a failure, holding only the entries added before it, possibly none.
    return m;
  }
  
  /**
   * Returns the frame values as stored, with no scaling, under the same eight keys as getBounds.
   */
  public static Map<String, Long> getFrame(String filePath)
  {
    EmfHeaderEditor emfHeaderEditor = new EmfHeaderEditor();
    Map<String, Long> m = new HashMap<String, Long>();
    try
    {
      emfHeaderEditor.openFile(filePath);
      emfHeaderEditor.readHeader();
      m.put("TOP", emfHeaderEditor.getFrameTop());
      m.put("Y", emfHeaderEditor.getFrameTop());
      m.put("LEFT", emfHeaderEditor.getFrameLeft());
      m.put("X", emfHeaderEditor.getFrameLeft());
      m.put("BOTTOM", emfHeaderEditor.getFrameBottom());
      m.put("RIGHT", emfHeaderEditor.getFrameRight());
      // These are raw differences, so a frame whose right lies below its left gives a negative
      // WIDTH.
      m.put("WIDTH", emfHeaderEditor.getFrameRight() - emfHeaderEditor.getFrameLeft());
      m.put("HEIGHT", emfHeaderEditor.getFrameBottom() - emfHeaderEditor.getFrameTop());
      emfHeaderEditor.printHeader();
      emfHeaderEditor.closeFile();
    }
    catch (EmfException ex)
    {
      ex.printStackTrace();
    }
    return m;
  }
  
}
