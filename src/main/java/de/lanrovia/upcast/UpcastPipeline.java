/*
 * Holds a PipelineRunner, as built by UpcastEngine.makePipeline from a pipeline file or archive,
 * and passes calls through to it. Parameters and an optional license override are set on the
 * runner first, then runPipeline starts it.
 */
package de.lanrovia.upcast;

import de.lanrovia.upcast.util.PipelineRunner;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.inout.DiskFile;

/**
 * Wrapper class around a <code>PipelineRunner</code>.
 */
public class UpcastPipeline
{
  /***************************************************************************/
  /**                                                                       **/
  /**                     private functions and local attributes            **/
  /**                                                                       **/
  /***************************************************************************/

  private PipelineRunner runner = null;


  public UpcastPipeline(PipelineRunner _runner)
  {
    runner = _runner;
  }

  
  /***************************************************************************/
  /**                                                                       **/
  /**                         externally callable functions                 **/
  /**                                                                       **/
  /***************************************************************************/
  
  public Object runPipeline()
    throws UpcastException
  {
    // The run is started by the runner's applyCatalogs call, and its return value is handed back
    // as the pipeline result.
    return runner.applyCatalogs();
  }

  public void setPipelineParameter(String name, Object value)
  {
    // Delegates to the runner's setPipelineParameter with the name and value.
    runner.setPipelineParameter(name, value);
  }
  
  public void setLicenseOverride(String licFileName)
    throws Exception
  {
    // A relative license path is made absolute with no project dir and given to the runner as a
    // URL string.
    runner.setLicenseOverride((new DiskFile(licFileName)).makeAbsolute(/*project dir*/null).toURLString());
  }
  
  public Object getEnvironmentValue (String name)
  {
    // Unlike UpcastEngine.getEnvironmentValue, the raw value is returned without toString or
    // exception handling.
    return runner.getSystemValue(name);
  }
  
}
