/*
 * Runs a chronograph-style watch face. Each Engine reads its settings from shared preferences and
 * passes them to one ChronographDrawer, one ProgressRingDrawer and four ComplicationDrawers; it
 * then paints them in layers on every redraw. Redraws come from three sources: a main-thread
 * handler that fires once per second (or more often) while the face is interactive, the system
 * time tick, and an UpdateReceiver that runs only in ambient mode. Incoming complication data is
 * rewritten into ranged values when it looks like a step count or a heart rate. This rewrite
 * depends on provider names fetched each time the face becomes visible.
 */
package org.ralverex.wearchronograph;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.complications.ComplicationText;
import android.support.wearable.complications.ProviderInfoRetriever;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ralverex.wearchronograph.config.ConfigData;
import org.ralverex.wearchronograph.config.PermissionActivity;
import org.ralverex.wearchronograph.drawer.ChronographDrawer;
import org.ralverex.wearchronograph.drawer.ComplicationDrawer;
import org.ralverex.wearchronograph.drawer.ProgressRingDrawer;
import org.ralverex.wearchronograph.service.UpdateReceiver;

public class WearChronograph extends CanvasWatchFaceService {
    static final String TAG = "WearChronograph";

    /**
     * Complication slot ids, shared with the system. The defaults set in onCreate, the drawer map,
     * the name map and the config lookup all key on these values.
     */
    private static final int RIGHT_COMPLICATION_ID = 1;
    private static final int BOTTOM_COMPLICATION_ID = 2;
    private static final int LEFT_COMPLICATION_ID = 3;
    private static final int TOP_COMPLICATION_ID = 4;

    int mWatchHandHighlightColor = 0;
    int mWatchHandColor = 0;
    int mIndexColor = 0;

    int mBackgroundIndex = 0;
    int mIndexIndex = 0;
    int mHandType = 0;

    boolean mUnreadNotificationsPreference = true;
    boolean mSmoothSeconds = false;
    boolean mWeekdayRingLeft = false;
    boolean mWeekdayRingRight = false;
    boolean mShowComplicationsInAmbient = false;
    boolean mShowComplicationsIcon = true;
    boolean mColorsInAmbient = false;
    boolean mDimmedAmbient = false;
    boolean mProgressRing = false;
    boolean mIconsMonochrome = false;
    String mComplicationStepsName = null;

    SharedPreferences mSharedPref;

    /**
     * The order here sets the order in which complications are drawn and tap-tested. A tap goes to
     * the first drawer that accepts it, starting from the right slot.
     */
    public static final int[] COMPLICATION_IDS = {
            RIGHT_COMPLICATION_ID, BOTTOM_COMPLICATION_ID,
            LEFT_COMPLICATION_ID, TOP_COMPLICATION_ID,
    };

    /**
     * Maps a config location to its slot id. Any location not matched by a case falls through to
     * -1.
     */
    public static int getComplicationId(ConfigData.ComplicationLocation complicationLocation) {
        switch (complicationLocation) {

            case LEFT:
                return LEFT_COMPLICATION_ID;
            case RIGHT:
                return RIGHT_COMPLICATION_ID;
            case TOP:
                return TOP_COMPLICATION_ID;
            case BOTTOM:
                return BOTTOM_COMPLICATION_ID;
        }
        return -1;
    }

    public static int[] getSupportedComplicationTypes() {
        return new int[] {
                // limits our complication types to ranged value, icon, short text and small image
                ComplicationData.TYPE_RANGED_VALUE,
                ComplicationData.TYPE_ICON,
                ComplicationData.TYPE_SHORT_TEXT,
                ComplicationData.TYPE_SMALL_IMAGE
        };
    }

    private SparseArray<ComplicationDrawer> mComplicationDrawerSparseArray;
    private SparseArray<String> mComplicationNameSparseArray;

