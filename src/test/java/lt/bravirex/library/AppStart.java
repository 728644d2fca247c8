/*
 * Runs the launch path against a local library server as one test: start() resets the app's
 * singletons, starts the server, builds the splash and then the main activity from the intent the
 * splash started, and advances the main looper between steps. At each step report() passes the
 * activity window and every dialog still showing to save(), which prints the visible texts that
 * collectTexts gathers and draws the view into a PNG. The server is stopped in a finally block, so
 * it is released even when a step fails.
 */
package lt.bravirex.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lt.bravirex.library.activity.SplashScreen.SplashScreen;
import lt.bravirex.library.activity.maintabhost.MainTabActivity;
import lt.bravirex.library.db.BookDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way its users meet it, against the library server stand-in: the launcher
 * splash, the main screen after the splash delay, the first sync through to the loaded catalog on
 * the Library tab. It taps nothing; it prints the texts each screen shows and saves a screenshot of
 * each in the folder the system property screens.dir names.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Read when the test class is built; without the screens.dir property the File constructor
     * gets null and throws.
     */
    private final File screens = new File(System.getProperty("screens.dir"));

    @Test
    public void start() throws Exception {
        // Singletons must be cleared before any activity is created, or state from an earlier test
        // leaks in.
        TestSupport.newProcess();
        screens.mkdirs();
        HttpServer server = TestSupport.startServer();
        try {
            System.out.println("== Application\n  " + RuntimeEnvironment.getApplication().getClass().getName());

            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            report("1-splash", splash);
            // 800 ms of main-looper time lets the splash's delayed switch to the main screen run,
            // so an intent has been started.
            ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();

            MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
            // A short idle lets posted startup work run, so the first sync's dialog can be
            // captured.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            report("2-main-first-sync", main);

            // Polls until the catalog table has rows and no progress dialog is showing; waitUntil
            // fails the test after 20 seconds.
            TestSupport.waitUntil(() -> BookDao.getAll(main).getCount() > 0 && !ShadowDialog.getShownDialogs().stream()
                    .anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            report("3-library", main);
        } finally {
            // Stop delay 0 closes the server at once, so the next test can bind the same port.
            server.stop(0);
        }
    }

    private void report(String name, Activity activity) throws IOException {
        System.out.println("== " + name);
        save(activity.getWindow().getDecorView(), name);
        int n = 1;
        // The set drops repeated entries of the shown-dialog list while keeping show order; n
        // grows only for dialogs still showing, so files are numbered 1, 2, … without gaps.
        for (Dialog dialog : new LinkedHashSet<Dialog>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing()) {
                System.out.println("  [dialog]");
                save(dialog.getWindow().getDecorView(), name + "-dialog" + n++);
            }
        }
    }

    private void save(View root, String name) throws IOException {
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // A view never laid out has zero size and createBitmap rejects a zero dimension, so only
        // the texts are printed then.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }

    private void collectTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees, such
        // as tabs not selected, are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty edit field reports its hint instead; getHint may be null, which the next
            // check covers.
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
