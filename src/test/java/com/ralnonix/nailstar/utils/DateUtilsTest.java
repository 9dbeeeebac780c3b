/*
 * Checks DateUtils' two text formats: the server format turns into epoch milliseconds and back,
 * and the list format keeps only whole minutes.
 */
package com.ralnonix.nailstar.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void serverAndListFormatsRoundTripAndBadTextGivesZeroOrNull() {
        long time = DateUtils.convertStringDateToLong("2021-03-04T05:06:07");
        assertEquals("2021-03-04T05:06:07", DateUtils.convertLongDateToString(time));
        // Text in another format, or null, gives 0 rather than an exception.
        assertEquals(0, DateUtils.convertStringDateToLong("04.03.2021"));
        assertEquals(0, DateUtils.convertStringDateToLong(null));

        // The parsed time has seven seconds and the list format drops them, so the round trip
        // lands 7000 ms earlier.
        Date minute = new Date(time - 7000);
        assertEquals(minute, DateUtils.convertStringToDate(DateUtils.convertDateToString(new Date(time))));
        // convertStringToDate does not accept server-format text and gives null.
        assertNull(DateUtils.convertStringToDate("2021-03-04T05:06:07"));
    }
}
