/*
 * Tests the ring and complication drawers by recording what they draw rather than reading pixels.
 * canvas() clears mSweeps and returns a canvas that records each arc's sweep, so every draw is
 * checked from its first arc. The pointer test instead reads the first drawn line from
 * Robolectric's legacy canvas shadow and turns it into an angle.
 */
package org.ralverex.wearchronograph.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class DrawersTest {
    private final List<Float> mSweeps = new ArrayList<>();

    /** A canvas that keeps the sweep of each arc drawn on it. */
    private Canvas canvas() {
        mSweeps.clear();
        // The override does not call super, so arcs are recorded but never painted; other drawing
        // still reaches the bitmap.
        return new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(float left, float top, float right, float bottom, float startAngle,
                    float sweepAngle, boolean useCenter, Paint paint) {
                mSweeps.add(sweepAngle);
            }
        };
    }

    /** ProgressRingDrawer shows only ranged values, as a share of its 300 degrees kept within 0 and 1. */
    @Test
    public void progressRingNormalisesRangedValues() {
        ProgressRingDrawer ring = new ProgressRingDrawer();
        ring.setGeometry(200, 200, 400);
        // Each case is value, min, max and expected sweep. 50 of 0..200 is a quarter of 300, so
        // 75. -5 and 250 clamp to 0 and 300. min equal to max gives 0. 30 of 10..50 is half, so
        // 150.
        float[][] cases = {{50, 0, 200, 75}, {-5, 0, 200, 0}, {250, 0, 200, 300}, {7, 7, 7, 0}, {30, 10, 50, 150}};
        for (float[] c : cases) {
            ring.setComplicationData(new ComplicationData.Builder(ComplicationData.TYPE_RANGED_VALUE)
                    .setValue(c[0]).setMinValue(c[1]).setMaxValue(c[2]).build());
            ring.draw(canvas());
            assertEquals(c[3], mSweeps.get(0), 0.01);
        }
        ring.setComplicationData(new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT).build());
        ring.draw(canvas());
        // Non-ranged data draws no arc at all.
        assertTrue(mSweeps.isEmpty());
    }

    /** ComplicationDrawer: a percent gauge for 0 up to 220 at most, a steps gauge else; values over the top are held. */
    @Test
    public void complicationDrawerChoosesItsGaugeByRange() {
        ComplicationDrawer drawer = new ComplicationDrawer(RuntimeEnvironment.getApplication());
        drawer.setGeometry(200, 200, 100);
        // value, min, max, pointer angle: percent runs -100..100 degrees, steps -90..180
        float[][] cases = {{110, 0, 220, 0}, {221, 0, 221, 180}, {60, 10, 110, 45}, {150, 0, 100, 100}};
        for (float[] c : cases) {
            ComplicationData data = new ComplicationData.Builder(ComplicationData.TYPE_RANGED_VALUE)
                    .setValue(c[0]).setMinValue(c[1]).setMaxValue(c[2])
                    .setShortText(ComplicationText.plainText("x")).build();
            drawer.setComplicationData(data, data);
            Canvas canvas = canvas();
            drawer.draw(canvas, Calendar.getInstance());
            // The cast holds only in legacy graphics mode; the first line drawn is taken as the
            // pointer.
            ShadowCanvas.LinePaintHistoryEvent pointer = ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnLine(0);
            // atan2(dx, -dy) measures clockwise from 12 o'clock, with y growing downward: a
            // pointer straight up gives 0, one pointing right gives 90.
            assertEquals(c[3], Math.toDegrees(Math.atan2(pointer.stopX - pointer.startX, pointer.startY - pointer.stopY)), 0.1);
        }
    }
}
