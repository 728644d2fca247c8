/*
 * Holds the app's general settings as typed fields and converts them to and from the string pairs
 * that PreferencesStore reads and writes in the preferences file named by settingsFileName. create
 * builds an instance and loads stored values over the defaults. Setters change only the fields, so
 * save must be called to persist them. setSetting parses each stored string by its key, and toMap
 * writes every field back out as a string.
 */
package lt.bravirex.library.settings;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * General application settings.
 */
public class AppSettings extends PreferencesStore {

    private static String settingsFileName = "bookreader.general.settings";

    /**
     * These are the keys in the preferences file. setSetting ignores unknown keys, so renaming one
     * makes any value stored under the old name unreadable.
     */
    private static String themeKey = "selected.color.theme";
    private static String fontSizeKey = "selected.font.size";
    private static String rulesVersionKey = "current.rules.version";
    private static String newsVersionKey = "current.news.version";
    private static String libVersionKey = "current.lib.version";
    private static String splashFilesKey = "current.splash.files";
    private static String tutorialKey = "show.tutorial";
    private static String lastUpdateKey = "last.update.time";
    private static String updateIntervalKey = "update.interval";
    private static String showAddKey = "show.add";

    /**
     * Defaults apply to any key missing from the stored file, such as on first run.
     */
    private String fontSize = "21";
    private Integer theme = 0;
    private Integer showAdd = 0;
    private Integer rulesVersion = 0;
    private Integer newsVersion = 0;
    private Integer libVersion = 0;
    private Long lastUpdateTime = 0L;
    private Integer updateInterval = 1;
    private Boolean showTutorial = true;
    private String splashFiles = "";

    /**
     * Private, so instances come only from create, which always loads before returning.
     */
    private AppSettings() {
        // private constructor
    }

    public static AppSettings create(Context context) {
        AppSettings settings = new AppSettings();
        settings.load(context);
        return settings;
    }

    @Override
    public String getPreferencesName() {
        return settingsFileName;
    }

    public void setShowTutorial(Boolean showTutorial) {
        this.showTutorial = showTutorial;
    }

    public void setTheme(Integer theme) {
        this.theme = theme;
    }

    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    public void setSetting(String key, String value) {
        // A numeric value that fails to parse falls back to a default: 0 for theme, the versions
        // and showAdd, and 1 for updateInterval and for lastUpdateTime, whose initial value is 0.
        // For example, a stored theme of "dark" sets theme to 0.
        if (themeKey.equals(key)) {
            try {
                this.theme = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                this.theme = 0;
            }
        }

        if (rulesVersionKey.equals(key)) {
            try {
                this.rulesVersion = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                this.rulesVersion = 0;
            }
        }

        if (newsVersionKey.equals(key)) {
            try {
                this.newsVersion = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                this.newsVersion = 0;
            }
        }

        if (libVersionKey.equals(key)) {
            try {
                this.libVersion = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                this.libVersion = 0;
            }
        }

        if (lastUpdateKey.equals(key)) {
            try {
                this.lastUpdateTime = Long.parseLong(value);
            } catch (NumberFormatException ex) {
                this.lastUpdateTime = 1L;
            }
        }

        if (updateIntervalKey.equals(key)) {
            try {
                this.updateInterval = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                this.updateInterval = 1;
            }
        }

        // fontSize and splashFiles are stored exactly as given, with no check.
        if (fontSizeKey.equals(key))
            this.fontSize = value;

        if (splashFilesKey.equals(key))
            this.splashFiles = value;

        if (showAddKey.equals(key)) {
            try {
                this.showAdd = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                this.showAdd = 0;
            }
        }

        // parseBoolean gives true only for "true" in any letter case. Anything else, including
        // null, gives false.
        if (tutorialKey.equals(key))
            this.showTutorial = Boolean.parseBoolean(value);
    }

    @Override
    public Map<String, String> toMap() {
        // The Integer, Long and Boolean fields call toString here, so passing null to any of their
        // setters makes this throw a NullPointerException.
        Map<String, String> keys = new HashMap<String, String>();

        keys.put(themeKey, theme.toString());
        keys.put(fontSizeKey, fontSize);
        keys.put(libVersionKey, libVersion.toString());
        keys.put(rulesVersionKey, this.rulesVersion.toString());
        keys.put(newsVersionKey, this.newsVersion.toString());
        keys.put(splashFilesKey, this.splashFiles);
        keys.put(showAddKey, this.showAdd.toString());
        keys.put(lastUpdateKey, this.lastUpdateTime.toString());
        keys.put(updateIntervalKey, updateInterval.toString());
        keys.put(tutorialKey, showTutorial.toString());

        return keys;
    }

    public void setRulesVersion(Integer rulesVersion) {
        this.rulesVersion = rulesVersion;
    }

    public void setSplashFiles(String splashFiles) {
        this.splashFiles = splashFiles;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setLibVersion(Integer libVersion) {
        this.libVersion = libVersion;
    }

    public Integer getTheme() {
        return theme;
    }

    public void setNewsVersion(Integer newsVersion) {
        this.newsVersion = newsVersion;
    }

    public Integer getRulesVersion() {
        return rulesVersion;
    }

    public void setShowAdd(Integer showAdd) {
        this.showAdd = showAdd;
    }

    public Integer getLibVersion() {
        return libVersion;
    }

    public void setUpdateInterval(Integer updateInterval) {
        this.updateInterval = updateInterval;
    }

    public Integer getNewsVersion() {
        return newsVersion;
    }

    public String getSplashFiles() {
        return splashFiles;
    }

    public Integer getShowAdd() {
        return showAdd;
    }

    public Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public Integer getUpdateInterval() {
        return updateInterval;
    }

    public Boolean getShowTutorial() {
        return showTutorial;
    }
}
