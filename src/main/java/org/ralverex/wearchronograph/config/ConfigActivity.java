/*
 * Hosts the watch-face settings screen as a vertical wearable list whose rows come from
 * ConfigData, with the inner adapter binding each row type to its own view holder. Taps on
 * complication slots, image pickers and color pickers first need a ready billing service and,
 * except for the bottom slot, a purchase check in verifyStyles, which starts a purchase flow
 * instead of going on when neither style product is owned. The pickers and the complication
 * chooser are started for a result, and onActivityResult sends an OK result either to the tapped
 * complication slot or to a full redraw of the preview from shared preferences. Switch and spinner
 * rows read and write shared preferences directly. The adapter owns a ProviderInfoRetriever that
 * is initialised in its constructor and released when the adapter is detached, which onDestroy
 * forces by clearing the adapter.
 */
package org.ralverex.wearchronograph.config;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.complications.ProviderInfoRetriever;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.ralverex.wearchronograph.R;
import org.ralverex.wearchronograph.WearChronograph;
import org.ralverex.wearchronograph.service.BillingService;

/**
 * The watch-side config activity for {@link org.ralverex.wearchronograph.WearChronograph}, which
 * allows for setting the complications and appearance options of the watch face.
 */
public class ConfigActivity extends Activity {
    /**
     * Request code sent with the complication provider chooser intent. onActivityResult tests only
     * for this code, so an OK result under any other code falls through to a preview redraw.
     */
    static final int COMPLICATION_CONFIG_REQUEST_CODE = 1001;
    /**
     * Request code shared by the image picker and color picker rows. onActivityResult has no
     * explicit test for it; these results reach the else branch, which redraws the preview from
     * shared preferences.
     */
    static final int UPDATE_WATCHFACE_CONFIG_REQUEST_CODE = 1002;

    /**
     * Held so onDestroy can clear its adapter, which is what triggers the release of the provider
     * retriever.
     */
    private WearableRecyclerView mWearableRecyclerView;

    private ConfigRecyclerViewAdapter mAdapter;
    /**
     * Identifies the complication-data permission request made at the end of onCreate.
     */
    static final int PERMISSION_REQUEST_CODE = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        // Created before the adapter and list, because the click handlers of the preview, image
        // and color rows and verifyStyles all call mBillingService and would fail on a null field.
        mBillingService = new BillingService(this);

        // The adapter gets the row list built by ConfigData for this activity, and the watch face
        // service class, which becomes the component name used to look up the providers already
        // active on each complication slot.
        mAdapter = new ConfigRecyclerViewAdapter(
                this,
                ConfigData.getWatchFaceServiceClass(),
                ConfigData.getDataToPopulateAdapter(this)
        );

        // Sets up a vertical layout manager for the recycler view.
        WearableLinearLayoutManager layoutManager = new WearableLinearLayoutManager(this, new ScrollingLayoutCallback());
        layoutManager.setOrientation(WearableLinearLayoutManager.VERTICAL);

        mWearableRecyclerView = findViewById(R.id.wearable_recycler_view);

        // Lets the first and last rows scroll up to the screen centre, where
        // ScrollingLayoutCallback draws a row at full size instead of shrunk.
        mWearableRecyclerView.setEdgeItemsCenteringEnabled(true);
        mWearableRecyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes do not alter the list's own bounds; the row list
        // is built once in onCreate and never resized.
        mWearableRecyclerView.setHasFixedSize(true);
        mWearableRecyclerView.setAdapter(mAdapter);
        // Turns off scrolling by a circular finger motion along the screen edge, leaving ordinary
        // vertical swipes as the way to move through the rows.
        mWearableRecyclerView.setCircularScrollingGestureEnabled(false);

