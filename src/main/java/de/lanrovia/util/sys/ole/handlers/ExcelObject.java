package de.lanrovia.util.sys.ole.handlers;

/**
 * Hands the raw OLE bytes back unchanged and labels them as an xls file.
 */
public class ExcelObject extends ObjectHandler
{

	@Override
	public byte[] getContent()
	{
		return getRawData();
	}

	@Override
	public String getExtension()
	{
		return "xls";
	}

	@Override
	public String getMimeType()
	{
		return "application/vnd.msexcel";
	}

}
