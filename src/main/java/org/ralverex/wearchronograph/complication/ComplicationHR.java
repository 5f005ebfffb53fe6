/*
 * Supplies a ranged-value complication for heart rate on a scale of 0 to 200, labelled with the
 * bare number. Activation records the provider, complication id and icon in static fields and
 * registers with UpdateReceiver, and deactivation unregisters. A broadcast through UpdateReceiver
 * requests a refresh, and the refresh builds data from the static mValue. Taps go to
 * ComplicationToggleReceiver with the argument "hr".
 */
package org.ralverex.wearchronograph.complication;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationManager;
import android.support.wearable.complications.ComplicationProviderService;
import android.support.wearable.complications.ComplicationText;
import android.support.wearable.complications.ProviderUpdateRequester;

import java.util.Locale;

import org.ralverex.wearchronograph.R;
import org.ralverex.wearchronograph.service.UpdateReceiver;

public class ComplicationHR extends ComplicationProviderService implements UpdateReceiver.Listener {
    private ComplicationHR mMe = null;
    private static ComponentName mProvider;
    private static int mComplicationId;
    private static boolean mActive;
    private static Icon mIcon;
    /**
     * Static, and keeps Java's default of 0 unless something sets it.
     */
    private static int mValue;

    @Override
    public void onComplicationActivated(final int complicationId, final int dataType, final ComplicationManager complicationManager) {
        mMe = this;
        mActive = true;
        mProvider = new ComponentName(mMe, ComplicationHR.class);
        mComplicationId = complicationId;
        mIcon = Icon.createWithResource(mMe, R.drawable.icon_hr);
        UpdateReceiver.addListener(this);
    }

    @Override
    public void onComplicationDeactivated(final int complicationId) {
        mActive = false;
        UpdateReceiver.removeListener(this);
    }

    @Override
    public void onComplicationUpdate(final int complicationId, final int dataType,
                                     final ComplicationManager complicationManager) {
        ComplicationData complicationData = null;
        switch (dataType) {
            case ComplicationData.TYPE_RANGED_VALUE: {
                complicationData = new ComplicationData.Builder(ComplicationData.TYPE_RANGED_VALUE)
                        .setMinValue(0.0f)
                        .setMaxValue(200.0f)
                        .setValue(mValue)
                        .setIcon(mIcon)
                        .setShortText(ComplicationText.plainText(mValue > 0 ?
                            String.format(Locale.getDefault(), "%d", mValue) : "--"))
                        .setTapAction(ComplicationToggleReceiver.getIntent(this, mProvider, complicationId, "hr"))
                        .build();
                break;
            }
        }
        // Any data type other than TYPE_RANGED_VALUE leaves data null, so the system is told that
        // no update is needed.
        if (complicationData != null)
            complicationManager.updateComplicationData(complicationId, complicationData);
        else
            complicationManager.noUpdateRequired(complicationId);
    }

    @Override
    public void onReceiverUpdate(Intent intent) {
        // Checks only that this instance was activated, not mActive, and deactivation also removes
        // the listener.
        if (mMe != null) {
            final ProviderUpdateRequester requester = new ProviderUpdateRequester(mMe, mProvider);
            requester.requestUpdate(mComplicationId);
        }
    }
}
