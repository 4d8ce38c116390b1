/*
 * Adds session lookup results to an analyzed request; the management and pipeline factories fill
 * them in after construction. ssidFound is set whenever the third path segment starts with
 * "ssid-". ssid and session are set only when the session manager knows that id, and suuidMatched
 * is evaluated only for authenticated sessions, so otherwise it stays false.
 */
package de.lanrovia.upcast.webserver.request;

import de.lanrovia.upcast.webserver.session.Session;
import de.lanrovia.upcast.webserver.session.SessionManager;
import de.lanrovia.util.log.LogSource;

import org.simpleframework.http.Request;

public abstract class SessionAnalyzedRequest extends AnalyzedRequest {
	
	private String ssid = null;

	private SessionManager sessionManager = null;

	private boolean ssidFound = false;
	private Session session = null;
	private boolean suuidMatched = false;


	public SessionAnalyzedRequest(LogSource log, Request request, SegmentManager segments, SessionManager sessionManager) {
		
		super(log, request, segments);
		this.sessionManager = sessionManager;
	}
		
	public boolean hasSession() {
		
		// Overrides the base class, which always reports no session.
		return session != null;
	}
	
	public boolean isSsidFound() {

		return ssidFound;
	}	

	public void setSsidFound(boolean ssidFound) {

		this.ssidFound = ssidFound;
	}

	public Session getSession() {
		
		return session;		
	}
	
	public void setSession(Session session) {
		
		this.session = session;		
	}

	public void setSsid(String ssid) {
		
		this.ssid = ssid;		
	}
	
	public String getSsid() {
		
		return ssid;
	}

	public boolean isSuuidMatched() {
		
		return suuidMatched;
	}

	public void setSuuidMatched(boolean suuidMatched) {
		
		this.suuidMatched = suuidMatched;
	}
}
