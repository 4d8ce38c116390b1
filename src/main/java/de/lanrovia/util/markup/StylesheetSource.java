/*
 * Bundles one stylesheet input with the parameters and processing configuration used to apply it;
 * the values are only read back through getters.
 */
package de.lanrovia.util.markup;

import de.lanrovia.util.inout.InputProxy;

import java.util.HashMap;
import java.util.Map;

public class StylesheetSource {

  private InputProxy input = null;
  private XMLProcessingConfiguration configuration = null;
  private Map parameters = new HashMap();

  public StylesheetSource(InputProxy input, Map parameters,
      XMLProcessingConfiguration configuration) {
    this.input = input;
    this.configuration = configuration;
    // A null map leaves the empty HashMap, so getParameters never returns null; a given map is
    // stored itself, not copied.
    if (parameters != null) {
      this.parameters = parameters;
    }
  }

  public final XMLProcessingConfiguration getConfiguration() {
    return configuration;
  }
  
  public final InputProxy getInput() {
    return input;
  }

  public final Map getParameters() {
    return parameters;
  }

}
