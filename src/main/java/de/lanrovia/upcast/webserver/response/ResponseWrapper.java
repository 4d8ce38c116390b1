/*
 * Wraps an HTTP response to set headers, status and cookies, and sends a body in one of two ways.
 * sendStream or sendText write the output stream directly and close it. Otherwise sendInformation
 * sets the content type and standard headers and returns a PrintStream, which finish later flushes
 * and closes. The sent flag records whether one of these completed.
 */
package de.lanrovia.upcast.webserver.response;

import de.lanrovia.upcast.webserver.request.AnalyzedRequest;
import de.lanrovia.upcast.webserver.util.ContentType;
import de.lanrovia.util.Charset;
import de.lanrovia.util.log.LogSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.simpleframework.http.Response;

public class ResponseWrapper {

	private Response response = null;
	
	private PrintStream printStream = null;
	
	private boolean sent = false;

	private AnalyzedRequest request;

	private LogSource log = null;
	
	public ResponseWrapper(Response response, AnalyzedRequest request, LogSource log) {
		
		this.response = response;
		this.request = request;
		this.log = log;
	}
	
	public void setHeader(String name, String value) {
		
		response.set(name, value);
	}
	
	public void setStatus(int status) {
		
		response.setCode(status);
	}
	
	public void setCookie(String name, String value, String path) {
		
		response.setCookie(name, value).setPath(path);
	}
	
	public void setDateHeader(String name, long time) {
		
		response.setDate(name, time);
	}
		
	public void sendStream(InputStream inputStream) {
		
		try {
			int bufferSize = 4096;
			byte[] buffer = new byte[bufferSize];
			int bytesRead = 0;
			// Copies in 4096-byte chunks until read returns -1; the input stream itself is not
			// closed here.
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				response.getOutputStream().write(buffer, 0, bytesRead);
			}

			response.getOutputStream().flush();
			response.getOutputStream().close();

			sent = true;
		}
		catch (Exception e) {

			// Errors are only printed to standard output, which leaves sent false, so isSent
			// reports that nothing was sent.
			System.out.println("exception:" + e);
		}
		
	}

	public void sendText(String s) {
		
		try {
			// getBytes uses the platform default charset, whatever charset the headers announce.
			response.getOutputStream().write(s.getBytes());
			response.getOutputStream().flush();
			response.getOutputStream().close();
			sent = true;
		}
		catch (Exception e) {

			System.out.println("exception:" + e);
		}
		
	}
	
	public PrintStream getPrintStream() {
		
		return printStream;
	}

	public void finish() {

		// printStream is assigned only by sendInformation, so finish needs that call first.
		printStream.flush();
		printStream.close();
		sent = true;		
	}

	public boolean isSent() {

		return sent;
	}	

	/**
	 * The Server header reads "upCast RT 800 build 2094", since 2048 in hex is 800;
	 * For-Request-UUID carries the request's numeric sequence id.
	 */
	public void setDefaultHeaders() {

		// Server-Header and UUID of request
		response.set("Server", "upCast RT " + Integer.toHexString(2048) + " build " + 2094);
		response.set("For-Request-UUID", "" + request.getId());	
	}	

	public PrintStream sendInformation(ContentType ct, Charset cs) throws IOException {
		
		if (cs != null)
			response.set("Content-Type", ct.getMimeType() + "; charset=" + cs.getCharsetName());
		else
			response.set("Content-Type", ct.getMimeType());
		
		setDefaultHeaders();

		// Date and Last-Modified share one timestamp, so generated content always appears freshly
		// modified.
		long time = System.currentTimeMillis();
		response.setDate("Date", time);
		response.setDate("Last-Modified", time);
		
		try {
			printStream = response.getPrintStream();
		} catch (IOException e) {
			log.fatal(8000, "This should never happen: Couldn't get stream.", e);
			// Logged as fatal, then rethrown so the caller still sees the failure.
			throw e;
		}
		return printStream;
	}
		
}
