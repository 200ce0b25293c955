/*
 * Checks DateTimeUtil with the default time zone pinned to Asia/Riyadh for each test and restored
 * afterwards, so results do not depend on the machine's zone. One test checks the match load
 * windows against now and against each other. The other checks UTC parsing and that day headers
 * change only at local midnight.
 */
package com.melbevio.sport360.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtilTest {

    /**
     * The machine's zone, saved so tearDown can put it back for later tests in the same JVM.
     */
    private TimeZone timeZone;

    @Before
    public void setUp() {
        timeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    /**
     * MatchesFragment: a window of 72 hours or less is the first load (no page cursor); one of
     * more than 4 days is paged, in the past when it ends before now.
     */
    @Test
    public void matchWindowsFitTheFirstAndPagedLoads() {
        long now = System.currentTimeMillis();
        long from = DateTimeUtil.yesterday().getTime(), to = DateTimeUtil.endOfTomorrow().getTime();
        // 259,200,000 ms is 72 hours, the first-load limit.
        assertTrue(to - from <= 259200000L);
        assertTrue(from < now && now < to);

        long pastFrom = DateTimeUtil.fromSixMonthsBefore().getTime(), pastTo = DateTimeUtil.toSixMonthsBefore().getTime();
        // 345,600,000 ms is four days; the paged windows must be longer.
        assertTrue(pastTo - pastFrom > 345600000L);
        assertTrue(pastTo < now);
        // The past window ends one millisecond before yesterday's start, and the future window
        // starts one millisecond after tomorrow's end, so the three windows meet without gap or
        // overlap.
        assertEquals(from - 1, pastTo);

        long futureFrom = DateTimeUtil.fromSixMonthsAfter().getTime(), futureTo = DateTimeUtil.toSixMonthsAfter().getTime();
        assertTrue(futureTo - futureFrom > 345600000L);
        assertTrue(futureTo > now);
        assertEquals(to + 1, futureFrom);
    }

    @Test
    public void serverDatesAreUtcAndDayHeadersChangeOnlyPerDay() {
        Date kickOff = DateTimeUtil.dateFromUTC("2024-05-01T18:30:00Z");
        // The trailing Z makes the string UTC, so the instant in epoch milliseconds is the same
        // whatever the default zone.
        assertEquals(1714588200000L, kickOff.getTime());
        // Any other format gives null rather than an exception.
        assertNull(DateTimeUtil.dateFromUTC("01/05/2024 18:30"));

        // Builds local midnight of the kickoff day and of the next day; in Riyadh, at UTC+3, 18:30
        // UTC is 21:30 on the same day.
        Calendar day = Calendar.getInstance();
        day.setTime(kickOff);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        long next = day.getTimeInMillis();

        String header = DateTimeUtil.shortDateWithDay(kickOff);
        assertEquals(header, DateTimeUtil.shortDateWithDay(new Date(start)));
        // The day's last millisecond still shares the header; the next day's first millisecond
        // does not.
        assertEquals(header, DateTimeUtil.shortDateWithDay(new Date(next - 1)));
        assertNotEquals(header, DateTimeUtil.shortDateWithDay(new Date(next)));
    }
}
