/*
 * Supplies a watch-face complication that shows battery charge as a ranged value from 0 to 100
 * with a percent label. Activation stores the provider component, complication id and icon in
 * static fields and registers with UpdateReceiver, and deactivation clears the active flag and
 * unregisters. Each broadcast that UpdateReceiver passes on asks the system to refresh the stored
 * id, and the system then calls onComplicationUpdate. That call reads the charge anew. Tapping the
 * complication sends a broadcast to ComplicationToggleReceiver.
 */
package org.ralverex.wearchronograph.complication;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.BatteryManager;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationManager;
import android.support.wearable.complications.ComplicationProviderService;
import android.support.wearable.complications.ComplicationText;
import android.support.wearable.complications.ProviderUpdateRequester;

import java.util.Locale;

import org.ralverex.wearchronograph.R;
import org.ralverex.wearchronograph.service.UpdateReceiver;

public class ComplicationBattery extends ComplicationProviderService implements UpdateReceiver.Listener {
    /**
     * Set only on an instance that has been activated, so onReceiverUpdate ignores notifications
     * that reach an instance never activated.
     */
    private ComplicationBattery mMe = null;
    private static ComponentName mProvider;
    private static int mComplicationId;
    private static boolean mActive;
    private static Icon mIcon;
    /**
     * Starts at -1 so the label reads "--" until the first capacity read.
     */
    private static int mValue = -1;

    @Override
    public void onComplicationActivated(final int complicationId, final int dataType, final ComplicationManager complicationManager) {
        mMe = this;
        mActive = true;
        mProvider = new ComponentName(mMe, ComplicationBattery.class);
        // Static, so a later activation overwrites the id that refresh requests target.
        mComplicationId = complicationId;
        mIcon = Icon.createWithResource(mMe, R.drawable.icon_battery);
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
                final BatteryManager bm = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
                // The capacity is the charge percent, so 57 gives the label "57%", and any
                // negative result shows "--".
                mValue = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                complicationData = new ComplicationData.Builder(ComplicationData.TYPE_RANGED_VALUE)
                        .setMinValue(0.0f)
                        .setMaxValue(100.0f)
                        .setValue(mValue)
                        .setIcon(mIcon)
                        .setShortText(ComplicationText.plainText(mValue >= 0 ?
                            String.format(Locale.getDefault(), "%d%%", mValue) : "--"))
                        .setTapAction(ComplicationToggleReceiver.getIntent(this, mProvider, complicationId, "battery"))
                        .build();
                break;
            }
        }
        // Only TYPE_RANGED_VALUE builds data; any other type leaves it null and reports that no
        // update is needed.
        if (complicationData != null)
            complicationManager.updateComplicationData(complicationId, complicationData);
        else
            complicationManager.noUpdateRequired(complicationId);
    }

    @Override
    public void onReceiverUpdate(Intent intent) {
        // Both checks are needed: after deactivation mActive is false, so late broadcasts do not
        // request refreshes.
        if (mMe != null && mActive) {
            final ProviderUpdateRequester requester = new ProviderUpdateRequester(this, mProvider);
            requester.requestUpdate(mComplicationId);
        }
    }
}
