/*
 * Re-exposes the UpcastEngine API for COM and scripting callers: nearly every method is an
 * override that simply calls the superclass, and three are String-typed overloads of parameter and
 * variable setters that forward to the Object-typed base versions. Each instance owns one pipeline
 * created by the base constructor, while the logging filter and application layer are shared by
 * the whole process. setModuleType must be called before setModuleParameter and runModule, since
 * both act on module 0 of that pipeline. A static helper also creates SAX parsers in a loop.
 */
package de.lanrovia.upcast;

import de.lanrovia.util.UpcastException;

import javax.xml.parsers.SAXParserFactory;

public class UpcastEngineCOM extends UpcastEngine
{
  /***************************************************************************/
  /**                                                                       **/
  /**                 public constants and local attributes                 **/
  /**                                                                       **/
  /***************************************************************************/


  // module type identifiers, as accepted by 'setModuleType(int)'
  
  public final static int kRTFImporterType                = 1;
  /**
   * These constants hide the base-class fields of the same names with the same values, so
   * constants from either class can be passed to setModuleType(int); kXMLRawExporterType is not
   * redeclared here and resolves to the inherited value 5.
   */
  public final static int kUPLTreeProcessorType           = 3;
  public final static int kUPLProcessorType               = 4;
  public final static int kGroupingProcessorType          = 2;
  public final static int kSectionProcessorType           = 6;
  public final static int kXMLExporterType                = 5;
  
  public final static int kCommandlineProcessorType       = 7;
  public final static int kXSLTProcessorType              = 8;
  public final static int kUnicodeTranslationProcessorType= 9;
  public final static int kCSSExporterType                = 11;
  public final static int kValidationProcessorType        = 10;
  public final static int kPipelineVariablesProcessorType = 13;
  public final static int kXMLImporterType                = 14;
  public final static int kExternalPipelineProcessorType  = 15;
  public final static int kRTFExporterType                = 20;
  
  
  
  
  
  
  
  /***************************************************************************/
  /**                                                                       **/
  /**                      public object constructors...                    **/
  /**                                                                       **/
  /***************************************************************************/


  /**
   * Instantiates a new UpcastEngineCOM.
   * @param   userInstanceID        user-provided instance name, useful for mixed files logs
   */
  public UpcastEngineCOM (String userInstanceID)
  throws UpcastException
  {
      // The base constructor creates this engine's own pipeline in API execution mode and wraps
      // any failure in an UpcastException.
      super(userInstanceID);
  }


  /**
   * Instantiates a new UpcastEngineCOM using the given log-level.
   * @param   logLevel              the log-level of the engine
   * @param   userInstanceID        user-provided instance name, useful for mixed files logs
   * @see #setLoggingLevel(int)
   */
  public UpcastEngineCOM (int logLevel, String userInstanceID)
    throws UpcastException
  {
      super(logLevel,userInstanceID);
      // setLoggingLevel turns the number into a filter spec on the application-wide logger, so the
      // level chosen here also governs every other engine instance in the process.
      setLoggingLevel(logLevel);
  }


  
  
  @Override
  public String getInstanceNameUser ()
  {
      return super.getInstanceNameUser();
  }




  
  
  

  /***************************************************************************/
  /**                                                                       **/
  /**                    public conversion functions                        **/
  /**                                                                       **/
  /***************************************************************************/
  
  @Override
  public Object runModule(String name)
  throws UpcastException
  {
      // The name argument is not read by the base method: it clears the pipeline log, runs init,
      // execute and cleanup on module 0, throws with the collected log events when execute does
      // not return CONTINUE, and otherwise returns the pipeline's component result.
      return super.runModule(name);
  }
  

  
  
  
  /***************************************************************************/
  /**                                                                       **/
  /**                         configuration functions                       **/
  /**                                                                       **/
  /***************************************************************************/


