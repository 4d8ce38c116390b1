/*
 * Picks the request type by trying the public, management and pipeline factories in that order.
 * Each returns null when the path prefix doesn't match, and the generic AnalyzedRequest is the
 * fallback, so analyze never returns null.
 */
package de.lanrovia.upcast.webserver.request;

import de.lanrovia.upcast.webserver.session.SessionManager;
import de.lanrovia.util.log.LogSource;

import org.simpleframework.http.Request;

public class RequestAnalyzer {

	public static AnalyzedRequest analyze(LogSource log, Request request, SessionManager sessionManager) {
	
		AnalyzedRequest analyzedRequest = null;
		
		analyzedRequest = PublicRequest.create(log, request, sessionManager);
		if (analyzedRequest == null) {

			analyzedRequest = ManagementRequest.create(log, request, sessionManager);
			if (analyzedRequest == null) {
				
				analyzedRequest = PipelineRequest.create(log, request, sessionManager);
				if (analyzedRequest == null) {
				
					analyzedRequest = AnalyzedRequest.create(log, request);
				}
			}
		}

		return analyzedRequest;
	}
}
