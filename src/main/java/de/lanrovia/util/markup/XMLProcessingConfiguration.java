package de.lanrovia.util.markup;

import java.util.HashMap;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.URIResolver;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.ext.LexicalHandler;

/**
 * The XMLProcessingConfiguration represents a configuration of a single XML
 * processor. The XML processor can be:
 * <ul>
 * <li>a document builder, representing a document tree (with DOM)</li>
 * <li>a SAX processor / parser, representing a stream (with SAX)</li>
 * <li>an XSLT processor with an embedded XML processor </li>
 * </ul>
 */
public class XMLProcessingConfiguration {

  /**
   * This configuration's entity resolver.
   */
  private EntityResolver entityResolver = null;
  
  /**
   * This configuration's URI resolver.
   */
  private URIResolver uriResolver = null;
  
  /**
   * This configuration's content handler.
   */
  private ContentHandler contentHandler = null;
  
  /**
   * This configuration's lexical handler.
   */
  private LexicalHandler lexicalHandler = null;
  
  /**
   * This configuration's error listener.
   */
  private ErrorListener errorListener = null;
  
  /**
   * This configuration's error handler.
   */
  private ErrorHandler errorHandler = null;
  
  /**
   * This configuration's DTD handler.
   */
  private DTDHandler dtdHandler = null;

  /**
   * properties is a hash map retaining the properties set
   * for this configuration via {@link #setProperty(String, Object)}.
   */
  private HashMap properties = new HashMap();
  
  /**
   * features is a hash map retaining the features set
   * for this configuration via {@link #setFeature(String, Object)}.
   */
  private HashMap features = new HashMap();
  
  /**
   * Constructor for creating a configuration object without
   * any instantiated event delegates or features / properties.
   */
  public XMLProcessingConfiguration() {
  	super();
  }

  /**
   * Constructor for creating a configuration object with
   * SAX Handlers etc. to deliver to the underlying XML processor.
   * 
   * @param deliverSAXElements a SAX processor to be set as
   * 		event target for this object.
   */
  public XMLProcessingConfiguration(Object deliverSAXElements) {
  	super();
  	setImplementedHandlers(deliverSAXElements);
   }
  
  public void setFeature(String featureName, Object featureValue) {
  	
  	// Stored only; the values are applied later by whoever reads getFeatures().
  	features.put(featureName, featureValue);
  }
  
  public void setProperty(String propertyName, Object propertyValue) {
  	
  	properties.put(propertyName, propertyValue);
  }

  public final ContentHandler getContentHandler() {
    return contentHandler;
  }

  public final void setContentHandler(ContentHandler newContentHandler) {
    contentHandler = newContentHandler;
  }

  public final EntityResolver getEntityResolver() {
    return entityResolver;
  }

  public final void setEntityResolver(EntityResolver newEntityResolver) {
    entityResolver = newEntityResolver;
  }

  public final LexicalHandler getLexicalHandler() {
    return lexicalHandler;
  }

  public final void setLexicalHandler(LexicalHandler newLexicalHandler) {
    lexicalHandler = newLexicalHandler;
  }

  public final URIResolver getUriResolver() {
    return uriResolver;
  }

  public final void setUriResolver(URIResolver newUriResolver) {
    uriResolver = newUriResolver;
  }

  public final ErrorHandler getErrorHandler() {
    return errorHandler;
  }

  public final void setErrorHandler(ErrorHandler newErrorHandler) {
    errorHandler = newErrorHandler;
  }

  public final ErrorListener getErrorListener() {
    return errorListener;
  }

  public final void setErrorListener(ErrorListener newErrorListener) {
    errorListener = newErrorListener;
  }
  
  /**
   * Returns the live map, so changes the caller makes are applied to this configuration.
   */
  public final HashMap getFeatures() {
  	return features;
  }
  
  public final HashMap getProperties() {
  	return properties;
  }
  public final DTDHandler getDtdHandler() {
  	return dtdHandler;
  }

  public final void setDtdHandler(DTDHandler newDtdHandler) {
  	dtdHandler = newDtdHandler;
  }

  /**
   * One object can fill several roles; each interface it implements overrides that handler, and
   * roles it does not implement keep their previous value.
   */
  public final void setImplementedHandlers(Object deliverSAXElements) {
  	
  	if (deliverSAXElements instanceof ContentHandler)
  		setContentHandler((ContentHandler)deliverSAXElements);
  	if (deliverSAXElements instanceof DTDHandler)
  		setDtdHandler((DTDHandler)deliverSAXElements);
  	if (deliverSAXElements instanceof EntityResolver)
  		setEntityResolver((EntityResolver)deliverSAXElements);
  	if (deliverSAXElements instanceof ErrorHandler)
  		setErrorHandler((ErrorHandler)deliverSAXElements);
  	if (deliverSAXElements instanceof ErrorListener)
  		setErrorListener((ErrorListener)deliverSAXElements);
  	if (deliverSAXElements instanceof LexicalHandler)
  		setLexicalHandler((LexicalHandler)deliverSAXElements);
  	if (deliverSAXElements instanceof URIResolver)
  		setUriResolver((URIResolver)deliverSAXElements);
  }
}
