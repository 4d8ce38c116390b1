package de.lanrovia.upcast.modules.impl.util;

import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.util.Pair;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.inout.StreamMunger;
import de.lanrovia.util.inout.StreamMungerActivityController;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.concurrent.TimeoutException;

/**
 * Runs external commands for a component and, when waiting, watches them for timeout and output
 * inactivity; implements the activity callback so the stream mungers can report output.
 */
public class CommandlineHelper implements StreamMungerActivityController {
	/**
	 * Written by munger threads through activityCallback and read by the wait loop without
	 * synchronization.
	 */
	private long lastActivity; // time of the last output activity of a running commandline
	private ComponentCore component = null;

	public CommandlineHelper(ComponentCore component) {
		this.component = component;
	}

	enum EnvSpecMode {
		kSupplement, kOverride, kReplace
	}

	/**
	 * runs a commandline and, if requested, waits for its completion
	 * 
	 * @param commandline
	 *          the command and its arguments; every element is converted with
	 *          toString()
	 * @param environmentSpec
	 *          environment specification, applied to the inherited environment
	 * @param wait
	 *          if we should wait for the command to complete
	 * @param timeoutSeconds
	 *          after this time has elapsed (if &gt;0 and if wait==true) execution
	 *          will fail with a timeout exception (if ==0, never)
	 * @param stdoutSpec
	 *          where to send stdout of the process ("upcast:variable" for a
	 *          virtual stream into a variable, "" to swallow, all others for a
	 *          OutputProxy)
	 * @param stderrSpec
	 *          where to send stderr of the process (like stdoutSpec)
	 * @param inactivitySeconds
	 *          if set and larger than 0 and the process has had no output on
	 *          either channel and has not terminated after this time, it will
	 *          fail
	 * @return exit value of the command, 0 if we do not wait for it
	 * @throws Exception
	 *          a TimeoutException if the command timed out or was stopped
	 */
	@SuppressWarnings("unchecked")
	public synchronized int runCommand(List<Object> /*and we don't care if the
	 objects actually are strings...*/commandline, String environmentSpec, boolean wait, long timeoutSeconds,
	                                   String stdoutSpec, String stderrSpec, long inactivitySeconds)
		throws Exception  {
		int rc = 0;
		OutputStream os = null, oserr = null;
		ArrayList<String> cmdline = new ArrayList<String>();
		Map<String, String> envspec = null;

		/* convert the objects of the commandline to strings */
		String stdoutVariableName = null;
		StringBuffer stdoutBuffer = new StringBuffer();
		String stderrVariableName = null;
		StringBuffer stderrBuffer = new StringBuffer();

		for (int i = 0; i < commandline.size(); i++) {
			String x = commandline.get(i).toString();
			cmdline.add(x);
		}

		ProcessBuilder pb = new ProcessBuilder(cmdline);
		// The returned map is the builder's own environment, so the specification changes what the
		// started process inherits.
		envspec = parseEnvironment(environmentSpec, pb.environment());

		component.issueDebug(7, "commandline resolved to : " + commandline);
		component.issueDebug(7, "  + uses the environment: " + envspec);
		component.issueDebug(7, "        ... with options: wait=" + wait + ", " +
		                        "timeout=" + timeoutSeconds + "s, " +
		                        "stdout=" + stdoutSpec + ", " +
		                        "stderr=" + stderrSpec + ", " +
		                        "inactivity-timeout=" + inactivitySeconds + "s");

		Process p = null;
		// The process starts before stdout and stderr are wired up; output produced before the
		// mungers start is buffered by the process pipes.
		p = pb.start();

		// figure out what you want to do with stdout etc.
		if (stdoutSpec.equals("")) {
			os = null;
		} else if (stdoutSpec.startsWith("upcast:")) {
			// Any "upcast:" prefix means a variable; the rest of the spec is taken as the variable
			// name, even if empty.
			stdoutVariableName = stdoutSpec.substring("upcast:".length());
			os = null;
		} else {
			os = new OutputProxy(stdoutSpec).getByteStream(false);
		}
		if (stderrSpec.equals("")) {
			oserr = null;
		} else if (stderrSpec.startsWith("upcast:")) {
			stderrVariableName = stderrSpec.substring("upcast:".length());
			oserr = null;
		} else {
			oserr = new OutputProxy(stderrSpec).getByteStream(false);
		}

		// and if you want to wait for the process to complete, do so...
		if (wait) {
			StreamMunger s1 = null, s2 = null;
			int x = 0;

			if (os != null) {
				s1 = new StreamMunger(p.getInputStream(), os, component.getLogger(), this);
			} else {
				if (stdoutVariableName != null) {
					s1 = new StreamMunger(p.getInputStream(), stdoutBuffer, component.getLogger(), this);
				} else {
					// Neither a stream nor a variable: the output is drained, passing 3 (stderr
					// uses 5), so the process cannot block on a full pipe.
					s1 = new StreamMunger(p.getInputStream(), null, 3, component.getLogger(), this);
				}
			}
			if (oserr != null) {
				s2 = new StreamMunger(p.getErrorStream(), oserr, component.getLogger(), this);
			} else {
				if (stderrVariableName != null) {
					s2 = new StreamMunger(p.getErrorStream(), stderrBuffer, component.getLogger(), this);
				} else {
					s2 = new StreamMunger(p.getErrorStream(), null, 5, component.getLogger(), this);
				}
			}

			// Set before the mungers start so the inactivity check counts from launch, not from an
			// older run.
			lastActivity = System.currentTimeMillis();
			s1.start();
			s2.start();

			int loops = 0;
			boolean processLoop = true;
			long loopWaitTime = 100; /*100ms*/

			// The timeout counts loop iterations, not wall time: with 100ms per loop and
			// timeoutSeconds 5, it stops after about 51 loops, regardless of how long the munger
			// threads or wait() actually took.
			while (processLoop && !(timeoutSeconds != 0 && (loopWaitTime *
					(loops++)) > timeoutSeconds * 1000)) {
				try {
					// wait() releases this object's monitor, which runCommand holds as a
					// synchronized method; it is only used as a sleep here.
					this.wait(loopWaitTime);

					// exitValue throws IllegalThreadStateException while the process is still
					// running, which is how "not finished yet" is detected.
					x = p.exitValue();

					/* process ended */
					processLoop = false;
					p.destroy();
					p = null;
				} catch (IllegalThreadStateException e) {
					// Inactivity is measured from the last munger callback, so a process that
					// keeps writing never trips it, however long it runs.
					if (inactivitySeconds > 0 && System.currentTimeMillis() - lastActivity > inactivitySeconds * 1000) {
						if (p != null) {
							p.destroy();
							component.issueDebug(7, "... process is destroyed due to inactivity");
						}
						p = null;
						x = -1;
						// leaves the loop without an exit value, reported as a timeout below
						break;
					}
				} catch (Exception e) {
					if (p != null) {
						p.destroy();
					}
					p = null;
					x = -1;
					break;
				}
			}

			// loop left without an exit value: the command timed out or was stopped
			boolean timeoutOccured = false;
			// processLoop stays true on the loop-count timeout and on both breaks, so inactivity
			// and unexpected errors are reported as timeouts too.
			if (processLoop == true) {
				component.getLogger().message(-9, commandline);
				timeoutOccured = true;
				if (p != null) {
					p.destroy();
					component.issueDebug(7, "... process is destroyed");
				}
			}

			// if the process still has its streams open, the stream mungers
			// wait for active data until the process is destroyed
			// (successfully or otherwise)
			while (s1.isAlive() || s2.isAlive()) {
				wait(loopWaitTime);
			}
			component.issueDebug(7, "... mungers are not alive");

			// set the variables from the collected output:
			if (stdoutVariableName != null) {
				// Variables are set even when a timeout follows, so partial output stays
				// available.
				component.getPipeline().setPipelineVariable(stdoutVariableName, stdoutBuffer.toString());
			}
			if (stderrVariableName != null) {
				component.getPipeline().setPipelineVariable(stderrVariableName, stderrBuffer.toString());
			}

			if (timeoutOccured) {
				throw new TimeoutException("the command " + commandline + " timed out");
			} else {
				rc = x;
			}
		} else {
			// Without waiting, "upcast:" specs get no buffer and their output is just drained; no
			// variable is set and 0 is returned.
			if (os != null) {
				new StreamMunger(p.getInputStream(), os, component.getPipeline().getLogger(), this).start();
			} else {
				new StreamMunger(p.getInputStream(), null, 3, component.getPipeline().getLogger(), this).start();
			}
			if (oserr != null) {
				new StreamMunger(p.getErrorStream(), oserr, component.getPipeline().getLogger(), this).start();
			} else {
				new StreamMunger(p.getErrorStream(), null, 5, component.getPipeline().getLogger(), this).start();
			}
			rc = 0;
		}

		return rc;
	}

