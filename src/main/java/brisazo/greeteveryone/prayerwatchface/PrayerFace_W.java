/*
 * Runs an analog Android Wear watch face that draws hour, minute and second hands, a hand and
 * label for the next prayer, a Mecca marker turned by the device compass, a weekday date and an
 * Islamic-calendar date. The Engine loads bitmaps and stored settings in onCreate and sizes the
 * dial in onApplyWindowInsets. onDraw then reads state that onTimeTick, onVisibilityChanged and
 * onMessageReceived keep current. nextPrayerTime turns the list from PrayTime.myMain into
 * prayerHr, prayerMin, myPrayerHour and arabicPrayer. Settings arrive over the Wearable message
 * API as a DataMap, are written to SharedPreferences and are reloaded on the next onCreate, while
 * accelerometer and magnetometer readings feed the azimuth that onDraw combines with the qibla
 * angle.
 */
package brisazo.greeteveryone.prayerwatchface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.TextPaint;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PrayerFace_W extends CanvasWatchFaceService {


    /**
     * Latest accelerometer and magnetometer value arrays, stored by onSensorChanged; the azimuth
     * is only computed once both are non-null.
     */
    float[] mGravity;
    float[] mGeomagnetic;
    /**
     * Device heading in radians as returned by SensorManager.getOrientation, from -π to π; written
     * by the sensor callback and read by onDraw.
     */
    private float azimuth ;



    /**
     * Surface centre, set in onApplyWindowInsets; every hand rotates around this point, so onDraw
     * relies on insets having been applied first.
     */
    float centerX;
    float centerY;
    boolean mIsRound;
    TimeZone timeZone, timeZoneDefault;

    TextPaint textPaint ;

    boolean mLowBitAmbient;

    private Typeface typeface;
    private Typeface arialbold;
    /**
     * Uppercased date text built from sdf on each tick and visibility change, e.g. "MON  05  JAN"
     * for a Monday 5 January in an English locale.
     */
    private String sd="";
    /**
     * The first five characters ("HH:MM") of the next prayer's time string as PrayTime formats it,
     * drawn after arabicPrayer.
     */
    private String myPrayerHour="";
    Calendar calendar = new GregorianCalendar();
    SimpleDateFormat sdf;
    private Bitmap dialAmbient;

    /**
     * Seven slots in the same order as the PrayTime list (see nextPrayerTime); the sunrise and
     * sunset slots are blank because those entries are skipped and never shown.
     */
    private static String[] arabicPrayerNames = {"فجر","","ظهر","عصر","","مغرب","عشاء"};
    String arabicPrayer ="";

    ArrayList<String> timeNames = new ArrayList<>();

    PrayTime prayTime; //prayer time
    /**
     * Latest list from PrayTime.myMain, replaced on every nextPrayerTime call.
     */
    ArrayList<String> prayerTimes;






    /**
     * These keys name both the SharedPreferences entries and the DataMap fields of settings
     * messages, so the two must stay identical for received settings to reload after a restart.
     */
    private static final String MY_LOC = "my_prayer_Loc", myLat = "myLat", myLong = "myLong", CALC_KEY = "calculation_method", JURISTIC_KEY = "Juristic_Methods" ,
            ADJ_KEY = "adjusting_methods" , TIME_FORMAT_KEY = "time_formats"
            ,COMPASS_KEY = "onOff_sensor_key";

    /**
     * Only messages on this path change settings; for any other path onMessageReceived just
     * redraws.
     */
    private static final String PATH_NOTIFICATION_MESSAGE = "/PWF/settings";

    SharedPreferences sharedPref;
    private String Cal_Method , Juristic_Method, Adj_Method, Time_Format_Method;
    private String myLatitude = "", myLongitude = "";


    DateTime dtISO;
    private DateTime dtIslamic;
    DateTimeFormatter dtf;
    Date date;
    private Bitmap isDialSquare ;
    private Bitmap isDialRound ;
    InputStream myDial;
    InputStream mySquareDial;
    private Bitmap drawThisDial;
    private Bitmap isHour_w ;
    private Bitmap isMin_w ;
    private Bitmap isHour_b ;
    private Bitmap isMin_b ;
    private Bitmap isPrayerHand_w ;
    private Bitmap isPrayerHand_b ;
    private Bitmap isSecHand_b ;
    private Bitmap isSecHand_w ;
    private Bitmap isMecca_b ;
    private Bitmap isMecca_w ;
    Paint mRectPaint;
    /**
     * Whether the Mecca marker follows the compass; loaded from preferences, replaced by settings
     * messages, and applied through enableCompass or disableCompass.
     */
    private boolean EnableCompass = true;


    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    /**
     * One object handles drawing, settings messages, the API client callbacks and compass
     * readings, so all of them share the outer fields without handing data around.
     */
    private class Engine extends CanvasWatchFaceService.Engine implements MessageApi.MessageListener, GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener, SensorEventListener {
        Paint mMinutePaint;

        private final SensorManager mSensorManager = (SensorManager) PrayerFace_W.this.getSystemService(SENSOR_SERVICE);
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);



        /**
         * Built with the engine but connected only when the face becomes visible; the message
         * listener is added in onConnected, so settings messages arrive only while connected.
         */
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(PrayerFace_W.this).addConnectionCallbacks(Engine.this)
                .addOnConnectionFailedListener(Engine.this).addApi(Wearable.API).build();







        /**
         * Guards registerReceiver and unregisterReceiver so each acts once per state, since
         * unregistering a receiver that is not registered throws IllegalArgumentException.
         */
        boolean mRegisteredTimeZoneReceiver = false;

        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Moves calendar into the zone named by the broadcast's "time-zone" extra.
                timeZone = TimeZone.getTimeZone(intent.getStringExtra("time-zone"));
                calendar.setTimeZone(timeZone);
            }
        };
        /**
         * Qibla bearing from north for the stored coordinates; recomputed when the face becomes
         * visible or settings arrive, and added in degrees to the compass rotation in onDraw.
         */
        private double qiblaDirectionAngle=0;

        /**
         * Tracks sensor registration so enableCompass and disableCompass do nothing when already
         * in the wanted state, even though onTimeTick calls one of them every minute.
         */
        private boolean myCompassEnabled = false;


        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            // Registers the sensors before the stored setting is read; the setting takes effect at
            // the next insets, tick, visibility change or message.
            enableCompass();


            setWatchFaceStyle(new WatchFaceStyle.Builder(PrayerFace_W.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT).setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .build());

            prayTime = new PrayTime();
            timeNames.add("فجر");
            timeNames.add("Sunrise");
            timeNames.add("ظهر");
            timeNames.add("عصر");
            timeNames.add("Sunset");
            timeNames.add("مغرب");
            timeNames.add("عشاء");

            sharedPref = PrayerFace_W.this.getSharedPreferences(MY_LOC, MODE_PRIVATE);
            // Stored settings, with defaults used until the first settings message is received;
            // the string values are passed unchanged to PrayTime.myMain.
            Cal_Method = sharedPref.getString(CALC_KEY, "0");

            Juristic_Method = sharedPref.getString(JURISTIC_KEY, "0");
            Adj_Method = sharedPref.getString(ADJ_KEY, "3");
            Time_Format_Method = sharedPref.getString(TIME_FORMAT_KEY, "1");
            EnableCompass = sharedPref.getBoolean(COMPASS_KEY,true);
            myLatitude = sharedPref.getString(myLat,"21.4360154");
            myLongitude = sharedPref.getString(myLong, "39.8465466");


            // Initial values, so onDraw has dates to print before the first tick.
            dtISO = new DateTime();
            dtIslamic = dtISO.withChronology(IslamicChronology.getInstance());
            dtf = DateTimeFormat.forPattern("yyyy-MM-dd");
            date = new Date();
            sdf = new SimpleDateFormat("EEE  dd  MMM");


            Resources resources = PrayerFace_W.this.getResources();
            AssetManager assetManager = getAssets();
            typeface = Typeface.createFromAsset(assetManager, "myfonts/arial.ttf");
            arialbold = Typeface.createFromAsset(assetManager, "myfonts/arialbd.ttf");

            // Each raw image is decoded once here and reused every frame; onDraw picks between the
            // _w and _b variants according to ambient mode.
            myDial = resources.openRawResource(R.raw.dial_w);
            isDialRound = BitmapFactory.decodeStream(myDial);
            mySquareDial = resources.openRawResource(R.raw.dial_w);
            isDialSquare = BitmapFactory.decodeStream(mySquareDial);

            InputStream myAmbientDial = resources.openRawResource(R.raw.dial_b);
            dialAmbient=BitmapFactory.decodeStream(myAmbientDial);

            InputStream myHour_w = resources.openRawResource(R.raw.hour_hand_w);
            isHour_w = BitmapFactory.decodeStream(myHour_w);
            InputStream myMinute_w = resources.openRawResource(R.raw.min_hand_w);
            isMin_w = BitmapFactory.decodeStream(myMinute_w);
            InputStream mySecHand_w = resources.openRawResource(R.raw.sec_hand_w);
            isSecHand_w = BitmapFactory.decodeStream(mySecHand_w);
            InputStream myPrayerIndication_w = resources.openRawResource(R.raw.round_w);
            isPrayerHand_w = BitmapFactory.decodeStream(myPrayerIndication_w);

            InputStream myMecca_w = resources.openRawResource(R.raw.mecca_w);
            isMecca_w = BitmapFactory.decodeStream(myMecca_w);

            InputStream myHour_b = resources.openRawResource(R.raw.hour_hand_b);
            isHour_b = BitmapFactory.decodeStream(myHour_b);
            InputStream myMinute_b = resources.openRawResource(R.raw.min_hand_b);
            isMin_b = BitmapFactory.decodeStream(myMinute_b);
            InputStream mySecHand_b = resources.openRawResource(R.raw.sec_hand_b);
            isSecHand_b = BitmapFactory.decodeStream(mySecHand_b);
            InputStream myPrayerIndication_b = resources.openRawResource(R.raw.round_b);
            isPrayerHand_b = BitmapFactory.decodeStream(myPrayerIndication_b);

            InputStream myMecca_b = resources.openRawResource(R.raw.mecca_b);
            isMecca_b = BitmapFactory.decodeStream(myMecca_b);
            // The bitmaps are decoded, so the raw resource streams are released.
            try {
                for (InputStream stream : new InputStream[]{myDial, mySquareDial, myAmbientDial, myHour_w, myMinute_w,
                        mySecHand_w, myPrayerIndication_w, myMecca_w, myHour_b, myMinute_b, mySecHand_b,
                        myPrayerIndication_b, myMecca_b}) {
                    stream.close();
                }
            } catch (IOException e) {
                // A stream that fails to close holds nothing the face still needs.
            }



            // Shared by every hand and marker bitmap; bitmap filtering smooths them when they are
            // drawn rotated.
            mMinutePaint = new Paint();
            mMinutePaint.setAntiAlias(true);
            mMinutePaint.setFilterBitmap(true);

            // Black fill for the rounded badge drawn behind the date text in interactive mode.
            mRectPaint = new Paint();
            mRectPaint.setColor(Color.BLACK);
            mRectPaint.setAntiAlias(true);
            mRectPaint.setFilterBitmap(true);
            mRectPaint.setStyle(Paint.Style.FILL);

            // onDraw resets colour, size and typeface for each mode, so these values are only the
            // starting state.
            textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.density = 15;
            textPaint.setTextSize(12);
            textPaint.setAntiAlias(true);
            textPaint.setFilterBitmap(true);
            textPaint.setTypeface(arialbold);


        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);

            // Round screens use isDialRound and others isDialSquare; this choice and the centre
            // stay fixed until insets are applied again.
            mIsRound = insets.isRound();



            SurfaceHolder surfaceHolder = getSurfaceHolder();
            Rect rect = surfaceHolder.getSurfaceFrame();

            // A 320 by 320 frame, for example, gives a centre of (160, 160).
            centerX = rect.centerX();
            centerY = rect.centerY();

            // here enable/disable compass
            if(EnableCompass){
                enableCompass();
            }else{
                disableCompass();
            }

            // scale the dial to the surface unless it already fits
            if(mIsRound){
                if(isDialRound.getWidth() == rect.width() && isDialRound.getHeight()== rect.height()){
                    drawThisDial = isDialRound;
                }else{
                    // The scaled copy is kept in drawThisDial, so onDraw draws it at the origin
                    // with no per-frame scaling.
                    drawThisDial = Bitmap.createScaledBitmap(isDialRound,rect.width(),rect.height(),true);

                }
            }else{
                if(isDialSquare.getWidth() == rect.width() && isDialSquare.getHeight()== rect.height()){
                    drawThisDial = isDialSquare;
                }else{
                    drawThisDial = Bitmap.createScaledBitmap(isDialSquare,rect.width(),rect.height(),true);

                }
            }


        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // Low-bit ambient screens show few colours, so onAmbientModeChanged turns
            // anti-aliasing off for ambient drawing; the flag is false when the property is
            // absent.
            mLowBitAmbient = properties.getBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, false);



        }


        /**
         * Recomputes the date text and the next prayer once a minute and re-applies the compass
         * setting.
         */
        @Override
        public void onTimeTick() {
            super.onTimeTick();

            // A fresh DateTime on each tick lets the Islamic date roll over; dtIslamic is the same
            // instant in IslamicChronology.
            dtISO= new DateTime();
            dtIslamic =dtISO.withChronology(IslamicChronology.getInstance());
            date = new Date();
            sd = sdf.format(date);
            sd = sd.toUpperCase();
            // The shown prayer gives way to the next one once its minute has passed.
            calendar = Calendar.getInstance();
            // Must follow the calendar refresh, since nextPrayerTime compares prayer times with
            // the calendar's hour and minute.
            nextPrayerTime();
            if(EnableCompass){
                enableCompass();
            }else{
                disableCompass();
            }

            // In ambient mode onDraw does not ask for its own redraw, so this per-minute
            // invalidate is what updates the ambient face.
            invalidate();

        }



        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            // Only low-bit screens change anti-aliasing; all others keep it on in both modes.
            if (mLowBitAmbient) {
                boolean antiAlias = !inAmbientMode;
                mMinutePaint.setAntiAlias(antiAlias);
                mRectPaint.setAntiAlias(antiAlias);
                textPaint.setAntiAlias(antiAlias);
            }
            invalidate();
        }




        @Override
        public void onInterruptionFilterChanged(int interruptionFilter) {
            super.onInterruptionFilterChanged(interruptionFilter);
            // INTERRUPTION_FILTER_NONE is the total-silence filter; the face redraws only when the
            // mute state actually changes.
            boolean inMuteMode = (interruptionFilter == WatchFaceService.INTERRUPTION_FILTER_NONE);
            if (mMute != inMuteMode) {
                mMute = inMuteMode;
                invalidate();
            }
        }


        boolean mMute;


        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // The milliseconds within the current second give the second hand a fractional
            // position, so it sweeps rather than ticks.
            long now = System.currentTimeMillis();
            calendar = Calendar.getInstance();

            int Millisec = (int) (now % 1000);
            float secRot = calendar.get(Calendar.SECOND) + (Millisec / 1000f);
            // Six degrees per second: 15.5 seconds gives 15.5 / 30 × 180 = 93 degrees.
            float secRotDeg = secRot / 30f * 180f;
            // azimuth in radians converted to degrees
            float northRotDeg = -azimuth*360/(2*3.14159f);
            int minutes = calendar.get(Calendar.MINUTE);
            // Six degrees per minute, so 20 minutes gives 120 degrees.
            float minRotDeg = minutes / 30f * 180f;
            // Thirty degrees per hour, including the minute fraction; 24-hour input wraps, so
            // 15:30 gives 15.5 / 6 × 180 = 465 degrees, the same angle as 3:30 at 105.
            float hrRotDeg = (calendar.get(Calendar.HOUR_OF_DAY) + minutes / 60f) / 6f * 180f;
            // Same scale as the hour hand, so the prayer hand points where the hour hand will be
            // at the next prayer; prayerHr and prayerMin are 0 until nextPrayerTime first runs.
            float hrRotDegP = (prayerHr + prayerMin / 60f) / 6f * 180f;

            if(!isInAmbientMode()) {
                // The cached dial fills the frame from the origin; each hand then gets its own
                // save, rotate about the centre and restore, so rotations never accumulate.
                canvas.drawBitmap(drawThisDial, 0, 0, null);
                canvas.save();
                canvas.rotate(hrRotDeg, centerX, centerY);
                // Offsets are relative to the centre, so the hand's base sits on the pivot
                // whatever the surface size.
                canvas.drawBitmap(isHour_b, centerX - 3, centerY - 90, mMinutePaint);
                canvas.restore();
                canvas.save();
                canvas.rotate(minRotDeg, centerX, centerY);
                canvas.drawBitmap(isMin_b, centerX - 2.5f, centerY - 94.5f, mMinutePaint);
                canvas.restore();
                canvas.save();
                canvas.rotate(secRotDeg, centerX, centerY);
                canvas.drawBitmap(isSecHand_w, centerX - 9.5f, centerY - 94f, mMinutePaint);
                canvas.restore();
                canvas.save();
                canvas.rotate(hrRotDegP, centerX, centerY);
                canvas.drawBitmap(isPrayerHand_w, centerX -104f, centerY-104f, mMinutePaint);
                canvas.restore();


                canvas.save();
                // Negating the heading turns the marker against the watch's rotation, so it keeps
                // pointing at north plus the qibla bearing: a heading of 90 degrees with a qibla
                // of 135 draws it at 45 degrees on screen.
                canvas.rotate((float) (northRotDeg+qiblaDirectionAngle), centerX, centerY);
                // Unlike the hands, the marker uses fixed coordinates rather than centre offsets;
                // only its rotation around the centre changes.
                canvas.drawBitmap(isMecca_w, 146.5f, 5f, mMinutePaint);
                canvas.restore();

                // The rectangle runs from 124 to 190, and circles of radius 9.5 at each end are
                // centred at y 200.5, midway between 191 and 210, making a black pill 19 pixels
                // tall behind the date text.
                canvas.drawRect(124f, 191f, 190f, 210f, mRectPaint);
                canvas.drawCircle(124f, 200.5f, 9.5f, mRectPaint);
                canvas.drawCircle(190f, 200.5f, 9.5f, mRectPaint);


                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(12f);
                canvas.drawText(sd, 120f, 206f, textPaint);
                textPaint.setTypeface(arialbold);
                // The prayer name and its "HH:MM" time share one line.
                canvas.drawText(arabicPrayer + " " + myPrayerHour, 147f, 108f, textPaint);
                textPaint.setTypeface(arialbold);
                textPaint.setColor(Color.WHITE);

                textPaint.setTextSize(14f);
                // Prints the day after dtIslamic in yyyy-MM-dd form, counted in the Islamic
                // chronology.
                canvas.drawText(dtf.print(dtIslamic.plusDays(1)), 120f, 226, textPaint);


            }else{

                // Ambient drawing uses dialAmbient, draws no black badge, and sets the text to a
                // blue ARGB colour.
                canvas.drawBitmap(dialAmbient, 0, 0, null);

                canvas.save();
                canvas.rotate(hrRotDeg, centerX, centerY);
                canvas.drawBitmap(isHour_b, centerX - 3, centerY - 90, mMinutePaint);
                canvas.restore();
                canvas.save();
                canvas.rotate(minRotDeg, centerX, centerY);
                canvas.drawBitmap(isMin_b, centerX - 2.5f, centerY - 94.5f, mMinutePaint);
                canvas.restore();
                canvas.save();
                canvas.rotate(secRotDeg, centerX, centerY);
                canvas.drawBitmap(isSecHand_b, centerX - 9.5f, centerY - 94f, mMinutePaint);
                canvas.restore();
                canvas.save();
                canvas.rotate(hrRotDegP, centerX, centerY);
                canvas.drawBitmap(isPrayerHand_b, centerX - 104f, centerY -104f, mMinutePaint);
                canvas.restore();
                canvas.save();
                canvas.rotate((float) (northRotDeg + qiblaDirectionAngle), centerX, centerY);
                canvas.drawBitmap(isMecca_b, 146.5f, 5f, mMinutePaint);
                canvas.restore();


                textPaint.setARGB(255, 49, 160, 218);
                textPaint.setTextSize(12f);
                canvas.drawText(sd, 120f, 206f, textPaint);
                textPaint.setTypeface(arialbold);
                canvas.drawText(arabicPrayer + " " + myPrayerHour, 147f, 108f, textPaint);
                textPaint.setTypeface(arialbold);
                textPaint.setTextSize(14f);
                canvas.drawText(dtf.print(dtIslamic.plusDays(1)), 120f, 226, textPaint);
            }



            // While visible and interactive, each frame requests the next, which keeps the second
            // hand moving; in ambient mode redraws come from onTimeTick.
            if (isVisible() && !isInAmbientMode()) {
                invalidate();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                // On becoming visible, the face restarts what was stopped while hidden and
                // refreshes every derived value before invalidating.
                registerReceiver();


                mGoogleApiClient.connect();
                dtISO= new DateTime();
                dtIslamic =dtISO.withChronology(IslamicChronology.getInstance());
                date = new Date();
                sd = sdf.format(date);
                sd = sd.toUpperCase();

                // Update time zone in case it changed while we weren't visible.
                calendar = Calendar.getInstance();
                nextPrayerTime();
                // Double.parseDouble throws NumberFormatException if a stored coordinate is not
                // numeric.
                qiblaDirectionAngle = QiblaDirectionCalculator.getQiblaDirectionFromNorth(Double.parseDouble(myLatitude), Double.parseDouble(myLongitude));

                if(EnableCompass){
                    enableCompass();
                }else{
                    disableCompass();
                }



                invalidate();
            } else {
                // When hidden, the face stops time-zone updates and disconnects; the listener is
                // removed only when connected, matching where onConnected adds it.
                unregisterReceiver();
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    Wearable.MessageApi.removeListener(mGoogleApiClient, this);
                    mGoogleApiClient.disconnect();
                }

            }
        }

        /**
         * Registers the time-zone receiver at most once; repeated visibility changes do not stack
         * registrations.
         */
        private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            PrayerFace_W.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            PrayerFace_W.this.unregisterReceiver(mTimeZoneReceiver);
        }

        /**
         * Registers both sensors at UI rate; a call while already enabled does nothing.
         */
        public void enableCompass(){
            if(!myCompassEnabled){
                myCompassEnabled = true;
                mSensorManager.registerListener(Engine.this, accelerometer, SensorManager.SENSOR_DELAY_UI );
                mSensorManager.registerListener(Engine.this, magnetometer, SensorManager.SENSOR_DELAY_UI );
            }
        }

        /**
         * Unregisters each sensor and then the listener from any remaining sensors; azimuth keeps
         * its last value, so the marker holds its angle rather than resetting.
         */
        public void disableCompass(){
            if(myCompassEnabled){
                myCompassEnabled = false;
                mSensorManager.unregisterListener(Engine.this, accelerometer);
                mSensorManager.unregisterListener(Engine.this, magnetometer);
                mSensorManager.unregisterListener(Engine.this);
            }
        }







        @Override
        public void onDestroy() {
            super.onDestroy();
            // Releases the sensors and the receiver; both calls do nothing if these are already
            // released.
            disableCompass();
            unregisterReceiver();


        }


        /**
         * The next prayer's hour on a 24-hour clock and its minute, read by onDraw for the prayer
         * hand.
         */
        int prayerHr ;
        int prayerMin;

        /**
         * Takes the first entry, in list order and skipping Sunrise and Sunset, whose time is at
         * or after the calendar's current minute, and stores its hour, minute, text and name. If
         * none is left, it moves calendar a day ahead, computes the list again and takes its first
         * entry.
         */
        public void nextPrayerTime(){
            prayerTimes = PrayTime.myMain(prayTime, myLatitude, myLongitude, Cal_Method, Juristic_Method, Adj_Method, Time_Format_Method);
            /* Returned prayer times is in one array, check the sequence in getTimeNames();
            0 = fajr
            1 = sunrise
            2 = dhuhr
            3 = asr
            4 = sunset
            5 = maghrib
            6 = isha
             */
            ArrayList<String> prayerNames = prayTime.getTimeNames();

            boolean noPrayerLeftToday = true;
            timeZoneDefault = TimeZone.getDefault();
            String pTime; // prayer time

            // here "i" = array index of prayers
            for (int i = 0; i < prayerTimes.size(); i++) {
                // The index i addresses prayerNames, prayerTimes and arabicPrayerNames together,
                // so all three must keep the order given above.
                String prayerName = prayerNames.get(i);
                if (prayerName.equals("Sunrise") || prayerName.equals("Sunset")) {
                    continue;
                }

                pTime = prayerTimes.get(i);

                // Parsing expects "HH:MM" at the start of each entry: "03:40 pm" gives hour 3 and
                // minute 40, and the pm check below makes prayerHr 15, while "12:10 pm" stays 12
                // because only hours below 12 are shifted.
                int hr = Integer.parseInt(pTime.substring(0,2));
                prayerHr = Integer.parseInt(pTime.substring(0,2));
                prayerMin = Integer.parseInt(pTime.substring(3,5));
                if(hr<12 && pTime.contains("pm")){
                    prayerHr=hr+12;
                }


                // A later hour wins outright; within the same hour the prayer minute must be at or
                // after the current minute. At 13:20, Dhuhr at 12:10 is passed over and Asr at
                // 15:40 is chosen.
                if (prayerHr > calendar.get(Calendar.HOUR_OF_DAY)) {
                    // next prayer found, all set
                    myPrayerHour = pTime.substring(0, 5);
                    arabicPrayer = arabicPrayerNames[i];
                    noPrayerLeftToday = false;
                    break;
                } else if((prayerHr == calendar.get(Calendar.HOUR_OF_DAY)) && prayerMin >= calendar.get(Calendar.MINUTE)){
                    myPrayerHour = pTime.substring(0, 5);
                    arabicPrayer = arabicPrayerNames[i];
                    noPrayerLeftToday = false;
                    break;


                }
            }


            // Reached when every remaining entry is already past, e.g. at 22:00 after an Isha at
            // 20:30.
            if (noPrayerLeftToday) {
                // fall back to the first prayer of the next day
                calendar.add(Calendar.DATE, 1);
                prayerTimes = PrayTime.myMain(prayTime, myLatitude, myLongitude, Cal_Method, Juristic_Method, Adj_Method, Time_Format_Method);
                pTime = prayerTimes.get(0);
                prayerHr = Integer.parseInt(pTime.substring(0,2));
                prayerMin = Integer.parseInt(pTime.substring(3,5));
                int hr = Integer.parseInt(pTime.substring(0,2));
                if(hr<12 && pTime.contains("pm")){
                    prayerHr=hr+12;
                }
                myPrayerHour = pTime.substring(0, 5);
                // Index 0 is Fajr in the list order, so this fallback names Fajr.
                arabicPrayer = arabicPrayerNames[0];

            }
        }


        // Google Client API methods



        @Override
        public void onConnected(Bundle bundle) {
            // Messages are only delivered once this listener is added after a successful
            // connection.
            Wearable.MessageApi.addListener(mGoogleApiClient,this);

        }

        @Override
        public void onConnectionSuspended(int i) {

        }


        @Override
        public void onMessageReceived(MessageEvent messageEvent) {

            // Recreates the client if it is null, then makes sure it is connected, blocking the
            // calling thread for up to 30 seconds; if the connection still fails, the message is
            // dropped with no change.
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(PrayerFace_W.this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(Wearable.API)
                        .build();
            }

            if (!mGoogleApiClient.isConnected())
                if (!mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS).isSuccess()) {
                    return;
                }


            String path = messageEvent.getPath();
            if(path.equals(PATH_NOTIFICATION_MESSAGE)){
                 byte[] data = messageEvent.getData();
                 // The payload is a serialized DataMap whose keys match the preference keys; every
                 // setting is replaced from the message at once.
                 DataMap dataMap = DataMap.fromByteArray(data);
                Cal_Method = dataMap.getString(CALC_KEY);
                Juristic_Method = dataMap.getString(JURISTIC_KEY);
                Adj_Method = dataMap.getString(ADJ_KEY);
                Time_Format_Method = dataMap.getString(TIME_FORMAT_KEY);
                EnableCompass = dataMap.getBoolean(COMPASS_KEY);
                myLatitude = dataMap.getString(myLat);
                myLongitude = dataMap.getString(myLong);

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(myLat, myLatitude);
                editor.putString(myLong, myLongitude);
                editor.putString(CALC_KEY, Cal_Method);
                editor.putString(JURISTIC_KEY, Juristic_Method);
                editor.putString(ADJ_KEY, Adj_Method);
                editor.putString(TIME_FORMAT_KEY, Time_Format_Method);
                editor.putBoolean(COMPASS_KEY, EnableCompass);


                // commit writes synchronously, so the new values are stored before they are used
                // below, and onCreate reloads them on the next start.
                editor.commit();
                // Runs after the fields are replaced, because the qibla angle, the compass state
                // and the next prayer all derive from them.
                qiblaDirectionAngle = QiblaDirectionCalculator.getQiblaDirectionFromNorth(Double.parseDouble(myLatitude), Double.parseDouble(myLongitude));

                if(EnableCompass){
                    enableCompass();
                }else{
                    disableCompass();
                }



                nextPrayerTime();

            }
            // Redraws for any path, so new settings show at once.
            invalidate();
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

        }



        //compass methods
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Each event updates only the array for its own sensor type; the orientation needs the
            // latest reading from both.
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mGravity = sensorEvent.values;
            }
            if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mGeomagnetic = sensorEvent.values;
            }
            if (mGravity != null && mGeomagnetic != null) {
                float R[] = new float[9];
                float I[] = new float[9];
                // getRotationMatrix returns false when it cannot derive a rotation, for example in
                // free fall; azimuth then keeps its previous value.
                boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
                if (success) {
                    float orientation[] = new float[3];
                    SensorManager.getOrientation(R, orientation);
                    // at this point, orientation contains the azimuth(direction), pitch and roll values.
                    azimuth = orientation[0]; // orientation contains: azimuth, pitch and roll

                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }

    }


}
