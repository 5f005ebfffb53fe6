/*
 * Stand-in for the Wear support library's ProviderInfoRetriever. The watch answers each slot with
 * the provider chosen for it; this stand-in watch knows only what was put in mChosenProviders
 * (by the start or a test), and answers null for any other slot, on the main thread.
 */
package android.support.wearable.complications;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.concurrent.Executor;

public class ProviderInfoRetriever {
    public static final SparseArray<ComplicationProviderInfo> mChosenProviders = new SparseArray<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface OnProviderInfoReceivedCallback {
        void onProviderInfoReceived(int watchFaceComplicationId, ComplicationProviderInfo info);
    }

    public ProviderInfoRetriever(Context context, Executor executor) {
    }

    public void init() {
    }

    public void release() {
    }

    public void retrieveProviderInfo(final OnProviderInfoReceivedCallback callback,
            ComponentName watchFaceComponent, int... watchFaceComplicationIds) {
        for (final int id : watchFaceComplicationIds) {
            final ComplicationProviderInfo info = mChosenProviders.get(id);
            mMainHandler.post(() -> callback.onProviderInfoReceived(id, info));
        }
    }
}
