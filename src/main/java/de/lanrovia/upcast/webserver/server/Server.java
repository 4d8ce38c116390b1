package de.lanrovia.upcast.webserver.server;

import de.lanrovia.upcast.AppUI;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.upl.prg.AbstractUplException;
import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.util.UPLRunner;
import de.lanrovia.upcast.upl.util.UPLVariableStore;
import de.lanrovia.upcast.upl.val.UPLList;
import de.lanrovia.upcast.upl.val.UPLString;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.util.namespace.QualifiedName;
import de.lanrovia.upcast.webserver.answer.Answer;
import de.lanrovia.upcast.webserver.request.AnalyzedRequest;
import de.lanrovia.upcast.webserver.request.ManagementRequest;
import de.lanrovia.upcast.webserver.request.PipelineRequest;
import de.lanrovia.upcast.webserver.request.PublicRequest;
import de.lanrovia.upcast.webserver.request.RequestAnalyzer;
import de.lanrovia.upcast.webserver.request.SegmentManager;
import de.lanrovia.upcast.webserver.response.ResponseWrapper;
import de.lanrovia.upcast.webserver.session.Session;
import de.lanrovia.upcast.webserver.session.SessionManager;
import de.lanrovia.upcast.webserver.user.SimpleUserFileReader;
import de.lanrovia.upcast.webserver.user.User;
import de.lanrovia.upcast.webserver.user.UserStore;
import de.lanrovia.upcast.webserver.util.ContentType;
import de.lanrovia.upcast.webserver.util.PipelineDebugHtml;
import de.lanrovia.util.Charset;
import de.lanrovia.util.Pair;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.log.LogSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.simpleframework.http.Form;
import org.simpleframework.http.Request;
import org.simpleframework.http.Response;
import org.simpleframework.http.core.Container;
import org.simpleframework.transport.connect.Connection;
import org.simpleframework.transport.connect.SocketConnection;

///////////////////////
//Server core methods//
///////////////////////
public class Server implements Container
{
	//server variables
	public static HashMap<Integer, Server> servers = new HashMap<Integer, Server>();
	public static HashMap<Integer, Connection> connections = new HashMap<Integer, Connection>();
	public static HashMap<Integer, Answer> clientHandles = new HashMap<Integer, Answer>();
	/**
	 * Stays null unless a valid override directory is passed. Management requests then use only
	 * the built-in assets.
	 */
	private String rootDir = null;
	private UPLVariableStore variableStore = null;
	private AppFacelessLayer facelessLayer = null;
	private LogSource log = null;
	private SessionManager sessionManager = null;
	private UserStore userRepository = null;
	private String tempDir = null;

	private enum UplCallType
	{
		initialize, main, finalize
	}

	////////////////////
	//SERVER BASICS/////
	////////////////////
	public Server(AppFacelessLayer zzfFacelessLayer, LogSource zzLog, String overrideManagementRootDir)
		throws UplException
	{
		//copy parameters to local variables
		facelessLayer = zzfFacelessLayer;
		// The management root is kept without a trailing slash because request app paths are
		// appended to it directly.
		log = zzLog;

		// setting management root directory
		String sxOverrideRootDir = null;
		if (overrideManagementRootDir != null && !overrideManagementRootDir.isEmpty())
		{
			// For example, "/opt/mgmt/" becomes "/opt/mgmt", so that appending "/etc/passwd.spw"
			// yields a single slash.
			sxOverrideRootDir = stripTrailingSlash(overrideManagementRootDir);
			
			//check if the directory exists
			DiskFile existingDir = new DiskFile(sxOverrideRootDir);
			// A path that is missing or is not a folder stops construction, so no server is
			// registered for it.
			if ( ! existingDir.exists() || ! existingDir.isFolder())
			{
				throw new UplException("The specified overrideManagementRootDir '" + sxOverrideRootDir + "' is not a directory.");
			}
			
			rootDir = sxOverrideRootDir;
		}

		//create persistent variable store for upl processing
		variableStore = new UPLVariableStore("Server");

		//create session manager
		sessionManager = new SessionManager();

		//create user repository
		if (sxOverrideRootDir != null && fileExists(sxOverrideRootDir + "/etc/passwd.spw"))
		{
			userRepository = new SimpleUserFileReader(sxOverrideRootDir + "/etc/passwd.spw", zzLog);
		}
		else
		{
			userRepository = new SimpleUserFileReader("jar:file:!/de/lanrovia/resources/server-assets/management/etc/passwd.spw", zzLog);
		}

		//create temporary directory
		try
		{
			// Each server instance gets its own temp directory. It is exposed to UPL scripts as
			// the server temp-dir variable.
			Path tempDirPath = Files.createTempDirectory("upcast-");
			// deleteOnExit removes a directory only if it is empty at shutdown, so files left in
			// it remain.
			tempDirPath.toFile().deleteOnExit();
			tempDir = stripTrailingSlash(tempDirPath.toString());
		}
		catch (IOException e)
		{
			String msg = "This should never happen: Couldn't create temp directory '" + tempDir + "' for server.";
			zzLog.fatal(8000, msg, e);
			throw new UplException(msg);
		}
	}

	/**
	 * Only existence is checked here. A directory with that name also counts.
	 */
	private boolean fileExists(String sxFilePath)
	{
		DiskFile dfFile = new DiskFile(sxFilePath);

		return dfFile.exists();
	}

