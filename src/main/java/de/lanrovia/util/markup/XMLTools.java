package de.lanrovia.util.markup;

import de.lanrovia.upcast.util.namespace.NamespaceManager;
import de.lanrovia.upcast.util.namespace.QualifiedName;
import de.lanrovia.upcast.util.namespace.QualifiedNameList;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.markup.xpath.NodeFunctionContext;
import de.lanrovia.util.xslt.UniqueOutputResolver;

import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.util.XMLChar;
import org.jaxen.BaseXPath;
import org.jaxen.JaxenException;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.thaiopensource.util.PropertyMapBuilder;
import com.thaiopensource.validate.ValidateProperty;
import com.thaiopensource.validate.ValidationDriver;
import com.thaiopensource.validate.rng.CompactSchemaReader;

/**
 * Static helpers for XML: escaping, name repair, XPath (jaxen, with the node functions of
 * NodeFunctionContext), DOM editing, serializing, parsing and validating with Xerces (DTD, XML
 * Schema) and jing (RELAX NG), and XSLT chains on Xalan, Saxon 9 and Saxon 6.
 */
public class XMLTools {

  public XMLTools() {
  }

  // ------------------------------------------------------------------ escaping and names

  /** escapes &amp; &lt; &gt; for element content */
  public static String makePCDATA_XML(String text) {
    // text must not be null. Quotes are left alone, which is enough outside attributes.
    StringBuilder result = new StringBuilder(text.length() + 16);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': result.append("&amp;"); break;
        case '<': result.append("&lt;"); break;
        case '>': result.append("&gt;"); break;
        default: result.append(c);
      }
    }
    return result.toString();
  }

  /** like makePCDATA_XML, and also escapes both quote characters, for attribute values */
  public static String makePCDATAAttr_XML(String text) {
    // & is escaped first, so the entities added here are not escaped again.
    return makePCDATA_XML(text).replace("\"", "&quot;").replace("'", "&apos;");
  }

  /**
   * Turns any string into an XML name without colon: characters not allowed are replaced by '_',
   * and a '_' is put in front when the first character cannot start a name.
   */
  public static String makeValidXMLName(String name) {
    // Null and empty both give "_", which keeps every result a valid name.
    if (name == null || name.length() == 0) {
      return "_";
    }
    StringBuilder result = new StringBuilder(name.length() + 1);
    // The first character is tested twice: as name start here and as name character below. For
    // example "1a:b" gives "_1a_b", because a digit cannot start a name and the colon is not
    // allowed.
    if (!XMLChar.isNCNameStart(name.charAt(0))) {
      result.append('_');
    }
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      result.append(XMLChar.isNCName(c) ? c : '_');
    }
    return result.toString();
  }

  /** an ID value has the form of a name */
  public static String makeValidXML_ID(String name) {
    return makeValidXMLName(name);
  }

  // ------------------------------------------------------------------ XPath

  /** evaluates an XPath on a DOM node; is-same-node(), current() etc. are available */
  public static List evaluateXPathDOM(NamespaceManager namespaces, Node context, String xpath) {
    try {
      DOMXPath path = new DOMXPath(xpath);
      // A malformed expression becomes an IllegalArgumentException carrying the XPath text.
      return evaluateXPathCustom(null, namespaces, path, context);
    } catch (JaxenException e) {
      throw new IllegalArgumentException("XPath '" + xpath + "': " + e.getMessage(), e);
    }
  }

  public static List evaluateXPathCustom(XMLProcessingConfiguration config, NamespaceManager namespaces,
                                         BaseXPath xpath, Node context) throws JaxenException {
    // Without namespaces, prefixed names in the XPath cannot be resolved.
    if (namespaces != null) {
      xpath.setNamespaceContext(namespaces);
    }
    // The node functions are bound to this context node, so a compiled xpath takes the context of
    // its latest call.
    xpath.setFunctionContext(new NodeFunctionContext(context));
    return xpath.selectNodes(context);
  }

  // ------------------------------------------------------------------ DOM editing

  /** moves all children of source to the end of target */
  public static void appendChildren(Node target, Node source) {
    moveChildren(source, target);
  }

  /** moves all children of from to the end of to */
  public static void moveChildren(Node from, Node to) {
    // appendChild takes the node out of its old parent first, so the first child changes on each
    // pass and the loop ends.
    while (from.getFirstChild() != null) {
      to.appendChild(from.getFirstChild());
    }
  }

  public static void removeChildren(Node node) {
    while (node.getFirstChild() != null) {
      node.removeChild(node.getFirstChild());
    }
  }

  /** removes the node but keeps its children in its place */
  public static void removeNodeOnly(Node node) {
    // node must have a parent. Children are moved in order in front of it, so their order is kept.
    Node parent = node.getParentNode();
    while (node.getFirstChild() != null) {
      parent.insertBefore(node.getFirstChild(), node);
    }
    parent.removeChild(node);
  }

  public static void removeNodeWithSubtree(Node node) {
    // node must have a parent.
    node.getParentNode().removeChild(node);
  }

  /** true if node lies below ancestor (a node is not its own descendant) */
  public static boolean isDescendantOf(Node node, Node ancestor) {
    // Starts at the parent, so a node is never its own descendant. A null ancestor gives false.
    for (Node n = node.getParentNode(); n != null; n = n.getParentNode()) {
      if (n == ancestor) {
        return true;
      }
    }
    return false;
  }

  /** true if node is an element whose name is in names */
  public static boolean matchNode(Node node, QualifiedNameList names) {
    if (names == null || node.getNodeType() != Node.ELEMENT_NODE) {
      return false;
    }
    String uri = node.getNamespaceURI();
    // Nodes made without namespace support have no local name, so the full node name is used.
    String local = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    for (int i = 0; i < names.size(); i++) {
      QualifiedName name = names.getQualifiedName(i);
      // An empty or null namespace in the list matches only elements without a namespace.
      boolean sameUri = name.getNamespaceUri() == null || name.getNamespaceUri().length() == 0
          ? uri == null || uri.length() == 0 : name.getNamespaceUri().equals(uri);
      if (sameUri && local.equals(name.getLocalName())) {
        return true;
      }
    }
    return false;
  }

  public static String collectTextNodesContent(Node node) {
    return collectTextNodesContent(node, null);
  }

  /** the text of all text nodes below node (none for null), skipping the subtrees of elements named in excluded */
  public static String collectTextNodesContent(Node node, QualifiedNameList excluded) {
    StringBuilder result = new StringBuilder();
    collectText(node, excluded, false, result);
    return result.toString();
  }

  /**
   * Like collectTextNodesContent, but an empty element (one without children) adds its tag, e.g.
   * "&lt;image/&gt;", so content made only of empty elements still counts.
   */
  public static String collectTextNodesContentAndEmpties(Node node, QualifiedNameList excluded) {
    StringBuilder result = new StringBuilder();
    collectText(node, excluded, true, result);
    return result.toString();
  }

  private static void collectText(Node node, QualifiedNameList excluded, boolean empties, StringBuilder result) {
    if (node == null) {
      return;
    }
    // Entity references and documents are walked into. Comments, processing instructions and
    // attributes add nothing.
    switch (node.getNodeType()) {
      case Node.TEXT_NODE:
      case Node.CDATA_SECTION_NODE:
        result.append(node.getNodeValue());
        return;
      case Node.ELEMENT_NODE:
        if (matchNode(node, excluded)) {
          return;
        }
        // With empties, the tag uses the full node name, prefix included.
        if (empties && node.getFirstChild() == null) {
          result.append('<').append(node.getNodeName()).append("/>");
          return;
        }
        break;
      case Node.DOCUMENT_NODE:
      case Node.DOCUMENT_FRAGMENT_NODE:
      case Node.ENTITY_REFERENCE_NODE:
        break;
      default:
        return;
    }
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      collectText(child, excluded, empties, result);
    }
  }

  public static Element findNamedAncestor(QualifiedName name, Element element) {
    // Starts above the element. A document or missing parent gives null.
    Node parent = element.getParentNode();
    return parent instanceof Element ? findNamedAncestorOrSelf(name, (Element) parent) : null;
  }

  public static Element findNamedAncestorOrSelf(QualifiedName name, Element element) {
    QualifiedNameList names = new QualifiedNameList();
    names.add(name);
    for (Node n = element; n instanceof Element; n = n.getParentNode()) {
      if (matchNode(n, names)) {
        return (Element) n;
      }
    }
    return null;
  }

  /** the first text node below element (document order) whose text starts with prefix */
  public static Text findFirstTextNodeStartingWith(Element element, String prefix, QualifiedNameList skip) {
    // prefix must not be null. A text node is tried before the elements after it, so the first
    // match in document order wins. Elements matching skip are not searched.
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Text) {
        if (((Text) child).getData().startsWith(prefix)) {
          return (Text) child;
        }
      }
      else if (child instanceof Element && !matchNode(child, skip)) {
        Text found = findFirstTextNodeStartingWith((Element) child, prefix, skip);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** a path such as /document[1]/par[3]/text()[1] that locates the node in its document */
  public static String calcNodeLocationInfo(Node node) {
    if (node == null) {
      return "(unknown location)";
    }
    StringBuilder path = new StringBuilder();
    // The walk ends at the document. A detached node gives a path from its topmost ancestor.
    for (Node n = node; n != null && n.getNodeType() != Node.DOCUMENT_NODE; n = n.getParentNode()) {
      if (n.getNodeType() == Node.ATTRIBUTE_NODE) {
        path.insert(0, "/@" + n.getNodeName());
        // An attribute step is followed by the path of its owner element. Without an owner the
        // path is just "/@name".
        n = ((org.w3c.dom.Attr) n).getOwnerElement();
        if (n == null) {
          break;
        }
      }
      String step = n.getNodeType() == Node.ELEMENT_NODE ? n.getNodeName()
          : n.getNodeType() == Node.TEXT_NODE ? "text()" : n.getNodeName();
      int index = 1;
      for (Node s = n.getPreviousSibling(); s != null; s = s.getPreviousSibling()) {
        // A text node's name is "#text", so only text nodes count for text()[n]. For example an
        // element with two earlier siblings of the same name gets [3].
        if (s.getNodeType() == n.getNodeType() && s.getNodeName().equals(n.getNodeName())) {
          index++;
        }
      }
      path.insert(0, "/" + step + "[" + index + "]");
    }
    return path.toString();
  }

  /** parses the source and inserts its content relative to reference (see DOMCreatorHandler) */
  public static void insertFragmentFromSource(DOMCreatorHandler.BuildingMode mode, Node reference,
                                              InputProxy source, NamespaceManager namespaces) throws Exception {
    parseSAX(new XMLProcessingConfiguration(new DOMCreatorHandler(namespaces, mode, reference)), source);
  }

  // ------------------------------------------------------------------ serializing

  public static String serializeNodeToString(Node node, boolean indent) {
    StringWriter writer = new StringWriter();
    try {
      serializeNode(node, indent, writer);
    } catch (Exception e) {
      // Errors are returned as text and never thrown.
      return "(" + node + ": " + e.getMessage() + ")";
    }
    return writer.toString();
  }

  /** writes the node (without XML declaration) to the writer */
  public static void serializeNode(Node node, boolean indent, Writer writer) throws Exception {
    Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
    // No declaration, so the text can be put inside other XML.
    t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
    t.transform(new DOMSource(node), new StreamResult(writer));
  }

  /** writes the whole document as UTF-8 XML to the output and closes it */
  public static void serializeInternalDOM(Document document, OutputProxy out) throws Exception {
    try {
      Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
      t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      t.transform(new DOMSource(document), toResult(out));
    } finally {
      // out is closed even when the transform fails.
      out.close();
    }
  }

  private static Result toResult(OutputProxy out) throws Exception {
    // The byte stream is preferred, so the transformer encodes the output. The character stream is
    // only used when there is none.
    OutputStream bytes = out.getByteStream(true);
    StreamResult result = bytes != null ? new StreamResult(bytes) : new StreamResult(out.getCharacterStream(true));
    // The system id lets the transformer resolve relative output references.
    result.setSystemId(out.getSystemId());
    return result;
  }

  // ------------------------------------------------------------------ parsing and validating

  /**
   * A namespace-aware Xerces reader with the features, properties, entity resolver and error
   * handler of the configuration; withHandlers also sets its content, DTD and lexical handlers.
   */
  private static XMLReader createReader(XMLProcessingConfiguration config, boolean withHandlers) throws SAXException {
    XMLReader reader = new org.apache.xerces.parsers.SAXParser();
    // Set before the configuration's features, so a configuration can turn it off.
    reader.setFeature("http://xml.org/sax/features/namespaces", true);
    if (config == null) {
      return reader;
    }
    // Any feature value is read through its text, so Boolean.TRUE and "true" both enable it and
    // every other value disables it.
    for (Iterator it = config.getFeatures().entrySet().iterator(); it.hasNext();) {
      Map.Entry feature = (Map.Entry) it.next();
      reader.setFeature((String) feature.getKey(), Boolean.valueOf(String.valueOf(feature.getValue())));
    }
    for (Iterator it = config.getProperties().entrySet().iterator(); it.hasNext();) {
      Map.Entry property = (Map.Entry) it.next();
      reader.setProperty((String) property.getKey(), property.getValue());
    }
    if (config.getEntityResolver() != null) {
      reader.setEntityResolver(config.getEntityResolver());
    }
    if (config.getErrorHandler() != null) {
      reader.setErrorHandler(config.getErrorHandler());
    }
    // Without handlers, the caller sets its own content handler, as the XSLT chain does.
    if (withHandlers) {
      if (config.getContentHandler() != null) {
        reader.setContentHandler(config.getContentHandler());
      }
      if (config.getDtdHandler() != null) {
        reader.setDTDHandler(config.getDtdHandler());
      }
      if (config.getLexicalHandler() != null) {
        // Set after the configuration's properties, so it wins over a lexical-handler property
        // there.
        reader.setProperty("http://xml.org/sax/properties/lexical-handler", config.getLexicalHandler());
      }
    }
    return reader;
  }

  /** parses the input, sending the events to the handlers of the configuration */
  public static void parseSAX(XMLProcessingConfiguration config, InputProxy input) throws Exception {
    createReader(config, true).parse(input);
  }

  public static Document parseDOM(XMLProcessingConfiguration config, InputProxy input) throws Exception {
    DocumentBuilderFactory factory = new org.apache.xerces.jaxp.DocumentBuilderFactoryImpl();
    configureXercesDocumentBuilderFactory(factory, config);
    DocumentBuilder builder = factory.newDocumentBuilder();
    configureXercesDocumentBuilder(builder, config);
    return builder.parse(input);
  }

  public static void configureXercesDocumentBuilderFactory(DocumentBuilderFactory factory,
                                                           XMLProcessingConfiguration config) throws ParserConfigurationException {
    // Set before the features, so a configuration can change it. Properties become factory
    // attributes.
    factory.setNamespaceAware(true);
    for (Iterator it = config.getFeatures().entrySet().iterator(); it.hasNext();) {
      Map.Entry feature = (Map.Entry) it.next();
      factory.setFeature((String) feature.getKey(), Boolean.valueOf(String.valueOf(feature.getValue())));
    }
    for (Iterator it = config.getProperties().entrySet().iterator(); it.hasNext();) {
      Map.Entry property = (Map.Entry) it.next();
      factory.setAttribute((String) property.getKey(), property.getValue());
    }
  }

  public static void configureXercesDocumentBuilder(DocumentBuilder builder, XMLProcessingConfiguration config) {
    if (config.getEntityResolver() != null) {
      builder.setEntityResolver(config.getEntityResolver());
    }
    if (config.getErrorHandler() != null) {
      builder.setErrorHandler(config.getErrorHandler());
    }
  }

  /** parses without validation; problems go to the error handler, a fatal one is thrown */
  public static void checkWellformedness(XMLProcessingConfiguration config, InputProxy input) throws Exception {
    // The feature stays set in config after the call.
    config.setFeature("http://xml.org/sax/features/validation", Boolean.FALSE);
    parseSAX(config, input);
  }

  /** validates against the document's DTD (or the external subset the entity resolver forces) */
  public static void validateAgainstDTD(XMLProcessingConfiguration config, InputProxy input) throws Exception {
    // The feature stays set in config after the call.
    config.setFeature("http://xml.org/sax/features/validation", Boolean.TRUE);
    parseSAX(config, input);
  }

  /** validates against the XML Schema(s) the document names (xsi:schemaLocation) */
  public static void validateAgainstXMLSchema(XMLProcessingConfiguration config, InputProxy input) throws Exception {
    // Both features stay set in config after the call.
    config.setFeature("http://xml.org/sax/features/validation", Boolean.TRUE);
    config.setFeature("http://apache.org/xml/features/validation/schema", Boolean.TRUE);
    parseSAX(config, input);
  }

  /**
   * Validates the document against a RELAX NG schema (XML or compact syntax); problems go to the
   * configuration's error handler. A schema that cannot be loaded throws.
   */
  public static boolean validateAgainstRelaxNG(XMLProcessingConfiguration config, InputProxy document,
                                               InputProxy schema, boolean compact) throws Exception {
    PropertyMapBuilder properties = new PropertyMapBuilder();
    if (config.getErrorHandler() != null) {
      properties.put(ValidateProperty.ERROR_HANDLER, config.getErrorHandler());
    }
    if (config.getEntityResolver() != null) {
      properties.put(ValidateProperty.ENTITY_RESOLVER, config.getEntityResolver());
    }
    // The compact reader is used only when compact is true. Otherwise the XML syntax is expected.
    ValidationDriver driver = compact
        ? new ValidationDriver(properties.toPropertyMap(), CompactSchemaReader.getInstance())
        : new ValidationDriver(properties.toPropertyMap());
    if (!driver.loadSchema(schema)) {
      throw new SAXException("cannot load RELAX NG schema " + schema);
    }
    // False when the document is invalid. The details go to the error handler.
    return driver.validate(document);
  }

  // ------------------------------------------------------------------ XSLT

  /**
   * Runs the input through the stylesheets in order, each result feeding the next; the last one
   * writes to out. Every sheet gets its parameters and the configuration's resolvers and error
   * listener; setup adjusts each engine's transformer.
   */
  private static void chain(SAXTransformerFactory factory, XMLProcessingConfiguration config, InputProxy in,
                            OutputProxy out, ArrayList sheets, Consumer<Transformer> setup) throws Exception {
    // On the factory the resolver and listener act while stylesheets load. On each transformer
    // below they act during the run.
    if (config.getUriResolver() != null) {
      factory.setURIResolver(config.getUriResolver());
    }
    if (config.getErrorListener() != null) {
      factory.setErrorListener(config.getErrorListener());
    }
    TransformerHandler first = null;
    TransformerHandler previous = null;
    for (Object o : sheets) {
      StylesheetSource sheet = (StylesheetSource) o;
      // A sheet's own configuration is used only to read that sheet. The input is read with
      // config.
      XMLProcessingConfiguration sheetConfig = sheet.getConfiguration() != null ? sheet.getConfiguration() : config;
      Templates templates = factory.newTemplates(new SAXSource(createReader(sheetConfig, false), sheet.getInput()));
      TransformerHandler handler = factory.newTransformerHandler(templates);
      Transformer transformer = handler.getTransformer();
      for (Iterator it = sheet.getParameters().entrySet().iterator(); it.hasNext();) {
        Map.Entry parameter = (Map.Entry) it.next();
        // Parameters with null values are skipped and not set.
        if (parameter.getValue() != null) {
          transformer.setParameter(parameter.getKey().toString(), parameter.getValue());
        }
      }
      if (config.getUriResolver() != null) {
        transformer.setURIResolver(config.getUriResolver());
      }
      if (config.getErrorListener() != null) {
        transformer.setErrorListener(config.getErrorListener());
      }
      // Runs after the common settings, so engine code can override them.
      setup.accept(transformer);
      if (previous == null) {
        first = handler;
      } else {
        // The lexical handler lets comments and CDATA reach the next sheet.
        SAXResult next = new SAXResult(handler);
        next.setLexicalHandler(handler);
        previous.setResult(next);
      }
      previous = handler;
    }
    if (previous == null) {
      // no sheet: the input is copied unchanged
      first = previous = factory.newTransformerHandler();
    }
    // Set after the loop, because only then is the last handler known.
    previous.setResult(toResult(out));
    XMLReader reader = createReader(config, false);
    reader.setContentHandler(first);
    reader.setDTDHandler(first);
    // Comments and CDATA reach the first sheet only through this property.
    reader.setProperty("http://xml.org/sax/properties/lexical-handler", first);
    reader.parse(in);
  }

  public static void chainXalan(XMLProcessingConfiguration config, InputProxy in, OutputProxy out,
                                ArrayList sheets) throws Exception {
    chain(new org.apache.xalan.processor.TransformerFactoryImpl(), config, in, out, sheets, t -> { });
  }

  /** Saxon 9: xsl:message goes to XsltMessageReporter, unique result names to UniqueOutputResolver */
  public static void chainSaxon9B(XMLProcessingConfiguration config, InputProxy in, OutputProxy out,
                                  ArrayList sheets) throws Exception {
    net.sf.saxon.TransformerFactoryImpl factory = new net.sf.saxon.TransformerFactoryImpl();
    factory.getConfiguration().setMessageEmitterClass(XsltMessageReporter.class.getName());
    // one resolver per run, so the files written by an earlier run can be written again
    UniqueOutputResolver resolver = new UniqueOutputResolver();
    chain(factory, config, in, out, sheets,
        t -> ((net.sf.saxon.Controller) t).setOutputURIResolver(resolver));
  }

  /** Saxon 6: xsl:message goes to LoggingMessageEmitter */
  public static void chainSaxon6(XMLProcessingConfiguration config, InputProxy in, OutputProxy out,
                                 ArrayList sheets) throws Exception {
    chain(new com.icl.saxon.TransformerFactoryImpl(), config, in, out, sheets,
        t -> ((com.icl.saxon.Controller) t).setMessageEmitter(new LoggingMessageEmitter()));
  }

  /** version of the engine named "xalan", "saxon" (Saxon 9) or "saxon6" */
  public static String getXSLTProcessorVersionString(String engine) {
    // Any other name, "xalan" included, reports Xalan. A null engine throws.
    if (engine.equalsIgnoreCase("saxon")) {
      return net.sf.saxon.Version.getProductTitle();
    }
    if (engine.equalsIgnoreCase("saxon6")) {
      return com.icl.saxon.Version.getProductName();
    }
    return org.apache.xalan.Version.getVersion();
  }
}
