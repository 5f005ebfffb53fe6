/*
 * Stand-in for the Wear support library's WatchFaceStyle: the two choices the face makes.
 */
package android.support.wearable.watchface;

import android.app.Service;

/**
 * Holds just two flags, both false unless set, and the Builder ignores its service; the library's
 * style carries many more options.
 */
public class WatchFaceStyle {
    private final boolean mAcceptsTapEvents;
    private final boolean mHideNotificationIndicator;

    private WatchFaceStyle(boolean acceptsTapEvents, boolean hideNotificationIndicator) {
        mAcceptsTapEvents = acceptsTapEvents;
        mHideNotificationIndicator = hideNotificationIndicator;
    }

    public boolean getAcceptsTapEvents() {
        return mAcceptsTapEvents;
    }

    public boolean getHideNotificationIndicator() {
        return mHideNotificationIndicator;
    }

    public static class Builder {
        private boolean mAcceptsTapEvents = false;
        private boolean mHideNotificationIndicator = false;

        public Builder(Service service) {
        }

        public Builder setAcceptsTapEvents(boolean acceptsTapEvents) {
            mAcceptsTapEvents = acceptsTapEvents;
            return this;
        }

        public Builder setHideNotificationIndicator(boolean hideNotificationIndicator) {
            mHideNotificationIndicator = hideNotificationIndicator;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(mAcceptsTapEvents, mHideNotificationIndicator);
        }
    }
}
