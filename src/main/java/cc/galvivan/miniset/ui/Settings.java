/*
 * Wraps a private preferences file named "settings" as a lazily created singleton that stores a
 * version code and an initialized flag.
 */
package cc.galvivan.miniset.ui;

import android.content.Context;
import android.content.SharedPreferences;

import cc.galvivan.miniset.MiniApp;

public class Settings {

    private static Settings instance;
    private static SharedPreferences prefs;

    /**
     * The first caller's context builds the instance; contexts passed on later calls are ignored.
     */
    public static Settings getInstance(Context context) {
        if (instance == null) {
            instance = new Settings(context);
        }

        return instance;
    }

    private Settings(Context context) {
        prefs = MiniApp.getInstance(context).getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        // apply saves in the background, so the value is readable from prefs at once but may not
        // be on disk yet.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void setVersionCode(int value) {
        putInt("ver_code", value);
    }

    public int getVersionCode() {
        // With nothing stored the version code is 0, and isInitialized below returns false.
        return prefs.getInt("ver_code", 0);
    }

    public void setInitialized(boolean value) {
        putBoolean("init", value);
    }

    public boolean isInitialized() {
        return prefs.getBoolean("init", false);
    }
}
