/*
 * Renders a watch-face complication either through the base ComplicationDrawable or in its own
 * analog styles: a 200-degree percent gauge, a 270-degree range gauge, a centred icon, an icon
 * above text, or one or two text lines, optionally ringed by a seven-day weekday band. setGeometry
 * must run first, because every cached bitmap is sized from mSize. setComplicationData then picks
 * mType, builds or reuses the gauge and icon bitmaps and sets the pointer angle. draw(Canvas,
 * Calendar) paints according to mType. Colour, monochrome and refreshImages only set fields or
 * flags that the next data update or draw reads, and in ambient mode a translucent black disc
 * covers the result.
 */
package org.ralverex.wearchronograph.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.rendering.ComplicationDrawable;

import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.Calendar;
import java.util.Locale;

public class ComplicationDrawer extends ComplicationDrawable {

    /**
     * Drawing style chosen in setComplicationData; draw branches on it, and PERCENT and STEPS
     * share the gauge branch.
     */
    private enum Type {DEFAULT, PERCENT, STEPS, ICON, ICON_TEXT}

    /**
     * Read at indexes 1 to 7 as Monday to Sunday, matching the weekday numbering in
     * createWeekdayRing, so entry 0 is never read by that loop; used only when java.time display
     * names are unavailable.
     */
    private static final String[] WEEKDAYS = new String[]{"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};

    private final Context mCtx;
    private boolean mAmbient = false;
    /**
     * Alpha of the ambient dimming disc, kept in 0..255: at 255 draw returns without painting, and
     * at 0 no disc is drawn.
     */
    private int mAmbientDimmed = 128;
    private final Paint mAnalogPaint;
    private final Paint mAnalogPaint2;
    private final Paint mGaugePaint;
    private final Paint mDimmedPaint;
    /**
     * Non-null exactly when icons are to be desaturated, so it doubles as the monochrome flag
     * tested in setIconsMonochrome.
     */
    ColorMatrixColorFilter mMonochromeFilter = null;

    private final PointerDrawer mAnalogPointer;
    private float mCenterX;
    private float mCenterY;
    private float mSize;
    private String mText;
    private String mText2;
    /**
     * Serves as both the text size and a vertical offset, 20% of the size; gauge icons are lifted
     * and gauge text lowered by it.
     */
    private float mTextPosY;

    private Bitmap mGaugeIcon = null;
    /**
     * Set by refreshImages or a monochrome change; createGaugeIcon builds a bitmap only while it
     * is set, and clears it.
     */
    private boolean mGaugeIconRefresh = false;
    private boolean mHasIcon = false;

    private Bitmap mWeekdayRing = null;
    /**
     * Weekday held in mWeekdayRing, 1 = Monday to 7 = Sunday, or -1 before any ring exists.
     */
    private int mWeekday = -1;
    private boolean mShowWeekday = false;
    private boolean mWeekdayRingRefresh = false;

    private boolean mShowIcon = true;

    /**
     * Public copy of the raw data last handed to the base drawable.
     */
    public ComplicationData complicationData = null;
    private Type mType = Type.DEFAULT;
    /**
     * Gauge faces are cached across ranged updates and stay until a non-ranged type or null data
     * clears them.
     */
    private Bitmap mGaugePercent = null;
    private Bitmap mGaugeSteps = null;

    public ComplicationDrawer(Context context) {
        super(context);

        mCtx = context;

        mAnalogPointer = new PointerDrawer();

        mAnalogPaint = new Paint();
        mAnalogPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        mAnalogPaint.setAntiAlias(true);
        mAnalogPaint.setStrokeWidth(1.f);
        mAnalogPaint.setColor(Color.WHITE);

        mAnalogPaint2 = new Paint();
        mAnalogPaint2.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        mAnalogPaint2.setAntiAlias(true);
        mAnalogPaint2.setStrokeWidth(1.f);
        mAnalogPaint2.setColor(Color.argb(255, 200, 200, 200));

        mGaugePaint = new Paint();
        mGaugePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        mGaugePaint.setTextSize(12.f);
        mGaugePaint.setAntiAlias(true);
        mGaugePaint.setStrokeWidth(1.5f);
        mGaugePaint.setStyle(Paint.Style.STROKE);
        mGaugePaint.setColor(Color.WHITE);

        mDimmedPaint = new Paint();
        mDimmedPaint.setAntiAlias(false);
        // Black with the dimming alpha in the top byte: 128 << 24 gives 0x80000000, a
        // half-transparent black.
        mDimmedPaint.setColor(mAmbientDimmed << 24);
    }

    /**
     * Makes the icon and weekday ring bitmaps rebuild on their next creation call, even if nothing
     * they depend on has changed.
     */
    public void refreshImages() {
        mGaugeIconRefresh = true;
        mWeekdayRingRefresh = true;
    }

    public void setGeometry(float cx, float cy, float sz) {
        // Square of side sz centred on (cx, cy), truncated to ints; cx=100, cy=100, sz=60 give
        // bounds (70, 70, 130, 130).
        super.setBounds(new Rect((int) (cx - sz/2), (int) (cy - sz/2), (int) (cx + sz/2), (int) (cy + sz/2)));

        mSize = sz;
        mCenterX = cx;
        mCenterY = cy;

        // With sz=60 the text is 12 px high and the gauge text baseline offset is 12 px.
        mTextPosY = 0.20f * sz;

        mAnalogPointer.setGeometry(cx, cy, 0.4f * sz, 0.08f * sz, 2.f, 1.f);
        mAnalogPaint.setTextSize(mTextPosY);
        mAnalogPaint2.setTextSize(mTextPosY);
    }

    @Override
    public void setInAmbientMode(boolean ambientMode) {
        super.setInAmbientMode(ambientMode);
        mAmbient = ambientMode;
    }

    public void setShowWeekday(boolean showWeekday) {
        mShowWeekday = showWeekday;
        // Hiding drops the bitmap; because createWeekdayRing tests for null, it rebuilds the ring
        // on the first draw after it is shown again.
        if (!mShowWeekday) {
            mWeekdayRing = null;
        }
    }

    public void setShowIcon(boolean showIcon) {
        mShowIcon = showIcon;
    }

    /**
     * Hides the base drawable's border in both modes and uses the colour for the pointer and the
     * ranged arc. The highlight keeps the same RGB at alpha 0x1f, so 0xFF2196F3 becomes
     * 0x1F2196F3.
     */
    public void setColor(int color) {
        super.setBorderColorActive(0);
        super.setBorderColorAmbient(0);
        mAnalogPointer.setColor(color);
        super.setRangedValuePrimaryColorActive(color);
        super.setRangedValuePrimaryColorAmbient(color);
        color = (color & 0xffffff) | 0x1f000000;
        super.setHighlightColorActive(color);
        super.setHighlightColorAmbient(color);
    }

    public void setIconsMonochrome(boolean monochrome) {
        // Acts only when the requested state differs from the current one, so repeated calls do
        // not force an icon rebuild.
        if ((null != mMonochromeFilter) != monochrome) {
            if (monochrome) {
                ColorMatrix colorMatrix = new ColorMatrix();
                // Saturation 0 maps every colour to grey and leaves alpha unchanged.
                colorMatrix.setSaturation(0f);
                mMonochromeFilter = new ColorMatrixColorFilter(colorMatrix);
            } else {
                mMonochromeFilter = null;
            }
            // The filter is baked into the icon bitmap, so it must be redrawn; that happens in the
            // next setComplicationData.
            mGaugeIconRefresh = true;
        }
    }

    public void setAmbientDimmedAlpha(int alpha) {
        // The clamped copy controls the early return and the disc: 300 stores 255 and -5 stores 0.
        mAmbientDimmed = Math.min(255, Math.max(alpha, 0));
        mDimmedPaint.setColor(alpha << 24);
    }

    /**
     * Draws the percent scale into an mSize square. Angles run clockwise from 12 o'clock, with
     * ticks every 10 degrees from -100 to +100 and long, bright majors at multiples of 50. The
     * outer arc is dim from -100 to +50 and bright from +50 to +100.
     */
    private void createGaugePercent()
    {
        // create indicator
        mGaugePercent = Bitmap.createBitmap((int) mSize, (int) mSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mGaugePercent);

        // draw guides
        mGaugePaint.setStrokeWidth(1.5f);
        for (int i = -100; i <= 100; i += 10) {
            boolean major = (i % 50) == 0;
            double r = i * Math.PI / 180.0;
            // Using sin for x and -cos for y puts angle 0 at the top, with positive angles
            // clockwise; ticks run from radius fraction 0.40 (major) or 0.42 out to the edge at
            // 0.5.
            float x1 = mSize/2 + (float)(mSize * Math.sin(r) * (major ? 0.40f : 0.42f));
            float y1 = mSize/2 + (float)(-mSize * Math.cos(r) * (major ? 0.40f : 0.42f));
            float x2 = mSize/2 + (float)(mSize * Math.sin(r) * 0.5f);
            float y2 = mSize/2 + (float)(-mSize * Math.cos(r) * 0.5f);
            mGaugePaint.setAlpha(major ? 255 : 96);
            canvas.drawLine(x1, y1, x2, y2, mGaugePaint);
        }
        mGaugePaint.setAlpha(96);
        // Canvas arcs start at 3 o'clock, so each is offset by -90 from the tick angles: -190 with
        // sweep 150 covers -100..50, and -40 with sweep 50 covers 50..100. The 0.75 inset keeps
        // the 1.5 px stroke inside the bitmap.
        canvas.drawArc(0.75f, 0.75f, mSize - 0.75f, mSize - 0.75f, -190, 150, false, mGaugePaint);
        mGaugePaint.setAlpha(255);
        canvas.drawArc(0.75f, 0.75f, mSize - 0.75f, mSize - 0.75f, -40, 50, false, mGaugePaint);
    }

    /**
     * Builds a ring of seven day labels on translucent segments with today highlighted; the bitmap
     * is reused until the weekday changes, the ring is missing, or a refresh is requested.
     */
    private void createWeekdayRing(Calendar calendar) {
        // 1 = Monday ... 7 = Sunday
        int wd = (calendar.get(Calendar.DAY_OF_WEEK) - 2 + 7) % 7 + 1;
        // Calendar numbers Sunday=1..Saturday=7, and the formula shifts this to Monday=1: Sunday
        // gives (1-2+7)%7+1 = 7, and Monday gives (2-2+7)%7+1 = 1.
        if (mWeekday != wd || mWeekdayRing == null || mWeekdayRingRefresh) {
            mWeekday = wd;
            mWeekdayRingRefresh = false;

            // create ring
            mWeekdayRing = Bitmap.createBitmap((int) mSize, (int) mSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mWeekdayRing);

            Paint p = new Paint();
            p.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
            p.setTextSize(12.f);
            p.setAntiAlias(true);
            p.setSubpixelText(true);
            p.setColor(Color.WHITE);

            // draw days
            float pos = 77.14285f;
            // Each day gets 360/7 = 51.43 degrees, and pos is its centre clockwise from the top.
            // Monday starts at 1.5 segments (77.14), so Sunday lands at 385.71, which is 25.71.
            Paint bg = new Paint();
            bg.setAntiAlias(true);
            bg.setColor(Color.WHITE);
            bg.setStyle(Paint.Style.STROKE);
            bg.setStrokeWidth(12.f);
            for (int i = 1; i <= 7; i++) {
                String day;
                Path bgPath = new Path();
                day = WEEKDAYS[i];
                // java.time display names need API 26; older devices keep the fixed English
                // labels.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    day = DayOfWeek.of(i).getDisplayName(TextStyle.SHORT, Locale.getDefault()).toUpperCase();
                }

                // Angular width of the label on a circle of diameter mSize - 6, used to centre the
                // text on pos.
                float sweep = 360f * p.measureText(day) / ((mSize - 6.0f) * 3.1415927f);

                bg.setAlpha(mWeekday == i ? 128 : 32);
                // The segment spans 49.43 degrees centred on pos, leaving a 2-degree gap to each
                // neighbour; subtracting 90 converts the top-based angle to a canvas angle.
                // Today's segment uses alpha 128 and the others 32.
                bgPath.arcTo(6.0f, 6.0f, mSize - 6.0f, mSize - 6.0f, pos - 90f - 24.714285f, 49.42857f, false);
                canvas.drawPath(bgPath, bg);

                Path p2 = new Path();
                // Labels centred in the lower half (Tuesday 128.57, Wednesday 180, Thursday
                // 231.43) go on an arc swept counterclockwise on the outer oval, so they read left
                // to right, upright, with glyphs growing inward. The others run clockwise on an
                // oval inset by 10.
                if (pos > 90 && pos < 270) {
                    p.setLetterSpacing(0.1f);
                    p2.arcTo(2.0f, 2.0f, mSize - 2.0f, mSize - 2.0f, pos - 90f + sweep / 2.0f, -51.42857f, false);
                } else {
                    p.setLetterSpacing(0.03f);
                    p2.arcTo(10.0f, 10.0f, mSize - 10.0f, mSize - 10.0f, pos - 90f - sweep / 2.0f, 51.42857f, false);
                }

                p.setAlpha(mWeekday == i ? 255 : 92);
                canvas.drawTextOnPath(day, p2, 0.f, 0.f, p);

                pos += 51.42857f;
            }
        }
    }

