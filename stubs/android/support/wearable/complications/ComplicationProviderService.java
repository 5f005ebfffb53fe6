/*
 * Stand-in for the Wear support library's ComplicationProviderService. The watch binds a provider
 * and calls these methods; here the start and the tests call them.
 */
package android.support.wearable.complications;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class ComplicationProviderService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onComplicationActivated(int complicationId, int type, ComplicationManager manager) {
    }

    public void onComplicationDeactivated(int complicationId) {
    }

    public abstract void onComplicationUpdate(int complicationId, int type, ComplicationManager manager);
}
