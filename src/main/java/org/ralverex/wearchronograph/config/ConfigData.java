/*
 * Holds the static catalogue behind the watch face settings screens. It defines codes for each
 * kind of settings row, the intent extra keys, and small immutable item classes that carry labels,
 * icons and preference keys. Each item reports its kind through getConfigType.
 * getDataToPopulateAdapter builds the ordered list of rows. Separate factories build the option
 * lists for colors, backgrounds, index dials and hands. getBgRes, getIndexRes and getHandsPreview
 * turn a stored position back into a drawable id, falling back to the first entry when the
 * position is unknown.
 */
package org.ralverex.wearchronograph.config;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import java.util.ArrayList;

import org.ralverex.wearchronograph.R;
import org.ralverex.wearchronograph.WearChronograph;

public class ConfigData {

    /**
     * Names the watch face service class in one place and returns it as a raw Class.
     */
    static Class getWatchFaceServiceClass() {
        return WearChronograph.class;
    }

    /**
     * Codes that getConfigType returns to tell which kind of row an item is. They must stay
     * distinct. They do not follow display order: TYPE_END_OF_LIST is 6, while
     * TYPE_SPINNER_CONFIG and TYPE_HAND_PICKER_CONFIG come after it.
     */
    static final int TYPE_PREVIEW_AND_COMPLICATIONS_CONFIG = 0;
    static final int TYPE_MORE_OPTIONS = 1;
    static final int TYPE_BACKGROUND_PICKER_CONFIG = 2;
    static final int TYPE_INDEX_PICKER_CONFIG = 3;
    static final int TYPE_COLOR_CONFIG = 4;
    static final int TYPE_CHECKBOX_CONFIG = 5;
    static final int TYPE_END_OF_LIST = 6;
    static final int TYPE_SPINNER_CONFIG = 7;
    static final int TYPE_HAND_PICKER_CONFIG = 8;

    /**
     * EXTRA_SHARED_PREF carries the preference key a selection screen writes. EXTRA_SHARED_LIST
     * carries the space-separated id list that BitmapSelectionActivity parses.
     */
    static final String EXTRA_SHARED_PREF =
        "org.ralverex.com.wearchronograph.config.extra.EXTRA_SHARED_PREF";

    static final String EXTRA_SHARED_LIST =
            "org.ralverex.com.wearchronograph.config.extra.EXTRA_SHARED_LIST";

    static final String IAP_STYLES = "ralverex.wearchronograph.styles";
    static final String IAP_STYLE_SETTINGS = "ralverex.wearchronograph.style_settings";

    /**
     * The one method every row item implements. Its value is one of the row codes above.
     */
    public interface ConfigItemType {
        int getConfigType();
    }

    /**
     * The first row of the list. It carries only the drawable used for complication slots that
     * have nothing set.
     */
    public static class PreviewAndComplicationsConfigItem implements ConfigItemType {

        private final int defaultComplicationResourceId;

        PreviewAndComplicationsConfigItem(int defaultComplicationResourceId) {
            this.defaultComplicationResourceId = defaultComplicationResourceId;
        }

        int getDefaultComplicationResourceId() {
            return defaultComplicationResourceId;
        }

        @Override
        public int getConfigType() {
            return TYPE_PREVIEW_AND_COMPLICATIONS_CONFIG;
        }
    }

    public static class MoreOptionsConfigItem implements ConfigItemType {

        private final int iconResourceId;

        MoreOptionsConfigItem(int iconResourceId) {
            this.iconResourceId = iconResourceId;
        }

        int getIconResourceId() {
            return iconResourceId;
        }

        @Override
        public int getConfigType() {
            return TYPE_MORE_OPTIONS;
        }
    }

    /**
     * A row whose preference holds an ARGB color int. The picker class is typed so that only
     * ColorSelectionActivity can be supplied.
     */
    public static class ColorConfigItem implements ConfigItemType {

        private final String name;
        private final int iconResourceId;
        /**
         * This is the already-resolved preference key text, not a resource id.
         */
        private final String sharedPrefString;
        private final Class<ColorSelectionActivity> activityToChoosePreference;

