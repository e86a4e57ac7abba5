package com.lorlaro.phone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StoryServer;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorlaro.common.Constants;
import com.lorlaro.phone.activity.FirstRunActivity;
import com.lorlaro.phone.activity.MainActivity;
import com.lorlaro.phone.activity.login.UserRegistrationDialogActivity;
import com.lorlaro.phone.activity.login.UserSecondRegistrationDialogActivity;
import com.lorlaro.phone.fragment.UserCenterFragment;
import com.lorlaro.views.ViewFlow;

/**
 * The host for the job tests: the server stand-in on 127.0.0.1, the app pointed at it through its
 * own "server" setting, and the app started from its launcher as a user starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class AppTestBase {

    /**
     * Started afresh for every test, and stopped in stopServer, so no test sees another's
     * accounts, books or counts.
     */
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
            { "com.lorlaro.http.UploadAsyncTask", "mRequestSize", 0 },
            { "com.lorlaro.BroadCastReceiver.ScreenBroadcastReceiver", "ACTION_SCREEN_OFF_FLAG", false },
            { "com.lorlaro.phone.dialog.LoadingDialogActivity", "SELF", null },
            { "com.lorlaro.phone.activity.MainActivity", "loveEyeTime", 0 } };

    @Before
    public void startServer() throws Exception {
        // Robolectric keeps static fields between tests, so these are reset before anything is
        // built. A renamed class or field fails here with a reflection error, not later in the
        // test.
        for (Object[] f : FRESH) {
            Field field = Class.forName((String) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
        // pointAt reads the real port back from getPort(), so nothing below depends on the number
        // passed here.
        server = StoryServer.start(0);
        app = (BookApplication) RuntimeEnvironment.getApplication();
        // Both the saved setting and Constants must name this test's server before the first
        // activity is built, or its first requests go to the old address.
        pointAt(app, server);
    }

    @After
    public void stopServer() {
        // Runs even when the test fails, so its port and threads do not carry into the next test.
        server.stop();
    }

    /** What SettingsOption does with a new server address. */
    static void pointAt(BookApplication app, StoryServer server) {
        String url = "http://127.0.0.1:" + server.getPort();
        // commit() writes before it returns, so the setting is in place before any activity reads
        // it. Constants is set as well because code that reads the static does not read the
        // setting again.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("server", url).commit();
        Constants.setServer(url);
    }

    /** Runs the main looper (and lets the background requests answer) until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline of 15 s, because background requests run on real threads that the
        // looper clock does not drive.
        long end = System.currentTimeMillis() + 15000;
        // If the condition already holds, this returns after a single idle and no looper time
        // passes.
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // Each round moves the looper clock 50 ms and sleeps 20 ms of real time so background
            // threads can answer. Looper time therefore runs faster than real time while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Runs what the last answer posted, so the caller sees its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the looper's clock run, as time passes for a user. */
    public static void pass(long millis) {
        // Only the looper clock moves. Background threads get no extra real time, so waiting on a
        // network answer needs waitUntil.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that {@code from} asked for last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // does.
        return Robolectric.buildActivity(cls, startedIntent(from, cls)).setup().get();
    }

    /** The Intent that started {@code cls} from {@code from}, passing over other screens started meanwhile. */
    public static Intent startedIntent(Activity from, Class<?> cls) {
        // Requests for other classes are consumed on the way. A later call cannot find them.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        while (intent != null && !cls.getName().equals(intent.getComponent().getClassName())) {
            shadowOf(from).getNextStartedActivity();
            intent = shadowOf(from).peekNextStartedActivity();
        }
        // If nothing matched, the queue is now empty and the test stops here.
        assertTrue("not started: " + cls.getSimpleName(), intent != null);
        // The matched request is consumed too, so calling this again looks for a newer start.
        shadowOf(from).getNextStartedActivity();
        return intent;
    }

    /** Hands a finished activity's result back to the one that started it. */
    public static void finishInto(Activity child, Activity parent, int requestCode) {
        ShadowActivity sc = shadowOf(child);
        // The child must have called finish(). Otherwise its result code and intent are not final.
        assertTrue(child.isFinishing());
        // The result is keyed by the child's own Intent, so the child must have been started from
        // that Intent, for example through next().
        shadowOf(parent).receiveResult(child.getIntent(), sc.getResultCode(), sc.getResultIntent());
    }

    /** Starts the app from its launcher: the splash, then the first-run guide to its last button. */
    public static MainActivity startApp() throws Exception {
        // The looper clock stays still until pass() moves it past the splash.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pass(3100);
        // There is a guide only when the app asks for one with startActivityForResult. On later
        // starts this is null and the guide is skipped.
        Intent guide = shadowOf(main).peekNextStartedActivityForResult() == null ? null
                : shadowOf(main).peekNextStartedActivityForResult().intent;
        if (guide != null && FirstRunActivity.class.getName().equals(guide.getComponent().getClassName())) {
            FirstRunActivity first = next(main, FirstRunActivity.class);
            ((ViewFlow) first.findViewById(R.id.viewPager)).slideTo(3);
            pass(1000);
            // The guide's closing button carries the Integer tag 3.
            click(findByTag(first.getWindow().getDecorView(), 3));
            finishInto(first, main, 4096);
        }
        // Lets the main screen finish its own delayed work after the guide's result.
        pass(1100);
        return main;
    }

    public static void click(View v) {
        // A missing view fails with this message instead of a NullPointerException inside
        // performClick.
        assertTrue("no view", v != null);
        v.performClick();
        // Runs what the click posted, so its effects show before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View findByTag(View root, Object tag) {
        // The tag must not be null. The match uses equals, so Integer 3 matches a view tagged 3
        // but the string "3" does not.
        if (tag.equals(root.getTag())) {
            return root;
        }
        // Depth first, in child order. The first match wins, even if later views carry the same
        // tag.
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
        // Invisible and gone views are skipped with all their children, as a user does not see
        // them.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add nothing. Each text ends with '\n', so two labels "A" and "B" give
        // "A\nB\n". Buttons are TextViews, so their labels count too.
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

    /**
     * Time passing with the screen drawn: MainView's computeScroll moves the side menu (and reports
     * the switch) only when the screen is drawn, and Robolectric does not draw by itself.
     */
    protected static void frames(Activity a, long millis) {
        View root = a.getWindow().getDecorView();
        // Before layout the root measures 0x0, and Bitmap.createBitmap rejects a size of 0, so
        // each side is at least 1.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888));
        pass(millis);
        root.draw(canvas); // the scroll reaches its end
        root.draw(canvas); // and reports it
        // One frame of about 16 ms, so anything the draw posted runs.
        pass(16);
    }

    /** Opens the side menu with the menu button and picks an item; the page changes when the menu has closed. */
    protected static void menu(MainActivity main, int item) {
        // The menu opens through the scroll that frames() drives. A plain click alone leaves the
        // menu where it was.
        click(main.findViewById(R.id.switcher));
        frames(main, 1000);
        click(main.findViewById(item));
        // The page changes only once the menu has closed, which also takes drawn frames.
        frames(main, 1000);
    }

    /** Registers with one key from the menu, as a new user does; returns the new account. */
    protected String registerFromMenu(MainActivity main) throws Exception {
        menu(main, R.id.menu_user_center);
        UserSecondRegistrationDialogActivity second = next(main, UserSecondRegistrationDialogActivity.class);
        click(second.findViewById(R.id.user_second_registration_btn));
        // The registration request answers on a background thread, so this waits on real time.
        waitUntil(() -> app.isLogined());
        // The success dialog is started by the second registration dialog, not by main.
        UserRegistrationDialogActivity done = next(second, UserRegistrationDialogActivity.class);
        click(done.findViewById(R.id.user_registration_success_begin));
        return app.getUserKikiName();
    }

    /** Opens the user centre tab from the menu and one of its cells. */
    protected static <T extends Activity> T openCell(MainActivity main, int position, Class<T> cls) {
        menu(main, R.id.menu_user_center);
        clickCell(main, position);
        return next(main, cls);
    }

    /** Taps a cell of the user centre tab. */
    protected static void clickCell(MainActivity main, int position) {
        // The cells are looked up in the fragment's own view, and each cell is tagged with its
        // Integer position.
        View grid = UserCenterFragment.getInstance(main).getView().findViewById(R.id.user_center_gridview);
        click(findByTag(grid, Integer.valueOf(position)));
    }

    /** Whether the activity {@code from} asked for last is of that class (the request is left in place). */
    protected static boolean peek(Activity from, Class<?> cls) {
        // Unlike startedIntent, this consumes nothing, so next() can still start the same activity
        // afterwards.
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && cls.getName().equals(next.getComponent().getClassName());
    }

    /** The text a TextView of the screen shows. */
    protected static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types into a field of the screen, as a user does. */
    protected static void text(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /** The text of the toast shown last (ToastExt shows its text in its own view). */
    protected static String toast() {
        // With no toast shown, both values are null, so this returns null.
        Toast t = ShadowToast.getLatestToast();
        String text = ShadowToast.getTextOfLatestToast();
        if (t == null) {
            return text;
        }
        View v = t.getView();
        // A toast whose view is a single TextView shows that view's text.
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        // The shadow's text wins when it has one. Otherwise the texts of the toast's own view are
        // joined, one per line, and trimmed.
        return text == null && v != null ? screenText(v).trim() : text;
    }

    /** A request of the test's own to the server, as the app posts them (a JSON body). */
    protected JsonObject api(String json) throws Exception {
        // Posts to the same endpoint the app uses, so the server's state changes as if the app had
        // sent the request.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/Api.html").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        // The body must be written and closed before getInputStream sends it and reads the answer.
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws an IOException here for an HTTP error status. The answer must
        // be a JSON object.
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** {@link #api(String)} with the body made of the command and key/value pairs. */
    protected JsonObject api(String cmd, String... kv) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("cmd", cmd);
        // kv holds key and value in turn, so an odd length throws. A key repeated, or "cmd" given
        // again, replaces the earlier value. For example, api("x", "a", "1") posts
        // {"cmd":"x","a":"1"}.
        for (int i = 0; i < kv.length; i += 2) {
            body.addProperty(kv[i], kv[i + 1]);
        }
        return api(body.toString());
    }

    /** An account made elsewhere (another device's one-key registration): the server's Detail. */
    protected JsonObject newAccount() throws Exception {
        return api("oneKeyregister", "deviceType", "7").getAsJsonObject("Detail");
    }

    /** What a device reports: the type name is "WIFI" or "MOBILE" (ShadowNetworkInfo leaves it unset). */
    protected void network(NetworkInfo info, String typeName) {
        // Passing null means no active network, and then there is no type name to set.
        if (info != null) {
            ReflectionHelpers.setField(info, "mTypeName", typeName);
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** The device on a Wi-Fi network. */
    protected void wifi() {
        // The device is connected, on TYPE_WIFI, reporting "WIFI".
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED), "WIFI");
    }
}
