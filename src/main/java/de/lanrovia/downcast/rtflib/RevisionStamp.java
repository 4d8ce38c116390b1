package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.Utility;

/**
 * Objects of this class hold information attached to a revision mark, that is
 * author name, comment, time stamp and file time.
 */
public class RevisionStamp {
	/**
	 * Identifies the stamp; the copy() method carries it over unchanged, and nothing in this class
	 * reads it otherwise.
	 */
	private String label;
	/** 
	 * The name of the author of the revision.
	 */
	private String author;
	/** 
	 * The comment of the revision, or null.
	 */
	private String comment;
	/** 
	 * The date and time in the RTF DTTM format.
	 */
	private int dttm;

	/**
	 * Set only by a constructor or setTimestamp; it is the part of the stamp that toString reports
	 * next to the comment.
	 */
	private long timestamp = 0;

	/**
	 * Initializes a new instance of the RevisionStamp class.
	 * 
	 * @param label
	 *            A string value that identifies this revision stamp uniquely.
	 * @param author
	 *            A string value representing the name of the author of the
	 *            revision.
	 * @param comment
	 *            An optional string value representing a comment for a new
	 *            revision.
	 * @param rfcDate 
	 *            A date string in RFC format.
	 * @param timestamp
	 *            The time stamp of the revision.
	 */
	public RevisionStamp(String label, String author, String comment, String rfcDate, long timestamp) {
		this.label = label;
		this.author = author;
		this.comment = comment;
		// The RFC date string is converted once here, so later callers of getDttm never see the
		// original string.
		this.dttm = Utility.makeDTTMFromRFCDate(rfcDate);
		this.timestamp = timestamp;
	}
	
	/**
	 * Takes an already encoded DTTM value, which lets copy() skip converting an RFC date a second
	 * time.
	 */
	public RevisionStamp(String label, String author, String comment, int dttm, long timestamp) {
		this.label = label;
		this.author = author;
		this.comment = comment;
		this.dttm = dttm;
		this.timestamp = timestamp;
	}
	
	
	/**
	 * Builds a new stamp from the getters; the strings are shared with this instance, not
	 * duplicated.
	 */
	public RevisionStamp copy() {
		return new RevisionStamp(getLabel(), getAuthor(), getComment(), getDttm(), getTimestamp());
	}
	

	/**
	 * Gets the label of the entry.
	 * 
	 * @return The string passed to the constructor.
	 */
	public final String getLabel() {
		return this.label;
	}

	/**
	 * Gets the name of the author of a revision.
	 * 
	 * @return The string passed to the constructor.
	 */
	public final String getAuthor() {
		return this.author;
	}

	/**
	 * Gets the date and time of the revision in the RTF DTTM format.
	 * 
	 * @return An int containing the date.
	 */
	public final int getDttm() {
		return this.dttm;
	}

	/**
	 * Gets the comment of the revision, if any.
	 * 
	 * @return The comment of the revision, or null.
	 */
	public final String getComment() {
		return this.comment;
	}

	/**
	 * Gets the comment of the revision, or "none" if no comment exists.
	 * @return The comment of the revision.
	 */
	public final String getCommentOrDefault() {
		// A comment made only of whitespace also counts as absent, so "   " yields "none".
		return (this.comment == null || this.comment.trim().length() == 0) ? "none": this.comment;
	}

	/**
	 * @return the timestamp
	 */
	public final long getTimestamp() {
		return this.timestamp;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	

	/** @return A string representing this object including its time stamp for debugging purposes. */
	@Override
	public String toString() {
		// A null comment is printed as the text "null", for example "null:0".
		return this.comment + ":" + this.timestamp;
	}
}
