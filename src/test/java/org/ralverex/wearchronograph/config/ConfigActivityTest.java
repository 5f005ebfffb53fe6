/*
 * Robolectric tests of the settings list and its two selection screens, checked through their
 * effects: the intents started for a result, the values stored in Watch.prefs(), and the drawables
 * and colour filters the preview shows. open() grants the complication permission, builds
 * ConfigActivity and idles the main looper, and row() scrolls a position into view before reading
 * its view. Robolectric does not launch started activities, so the tests build
 * ColorSelectionActivity and BitmapSelectionActivity from the recorded intent and hand results
 * back with receiveResult. Purchases are faked in the default shared preferences by buyStyles()
 * before opening.
 */
package org.ralverex.wearchronograph.config;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Icon;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralverex.wearchronograph.R;
import org.ralverex.wearchronograph.Watch;
import org.ralverex.wearchronograph.WearChronograph;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
    /**
     * Adapter positions, matching the row order asserted in the first test: the preview is 0, the
     * first colour row 2, the first image row 4 and the first switch 8. Adding or moving a row
     * shifts them.
     */
    private static final int PREVIEW = 0;
    private static final int MARKER_COLOR = 2;
    private static final int BACKGROUND = 4;
    private static final int NOTIFICATIONS = 8;

    /** the preview, more options, the option rows and the footer, each with its view; rows scale. */
    @Test
    public void listsEveryRowWithItsOwnView() {
        RecyclerView list = list(open());
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Holders are created and bound straight through the adapter, so every row type is
            // built even when it would lie off screen. The holder's class name without ViewHolder
            // names the row.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            rows.add(holder.getClass().getSimpleName().replace("ViewHolder", ""));
        }
        // Nineteen rows in all; the footer is the last.
        assertEquals(Arrays.asList("PreviewAndComplications", "MoreOptions", "ColorPicker", "ColorPicker",
                "ImagePicker", "ImagePicker", "ColorPicker", "ImagePicker", "Switch", "Switch", "Switch", "Switch",
                "Switch", "Switch", "Switch", "Switch", "Switch", "Switch", "EndOfList"), rows);

        View preview = row(list, PREVIEW);
        assertEquals(R.drawable.bg_metal, resourceOf(preview, R.id.watch_face_background));
        assertEquals(R.drawable.index_modern, resourceOf(preview, R.id.watch_face_index));
        assertEquals(R.drawable.preview_hands_0, resourceOf(preview, R.id.watch_face_hands));
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP),
                preview.findViewById(R.id.watch_face_highlight).getBackground().getColorFilter());
        // getChildAt(0) is the first laid-out child, here the preview row just scrolled into view.
        assertTrue(list.getChildAt(0).getScaleX() < 1);

        View footer = row(list, adapter.getItemCount() - 1);
        assertTrue(((TextView) footer.findViewById(R.id.title_text)).getText().toString().startsWith("WearChronograph "));
        assertTrue(((TextView) footer.findViewById(R.id.info_text)).getText().toString().endsWith(" API: 35)"));
    }

    /** the bottom slot opens the provider chooser; its answer updates the slot. */
    @Test
    public void bottomSlotOpensTheChooserWhoseAnswerUpdatesIt() {
        ConfigActivity activity = open();
        View preview = row(list(activity), PREVIEW);
        // The bottom slot needs no purchase: this test buys nothing.
        preview.findViewById(R.id.bottom_complication).performClick();

        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ComplicationHelperActivity.ACTION_START_PROVIDER_CHOOSER, chooser.intent.getAction());
        // The bottom slot is complication id 2; the left slot is id 3, as the gated test shows.
        assertEquals(2, chooser.intent.getIntExtra(ComplicationHelperActivity.EXTRA_COMPLICATION_ID, -1));
        assertArrayEquals(WearChronograph.getSupportedComplicationTypes(),
                chooser.intent.getIntArrayExtra(ComplicationHelperActivity.EXTRA_SUPPORTED_TYPES));

        ComplicationProviderInfo steps = new ComplicationProviderInfo("Fit", "Steps",
                Icon.createWithResource(activity, R.drawable.ic_steps));
        // Stands in for the chooser's reply: the chosen provider travels under this extra key, and
        // the activity updates the slot from it.
        shadowOf(activity).receiveResult(chooser.intent, RESULT_OK,
                new Intent().putExtra("android.support.wearable.complications.EXTRA_PROVIDER_INFO", steps));
        ImageView bottom = preview.findViewById(R.id.bottom_complication);
        // The description is built from the app name and the provider name: Fit and Steps give
        // Edit Fit Steps complication.
        assertEquals("Edit Fit Steps complication", bottom.getContentDescription());
        assertEquals(R.drawable.ic_steps, shadowOf(bottom.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.bottom_complication_background).getVisibility());
    }

    /** a colour row opens the palette; a tap stores the colour, answers OK, and the preview follows. */
    @Test
    public void colourRowOpensThePaletteWhoseChoiceIsStoredAndShown() {
        // Bought before open(), as in the gated test, where only an activity opened after buying
        // starts anything from a gated row.
        buyStyles();
        ConfigActivity activity = open();
        row(list(activity), MARKER_COLOR).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ColorSelectionActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the recorded intent, whose extras carry the preference to write. Without one,
        // a tap only closes the screen, as the last test shows.
        Activity palette = Robolectric.buildActivity(ColorSelectionActivity.class, intent).setup().get();
        assertEquals(17, list(palette).getAdapter().getItemCount());
        row(list(palette), 3).performClick();
        // Position 3 of the 17-colour palette is #e04050. The default 0 in the read below makes a
        // missing value fail.
        int red = Color.parseColor("#e04050");
        assertEquals(red, Watch.prefs().getInt(Watch.key(R.string.saved_marker_color), 0));
        assertAnswered(palette, RESULT_OK);

        // The palette's answer is delivered by hand with no data; the preview then shows the
        // stored colour.
        shadowOf(activity).receiveResult(intent, RESULT_OK, null);
        assertEquals(new PorterDuffColorFilter(red, PorterDuff.Mode.SRC_ATOP),
                row(list(activity), PREVIEW).findViewById(R.id.watch_face_highlight).getBackground().getColorFilter());
    }

    /** an image row opens the image list; a tap stores its position, answers OK, and the preview follows. */
    @Test
    public void imageRowOpensTheImageListWhoseChoiceIsStoredAndShown() {
        buyStyles();
        ConfigActivity activity = open();
        row(list(activity), BACKGROUND).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BitmapSelectionActivity.class.getName(), intent.getComponent().getClassName());

        Activity images = Robolectric.buildActivity(BitmapSelectionActivity.class, intent).setup().get();
        // Nine images. The tapped position itself, 3, is what gets stored, and position 3 is shown
        // as bg_leather.
        assertEquals(9, list(images).getAdapter().getItemCount());
        row(list(images), 3).performClick();
        assertEquals(3, Watch.prefs().getInt(Watch.key(R.string.saved_background_index), 0));
        assertAnswered(images, RESULT_OK);

        shadowOf(activity).receiveResult(intent, RESULT_OK, null);
        assertEquals(R.drawable.bg_leather, resourceOf(row(list(activity), PREVIEW), R.id.watch_face_background));
    }

    /** a switch row flips its boolean preference and its icon. */
    @Test
    public void switchRowFlipsItsPreferenceAndIcon() {
        RecyclerView list = list(open());
        // The switch row's item view is the Switch itself.
        Switch notifications = (Switch) row(list, NOTIFICATIONS);
        // Checked by default, since nothing has been stored yet.
        assertTrue(notifications.isChecked());
        notifications.performClick();

        // The read defaults to true, so false proves a value was written.
        assertFalse(Watch.prefs().getBoolean(Watch.key(R.string.saved_unread_notifications_pref), true));
        assertFalse(notifications.isChecked());
        // The first compound drawable is the start icon, now the off version.
        assertEquals(R.drawable.ic_notifications_off_white_24dp,
                shadowOf(notifications.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    /** gated rows open nothing while no styles item is bought; bought items are read back. */
    @Test
    public void gatedRowsOpenNothingUntilBought() {
        ConfigActivity activity = open();
        row(list(activity), MARKER_COLOR).performClick();
        row(list(activity), BACKGROUND).performClick();
        row(list(activity), PREVIEW).findViewById(R.id.left_complication).performClick();
        // None of the three clicks started anything. Each call to getNextStartedActivityForResult
        // also consumes the intent it returns.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        buyStyles();
        // A new activity is opened after buying so that the purchase is read.
        activity = open();
        row(list(activity), PREVIEW).findViewById(R.id.left_complication).performClick();
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().intent
                .getIntExtra(ComplicationHelperActivity.EXTRA_COMPLICATION_ID, -1));
        row(list(activity), MARKER_COLOR).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** ConfigData maps a stored position back to its image, and an unknown one to the first. */
    @Test
    public void storedPositionsFallBackToTheFirstImage() {
        // Valid positions map to their image. Anything outside the list gives the first entry: 9
        // or -1 for backgrounds, 3 for indexes, 5 for hands.
        assertEquals(R.drawable.bg_red_popped, ConfigData.getBgRes(8));
        assertEquals(R.drawable.bg_metal, ConfigData.getBgRes(9));
        assertEquals(R.drawable.bg_metal, ConfigData.getBgRes(-1));
        assertEquals(R.drawable.index_classic, ConfigData.getIndexRes(2));
        assertEquals(R.drawable.index_modern, ConfigData.getIndexRes(3));
        assertEquals(R.drawable.preview_hands_4, ConfigData.getHandsPreview(4));
        assertEquals(R.drawable.preview_hands_0, ConfigData.getHandsPreview(5));
    }

    /** The selection screens: the id list drops zeros; opened without a key, a tap only closes. */
    @Test
    public void selectionScreensParseTheirListAndOnlyCloseWithoutAKey() {
        // Each id is written followed by a space, so [5, 7] gives 5 7 with a trailing space.
        // Parsing drops zeros, so 5 0 7 gives [5, 7].
        assertEquals("5 7 ", BitmapSelectionActivity.convertArrayListToString(new ArrayList<>(Arrays.asList(5, 7))));
        assertEquals(Arrays.asList(5, 7), BitmapSelectionActivity.convertStringToArrayList("5 0 7 "));

        // The intent carries the image list but no preference key, so the tapped row stores
        // nothing and the screen answers CANCELED.
        Intent list = new Intent().putExtra(ConfigData.EXTRA_SHARED_LIST, BitmapSelectionActivity.convertArrayListToString(
                ConfigData.getBgOptionsDataSet()));
        Activity images = Robolectric.buildActivity(BitmapSelectionActivity.class, list).setup().get();
        row(list(images), 1).performClick();
        assertAnswered(images, RESULT_CANCELED);
        // Built with no intent extras at all.
        Activity palette = Robolectric.buildActivity(ColorSelectionActivity.class).setup().get();
        row(list(palette), 1).performClick();
        assertAnswered(palette, RESULT_CANCELED);
        // Neither screen wrote anything. Robolectric gives each test fresh preferences, so earlier
        // tests do not leak in.
        assertTrue(Watch.prefs().getAll().isEmpty());
    }

    /** What a test alone may do: remember a styles item as bought, where BillingService reads it back. */
    private static void buyStyles() {
        // commit writes synchronously, so the item is stored before the next activity opens. The
        // value is a comma-terminated list of item ids.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("purchased_items", "ralverex.wearchronograph.style_settings,").commit();
    }

    /** Opens the settings as the watch does, with the complication permission granted. */
    private static ConfigActivity open() {
        // Granted before the build so the activity sees the permission from setup on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Watch.RECEIVE_COMPLICATION_DATA);
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // Lets work the activity posted to the main thread during setup run before rows are read.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.wearable_recycler_view);
    }

    /** The row at a position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling lays the row out. Without it, findViewHolderForAdapterPosition
        // gives null and the itemView read throws.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int resourceOf(View row, int imageViewId) {
        // The id of the resource the ImageView's drawable was created from, as the Robolectric
        // shadow records it.
        return shadowOf(((ImageView) row.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    private static void assertAnswered(Activity activity, int resultCode) {
        // The answer must be both set and followed by finish().
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