    /**
     * Starts true, so the complication-data permission is checked once per service instance, on
     * the first time the face is shown.
     */
    boolean mFirstTimeVisible = true;

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    /**
     * Delivers the timer messages on the main looper. It holds the engine weakly, so a queued
     * message cannot keep a destroyed engine alive; if the engine has been collected, the message
     * is dropped.
     */
    private static class EngineHandler extends Handler {
        private final WeakReference<Engine> mWeakReference;

        private EngineHandler(Engine reference) {
            super(Looper.getMainLooper());
            mWeakReference = new WeakReference<Engine>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            Engine engine = mWeakReference.get();
            if (engine != null) {
                engine.handleUpdateTimeMessage();
            }
        }
    }

    /**
     * It also listens to UpdateReceiver so that it gets periodic updates in ambient mode, when its
     * own timer is stopped.
     */
    private class Engine extends CanvasWatchFaceService.Engine implements UpdateReceiver.Listener {

        /**
         * Tracks whether mTimeZoneReceiver is registered, so that register and unregister each run
         * at most once in a row. Unregistering a receiver that is not registered would throw.
         */
        private boolean mRegisteredTimeZoneReceiver = false;

        private final UpdateReceiver mUpdateReceiver = new UpdateReceiver();

        /**
         * Handler to update the time periodically in interactive mode.
         */
        private final Handler mUpdateTimeHandler = new EngineHandler(this);