 /**
  * see 'UpcastEngine::setModuleType'.
  */
  @Override
  public String setModuleType (int moduleId)
  throws UpcastException
  {
      // The base removes every existing module, creates the one for moduleId, rejects it with a
      // -40 event if the effective license marks it Unlicensed, and attaches it at port srv0; the
      // returned path is built from the new module's instance ID and srv0. If createModuleByIndex
      // returns null, the call fails with a -85 event carrying the ID.
      return super.setModuleType(moduleId);
  }


 /**
  * see 'UpcastEngine::setModuleParameter'.
  */
  public void setModuleParameter (String moduleInstance, String name, String value)
    throws UpcastException
  {
      // Overloads rather than overrides the Object-typed base method, so the String value reaches
      // it unchanged; moduleInstance is ignored and module 0 is configured and its configuration
      // updated.
      super.setModuleParameter(moduleInstance, name, value);
  }
  




  /**
   * see 'UpcastEngine::setPipelineParameter'.
   */
  public void setPipelineParameter (String name, String value)
    throws UpcastException
  {
      // Also an overload; the base logs value.toString() before storing the value, so a null value
      // ends in a NullPointerException rather than a stored null.
      super.setPipelineParameter(name, value);
  }


  /**
   * see 'UpcastEngine::setPipelineVariable'.
   */
  public void setPipelineVariable(String name, String value)
    throws UpcastException
  {
    // The name il:NumberOfTasks, compared without case, sets the progress meter's total instead of
    // a variable: "42" gives a total of 42, while "many" fails Integer.parseInt and sets the total
    // to 0.
    super.setPipelineVariable(name, value);
  }

  /**
   * see 'UpcastEngine::getPipelineVariable'.
   */
  @Override
  public String getPipelineVariable(String name)
    throws UpcastException
  {
    // Resolved to a string by the pipeline, with no extra Java properties passed.
    return super.getPipelineVariable(name);
  }


  /**
   * see 'UpcastEngine::setPipelineBaseURI'.
   */
  @Override
  public void setPipelineBaseURI (String uri)
    throws UpcastException
  {
      // The URI's directory part becomes the pipeline base dir and the full URI is kept as the
      // parameter base dir; any failure is rethrown as UpcastException.
      super.setPipelineBaseURI(uri);
  }
  
  /**
   * see 'UpcastEngine::getPipelineBaseURI'.
   */
  @Override
  public String getPipelineBaseURI ()
    throws UpcastException
  {
      // Returns the base dir in URL form, so only the directory part of the URI last set comes
      // back.
      return super.getPipelineBaseURI();
  }
  

  


  /***************************************************************************/
  /**                                                                       **/
  /**                         message logging functions                     **/
  /**                                                                       **/
  /***************************************************************************/
  
  /**
   * see 'UpcastEngine::debugMessage'.
   */
  @Override
  public void debugMessage(String message)
  {
      // Each message is prefixed with UpcastEngine and the pipeline's user instance name, then
      // sent to the pipeline logger, or to the application logger when no pipeline exists.
      super.debugMessage(message);
  }
  
  /**
   * see 'UpcastEngine::errorMessage'.
   */
  @Override
  public void errorMessage(String message)
  {
      super.errorMessage(message);
  }

  /**
   * see 'UpcastEngine::warningMessage'.
   */
  @Override
  public void warningMessage(String message)
  {
      super.warningMessage(message);
  }

  /**
   * see 'UpcastEngine::infoMessage'.
   */
  @Override
  public void infoMessage(String message)
  {
      super.infoMessage(message);
  }

  
  
 
  /**
   * see 'UpcastEngine::setLoggingLevel'.
   */
  @Override
  public void setLoggingLevel(int level)
  {
      super.setLoggingLevel(level);
  }

 

  
  
  
  
  /***************************************************************************/
  /**                                                                       **/
  /**                         licensing functions                           **/
  /**                                                                       **/
  /***************************************************************************/

  @Override
  public boolean setLicense (String url)
  {
      // The URL is expanded with this pipeline's variables first; when loading fails, the unloaded
      // license object still replaces the previous one and false is returned, and any exception
      // also yields false.
      return super.setLicense(url);
  }





  /***************************************************************************/
  /**                                                                       **/
  /**                        encoding functions                             **/
  /**                                                                       **/
  /***************************************************************************/

