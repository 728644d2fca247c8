/*
 * Saves and loads a SettingsSource as string pairs in private shared preferences named by the
 * subclass. save writes every toMap entry and commits it synchronously, and load passes each
 * stored entry to setSetting.
 */
package lt.bravirex.library.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public abstract class PreferencesStore implements SettingsSource {

    private void putValue(SharedPreferences.Editor editor, String key, String value) {
        editor.putString(key, value);
    }

    public abstract String getPreferencesName();

    public void save(Context context) {
        Map<String, String> configKeys = this.toMap();

        if (configKeys != null) {
            SharedPreferences prefs = context.getSharedPreferences(getPreferencesName(),
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();

            for (String key : configKeys.keySet())
                putValue(editor, key, configKeys.get(key));

            // commit changes
            editor.commit();
        }
    }

    public void load(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);

        Map<String, ?> configKeys = prefs.getAll();

        for (String key : configKeys.keySet()) {
            Object val = configKeys.get(key);
            // Every stored value must be a String, as save writes only strings. A value of another
            // type in the same file would throw ClassCastException here.
            setSetting(key, (String) val);
        }
    }

}
