/*
 * Wraps one DOM node of the document being converted, together with the owning component and the
 * UPL runner, and offers the operations a UPL program runs against that node: type tests,
 * attribute and CSS lookups, variable stores in several scopes, markers, regex-driven markup
 * grouping, tree edits, XPath evaluation, file system actions and nested module runs. Many set
 * operations evaluate an XPath expression or walk the tree, then build a fresh Context for each
 * selected node, so that per-node methods can be reused. Per-node formatting state lives in XNode
 * objects fetched through the pipeline document. getFormatState builds missing states top-down
 * from the nearest ancestor that has one, and clearNodeStates discards them after tree edits so
 * that they are rebuilt. Two stacks, one of location tokens and one of integers, are kept for the
 * evaluator.
 */
package de.lanrovia.upcast.upl.util;

import de.lanrovia.common.Constants;
import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.upcast.modules.impl.util.FormatState;
import de.lanrovia.upcast.modules.impl.util.SplitRule;
import de.lanrovia.upcast.modules.impl.util.XMLExporterBase;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.upcast.treeprocess.LangOptimizer;
import de.lanrovia.upcast.upl.parser.EncodingDetector;
import de.lanrovia.upcast.upl.parser.Token;
import de.lanrovia.upcast.upl.prg.AbstractUplException;
import de.lanrovia.upcast.upl.prg.Arguments;
import de.lanrovia.upcast.upl.prg.Definitions;
import de.lanrovia.upcast.upl.prg.FunctionCall;
import de.lanrovia.upcast.upl.prg.Prg;
import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.prg.ValuePrg;
import de.lanrovia.upcast.upl.prg.VariableDefinition;
import de.lanrovia.upcast.upl.val.UPLBool;
import de.lanrovia.upcast.upl.val.UPLColor;
import de.lanrovia.upcast.upl.val.UPLId;
import de.lanrovia.upcast.upl.val.UPLList;
import de.lanrovia.upcast.upl.val.UPLNull;
import de.lanrovia.upcast.upl.val.UPLNumeric;
import de.lanrovia.upcast.upl.val.UPLString;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLValueException;
import de.lanrovia.upcast.util.paint.PaintState;
import de.lanrovia.upcast.util.namespace.NamespaceManager;
import de.lanrovia.upcast.util.namespace.QualifiedName;
import de.lanrovia.upcast.util.variable.VariableExpression;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;
import de.lanrovia.upcast.util.variable.resolver.DefaultResolver;
import de.lanrovia.util.CustomURLEncoder;
import de.lanrovia.util.IntBox;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.markup.DOMCreatorHandler;
import de.lanrovia.util.markup.XMLProcessingConfiguration;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.markup.XNode;
import de.lanrovia.util.style.CSSProperties;
import de.lanrovia.util.style.val.CSSAbsLengthValue;
import de.lanrovia.util.style.val.CSSColorValue;
import de.lanrovia.util.style.val.CSSValue;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * Some edits, such as wrapInElement, replace the node held here, so callers must read
 * getContextNode again after such calls instead of keeping the old node.
 */
public class Context
{
  /**
   * Mutable cursor shared by the recursive collectStyleGroups calls. runningOffset counts the
   * characters of every text node seen so far in document order. groupState is -1 before the first
   * text node, then 1 or 0 for whether the current group matched. groupNode is the start node that
   * owns the current group.
   */
  class GroupState
  {
    public int runningOffset = 0;
    public int groupStartOffset = 0;
    public int groupState = -1;
    public Node groupNode;
  }

  /**
   * Node that every operation acts on. toString copes with null and the constructor skips state
   * building for it; the other accessors assume a node.
   */
  private Node contextNode = null;
  private ComponentCore component = null;
  private boolean enabled = true;
  /**
   * Source locations pushed by the evaluator. setNodeAttribute reads the top entry for its error
   * messages, and peek or pop on an empty Stack throws EmptyStackException.
   */
  private Stack<Token> locationStack = null;
  private Stack<Integer> integerStack = null;
  /**
   * Passed on to the Contexts created for siblings and regex groups. Helper contexts built for
   * XPath-selected nodes, ancestors and text nodes are created as outer.
   */
  private boolean outerScope = true;
  private UPLRunner runner = null;

  public Context( Node contextNode, ComponentCore component, UPLRunner runner, boolean isOuterContext )
  {
    this.outerScope = isOuterContext;
    this.contextNode = contextNode;
    this.component = component;
    this.runner = runner;
    // Building the format state here gives the node and every ancestor that lacks one a
    // FormatState before any CSS query runs; a null node gets none.
    if( this.contextNode != null )
    {
      getFormatState( this.contextNode );
    }
    locationStack = new Stack<Token>();
    integerStack = new Stack<Integer>();
  }

  public final boolean isEnabled()
  {
    return enabled;
  }

  public final void setEnabled( boolean enable )
  {
    this.enabled = enable;
  }

  /**
   * Looks up the node's XNode through the pipeline document. Any Throwable, errors included, is
   * reported as message -157 and answered with a new XNode built from the pipeline, so callers
   * never receive null.
   */
  private XNode getXNode( Node node )
  {
    try
    {
      return getComponent().getPipeline().getUpcastDocument().getXNode( node );
    }
    catch ( Throwable t )
    {
      getComponent().issueMessage( -157,
                                   new Object[]{ t.toString() } );
      return new XNode( getComponent().getPipeline() );
    }
  }

  /**
   * Non-elements answer false. Otherwise the element's qualified name is built and tested against
   * the given name, so wildcard rules are those of QualifiedName.matchesPattern.
   */
  public boolean isNamespace( QualifiedName name ) throws UplException
  {
    if( !isElement() )
    {
      return false;
    }
    return ( new QualifiedName( (Element)contextNode ).matchesPattern( name ) );
  }

  /**
   * These tests check the DOM interface of the node, so a CDATA section also counts as text,
   * because CDATASection extends Text.
   */
  public boolean isElement() throws UplException
  {
    return ( contextNode instanceof Element );
  }

  public boolean isText() throws UplException
  {
    return ( contextNode instanceof Text );
  }

  public boolean isProcessingInstruction() throws UplException
  {
    return ( contextNode instanceof ProcessingInstruction );
  }

  public boolean isComment() throws UplException
  {
    return ( contextNode instanceof Comment );
  }

  // replaces the context element by a new element with the given name; children, node state and attributes are moved over
  public UPLValue wrapInElement( QualifiedName name ) throws UplException
  {
    // Only elements can be rewrapped; other nodes get false and the tree stays unchanged.
    if( !isElement() )
    {
      return new UPLBool( false );
    }
    Element current = (Element)contextNode;
    // The new element takes its namespace URI, prefix and local name from the given name, not from
    // the old element.
    Element newContextNode = getDocument().createNamespacedElement( name.getNamespaceUri(),name.getPrefix(),name.getLocalName() );
    XMLTools.appendChildren( newContextNode,
                             current );
    // copy the XNode state from the old context node to the new one
    getXNode( newContextNode ).copyFrom( getXNode( current ) );
    // add all old attributes to the new node
    NamedNodeMap attributes = current.getAttributes();
    // Attributes are copied by namespace URI and local name; prefixes are left to
    // setNamespacedAttribute.
    for( int i = 0; i < attributes.getLength(); i++ )
    {
      getDocument().setNamespacedAttribute( newContextNode ,
                             attributes.item( i ).getNamespaceURI(),
                             attributes.item( i ).getLocalName(),
                             attributes.item( i ).getNodeValue() );
    }
    // The old element must have a parent here; for the document root or a detached element
    // getParentNode returns something that cannot take the swap.
    current.getParentNode().replaceChild( newContextNode , current );
    // From here on, every call on this Context acts on the new element.
    contextNode = newContextNode;
    return new UPLBool( true );
  }

  /**
   * Namespaced nodes get the prefix that the manager maps to their URI, for example an element in
   * a namespace bound to h gives h:table. Nodes without a namespace use their local name. Nodes
   * without a local name, such as DOM Level 1 elements, fall back to the DOM node name, for
   * example #text.
   */
  public String getQualifiedNodeName( NamespaceManager manager )
  {
    String ns = contextNode.getNamespaceURI();
    String name = contextNode.getLocalName();
    if( ns != null )
    {
      return manager.findPrefix( ns ) + ":" + name;
    }
    else if( name != null )
    {
      return name;
    }
    else
    {
      return contextNode.getNodeName();
    }
  }

  public String getNodeName()
  {
    return contextNode.getNodeName();
  }

  public CSSValue getCssAttribute( QualifiedName name ) throws UplException
  {
    // first look at the real XML attribute set and if this does not exist then
    // look at the CSS styles which can be applied to this object
    try
    {
      // The cast throws for non-element nodes; the empty catch then lets the CSS namespace lookups
      // below run instead.
      if( ( (Element)contextNode ).hasAttributeNS( name.getNamespaceUri(), name.getLocalName() ) )
      {
        // A real attribute always wins, whatever its namespace, and its text is returned as a CSS
        // string value.
        return CSSValue.createString( ( (Element)contextNode ).getAttributeNS( name.getNamespaceUri(), name.getLocalName() ) );
      }
    }
    catch( Exception e )
    {}
    // The namespace picks the CSS source. The css namespace reads the node style, then the
    // combined CSS. cssoverride reads only the node style, and cssclass reads only the paragraph
    // CSS map.
    if( name.getNamespaceUri() != null &&
     name.getNamespaceUri().equals( "http://www.vendor.example/namespace/2006/upcast-css" ) )
    {
      String pName = name.getLocalName();
      // Names starting with ilx- get a leading dash before translation to a property id, so
      // ilx-foo is looked up as -ilx-foo.
      if( pName.startsWith( "ilx-" ) )
      {
        pName = "-" + pName;
      }
      return getCssValue( CSSProperties.translateToId( pName ) );
    }
    else if( name.getNamespaceUri() != null &&
     name.getNamespaceUri().equals( "http://www.vendor.example/namespace/2006/upcast-cssoverride" ) )
    {
      String pName = name.getLocalName();
      if( pName.startsWith( "ilx-" ) )
      {
        pName = "-" + pName;
      }
      return getCssOverrideValue( CSSProperties.translateToId( pName ) );
    }
    else if( name.getNamespaceUri() != null &&
     name.getNamespaceUri().equals( "http://www.vendor.example/namespace/2006/upcast-cssclass" ) )
    {
      String pName = name.getLocalName();
      if( pName.startsWith( "ilx-" ) )
      {
        pName = "-" + pName;
      }
      return getCssClassValue( CSSProperties.translateToId( pName ) );
    }
    // Null means there is neither a real attribute nor a recognized CSS namespace; callers treat
    // it as an absent attribute.
    return null;
  }

  /**
   * For a node other than the context node, a temporary Context is used so that the CSS lookups
   * read that node's format state. The CSS value type picks the UPL type. Strings stay strings and
   * colors become UPLColor from their RGB parts. Absolute lengths become numbers via
   * getAsAbsoluteLength(5), and every other type uses its CSS text.
   */
  private UPLValue getAttributeValue( Node node, QualifiedName name ) throws UplException
  {
    Context helperContext = this;
    if( node != null && node != getContextNode() )
    {
      helperContext = new Context( node, getComponent(), getRunner(), true );
    }
    CSSValue cssValue = helperContext.getCssAttribute( name );
    if( cssValue == null )
    {
      return null;
    }
    UPLValue result = null;
    switch( cssValue.getValueType() )
    {
      case CSSValue.STRING_VAL:
        {
          result = new UPLString( cssValue.getAsString() );
          break;
        }
      case CSSValue.COLOR_VAL:
        {
          CSSColorValue color = (CSSColorValue)cssValue;
          result = new UPLColor( color.red(), color.green(), color.blue() );
          break;
        }
      case CSSValue.ABSLENGTH_VAL:
        {
          CSSAbsLengthValue length = (CSSAbsLengthValue)cssValue;
          result = new UPLNumeric( length.getAsAbsoluteLength( 5 ), 1 );
          break;
        }
      default:
        {
          result = new UPLString( cssValue.toStringCSS() );
          break;
        }
    }
    return result;
  }

  public UPLValue getAttribute( NamespaceManager resolver, String expression, QualifiedName name ) throws UplException
  {
    // the XPath expression selecting the node is optional; without one the
    // context node itself is used
    Node targetNode = getContextNode();
    if( expression != null && expression.length() > 0 )
    {
      List nodeSet = evaluateXPath( resolver, expression );
      // An empty selection returns null, the same as a missing attribute.
      if( nodeSet.size() == 0 )
      {
        return null;
      }
      // More than one node is an error rather than silently taking the first.
      if( nodeSet.size() > 1 )
      {
        throw new UplException( "the XPath expression " + expression + " selects more than a single node: " + nodeSet.toString() );
      }
      // A result that is not a DOM Node, such as a number from an XPath function, makes this cast
      // throw.
      targetNode = (Node)nodeSet.get( 0 );
    }
    getComponent().getLogger().detail( "get-attr( \"" + expression,
     "\", " + name.toString() + "): processing "
     + ( targetNode != null ? targetNode.getNodeName() : "#null" ) );
    return getAttributeValue( targetNode, name );
  }

  public void hoistAttributes( NamespaceManager resolver, UPLId destinationType, UPLId destinationAttribute, UPLId destinationPseudo, UPLList mapping ) throws AbstractUplException
  {
    // All of the hoisting work is done by AttributeHoister, which gets this Context as its source
    // node along with the destination type, attribute, pseudo name and mapping list.
    AttributeHoister worker = new AttributeHoister( resolver, this, destinationType,
     destinationAttribute, destinationPseudo, mapping );
    worker.hoistAttributes();
  }

  /**
   * Unlike getCssAttribute, the CSS namespaces are tested before the real attribute. The css test
   * accepts either the paragraph style or the node style, cssclass reads the paragraph style and
   * cssoverride the node style.
   */
  public boolean hasCssAttribute( QualifiedName name ) throws UplException
  {
    String pName = name.getLocalName();
    // Same ilx- handling as in getCssAttribute: ilx-foo is looked up as -ilx-foo.
    if( pName.startsWith( "ilx-" ) )
    {
      pName = "-" + pName;
    }
    if( name.getNamespaceUri() != null &&
     name.getNamespaceUri().equals( "http://www.vendor.example/namespace/2006/upcast-css" ) )
    {
      return( getCssPropertyValue( CSSProperties.translateToId( pName ) ) != null
       || getCssStyleValue( CSSProperties.translateToId( pName ) ) != null );
    }
    else if( name.getNamespaceUri() != null &&
     name.getNamespaceUri().equals( "http://www.vendor.example/namespace/2006/upcast-cssclass" ) )
    {
      return( getCssPropertyValue( CSSProperties.translateToId( pName ) ) != null );
    }
    else if( name.getNamespaceUri() != null &&
     name.getNamespaceUri().equals( "http://www.vendor.example/namespace/2006/upcast-cssoverride" ) )
    {
      return( getCssStyleValue( CSSProperties.translateToId( pName ) ) != null );
    }
    // Names outside the CSS namespaces are answered by the real attribute; for a non-element
    // context the cast throws and the method answers false.
    try
    {
      return ( (Element)contextNode ).hasAttributeNS( name.getNamespaceUri(), name.getLocalName() );
    }
    catch( Exception e )
    {}
    return false;
  }

  /**
   * Node-level style first, then the combined CSS map keyed by property name; null when neither
   * holds the property.
   */
  private CSSValue getCssValue( int propertyId )
  {
    CSSValue result = null;
    result = getMarkupState().getNodeStyle().getCssValueFor( propertyId );
    if( result != null )
    {
      return result;
    }
    result = (CSSValue)getMarkupState().getCombinedCss().get( CSSProperties.translateToName( propertyId ) );
    return result;
  }

  private CSSValue getCssOverrideValue( int property )
  {
    return getMarkupState().getNodeStyle().getCssValueFor( property );
  }

  private CSSValue getCssStyleValue( int propertyId )
  {
    return getMarkupState().getNodeStyle().getCssValueFor( propertyId );
  }

  /**
   * Reads the paragraph CSS map by the property's name, unlike getCssPropertyValue, which asks the
   * paragraph style object by id.
   */
  private CSSValue getCssClassValue( int property )
  {
    return (CSSValue)getMarkupState().getParagraphCss().get( CSSProperties.translateToName( property ) );
  }

  private CSSValue getCssPropertyValue( int propertyId )
  {
    return getMarkupState().getParagraphStyle().getCssValueFor( propertyId );
  }

  /**
   * Treats a namespaced name as a realm variable. The namespace URI is mapped to a realm name, a
   * VariableExpression for the local name is resolved against the component's resolution context,
   * and the result is converted to a UPL value.
   */
  public UPLValue getVariableValue( QualifiedName name )
  {
    // sentinel object marking "no value found"
    Object notFound = new Object();
    Object variableContent = notFound;
    // Names without a namespace are never looked up and give null.
    if( name.getNamespaceUri() != null )
    {
      try
      {
        // An unknown namespace URI maps to a null realm name; whatever resolve then does, an error
        // flag or any exception ends as not found.
        String resultRealmName = Constants.kVarRealmNamespaceNameToRealmNameMapping.get( name.getNamespaceUri() );
        VariableExpression expr = new VariableExpression( resultRealmName, new HashMap(), name.getLocalName(), null );
        VariableSubstitutor subst = new VariableSubstitutor( new DefaultResolver(), getComponent().getLogger() );
        expr = subst.resolve( getComponent().createVariableResolutionContext(), expr );
        if( expr.hasError() )
        {
          variableContent = notFound;
        }
        else
        {
          variableContent = expr.getValue();
        }
      }
      catch( Exception e )
      {
        variableContent = notFound;
      }
    }
    if( variableContent == notFound )
    {
      return null;
    }
    return ValueConverter.toUPLValue( variableContent );
  }

  /**
   * Lists names, not values. workflow, wf, pipeline and pl list the pipeline variables; module and
   * local list the component's preferences for an empty key. Any other scope gives an empty list.
   * Scope names are compared without case, and a null scope throws at the first comparison.
   */
  public UPLList getModuleList( String scope ) throws UplException
  {
    List modules = new ArrayList();
    if( scope.equalsIgnoreCase( "workflow" ) || scope.equalsIgnoreCase( "wf" ) ||
     scope.equalsIgnoreCase( "pipeline" ) || scope.equalsIgnoreCase( "pl" ) )
    {
      modules = getComponent().getPipeline().findVariables();
    }
    else if( scope.equalsIgnoreCase( "module" ) || scope.equalsIgnoreCase( "local" ) )
    {
      modules = getComponent().findPreferences( "" );
    }
    Arguments args = new Arguments();
    UPLList result = new UPLList( args );
    for( String moduleName : (List<String>)modules )
    {
      args.addArgument( new ValuePrg( new UPLString( moduleName ) ) );
    }
    // The list is built from ValuePrg argument programs, so it is evaluated once in this context
    // before it is returned.
    result.eval( this );
    return result;
  }