    /**
     * Renders the icon, or the small image when the icon is absent or fails to load, into an mSize
     * square stored in mGaugeIcon. It works only while mGaugeIconRefresh is set and clears the
     * flag first; with the flag clear or no drawable loaded, mGaugeIcon keeps its previous value.
     * large centres a half-size icon, and otherwise the icon is a quarter size (smallIcon) or a
     * third, raised by mTextPosY. smallIcon also halves the alpha.
     */
    private void createGaugeIcon(ComplicationData data, boolean large, boolean smallIcon) {
        // create icon
        if (mGaugeIconRefresh) {
            mGaugeIconRefresh = false;

            Drawable icon = null;
            // Any load exception is swallowed, so a failed icon falls back to the small image or
            // to no icon.
            try {
                if (data.getIcon() != null) {
                    icon = data.getIcon().loadDrawable(mCtx);
                }
            } catch (Exception ignored) {
            }
            if (icon == null) {
                try {
                    if (data.getSmallImage() != null)
                        icon = data.getSmallImage().loadDrawable(mCtx);
                } catch (Exception ignored) {
                }
            }
            if (icon != null) {
                Bitmap bitmap = Bitmap.createBitmap((int) mSize, (int) mSize, Bitmap.Config.ARGB_8888);
                Paint p = new Paint();
                Canvas canvas = new Canvas(bitmap);

                // With mSize 100 and mTextPosY 20, large gives a 50 px icon at the centre, the
                // ranged call gives 25 px centred 20 px above the middle, and short text gives 33
                // px, also raised.
                int iconSize = (int)(mSize * (large ? 0.5f : (smallIcon ? 0.25f : 0.33f)));
                int cy = (int)(mSize * 0.5f - (large ? 0 : mTextPosY));
                int cx = (int) (mSize * 0.5f);

                // The icon is drawn into its own bitmap first, so the monochrome filter applies
                // when that bitmap is composited rather than on the Drawable.
                Bitmap bitmap2 = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
                Canvas canvas2 = new Canvas(bitmap2);
                icon.setAlpha(smallIcon ? 128 : 255);
                icon.setBounds(0, 0, iconSize, iconSize);
                icon.draw(canvas2);
                if (null != mMonochromeFilter) {
                    p.setColorFilter(mMonochromeFilter);
                }
                canvas.drawBitmap(bitmap2, cx - iconSize / 2f, cy - iconSize / 2f, p);

                mGaugeIcon = bitmap;
            }
        }
    }

