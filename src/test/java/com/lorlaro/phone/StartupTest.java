/*
 * Robolectric tests of what happens when the app starts: the splash screen and welcome sound,
 * device registration and device type, the cached splash image, automatic login online and
 * offline, the update check, the first-run guide, the side menu's tabs, exit confirmation, the
 * hidden settings screen, music control and the loading overlay. launch builds a new MainActivity
 * on the same application object, and that stands for a later start of the app. State such as the
 * login, cached files and the server address therefore carries over from one launch to the next
 * within a test. started takes intents from the application-wide queue, dropping those of other
 * classes. Some tests hold the server's lock to keep its answers back.
 */
package com.lorlaro.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import server.StoryServer;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlaro.common.Constants;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.phone.activity.ExitAppDialogActivity;
import com.lorlaro.phone.activity.FirstRunActivity;
import com.lorlaro.phone.activity.FullScreenActivity;
import com.lorlaro.phone.activity.MainActivity;
import com.lorlaro.phone.activity.SettingsOption;
import com.lorlaro.phone.activity.UserSetting.SettingGoupActivity;
import com.lorlaro.phone.activity.login.UserSecondRegistrationDialogActivity;
import com.lorlaro.phone.dialog.LoadingDialogActivity;
import com.lorlaro.phone.fragment.SettingsFragment;
import com.lorlaro.views.ViewFlow;

/** Issue 4/8: the app starts (launcher, splash, first-run guide, main screen and its six tabs). */
public class StartupTest extends AppTestBase {

    // ---- job 1: splash and welcome sound ----

    @Test
    public void splashPlaysTheWelcomeThenGivesWayToTheGuide() throws Exception {
        // Built directly instead of through startApp, so the splash and the welcome sound can be
        // seen before anything is passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.starting).getVisibility());
        assertTrue(app.startplayer.isPlaying());
        // After 3.1 s the splash has started the first-run guide.
        pass(3100);
        assertNotNull(started(FirstRunActivity.class));
        pass(1100);
        // A further 1.1 s hides the splash and shows the guide overlay.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.starting).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.guide_layout).getVisibility());
    }

    // ---- job 2: the device is registered once ----

    @Test
    public void deviceIsRegisteredOnlyOnce() throws Exception {
        startApp();
        // The first start registers the device on the main server.
        waitUntil(() -> devices(server).contains(app.getDeviceId_2()));
        // Port 0 lets the second server take any free port.
        StoryServer other = StoryServer.start(0);
        try {
            pointAt(app, other);
            // A newer version on the other server makes its update offer the sign that the start
            // requests have gone through.
            other.setAppVersion("9.9");
            launch();
            // the requests go out one after another, [operaInput] before [version]: once the update is
            // offered, a registration would have reached the other server
            waitUntil(() -> started(SettingGoupActivity.class) != null);
            // Since registration is sent before the version check, an offered update with no
            // device on the other server proves that registration was not repeated.
            assertTrue(devices(other).isEmpty());
        } finally {
            // The second server is stopped even when an assertion fails.
            other.stop();
        }
    }

    /** The device type sent with the requests follows the screen: 4:3 is "7", 16:9 is "8". */
    @Test
    @Config(qualifiers = "w640dp-h480dp-land-mdpi")
    public void deviceTypeFollowsTheScreenShape() throws Exception {
        startApp();
        assertEquals("7", app.getDeviceType());
        // 854 x 480 is about 16:9, so the next launch must report "8".
        RuntimeEnvironment.setQualifiers("w854dp-h480dp-land-mdpi");
        launch();
        assertEquals("8", app.getDeviceType());
    }

    // ---- job 3: the server's splash image, cached for the next start ----

    @Test
    public void serverSplashImageIsShownOnTheNextStart() throws Exception {
        startApp();
        final File cached = new File(app.getCacheDir(), "starting.jpg");
        // The image is downloaded and cached in the background, so the test waits until the file
        // holds data.
        waitUntil(() -> cached.length() > 0);
        MainActivity again = launch();
        ImageView splash = (ImageView) again.findViewById(R.id.starting);
        assertTrue(splash.getDrawable() instanceof BitmapDrawable);
        // Equal widths show that the shown bitmap was decoded from the cached file and not taken
        // from the built-in image.
        assertEquals(BitmapFactory.decodeFile(cached.getPath()).getWidth(),
                ((BitmapDrawable) splash.getDrawable()).getBitmap().getWidth());
    }

    // ---- job 4: auto-login with the saved password, and offline from the cached login ----

