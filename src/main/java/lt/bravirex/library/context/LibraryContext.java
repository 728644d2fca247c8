/*
 * Application subclass whose onCreate starts Crashlytics, configures the image loader and creates
 * the shared AppSettings. Each accessor reads or writes one property of that static settings
 * object, and each setter saves it at once. All of them therefore depend on onCreate having run
 * first. The analytics tracker is built lazily from the app_tracker XML on first request.
 */
package lt.bravirex.library.context;

import android.app.Application;

import io.fabric.sdk.android.Fabric;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import lt.bravirex.library.R;
import lt.bravirex.library.components.ColorSchemeAdapter;
import lt.bravirex.library.logging.Logger;
import lt.bravirex.library.settings.AppSettings;

/**
 * Application class that holds the app settings
 * and the analytics tracker.
 */
public class LibraryContext extends Application {

    /** application settings */
    private static AppSettings settings;

    private Tracker tracker;

    /**
     * Returns the analytics tracker, creating it on first use.
     *
     * @return reference to application tracker
     */
    synchronized public Tracker getTracker() {
        // The synchronized method and this null check ensure one Tracker is created even when
        // several threads ask at once.
        if (tracker == null) {
            GoogleAnalytics ganalytics = GoogleAnalytics.getInstance(this);
            tracker = ganalytics.newTracker(R.xml.app_tracker);
        }

        return tracker;
    }


    /**
     * Sets the update interval
     *
     * @param interval update interval in seconds
     */
    public void setUpdateInterval(Integer interval) {
        settings.setUpdateInterval(interval);
        settings.save(this);
    }

    /**
     * Sets the last update time
     *
     * @param time last update time in seconds
     */
    public void setLastUpdateTime(Long time) {
        settings.setLastUpdateTime(time);
        settings.save(this);
    }

    public void setFontSize(String fontSize) {
        settings.setFontSize(fontSize);
        settings.save(this);
    }

    public Integer getColorScheme() {
        return settings.getTheme();
    }

    /**
     * Sets the library version
     *
     * @param version library version
     */
    public void setLibVersion(Integer version) {
        settings.setLibVersion(version);
        settings.save(this);
    }

    public void setSplashFiles(String splashFiles) {
        settings.setSplashFiles(splashFiles);
        settings.save(this);
    }

    public String getFontSize() {
        return settings.getFontSize();
    }

    public void setRulesVersion(Integer version) {
        settings.setRulesVersion(version);
        settings.save(this);
    }

    public String getSplashFiles() {
        return settings.getSplashFiles();
    }

    /**
     * Sets the news version
     *
     * @param version news version
     */
    public void setNewsVersion(Integer version) {
        settings.setNewsVersion(version);
        settings.save(this);
    }

    public Integer getUpdateInterval() {
        return settings.getUpdateInterval();
    }

    /**
     * Sets color scheme, ignored if out of range
     *
     * @param colorScheme color scheme
     */
    public void setColorScheme(Integer colorScheme) {
        // Only indexes below the scheme count are stored. With three background colors, 2 is
        // saved, while 3 is dropped without saving.
        if (colorScheme < ColorSchemeAdapter.BACKGROUND_COLORS.length) {
            settings.setTheme(colorScheme);
            settings.save(this);
        }
    }

    public Long getLastUpdateTime() {
        return settings.getLastUpdateTime();
    }

    /**
     * Sets whether ads are shown
     *
     * @param showAdd 1 to show ads
     */
    public void setShowAdd(Integer showAdd) {
        settings.setShowAdd(showAdd);
        settings.save(this);
    }

    public Integer getLibVersion() {
        return settings.getLibVersion();
    }

    public Integer getRulesVersion() {
        return settings.getRulesVersion();
    }

    public Integer getNewsVersion() {
        return settings.getNewsVersion();
    }

    public Integer getShowAdd() {
        return settings.getShowAdd();
    }

    public Boolean getShowTutorial() {
        return settings.getShowTutorial();
    }

    /**
     * Clears only the ShowTutorial flag that getShowTutorial reads, then saves; no other stored
     * value changes.
     */
    public void onTutorialCompleted() {
        settings.setShowTutorial(false);
        settings.save(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crashlytics is registered first, ahead of the image loader setup and settings creation.
        Fabric.with(this, new Crashlytics());
        /* initialize image loader */
        DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();

        // The loader config combines the display options above with an MD5 file name generator and
        // a 100 MB disk cache, and ImageLoader.getInstance().init(config) then receives it.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
            .defaultDisplayImageOptions(options)
            .diskCacheFileNameGenerator(new Md5FileNameGenerator())
            .diskCacheSize(104857600)
            .build();

        ImageLoader.getInstance().init(config);

        // Settings are created after the image loader setup and before Logger.init. Each onCreate
        // replaces the static field that every accessor shares.
        settings = AppSettings.create(this);
        Logger.init();
    }
}
