/*
 * Draws one watch hand (pointer) rotated about a center point on an Android Canvas, in one of five
 * styles chosen by an integer type. setGeometry must be called before draw because it fixes the
 * center, the lengths and the stroke and shadow widths on the paints. setAngle and setType only
 * store state that draw reads. draw computes the hand's end points from the angle and paints
 * shadowed shapes first, then shadowless copies over them, then a small black dot at the center.
 */
package org.ralverex.wearchronograph.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class PointerDrawer {
    /**
     * Angle in radians. Zero points straight up, and positive values turn clockwise on screen
     * because x grows with sin and y shrinks with cos.
     */
    private double mAngle = 0;
    private float mCenterX, mCenterY;
    /**
     * mSize is the distance from the center to the tip. mSize2 is the length of the tail that
     * sticks out past the center on the opposite side.
     */
    private float mSize, mSize2;

    private final Paint mPaintBody;
    private final Paint mPaintBodyBold;
    private final Paint mPaintBodyLine;
    /**
     * Has no shadow layer. It repaints the hub, and in some styles the stem, on top of the
     * shadowed shapes so their shadows don't fall across them.
     */
    private final Paint mPaintNoShadow;
    private final Paint mPaintBlack;
    private float mStrokeSize, mStrokeSizeBold;
    /**
     * The style codes run 0 to 4 in declaration order. setType accepts any int, and a value
     * outside this range makes draw paint only the center dot.
     */
    final int TYPE_NORMAL = 0;
    final int TYPE_FILLED = TYPE_NORMAL + 1;
    final int TYPE_RECT =  TYPE_FILLED + 1;
    final int TYPE_ROUND = TYPE_RECT + 1;
    final int TYPE_BOLD = TYPE_ROUND + 1;

    private  int mType = TYPE_NORMAL;

    PointerDrawer() {
        mPaintBody = new Paint();
        mPaintBody.setColor(Color.WHITE);
        mPaintBody.setAntiAlias(true);
        mPaintBody.setStrokeCap(Paint.Cap.SQUARE);
        mPaintBodyBold = new Paint();
        mPaintBodyBold.setColor(Color.WHITE);
        mPaintBodyBold.setAntiAlias(true);
        mPaintBodyBold.setStrokeCap(Paint.Cap.ROUND);

        mPaintBodyLine = new Paint();
        mPaintBodyLine.setColor(Color.WHITE);
        mPaintBodyLine.setAntiAlias(true);
        mPaintBodyLine.setStrokeCap(Paint.Cap.ROUND);
        mPaintBodyLine.setStrokeWidth(2.5f);
        mPaintBodyLine.setStyle(Paint.Style.STROKE);

        mPaintNoShadow = new Paint();
        mPaintNoShadow.setColor(Color.WHITE);
        mPaintNoShadow.setAntiAlias(true);

        mPaintBlack = new Paint();
        mPaintBlack.setColor(Color.BLACK);
        mPaintBlack.setAntiAlias(true);
    }

    /**
     * The bold stroke is always twice sw. Example: with shadow 4, the shadow blur radius is 2 + 4
     * * 0.5 = 4 and the shadow is offset 4 px straight down.
     */
    void setGeometry(float cx, float cy, float size, float size2, float sw, float shadow) {
        mCenterX = cx;
        mCenterY = cy;
        mSize = size;
        mSize2 = size2;

        mStrokeSize = sw;
        mStrokeSizeBold = mStrokeSize * 2.0f;
        mPaintBody.setStrokeWidth(mStrokeSize);
        mPaintBodyBold.setStrokeWidth(mStrokeSizeBold);
        mPaintBody.setShadowLayer(2 + shadow * 0.5f, 0, shadow, Color.BLACK);
        mPaintBodyLine.setShadowLayer(2 + shadow * 0.5f, 0, shadow, Color.BLACK);
        mPaintNoShadow.setStrokeWidth(mStrokeSize);
    }

    public void setColor(int color) {
        mPaintBody.setColor(color);
        mPaintBodyBold.setColor(color);
        mPaintBodyLine.setColor(color);
        mPaintNoShadow.setColor(color);
    }

    public void setType(int type) {
        mType = type;
    }

    void setAngle(float angle) {
        // Converts degrees to radians once, so draw doesn't convert on every frame. For example,
        // 90 gives PI/2.
        mAngle = angle * Math.PI / 180.0;
    }

    void draw(Canvas canvas) {
        // (x, y) is the tail end and (xx, yy) is the tip. For example, at 90 degrees sin is 1 and
        // cos is 0, so the tip is at (cx + mSize, cy) and the tail is at (cx - mSize2, cy).
        float x = mCenterX - (float) (Math.sin(mAngle) * mSize2);
        float y = mCenterY + (float) (Math.cos(mAngle) * mSize2);
        float xx = mCenterX + (float) (Math.sin(mAngle) * mSize);
        float yy = mCenterY - (float) (Math.cos(mAngle) * mSize);

        if (mType == TYPE_NORMAL) {
            // The shadowed hub is drawn before the line and the shadowless hub after it, so the
            // line's shadow is covered where it crosses the hub.
            canvas.drawCircle(mCenterX, mCenterY, mStrokeSize * 1.6f, mPaintBody);
            canvas.drawLine(x, y, xx, yy, mPaintBody);
            canvas.drawCircle(mCenterX, mCenterY, mStrokeSize * 1.6f, mPaintNoShadow);
        } else if (mType == TYPE_FILLED) {
            float bx = mCenterX + (float) (Math.sin(mAngle) * mSize * 0.4);
            float by = mCenterY - (float) (Math.cos(mAngle) * mSize * 0.4);
            float bxx = mCenterX + (float) (Math.sin(mAngle) * mSize * 0.9);
            float byy = mCenterY - (float) (Math.cos(mAngle) * mSize * 0.9);
            canvas.drawCircle(mCenterX, mCenterY, mStrokeSize * 1.6f, mPaintBody);
            canvas.drawLine(x, y, xx, yy, mPaintBody);
            // Set here on each draw because the final center dot reuses mPaintBlack with its
            // default fill style.
            mPaintBlack.setStrokeWidth(mStrokeSize/2.0f);
            // A thin black inset runs from 40% to 90% of the tip length, which gives the hand a
            // hollow look.
            canvas.drawLine(bx, by, bxx, byy, mPaintBlack);
            canvas.drawCircle(mCenterX, mCenterY, mStrokeSize * 1.6f, mPaintNoShadow);
        } else if (mType == TYPE_RECT) {
            float sx = mStrokeSize * 0.75f;
            // The base of the triangle sits half a stroke beyond the end of the stem, which stops
            // at 20% of mSize.
            float lx = mCenterX + (float) (Math.sin(mAngle) * (mSize * 0.2 + mStrokeSize / 2.0f));
            float ly = mCenterY - (float) (Math.cos(mAngle) * (mSize * 0.2  + mStrokeSize / 2.0f));
            float rx = mCenterX + (float) (Math.sin(mAngle) * (mSize * 0.2));
            float ry = mCenterY - (float) (Math.cos(mAngle) * (mSize * 0.2));

            float dx = (float) (Math.sin(mAngle) * sx);
            float dy = (float) (Math.cos(mAngle) * sx);
            Path path = new Path();
            // (-dy, -dx) and (+dy, +dx) are offsets perpendicular to the hand's direction. This
            // makes the triangle's base 1.5 strokes wide, and the triangle is outlined with
            // mPaintBodyLine.
            path.moveTo(lx - dy, ly - dx);
            path.lineTo(lx + dy, ly + dx);
            path.lineTo(xx, yy);
            path.close();

            canvas.drawCircle(mCenterX, mCenterY, mStrokeSize * 1.6f, mPaintBody);
            canvas.drawLine(x, y, rx, ry, mPaintBody);
            canvas.drawPath(path, mPaintBodyLine);
            canvas.drawCircle(mCenterX, mCenterY, mStrokeSize * 1.6f, mPaintNoShadow);
            canvas.drawLine(x, y, rx, ry, mPaintNoShadow);
        } else if (mType == TYPE_ROUND) {
            float sx = mStrokeSize * 0.75f;
            float lx = mCenterX + (float) (Math.sin(mAngle) * (mSize * 0.2));
            float ly = mCenterY - (float) (Math.cos(mAngle) * (mSize * 0.2));
            float rx = mCenterX + (float) (Math.sin(mAngle) * (mSize * 0.2 + mStrokeSize));
            float ry = mCenterY - (float) (Math.cos(mAngle) * (mSize * 0.2 + mStrokeSize));
            // The far arc's center is pulled in by its radius sx, so the rounded end reaches
            // exactly mSize.
            float aax = mCenterX + (float) (Math.sin(mAngle) * (mSize - sx));
            float aay = mCenterY - (float) (Math.cos(mAngle) * (mSize - sx));

            float dx = (float) (Math.sin(mAngle) * sx);
            float dy = (float) (Math.cos(mAngle) * sx);
            // arcTo takes degrees measured clockwise from +x. At angle 0 the near arc starts at
            // the right side and sweeps through the bottom, and the far arc starts at the left and
            // sweeps through the top, so the two arcs and two lines outline a capsule.
            float rot = (float) (mAngle * 180.0 / Math.PI);
            Path path = new Path();
            path.moveTo(rx + dy, ry + dx);
            path.arcTo(rx - sx, ry - sx, rx + sx, ry + sx, rot , 180, true);
            path.lineTo(aax - dy, aay - dx);
            path.arcTo(aax - sx, aay - sx, aax + sx, aay + sx, rot + 180, 180, true);
            path.lineTo(rx + dy, ry + dx);

            canvas.drawCircle(mCenterX, mCenterY, mStrokeSize * 1.6f, mPaintBody);
            canvas.drawLine(x, y, lx, ly, mPaintBody);
            canvas.drawPath(path, mPaintBodyLine);
            canvas.drawCircle(mCenterX, mCenterY, mStrokeSize * 1.6f, mPaintNoShadow);
            canvas.drawLine(x, y, lx, ly, mPaintNoShadow);
        } else if (mType == TYPE_BOLD) {
            // The bold hub is slightly larger (1.8 against 1.6 strokes) and the line uses the
            // round-capped paint at double width.
            canvas.drawCircle(mCenterX, mCenterY, mStrokeSize * 1.8f, mPaintBody);
            canvas.drawLine(x, y, xx, yy, mPaintBodyBold);
            canvas.drawCircle(mCenterX, mCenterY, mStrokeSize * 1.6f, mPaintNoShadow);
        }
        // A 1 px black dot marks the pivot in every style.
        canvas.drawCircle(mCenterX, mCenterY, 1f, mPaintBlack);
    }
}
