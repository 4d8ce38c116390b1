/*
 * Splits a request path into segments and reads its form parameters. Callers then see the segment
 * list as three consecutive parts: a server prefix of baseIndex segments, then sessionInfoLength
 * session segments, then the remaining application segments. Factories set baseIndex and
 * sessionInfoLength after construction, and the path getters read them on every call. In REWRITE
 * mode a segment given through setExecuteFile replaces the last application segment, while ORIG
 * mode always shows the request's own segments.
 */
package de.lanrovia.upcast.webserver.request;

import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.val.UPLString;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.util.log.LogSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.simpleframework.http.Form;
import org.simpleframework.http.Request;

public class SegmentManager {

	public enum Mode {ORIG, REWRITE};
	
	private LogSource log = null;
	private Request request = null;
	
	private Mode mode = Mode.ORIG;

	private ArrayList<Segment> segments = null;
	private HashMap<String, UPLValue> parameters = null;

	private int baseIndex = 0;
	private int sessionInfoLength = 0;
	
	private Segment rewrittenSegment = null;

	public SegmentManager(LogSource log, Request request) {

		this.log = log;
		this.request = request;
		
		mode = Mode.ORIG;
		
		// Assemble a list of segments.
		segments = new ArrayList<>();
		String[] orgSegments = request.getPath().getSegments();
		// baseIndex is still 0 here, so every path segment is copied; later setBaseIndex calls
		// only change how the list is viewed.
		for (int idx = baseIndex; idx < orgSegments.length; idx++) {
			Segment segment = new Segment(orgSegments[idx]);
			segments.add(segment);
		}

		// Gather parameters.
		parameters = new HashMap<>();

		try {
			Form form = request.getForm();

			if (form != null) {
				for (String name : form.keySet()) {
					// Each form field is stored as a UPLString under its name, prefixed by a fixed
					// namespace string with no separator between the two.
					parameters.put("http://www.vendor.example/namespace/2015/httpinterface/parameter" + name, new UPLString(form.get(name)));
				}
			}
		}
		catch(IOException e) {

			// A failure to read the form is logged and construction continues, keeping any
			// parameters already stored.
			log.error(8000, "Problem with provided parameters.", e);
		}
	}

	public void setMode(Mode mode) {

		this.mode = mode;
	}

	public Segment getRewrittenSegment() {

		return rewrittenSegment;
	}
	
	/**
	 * Trims the name and rejects any name containing a slash, so it stays a single segment; an
	 * empty name clears the rewrite. For example, " index.upl " becomes the last app segment in
	 * REWRITE mode.
	 */
	public void setExecuteFile(String s) throws UplException {

		s = s.trim();
		if (s.contains("/")) {

			throw new UplException("Invalid value for execute_file: '" + s+ "' (may not contain /-character).");
		}
		
		if (s.equals(""))
			rewrittenSegment = null;
		else
			rewrittenSegment = new Segment(s);
	}

	public int getSegmentCount() {

		return segments.size();
	}

	public Segment getSegment(int idx) {
	
		return segments.get(idx);
	}

	public void setBaseIndex(int baseIndex) {

		this.baseIndex = baseIndex;
	}
	
	public int getBaseIndex() {

		return baseIndex;
	}
	
	public Segment getSegmentAt(int pos) {
		
		return segments.get(pos);
	}

	/**
	 * Doesn't depend on the mode; with baseIndex 2 on /app/pipeline/x it returns "/app/pipeline".
	 */
	public String getServerPath() {

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < getBaseIndex(); i++) {
		
			sb.append("/");
			sb.append(getSegmentAt(i).getValue());
		}
		return sb.toString();
	}
	
	public void setSessionInfoLength(int sessionInfoLength) {

		this.sessionInfoLength = sessionInfoLength;
	}
	
	public int getSessionInfoLength() {
		
		return sessionInfoLength;
	}

	public Segment getSessionInfoSegment(int i) {
		
		return segments.get(baseIndex + i);
	}
	
	public String getSessionInfoPath() {
		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < getSessionInfoLength(); i++) {
		
			sb.append("/");
			sb.append(getSessionInfoSegment(i).getValue());
		}
		return sb.toString();
	}

	public int getAppSegmentCount() {

		// Example: /app/pipeline/ssid-abc/dir/page.html with baseIndex 2 and sessionInfoLength 1
		// has 5 - 2 - 1 = 2 app segments, dir and page.html.
		return segments.size() - baseIndex - sessionInfoLength;
	}
	
	public Segment getAppSegment(int i) {

		// Only the last application segment can be rewritten; in REWRITE mode with no rewritten
		// segment set, the original segment is returned.
		if (i == getAppSegmentCount() - 1) {
			
			if (mode == Mode.ORIG) {
				
				return segments.get(baseIndex + sessionInfoLength + i);
			}
			else {			
				// REWRITE
				return (rewrittenSegment == null ? segments.get(baseIndex + sessionInfoLength +   i) : rewrittenSegment);
			}
		}
		else {
			
			return segments.get(baseIndex + sessionInfoLength + i);
		}
	}
	
	public String getAppPath() {
		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < getAppSegmentCount(); i++) {
		
			sb.append("/");
			sb.append(getAppSegment(i).getValue());
		}
		return sb.toString();
	}

	public String getAppParentPath() {
		
		StringBuilder sb = new StringBuilder();
		// Stops before the last app segment and always ends with a slash: "/dir/page.html" gives
		// "/dir/", and a single app segment or none gives "/".
		for (int i = 0; i < getAppSegmentCount() - 1; i++) {
		
			sb.append("/");
			sb.append(getAppSegment(i).getValue());
		}
		sb.append("/");
		return sb.toString();
	}

	public String getLastName() {

		// Checks the application segment count, so a path made of only base segments yields an
		// empty string.
		if (getAppSegmentCount() > 0) {
			
			return getAppSegment(getAppSegmentCount() - 1).getValue();
		}
		else {
			
			return "";
		}
		
	}

	public String getLastBaseName() {

		if (getAppSegmentCount() > 0) {
			
			// Base name and extension follow Segment's last-dot rule, so page.html gives page and
			// html; in REWRITE mode they come from the rewritten segment when one is set.
			return getAppSegment(getAppSegmentCount() - 1).getBaseName();
		}
		else {
			
			return "";
		}
		
	}

	public String getLastExtension() {

		if (getAppSegmentCount() > 0) {
			
			return getAppSegment(getAppSegmentCount() - 1).getExtension();
		}
		else {
			
			return "";
		}
	}

	public String getFullPath() {
		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < getSegmentCount(); i++) {
		
			sb.append("/");
			sb.append(getSegment(i).getValue());
		}
		return sb.toString();
	}
	
	public String toString() {	
		
		StringBuilder sb = new StringBuilder();
		sb.append("SegmentManager:");
		sb.append(" mode=" + mode);
		sb.append(" serverPath=" + getServerPath());
		sb.append(" sessioninfoPath=" + getSessionInfoPath());
			
		// Switches the mode to print both views, then restores the caller's mode so toString
		// leaves the mode as it found it.
		Mode osm = mode;
		mode = Mode.ORIG;
		sb.append(" appPath(ORIG)=" + getAppPath());
		mode = Mode.REWRITE;
		sb.append(" appPath(REWRITE)=" + getAppPath());
		
		// revert to original state		
		mode = osm;
				
		return sb.toString();
	}
}
