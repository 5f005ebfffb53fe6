/*
 * Drives the app's three complication providers the way a watch would and checks what they return.
 * The test class itself serves as the ComplicationManager. update() activates a provider on a
 * slot, asks it for data, deactivates it, and returns whatever reached updateComplicationData;
 * noUpdateRequired only raises a flag. Other tests bind providers to a real face through Watch and
 * collect the update-request broadcasts that a battery change causes, or fire tap actions and read
 * the activity that was started. The last test works UpdateReceiver's static listener list and its
 * alarm directly, and tearDown restores the JVM-wide default locale.
 */
package org.ralverex.wearchronograph;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationManager;
import android.support.wearable.complications.ComplicationProviderService;
import android.support.wearable.complications.ProviderUpdateRequester;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralverex.wearchronograph.complication.ComplicationBattery;
import org.ralverex.wearchronograph.complication.ComplicationHR;
import org.ralverex.wearchronograph.complication.ComplicationTime;
import org.ralverex.wearchronograph.service.UpdateReceiver;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComplicationProvidersTest implements ComplicationManager {
    /**
     * Captured when the instance is built, before any test changes the default, so tearDown can
     * put it back.
     */
    private final Locale mLocale = Locale.getDefault();
    /**
     * Holds the last data a provider delivered; update() nulls it first so a provider that sends
     * nothing yields null rather than an older value.
     */
    private ComplicationData mData;
    /**
     * Set by noUpdateRequired and never cleared within a test, so true only shows that the
     * provider declined at least once.
     */
    private boolean mNoUpdate = false;

    @After
    public void tearDown() {
        // Locale.setDefault is global to the JVM, so without this a later test would format with
        // whatever locale the last one chose.
        Locale.setDefault(mLocale);
    }

    @Override
    public void updateComplicationData(int complicationId, ComplicationData data) {
        // Overwrites rather than collects, so when a provider calls several times only the last
        // data is returned by update().
        mData = data;
    }

    @Override
    public void noUpdateRequired(int complicationId) {
        mNoUpdate = true;
    }

    /** Activates the provider on a slot and asks it for data of the type, as the watch does. */
    private ComplicationData update(ComplicationProviderService provider, int type) {
        // Any fixed id works here, since the same one goes to all three calls.
        return update(provider, type, 7);
    }

    private ComplicationData update(ComplicationProviderService provider, int type, int complicationId) {
        mData = null;
        provider.onComplicationActivated(complicationId, type, this);
        provider.onComplicationUpdate(complicationId, type, this);
        // Deactivating after the update gives each call a full activate, update, deactivate cycle,
        // so repeated calls on one provider start alike.
        provider.onComplicationDeactivated(complicationId);
        return mData;
    }

    /** the battery level, 0-100, as "NN%" with the battery icon; no other type. */
    @Test
    public void batteryGivesItsLevel() {
        ComplicationBattery battery = Robolectric.setupService(ComplicationBattery.class);
        // The shadow BatteryManager reports 42 as capacity, which should come back as value 42 on
        // a 0 to 100 range and the text "42%".
        shadowOf(battery.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
        ComplicationData data = update(battery, ComplicationData.TYPE_RANGED_VALUE);

        assertEquals(ComplicationData.TYPE_RANGED_VALUE, data.getType());
        assertArrayEquals(new float[] {0, 42, 100}, new float[] {data.getMinValue(), data.getValue(), data.getMaxValue()}, 0);
        assertEquals("42%", data.getShortText().getText(battery, 0).toString());
        assertEquals(R.drawable.icon_battery, data.getIcon().getResId());

        // A short-text request gets no data: mData stays null from update()'s reset, and the
        // provider calls noUpdateRequired instead.
        assertNull(update(battery, ComplicationData.TYPE_SHORT_TEXT));
        assertTrue(mNoUpdate);
    }

    /** a ranged value 0-200 with the heart icon, "--" while it has no value. */
    @Test
    public void heartRateGivesARangedValue() {
        ComplicationHR hr = Robolectric.setupService(ComplicationHR.class);
        ComplicationData data = update(hr, ComplicationData.TYPE_RANGED_VALUE);

        // No reading is supplied here, so the value sits at 0 of 200 and the text is the "--"
        // placeholder.
        assertArrayEquals(new float[] {0, 0, 200}, new float[] {data.getMinValue(), data.getValue(), data.getMaxValue()}, 0);
        assertEquals("--", data.getShortText().getText(hr, 0).toString());
        assertEquals(R.drawable.icon_hr, data.getIcon().getResId());
    }

    /** the time as short text and the date as title, by language. */
    @Test
    public void timeGivesTimeAndDateByLanguage() {
        ComplicationTime time = Robolectric.setupService(ComplicationTime.class);
        // The patterns fix the shape per locale: English is 12-hour with a trailing A or P and a
        // three-letter month before the day; German is 24-hour with a day-and-month date; French
        // is 24-hour with a word before the day.
        Locale.setDefault(Locale.ENGLISH);
        assertTimeAndDate(update(time, ComplicationData.TYPE_SHORT_TEXT), "\\d{1,2}:\\d\\d[AP]", "[A-Z][a-z]{2} \\d{1,2}");
        Locale.setDefault(Locale.GERMAN);
        assertTimeAndDate(update(time, ComplicationData.TYPE_SHORT_TEXT), "\\d\\d:\\d\\d", "\\d\\d\\.\\d\\d\\.");
        Locale.setDefault(Locale.FRENCH);
        assertTimeAndDate(update(time, ComplicationData.TYPE_SHORT_TEXT), "\\d\\d:\\d\\d", "\\S+ \\d{1,2}");
        // mData still holds the French update's result, so only its icon is checked.
        assertEquals(R.drawable.icon_clock, mData.getIcon().getResId());
    }

    /**
     * matches() needs the whole string to fit, so extra characters such as seconds or a full month
     * name make these checks fail.
     */
    private static void assertTimeAndDate(ComplicationData data, String time, String date) {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(data.getShortText().getText(context, 0).toString().matches(time));
        assertTrue(data.getShortTitle().getText(context, 0).toString().matches(date));
    }

    /** while active, each provider asks the watch for an update when the face's UpdateReceiver calls. */
    @Test
    public void activeProvidersAskForUpdatesWhenUpdateReceiverCalls() {
        Watch watch = new Watch(400, true);
        watch.show(true);
        ComplicationTime time = Robolectric.setupService(ComplicationTime.class);
        watch.bind(time, 1, ComplicationData.TYPE_SHORT_TEXT);
        watch.bind(Robolectric.setupService(ComplicationBattery.class), 4, ComplicationData.TYPE_RANGED_VALUE);
        watch.bind(Robolectric.setupService(ComplicationHR.class), 3, ComplicationData.TYPE_RANGED_VALUE);
        // Ambient mode is switched on before the battery broadcasts, so the requests below are
        // collected in that state.
        watch.mEngine.onAmbientModeChanged(true);

        // Each entry reads as "provider class name, space, slot id", so the three slots 1, 4 and 3
        // are told apart.
        List<String> requests = batteryChangeRequests(watch);
        assertTrue(requests.contains(ComplicationTime.class.getName() + " 1"));
        assertTrue(requests.contains(ComplicationBattery.class.getName() + " 4"));
        assertTrue(requests.contains(ComplicationHR.class.getName() + " 3"));

        // After slot 1 is deactivated, the time provider must be missing from the next round of
        // requests; the other two are not checked again.
        time.onComplicationDeactivated(1);
        assertFalse(batteryChangeRequests(watch).contains(ComplicationTime.class.getName() + " 1"));
    }

    /** Sends a battery change: the update requests (provider and slot) that the watch got. */
    private static List<String> batteryChangeRequests(Watch watch) {
        // This list is cleared first and read after idling, so it must be the live list; only
        // intents sent because of this battery change remain.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        broadcasts.clear();
        watch.mFace.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        // Idling the main looper delivers the broadcast to registered receivers and runs what they
        // post, including the update requests.
        shadowOf(getMainLooper()).idle();
        List<String> requests = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if (ProviderUpdateRequester.ACTION_REQUEST_UPDATE.equals(intent.getAction())) {
                ComponentName provider = intent.getParcelableExtra(ProviderUpdateRequester.EXTRA_PROVIDER_COMPONENT);
                // Only the first complication id of each request is recorded, giving for example
                // the battery provider's class name followed by " 4".
                requests.add(provider.getClassName() + " " + intent.getIntArrayExtra(ProviderUpdateRequester.EXTRA_COMPLICATION_IDS)[0]);
            }
        }
        return requests;
    }

    /** a tap on a provider's complication opens the calendar for date and battery, else music. */
    @Test
    public void tapOpensCalendarOrMusic() throws Exception {
        assertEquals(Intent.CATEGORY_APP_CALENDAR,
                tapOpens(Robolectric.setupService(ComplicationTime.class), ComplicationData.TYPE_SHORT_TEXT, 1));
        assertEquals(Intent.CATEGORY_APP_CALENDAR,
                tapOpens(Robolectric.setupService(ComplicationBattery.class), ComplicationData.TYPE_RANGED_VALUE, 2));
        assertEquals(Intent.CATEGORY_APP_MUSIC,
                tapOpens(Robolectric.setupService(ComplicationHR.class), ComplicationData.TYPE_RANGED_VALUE, 3));

        // with no music app, the tap opens nothing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // From here Robolectric only starts activities that resolve, and none is registered for
        // the music category, so the tap must start nothing.
        update(Robolectric.setupService(ComplicationHR.class), ComplicationData.TYPE_RANGED_VALUE, 3).getTapAction().send();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private String tapOpens(ComplicationProviderService provider, int type, int complicationId) throws Exception {
        // send() fires the tap's PendingIntent; idling lets any step it posts run before the
        // started activity is read.
        update(provider, type, complicationId).getTapAction().send();
        shadowOf(getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, opened.getAction());
        // Only the first category is returned, which the callers compare with the calendar or
        // music category.
        return opened.getCategories().iterator().next();
    }

    /** UpdateReceiver: each listener once; its engine only while started; the alarm renews itself. */
    @Test
    public void updateReceiverCallsListenersAndItsEngineWhileStarted() {
        // Both halves of the test share this list, so its size counts calls across all of them.
        List<String> heard = new ArrayList<>();
        UpdateReceiver.Listener listener = intent -> heard.add("listener");
        UpdateReceiver.addListener(listener);
        // Adding the same listener twice must still lead to a single call, as the size check below
        // shows.
        UpdateReceiver.addListener(listener);
        UpdateReceiver.callAllListeners(new Intent(Intent.ACTION_TIME_TICK));
        UpdateReceiver.removeListener(listener);
        // After removal the listener must not hear this second tick, keeping the count at 1.
        UpdateReceiver.callAllListeners(new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(1, heard.size());

        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        UpdateReceiver receiver = new UpdateReceiver();
        receiver.init(context, intent -> heard.add(intent.getAction()));
        // Before start() the receiver must not pass intents to its init listener, so the count
        // stays 1.
        receiver.onReceive(context, new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(1, heard.size());

        receiver.start(context);
        shadowOf(alarmManager).getNextScheduledAlarm();
        // Once started, the alarm's action reaches the init listener at index 1, and exactly one
        // alarm stays scheduled, so handling it leaves a single next alarm.
        receiver.onReceive(context, new Intent("TimeTickAlarm"));
        assertEquals("TimeTickAlarm", heard.get(1));
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

        receiver.stop();
        // After stop() a date change is not passed on, so the count stays at 2.
        receiver.onReceive(context, new Intent(Intent.ACTION_DATE_CHANGED));
        assertEquals(2, heard.size());
    }
}