	@Override
	public void handle(Request orgRequest, Response orgResponse)
	{
		// Start time for the duration logged once the request has been dispatched.
		long lStart = System.currentTimeMillis();
		log.detail(8000, "We handle the request: " + orgRequest.getPath());

		//check class of request
		AnalyzedRequest ariRequest = RequestAnalyzer.analyze(log, orgRequest, sessionManager);

		//wrap all originally gained objects together: the org-response, the analyzed request and the log
		ResponseWrapper responseWrapper = new ResponseWrapper(orgResponse, ariRequest, log);

		// Exactly one handler runs per request. Anything outside the three known classes gets a
		// 404 page.
		if (ariRequest instanceof PublicRequest)
		{
			handlePublicRequest((PublicRequest) ariRequest, responseWrapper);
		}
		else
			if (ariRequest instanceof ManagementRequest)
			{
				handleManagementRequest((ManagementRequest) ariRequest, responseWrapper);
			}
			else
				if (ariRequest instanceof PipelineRequest)
				{
					handlePipelineRequest((PipelineRequest) ariRequest, responseWrapper);
				}
				else
				{
					//undefined class
					log.warn(8000, "We handle an unknown request class: " + ariRequest);
					sendErrorPage(ariRequest, responseWrapper, 404, "Not found.", "Unknown request class for request '" // 
						+ ariRequest.segmentsIn(SegmentManager.Mode.ORIG).getFullPath() + "'.");
				}

		//log and exit
		long lTime = System.currentTimeMillis() - lStart;
		log.detail(8000, "Request handling for request " + ariRequest.getId() + " took " + lTime + "ms.");
	}

	////////////////////
	//BASIC HANDLERS////
	////////////////////
	////////////////////
	//public requests//
	///////////////////
	public void handlePublicRequest(PublicRequest orgAnalyzedRequest, ResponseWrapper orgResponse)
	{
		// Public requests are always served from the bundled public assets, with no override
		// directory and no session check.
		log.detail(8000, "We handle the public request: " + orgAnalyzedRequest);

		//send file from collection
		handleAppRequest("jar:file:!/de/lanrovia/resources/server-assets/public", null, orgAnalyzedRequest, orgResponse);
	}

