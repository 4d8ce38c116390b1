/*
 * Collects year, month, day, hour, minute and second from tokens into fields and converts them to
 * a GregorianCalendar. processToken tracks nesting, with type 100 setting it to 1, and returns
 * false once the nesting falls below 1. toCalendar reads the fields as they stand at that point.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Parses date parts to internal Date.
 */
public class DateHandler extends RTFDestination {
    protected int year;
    protected int month;
    protected int day;
    protected int hour;
    protected int minute;
    protected int second;

    protected DateHandler(RTFImporter importer) {
        super(importer);
    }

    @Override
    public boolean processToken(RTFToken token) throws UpcastException {
        int val = token.getValue();
        switch (token.getType()) {
            case 4:
                nestingLevel++;
                break;
            case 5:
                nestingLevel--;
                // Closing the group that type 100 entered at level 1 ends the date.
                if (nestingLevel < 1)
                    return (false);
                break;
            case 100:
                nestingLevel = 1;
                break;
            case 173:
                year = val;
                break;
            case 174:
                // Calendar months count from 0, so a token value of 3 is stored as 2.
                month = val - 1;
                break;
            case 175:
                day = val;
                break;
            case 176:
                hour = val;
                break;
            case 177:
                minute = val;
                break;
            case 399:
                second = val;
                break;
            default:
                break;
        }
        return (true);
    }

    /**
     * convert to Calendar
     *
     * @return Calendar
     */
    public Calendar toCalendar() {
        // Fields never set stay 0; GregorianCalendar is lenient by default, so a day of 0 rolls
        // back to the last day of the month before.
        return new GregorianCalendar(year, month, day, hour, minute, second);
    }

}
