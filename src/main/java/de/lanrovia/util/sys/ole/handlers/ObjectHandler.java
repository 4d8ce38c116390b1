package de.lanrovia.util.sys.ole.handlers;

import de.lanrovia.util.log.LogSource;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Base class for all OLE object handlers. This class is associated with one class of OLE objects and handles them
 * properly: The content of the object, its extension and its MimeType. The handler receives only the OLE objects raw
 * data.<br>
 * If it is needed to add more OLE object handler, you must append their class name to the list in this class -
 * otherwise they won't work...
 */
public abstract class ObjectHandler
{
	/**
	 * all OLE object handler classes are in the following list
	 */
	private static Class[] HANDLER_CLASSES = new Class[] { PdfObject.class, ExcelObject.class };

	/**
	 * Factory-Method, generiert passenden ObjektHandler nach Dateiendung
	 * 
	 * @param log
	 * @param ext
	 * @param data
	 * @return
	 */
	public static ObjectHandler create(LogSource log, String ext, byte[] data)
	{

		// Each handler class must declare a static canHandle(String), which is given the OLE class
		// name, and a constructor without arguments; a class missing either throws and is skipped.
		for (int i = 0; i < HANDLER_CLASSES.length; i++)
			try
			{
				Method mn = HANDLER_CLASSES[i].getDeclaredMethod("canHandle", new Class[] { String.class });
				// Handlers are tried in list order and the first that accepts the extension wins,
				// so earlier entries take priority.
				if ((Boolean) mn.invoke(null, new Object[] { ext }))
				{
					ObjectHandler handler = (ObjectHandler) HANDLER_CLASSES[i].getDeclaredConstructor().newInstance();
					handler.data = data;
					handler.log = log;
					return handler;
				}
			}
			catch (Exception e)
			{
			// try next handler
			}

		// default: kein Handler gefunden
		return null;
	}

	/**
	 * raw data of the OLE object
	 */
	private byte[] data;
	/**
	 * Logging
	 */
	private LogSource log;

	/**
	 * @return content of the embedded OLE object
	 */
	public abstract byte[] getContent();

	/**
	 * @return MimeType of the content
	 */
	public String getMimeType()
	{
		return "application/octet-stream";
	}

	/**
	 * @return return filename extension
	 */
	public String getExtension()
	{
		return "bindata";
	}

	/**
	 * prepare the POI file system for OLE Object reading (DocumentEntries etc.)
	 * 
	 * @return initialized file system for data, or null on failure
	 */
	protected POIFSFileSystem openFileSystem()
	{
		POIFSFileSystem fs = null;
		try
		{
			// Parses the raw bytes as an OLE2 compound file; bytes in any other format make the
			// constructor throw.
			fs = new POIFSFileSystem(new ByteArrayInputStream(data));
		}
		catch (Exception e)
		{
			// Failure is only logged at verbose level and reported to the caller as null.
			getLog().verbose(e.toString());
			fs = null;
		}

		return fs;
	}

	/**
	 * @return logger instance
	 */
	protected LogSource getLog()
	{
		return log;
	}

	/**
	 * @return raw data
	 */
	protected byte[] getRawData()
	{
		return data;
	}

}
