/*
 * Checks TimeUtils' relative-time labels, its GMT timestamp round trip and its duration wording,
 * all measured from the current clock.
 */
package com.fenroza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeUtilsTest {
    @Test
    public void timeAgoSteps() {
        long now = System.currentTimeMillis();
        // Five seconds ago reads as 30s; a bit over five minutes reads as 5m and three days as 3d.
        // Fifteen days reads as 2w, whole weeks rounded down.
        assertEquals("30s", TimeUtils.getTimeAgo(new Date(now - 5_000)));
        assertEquals("5m", TimeUtils.getTimeAgo(new Date(now - 5 * 60_000 - 1_000)));
        assertEquals("3d", TimeUtils.getTimeAgo(new Date(now - 3 * 86_400_000L - 1_000)));
        assertEquals("2w", TimeUtils.getTimeAgo(new Date(now - 15 * 86_400_000L)));
    }

    @Test
    public void plainTimestampsParseBackInGmt() {
        // A timestamp made now must parse back as within the last minute, while a fixed one far in
        // the past must not be within the last hour.
        String stamp = TimeUtils.currentTimestampGmt();
        assertTrue(TimeUtils.isWithinLastMinute(stamp));
        assertFalse(TimeUtils.isWithinLastHour("2001-01-01 10:00:00"));
    }

    @Test
    public void durationsInMinutesAndHours() {
        // 190 minutes gives 3 Hours, so partial hours are dropped, and exactly 60 minutes uses the
        // singular Hour.
        assertEquals("45 Minutes", TimeUtils.formatDuration(45 * 60_000L));
        assertEquals("1 Hour", TimeUtils.formatDuration(60 * 60_000L));
        assertEquals("3 Hours", TimeUtils.formatDuration(190 * 60_000L));
    }
}
