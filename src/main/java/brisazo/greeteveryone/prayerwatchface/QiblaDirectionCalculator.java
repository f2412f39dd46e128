package brisazo.greeteveryone.prayerwatchface;

/**
 * Direction of the Kaaba from a place on the great circle through both.
 */
public class QiblaDirectionCalculator {

    private static final double KAABA_LATITUDE = 21.4225, KAABA_LONGITUDE = 39.8262;

    /**
     * Initial great-circle bearing from the place to the Kaaba, in degrees clockwise from true
     * north, from 0 up to 360.
     */
    public static double getQiblaDirectionFromNorth(double latitude, double longitude) {
        double lat = Math.toRadians(latitude);
        double kaabaLat = Math.toRadians(KAABA_LATITUDE);
        double deltaLong = Math.toRadians(KAABA_LONGITUDE - longitude);
        double bearing = Math.toDegrees(Math.atan2(Math.sin(deltaLong),
                Math.cos(lat) * Math.tan(kaabaLat) - Math.sin(lat) * Math.cos(deltaLong)));
        return (bearing + 360) % 360;
    }
}
