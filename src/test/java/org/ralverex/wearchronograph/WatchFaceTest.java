/*
 * Checks the WearChronograph face end to end through the Watch harness. Each test writes
 * preferences, builds a Watch, which creates the engine on a surface that draws into a bitmap, and
 * shows it. It then inspects the last frame through Robolectric's legacy canvas shadow, the texts
 * and arc sweeps Watch recorded, the main looper's scheduled tasks, alarms, broadcasts and started
 * activities. Complication data goes straight into the engine through Watch.updateComplicationData
 * or by binding real providers. Chosen providers are preset in ProviderInfoRetriever's static map
 * and the default time zone may be moved, so tearDown resets both for the next test.
 */
package org.ralverex.wearchronograph;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.complications.ComplicationText;
import android.support.wearable.complications.ProviderInfoRetriever;
import android.support.wearable.watchface.WatchFaceService;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralverex.wearchronograph.complication.ComplicationBattery;
import org.ralverex.wearchronograph.complication.ComplicationTime;
import org.ralverex.wearchronograph.complication.ComplicationToggleReceiver;
import org.ralverex.wearchronograph.config.PermissionActivity;
import org.ralverex.wearchronograph.service.UpdateReceiver;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class WatchFaceTest {
    /**
     * Complication ids named by their place on the dial; in the tap test a point at x 100 on a 400
     * px face falls inside LEFT's area.
     */
    private static final int RIGHT = 1;
    private static final int BOTTOM = 2;
    private static final int LEFT = 3;
    private static final int TOP = 4;
    /**
     * Fixed opaque ARGB colours written into preferences, so drawn paints can be matched against
     * them; pointerAngle finds gauge pointers by MARKER.
     */
    private static final int MARKER = 0xFF40FF40;
    private static final int HANDS = 0xFF0080C0;

    /**
     * Captured before any test moves the default zone, so tearDown can restore it.
     */
    private final TimeZone mTimeZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(mTimeZone);
        // The map is static and outlives the test, so a provider preset for one slot would
        // otherwise leak into later tests.
        ProviderInfoRetriever.mChosenProviders.clear();
    }

    /** the chosen background, index dial and hand type, in the chosen colours. */
    @Test
    public void drawsChosenBackgroundIndexAndHands() {
        // commit() writes at once, before the Watch is built, so the face reads these choices on
        // its first show; indices 3 and 2 are expected to give bg_leather and index_classic.
        Watch.prefs().edit()
                .putInt(Watch.key(R.string.saved_background_index), 3)
                .putInt(Watch.key(R.string.saved_index_index), 2)
                .putInt(Watch.key(R.string.saved_hand_type), 2)
                .putInt(Watch.key(R.string.saved_marker_color), MARKER)
                .putInt(Watch.key(R.string.saved_hands_color), HANDS).commit();
        Watch watch = new Watch(400, true);
        watch.show(true);

        ShadowLegacyCanvas frame = watch.frame();
        assertTrue(frame.getDescription().contains("drawable/bg_leather"));
        assertTrue(frame.getDescription().contains("drawable/index_classic"));
        // hand type 2 outlines the hour and minute hands; the second hand stays a line
        assertEquals(2, frame.getPathPaintHistoryCount());
        // The first path drawn is an outlined hand and must use the hands colour.
        assertEquals(HANDS, frame.getDrawnPathPaint(0).getColor());
        // The last line drawn must be in the marker colour, which is the second hand per the
        // comment above.
        assertEquals(MARKER, frame.getDrawnLine(frame.getLinePaintHistoryCount() - 1).paint.getColor());
    }

    /** a redraw each second, or each 60 ms with smooth seconds; none hidden or ambient. */
    @Test
    public void ticksWhileVisibleAndInteractiveOnly() throws InterruptedException {
        Watch watch = new Watch(400, true);
        watch.show(true);
        // Smooth seconds is on by default, so the next tick is due within 60 ms.
        assertTrue(nextTick(watch) <= 60);

        // The change takes effect only on the next show, which follows after hiding.
        Watch.prefs().edit().putBoolean(Watch.key(R.string.saved_smooth_seconds), false).commit();
        watch.show(false);
        // Duration.ZERO here means nothing is queued on the main looper, so hiding cancelled the
        // tick.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
        watch.show(true);
        // The tick runs 100 to 300 ms past a second, so a delay to the next whole second is
        // between 700 and 900 ms, above this bound, while a 60 ms cadence would not be.
        assertTrue(nextTick(watch) > 600);

        watch.mEngine.onAmbientModeChanged(true);
        // Entering ambient mode also leaves no tick queued, even though the face is visible.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    /** black, white hands, no second hand, dimmed; the alarm and broadcasts drive it. */
    @Test
    public void ambientDrawsPlainAndUpdateReceiverDrivesIt() {
        awayFromMidnight();
        Watch.prefs().edit()
                .putInt(Watch.key(R.string.saved_hands_color), HANDS)
                .putBoolean(Watch.key(R.string.saved_dimmed_ambient), true).commit();
        Watch watch = new Watch(400, true);
        watch.show(true);
        // invalidate() after the switch draws a frame in ambient mode for the checks below.
        watch.mEngine.onAmbientModeChanged(true);
        watch.mEngine.invalidate();

        ShadowLegacyCanvas frame = watch.frame();
        // No background drawable may appear, only a black fill.
        assertFalse(frame.getDescription().contains("drawable/bg_"));
        assertTrue(frame.getDescription().contains("draw color " + Color.BLACK));
        // The frame must end with a black wash at alpha 128, the dimming asked for by
        // saved_dimmed_ambient.
        assertTrue(frame.getDescription().endsWith("draw color " + Color.argb(128, 0, 0, 0)));
        // Only two lines are drawn, the hour and minute hands, and they are white even though a
        // hands colour was saved.
        assertEquals(2, frame.getLinePaintHistoryCount());
        assertEquals(Color.WHITE, frame.getDrawnLine(0).paint.getColor());
        assertEquals(85, Color.alpha(frame.getDrawnCircle(0).paint.getColor()));

        List<Intent> heard = new ArrayList<>();
        // The listener list is static, so this hears what the face's receiver passes on; the
        // finally block removes it so later tests are not affected.
        UpdateReceiver.Listener listener = heard::add;
        UpdateReceiver.addListener(listener);
        try {
            AlarmManager alarmManager = watch.mFace.getSystemService(AlarmManager.class);
            // Frame count before the alarm, so each later broadcast can be shown to cause one
            // redraw.
            int frames = watch.mFrames;
            // the alarm's broadcast is one that the face's receiver listens for
            Intent alarm = shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm().operation).getSavedIntent();
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(alarm));
            shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
            shadowOf(getMainLooper()).idle();
            assertEquals(Intent.ACTION_TIME_TICK, heard.get(0).getAction());
            // After firing, another alarm must already be queued, so the ambient ticks keep
            // coming.
            assertNotNull(shadowOf(alarmManager).peekNextScheduledAlarm());

            watch.mFace.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
            shadowOf(getMainLooper()).idle();
            assertEquals(2, heard.size());
            // One frame for the alarm's tick and one for the battery change gives two more frames.
            assertEquals(frames + 2, watch.mFrames);
        } finally {
            UpdateReceiver.removeListener(listener);
        }
        watch.mEngine.onDestroy();
        // After onDestroy no receiver is left for battery changes.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
    }

    /** four slots with defaults; data drawn by type; the ring and the steps name. */
    @Test
    public void drawsComplicationDataAndKeepsTheStepsName() {
        // BOTTOM's chosen provider carries the names "Fit" and "Steps"; the face stores them as
        // "Steps@Fit", the second name, "@", then the first.
        ProviderInfoRetriever.mChosenProviders.put(BOTTOM, new ComplicationProviderInfo("Fit", "Steps", null));
        Watch.prefs().edit()
                .putBoolean(Watch.key(R.string.saved_progress_ring), true)
                .putBoolean(Watch.key(R.string.saved_weekday_ring_left), true).commit();
        Watch watch = new Watch(400, true);
        watch.show(true);
        assertArrayEquals(WearChronograph.COMPLICATION_IDS, watch.mEngine.mActiveComplications);
        // BOTTOM falls back to a default entry of 4 with the short-text type.
        assertArrayEquals(new int[] {4, ComplicationData.TYPE_SHORT_TEXT}, watch.mEngine.mDefaultProviders.get(BOTTOM));
        assertEquals("Steps@Fit", Watch.prefs().getString(Watch.key(R.string.complication_steps_name), null));

        // The shadow battery reports 76, so the battery provider's text becomes "76%".
        shadowOf(watch.mFace.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 76);
        watch.bind(Robolectric.setupService(ComplicationBattery.class), TOP, ComplicationData.TYPE_RANGED_VALUE);
        watch.bind(Robolectric.setupService(ComplicationTime.class), RIGHT, ComplicationData.TYPE_SHORT_TEXT);
        // BOTTOM gets plain text straight away, with no provider bound to it.
        watch.updateComplicationData(BOTTOM, shortText("6000"));
        watch.mEngine.invalidate();

        // the time's text and title, the steps and the battery
        assertEquals(4, watch.mTexts.size());
        // The time provider's text and title come first, at indices 0 and 1, so the steps and
        // battery texts follow at 2 and 3.
        assertEquals("6000", watch.mTexts.get(2));
        assertEquals("76%", watch.mTexts.get(3));
        assertTrue(watch.frame().getDescription().contains("drawable/icon_battery"));
        assertTrue(watch.frame().getDescription().contains("drawable/ic_steps"));
        // the weekday ring, drawn last in its slot's bitmap, on the left and the right
        assertTrue(watch.frame().getDescription().contains("Path [] at (42,142)"));
        assertTrue(watch.frame().getDescription().contains("Path [] at (242,142)"));
        // the progress ring: the rebuilt 6000 of 10000 steps over its 300 degrees
        assertEquals(180f, watch.mArcs.get(0), 0.01f);

        // icons off: a slot whose data had an icon and then went draws nothing
        Watch.prefs().edit().putBoolean(Watch.key(R.string.saved_show_complications_icon), false).commit();
        // Hiding and showing again makes the face re-read the icon setting.
        watch.show(false);
        watch.show(true);
        watch.updateComplicationData(TOP, null);
        watch.mEngine.invalidate();
        // With TOP's data gone the battery text disappears, leaving three texts and no leftover
        // icon.
        assertEquals(3, watch.mTexts.size());
    }

    /** Steps-like data (by name, value or maximum) and "bpm" text become ranged values. */
    @Test
    public void rewritesStepsLikeAndBpmDataAsRangedValues() {
        // LEFT's provider is named "Schritte", so its data is treated as steps by name alone.
        ProviderInfoRetriever.mChosenProviders.put(LEFT, new ComplicationProviderInfo("Fit", "Schritte", null));
        Watch.prefs().edit().putInt(Watch.key(R.string.saved_marker_color), MARKER).commit();
        Watch watch = new Watch(400, true);
        watch.show(true);

        assertTrue(draw(watch, LEFT, shortText("150")).contains("ic_steps"));
        // On TOP, with no name to go by, 150 is not taken as steps while 250 is, so the value
        // cut-off lies between the two.
        assertFalse(draw(watch, TOP, shortText("150")).contains("ic_steps"));
        assertTrue(draw(watch, TOP, shortText("250")).contains("ic_steps"));
        // a maximum under 4000 becomes 10000, a larger one stays
        assertTrue(draw(watch, TOP, ranged(2500, 3000, "2500")).contains("ic_steps"));
        assertEquals(-22.5, pointerAngle(watch), 0.1);
        draw(watch, TOP, ranged(2500, 5000, "2500"));
        // The two checks fit a 270-degree sweep starting at -90: 2500 of 10000 gives -90 + 67.5 =
        // -22.5, and 2500 of 5000 gives -90 + 135 = 45.
        assertEquals(45, pointerAngle(watch), 0.1);

        // A ranged value whose text ends in "bpm" gets the heart icon, and only the number "72" is
        // drawn as text.
        assertTrue(draw(watch, TOP, ranged(72, 250, "72 bpm")).contains("icon_hr"));
        assertEquals("72", watch.mTexts.get(0));
        assertEquals(-28, pointerAngle(watch), 0.1);
        // text that is no number, with no value, stays as it came
        draw(watch, TOP, shortText("n/a"));
        assertEquals("n/a", watch.mTexts.get(0));
    }

    /** a tap goes to the slot whose area holds it, which fires its tap action. */
    @Test
    public void tapFiresTheTappedSlotsAction() {
        Watch watch = new Watch(400, true);
        watch.show(true);
        watch.bind(Robolectric.setupService(ComplicationTime.class), LEFT, ComplicationData.TYPE_SHORT_TEXT);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();

        watch.tap(300, 200);
        // A tap at (300,200) reaches no slot with a tap action, so nothing is broadcast.
        assertTrue(broadcasts.isEmpty());
        watch.tap(100, 200);
        // A tap at (100,200) lands in LEFT, whose time data fires a broadcast to
        // ComplicationToggleReceiver naming "time_and_date".
        assertEquals(ComplicationToggleReceiver.class.getName(), broadcasts.get(0).getComponent().getClassName());
        assertEquals("time_and_date", broadcasts.get(0).getStringExtra(ComplicationToggleReceiver.EXTRA_COMPLICATION_ARG));
    }

    /** first shown without the permission, the face opens PermissionActivity, which asks and closes. */
    @Test
    public void asksForTheComplicationPermissionOnFirstShow() {
        // The complication permission is not granted, so showing the face must lead to the
        // permission screen.
        Watch watch = new Watch(400, false);
        watch.show(true);
        // The engine stays not visible after show(true) because it is waiting for the permission.
        assertFalse(watch.mEngine.isVisible());

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The activity asks for the complication permission and the exact-alarm permission in this
        // order.
        assertArrayEquals(new String[] {Watch.RECEIVE_COMPLICATION_DATA, "android.permission.SCHEDULE_EXACT_ALARM"},
                request.requestedPermissions);
        // Even with the second permission denied, the activity must finish after the answer.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    /** each show re-reads the settings; zone, mute mode and properties take effect. */
    @Test
    public void settingsZoneMuteAndPropertiesTakeEffect() {
        Watch.prefs().edit().putBoolean(Watch.key(R.string.saved_smooth_seconds), false).commit();
        Watch watch = new Watch(400, true);
        // the defaults are written, a chosen value stays
        assertEquals(0xFFFF4040, Watch.prefs().getInt(Watch.key(R.string.saved_marker_color), 0));
        assertFalse(Watch.prefs().getBoolean(Watch.key(R.string.saved_smooth_seconds), true));
        watch.show(true);
        assertFalse(watch.mEngine.mWatchFaceStyle.getHideNotificationIndicator());
        Watch.prefs().edit()
                .putBoolean(Watch.key(R.string.saved_unread_notifications_pref), false)
                .putInt(Watch.key(R.string.saved_hands_color), HANDS).commit();
        watch.show(false);
        watch.show(true);
        // Turning off the unread-notifications setting takes effect on the next show and hides the
        // indicator.
        assertTrue(watch.mEngine.mWatchFaceStyle.getHideNotificationIndicator());
        assertEquals(HANDS, watch.frame().getDrawnLine(0).paint.getColor());

        // six hours on, the hour hand (the first line) turns half round
        double hourHand = angle(watch.frame().getDrawnLine(0));
        // Moving the raw offset by six hours turns the hour hand a quarter of the 12-hour dial
        // twice over, which is 180 degrees, within 2.
        TimeZone.setDefault(new SimpleTimeZone(mTimeZone.getRawOffset() + 6 * 3600000, "six hours on"));
        watch.mFace.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(getMainLooper()).idle();
        assertEquals(180, (angle(watch.frame().getDrawnLine(0)) - hourHand + 360) % 360, 2);

        int frames = watch.mFrames;
        watch.mEngine.onInterruptionFilterChanged(WatchFaceService.INTERRUPTION_FILTER_NONE);
        watch.mEngine.onInterruptionFilterChanged(WatchFaceService.INTERRUPTION_FILTER_NONE);
        // Two calls with the same filter add exactly one frame.
        assertEquals(frames + 1, watch.mFrames);

        Bundle properties = new Bundle();
        properties.putBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, true);
        properties.putBoolean(WatchFaceService.PROPERTY_BURN_IN_PROTECTION, true);
        // With low-bit ambient and burn-in protection both on, ambient text must be drawn as an
        // outline without anti-aliasing.
        watch.mEngine.onPropertiesChanged(properties);
        watch.updateComplicationData(TOP, shortText("Hi"));
        watch.mEngine.onAmbientModeChanged(true);
        watch.mEngine.invalidate();
        assertFalse(watch.frame().getDrawnTextEvent(0).paint.isAntiAlias());
        assertEquals(Paint.Style.STROKE, watch.frame().getDrawnTextEvent(0).paint.getStyle());
    }

    /** Runs the pending tick 100-300 ms past a second, checks that it drew, and returns the delay to the next. */
    private static long nextTick(Watch watch) throws InterruptedException {
        // Waits on the wall clock until it is 100 to 300 ms past a whole second, so the measured
        // delay is not cut short by a nearby second boundary.
        while (System.currentTimeMillis() % 1000 < 100 || System.currentTimeMillis() % 1000 > 300) {
            Thread.sleep(10);
        }
        int frames = watch.mFrames;
        shadowOf(getMainLooper()).runOneTask();
        assertEquals(frames + 1, watch.mFrames);
        // The next task's time and uptimeMillis share the looper's clock, so their difference is
        // the delay in ms.
        return shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    /** The face counts minutes from midnight, where a new minute reads as none: keep the zone away from it. */
    private static void awayFromMidnight() {
        // Either choice puts local time between 06:00 and 17:59: UTC 03:00 becomes 09:00 at
        // GMT+06:00, and UTC 20:00 becomes 14:00 at GMT-06:00.
        TimeZone.setDefault(TimeZone.getTimeZone(
                LocalTime.now(ZoneOffset.UTC).getHour() < 12 ? "GMT+06:00" : "GMT-06:00"));
    }

    /**
     * Hands the data to one slot and empties the others, then shows the face again, as it makes the
     * drawers renew their icons, and draws: what the frame drew.
     */
    private static String draw(Watch watch, int complicationId, ComplicationData data) {
        for (int id : WearChronograph.COMPLICATION_IDS) {
            // Every other slot gets null, so the frame shows only this slot's drawing.
            watch.updateComplicationData(id, id == complicationId ? data : null);
        }
        watch.show(false);
        // Hiding and showing again makes the face renew its icons for the new data before the
        // frame is drawn.
        watch.show(true);
        watch.mEngine.invalidate();
        return watch.frame().getDescription();
    }

    /** The angle of the first gauge pointer, the first line in the marker colour. */
    private static double pointerAngle(Watch watch) {
        for (int i = 0; ; i++) {
            // Gauge pointers are the only lines expected in MARKER, so the first match is the
            // pointer.
            if (watch.frame().getDrawnLine(i).paint.getColor() == MARKER) {
                return angle(watch.frame().getDrawnLine(i));
            }
        }
    }

    private static double angle(ShadowCanvas.LinePaintHistoryEvent line) {
        // atan2 of dx and the negated dy measures clockwise from 12 o'clock, since screen y grows
        // downward: a line straight up gives 0, one to the right 90, one to the left -90.
        return Math.toDegrees(Math.atan2(line.stopX - line.startX, line.startY - line.stopY));
    }

    private static ComplicationData shortText(String text) {
        return new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText(ComplicationText.plainText(text)).build();
    }

    /**
     * Min value is not set, so these ranged values rely on the builder's default minimum.
     */
    private static ComplicationData ranged(float value, float max, String text) {
        return new ComplicationData.Builder(ComplicationData.TYPE_RANGED_VALUE)
                .setValue(value).setMaxValue(max).setShortText(ComplicationText.plainText(text)).build();
    }
}
