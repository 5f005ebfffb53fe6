/*
 * Asks for two permissions as soon as it starts, then closes itself and removes its task once the
 * system answers, whatever the user chose.
 */
package org.ralverex.wearchronograph.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class PermissionActivity extends Activity {

    /**
     * This code is passed with the request, but neither callback checks it.
     */
    static final int PERMISSION_REQUEST_CODE = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<String> permissions = new ArrayList<>();

        permissions.add("com.google.android.wearable.permission.RECEIVE_COMPLICATION_DATA");
        permissions.add("android.permission.SCHEDULE_EXACT_ALARM");

        // The list is converted to an array because requestPermissions takes a String array.
        requestPermissions(permissions.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This path also closes the task, so any returned result ends the activity.
        finishAndRemoveTask();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        finishAndRemoveTask();
    }
}