        /**
         * Moves the shared calendar to the new default zone when the system zone changes, then
         * redraws.
         */
        private final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mCalendar.setTimeZone(TimeZone.getDefault());
                invalidate();
            }
        };
        private boolean mAmbient = false;
        private Calendar mCalendar;
        private ChronographDrawer mChronographDrawer;
        private ProgressRingDrawer mProgressRingDrawer;
        private boolean mMuteMode;
        private ProviderInfoRetriever mProviderInfoRetriever;

        /**
         * Minute of day at the last time-tick broadcast. Both onTimeTick and onReceiverUpdate
         * compare against it to tell whether a new minute has begun.
         */
        long mLastMinute = 0;

        private Engine() {
        }

        /**
         * Returns the current local time as minutes since midnight. For example, 14:35 gives 14 *
         * 60 + 35 = 875. The result ignores the date, so it repeats every day.
         */
        private long getMinute() {
            Calendar c = Calendar.getInstance();

            c.setTimeInMillis(System.currentTimeMillis());

            int h = c.get(Calendar.HOUR_OF_DAY);
            int m = c.get(Calendar.MINUTE);
            return h * 60 + m;
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            // ANDROID_ID is stored before getPackageInfo runs, so it is kept even if the package
            // lookup throws. In that case VERSION_NAME keeps its previous value.
            try {
                ConfigData.ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                ConfigData.VERSION_NAME = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            final Context context = getApplicationContext();

            mSharedPref = context.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

            mCalendar = Calendar.getInstance();

            // second argument is the system provider id
            setDefaultSystemComplicationProvider(TOP_COMPLICATION_ID, 1, ComplicationData.TYPE_RANGED_VALUE);
            // Each slot gets a default system provider and data type, which apply until the user
            // picks another provider.
            setDefaultSystemComplicationProvider(LEFT_COMPLICATION_ID, 5, ComplicationData.TYPE_SHORT_TEXT);
            setDefaultSystemComplicationProvider(RIGHT_COMPLICATION_ID, 3, ComplicationData.TYPE_SHORT_TEXT);
            setDefaultSystemComplicationProvider(BOTTOM_COMPLICATION_ID, 4, ComplicationData.TYPE_SHORT_TEXT);

            // initialize drawers
            mChronographDrawer = new ChronographDrawer(context);
            mProgressRingDrawer = new ProgressRingDrawer();
            // The drawers must exist before loadAndSetSavedPreferences runs, because it configures
            // all of them.
            ComplicationDrawer topComplicationDrawer = new ComplicationDrawer(context);
            ComplicationDrawer leftComplicationDrawer = new ComplicationDrawer(context);
            ComplicationDrawer bottomComplicationDrawer = new ComplicationDrawer(context);
            ComplicationDrawer rightComplicationDrawer = new ComplicationDrawer(context);
            mComplicationDrawerSparseArray = new SparseArray<>(COMPLICATION_IDS.length);
            mComplicationDrawerSparseArray.put(TOP_COMPLICATION_ID, topComplicationDrawer);
            mComplicationDrawerSparseArray.put(LEFT_COMPLICATION_ID, leftComplicationDrawer);
            mComplicationDrawerSparseArray.put(BOTTOM_COMPLICATION_ID, bottomComplicationDrawer);
            mComplicationDrawerSparseArray.put(RIGHT_COMPLICATION_ID, rightComplicationDrawer);

            // Each slot starts with an empty name. The map is filled with "provider@app" once
            // provider info arrives in onVisibilityChanged.
            mComplicationNameSparseArray = new SparseArray<>(COMPLICATION_IDS.length);
            mComplicationNameSparseArray.put(TOP_COMPLICATION_ID, "");
            mComplicationNameSparseArray.put(LEFT_COMPLICATION_ID, "");
            mComplicationNameSparseArray.put(BOTTOM_COMPLICATION_ID, "");
            mComplicationNameSparseArray.put(RIGHT_COMPLICATION_ID, "");

            // Defaults are written first, so every key read in the next call is already present.
            setDefaultPreferences();
            loadAndSetSavedPreferences();

            setActiveComplications(COMPLICATION_IDS);

            // The retriever runs its lookups on this pool. init must come before any
            // retrieveProviderInfo call, and release happens in onDestroy.
            final ExecutorService threadPoolExecutor = Executors.newCachedThreadPool();


            mProviderInfoRetriever = new ProviderInfoRetriever(WearChronograph.this, threadPoolExecutor);
            mProviderInfoRetriever.init();

            mUpdateReceiver.init(context, this);
        }

        @Override
        public void onDestroy() {
            // Drops any pending timer message before the engine goes away.
            mUpdateTimeHandler.removeMessages(0);
            mProviderInfoRetriever.release();
            mUpdateReceiver.done(getApplicationContext());
            super.onDestroy();
        }

        /**
         * Writes the default only when the key is missing, so a value the user has chosen is never
         * overwritten. Nothing is saved until the caller applies the editor.
         */
        private void putDefaultInt(SharedPreferences.Editor editor, int resId, int value) {
            String resource = getApplicationContext().getString(resId);
            if (!mSharedPref.contains(resource)) {
                editor.putInt(resource, value);
            }
        }

        private void putDefaultBoolean(SharedPreferences.Editor editor, int resId, boolean value) {
            String resource = getApplicationContext().getString(resId);
            if (!mSharedPref.contains(resource)) {
                editor.putBoolean(resource, value);
            }
        }

        /**
         * apply writes to disk in the background, but it updates the in-memory preferences at
         * once. So the reads that follow in onCreate already see these defaults.
         */
        private void setDefaultPreferences() {
            SharedPreferences.Editor editor = mSharedPref.edit();

            putDefaultInt(editor, R.string.saved_background_index, 0);
            putDefaultInt(editor, R.string.saved_index_index, 0);
            putDefaultInt(editor, R.string.saved_hand_type, 0);
            putDefaultInt(editor, R.string.saved_marker_color, 0xFFFF4040);
            putDefaultInt(editor, R.string.saved_hands_color, 0xFFFFFFFF);
            putDefaultInt(editor, R.string.saved_index_color, 0xFFFFFFFF);
            putDefaultBoolean(editor, R.string.saved_unread_notifications_pref, true);
            putDefaultBoolean(editor, R.string.saved_smooth_seconds, true);
            putDefaultBoolean(editor, R.string.saved_weekday_ring_left, false);
            putDefaultBoolean(editor, R.string.saved_weekday_ring_right, true);
            putDefaultBoolean(editor, R.string.saved_show_complications_in_ambient, true);
            putDefaultBoolean(editor, R.string.saved_show_complications_icon, true);
            putDefaultBoolean(editor, R.string.saved_colors_in_ambient, false);
            putDefaultBoolean(editor, R.string.saved_dimmed_ambient, false);
            putDefaultBoolean(editor, R.string.saved_progress_ring, false);
            putDefaultBoolean(editor, R.string.saved_icons_monochrome, false);

            editor.apply();
        }

        /**
         * Re-reads every setting and pushes it to the watch face style and all drawers. It runs in
         * onCreate and again on each visible transition, so changes made in the config screens
         * show up when the face returns.
         */
        private void loadAndSetSavedPreferences() {

            // load from preferences
            mBackgroundIndex = mSharedPref.getInt(getApplicationContext().getString(R.string.saved_background_index), 0);
            mIndexIndex = mSharedPref.getInt(getApplicationContext().getString(R.string.saved_index_index), 0);
            mHandType = mSharedPref.getInt(getApplicationContext().getString(R.string.saved_hand_type), 0);
            mWatchHandHighlightColor = mSharedPref.getInt(getApplicationContext().getString(R.string.saved_marker_color), 0);
            mWatchHandColor = mSharedPref.getInt(getApplicationContext().getString(R.string.saved_hands_color), 0);
            mIndexColor = mSharedPref.getInt(getApplicationContext().getString(R.string.saved_index_color), 0);
            mUnreadNotificationsPreference = mSharedPref.getBoolean(getApplicationContext().getString(R.string.saved_unread_notifications_pref), true);
            mSmoothSeconds = mSharedPref.getBoolean(getApplicationContext().getString(R.string.saved_smooth_seconds), true);
            mWeekdayRingLeft = mSharedPref.getBoolean(getApplicationContext().getString(R.string.saved_weekday_ring_left), false);
            mWeekdayRingRight = mSharedPref.getBoolean(getApplicationContext().getString(R.string.saved_weekday_ring_right), true);
            mShowComplicationsInAmbient = mSharedPref.getBoolean(getApplicationContext().getString(R.string.saved_show_complications_in_ambient), true);
            mShowComplicationsIcon = mSharedPref.getBoolean(getApplicationContext().getString(R.string.saved_show_complications_icon), true);
            mColorsInAmbient = mSharedPref.getBoolean(getApplicationContext().getString(R.string.saved_colors_in_ambient), false);
            mDimmedAmbient = mSharedPref.getBoolean(getApplicationContext().getString(R.string.saved_dimmed_ambient), false);
            mProgressRing = mSharedPref.getBoolean(getApplicationContext().getString(R.string.saved_progress_ring), false);
            mIconsMonochrome = mSharedPref.getBoolean(getApplicationContext().getString(R.string.saved_icons_monochrome), false);
            mComplicationStepsName = mSharedPref.getString(getApplicationContext().getString(R.string.complication_steps_name), null);

            // now that all values are set restart or set up all required values

            WatchFaceStyle.Builder builder = new WatchFaceStyle.Builder(WearChronograph.this)
                    .setAcceptsTapEvents(true);

            // The notification indicator is hidden only when the user has turned unread
            // notifications off. Otherwise the builder keeps its default.
            if (!mUnreadNotificationsPreference) {
                builder.setHideNotificationIndicator(true);
            }

            setWatchFaceStyle(builder.build());


            mChronographDrawer.setColorSeconds(mWatchHandHighlightColor);
            mChronographDrawer.setColorHands(mWatchHandColor);
            mChronographDrawer.setColorIndex(mIndexColor);
            mChronographDrawer.setBackgroundRes(ConfigData.getBgRes(mBackgroundIndex));
            mChronographDrawer.setIndexRes(ConfigData.getIndexRes(mIndexIndex));
            mChronographDrawer.setHandType(mHandType);
            mChronographDrawer.setColorsInAmbient(mColorsInAmbient);

            // Every complication shares the highlight color, icon options and ambient alpha. Only
            // the weekday flag differs by slot.
            for (int COMPLICATION_ID : COMPLICATION_IDS) {
                ComplicationDrawer complicationDrawer =
                        mComplicationDrawerSparseArray.get(COMPLICATION_ID);

                if (complicationDrawer != null) {
                    // When complications are shown in ambient, they are drawn at alpha 85 of 255.
                    // Otherwise the alpha is 255.
                    complicationDrawer.setAmbientDimmedAlpha(mShowComplicationsInAmbient
                            ? 85 : 255);
                    complicationDrawer.setShowIcon(mShowComplicationsIcon);
                    complicationDrawer.setColor(mWatchHandHighlightColor);
                    complicationDrawer.setIconsMonochrome(mIconsMonochrome);
                    // only display weekday ring on the left side or right side
                    boolean showWeekday = (COMPLICATION_ID == LEFT_COMPLICATION_ID && mWeekdayRingLeft) ||
                            (COMPLICATION_ID == RIGHT_COMPLICATION_ID && mWeekdayRingRight);
                    complicationDrawer.setShowWeekday(showWeekday);
                    complicationDrawer.refreshImages();
                }
            }

            mProgressRingDrawer.setColor(mWatchHandHighlightColor);
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // Both flags default to false when the system does not report them. They are passed to
            // every complication drawer.
            final boolean supportsLowBitAmbient =
                    properties.getBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, false);
            final boolean doBurnInProtection =
                    properties.getBoolean(WatchFaceService.PROPERTY_BURN_IN_PROTECTION, false);
            for (int COMPLICATION_ID : COMPLICATION_IDS) {
                ComplicationDrawer complicationDrawer =
                        mComplicationDrawerSparseArray.get(COMPLICATION_ID);

                if (complicationDrawer != null) {
                    complicationDrawer.setLowBitAmbient(supportsLowBitAmbient);
                    complicationDrawer.setBurnInProtection(doBurnInProtection);
                }
            }

        }

        /**
         * Returns true if the name starts with one of the listed words, or if the value is above
         * 200, or if a ranged value allows a maximum above 1000. For example, a ranged value of
         * 250 counts as steps whatever its name, and so does a ranged value of 50 with a maximum
         * of 5000.
         */
        private boolean isStepsComplication(String complicationName, ComplicationData complicationData, float floatValue) {
            String lowerCompName = complicationName.toLowerCase();

            return (lowerCompName.startsWith("step") ||
                    lowerCompName.startsWith("schritt") ||
                    lowerCompName.startsWith("pas")) || (floatValue > 200 ||
                    (complicationData.getType() == ComplicationData.TYPE_RANGED_VALUE &&
                            complicationData.getMaxValue() > 1000));
        }

        /**
         * Passes data to the drawer for a slot. Steps-like and heart-rate-like data is replaced by
         * a rebuilt ranged value, and the untouched data is passed alongside it. A null argument
         * reaches the drawer as null for both.
         */
        private void updateComplicationDataToDrawer(int watchFaceComplicationId, ComplicationData complicationData) {
            ComplicationDrawer complicationDrawer =
                    mComplicationDrawerSparseArray.get(watchFaceComplicationId);

            if (complicationDrawer != null) {
                ComplicationData modifiedData = complicationData;
                if (complicationData != null) {
                    // When the value is 0, the short text is parsed as a number instead. For
                    // example, text "1234" becomes 1234. If parsing fails, no rewrite happens and
                    // the data goes to the drawer unchanged.
                    float floatValue = complicationData.getValue();
                    String complicationNameAndApp = mComplicationNameSparseArray.get(watchFaceComplicationId);
                    String shortText = (complicationData.getShortText() != null
                            ? complicationData.getShortText().getText(WearChronograph.this, System.currentTimeMillis()).toString()
                            : "");
                    String lowerCaseShortText = shortText.toLowerCase();
                    boolean hasFloatValue = true;

                    // if value is 0 it may be a non-value (initial value when not retrieved yet)
                    // this could potentially miss some real value of 0, but that is less likely than
                    // the initial value 0 from which the provider has not get any value
                    if (floatValue == 0) {
                        try {
                            floatValue = Float.parseFloat(shortText);
                        } catch (Exception e) {
                            hasFloatValue = false;
                        }
                    }

                    if (hasFloatValue) {
                        if (isStepsComplication(complicationNameAndApp.toLowerCase(), complicationData, floatValue)) {
                            float maxValue = complicationData.getMaxValue();
                            // The ranged value runs from 0 up to the provider's own maximum, but
                            // any maximum below 4000 is replaced by 10000. For example, a maximum
                            // of 0 becomes 10000, while a maximum of 12000 is kept. The text shows
                            // the whole-number value with the steps icon.
                            modifiedData =
                                    new ComplicationData.Builder(ComplicationData.TYPE_RANGED_VALUE)
                                            .setMinValue(0)
                                            .setMaxValue(maxValue < 4000 ? 10000 : maxValue)
                                            .setValue(floatValue)
                                            .setShortText(ComplicationText.plainText("" + (int) floatValue))
                                            .setIcon(Icon.createWithResource(WearChronograph.this, R.drawable.ic_steps))
                                            .build();
                            mProgressRingDrawer.setComplicationData(modifiedData);
                        } else if (lowerCaseShortText.endsWith("bpm")) {
                            modifiedData =
                                    new ComplicationData.Builder(ComplicationData.TYPE_RANGED_VALUE)
                                            .setMinValue(0)
                                            .setMaxValue(200)
                                            .setValue(floatValue)
                                            .setShortText(ComplicationText.plainText("" + (int) floatValue))
                                            .setIcon(Icon.createWithResource(WearChronograph.this, R.drawable.icon_hr))
                                            .build();
                        }
                    }
                }
                // The drawer receives both the data to show and the raw data. onVisibilityChanged
                // reads the latter back through complicationData to reprocess it.
                complicationDrawer.setComplicationData(modifiedData, complicationData);
                invalidate();
            }
        }

        @Override // ComplicationProviderListener
        public void onComplicationDataUpdate(int watchFaceComplicationId, ComplicationData complicationData) {
            updateComplicationDataToDrawer(watchFaceComplicationId, complicationData);
        }

        /**
         * The listener broadcast fires only when the minute of day has changed since the last one,
         * so a repeated tick within the same minute just redraws. mLastMinute is updated before
         * the broadcast, so a reentrant call sees the minute as already handled.
         */
        @Override
        public void onTimeTick() {
            super.onTimeTick();
            long minute = getMinute();
            if (minute != mLastMinute) {
                mLastMinute = minute;
                UpdateReceiver.callAllListeners(new Intent(Intent.ACTION_TIME_TICK));
            }
            invalidate();
        }

        /**
         * The drawers learn the new mode before updateTimer runs, because updateTimer reads
         * mAmbient. In ambient, the UpdateReceiver takes over periodic updates. In interactive
         * mode it is stopped, because the handler timer drives redraws.
         */
        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);

            mAmbient = inAmbientMode;
            mChronographDrawer.setInAmbientMode(inAmbientMode);

            for (int COMPLICATION_ID : COMPLICATION_IDS) {
                if (mComplicationDrawerSparseArray.get(COMPLICATION_ID) != null)
                    mComplicationDrawerSparseArray.get(COMPLICATION_ID).setInAmbientMode(mAmbient);
            }

            updateTimer();

            if (inAmbientMode) {
                mUpdateReceiver.start(getApplicationContext());
            } else {
                mUpdateReceiver.stop();
            }
        }

        @Override
        public void onInterruptionFilterChanged(int interruptionFilter) {
            super.onInterruptionFilterChanged(interruptionFilter);
            // Only INTERRUPTION_FILTER_NONE counts as mute; every other filter value counts as
            // unmuted.
            boolean inMuteMode = (interruptionFilter == WatchFaceService.INTERRUPTION_FILTER_NONE);

            // We only need to update once when muteMode changes.
            if (mMuteMode != inMuteMode) {
                mMuteMode = inMuteMode;
                invalidate();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            // Multiplying before dividing keeps precision. For a width of 454, 454 * 29 / 100 =
            // 131, whereas dividing first would give 4 * 29 = 116.
            int chronographSize = width * 29 / 100; // multiplication first to increase precision
            int centerP = width / 2;

            // The four complications sit a quarter-width from the center on each axis. For a width
            // of 400, the center is 200 and the offset is 100: top at (200,100), left at
            // (100,200), bottom at (200,300), right at (300,200). Each has a size of 116.
            mComplicationDrawerSparseArray.get(TOP_COMPLICATION_ID).setGeometry(centerP, centerP - width / 4, chronographSize);
            mComplicationDrawerSparseArray.get(LEFT_COMPLICATION_ID).setGeometry(centerP - width / 4, centerP, chronographSize);
            mComplicationDrawerSparseArray.get(BOTTOM_COMPLICATION_ID).setGeometry(centerP, centerP + width / 4, chronographSize);
            mComplicationDrawerSparseArray.get(RIGHT_COMPLICATION_ID).setGeometry(centerP + width / 4, centerP, chronographSize);

            mChronographDrawer.setGeometry(width, height);
            mProgressRingDrawer.setGeometry(centerP, centerP, width);
        }

        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            switch (tapType) {
                case TAP_TYPE_TAP:
                    // The tap stops at the first drawer whose onTap returns true, so overlapping
                    // areas go to the slot listed earlier in COMPLICATION_IDS. Other tap types are
                    // ignored.
                    for (int COMPLICATION_ID : COMPLICATION_IDS) {
                        ComplicationDrawer complicationDrawer = mComplicationDrawerSparseArray.get(COMPLICATION_ID);
                        if (complicationDrawer != null) {
                            if (complicationDrawer.onTap(x, y)) {
                                return;
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // The shared calendar is set to the current time before any drawer reads it, so every
            // layer in this frame shows the same instant.
            long now = System.currentTimeMillis();
            mCalendar.setTimeInMillis(now);

            // Layers are painted back to front: background, progress ring, index, complications,
            // hands, then the ambient dimming. Reordering the layers changes what covers what.
            mChronographDrawer.drawBackground(canvas);

            // always draw progress ring progress in ambient mode when enabled by user
            if (mProgressRing) {
                mProgressRingDrawer.draw(canvas);
            }

            mChronographDrawer.drawIndex(canvas);

            for (int COMPLICATION_ID : COMPLICATION_IDS) {
                ComplicationDrawer complicationDrawer =
                        mComplicationDrawerSparseArray.get(COMPLICATION_ID);
                if (complicationDrawer != null) {
                    complicationDrawer.draw(canvas, mCalendar);
                }
            }

            mChronographDrawer.draw(canvas, mCalendar, mSmoothSeconds);

            // dim down in ambient mode when enabled
            if (mAmbient && mDimmedAmbient) {
                // Paints half-transparent black (alpha 128 of 255) over everything drawn so far,
                // but only in ambient mode with dimming turned on.
                canvas.drawARGB(128, 0, 0, 0);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // On the first visible transition, if the complication-data permission is missing, the
            // permission activity is started and the method returns early. In that case neither
            // super nor receiver registration nor the timer update runs for this call.
            // FLAG_ACTIVITY_NEW_TASK is needed because a service is not an activity context.
            if (visible && mFirstTimeVisible) {
                mFirstTimeVisible = false;

                if (checkSelfPermission("com.google.android.wearable.permission.RECEIVE_COMPLICATION_DATA") != PackageManager.PERMISSION_GRANTED) {
                    Intent startIntent = new Intent(WearChronograph.this, PermissionActivity.class);
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startIntent);
                    return;
                }
            }

            super.onVisibilityChanged(visible);

            if (visible) {
                registerReceiver();
                /* Update time zone in case it changed while we weren't visible. */
                mCalendar.setTimeZone(TimeZone.getDefault());
                // Settings are reloaded here so that edits made while the face was hidden take
                // effect.
                loadAndSetSavedPreferences();
                invalidate();

                // Fetches provider info for all four slots. Each result stores
                // "providerName@appName" for its slot, or an empty name when no provider is set.
                // The slot's last raw data is then reprocessed, so the steps test uses the new
                // name.
                mProviderInfoRetriever.retrieveProviderInfo(new ProviderInfoRetriever.OnProviderInfoReceivedCallback() {
                                                                @Override
                                                                public void onProviderInfoReceived(int watchFaceComplicationId, ComplicationProviderInfo complicationProviderInfo) {
                                                                    if (complicationProviderInfo != null) {
                                                                        String newComplicationName =
                                                                                complicationProviderInfo.providerName + "@" +
                                                                                        complicationProviderInfo.appName;
                                                                        mComplicationNameSparseArray.put(watchFaceComplicationId, newComplicationName);

                                                                        // The bottom slot's provider name is saved as the
                                                                        // steps name only if no name has been saved before.
                                                                        // After that, the stored value never changes here.
                                                                        if (watchFaceComplicationId == BOTTOM_COMPLICATION_ID &&
                                                                                mComplicationStepsName == null) {
                                                                            mComplicationStepsName = newComplicationName;

                                                                            SharedPreferences.Editor editor = mSharedPref.edit();
                                                                            editor.putString(getApplicationContext().getString(R.string.complication_steps_name), mComplicationStepsName);
                                                                            editor.apply();
                                                                        }
                                                                    } else {
                                                                        mComplicationNameSparseArray.put(watchFaceComplicationId, "");

                                                                    }

                                                                    ComplicationDrawer complicationDrawer =
                                                                            mComplicationDrawerSparseArray.get(watchFaceComplicationId);
                                                                    if (complicationDrawer != null) {
                                                                        updateComplicationDataToDrawer(watchFaceComplicationId, complicationDrawer.complicationData);
                                                                    }
                                                                }
                                                            }
                        , new ComponentName(WearChronograph.this, WearChronograph.class)
                        , COMPLICATION_IDS);


            } else {
                // The time-zone receiver is needed only while visible. onVisibilityChanged updates
                // the zone on its own when the face comes back.
                unregisterReceiver();
            }

            // Whether the timer should be running depends on whether we're visible (as well as
            // whether we're in ambient mode), so we may need to start or stop the timer.
            updateTimer();
        }


        private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            WearChronograph.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            WearChronograph.this.unregisterReceiver(mTimeZoneReceiver);
        }

        /**
         * Starts/stops the {@link #mUpdateTimeHandler} timer based on the state of the watch face.
         */
        private void updateTimer() {
            // Clears any pending tick first, so at most one timer message is ever queued. A new
            // tick starts only when the face is visible and interactive.
            mUpdateTimeHandler.removeMessages(0);
            if (isVisible() && !mAmbient) {
                mUpdateTimeHandler.sendEmptyMessage(0);
            }
        }

        /**
         * Handle updating the time periodically in interactive mode.
         */
        private void handleUpdateTimeMessage() {
            invalidate();
            if (isVisible() && !mAmbient) {
                long timeMs = System.currentTimeMillis();
                long count = mSmoothSeconds ? 60 : 1000;
                long delayMs = count - (timeMs % count);
                mUpdateTimeHandler.sendEmptyMessageDelayed(0, delayMs);
            }
        }

        @Override // UpdateReceiver.Listener
        public void onReceiverUpdate(Intent intent) {
            long minute = getMinute();
            if (mLastMinute != minute) {
                onTimeTick();
            } else {
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    UpdateReceiver.callAllListeners(intent);
                    invalidate();
                }
            }
        }
    }


}