  /**
   * Writes into one of three realms chosen by the namespace: pipeline variables, module parameters
   * or JVM system properties. Pipeline and module values are converted to Java objects; system
   * properties take the string form. Any other namespace, including none, is rejected.
   */
  public void setRealmValue( QualifiedName name, UPLValue value ) throws UplException
  {
    if( name.getNamespaceUri() != null &&
     name.getNamespaceUri().equals( "http://www.vendor.example/namespace/upcast-realm/pipeline" ) )
    {
      if( getComponent() == null || getComponent().getPipeline() == null )
      {
        throw new UplException( "No pipeline variables available." );
      }
      getComponent().getPipeline().setPipelineVariable( name.getLocalName(), ValueConverter.toJavaObject( value ) );
    }
    else if( name.getNamespaceUri() != null &&
     name.getNamespaceUri().equals( "http://www.vendor.example/namespace/upcast-realm/module" ) )
    {
      // Any failure here, including a missing component, is reported as missing module variables.
      try
      {
        getComponent().setParameter( name.getLocalName(), ValueConverter.toJavaObject( value ) );
      }
      catch( Exception e )
      {
        throw new UplException( "No module variables available." );
      }
    }
    else if( name.getNamespaceUri() != null &&
     name.getNamespaceUri().equals( "http://www.vendor.example/namespace/upcast-realm/javaproperty" ) )
    {
      // System.setProperty throws on a null or empty key and when a security manager denies it;
      // each case becomes a UplException.
      try
      {
        System.setProperty( name.getLocalName(), value.getAsString() );
      }
      catch( Exception e )
      {
        throw new UplException( "Could not set javaproperty." );
      }
    }
    else
    {
      throw new UplException( "the realm " + name.getPrefix()
       + " (" + name.getNamespaceUri() + ") does not support setting values." );
    }
  }

  /**
   * Dispatches on the storage scope. Application, pipeline, module, server, session and request
   * each have their own store. A missing store throws rather than answering false, and LOCAL
   * variables are not served here.
   */
  public boolean existsStoredVariable( VariableDefinition.StorageType store, QualifiedName name ) throws UplException
  {
    switch( store )
    {
      case APPLICATION:
        if( getComponent().getAppObject() != null )
        {
          return getComponent().getAppObject().existsUPLVariable( name );
        }
        else
        {
          throw new UplException( "No application variables available." );
        }
      case PIPELINE:
        if( getComponent().getPipeline() != null )
        {
          return getComponent().getPipeline().existsUPLVariable( name );
        }
        else
        {
          throw new UplException( "No pipeline variables available." );
        }
      case MODULE:
        if( getComponent().getModule() != null )
        {
          return getComponent().getModule().existsUPLVariable( name );
        }
        else
        {
          throw new UplException( "No module variables available." );
        }
      // RUN goes to the root of the pipeline chain, so a nested pipeline sees the same run
      // variables as its outermost pipeline.
      case RUN:
        if( getComponent().getPipeline() != null )
        {
          return getComponent().getPipeline().getRootPipeline().existsUPLVariable( name );
        }
        else
        {
          throw new UplException( "No run variables available." );
        }
      case SERVER:
        if( getComponent().getServer() != null )
        {
          return getComponent().getServer().hasVariable( name );
        }
        else
        {
          throw new UplException( "No server variables available." );
        }
      case SESSION:
        if( getComponent().getSession() != null )
        {
          return getComponent().getSession().hasVariable( name );
        }
        else
        {
          throw new UplException( "No session variables available." );
        }
      case REQUEST:
        if( getComponent().getRequest() != null )
        {
          return getComponent().getRequest().hasVariable( name );
        }
        else
        {
          throw new UplException( "No request variables available." );
        }
      case LOCAL:
        {
          throw new UplException( "No local variables implemented." );
        }
      default:
        {
          throw new UplException( "Store type for variable not implemented." );
        }
    }
  }

  /**
   * Same scope dispatch as existsStoredVariable. Server stores answer through getVariableLevel,
   * session and request through getVariableInt, and the others through
   * getUPLVariableAssociatedType.
   */
  public int getStoredVariableType( VariableDefinition.StorageType store, QualifiedName name ) throws UplException
  {
    switch( store )
    {
      case APPLICATION:
        if( getComponent().getAppObject() != null )
        {
          return getComponent().getAppObject().getUPLVariableAssociatedType( name );
        }
        else
        {
          throw new UplException( "No application variables available." );
        }
      case PIPELINE:
        if( getComponent().getPipeline() != null )
        {
          return getComponent().getPipeline().getUPLVariableAssociatedType( name );
        }
        else
        {
          throw new UplException( "No pipeline variables available." );
        }
      case MODULE:
        if( getComponent().getModule() != null )
        {
          return getComponent().getModule().getUPLVariableAssociatedType( name );
        }
        else
        {
          throw new UplException( "No module variables available." );
        }
      case RUN:
        if( getComponent().getPipeline() != null )
        {
          return getComponent().getPipeline().getRootPipeline().getUPLVariableAssociatedType( name );
        }
        else
        {
          throw new UplException( "No run variables available." );
        }
      case SERVER:
        if( getComponent().getServer() != null )
        {
          return getComponent().getServer().getVariableLevel( name );
        }
        else
        {
          throw new UplException( "No server variables available." );
        }
      case SESSION:
        if( getComponent().getSession() != null )
        {
          return getComponent().getSession().getVariableInt( name );
        }
        else
        {
          throw new UplException( "No session variables available." );
        }
      case REQUEST:
        if( getComponent().getRequest() != null )
        {
          return getComponent().getRequest().getVariableInt( name );
        }
        else
        {
          throw new UplException( "No request variables available." );
        }
      case LOCAL:
        {
          throw new UplException( "No local variables implemented." );
        }
      default:
        {
          throw new UplException( "Store type for variable not implemented." );
        }
    }
  }

  /**
   * Same scope dispatch for writes; the type argument is passed unchanged to the chosen store, and
   * RUN writes into the root pipeline.
   */
  public void setStoredVariableValue( VariableDefinition.StorageType store, QualifiedName name, int type, UPLValue value ) throws UplException
  {
    switch( store )
    {
      case APPLICATION:
        if( getComponent().getAppObject() != null )
        {
          getComponent().getAppObject().setUPLVariableValue( name, type, value );
        }
        else
        {
          throw new UplException( "No application variables available." );
        }
        break;
      case PIPELINE:
        if( getComponent().getPipeline() != null )
        {
          getComponent().getPipeline().setUPLVariableValue( name, type, value );
        }
        else
        {
          throw new UplException( "No pipeline variables available." );
        }
        break;
      case MODULE:
        if( getComponent().getModule() != null )
        {
          getComponent().getModule().setUPLVariableValue( name, type, value );
        }
        else
        {
          throw new UplException( "No module variables available." );
        }
        break;
      case RUN:
        if( getComponent().getPipeline() != null )
        {
          getComponent().getPipeline().getRootPipeline().setUPLVariableValue( name, type, value );
        }
        else
        {
          throw new UplException( "No run variables available." );
        }
        break;
      case SERVER:
        if( getComponent().getServer() != null )
        {
          getComponent().getServer().setVariable( name, type, value );
        }
        else
        {
          throw new UplException( "No server variables available." );
        }
        break;
      case SESSION:
        if( getComponent().getSession() != null )
        {
          getComponent().getSession().setVariable( name, type, value );
        }
        else
        {
          throw new UplException( "No session variables available." );
        }
        break;
      case REQUEST:
        if( getComponent().getRequest() != null )
        {
          getComponent().getRequest().setVariable( name, type, value );
        }
        else
        {
          throw new UplException( "No request variables available." );
        }
        break;
      case LOCAL:
        {
          throw new UplException( "No local variables implemented." );
        }
      default:
        {
          throw new UplException( "Store type " + store.name() + " for variable " + name.getQualifiedName() + " not implemented." );
        }
    }
  }

  /**
   * Same scope dispatch for reads; what comes back for an unknown name is decided by the chosen
   * store.
   */
  public UPLValue getStoredVariableValue( VariableDefinition.StorageType store, QualifiedName name ) throws UplException
  {
    switch( store )
    {
      case APPLICATION:
        if( getComponent().getAppObject() != null )
        {
          return getComponent().getAppObject().getUPLVariableValue( name );
        }
        else
        {
          throw new UplException( "No application variables available." );
        }
      case PIPELINE:
        if( getComponent().getPipeline() != null )
        {
          return getComponent().getPipeline().getUPLVariableValue( name );
        }
        else
        {
          throw new UplException( "No pipeline variables available." );
        }
      case MODULE:
        if( getComponent().getModule() != null )
        {
          return getComponent().getModule().getUPLVariableValue( name );
        }
        else
        {
          throw new UplException( "No module variables available." );
        }
      case RUN:
        if( getComponent().getPipeline() != null )
        {
          return getComponent().getPipeline().getRootPipeline().getUPLVariableValue( name );
        }
        else
        {
          throw new UplException( "No run variables available." );
        }
      case SERVER:
        if( getComponent().getServer() != null )
        {
          return getComponent().getServer().getVariable( name );
        }
        else
        {
          throw new UplException( "No server variables available." );
        }
      case SESSION:
        if( getComponent().getSession() != null )
        {
          return getComponent().getSession().getVariable( name );
        }
        else
        {
          throw new UplException( "No session variables available." );
        }
      case REQUEST:
        if( getComponent().getRequest() != null )
        {
          return getComponent().getRequest().getVariable( name );
        }
        else
        {
          throw new UplException( "No request variables available." );
        }
      case LOCAL:
        {
          throw new UplException( "No local variables implemented." );
        }
      default:
        {
          throw new UplException( "Store type for variable not implemented." );
        }
    }
  }

  public UPLString getRuleMode()
  {
    return runner.getRuleMode();
  }

  /**
   * Outline level of the node's paragraph style plus one, so level 0 gives 1. Any exception, such
   * as a missing paragraph style, gives 0.
   */
  public int getPosition()
  {
    try
    {
      XNode xnode = getXNode( contextNode );
      return xnode.getParagraphStyle().getOutlineLevel() + 1;
    }
    catch( Exception e )
    {
      return 0;
    }
  }

  /**
   * Concatenated text below the context node; a failure while collecting yields an empty string
   * instead of an exception.
   */
  public String getTextContent2()
  {
    String textContents = "";
    try
    {
      textContents = XMLTools.collectTextNodesContent( contextNode, null );
    }
    catch( Exception e )
    {
    }
    return textContents;
  }

  public final Node getContextNode()
  {
    return contextNode;
  }

  // ratio of the text length for which the expression is true to the whole text length below the context node
  public double getMatchingTextRatio( Prg expr ) throws UPLValueException
  {
    // samples[0] sums the lengths of matching text nodes and samples[1] the lengths of all text
    // nodes.
    int[] samples = new int[2];
    samples[1] = 0;
    samples[0] = 0;
    sumMatchingTextLengths( contextNode, samples, expr );
    // Without any text the ratio is 0.0 instead of a division by zero.
    if( samples[1] == 0 )
    {
      return 0.0;
    }
    // Example: text nodes of 3 and 7 characters, where only the first matches, give 3 / 10 = 0.3.
    return (double)samples[0] / samples[1];
  }

  /**
   * Depth-first walk in which only element and text nodes count, so comments, processing
   * instructions and CDATA sections add nothing to either sum.
   */
  private void sumMatchingTextLengths( Node startNode, int[] samples, Prg expr ) throws UPLValueException
  {
    switch( startNode.getNodeType() )
    {
      case Node.ELEMENT_NODE:
        {
          boolean isEligible = true;
          if( isEligible )
          {
            NodeList children = startNode.getChildNodes();
            for( int i = 0; i < children.getLength(); i++ )
            {
              sumMatchingTextLengths( children.item( i ), samples, expr );
            }
          }
        }
        break;
      case Node.TEXT_NODE:
        {
          int length = ( (Text)startNode ).getData().length();
          // Each text node is evaluated in its own Context, so the expression sees that text node
          // as its context node.
          Context c = new Context( startNode, getComponent(), runner, true );
          samples[1] += length;
          UPLValue expressionResult = null;
          try
          {
            expressionResult = expr.evaluate( c );
          }
          catch( UplException e )
          {
            expressionResult = new UPLBool( false );
          }
          if( expressionResult.getEffectiveBooleanValue() )
          {
            samples[0] += length;
          }
        }
        break;
      default:
        {
        }
    }
  }

  /**
   * Returns MarkupRules whose offsets count characters over the text nodes below the context node
   * in document order. Each rule is labelled with matchValue or defaultValue and bound to its
   * start node.
   */
  public ArrayList<MarkupRule> collectContiguousStyleGroups( Prg startNodesExpression,
                                  Prg trueExpression,
                                  String matchValue,
                                  String defaultValue ) throws UplException
  {
    // first mark all element nodes for which the start expression is true;
    // the context node is always a start node
    HashMap textNodeToStartNodeMap = new HashMap();
    HashSet foundStartingUplNodes = new HashSet();
    // The context node is always a start node, so every text node below an element context finds
    // one while climbing.
    foundStartingUplNodes.add( getContextNode() );
    if( startNodesExpression != null )
    {
      // The start expression is evaluated on every node below and including the context node, text
      // nodes too, but only elements are kept.
      collectStartNodes( getContextNode(), startNodesExpression, foundStartingUplNodes );
    }
    // now map every text node below the context node to its nearest start node ancestor
    for( Text text : (List<Text>)XMLTools.evaluateXPathDOM( getDocument().getNamespaceManager(),
                                                getContextNode(),
                                                "descendant-or-self::text()" ) )
    {
      // The climb starts at the text node's parent, so the text node itself is never its own start
      // node.
      Node nodeCandidate = text.getParentNode();
      while( nodeCandidate != null )
      {
        if( foundStartingUplNodes.contains( nodeCandidate ) )
        {
          break;
        }
        nodeCandidate = nodeCandidate.getParentNode();
      }
      // without a start node the context node is used as fallback
      if( nodeCandidate == null )
      {
        // This is reached when the context node is itself a text node, because start nodes only
        // come from the context node and its descendants, which never lie above it.
        getComponent().getLogger().message( -161,
                                            "collectContigousStyleGroups(): no markup parent was found for text node with contents \""
                                             + text.getTextContent() + "\", using call context node as fallback" );
        textNodeToStartNodeMap.put( text, getContextNode() );
        continue;
      }
      textNodeToStartNodeMap.put( text, nodeCandidate );
    }
    // run over all text nodes in document order; whenever the value of the
    // trueExpression or the start node changes a new MarkupRule is started
    ArrayList groups = new ArrayList();
    GroupState groupState = new GroupState();
    collectStyleGroups( contextNode, groupState, groups, trueExpression, matchValue, defaultValue, textNodeToStartNodeMap );
    if( groups.size() > 0 )
    {
      // the last group ends with the end of the iterated text
      ( (MarkupRule)groups.get( groups.size() - 1 ) ).setEndOffset( groupState.runningOffset );
    }
    return groups;
  }

  /**
   * Evaluates the expression before checking the node type, so it must accept text, comment and
   * other non-element contexts; evaluation errors propagate to the caller.
   */
  private void collectStartNodes( Node startNode, Prg startNodesExpression, HashSet<Node> foundStartingUplNodes ) throws UplException
  {
    Context startNodeContext = new Context( startNode, getComponent(), getRunner(), true );
    NodeList children = startNode.getChildNodes();
    if( startNodesExpression.evaluate( startNodeContext ).getEffectiveBooleanValue() && startNode.getNodeType() == Node.ELEMENT_NODE )
    {
      foundStartingUplNodes.add( startNode );
    }
    for( int i = 0; i < children.getLength(); i++ )
    {
      collectStartNodes( children.item( i ), startNodesExpression, foundStartingUplNodes );
    }
  }

  /**
   * Extends the last MarkupRule while both the match result and the owning start node stay the
   * same, and opens a new rule otherwise. Example: texts 'ab' and 'cd' that match, then 'ef' that
   * does not, all under one start node, give one rule from 0 to 4 with content 'abcd' and a second
   * rule starting at 4. The caller then sets the second rule's end to 6.
   */
  private void collectStyleGroups( Node startNode,
                  GroupState groupState,
                  ArrayList<MarkupRule> results,
                  Prg trueExpression,
                  String matchValue,
                  String defaultValue,
                  HashMap<Text, Node> rawTextNodesWithContextNodes ) throws UplException
  {
    switch( startNode.getNodeType() )
    {
      case Node.ELEMENT_NODE:
        {
          boolean isEligible = true;
          if( isEligible )
          {
            NodeList children = startNode.getChildNodes();
            for( int i = 0; i < children.getLength(); i++ )
            {
              collectStyleGroups( children.item( i ),
                 groupState,
                 results,
                 trueExpression,
                 matchValue,
                 defaultValue,
                 rawTextNodesWithContextNodes );
            }
          }
        }
        break;
      case Node.TEXT_NODE:
        {
          int textLength = ( (Text)startNode ).getData().length();
          // Each text node is tested in its own Context, so the expression sees that text node as
          // its context.
          boolean matches = trueExpression.evaluate( new Context( startNode, getComponent(), runner, true ) ).getEffectiveBooleanValue();
          switch( groupState.groupState )
          {
            case -1:
              {
                // first text node: start the first group
                MarkupRule rule = new MarkupRule( groupState.runningOffset,
                                                  -1,
                                                  0,
                                                  ( matches ? matchValue : defaultValue ),
                                                  results.size(),
                                                  0,
                                                  ( (Text)startNode ).getData() );
                // The end of -1 is replaced by the next group's start or by the caller; the range
                // node lets later regex wrapping limit its scope to this start node.
                rule.setRangeNode( rawTextNodesWithContextNodes.get( startNode ) );
                results.add( rule );
                groupState.groupState = matches ? 1 : 0;
                groupState.groupStartOffset = groupState.runningOffset;
                groupState.groupNode = rawTextNodesWithContextNodes.get( startNode );
              }
              break;
            default:
              {
                // same state and same start node: extend the current group,
                // otherwise close it and start a new one
                if( ( matches ? 1 : 0 ) == groupState.groupState && groupState.groupNode == rawTextNodesWithContextNodes.get( startNode ) )
                {
                  results.get( results.size() - 1 ).appendContent( ( (Text)startNode ).getData() );
                  // This break only leaves the inner switch, so the running offset below still
                  // advances for the appended text.
                  break;
                }
                // The closing group ends where this text node begins, so groups tile the text
                // without gaps or overlaps.
                results.get( results.size() - 1 ).setEndOffset( groupState.runningOffset );
                MarkupRule rule = new MarkupRule( groupState.runningOffset,
                                                  -1,
                                                  0,
                                                  ( matches ? matchValue : defaultValue ),
                                                  results.size(),
                                                  0,
                                                  ( (Text)startNode ).getData() );
                rule.setRangeNode( rawTextNodesWithContextNodes.get( startNode ) );
                results.add( rule );
                groupState.groupState = ( matches ? 1 : 0 );
                groupState.groupNode = rawTextNodesWithContextNodes.get( startNode );
                groupState.groupStartOffset = groupState.runningOffset;
              }
          }
          // Advanced for every text node, matching or not, so rule offsets stay aligned with the
          // concatenated text.
          groupState.runningOffset += textLength;
        }
        break;
      default:
        {
        }
    }
  }

