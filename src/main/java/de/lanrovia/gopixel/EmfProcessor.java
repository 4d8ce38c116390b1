package de.lanrovia.gopixel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base class that walks the records of an EMF file or stream; subclasses hook in through onStart,
 * onHeaderRead, printRecord and onEnd.
 */
public class EmfProcessor
{
  protected String fileName;
  protected InputStream inputStream;
  protected EmfRecordReader reader;
  protected Bounds header;
  protected EmfRecord record;
  protected float scale;
  protected int recordIndex;
  protected boolean failed = false;

  public EmfProcessor(String path) throws EmfException
  {
    this.resetState();
    this.fileName = path;
  }

  public EmfProcessor(InputStream pInputStream) throws EmfException
  {
    this.resetState();
    // The stream is read into memory once, so that checkHeader and processRecords each read it
    // from the start.
    try
    {
      this.inputStream = new ByteArrayInputStream(pInputStream.readAllBytes());
      pInputStream.close();
    }
    catch (IOException ex)
    {
      throw new EmfException(ex.toString());
    }
  }

  private void resetState()
  {
    this.fileName = null;
    this.inputStream = null;
    this.reader = null;
    this.record = null;
    this.scale = 1;
    this.recordIndex = 0;
  }

  /**
   * Opens a reader only to load the header and closes it again; the header stays available to
   * getWidth and getHeight.
   */
  public boolean checkHeader() throws EmfException
  {
    int width = 0;

    if (fileName != null)
    {
      this.reader = new EmfRecordReader(fileName);
    }
    else
    {
      ((ByteArrayInputStream) inputStream).reset();
      this.reader = new EmfRecordReader(inputStream);
    }
    boolean headerLoaded = this.loadHeader();
    this.reader.close();
    return headerLoaded;
  }

  /**
   * Returns header width divided by 100 (integer division), and getHeight returns the header
   * height. 0 until a reader has been created.
   */
  public int getWidth()
  {
    int height;
    
    height = 0;
    if (reader != null)
    {
      height = (header.getWidth() / 100);
    }
    return height;
  }

  public int getHeight()
  {
    int width;
    
    width = 0;
    if (reader != null)
    {
      width = (header.getHeight() / 100);
    }
    return width;
  }

  /**
   * Opens a new reader on every call; with a stream source every call reads the stream from the
   * start.
   */
  public void processRecords() throws EmfException
  {
    if (fileName != null)
    {
      this.reader = new EmfRecordReader(fileName);
    }
    else
    {
      ((ByteArrayInputStream) inputStream).reset();
      this.reader = new EmfRecordReader(inputStream);
    }
    // The result of loadHeader is ignored, so the hooks run even when no header was loaded.
    this.loadHeader();
    this.onStart();
    this.onHeaderRead();
    try
    {
      while (this.reader.hasMoreRecords())
      {
        // a failing record is reported and skipped, the loop goes on with the next one
        try
        {
          recordIndex++;
          this.record = this.reader.readRecord();
          this.printRecord();
          // Type 14 is the end-of-file record; reading stops there even if more data follows.
          if (this.record.getType() == 14) // EOF_RECORD
          {
            break;
          }
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
          failed = true;
        }
      }
      this.reader.close();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      failed = true;
      this.reader.close();
    }
    // onEnd runs even after failures; subclasses can check failed.
    this.onEnd();
  }

  private boolean loadHeader() throws EmfException
  {
    boolean headerLoaded = this.reader.readHeader();
    if (headerLoaded)
    {
      this.header = this.reader.getHeader();
    }
    return headerLoaded;
  }

  protected void onStart()
  {

  }

  protected void printRecord() throws EmfException
  {
    System.out.println("emfRecord: " + this.record.toString());
  }

  protected void onHeaderRead()
  {
  }

  protected void onEnd() throws EmfException
  {
  }
}
