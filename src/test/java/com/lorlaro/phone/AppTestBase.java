package com.lorlaro.phone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import server.StoryServer;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlaro.common.Constants;
import com.lorlaro.phone.activity.FirstRunActivity;
import com.lorlaro.phone.activity.MainActivity;
import com.lorlaro.views.ViewFlow;

/**
 * The host for the job tests: the server stand-in on 127.0.0.1, the app pointed at it through its
 * own "server" setting, and the app started from its launcher as a user starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class AppTestBase {

    protected StoryServer server;
    protected BookApplication app;

    /** The app's static state as a new process has it: Robolectric keeps static fields between tests. */
    private static final Object[][] FRESH = {
            { "com.lorlaro.phone.fragment.BookFragment", "mBookFragment", null },
            { "com.lorlaro.phone.fragment.MyBookFragment", "mMyBookFragment", null },
            { "com.lorlaro.phone.fragment.SettingsFragment", "mSettingsFragment", null },
            { "com.lorlaro.phone.fragment.UserCenterFragment", "mUserCenterFragment", null },
            { "com.lorlaro.phone.fragment.YouhuihejiFragment", "mYouhuihejiFragment", null },
            { "com.lorlaro.phone.fragment.ZhihuiguoyuanFragment", "mZhihuiguoyuanFragment", null },
            { "com.lorlaro.http.PostAsyncTask", "mRequestSize", 0 },
            { "com.lorlaro.http.PostAsyncTask1", "mRequestSize", 0 },
            { "com.lorlaro.BroadCastReceiver.ScreenBroadcastReceiver", "ACTION_SCREEN_OFF_FLAG", false },
            { "com.lorlaro.phone.dialog.LoadingDialogActivity", "SELF", null } };

    @Before
    public void startServer() throws Exception {
        for (Object[] f : FRESH) {
            Field field = Class.forName((String) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
        server = StoryServer.start(0);
        app = (BookApplication) RuntimeEnvironment.getApplication();
        pointAt(app, server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What SettingsOption does with a new server address. */
    static void pointAt(BookApplication app, StoryServer server) {
        String url = "http://127.0.0.1:" + server.getPort();
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("server", url).commit();
        Constants.setServer(url);
    }

    /** Runs the main looper (and lets the background requests answer) until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the looper's clock run, as time passes for a user. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that {@code from} asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        while (intent != null && !cls.getName().equals(intent.getComponent().getClassName())) {
            shadowOf(from).getNextStartedActivity();
            intent = shadowOf(from).peekNextStartedActivity();
        }
        assertTrue("not started: " + cls.getSimpleName(), intent != null);
        shadowOf(from).getNextStartedActivity();
        return (T) Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands a finished activity's result back to the one that started it. */
    public static void finishInto(Activity child, Activity parent, int requestCode) {
        ShadowActivity sc = shadowOf(child);
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), sc.getResultCode(), sc.getResultIntent());
    }

    /** Starts the app from its launcher: the splash, then the first-run guide to its last button. */
    public static MainActivity startApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pass(3100);
        Intent guide = shadowOf(main).peekNextStartedActivityForResult() == null ? null
                : shadowOf(main).peekNextStartedActivityForResult().intent;
        if (guide != null && FirstRunActivity.class.getName().equals(guide.getComponent().getClassName())) {
            FirstRunActivity first = next(main, FirstRunActivity.class);
            ((ViewFlow) first.findViewById(R.id.viewPager)).slideTo(3);
            pass(1000);
            click(findByTag(first.getWindow().getDecorView(), 3));
            finishInto(first, main, 4096);
        }
        pass(1100);
        return main;
    }

    public static void click(View v) {
        assertTrue("no view", v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View findByTag(View root, Object tag) {
        if (tag.equals(root.getTag())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findByTag(g.getChildAt(i), tag);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The texts a user sees on the screen, top to bottom. */
    public static String screenText(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
