/*
 * Pairs an id with a pipeline; both are set only in the constructor, and AnswerManager creates
 * these objects and finds them by id or by pipeline instance.
 */
package de.lanrovia.upcast.webserver.answer;

import de.lanrovia.upcast.Pipeline;

public class Answer {

	private String id = null;
	private Pipeline pipeline = null;

	public Answer (String id, Pipeline pipeline) {
		this.id = id;
		this.pipeline = pipeline;
	}
	
	public String getId() {

		return id;
	}
	
	public Pipeline getPipeline() {

		return pipeline;
	}
	
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("Answer(");
		sb.append(" id:" + id);
		sb.append(" pipeline:" + pipeline);
		sb.append(" )");
		return sb.toString();		
	}
}
