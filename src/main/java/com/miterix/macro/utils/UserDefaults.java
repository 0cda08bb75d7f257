/*
 * Static helpers that read and write typed values in one private SharedPreferences file named by
 * PREFS_NAME, so every caller shares the same store. Each put opens an editor, writes one key and
 * calls apply(), which updates the in-memory store at once and writes to disk in the background.
 * Each get returns the stored value or the caller's default. Flash state is stored as an int code
 * and converted back on read.
 */
package com.miterix.macro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.miterix.macro.MainActivity;

public class UserDefaults {

    /**
     * Preferences file name shared by every method; changing it starts from an empty store and
     * leaves earlier values in the old file.
     */
    private static final String PREFS_NAME = "Binoculars";

    /**
     * Private constructor, since the class is used only through its static methods.
     */
    private UserDefaults() {
    }

    /**
     * A null value writes nothing, so the key keeps its previous value; use removeKey to clear it.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (value != null) {
            editor.putString(key, value);
        }
        editor.apply();
    }

    public static void removeKey(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Encodes ON as 0, OFF as 1 and AUTO as 2, and getFlashState must use the same codes. A null
     * flashState throws NullPointerException at the switch before anything is written.
     */
    public static void putFlashState(Context context, String key, MainActivity.FlashState flashState) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        switch (flashState) {
            case ON:
                editor.putInt(key, 0);
                break;
            case OFF:
                editor.putInt(key, 1);
                break;
            case AUTO:
                editor.putInt(key, 2);
                break;
            default:
                break;
        }
        editor.apply();
    }

    /**
     * Decodes the int written by putFlashState. A missing key reads as 2 and so gives AUTO, and
     * any unknown code also falls back to AUTO; for example, a stored 5 returns AUTO.
     */
    public static MainActivity.FlashState getFlashState(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        switch (settings.getInt(key, 2)) {
            case 0:
                return MainActivity.FlashState.ON;
            case 1:
                return MainActivity.FlashState.OFF;
            case 2:
                return MainActivity.FlashState.AUTO;
            default:
                return MainActivity.FlashState.AUTO;

        }
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * If the key was stored with another type, such as a boolean, SharedPreferences throws
     * ClassCastException instead of returning the default.
     */
    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getLong(key, defValue);
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static float getFloat(Context context, String key, float defValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getFloat(key, defValue);
    }
}
