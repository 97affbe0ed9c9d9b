package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import activity.LoginPage;
import activity.MainPage;
import netrequest.NetRequest;
import server.BackendServer;

/**
 * Starts the backend replacement for each test, points the proxy settings at it, and drives the
 * real activities.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer().start().useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until no request is on the way and its reply has been handled: before a page is
     * recreated, so no reply is left for the destroyed one, and before an action whose reload an
     * unfinished one would drop.
     */
    protected static void settle() {
        waitFor("requests done", () -> {
            try {
                Field client = NetRequest.class.getDeclaredField("mOkHttpClient");
                client.setAccessible(true);
                Dispatcher dispatcher = ((OkHttpClient) client.get(null)).getDispatcher();
                return dispatcher.getRunningCallCount() == 0 && dispatcher.getQueuedCallCount() == 0;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start another one, and starts that one. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(type.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view; toasts shown before are forgotten, so a wait sees only the click's. */
    protected static void click(Activity activity, int id) {
        ShadowToast.reset();
        View view = activity.findViewById(id);
        assertTrue("clickable " + id, view.performClick());
    }

    /** Pauses and resumes the page, as when a page it opened finishes. */
    protected static void returnTo(Activity page) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
    }

    /** Logs in as the seed's merchant through LoginPage and opens MainPage. */
    protected MainPage login() {
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        type(login, com.sinata.smarttravelprovider.R.id.login_username_et, "hotel01");
        type(login, com.sinata.smarttravelprovider.R.id.login_password_et, "123456");
        click(login, com.sinata.smarttravelprovider.R.id.login_login_button);
        return next(login, MainPage.class);
    }
}
