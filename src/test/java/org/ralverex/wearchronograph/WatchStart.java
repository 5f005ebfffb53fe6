/*
 * Runs the watch face and the settings screen under Robolectric and saves what they draw as PNGs
 * under target. face sets the shadowed battery level, binds three providers to slots 4, 3 and 1,
 * and writes one interactive and one ambient frame, each after an explicit invalidate. settings
 * walks every list row, printing its holder type and texts, then scrolls back to the top and draws
 * the whole window.
 */
package org.ralverex.wearchronograph;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.wearable.complications.ComplicationData;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralverex.wearchronograph.complication.ComplicationBattery;
import org.ralverex.wearchronograph.complication.ComplicationHR;
import org.ralverex.wearchronograph.complication.ComplicationTime;
import org.ralverex.wearchronograph.config.ConfigActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: it runs the face and the settings as the watch does and writes what they
 * show to target/face.png, target/face-ambient.png and target/settings.png.
 * mvn test -Dtest=WatchStart#face (or #settings); real pixels need -Drobolectric.graphicsMode=NATIVE.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchStart {

    @Test
    public void face() throws IOException {
        Watch watch = new Watch(454, true);
        watch.show(true);
        // Set on the shadow before any provider is bound, so a provider that reads the capacity
        // when bound sees 76.
        shadowOf(watch.mFace.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 76);
        watch.bind(Robolectric.setupService(ComplicationBattery.class), 4, ComplicationData.TYPE_RANGED_VALUE);
        watch.bind(Robolectric.setupService(ComplicationHR.class), 3, ComplicationData.TYPE_RANGED_VALUE);
        watch.bind(Robolectric.setupService(ComplicationTime.class), 1, ComplicationData.TYPE_SHORT_TEXT);
        watch.mEngine.invalidate();
        System.out.println("interactive frame, texts: " + watch.mTexts);
        write(watch.mBitmap, "target/face.png");
        watch.mEngine.onAmbientModeChanged(true);
        watch.mEngine.invalidate();
        System.out.println("ambient frame, texts: " + watch.mTexts);
        write(watch.mBitmap, "target/face-ambient.png");
    }

    @Test
    public void settings() throws IOException {
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // Lets work posted to the main thread during setup run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.wearable_recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is scrolled into view and the looper idled first, since
            // findViewHolderForAdapterPosition gives null for a row that is not laid out.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            System.out.println("row " + i + ": " + holder.getClass().getSimpleName() + " " + texts(holder.itemView));
        }
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; Bitmap.createBitmap throws if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        write(bitmap, "target/settings.png");
    }

    /**
     * Collects a view tree's texts depth first. A TextView, Switch included, gives its text in
     * quotes and its children are not visited. A group joins its children's results with spaces.
     * Anything else gives an empty string, so an empty child can leave a double space inside,
     * since only the ends are trimmed.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return "'" + ((TextView) view).getText() + "'";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return texts.toString().trim();
    }

    private static void write(Bitmap bitmap, String path) throws IOException {
        // The stream closes even if compress throws; a missing target folder makes
        // FileOutputStream throw.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + path);
    }
}