  // number of single-child list/item levels wrapped around a single par element
  public int countParagraphLevels()
  {
    int result = 0;
    Node currentNode = contextNode;
    // Only a par element that is the only child of its parent qualifies; anything else gives 0.
    if( currentNode.getNodeType() == Node.ELEMENT_NODE
     && UpcastDocument.getInternalNodeName( currentNode ).equals( "par" )
     && currentNode.getParentNode().getChildNodes().getLength() == 1 )
    {
      // Each round climbs one item and then one list. Both must be elements with those internal
      // names, and the list must have exactly one child, otherwise the result is 0, not the levels
      // counted so far.
      while( true )
      {
        try
        {
          Node parentNode = currentNode.getParentNode();
          if( parentNode.getNodeType() != Node.ELEMENT_NODE
           || !UpcastDocument.getInternalNodeName( parentNode ).equals( "item" ) )
          {
            return 0;
          }
          currentNode = parentNode.getParentNode();
          if( currentNode.getNodeType() != Node.ELEMENT_NODE
           || !UpcastDocument.getInternalNodeName( currentNode ).equals( "list" )
           || currentNode.getChildNodes().getLength() != 1 )
          {
            return 0;
          }
        }
        catch( Exception e )
        {
          // An exception, for example from a null parent at the top of the tree, also gives 0.
          return 0;
        }
        result += 1;
        // Counting stops with the levels found once the list has no parent or its parent is
        // neither item nor list. Example: par in item in list in body gives 1; par in item in list
        // in item in list in body gives 2.
        if( currentNode.getParentNode() == null )
        {
          return result;
        }
        if( !UpcastDocument.getInternalNodeName( currentNode.getParentNode() ).equals( "item" )
         && !UpcastDocument.getInternalNodeName( currentNode.getParentNode() ).equals( "list" ) )
        {
          return result;
        }
      }
    }
    return result;
  }

  /**
   * Turns regex match ranges, given as MarkupRules with character offsets into the concatenated
   * text below the context node, into elements in four passes. First it splits text nodes at every
   * range start and end, then it finds each range's end node. Third, it wraps each range in a new
   * group element by splitting the ancestor branches, and fourth it applies each rule's action.
   * Rules of action type 1 are skipped in every pass.
   */
  public void applyMarkupRegexGroups( NamespaceManager manager, ArrayList matches, Token sourceToken, Definitions regexActionIntern ) throws UplException
  {
    ArrayList groupElements = new ArrayList();
    // Offset of firstTextChild within the concatenated text; pass one moves it forward only, so
    // rules must arrive in ascending start order.
    int nodeStartOffset = 0;
    // End offset computed for the last range processed; passes one and two fall back to it when no
    // further text node exists.
    int actualEndOffset = 0;
    // The first text node below the context node; without any text there is nothing to mark and
    // the matches are left untouched.
    List rawNodeResults = XMLTools.evaluateXPathDOM( getDocument().getNamespaceManager(),
                                                     contextNode,
                                                     "descendant-or-self::text()[position()=1]" );
    if( rawNodeResults.size() == 0 )
    {
      return;
    }
    Text firstTextChild = (Text)rawNodeResults.get( 0 );
    // FIRST: split the text nodes so that every match range starts and ends at a text node boundary
    for( int i = 0; i < matches.size(); i++ )
    {
      MarkupRule actualRule = (MarkupRule)matches.get( i );
      if( actualRule.getActionType() == 1 )
      {
        continue;
      }
      int actualGroupStart;
      while( true )
      {
        int nodeEndOffset = nodeStartOffset + firstTextChild.getLength();
        // An empty range (start equals end) lying inside this node is split so that a node begins
        // exactly at the start. Example: node 'hello' at offset 10 with an empty range at 12
        // becomes 'he' and 'llo', and 'llo' is the from-node.
        if( actualRule.getStartOffset() == actualRule.getEndOffset()
         && actualRule.getStartOffset() >= nodeStartOffset
         && actualRule.getStartOffset() < nodeEndOffset )
        {
          if( actualRule.getStartOffset() != nodeStartOffset && firstTextChild.getLength() != 0 )
          {
            // splitText keeps the first part in the old node and returns the remainder, which now
            // begins at the range start.
            firstTextChild = firstTextChild.splitText( actualRule.getStartOffset() - nodeStartOffset );
            actualGroupStart = actualRule.getStartOffset();
            actualEndOffset = actualGroupStart + firstTextChild.getLength();
            actualRule.setFromNode( firstTextChild );
          }
          else
          {
            actualRule.setFromNode( firstTextChild );
            actualGroupStart = actualRule.getStartOffset();
            actualEndOffset = actualGroupStart + firstTextChild.getLength();
          }
          break;
        }
        // A non-empty range starting inside this node gets the same split; a start exactly at the
        // node start needs none.
        if( actualRule.getStartOffset() >= nodeStartOffset
            && actualRule.getStartOffset() < nodeEndOffset )
        {
          if( actualRule.getStartOffset() != nodeStartOffset )
          {
            firstTextChild = firstTextChild.splitText( actualRule.getStartOffset() - nodeStartOffset );
            actualGroupStart = actualRule.getStartOffset();
            actualEndOffset = actualGroupStart + firstTextChild.getLength();
            actualRule.setFromNode( firstTextChild );
          }
          else
          {
            actualRule.setFromNode( firstTextChild );
            actualGroupStart = actualRule.getStartOffset();
            actualEndOffset = actualGroupStart + firstTextChild.getLength();
          }
          break;
        }
        // the start lies further on: continue with the next text node below the context node
        rawNodeResults = XMLTools.evaluateXPathDOM( getDocument().getNamespaceManager(),
                                                    firstTextChild,
                                                    "following::text()[position()=1]" );
        // Only text still below the context node counts; leaving its subtree ends the search.
        if( rawNodeResults.size() != 0
         && XMLTools.isDescendantOf( (Node)rawNodeResults.get( 0 ), getContextNode() ) )
        {
          firstTextChild = (Text)rawNodeResults.get( 0 );
          nodeStartOffset = nodeEndOffset;
          continue;
        }
        // no further text node: only a range starting right at the end is acceptable
        if( actualRule.getStartOffset() != nodeEndOffset )
        {
          throw new UplException( "cannot find document text for matching regex group " + actualRule.toString() );
        }
        // Splitting at the node's full length leaves its text in place and returns a new empty
        // node after it, which becomes the from-node for a range starting at the very end.
        firstTextChild = firstTextChild.splitText( actualRule.getStartOffset() - nodeStartOffset );
        actualGroupStart = actualRule.getStartOffset();
        actualEndOffset = actualGroupStart + firstTextChild.getLength();
        actualRule.setFromNode( firstTextChild );
        break;
      }
      // now split at the end of the match range
      Text nmNode = firstTextChild;
      // Walks forward from the from-node, keeping nmOffset as the start offset of nmNode.
      int nmOffset = actualGroupStart;
      while( true )
      {
        int nodeEndOffset = nmOffset + nmNode.getLength();
        // An empty range only needs a boundary at its end, which equals its start. If that end is
        // the node's end and the node is empty, an extra empty node is split off; otherwise the
        // node is split at that offset.
        if( actualRule.getStartOffset() == actualRule.getEndOffset() )
        {
          if( actualRule.getEndOffset() == nodeEndOffset )
          {
            if( nmNode.getLength() == 0 )
            {
              nmNode.splitText( 0 );
            }
          }
          else
          {
            nmNode.splitText( actualRule.getEndOffset() - nmOffset );
          }
          break;
        }
        // A range ending inside this node is split there, unless it already ends at the node
        // boundary. Example: from-node 'llo world' at 12 with end 15 becomes 'llo' and ' world'.
        if( actualRule.getEndOffset() > nmOffset
            && actualRule.getEndOffset() <= nodeEndOffset )
        {
          if( actualRule.getEndOffset() != nodeEndOffset )
          {
            nmNode.splitText( actualRule.getEndOffset() - nmOffset );
          }
          break;
        }
        rawNodeResults = XMLTools.evaluateXPathDOM( getDocument().getNamespaceManager(),
                                                    nmNode,
                                                    "following::text()[1]" );
        if( rawNodeResults.size() != 0
         && XMLTools.isDescendantOf( (Node)rawNodeResults.get( 0 ), getContextNode() ) )
        {
          nmNode = (Text)rawNodeResults.get( 0 );
          nmOffset = nodeEndOffset;
          continue;
        }
        // When the text runs out, only an end equal to the end offset computed in the start search
        // is accepted.
        if( actualRule.getEndOffset() != actualEndOffset )
        {
          throw new UplException( "cannot find document text for matching regex group " + actualRule.toString() + " (2)" );
        }
        break;
      }
      // The next rule resumes from this rule's start node and offset rather than its end, so a
      // following rule may begin inside this range.
      firstTextChild = (Text)actualRule.getFromNode();
      nodeStartOffset = actualRule.getStartOffset();
    }
    // SECOND: find the text node holding the end of every match range
    for( int i = 0; i < matches.size(); i++ )
    {
      MarkupRule actualRule = (MarkupRule)matches.get( i );
      if( actualRule.getActionType() == 1 )
      {
        continue;
      }
      // After pass one every range end lies on a text node boundary, so this walk finds the node
      // whose end offset equals the range end.
      Text nmNode = (Text)actualRule.getFromNode();
      int nmOffset = actualRule.getStartOffset();
      while( true )
      {
        int nodeEndOffset = nmOffset + nmNode.getLength();
        // An empty range at a node's end belongs to that node.
        if( actualRule.getStartOffset() == actualRule.getEndOffset()
         && actualRule.getEndOffset() == nodeEndOffset )
        {
          actualRule.setToNode( nmNode );
          break;
        }
        if( actualRule.getEndOffset() >= nmOffset
            && actualRule.getEndOffset() <= nodeEndOffset )
        {
          actualRule.setToNode( nmNode );
          break;
        }
        rawNodeResults = XMLTools.evaluateXPathDOM( getDocument().getNamespaceManager(),
                                                    nmNode,
                                                    "following::text()[1]" );
        if( rawNodeResults.size() != 0
         && XMLTools.isDescendantOf( (Node)rawNodeResults.get( 0 ), getContextNode() ) )
        {
          nmNode = (Text)rawNodeResults.get( 0 );
          nmOffset = nodeEndOffset;
          continue;
        }
        if( actualRule.getEndOffset() == actualEndOffset )
        {
          actualRule.setToNode( firstTextChild );
          break;
        }
        throw new UplException( "cannot find document text for matching regex group " + actualRule.toString() + " (3)" );
      }
    }
    // THIRD: wrap every match range into a new group element, splitting the
    // ancestors of the start and end nodes below their common ancestor
    for( int i = 0; i < matches.size(); i++ )
    {
      MarkupRule actualRule = (MarkupRule)matches.get( i );
      boolean spansBlock = false;
      if( actualRule.getActionType() == 1 )
      {
        continue;
      }
      ArrayList nodeBranchAsStack = new ArrayList();
      ArrayList siblingsOnBranchStack = new ArrayList();
      // Both branches run from the text node up to the document node, so their last entries are
      // always the same document node.
      for( Node n = actualRule.getFromNode(); n != null; n = n.getParentNode() )
      {
        nodeBranchAsStack.add( n );
      }
      for( Node n = actualRule.getToNode(); n != null; n = n.getParentNode() )
      {
        siblingsOnBranchStack.add( n );
      }
      Node commonAncestor = null;
      boolean passedContextNode = false;
      // Pops shared ancestors from the top until the branches diverge or one would keep only its
      // text node; commonAncestor is the lowest shared ancestor popped. Example: from and to
      // inside two different inline elements of one par leave [from, inline1] and [to, inline2],
      // with the par as common ancestor.
      while( nodeBranchAsStack.get( nodeBranchAsStack.size() - 1 ) == siblingsOnBranchStack.get( siblingsOnBranchStack.size() - 1 )
       && nodeBranchAsStack.size() != 1 && siblingsOnBranchStack.size() != 1 )
      {
        commonAncestor = (Node)nodeBranchAsStack.get( nodeBranchAsStack.size() - 1 );
        nodeBranchAsStack.remove( nodeBranchAsStack.size() - 1 );
        siblingsOnBranchStack.remove( siblingsOnBranchStack.size() - 1 );
        // passedContextNode records that the range node, or the context node when there is none,
        // is among the shared ancestors, so the whole range lies inside it.
        if( commonAncestor == ( actualRule.getRangeNode() != null ? actualRule.getRangeNode() : getContextNode() ) )
        {
          passedContextNode = true;
        }
      }
      // A par below the common ancestor on either branch means the range crosses a paragraph
      // boundary; a block element is then created instead of an inline one.
      for( int startStackPos = 0; startStackPos < nodeBranchAsStack.size(); startStackPos++ )
      {
        if( UpcastDocument.getInternalNodeName( (Node)nodeBranchAsStack.get( startStackPos ) ).equals( "par" ) )
        {
          spansBlock = true;
        }
      }
      for( int startStackPos = 0; startStackPos < siblingsOnBranchStack.size(); startStackPos++ )
      {
        if( UpcastDocument.getInternalNodeName( (Node)siblingsOnBranchStack.get( startStackPos ) ).equals( "par" ) )
        {
          spansBlock = spansBlock | true;
        }
      }
      // A replacement element name configured on the runner overrides the block or inline choice.
      QualifiedName replacementNode = getRunner().getReplacementElementName();
      Element newContextNode;
      if( replacementNode == null )
      {
        newContextNode = getDocument().createInternalElement( spansBlock ? "block" : "inline" );
      }
      else
      {
        newContextNode = getDocument().createElement( replacementNode.getNamespaceUri(), replacementNode.getLocalName() );
      }
      // Block groups get a paragraph style with outline level 0. When the new node has none, one
      // is created from the module's filter or, for components that are not modules, from a new
      // RTFImporter.
      if( spansBlock )
      {
        XNode nodeState = getDocument().getXNode( newContextNode );
        RTFStyle nodeParaStyle = nodeState.getParagraphStyle();
        if( nodeParaStyle == null )
        {
          nodeParaStyle = new RTFStyle( getComponent() instanceof ModuleBase ?
           ( (ModuleBase)getComponent() ).getFilter() :
           new RTFImporter( getComponent().getPipeline() ) );
        }
        nodeParaStyle.setOutlineLevel( 0 );
        nodeState.setParagraphStyle( nodeParaStyle );
      }
      if( actualRule.getActionArgument() != null && actualRule.getActionArgument().length() > 0 )
      {
        getDocument().setInternalAttribute( newContextNode, "type", actualRule.getActionArgument() );
      }
      // Action type, group index and match index are stored as internal attributes, so pass four
      // can read them back from the element alone; pass four also removes them.
      getDocument().setInternalAttribute( newContextNode, "markupregexactiontype", Integer.toString( actualRule.getActionType() ) );
      getDocument().setInternalAttribute( newContextNode, "markupregexgroupindex", Integer.toString( actualRule.getGroupIndex() ) );
      getDocument().setInternalAttribute( newContextNode, "markupregexmatchindex", Integer.toString( actualRule.getMatchIndex() ) );
      groupElements.add( newContextNode );
      // split the start branch: everything from the branch node onwards goes into a copy of its parent
      for( int j = 0; j < nodeBranchAsStack.size() - 1; j++ )
      {
        Node taggedBranchNode = (Node)nodeBranchAsStack.get( j );
        // A branch node with a previous sibling gets its parent split. A shallow clone with the
        // same XNode state is inserted after the parent, and the branch node moves into it with
        // all its following siblings. The clone replaces the parent in the branch list so the next
        // level splits the clone. A node that is already first needs no split.
        if( taggedBranchNode.getPreviousSibling() != null )
        {
          Element oldParentNode = (Element)taggedBranchNode.getParentNode();
          Element newParentNode = (Element)oldParentNode.cloneNode( false );
          // Every clone passes through the runner's attachStyle before it takes over children.
          registerNewElement( newParentNode );
          getXNode( newParentNode ).copyFrom( getXNode( oldParentNode ) );
          oldParentNode.getParentNode().insertBefore( newParentNode, oldParentNode.getNextSibling() );
          nodeBranchAsStack.set( j + 1, newParentNode );
          Node child = taggedBranchNode;
          do
          {
            Node nextSibling = child.getNextSibling();
            newParentNode.appendChild( child );
            child = nextSibling;
          }
          while( child != null );
        }
      }
      // split the end branch: everything up to the branch node goes into a copy of its parent
      for( int k = 0; k < siblingsOnBranchStack.size() - 1; k++ )
      {
        Node followingSiblingNode = (Node)siblingsOnBranchStack.get( k );
        // Mirror image for the end branch: a branch node with next siblings moves with all its
        // preceding siblings into a clone inserted before the parent.
        if( followingSiblingNode.getNextSibling() != null )
        {
          Element oldParentNode = (Element)followingSiblingNode.getParentNode();
          Element newParentNode = (Element)oldParentNode.cloneNode( false );
          registerNewElement( newParentNode );
          getXNode( newParentNode ).copyFrom( getXNode( oldParentNode ) );
          oldParentNode.getParentNode().insertBefore( newParentNode, oldParentNode );
          siblingsOnBranchStack.set( k + 1, newParentNode );
          Node child = followingSiblingNode;
          do
          {
            Node previousSibling = child.getPreviousSibling();
            // Walking backwards and inserting each child at the front keeps the original sibling
            // order in the clone.
            newParentNode.insertBefore( child, newParentNode.getFirstChild() );
            child = previousSibling;
          }
          while( child != null );
        }
      }
      // After the splits, the top entries of both branches are children of commonAncestor, with
      // the start top preceding the end top.
      Node topNodeBelowCommonNode = (Node)nodeBranchAsStack.get( nodeBranchAsStack.size() - 1 );
      Node topSiblingBelowCommonNode = (Node)siblingsOnBranchStack.get( siblingsOnBranchStack.size() - 1 );
      commonAncestor.insertBefore( newContextNode, topNodeBelowCommonNode );
      do
      {
        // Each round moves the group element's next sibling into it until the end top is its last
        // child, so the end top must follow the start top under the same parent.
        newContextNode.appendChild( newContextNode.getNextSibling() );
      }
      while( newContextNode.getLastChild() != topSiblingBelowCommonNode );
      // for the removing actions the group element is moved up to directly below the scope node
      if( passedContextNode && ( actualRule.getActionType() == 4
       || actualRule.getActionType() == 11
       || actualRule.getActionType() == 5
       || actualRule.getActionType() == 7 ) )
      {
        Node scopeChild;
        // Climbs from the group element to the scope node and splits every ancestor on the way
        // before and after the current node. The group's path thus becomes a chain of ancestors
        // that contain only that path. At the end, scopeChild is the ancestor directly below the
        // scope node.
        for( scopeChild = newContextNode; scopeChild.getParentNode() != null
         && scopeChild.getParentNode() != ( actualRule.getRangeNode() != null ? actualRule.getRangeNode() : getContextNode() ); scopeChild = scopeChild.getParentNode() )
        {
          Node following = scopeChild;
          if( following.getPreviousSibling() != null )
          {
            Element oldParentNode = (Element)following.getParentNode();
            Element newParentNode = (Element)oldParentNode.cloneNode( false );
            registerNewElement( newParentNode );
            getXNode( newParentNode ).copyFrom( getXNode( oldParentNode ) );
            oldParentNode.getParentNode().insertBefore( newParentNode, oldParentNode.getNextSibling() );
            do
            {
              Node nextSibling = following.getNextSibling();
              newParentNode.appendChild( following );
              following = nextSibling;
            }
            while( following != null );
          }
          Node preceding = scopeChild;
          if( preceding.getNextSibling() != null )
          {
            Element oldParentNode = (Element)preceding.getParentNode();
            Element newParentNode = (Element)oldParentNode.cloneNode( false );
            registerNewElement( newParentNode );
            getXNode( newParentNode ).copyFrom( getXNode( oldParentNode ) );
            oldParentNode.getParentNode().insertBefore( newParentNode, oldParentNode );
            do
            {
              Node previousSibling = preceding.getPreviousSibling();
              newParentNode.insertBefore( preceding, newParentNode.getFirstChild() );
              preceding = previousSibling;
            }
            while( preceding != null );
          }
        }
        // A shallow copy of the group element, with its XNode state, wraps the isolated ancestor
        // chain directly below the scope node. The inner group element is then removed with
        // removeNodeOnly, and the copy replaces it in groupElements so pass four acts on it.
        Element wrapClone = (Element)newContextNode.cloneNode( false );
        getXNode( wrapClone ).copyFrom( getXNode( newContextNode ) );
        ( actualRule.getRangeNode() != null ? actualRule.getRangeNode() : getContextNode() ).insertBefore( wrapClone, scopeChild );
        wrapClone.appendChild( scopeChild );
        try
        {
          XMLTools.removeNodeOnly( newContextNode );
        }
        catch( Exception e )
        {
          e.printStackTrace();
        }
        groupElements.set( groupElements.size() - 1, wrapClone );
      }
    }
    // FOURTH: perform the regex action on every group element and remove the helper attributes
    for( int i = 0; i < groupElements.size(); i++ )
    {
      Element regexEl = (Element)groupElements.get( i );
      // Integer.parseInt throws on a missing attribute, so every element in groupElements must
      // still carry the three attributes set in pass three.
      int actionType = Integer.parseInt( UpcastDocument.getInternalAttribute( regexEl, "markupregexactiontype" ) );
      int matchGroupIdx = Integer.parseInt( UpcastDocument.getInternalAttribute( regexEl, "markupregexgroupindex" ) );
      int matchIndex = Integer.parseInt( UpcastDocument.getInternalAttribute( regexEl, "markupregexmatchindex" ) );
      String actionString = UpcastDocument.getInternalAttribute( regexEl, "type" );
      switch( actionType )
      {
        // Types 2 and 5 delete the group element with its whole subtree; failures during removal
        // are ignored.
        case 2:
        case 5:
        {
          try
          {
            XMLTools.removeNodeWithSubtree( regexEl );
          }
          catch ( Exception e )
          {
          }
          break;
        }
        case 6:
        case 7:
        {
          try
          {
            // replace the group contents by the literal XML of the action string
            XMLTools.removeChildren( regexEl );
            StringBuffer rawNamespaceTagNodeBuffer = new StringBuffer();
            // The action string is wrapped in a VirtualRoot element of the internal namespace that
            // declares every prefix known to the manager, so prefixed names in the string can be
            // parsed. ensurePrefix binds uci to the internal namespace if it has no prefix yet.
            rawNamespaceTagNodeBuffer.append( "<" + manager.ensurePrefix( "http://www.vendor.example/namespace/2006/upcast-internal", "uci" )
             + ":" + "VirtualRoot" );
            for( Object key : manager.getPrefixToUriMap().keySet() )
            {
              String prefix = key.toString();
              String uri = manager.getUri( prefix );
              if( !prefix.equals( "xlmns" ) && !uri.equals( "http://www.w3.org/2000/xmlns/" ) )
              {
                rawNamespaceTagNodeBuffer.append( " xmlns:" + prefix + "=\"" );
                rawNamespaceTagNodeBuffer.append( uri );
                rawNamespaceTagNodeBuffer.append( "\" " );
              }
            }
            rawNamespaceTagNodeBuffer.append( ">" );
            rawNamespaceTagNodeBuffer.append( actionString );
            rawNamespaceTagNodeBuffer.append( "</" + manager.findPrefix( "http://www.vendor.example/namespace/2006/upcast-internal" )
             + ":" + "VirtualRoot" + ">" );
            XMLTools.insertFragmentFromSource( DOMCreatorHandler.BuildingMode.CHILD,
             regexEl,
             new InputProxy( new StringReader( rawNamespaceTagNodeBuffer.toString() ) ),
             getDocument().getNamespaceManager() );
            // After the parsed content has been inserted into the group element, the element
            // itself is dropped with removeNodeOnly.
            XMLTools.removeNodeOnly( regexEl );
          }
          catch ( Exception e )
          {
            // Any parse or DOM error aborts the rest of the operation as a UplException; groups
            // handled before stay changed.
            throw new UplException( e.toString() );
          }
          break;
        }
        case 8:
        case 9:
        {
          try
          {
            // replace the group contents by the XML returned from the action function
            XMLTools.removeChildren( regexEl );
            StringBuffer rawNamespaceTagNodeBuffer = new StringBuffer();
            // The UPL function named by the action string computes the replacement markup from the
            // captured groups.
            String replacementString = evaluateRegexAction( manager, matches, matchIndex, matchGroupIdx, actionString, sourceToken, regexActionIntern );
            rawNamespaceTagNodeBuffer.append( "<" + manager.ensurePrefix( "http://www.vendor.example/namespace/2006/upcast-internal", "uci" )
             + ":" + "VirtualRoot" );
            for( Object key : manager.getPrefixToUriMap().keySet() )
            {
              String prefix = key.toString();
              String uri = manager.getUri( prefix );
              if( !prefix.equals( "xlmns" ) && !uri.equals( "http://www.w3.org/2000/xmlns/" ) )
              {
                rawNamespaceTagNodeBuffer.append( " xmlns:" + prefix + "=\"" );
                rawNamespaceTagNodeBuffer.append( uri );
                rawNamespaceTagNodeBuffer.append( "\" " );
              }
            }
            rawNamespaceTagNodeBuffer.append( ">" );
            rawNamespaceTagNodeBuffer.append( replacementString );
            rawNamespaceTagNodeBuffer.append( "</" + manager.findPrefix( "http://www.vendor.example/namespace/2006/upcast-internal" )
             + ":" + "VirtualRoot" + ">" );
            XMLTools.insertFragmentFromSource( DOMCreatorHandler.BuildingMode.CHILD,
             regexEl,
             new InputProxy( new StringReader( rawNamespaceTagNodeBuffer.toString() ) ),
             getDocument().getNamespaceManager() );
            XMLTools.removeNodeOnly( regexEl );
          }
          catch ( Exception e )
          {
            throw new UplException( e.toString() );
          }
          break;
        }
        case 10:
        case 11:
        {
          try
          {
            // the action function result becomes the new type of the group element
            UpcastDocument.removeInternalAttribute( regexEl, "type" );
            // Evaluated in a Context on the group element, so the function sees the group as its
            // context node; a blank result leaves the element without a type attribute.
            String sourceTokenString = new Context( regexEl,
                         getComponent(),
                         getRunner(),
                         isOuterScope() ).evaluateRegexAction( manager, matches, matchIndex, matchGroupIdx, actionString, sourceToken, regexActionIntern );
            if( sourceTokenString != null && !sourceTokenString.trim().equals( "" ) )
            {
              getDocument().setInternalAttribute( regexEl, "type", sourceTokenString );
            }
          }
          catch( Exception e )
          {
            throw new UplException( e.toString() );
          }
          break;
        }
        default:
          break;
      }
      // The helper attributes are cleared after every action, including for elements already
      // removed from the tree.
      UpcastDocument.removeInternalAttribute( regexEl, "markupregexactiontype" );
      UpcastDocument.removeInternalAttribute( regexEl, "markupregexgroupindex" );
      UpcastDocument.removeInternalAttribute( regexEl, "markupregexmatchindex" );
      // Drops the cached format states of the group subtree so they are rebuilt from the new
      // structure.
      clearNodeStates( regexEl );
    }
  }

