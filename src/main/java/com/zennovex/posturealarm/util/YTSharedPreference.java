/*
 * Reads and writes single values in the app's default SharedPreferences file, using Key constants
 * whose stored string names are the actual keys. Each put opens an editor, writes one entry and
 * commits it synchronously. Each get returns the stored value, or the given default when the key
 * is absent. The class holds no state; all persistence lives in the preferences file.
 */
package com.zennovex.posturealarm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class YTSharedPreference {
    public static void put(Context context, Key key, float value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        editor.putFloat(key.value, value);
        // commit() writes to disk on the calling thread and its boolean result is discarded, so a
        // failed write goes unnoticed here.
        editor.commit();
    }

    public static float get(Context context, Key key, float defValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // If this key was last stored with another type, such as an int through the int put,
        // getFloat throws ClassCastException rather than returning the default.
        return pref.getFloat(key.value, defValue);
    }

    public static void put(Context context, Key key, int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(key.value, value);
        editor.commit();
    }

    public static int get(Context context, Key key, int defValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(key.value, defValue);
    }

    public static void put(Context context, Key key, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(key.value, value);
        editor.commit();
    }

    public static String get(Context context, Key key, String defValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(key.value, defValue);
    }

    public static void put(Context context, Key key, Boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        // The Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
        editor.putBoolean(key.value, value);
        editor.commit();
    }

    public static boolean get(Context context, Key key, Boolean defValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(key.value, defValue);
    }

    /**
     * Each constant's string, not its name, is the stored key; changing a string leaves values
     * saved under the old one unreadable through this enum.
     */
    public enum Key {
        ALARM_SERVICE_IS_ON("ALARM_SERVICE_IS_ON"),
        ANGLE_SERVICE_IS_ON("ANGLE_SERVICE_IS_ON"),
        EYE_CARE_SERVICE_IS_ON("EYE_CARE_SERVICE_IS_ON"),

        ALARM_NOTIFICATION_SKIP("KEY_ALARM_NOTIFICATION_SKIP"),
        ALARM_SERVICE_MESSAGE("KEY_ALARM_SERVICE_MESSAGE"),

        SUNDAY("KEY_SUNDAY"),
        MONDAY("KEY_MONDAY"),
        TUESDAY("KEY_TUESDAY"),
        WEDNESDAY("KEY_WEDNESDAY"),
        THURSDAY("KEY_THURSDAY"),
        FRIDAY("KEY_FRIDAY"),
        SATURDAY("KEY_SATURDAY"),
        START_TIME("KEY_START_TIME"),
        END_TIME("KEY_END_TIME"),
        TIME_INTERVAL("KEY_TIME_INTERVAL"),
        VIBRATE_TIME("KEY_VIBRATE_TIME"),

        ANGLE_SERVICE_MESSAGE("KEY_ANGLE_SERVICE_MESSAGE"),
        MIN_ANGLE("KEY_MIN_ANGLE_0"),
        MAX_ANGLE("KEY_MAX_ANGLE_0"),
        HOLDING_TIME("KEY_HOLDING_TIME_0"),
        WAITING_TIME("KEY_WAITING_TIME_0"),

        BLINK_TIME_INTERVAL("KEY_BLINK_TIME_INTERVAL_0"),
        INSTALL_FIRST("KEY_INSTALL_FIRST_0");

        /**
         * Private, yet read directly by the outer class's methods, which Java allows for nested
         * types.
         */
        private String value;

        Key(String value) {
            this.value = value;
        }
    }
}
