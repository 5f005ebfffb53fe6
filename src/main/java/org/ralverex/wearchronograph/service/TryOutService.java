/*
 * Registers this device and app with a remote endpoint once per init call. init reads the secure
 * Android id and the package name, then starts an AsyncTask that POSTs them as JSON. The task
 * reads the JSON reply on the background thread and logs its started and purchase fields if they
 * are present.
 */
package org.ralverex.wearchronograph.service;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TryOutService {
    protected final String TAG = "TryOutService";

    private Context mCtx;

    /**
     * A start time equal to this value is left out of the request body.
     */
    protected final long NOT_STARTED = 0;
    static final String jsonID = "id";

    protected String mID = null;
    static final String jsonPackage = "package";

    protected String mPackage = null;
    static final String jsonPurchase = "purchase";

    protected String mPurchase = null;
    static final String jsonStarted = "started";

    protected long mStarted = 0;

    private Listener mListener;
    public interface Listener {
        void onTryOutUpdated();
    }

    public void init(Context ctx, Listener listener) {
        mCtx = ctx;
        mListener = listener;
        mID = Settings.Secure.getString(mCtx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Dots become underscores. For example, "org.ralverex.wearchronograph" is sent as
        // "org_ralverex_wearchronograph".
        mPackage = ctx.getPackageName().replace('.', '_');

        new DatabaseRequest(this).execute();
    }

    /**
     * The request body is built in the constructor, on the caller's thread, from the service's
     * state at that moment. Only the network work runs in doInBackground.
     */
    static class DatabaseRequest extends AsyncTask<Void, Void, Void> {
        String mUrl;
        JSONObject mData;
        TryOutService service;

        DatabaseRequest(TryOutService s) {
            service = s;
            mUrl = "https://apps.example/appspace/tryout/register.php";
            mData = new JSONObject();
            try {
                mData.put(jsonID, s.mID);
                mData.put(jsonPackage, s.mPackage);
                // started and purchase are added only when they are set, so the body can carry
                // just id and package.
                if (s.mStarted != s.NOT_STARTED) {
                    mData.put(jsonStarted, s.mStarted);
                }
                if (s.mPurchase != null) {
                    mData.put(jsonPurchase, s.mPurchase);
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpsURLConnection urlConnection = (HttpsURLConnection) (new URL(mUrl).openConnection());
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();

                DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
                // writeBytes keeps only the low byte of each character, so the body is sent as
                // single-byte text.
                dataOutputStream.writeBytes(mData.toString());
                dataOutputStream.flush();
                dataOutputStream.close();

                StringBuilder result = new StringBuilder();
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                try {
                    String inputStr;
                    // Lines are joined without separators before the reply is parsed as one JSON
                    // object.
                    while ((inputStr = streamReader.readLine()) != null)
                        result.append(inputStr);
                } catch (IOException e) {
                }
                Log.e(service.TAG, "response: " + result.toString());
                JSONObject jsonObject = new JSONObject(result.toString());

                if (jsonObject.has(jsonStarted)) {
                    long started = jsonObject.getLong(jsonStarted);
                    Log.e(service.TAG, "started: " + started);
                }
                if (jsonObject.has(jsonPurchase)) {
                    String purchased = jsonObject.getString(jsonPurchase);
                    Log.e(service.TAG, "purchased: " + purchased);
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