  private void registerNewElement( Element regexEl )
  {
    // Every clone created by the branch splitting passes through here.
    getRunner().attachStyle( regexEl );
  }

  /**
   * Calls the UPL function named by function with three arguments: the captured text of the
   * requested group, the group index as a number, and a list with the content of every rule of the
   * same match in the order of matches. Example: match 3 with group 0 'ab12' and group 1 '12',
   * asking for group 1, calls f('12', 1, ['ab12', '12']). The function result is returned in its
   * string form.
   */
  private String evaluateRegexAction( NamespaceManager nsResolver, ArrayList matches, int matchIndex, int matchGroupIdx, String function, Token token, Definitions regexActionIntern ) throws UplException
  {
    // Stays the empty string when no rule of the match carries the requested group index.
    UPLString capturedString = new UPLString( "" );
    Arguments regexArgs = new Arguments();
    for ( int i = 0; i < matches.size(); i++ )
    {
      if ( ( (MarkupRule)matches.get( i ) ).getMatchIndex() == matchIndex )
      {
        regexArgs.addArgument( new ValuePrg( new UPLString( ( (MarkupRule)matches.get( i ) ).getContent() ) ) );
        if ( ( (MarkupRule)matches.get( i ) ).getGroupIndex() == matchGroupIdx )
        {
          capturedString = new UPLString( ( (MarkupRule)matches.get( i ) ).getContent() );
        }
      }
    }
    // The argument programs are evaluated in this context before they are wrapped into the list.
    regexArgs.evaluate( this );
    UPLList argList = new UPLList( regexArgs );
    UPLNumeric groupIdx = new UPLNumeric( matchGroupIdx, 0 );
    // The function name is resolved through the given namespace manager, so prefixed function
    // names work.
    UPLId id = new UPLId( nsResolver, function );
    // the function is called with the captured group string, the group index and the list of all groups of the match
    Arguments functionArgs = new Arguments();
    functionArgs.addArgument( new ValuePrg( capturedString ) );
    functionArgs.addArgument( new ValuePrg( groupIdx ) );
    functionArgs.addArgument( new ValuePrg( argList ) );
    return new FunctionCall( id.getQualifiedName(), token, functionArgs, regexActionIntern ).evaluate( this ).getAsString();
  }

  /**
   * Keeps the split settings in the property bag of the context node's XNode. before sets flag bit
   * 1 and after sets flag bit 2, each or-ed with the existing flags, while off clears flags and
   * levels. Example: before and then after leaves flags 3 with both levels set. An unknown type
   * leaves the flags unchanged.
   */
  public boolean setSplitRule( UPLId type, Prg target, UPLId pos, UPLValue level )
  {
    SplitRule rule = getXNode( getContextNode() ).getPropertyBag();
    if( type.getAsString().equalsIgnoreCase( "before" ) )
    {
      rule.setSplitFlags( rule.getSplitFlags() | 1 );
      rule.setSplitBeforeValue( level );
    }
    else if( type.getAsString().equalsIgnoreCase( "after" ) )
    {
      rule.setSplitFlags( rule.getSplitFlags() | 2 );
      rule.setSplitAfterValue( level );
    }
    else if( type.getAsString().equalsIgnoreCase( "both" ) )
    {
      rule.setSplitFlags( rule.getSplitFlags() | 3 );
      rule.setSplitBeforeValue( level );
      rule.setSplitAfterValue( level );
    }
    else if( type.getAsString().equalsIgnoreCase( "off" ) )
    {
      rule.setSplitFlags( 0 );
      rule.setSplitBeforeValue( null );
      rule.setSplitAfterValue( null );
    }
    // The target program is stored for every type, including off and unknown types.
    rule.setProgram( target );
    // split gives level offset 1 and below gives 2; any other position keeps the previous offset.
    // The method always answers true.
    if( pos.getAsString().equalsIgnoreCase( "split" ) )
    {
      rule.setLevelOffset( 1 );
    }
    else if( pos.getAsString().equalsIgnoreCase( "below" ) )
    {
      rule.setLevelOffset( 2 );
    }
    return true;
  }

  /**
   * With stringify, every node becomes a string: elements and documents give their text content,
   * attributes their value, text nodes their data, and other node types an empty string. Without
   * it, elements and documents are serialized as UTF-8 XML without declaration or indentation, and
   * Boolean and numeric XPath results keep their type.
   */
  public UPLList evaluateXPathToList( NamespaceManager resolver, String expression, boolean stringify ) throws UplException
  {
    List nodeSet = evaluateXPath( resolver, expression );
    UPLList result = new UPLList( new Arguments() );
    if( stringify )
    {
      for ( int i = 0; i < nodeSet.size(); i++ )
      {
        try
        {
          Object nodeListEntry = nodeSet.get( i );
          if( nodeListEntry instanceof Node )
          {
            StringWriter sw = new StringWriter();
            switch( ( (Node)nodeListEntry ).getNodeType() )
            {
              case Node.ELEMENT_NODE:
                sw.write( ( (Element)nodeListEntry ).getTextContent() );
                break;
              case Node.ATTRIBUTE_NODE:
                sw.write( ( (Attr)nodeListEntry ).getValue() );
                break;
              case Node.TEXT_NODE:
                sw.write( ( (Text)nodeListEntry ).getData() );
                break;
              case Node.DOCUMENT_NODE:
                sw.write( ( (Document)nodeListEntry ).getDocumentElement().getTextContent() );
                break;
              default:
                break;
            }
            // The list returned by add is kept as the result for the next item.
            result = (UPLList)result.add( new UPLString( sw.toString() ) );
          }
          else if( nodeListEntry instanceof UPLNavigator.AttributeNode )
          {
            // Attribute results from the UPL navigator are not DOM nodes, so they are read through
            // their own getValue.
            result = (UPLList)result.add( new UPLString( ( (UPLNavigator.AttributeNode)nodeListEntry ).getValue() ) );
          }
          else
          {
            result = (UPLList)result.add( new UPLString( nodeSet.get( i ).toString() ) );
          }
        }
        catch ( UPLValueException e )
        {
          // A failed conversion is logged as message -161 and that item is left out; the rest of
          // the list is still built.
          getComponent().getLogger().message( -161,
                                              new Object[] { "problem while constructing result list after evaluating xpath expression '"
                                               + expression + "': " + e.toString() } );
        }
      }
    }
    else
    {
      for ( int i = 0; i < nodeSet.size(); i++ )
      {
        try
        {
          Object nodeListEntry = nodeSet.get( i );
          if( nodeListEntry instanceof Node )
          {
            StringWriter sw = new StringWriter();
            switch( ( (Node)nodeListEntry ).getNodeType() )
            {
              case Node.ELEMENT_NODE:
              case Node.DOCUMENT_NODE:
              {
                // Settings for the non-stringified form: no indenting, empty attributes kept,
                // UTF-8, no XML declaration.
                OutputFormat of = new OutputFormat();
                of.setIndenting( false );
                of.setPreserveEmptyAttributes( true );
                of.setEncoding( "UTF-8" );
                of.setOmitXMLDeclaration( true );
                try
                {
                  XMLSerializer serialiser = new XMLSerializer( sw, of );
                  serialiser.setNamespaces( true );
                  if( nodeListEntry instanceof Document )
                  {
                    serialiser.serialize( (Document)nodeListEntry );
                  }
                  else
                  {
                    serialiser.serialize( (Element)nodeListEntry );
                  }
                }
                catch ( IOException e )
                {
                }
                break;
              }
              case Node.ATTRIBUTE_NODE:
              {
                sw.write( ( (Attr)nodeListEntry ).getValue() );
                break;
              }
              case Node.TEXT_NODE:
              {
                sw.write( ( (Text)nodeListEntry ).getData() );
                break;
              }
              default:
                break;
            }
            result = (UPLList)result.add( new UPLString( sw.toString() ) );
          }
          else if( nodeListEntry instanceof UPLNavigator.AttributeNode )
          {
            result = (UPLList)result.add( new UPLString( ( (UPLNavigator.AttributeNode)nodeListEntry ).getValue() ) );
          }
          else if( nodeListEntry instanceof Boolean )
          {
            result = (UPLList)result.add( new UPLBool( ( (Boolean)nodeListEntry ).booleanValue() ) );
          }
          else if( nodeListEntry instanceof Integer )
          {
            // Integer, Long, Float and Double results all become UPLNumeric with the same second
            // argument 0.
            result = (UPLList)result.add( new UPLNumeric( ( (Integer)nodeListEntry ).intValue() , 0 ) );
          }
          else if( nodeListEntry instanceof Long )
          {
            result = (UPLList)result.add( new UPLNumeric( ( (Long)nodeListEntry ).longValue() , 0 ) );
          }
          else if( nodeListEntry instanceof Float )
          {
            result = (UPLList)result.add( new UPLNumeric( ( (Float)nodeListEntry ).floatValue() , 0 ) );
          }
          else if( nodeListEntry instanceof Double )
          {
            result = (UPLList)result.add( new UPLNumeric( ( (Double)nodeListEntry ).doubleValue() , 0 ) );
          }
          else
          {
            result = (UPLList)result.add( new UPLString( nodeSet.get( i ).toString() ) );
          }
        }
        catch ( UPLValueException e )
        {
          getComponent().getLogger().message( -161,
                                              new Object[] { "problem while constructing result list after evaluating xpath expression '" + expression + "': " + e.toString() } );
        }
      }
    }
    return result;
  }

  /**
   * Example: count(p) becomes (count(p)) and true(), which is true for any count other than zero.
   */
  public UPLBool evaluateXPathToBoolean( NamespaceManager resolver, String expression ) throws UplException
  {
    // the "and true()" forces the XPath engine to compute the effective boolean value
    List nodeSet = evaluateXPath( resolver, "(" + expression + ") and true()" );
    try
    {
      // A result that is not a Boolean is logged as message -161 and answered with false.
      Object nodeListEntry = nodeSet.get( 0 );
      if( !( nodeListEntry instanceof Boolean ) )
      {
        throw new UPLValueException( "result value is not of the expected boolean type, but " + nodeListEntry.getClass().getName() );
      }
      return new UPLBool( ( (Boolean)nodeListEntry ).booleanValue() );
    }
    catch ( UPLValueException e )
    {
      getComponent().getLogger().message( -161,
                                          new Object[] { "problem while calculating effective boolean value from xpath expression '" + expression + "': " + e.toString() } );
      return new UPLBool( false );
    }
  }

  /**
   * True only when the node's paint state for markerId has its middle flag, which setMarker sets
   * for a "this" value and markRange for every node in its range.
   */
  public boolean hasGroupMarker( String markerId )
  {
    PaintState attrs = getXNode( contextNode ).getElementAttributes( markerId );
    if( attrs != null )
    {
      return attrs.hasMiddle;
    }
    return false;
  }

  /**
   * Marks consecutive following siblings while the condition holds, each with the values list
   * ["this"], so each gets the middle flag; the context node itself is never marked. With START or
   * END, the last sibling marked, the farthest from the context node, also gets that flag.
   * Example: siblings A, B, C where A and B pass and C fails: A and B are marked, B gets the extra
   * flag and 2 is returned.
   */
  public int markFollowingSiblings( String markerId, Prg condition, String markerType )
   throws UPLValueException
  {
    int markedSiblingsCount = 0;
    Node sibling = contextNode.getNextSibling();
    ArrayList values = new ArrayList();
    Context groupContext = null;
    values.add( "this" );
    while( sibling != null )
    {
      Context context = new Context( sibling,
       getComponent(),
       runner,
       isOuterScope() );
      UPLValue conditionValue;
      try
      {
        conditionValue = condition.evaluate( context );
      }
      catch( UplException e )
      {
        // An evaluation error counts as false and ends the run at that sibling.
        conditionValue = new UPLBool( false );
      }
      // stop at the first sibling not fulfilling the condition
      if( !conditionValue.getEffectiveBooleanValue() )
      {
        break;
      }
      context.setMarker( markerId, values );
      markedSiblingsCount += 1;
      groupContext = context;
      sibling = sibling.getNextSibling();
    }
    // the last marked sibling additionally gets a start or end marker if requested
    if( markedSiblingsCount > 0 && groupContext != null
     && !markerType.equalsIgnoreCase( "NONE" ) )
    {
      // NONE and unknown marker types add no extra flag; the comparison ignores case.
      if( markerType.equalsIgnoreCase( "START" ) )
      {
        groupContext.markStart( markerId );
      }
      else if( markerType.equalsIgnoreCase( "END" ) )
      {
        groupContext.markEnd( markerId );
      }
    }
    return markedSiblingsCount;
  }

