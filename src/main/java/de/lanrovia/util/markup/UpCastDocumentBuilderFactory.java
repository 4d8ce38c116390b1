package de.lanrovia.util.markup;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.apache.xerces.jaxp.DocumentBuilderImpl;

/**
 * UpCastDocumentBuilderFactory is a Xerces DocumentBuilderFactory that applies
 * the shared {@link XMLProcessingConfiguration}, if one is set, to itself and
 * to each new DocumentBuilder.
 */
public class UpCastDocumentBuilderFactory extends DocumentBuilderFactoryImpl {

	/**
	 * Never assigned in this class, so unless it is set elsewhere the factory behaves like the
	 * plain Xerces factory.
	 */
	private static XMLProcessingConfiguration configuration = null;


	public DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {

		// The factory is configured before the builder is created, because the builder takes its
		// features from the factory.
		if (configuration != null)
		  XMLTools.configureXercesDocumentBuilderFactory(this, configuration);
		
		DocumentBuilderImpl result = (DocumentBuilderImpl) super.newDocumentBuilder();

		if (configuration != null)
		  XMLTools.configureXercesDocumentBuilder(result, configuration);
		
		return result;
	}
}
