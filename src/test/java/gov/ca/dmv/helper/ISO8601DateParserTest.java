package gov.ca.dmv.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Graph API times carry their offset as +hhmm; Z and +hh:mm are read too.
 */
public class ISO8601DateParserTest {
    private static final long MARCH_1_2017_1800_UTC = 1488391200000L;

    @Test
    public void offsetsAreApplied() throws Exception {
        assertEquals(MARCH_1_2017_1800_UTC, ISO8601DateParser.parse("2017-03-01T18:00:00+0000").getTime());
        assertEquals(MARCH_1_2017_1800_UTC, ISO8601DateParser.parse("2017-03-01T18:00:00Z").getTime());
        assertEquals(MARCH_1_2017_1800_UTC, ISO8601DateParser.parse("2017-03-01T10:00:00-0800").getTime());
        assertEquals(MARCH_1_2017_1800_UTC, ISO8601DateParser.parse("2017-03-01T19:30:00+01:30").getTime());
        assertEquals(MARCH_1_2017_1800_UTC, ISO8601DateParser.parse("2017-03-01T13:00:00-05:00").getTime());
    }
}