  /**
   * Same as markFollowingSiblings but walking backwards, so the extra START or END flag goes on
   * the farthest preceding sibling marked.
   */
  public int markPrecedingSiblings( String markerId, Prg condition, String markerType )
   throws UPLValueException
  {
    int markedSiblingsCount = 0;
    Node sibling = contextNode.getPreviousSibling();
    ArrayList values = new ArrayList();
    Context groupContext = null;
    values.add( "this" );
    while( sibling != null )
    {
      Context context = new Context( sibling,
       getComponent(),
       runner,
       isOuterScope() );
      UPLValue conditionValue;
      try
      {
        conditionValue = condition.evaluate( context );
      }
      catch( UplException e )
      {
        conditionValue = new UPLBool( false );
      }
      // stop at the first sibling not fulfilling the condition
      if( !conditionValue.getEffectiveBooleanValue() )
      {
        break;
      }
      context.setMarker( markerId, values );
      markedSiblingsCount += 1;
      groupContext = context;
      sibling = sibling.getPreviousSibling();
    }
    // the last marked sibling additionally gets a start or end marker if requested
    if( markedSiblingsCount > 0 && groupContext != null
     && !markerType.equalsIgnoreCase( "NONE" ) )
    {
      if( markerType.equalsIgnoreCase( "START" ) )
      {
        groupContext.markStart( markerId );
      }
      else if( markerType.equalsIgnoreCase( "END" ) )
      {
        groupContext.markEnd( markerId );
      }
    }
    return markedSiblingsCount;
  }

  /**
   * Stores "true" or "false" as the is-grouping internal attribute through the importer's
   * document; non-element nodes are ignored.
   */
  public void setGrouping( boolean groupContinues )
  {
    if( contextNode.getNodeType() == Node.ELEMENT_NODE )
    {
      runner.getImporter().getDoc().setInternalAttribute( (Element)contextNode,
       "is-grouping",
       Boolean.toString( groupContinues ) );
    }
  }

  public void addMarkupEntry( String markerId, QualifiedName value, String method ) throws UplException
  {
    String valueUri = value.getNamespaceUri();
    // Only the namespace URI and local name of the value are stored; its prefix is dropped.
    getXNode( contextNode ).addElementEntry( markerId, valueUri, value.getLocalName(), method );
  }

  /**
   * Applies addMarkupEntry to each selected node through its own Context and returns how many were
   * selected; a non-node result fails the cast.
   */
  public int addMarkupEntries( NamespaceManager resolver,
                String matchTest,
                String markupId,
                QualifiedName resolvedReference,
                String method ) throws UplException
  {
    List nodeSet = evaluateXPath( resolver, matchTest );
    for( int i = 0; i < nodeSet.size(); i++ )
    {
      Node node = (Node)nodeSet.get( i );
      Context nodeContext = new Context( node, getComponent(), getRunner(), true );
      nodeContext.addMarkupEntry( markupId, resolvedReference, method );
    }
    return nodeSet.size();
  }

  /**
   * Stores the value in the context node's XNode under the given name and always answers true.
   */
  public boolean attachValue( QualifiedName destNamespacedName, UPLValue value )
  {
    getXNode( this.contextNode ).putVariable( destNamespacedName, value );
    return true;
  }

  /**
   * Only the first item is checked to be a Node before the loop. An empty selection returns false
   * without attaching anything; otherwise each node is logged and gets the value.
   */
  public boolean attachValues( NamespaceManager resolver, String xPathTest, QualifiedName destinationAttributeName, UPLValue value )
   throws UplException
  {
    List nodeSet = evaluateXPath( resolver, xPathTest );
    if( nodeSet.size() == 0 )
    {
      return false;
    }
    if( !( nodeSet.get( 0 ) instanceof Node ) )
    {
      throw new UplException( "the target for attach-value() is not a node" );
    }
    for( int i = 0; i < nodeSet.size(); i++ )
    {
      Node node = (Node)nodeSet.get( i );
      getComponent().getLogger().detail( "attach-value(" + destinationAttributeName.getQualifiedName() + "," + value.getAsString() + "): processing "
       + XMLTools.serializeNodeToString( node, false ) );
      getXNode( node ).putVariable( destinationAttributeName, value );
    }
    return true;
  }

  public UPLValue takeAttachedValue( QualifiedName varName )
  {
    return getXNode( contextNode ).takeVariable( varName );
  }

  public UPLValue getAttachedValue( QualifiedName varName )
  {
    return getXNode( contextNode ).getVariable( varName );
  }

  public void putElementValue( String previouslyPickedAxisPattern,
                 String strategy,
                 UPLValue functionInChief ) throws UplException
  {
    getXNode( this.contextNode ).putElementValue( previouslyPickedAxisPattern, strategy, functionInChief );
  }

  /**
   * Applies putElementValue to each selected node through its own Context and returns the number
   * of nodes selected.
   */
  public int putElementValues( NamespaceManager resolver,
                String xpathMatchGroupTest,
                String previouslyPickedAxisPattern,
                String newStrategy,
                UPLValue functionInChief ) throws UplException
  {
    List nodeSet = evaluateXPath( resolver, xpathMatchGroupTest );
    for( int i = 0; i < nodeSet.size(); i++ )
    {
      Node node = (Node)nodeSet.get( i );
      Context nodeContext = new Context( node, getComponent(), getRunner(), true );
      nodeContext.putElementValue( previouslyPickedAxisPattern, newStrategy, functionInChief );
    }
    return nodeSet.size();
  }

  /**
   * A "this" entry in the values also sets the middle flag, which hasGroupMarker tests; the marker
   * id is then recorded in the pipeline's marker set.
   */
  public void setMarker( String markerId, ArrayList values )
  {
    getXNode( contextNode ).setElementValues( markerId, values );
    if( values.contains( "this" ) )
    {
      getXNode( contextNode ).getElementAttributes( markerId ).hasMiddle = true;
    }
    addMarkerColor( markerId );
  }

  /**
   * Applies setMarker to each selected node through its own Context and returns the count.
   */
  public int setMarkers( NamespaceManager resolver,
                String matchTest,
                String markupId,
                ArrayList values ) throws UplException
  {
    List nodeSet = evaluateXPath( resolver, matchTest );
    for( int i = 0; i < nodeSet.size(); i++ )
    {
      Node node = (Node)nodeSet.get( i );
      Context nodeContext = new Context( node, getComponent(), getRunner(), true );
      nodeContext.setMarker( markupId, values );
    }
    return nodeSet.size();
  }

  /**
   * Sets only the start flag on the context node's paint state for markerId and records the marker
   * id.
   */
  public void markStart( String markerId )
  {
    getXNode( contextNode ).getElementAttributes( markerId ).hasStart = true;
    addMarkerColor( markerId );
  }

  /**
   * markStarts and markEnds apply markStart or markEnd to every selected node and return the
   * number of nodes.
   */
  public int markStarts( NamespaceManager resolver, String xpathMatchGroupTest, String markerId )
   throws UplException
  {
    List nodeSet = evaluateXPath( resolver, xpathMatchGroupTest );
    for( int i = 0; i < nodeSet.size(); i++ )
    {
      Node node = (Node)nodeSet.get( i );
      Context nodeContext = new Context( node, getComponent(), getRunner(), true );
      nodeContext.markStart( markerId );
    }
    return nodeSet.size();
  }

  public void markEnd( String markerId )
  {
    getXNode( contextNode ).getElementAttributes( markerId ).hasEnd = true;
    addMarkerColor( markerId );
  }

  public int markEnds( NamespaceManager resolver, String xpathMatchGroupTest, String markerId )
   throws UplException
  {
    List nodeSet = evaluateXPath( resolver, xpathMatchGroupTest );
    for( int i = 0; i < nodeSet.size(); i++ )
    {
      Node node = (Node)nodeSet.get( i );
      Context nodeContext = new Context( node, getComponent(), getRunner(), true );
      nodeContext.markEnd( markerId );
    }
    return nodeSet.size();
  }

  // marks the given number of siblings starting at the context node; a negative amount marks preceding siblings
  public int markRange( String markupId, int amount )
  {
    int rangeLength = 0;
    Node refNode = contextNode;
    // Forward: the context node gets the start flag, then amount nodes from the context node
    // onward get the middle flag and a cleared selection. The last of them, or the last sibling if
    // the run ends early, gets the end flag. Example: amount 3 on A of A B C D marks A, B and C, C
    // ends the range, and 3 is returned.
    if( amount >= 0 )
    {
      markStart( markupId );
      // An amount of 0 only sets the start flag on the context node and returns 0.
      for( ; refNode != null && amount > 0; refNode = refNode.getNextSibling(), amount-- )
      {
        PaintState state = getXNode( refNode ).getElementAttributes( markupId );
        state.hasMiddle = true;
        state.selection = null;
        rangeLength += 1;
        if( amount == 1 || refNode.getNextSibling() == null )
        {
          state.hasEnd = true;
        }
      }
    }
    else
    {
      // Backward: mirror image with the context node as end and the farthest preceding node as
      // start. Example: -2 on C of A B C marks C and B, B gets the start flag, and 2 is returned.
      markEnd( markupId );
      int distance = Math.abs( amount );
      for( ; refNode != null && distance > 0; refNode = refNode.getPreviousSibling(), distance-- )
      {
        PaintState state = getXNode( refNode ).getElementAttributes( markupId );
        state.hasMiddle = true;
        state.selection = null;
        rangeLength += 1;
        if( distance == 1 || refNode.getPreviousSibling() == null )
        {
          state.hasStart = true;
        }
      }
    }
    addMarkerColor( markupId );
    return rangeLength;
  }

  /**
   * When the context par sits inside single-child item and list nesting, the outermost of its
   * consecutive item and list ancestors is replaced by the par, which drops the whole wrapper
   * chain. Example: body/list/item/par becomes body/par and true is returned.
   */
  public boolean unwrapParentChain()
  {
    int heightFromParparent = countParagraphLevels();
    if( heightFromParparent > 0 )
    {
      // climb up over all surrounding item and list elements
      Node currentNode = contextNode;
      while( currentNode.getParentNode() != null )
      {
        Node parentNode = currentNode.getParentNode();
        if( ( UpcastDocument.getInternalNodeName( parentNode ).equals( "item" )
         || UpcastDocument.getInternalNodeName( parentNode ).equals( "list" ) ) )
        {
          currentNode = parentNode;
        }
        else
        {
          break;
        }
      }
      if( currentNode != null )
      {
        // replaceChild first detaches the par from its old item, then puts it in the place of the
        // outermost wrapper.
        currentNode.getParentNode().replaceChild( contextNode, currentNode );
        return true;
      }
      return false;
    }
    return false;
  }

  public void unwrapNode()
  {
    Node refNode = contextNode;
    Node contextParent = contextNode.getParentNode();
    DocumentFragment fragmentRemove = getDocument().createDocumentFragment();
    if( contextParent != null
     && contextParent.getNodeType() == Node.ELEMENT_NODE )
    {
      // States are cleared before the move so the moved children rebuild theirs from their new
      // place.
      clearNodeStates( refNode );
      // move all children of the context node behind it
      while( contextNode.hasChildNodes() )
      {
        // Appending the first child to the fragment detaches it, so the loop empties the node one
        // child at a time.
        fragmentRemove.appendChild( contextNode.getFirstChild() );
      }
      if( contextNode.getNextSibling() != null )
      {
        // Inserting the fragment moves all its children as one block in their original order,
        // directly after the now empty context node, which stays in the tree and gets the section
        // flag.
        contextParent.insertBefore( fragmentRemove, contextNode.getNextSibling() );
      }
      else
      {
        contextParent.appendChild( fragmentRemove );
      }
      getXNode( contextNode ).setSectionFlag( true );
    }
  }

  /**
   * Inserts the text before the context node, clears the format states of the context subtree and
   * sets its section flag. Without an element parent nothing is inserted, but the format state is
   * still rebuilt.
   */
  public void insertTextNode( String text )
  {
    Node refNode = getContextNode();
    Node contextParent = getContextNode().getParentNode();
    Text newTextNode = getDocument().createTextNode( text );
    if( contextParent != null
     && contextParent.getNodeType() == Node.ELEMENT_NODE )
    {
      clearNodeStates( refNode );
      contextParent.insertBefore( newTextNode, contextNode );
      getXNode( contextNode ).setSectionFlag( true );
    }
    getFormatState( getContextNode() );
  }

  /**
   * The node is not taken out of the DOM here; it only gets the section flag and loses its cached
   * format states. The root element is refused.
   */
  public void deleteNode() throws AbstractUplException
  {
    if( contextNode == getDocument().getRootElement() )
    {
      throw new UplException( "you cannot delete the document root element" );
    }
    getXNode( contextNode ).setSectionFlag( true );
    clearNodeStates( contextNode );
  }

  /**
   * Returns the names of the removed attributes as UPLIds. The name matched against the pattern is
   * built from the attribute's namespace URI and its full DOM name. If xml:lang was among them,
   * LangOptimizer runs again over the whole document.
   */
  private UPLList removeMatchingAttributes( Element contextElement, QualifiedName pattern ) throws UplException
  {
    UPLList matchingAttrNames = new UPLList( new Arguments() );
    boolean inlang = false;
    NamedNodeMap list = contextElement.getAttributes();
    // iterate backwards because removed attributes disappear from the map
    for( int i = list.getLength() - 1; i >= 0; i-- )
    {
      Attr entry = (Attr)list.item( i );
      QualifiedName matchingAttrName = new QualifiedName( entry.getNamespaceURI(), entry.getName() );
      if( matchingAttrName.matchesPattern( pattern ) )
      {
        matchingAttrNames.append( new UPLId( matchingAttrName ) );
        contextElement.removeAttributeNode( (Attr)list.item( i ) );
        // xml:lang is compared by namespace URI, prefix and local name.
        if( matchingAttrName.equals( new QualifiedName( "http://www.w3.org/XML/1998/namespace", "xml", "lang" ) ) )
        {
          inlang = true;
        }
      }
    }
    if( inlang )
    {
      new LangOptimizer( getComponent().getPipeline(),
       getRunner().getImporter(),
       getDocument() ).run();
    }
    return matchingAttrNames;
  }

  /**
   * Without an XPath only the context node is processed. Every selected item is checked to be an
   * element before any change, so a non-element selection aborts with nothing removed.
   */
  public UPLList removeAttributes( NamespaceManager resolver, String xpathMatchGroupTest, QualifiedName pattern ) throws UplException
  {
    List nodeSelectionList = new ArrayList();
    UPLList matchingAttrNames = new UPLList( new Arguments() );
    if( xpathMatchGroupTest != null )
    {
      nodeSelectionList = evaluateXPath( resolver, xpathMatchGroupTest );
    }
    else
    {
      nodeSelectionList.add( getContextNode() );
    }
    if( nodeSelectionList.size() == 0 )
    {
      return matchingAttrNames;
    }
    // all selected nodes must be elements
    for( int i = 0; i < nodeSelectionList.size(); i++ )
    {
      // A result that is not a Node would fail the cast in the error message itself.
      if( !( nodeSelectionList.get( i ) instanceof Element ) )
      {
        Node wrongNode = (Node)nodeSelectionList.get( i );
        throw new UplException( "target[" + i + "] for remove-attr(" + ( pattern == null ? "*" : pattern ) + ") is not an element, but a " + wrongNode.getNodeName() + ": " + XMLTools.serializeNodeToString( wrongNode, false ) );
      }
    }
    for( int i = 0; i < nodeSelectionList.size(); i++ )
    {
      Element actualNode = (Element)nodeSelectionList.get( i );
      getComponent().getLogger().detail( "remove-attr(" + ( pattern == null ? "*" : pattern ) + "): processing "
       + XMLTools.serializeNodeToString( actualNode, false ) );
      matchingAttrNames.appendAll( removeMatchingAttributes( actualNode, pattern ) );
    }
    return matchingAttrNames;
  }

  /**
   * Each filter rule is a list (action, target). The target is an id, "*" turned into a null
   * pattern, or a string resolved to a qualified name. The last rule whose target matches decides:
   * EXCLUDE marks the attribute for removal, any other action keeps it. Example: (EXCLUDE, h:x)
   * followed by (KEEP, h:x) leaves h:x in place.
   */
  public UPLValue filterAttributes( NamespaceManager resolver, UPLList filter, UPLList options ) throws AbstractUplException
  {
    // A null options list is treated as empty, so nothing is returned and matched attributes are
    // removed.
    if( options == null )
    {
      options = new UPLList();
    }
    UPLList matchingNodesResult = new UPLList( new Arguments() );
    boolean returnRemaining = options.indexOf( new UPLId( "RETURN-REMAINING" ) ) >= 0;
    boolean returnRemoved = options.indexOf( new UPLId( "RETURN-REMOVED" ) ) >= 0;
    boolean preview = options.indexOf( new UPLId( "PREVIEW" ) ) >= 0;
    boolean returnWithValues = options.indexOf( new UPLId( "WITH-VALUES" ) ) >= 0;
    if( isElement() )
    {
      NamedNodeMap nodeAttrList = ( (Element)contextNode ).getAttributes();
      // Iterates backwards because removing an attribute shifts the indices of the ones after it.
      for( int i = nodeAttrList.getLength() - 1; i >= 0; i-- )
      {
        Attr currentAttr = (Attr)nodeAttrList.item( i );
        boolean nodeMatched = false;
        QualifiedName matchingAttrName = new QualifiedName( currentAttr.getNamespaceURI(),
         currentAttr.getName() );
        // the last matching filter rule decides whether the attribute is excluded
        for( int j = 0; j < filter.getLength(); j++ )
        {
          UPLList filterRule = (UPLList)filter.getValue( j );
          String action = filterRule.getValue( 0 ).getAsString();
          UPLValue target = filterRule.getValue( 1 );
          QualifiedName expandedName;
          if( target.getType() == UPLValue.kTYPE_ID )
          {
            expandedName = ((UPLId)target).getQualifiedName();
          }
          else if( target.getAsString().equals( "*" ) )
          {
            expandedName = null;
          }
          else
          {
            expandedName = new QualifiedName( resolver, target.getAsString() );
          }
          boolean pick = action.equalsIgnoreCase( "EXCLUDE" );
          if( matchingAttrName.matchesPattern( expandedName ) )
          {
            nodeMatched = pick;
          }
        }
        if( nodeMatched )
        {
          if( returnRemoved )
          {
            if( returnWithValues )
            {
              ArrayList mappingValues = new ArrayList();
              mappingValues.add( new UPLId( matchingAttrName ) );
              // Values are read before the removal below, so removed attributes still report the
              // value they had.
              mappingValues.add( getCssAttribute( matchingAttrName ) );
              matchingNodesResult.append( new UPLList( mappingValues ) );
            }
            else
            {
              matchingNodesResult.append( new UPLId( matchingAttrName ) );
            }
          }
          // With PREVIEW the attributes are only reported, never removed.
          if( !preview )
          {
            nodeAttrList.removeNamedItem( currentAttr.getName() );
          }
        }
        else if( returnRemaining )
        {
          if( returnWithValues )
          {
            ArrayList mappingValues = new ArrayList();
            mappingValues.add( new UPLId( matchingAttrName ) );
            mappingValues.add( getCssAttribute( matchingAttrName ) );
            matchingNodesResult.append( new UPLList( mappingValues ) );
          }
          else
          {
            matchingNodesResult.append( new UPLId( matchingAttrName ) );
          }
        }
      }
    }
    // Without either return option the result is a UPLNull carrying this explanation, even though
    // attributes may already have been removed.
    if( !( returnRemoved || returnRemaining ) )
    {
      return new UPLNull( "Neither RETURN-REMOVED nor RETURN-REMAINING option set in filter-attrs()" );
    }
    return matchingNodesResult;
  }

