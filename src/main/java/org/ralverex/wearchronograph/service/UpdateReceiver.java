/*
 * Delivers time, date, battery and a self-scheduled five-minute alarm broadcast to one parent
 * listener while started. init builds the alarm PendingIntent and registers the receiver for all
 * five actions. start sets the flag and schedules the first alarm, and each alarm received while
 * started schedules the next. stop clears the flag so the chain ends at the next alarm. done
 * cancels the alarm and unregisters. A separate static listener list is shared by all instances
 * and is fed only by callAllListeners.
 */
package org.ralverex.wearchronograph.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpdateReceiver extends BroadcastReceiver {
    static String ALARM_ACTION = "TimeTickAlarm";
    static String TAG = "UpdateReceiver";

    /**
     * Static, so it is shared across every receiver instance and is independent of mParent.
     */
    private static final List<Listener> mListeners = new ArrayList<>();
    private Listener mParent = null;
    private PendingIntent mSender = null;
    private boolean mStarted = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "update received for " + intent.getAction());
        // Broadcasts are ignored until start is called.
        if (mStarted) {
            if (ALARM_ACTION.equals(intent.getAction())) {
                scheduleAlarm(context);
            }

            if (mParent != null) {
                mParent.onReceiverUpdate(intent);
            }
        }
    }

    public interface Listener {
        void onReceiverUpdate(Intent intent);
    }

    public void init(Context ctx, Listener listener) {
        Intent intent = new Intent().setPackage(ctx.getPackageName());
        intent.setAction(ALARM_ACTION);
        // The intent is limited to this package, and request code 1000 identifies the
        // PendingIntent that done later cancels.
        mSender = PendingIntent.getBroadcast(ctx, 1000, intent, PendingIntent.FLAG_IMMUTABLE);
        ctx.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        ctx.registerReceiver(this, new IntentFilter(Intent.ACTION_TIME_CHANGED));
        ctx.registerReceiver(this, new IntentFilter(Intent.ACTION_TIME_TICK));
        ctx.registerReceiver(this, new IntentFilter(Intent.ACTION_DATE_CHANGED));
        ctx.registerReceiver(this, new IntentFilter(ALARM_ACTION));
        mParent = listener;
    }

    public void done(Context ctx) {
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Relies on mSender from init, so done must follow init.
        alarmManager.cancel(mSender);
        ctx.unregisterReceiver(this);
        mSender = null;
        mParent = null;
    }

    public void start(Context ctx) {
        mStarted = true;
        scheduleAlarm(ctx);
    }

    public void stop() {
        mStarted = false;
    }

    private void scheduleAlarm(Context ctx) {
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Fires 5 min (300000 ms) from now even in idle mode. Each alarm reschedules the next from
        // onReceive, so the alarms repeat only while mStarted is true.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 5, mSender);
    }

    public static void addListener(Listener listener) {
        // Adding the same listener twice has no effect.
        if (! mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }
    public static void removeListener(Listener listener) {
        // Removes every entry equal to the listener.
        mListeners.removeAll(Collections.singleton(listener));
    }

    public static void callAllListeners(Intent intent) {
        // The count is read once, so listeners added during the loop are not called in that pass.
        for (int i = 0, count = mListeners.size(); i < count; i++) {
            mListeners.get(i).onReceiverUpdate(intent);
        }
    }
}
