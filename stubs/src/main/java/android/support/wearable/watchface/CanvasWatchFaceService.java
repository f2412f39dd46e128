/*
 * Stand-in for the Wear watch-face support library's CanvasWatchFaceService, which no registry
 * here serves: an engine that draws each requested frame on its surface's canvas.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WatchFaceService {

    public class Engine extends WatchFaceService.Engine {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private boolean mFramePending;

        private final Runnable mDrawFrame = new Runnable() {
            @Override
            public void run() {
                mFramePending = false;
                SurfaceHolder holder = getSurfaceHolder();
                // A surface that is not ready to draw gives no canvas.
                Canvas canvas = holder.lockCanvas();
                if (canvas == null) {
                    return;
                }
                try {
                    onDraw(canvas, holder.getSurfaceFrame());
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        };

        public void onDraw(Canvas canvas, android.graphics.Rect bounds) {
        }

        /** Posts one frame; requests made before it is drawn are folded into it. */
        public void invalidate() {
            if (!mFramePending) {
                mFramePending = true;
                mHandler.post(mDrawFrame);
            }
        }
    }
}
