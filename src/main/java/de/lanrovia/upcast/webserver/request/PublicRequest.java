package de.lanrovia.upcast.webserver.request;

import de.lanrovia.upcast.webserver.session.SessionManager;
import de.lanrovia.util.log.LogSource;

import org.simpleframework.http.Request;

public class PublicRequest extends AnalyzedRequest {

	public PublicRequest(LogSource log, Request request, SegmentManager segments) {
		
		super(log, request, segments);
	}

	/**
	 * sessionManager is unused; public requests never carry a session.
	 */
	public static PublicRequest create(LogSource log, Request request, SessionManager sessionManager) {

		SegmentManager segments = new SegmentManager(log, request);

		// Check prefix (first segment of path)
		if ((segments.getSegmentCount() > 0) &&
			(segments.getSegment(0).matches("public"))) {
				
			// For us. Don't set ssid or session.
			PublicRequest pr = new PublicRequest(log, request, segments);
			
			// Path starts with "/public".
			segments.setBaseIndex(1);

			return pr;				
		}
		else {
			
			// No, this request is not for a public application.
			return null;
		}
	}

	public String toString() {	
		
		StringBuilder sb = new StringBuilder();

		sb.append("AnalyzedRequestForPublic:");
		sb.append(segmentsIn(SegmentManager.Mode.ORIG).toString());
		return sb.toString();
	}	
}
