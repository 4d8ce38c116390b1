/*
 * Keeps one registry of answers for the whole process, keyed by generated ids, plus a separate id
 * list that callers add to and remove from through track and untrack. create numbers answers in
 * sequence, get looks one up by id, and findByPipeline scans every stored answer for the given
 * pipeline instance.
 */
package de.lanrovia.upcast.webserver.answer;

import de.lanrovia.upcast.Pipeline;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class AnswerManager {
	
	/**
	 * Static and shared by every caller; create, get and findByPipeline are synchronized on
	 * the class.
	 */
	private static HashMap<String, Answer> answers = new HashMap<>();
	private static LinkedList<String> ids = new LinkedList<>();
	private static int counter = 0;
	
	public static synchronized Answer create(Pipeline pipeline) {
		
		counter++;
		// The counter is incremented before use, so ids run answer_1, answer_2 and so on, and the
		// shown code never lowers it.
		String id = "answer_" + counter;
		Answer answer = new Answer(id, pipeline);
		answers.put(id, answer);
		return answer;
	}

	public static synchronized Answer get(String id) {

		return answers.get(id);
	}

	public static synchronized Answer findByPipeline(Pipeline pipeline) {
		
		Answer matchingAnswer = null;
		for (Answer answer : answers.values()){
			// Compares by reference and keeps scanning after a hit, so with several matches the
			// one returned depends on HashMap iteration order; null means no answer holds the
			// pipeline.
			if (answer.getPipeline() == pipeline)
				matchingAnswer = answer;
		}
		return matchingAnswer;
		
	}

	public static void track(Answer answer) {

		ids.add(answer.getId());
	}

	public static void untrack(Answer answer) {
		
		// LinkedList.remove drops only the first occurrence, so an id tracked twice stays listed
		// once.
		ids.remove(answer.getId());
		
	}
	
	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("AnswerManager(");
		
		for (Map.Entry<String,Answer> entry : answers.entrySet()) {
			sb.append("\n" + entry.getValue());
		}
		
		sb.append(" )");
		return sb.toString();		
	}
}
