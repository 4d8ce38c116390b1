/*
 * Turns a CALS table given as a string into a Table model through SAX callbacks, and writes that
 * model back as XML. parse feeds the text to XMLTools. startElement creates the Table on the table
 * element and forwards each colspec, section, row and entry start to it. endDocument then builds
 * the columns and applies borders. toXml wraps the written head, body and foot in a table tag that
 * carries the tgroup node's attributes.
 */
package de.lanrovia.util.xslt.cals;

import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.markup.XMLProcessingConfiguration;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.xslt.cals.model.TableSection;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CalsTableHandler extends DefaultHandler
{
	/**
	 * Created only when a table start tag arrives; every other handled element calls into it, so
	 * those elements must come after the table start tag.
	 */
	Table	table	= null;

	public void parse(String text)
	{
		XMLProcessingConfiguration config = new XMLProcessingConfiguration(this);

		try {
			// Parse failures are printed and swallowed; table is then reset to null, so toXml
			// yields an empty string.
			XMLTools.parseSAX(config, new InputProxy(new StringReader(text)));
		}
		catch (Exception e) {
			table = null;
			e.printStackTrace();
		}
	}

	public String toXml()
	{
		StringBuffer result = new StringBuffer();
		TableSection section = null;

		if (table == null)
			return result.toString();

		// The outer table tag is written only when a tgroup node exists; its colsep and rowsep are
		// 1 unless the table element's own attributes override them.
		if (table.getTgroup() != null)
			result.append(table.getTgroup().openTag("table"));

		if ((section = table.getHead()) != null)
			section.writeElement("thead", result);

		if ((section = table.getBody()) != null)
			section.writeElement("tbody", result);

		if ((section = table.getFoot()) != null)
			section.writeElement("tfoot", result);

		if (table.getTgroup() != null)
			result.append(table.getTgroup().closeTag("table"));

		return result.toString();
	}

	@Override
	public void startDocument () throws SAXException
	{
	}

	@Override
	public void startElement(String uri, String localName,
							 String qtName, Attributes attr) throws SAXException
	{
		// Dispatches on the local name only, so namespaces are ignored and elements with other
		// names are skipped.
		if (localName.equals("colspec")) {
			table.addColSpec(attr);
		}
		else if (localName.equals("row")) {
			table.startRow(attr);
		}
		else if (localName.equals("entry")) {
			table.startEntry(attr);
		}
		else if (localName.equals("thead")) {
			table.startHead(attr);
		}
		else if (localName.equals("tbody")) {
			table.startBody(attr);
		}
		else if (localName.equals("tfoot")) {
			table.startFoot(attr);
		}
		else if (localName.equals("table")) {
			// Each table element starts a new model, so with several tables only the last one is
			// kept; the table element's attributes go to the tgroup node.
			table = new Table();

			table.startTgroup(attr);
		}
		else if (localName.equals("tgroup")) {
			// The tgroup element's attributes are stored on the Table itself, where
			// ColSpec.applyDefaults looks up its align, char, charoff, rowsep and colsep defaults.
			table.readAttributes(attr);
		}
	}

	@Override
	public void endDocument () throws SAXException
	{
		// Runs after all elements are read, so every colspec and section exists before columns are
		// resolved and borders applied.
		table.buildColumns();
		table.applyBorders();
	}

	@Override
	public void endElement(String uri, String localName, String qtName) throws SAXException
	{
		super.endElement(uri, localName, qtName);
	}

}