        ColorConfigItem(
                String name,
                int iconResourceId,
                String sharedPrefString,
                Class<ColorSelectionActivity> activityToChoosePreference) {

            this.name = name;
            this.iconResourceId = iconResourceId;
            this.sharedPrefString = sharedPrefString;
            this.activityToChoosePreference = activityToChoosePreference;
        }

        public String getName() {
            return name;
        }

        int getIconResourceId() {
            return iconResourceId;
        }

        String getSharedPrefString() {
            return sharedPrefString;
        }

        Class<ColorSelectionActivity> getActivityToChoosePreference() {
            return activityToChoosePreference;
        }

        @Override
        public int getConfigType() {
            return TYPE_COLOR_CONFIG;
        }
    }

    /**
     * A background row: a label, an icon and the resolved preference key. Unlike ColorConfigItem,
     * it carries no activity class.
     */
    public static class BgConfigItem implements ConfigItemType {

        private final String name;
        private final int iconResourceId;
        private final String sharedPrefString;

        BgConfigItem(
                String name, int iconResourceId,
                String sharedPrefString) {

            this.name = name;
            this.iconResourceId = iconResourceId;
            this.sharedPrefString = sharedPrefString;
        }

        public String getName() {
            return name;
        }

        int getIconResourceId() {
            return iconResourceId;
        }

        String getSharedPrefString() {
            return sharedPrefString;
        }

        @Override
        public int getConfigType() {
            return TYPE_BACKGROUND_PICKER_CONFIG;
        }
    }

    /**
     * Has the same shape as BgConfigItem, but reports TYPE_INDEX_PICKER_CONFIG so the row can be
     * told apart.
     */
    public static class IndexConfigItem implements ConfigItemType {

        private final String name;
        private final int iconResourceId;
        private final String sharedPrefString;

        IndexConfigItem(
                String name, int iconResourceId,
                String sharedPrefString) {

            this.name = name;
            this.iconResourceId = iconResourceId;
            this.sharedPrefString = sharedPrefString;
        }

        public String getName() {
            return name;
        }

        int getIconResourceId() {
            return iconResourceId;
        }

        String getSharedPrefString() {
            return sharedPrefString;
        }

        @Override
        public int getConfigType() {
            return TYPE_INDEX_PICKER_CONFIG;
        }
    }

    /**
     * Has the same shape as BgConfigItem, but reports TYPE_HAND_PICKER_CONFIG.
     */
    public static class HandConfigItem implements ConfigItemType {

        private final String name;
        private final int iconResourceId;
        private final String sharedPrefString;

        HandConfigItem(
                String name, int iconResourceId,
                String sharedPrefString) {

            this.name = name;
            this.iconResourceId = iconResourceId;
            this.sharedPrefString = sharedPrefString;
        }

        public String getName() {
            return name;
        }

        int getIconResourceId() {
            return iconResourceId;
        }

        String getSharedPrefString() {
            return sharedPrefString;
        }

        @Override
        public int getConfigType() {
            return TYPE_HAND_PICKER_CONFIG;
        }
    }


    /**
     * A two-state row with separate icons for the on and off states.
     */
    public static class CheckboxConfigItem implements ConfigItemType {

        private final String name;
        private final int iconEnabledResourceId;
        private final int iconDisabledResourceId;
        /**
         * This is a string resource id, not the key text, so whoever reads it must resolve it
         * through a Context before using it as a preference key.
         */
        private final int sharedPrefId;

        CheckboxConfigItem(
                String name,
                int iconEnabledResourceId,
                int iconDisabledResourceId,
                int sharedPrefId) {

            this.name = name;
            this.iconEnabledResourceId = iconEnabledResourceId;
            this.iconDisabledResourceId = iconDisabledResourceId;
            this.sharedPrefId = sharedPrefId;
        }

        public String getName() {
            return name;
        }

        int getIconEnabledResourceId() {
            return iconEnabledResourceId;
        }

        int getIconDisabledResourceId() {
            return iconDisabledResourceId;
        }

        int getSharedPrefId() {
            return sharedPrefId;
        }

        @Override
        public int getConfigType() {
            return TYPE_CHECKBOX_CONFIG;
        }
    }

    /**
     * The last row, carrying two lines of plain text that getDataToPopulateAdapter assembles.
     */
    public static class EndOfListConfigItem implements ConfigItemType {

        private final String title;
        private final String info;

