/*
 * Stand-in for the Wear support library's WatchFaceService, which no registry serves. The watch
 * (the host program) creates the Engine and calls its callbacks; here the start and the tests do
 * the watch's part. The Engine keeps what the watch reads back: the style, the default providers
 * and the active slots.
 */
package android.support.wearable.watchface;

import android.app.NotificationManager;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.complications.ComplicationData;
import android.util.SparseArray;

public abstract class WatchFaceService extends WallpaperService {
    public static final int INTERRUPTION_FILTER_NONE = NotificationManager.INTERRUPTION_FILTER_NONE;
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";
    public static final int TAP_TYPE_TAP = 2;

    public class Engine extends WallpaperService.Engine {
        public WatchFaceStyle mWatchFaceStyle;
        /** Per slot id: {system provider id, data type}. */
        public final SparseArray<int[]> mDefaultProviders = new SparseArray<>();
        public int[] mActiveComplications = new int[0];
        private boolean mVisible = false;

        public void setDefaultSystemComplicationProvider(int complicationId, int systemProvider, int type) {
            mDefaultProviders.put(complicationId, new int[] {systemProvider, type});
        }

        public void setActiveComplications(int... complicationIds) {
            mActiveComplications = complicationIds;
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            mWatchFaceStyle = watchFaceStyle;
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onComplicationDataUpdate(int complicationId, ComplicationData complicationData) {
        }

        public void onTimeTick() {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
        }

        public void onInterruptionFilterChanged(int interruptionFilter) {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            mVisible = visible;
        }

        @Override
        public boolean isVisible() {
            return mVisible;
        }
    }
}
