package de.lanrovia.util.sys.bridges;

import de.lanrovia.msg.Msg;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.inout.StreamMunger;
import de.lanrovia.util.log.LogSource;

/**
 * This class implements a gate to foreign applications. It is capable to run operating system shell commands and
 * applications and will wait for the called application to end. But it will stop waiting, if the application hasn't
 * ended within a configurable timeout. Once started, it will also watch the launched application to timeout.
 */
public class WatchedCommandExecutor
{
	private Process process = null;
	private String[] command = null;
	private int timeoutMillis = 0;

	/**
	 * constructs a new WCE that is able to establish a contact to applications on the OS shell that is to be started.
	 * The application will wait for the called application to end. But it will stop waiting, if the application hasn't
	 * ended within a configurable timeout: Once started, it will also watch the launched application to timeout. The
	 * timeout can be specified in the WCE constructor call.
	 * 
	 * @param cmd : String[] - with the command parts to be executed. Each part should not contain quotes or spaces.
	 * @param timeout_millis int - timeout for each command execution of this WCE.
	 */
	public WatchedCommandExecutor(String[] cmd, int timeout_millis)
	{
		command = cmd;
		timeoutMillis = timeout_millis;
	}

	/**
	 * This method starts up the command launching of this WCE. The thread will be stopped until the called application
	 * has ended or the timeout specified in the constructor of this WCE has passed. The exit code of this application
	 * will be returned by this method.
	 * 
	 * @returns int - the exit code of the called application or -1, if the command has failed or timed out.
	 * @throws java.lang.Exception - if this WCE is already running a command.
	 */
	public synchronized int startCommand(LogSource logger) throws Exception
	{
		// A non-null process means a command is still running on this instance, so a second start
		// is refused.
		if (process != null)
			throw new UpcastException(logger.message(Msg.kWatchedCommandReentrance, joinCommand(command)));
		boolean running;
		int checkintervals;
		int checkintervalTimeout;
		try
		{
			if (logger != null && logger.isDebugEnabled())
			{
				logger.verbose("WCE arguments: ");
				for (int i = 0; i < command.length; i++)
					logger.verbose("  [" + i + "] " + command[i]);
			}
			// Each array element is passed as one argument with no shell in between, so no quoting
			// is applied.
			process = Runtime.getRuntime().exec(command);
			new StreamMunger(process.getInputStream(), null, StreamMunger.kDiscard, null, null).start();
			new StreamMunger(process.getErrorStream(), null, StreamMunger.kDiscard, null, null).start();
			running = true;
			checkintervals = 0;
			checkintervalTimeout = 100;
		}
		catch (Exception e)
		{
			// free resources
			if (process != null) process.destroy();
			process = null;

			// return fail result
			if (logger != null)
				logger
						.debug("the watched command >" + joinCommand(command) + "< could not be executed. [Exception: " + e.getMessage() + "]", e);
			return -1;
		}
		// The loop polls every 100 ms, so the process gets about timeoutMillis plus one interval
		// before it is treated as timed out; with a timeout of 0 it is polled once.
		for (; (running & (checkintervals++ * checkintervalTimeout) <= timeoutMillis);)
		{
			try
			{
				int threadSleepTimeMillis = 0;
				// wait() on this object releases the monitor between polls; that is possible
				// because the method is synchronized.
				wait(checkintervalTimeout);
				// exitValue() throws IllegalThreadStateException while the process is still
				// running, which sends control to the next poll.
				int result = process.exitValue();
				running = false;

				// free resources
				process.destroy();
				process = null;

				if (logger != null) logger.verbose("the watched command >" + joinCommand(command) + "< exited with code " + result);
				return result;
			}
			catch (java.lang.IllegalThreadStateException itse)
			{
				// this will be thrown by the submitted process.exitValue() methodcall,
				// if the submitted process has not yet ended.
				continue;
			}
			catch (Exception e)
			{
				if (logger != null) logger.message(Msg.kWatchedCommandError, joinCommand(command), e.getMessage(), e);

				// free resources
				if (process != null) process.destroy();
				process = null;

				// return fail result
				if (logger != null) logger.verbose("the watched command >" + joinCommand(command) + "< terminated abnormally: " + e.getMessage()
						+ ". We return -1.");
				return -1;
			}
		}

		if (logger != null) logger.message(Msg.kWatchedCommandKilledWithTimeout, joinCommand(command));

		// On timeout the process is killed so it cannot outlive the call, and -1 is returned.
		if (process != null) process.destroy();
		process = null;
		if (logger != null) logger.verbose("the watched command >" + joinCommand(command) + "< timed out. We return -1.");
		return -1;
	}

	/**
	 * returns the specified command array as a single String, each part enclosed in quotes (<code>'</code>)
	 * 
	 * @param csarray
	 *            String[] - command
	 * @return String - command as single String
	 */
	private String joinCommand(String[] csarray)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < csarray.length; i++)
		{
			sb.append("'");
			sb.append(csarray[i]);
			sb.append("' ");
		}
		// Each part is wrapped as 'part' followed by a space; trim removes only the trailing
		// space.
		return sb.toString().trim();
	}
}
