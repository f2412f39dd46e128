package brisazo.greeteveryone.prayerwatchface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Today's prayer times from the sun's position: its declination and the equation of time for the
 * day, and the hour angle at which it reaches the altitude that each time is defined by.
 */
public class PrayTime {

    /**
     * Per calculation method as numbered in the settings: fajr angle, maghrib angle (0 for
     * sunset), isha angle, and isha minutes after maghrib (0 where the angle applies).
     */
    private static final double[][] METHODS = {
            {16, 4, 14, 0},      // 0 Jafari
            {18, 0, 18, 0},      // 1 Karachi
            {15, 0, 15, 0},      // 2 ISNA
            {18, 0, 17, 0},      // 3 Muslim World League
            {18.5, 0, 0, 90},    // 4 Makkah
            {19.5, 0, 17.5, 0},  // 5 Egypt
            {18, 0, 17, 0},      // 6 Custom
            {17.7, 4.5, 14, 0},  // 7 Tehran
    };

    /** Altitude of the sun's upper limb at sunrise and sunset, refraction included. */
    private static final double SUNRISE_ALTITUDE = -0.833;

    private static final int FAJR = 0, SUNRISE = 1, DHUHR = 2, ASR = 3, SUNSET = 4, MAGHRIB = 5, ISHA = 6;

    private double latitude;
    private double julianMidnight;

    public ArrayList<String> getTimeNames() {
        return new ArrayList<>(Arrays.asList("Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha"));
    }

    /**
     * Today's times, in the order of getTimeNames(), for the current date in the default time
     * zone. The settings are the numbers of the settings screen, as text.
     */
    public static ArrayList<String> myMain(PrayTime prayTime, String latitude, String longitude, String calcMethod,
                                           String juristicMethod, String adjustMethod, String timeFormat) {
        return prayTime.getPrayerTimes(Calendar.getInstance(), Double.parseDouble(latitude), Double.parseDouble(longitude),
                Integer.parseInt(calcMethod), Integer.parseInt(juristicMethod), Integer.parseInt(adjustMethod),
                Integer.parseInt(timeFormat));
    }

