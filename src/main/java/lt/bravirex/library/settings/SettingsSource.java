/*
 * The two conversions PreferencesStore needs: one key-value pair in, and all values out as
 * strings.
 */
package lt.bravirex.library.settings;

import java.util.Map;

public interface SettingsSource {

    public void setSetting(String key, String value);

    public Map<String, String> toMap();

}