    @Test
    public void nextStartLogsInAgainOnlineAndOffline() throws Exception {
        MainActivity main = startApp();
        String name = register(main);
        String userId = server.userIdOf(name);
        assertNotNull(userId);

        app.setUserCancel(); // the process ends
        launch();
        // The saved password logs in again without any user input.
        waitUntil(() -> app.isLogined());
        assertEquals(userId, app.getUserId_2());

        app.setUserCancel();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        // Offline, login comes at once from the cached data, with no waiting.
        assertTrue(app.isLogined());
        assertEquals(userId, app.getUserId_2());
    }

    // ---- job 5: update check ----

    @Test
    public void updateIsOfferedOnlyWhenTheServerHasANewerVersion() throws Exception {
        startApp();
        waitUntil(() -> PostAsyncTask.mRequestSize == 0); // the loading overlay of the version check is gone
        // The server's version is not newer, so no update screen was started.
        assertNull(started(SettingGoupActivity.class));

        server.setAppVersion("9.9");
        launch();
        // With 9.9 on the server, the next launch offers the update.
        waitUntil(() -> started(SettingGoupActivity.class) != null);
    }

    /** Versions compare part by part as numbers: 1.10.0 is newer than the installed 1.9.0. */
    @Test
    public void aTenthReleaseIsNewerThanTheNinth() throws Exception {
        // Sets the installed versionName that the app compares with the server's.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
        server.setAppVersion("1.10.0");
        MainActivity main = startApp();
        // 10 > 9 in the second part, so the update is offered even though "1.10.0" sorts below
        // "1.9.0" as text.
        waitUntil(() -> started(SettingGoupActivity.class) != null);
        menu(main, R.id.menu_settings);
        View grid = SettingsFragment.getInstance(main).getView();
        // The settings item tagged 2 must exist and show the new-version flag before it is
        // clicked.
        waitUntil(() -> findByTag(grid, 2) != null && ((View) findByTag(grid, 2).getParent())
                .findViewById(R.id.test_version_flag).getVisibility() == View.VISIBLE);
        click(findByTag(grid, 2));
        next(main, SettingGoupActivity.class);
    }

    // ---- job 6: first-run guide ----

    @Test
    public void firstRunGuideDotsFollowAndTheLastButtonEndsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 3.1 s of splash lead into the first-run guide.
        pass(3100);
        FirstRunActivity first = next(main, FirstRunActivity.class);
        LinearLayout dots = (LinearLayout) first.findViewById(R.id.first_run_dian_layout);
        // Four dots, one per guide page, with the first one selected.
        assertEquals(4, dots.getChildCount());
        assertTrue(same((ImageView) dots.getChildAt(0), R.drawable.first_dian_pre));

        ViewFlow pages = (ViewFlow) first.findViewById(R.id.viewPager);
        pages.slideTo(2);
        pass(1000);
        // After sliding to the third page its dot is selected and the first one is not.
        assertTrue(same((ImageView) dots.getChildAt(2), R.drawable.first_dian_pre));
        assertTrue(same((ImageView) dots.getChildAt(0), R.drawable.first_dian_defaul));

        first.onBackPressed();
        // Back on the guide asks before leaving the app instead of skipping the guide.
        assertNotNull(started(ExitAppDialogActivity.class));

        pages.slideTo(3);
        pass(1000);
        click(findByTag(first.getWindow().getDecorView(), 3));
        assertTrue(first.isFinishing());
        // The button tagged 3 on the last page ends the guide with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());

