package de.lanrovia.upcast.webserver.request;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.webserver.session.Session;
import de.lanrovia.upcast.webserver.session.SessionManager;
import de.lanrovia.util.log.LogSource;

import org.simpleframework.http.Cookie;
import org.simpleframework.http.Request;

public class PipelineRequest extends SessionAnalyzedRequest {

	private Pipeline pipeline = null;

	public PipelineRequest(LogSource log, Request request, SegmentManager segments, SessionManager sessionManager) {
		
		super(log, request, segments, sessionManager);
	}

	/**
	 * Same prefix and ssid analysis as ManagementRequest, but under /app/pipeline. It also
	 * attaches the session's pipeline.
	 */
	public static PipelineRequest create(LogSource log, Request request, SessionManager sessionManager) {

		SegmentManager segments = new SegmentManager(log, request);
		
		// Check prefix (first two parts of path)
		if ((segments.getSegmentCount() < 2) ||
			(!segments.getSegment(0).matches("app")) ||
			(!segments.getSegment(1).matches("pipeline"))) {
			
			// not for us...
			return null;
		}
		
		// For us.
		PipelineRequest pr = new PipelineRequest(log, request, segments, sessionManager);
		
		// Next check for base path (third part of path)
		if (segments.getSegmentCount() == 2) {
			
			// Trivial case: Just "http://host/app/pipeline"
			segments.setBaseIndex(2);
			// An empty application path: getAppSegmentCount returns 0.
			segments.setSessionInfoLength(0);
		}
		else {
			
			// path is "http://host/app/pipeline/xyz..."
			if (!segments.getSegment(2).hasPrefix("ssid-")) {
				
				// It's an app-path.
				segments.setBaseIndex(2);
				segments.setSessionInfoLength(0);
			}
			else {
				
				// It has an ssid, but it might be invalid.
				// Store it in any case.
				segments.setBaseIndex(2);
				segments.setSessionInfoLength(1);
				pr.setSsidFound(true);		

				if (sessionManager.hasSession(segments.getSegment(2).getValue())) {
					
					// We have a valid session id (in a nutshell, that doesn't guarantee validity of session).
					pr.setSsid(segments.getSegment(2).getValue());
					Session session = sessionManager.getSession(pr.getSsid());
					pr.setSession(session);
					
					// Now get the pipeline associated with the session.
					pr.setPipeline(session.getPipeline());				
					// The pipeline is attached before the SUUID check, so it is set even if the
					// cookie does not match.
					if (session.getAuthenticated()) {
												
						// If the session is authenticated, check for existence of a valid SUUID.
						Cookie suuidCookie = request.getCookie("SUUID");
						if ((suuidCookie != null) && (suuidCookie.getValue().equals(session.getSuuid()))) {
							
							// SUUID exists and matches the one of the session.
							pr.setSuuidMatched(true);
						}
						else {
							
							// Either no SUUID provided or non-matching SUUID.
							pr.setSuuidMatched(false);
						}
					}

				}
				else {
					
					// It's not a valid ssid, so there is no session.
					pr.setSession((Session) null);
				}
			}
		}

		
		return pr;		
	}

	public Pipeline getPipeline() {

		return pipeline;
	}
	
	public void setPipeline(Pipeline pipeline) {

		this.pipeline = pipeline;
	}	
	
	public String toString() {	
		
		StringBuilder sb = new StringBuilder();

		sb.append("AnalyzedRequestForPipelineApp:");
		
		if (hasSession()) {
	
			sb.append(" ssid=" + getSsid() +
				" sessionExists:" + hasSession());
		}
		sb.append(" pipeline=" + pipeline);
		sb.append(" requestPath=" + getRequest().getPath());
		sb.append(" serverPath=" + segmentsIn(SegmentManager.Mode.ORIG).getServerPath());
		sb.append(" sessioninfoPath=" + segmentsIn(SegmentManager.Mode.ORIG).getSessionInfoPath());
		sb.append(" appPath=" + segmentsIn(SegmentManager.Mode.ORIG).getAppPath());
		
		return sb.toString();
	}	
}
