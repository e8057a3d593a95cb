/*
 * Holds one shared preferences file and its editor in static fields for the whole process. init
 * must run before putValue, getValue or getPreferences, since they all read those fields. Values
 * are stored and read by a type string, and putValue commits each write synchronously.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPreferences {
    static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    static int mode = Context.MODE_PRIVATE;
    public static void init(Context context) {
        preferences = context.getSharedPreferences("UserData", mode);
        editor = preferences.edit();
        editor.apply();

        // Reset the auto-start flag once the trigger is more than 15 days old
        long time = (System.currentTimeMillis() - AppPrefs.getPreferences().getLong("AUTOSTART_TRIGGER_TIME", System.currentTimeMillis())) / (1000 * 60);
        if (time > 21600) {
            editor.putBoolean("KEY_AUTO_START_SETTING_SET", false);
        }
    }


    public static void putValue(String key, Object value, String type) {
        // The type string picks the put call. An unknown type writes nothing, though commit still
        // runs, and a value whose class does not match the type throws ClassCastException.
        if ("STRING".equals(type)) editor.putString(key, (String) value);
        if ("BOOLEAN".equals(type)) editor.putBoolean(key, (Boolean) value);
        if ("INT".equals(type)) editor.putInt(key, (int) value);
        if ("FLOAT".equals(type)) editor.putFloat(key, (float) value);
        if ("LONG".equals(type)) editor.putLong(key, (long) value);
        editor.commit();
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static Object getValue(String key, String type) {
        Object object = null;
        // An unknown type returns null. Missing keys give null, false or zero according to the
        // type.
        if ("STRING".equals(type)) object = preferences.getString(key, null);
        if ("BOOLEAN".equals(type)) object = preferences.getBoolean(key, false);
        if ("INT".equals(type)) object = preferences.getInt(key, 0);
        if ("FLOAT".equals(type)) object = preferences.getFloat(key, 0);
        if ("LONG".equals(type)) object = preferences.getLong(key, 0);
        return object;
    }
}