    /**
     * The times of the date's day in the date's time zone, with its daylight saving offset.
     */
    ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, int calcMethod,
                                     int juristicMethod, int adjustMethod, int timeFormat) {
        this.latitude = latitude;
        // Local mean solar midnight of the day, so that a day fraction is local solar time.
        julianMidnight = julianDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH)) - longitude / 360;
        double[] method = METHODS[calcMethod];

        // Each time is found again with the sun's position at the first estimate of it.
        double[] times = {5, 6, 12, 13, 18, 18, 18};
        for (int pass = 0; pass < 2; pass++) {
            times = new double[]{
                    sunAltitudeTime(-method[0], times[FAJR], true),
                    sunAltitudeTime(SUNRISE_ALTITUDE, times[SUNRISE], true),
                    noon(times[DHUHR]),
                    sunAltitudeTime(asrAltitude(juristicMethod + 1, times[ASR]), times[ASR], false),
                    sunAltitudeTime(SUNRISE_ALTITUDE, times[SUNSET], false),
                    method[1] == 0 ? 0 : sunAltitudeTime(-method[1], times[MAGHRIB], false),
                    method[3] == 0 ? sunAltitudeTime(-method[2], times[ISHA], false) : 0};
            if (method[1] == 0) {
                times[MAGHRIB] = times[SUNSET];
            }
            if (method[3] != 0) {
                times[ISHA] = times[MAGHRIB] + method[3] / 60;
            }
        }

        if (adjustMethod != 0) {
            double night = 24 - (times[SUNSET] - times[SUNRISE]);
            double fajrLimit = nightPortion(adjustMethod, method[0]) * night;
            if (times[SUNRISE] - times[FAJR] > fajrLimit) {
                times[FAJR] = times[SUNRISE] - fajrLimit;
            }
            double ishaLimit = nightPortion(adjustMethod, method[2]) * night;
            if (method[3] == 0 && times[ISHA] - times[SUNSET] > ishaLimit) {
                times[ISHA] = times[SUNSET] + ishaLimit;
            }
        }

        double zone = (date.get(Calendar.ZONE_OFFSET) + date.get(Calendar.DST_OFFSET)) / 3600000.0;
        ArrayList<String> result = new ArrayList<>();
        for (double time : times) {
            result.add(format(time + zone - longitude / 15, timeFormat));
        }
        return result;
    }

    /** The longest stretch before sunrise or after sunset, as a part of the night. */
    private static double nightPortion(int adjustMethod, double angle) {
        switch (adjustMethod) {
            case 1:
                return 1 / 2.0;
            case 2:
                return 1 / 7.0;
            default:
                return angle / 60;
        }
    }

    /** Solar noon in local mean solar time, near the given hour. */
    private double noon(double hour) {
        return 12 - sunPosition(hour)[1];
    }

    /**
     * Local mean solar time near the given hour when the sun stands at the altitude, before or
     * after noon. Where it never gets that low or high, the time when it comes closest.
     */
    private double sunAltitudeTime(double altitude, double hour, boolean beforeNoon) {
        double declination = sunPosition(hour)[0];
        double lat = Math.toRadians(latitude);
        double cosHourAngle = (Math.sin(Math.toRadians(altitude)) - Math.sin(declination) * Math.sin(lat))
                / (Math.cos(declination) * Math.cos(lat));
        double hourAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHourAngle)))) / 15;
        return noon(hour) + (beforeNoon ? -hourAngle : hourAngle);
    }

    /** Altitude of the sun when a shadow is shadowFactor times its object plus the noon shadow. */
    private double asrAltitude(int shadowFactor, double hour) {
        double declination = sunPosition(hour)[0];
        double noonShadow = Math.tan(Math.abs(Math.toRadians(latitude) - declination));
        return Math.toDegrees(Math.atan(1 / (shadowFactor + noonShadow)));
    }

    /**
     * The sun's declination (radians) and the equation of time (hours) at the given local mean
     * solar hour of the day, from its mean anomaly and ecliptic longitude.
     */
    private double[] sunPosition(double hour) {
        double days = julianMidnight + hour / 24 - 2451545.0;
        double meanAnomaly = Math.toRadians(357.529 + 0.98560028 * days);
        double meanLongitude = 280.459 + 0.98564736 * days;
        double eclipticLongitude = Math.toRadians(meanLongitude + 1.915 * Math.sin(meanAnomaly)
                + 0.020 * Math.sin(2 * meanAnomaly));
        double obliquity = Math.toRadians(23.439 - 0.00000036 * days);
        double rightAscension = Math.toDegrees(Math.atan2(Math.cos(obliquity) * Math.sin(eclipticLongitude),
                Math.cos(eclipticLongitude))) / 15;
        double declination = Math.asin(Math.sin(obliquity) * Math.sin(eclipticLongitude));
        double equationOfTime = wrap(meanLongitude / 15 - rightAscension + 12, 24) - 12;
        return new double[]{declination, equationOfTime};
    }

    /** Julian day at 0h universal time of a Gregorian date. */
    private static double julianDay(int year, int month, int day) {
        if (month <= 2) {
            year--;
            month += 12;
        }
        int century = year / 100;
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day
                + 2 - century + century / 4 - 1524.5;
    }

    private static double wrap(double value, double range) {
        return value - range * Math.floor(value / range);
    }

    /** 0 "HH:mm", 1 "hh:mm am" or "hh:mm pm", 2 "hh:mm", to the nearest minute. */
    private static String format(double hour, int timeFormat) {
        int minutes = (int) Math.round(wrap(hour, 24) * 60) % (24 * 60);
        int hours = minutes / 60;
        if (timeFormat == 0) {
            return String.format(Locale.US, "%02d:%02d", hours, minutes % 60);
        }
        String time = String.format(Locale.US, "%02d:%02d", (hours + 11) % 12 + 1, minutes % 60);
        return timeFormat == 1 ? time + (hours < 12 ? " am" : " pm") : time;
    }
}
