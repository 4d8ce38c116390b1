/*
 * Gives output the shape that SAX InputSource gives input: a destination named by system id,
 * DiskFile, OutputStream or Writer, plus a public id and an encoding. Construction opens nothing;
 * open() runs lazily from the stream getters and picks a DiskFile stream, a URLConnection for
 * non-file URLs, or a DiskFile stream for file: URLs. A Writer is then layered over the byte
 * stream, and flush() and close() push data from writer to stream and sync file descriptors.
 * Callers are expected to finish with close(), which for HTTP destinations also completes the
 * request.
 */
package de.lanrovia.util.inout;

import de.lanrovia.msg.Msg;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.SyncFailedException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class OutputProxy {

    public OutputProxy(DiskFile outputFile)
	{
		super();
		// Absolute files are named by URL string and relative ones by local path string; the
		// DiskFile itself is kept so open() can get its stream.
		if (outputFile.isAbsolute()) {
			this.setSystemId(outputFile.toURLString());
		}
		else {
			this.setSystemId(outputFile.toLocalPathString());
		}
		this.diskFile = outputFile;

	}//OutputProxy(DiskFile)

    /**
     * With no target set, open() does nothing until a system id or stream is supplied through a
     * setter.
     */
    public OutputProxy()
	{
		super();
		this.diskFile = null;
	}//OutputProxy()

    public OutputProxy(String systemId)
	{
		super();
		makeOutputProxyFromSystemID(systemId);
	}//OutputProxy(String systemId)


    protected void makeOutputProxyFromSystemID(String systemId)
	{
		// Strings without a file:, http: or https: prefix are paths: the DiskFile is kept for
		// open(), but only an absolute one sets the system id, so e.g. "out/a.xml" leaves the
		// system id null. URLs are stored as system id only.
		if(!(systemId.startsWith("file:")) &&
		   !(systemId.startsWith("http:")) &&
		   !(systemId.startsWith("https:")) ) {
			this.diskFile = new DiskFile(systemId);
			if (this.diskFile.isAbsolute()) {
				this.setSystemId(diskFile.toURLString());
			}
		}
		else {
			this.setSystemId(systemId);
		}

	}//makeOutputProxyFromSystemID(String systemId)

    public OutputProxy(OutputStream os)
	{
		super();
		// A stream given here is used as is; open() returns at once because a stream is already
		// set.
		this.setByteStream(os);
	}//OutputProxy(OutputStream os)

    public OutputProxy(Writer writer)
	{
		super();
		this.setCharacterStream(writer);
	}//OutputProxy(Writer writer)

	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}//setPublicId(String id)

	public String getPublicId() {
		return publicId;
	}//getPublicId()

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}//setSystemId(String id)

	public String getSystemId() {
		return systemId;
	}//getSystemId()

	/**
	 * Parses the current system id again as a DiskFile to get its local path form.
	 */
	public String getSystemIdLocalFormat() {
		return (new DiskFile(this.getSystemId())).toLocalPathString();
	}//getSystemIdLocalFormat()


	public void setByteStream(OutputStream byteStream) {
		this.byteStream = byteStream;
	}//setByteStream(OutputStream byteStream)

	/**
	 * Opens the destination first, so the stream is null when open() found nothing to open or only
	 * logged a failure.
	 */
	public OutputStream getByteStream(boolean terminateOnIOError)
		throws Exception
	{
		this.open(terminateOnIOError);
		return byteStream;
	}//getByteStream()

    public void setEncoding(String encoding) {
		this.encoding = encoding;
	}//setEncoding(String encoding)

	public String getEncoding() {
		return encoding;
	}//getEncoding()

	public void setCharacterStream(Writer characterStream) {
		this.characterStream = characterStream;
	}//setCharacterStream(Writer characterStream)

	/**
	 * A writer set or made earlier is returned without opening; otherwise the byte stream is
	 * wrapped with the platform default charset and kept, so later calls return the same writer.
	 */
	public Writer getCharacterStream(boolean terminateOnIOError)
		throws Exception
	{
		if (characterStream != null) {
			return characterStream;
		}
		this.open(terminateOnIOError);
		if (this.getByteStream(terminateOnIOError) == null) {
			log.verbose("no bytestream specified: unable to create writer");
			return null;
		}
		if (characterStream == null) {
			this.setCharacterStream(new OutputStreamWriter(this.getByteStream(terminateOnIOError)));
		}
		return characterStream;
	}//getCharacterStream()


    public Writer getCharacterStream(String encoding)
		throws UnsupportedEncodingException,
			   Exception
	{
		// getEncoding is null when the writer was supplied without an encoding; that writer is
		// returned as it is.
		if (characterStream != null && (this.getEncoding() == null || this.getEncoding().equals(encoding))) {
			return this.getCharacterStream(false);
		}
		// open(false) logs failures instead of throwing. If a writer with a different recorded
		// encoding exists, open() returns early and the creation below is skipped, so that writer
		// is returned unchanged.
		this.open(false);

		if (this.byteStream == null) {
			log.verbose("no bytestream specified: unable to create writer with specified encoding {0}", encoding);
			return null;
		}
		if (characterStream == null) {
			try {
				// The encoding is recorded only after the writer was created, so a later call with
				// the same name takes the reuse path above; an unknown name throws
				// UnsupportedEncodingException, logged then passed on.
				this.setCharacterStream(new OutputStreamWriter(this.getByteStream(false), encoding));
				this.setEncoding(encoding);
			}
			catch (UnsupportedEncodingException use ) {
				log.debug("unsupported encoding for writer: {0}",use);
				throw use;
			}
		}
		return characterStream;
	}//getCharacterStream(String encoding)

	public String getSystemIdPath() {
		if (this.getSystemId() == null) {
			return "";
		}

		// Returns the parent path of the system id in URL string form; the empty string above
		// stands for no system id.
		return (new DiskFile(this.getSystemId())).getPathOnly().toURLString();
	}//getSystemIdPath()

	public String getSystemIdName() {
		String tmpstr = this.getSystemId();

		if (tmpstr == null) {
			return "";
		}
		// One trailing slash is dropped so a directory id still yields its last segment, e.g.
		// "file:/data/out/" gives "out" and a lone "/" gives ""; an id without slashes is returned
		// whole.
		if (tmpstr.endsWith("/")) {
			if (tmpstr.length() > 1) {
				tmpstr = tmpstr.substring(0,tmpstr.length()-1);
			}
			else {
				tmpstr = "";
			}
		}
		int p = tmpstr.lastIndexOf("/");
		if (p >= 0) {
			return tmpstr.substring(p+1);
		}
		return tmpstr;
	}//getSystemIdName()


    public void open(boolean terminateOnError)
		throws Exception
	{
		// Once either stream exists, including one from a constructor or setter, open() reopens
		// nothing, so the getters may call it repeatedly.
		if (this.characterStream != null
			|| this.byteStream != null) {
			return;
		}
		else if (this.diskFile != null) {
			// A DiskFile takes precedence over the system id; how its failure follows
			// terminateOnError is up to DiskFile.
			this.setByteStream(this.diskFile.getOutputStream(terminateOnError));
		}
		else if (this.systemId != null) {
			// Non-file URLs, such as http, are opened as a URLConnection; for http the data is
			// sent when the proxy is closed.
			if(!(systemId.startsWith("file:"))) {
				try {
					URL url = new URL(this.systemId);
					URLConnection conn = url.openConnection();
					// Output must be enabled before getOutputStream is allowed; the connection is
					// kept so close() can finish an HTTP exchange.
					conn.setDoOutput(true);
					conn.setDoInput(true);
					this.setByteStream(conn.getOutputStream());
					this.connection = conn;
				}
				catch (Exception e) {
					// With terminateOnError false the failure is only logged and the proxy stays
					// unopened, so the getters return null.
					if (terminateOnError) {
						throw e;
					}
					else {
						log.warn("could not open system id '"+this.systemId+"': "+e.getMessage());
					}
				}
			}
			else {
				// file: URLs are opened through DiskFile instead of a URLConnection.
				this.setByteStream(new DiskFile(this.systemId).getOutputStream(terminateOnError));
			}
		}
		return;
	}//open()


    public void close()
	{
		try {
			if (characterStream != null) {
				// The writer is flushed before the byte stream so buffered characters reach it
				// before a FileOutputStream with a valid descriptor is synced; a sync failure is
				// only logged.
				this.characterStream.flush();
				if (this.byteStream != null) {
					this.byteStream.flush();
					if (this.byteStream instanceof FileOutputStream
						&& ((FileOutputStream)this.byteStream).getFD().valid()) {
						try {
							((FileOutputStream)this.byteStream).getFD().sync();
							log.message(Msg.kDetail, "(Writer close) performed sync on file descriptor "+((FileOutputStream)this.byteStream).getFD() + " for " + this.getSystemId());
						} catch (SyncFailedException syncEx) {
							log.message(Msg.kWarn, "(Writer close) sync on file descriptor "+((FileOutputStream)this.byteStream).getFD() + " for " + this.getSystemId()+ " FAILED: "+syncEx);
						}
					}
				}
				// Clearing the field makes a repeated close() skip this block.
				this.characterStream.close();
				this.characterStream = null;
			}
			if (this.byteStream != null) {
				this.byteStream.flush();
				if (this.byteStream instanceof FileOutputStream
					&& ((FileOutputStream)this.byteStream).getFD().valid()) {
					try {
						((FileOutputStream)this.byteStream).getFD().sync();
						log.message(Msg.kDetail, "(Stream close) performed sync on file descriptor "+((FileOutputStream)this.byteStream).getFD() + " for " + this.getSystemId());
					} catch (SyncFailedException syncEx) {
						log.message(Msg.kWarn, "(Stream close) sync on file descriptor "+((FileOutputStream)this.byteStream).getFD() + " for " + this.getSystemId()+ " FAILED: "+syncEx);
					}
				}
				this.byteStream.close();
				this.byteStream = null;
				// For an HTTP connection, reading the response code completes the request; the
				// field is cleared first so this runs at most once.
				if (this.connection instanceof HttpURLConnection) {
					URLConnection conn = this.connection;
					this.connection = null;
					((HttpURLConnection)conn).getResponseCode();
				}
			}
		} catch (Exception ex) {
			// nothing to do, can't do anything anyway
		}
	}//close()


	/**
	 * Flushes, syncs and closes a writer and byte stream held by the caller. For a
	 * FileOutputStream it forces the channel including metadata, then syncs a valid descriptor; a
	 * null log falls back to the shared logger, and any other exception is swallowed.
	 */
	public static void close(Writer writer, OutputStream byteStream, LogSource log)
	{
		if (log == null) {
			log = StaticLogger.getLogger();
		}
		try {
			if (writer != null) {
				writer.flush();
				if (byteStream != null) {
					byteStream.flush();
					if (byteStream instanceof FileOutputStream) {
						try {
							((FileOutputStream)byteStream).getChannel().force(true);// force immediate filesystem sync
							if (((FileOutputStream)byteStream).getFD().valid()) {
								((FileOutputStream)byteStream).getFD().sync();
							}
							log.message(Msg.kDetail, "(Writer close) performed sync on file descriptor "+((FileOutputStream)byteStream).getFD());
						} catch (SyncFailedException syncEx) {
							log.message(Msg.kWarn, "(Writer close) sync on file descriptor "+((FileOutputStream)byteStream).getFD() + " FAILED: "+syncEx);
						}
					}
				}
				writer.close();
				writer = null;
			}
			if (byteStream != null) {
				byteStream.flush();
				if (byteStream instanceof FileOutputStream) {
					try {
						((FileOutputStream)byteStream).getChannel().force(true);// force immediate filesystem sync
						if (((FileOutputStream)byteStream).getFD().valid()) {
							((FileOutputStream)byteStream).getFD().sync();
						}
						log.message(Msg.kDetail, "(Stream close) performed sync on file descriptor "+((FileOutputStream)byteStream).getFD());
					} catch (SyncFailedException syncEx) {
						log.message(Msg.kWarn, "(Stream close) sync on file descriptor "+((FileOutputStream)byteStream).getFD() + " FAILED: "+syncEx);
					}
				}
				byteStream.close();
				byteStream = null;
			}
		} catch (Exception ex) {
			// nothing to do, can't do anything anyway
		}
	}//close(Writer w, OutputStream os)



    /**
     * Pushes writer data into the stream, flushes the stream and syncs a valid file descriptor,
     * leaving both open; errors are swallowed.
     */
    public void flush()
	{
		try {
			if (characterStream != null) {
				this.characterStream.flush();
				if (this.byteStream != null) {
					this.byteStream.flush();
					if (this.byteStream instanceof FileOutputStream
						&& ((FileOutputStream)this.byteStream).getFD().valid()) {
						try {
							((FileOutputStream)this.byteStream).getFD().sync();
							log.message(Msg.kDetail, "(Writer flush) performed sync on file descriptor "+((FileOutputStream)this.byteStream).getFD() + " for " + this.getSystemId());
						} catch (SyncFailedException syncEx) {
							log.message(Msg.kWarn, "(Writer flush) sync on file descriptor "+((FileOutputStream)this.byteStream).getFD() + " for " + this.getSystemId()+ " FAILED: "+syncEx);
						}
					}
				}
			}
			else if (this.byteStream != null) {
				this.byteStream.flush();
				if (this.byteStream instanceof FileOutputStream
					&& ((FileOutputStream)this.byteStream).getFD().valid()) {
					try {
						((FileOutputStream)this.byteStream).getFD().sync();
						log.message(Msg.kDetail, "(Stream flush) performed sync on file descriptor "+((FileOutputStream)this.byteStream).getFD() + " for " + this.getSystemId());
					} catch (SyncFailedException syncEx) {
						log.message(Msg.kWarn, "(Stream flush) sync on file descriptor "+((FileOutputStream)this.byteStream).getFD() + " for " + this.getSystemId()+ " FAILED: "+syncEx);
					}
				}
			}
		} catch (Exception ex) {
			// nothing to do, can't do anything anyway
		}
	}//flush



	/**
	 * Tests liveness by flushing: with no stream, or when a flush throws, the answer is false. The
	 * probe itself writes out any buffered data.
	 */
	public boolean isOpen(){
		if((characterStream == null) && (byteStream == null)) {
			return false;
		}

		try {
			if (characterStream != null) {
				characterStream.flush();
			}
			if (byteStream != null) {
				byteStream.flush();
			}
		} catch (Exception ex) {
			return false;
		}

		return true;
	}//isOpen()



	/**
	 * System id first, then a label for the kind of stream held, then a fallback label.
	 */
	@Override
	public String toString() {
		if (this.getSystemId() != null
			&& this.getSystemId().length() > 0) {
			return this.getSystemId();
		}
		if (characterStream != null) {
			return "<anonymous_Reader>";
		}
		if (byteStream != null) {
			return "<anonymous_InputStream>";
		}

		return "<null_input_proxy>";
	}//toString()


    private String publicId = null;
    private String systemId = null;
    /**
     * Byte destination, set by a constructor, setter or open(); close() closes and clears it.
     */
    private OutputStream byteStream = null;
    /**
     * Charset name of the writer made by getCharacterStream(String); null when none was recorded.
     */
    private String encoding = null;
    private Writer characterStream = null;
    private static LogSource log = StaticLogger.getLogger();

    /**
     * Path-based target that open() prefers over the system id.
     */
    private DiskFile diskFile = null;
    /**
     * Set only when open() used a URLConnection.
     */
    private URLConnection connection = null;
}
