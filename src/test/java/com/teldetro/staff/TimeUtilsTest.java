/*
 * parseDuration reads a number with one of the units s, m, h or d as milliseconds and throws
 * IllegalArgumentException for any other unit. formatDuration writes days, hours and minutes,
 * leaves out parts that are zero, and drops seconds.
 */
package com.teldetro.staff;

import static org.junit.jupiter.api.Assertions.*;

import com.teldetro.staff.utils.TimeUtils;
import org.junit.jupiter.api.Test;

class TimeUtilsTest {
    @Test
    void parsesEachUnitAndRejectsOthers() {
        assertEquals(30_000L, TimeUtils.parseDuration("30s"));
        assertEquals(5_400_000L, TimeUtils.parseDuration("90m"));
        assertEquals(7_200_000L, TimeUtils.parseDuration("2h"));
        assertEquals(604_800_000L, TimeUtils.parseDuration("7d"));
        assertThrows(IllegalArgumentException.class, () -> TimeUtils.parseDuration("5w"));
    }

    @Test
    void formatsDaysHoursMinutes() {
        // 90_061_000 = 86_400_000 + 3_600_000 + 60_000 + 1_000, that is 1 day, 1 hour, 1 minute
        // and 1 second; the second is dropped.
        assertEquals("1 д. 1 ч. 1 мин.", TimeUtils.formatDuration(90_061_000L));
        assertEquals("2 д.", TimeUtils.formatDuration(172_800_000L));
        assertEquals("3 ч. 5 мин.", TimeUtils.formatDuration(11_100_000L));
        // Under a minute everything is zero, and the result is still "0 мин." rather than an empty
        // string.
        assertEquals("0 мин.", TimeUtils.formatDuration(59_999L));
    }
}