        // Asks for the complication-data permission only when it is not already granted. The
        // request is asynchronous and onCreate returns without waiting, so the list is shown
        // whatever the user answers.
        if (checkSelfPermission("com.google.android.wearable.permission.RECEIVE_COMPLICATION_DATA") !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"com.google.android.wearable.permission.RECEIVE_COMPLICATION_DATA"},
                    PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Returns true when at least one of the two style products is owned, letting the caller go on
     * with the tap. When neither is owned it starts the purchase flow for the style settings
     * product, passing the caller's listener for the outcome, and returns false so the caller
     * drops the tap; once bought, the user must tap again. Example: only the first product owned
     * gives isNotPurchased false, the && short-circuits and the method returns true without a
     * purchase call.
     */
    protected boolean verifyStyles(Activity activity, BillingService.OnPurchasingListener listener) {
        if (mBillingService.isNotPurchased("ralverex.wearchronograph.styles") &&
                mBillingService.isNotPurchased("ralverex.wearchronograph.style_settings")) {
            mBillingService.purchaseItem(activity, "ralverex.wearchronograph.style_settings", listener);
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Required to release retriever for active complication data on detach.
        mWearableRecyclerView.setAdapter(null);
        // Billing is shut down after the adapter has been cleared and before the framework
        // teardown in super.onDestroy.
        mBillingService.done();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the activity returns to the foreground, including when a picker or the
        // complication chooser started for a result finishes, so the purchase state used by later
        // verifyStyles checks is refreshed.
        mBillingService.reloadHistory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored, so the preview keeps what it last showed.
        if (resultCode == RESULT_OK) {

            if (requestCode == COMPLICATION_CONFIG_REQUEST_CODE) {
                // The chooser returns the chosen provider under this extra; when it is absent the
                // value is null, which updateComplicationView treats as an empty slot and resets
                // to the default icon.
                ComplicationProviderInfo complicationProviderInfo =
                        data.getParcelableExtra(
                        "android.support.wearable.complications.EXTRA_PROVIDER_INFO");

                // Applies the result to the slot remembered in mSelectedComplicationId when the
                // user tapped it.
                mAdapter.updateSelectedComplication(complicationProviderInfo);

            } else {
                // Reached by OK results from the image and color pickers; redraws background,
                // index, hands and marker color from the values held in shared preferences.
                mAdapter.updateWatchFace();
            }
        }
    }

    /**
     * Scales the item closest to the middle of the screen.
     */
    public class ScrollingLayoutCallback extends WearableLinearLayoutManager.LayoutCallback {
        /** How much should we scale the icon at most. */
        private static final float MAX_ICON_PROGRESS = 0.65f;

        /**
         * Works in fractions of the parent's height. The child's centre is its top y plus half its
         * height, and its distance from the middle (0.5) becomes the shrink amount, capped at
         * MAX_ICON_PROGRESS. Example with parent 400 and child 100 px high: at y 150 the centre is
         * 0.375 + 0.125 = 0.5, distance 0, scale 1; at y 0 the centre is 0.125, distance 0.375,
         * scale 0.625.
         */
        @Override
        public void onLayoutFinished(View child, RecyclerView parent) {

            // Half the child's height as a fraction of the parent's height, added so the
            // measurement uses the child's centre instead of its top edge.
            float centerOffset = ((float) child.getHeight() / 2.0f) / (float) parent.getHeight();
            float yRelativeToCenterOffset = (child.getY() / parent.getHeight()) + centerOffset;

            // Absolute distance from the vertical middle; rows above and below the centre shrink
            // alike.
            float progressToCenter = Math.abs(0.5f - yRelativeToCenterOffset);
            // Normalize for center
            progressToCenter = Math.min(progressToCenter, MAX_ICON_PROGRESS);

            // With the cap of 0.65 the scale never drops below 0.35. Example: a row whose centre
            // lies at -0.625 (mostly off screen) has distance 1.125, which is capped to 0.65,
            // giving scale 0.35 on both axes.
            child.setScaleX(1 - progressToCenter);
            child.setScaleY(1 - progressToCenter);
        }
    }

    /**
     * Displays the list of watch face options, including the preview with its complications.
     */
    public class ConfigRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final String TAG = "CompConfigAdapter";
        @SuppressWarnings("FieldCanBeLocal")
        private final Context mContext;
        /**
         * The same object as mContext, kept typed as an Activity because the holders need an
         * Activity to start the purchase flow in verifyStyles.
         */
        private final Activity mActivity;
        /** Screen View Holder used to display preview of watch face and complications. */
        private PreviewAndComplicationsViewHolder mPreviewAndComplicationsViewHolder;

        /**
         * The four slot ids are looked up once from WearChronograph, so updateComplicationViews
         * can map an id coming from the chooser or the retriever back to one slot button.
         */
        private final int mTopComplicationId;
        private final int mBottomComplicationId;
        private final int mRightComplicationId;
        private final int mLeftComplicationId;

        /**
         * Preference file named by R.string.preference_file_key, opened in private mode; every
         * holder reads and writes settings through this one instance.
         */
        SharedPreferences mSharedPref;

        /**
         * Owned by the adapter: initialised in the constructor, queried when the preview row is
         * bound, released in onDetachedFromRecyclerView.
         */
        private final ProviderInfoRetriever mProviderInfoRetriever;

        /**
         * Built from the class ConfigData supplies and used only to ask the retriever which
         * providers are active on this watch face.
         */
        private final ComponentName mWatchFaceComponentName;
        private final ArrayList<ConfigData.ConfigItemType> mSettingsDataSet;
        /**
         * Written by launchComplicationHelperActivity when a slot is tapped and read by
         * updateSelectedComplication when the chooser answers; stays -1 until the first tap.
         */
        private int mSelectedComplicationId;

        private ConfigRecyclerViewAdapter(
                Activity activity,
                Class watchFaceServiceClass,
                ArrayList<ConfigData.ConfigItemType> settingsDataSet) {
            mContext = activity;
            mActivity = activity;

            // Component name of the watch face service passed in by the activity, stored for
            // provider lookups.
            mWatchFaceComponentName = new ComponentName(activity, watchFaceServiceClass);

            mSettingsDataSet = settingsDataSet;
            // Default value is invalid (only changed when user taps on a complication).
            mSelectedComplicationId = -1;

            mTopComplicationId = WearChronograph.getComplicationId(ConfigData.ComplicationLocation.TOP);
            mBottomComplicationId = WearChronograph.getComplicationId(
                            ConfigData.ComplicationLocation.BOTTOM);
            mLeftComplicationId =
                    WearChronograph.getComplicationId(
                            ConfigData.ComplicationLocation.LEFT);
            mRightComplicationId =
                    WearChronograph.getComplicationId(ConfigData.ComplicationLocation.RIGHT);
            mSharedPref =
                    activity.getSharedPreferences(
                            activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

            // Initialization of code to retrieve active complication data for the watch face.
            mProviderInfoRetriever =
                    new ProviderInfoRetriever(activity, Executors.newCachedThreadPool());
            // init must come before any retrieveProviderInfo call, the first of which happens when
            // the preview row is bound after the adapter is attached.
            mProviderInfoRetriever.init();

        }

        /**
         * viewType is the config type that getItemViewType read from the row list. Every layout is
         * inflated with attach set to false because RecyclerView attaches the item views itself.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            RecyclerView.ViewHolder viewHolder;

            switch (viewType) {
                case ConfigData.TYPE_PREVIEW_AND_COMPLICATIONS_CONFIG:
                    // Only the preview holder is kept in a field, because activity results must
                    // reach it outside binding; if the holder is created again, the field points
                    // to the newest one.
                    mPreviewAndComplicationsViewHolder =
                            new PreviewAndComplicationsViewHolder(
                                    mActivity,
                                    LayoutInflater.from(viewGroup.getContext())
                                    .inflate(
                                            R.layout.config_list_watchface_item,
                                            viewGroup,
                                            false));
                    viewHolder = mPreviewAndComplicationsViewHolder;
                    break;

                case ConfigData.TYPE_MORE_OPTIONS:
                    viewHolder =
                            new MoreOptionsViewHolder(
                                    LayoutInflater.from(viewGroup.getContext())
                                            .inflate(
                                                    R.layout.config_list_more_options_item,
                                                    viewGroup,
                                                    false));
                    break;

                // Background, index and hand rows all use ImagePickerViewHolder with the same
                // layout; they differ only in the icon, name, preference key and image list
                // onBindViewHolder gives them.
                case ConfigData.TYPE_BACKGROUND_PICKER_CONFIG:
                    viewHolder =
                            new ImagePickerViewHolder(
                                    mActivity,
                                    LayoutInflater.from(viewGroup.getContext())
                                            .inflate(
                                                    R.layout.config_list_image_picker_item,
                                                    viewGroup,
                                                    false));
                    break;

                case ConfigData.TYPE_INDEX_PICKER_CONFIG:
                case ConfigData.TYPE_HAND_PICKER_CONFIG:
                    viewHolder =
                            new ImagePickerViewHolder(
                                    mActivity,
                                    LayoutInflater.from(viewGroup.getContext())
                                            .inflate(
                                                    R.layout.config_list_image_picker_item,
                                                    viewGroup,
                                                    false));
                    break;

                case ConfigData.TYPE_COLOR_CONFIG:
                    viewHolder =
                            new ColorPickerViewHolder(
                                    mActivity,
                                    LayoutInflater.from(viewGroup.getContext())
                                            .inflate(
                                                    R.layout.config_list_color_item,
                                                    viewGroup,
                                                    false /* shouldAttachToParentImmediately */));
                    break;

