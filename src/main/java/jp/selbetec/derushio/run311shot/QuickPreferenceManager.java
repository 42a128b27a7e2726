/*
 * Stores and reads string values by key in the app's default SharedPreferences, fetching that
 * shared instance anew on each call.
 */
package jp.selbetec.derushio.run311shot;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes single string values in the app's shared preferences.
 */
public class QuickPreferenceManager {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * True once any value has been stored under the key, even an empty string.
     */
    public static boolean isCheck(Context context, String key) {
        return getPreferences(context).contains(key);
    }

    public static String getString(Context context, String key) {
        // An absent key reads as an empty string.
        return getPreferences(context).getString(key, "");
    }

    public static void setData(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        getPreferences(context).edit().putString(key, value).apply();
    }

    private QuickPreferenceManager() {

    }
}
