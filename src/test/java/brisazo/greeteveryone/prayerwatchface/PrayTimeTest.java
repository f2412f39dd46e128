/*
 * Checks PrayTime.getPrayerTimes and QiblaDirectionCalculator against published figures. The times
 * helper sets a calendar to noon of a given day in a named zone and calls getPrayerTimes directly,
 * so the result depends on neither today nor the machine's zone. assertWithinAMinute turns each
 * "HH:mm" into minutes of the day and allows one minute either way, across midnight too.
 */
package brisazo.greeteveryone.prayerwatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** Prayer times and the qibla bearing against values that independent calculators publish. */
public class PrayTimeTest {

    private static List<String> times(String zone, int year, int month, int day, double latitude, double longitude,
                                      int calcMethod, int juristicMethod, int adjustMethod, int timeFormat) {
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone(zone));
        // Clearing first leaves seconds and milliseconds at zero, and at noon the zone and
        // daylight offsets that getPrayerTimes reads are those of that day.
        date.clear();
        // Months here run from 1, Calendar's from 0.
        date.set(year, month - 1, day, 12, 0);
        return new PrayTime().getPrayerTimes(date, latitude, longitude, calcMethod, juristicMethod, adjustMethod, timeFormat);
    }

    private static int minutes(String time) {
        // Reads the first two digits as hours and the two after the colon as minutes and ignores
        // any am or pm, so "21:22" gives 1282.
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
    }

    /** Fajr, sunrise, dhuhr, asr, sunset, maghrib and isha each within a minute of the published ones. */
    private static void assertWithinAMinute(String published, List<String> computed) {
        List<String> expected = Arrays.asList(published.split(" "));
        for (int i = 0; i < expected.size(); i++) {
            int difference = Math.abs(minutes(expected.get(i)) - minutes(computed.get(i)));
            // The shorter way round the clock counts, so 23:59 against 00:00 is 1439 one way and 1
            // the other, and passes.
            assertTrue(expected + " against " + computed, Math.min(difference, 24 * 60 - difference) <= 1);
        }
    }

    /**
     * After the position come the method, the juristic method, adjusting method 3 (a part of the
     * night equal to the angle over 60 bounds fajr and isha) and the 24-hour format.
     */
    @Test
    public void eachMethodMatchesPublishedTimes() {
        // Muslim World League, London in summer, daylight saving, isha from the angle-based rule.
        assertWithinAMinute("02:31 04:43 13:03 17:25 21:22 21:22 23:27",
                times("Europe/London", 2026, 6, 21, 51.5074, -0.1278, 3, 0, 3, 0));
        // ISNA, New York: Hanafi asr is later than Shafii asr.
        assertWithinAMinute("05:52 07:08 13:06 16:27 19:03 19:03 20:18",
                times("America/New_York", 2026, 3, 15, 40.7128, -74.0060, 2, 0, 3, 0));
        // Juristic method 1 gives a shadow factor of 2, which puts asr fifty minutes later here.
        assertWithinAMinute("05:52 07:08 13:06 17:17 19:03 19:03 20:18",
                times("America/New_York", 2026, 3, 15, 40.7128, -74.0060, 2, 1, 3, 0));
        // Makkah: isha 90 minutes after maghrib.
        assertWithinAMinute("05:29 06:51 12:16 15:20 17:41 17:41 19:11",
                times("Asia/Riyadh", 2026, 12, 16, 21.4225, 39.8262, 4, 0, 3, 0));
        assertWithinAMinute("04:55 06:13 12:33 17:03 18:51 18:51 20:09",
                times("Asia/Karachi", 2026, 9, 1, 24.8607, 67.0011, 1, 1, 3, 0));
        assertWithinAMinute("05:20 06:52 12:04 14:54 17:13 17:13 18:35",
                times("Africa/Cairo", 2026, 1, 10, 30.0444, 31.2357, 5, 0, 3, 0));
        // Tehran and Jafari: maghrib from an angle after sunset.
        assertWithinAMinute("04:26 05:51 12:08 15:43 18:26 18:44 19:32",
                times("Asia/Tehran", 2026, 4, 1, 35.6892, 51.3890, 7, 0, 3, 0));
        // Jafari's fajr angle of 16 gives a later fajr than Tehran's 17.7, and its maghrib angle
        // of 4 an earlier maghrib than 4.5.
        assertWithinAMinute("04:35 05:51 12:08 15:43 18:26 18:42 19:32",
                times("Asia/Tehran", 2026, 4, 1, 35.6892, 51.3890, 0, 0, 3, 0));
    }

    /**
     * The night is 24 hours less (22:44 - 03:54), that is 5 h 10 min, and half of it is 2 h 35
     * min, so fajr falls at 01:19 and isha 2 h 35 min after 22:44.
     */
    @Test
    public void highLatitudeRulesBoundFajrAndIsha() {
        // Oslo at midsummer: the sun never gets 18 degrees below the horizon.
        assertWithinAMinute("01:19 03:54 13:20 18:00 22:44 22:44 01:19",
                times("Europe/Oslo", 2026, 6, 21, 59.9139, 10.7522, 3, 0, 1, 0));
        // With a seventh, 310 minutes over 7 is about 44, so fajr lands near 03:10 and isha at
        // 23:28.
        assertWithinAMinute("03:09 03:54 13:20 18:00 22:44 22:44 23:28",
                times("Europe/Oslo", 2026, 6, 21, 59.9139, 10.7522, 3, 0, 2, 0));
        // Without a rule, the sun's lowest point.
        List<String> none = times("Europe/Oslo", 2026, 6, 21, 59.9139, 10.7522, 3, 0, 0, 0);
        // The sun's lowest point stays above -18 degrees, so the hour angle's cosine is clamped to
        // -1, the hour angle is 12 hours, and fajr at noon less 12 and isha at noon plus 12 show
        // the same minute.
        assertEquals(none.get(0), none.get(6));
    }

    @Test
    public void timeFormats() {
        assertEquals(Arrays.asList("05:29", "06:51", "12:16", "15:20", "17:41", "17:41", "19:11"),
                times("Asia/Riyadh", 2026, 12, 16, 21.4225, 39.8262, 4, 0, 3, 0));
        // Hours 12 to 23 take pm and print as (hours + 11) % 12 + 1, so 15 shows 03 and 12 stays
        // 12.
        assertEquals(Arrays.asList("05:29 am", "06:51 am", "12:16 pm", "03:20 pm", "05:41 pm", "05:41 pm", "07:11 pm"),
                times("Asia/Riyadh", 2026, 12, 16, 21.4225, 39.8262, 4, 0, 3, 1));
        assertEquals(Arrays.asList("05:29", "06:51", "12:16", "03:20", "05:41", "05:41", "07:11"),
                times("Asia/Riyadh", 2026, 12, 16, 21.4225, 39.8262, 4, 0, 3, 2));
        // A fixed zone without daylight saving puts the Oslo isha of 01:19 at 00:19, and hour 0
        // prints as 12 am.
        assertEquals("12:19 am", times("GMT+01:00", 2026, 6, 21, 59.9139, 10.7522, 3, 0, 1, 1).get(6));
    }

    @Test
    public void qiblaBearingsOfCities() {
        // Each bearing must be within a tenth of a degree. Sydney's atan2 result is negative and
        // wraps to 277.5 when 360 is added.
        assertEquals(118.99, QiblaDirectionCalculator.getQiblaDirectionFromNorth(51.5074, -0.1278), 0.1);
        assertEquals(58.48, QiblaDirectionCalculator.getQiblaDirectionFromNorth(40.7128, -74.0060), 0.1);
        assertEquals(277.50, QiblaDirectionCalculator.getQiblaDirectionFromNorth(-33.8688, 151.2093), 0.1);
    }
}
