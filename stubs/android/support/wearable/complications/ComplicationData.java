/*
 * Stand-in for the Wear support library's ComplicationData: the typed values that a provider sends
 * and a watch face draws.
 */
package android.support.wearable.complications;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;

public class ComplicationData {
    public static final int TYPE_SHORT_TEXT = 3;
    public static final int TYPE_RANGED_VALUE = 5;
    public static final int TYPE_ICON = 6;
    public static final int TYPE_SMALL_IMAGE = 7;

    private final int mType;
    private float mValue;
    private float mMinValue;
    private float mMaxValue;
    private ComplicationText mShortText;
    private ComplicationText mShortTitle;
    private Icon mIcon;
    private Icon mSmallImage;
    private PendingIntent mTapAction;

    private ComplicationData(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public float getValue() {
        return mValue;
    }

    public float getMinValue() {
        return mMinValue;
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    public ComplicationText getShortText() {
        return mShortText;
    }

    public ComplicationText getShortTitle() {
        return mShortTitle;
    }

    public Icon getIcon() {
        return mIcon;
    }

    public Icon getSmallImage() {
        return mSmallImage;
    }

    public PendingIntent getTapAction() {
        return mTapAction;
    }

    public static final class Builder {
        private final ComplicationData mData;

        public Builder(int type) {
            mData = new ComplicationData(type);
        }

        public Builder setValue(float value) {
            mData.mValue = value;
            return this;
        }

        public Builder setMinValue(float minValue) {
            mData.mMinValue = minValue;
            return this;
        }

        public Builder setMaxValue(float maxValue) {
            mData.mMaxValue = maxValue;
            return this;
        }

        public Builder setShortText(ComplicationText shortText) {
            mData.mShortText = shortText;
            return this;
        }

        public Builder setShortTitle(ComplicationText shortTitle) {
            mData.mShortTitle = shortTitle;
            return this;
        }

        public Builder setIcon(Icon icon) {
            mData.mIcon = icon;
            return this;
        }

        public Builder setSmallImage(Icon smallImage) {
            mData.mSmallImage = smallImage;
            return this;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            mData.mTapAction = tapAction;
            return this;
        }

        /**
         * This stub checks no required fields and returns the same object each time, so a later
         * setter changes data already built. The library's build throws IllegalStateException when
         * a field its type needs, such as short text, is missing.
         */
        public ComplicationData build() {
            return mData;
        }
    }
}
