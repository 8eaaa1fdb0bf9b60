/*
 * Static helpers reading and writing one private SharedPreferences file named by prefsName; both
 * methods lock on the class, so calls from different threads run one at a time.
 */
package com.garnolia.biz;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    public static String prefsName = "miyucun";
    public static synchronized int getPrefInt(Context context, String prefName) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing key reads as 0.
        return sp.getInt(prefName, 0);
    }

    public static synchronized void putPref(Context context, String prefKey, Object objValue) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Only String and Integer values are stored; any other type, including null, is ignored,
        // and commit() writes synchronously before returning.
        if (objValue instanceof String) {
            String value = (String) objValue;
            sp.edit().putString(prefKey, value).commit();
        } else if (objValue instanceof Integer) {
            Integer value = (Integer) objValue;
            sp.edit().putInt(prefKey, value).commit();
        }
    }
}
