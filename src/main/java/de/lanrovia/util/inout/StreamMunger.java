/*
 * Drains an input stream on its own thread until end of stream and routes the content by a mode
 * code. In kOutputStream mode raw bytes are copied to an OutputStream; every other mode reads text
 * lines and prints them, logs them at a chosen level, appends them to a StringBuffer or drops
 * them. Each constructor fixes the target and mode, start() then runs run(), and the optional
 * activity controller is called once per byte or line read.
 */
package de.lanrovia.util.inout;

import de.lanrovia.msg.Msg;
import de.lanrovia.util.log.LogSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class StreamMunger extends Thread
{
    /**
     * Static, so a non-null LogSource passed to any constructor replaces it for every instance,
     * including threads already running.
     */
    private static LogSource logSource = new LogSource("LOGSRC:" + StreamMunger.class.getName());
    private StreamMungerActivityController activityController = null;
  public static final int kDiscard      = 0;
  public static final int kSysOut       = 1;
  public static final int kSysErr       = 2;
  public static final int kLogInfo      = 3;
  public static final int kLogDebug     = 4;
  public static final int kLogError     = 5;
  public static final int kLogWarn      = 6;
  public static final int kLogMessage   = 7;
  public static final int kStringBuffer = 8;
  public static final int kOutputStream = 9;

  InputStream input;
  String      prefix;
  int         mode = StreamMunger.kDiscard;
  StringBuffer buffer = null;
  OutputStream output = null;

  public StreamMunger(InputStream i, String p, int m, LogSource l, StreamMungerActivityController _activityController)
  {
    this.input = i;
    // A null prefix becomes empty, which also drops the ">" separator from output lines.
    this.prefix = (p==null)?"":p;
    this.mode = m;
    if (l != null) logSource = l;
    this.activityController = _activityController;
  }

	public StreamMunger(InputStream i, StringBuffer _buffer, LogSource l, StreamMungerActivityController _activityController)
	{
		this.buffer = _buffer;
    this.input = i;
    this.prefix = "";
    this.mode = StreamMunger.kStringBuffer;
    if (l != null)
			StreamMunger.logSource = l;
    this.activityController = _activityController;
	}

	public StreamMunger(InputStream i, OutputStream _output, LogSource l, StreamMungerActivityController _activityController)
	{
		this.output = _output;
    this.input  = i;
    this.prefix = "";
    this.mode   = StreamMunger.kOutputStream;
    if (l != null) logSource = l;
    this.activityController = _activityController;
	}

  @Override
  public void run()
  {
    try
    {
      if (this.mode == StreamMunger.kOutputStream)
      {
        int c;
        // Copies one byte per read call, so the activity callback fires once per byte, not once
        // per chunk.
        while((c = this.input.read()) != -1)
        {
          if(this.activityController != null) activityController.activityCallback();
          if (this.output != null) this.output.write(c);
        }
      }
      else
      {
        InputStreamReader		isr = new  InputStreamReader(this.input);
        BufferedReader	stdInput = new BufferedReader(isr);

        String s;

        // readLine strips line terminators, so modes that print or log add their own line ends.
        while ( (s = stdInput.readLine()) != null)
        {
          if(this.activityController != null)
              activityController.activityCallback();
          switch(this.mode)
          {
          // unknown modes are written to System.out as well
          case StreamMunger.kSysOut:
          default:
              // With prefix "cc" and line "x" this prints "cc>x"; with an empty prefix it prints
              // just "x".
              System.out.println(((this.prefix.length() > 0)?(this.prefix + ">"):"") + s);
              break;
          case StreamMunger.kSysErr:
              System.err.println(((this.prefix.length() > 0)?(this.prefix + ">"):"") + s);
              break;
          case StreamMunger.kLogDebug:
              logSource.message(Msg.kExtCommandDebug,((this.prefix.length() > 0)?(this.prefix + ">"):"") + s);
              break;
          case StreamMunger.kLogError:
              logSource.message(Msg.kExtCommandError,((this.prefix.length() > 0)?(this.prefix + ">"):"") + s);
              break;
          case StreamMunger.kLogInfo:
          // kLogMessage is logged at the same info level as kLogInfo.
          case StreamMunger.kLogMessage:
              logSource.message(Msg.kExtCommandInfo,((this.prefix.length() > 0)?(this.prefix + ">"):"") + s);
              break;
          case StreamMunger.kLogWarn:
              logSource.message(Msg.kExtCommandWarning,((this.prefix.length() > 0)?(this.prefix + ">"):"") + s);
              break;
          case StreamMunger.kStringBuffer:
          		if (buffer != null)
          		{
          			buffer.append(s);
          			// Restores the terminator readLine removed, so "a" then "b" leaves "a\nb\n" in
          			// the buffer.
          			buffer.append("\n");
          		}
          		break;
          // The line was still read and the callback still fired; only the content is dropped.
          case StreamMunger.kDiscard:
              break;
          }
        }
      }
    }
    catch (IOException e)
    {
        // A read error ends the loop and is only logged, never rethrown to the thread's owner.
        logSource.verbose(e.getMessage(),e);
    }
    finally
    {
    	// Runs after end of stream as well as after an error, so the target output stream is
    	// closed either way and any close failure is ignored.
    	if (this.output != null)
    	{
    		try
				{
    			this.output.close();
				}
				catch (Exception e2){}
    	}
    }
  }
}
