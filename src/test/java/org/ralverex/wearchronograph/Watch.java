package org.ralverex.wearchronograph;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationManager;
import android.support.wearable.complications.ComplicationProviderService;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the watch's part for the start and the tests: it creates WearChronograph and its engine as
 * the watch does, gives the engine a surface whose canvas draws into a bitmap, shows it, binds the
 * app's providers to the face's slots and hands their data on, and taps the face.
 */
public class Watch implements SurfaceHolder, ComplicationManager {
    public static final String RECEIVE_COMPLICATION_DATA =
            "com.google.android.wearable.permission.RECEIVE_COMPLICATION_DATA";

    public final WearChronograph mFace;
    public final CanvasWatchFaceService.Engine mEngine;
    public final Bitmap mBitmap;
    /** The canvas of the last frame that was posted, and how many frames were. */
    public Canvas mFrame;
    public int mFrames = 0;
    /** The texts drawn on the last frame. */
    public final List<String> mTexts = new ArrayList<>();

    public Watch(int size, boolean grantPermission) {
        if (grantPermission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECEIVE_COMPLICATION_DATA);
        }
        mFace = Robolectric.setupService(WearChronograph.class);
        mEngine = mFace.onCreateEngine();
        mBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        mEngine.onCreate(this);
        mEngine.onSurfaceChanged(this, PixelFormat.RGBA_8888, size, size);
    }

    public void show(boolean visible) {
        mEngine.onVisibilityChanged(visible);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Binds a provider to a slot as the watch does, and asks it for its data. */
    public void bind(ComplicationProviderService provider, int complicationId, int type) {
        provider.onComplicationActivated(complicationId, type, this);
        provider.onComplicationUpdate(complicationId, type, this);
    }

    public void tap(int x, int y) {
        if (mEngine.mWatchFaceStyle.getAcceptsTapEvents()) {
            mEngine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, x, y, System.currentTimeMillis());
        }
    }

    @Override
    public void updateComplicationData(int complicationId, ComplicationData data) {
        mEngine.onComplicationDataUpdate(complicationId, data);
    }

    @Override
    public void noUpdateRequired(int complicationId) {
    }

    @Override
    public Canvas lockCanvas() {
        mTexts.clear();
        return new Canvas(mBitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                mTexts.add(text);
                super.drawText(text, x, y, paint);
            }
        };
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        mFrame = canvas;
        mFrames++;
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public Surface getSurface() {
        return null;
    }
}