    /**
     * Draws the range scale: ticks every 5 degrees from -90 (9 o'clock) clockwise to 180 (6
     * o'clock), majors every 45, and an outer arc that is dim over the first 180 degrees and
     * bright over the last 90. A "min - max" label goes in the empty lower-left quarter. The
     * integer bounds are baked into the cached bitmap.
     */
    private void createGaugeSteps(ComplicationData data, int min, int max) {
        // create indicator
        mGaugeSteps = Bitmap.createBitmap((int) mSize, (int) mSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mGaugeSteps);

        // draw guides
        mGaugePaint.setStrokeWidth(1.5f);
        for (int i = -90; i <= 180; i += 5) {
            boolean major = (i % 45) == 0;
            double r = i * Math.PI / 180.0;
            float x1 = mSize/2 + (float)(mSize * Math.sin(r) * (major ? 0.40f : 0.46f));
            float y1 = mSize/2 + (float)(-mSize * Math.cos(r) * (major ? 0.40f : 0.46f));
            float x2 = mSize/2 + (float)(mSize * Math.sin(r) * 0.5f);
            float y2 = mSize/2 + (float)(-mSize * Math.cos(r) * 0.5f);
            mGaugePaint.setAlpha(major ? 255 : 96);
            canvas.drawLine(x1, y1, x2, y2, mGaugePaint);
        }
        float sz = mSize - 0.75f;
        mGaugePaint.setAlpha(96);
        // Canvas -180..0 is top-angle -90..90, and canvas 0..90 is top-angle 90..180.
        canvas.drawArc(0.75f, 0.75f, sz, sz, -180, 180, false, mGaugePaint);
        mGaugePaint.setAlpha(255);
        canvas.drawArc(0.75f, 0.75f, sz, sz, 0, 90, false, mGaugePaint);

        Paint p = new Paint();
        p.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        p.setTextSize(12.f);
        p.setAntiAlias(true);
        p.setSubpixelText(true);
        p.setColor(Color.WHITE);
        p.setAlpha(192);

        Path path = new Path();
        String str = min + " - " + max;
        // Label width expressed as degrees of the bitmap's full circumference.
        float sw = 360f * p.measureText(str) / (3.1415927f * mSize);
        // Canvas angle 90 is 6 o'clock; the path starts sw + 5 degrees past it and sweeps
        // counterclockwise, so the label ends 5 degrees before the bottom, inside the gap after
        // the scale.
        path.arcTo(0.0f, 0.0f, mSize - 0.0f, mSize - 0.0f, 90.f + sw + 5, -90f, false);
        canvas.drawTextOnPath(str, path, 0.f, 0.f, p);
    }

