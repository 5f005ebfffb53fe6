/*
 * Draws an analog watch face in three layers: a background bitmap, a tinted index bitmap, and
 * hour, minute and second hands, each handled by a PointerDrawer. setGeometry stores the size, and
 * the image setters decode and scale their resources to that size. Until a positive size is known,
 * the loaders do nothing. Ambient mode blacks out the background, dims the index and hides the
 * second hand. Unless colours are kept in ambient, it also drops the index tint and turns the hour
 * and minute hands white. A frame is built by calling drawBackground, drawIndex and then draw.
 */
package org.ralverex.wearchronograph.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import java.util.Calendar;

public class ChronographDrawer {
    private final Paint mPaint;
    private final Paint mPaintIndex;
    private final Context mCtx;

    private final PointerDrawer mHourPointer;
    private final PointerDrawer mMinutePointer;
    private final PointerDrawer mSecondPointer;

    private float mSize = 0;

    private Bitmap mBackgroundBitmap;
    private Bitmap mIndexBitmap;
    private float mBackgroundX = 0;
    private float mBackgroundY = 0;
    private int mBackgroundRes = 0;
    private int mIndexRes = 0;
    private ColorFilter mIndexColorFilter = null;
    private int mPointerColor = Color.WHITE;

    private boolean mAmbient = false;
    private boolean mColorsInAmbient = false;

    public ChronographDrawer(Context ctx){
        mCtx = ctx;

        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);

        mPaintIndex = new Paint();
        mPaintIndex.setColor(Color.BLACK);

        mHourPointer = new PointerDrawer();
        mMinutePointer = new PointerDrawer();
        mSecondPointer = new PointerDrawer();
    }

    /**
     * With mSize still 0 this leaves the current bitmap unchanged. A resource id of 0 clears the
     * bitmap. Any other id is decoded and scaled to a square of mSize pixels.
     */
    private void loadBackgroundImage(){
        if (mSize > 0) {
            if (mBackgroundRes != 0) {
                Bitmap orig = BitmapFactory.decodeResource(mCtx.getResources(), mBackgroundRes);
                mBackgroundBitmap = Bitmap.createScaledBitmap(orig, (int) mSize, (int) mSize, true);
            } else {
                mBackgroundBitmap = null;
            }
        }
    }

    public void setBackgroundRes(int resId){
        // This reloads when the id changes or no bitmap exists yet. Calling it again with the same
        // id after setGeometry therefore loads an image that an earlier zero-size call skipped.
        if(mBackgroundRes != resId || mBackgroundBitmap == null) {
            mBackgroundRes = resId;
            loadBackgroundImage();
        }
    }

    private void loadIndexImage(){
        if (mSize > 0) {
            if (mIndexRes != 0) {
                Bitmap orig = BitmapFactory.decodeResource(mCtx.getResources(), mIndexRes);
                mIndexBitmap = Bitmap.createScaledBitmap(orig, (int) mSize, (int) mSize, true);
            } else {
                mIndexBitmap = null;
            }
        }
    }

    public void setIndexRes(int resId){
        if(mIndexRes != resId || mIndexBitmap == null) {
            mIndexRes = resId;
            loadIndexImage();
        }
    }

    public void setColorSeconds(int col) {
        mSecondPointer.setColor(col);
    }

    public void setColorHands(int col) {
        // The colour is kept here so that leaving ambient mode can restore it on the hour and
        // minute hands.
        mPointerColor = col;
        mHourPointer.setColor(col);
        mMinutePointer.setColor(mPointerColor);
    }

    public void setColorIndex(int col) {
        // MULTIPLY scales each pixel by the colour, so white areas of the index take the tint and
        // black areas stay black. The filter is stored so that setInAmbientMode can put it back.
        mIndexColorFilter = new PorterDuffColorFilter(col, PorterDuff.Mode.MULTIPLY);
        mPaintIndex.setColorFilter(mIndexColorFilter);
    }

    public void setHandType(int type) {
        mHourPointer.setType(type);
        mMinutePointer.setType(type);
    }

    public void setColorsInAmbient(boolean value) {
        mColorsInAmbient = value;
    }


    public void setGeometry(float sz, float rectSize){
        mSize = sz;
        float centerX = sz/2;
        float centerY = sz/2;

        // Because centerX is sz/2, this always evaluates to 0.
        mBackgroundX = sz/2 - centerX;
        // On a taller canvas the face is centred vertically. For example, sz 320 and rectSize 400
        // give 200 - 160 = 40.
        mBackgroundY = (rectSize < sz) ? 0 : rectSize/2 - centerY;

        // Hand lengths scale with the face size. For example, sz 400 gives 112 for the hour hand,
        // 152 for the minute hand and 176 for the second hand.
        mHourPointer.setGeometry(centerX, centerY, 0.28f * mSize, 0, 7, 1);
        mMinutePointer.setGeometry(centerX, centerY, 0.38f * mSize, 0, 5, 2);
        mSecondPointer.setGeometry(centerX, centerY, 0.44f * mSize, 0.08f * mSize, 2.5f, 3);
    }

    public void setInAmbientMode(boolean val){
        mAmbient = val;
        // Only the hour and minute hands are recoloured, because the second hand is not drawn in
        // ambient mode.
        if (mAmbient && !mColorsInAmbient) {
            mPaintIndex.setColorFilter(null);
            mHourPointer.setColor(Color.WHITE);
            mMinutePointer.setColor(Color.WHITE);
        } else {
            mPaintIndex.setColorFilter(mIndexColorFilter);
            mHourPointer.setColor(mPointerColor);
            mMinutePointer.setColor(mPointerColor);
        }
    }

    public void drawBackground(Canvas canvas) {
        if (mAmbient || mBackgroundBitmap == null) {
            canvas.drawColor(Color.BLACK);
        } else {
            mPaint.setAlpha(255);
            canvas.drawBitmap(mBackgroundBitmap, mBackgroundX, mBackgroundY, mPaint);
        }
    }

    public void drawIndex(Canvas canvas) {
        if (mIndexBitmap != null) {
            // In ambient mode an alpha of 96 dims the index.
            mPaintIndex.setAlpha(mAmbient ? 96 : 255);
            canvas.drawBitmap(mIndexBitmap, mBackgroundX, mBackgroundY, mPaintIndex);
        }
    }

    public void draw(Canvas canvas, Calendar calendar, boolean smoothSeconds){

        // With smoothSeconds set, 12 s and 500 ms give 12.5, so the second hand sweeps instead of
        // ticking.
        float seconds =
                (calendar.get(Calendar.SECOND) + ((smoothSeconds) ? calendar.get(Calendar.MILLISECOND)/1000f : 0));

        float secAngle = seconds * 6f;

        // The minute hand moves 6° per minute plus 0.1° per second, and the hour hand 30° per hour
        // plus 0.5° per minute. At 3:20:30 this gives 123° and 100°; Calendar.HOUR runs from 0 to
        // 11.
        float minAngle = calendar.get(Calendar.MINUTE) * 6f + seconds/10f;
        float hrAngle = calendar.get(Calendar.HOUR)* 30 + calendar.get(Calendar.MINUTE)/2f;

        mHourPointer.setAngle(hrAngle);
        mMinutePointer.setAngle(minAngle);
        mSecondPointer.setAngle(secAngle);

        // The second hand is drawn last, so it lies on top of the other hands.
        mHourPointer.draw(canvas);
        mMinutePointer.draw(canvas);
        if (!mAmbient)
            mSecondPointer.draw(canvas);
    }

}
