/*
 * Wraps a YourKit profiler Controller, created once at class load, in static methods that force
 * garbage collection, record allocations, advance a generation and capture memory snapshots.
 */
package de.lanrovia.util.sys;

import com.yourkit.api.Controller;

import de.lanrovia.upcast.upl.val.UPLString;

public class YourkitController {

	public static Controller yourKitController = null;

	static {
		try {
			// If creation fails, the trace is printed and the field stays null. Each later call
			// then throws inside its try and is caught silently, except in advanceGeneration,
			// which prints the trace.
			yourKitController = new Controller();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void forceGC() {
		try {
			yourKitController.forceGC();
		} catch (Exception e) {
			// bad luck
		}
	}

	public static void advanceGeneration(UPLString s) {
		try {
			yourKitController.advanceGeneration(s.getAsString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void captureMemorySnapshot() {
		try {
			yourKitController.captureMemorySnapshot();
		} catch (Exception e) {
			// bad luck
		}
	}

	public static void startAllocationRecording(boolean b, int i, boolean b2, int j) {
		try {
			yourKitController.startAllocationRecording(b, i, b2, j);
		} catch (Exception e) {
			// ignored
		}
	}

	public static void stopAllocationRecording() {
		try {
			yourKitController.stopAllocationRecording();
		} catch (Exception e) {
			// ignored
		}
	}

}
