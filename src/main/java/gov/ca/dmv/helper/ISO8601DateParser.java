package gov.ca.dmv.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses ISO 8601 date-times with seconds, such as the Graph API's "2017-03-01T18:00:00+0000".
 * The offset may be written "Z", "+hh:mm" or "+hhmm".
 */
public class ISO8601DateParser {

    public static Date parse(String input) throws ParseException {
        String s = input.trim();
        int n = s.length();
        // "2017-03-01T18:00:00Z" becomes "2017-03-01T18:00:00+0000", the form the Z pattern letter
        // reads.
        if (s.endsWith("Z")) {
            s = s.substring(0, n - 1) + "+0000";
        } else if (n > 6 && (s.charAt(n - 6) == '+' || s.charAt(n - 6) == '-') && s.charAt(n - 3) == ':') {
            // "+05:30" loses its colon and becomes "+0530". The n > 6 test keeps every charAt
            // index in range.
            s = s.substring(0, n - 3) + s.substring(n - 2);
        }
        // SimpleDateFormat is not thread-safe, so each call makes its own. Locale.US keeps the
        // parse independent of the device's locale.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(s);
    }
}