                case ConfigData.TYPE_CHECKBOX_CONFIG:
                    viewHolder =
                            new SwitchViewHolder(
                                    LayoutInflater.from(viewGroup.getContext())
                                            .inflate(
                                                    R.layout.config_list_checkbox_item,
                                                    viewGroup,
                                                    false /* shouldAttachToParentImmediately */));
                    break;

                case ConfigData.TYPE_END_OF_LIST:
                    viewHolder =
                            new EndOfListViewHolder(
                                    LayoutInflater.from(viewGroup.getContext())
                                            .inflate(
                                                    R.layout.config_list_end,
                                                    viewGroup,
                                                    false /* shouldAttachToParentImmediately */));
                    break;

                case ConfigData.TYPE_SPINNER_CONFIG:
                    viewHolder =
                            new SpinnerViewHolder(
                                    LayoutInflater.from(viewGroup.getContext())
                                            .inflate(
                                                    R.layout.config_list_spinner_item,
                                                    viewGroup,
                                                    false /* shouldAttachToParentImmediately */));
                    break;

                // Any unknown type gets a bare holder with the end-of-list layout;
                // onBindViewHolder has no case for it, so it keeps the layout's own content.
                default:
                    viewHolder =
                            new RecyclerView.ViewHolder(
                                    LayoutInflater.from(viewGroup.getContext())
                                            .inflate(
                                                    R.layout.config_list_end,
                                                    viewGroup,
                                                    false /* shouldAttachToParentImmediately */ )) {
                    };
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            // The item at the same position that produced the holder's view type, so the casts
            // below hold as long as ConfigData pairs each type constant with the matching item
            // class.
            final ConfigData.ConfigItemType configItemType = mSettingsDataSet.get(position);