    /**
     * data drives this class's own styles, while rawData goes to the base drawable, which paints
     * only in the DEFAULT fallback. Text and title are resolved once here with the current time,
     * and draw reuses those strings until the next call. Types other than short text, icon, small
     * image and ranged value keep the previous style and strings.
     */
    public void setComplicationData(ComplicationData data, ComplicationData rawData) {
        super.setComplicationData(rawData);
        complicationData = rawData;

        if (data != null) {
            String text;
            String text2 = null;

            if (data.getShortText() != null)
                text = data.getShortText().getText(mCtx, System.currentTimeMillis()).toString();
            else
                text = String.valueOf(data.getValue());

            if (data.getShortTitle() != null)
                text2 = data.getShortTitle().getText(mCtx, System.currentTimeMillis()).toString();

            // Recorded even when no bitmap is built; draw uses it to show plain text instead of
            // the base drawable when icons are hidden.
            mHasIcon = data.getIcon() != null;

            if (data.getType() == ComplicationData.TYPE_SHORT_TEXT) {
                mGaugePercent = null;
                mGaugeSteps = null;
                mGaugeIcon = null;
                mText = text;
                mText2 = text2;

                // A title occupies the second line, so the icon is tried only without one; the
                // bitmap exists only if a refresh was pending, otherwise the type stays DEFAULT.
                if (mHasIcon && text2 == null) {
                    createGaugeIcon(data, false, false);
                }

                mType = mGaugeIcon != null ? Type.ICON_TEXT : Type.DEFAULT;
            } else if (data.getType() == ComplicationData.TYPE_ICON || data.getType() == ComplicationData.TYPE_SMALL_IMAGE) {
                mGaugePercent = null;
                mGaugeSteps = null;
                mGaugeIcon = null;
                mText = text;
                mText2 = text2;
                createGaugeIcon(data, true, true);
                mType = mGaugeIcon != null ? Type.ICON : Type.DEFAULT;
            } else if (data.getType() == ComplicationData.TYPE_RANGED_VALUE) {
                float min = data.getMinValue();
                float max = data.getMaxValue();
                float value = data.getValue();

                // Ranges that start at 0 and end at 220 or less use the percent gauge; all others
                // use the range gauge.
                if (min == 0 && max <= 220) {
                    mType = Type.PERCENT;
                    if (mGaugePercent == null)
                        createGaugePercent();
                    if (value > max) value = max;
                    // Maps min..max onto -100..100 degrees: min 0, max 100 and value 75 give
                    // 75*200/100 - 100 = 50, where the bright arc begins. Values above max are
                    // capped.
                    mAnalogPointer.setAngle((value - min) * 200f / (max - min) - 100f);
                } else {
                    mType = Type.STEPS;
                    if (mGaugeSteps == null)
                        createGaugeSteps(data, (int) min, (int) max);
                    if (value > max) value = max;
                    // Maps onto -90..180 degrees: min 0, max 10000 and value 5000 give 135 - 90 =
                    // 45.
                    mAnalogPointer.setAngle((value - min) * 270f / (max - min) - 90f);
                }

                // mGaugeIcon is not cleared in this branch, so an earlier icon stays when no
                // refresh is pending.
                createGaugeIcon(data, false, true);

                mText = text;
                mText2 = text2;
            }
        } else {
            mGaugePercent = null;
            mGaugeSteps = null;
            mGaugeIcon = null;
            mText = null;
            mText2 = null;
            mHasIcon = false;
            mType = Type.DEFAULT;
        }
    }

