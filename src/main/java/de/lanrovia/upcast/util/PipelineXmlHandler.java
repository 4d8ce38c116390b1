package de.lanrovia.upcast.util;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.ModuleBase;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class handles XML content read from
 * an XML document describing content or configuration.
 * It creates a module from the module and param elements
 * and configures it for the given Pipeline.
 */

public class PipelineXmlHandler extends DefaultHandler
{
	private Pipeline		pipeline = null;
	private ModuleBase		module = null;

	public PipelineXmlHandler(Pipeline pipeline)
	{
		this.pipeline = pipeline;
	}

	@Override
	public void endElement ( String uri , String localName , String qName ) throws SAXException
	{
		// End tags do nothing, and the module is completed while the start tags are handled.
		if (localName.equals("module"))
		{
		} else if (localName.equals("param"))
		{
		}
	}

	@Override
	public void startElement ( String uri , String localName , String qName , Attributes attributes ) throws SAXException
	{
		if (localName.equals("module"))
		{
			// Each module element replaces the previous module, so getModule returns only the last
			// one in the document.
			module = Pipeline.createModule ( attributes.getValue("type") );

			if (module == null)
			{
				throw new SAXException ( "cannot create module instance from @type=\"" + attributes.getValue("type") + "\"" );
			}

			module.setComponentInstanceID(pipeline.nextInstanceId()); // set instance ID
			module.setPipeline(pipeline); // keep track of parent pipeline

			module.initializeConfiguration();

			// A missing "export" attribute parses as false.
			module.setParameter("ModuleExported",new Boolean(attributes.getValue("export")));

			module.updateConfiguration();
		} else if (localName.equals("param"))
		{
			String pName = attributes.getValue("name");
			String pValue = attributes.getValue("value");
			String pType = attributes.getValue("type");

			// A param element seen before any module element fails with a NullPointerException.
			if (pName != null && pValue != null)
			{
				// A missing "type" attribute sets the plain value. Non-numeric values for
				// Integer or Double throw NumberFormatException.
				if (pType == null || pType.equals("String"))
				{
					module.setParameter(pName,pValue);
				} else if (pType.equals("Bool"))
				{
					module.setParameter(pName,new Boolean(pValue)); 
				} else if (pType.equals("Integer"))
				{
					module.setParameter(pName,new Integer(pValue));
				} else if (pType.equals("Object"))
				{
					module.setParameter(pName,pValue); 
				} else if (pType.equals("Double"))
				{
					module.setParameter(pName,new Double(pValue)); 
				} else { // nothing known -> just set
					module.setParameter(pName,pValue); 
				}
			}

			// Runs even when name or value is missing, so the configuration is refreshed after
			// every param element.
			module.updateConfiguration();
		}
	}

	public final ModuleBase getModule ()
	{
		return module;
	}
}
