/*
 * Stand-in for the profiler agent's API class com.yourkit.api.Controller (not served by any
 * registry). No profiler agent is ever attached here, so creating a controller fails the way the
 * real API does without an agent; the members are those YourkitController calls.
 */
package com.yourkit.api;

public class Controller {

	public Controller() throws Exception {
		throw new Exception("no profiler agent attached to this JVM");
	}

	public void forceGC() throws Exception {
		System.gc();
	}

	public void advanceGeneration(String description) throws Exception {
	}

	public String captureMemorySnapshot() throws Exception {
		throw new Exception("no profiler agent attached to this JVM");
	}

	public void startAllocationRecording(boolean adaptive, int sizeLimit, boolean exceptions, int countLimit) throws Exception {
	}

	public void stopAllocationRecording() throws Exception {
	}
}