  /**
   * Joins the current value, as read by getAttributeValue and so possibly from CSS, with the
   * separator and the new value. A missing or blank current value is simply replaced. Example:
   * current 'a b', value 'c', separator ' ' gives 'a b c'.
   */
  public boolean appendAttribute( Node node, QualifiedName name, String value, String separator ) throws UplException
  {
    UPLValue currentAttributeValue = getAttributeValue( node, name );
    if( currentAttributeValue == null )
    {
      return setNodeAttribute( node, name, value );
    }
    String currentValue = currentAttributeValue.getAsString();
    return setNodeAttribute( node, name, currentValue.trim().equals( "" ) ? value : currentValue + separator + value );
  }

  public boolean setAttribute( QualifiedName name, String value ) throws UplException
  {
    return setNodeAttribute( contextNode, name, value );
  }

  /**
   * Clears the node's format states before the change and rebuilds them afterwards so the change
   * is seen by style queries. Exporter components write every attribute as is. class and rawclass
   * on par, inline or table look the style up by name and set both attributes. cssoverride
   * attributes are written, while css and cssclass are refused.
   */
  private boolean setNodeAttribute( Node node, QualifiedName name, String value ) throws UplException
  {
    boolean result = true;
    clearNodeStates( node );
    try
    {
      if( getComponent() instanceof XMLExporterBase )
      {
        ( (Element)node ).setAttributeNS( name.getNamespaceUri(), name.rebindPrefix( getDocument().getNamespaceManager() ), value );
      }
      // class and rawclass set the style of the element
      else if( name.matchesName( "http://www.vendor.example/namespace/2006/upcast-internal", "class" )
       || name.matchesName( "http://www.vendor.example/namespace/2006/upcast-internal", "rawclass" ) )
      {
        String css = "";
        String cssClass = "";
        // class holds no-break spaces where rawclass holds plain spaces. Setting class 'Heading',
        // no-break space, '1' gives rawclass 'Heading 1', and setting rawclass 'Heading 1' gives
        // the class with a no-break space.
        if( name.matchesName( "http://www.vendor.example/namespace/2006/upcast-internal", "class" ) )
        {
          cssClass = value;
          css = value.replace( '\u00a0', ' ' );
        }
        else
        {
          cssClass = value.replace( ' ', '\u00a0' );
          css = value;
        }
        getFormatState( node );
        if( UpcastDocument.getInternalNodeName( node ).equals( "par" ) )
        {
          // The style table is searched by the plain-space form, with kind 2 for par, 1 for inline
          // and 4 for table; a negative result means not found.
          int paraStyleId = runner.getImporter().getStyleTableNative().findStyleNumber( css, 2 );
          if( paraStyleId >= 0 )
          {
            XNode runningState = getXNode( node );
            RTFStyle actualParagraphStyle = runningState.getParagraphStyle();
            if( actualParagraphStyle == null )
            {
              actualParagraphStyle = new RTFStyle( runner.getImporter() );
            }
            RTFStyle calibrationParagraphStyle = runningState.getCalibrationStyle();
            if( calibrationParagraphStyle == null )
            {
              calibrationParagraphStyle = new RTFStyle( runner.getImporter() );
            }
            // The running and the calibration style each get the style id and apply it, and either
            // is created from the importer when the node has none.
            actualParagraphStyle.setParagraphId( paraStyleId );
            actualParagraphStyle.applyStyle();
            runningState.setParagraphStyle( actualParagraphStyle );
            calibrationParagraphStyle.setParagraphId( paraStyleId );
            calibrationParagraphStyle.applyStyle();
            runningState.setCalibrationStyle( calibrationParagraphStyle );
            getDocument().setInternalAttribute( (Element)node, "class", cssClass );
            getDocument().setInternalAttribute( (Element)node, "rawclass", css );
          }
          else
          {
            getComponent().getLogger().message( -153,
             new Object[] { "set-attribute( " + name.getQualifiedName() + ", \"" + value + "\")",
             this.toString(),
             "no paragraph style named '" + value + "' was found in the style table of the document and therefore can not be set" } );
            result = false;
          }
        }
        else if( UpcastDocument.getInternalNodeName( node ).equals( "inline" ) )
        {
          int charStyleId = runner.getImporter().getStyleTableNative().findStyleNumber( css, 1 );
          if( charStyleId >= 0 )
          {
            XNode runningState = getXNode( node );
            // For inline elements the character style is kept in the XNode's paragraph style slot.
            RTFStyle charStyle = runningState.getParagraphStyle();
            if( charStyle == null )
            {
              charStyle = new RTFStyle( runner.getImporter() );
            }
            RTFStyle calibrationCharacterStyle = runningState.getCalibrationStyle();
            if( calibrationCharacterStyle == null )
            {
              calibrationCharacterStyle = new RTFStyle( runner.getImporter() );
            }
            charStyle.setCharacterId( charStyleId );
            charStyle.applyStyle();
            runningState.setParagraphStyle( charStyle );
            calibrationCharacterStyle.setCharacterId( charStyleId );
            calibrationCharacterStyle.applyStyle();
            runningState.setCalibrationStyle( calibrationCharacterStyle );
            getDocument().setInternalAttribute( (Element)node, "class", cssClass );
            getDocument().setInternalAttribute( (Element)node, "rawclass", css );
          }
          else
          {
            getComponent().getLogger().message( -153,
             new Object[] { "set-attribute( " + name.getQualifiedName() + ", \"" + value + "\")",
             this.toString(),
             "no character style named '" + value + "' was found in the style table of the document and therefore can not be set" } );
            result = false;
          }
        }
        else if( UpcastDocument.getInternalNodeName( node ).equals( "table" ) )
        {
          // Table styles are only checked for existence; no style object is changed.
          if( runner.getImporter().getStyleTableNative().findStyleNumber( css, 4 ) >= 0 )
          {
            getDocument().setInternalAttribute( (Element)node, "class", cssClass );
            getDocument().setInternalAttribute( (Element)node, "rawclass", css );
          }
          else
          {
            getComponent().getLogger().message( -153,
             new Object[] { "set-attribute( " + name.getQualifiedName() + ", \"" + value + "\")",
             this.toString(),
             "no table style named '" + value + "' was found in the style table of the document and therefore can not be set" } );
            result = false;
          }
        }
        else
        {
          // On any other element a warning is logged, the attribute is still written as given and
          // false is returned.
          getComponent().getLogger().message( -153,
           new Object[] { "set-attribute( " + name.getQualifiedName() + ", \"" + value + "\")",
           this.toString(),
           "action should only be applied to a <par> or <inline> element, but not a " + UpcastDocument.getInternalNodeName( node ) } );
          ( (Element)node ).setAttributeNS( name.getNamespaceUri(), name.rebindPrefix( getDocument().getNamespaceManager() ), value );
          result = false;
        }
      }
      else if( name.getNamespaceUri() != null &&
       name.getNamespaceUri().equals( "http://www.vendor.example/namespace/2006/upcast-cssoverride" ) )
      {
        ( (Element)node ).setAttributeNS( name.getNamespaceUri(), name.rebindPrefix( getDocument().getNamespaceManager() ), value );
      }
      else if( name.getNamespaceUri() != null &&
       ( name.getNamespaceUri().equals( "http://www.vendor.example/namespace/2006/upcast-css" ) ||
       name.getNamespaceUri().equals( "http://www.vendor.example/namespace/2006/upcast-cssclass" ) ) )
      {
        // css and cssclass attributes cannot be set; this throws a UplException with LogEvent
        // -153.
        throw new UplException( new LogEvent( -153,
         new Object[] { "set-attribute( " + name.getQualifiedName() + ", \"" + value + "\")",
         this.toString(),
         "setting attributes in this CSS properties namespace (URI: http://www.vendor.example/namespace/2006/upcast-css) is not supported" } ) );
      }
      else
      {
        ( (Element)node ).setAttributeNS( name.getNamespaceUri(), name.rebindPrefix( getDocument().getNamespaceManager() ), value );
      }
    }
    catch ( UplException e )
    {
      // UplExceptions pass through; any other exception is printed and logged as -161, which reads
      // the top of the location stack.
      throw e;
    }
    catch ( Exception e )
    {
      e.printStackTrace();
      getComponent().getLogger().message( -161,
       new Object[] {
       "set-attribute( " + name.getQualifiedName() + ", \"" + value + "\")" + ": "
       + peekValue().getLocation() + ": action could not be performed because an exception occurred, " + e.toString() } );
    }
    // States are cleared once more after the write and rebuilt for this node so the new attribute
    // takes effect.
    getXNode( node ).clearNodeState();
    getFormatState( node );
    // a changed xml:lang requires the language settings of the tree to be recomputed
    if( name.equals( new QualifiedName( "http://www.w3.org/XML/1998/namespace", "xml", "lang" ) ) )
    {
      // A changed xml:lang makes LangOptimizer run over the whole document.
      new LangOptimizer( getComponent().getPipeline(),
       getRunner().getImporter(),
       getDocument() ).run();
    }
    return result;
  }

  /**
   * Every selected item is checked to be an element before any change; an empty selection returns
   * false.
   */
  public boolean setAttributes( NamespaceManager resolver, String xpathMatchGroupTest, QualifiedName name, String value ) throws UplException
  {
    boolean result = true;
    List nodeSet = evaluateXPath( resolver, xpathMatchGroupTest );
    if( nodeSet.size() == 0 )
    {
      return false;
    }
    for( int i = 0; i < nodeSet.size(); i++ )
    {
      if( !( nodeSet.get( i ) instanceof Element ) )
      {
        Node wrongNode = (Node)nodeSet.get( i );
        throw new UplException( "target[" + i + "] for set-attr(" + name.getQualifiedName() + "," + value + ") is not an element, but a " + wrongNode.getNodeName() + ": " + XMLTools.serializeNodeToString( wrongNode, false ) );
      }
    }
    for( int i = 0; i < nodeSet.size(); i++ )
    {
      Element actualNode = (Element)nodeSet.get( i );
      getComponent().getLogger().detail( "set-attr(" + name.getQualifiedName() + "," + value + "): processing "
       + XMLTools.serializeNodeToString( actualNode, false ) );
      // With the && short-circuit, once one node's setNodeAttribute returns false the remaining
      // nodes are skipped.
      result = result && setNodeAttribute( actualNode, name, value );
    }
    return true;
  }

  public boolean appendAttributes( NamespaceManager resolver,
   String xpathMatchGroupTest,
   QualifiedName name,
   String value,
   String separator ) throws UplException
  {
    boolean result = true;
    List nodeSet = evaluateXPath( resolver, xpathMatchGroupTest );
    if( nodeSet.size() == 0 )
    {
      return false;
    }
    for( int i = 0; i < nodeSet.size(); i++ )
    {
      if( !( nodeSet.get( i ) instanceof Element ) )
      {
        Node wrongNode = (Node)nodeSet.get( i );
        throw new UplException( "target[" + i + "] for append-attr(" + name.getQualifiedName() + "," + value + ") is not an element, but a " + wrongNode.getNodeName() + ": " + XMLTools.serializeNodeToString( wrongNode, false ) );
      }
    }
    for( int i = 0; i < nodeSet.size(); i++ )
    {
      Element actualNode = (Element)nodeSet.get( i );
      getComponent().getLogger().detail( "append-attr(" + name.getQualifiedName() + "," + value + "): processing "
       + XMLTools.serializeNodeToString( actualNode, false ) );
      // Same short-circuit as in setAttributes: after the first false the remaining nodes are not
      // appended to.
      result = result && appendAttribute( actualNode, name, value, separator );
    }
    return true;
  }

  public UPLValue appendValue( QualifiedName name, UPLValue value, String separator ) throws UplException, UPLValueException
  {
    // A list value is extended in place. A non-null value is joined to the string form with the
    // separator. A null value leaves the stored value unchanged, but it is still attached.
    UPLValue returnValue = getAttachedValue( name );
    if( value != null )
    {
      if( returnValue == null )
      {
        returnValue = new UPLString( "" );
      }
      if( returnValue.getType() == UPLValue.kTYPE_LIST )
      {
        // A stored list receives the value through add, and the list is attached again below.
        returnValue.add( value );
      }
      else if( value.getType() != UPLValue.kTYPE_NULL )
      {
        // Example: stored 'a', value 'b' and separator ',' give 'a,b'.
        returnValue = new UPLString( returnValue.getAsString() + separator + value.getAsString() );
      }
      attachValue( name, returnValue );
    }
    return returnValue;
  }

  /**
   * Writes the level as the internal heading-level attribute; the cast requires an element
   * context.
   */
  public void setHeadingLevel( int level )
  {
    boolean success = true;
    Element node = (Element)contextNode;
    if( success )
    {
      getDocument().setInternalAttribute( node, "heading-level", "" + level );
    }
  }

  public void appendOutput( UPLString value )
  {
    // Replaces the runner's rule mode, the same value getRuleMode returns.
    runner.setRuleMode( value );
  }

  /**
   * The fragment is wrapped in a namespace-declaring VirtualRoot, as in the regex actions, and
   * parsed once per target, so each selected node gets its own copy. Modes are BEFORE, AFTER,
   * FIRST-CHILD and LAST-CHILD, case-insensitive. An unknown mode throws only after earlier
   * targets were already changed.
   */
  public boolean insertNodes( NamespaceManager resolver, String pathExpression, String mode, String fragmentSource ) throws UplException
  {
    try
    {
      // wrap the fragment into a virtual root element declaring all known namespaces
      StringBuffer rawNamespaceTagNodeBuffer = new StringBuffer();
      rawNamespaceTagNodeBuffer.append( "<" + resolver.ensurePrefix( "http://www.vendor.example/namespace/2006/upcast-internal", "uci" )
       + ":" + "VirtualRoot" );
      for( Object key : resolver.getPrefixToUriMap().keySet() )
      {
        String prefix = key.toString();
        String uri = resolver.getUri( prefix );
        if( !prefix.equals( "xlmns" ) && !uri.equals( "http://www.w3.org/2000/xmlns/" ) )
        {
          rawNamespaceTagNodeBuffer.append( " xmlns:" + prefix + "=\"" );
          rawNamespaceTagNodeBuffer.append( uri );
          rawNamespaceTagNodeBuffer.append( "\" " );
        }
      }
      rawNamespaceTagNodeBuffer.append( ">" );
      rawNamespaceTagNodeBuffer.append( fragmentSource );
      rawNamespaceTagNodeBuffer.append( "</" + resolver.findPrefix( "http://www.vendor.example/namespace/2006/upcast-internal" )
       + ":" + "VirtualRoot" + ">" );
      // The XPath is evaluated after the wrapper is built; an empty selection returns false with
      // nothing inserted.
      List nodeSet = evaluateXPath( resolver, pathExpression );
      if( nodeSet.size() == 0 )
      {
        return false;
      }
      if( !( nodeSet.get( 0 ) instanceof Node ) )
      {
        throw new UplException( "the target for insert-node() is not a DOM Node, but of type " + nodeSet.get( 0 ).getClass().getName() );
      }
      for( int i = 0; i < nodeSet.size(); i++ )
      {
        Node node = (Node)nodeSet.get( i );
        getComponent().getLogger().detail( "insert-nodes(" + mode.toString() + "): processing "
         + XMLTools.serializeNodeToString( node, false ) );
        if( mode.equalsIgnoreCase( "BEFORE" ) )
        {
          XMLTools.insertFragmentFromSource( DOMCreatorHandler.BuildingMode.BEFORE,
           node,
           new InputProxy( new StringReader( rawNamespaceTagNodeBuffer.toString() ) ), getDocument().getNamespaceManager() );
        }
        else if( mode.equalsIgnoreCase( "AFTER" ) )
        {
          XMLTools.insertFragmentFromSource( DOMCreatorHandler.BuildingMode.AFTER,
           node,
           new InputProxy( new StringReader( rawNamespaceTagNodeBuffer.toString() ) ), getDocument().getNamespaceManager() );
        }
        else if( mode.equalsIgnoreCase( "FIRST-CHILD" ) )
        {
          XMLTools.insertFragmentFromSource( DOMCreatorHandler.BuildingMode.FIRST_CHILD,
           node,
           new InputProxy( new StringReader( rawNamespaceTagNodeBuffer.toString() ) ), getDocument().getNamespaceManager() );
        }
        else if( mode.equalsIgnoreCase( "LAST-CHILD" ) )
        {
          XMLTools.insertFragmentFromSource( DOMCreatorHandler.BuildingMode.LAST_CHILD,
           node,
           new InputProxy( new StringReader( rawNamespaceTagNodeBuffer.toString() ) ), getDocument().getNamespaceManager() );
        }
        else
        {
          throw new UplException( "the mode \"" + mode + "\" is not a valid mode for insert-node()" );
        }
      }
      return true;
    }
    catch( Exception e )
    {
      // Every exception, including the UplExceptions above, is rewrapped with its toString text.
      throw new UplException( e.toString() );
    }
  }

  /**
   * Gathers the selected source nodes in a DocumentFragment, optionally wraps them in a new
   * element, and inserts the result relative to the one target node. Modes are BEFORE, AFTER,
   * FIRST-CHILD and LAST-CHILD, case-insensitive.
   */
  public boolean moveNodes( NamespaceManager resolver, String sourceNodePathExpression, String pathExpression, String mode, QualifiedName newParent ) throws UplException
  {
    try
    {
      List targetNodeList = evaluateXPath( resolver, pathExpression );
      List nodeSet = evaluateXPath( resolver, sourceNodePathExpression );
      // Nothing is moved and false is returned when either the sources or the target selection is
      // empty.
      if( nodeSet.size() == 0 || targetNodeList.size() == 0 )
      {
        return false;
      }
      if( !( targetNodeList.get( 0 ) instanceof Node ) )
      {
        throw new UplException( "the target for move-nodes() is not a DOM Node, but of type " + targetNodeList.get( 0 ).getClass().getName() );
      }
      if( targetNodeList.size() > 1 )
      {
        throw new UplException( "the target XPath expression for move-nodes() must select exactly one node. \""
         + pathExpression
         + "\" is however returning "
         + targetNodeList.size()
         + " nodes." );
      }
      // the context node itself must not be moved
      for( int i = 0; i < nodeSet.size(); i++ )
      {
        // The context node may not be among the sources, because this Context would keep acting on
        // a moved node.
        if( nodeSet.get( i ) == getContextNode() )
        {
          throw new UplException( "the current context node is a member of the source nodes selected by '"
           + sourceNodePathExpression
           + "', which is not allowed: the current context node cannot be moved" );
        }
      }
      Node newTargetNode = (Node)targetNodeList.get( 0 );
      // collect the source nodes in a fragment
      DocumentFragment moveFragmentNode = getDocument().createDocumentFragment();
      Node currentElement = moveFragmentNode;
      getComponent().getLogger().detail( "move-nodes(): moving... " );
      for( int i = 0; i < nodeSet.size(); i++ )
      {
        Node currentChild = (Node)nodeSet.get( i );
        // appendChild detaches each source from its old place; the moved nodes keep the order of
        // the XPath result.
        moveFragmentNode.appendChild( currentChild );
        // States are cleared so the moved nodes rebuild them from their new ancestors.
        clearNodeStates( currentChild );
        getComponent().getLogger().detail( "  [" + i + "] "
         + XMLTools.serializeNodeToString( currentChild, false ) );
      }
      getComponent().getLogger().detail( "    ..." + mode + " "
       + XMLTools.serializeNodeToString( newTargetNode, false ) );
      // optionally wrap the moved nodes into a new parent element
      if( newParent != null )
      {
        // Appending the fragment moves its children into the new element, which is then inserted
        // instead of the fragment.
        Element regexEl = getDocument().createNamespacedElement( newParent.getNamespaceUri(),
         newParent.getPrefix(),
         newParent.getLocalName() );
        regexEl.appendChild( moveFragmentNode );
        currentElement = regexEl;
      }
      // BEFORE and AFTER insert next to the target, so the target needs a parent; the child modes
      // insert into the target itself.
      if( mode.equalsIgnoreCase( "BEFORE" ) )
      {
        newTargetNode.getParentNode().insertBefore( currentElement, newTargetNode );
      }
      else if( mode.equalsIgnoreCase( "AFTER" ) )
      {
        newTargetNode.getParentNode().insertBefore( currentElement, newTargetNode.getNextSibling() );
      }
      else if( mode.equalsIgnoreCase( "FIRST-CHILD" ) )
      {
        newTargetNode.insertBefore( currentElement, newTargetNode.getFirstChild() );
      }
      else if( mode.equalsIgnoreCase( "LAST-CHILD" ) )
      {
        newTargetNode.appendChild( currentElement );
      }
      else
      {
        throw new UplException( "the mode \"" + mode + "\" is not a valid mode for move-node()" );
      }
      return true;
    }
    catch( Exception e )
    {
      throw new UplException( e.toString() );
    }
  }

