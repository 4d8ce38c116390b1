package de.lanrovia.upcast.webserver.request;

import de.lanrovia.upcast.webserver.session.Session;
import de.lanrovia.upcast.webserver.session.SessionManager;
import de.lanrovia.util.log.LogSource;

import org.simpleframework.http.Cookie;
import org.simpleframework.http.Request;

public class ManagementRequest extends SessionAnalyzedRequest {

	public ManagementRequest(LogSource log, Request request, SegmentManager segments, SessionManager sessionManager) {
		
		super(log, request, segments, sessionManager);
	}

	public static ManagementRequest create(LogSource log, Request request, SessionManager sessionManager) {

		// Returns null for paths not under /app/management, so RequestAnalyzer tries the next kind
		// of request.
		SegmentManager segments = new SegmentManager(log, request);
				
		// Check prefix (first two parts of path)
		if (((segments.getSegmentCount() < 2)) ||
			(!segments.getSegment(0).matches("app")) ||
			(!segments.getSegment(1).matches("management"))) {
			
			// not for us...
			return null;
		}
		
		// For us.
		ManagementRequest mr = new ManagementRequest(log, request, segments, sessionManager);
		
		// Next check for base path (third part of path)
		if (segments.getSegmentCount() == 2) {
			
			// Trivial case: Just "http://host/app/management"
			segments.setBaseIndex(2);
			segments.setSessionInfoLength(0);
		}
		else {
			
			// path is "http://host/app/management/xyz..."
			if (!segments.getSegment(2).hasPrefix("ssid-")) {
				
				// It's an app-path.
				segments.setBaseIndex(2);
				segments.setSessionInfoLength(0);
			}
			else {
				
				// It has an ssid, but it might be invalid.
				// Store it in any case.
				segments.setBaseIndex(2);
				// The ssid segment is always excluded from the application path, even when no
				// session exists for it.
				segments.setSessionInfoLength(1);
				mr.setSsidFound(true);		

				if (sessionManager.hasSession(segments.getSegment(2).getValue())) {
					
					// We have a valid session id (in a nutshell, that doesn't guarantee validity of session).
					mr.setSsid(segments.getSegment(2).getValue());
					Session session = sessionManager.getSession(mr.getSsid());
					mr.setSession(session);
					
					// suuidMatched is only evaluated for authenticated sessions; otherwise it
					// stays false.
					if (session.getAuthenticated()) {
												
						// If the session is authenticated, check for existence of a valid SUUID.
						Cookie suuidCookie = request.getCookie("SUUID");
						// Session must be non-null here, since hasSession was just confirmed. A
						// cookie with a null session SUUID never matches.
						if ((suuidCookie != null) && (suuidCookie.getValue().equals(session.getSuuid()))) {
							
							// SUUID exists and matches the one of the session.
							mr.setSuuidMatched(true);
						}
						else {
							
							// Either no SUUID provided or non-matching SUUID.
							mr.setSuuidMatched(false);
						}
					}

				}
				else {
					
					// It's not a valid ssid, so there is no session.
					mr.setSession((Session) null);
				}
			}
		}

		return mr;		
	}

	public String toString() {	
		
		StringBuilder sb = new StringBuilder();

		sb.append("AnalyzedRequestForManagementApp:");
		
		if (hasSession()) {
	
			// Printed only when a session exists, so sessionExists always shows true.
			sb.append(" ssid=" + getSsid() +
				" sessionExists:" + hasSession() +
				" ");
		}
		sb.append(" requestPath=" + getRequest().getPath());
		// Mode is forced to ORIG as a side effect, and it stays ORIG after toString.
		sb.append(" serverPath=" + segmentsIn(SegmentManager.Mode.ORIG).getServerPath());
		sb.append(" sessioninfoPath=" + segmentsIn(SegmentManager.Mode.ORIG).getSessionInfoPath());
		sb.append(" appPath=" + segmentsIn(SegmentManager.Mode.ORIG).getAppPath());
		
		return sb.toString();
	}	
}