	/**
	 * applies an environment specification to the given environment.
	 *
	 * @param environmentSpec
	 *          the specification, one entry or statement per line
	 * @param env
	 *          the environment to modify
	 * @return the modified environment
	 */
	private Map<String, String> parseEnvironment(String environmentSpec, Map<String, String> env) {
		// Override is the default until a @mode line changes it; the mode applies to entries on
		// later lines only.
		EnvSpecMode mode = EnvSpecMode.kOverride;
		Map<String, Object> map = new HashMap<String, Object>();
		// Uses the platform default charset both to encode and to decode, so characters survive
		// the round trip.
		LineNumberReader lr = new LineNumberReader(new InputStreamReader(new ByteArrayInputStream(environmentSpec.getBytes())));
		String s;
		int lineno = 0; // depending on semantics, we may want these absolute
		// (in the beginning) or relative to the current statement -
		// otoh, it will not matter in most cases...

		try {
			while ((s = lr.readLine()) != null) {
				lineno++;
				// Lines shorter than 3 characters are skipped, since no "k=v" entry can be that
				// short.
				if (s.length() < 3 || s.startsWith("//") || s.startsWith("#")) {
					continue;
				} /*we don't force to end with a semicolon*/
				else if (s.startsWith("@")) {
					/*
					 * option statements are parsed token by token, such that single
					 * entries may result in error statements without affecting other entries
					 */
					if (s.startsWith("@mode")) {
						StringTokenizer st = new StringTokenizer(s.substring("@mode".length()),
						                                         ",", /*includeDelimiter =*/false);
						try {
							for (; st.hasMoreTokens();) {
								String option = st.nextToken().trim();
								if (option.equals("replace")) {
									component.getLogger().debug("clearing inherited environment due to @mode replace");
									mode = EnvSpecMode.kReplace;
									// Replace clears the inherited environment right away, so
									// entries from earlier lines are dropped too.
									env.clear();
								} else if (option.equals("override")) {
									mode = EnvSpecMode.kOverride;
								} else if (option.equals("supplement")) {
									mode = EnvSpecMode.kSupplement;
								} else {
									component.getLogger().error("Error in environment value configuration (line " + lineno + "): " +
									                            "error in @mode statement: unknown option '" + option + "', using default 'override'");
								}
							}
						} catch (Exception e) {
							component.getLogger().error("Error in environment value configuration (line " + lineno + "): " +
							                            "error in @mode statement [" + e.toString() + "]");
						}
					} else {
						component.getLogger().warn("Error in environment value configuration (line " + lineno + "), unknown option: " + s);
					}
				} else {
					/*we don't check for a equal sign (use of function to enable escaped equal signs in the name if specified)*/
					/*so the configuration string for an environment entry has the following syntax:
					 *      key=value
					 *      "key"="value"
					 */

					Stack<Pair<String, Object>> v = Utility.resolveParameters(s); /*this is the function for default evaluation*/
					Stack<Pair<String, String>> v2 = new Stack<Pair<String, String>>();

					// resolve special symbols, variables etc
					for (int i = 0; i < v.size(); i++) {
						Pair<String, Object> e = v.elementAt(i);
						String x = e.second().toString();

						// expand variables, entities, etc, if applicable
						x = component.expandVariables(x);
						if (x == null) {
							component.getLogger().message(-208,
							                              new Object[]{e.first(), e.second().toString()}); // exception: variable does not exist
						} else {
							try {
								v2.push(new Pair<String, String>(e.first(), Utility.resolveNumericalEntities(x)));
							} catch (Exception err) {
								component.issueMessage(-92,
								                       new Object[]{e.first(), err.getMessage()}); // exception: error computing value...
							}
						}
					}

					Map ht = Utility.convertVectorToHashMap(v2); /*convert to hash map*/

					// map holds only the entries of this line, so each line is applied under the
					// mode current at that line.
					map.clear();
					map.putAll(ht); /*just copy over all joined results to make things easier*/

					for (String key : map.keySet()) {
						switch (mode) {
							case kSupplement:
								/*mode = supplement: if the variable does not exist in the current environment, insert it - else do nothing*/
								if (!env.containsKey(key)) {
									// The cast assumes only strings were collected, which holds as
									// v2 carries only String values.
									env.put(key, (String) map.get(key));
								}
								break;
							case kOverride:
							case kReplace:
							default:
								env.put(key, (String) map.get(key));
								break;
						}
					}
				}
			}
		} catch (Exception e) {
			/*we ignore every error here and just use defaults*/
		}

		// Any parse error stops processing silently; entries applied before the error stay in env.
		return env;
	}

	/**
	 * called by the stream mungers on output activity, records the time of it
	 */
	@Override
	public void activityCallback() {
		// Called from munger threads; this resets the inactivity timer used in runCommand.
		this.lastActivity = System.currentTimeMillis();
	}


}
