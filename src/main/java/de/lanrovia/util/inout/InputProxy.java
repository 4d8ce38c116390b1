/*
 * Extends the SAX InputSource so XML input can come from a DiskFile, a path string, an InputStream
 * or a Reader, and so the streams it opens can be synced and closed later. The DiskFile
 * constructors turn the file into a URL string and choose by its prefix whether to open a
 * classpath resource, a local file or any other URL. They also set the system id, so the parser
 * can resolve relative references. Readers are made lazily from the byte stream and stored back
 * into the InputSource, so repeated calls share one reader. close() then releases the reader first
 * and the byte stream second.
 */
package de.lanrovia.util.inout;

import de.lanrovia.msg.Msg;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.SyncFailedException;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.xml.sax.InputSource;

public class InputProxy
	extends InputSource
{
	public InputProxy(DiskFile file)
		throws Exception
	{
		super();

		// Placeholder shown in the log message when toURLString itself fails.
		String url = "(n/a)";

		// An absolute file gets a system id even if opening fails below; each successful branch
		// sets it again.
		if (file.isAbsolute()) {
			setSystemId(file.toURLString());
		}

		try {
			url = file.toURLString();
			// A "jar:!" prefix names a classpath resource looked up through this class, e.g.
			// "jar:!/cfg/a.xml" becomes the resource path "/cfg/a.xml", and the system id becomes
			// that resource's real URL.
			if(url.startsWith("jar:!")) {
				URL res = this.getClass().getResource(url.substring("jar:!".length()));
				byteStream = new BufferedInputStream(this.getClass().getResourceAsStream(url.substring("jar:!".length())));
				setByteStream(byteStream);
				setSystemId(res.toExternalForm());
			}
			else if(url.startsWith("jar:file:!")) {
				URL res = this.getClass().getResource(url.substring("jar:file:!".length()));
				byteStream = new BufferedInputStream(this.getClass().getResourceAsStream(url.substring("jar:file:!".length())));
				setByteStream(byteStream);
				setSystemId(res.toExternalForm());
			}
			else if(url.startsWith("file:")) {
				// file: URLs are opened through java.net.URL here, while the terminateOnError
				// constructor opens the DiskFile's File with FileInputStream.
				setSystemId(url);
				byteStream = new BufferedInputStream(new URL(url).openStream());
				setByteStream(byteStream);
			}
			else {
				setSystemId(url);
				byteStream = new BufferedInputStream(new URL(url).openStream());
				setByteStream(byteStream);
			}
		} catch (Exception ex) {
			// Failures are only logged at debug level, so this constructor does not report them,
			// and getByteStream returns null when no stream was set.
			log.debug("cannot create InputStream from {0}", url);
		}

	}
	/**
	 * Resolves prefixes like the DiskFile constructor above, but opens local files with
	 * FileInputStream on the DiskFile's File, logs failures verbosely and rethrows them when
	 * terminateOnError is true.
	 */
	public InputProxy(DiskFile file, boolean terminateOnError)
		throws Exception
	{
		super();

		String url = "(n/a)";

		if (file.isAbsolute()) {
			setSystemId(file.toURLString());
		}

		try {
			url = file.toURLString();
			if(url.startsWith("jar:!")) {
				URL res = this.getClass().getResource(url.substring("jar:!".length()));
				byteStream = new BufferedInputStream(this.getClass().getResourceAsStream(url.substring("jar:!".length())));
				setByteStream(byteStream);
				setSystemId(res.toExternalForm());
			}
			else if(url.startsWith("jar:file:!")) {
				URL res = this.getClass().getResource(url.substring("jar:file:!".length()));
				byteStream = new BufferedInputStream(this.getClass().getResourceAsStream(url.substring("jar:file:!".length())));
				setByteStream(byteStream);
				setSystemId(res.toExternalForm());
			}
			else if(url.startsWith("file:")) {
				setSystemId(url);
				byteStream = new BufferedInputStream(new FileInputStream(file.getFile()));
				setByteStream(byteStream);
			}
			else {
				setSystemId(url);
				byteStream = new BufferedInputStream(new URL(url).openStream());
				setByteStream(byteStream);
			}
		} catch (Exception ex) {
			log.verbose("cannot create InputStream from {0}", url, ex);
			if (terminateOnError) {
				throw ex;
			}
		}

	}
	public InputProxy()
	{
		super();
		this.diskFile = null;
		this.byteStream = null;
		this.charStream = null;

	}
	/**
	 * The given stream becomes both the InputSource byte stream and the field that close()
	 * releases.
	 */
	public InputProxy(InputStream stream)
	{
		super(stream);
		this.diskFile = null;
		this.byteStream = stream;
		this.charStream = null;
	}
	public InputProxy(InputStream stream,
					  String systemId)
	{
		super(stream);
		this.diskFile = null;
		this.byteStream = stream;
		this.charStream = null;
		this.setSystemId(systemId);
	}
	public InputProxy(Reader reader)
	{
		super(reader);
		this.diskFile = null;
		this.charStream = reader;
		this.byteStream = null;

	}
	public InputProxy(Reader reader,
					  String systemId)
	{
		super(reader);
		this.diskFile = null;
		this.charStream = reader;
		this.byteStream = null;
		this.setSystemId(systemId);
	}
	/**
	 * Delegates to the DiskFile constructor that logs and swallows open failures.
	 */
	public InputProxy(String inputFile)
		throws Exception
	{
		this(new DiskFile(inputFile));
	}
	@Override
	public InputStream getByteStream() {
		byteStream = super.getByteStream();
		return byteStream;
	}
	@Override
	public Reader getCharacterStream() {
		// An existing reader is returned whatever its charset.
		if (super.getCharacterStream() != null) {
			charStream = super.getCharacterStream();
			return charStream;
		}

		if (this.getByteStream() == null) {
			log.verbose("no bytestream specified: unable to create reader");
			return null;
		}
		if (super.getCharacterStream() == null) {
			// Wraps the byte stream with the platform default charset and stores the reader in
			// InputSource, so later calls return this same reader instead of wrapping again.
			super.setCharacterStream(charStream = new BufferedReader(new InputStreamReader(this.getByteStream())));
		}
		charStream = super.getCharacterStream();
		return charStream;
	}

	public Reader getCharacterStream(String encoding)
		throws UnsupportedEncodingException
	{
		// Fast reuse needs a recorded matching encoding; past that, a reader is only created when
		// none exists, so an existing reader with another or no encoding is still returned below.
		if (super.getCharacterStream() != null
			&& super.getEncoding() != null
			&& super.getEncoding().equals(encoding)) {
			charStream = super.getCharacterStream();
			return charStream;
		}

		if (this.getByteStream() == null) {
			log.verbose("no bytestream specified: unable to create reader with specified encoding: {0}", encoding);
			return null;
		}
		if (super.getCharacterStream() == null) {
			try {
				// An unknown charset name throws UnsupportedEncodingException, which is logged and
				// passed on to the caller.
				super.setCharacterStream(charStream = new BufferedReader(new InputStreamReader(this.getByteStream(), encoding)));
			} catch (UnsupportedEncodingException use) {
				log.debug("unsupported encoding; {0}", encoding, use);
				throw use;
			}
		}
		charStream = super.getCharacterStream();
		return charStream;
	}
	public void close() {
		try {
			if (charStream != null) {
				// A FileInputStream with a valid descriptor is synced before closing; a sync
				// failure is logged as a warning and closing continues.
				if (this.byteStream != null
					&& this.byteStream instanceof FileInputStream
					&& ((FileInputStream)this.byteStream).getFD().valid()) {
					try {
						((FileInputStream)this.byteStream).getFD().sync();
						log.message(Msg.kDetail, "(Reader close) performed sync on file descriptor "+((FileInputStream)this.byteStream).getFD() + " for " + this.getSystemId());
					} catch (SyncFailedException syncEx) {
						log.message(Msg.kWarn, "(Writer close) sync on file descriptor "+((FileInputStream)this.byteStream).getFD() + " for " + this.getSystemId()+ " FAILED: "+syncEx);
					}
				}
				// Closing the BufferedReader also closes the InputStreamReader and byte stream
				// beneath it; clearing the field makes a second close() skip this block.
				charStream.close();
				charStream = null;
			}
			if (byteStream != null) {
				if (byteStream instanceof FileInputStream
					&& ((FileInputStream)byteStream).getFD().valid()) {
					try {
						((FileInputStream)byteStream).getFD().sync();
						log.message(Msg.kDetail, "(Stream close) performed sync on file descriptor "+((FileInputStream)byteStream).getFD() + " for " + this.getSystemId());
					} catch (SyncFailedException syncEx) {
						log.message(Msg.kWarn, "(Stream close) sync on file descriptor "+((FileInputStream)byteStream).getFD() + " for " + this.getSystemId()+ " FAILED: "+syncEx);
					}
				}
				// With both fields cleared, repeated close() calls do nothing; any exception along
				// the way ends close() silently.
				byteStream.close();
				byteStream = null;
			}
		} catch (Exception ex) {
			// nothing to do, can't do anything anyway
		}
	}
	@Override
	public String toString() {
		// Prefers the system id, then names the kind of stream held, e.g. a proxy built from a
		// bare Reader prints "<anonymous_Reader>".
		if (this.getSystemId() != null
			&& this.getSystemId().length() > 0) {
			return this.getSystemId();
		}
		if (super.getCharacterStream() != null) {
			return "<anonymous_Reader>";
		}
		if (this.getByteStream() != null) {
			return "<anonymous_InputStream>";
		}

		return "<null_input_proxy>";
	}

	private DiskFile diskFile = null;
	/**
	 * Mirror of the InputSource byte stream, kept so close() can reach it.
	 */
	private InputStream byteStream = null;
	/**
	 * Mirror of the reader held by InputSource; close() clears it.
	 */
	private Reader charStream = null;
	private static LogSource log = StaticLogger.getLogger();

}
