/*
 * Drives PrayerFace_W engines under Robolectric the way a watch would, and checks what each frame
 * draws. Frame records the texts and rotations of one onDraw. placeAt moves the default time zone
 * so the current hour is known on a chosen meridian. sendFromPhone delivers settings as a message
 * from a phone. The tests share the service's preferences, the engines started through start and
 * the default zone, and hideEngines puts the last two back after each test.
 */
package brisazo.greeteveryone.prayerwatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.view.WindowInsets;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The face as the watch drives it, with the phone's messages sent through the Wearable stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrayerFaceTest {
    /**
     * This is captured at construction, and JUnit makes a new instance for each test, so
     * hideEngines can restore it.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();
    /**
     * Every engine started goes in this list, so each one can be hidden after the test.
     */
    private final List<CanvasWatchFaceService.Engine> engines = new ArrayList<>();
    private PrayerFace_W face;
    private SharedPreferences prefs;

    @Before
    public void createService() {
        face = Robolectric.buildService(PrayerFace_W.class).create().get();
        prefs = face.getSharedPreferences("my_prayer_Loc", Context.MODE_PRIVATE);
    }

    @After
    public void hideEngines() {
        for (CanvasWatchFaceService.Engine engine : engines) {
            engine.onVisibilityChanged(false);
        }
        TimeZone.setDefault(defaultZone);
    }

    /**
     * Follows the watch's order: create, then a 320-pixel round surface, then visibility.
     * Properties are sent only by the tests that need them.
     */
    private CanvasWatchFaceService.Engine start(boolean visible) {
        CanvasWatchFaceService.Engine engine = face.onCreateEngine();
        engines.add(engine);
        engine.onCreate(engine.getSurfaceHolder());
        engine.getSurfaceHolder().getSurfaceFrame().set(0, 0, 320, 320);
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(true).build());
        engine.onVisibilityChanged(visible);
        return engine;
    }

    /** One frame; the canvas keeps the rotations it is given and its texts. */
    private static class Frame extends Canvas {
        final List<Float> rotations = new ArrayList<>();

        /**
         * The rotations list already exists when onDraw runs, because field initialisers run right
         * after super returns, so the rotations made while drawing are caught.
         */
        Frame(CanvasWatchFaceService.Engine engine) {
            super(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
            engine.onDraw(this, new Rect(0, 0, 320, 320));
        }

        @Override
        public void rotate(float degrees) {
            rotations.add(degrees);
            super.rotate(degrees);
        }

        String text(int i) {
            // Robolectric's shadow keeps every drawText call in order, so index 0 is the first
            // text of the frame.
            return shadowOf(this).getDrawnTextEvent(i).text;
        }

        Paint paint(int i) {
            return shadowOf(this).getDrawnTextEvent(i).paint;
        }
    }

    /**
     * Sets a fixed zone in which it is now the given local hour, and returns the longitude on
     * whose meridian that zone's clock is solar time.
     */
    private static String placeAt(double localHour) {
        double utcHour = System.currentTimeMillis() % 86400000L / 3600000.0;
        // Adding 36 keeps the remainder positive, which gives an offset from -12 up to 12 hours.
        // With UTC at 20.0 and 5.5 wanted, (5.5 - 20 + 36) % 24 - 12 = 9.5 hours.
        int offset = (int) Math.round(((localHour - utcHour + 36) % 24 - 12) * 3600000);
        TimeZone.setDefault(new SimpleTimeZone(offset, "test"));
        // At 240000 ms per degree (15 degrees an hour), 9.5 hours is 142.5 degrees. There the zone
        // offset equals longitude / 15, so the clock times from PrayTime are local mean solar
        // times.
        return String.valueOf(offset / 240000.0);
    }

    private void sendFromPhone(String path, DataMap dataMap) {
        // Builds a fresh client for each message. The tests read the results straight after
        // sending, so they rely on the message arriving before the call returns.
        GoogleApiClient phone = new GoogleApiClient.Builder(face).addApi(Wearable.API).build();
        phone.connect();
        Wearable.MessageApi.sendMessage(phone, "watch", path, dataMap.toByteArray());
    }

    /**
     * Method 3, juristic method 1 (asr at a shadow factor of 2), adjusting method 2, 24-hour
     * times, on the equator.
     */
    private static DataMap settings(String longitude, boolean compass) {
        DataMap dataMap = new DataMap();
        dataMap.putString("calculation_method", "3");
        dataMap.putString("Juristic_Methods", "1");
        dataMap.putString("adjusting_methods", "2");
        dataMap.putString("time_formats", "0");
        dataMap.putBoolean("onOff_sensor_key", compass);
        dataMap.putString("myLat", "0");
        dataMap.putString("myLong", longitude);
        return dataMap;
    }

    @Test
    public void interactiveFrameDrawsDateNextPrayerAndHijriDate() {
        Frame frame = new Frame(start(true));
        // Formatted in the default locale, with two spaces between the parts, in upper case.
        assertEquals(new SimpleDateFormat("EEE  dd  MMM").format(new Date()).toUpperCase(), frame.text(0));
        // Only the five prayers count; sunrise and sunset are never shown as next.
        assertTrue(frame.text(1), frame.text(1).matches("(فجر|ظهر|عصر|مغرب|عشاء) \\d\\d:\\d\\d"));
        assertTrue(frame.text(2), frame.text(2).matches("14\\d\\d-\\d\\d-\\d\\d"));
        // Each interactive frame makes five rotations, and the compass test reads the fifth.
        assertEquals(5, frame.rotations.size());
    }

    @Test
    public void lowBitAmbientDrawsBlueTextWithoutAntiAliasing() {
        CanvasWatchFaceService.Engine engine = start(true);
        Bundle properties = new Bundle();
        properties.putBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, true);
        engine.onPropertiesChanged(properties);
        engine.onAmbientModeChanged(true);
        // With low-bit ambient, the first text is blue and not anti-aliased; back in interactive
        // mode it is white and anti-aliased again.
        Paint ambient = new Frame(engine).paint(0);
        assertEquals(Color.rgb(49, 160, 218), ambient.getColor());
        assertFalse(ambient.isAntiAlias());
        engine.onAmbientModeChanged(false);
        Paint interactive = new Frame(engine).paint(0);
        assertEquals(Color.WHITE, interactive.getColor());
        assertTrue(interactive.isAntiAlias());

        CanvasWatchFaceService.Engine fullColour = start(true);
        fullColour.onPropertiesChanged(new Bundle());
        fullColour.onAmbientModeChanged(true);
        // Ambient mode without the low-bit property keeps anti-aliasing.
        assertTrue(new Frame(fullColour).paint(0).isAntiAlias());
    }

    @Test
    public void nextPrayerSkipsSunriseFallsBackToFajrAndMovesOnAtTheTick() throws InterruptedException {
        // At 05:30 on the equator sunrise comes next, but the label skips to dhuhr. At 22:00 isha
        // is past, so the label falls back to fajr. The asr case shows hour 03, a 12-hour form,
        // when only the position is stored.
        String[][] cases = {{"5.5", "ظهر "}, {"13.5", "عصر 03:"}, {"22", "فجر "}};
        for (String[] nowAndLabel : cases) {
            // commit, not apply, so the value is written before the next engine starts.
            prefs.edit().putString("myLat", "0").putString("myLong", placeAt(Double.parseDouble(nowAndLabel[0]))).commit();
            String label = new Frame(start(true)).text(1);
            assertTrue(label, label.startsWith(nowAndLabel[1]));
        }

        // Three seconds before noon, at the longitude where dhuhr is at 11:59.
        double longitude = Double.parseDouble(placeAt(11 + 59 / 60.0 + 57 / 3600.0)) - 10;
        // With steps halving from 10, the search moves east while dhuhr still formats as 12:00 or
        // later. Moving east makes dhuhr earlier, and the zero-padded strings compare in time
        // order. It stops within 1e-7 degrees of where dhuhr rounds down to 11:59, that is at
        // 11:59:30.
        for (double step = 10; step > 1e-7; step /= 2) {
            if (new PrayTime().getPrayerTimes(Calendar.getInstance(), 0, longitude + step, 0, 0, 3, 0).get(2).compareTo("12:00") >= 0) {
                longitude += step;
            }
        }
        // An eighth of a degree further east is half a minute earlier, so dhuhr falls near
        // 11:59:00 and shows as 11:59.
        prefs.edit().putString("myLat", "0").putString("myLong", String.valueOf(longitude + 0.125)).commit();
        CanvasWatchFaceService.Engine engine = start(true);
        assertTrue(new Frame(engine).text(1).startsWith("ظهر 11:59"));
        // Sleeps past 12:00, so at the tick dhuhr is over and the label moves on to asr.
        Thread.sleep(3500);
        engine.onTimeTick();
        assertTrue(new Frame(engine).text(1).startsWith("عصر "));
    }

    @Test
    public void compassTurnsTheQiblaMarkerUntilTheSettingTurnsItOff() {
        // Both sensors are added before the engine starts, so they are there for it to register
        // with.
        ShadowSensorManager sensors = shadowOf((SensorManager) face.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        SensorEventListener engine = (SensorEventListener) start(true);
        assertTrue(sensors.hasListener(engine, accelerometer) && sensors.hasListener(engine, magnetometer));

        // Lying flat with magnetic north to its left: the watch's top points east.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{-20, 0, -40}).build());
        double qibla = QiblaDirectionCalculator.getQiblaDirectionFromNorth(21.4360154, 39.8465466);
        // The fifth rotation is the qibla bearing less the heading, taken from the point the face
        // uses when no position is stored.
        assertEquals(qibla - 90, new Frame((CanvasWatchFaceService.Engine) engine).rotations.get(4), 0.01);

        sendFromPhone("/PWF/settings", settings("0", false));
        // Turning the compass off removes the engine's sensor listeners.
        assertFalse(sensors.hasListener(engine));
    }

    @Test
    public void settingsFromThePhoneAreStoredAndUsedAtOnceAndByTheNextEngine() {
        // The engine starts at 13:30 solar time before any setting is stored.
        String longitude = placeAt(13.5);
        CanvasWatchFaceService.Engine engine = start(true);
        sendFromPhone("/PWF/settings", settings(longitude, true));
        assertEquals("3", prefs.getString("calculation_method", null));
        assertEquals("1", prefs.getString("Juristic_Methods", null));
        assertEquals("2", prefs.getString("adjusting_methods", null));
        assertEquals("0", prefs.getString("time_formats", null));
        assertTrue(prefs.getBoolean("onOff_sensor_key", false));
        assertEquals("0", prefs.getString("myLat", null));
        assertEquals(longitude, prefs.getString("myLong", null));
        // Hanafi Asr on the equator, in 24-hour form.
        String label = new Frame(engine).text(1);
        // On the equator the asr of juristic method 1 comes in the 15 or 16 o'clock hour, and
        // format 0 prints it in 24-hour form.
        assertTrue(label, label.matches("عصر 1[56]:\\d\\d"));
        // A new engine reads the stored settings and shows the same label.
        assertEquals(label, new Frame(start(true)).text(1));

        // A message on another path is neither stored nor applied.
        sendFromPhone("/PWF/other", settings("10", false));
        assertEquals(longitude, prefs.getString("myLong", null));
        assertEquals(label, new Frame(engine).text(1));
    }

    @Test
    public void timeZoneReceiverAndMessagesOnlyWhileVisible() {
        CanvasWatchFaceService.Engine engine = start(false);
        // An invisible engine still draws the date when a tick comes and a frame is asked for.
        engine.onTimeTick();
        assertEquals(new SimpleDateFormat("EEE  dd  MMM").format(new Date()).toUpperCase(), new Frame(engine).text(0));

        engine.onVisibilityChanged(true);
        face.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Tokyo"));
        // A broadcast reaches its receivers only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Asia/Tokyo", face.timeZone.getID());

        engine.onVisibilityChanged(false);
        // Once the engine is hidden, neither the zone change nor the phone's settings reach the
        // face.
        face.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Europe/Paris"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Asia/Tokyo", face.timeZone.getID());
        sendFromPhone("/PWF/settings", settings("0", true));
        assertFalse(prefs.contains("myLong"));

        engine.onVisibilityChanged(true);
        // After onDestroy the zone change is ignored too, though the engine was last made visible.
        engine.onDestroy();
        face.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Europe/Paris"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Asia/Tokyo", face.timeZone.getID());
    }
}
