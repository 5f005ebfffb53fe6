/*
 * Handles taps on the complications by opening an app. getIntent wraps a broadcast to this
 * receiver in an immutable PendingIntent carrying the provider, complication id and an argument
 * string. onReceive reads only the argument and starts a main activity in an app category chosen
 * from it.
 */
package org.ralverex.wearchronograph.complication;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AndroidRuntimeException;

public class ComplicationToggleReceiver extends BroadcastReceiver {
    private static final String EXTRA_PROVIDER_COMPONENT = "PROVIDER_COMPONENT";
    public static final String EXTRA_COMPLICATION_ARG = "WEAR_COMPLICATION_ARG";
    private static final String EXTRA_COMPLICATION_ID = "COMPLICATION_ID";

    /**
     * An argument containing "date" or "battery" selects the calendar category. Any other
     * argument, such as "hr", and a missing argument select the music category.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Bundle extras = intent.getExtras();
        String complicationArg = null;
        if (extras != null)
            complicationArg = extras.getString(EXTRA_COMPLICATION_ARG);
        try {
            Intent myIntent = new Intent();
            myIntent.setAction(Intent.ACTION_MAIN);
            if (complicationArg != null && complicationArg.contains("date"))
                myIntent.addCategory(Intent.CATEGORY_APP_CALENDAR);
            else {
                if (complicationArg != null && complicationArg.contains("battery"))
                    myIntent.addCategory(Intent.CATEGORY_APP_CALENDAR);
                else
                    myIntent.addCategory(Intent.CATEGORY_APP_MUSIC);
            }
            // Starting an activity from a receiver's context needs a new task.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myIntent);
        }
        catch (AndroidRuntimeException | ActivityNotFoundException are) {
            // If no app matches the category, or the start is refused, the error is only printed
            // and the tap does nothing.
            are.printStackTrace();
        }
    }

    static PendingIntent getIntent(final Context context, ComponentName provider , final int id, String arg) {
        final Intent intent = new Intent(context, ComplicationToggleReceiver.class);
        intent.putExtra(EXTRA_PROVIDER_COMPONENT, provider);
        intent.putExtra(EXTRA_COMPLICATION_ID, id);
        intent.putExtra(EXTRA_COMPLICATION_ARG, arg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The complication id is the request code, so each complication id gets its own
        // PendingIntent and keeps its own extras.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