        launch();
        pass(3100);
        // Once the guide has been completed, a later start does not show it again.
        assertNull(started(FirstRunActivity.class));
    }

    // ---- job 7: the side menu switches the six tabs ----

    @Test
    public void sideMenuSwitchesTabsAndAsksForLoginWhenLoggedOut() throws Exception {
        MainActivity main = startApp();
        click(main.findViewById(R.id.guide_layout));
        // The guide tap opens the side menu, and 2.5 s of frames let it close again.
        frames(main, 2500);
        TextView title = (TextView) main.findViewById(R.id.title_con).findViewById(R.id.title);

        menu(main, R.id.menu_settings);
        assertEquals("设置", title.getText().toString());
        menu(main, R.id.menu_zhihuiguoyuan);
        assertEquals("智慧果园", title.getText().toString());
        menu(main, R.id.menu_youhuiheji);
        assertEquals("优惠合集", title.getText().toString());
        menu(main, R.id.menu_book_center);
        assertEquals("推荐", title.getText().toString());

        menu(main, R.id.menu_mybook);
        // Logged out, My Books keeps the previous title and asks for sign-up instead of switching
        // tabs.
        assertEquals("推荐", title.getText().toString());
        assertNotNull(started(UserSecondRegistrationDialogActivity.class));
        menu(main, R.id.menu_user_center);
        // The user centre is refused in the same way while logged out.
        assertEquals("推荐", title.getText().toString());
    }

    @Test
    public void loggedInUserOpensMyBooksAndUserCentre() throws Exception {
        MainActivity main = startApp();
        register(main);
        TextView title = (TextView) main.findViewById(R.id.title_con).findViewById(R.id.title);
        menu(main, R.id.menu_mybook);
        assertEquals("我的图书", title.getText().toString());
        menu(main, R.id.menu_user_center);
        assertEquals("用户中心", title.getText().toString());
    }

    // ---- job 8: exit with confirmation ----

    @Test
    public void backAsksBeforeExiting() throws Exception {
        MainActivity main = startApp();
        main.onBackPressed();
        ExitAppDialogActivity dialog = next(main, ExitAppDialogActivity.class);
        click(dialog.findViewById(R.id.alert_cancel_btn));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        // Handing the cancel back under the exit request code leaves the main screen running.
        finishInto(dialog, main, FullScreenActivity.EXIT_APP_REQUEST_CODE);
        assertFalse(main.isFinishing());

        main.onBackPressed();
        dialog = next(main, ExitAppDialogActivity.class);
        click(dialog.findViewById(R.id.alert_commit_btn));
        assertTrue(dialog.isFinishing());
        // RESULT_OK makes MainActivity call BookApplication.exitApp (System.exit), so it is not handed back here
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    /** A closed screen is no longer held by the application's list of screens. */
    @Test
    public void aClosedScreenIsLetGo() throws Exception {
        MainActivity main = startApp();
        main.onBackPressed();
        ActivityController<ExitAppDialogActivity> c = Robolectric.buildActivity(ExitAppDialogActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        click(c.get().findViewById(R.id.alert_cancel_btn));
        c.pause().stop().destroy();
        // The application's private activities list is read through reflection.
        List<?> screens = ReflectionHelpers.getField(app, "activities");
        assertFalse(screens.contains(c.get()));
        assertTrue(screens.contains(main));
    }

    // ---- job 9: hidden SettingsOption ----

    @Test
    public void volumeKeySequenceOpensHiddenSettings() throws Exception {
        MainActivity main = startApp();
        // 24 is volume up and 25 volume down; this sequence has four downs where three are needed,
        // so the settings stay closed.
        press(main, 24, 24, 24, 25, 25, 25, 25, 24, 25); // one down too many
        assertNull(started(SettingsOption.class));

        // Three ups, three downs, an up and a down open the settings.
        press(main, 24, 24, 24, 25, 25, 25, 24, 25);
        SettingsOption settings = next(main, SettingsOption.class);
        EditText address = (EditText) settings.findViewById(R.id.address);
        assertEquals("http://127.0.0.1:" + server.getPort(), address.getText().toString());
        address.setText("http://127.0.0.1:1");
        click(settings.findViewById(R.id.ok));
        // OK stores the typed address straight into Constants.SERVER.
        assertEquals("http://127.0.0.1:1", Constants.SERVER);
        // The app is pointed back at the test server for the rest of the test.
        pointAt(app, server);

        press(main, 24, 24, 24, 25, 25, 25, 24, 25);
        settings = next(main, SettingsOption.class);
        click(settings.findViewById(R.id.clean3)); // show the first-run guide again
        launch();
        pass(3100);
        // After clean3, a later start shows the guide again.
        assertNotNull(started(FirstRunActivity.class));
    }

    // ---- job 65: music follows the screen and the home key ----

    @Test
    public void musicPausesWithScreenOffAndHomeKey() throws Exception {
        MainActivity main = startApp();
        assertTrue(app.music.isPlaying());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        pass(10);
        // A screen-off broadcast pauses the music.
        assertFalse(app.music.isPlaying());
        main.onBackPressed();
        next(main, ExitAppDialogActivity.class); // another screen comes up while the screen is off
        assertFalse(app.music.isPlaying());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        pass(10);
        main.onBackPressed();
        next(main, ExitAppDialogActivity.class);
        // After screen-on, opening a screen resumes the music.
        assertTrue(app.music.isPlaying());

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        pass(10);
        // Closing system dialogs for recent apps leaves the music playing; the home-key reason
        // pauses it.
        assertTrue(app.music.isPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        pass(10);
        assertFalse(app.music.isPlaying());
    }

    // ---- job 66: loading overlay while requests run ----

    @Test
    public void loadingOverlayStaysUntilTheRequestsAnswer() throws Exception {
        MainActivity main = startApp();
        click(main.findViewById(R.id.guide_layout));
        frames(main, 2500);
        // The requests of the start must finish first, so the overlay seen later belongs to the
        // registration.
        waitUntil(() -> PostAsyncTask.mRequestSize == 0);
        menu(main, R.id.menu_user_center); // logged out: the one-key registration comes up
        final UserSecondRegistrationDialogActivity reg = Robolectric.buildActivity(
                UserSecondRegistrationDialogActivity.class, started(UserSecondRegistrationDialogActivity.class))
                .setup().get();
        // Drains the overlay intents started earlier; started consumes them, so the empty loop
        // ends once none are left.
        while (started(LoadingDialogActivity.class) != null) { // the overlays asked for before
        }
        // the requests of the start answer first (AsyncTask runs them one at a time)
        waitUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        LoadingDialogActivity dialog;
        synchronized (server) { // the stand-in answers under its lock: hold the answer back
            reg.findViewById(R.id.user_second_registration_btn).performClick();
            Intent loading;
            // The wait for the overlay is bounded at 10 s, stepping the looper by 50 ms per round.
            long end = System.currentTimeMillis() + 10000;
            while ((loading = started(LoadingDialogActivity.class)) == null && System.currentTimeMillis() < end) {
                pass(50);
                Thread.sleep(20);
            }
            assertNotNull(loading);
            dialog = Robolectric.buildActivity(LoadingDialogActivity.class, loading).setup().get();
            assertNotNull(dialog.findViewById(R.id.alert_dialog_content));
            pass(1000);
            // While the server is held back, the overlay stays open a full second.
            assertFalse(dialog.isFinishing());
        }
        final LoadingDialogActivity d = dialog;
        // Once the lock is released the answer arrives and the overlay finishes, and so does the
        // registration dialog.
        waitUntil(() -> d.isFinishing());
        assertTrue(reg.isFinishing());
    }

    // ---- helpers ----

    /** The app started again (later launch): the launcher activity, without the guide. */
    private static MainActivity launch() {
        // A fresh MainActivity on the same application, with the guide already seen.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Logs in as a new account through the user-centre item and the one-key registration. */
    private String register(MainActivity main) throws Exception {
        if (main.findViewById(R.id.guide_layout).getVisibility() == View.VISIBLE) {
            click(main.findViewById(R.id.guide_layout));
            frames(main, 2500);
        }
        // Drops any earlier sign-up intents, so the one read below comes from this menu click.
        started(UserSecondRegistrationDialogActivity.class);
        menu(main, R.id.menu_user_center);
        Intent intent = started(UserSecondRegistrationDialogActivity.class);
        assertNotNull(intent);
        final UserSecondRegistrationDialogActivity reg = Robolectric
                .buildActivity(UserSecondRegistrationDialogActivity.class, intent).setup().get();
        click(reg.findViewById(R.id.user_second_registration_btn));
        waitUntil(() -> reg.isFinishing());
        assertTrue(app.isLogined());
        // Returns the name of the account that the one-key registration created.
        return app.getUserKikiName();
    }

    private static void press(Activity a, int... keys) {
        for (int k : keys) {
            // Each key is sent as a down event followed by an up event.
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, k));
        }
        // A short pass lets the key handling run before the caller checks the result.
        pass(10);
    }

    /** The next activity of that class the app asked for (from any screen), or null. */
    private Intent started(Class<?> cls) {
        Intent i;
        // Stops at the first match and returns it; intents of other classes queued before it are
        // dropped.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private static boolean same(ImageView v, int res) {
        // Drawables loaded from the same resource share a constant state, so equal states mean the
        // view shows that resource.
        return v.getDrawable().getConstantState() == v.getContext().getDrawable(res).getConstantState();
    }

    /** The devices the server stand-in has registered ([operaInput]). */
    private static Set<Object> devices(StoryServer s) throws Exception {
        Field f = StoryServer.class.getDeclaredField("devices");
        f.setAccessible(true);
        synchronized (s) {
            // The set is copied under the server's lock, and the copy lets the caller read it
            // without holding that lock.
            return new HashSet<Object>((Set<?>) f.get(s));
        }
    }
}