    /**
     * Resets the shared paint's horizontal scale, then squeezes the text to fit 70% of the size.
     * With mSize 100 and a 90 px string, the ratio is 0.78 and the width becomes about 70. The
     * scale stays on the paint, so measuring must come right before the matching drawText.
     */
    private float adjustedTextWidth(String text, Paint paint) {
        paint.setTextScaleX(1.f);
        float stringWidth = paint.measureText(text);
        float ratio = (mSize * 0.7f) / stringWidth;
        if (ratio < 1.f) {
            paint.setTextScaleX(ratio);
            stringWidth = paint.measureText(text);
        }
        return stringWidth;
    }

    /**
     * Paints according to mType, then in ambient mode the dimming disc on top. Gauge styles show
     * face, icon and pointer only when interactive and keep just the centred value text in ambient
     * mode, where ICON draws only the ring.
     */
    public void draw(Canvas canvas, Calendar calendar) {
        // Full dimming would cover everything, so nothing is painted.
        if (mAmbient && mAmbientDimmed >= 255) return;

        if (mType == Type.DEFAULT) {
            if (mShowWeekday) {
                createWeekdayRing(calendar);
                if (mWeekdayRing != null) {
                    canvas.drawBitmap(mWeekdayRing, mCenterX - mWeekdayRing.getWidth() / 2f, mCenterY - mWeekdayRing.getHeight() / 2f, mAnalogPaint);
                }
            }

            if (mText != null && mText2 != null) {
                float textSize1 = mAnalogPaint.getTextSize();
                float textSize2 = mAnalogPaint2.getTextSize();
                // The value line is lifted by a fifth of the average text size and the title
                // baseline set one text size below centre; with 20 px text the baselines sit 4 px
                // above and 20 px below centre.
                float up = ((textSize1 + textSize2) / 2.0f) * 0.20f;
                float textWidth1 = adjustedTextWidth(mText, mAnalogPaint);
                float textWidth2 = adjustedTextWidth(mText2, mAnalogPaint2);

                canvas.drawText(mText, mCenterX-textWidth1/2, mCenterY-up, mAnalogPaint);
                canvas.drawText(mText2, mCenterX-textWidth2/2, mCenterY+textSize1, mAnalogPaint2);
            } else if (!mShowIcon && mHasIcon) {
                float textSize = mAnalogPaint.getTextSize();
                float textWidth = adjustedTextWidth(mText, mAnalogPaint);
                canvas.drawText(mText, mCenterX-textWidth/2, mCenterY+textSize/2, mAnalogPaint);
            } else {
                // The base drawable renders the remaining cases, including text without a title
                // and empty data.
                super.draw(canvas, calendar.getTimeInMillis());
            }
        } else if (mType == Type.ICON_TEXT) {
            if (mShowWeekday) {
                createWeekdayRing(calendar);
                if (mWeekdayRing != null) {
                    canvas.drawBitmap(mWeekdayRing, mCenterX - mWeekdayRing.getWidth() / 2f, mCenterY - mWeekdayRing.getHeight() / 2f, mAnalogPaint);
                }
            }
            float textSize = mAnalogPaint.getTextSize();
            float textWidth = adjustedTextWidth(mText, mAnalogPaint);
            // ICON_TEXT is set only together with the bitmap; its icon already sits mTextPosY
            // above centre, and the text baseline goes one text size plus 5% below centre.
            float iconHeight = mGaugeIcon.getHeight();
            float up = (textSize / 2.0f) * 0.10f;

            canvas.drawBitmap(mGaugeIcon, mCenterX - mGaugeIcon.getWidth() / 2.0f, mCenterY - iconHeight / 2.0f + up / 2.f, mAnalogPaint);
            canvas.drawText(mText, mCenterX-textWidth/2, mCenterY+textSize+up, mAnalogPaint);
        } else if (mType == Type.ICON) {
            if (mShowWeekday) {
                createWeekdayRing(calendar);
                if (mWeekdayRing != null) {
                    canvas.drawBitmap(mWeekdayRing, mCenterX - mWeekdayRing.getWidth() / 2f, mCenterY - mWeekdayRing.getHeight() / 2f, mAnalogPaint);
                }
            }
            if (!mAmbient && mGaugeIcon != null) {
                canvas.drawBitmap(mGaugeIcon, mCenterX - mGaugeIcon.getWidth() / 2.0f, mCenterY - mGaugeIcon.getHeight() / 2.0f, mAnalogPaint);
            }
        } else {
            // Gauge styles: the face and icon are full-size bitmaps centred on the complication.
            float textSize = mAnalogPaint.getTextSize();
            float textWidth = adjustedTextWidth(mText, mAnalogPaint);

            if (!mAmbient) {
                if (mGaugeIcon != null) {
                    canvas.drawBitmap(mGaugeIcon, mCenterX - mGaugeIcon.getWidth() / 2.0f, mCenterY - mGaugeIcon.getHeight() / 2.0f, mAnalogPaint);
                }

                if (mType == Type.PERCENT && mGaugePercent != null) {
                    canvas.drawBitmap(mGaugePercent, mCenterX - mGaugePercent.getWidth() / 2.0f, mCenterY - mGaugePercent.getHeight() / 2.0f, mAnalogPaint);
                } else if (mType == Type.STEPS && mGaugeSteps != null) {
                    canvas.drawBitmap(mGaugeSteps, mCenterX - mGaugeSteps.getWidth() / 2.0f, mCenterY - mGaugeSteps.getHeight() / 2.0f, mAnalogPaint);
                }

                if (mText != null) {
                    // Value text sits mTextPosY below centre, opposite the raised icon.
                    canvas.drawText(mText, mCenterX-textWidth/2, mCenterY+mTextPosY+textSize/2, mAnalogPaint);
                }

                // The pointer is drawn last, over face and text, at the angle set in
                // setComplicationData.
                mAnalogPointer.draw(canvas);
            } else {
                canvas.drawText(mText, mCenterX-textWidth/2, mCenterY+textSize/2, mAnalogPaint);
            }
        }

        // A black disc at mAmbientDimmed alpha over the whole circle dims everything drawn before
        // it.
        if (mAmbientDimmed > 0) {
            if (mAmbient) {
                canvas.drawCircle(mCenterX, mCenterY, mSize / 2, mDimmedPaint);
            }
        }
    }
}