        EndOfListConfigItem(String title, String info) {

            this.title = title;
            this.info = info;
        }

        String getTitleText() {
            return title;
        }

        String getInfoText() {
            return info;
        }

        @Override
        public int getConfigType() {
            return TYPE_END_OF_LIST;
        }
    }

    /**
     * A row offering choices from a string-array resource. Both stringArrayId and sharedPrefId are
     * resource ids, not resolved values.
     */
    public static class SpinnerConfigItem implements ConfigItemType {

        private final String name;
        private final int iconResourceId;
        private final int stringArrayId;
        private final int sharedPrefId;

        SpinnerConfigItem(
                String name,
                int iconResourceId,
                int stringArrayId,
                int sharedPrefId) {

            this.name = name;
            this.iconResourceId = iconResourceId;
            this.stringArrayId = stringArrayId;
            this.sharedPrefId = sharedPrefId;
        }

        public String getName() {
            return name;
        }

        int getIconResourceId() {
            return iconResourceId;
        }

        int getStringArrayId() {
            return stringArrayId;
        }

        int getSharedPrefId() {
            return sharedPrefId;
        }

        @Override
        public int getConfigType() {
            return TYPE_SPINNER_CONFIG;
        }
    }

    public enum ComplicationLocation {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }

    /**
     * These mutable statics are read when getDataToPopulateAdapter runs, so any value assigned to
     * them must be set before that call to appear in the footer.
     */
    public static String VERSION_NAME = "x.x.x";
    public static String ANDROID_ID = "";

    /**
     * Builds a new 17-entry list on every call. The order only affects how the palette is
     * displayed, because ColorSelectionActivity saves the color value and not its index.
     */
    static ArrayList<Integer> getColorOptionsDataSet(){
        ArrayList<Integer> list =  new ArrayList<>();
        // white
        list.add(Color.parseColor("#ffffff"));
        // gray
        list.add(Color.parseColor("#c0c0c0"));
        list.add(Color.parseColor("#808080"));
        // red
        list.add(Color.parseColor("#e04050"));
        list.add(Color.parseColor("#ff2020"));
        list.add(Color.parseColor("#ef6a46"));
        // orange
        list.add(Color.parseColor("#bca68e"));
        list.add(Color.parseColor("#ffde99"));
        // yellow
        list.add(Color.parseColor("#ffff40"));
        list.add(Color.parseColor("#b5e595"));
        // green
        list.add(Color.parseColor("#40ff40"));
        // blue
        list.add(Color.parseColor("#009de5"));
        list.add(Color.parseColor("#0080c0"));
        list.add(Color.parseColor("#83c8e5"));
        // purple
        list.add(Color.parseColor("#a09ee5"));
        //pink
        list.add(Color.parseColor("#e55c93"));
        list.add(Color.parseColor("#ffb8ba"));

        return list;
    }

    /**
     * Builds a new list on every call. A saved background choice is a position in this list, as
     * numbered in the trailing comments. Appending entries keeps saved choices valid, but
     * inserting or reordering makes them point at other drawables.
     */
    static ArrayList<Integer> getBgOptionsDataSet(){
        ArrayList<Integer> list =  new ArrayList<>();

        list.add(R.drawable.bg_metal); // 0
        list.add(R.drawable.bg_plastic); // 1
        list.add(R.drawable.bg_dark_cyan); // 2
        list.add(R.drawable.bg_leather); // 3
        list.add(R.drawable.bg_black); // 4
        list.add(R.drawable.bg_plastic_flat); // 5
        list.add(R.drawable.bg_plastic_popped); // 6
        list.add(R.drawable.bg_blue_popped); // 7
        list.add(R.drawable.bg_red_popped); // 8

        return list;
    }

    /**
     * Rebuilds the list, then clamps any out-of-range position to 0. With nine entries, both 9 and
     * -1 return bg_metal.
     */
    public static int getBgRes(int position){
        ArrayList<Integer> list = getBgOptionsDataSet();

        if(position < 0 || position >= list.size()) position = 0;

        return list.get(position);
    }