            switch (viewHolder.getItemViewType()) {
                case ConfigData.TYPE_PREVIEW_AND_COMPLICATIONS_CONFIG:
                    PreviewAndComplicationsViewHolder previewAndComplicationsViewHolder =
                            (PreviewAndComplicationsViewHolder) viewHolder;

                    // The default drawable goes in first because setDefaultComplicationDrawable
                    // resets all four slots to the default icon and hides their backgrounds;
                    // initializesColorsAndComplications then redraws the preview and asks for the
                    // active providers, which refill the slots that have one.
                    int complicationBgDrawable = ((ConfigData.PreviewAndComplicationsConfigItem) configItemType).getDefaultComplicationResourceId();
                    previewAndComplicationsViewHolder.setDefaultComplicationDrawable(complicationBgDrawable);
                    previewAndComplicationsViewHolder.initializesColorsAndComplications();

                    break;

                case ConfigData.TYPE_MORE_OPTIONS:
                    MoreOptionsViewHolder moreOptionsViewHolder = (MoreOptionsViewHolder) viewHolder;

                    moreOptionsViewHolder.setIcon(((ConfigData.MoreOptionsConfigItem) configItemType).getIconResourceId());
                    break;

                case ConfigData.TYPE_INDEX_PICKER_CONFIG:
                    ImagePickerViewHolder indexPickerViewHolder =
                            (ImagePickerViewHolder) viewHolder;

                    ConfigData.IndexConfigItem indexConfigItem = (ConfigData.IndexConfigItem) configItemType;

                    indexPickerViewHolder.setIcon(indexConfigItem.getIconResourceId());
                    indexPickerViewHolder.setName(indexConfigItem.getName());
                    indexPickerViewHolder.setSharedPrefString(indexConfigItem.getSharedPrefString());
                    // The drawable ids offered for the index option; kept by the holder and passed
                    // to the picker activity only when the row is tapped.
                    ArrayList<Integer> indexItemImageList = ConfigData.getIndexOptionsDataSet();
                    indexPickerViewHolder.setImageList(indexItemImageList);

                    break;

                case ConfigData.TYPE_BACKGROUND_PICKER_CONFIG:
                    ImagePickerViewHolder bgImagePickerViewHolder =
                            (ImagePickerViewHolder) viewHolder;

                    ConfigData.BgConfigItem bgItem =
                            (ConfigData.BgConfigItem) configItemType;

                    bgImagePickerViewHolder.setIcon(bgItem.getIconResourceId());
                    bgImagePickerViewHolder.setName(bgItem.getName());
                    bgImagePickerViewHolder.setSharedPrefString(bgItem.getSharedPrefString());
                    ArrayList<Integer> bgItemImageList = ConfigData.getBgOptionsDataSet();
                    bgImagePickerViewHolder.setImageList(bgItemImageList);

                    break;

                case ConfigData.TYPE_HAND_PICKER_CONFIG:
                    ImagePickerViewHolder handImagePickerViewHolder =
                            (ImagePickerViewHolder) viewHolder;

                    ConfigData.HandConfigItem handConfigItem =
                            (ConfigData.HandConfigItem) configItemType;

                    handImagePickerViewHolder.setIcon(handConfigItem.getIconResourceId());
                    handImagePickerViewHolder.setName(handConfigItem.getName());
                    handImagePickerViewHolder.setSharedPrefString(handConfigItem.getSharedPrefString());
                    ArrayList<Integer> handItemImageList = ConfigData.getHandsOptionsDataSet();
                    handImagePickerViewHolder.setImageList(handItemImageList);

                    break;

                case ConfigData.TYPE_COLOR_CONFIG:
                    ColorPickerViewHolder colorPickerViewHolder =
                            (ColorPickerViewHolder) viewHolder;

                    ConfigData.ColorConfigItem colorItem = (ConfigData.ColorConfigItem) configItemType;

                    colorPickerViewHolder.setIcon(colorItem.getIconResourceId());
                    colorPickerViewHolder.setName(colorItem.getName());
                    colorPickerViewHolder.setSharedPrefString(colorItem.getSharedPrefString());

                    // The activity class that picks the color; when it is null, tapping the row
                    // does nothing after the purchase check.
                    Class<ColorSelectionActivity> activity = colorItem.getActivityToChoosePreference();
                    colorPickerViewHolder.setLaunchActivityToSelectColor(activity);

                    break;

                case ConfigData.TYPE_CHECKBOX_CONFIG:
                    SwitchViewHolder switchViewHolder =
                            (SwitchViewHolder) viewHolder;

                    ConfigData.CheckboxConfigItem switchConfigItem =
                            (ConfigData.CheckboxConfigItem) configItemType;

                    // setIcons must run before setSharedPrefId, because setSharedPrefId calls
                    // updateIcon, which picks between mOnResId and mOffResId.
                    switchViewHolder.setIcons(
                            switchConfigItem.getIconEnabledResourceId(),
                            switchConfigItem.getIconDisabledResourceId());

                    switchViewHolder.setName(switchConfigItem.getName());
                    switchViewHolder.setSharedPrefId(switchConfigItem.getSharedPrefId());

                    break;

                case ConfigData.TYPE_END_OF_LIST:
                    EndOfListViewHolder endOfListViewHolder =
                            (EndOfListViewHolder) viewHolder;

                    ConfigData.EndOfListConfigItem endOfListConfigItem =
                            (ConfigData.EndOfListConfigItem) configItemType;

                    endOfListViewHolder.setTitleText(endOfListConfigItem.getTitleText());
                    endOfListViewHolder.setInfoText(endOfListConfigItem.getInfoText());
                    break;

                case ConfigData.TYPE_SPINNER_CONFIG:
                    SpinnerViewHolder spinnerViewHolder =
                            (SpinnerViewHolder) viewHolder;

                    ConfigData.SpinnerConfigItem spinnerConfigItem =
                            (ConfigData.SpinnerConfigItem) configItemType;

                    spinnerViewHolder.setName(spinnerConfigItem.getName());
                    spinnerViewHolder.setIcon(spinnerConfigItem.getIconResourceId());
                    // The entries are installed before setSharedPrefId restores the stored index,
                    // so the selection refers to an adapter that already exists.
                    spinnerViewHolder.setStringArray(spinnerConfigItem.getStringArrayId());
                    spinnerViewHolder.setSharedPrefId(spinnerConfigItem.getSharedPrefId());

                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {

            // The config type stored on each item doubles as the RecyclerView view type used by
            // onCreateViewHolder and onBindViewHolder.
            return mSettingsDataSet.get(position).getConfigType();
        }

        @Override
        public int getItemCount() {
            return mSettingsDataSet.size();
        }

        /**
         * Updates the selected complication id saved earlier with the new information.
         */
        private void updateSelectedComplication(ComplicationProviderInfo complicationProviderInfo) {

            // Checks if view is inflated and complication id is valid.
            if (mPreviewAndComplicationsViewHolder != null && mSelectedComplicationId >= 0) {
                // A null provider info is passed through as well, and updateComplicationView then
                // resets the slot to the default icon.
                mPreviewAndComplicationsViewHolder.updateComplicationViews(
                        mSelectedComplicationId, complicationProviderInfo);
            }
        }

        /**
         * Runs when ConfigActivity.onDestroy sets the list's adapter to null.
         */
        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);

