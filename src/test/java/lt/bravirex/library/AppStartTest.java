/*
 * Checks the launch path without a server: after a new process, 800 ms of main-looper time let the
 * splash start MainTabActivity and finish itself. The started intent then builds the main screen,
 * whose tab indicator must hold the three titled tabs in order.
 */
package lt.bravirex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import lt.bravirex.library.activity.SplashScreen.SplashScreen;
import lt.bravirex.library.activity.maintabhost.MainTabActivity;
import lt.bravirex.library.context.LibraryContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensTheMainScreenWithItsThreeTabs() throws Exception {
        TestSupport.newProcess();
        // The manifest must name the app's own application class, which the other tests cast to.
        assertTrue(RuntimeEnvironment.getApplication() instanceof LibraryContext);

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        // The indicator's first child is the row TabPageIndicator adds in its constructor; each
        // tab in it is read as a TextView.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("My Books", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Library", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("Rules and News", ((TextView) tabs.getChildAt(2)).getText().toString());
    }
}
