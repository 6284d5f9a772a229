/*
 * Process-wide singleton that keeps the Firebase device token in the "Settings" shared
 * preferences, the same file the tax watcher reads sales_tax from. getInstance must run first; the
 * context from its first call is kept for every later read and write.
 */
package com.melleria.numr.Fcm;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {

    private static final String TAG_TOKEN = "tagtoken";
    private static final String TAG_TOKEN2 = "tagtoken1";

    private static final String SHARED_PREF_NAME = "Settings";

    private static SharedPrefManager mInstance;
    private static Context mCtx;


    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    /**
     * apply writes in the background, so the returned true says nothing about whether the write
     * finished.
     */
    public boolean saveDeviceToken(String token) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        sharedPreferences.getString(TAG_TOKEN, "");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_TOKEN, token);
        editor.apply();
        return true;
    }

    /**
     * Returns null until a token has been saved.
     */
    public String getDeviceToken() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_TOKEN, null);
    }

}
