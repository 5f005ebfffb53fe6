/*
 * Shows a fixed palette of colored circles and saves the color the user taps under a preference
 * key passed in the intent. onCreate takes the key from EXTRA_SHARED_PREF and the palette from
 * ConfigData.getColorOptionsDataSet. Each holder fills its circle with one color. On a tap, the
 * holder writes that color value, reports RESULT_OK and closes the activity. If the key is null or
 * empty, a tap only closes the screen without saving.
 */
package org.ralverex.wearchronograph.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.wearable.view.CircledImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.WearableRecyclerView;

import java.util.ArrayList;

import org.ralverex.wearchronograph.R;

public class ColorSelectionActivity extends Activity {

    /**
     * Has the same structure as the adapter in BitmapSelectionActivity, but its dataset holds ARGB
     * color ints instead of drawable ids.
     */
    public static class RecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final String mSharedPrefString;
        private final ArrayList<Integer> mColorOptionsDataSet;

        // Provide a suitable constructor (depends on the kind of dataset)
        private RecyclerViewAdapter(String sharedPrefString, ArrayList<Integer> colorSet) {
            mSharedPrefString = sharedPrefString;
            mColorOptionsDataSet = colorSet;

        }


        public class ColorViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            private final CircledImageView mColorCircleImageView;

            private ColorViewHolder(View view) {
                super(view);
                mColorCircleImageView =
                        view.findViewById(R.id.circle);
                view.setOnClickListener(this);
            }

            /**
             * The value is an ARGB color int from the dataset, used as the circle's fill color.
             */
            public void setColor(int color) {
                mColorCircleImageView.setCircleColor(color);
            }

            @Override // View.OnClickListener
            public void onClick(View view) {
                // The position is used only to look the color up again in the dataset.
                int position = getBindingAdapterPosition();
                Activity activity = (Activity) view.getContext();

                if (mSharedPrefString != null && !mSharedPrefString.isEmpty()) {
                    SharedPreferences.Editor sharedPreferencesEditor =
                            activity.getSharedPreferences(
                                    activity.getString(R.string.preference_file_key),
                                    Context.MODE_PRIVATE).edit();

                    // Stores the color value itself rather than the position. For white the saved
                    // int is 0xFFFFFFFF, which reads back as -1. Because the value is stored,
                    // reordering the palette never changes a choice that was already saved.
                    sharedPreferencesEditor.putInt(
                            mSharedPrefString, mColorOptionsDataSet.get(position));
                    sharedPreferencesEditor.apply();
                    // RESULT_OK is reported only when a key was present and the write was queued.
                    activity.setResult(RESULT_OK);
                }

                activity.finish();
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ColorViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.config_list_circle_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ColorViewHolder colorViewHolder =
                    (ColorViewHolder) holder;

            colorViewHolder.setColor(mColorOptionsDataSet.get(position));
        }

        @Override
        public int getItemCount() {
            return mColorOptionsDataSet.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_selection_config);


        // The dataset is always the fixed palette; this screen never reads EXTRA_SHARED_LIST.
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(
                getIntent().getStringExtra(ConfigData.EXTRA_SHARED_PREF),
                ConfigData.getColorOptionsDataSet());

        WearableRecyclerView view =
                findViewById(R.id.wearable_recycler_view);
        view.setEdgeItemsCenteringEnabled(true);
        view.setLayoutManager(new LinearLayoutManager(this));
        // Improve performance if you know that changes in content do not change the size of the
        // RecyclerView.
        view.setHasFixedSize(true);
        view.setAdapter(adapter);
    }
}
