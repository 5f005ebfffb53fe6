/*
 * Stand-in for the Wear support library's CanvasWatchFaceService: invalidate() draws one frame at
 * once on a canvas locked from the surface holder that the watch gave to onCreate.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WatchFaceService {

    public class Engine extends WatchFaceService.Engine {
        private SurfaceHolder mSurfaceHolder;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            mSurfaceHolder = holder;
        }

        public void invalidate() {
            Canvas canvas = mSurfaceHolder == null ? null : mSurfaceHolder.lockCanvas();
            if (canvas != null) {
                try {
                    onDraw(canvas, mSurfaceHolder.getSurfaceFrame());
                } finally {
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }
    }
}
