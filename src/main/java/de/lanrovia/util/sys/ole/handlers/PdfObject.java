package de.lanrovia.util.sys.ole.handlers;

import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.DocumentNode;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * OLE object handler for PDF files.<br>
 * The content of the OLE object will be extraxted, it is checked if starts with '%PDF' - if thats true, it is returned.
 */
public class PdfObject extends ObjectHandler
{

	/**
	 * @return true for Acrobat's OLE class names, e.g. "AcroExch.Document.7"
	 */
	static boolean canHandle(String className)
	{
		return className.startsWith("AcroExch.Document");
	}

	@Override
	public byte[] getContent()
	{
		byte[] data = null;
		// fs is null when the data is not an OLE2 container; the null dereference below is caught
		// and also ends in a null result.
		POIFSFileSystem fs = openFileSystem();

		try
		{
			// The PDF bytes are expected in a root-level stream named "CONTENTS"; any other layout
			// yields null.
			Entry e = fs.getRoot().getEntry("CONTENTS");
			if (e instanceof DocumentNode)
			{
				DocumentNode node = (DocumentNode) e;
				DocumentInputStream docis = new DocumentInputStream(node);
				// An entry shorter than 4 bytes makes the signature check throw, which is caught
				// and gives null.
				data = new byte[node.getSize()];
				docis.read(data);
				docis.close();

				// Proofs, if embedded object is really a pdf: If the first four bytes are "%PDF", we have a pdf.
				if (!(data[0] == (byte) '%' && data[1] == (byte) 'P' && data[2] == (byte) 'D' && data[3] == (byte) 'F')) data = null;
			}
		}
		catch (Exception e)
		{
			// return null as no pdf was found
			data = null;
		}

		return data;
	}

	@Override
	public String getExtension()
	{
		return "pdf";
	}

	@Override
	public String getMimeType()
	{
		return "application/pdf";
	}

}
