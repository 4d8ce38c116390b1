package de.lanrovia.util;

import de.lanrovia.upcast.upl.val.UPLString;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.inout.OutputProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 *
 * Encrypts and decrypts the given files with a symmetric key
 */
public class Crypt extends java.io.InputStream
  {
  /**
   * This is the streaming form of transform. It gives one output byte per source byte, so offsets,
   * counts and available() match the source.
   */
  InputStream source = null;

  long seed1;
  long seed2;
  long seed3;
  Random random1;
  Random random2;
  Random random3;
  int shift = 0;
  long keyStream;

  /**
   * Encrypts or decrypts a stream.
   *
   * @param iSource source file
   * @param oSource destination file
   * @param key key: 30 alphanumerical characters
   *
   * @throws Exception
   */
  public static void transform ( InputProxy iSource, OutputProxy oSource, String key) throws Exception
    {
    InputStream iStream = iSource.getByteStream();
    ByteArrayOutputStream resBuffer = new ByteArrayOutputStream();

    // The key is cut into three 10-character slices, each parsed by Long.decode. A key shorter
    // than 30 characters, or a slice that is no number, throws.
    long seed1 = (Long.decode(key.substring(0, 10))).longValue();
    long seed2 = (Long.decode(key.substring(10, 20))).longValue();
    long seed3 = (Long.decode(key.substring(20, 30))).longValue();

    java.util.Random r1 = new java.util.Random(seed1);
    java.util.Random r2 = new java.util.Random(seed2);
    java.util.Random r3 = new java.util.Random(seed3);

    int b;
    long keyStream;
    int i = 0;
    while ((b = iStream.read()) >= 0)
      {
      // XOR with the same keystream undoes itself, so one routine both encrypts and decrypts. The
      // call order of r1, r2 and r3, plus the extra r2 call below, must match transformByte, or
      // output written here cannot be read back through the stream form.
      keyStream = (long)(r1.nextInt()+r2.nextInt()-r3.nextInt());
      // i grows by random ints and may turn negative. A long shift uses only the low six bits of
      // the count, so i%32 = -5 shifts by 59.
      keyStream = keyStream >> (i%32);
      i += r2.nextInt();

      resBuffer.write(b ^ (int)keyStream);
      }
    // The whole result is held in memory, and the source is closed before the destination is
    // opened.
    iStream.close();

    OutputStream oStream = oSource.getByteStream(true);
    oStream.write(resBuffer.toByteArray());
    oStream.close();
  }

  /**
     *
     * @param inFileName input file
     * @param outFileName output file
     * @param key key: 30 alphanumerical characters
     * The methods encrypts or decrypts a file.
   * @throws Exception
     */
  public static final void crypt ( UPLString inFileName, UPLString outFileName, UPLString key) throws Exception
    {
    InputProxy iSource = new InputProxy(inFileName.getAsString());
    OutputProxy oSource = new OutputProxy(outFileName.getAsString());
    String keyString = key.getAsString();

    transform(iSource, oSource, keyString);
    }


  private int transformByte(int b)
    {
    // End of stream passes through without drawing from the generators, so the keystream does not
    // advance.
    if (b == -1)
      return -1;

    keyStream = (long)(random1.nextInt()+random2.nextInt()-random3.nextInt());
    keyStream = keyStream >> (shift%32);

    shift += random2.nextInt();
    b ^= (int)keyStream;

    // keep the result in 0..255 so that it cannot be mistaken for end of stream
    return b & 0xFF;
    }


  /**
   * Create a crypt input.
   *
   * @param source source input stream
   * @param key key: 30 alphanumerical characters
   */
  public Crypt ( InputStream source, String key)
    {
    this.source = source;

    seed1 = (Long.decode(key.substring(0, 10))).longValue();
    seed2 = (Long.decode(key.substring(10, 20))).longValue();
    seed3 = (Long.decode(key.substring(20, 30))).longValue();

    random1 = new Random(seed1);
    random2 = new Random(seed2);
    random3 = new Random(seed3);
    shift = 0;
    }

  /**
   * Returns the decrypted byte.
   *
   * @throws IOException if an I/O error occurs.
   *
   * @return the decrypted byte, or -1 at the end of the stream.
   */
  public int read() throws IOException
    {
    return transformByte(source.read());
    }

  /**
   * Reads bytes from the input stream.
   *
   * @param buffer the byte array to read into.
   *
   * @throws IOException if an I/O error occurs.
   *
   * @return the number of bytes read.
   */
  public int read (byte[] buffer) throws IOException
    {
    return read(buffer, 0, buffer.length);
    }

  /**
   * Reads bytes from the input stream.
   *
   * @param buffer the byte array to read into.
   * @param off offset in the buffer.
   * @param len number of bytes to read.
   *
   * @throws IOException if an I/O error occurs.
   *
   * @return the number of bytes read.
   */
  public int read (byte[] buffer, int off, int len) throws IOException
    {
    int n = source.read(buffer, off, len);
    for (int i = 0; i < n; i++)
      {
      // Bytes are masked to 0..255 first, so a data byte 0xFF is not taken as -1. At end of stream
      // n is -1 and the loop does not run.
      buffer[i+off] = (byte)transformByte(buffer[i+off] & 0xFF);
      }

    return n;
    }

  /**
   * Skips bytes.
   *
   * @param n number of bytes to skip.
   *
   * @throws IOException if an I/O error occurs.
   *
   * @return the number of bytes skipped.
   */
  public long skip ( long n) throws IOException
    {
    // We must process each byte!
    byte[] inbuf = new byte[(int) n];
    // Reading advances the generators once for each skipped byte, keeping later bytes aligned with
    // the keystream.
    return read(inbuf);
  }

  /**
   * Returns remaining bytes in the file.
   *
   * @throws IOException if an I/O error occurs
   *
   * @return remaining bytes in the file
   */
  public int available() throws IOException
    {
    return source.available();
    }

  /**
   * Closes the source.
   *
   * @throws IOException if an I/O error occurs
   */
  public void close() throws IOException
    {
    source.close();
    }

  /**
   * Marks the current position in source.
   *
   * @param readlimit how many bytes we are able
   * to read before the mark is invalidated.
   * (ignored yet)
   */
  public void mark(int readlimit)
    {
    }

  /**
   * Does nothing, marking is not supported.
   *
   * @throws IOException if an I/O error occurs.
   */
  public void reset() throws IOException
    {
    }

  /**
   * Returns false.
   */
  public boolean markSupported()
    {
    return false;
    }
  }
