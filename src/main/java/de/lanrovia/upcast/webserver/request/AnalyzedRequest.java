/*
 * Holds what the server knows about one incoming HTTP request: the raw request, a SegmentManager
 * that splits its path, a per-request variable store, a sequence id, a creation timestamp and a
 * handled flag. The static create builds the generic form, in which the whole path counts as the
 * application path. Here hasSession and getSession report no session, and session-aware subclasses
 * override them. segmentsIn sets the mode on the one shared SegmentManager before returning it.
 */
package de.lanrovia.upcast.webserver.request;

import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.util.UPLVariableStore;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.util.namespace.QualifiedName;
import de.lanrovia.upcast.webserver.session.Session;
import de.lanrovia.util.Utility;
import de.lanrovia.util.log.LogSource;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.simpleframework.http.Request;

public class AnalyzedRequest {

	private static long counter = 0;

	private long id = 0;
	
	private String timestamp = null;
	
	private UPLVariableStore variables = null;
	
	private LogSource log = null;

	private Request request = null;
	private SegmentManager segments = null;
	
	private boolean handled = false;


	public AnalyzedRequest(LogSource log, Request request, SegmentManager segments) {
		
		this.variables = new UPLVariableStore("Request");
		this.log = log;
		this.request = request;
		this.segments = segments;
		// Ids come from a static counter shared by all requests and are post-incremented, so the
		// first request gets 0.
		this.id = counter++;
		// The timestamp is taken at construction in the JVM's default time zone, not when the
		// request is handled.
		this.timestamp = Utility.makeISODateString(new GregorianCalendar(TimeZone.getDefault()));
	}

	public static AnalyzedRequest create(LogSource log, Request request) {

		SegmentManager segments = new SegmentManager(log, request);
		// Base index 0 leaves no server prefix, so every path segment belongs to the application
		// path.
		segments.setBaseIndex(0);
		
		return new AnalyzedRequest(log, request, segments);
	}

	public long getId() {
		
		return id;
	}
	
	public String getTimestamp() {
		
		return timestamp;
	}
		
	public SegmentManager segmentsIn(SegmentManager.Mode mode) {
		
		// The mode is stored on the SegmentManager itself, so it stays in force for every holder
		// of that object until the next segmentsIn call.
		segments.setMode(mode);
		return segments;
	}
	
	public Request getRequest() {
		
		return request;		
	}

	public boolean hasSession() {

		return false;
	}
	
	public Session getSession() {
	
		return null;
	}
		
	public boolean isHandled() {
		
		return handled;
	}

	public void setHandled(boolean handled) {
		
		this.handled = handled;
	}

	public boolean hasVariable(QualifiedName name) {

		return variables.isDefined(name);
	}
	
	public int getVariableInt(QualifiedName name) throws UplException {

		return variables.getType(name);
	}
	
	public void setVariable(QualifiedName name, int index, UPLValue value) throws UplException {

		variables.setValue(name, index, value);
	}

	public UPLValue getVariable(QualifiedName name) {

		return variables.getValue(name);
	}

	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("AnalyzedRequest:");
		sb.append(" requestPath=" + this.getRequest().getPath());
		return sb.toString();
	}
}
