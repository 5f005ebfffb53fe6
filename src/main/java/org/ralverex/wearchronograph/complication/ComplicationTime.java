/*
 * Supplies a short-text complication that shows the current time as its text and the date as its
 * title. It formats both afresh on each update. Activation stores the provider, complication id
 * and icon in static fields and registers with UpdateReceiver. Each UpdateReceiver broadcast
 * requests a refresh of the stored id while the complication is active, so the text is only as
 * fresh as those broadcasts. Date and time patterns depend on the default locale's language. The
 * tap argument "time_and_date" contains "date", so ComplicationToggleReceiver opens a calendar
 * app.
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
import android.text.format.DateFormat;

import java.util.Date;
import java.util.Locale;

import org.ralverex.wearchronograph.R;
import org.ralverex.wearchronograph.service.UpdateReceiver;

public class ComplicationTime extends ComplicationProviderService implements UpdateReceiver.Listener {
    private ComplicationTime mMe = null;
    private static ComponentName mProvider;
    private static int mComplicationId;
    private static boolean mActive;
    private static Icon mIcon;

    @Override
    public void onComplicationActivated(final int complicationId, final int dataType, final ComplicationManager complicationManager) {
        mMe = this;
        mActive = true;
        mProvider = new ComponentName(mMe, ComplicationTime.class);
        // Static, so the most recent activation decides which complication id later refresh
        // requests target.
        mComplicationId = complicationId;
        mIcon = Icon.createWithResource(mMe, R.drawable.icon_clock);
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
            // Only TYPE_SHORT_TEXT is handled; other types fall through to noUpdateRequired.
            case ComplicationData.TYPE_SHORT_TEXT: {
                final Date now = new Date(System.currentTimeMillis());
                final Locale locale = Locale.getDefault();
                // English uses a 12-hour clock, and every other language uses 24-hour "HH:mm".
                boolean isMeridiem =
                        locale.getLanguage().toLowerCase(Locale.ROOT).equals("en");
                boolean isDayMonth =
                        locale.getLanguage().toLowerCase(Locale.ROOT).equals("de");
                // The "a" marker yields AM or PM, and removing "M" leaves one letter: "9:05PM"
                // becomes "9:05P". A 24-hour time such as "21:05" contains no M.
                String time = ((String) DateFormat.format(isMeridiem ? "h:mma" : "HH:mm",
                        now)).replace("M", "");
                // German gives day-first numeric "07.03.", and every other language gives an
                // abbreviated month such as "Mar 7".
                String date = (String) DateFormat.format(isDayMonth ? "dd.MM." : "MMM d",
                        now);
                complicationData = new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                        .setIcon(mIcon)
                        .setShortText(ComplicationText.plainText(time))
                        .setShortTitle(ComplicationText.plainText(date))
                        .setTapAction(ComplicationToggleReceiver.getIntent(this, mProvider , complicationId, "time_and_date"))
                        .build();
                break;
            }
        }
        if (complicationData != null)
            complicationManager.updateComplicationData(complicationId, complicationData);
        else
            complicationManager.noUpdateRequired(complicationId);
    }

    @Override
    public void onReceiverUpdate(Intent intent) {
        // mActive stops refresh requests after deactivation, even though mMe stays set.
        if (mMe != null && mActive) {
            final ProviderUpdateRequester requester = new ProviderUpdateRequester(mMe, mProvider);
            requester.requestUpdate(mComplicationId);
        }
    }
}