	//////////////////////
	//Pipeline requests///
	/////////////////////
	public void handlePipelineRequest(PipelineRequest prPipelineRequest, ResponseWrapper rwResponse)
	{
		log.detail(8000, "We handle the pipeline request: " + prPipelineRequest);

		//we already have a session, now check for the SUUID
		if (prPipelineRequest.hasSession())
		{
			//if the session is not authenticated yet, we just entered, so store the session ids in cookies
			if (prPipelineRequest.getSession().getAuthenticated() == false)
			{
				//first authentification
				prPipelineRequest.getSession().setAuthenticated(true);

				rwResponse.setCookie("SUUID", prPipelineRequest.getSession().getSuuid(), "/app/pipeline/" + prPipelineRequest.getSession().getSsid() + "/");
				rwResponse.setCookie("SSID", prPipelineRequest.getSession().getSsid(), "/app/pipeline/" + prPipelineRequest.getSession().getSsid() + "/");
			}
			else
			{
				//this is a normal request after we already did an authentification

				//check SUUID
				if (prPipelineRequest.isSuuidMatched() == false)
				{
					//the SUUID cookie is wrong
					sendErrorPage(prPipelineRequest, rwResponse, 404, "SUUID cookie wrong", "SUUID cookie wrong.");

					//cancel this request
					return;
				}
			}

			//check requested resource
			if (prPipelineRequest.segmentsIn(SegmentManager.Mode.ORIG).getAppSegmentCount() > 0
				&& prPipelineRequest.segmentsIn(SegmentManager.Mode.ORIG).getAppSegment(0).matches("login"))
			{
				//this is a login request - check login and password
				if (prPipelineRequest.getSession().getUser() != null)
				{
				}

				//do we have to read the password
				if (prPipelineRequest.segmentsIn(SegmentManager.Mode.ORIG).getAppSegmentCount() > 1
					&& prPipelineRequest.segmentsIn(SegmentManager.Mode.ORIG).getAppSegment(1).matches("submit.intern"))
				{
					Form frmForm = getForm(prPipelineRequest);
					if (frmForm != null)
					{
						//get the submitted values
						String sxLogin = frmForm.get("login");
						String sxPassword = frmForm.get("password");

						// Users are looked up in the session's own user store, not in the server's
						// management user repository.
						if (prPipelineRequest.getSession().getUserStore().hasUser(sxLogin))
						{
							//we have the user name in our repo

							//check the password
							User u = prPipelineRequest.getSession().getUserStore().getUser(sxLogin);

							if (u.checkPassword(sxPassword))
							{
								//store the user in the session
								prPipelineRequest.getSession().setUser(u);

								//store data in cookie
								rwResponse.setCookie("USER", u.getLogin() + " - " + u.getFullName(), "/app/pipeline/" + prPipelineRequest.getSession().getSsid() + "/");

								//send redirect
								sendRedirect(prPipelineRequest, rwResponse, "/app/pipeline/" + prPipelineRequest.getSession().getSsid() + "/html/welcome.xhtml", 0);

								//exit the procedure here
								return;
							}
							else
							{
								//user accepted, password - not
								sendRedirect(prPipelineRequest, rwResponse, "/app/pipeline/" + prPipelineRequest.getSession().getSsid() + "/login/error.xhtml", 0);
								return;
							}

						}
						else
						{
							//unknown user name
							sendRedirect(prPipelineRequest, rwResponse, "/app/pipeline/" + prPipelineRequest.getSession().getSsid() + "/login/error.xhtml", 0);
						}
					}
					else
					{
						//could not get form -> show the no-form page
						log.warn(8000, "Could not get form data for login.");
						sendRedirect(prPipelineRequest, rwResponse, "/app/pipeline/" + prPipelineRequest.getSession().getSsid() + "/login/exceptionNoForm.xhtml", 0);
					}

				}
				else
				{
					//send the login page
					handleAppRequest(prPipelineRequest.getSession().getPath(), null, prPipelineRequest, rwResponse);
				}

				//the login request has been answered
				return;
			}

			//request has to be accepted from user or alternative internal resources, so check if user has already logged in
			if (prPipelineRequest.getSession().getUser() == null)
			{
				//user is not accepted yet
				sendRedirect(prPipelineRequest, rwResponse, "/app/pipeline/" + prPipelineRequest.getSession().getSsid() + "/login/login.xhtml", 0);

				//exit this procedure
				return;
			}

			//here we check for the general application usage
			//check requested resource
			if (prPipelineRequest.segmentsIn(SegmentManager.Mode.ORIG).getAppSegmentCount() > 0
				&& prPipelineRequest.segmentsIn(SegmentManager.Mode.ORIG).getAppSegment(0).matches("info.intern"))
			{
				//send info page
				try
				{
					sendInfoPage(prPipelineRequest, rwResponse);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				//send file from collection
				handleAppRequest(prPipelineRequest.getSession().getPath(), null, prPipelineRequest, rwResponse);
			}
		}
		else
		{
			//no session specified
			sendErrorPage(prPipelineRequest, rwResponse, 404, "Message", "No session or no valid session was specified:" + prPipelineRequest.segmentsIn(SegmentManager.Mode.ORIG));
		}
	}

	/////////////////////////
	//management requests///
	////////////////////////
	public void handleManagementRequest(ManagementRequest mrManagementRequest, ResponseWrapper rwResponse)
	{
		// Management sessions are created only by a successful login below. A request without a
		// session can therefore only reach the login pages.
		log.detail(8000, "We handle the management request: " + mrManagementRequest);

		//check session
		if (mrManagementRequest.hasSession())
		{
			//we have a session, we just have to check for the SUUID which has been checked already by the request analyzer

			//check SUUID
			if (mrManagementRequest.isSuuidMatched() == false)
			{
				//the SUUID cookie is wrong
				sendErrorPage(mrManagementRequest, rwResponse, 404, "SUUID cookie wrong", "SUUID cookie wrong.");

				//cancel this request
				return;
			}

			//check requested resource
			if (mrManagementRequest.segmentsIn(SegmentManager.Mode.ORIG).getAppSegmentCount() > 0
				&& mrManagementRequest.segmentsIn(SegmentManager.Mode.ORIG).getAppSegment(0).matches("info.intern"))
			{
				//send info page
				try
				{
					sendInfoPage(mrManagementRequest, rwResponse);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				//send file from collection
				handleAppRequest("jar:file:!/de/lanrovia/resources/server-assets/management", rootDir, mrManagementRequest, rwResponse);
			}
		}
		else
		{
			//we do not have a session yet
			if (mrManagementRequest.isSsidFound() == true)
			{
				//the session ID was invalid
				sendErrorPage(mrManagementRequest, rwResponse, 404, "Invalid session", "Invalid session.");
			}
			else
			{
				//here we have to verify the log-in given by the user
				//check requested resource
				if (mrManagementRequest.segmentsIn(SegmentManager.Mode.ORIG).getAppSegmentCount() > 0
					&& mrManagementRequest.segmentsIn(SegmentManager.Mode.ORIG).getAppSegment(0).matches("sessions"))
				{
					sendErrorPage(mrManagementRequest, rwResponse, 404, "Not implemented", "sessions is still to be implemented.");
				}
				else
					if (mrManagementRequest.segmentsIn(SegmentManager.Mode.ORIG).getAppSegmentCount() > 0
						&& mrManagementRequest.segmentsIn(SegmentManager.Mode.ORIG).getAppSegment(0).matches("login"))
					{
						//this is a login request - check login and password

						//do we have to read the password
						if (mrManagementRequest.segmentsIn(SegmentManager.Mode.ORIG).getAppSegmentCount() > 1
							&& mrManagementRequest.segmentsIn(SegmentManager.Mode.ORIG).getAppSegment(1).matches("submit.intern"))
						{
							Form frmForm = getForm(mrManagementRequest);

							if (frmForm != null)
							{
								//get the submitted values
								String sxLogin = frmForm.get("login");
								String sxPassword = frmForm.get("password");

								// Management logins are checked against the server-wide user
								// repository chosen in the constructor.
								if (userRepository.hasUser(sxLogin))
								{
									//we have the user name in our repo

									//check the password
									User u = userRepository.getUser(sxLogin);

									if (u.checkPassword(sxPassword))
									{
										//user and password ok
										Session s = sessionManager.createSession("management session", u);
										s.setAuthenticated(true);

										//store data in cookie
										rwResponse.setCookie("SUUID", s.getSuuid(), "/app/management/" + s.getSsid() + "/");
										rwResponse.setCookie("SSID", s.getSsid(), "/app/management/" + s.getSsid() + "/");
										rwResponse.setCookie("USER", u.getLogin() + " - " + u.getFullName(), "/app/management/" + s.getSsid() + "/");

										//send redirect
										sendRedirect(mrManagementRequest, rwResponse, "/app/management/" + s.getSsid() + "/welcome.xhtml", 0);
									}
									else
									{
										//user accepted, password - not
										sendRedirect(mrManagementRequest, rwResponse, "/app/management/login/error.xhtml", 0);
									}

								}
								else
								{
									//unknown user name
									sendRedirect(mrManagementRequest, rwResponse, "/app/management/login/error.xhtml", 0);
								}
							}
							else
							{
								//could not get form -> show the no-form page
								log.warn(8000, "Could not get form data for login.");
								sendRedirect(mrManagementRequest, rwResponse, "/app/management/login/exceptionNoForm.xhtml", 0);
							}

						}
						else
						{
							//send internal login page
							handleAppRequest("jar:file:!/de/lanrovia/resources/server-assets/management", rootDir, mrManagementRequest, rwResponse);
						}
					}
					else
					{
						//request was most probably http://127.0.0.1/app/management/
						//redirect to the login page
						sendRedirect(mrManagementRequest, rwResponse, "/app/management/login/login.xhtml", 0);
					}

			}
		}
	}

	////////////////////////////
	//RESPONSE HELPER METHODS///
	///////////////////////////
	//removes the ending slash from a string
	private String stripTrailingSlash(String sxPath)
	{
		String sxResult = sxPath;
		if (sxResult.length() > 0 && sxResult.endsWith("/"))
		{
			sxResult = sxResult.substring(0, sxResult.length() - 1);
		}
		return sxResult;
	}

	//checks that a relative application path does not leave its root directory
	private static boolean staysInsideRoot(String sxAppPath)
	{
		if (sxAppPath == null)
		{
			return true;
		}
		int iDepth = 0;
		for (String sxSegment : sxAppPath.split("[/\\\\]"))
		{
			if (sxSegment.equals(".."))
			{
				iDepth--;
				if (iDepth < 0)
				{
					return false;
				}
			}
			else if (!sxSegment.isEmpty() && !sxSegment.equals("."))
			{
				iDepth++;
			}
		}
		return true;
	}

	//escapes text for use in the xhtml error page
	private static String escapeXml(String sxText)
	{
		if (sxText == null)
		{
			return "null";
		}
		return sxText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	//a file is requested from a certain collection
	public void handleAppRequest(String sxApplicationRootDir, String sxOverrideApplicationRootDir, AnalyzedRequest orgAnalyzedRequest, ResponseWrapper orgResponse)
	{
		//strip trailing slash
		sxApplicationRootDir = stripTrailingSlash(sxApplicationRootDir);
		if (sxOverrideApplicationRootDir != null)
		{
			sxOverrideApplicationRootDir = stripTrailingSlash(sxOverrideApplicationRootDir);
		}

		//define and prepare a rewrite resolver
		RewriteCatalogResolver rcirResolver = new RewriteCatalogResolver(log);
		rcirResolver.addRewriteRule("/", sxApplicationRootDir + "/");
		rcirResolver.addRewriteRule("$PUBLIC/", "jar:file:!/de/lanrovia/resources/server-assets/public/");

		//prepare upl variables
		//store the temporary dir in upl
		try
		{
			orgAnalyzedRequest.setVariable(new QualifiedName("http://www.vendor.example/namespace/2015/httpinterface/server", "server", "temp-dir"), 5, new UPLString(tempDir + ""));
			orgAnalyzedRequest.setVariable(new QualifiedName("http://www.vendor.example/namespace/2015/httpinterface/application", "app", "root-dir"), 5, new UPLString(sxApplicationRootDir + ""));

			//store the parameters of post or get in upl
			UPLList varParameterNames = new UPLList();
			Form form = getForm(orgAnalyzedRequest);
			if (form != null)
			{
				Iterator<Entry<String, String>> i = form.entrySet().iterator();
				while (i.hasNext())
				{
					Map.Entry<String, String> e = i.next();
					QualifiedName varParameterOne = new QualifiedName("http://www.vendor.example/namespace/2015/httpinterface/parameter", "param", e.getKey());
					orgAnalyzedRequest.setVariable(varParameterOne, 5, new UPLString(e.getValue() + ""));

					//collect the variable names
					varParameterNames.append(new UPLString(varParameterOne.getExpandedName()));
				}
			}

			//store request data in upl variables
			orgAnalyzedRequest.setVariable(new QualifiedName("http://www.vendor.example/namespace/2015/httpinterface/request", "request", "uuid"), 5, new UPLString(orgAnalyzedRequest.getId() + ""));
			orgAnalyzedRequest.setVariable(new QualifiedName("http://www.vendor.example/namespace/2015/httpinterface/request", "request", "time-stamp"), 5, new UPLString(orgAnalyzedRequest.getTimestamp() + ""));

			orgAnalyzedRequest.setVariable(new QualifiedName("http://www.vendor.example/namespace/2015/httpinterface/request", "request", "original-path"), 5, new UPLString(orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.ORIG).getFullPath() + ""));
			orgAnalyzedRequest.setVariable(new QualifiedName("http://www.vendor.example/namespace/2015/httpinterface/request", "request", "server-path"), 5, new UPLString(orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.ORIG).getServerPath() + ""));
			orgAnalyzedRequest.setVariable(new QualifiedName("http://www.vendor.example/namespace/2015/httpinterface/request", "request", "sessioninfo-path"), 5, new UPLString(orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.ORIG).getSessionInfoPath() + ""));
			orgAnalyzedRequest.setVariable(new QualifiedName("http://www.vendor.example/namespace/2015/httpinterface/request", "request", "app-path"), 5, new UPLString(orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.ORIG).getAppPath() + ""));
			orgAnalyzedRequest.setVariable(new QualifiedName("http://www.vendor.example/namespace/2015/httpinterface/request", "request", "app-path-basename"), 5, new UPLString(orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.ORIG).getLastName() + ""));
			orgAnalyzedRequest.setVariable(new QualifiedName("http://www.vendor.example/namespace/2015/httpinterface/request", "request", "app-path-filename"), 5, new UPLString(orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.ORIG).getLastBaseName() + ""));
			orgAnalyzedRequest.setVariable(new QualifiedName("http://www.vendor.example/namespace/2015/httpinterface/request", "request", "app-path-extension"), 5, new UPLString(orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.ORIG).getLastExtension() + ""));
			orgAnalyzedRequest.setVariable(new QualifiedName("http://www.vendor.example/namespace/2015/httpinterface/request", "request", "app-path-to"), 5, new UPLString(orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.ORIG).getAppParentPath() + ""));

			//store the parameter variable names collected above
			orgAnalyzedRequest.setVariable(new QualifiedName("http://www.vendor.example/namespace/2015/httpinterface/request", "request", "parameter-names"), 9, varParameterNames);
		}
		catch (UplException e)
		{
			e.printStackTrace();
		}

		//run initialize, main, finalize as upl
		runInitializeUpl(rcirResolver, sxApplicationRootDir, sxOverrideApplicationRootDir, orgAnalyzedRequest, orgResponse);

		//check for response not set by initialize upl
		if (orgAnalyzedRequest.isHandled() == false)
		{
			//dispatch this request according to the file name
			dispatchByExtension(rcirResolver, sxApplicationRootDir, sxOverrideApplicationRootDir, orgAnalyzedRequest, orgResponse);
		}

		runFinalizeUpl(rcirResolver, sxApplicationRootDir, sxOverrideApplicationRootDir, orgAnalyzedRequest, orgResponse);

		//check if response was set; if none, send a 404 error
		if (orgResponse.isSent() == false)
		{
			//nothing was sent at all
			log.detail(8000, "No response was sent yet.");
			sendErrorPage(orgAnalyzedRequest, orgResponse, 404, "ERROR in response", "ERROR in response - no content was produced.");
		}
		else
		{
			log.detail(8000, "A response was sent.");
		}
	}

	// dispatch request according to request extension
	public void dispatchByExtension(RewriteCatalogResolver rncirNameResolver, String sxApplicationRootDir, String sxOverrideApplicationRootDir, AnalyzedRequest orgAnalyzedRequest, ResponseWrapper orgResponse)
	{
		String sxExt = orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.REWRITE).getLastExtension();

		if (sxExt.equals("html"))
		{
			// send remaining requests as static files
			sendStaticFile(ContentType.TEXT_HTML, sxApplicationRootDir, sxOverrideApplicationRootDir, orgAnalyzedRequest, orgResponse, true);
		}
		else
			if (sxExt.equals("xml"))
			{
				sendStaticFile(ContentType.TEXT_XML, sxApplicationRootDir, sxOverrideApplicationRootDir, orgAnalyzedRequest, orgResponse, true);
			}
			else
				if (sxExt.equals("xhtml"))
				{
					sendStaticFile(ContentType.TEXT_XHTML, sxApplicationRootDir, sxOverrideApplicationRootDir, orgAnalyzedRequest, orgResponse, true);
				}
				else
					if (sxExt.equals("txt"))
					{
						sendStaticFile(ContentType.TEXT_TXT, sxApplicationRootDir, sxOverrideApplicationRootDir, orgAnalyzedRequest, orgResponse, true);
					}
					else
						if (sxExt.equals("js"))
						{
							sendStaticFile(ContentType.APPLICATION_JAVASCRIPT, sxApplicationRootDir, sxOverrideApplicationRootDir, orgAnalyzedRequest, orgResponse, true);
						}
						else
							if (sxExt.equals("gif"))
							{
								sendStaticFile(ContentType.IMAGE_GIF, sxApplicationRootDir, sxOverrideApplicationRootDir, orgAnalyzedRequest, orgResponse, false);
							}
							else
								if (sxExt.equals("jpg"))
								{
									sendStaticFile(ContentType.IMAGE_JPG, sxApplicationRootDir, sxOverrideApplicationRootDir, orgAnalyzedRequest, orgResponse, false);
								}
								else
									if (sxExt.equals("png"))
									{
										sendStaticFile(ContentType.IMAGE_PNG, sxApplicationRootDir, sxOverrideApplicationRootDir, orgAnalyzedRequest, orgResponse, false);
									}
									else
										if (sxExt.equals("ico"))
										{
											sendStaticFile(ContentType.IMAGE_ICO, sxApplicationRootDir, sxOverrideApplicationRootDir, orgAnalyzedRequest, orgResponse, false);
										}
										else
											if (sxExt.equals("upl"))
											{
												// send remaining requests as upl file and execute it
												runMainUpl(rncirNameResolver, sxApplicationRootDir, sxOverrideApplicationRootDir, orgAnalyzedRequest, orgResponse);
											}
											else
												if (sxExt.equals(""))
												{
													// forbidden: directory listing
													sendErrorPage(orgAnalyzedRequest, orgResponse, 403, "Forbidden.", "403 Forbidden: Directory listing denied for '" + orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.ORIG).getAppPath() + "'.");
												}
												else
												{
													// return default 404: unsupported file type
													sendErrorPage(orgAnalyzedRequest, orgResponse, 404, "Not found.", "Unsupported file type for '" + orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.ORIG).getAppPath() + "'.");
												}

	}

	/**
	 * Returns null if the form cannot be read. Callers treat null as "no form data".
	 */
	public Form getForm(AnalyzedRequest orgAnalyzedRequest)
	{
		Form frmForm = null;
		try
		{
			frmForm = orgAnalyzedRequest.getRequest().getForm();
		}
		catch (IOException e)
		{
			log.error(8000, "Problem with form.", e);
		}
		return frmForm;
	}

	/**
	 * The status is set before the body is written. finish() runs in the finally block, so the
	 * response is completed even when writing the page fails. Message and phrase are escaped
	 * because they can contain request paths.
	 */
	private void sendErrorPage(AnalyzedRequest orgAnalyzedRequest, ResponseWrapper orgResponse, int errorCode, String errorMessage, String errorPhrase)
	{
		log.info(8000, "" + errorCode + " " + errorMessage + " " + errorPhrase);

		orgResponse.setStatus(errorCode);

		// reply complex
		try
		{
			// send html error page to client
			PrintStream psPrinter = orgResponse.sendInformation(ContentType.TEXT_XHTML, Charset.UTF_8);

			psPrinter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			psPrinter.println("<!DOCTYPE html>");
			psPrinter.print("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
			psPrinter.print("<head><title>" + errorCode + " " + escapeXml(errorMessage) + "</title></head>");
			psPrinter.print("<body><p>" + escapeXml(errorPhrase) + "</p></body>");
			psPrinter.print("</html>");
		}
		catch (IOException e)
		{
			log.error(8000, "We got an exception while replyComplex.", e);
			orgResponse.setStatus(404);
		}
		finally
		{
			try
			{
				//close stream. exceptions will be handled below
				orgResponse.finish();
			}
			catch (Exception e)
			{
				log.fatal(8000, "This should never happen: Couldn't Flush/close stream for replyComplex.", e);
			}
		}
	}

	/**
	 * This writes a pipeline debug listing. A GUI application lists open and running pipelines,
	 * and any other application lists only running ones. IOExceptions go to the caller.
	 */
	private void sendInfoPage(AnalyzedRequest orgAnalyzedRequest, ResponseWrapper orgResponse)
		throws IOException
	{
		//send info page
		PrintStream psPrinter = orgResponse.sendInformation(ContentType.TEXT_HTML, Charset.UTF_8);

		AppFacelessLayer appLayer = AppFacelessLayer.applicationInstanceSingleton;
		if (appLayer instanceof AppUI)
		{
			//this is a GUI -> send all open and all running pipelines
			AppUI appUI = (AppUI) appLayer;
			psPrinter.println("<p><b>open pipelines</b><p/>");
			Iterator<Pipeline> ppIterator = appUI.getPipelines().iterator();
			while (ppIterator.hasNext())
			{
				psPrinter.print(PipelineDebugHtml.toHtml(ppIterator.next()));
			}

			psPrinter.println("<p><b>running pipelines</b><p/>");
			Iterator<Pipeline> pppIterator = appLayer.getPipelineObjects().iterator();
			while (pppIterator.hasNext())
			{
				psPrinter.print(PipelineDebugHtml.toHtml(pppIterator.next()));
			}
		}
		else
		{
			//this is a simple application -> send only running pipelines
			Iterator<Pipeline> i = appLayer.getPipelineObjects().iterator();
			while (i.hasNext())
			{
				psPrinter.print(PipelineDebugHtml.toHtml(i.next()));
			}
		}

		psPrinter.print("<p>End of info.</p>");

		psPrinter.flush();
		psPrinter.close();
	}

	/**
	 * This redirects with an HTML meta refresh instead of an HTTP status. iSeconds is the delay,
	 * and 0 means immediate.
	 */
	private void sendRedirect(AnalyzedRequest orgAnalyzedRequest, ResponseWrapper orgResponse, String sxUrl, int iSeconds)
	{
		log.detail(8000, "Redirect: '" + sxUrl + "'");

		try
		{
			// redirect
			orgResponse.sendInformation(ContentType.TEXT_HTML, Charset.UTF_8)
				.print("<html><head><meta HTTP-EQUIV=\"REFRESH\" content=\"" + iSeconds + "; url=" + sxUrl + "\"></head></html>");
			orgResponse.finish();
		}
		catch (IOException e)
		{
			log.warn(8000, "Redirect for '" + sxUrl + "' could not be carried out.", e);
		}
	}

	////////////////////
	//UPL CALL METHODS//
	////////////////////
	// run the initialize upl file
	private void runInitializeUpl(RewriteCatalogResolver rcirResolver, String sxApplicationRootDir, String sxOverrideApplicationRootDir, AnalyzedRequest orgAnalyzedRequest, ResponseWrapper orgResponse)
	{
		// run upl
		runUplFile(rcirResolver, sxApplicationRootDir, sxOverrideApplicationRootDir, UplCallType.initialize, orgAnalyzedRequest, orgResponse);
	}

	// run the main upl file
	private void runMainUpl(RewriteCatalogResolver rcirResolver, String sxApplicationRootDir, String sxOverrideApplicationRootDir, AnalyzedRequest orgAnalyzedRequest, ResponseWrapper orgResponse)
	{
		// run upl
		runUplFile(rcirResolver, sxApplicationRootDir, sxOverrideApplicationRootDir, UplCallType.main, orgAnalyzedRequest, orgResponse);
	}

	// run the finalize upl file
	private void runFinalizeUpl(RewriteCatalogResolver rcirResolver, String sxApplicationRootDir, String sxOverrideApplicationRootDir, AnalyzedRequest orgAnalyzedRequest, ResponseWrapper orgResponse)
	{
		// run upl
		runUplFile(rcirResolver, sxApplicationRootDir, sxOverrideApplicationRootDir, UplCallType.finalize, orgAnalyzedRequest, orgResponse);
	}

	// process and execute the UPL file
	private void runUplFile(RewriteCatalogResolver rcirResolver, String sxApplicationRootDir, String sxOverrideApplicationRootDir, UplCallType etType, AnalyzedRequest orgAnalyzedRequest, ResponseWrapper orgResponse)
	{
		//declare variables
		String appPath = null;
		DiskFile fileSource = null;
		
		//set the file name according to the call type
		if (etType == UplCallType.main)
		{
			// main call
			appPath = orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.REWRITE).getAppPath();
		}
		else
		{
			// not main call
			appPath = orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.ORIG).getAppParentPath() + "_" + etType.name() + ".upl";
		}

		//the file has to be located below the application root
		if (!staysInsideRoot(appPath))
		{
			log.warn(8000, etType.name() + ": path '" + appPath + "' is outside of the application root.");
			return;
		}
		
		//get the file depending on override directory presence
		if (sxOverrideApplicationRootDir != null)
		{
			//try to get the file from the override dir
			fileSource = new DiskFile(sxOverrideApplicationRootDir + appPath);
			
			//if the file could not be found, try to get it from the non-override directory
			if (fileSource.exists() == false)
			{
				fileSource = new DiskFile(sxApplicationRootDir + appPath);
			}
		}
		else
		{
			//just get the file in the non-override directory
			fileSource = new DiskFile(sxApplicationRootDir + appPath);
		}

		//if the file exists, call the upl processor
		if (fileSource.exists())
		{
			//case: ok
			try
			{
				//file exists and can be processed
				log.detail(8000, etType.name() + ": executed using file '" + appPath + "'.");

				//read the upl source
				StringBuffer sbOutput = fileSource.readToStringBuffer("UTF-8");

				// provide local variables
				HashMap<String, UPLValue> hmLocalVariables = new HashMap<String, UPLValue>();
				// Initialize can set request:execute_file. After the run, its value is passed to
				// setExecuteFile on the original segments, and an empty string is used if the
				// script left it unset.
				if (etType == UplCallType.initialize)
				{
					//add variable for filename retrieval
					hmLocalVariables.put("{http://www.vendor.example/namespace/2015/httpinterface/request}execute_file", new UPLString(""));
				}

				try
				{
					//execute upl file

					//handle pipeline context
					Pipeline myPipeline = null;
					ModuleBase myModule = null;
					// Pipeline and module stay null unless this is a pipeline request whose
					// pipeline exists.
					if (orgAnalyzedRequest instanceof PipelineRequest)
					{
						//we have a pipeline
						PipelineRequest prPipelineRequest = (PipelineRequest) orgAnalyzedRequest;
						myPipeline = prPipelineRequest.getPipeline();
						if (myPipeline != null)
						{
							myModule = myPipeline.getCurrentModule();
						}
					}

					//create a component for upl processing
					RequestComponent rcComponent = new RequestComponent(this, orgAnalyzedRequest, orgResponse, facelessLayer, myPipeline, myModule, rcirResolver);
					Pair<UPLValue, Map<QualifiedName, UPLValue>> pReturn = UPLRunner.runForServer(rcComponent, log, hmLocalVariables, sbOutput.toString(), new DiskFile(appPath));

					//log
					log.detail(8000, etType.name() + ": return value: " + pReturn.first());

					//return data
					if (etType == UplCallType.initialize)
					{
						//get file name
						UPLValue vValue = pReturn.second().get(new QualifiedName("http://www.vendor.example/namespace/2015/httpinterface/request", "", "execute_file"));
						String sxFileName2 = "";

						if (vValue != null)
						{
							sxFileName2 = vValue.getAsString();
						}
						orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.ORIG).setExecuteFile(sxFileName2);

						//log the file name
						log.detail(8000, etType.name() + ": execute_file:" + orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.ORIG).getRewrittenSegment());
					}
				}
				catch (AbstractUplException e)
				{
					//mark the request as handled so it is not dispatched any further
					orgAnalyzedRequest.setHandled(true);

					log.error(8000, etType.name() + ": We got an exception while processing '" + appPath + "'.", e);
				}
			}
			catch (Exception e)
			{
				orgAnalyzedRequest.setHandled(true);

				log.error(8000, etType.name() + ": We got an exception while processing '" + appPath + "'.", e);
			}
		}
		else
		{
			//just log if the main file is missing, do nothing in other cases
			//file does not exist
			if (etType == UplCallType.main)
			{
				log.error(8000, etType.name() + ": We got no file '" + appPath + "'.");
			}
			else
			{
				// default file does not exist -> do nothing
				log.detail(8000, etType.name() + ": no action since file '" + appPath + "' does not exist.");
			}
		}
	}

	//////////////////////////
	//response generateors////
	//////////////////////////
	private void sendStaticFile(ContentType ctMimeType, String sxApplicationRootDir, String sxOverrideApplicationRootDir, AnalyzedRequest orgAnalyzedRequest, ResponseWrapper orgResponse, boolean bReplaceSSID)
	{
		log.detail(8000, "Deliver the binary file '" + orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.REWRITE).getAppPath() + "'");

		//make sure the trailing slash is removed
		sxApplicationRootDir = stripTrailingSlash(sxApplicationRootDir);

		//do not send files starting with "_"
		if (orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.REWRITE).getLastName().startsWith("_"))
		{
			sendErrorPage(orgAnalyzedRequest, orgResponse, 403, "Forbidden.", "File '" + orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.ORIG).getAppPath() + "' forbidden.");
			return;
		}

		//the file has to be located below the application root
		if (!staysInsideRoot(orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.REWRITE).getAppPath()))
		{
			sendErrorPage(orgAnalyzedRequest, orgResponse, 404, "Not found.", "File '" + orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.REWRITE).getAppPath() + "' not found.");
			return;
		}

		//local variables
		DiskFile fileSource = null;
		InputStream istInputStream = null;
		String sxFileName = null;
		
		//try to get the file according to override settins
		if (sxOverrideApplicationRootDir != null)
		{
			//an override parameter was set for the management
			//so we have to check the original file location too
			sxFileName = sxOverrideApplicationRootDir + orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.REWRITE).getAppPath();
			
			//check for file existence and if the file has to provided, create the second file name
			fileSource = new DiskFile(sxFileName);
			if (fileSource.exists() == false)
			{
				sxFileName = sxApplicationRootDir + orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.REWRITE).getAppPath();
				fileSource = new DiskFile(sxFileName);
			}
		}
		else
		{
			//no override present; only use the request path to get the file
			sxFileName = sxApplicationRootDir + orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.REWRITE).getAppPath();
			fileSource = new DiskFile(sxFileName);
		}

		//send the file
		if (fileSource.exists())
		{
			try
			{
				//set headers
				orgResponse.setDefaultHeaders();

				//send custom content type header
				if (ctMimeType.isPlainText())
				{
					orgResponse.setHeader("Content-Type", ctMimeType.getMimeType() + "; charset=UTF-8");
				}
				else
				{
					orgResponse.setHeader("Content-Type", ctMimeType.getMimeType());
				}

				//send last modified header
				if (fileSource.getFile().lastModified() == 0)
				{
					orgResponse.setDateHeader("Last-Modified", System.currentTimeMillis());
				}
				else
				{
					orgResponse.setDateHeader("Last-Modified", System.currentTimeMillis());
				}

				// Send content
				istInputStream = fileSource.getInputStream(true);
				// For text files, every "###upcast:SSID###" is replaced by the session info path
				// of the original request. replaceAll interprets "$" and "\" in the replacement
				// text.
				if (bReplaceSSID == true)
				{
					orgResponse.sendText(fileSource.readToStringBuffer("UTF-8").toString().replaceAll("###upcast:SSID###", orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.ORIG).getSessionInfoPath()));
				}
				else
				{
					orgResponse.sendStream(istInputStream);
				}
			}
			catch (Exception e)
			{
				log.error(8000, "We got an exception while delivering the binary file '" + orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.REWRITE).getAppPath() + "'.", e);
				orgResponse.setStatus(404);
			}
			finally
			{
				// The stream opened above is closed in every case, even when it was not used
				// because the text path was taken.
				try
				{
					//close stream. exceptions will be handled below
					if (istInputStream != null)
					{
						istInputStream.close();
					}
				}
				catch (Exception e)
				{
					log.fatal(8000, "This should never happen: Couldn't Flush/close stream for binary file '" + orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.REWRITE).getAppPath() + "'.", e);
				}
			}
		}
		else
		{
			//file not found exception
			sendErrorPage(orgAnalyzedRequest, orgResponse, 404, "Not found.", "File '" + orgAnalyzedRequest.segmentsIn(SegmentManager.Mode.REWRITE).getAppPath() + "' not found.");
		}
	}

	/////////////////////////
	//CLIENT CALL METHODS////
	/////////////////////////
	public static boolean startServer(AppFacelessLayer zzfFacelessLayer, LogSource zzLog, int iPort, String overrideRootDir)
		throws UplException
	{
		//declare result
		boolean bResult = false;

		zzLog.debug(8000, "Trying to start server on port:" + iPort);
		if (connections.containsKey(new Integer(iPort)))
		{
			zzLog.error(8000, "Server is already started on port:" + iPort);
		}
		else
		{
			try
			{
				//create HTTP server
				Server server = new Server(zzfFacelessLayer, zzLog, overrideRootDir);
				// The server object serves as the Container that handles every request on this
				// connection.
				Connection connection = new SocketConnection(server);
				connection.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), iPort));

				//save server ans connection
				servers.put(new Integer(iPort), server);
				connections.put(new Integer(iPort), connection);
				zzLog.info(8000, "Server is now started on port:" + iPort);
				bResult = true;
			}
			catch (BindException bex)
			{
				zzLog.fatal(8000, "Server could not be started on port " + iPort + ": " + bex.getMessage());
				throw new UplException("Server could not be started on port " + iPort + ": " + bex.getMessage());
			}
			catch (UplException uex)
			{
				throw uex;
			}
			catch (Exception e)
			{
				zzLog.fatal(8000, "Server could not be started on port " + iPort + ": ", e);
				throw new UplException("Server could not be started on port " + iPort);
			}
		}

		// report result of start
		return bResult;
	}

	/**
	 * Returns false when no server runs on the port or closing fails. The maps keep their entries
	 * if close throws.
	 */
	public static boolean stopServer(int iPort)
	{
		boolean bResult = false;

		if (servers.containsKey(new Integer(iPort)) == false)
		{
			System.out.println("there is no server started on port " + iPort);
		}
		else
		{
			Connection connection = connections.get(new Integer(iPort));
			try
			{
				connection.close();
				connections.remove(new Integer(iPort));
				servers.remove(new Integer(iPort));
				connection = null;
				bResult = true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		// report result of stop
		return bResult;
	}

	//returns the server started on the given port, or null
	public static Server getServer(int iPort)
	{
		Server srvServer = null;

		//get the server objects
		if (servers.containsKey(new Integer(iPort)))
		{
			srvServer = servers.get(new Integer(iPort));
		}

		//return result
		return srvServer;
	}

	/**
	 * Starts a server on this machine's loopback interface: args[0] or the system property
	 * de.lanrovia.upcast.server.port (default 8080) is the port, the optional args[1] the
	 * override management root directory.
	 */
	public static void main(String[] args) throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		AppFacelessLayer layer = new AppFacelessLayer();
		layer.initialize();
		int iPort = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("de.lanrovia.upcast.server.port", "8080"));
		startServer(layer, layer.getLogger(), iPort, args.length > 1 ? args[1] : null);
		System.out.println("Server started on http://localhost:" + iPort + "/app/management/");
	}

	public Session openSession(String sxName, User uUser)
	{
		return sessionManager.createSession(sxName, uUser);
	}

	public boolean hasVariable(QualifiedName qsName)
	{
		return variableStore.isDefined(qsName);
	}

	public int getVariableLevel(QualifiedName qsName)
		throws UplException
	{
		return variableStore.getType(qsName);
	}

	public void setVariable(QualifiedName qsName, int iLevel, UPLValue vValue)
		throws UplException
	{
		variableStore.setValue(qsName, iLevel, vValue);
	}

	public UPLValue getVariable(QualifiedName qsName)
	{
		return variableStore.getValue(qsName);
	}


}