    /**
     * A saved choice is a position in this three-entry list, so its order must stay stable in the
     * same way as the background list.
     */
    static ArrayList<Integer> getIndexOptionsDataSet(){
        ArrayList<Integer> list =  new ArrayList<>();

        list.add(R.drawable.index_modern);  // 0
        list.add(R.drawable.index_small);  // 1
        list.add(R.drawable.index_classic);  // 2

        return list;
    }

    /**
     * Clamps in the same way as getBgRes; for example, a position of 5 returns index_modern.
     */
    public static int getIndexRes(int position){
        ArrayList<Integer> list = getIndexOptionsDataSet();

        if(position < 0 || position >= list.size()) position = 0;

        return list.get(position);
    }

    /**
     * Five hand styles at positions 0 to 4. The positions 1 to 4 match the ones getHandsPreview
     * handles.
     */
    static ArrayList<Integer> getHandsOptionsDataSet(){
        ArrayList<Integer> list =  new ArrayList<>();

        list.add(R.drawable.hands_0);
        list.add(R.drawable.hands_1);
        list.add(R.drawable.hands_2);
        list.add(R.drawable.hands_3);
        list.add(R.drawable.hands_4);

        return list;
    }



    /**
     * The order of the add calls is the order the rows appear in: preview first, the more-options
     * row second, and the footer last. Labels and keys are resolved through the given context, so
     * they follow that context's current resources.
     */
    static ArrayList<ConfigItemType> getDataToPopulateAdapter(
            Context context) {

        ArrayList<ConfigItemType> settingsConfigData = new ArrayList<>();

        // Data for watch face preview and complications UX in settings Activity.
        ConfigItemType complicationConfigItem =
            new PreviewAndComplicationsConfigItem(
                R.drawable.add_complication);
        settingsConfigData.add(complicationConfigItem);

        ConfigItemType moreOptionsConfigItem =
                new MoreOptionsConfigItem(
                        R.drawable.ic_expand_more_white_18dp);
        settingsConfigData.add(moreOptionsConfigItem);

        // The marker, hands and index color rows all use ColorSelectionActivity; they differ only
        // in label and preference key.
        ConfigItemType markerColorConfigItem =
                new ColorConfigItem(
                        context.getString(R.string.label_marker_color),
                        R.drawable.icn_styles,
                        context.getString(R.string.saved_marker_color),
                        ColorSelectionActivity.class);
        settingsConfigData.add(markerColorConfigItem);

        ConfigItemType handsColorConfigItem =
                new ColorConfigItem(
                        context.getString(R.string.label_hands_color),
                        R.drawable.icn_styles,
                        context.getString(R.string.saved_hands_color),
                        ColorSelectionActivity.class);
        settingsConfigData.add(handsColorConfigItem);

        // The background and index rows resolve their keys here with getString, unlike the
        // checkbox rows, which pass raw resource ids.
        ConfigItemType bgOptionsConfigItem =
                new BgConfigItem(
                        context.getString(R.string.label_background),
                        R.drawable.ic_landscape_white,
                        context.getString(R.string.saved_background_index));
        settingsConfigData.add(bgOptionsConfigItem);

        ConfigItemType indexOptionsConfigItem =
                new IndexConfigItem(
                        context.getString(R.string.label_index_image),
                        R.drawable.ic_landscape_white,
                        context.getString(R.string.saved_index_index));
        settingsConfigData.add(indexOptionsConfigItem);

        ConfigItemType indexColorConfigItem =
                new ColorConfigItem(
                        context.getString(R.string.label_index_color),
                        R.drawable.icn_styles,
                        context.getString(R.string.saved_index_color),
                        ColorSelectionActivity.class);
        settingsConfigData.add(indexColorConfigItem);

        ConfigItemType handsOptionsConfigItem =
                new HandConfigItem(
                        context.getString(R.string.label_hand_type),
                        R.drawable.ic_hands,
                        context.getString(R.string.saved_hand_type));
        settingsConfigData.add(handsOptionsConfigItem);

        // Passes R.string ids as the preference id; CheckboxConfigItem expects an id, not a
        // resolved string.
        ConfigItemType saveUnreadNotificationsConfigItem =
                new CheckboxConfigItem(
                        context.getString(R.string.label_notifications_switch),
                        R.drawable.ic_notifications_white_24dp,
                        R.drawable.ic_notifications_off_white_24dp,
                        R.string.saved_unread_notifications_pref);
        settingsConfigData.add(saveUnreadNotificationsConfigItem);


        // Passing the same drawable for both states means this row's icon does not change when it
        // is toggled.
        ConfigItemType smoothSecondsConfigItem =
                new CheckboxConfigItem(
                        context.getString(R.string.label_smooth_seconds),
                        R.drawable.ic_smooth_seconds,
                        R.drawable.ic_smooth_seconds,
                        R.string.saved_smooth_seconds);
        settingsConfigData.add(smoothSecondsConfigItem);

        ConfigItemType weekdayRingLeftConfigItem =
                new CheckboxConfigItem(
                        context.getString(R.string.label_weekday_ring_left),
                        R.drawable.ic_weekday_ring,
                        R.drawable.ic_weekday_ring,
                        R.string.saved_weekday_ring_left);
        settingsConfigData.add(weekdayRingLeftConfigItem);

        ConfigItemType weekdayRingRightConfigItem =
                new CheckboxConfigItem(
                        context.getString(R.string.label_weekday_ring_right),
                        R.drawable.ic_weekday_ring,
                        R.drawable.ic_weekday_ring,
                        R.string.saved_weekday_ring_right);
        settingsConfigData.add(weekdayRingRightConfigItem);

        ConfigItemType complicationIconsConfigItem =
                new CheckboxConfigItem(
                        context.getString(R.string.label_show_complications_icon),
                        R.drawable.icn_complications,
                        R.drawable.icn_complications,
                        R.string.saved_show_complications_icon);
        settingsConfigData.add(complicationIconsConfigItem);

        ConfigItemType complicationsAmbientConfigItem =
                new CheckboxConfigItem(
                        context.getString(R.string.label_show_complications_in_ambient),
                        R.drawable.icn_complications,
                        R.drawable.icn_complications,
                        R.string.saved_show_complications_in_ambient);
        settingsConfigData.add(complicationsAmbientConfigItem);

        ConfigItemType colorsInAmbientConfigItem =
                new CheckboxConfigItem(
                        context.getString(R.string.label_colors_in_ambient),
                        R.drawable.icn_styles,
                        R.drawable.icn_styles,
                        R.string.saved_colors_in_ambient);
        settingsConfigData.add(colorsInAmbientConfigItem);

        ConfigItemType dimmedAmbientConfigItem =
                new CheckboxConfigItem(
                        context.getString(R.string.label_dimmed_ambient),
                        R.drawable.icn_styles,
                        R.drawable.icn_styles,
                        R.string.saved_dimmed_ambient);
        settingsConfigData.add(dimmedAmbientConfigItem);

        ConfigItemType progressRingConfigItem =
                new CheckboxConfigItem(
                        context.getString(R.string.label_progress_ring),
                        R.drawable.ic_progress_ring,
                        R.drawable.ic_progress_ring,
                        R.string.saved_progress_ring);
        settingsConfigData.add(progressRingConfigItem);

        ConfigItemType monochromeComplicationsConfigItem =
                new CheckboxConfigItem(
                        context.getString(R.string.label_icons_monochrome),
                        R.drawable.icn_complications,
                        R.drawable.icn_complications,
                        R.string.saved_icons_monochrome);
        settingsConfigData.add(monochromeComplicationsConfigItem);

        // Builds text such as "<app name> x.x.x" and "(device: <id> API: 30)" from the two statics
        // and the device's SDK level.
        ConfigItemType endOfListConfigItem =
                new EndOfListConfigItem(
                        context.getString(R.string.app_name) + " " + ConfigData.VERSION_NAME,
                        "(device: " + ConfigData.ANDROID_ID + " API: " +
                                Build.VERSION.SDK_INT + ")");
        settingsConfigData.add(endOfListConfigItem);

        return settingsConfigData;
    }


    /**
     * Values 1 to 4 return the matching preview. Anything else, including 0, negative numbers and
     * values such as 7, returns preview_hands_0.
     */
    static int getHandsPreview(int position){

        if(position == 1) return R.drawable.preview_hands_1;
        else if(position == 2) return R.drawable.preview_hands_2;
        else if(position == 3) return R.drawable.preview_hands_3;
        else if(position == 4) return R.drawable.preview_hands_4;
        else return R.drawable.preview_hands_0;

    }
}
