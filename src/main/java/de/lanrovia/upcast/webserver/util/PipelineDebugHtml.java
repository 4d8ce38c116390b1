/*
 * Renders a pipeline's user-facing instance name and documentation as HTML paragraphs for
 * debugging. When AnswerManager finds an answer for the pipeline, it adds the answer as a link.
 * Values are concatenated into the markup as they are.
 */
package de.lanrovia.upcast.webserver.util;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.webserver.answer.Answer;
import de.lanrovia.upcast.webserver.answer.AnswerManager;

public class PipelineDebugHtml {
  
  public static String toHtml(Pipeline pipeline) {
    StringBuffer rc = new StringBuffer();
    
    rc.append("<p>----------</p>");
    rc.append("<p>name:" + pipeline.getModuleInstanceNameUser() + "</p>");
    rc.append("<p>doc:" + pipeline.getModuleDocumentation() + "</p>");
    
    Answer answer = AnswerManager.findByPipeline(pipeline);
    if (answer != null) {
      // The link target is always "/answer", and the answer's toString supplies the link text.
      rc.append("<p>answer:<a href=\"/answer\">" + answer + "</a></p>");
    }
    
    return(rc.toString());
  }
}
