/*
 * Stand-in for the Wear support library's ComplicationDrawable, a renderer that is not rebuilt:
 * it draws the data's short text and title in its bounds (in ambient without anti-aliasing on a
 * low-bit screen, in outline with burn-in protection), and on a tap inside them fires the data's
 * tap action.
 */
package android.support.wearable.complications.rendering;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.wearable.complications.ComplicationData;

public class ComplicationDrawable extends Drawable {
    private final Context mContext;
    private final Paint mTextPaint = new Paint();
    private ComplicationData mComplicationData;
    private boolean mInAmbientMode = false;
    private boolean mLowBitAmbient = false;
    private boolean mBurnInProtection = false;

    public ComplicationDrawable(Context context) {
        mContext = context;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setInAmbientMode(boolean inAmbientMode) {
        mInAmbientMode = inAmbientMode;
    }

    public void setLowBitAmbient(boolean lowBitAmbient) {
        mLowBitAmbient = lowBitAmbient;
    }

    public void setBurnInProtection(boolean burnInProtection) {
        mBurnInProtection = burnInProtection;
    }

    /**
     * These colour setters ignore their argument in this stub; the library stores each colour in
     * the active or ambient style it draws with.
     */
    public void setBorderColorActive(int color) {
    }

    public void setBorderColorAmbient(int color) {
    }

    public void setRangedValuePrimaryColorActive(int color) {
    }

    public void setRangedValuePrimaryColorAmbient(int color) {
    }

    public void setHighlightColorActive(int color) {
    }

    public void setHighlightColorAmbient(int color) {
    }

    public void setComplicationData(ComplicationData complicationData) {
        mComplicationData = complicationData;
    }

    /**
     * Only text is drawn here; the library also draws the background, border, icons, images and
     * the ranged-value arc.
     */
    public void draw(Canvas canvas, long currentTimeMillis) {
        if (mComplicationData == null) {
            return;
        }
        Rect bounds = getBounds();
        mTextPaint.setAntiAlias(!(mInAmbientMode && mLowBitAmbient));
        mTextPaint.setStyle(mInAmbientMode && mBurnInProtection ? Paint.Style.STROKE : Paint.Style.FILL);
        mTextPaint.setTextSize(bounds.height() / 5f);
        float y = bounds.exactCenterY();
        if (mComplicationData.getShortText() != null) {
            canvas.drawText(mComplicationData.getShortText().getText(mContext, currentTimeMillis).toString(),
                    bounds.exactCenterX(), y, mTextPaint);
        }
        if (mComplicationData.getShortTitle() != null) {
            canvas.drawText(mComplicationData.getShortTitle().getText(mContext, currentTimeMillis).toString(),
                    bounds.exactCenterX(), y + mTextPaint.getTextSize(), mTextPaint);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, System.currentTimeMillis());
    }

    public boolean onTap(int x, int y) {
        if (mComplicationData == null || mComplicationData.getTapAction() == null
                || !getBounds().contains(x, y)) {
            return false;
        }
        try {
            mComplicationData.getTapAction().send();
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mTextPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
