package de.lanrovia.util.inout;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that writes every byte to the wrapped target and, if set, to a second tee stream
 * as well.
 */
public class YWayOutputStream extends FilterOutputStream
{
  OutputStream tee = null;
  public YWayOutputStream(OutputStream _targetOrig)
  {
    super(_targetOrig);
  }

  public YWayOutputStream(OutputStream _targetOrig, OutputStream _targetTee)
  {
    super(_targetOrig);
    this.tee = _targetTee;
  }

  /* (non-Javadoc)
   * @see java.io.FilterOutputStream#write(byte[])
   */
  @Override
  public void write(byte[] b) throws IOException
  {
    // The wrapped target gets the whole array at once, and the tee gets the same bytes only after
    // the whole original write succeeds; if the original throws, the tee gets nothing.
    this.out.write(b);
    if (this.tee != null)
    {
      this.tee.write(b);
    }
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException
  {
    this.out.write(b, off, len);
    if (this.tee != null)
    {
      this.tee.write(b, off, len);
    }
  }

  @Override
  public void write(int b) throws IOException
  {
    super.write(b);
    if (this.tee != null)
    {
      this.tee.write(b);
    }
  }

}
