/*
 * Sends messages through a LogSource to a LogEventCollector with an accept-all filter, then checks
 * the resolved text and levels. A second test checks which events a LogEventFilter spec string
 * lets through.
 */
package de.lanrovia.util.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lanrovia.util.log.filter.LogEventFilter;

import org.junit.jupiter.api.Test;

class LogEventTest {

	@Test
	void messageFromIdReachesCollectorWithTextAndLevel() {
		LogSource source = new LogSource("test");
		// The collector is tied to the source when it is built, so both messages sent afterwards
		// are recorded in order.
		LogEventCollector collector = new LogEventCollector("collector", source, new LogEventFilter("ALL"));

		// Code -10 combines the program name and the detail into "Command convert.exe failed: exit
		// code 3" at level 1; warn gives level 2.
		source.message(-10, "convert.exe", "exit code 3");
		source.warn("careful");

		assertEquals(2, collector.size());
		LogEvent e = collector.get(0);
		assertEquals(-10, e.getMessageCode());
		assertEquals(1, e.getMessageLevel());
		assertEquals("Command convert.exe failed: exit code 3", e.getMessage());
		assertEquals(2, collector.get(1).getMessageLevel());
		// With {0, 1}, only one of the two events comes back.
		assertEquals(1, collector.extractSignificantEntries(new int[] {0, 1}, null, null).size());
	}

	@Test
	void filterSpecKeepsAndDropsByLevelAndCode() {
		// The spec has a level word, a level added with '+', and a code range removed with a
		// leading '-', so "--13..-10" drops codes -13 to -10 and keeps -15.
		LogEventFilter filter = new LogEventFilter("WARN +DEBUG --13..-10");

		assertEquals(true, filter.accepts(new LogEvent(-161, "a warning")));
		assertEquals(true, filter.accepts(new LogEvent(-162, "debug, added by name")));
		assertEquals(false, filter.accepts(new LogEvent(-175, "info, above WARN")));
		assertEquals(false, filter.accepts(new LogEvent(-10, "error, but its code is dropped")));
		assertEquals(true, filter.accepts(new LogEvent(-15, "fatal, outside the range")));
	}
}