  public final FormatState getMarkupState()
  {
    return getFormatState( getContextNode() );
  }

  /**
   * Every XPath is evaluated against the context node, with XML processing configured from the
   * pipeline's catalog resolver.
   */
  private List evaluateXPath( NamespaceManager resolver, String xpathExpression ) throws UplException
  {
    return evaluateXPath( new XMLProcessingConfiguration( getComponent().getPipeline().getCatalogResolver() ), resolver, getContextNode(), xpathExpression );
  }

  private List evaluateXPath( XMLProcessingConfiguration config,
                  NamespaceManager resolver,
                  Node contextNode,
                  String xpathExpression ) throws UplException
  {
    return evaluateXPath( config, resolver, contextNode, xpathExpression, null );
  }

  private List evaluateXPath( XMLProcessingConfiguration config,
                  NamespaceManager resolver,
                  Node contextNode,
                  String xpathExpression,
                  Map variables ) throws UplException
  {
    try
    {
      // NamespaceXPath receives this Context, so UPL-specific XPath features can reach the current
      // node and component.
      NamespaceXPath xpath = new NamespaceXPath( this, xpathExpression );
      // Optional variables are bound under their key's string form before evaluation.
      if( variables != null )
      {
        for( Object variableKey : variables.keySet() )
        {
          String key = variableKey.toString();
          xpath.setVariable( key, variables.get( key ) );
        }
      }
      return XMLTools.evaluateXPathCustom( config, resolver, xpath, contextNode );
    }
    catch( Exception e )
    {
      e.printStackTrace();
      // Any failure is printed and rethrown as a UplException carrying only the message.
      throw new UplException( e.getMessage() );
    }
  }

  // returns the format state of the node, creating the missing states from the nearest ancestor that has one
  private FormatState getFormatState( Node targetNode )
  {
    RTFImporter importer = runner.getImporter();
    Node cursorNode = targetNode;
    Stack takeOverNodes = new Stack();
    FormatState parentState;
    // A node that already has a state keeps it.
    if( ( parentState = getXNode( targetNode ).getNodeState() ) != null )
    {
      return parentState;
    }
    // Pushes the node and each ancestor without a state, stopping at the first ancestor that has
    // one or after the root.
    do
    {
      takeOverNodes.push( cursorNode );
      cursorNode = cursorNode.getParentNode();
    }
    while( cursorNode != null && ( parentState = getXNode( cursorNode ).getNodeState() ) == null );
    // With no state anywhere up the tree, a fresh root state is created from the pipeline and
    // importer.
    if( parentState == null )
    {
      parentState = FormatState.create( getComponent().getPipeline(), importer );
    }
    // Pops from the top down, so each new FormatState derives from its parent's just-built state.
    // Example: root state R, then body and par without state: body gets a state from R, then par
    // gets one from body's.
    while( !takeOverNodes.empty() )
    {
      Node parentNode = cursorNode;
      cursorNode = (Node)takeOverNodes.pop();
      parentState = new FormatState( cursorNode,
       parentState,
       parentNode );
      getXNode( cursorNode ).setNodeState( parentState );
    }
    return parentState;
  }

  /**
   * Clears the cached states of the node and its whole subtree; getFormatState rebuilds them on
   * the next access.
   */
  private void clearNodeStates( Node targetNode )
  {
    getXNode( targetNode ).clearNodeState();
    NodeList children = targetNode.getChildNodes();
    for( int i = 0; i < children.getLength(); i++ )
    {
      clearNodeStates( children.item( i ) );
    }
  }

  @Override
  public String toString()
  {
    if( contextNode != null )
    {
      if( contextNode.getNodeType() == Node.ELEMENT_NODE )
      {
        String textContent = XMLTools.collectTextNodesContent( contextNode, null );
        // Example: an element h:p holding 'Lorem ipsum dolor' prints as <h:p>Lorem ipsu...</h:p>;
        // non-elements print their DOM node name.
        if( textContent.length() > 10 )
        {
          textContent = textContent.substring( 0, 10 ) + "...";
        }
        return "<" + new QualifiedName( (Element)contextNode ).getQualifiedName() + ">"
         + textContent + "</" + new QualifiedName( (Element)contextNode ).getQualifiedName() + ">";
      }
      return contextNode.getNodeName();
    }
    return "no contextNode set";
  }

  /**
   * The marker ids used so far are kept, sorted, in the pipeline variable grouper:MarkerColors; an
   * empty TreeSet is the default when it is absent.
   */
  private final TreeSet getMarkerColors()
  {
    return (TreeSet)getComponent().getPipelineVariable( "grouper:MarkerColors", new TreeSet() );
  }

  /**
   * The set is written back after each add, so the pipeline variable exists even when the lookup
   * returned the default.
   */
  private final void addMarkerColor( String markerId )
  {
    TreeSet markerColors = getMarkerColors();
    markerColors.add( markerId );
    getComponent().setPipelineVariable( "grouper:MarkerColors", markerColors );
  }

  /**
   * Pushes and pops must pair up; peekValue and popValue on an empty stack throw
   * EmptyStackException.
   */
  public void pushValue( Token location )
  {
    locationStack.push( location );
  }

  public Token peekValue()
  {
    return locationStack.peek();
  }

  public Token popValue()
  {
    return locationStack.pop();
  }

  /**
   * Integer stack for the evaluator, with the same pairing rule and EmptyStackException on empty
   * peek or pop.
   */
  public void pushInteger( int value )
  {
    integerStack.push( new Integer( value ) );
  }

  public int peekInteger()
  {
    return integerStack.peek().intValue();
  }

  public int popInteger()
  {
    return integerStack.pop().intValue();
  }

  /**
   * Function table of the runner's sheet.
   */
  public Definitions getCurrentModuleCall()
  {
    return runner.getSheet().getFunctionTable();
  }

  /**
   * Document of the component's pipeline; both must exist.
   */
  private UpcastDocument getDocument()
  {
    return getComponent().getPipeline().getUpcastDocument();
  }

  /**
   * Runs a module in a copy of the current pipeline, as requested by a run-module() function call
   */
  public final UPLValue runModule( UPLId moduleClassName, UPLList invocationArgs ) throws AbstractUplException
  {
    Pipeline pipelineCopy;
    try
    {
      // The module is added to a copy of the pipeline, and its result is read from that copy's
      // ModuleResult variable.
      pipelineCopy = getComponent().getPipeline().createCopy( getComponent() );
    }
    catch( Exception e )
    {
      throw new UpcastException( e );
    }
    // An unknown class name gives message -85.
    ModuleBase module = Pipeline.createModule( moduleClassName.getAsString() );
    if( module == null )
    {
      throw new UplException( new LogEvent( -85,
       new Object[] { moduleClassName.getAsString() } ) );
    }
    // The license check uses the copy's license and execution environment; an unlicensed module is
    // refused with message -40.
    if( module.getLicensingState( pipelineCopy.getEffectiveLicense(), pipelineCopy.getExecutionEnvironment() ) == UpcastLicense.LicensingState.Unlicensed )
    {
      throw new UplException( new LogEvent( -40,
       new Object[] { "the supplied license does not include the required (API-) feature(s) for the module '"
       + module.getDisplayedComponentClassName() + "'" } ) );
    }
    pipelineCopy.addModule( module, "upl:run-module(" + module.getDisplayedComponentClassName() + ")" );
    // The module is taken back as the first module of the copy.
    ModuleBase actualModule = (ModuleBase)pipelineCopy.getModules().get( 0 );
    // Configuration is updated once before and again after the parameters are applied.
    actualModule.updateConfiguration();
    // Each invocation argument must be a two-item list of parameter name and value; the value is
    // converted to a Java object.
    for( int i = 0; i < invocationArgs.getLength(); i++ )
    {
      UPLList params = (UPLList) invocationArgs.getValue( i );
      actualModule.setParameter( params.getValue( 0 ).getAsString(), ValueConverter.toJavaObject( params.getValue( 1 ) ) );
    }
    actualModule.updateConfiguration();
    actualModule.setLogicalParent( getComponent() );
    actualModule.init();
    // init, execute and cleanup run in this order, with the calling component set as logical
    // parent.
    ComponentCore.ActionResult finalActionResult = actualModule.execute();
    actualModule.cleanup();
    // Only CONTINUE counts as success; ModuleResult defaults to the number 0 when the module sets
    // none.
    if( finalActionResult == ComponentCore.ActionResult.CONTINUE )
    {
      return ValueConverter.toUPLValue( pipelineCopy.getPipelineVariable( "ModuleResult", IntBox.getCached( 0 ) ) );
    }
    throw new UplException( "run-module(): '"
     + actualModule.getInternalComponentClassName()
     + "' requests pipeline execution termination" );
  }

  public final boolean isOuterScope()
  {
    return outerScope;
  }

  public final boolean isNotOuterScope()
  {
    return !isOuterScope();
  }

  public final UPLRunner getRunner()
  {
    return runner;
  }

  // moves text matching the pattern at the boundary of the context node into a new node next to or inside it
  public boolean extractAdjacentMatch( String direction,
                    String ruleExpression,
                    String pattern,
                    Prg outerNodeCondition ) throws UplException
  {
    // START and LEFT, in any case, search toward the preceding text (direction 1); every other
    // value searches toward the following text (direction 2).
    int searchDirection = ( !direction.equalsIgnoreCase( "START" ) && !direction.equalsIgnoreCase( "LEFT" ) ) ? 2 : 1;
    // The rule expression is parsed into a MarkupRule. Its action type picks the variant, and its
    // action argument, when present, becomes the type of a wrapping element.
    MarkupRule statelessRule = MarkupRule.parse( new MarkupRule( 0, 0, 1, 0, 0, "" ), ruleExpression );
    ArrayList nodePath = new ArrayList();
    // Ancestors from the parent up to the document node, nearest first.
    for( Node ancestor = getContextNode().getParentNode(); ancestor != null; ancestor = ancestor.getParentNode() )
    {
      nodePath.add( ancestor );
    }
    // the nearest ancestor fulfilling the condition limits the searched text
    Node outerNode = null;
    // Ancestors are tested nearest first and errors count as false, so the first ancestor for
    // which the condition holds becomes the search boundary.
    int ancestorIndex = 0;
    while( ancestorIndex < nodePath.size() )
    {
      Context ancestorContext = new Context( (Node)nodePath.get( ancestorIndex ),
       getComponent(),
       getRunner(),
       true );
      UPLValue value;
      try
      {
        value = outerNodeCondition.evaluate( ancestorContext );
      }
      catch( UplException e )
      {
        value = new UPLBool( false );
      }
      if( !value.getEffectiveBooleanValue() )
      {
        ancestorIndex++;
        continue;
      }
      try
      {
        outerNode = (Node)nodePath.get( ancestorIndex );
      }
      catch( Exception e )
      {
        outerNode = null;
      }
      break;
    }
    // Without a matching ancestor, the root element bounds the search.
    if( outerNode == null )
    {
      outerNode = getDocument().getRootElement();
    }
    TextSpan spanInfo = new TextSpan();
    // One walk over the outer node records all its text nodes, the first and last of them, the
    // last text before the context node, the first text after it, and the text nodes inside it.
    collectTextSpan( outerNode, getContextNode(), spanInfo );
    Text firstTextNode = spanInfo.firstText;
    Text lastTextNode = spanInfo.lastText;
    List textNodeList = spanInfo.textNodes;
    Text textBeforeRange = spanInfo.textBeforeRange;
    Text textAfterRange = spanInfo.textAfterRange;
    List groupTextNodes = spanInfo.groupTextNodes;
    StringBuffer contextString = new StringBuffer();
    List matchTextNodes = new ArrayList();
    // Actions 100, 102 and 105 search text outside the context node, 101, 103 and 104 the text
    // inside it. Going left with an outside action, the text from the outer node's first text node
    // up to the one just before the context node is concatenated.
    if( searchDirection == 1 )
    {
      switch( statelessRule.getActionType() )
      {
        case 100:
        case 102:
        case 105:
          // Without text before the context node nothing is collected, so no match can occur.
          if( textBeforeRange != null )
          {
            int nodeIndex = 0;
            boolean finished = false;
            Text text = firstTextNode;
            do
            {
              contextString.append( text.getData() );
              matchTextNodes.add( text );
              if( textBeforeRange != text )
              {
                nodeIndex++;
                // firstTextNode is entry 0 of textNodeList, so the index follows the current node.
                text = (Text)textNodeList.get( nodeIndex );
              }
              else
              {
                finished = true;
              }
            }
            while( !finished );
          }
          break;
        case 101:
        case 103:
        case 104:
          {
            // Inside actions use the context node's own text nodes and its collected text.
            matchTextNodes = groupTextNodes;
            contextString.append( getTextContent2() );
            break;
          }
        default:
          break;
      }
    }
    else
    {
      switch( statelessRule.getActionType() )
      {
        case 100:
        case 102:
        case 105:
          if( textAfterRange != null )
          {
            // Going right, text is collected backwards from the outer node's last text node down
            // to the first text after the context node, and prepended so the order stays that of
            // the document.
            int nodeIndex = textNodeList.size() - 1;
            boolean finished = false;
            Text text = lastTextNode;
            do
            {
              contextString.insert( 0, text.getData() );
              matchTextNodes.add( 0, text );
              if( textAfterRange != text )
              {
                nodeIndex--;
                text = (Text)textNodeList.get( nodeIndex );
              }
              else
              {
                finished = true;
              }
            }
            while( !finished );
          }
          break;
        case 101:
        case 103:
        case 104:
          {
            matchTextNodes = groupTextNodes;
            contextString.append( getTextContent2() );
            break;
          }
        default:
          break;
      }
    }
    // A non-null action argument wraps the moved text in an internal element carrying it as type;
    // otherwise the bare text node is inserted.
    Node wrapper = null;
    boolean spansBlock = false;
    for( int i = 0; i < nodePath.size(); i++ )
    {
      if( UpcastDocument.getInternalNodeName( (Node)nodePath.get( i ) ).equals( "par" ) )
      {
        spansBlock = false;
      }
    }
    if( statelessRule.getActionArgument() != null )
    {
      wrapper = getDocument().createElement( "http://www.vendor.example/namespace/2006/upcast-internal", spansBlock ? "block" : "inline" );
      runner.getImporter().getDoc().setInternalAttribute( (Element)wrapper, "type", statelessRule.getActionArgument() );
    }
    // Collects the characters taken out of the source text nodes.
    Text matchedText = getDocument().createTextNode( "" );
    if( wrapper != null )
    {
      wrapper.appendChild( matchedText );
    }
    else
    {
      wrapper = matchedText;
    }
    if( searchDirection == 1 )
    {
      switch( statelessRule.getActionType() )
      {
        case 100:
        case 102:
        case 105:
          {
            // take a match at the end of the preceding text
            Pattern compiledPattern = Pattern.compile( pattern );
            // The first match ending exactly at the end of the collected text is used. Its
            // characters are cut from the collected nodes, last node first, and emptied nodes are
            // removed. Example: nodes 'see 1' and '2' with pattern [0-9]+ match '12': '2' is taken
            // and its node removed, then '1', leaving 'see '.
            String searchedText = contextString.toString();
            Matcher matcher = compiledPattern.matcher( searchedText );
            while( matcher.find() )
            {
              if( matcher.end() != searchedText.length() )
              {
                continue;
              }
              int remaining = matcher.end() - matcher.start();
              int nodeIndex = matchTextNodes.size() - 1;
              while( remaining > 0 )
              {
                Text sourceText = (Text)matchTextNodes.get( nodeIndex );
                int min = Math.min( remaining, sourceText.getData().length() );
                String moved = sourceText.getData().substring( sourceText.getData().length() - min );
                matchedText.setData( moved + matchedText.getData() );
                sourceText.setData( sourceText.getData().substring( 0, sourceText.getData().length() - min ) );
                remaining -= min;
                if( sourceText.getData().length() == 0 )
                {
                  UpcastDocument.removeChildNode( sourceText.getParentNode(), sourceText );
                }
                nodeIndex--;
              }
              break;
            }
            if( matchedText.getData().length() > 0 )
            {
              // Action 100 puts the extracted text as first child of the context node and 102
              // before it; 105 takes the text out without inserting it anywhere.
              switch( statelessRule.getActionType() )
              {
                case 100:
                  {
                    getContextNode().insertBefore( wrapper, getContextNode().getFirstChild() );
                    break;
                  }
                case 102:
                  {
                    getContextNode().getParentNode().insertBefore( wrapper, getContextNode() );
                    break;
                  }
                default:
                  break;
              }
            }
            break;
          }
        case 101:
        case 103:
        case 104:
          {
            // take a match at the start of the context node text
            Matcher matcher = Pattern.compile( pattern ).matcher( contextString.toString() );
            // The first match starting at position 0 of the context node's text is used, and its
            // characters are cut from the first nodes onward.
            while( matcher.find() )
            {
              if( matcher.start() != 0 )
              {
                continue;
              }
              int remaining = matcher.end() - matcher.start();
              int nodeIndex = 0;
              while( remaining > 0 )
              {
                Text sourceText = (Text)matchTextNodes.get( nodeIndex );
                int min = Math.min( remaining, sourceText.getData().length() );
                String moved = sourceText.getData().substring( 0, min );
                matchedText.setData( matchedText.getData() + moved );
                sourceText.setData( sourceText.getData().substring( min ) );
                remaining -= min;
                if( sourceText.getData().length() == 0 )
                {
                  UpcastDocument.removeChildNode( sourceText.getParentNode(), sourceText );
                }
                nodeIndex++;
              }
              break;
            }
            if( matchedText.getData().length() > 0 )
            {
              // Action 101 puts the extracted text before the context node and 103 as its first
              // child; 104 only takes it out.
              switch( statelessRule.getActionType() )
              {
                case 101:
                  {
                    getContextNode().getParentNode().insertBefore( wrapper, getContextNode() );
                    break;
                  }
                case 103:
                  {
                    getContextNode().insertBefore( wrapper, getContextNode().getFirstChild() );
                    break;
                  }
                default:
                  break;
              }
            }
            break;
          }
        default:
          break;
      }
    }
    else
    {
      switch( statelessRule.getActionType() )
      {
        case 100:
        case 102:
        case 105:
          {
            // take a match at the start of the following text
            Matcher matcher = Pattern.compile( pattern ).matcher( contextString.toString() );
            // Right side, outside: a match at the very start of the following text is cut from
            // there, first node first.
            while( matcher.find() )
            {
              if( matcher.start() != 0 )
              {
                continue;
              }
              int remaining = matcher.end() - matcher.start();
              int nodeIndex = 0;
              while( remaining > 0 )
              {
                Text sourceText = (Text)matchTextNodes.get( nodeIndex );
                int min = Math.min( remaining, sourceText.getData().length() );
                String moved = sourceText.getData().substring( 0, min );
                matchedText.setData( matchedText.getData() + moved );
                sourceText.setData( sourceText.getData().substring( min ) );
                remaining -= min;
                if( sourceText.getData().length() == 0 )
                {
                  UpcastDocument.removeChildNode( sourceText.getParentNode(), sourceText );
                }
                nodeIndex++;
              }
              break;
            }
            if( matchedText.getData().length() > 0 )
            {
              // Action 100 appends the extracted text as last child of the context node and 102
              // inserts it after the node; 105 only takes it out.
              switch( statelessRule.getActionType() )
              {
                case 100:
                  {
                    getContextNode().appendChild( wrapper );
                    break;
                  }
                case 102:
                  {
                    getContextNode().getParentNode().insertBefore( wrapper, getContextNode().getNextSibling() );
                    break;
                  }
                default:
                  break;
              }
            }
            break;
          }
        case 101:
        case 103:
        case 104:
          {
            // take a match at the end of the context node text
            Pattern compiledPattern = Pattern.compile( pattern );
            String searchedText = contextString.toString();
            Matcher matcher = compiledPattern.matcher( searchedText );
            // Right side, inside: a match ending at the end of the context node's text is cut from
            // its last nodes backwards.
            while( matcher.find() )
            {
              if( matcher.end() != searchedText.length() )
              {
                continue;
              }
              int remaining = matcher.end() - matcher.start();
              int nodeIndex = matchTextNodes.size() - 1;
              while( remaining > 0 )
              {
                Text sourceText = (Text)matchTextNodes.get( nodeIndex );
                int min = Math.min( remaining, sourceText.getData().length() );
                String moved = sourceText.getData().substring( sourceText.getData().length() - min );
                matchedText.setData( moved + matchedText.getData() );
                sourceText.setData( sourceText.getData().substring( 0, sourceText.getData().length() - min ) );
                remaining -= min;
                if( sourceText.getData().length() == 0 )
                {
                  UpcastDocument.removeChildNode( sourceText.getParentNode(), sourceText );
                }
                nodeIndex--;
              }
              break;
            }
            if( matchedText.getData().length() > 0 )
            {
              // Action 101 inserts the extracted text after the context node and 103 appends it as
              // last child; 104 only takes it out.
              switch( statelessRule.getActionType() )
              {
                case 101:
                  {
                    getContextNode().getParentNode().insertBefore( wrapper, getContextNode().getNextSibling() );
                    break;
                  }
                case 103:
                  {
                    getContextNode().appendChild( wrapper );
                    break;
                  }
                default:
                  break;
              }
            }
            break;
          }
        default:
          break;
      }
    }
    // Answers true whether or not anything matched.
    return true;
  }

