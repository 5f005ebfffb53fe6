/*
 * Draws a complication's ranged value as a 300-degree ring arc around a center. The bright part
 * shows the filled fraction and a faint part shows the remainder. setComplicationData turns the
 * value into a fraction between 0 and 1, or -1 to hide the ring, and draw reads that fraction.
 */
package org.ralverex.wearchronograph.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.wearable.complications.ComplicationData;

public class ProgressRingDrawer {
    private float mSize, mCenterX, mCenterY;
    private float mStrokeSize = 20;
    /**
     * -1 means there is nothing to draw. Otherwise the value is always clamped to the range 0 to
     * 1.
     */
    private float mNormedValue = -1;

    private final Paint mPaint = new Paint();


    public ProgressRingDrawer() {
        mPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.RED);
    }

    public void setGeometry(float lcx, float lcy, float lsize) {
        // Example: with lsize 100, the stroke is 3.3 and mSize is 98.35, so the arc's radius is
        // 49.175.
        mStrokeSize = lsize * 0.033f;
        mSize = lsize - mStrokeSize/2;
        mCenterX = lcx;
        mCenterY = lcy;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setComplicationData(ComplicationData complicationData) {
        // only ranged values are shown
        if ((complicationData == null) || (complicationData.getType() != ComplicationData.TYPE_RANGED_VALUE)) {
            mNormedValue = -1;
            return;
        }
        float minValue = complicationData.getMinValue();
        float maxValue = complicationData.getMaxValue();
        float val = complicationData.getValue();

        // Out-of-range values are clamped, and an empty or inverted range (max not above min)
        // yields 0 instead of a division by zero. For example, min 0, max 200 and value 50 give
        // 0.25.
        if (val < minValue) {
            mNormedValue = 0;
            return;
        }
        if (val > maxValue) {
            mNormedValue = 1;
            return;
        }
        if (maxValue > minValue) {
            mNormedValue = (val - minValue) / (maxValue - minValue);
        } else {
            mNormedValue = 0;
        }
    }

    public void draw(Canvas canvas) {
        if (mNormedValue < 0) {
            // nothing to show
            return;
        }
        // The ring starts at -240 degrees (lower left) and runs 300 degrees clockwise, leaving a
        // 60-degree gap at the bottom. For example, 0.25 gives a 75-degree bright arc.
        float sweepAngle = 300.f * mNormedValue;

        mPaint.setStrokeWidth(mStrokeSize);
        // Alpha is set before each arc because the two arcs share one paint. setColor also resets
        // alpha to the new color's value.
        mPaint.setAlpha(128);
        canvas.drawArc(mCenterX - mSize/2, mCenterY - mSize/2, mCenterX + mSize/2, mCenterY + mSize/2, -240, sweepAngle, false, mPaint);
        mPaint.setAlpha(32);
        canvas.drawArc(mCenterX - mSize/2, mCenterY - mSize/2, mCenterX + mSize/2, mCenterY + mSize/2, sweepAngle - 240, 300.f - sweepAngle, false, mPaint);
    }
}
