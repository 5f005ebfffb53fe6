/*
 * Stand-in for the Wear support library's ProviderUpdateRequester: asks the watch, by a broadcast
 * that names the provider and the slots, to update them.
 */
package android.support.wearable.complications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ProviderUpdateRequester {
    public static final String ACTION_REQUEST_UPDATE =
            "android.support.wearable.complications.ACTION_REQUEST_UPDATE";
    public static final String EXTRA_PROVIDER_COMPONENT =
            "android.support.wearable.complications.EXTRA_PROVIDER_COMPONENT";
    public static final String EXTRA_COMPLICATION_IDS =
            "android.support.wearable.complications.EXTRA_COMPLICATION_IDS";

    private final Context mContext;
    private final ComponentName mProviderComponent;

    public ProviderUpdateRequester(Context context, ComponentName providerComponent) {
        mContext = context;
        mProviderComponent = providerComponent;
    }

    /**
     * Unlike the library, this stub neither restricts the broadcast to one receiving package nor
     * attaches a PendingIntent that identifies the caller.
     */
    public void requestUpdate(int... complicationIds) {
        mContext.sendBroadcast(new Intent(ACTION_REQUEST_UPDATE)
                .putExtra(EXTRA_PROVIDER_COMPONENT, mProviderComponent)
                .putExtra(EXTRA_COMPLICATION_IDS, complicationIds));
    }
}
