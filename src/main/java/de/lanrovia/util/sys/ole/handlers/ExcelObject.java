package de.lanrovia.util.sys.ole.handlers;

/**
 * Hands the raw OLE bytes back unchanged and labels them as an xls file.
 */
public class ExcelObject extends ObjectHandler
{

	/**
	 * @return true for the OLE class names of Excel workbooks in the xls format
	 */
	static boolean canHandle(String className)
	{
		return className.equals("Excel.Sheet.8") || className.equals("Excel.Sheet.5");
	}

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
