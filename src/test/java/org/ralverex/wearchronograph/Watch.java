package org.ralverex.wearchronograph;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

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
    private final int mSize;
    /** The bitmap and canvas of the last frame that was posted, and how many frames were. */
    public Bitmap mBitmap;
    public Canvas mFrame;
    public int mFrames = 0;
    /** The texts, and the sweeps of the arcs, drawn on the last frame. */
    public final List<String> mTexts = new ArrayList<>();
    public final List<Float> mArcs = new ArrayList<>();

    public Watch(int size, boolean grantPermission) {
        if (grantPermission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECEIVE_COMPLICATION_DATA);
        }
        mFace = Robolectric.setupService(WearChronograph.class);
        mEngine = mFace.onCreateEngine();
        mSize = size;
        mEngine.onCreate(this);
        mEngine.onSurfaceChanged(this, PixelFormat.RGBA_8888, size, size);
    }

    /** The face's preferences, as the settings screens write them. */
    public static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    public static String key(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** What the last frame drew (Robolectric's LEGACY graphics record it). */
    public ShadowLegacyCanvas frame() {
        return Shadow.extract(mFrame);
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
        mArcs.clear();
        mBitmap = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);
        return new Canvas(mBitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                mTexts.add(text);
                super.drawText(text, x, y, paint);
            }

            @Override
            public void drawArc(float left, float top, float right, float bottom, float startAngle,
                    float sweepAngle, boolean useCenter, Paint paint) {
                mArcs.add(sweepAngle);
                super.drawArc(left, top, right, bottom, startAngle, sweepAngle, useCenter, paint);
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
        return new Rect(0, 0, mSize, mSize);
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
