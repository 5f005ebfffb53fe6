/*
 * Shows a scrollable list of circular image choices and saves the index of the tapped one in the
 * app's shared preferences. onCreate reads two intent extras: the preference key to write, and a
 * space-separated list of drawable ids that convertStringToArrayList turns into the adapter's
 * dataset. Each row's holder draws one drawable. When a row is tapped, the holder writes that
 * row's position, marks the result OK and closes the activity. If the key is null or empty, a tap
 * only closes the screen.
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

public class BitmapSelectionActivity extends Activity {

    /**
     * Holds the preference key and the drawable ids to show. Every holder reads the key from this
     * enclosing adapter instance, which is why ImageViewHolder is an inner class.
     */
    public static class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final String mSharedPrefString;
        private final ArrayList<Integer> mImageOptionsDataSet;

        // Provide a suitable constructor (depends on the kind of dataset)
        private RecyclerViewAdapter(String sharedPrefString, ArrayList<Integer> imageOptionsDataSet) {
            mSharedPrefString = sharedPrefString;
            mImageOptionsDataSet = imageOptionsDataSet;
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            private final CircledImageView mCircleImageView;

            private ImageViewHolder(View view) {
                super(view);
                mCircleImageView = view.findViewById(R.id.circle);
                view.setOnClickListener(this);
            }

            private void setBg(int resource) {
                mCircleImageView.setImageResource(resource);
            }

            @Override
            public void onClick(View view) {
                // This is the position in the adapter's list, which is the list after zeros were
                // filtered out. So with the input "5 0 7 ", tapping the drawable 7 stores 1, not
                // 2.
                int position = getBindingAdapterPosition();
                // The cast holds because rows are inflated from the parent's context, and that
                // context is this activity.
                Activity activity = (Activity) view.getContext();

                if (mSharedPrefString != null && !mSharedPrefString.isEmpty()) {
                    SharedPreferences.Editor sharedPreferencesEditor =
                            activity.getSharedPreferences(
                                    activity.getString(R.string.preference_file_key),
                                    Context.MODE_PRIVATE).edit();

                    // The row position is stored, not the drawable id. A reader such as
                    // ConfigData.getBgRes maps the position back and falls back to entry 0 when it
                    // is out of range.
                    sharedPreferencesEditor.putInt(mSharedPrefString, position);
                    sharedPreferencesEditor.apply();
                    // This is set before finish so the caller receives RESULT_OK. When there is no
                    // key, nothing is set and the caller gets the default cancelled result.
                    activity.setResult(RESULT_OK);
                }

                activity.finish();
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerViewAdapter.ImageViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.config_list_circle_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RecyclerViewAdapter.ImageViewHolder imageViewHolder =
                    (RecyclerViewAdapter.ImageViewHolder) holder;

            imageViewHolder.setBg(
                    mImageOptionsDataSet.get(position));
        }

        @Override
        public int getItemCount() {
            return mImageOptionsDataSet.size();
        }
    }

    /**
     * Writes each value followed by one space, so [5, 7] becomes "5 7 ". The trailing space does
     * no harm, because String.split drops trailing empty strings.
     */
    public static String convertArrayListToString(ArrayList<Integer> list){
        StringBuilder stringBuilder = new StringBuilder();

        for(Integer integer : list){
            stringBuilder.append(integer).append(" ");
        }

        return stringBuilder.toString();
    }

    /**
     * Reverses convertArrayListToString, except that zero values are dropped. For example, "5 0 7
     * " yields [5, 7], and every entry after a dropped zero moves one position left.
     */
    public static ArrayList<Integer> convertStringToArrayList(String string){
        String[] values = string.split(" ");
        ArrayList<Integer> list = new ArrayList<>();

        for(String s : values){
            // skip 0 as it is wrong element
            if(Integer.parseInt(s) != 0) {
                list.add(Integer.valueOf(s));
            }
        }
        return list;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bitmap_selection);

        RecyclerViewAdapter adapter = new RecyclerViewAdapter(
                getIntent().getStringExtra(ConfigData.EXTRA_SHARED_PREF),
                convertStringToArrayList(getIntent().getStringExtra(ConfigData.EXTRA_SHARED_LIST)));

        WearableRecyclerView view =
                findViewById(R.id.wearable_recycler_view);
        // Lets the first and last rows scroll to the centre of a round screen.
        view.setEdgeItemsCenteringEnabled(true);
        view.setLayoutManager(new LinearLayoutManager(this));
        // Improve performance if you know that changes in content do not change the size of the
        // RecyclerView.
        view.setHasFixedSize(true);
        view.setAdapter(adapter);

    }
}