 /**
  * see 'UpcastEngine::addCustomEncoding'.
  */
  @Override
  public void addCustomEncoding (String url)
  throws UpcastException
  {
      // Expands variables, then registers the encoding through a static UnicodeTranslator call
      // rather than through this pipeline; failures are logged at debug level and rethrown.
      super.addCustomEncoding(url);
  }




  /***************************************************************************/
  /**                                                                       **/
  /**                      font config helper functions                     **/
  /**                                                                       **/
  /***************************************************************************/

  /**
   * see 'UpcastEngine::setCustomFontConfiguration'.
   */
  @Override
  public void setCustomFontConfiguration (final String url)
  throws UpcastException
  {
      // Loads the font configuration into this pipeline from the variable-expanded path; errors
      // are logged at debug level and rethrown as UpcastException.
      super.setCustomFontConfiguration(url);
  }


  
  

  /***************************************************************************/
  /**                                                                       **/
  /**                      initialize/run conversion                        **/
  /**                                                                       **/
  /***************************************************************************/

  /**
   * see 'UpcastEngine::initializeConversion'.
   */
  @Override
  public void initializeConversion ()
  {
      // Calls the pipeline's init; cleanupConversion is its counterpart after a run.
      super.initializeConversion();
  }
  

  /**
   * see 'UpcastEngine::cleanupConversion'.
   */
  @Override
  public void cleanupConversion()
  {
      // Besides cleaning up the pipeline, the base clears any pending stop request afterwards.
      super.cleanupConversion();
  }
  

  
  
  

  /***************************************************************************/
  /**                                                                       **/
  /**                         catalogs functions                            **/
  /**                                                                       **/
  /***************************************************************************/

  /**
   * see 'UpcastEngine::addCatalog'.
   */
  @Override
  public void addCatalog(String url)
  {
      // Adds the catalog to this pipeline's own resolver after variable expansion, unlike the
      // static setCatalog, which hands the path to the application layer.
      super.addCatalog(url);
  }
  
  /**
   * see 'UpcastEngine::discardCatalogs'.
   */
  @Override
  public void discardCatalogs()
  {
      // Resets only this pipeline's catalog lists.
      super.discardCatalogs();
  }
  

  
  
  


  /***************************************************************************/
  /**                                                                       **/
  /**                         messaging functions                           **/
  /**                                                                       **/
  /***************************************************************************/

  /**
   * see 'UpcastEngine::getCollectedMessages'.
   */
  @Override
  public UpcastException getCollectedMessages()
  {
      // Wraps the collected log events in a new exception without throwing or clearing them;
      // runModule clears them itself when it starts.
      return super.getCollectedMessages();
  }
  

  /**
   * see 'UpcastEngine::clearCollectedMessages'.
   */
  @Override
  public void clearCollectedMessages()
  {
      super.clearCollectedMessages();
  }
  

  /**
   * see 'UpcastEngine::getEnvironmentValue'.
   */
  @Override
  public String getEnvironmentValue (String key)
  {
      // Returns null whenever the lookup throws, which includes a key whose value comes back null.
      return super.getEnvironmentValue(key);
  }
  
  
  
  
  
  
  
  /***************************************************************************/
  /**                                                                       **/
  /**                               test helpers                            **/
  /**                                                                       **/
  /***************************************************************************/

  /**
   * creates the given number of SAX parsers, one after the other.
   */
  public static void ezjcomtest(int specFactChain)
  throws Exception
  {
    SAXParserFactory factory = null;
    // Runs specFactChain rounds, each obtaining a fresh factory from SAXParserFactory.newInstance
    // and creating one parser; zero or a negative count does nothing, and only the last factory
    // stays referenced.
    for (int i=0; i < specFactChain; i++)
    {
      factory = SAXParserFactory.newInstance();
      try
      {
        factory.newSAXParser();
      }
      catch (Exception e)
      {
        // The first failing parser creation ends the loop, wrapped in a plain Exception.
        throw new Exception(e);
      }
    }
  }
  
}