            // Required to release retriever for active complication data on detach.
            mProviderInfoRetriever.release();
        }

        /**
         * Does nothing until the preview row has been created; called for OK results from the
         * pickers.
         */
        private void updateWatchFace() {
            if (mPreviewAndComplicationsViewHolder != null) {
                mPreviewAndComplicationsViewHolder.updateWatchFace();
            }
        }

        /**
         * Displays watch face preview along with complications (if any) that are active for this
         * watch face.
         */
        public class PreviewAndComplicationsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                BillingService.OnPurchasingListener {
            /**
             * Each slot pairs a tappable ImageButton with a background ImageView that is shown
             * only while a provider is set for that slot.
             */
            private final Activity mActivity;
            private final ImageView mWatchFaceBackgroundPreviewImageView;
            private final ImageView mWatchFaceIndexPreviewImageView;
            private final ImageView mWatchFaceHandsImageView;
            private final View mWatchFaceHighlightPreviewView;

            private final ImageButton mLeftComplication;
            private final ImageView mLeftComplicationBackground;

            private final ImageButton mTopComplication;
            private final ImageView mTopComplicationBackground;

            private final ImageButton mBottomComplication;
            private final ImageView mBottomComplicationBackground;

            private final ImageButton mRightComplication;
            private final ImageView mRightComplicationBackground;

            /**
             * Set when the row is bound and reused by updateComplicationView for empty slots; null
             * until the first bind.
             */
            private Drawable mDefaultComplicationDrawable;

            /**
             * The holder listens for clicks on all four slot buttons, and onClick tells them apart
             * by comparing the clicked view with each field.
             */
            private PreviewAndComplicationsViewHolder(Activity activity, View view) {
                super(view);

                mActivity = activity;

                mWatchFaceBackgroundPreviewImageView = view.findViewById(R.id.watch_face_background);
                mWatchFaceIndexPreviewImageView = view.findViewById(R.id.watch_face_index);
                mWatchFaceHandsImageView = view.findViewById(R.id.watch_face_hands);
                mWatchFaceHighlightPreviewView = view.findViewById(R.id.watch_face_highlight);

                mLeftComplicationBackground = view.findViewById(R.id.left_complication_background);
                mLeftComplication = view.findViewById(R.id.left_complication);
                mLeftComplication.setOnClickListener(this);

                mTopComplicationBackground =
                        view.findViewById(R.id.top_complication_background);
                mTopComplication = view.findViewById(R.id.top_complication);
                mTopComplication.setOnClickListener(this);

                mBottomComplicationBackground =
                        view.findViewById(R.id.bottom_complication_background);
                mBottomComplication = view.findViewById(R.id.bottom_complication);
                mBottomComplication.setOnClickListener(this);

                mRightComplicationBackground =
                        view.findViewById(R.id.right_complication_background);
                mRightComplication = view.findViewById(R.id.right_complication);
                mRightComplication.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Taps are ignored while billing is not ready, so no slot can be opened before the
                // purchase state is known.
                if (!mBillingService.isReady()) {
                    return;
                }

                if (view.equals(mLeftComplication)) {
                    // The left, top and right slots go through verifyStyles with this holder as
                    // the purchase listener; when it returns false the purchase flow has been
                    // started instead.
                    if (verifyStyles(mActivity, this)) {
                        launchComplicationHelperActivity(
                                (Activity) view.getContext(),
                                ConfigData.ComplicationLocation.LEFT);
                    }
                } else if (view.equals(mTopComplication)) {
                    if (verifyStyles(mActivity, this)) {
                        launchComplicationHelperActivity(
                                (Activity) view.getContext(),
                                ConfigData.ComplicationLocation.TOP);
                    }
                } else if (view.equals(mBottomComplication)) {
                    // The bottom slot opens the chooser with no purchase check.
                    launchComplicationHelperActivity(
                            (Activity) view.getContext(), ConfigData.ComplicationLocation.BOTTOM);
                } else if (view.equals(mRightComplication)) {
                    if (verifyStyles(mActivity, this)) {
                        launchComplicationHelperActivity(
                                (Activity) view.getContext(), ConfigData.ComplicationLocation.RIGHT);
                    }
                }

            }

            private void updateWatchFace() {

                // Each stored choice defaults to 0 when the key is unset and is mapped by
                // ConfigData to a drawable resource. Example: on a fresh install all three read 0
                // and the preview shows option 0 of each image set.
                int bgType = mSharedPref.getInt(
                        mContext.getString(R.string.saved_background_index), 0);
                int indexType = mSharedPref.getInt(
                        mContext.getString(R.string.saved_index_index), 0);
                int handsType = mSharedPref.getInt(
                        mContext.getString(R.string.saved_hand_type), 0);
                int bgRes = ConfigData.getBgRes(bgType);
                int indexRes = ConfigData.getIndexRes(indexType);
                int handRes = ConfigData.getHandsPreview(handsType);
                mWatchFaceBackgroundPreviewImageView.setImageResource(bgRes);
                mWatchFaceIndexPreviewImageView.setImageResource(indexRes);
                mWatchFaceHandsImageView.setImageResource(handRes);

                // Marker color defaults to red when unset.
                int markerColor = mSharedPref.getInt(mContext.getString(R.string.saved_marker_color), Color.RED);

                // SRC_ATOP paints the marker color only where the highlight view's background
                // already has pixels, so the shape is kept and only its color changes.
                PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(markerColor, PorterDuff.Mode.SRC_ATOP);
                mWatchFaceHighlightPreviewView.getBackground().setColorFilter(porterDuffColorFilter);
            }

            // Remembers the chosen complication id and, if it is valid, launches the helper
            // activity so the user can choose their complication data provider.
            private void launchComplicationHelperActivity(
                    Activity activity, ConfigData.ComplicationLocation complicationLocation) {

                // The id is stored in the adapter field before the chooser starts, so
                // onActivityResult can find the slot later; a negative id is stored too, and
                // updateSelectedComplication then ignores the result.
                mSelectedComplicationId =
                        WearChronograph.getComplicationId(complicationLocation);

                if (mSelectedComplicationId >= 0) {

                    ComponentName watchFace =
                            new ComponentName(activity, WearChronograph.class);

                    // The result goes to the activity taken from the view's context under
                    // COMPLICATION_CONFIG_REQUEST_CODE. The supported types from WearChronograph
                    // limit which providers the chooser offers for the slot.
                    activity.startActivityForResult(
                            ComplicationHelperActivity.createProviderChooserHelperIntent(
                                    activity,
                                    watchFace,
                                    mSelectedComplicationId,
                                    WearChronograph.getSupportedComplicationTypes()),
                            ConfigActivity.COMPLICATION_CONFIG_REQUEST_CODE);
                }
            }

            /** Sets default complication drawable for each complication view. */
            private void setDefaultComplicationDrawable(int resourceId) {
                // A single Drawable instance is loaded and shared by all four slot buttons.
                mDefaultComplicationDrawable = ContextCompat.getDrawable(mWatchFaceBackgroundPreviewImageView.getContext(), resourceId);

                mLeftComplication.setImageDrawable(mDefaultComplicationDrawable);
                mLeftComplicationBackground.setVisibility(View.INVISIBLE);

                mTopComplication.setImageDrawable(mDefaultComplicationDrawable);
                mTopComplicationBackground.setVisibility(View.INVISIBLE);

                mBottomComplication.setImageDrawable(mDefaultComplicationDrawable);
                mBottomComplicationBackground.setVisibility(View.INVISIBLE);

                mRightComplication.setImageDrawable(mDefaultComplicationDrawable);
                mRightComplicationBackground.setVisibility(View.INVISIBLE);
            }

            /** Updates view associated with complication data change on watch face. */
            private void updateComplicationViews(
                    int watchFaceComplicationId, ComplicationProviderInfo complicationProviderInfo) {

                // An id that matches none of the four slots changes nothing.
                if (watchFaceComplicationId == mLeftComplicationId) {
                    updateComplicationView(
                            complicationProviderInfo, mLeftComplication, mLeftComplicationBackground);

                } else if (watchFaceComplicationId == mTopComplicationId) {
                    updateComplicationView(
                            complicationProviderInfo, mTopComplication, mTopComplicationBackground);

                } else if (watchFaceComplicationId == mBottomComplicationId) {
                    updateComplicationView(
                            complicationProviderInfo, mBottomComplication, mBottomComplicationBackground);

                } else if (watchFaceComplicationId == mRightComplicationId) {
                    updateComplicationView(
                            complicationProviderInfo, mRightComplication, mRightComplicationBackground);
                }
            }

            private void updateComplicationView(
                    ComplicationProviderInfo complicationProviderInfo,
                    ImageButton button,
                    ImageView background) {

                if (complicationProviderInfo != null) {

                    // If setting the provider icon throws, the exception is swallowed and the
                    // button keeps its previous image, while the description and background below
                    // are still updated.
                    try {
                        button.setImageIcon(complicationProviderInfo.providerIcon);
                    } catch (Exception ignored) {
                    }

                    // The accessibility description is the edit_complication string formatted with
                    // the app name and provider name joined by a space.
                    button.setContentDescription(
                            mContext.getString(
                                    R.string.edit_complication,
                                    complicationProviderInfo.appName + " " +
                                    complicationProviderInfo.providerName));
                    background.setVisibility(View.VISIBLE);

                } else {
                    // A null provider means the slot is empty: the default icon, the
                    // add_complication description and a hidden background are restored.
                    button.setImageDrawable(mDefaultComplicationDrawable);
                    button.setContentDescription(mContext.getString(R.string.add_complication));
                    background.setVisibility(View.INVISIBLE);
                }
            }

            private void initializesColorsAndComplications() {

                // The preview is drawn straight away from preferences; the provider info arrives
                // later through the callback, once for each id in COMPLICATION_IDS.
                updateWatchFace();

                mProviderInfoRetriever.retrieveProviderInfo(
                        new ProviderInfoRetriever.OnProviderInfoReceivedCallback() {

                            @Override
                            public void onProviderInfoReceived(
                                    int watchFaceComplicationId,
                                    ComplicationProviderInfo complicationProviderInfo) {

                                // Null info is skipped here, so an empty slot keeps the default
                                // icon set just before by setDefaultComplicationDrawable.
                                if (complicationProviderInfo != null) {
                                    updateComplicationViews(
                                            watchFaceComplicationId, complicationProviderInfo);
                                }
                            }
                        },
                        mWatchFaceComponentName,
                        WearChronograph.COMPLICATION_IDS);
            }

            /**
             * Only logs; the tapped slot is not opened again after a purchase, so the user has to
             * tap it once more.
             */
            @Override
            public void onPurchase() {
                Log.e("Config", "onPurchase 1");
            }

            @Override
            public void onError() {
                Log.e("Config", "onError 1");
            }
        }

        /** Displays icon to indicate there are more options below. */
        class MoreOptionsViewHolder extends RecyclerView.ViewHolder {

            private final ImageView mMoreOptionsImageView;

            private MoreOptionsViewHolder(View view) {
                super(view);
                // A single image view whose icon comes from the MoreOptionsConfigItem when bound.
                mMoreOptionsImageView = view.findViewById(R.id.more_options_image_view);
            }

            void setIcon(int resourceId) {
                Context context = mMoreOptionsImageView.getContext();
                mMoreOptionsImageView.setImageDrawable(ContextCompat.getDrawable(context, resourceId));
            }
        }

        // Implementation of configuration option that navigates user to another Activity where
        // they can choose between a number of image options (background, index, hands) for the watchface.
        public class ImagePickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                BillingService.OnPurchasingListener {
            /**
             * The preference key and image list are stored at bind time and read only when the row
             * is tapped.
             */
            private final Activity mActivity;
            private final Button mAppearanceButton;
            private String mSharedPrefResourceString;
            private ArrayList<Integer> mImageList;

            private ImagePickerViewHolder(Activity activity, View view) {
                super(view);

                mActivity = activity;
                mAppearanceButton = view.findViewById(R.id.bg_picker_button);

                // The whole row view takes the click, not just the button.
                view.setOnClickListener(this);
            }

            /**
             * Sets the name of this config option using {@code name}. Should be localized.
             */
            public void setName(String name) {
                mAppearanceButton.setText(name);
            }

            /**
             * Sets the icon for this config option using the resource ID {@code iconResourceId}.
             */
            void setIcon(int iconResourceId) {
                mAppearanceButton.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(mAppearanceButton.getContext(), iconResourceId),
                        null,
                        null,
                        null);
            }

            private void setSharedPrefString(String sharedPrefResourceString) {
                mSharedPrefResourceString = sharedPrefResourceString;
            }

            private void setImageList(ArrayList<Integer> imageList) {
                mImageList = imageList;
            }

            @Override
            public void onClick(View view) {
                if (!mBillingService.isReady()) {
                    return;
                }
                // When neither style product is owned, verifyStyles has already started the
                // purchase flow, and the picker is not opened.
                if (!verifyStyles(mActivity, this)) {
                    return;
                }

                // The picker gets the preference key to write and the list of drawable ids, turned
                // into a string by BitmapSelectionActivity.convertArrayListToString. Starting it
                // under UPDATE_WATCHFACE_CONFIG_REQUEST_CODE makes an OK result redraw the
                // preview.
                Intent launchIntent = new Intent(view.getContext(), BitmapSelectionActivity.class);
                launchIntent.putExtra(ConfigData.EXTRA_SHARED_PREF, mSharedPrefResourceString);
                launchIntent.putExtra(ConfigData.EXTRA_SHARED_LIST, BitmapSelectionActivity.convertArrayListToString(mImageList));

                ((Activity) view.getContext())
                        .startActivityForResult(launchIntent, UPDATE_WATCHFACE_CONFIG_REQUEST_CODE);
            }

            /**
             * Only logs; the picker is not opened after a purchase until the row is tapped again.
             */
            @Override
            public void onPurchase() {
                Log.e("Config", "onPurchase ImagePickerViewHolder");
            }

            @Override
            public void onError() {
                Log.e("Config", "onError ImagePickerViewHolder");
            }
        }

        // Implementation of configuration option that navigates user to another Activity where
        // they can choose a color for the watchface.
        public class ColorPickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                BillingService.OnPurchasingListener {
            private final Activity mActivity;
            private final Button mAppearanceButton;
            private String mSharedPrefResourceString;
            /**
             * Set from the ColorConfigItem at bind; when null, a tap opens nothing.
             */
            private Class<ColorSelectionActivity> mLaunchActivityToSelectColor;

            private ColorPickerViewHolder(Activity activity, View view) {
                super(view);

                mActivity = activity;
                mAppearanceButton = view.findViewById(R.id.color_picker_button);

                view.setOnClickListener(this);
            }

            /**
             * Sets the name of this config option using {@code name}. Should be localized.
             */
            public void setName(String name) {
                mAppearanceButton.setText(name);
            }

            /**
             * Sets the icon for this config option using the resource ID {@code iconResourceId}.
             */
            void setIcon(int iconResourceId) {
                mAppearanceButton.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(mAppearanceButton.getContext(), iconResourceId),
                        null,
                        null,
                        null);
            }

            private void setSharedPrefString(String sharedPrefResourceString) {
                mSharedPrefResourceString = sharedPrefResourceString;
            }

            private void setLaunchActivityToSelectColor(Class<ColorSelectionActivity> activity) {
                mLaunchActivityToSelectColor = activity;
            }

            @Override
            public void onClick(View view) {
                if (!mBillingService.isReady()) {
                    return;
                }
                if (!verifyStyles(mActivity, this)) {
                    return;
                }
                // Only the preference key is passed; unlike the image picker, no option list goes
                // with it.
                if (mLaunchActivityToSelectColor != null) {
                    Intent launchIntent = new Intent(view.getContext(), mLaunchActivityToSelectColor);
                    launchIntent.putExtra(ConfigData.EXTRA_SHARED_PREF, mSharedPrefResourceString);

                    ((Activity) view.getContext())
                            .startActivityForResult(launchIntent, UPDATE_WATCHFACE_CONFIG_REQUEST_CODE);
                }
            }

            @Override
            public void onPurchase() {
                Log.e("Config", "onPurchase ColorPickerViewHolder");
            }

            @Override
            public void onError() {
                Log.e("Config", "onError ColorPickerViewHolder");
            }
        }

        /** Displays Switch needed for Complications Configuration. */
        public class SwitchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final Switch mSwitch;
            /**
             * Icon resources for the checked and unchecked states, chosen by updateIcon.
             */
            private int mOnResId;
            private int mOffResId;
            private int mSharedPrefResourceId;

            private SwitchViewHolder(View view) {
                super(view);

                mSwitch = view.findViewById(R.id.the_switch);
                // Clicks on the row view drive the toggle, and the stored preference, not the
                // switch's own state, decides the new value.
                view.setOnClickListener(this);
            }

            /**
             * Sets the name of this config option using {@code name}. Should be localized.
             */
            public void setName(String name) {
                mSwitch.setText(name);
            }

            /**
             * Sets the icons for this config option using the resource IDs {@code onResourceId} and
             * {@code offResourceId}. Also sets the "on" image as the initial icon.
             */
            private void setIcons(int onResourceId, int offResourceId) {
                mOnResId = onResourceId;
                mOffResId = offResourceId;
                mSwitch.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(mSwitch.getContext(), mOnResId), null, null, null);
            }

            private void setSharedPrefId(int id) {
                mSharedPrefResourceId = id;

                // A missing key reads as true, so a switch whose preference was never written
                // starts checked and shows the on icon.
                if (mSwitch != null) {
                    Context context = mSwitch.getContext();
                    String sharedPreferenceString = context.getString(mSharedPrefResourceId);
                    boolean checked = mSharedPref.getBoolean(sharedPreferenceString, true);

                    updateIcon(context, checked);
                }
            }

            /**
             * Keeps the checked state and the icon in step, picking the on or off resource from
             * the stored ids.
             */
            private void updateIcon(Context context, Boolean checked) {
                int resId = checked ? mOnResId : mOffResId;
                mSwitch.setChecked(checked);
                mSwitch.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context, resId), null, null, null);
            }

            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                String sharedPreferenceString = context.getString(mSharedPrefResourceId);
                // Example: with the key unset the old value reads true, false is written and the
                // off icon is shown. apply updates the in-memory preferences at once and writes to
                // disk in the background, so the next read already sees the new value.
                boolean oldSetting = mSharedPref.getBoolean(sharedPreferenceString, true);
                boolean newSetting = !oldSetting;  // Since there are only 2 values, flip it!

                SharedPreferences.Editor editor = mSharedPref.edit();
                editor.putBoolean(sharedPreferenceString, newSetting);
                editor.apply();

                updateIcon(context, newSetting);
            }
        }

        /** Displays Spinner needed for Complications Configuration. */
        public class SpinnerViewHolder
                extends RecyclerView.ViewHolder
                implements AdapterView.OnItemSelectedListener {
            /**
             * The label shows the name and icon; the spinner holds the choices, and the preference
             * key is stored for the selection callback.
             */
            private final TextView mLabel;
            private final Spinner mSpinner;
            private int mSharedPrefResourceId;

            private SpinnerViewHolder(View view) {
                super(view);

                mLabel = view.findViewById(R.id.the_label);
                mSpinner = view.findViewById(R.id.the_spinner);
                // Guards against a layout without the spinner; every spinner method here repeats
                // the check.
                if (mSpinner != null) {
                    mSpinner.setOnItemSelectedListener(this);
                }
            }

            void setIcon(int resId) {
                Context context = mLabel.getContext();
                mLabel.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context, resId), null, null, null);
            }

            public void setName(String name) {
                mLabel.setText(name);
            }

            void setStringArray(int id) {
                if (mSpinner != null) {
                    // Entries come from the string array resource; the closed spinner uses
                    // config_spinner_item and the open list uses the platform's simple dropdown
                    // item layout.
                    ArrayAdapter<CharSequence> adapter =
                            ArrayAdapter.createFromResource(
                                    mSpinner.getContext(), id, R.layout.config_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSpinner.setAdapter(adapter);
                }
            }

            private void setSharedPrefId(int id) {
                mSharedPrefResourceId = id;
                if (mSpinner != null) {
                    Context context = mSpinner.getContext();
                    String sharedPreferenceString = context.getString(mSharedPrefResourceId);
                    // The stored value is an index into the string array, defaulting to 0, the
                    // first entry.
                    int selected = mSharedPref.getInt(sharedPreferenceString, 0);

                    mSpinner.setSelection(selected);
                }
            }

            @SuppressWarnings("EmptyMethod")
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }

            // Saves the user selected value of the Spinner to the shared preferences.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Context context = view.getContext();
                String sharedPreferenceString = context.getString(mSharedPrefResourceId);

                SharedPreferences.Editor editor = mSharedPref.edit();
                // The position is stored, not the text, so reordering the string array changes
                // what saved values mean.
                editor.putInt(sharedPreferenceString, position);
                editor.apply();
            }
        }

        /**
         * Shows the title and info text of the EndOfListConfigItem bound to it.
         */
        class EndOfListViewHolder extends RecyclerView.ViewHolder {

            private final TextView mTitleTextView;
            private final TextView mInfoTextView;

            private EndOfListViewHolder(View view) {
                super(view);
                mTitleTextView = view.findViewById(R.id.title_text);
                mInfoTextView = view.findViewById(R.id.info_text);
            }

            void setTitleText(String titleText) {
                mTitleTextView.setText(titleText);
            }

            void setInfoText(String infoText) {
                mInfoTextView.setText(infoText);
            }
        }
    }

    /**
     * Declared here but assigned in onCreate; used by verifyStyles, onResume, onDestroy and the
     * click handlers of the preview, image picker and color picker rows.
     */
    private BillingService mBillingService;
}
