/*
 * Stand-in for the Wear watch-face support library's WatchFaceService, which no registry here
 * serves: only the members that the face calls, on top of the framework's WallpaperService. The
 * watch (here the start and the tests) calls the engine's callbacks.
 */
package android.support.wearable.watchface;

import android.app.NotificationManager;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;

public abstract class WatchFaceService extends WallpaperService {

    /** Key of the properties Bundle: true on screens with few bits per pixel in ambient mode. */
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";

    public static final int INTERRUPTION_FILTER_NONE = NotificationManager.INTERRUPTION_FILTER_NONE;

    public class Engine extends WallpaperService.Engine {
        private boolean mInAmbientMode;

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            mInAmbientMode = inAmbientMode;
        }

        public void onInterruptionFilterChanged(int interruptionFilter) {
        }

        /** The watch's system UI would apply the style; there is none here. */
        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
        }

        public final boolean isInAmbientMode() {
            return mInAmbientMode;
        }
    }
}