  // result of a depth first walk collecting the text nodes before, inside and after a node
  private class TextSpan
  {
    /**
     * Every text node under the outer node, in document order.
     */
    public ArrayList textNodes = new ArrayList();
    public ArrayList groupTextNodes = new ArrayList();
    /**
     * True while the walk is inside rangeNode.
     */
    boolean inRange = false;
    public Text firstText = null;
    public Text lastText = null;
    /**
     * Last text node seen before the first text inside the range.
     */
    public Text textBeforeRange = null;
    /**
     * First text node after the range's last text node.
     */
    public Text textAfterRange = null;
    public Text firstRangeText = null;
    public Text lastRangeText = null;
  }

  /**
   * Pre-order walk. inRange switches on when rangeNode is entered and off after its subtree, so
   * each text node is classed as before, inside or after it. If the range holds no text,
   * textBeforeRange ends as the outer node's last text node and textAfterRange stays null.
   */
  private void collectTextSpan( Node startNode, Node rangeNode, TextSpan searchResults )
  {
    if( startNode == null )
    {
      return;
    }
    if( startNode == rangeNode )
    {
      searchResults.inRange = true;
    }
    if( startNode instanceof Text )
    {
      if( searchResults.firstText == null )
      {
        searchResults.firstText = (Text)startNode;
      }
      searchResults.lastText = (Text)startNode;
      searchResults.textNodes.add( startNode );
      if( searchResults.inRange )
      {
        searchResults.groupTextNodes.add( startNode );
        if( searchResults.firstRangeText == null )
        {
          searchResults.firstRangeText = (Text)startNode;
        }
        searchResults.lastRangeText = (Text)startNode;
      }
      else
      {
        if( searchResults.firstRangeText == null )
        {
          searchResults.textBeforeRange = (Text)startNode;
        }
        // Set only once, by the first outside text node after some range text was seen.
        if( searchResults.textAfterRange == null && searchResults.lastRangeText != null )
        {
          searchResults.textAfterRange = (Text)startNode;
        }
      }
    }
    if( startNode.hasChildNodes() )
    {
      NodeList nodeList = startNode.getChildNodes();
      int length = nodeList.getLength();
      for( int nodeCounter = 0; nodeCounter < length; nodeCounter++ )
      {
        collectTextSpan( nodeList.item( nodeCounter ), rangeNode, searchResults );
      }
    }
    if( startNode == rangeNode )
    {
      searchResults.inRange = false;
    }
  }

  /**
   * FILE-TO-FILE replaces the target file. FILE-TO-FOLDER copies into the folder under the
   * source's URL-encoded name, FOLDER-TO-FOLDER copies the folder itself into the destination, and
   * CONTENTS-TO-FOLDER copies only its contents. Equal source and target count as success. A
   * missing source, a target of the wrong kind or an unknown mode returns false.
   */
  public boolean fsCopy( String actionName,
   String first,
   String second ) throws UplException
  {
    // Modes are compared in upper case, so they are case-insensitive.
    actionName = actionName.toUpperCase();
    try
    {
      DiskFile source = new DiskFile( first );
      DiskFile destination = new DiskFile( second );
      if( actionName.equals( "FILE-TO-FILE" ) )
      {
        if( source.equals( destination ) )
        {
          return true;
        }
        else if( !source.exists() )
        {
          return false;
        }
        else if( destination.isFolder() )
        {
          return false;
        }
        else if( destination.exists() )
        {
          // An existing target file is deleted before copying.
          destination.delete();
        }
        return DiskFile.copyFile( source.getFile(),
         destination.getFile() );
      }
      else if( actionName.equals( "FILE-TO-FOLDER" ) )
      {
        if( !source.exists() )
        {
          return false;
        }
        else if( !destination.isFolder() && destination.exists() )
        {
          return false;
        }
        destination.ensurePath();
        // The target file is the source's URL-encoded name appended to the destination folder's
        // URL.
        DiskFile finalRelativeDestinationFile = new DiskFile( destination.toURLStringNoTrailingSeparator() + "/" + source.getNameURLEncoded() );
        if( source.equals( finalRelativeDestinationFile ) )
        {
          return true;
        }
        else if( finalRelativeDestinationFile.exists() )
        {
          finalRelativeDestinationFile.delete();
        }
        return DiskFile.copyFile( source.getFile(),
         finalRelativeDestinationFile.getFile() );
      }
      else if( actionName.equals( "FOLDER-TO-FOLDER" ) )
      {
        if( !( source.exists() && source.isFolder() ) )
        {
          return false;
        }
        else if( !destination.isFolder() && destination.exists() )
        {
          return false;
        }
        // The target is constructed as a folder, as fsCreate does for FOLDER.
        DiskFile finalRelativeDestinationFile = new DiskFile( destination.toURLStringNoTrailingSeparator() + "/" + source.getNameURLEncoded(), true );
        if( source.equals( finalRelativeDestinationFile ) )
        {
          return true;
        }
        else if( finalRelativeDestinationFile.exists() )
        {
          // An existing target folder is replaced recursively before copying.
          finalRelativeDestinationFile.deleteRecursively( null );
        }
        finalRelativeDestinationFile.ensurePath();
        DiskFile.copyFiles( source.getFile(),
         finalRelativeDestinationFile.getFile(),
         null );
        return true;
      }
      else if( actionName.equals( "CONTENTS-TO-FOLDER" ) )
      {
        if( !source.exists() || !source.isFolder() )
        {
          return false;
        }
        else if( !destination.isFolder() && destination.exists() )
        {
          return false;
        }
        destination.ensurePath();
        // The destination path is ensured before the equality check, so even a copy onto itself
        // creates a missing destination first.
        if( source.equals( destination ) )
        {
          return true;
        }
        DiskFile.copyFiles( source.getFile(),
         destination.getFile(),
         null );
        return true;
      }
    }
    catch ( Exception e )
    {
      e.printStackTrace();
      // Exceptions are printed and rethrown with their toString text.
      throw new UplException( e.toString() );
    }
    return false;
  }

  /**
   * Each move is a copy followed by deletion of the source. Deletion only follows a successful
   * copy, so a failed copy leaves the source in place.
   */
  public boolean fsMove( String actionName, String first, String second ) throws UplException
  {
    actionName = actionName.toUpperCase();
    try
    {
      DiskFile source = new DiskFile( first );
      DiskFile destination = new DiskFile( second );
      if( actionName.equals( "FILE-TO-FILE" ) )
      {
        if( source.equals( destination ) )
        {
          return true;
        }
        if( !source.exists() )
        {
          return false;
        }
        else if( destination.isFolder() )
        {
          return false;
        }
        else if( destination.exists() )
        {
          destination.delete();
        }
        return DiskFile.copyFile( source.getFile(),
         destination.getFile() ) && source.delete();
      }
      else if( actionName.equals( "FILE-TO-FOLDER" ) )
      {
        if( !source.exists() )
        {
          return false;
        }
        else if( !destination.isFolder() && destination.exists() )
        {
          return false;
        }
        destination.ensurePath();
        DiskFile finalRelativeDestinationFile = new DiskFile( destination.toURLStringNoTrailingSeparator() + "/" + source.getNameURLEncoded() );
        if( source.equals( finalRelativeDestinationFile ) )
        {
          return true;
        }
        else if( finalRelativeDestinationFile.exists() )
        {
          finalRelativeDestinationFile.delete();
        }
        return DiskFile.copyFile( source.getFile(),
         finalRelativeDestinationFile.getFile() ) && source.delete();
      }
      else if( actionName.equals( "FOLDER-TO-FOLDER" ) )
      {
        if( !( source.exists() && source.isFolder() ) )
        {
          return false;
        }
        else if( !destination.isFolder() && destination.exists() )
        {
          return false;
        }
        DiskFile finalRelativeDestinationFile = new DiskFile( destination.toURLStringNoTrailingSeparator() + "/" + source.getNameURLEncoded(), true );
        if( source.equals( finalRelativeDestinationFile ) )
        {
          return true;
        }
        else if( finalRelativeDestinationFile.exists() )
        {
          finalRelativeDestinationFile.deleteRecursively( null );
        }
        finalRelativeDestinationFile.ensurePath();
        boolean res = DiskFile.copyFiles( source.getFile(),
         finalRelativeDestinationFile.getFile(),
         null );
        if( res )
        {
          // The whole source folder is removed only after all its files were copied.
          return source.deleteRecursively( null );
        }
        return res;
      }
      else if( actionName.equals( "CONTENTS-TO-FOLDER" ) )
      {
        if( !source.exists() || !source.isFolder() )
        {
          return false;
        }
        else if( !destination.isFolder() && destination.exists() )
        {
          return false;
        }
        destination.ensurePath();
        if( source.equals( destination ) )
        {
          return true;
        }
        boolean res = DiskFile.copyFiles( source.getFile(),
         destination.getFile(),
         null );
        if( res )
        {
          // CONTENTS-TO-FOLDER leaves the source folder in place, emptied.
          return source.deleteContentsRecursively();
        }
        return res;
      }
    }
    catch ( Exception e )
    {
      throw new UplException( e.toString() );
    }
    return false;
  }

  /**
   * SELF or THIS deletes the path itself, folders recursively. CONTENTS empties a folder but keeps
   * it. An unknown mode returns false.
   */
  public boolean fsDelete( String actionName, String path ) throws UplException
  {
    actionName = actionName.toUpperCase();
    try
    {
      DiskFile myself = new DiskFile( path );
      if( actionName.equals( "SELF" ) || actionName.equals( "THIS" ) )
      {
        if( myself.isFolder() )
        {
          return myself.deleteRecursively( null );
        }
        else
        {
          return myself.delete();
        }
      }
      else if( actionName.equals( "CONTENTS" ) )
      {
        return myself.deleteContentsRecursively();
      }
    }
    catch ( Exception e )
    {
      e.printStackTrace();
      throw new UplException( e.toString() );
    }
    return false;
  }

  /**
   * FOLDER and FILE create without replacing, and the -REPLACE variants pass true to create.
   */
  public boolean fsCreate( String actionName, String path ) throws UplException
  {
    actionName = actionName.toUpperCase();
    try
    {
      if( actionName.equals( "FOLDER" ) )
      {
        return ( new DiskFile( path, true ) ).create( false );
      }
      else if( actionName.equals( "FILE" ) )
      {
        return ( new DiskFile( path, false ) ).create( false );
      }
      else if( actionName.equals( "FOLDER-REPLACE" ) )
      {
        return ( new DiskFile( path, true ) ).create( true );
      }
      else if( actionName.equals( "FILE-REPLACE" ) )
      {
        return ( new DiskFile( path, false ) ).create( true );
      }
    }
    catch ( Exception e )
    {
      e.printStackTrace();
      throw new UplException( e.toString() );
    }
    return false;
  }

  /**
   * Only SYMLINK is supported; the link is made at linkPath and points to linkTarget.
   */
  public boolean fsCreateLink( String actionName, String linkTarget, String linkPath ) throws UplException
  {
    actionName = actionName.toUpperCase();
    try
    {
      if( actionName.equals( "SYMLINK" ) )
      {
        return ( new DiskFile( linkPath ) ).createSymbolicLink( new DiskFile( linkTarget ) );
      }
      else
      {
        // This exception is caught by the handler below and rewrapped with its toString text.
        throw new UplException( "unsupported mode in fs-create(): " + actionName );
      }
    }
    catch ( Exception e )
    {
      throw new UplException( e.toString() );
    }
  }

  /**
   * EXCLUDE and KEEP, case-insensitive, delegate to the filter list; any other action returns
   * null.
   */
  public UPLList filterList( UPLId actionName, UPLList filter, UPLList nodeSet ) throws UplException
  {
    UPLList returnValue = null;
    if( actionName.getAsString().equalsIgnoreCase( "EXCLUDE" ) )
    {
      returnValue = filter.exclude( nodeSet );
    }
    else if( actionName.getAsString().equalsIgnoreCase( "KEEP" ) )
    {
      returnValue = filter.keep( nodeSet );
    }
    return returnValue;
  }

  public final ComponentCore getComponent()
  {
    return component;
  }

  // width of the text in the given font, in the unit of the font size
  public int measureTextWidth( UPLString text,
                UPLString fontName,
                UPLNumeric fontSize,
                UPLBool italic,
                UPLBool bold )
  {
    // Null or empty text measures 0.
    if( text != null && text.getAsString().length() != 0 )
    {
      new BufferedImage( 1024, 400, BufferedImage.TYPE_INT_RGB ).createGraphics();
      // The font size is converted with the pipeline's unit converter and rounded to a whole
      // number, so fractional sizes are rounded before measuring.
      Font currentFont = new Font( fontName.getAsString(),
       ( ( italic.getEffectiveBooleanValue() ? Font.ITALIC : Font.PLAIN ) | ( bold.getEffectiveBooleanValue() ? Font.BOLD : Font.PLAIN ) ),
       (int)Math.round( getComponent().getPipeline().getUnitConverter().convert( fontSize.getValue(), 5, 6 ) ) );
      // The render context scales by 5 with antialiasing and fractional metrics on. The advance is
      // converted back with the reverse conversion and rounded.
      TextLayout measurePoint = new TextLayout( text.getAsString(),
       currentFont,
       new FontRenderContext( AffineTransform.getScaleInstance( 5.0, 5.0 ), true, true ) );
      return (int)Math.round( getComponent().getPipeline().getUnitConverter().convert( measurePoint.getAdvance(), 6, 5 ) );
    }
    return 0;
  }

  public NamedReader openReader( String url, String contentType, String userName, String password )
  {
    // URLs without scheme refer to pipeline variables; the fragment "#AS-FILE" selects
    // reading the file named by the value instead of using the value itself as code
    if( url.indexOf( ':' ) < 0 )
    {
      // A reference without a colon is treated as a pipeline variable, for example myScript
      // becomes pipeline:myScript.
      url = "pipeline:" + url.trim();
    }
    String encoding;
    try
    {
      // The part after the last # is the mode, and anything but AS-FILE, in any case, means
      // as-code; the fragment is cut off either way. Example: pipeline:lib#AS-FILE opens the file
      // whose path is the variable's value.
      encoding = url.substring( url.lastIndexOf( "#" ) ).substring( 1 );
      if( !encoding.equalsIgnoreCase( "AS-FILE" ) )
      {
        encoding = "as-code";
      }
      url = url.substring( 0, url.lastIndexOf( "#" ) );
    }
    catch ( IndexOutOfBoundsException e )
    {
      // Without a # the lastIndexOf call gives -1 and substring throws, which selects as-code and
      // keeps the reference whole.
      encoding = "as-code";
    }
    try
    {
      VariableExpression expr = VariableExpression.parse( url );
      VariableSubstitutor subst = new VariableSubstitutor( new DefaultResolver(),
           getComponent().getLogger() );
      expr = subst.resolve( getComponent().createVariableResolutionContext(),
       expr );
      // Resolution errors are logged as message -1 and answered with null.
      if( expr.hasError() )
      {
        getComponent().getLogger()
         .message( -1,
         expr.getError() );
        return null;
      }
      // As code, the variable's value is the source text itself, named by the pipeline file URL
      // with the encoded reference as fragment.
      if( encoding.equalsIgnoreCase( "as-code" ) )
      {
        return new NamedReader( getComponent().getPipeline().getPipelineFile().toURLString()
         + "#" + CustomURLEncoder.encodeFragment( url ),
         new BufferedReader( new StringReader(
         expr.getValue().toString() ) ) );
      }
      // As file, the value is a path that is opened with encoding detection and the given user
      // name and password.
      return new NamedReader( new DiskFile( expr.getValue().toString() ).toURLString(),
          EncodingDetector.openReader(
          new DiskFile( expr.getValue().toString() ).toURLString(),
          userName,
          password ) );
    }
    catch ( Exception e )
    {
      // Any other failure also yields null, so callers must check for it.
      return null;
    }
  }

  public UPLList split( UPLString input, UPLString delimiter ) throws UPLValueException
  {
    // String.split treats the delimiter as a regular expression and drops trailing empty tokens.
    // For example, 'a.b' split by '.' gives no tokens at all, while '\.' gives 'a' and 'b'.
    String[] tokens = input.getAsString().split( delimiter.getAsString() );
    UPLList tokenList = new UPLList();
    for( String token : tokens )
    {
      tokenList.append( new UPLString( token ) );
    }
    return tokenList;
  }

}
