/*
 * Converts Calendar values to and from ISO 8601 text through javax.xml.datatype, and builds a new
 * DatatypeFactory on each call.
 */
package de.lanrovia.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * ISO 8601 (xsd:dateTime / xsd:date) formatting and parsing of Calendar values.
 */
public class IsoDateSupport {

	private static DatatypeFactory factory() {
		try {
			return DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			// A missing factory implementation is a setup error, so it is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	/** e.g. "2024-03-01T12:30:00.000+01:00" */
	public static String format(Calendar cal) {
		// The copy keeps both the instant and the source time zone, so the text carries that
		// zone's offset.
		GregorianCalendar gc = new GregorianCalendar(cal.getTimeZone());
		gc.setTimeInMillis(cal.getTimeInMillis());
		return factory().newXMLGregorianCalendar(gc).toXMLFormat();
	}

	/** accepts xsd:dateTime and xsd:date lexical forms */
	public static Calendar parse(String value) {
		// Surrounding whitespace is trimmed before parsing.
		return factory().newXMLGregorianCalendar(value.trim()).toGregorianCalendar();
	}
}
