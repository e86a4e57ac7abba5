/*
 * Drives the app's task screens, wisdom orchard and settings grid the way a user reaches them,
 * then checks views, saved preferences, toasts, alarms and the requests the test server counts.
 * Most tests start from startApp or loggedIn. loggedIn makes an account with newAccount and logs
 * in with its name and password through the menu's dialogs, so each test works with its own user.
 * After login, startTaskService runs the task service the app asked for and keeps its controller
 * in taskService, so a test can destroy it. The method run after every test cancels the service's
 * timer, so it cannot keep asking the server during later tests.
 */
package com.lorlaro.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorlaro.common.Constants;
import com.lorlaro.phone.activity.MainActivity;
import com.lorlaro.phone.activity.UserSetting.LoveEyeDialog;
import com.lorlaro.phone.activity.UserSetting.SettingAboutActivity;
import com.lorlaro.phone.activity.UserSetting.SettingGoupActivity;
import com.lorlaro.phone.activity.UserSetting.SettingHelpActivity;
import com.lorlaro.phone.activity.UserSetting.SettingLoveEyeActivity;
import com.lorlaro.phone.activity.UserSetting.SettingPaySwitchActivity;
import com.lorlaro.phone.activity.UserSetting.SettingSoundSwitchActivity;
import com.lorlaro.phone.activity.UserSetting.SettingYjDialogActivity;
import com.lorlaro.phone.activity.login.LoginDialogActivity;
import com.lorlaro.phone.activity.login.UserSecondRegistrationDialogActivity;
import com.lorlaro.phone.activity.task.MyTaskCompleteService;
import com.lorlaro.phone.activity.task.MytaskAlertActivity;
import com.lorlaro.phone.activity.task.TaskActivity;
import com.lorlaro.phone.activity.zhgy.ZhgInviteActivity;
import com.lorlaro.phone.activity.zhgy.ZhgInviteAgainActivity;
import com.lorlaro.phone.activity.zhgy.ZhgInviteNotActivity;
import com.lorlaro.phone.activity.zhgy.ZhgyActivity;
import com.lorlaro.phone.fragment.SettingsFragment;

/**
 * Jobs 47-53 (tasks and the wisdom orchard) and 57-63 (the settings grid), each through the app as
 * a user reaches it, against the server stand-in.
 */
public class OrchardSettingsTest extends AppTestBase {

    /**
     * Runs after every test, including those that never logged in; cancelMyService is called
     * statically, so it needs no service instance.
     */
    @After
    public void stopTaskTimer() {
        MyTaskCompleteService.cancelMyService();
    }

    // ---- tasks ----

    /** 47: for a user just made by one-key registration, the orchard's task button shows the task cards. */
    @Test
    public void taskListShowsDoneAndOpenTasks() throws Exception {
        // This test registers from the menu instead of using loggedIn, so the user is one made by
        // one-key registration.
        MainActivity main = startApp();
        registerFromMenu(main);
        // Registration also asks for the task service, so it is run here before the favourite
        // below is recorded.
        startTaskService();
        // Favouriting book 1001 through the API completes the second task card, which is checked
        // as done while the first card stays open.
        api("likeInput", "userId", app.getUserId_2(), "bookId", "1001");
        ZhgyActivity zhgy = openOrchard(main);
        click(zhgy.findViewById(R.id.zhgmission_ib_zhg_task));
        TaskActivity tasks = next(zhgy, TaskActivity.class);
        ViewPager pager = (ViewPager) tasks.findViewById(R.id.viewpager_task);
        // The adapter is set only once the task list reply has arrived, so the test waits before
        // counting three pages.
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        // findPage matches on the title text rather than on an index, since the pager's children
        // need not be in page order.
        View first = findPage(pager, R.id.task_item_1_title, "完善个人资料");
        assertEquals(View.VISIBLE, first.findViewById(R.id.task_item_1_uncompleted_im).getVisibility());
        // Moving to page 1 and letting 500 ms pass gives the pager time to lay out the second card
        // before it is looked up.
        pager.setCurrentItem(1);
        pass(500);
        View second = findPage(pager, R.id.task_item_2_title, "收藏一本绘本");
        assertEquals(View.VISIBLE, second.findViewById(R.id.task_item_2_completed_im).getVisibility());
        assertEquals(tasks.getString(R.string.mytask_mission_state_hint_success), text(second, R.id.task_item_2_hint));
    }

    /** 47: a task the server sends without its done flag and explanation shows as an open task. */
    @Test
    public void taskWithoutFlagOrExplanationShowsAsOpen() throws Exception {
        // The taskList reply loses its isOk and taskExplain fields; the first card must still show
        // its open mark, with an empty explanation.
        server.omit("taskList", "isOk", "taskExplain");
        ZhgyActivity zhgy = openOrchard(loggedIn());
        click(zhgy.findViewById(R.id.zhgmission_ib_zhg_task));
        ViewPager pager = (ViewPager) next(zhgy, TaskActivity.class).findViewById(R.id.viewpager_task);
        waitUntil(() -> pager.getAdapter() != null);
        View first = findPage(pager, R.id.task_item_1_title, "完善个人资料");
        assertEquals(View.VISIBLE, first.findViewById(R.id.task_item_1_uncompleted_im).getVisibility());
        assertEquals("", text(first, R.id.task_item_1_content));
    }

    /** 48: the service finds a finished task, the alert tells of it and leads to the task list. */
    @Test
    public void completedTaskAlertLeadsToTasks() throws Exception {
        // loggedIn has already started the task service, so its timer asks the server and can find
        // the task that the favourite below completes.
        MainActivity main = loggedIn();
        api("likeInput", "userId", app.getUserId_2(), "bookId", "1001");
        // Waits until the service has brought up the alert over the main activity; next then
        // builds that alert.
        waitUntil(() -> peek(main, MytaskAlertActivity.class));
        MytaskAlertActivity alert = next(main, MytaskAlertActivity.class);
        String content = text(alert.getWindow().getDecorView(), R.id.mytask_alert_content);
        // The task name and the reward of 5 fruit must both appear; the content is passed as the
        // message, so a failure shows the text that was on screen.
        assertTrue(content, content.contains("收藏一本绘本") && content.contains("5个智慧果"));
        click(alert.findViewById(R.id.mytask_commit_btn));
        // The commit button both finishes the alert and starts TaskActivity from it.
        assertTrue(alert.isFinishing());
        assertNotNull(next(alert, TaskActivity.class));
    }

    /** 48: once Android has destroyed the task service, its timer asks the server no more. */
    @Test
    public void destroyedTaskServiceAsksNoMore() throws Exception {
        loggedIn();
        // Destroying through the controller runs onDestroy as Android would, before the cancel
        // that runs after the test.
        taskService.destroy();
        long end = System.currentTimeMillis() + 3000; // the first check would come after 2 s
        waitUntil(() -> System.currentTimeMillis() > end);
        // With the first check due at 2 s, 3 s of waiting would let a userTask request through if
        // the timer were still running after onDestroy.
        assertEquals(0, server.requests("userTask"));
    }

    // ---- the orchard ----

    /** 49: the fruit balance, and a sign-in that adds fruit once a day. */
    @Test
    public void signInOncePerDay() throws Exception {
        MainActivity main = loggedIn();
        ZhgyActivity zhgy = openOrchard(main);
        // The balance starts at 20, the fruit given at registration, and is filled in only after
        // the orchard's reply, so the test waits for it.
        waitUntil(() -> "20".equals(textOf(zhgy, R.id.zhgmission_zhgnum_tv)));
        View signIn = zhgy.findViewById(R.id.zhgmission_ib_zhg_signin);
        assertTrue(signIn.isEnabled());
        click(signIn);
        // Sign-in adds 5, so 20 becomes 25.
        waitUntil(() -> "25".equals(textOf(zhgy, R.id.zhgmission_zhgnum_tv)));
        assertEquals("签到成功", toast());
        assertFalse(signIn.isEnabled());
        click(zhgy.findViewById(R.id.zhgmission_ib_back));
        // Reopening cell 2 builds a new orchard activity, so the disabled button cannot be left
        // over from the old view.
        ZhgyActivity again = openCell(main, 2, ZhgyActivity.class);
        assertFalse(again.findViewById(R.id.zhgmission_ib_zhg_signin).isEnabled());
    }

    /** 50: the consumption log lists the fruit's comings and goings. */
    @Test
    public void consumptionLogListsRecords() throws Exception {
        MainActivity main = loggedIn();
        ZhgyActivity zhgy = openOrchard(main);
        // Signing in first gives the log a second record: the newest, the +5 sign-in, is on the
        // first row and the +20 registration gift is on the second.
        click(zhgy.findViewById(R.id.zhgmission_ib_zhg_signin));
        waitUntil(() -> "25".equals(textOf(zhgy, R.id.zhgmission_zhgnum_tv)));
        click(zhgy.findViewById(R.id.zhgmission_consumelist));
        assertEquals(View.VISIBLE, zhgy.findViewById(R.id.zhgmission_consumelist_rl).getVisibility());
        // Waits on the second row, since it is filled only once both records are in.
        waitUntil(() -> textOf(zhgy, R.id.zhgmission_consumelist_second_floor_way).length() > 0);
        assertEquals("每日签到", textOf(zhgy, R.id.zhgmission_consumelist_first_floor_way));
        assertEquals("+5", textOf(zhgy, R.id.zhgmission_consumelist_first_floor_Num));
        assertEquals("注册赠送", textOf(zhgy, R.id.zhgmission_consumelist_second_floor_way));
        assertEquals("+20", textOf(zhgy, R.id.zhgmission_consumelist_second_floor_Num));
    }

    /** 51: a fruit card adds its fruit; an empty number is caught first, and a card the server
     * does not hold is refused. */
    @Test
    public void fruitCardAddsFruit() throws Exception {
        // Registers a card worth 30 fruit with the server before login, so redeeming it gives 20 +
        // 30 = 50.
        server.addGainsCard("ZHK2024", 30);
        MainActivity main = loggedIn();
        ZhgyActivity zhgy = openOrchard(main);
        waitUntil(() -> "20".equals(textOf(zhgy, R.id.zhgmission_zhgnum_tv)));
        click(zhgy.findViewById(R.id.zhgmission_addzhg));
        // OK pressed with an empty input is refused by the app itself, so the tip is set at once
        // and needs no wait.
        click(zhgy.findViewById(R.id.zhgmission_card_btn_ok));
        assertEquals("请输入智慧卡卡号", textOf(zhgy, R.id.zhgmission_card_tip_tv));
        text(zhgy, R.id.zhgmission_et_card_input, "NOSUCHCARD");
        click(zhgy.findViewById(R.id.zhgmission_card_btn_ok));
        waitUntil(() -> "智慧卡号无效".equals(textOf(zhgy, R.id.zhgmission_card_tip_tv)));
        // The refused card leaves the balance at 20.
        assertEquals("20", textOf(zhgy, R.id.zhgmission_zhgnum_tv));
        text(zhgy, R.id.zhgmission_et_card_input, "ZHK2024");
        click(zhgy.findViewById(R.id.zhgmission_card_btn_ok));
        waitUntil(() -> "50".equals(textOf(zhgy, R.id.zhgmission_zhgnum_tv)));
        // On success the input is cleared and the tip hidden as INVISIBLE, so it keeps its place
        // in the layout.
        assertEquals("", textOf(zhgy, R.id.zhgmission_et_card_input));
        assertEquals(View.INVISIBLE, zhgy.findViewById(R.id.zhgmission_card_tip_tv).getVisibility());
    }

    /** 52: an invite code is sent to a phone (a number that is not one is caught first), then sent
     * again; the list counts each send once, however often the orchard comes back to the front. */
    @Test
    public void invitationSentAndSentAgain() throws Exception {
        MainActivity main = loggedIn();
        ZhgyActivity zhgy = openOrchard(main);
        ListView list = (ListView) zhgy.findViewById(R.id.zhgmission_invite_list);
        // A new user has three invitation rows, and the adapter arrives only with the reply.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Row 0 has not been sent yet, so its button opens ZhgInviteActivity; after a send, the
        // same row opens ZhgInviteAgainActivity.
        click(inviteButton(list, 0));
        ZhgInviteActivity invite = next(zhgy, ZhgInviteActivity.class);
        // Five digits is not a phone number, so the app refuses it before any request and the
        // dialog stays open.
        text(invite, R.id.zhginvitefirst_invitcode_et, "12345");
        click(invite.findViewById(R.id.zhginvitefirst_invitcode_btn));
        assertEquals("号码为空或错误，请重新输入！", textOf(invite, R.id.zhginvite_erro_show_tv));
        assertFalse(invite.isFinishing());
        text(invite, R.id.zhginvitefirst_invitcode_et, "13800138000");
        click(invite.findViewById(R.id.zhginvitefirst_invitcode_btn));
        // Eleven digits pass the check, and the dialog finishes once the server accepts the send.
        waitUntil(() -> invite.isFinishing());
        // nextAndClose takes the confirmation through its whole life, so the orchard is in front
        // again afterwards.
        ZhgInviteNotActivity done = nextAndClose(invite, ZhgInviteNotActivity.class);
        assertEquals("邀请已发送，好友注册时填写邀请码，您就能获得智慧果",
                textOf(done, R.id.zhginvitenoti_content_tv));
        new Instrumentation().callActivityOnResume(zhgy); // back from the dialog, as Android resumes it

        click(inviteButton(list, 0));
        ZhgInviteAgainActivity again = next(zhgy, ZhgInviteAgainActivity.class);
        click(again.findViewById(R.id.zhginviteagain_invitcode_btn));
        waitUntil(() -> again.isFinishing());
        nextAndClose(again, ZhgInviteNotActivity.class);
        // The server's count for row 0 is 2, one send from each dialog; the resume in between
        // added none.
        assertEquals("2", api("invitationList", "userId", app.getUserId_2()).getAsJsonArray("Detail")
                .get(0).getAsJsonObject().get("sendCount").getAsString());
        click(inviteButton(list, 0)); // two sends of three: the row still sends
        next(zhgy, ZhgInviteAgainActivity.class);
    }

    /** 52: past a page of invitations, the list scrolled to its end loads the next page once. */
    @Test
    public void invitationsPastAPageLoadOnce() throws Exception {
        // 25 invitations per user is more than one page of 20, so a second page of 5 is needed.
        server.setInvitesPerUser(25);
        ZhgyActivity zhgy = openOrchard(loggedIn());
        ListView list = (ListView) zhgy.findViewById(R.id.zhgmission_invite_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        for (int i = 0; i < 2; i++) { // laid out at its end twice, the list reports its scroll twice before the page is in
            // setSelection(19) brings the last loaded row into view; inviteButton is called only
            // to measure and lay out the list, so the scroll is reported.
            list.setSelection(19);
            inviteButton(list, 0);
        }
        waitUntil(() -> list.getAdapter().getCount() >= 25);
        // Waits one more second, so that a second page request, had one been made, could add rows
        // past 25.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(25, list.getAdapter().getCount());
        // Two requests in all, the first page and one next page, although the end of the list was
        // reached twice.
        assertEquals(2, server.requests("invitationList"));
    }

    /** 52: an invitation reply without its record count leaves the orchard open. */
    @Test
    public void invitationReplyWithoutCountKeepsTheOrchard() throws Exception {
        // Drops totalRecordNum from the invitation reply.
        server.omit("invitationList", "totalRecordNum");
        ZhgyActivity zhgy = openOrchard(loggedIn());
        // Waits for the task text, so the orchard's replies have been handled before checking that
        // it did not finish.
        waitUntil(() -> textOf(zhgy, R.id.zhgmission_zhgtask_tv).length() > 0);
        assertFalse(zhgy.isFinishing());
    }

    /** 53: a friend's invite code gives fruit once; the entry then goes away. */
    @Test
    public void inviteCodeRedeemed() throws Exception {
        // A second account supplies the code: the cardNumber of its first invitation row.
        JsonObject friend = newAccount();
        String code = api("invitationList", "userId", friend.get("userId").getAsString())
                .getAsJsonArray("Detail").get(0).getAsJsonObject().get("cardNumber").getAsString();
        MainActivity main = loggedIn();
        ZhgyActivity zhgy = openOrchard(main);
        View entry = zhgy.findViewById(R.id.zhgmission_invitecode);
        // The entry shows only after the orchard's reply, so the test waits before clicking it.
        waitUntil(() -> entry.getVisibility() == View.VISIBLE);
        click(entry);
        text(zhgy, R.id.zhgmission_et_invitecode_input, "NOSUCHCODE");
        click(zhgy.findViewById(R.id.zhgmission_invitecode_btn_ok));
        waitUntil(() -> "邀请码不存在".equals(textOf(zhgy, R.id.zhgmission_invitecode_tip_tv)));
        text(zhgy, R.id.zhgmission_et_invitecode_input, code);
        click(zhgy.findViewById(R.id.zhgmission_invitecode_btn_ok));
        // After a good code the entry becomes GONE, so the same user cannot use a code twice.
        waitUntil(() -> entry.getVisibility() == View.GONE);
        assertEquals("邀请码使用成功,您获得50个智慧果", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, zhgy.findViewById(R.id.zhgmission_invite_rl).getVisibility());
        // The balance is checked on the server: 20 from registration plus 50 from the code gives
        // 70.
        assertEquals("70", api("userInfo", "userId", app.getUserId_2()).getAsJsonObject("Detail")
                .get("userGains").getAsString());
    }

    // ---- settings ----

    /** 57: the pay switch turns paying off and is remembered. */
    @Test
    public void paySwitchTurnsOff() throws Exception {
        MainActivity main = startApp();
        // Grid cell 0 is the pay switch; the other tests use 1 for eye care, 2 for upgrade, 3 for
        // about, 4 for sound, 5 for feedback and 6 for help.
        SettingPaySwitchActivity pay = openSetting(main, 0, SettingPaySwitchActivity.class);
        CompoundButton sw = (CompoundButton) pay.findViewById(R.id.pay_btn);
        assertTrue(sw.isChecked());
        assertEquals(pay.getString(R.string.pay_open_message), textOf(pay, R.id.pays_message));
        click(sw);
        assertFalse(sw.isChecked());
        assertEquals(pay.getString(R.string.pay_close_message), textOf(pay, R.id.pays_message));
        // The switch is saved under user_is_pay in the config preferences; the default of true
        // makes this check fail if the key was never written.
        assertFalse(prefs().getBoolean("user_is_pay", true));
        click(pay.findViewById(R.id.pay_back));
        // A fresh activity reads the saved value and shows the switch off.
        SettingPaySwitchActivity again = openSetting(main, 0, SettingPaySwitchActivity.class);
        assertFalse(((CompoundButton) again.findViewById(R.id.pay_btn)).isChecked());
    }

    /** 58: the eye-care timer sets an alarm; when it rings a quiz locks the screen until answered. */
    @Test
    public void eyeCareAlarmLocksUntilAnswered() throws Exception {
        MainActivity main = startApp();
        SettingLoveEyeActivity eye = openSetting(main, 1, SettingLoveEyeActivity.class);
        // The timer button is a scale view, so the click goes to its PROXY child.
        click(eye.findViewById(R.id.love_eye_button2).findViewById(PROXY));
        click(eye.findViewById(R.id.modal_book_detail_gohome));
        assertTrue(eye.isFinishing());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The chosen timer repeats every 30 minutes: 30 × 60 × 1000 = 1,800,000 ms.
        assertEquals(30 * 60 * 1000L, alarm.getIntervalMs());
        // Sending the PendingIntent by hand stands for the alarm ringing; the 100 ms pause lets
        // the quiz activity start.
        alarm.operation.send();
        pass(100);
        LoveEyeDialog lock = next(main, LoveEyeDialog.class);
        // Back is ignored while the quiz is unanswered.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        // The question reads a+b=?; removing =? and splitting on + gives the two addends, so 3+4=?
        // gives 7.
        String[] sum = textOf(lock, R.id.love_eye_dialog_content).replace("=?", "").split("\\+");
        String right = String.valueOf(Integer.parseInt(sum[0]) + Integer.parseInt(sum[1]));
        RadioGroup group = (RadioGroup) lock.findViewById(R.id.love_eye_group);
        // The loop keeps the last choice that is not the sum, so wrong is set as long as the group
        // holds any wrong choice.
        RadioButton wrong = null;
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton b = (RadioButton) group.getChildAt(i);
            if (!right.equals(b.getText().toString())) {
                wrong = b;
            }
        }
        click(wrong);
        // close(null) is the dialog's submit, called directly with no view.
        lock.close(null);
        assertEquals("回答错误,请您重新作答", toast());
        assertFalse(lock.isFinishing());
        // A wrong answer brings a new question, so the sum is worked out again from the new text.
        sum = textOf(lock, R.id.love_eye_dialog_content).replace("=?", "").split("\\+");
        right = String.valueOf(Integer.parseInt(sum[0]) + Integer.parseInt(sum[1]));
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton b = (RadioButton) group.getChildAt(i);
            if (right.equals(b.getText().toString())) {
                click(b);
            }
        }
        lock.close(null);
        assertTrue(lock.isFinishing());
    }

    /** 59: a chosen music track plays; the music and the click sound switch off. */
    @Test
    public void soundsSwitchAndTrackChoice() throws Exception {
        MainActivity main = startApp();
        // The click SoundPool is read from the app's private sndPool field by reflection.
        SoundPool clicks = ReflectionHelpers.getField(app, "sndPool");
        SettingSoundSwitchActivity sound = openSetting(main, 4, SettingSoundSwitchActivity.class);
        // Opening the cell played the anjian click, which shows the click sound starts switched
        // on.
        assertTrue(shadowOf(clicks).wasResourcePlayed(R.raw.anjian));
        CompoundButton clickSound = (CompoundButton) sound.findViewById(R.id.onclick_sound_btn);
        CompoundButton music = (CompoundButton) sound.findViewById(R.id.bg_sound_btn);
        assertTrue(music.isChecked() && clickSound.isChecked());
        // The third track is saved as index 2, so track indices count from 0.
        click(sound.findViewById(R.id.bg_sound_three));
        assertEquals(2, prefs().getInt("bgSoundFlag", 0));
        assertTrue(app.music != null && app.music.isPlaying());
        click(music);
        // Turning music off leaves app.music null and disables the track choices.
        assertNull(app.music);
        assertFalse(sound.findViewById(R.id.bg_sound_one).isEnabled());
        assertFalse(prefs().getBoolean("user_is_bg_sound", true));
        click(clickSound);
        assertFalse(prefs().getBoolean("user_is_onclick_sound", true));
        // Clearing the record means the last check sees only the click that follows.
        shadowOf(clicks).clearPlayed();
        // With the click sound off, clicking a grid cell must play nothing.
        click(findByTag(SettingsFragment.getInstance(main).getView(), 4));
        assertFalse(shadowOf(clicks).wasResourcePlayed(R.raw.anjian));
    }

    /** 60: about shows the server's text; its button opens the web address. */
    @Test
    public void aboutShowsTextAndOpensSite() throws Exception {
        MainActivity main = startApp();
        SettingAboutActivity about = openSetting(main, 3, SettingAboutActivity.class);
        // The about text comes from the server, so the test waits for its opening words.
        waitUntil(() -> textOf(about, R.id.about_content).contains("绘本故事是一款"));
        click(about.findViewById(R.id.about_button));
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The button starts ACTION_VIEW on Constants.ABOUT_ADDR_ADDRESS; Robolectric only records
        // the intent.
        assertEquals(Constants.ABOUT_ADDR_ADDRESS, web.getDataString());
    }

    /** 61: help shows the server's help page. */
    @Test
    public void helpLoadsServerPage() throws Exception {
        MainActivity main = startApp();
        SettingHelpActivity help = openSetting(main, 6, SettingHelpActivity.class);
        WebView web = (WebView) help.findViewById(R.id.user_help_content);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/Apinews/help", shadowOf(web).getLastLoadedUrl());
    }

    /** 62: feedback is sent and thanked for; an empty one is caught first. */
    @Test
    public void feedbackSentAndEmptyRefused() throws Exception {
        MainActivity main = startApp();
        SettingYjDialogActivity yj = openSetting(main, 5, SettingYjDialogActivity.class);
        // An empty submit is refused with a toast at once.
        click(yj.findViewById(R.id.user_setting_yj_btn));
        assertEquals("您未输入任何意见或建议,请录入后再提交", toast());
        text(yj, R.id.user_setting_yj_input, "希望多一些恐龙的绘本");
        // The counter shows the characters typed against the 250 limit; the sample text is 10
        // characters long.
        assertEquals("10/250", textOf(yj, R.id.user_setting_yj_text));
        click(yj.findViewById(R.id.user_setting_yj_btn));
        // The input is cleared on sending, before the thanks toast, which waits for the reply.
        assertEquals("", textOf(yj, R.id.user_setting_yj_input));
        waitUntil(() -> "感谢您的反馈".equals(toast()));
    }

    /** 63: a newer version raises the badge; the update downloads, and a file that is not this app's
     * package is not installed. */
    @Test
    public void upgradeDownloadsAndInstallsOnlyOwnPackage() throws Exception {
        // The server reports version 1.1, so the badge on cell 2 should show.
        server.setAppVersion("1.1");
        // Wi-Fi and mounted external storage are set before the app starts, because the download
        // is written under Constants.BOOK_PATH.
        wifi();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = startApp();
        openSettings(main);
        View grid = SettingsFragment.getInstance(main).getView();
        // The grid and its badge appear only after the version reply, so the test waits on all
        // three: the grid, cell 2, and the badge in that cell's parent.
        waitUntil(() -> grid.findViewById(R.id.user_setting_gridview) != null
                && findByTag(grid, 2) != null
                && ((View) findByTag(grid, 2).getParent()).findViewById(R.id.test_version_flag)
                        .getVisibility() == View.VISIBLE);
        click(findByTag(grid, 2));
        SettingGoupActivity goup = next(main, SettingGoupActivity.class);
        assertTrue(textOf(goup, R.id.goup_title).contains("1.1"));
        click(goup.findViewById(R.id.setting_goup_btn));
        waitUntil(() -> goup.isFinishing());
        Intent install = shadowOf(goup).peekNextStartedActivity();
        // The downloaded file is not this app's package, so no ACTION_VIEW install may start; no
        // started activity at all also passes.
        assertTrue(install == null || !Intent.ACTION_VIEW.equals(install.getAction()));
        // The file is still saved under BOOK_PATH, with the version in its name.
        assertTrue(new File(Constants.BOOK_PATH, "lorlaro-1.1.apk").exists());
        // Back on the main screen, frames lets the grid redraw, after which the badge is gone.
        finishInto(goup, main, 0);
        frames(main, 1000);
        assertEquals(View.GONE, ((View) findByTag(grid, 2).getParent()).findViewById(R.id.test_version_flag)
                .getVisibility());
    }

    // ---- the way there ----

    /** Logs in from the menu's login dialog with an account registered elsewhere, as a returning
     * user does; the app then starts its task service, which Android creates. */
    private MainActivity loggedIn() throws Exception {
        // The account is made before startApp, so the app starts logged out.
        JsonObject account = newAccount();
        MainActivity main = startApp();
        menu(main, R.id.menu_user_center);
        UserSecondRegistrationDialogActivity second = next(main, UserSecondRegistrationDialogActivity.class);
        // The second-registration dialog offers a login for an account made elsewhere.
        click(second.findViewById(R.id.user_second_login_btn));
        LoginDialogActivity login = next(second, LoginDialogActivity.class);
        text(login, R.id.user_name, account.get("kikiName").getAsString());
        text(login, R.id.user_pwd, account.get("userPass").getAsString());
        click(login.findViewById(R.id.login_btn));
        waitUntil(() -> login.isFinishing());
        assertTrue(app.isLogined());
        // Only after login has the app asked for the task service, so its request is now among the
        // recorded started services.
        startTaskService();
        return main;
    }

    /**
     * Set by startTaskService; it stays null in tests that never log in, where only the cancel
     * after the test runs.
     */
    private ServiceController<MyTaskCompleteService> taskService;

    /** Runs the task service the app has asked to start (Robolectric only records the request). */
    private void startTaskService() {
        // Robolectric records each startService call; requests for other services are skipped
        // until MyTaskCompleteService's is found. If none was recorded, getNextStartedService
        // returns null and the loop throws a NullPointerException.
        Intent service = shadowOf(app).getNextStartedService();
        while (!MyTaskCompleteService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        // startCommand(0, 1) passes flags 0 and start id 1, as a first start would.
        taskService = Robolectric.buildService(MyTaskCompleteService.class, service).create().startCommand(0, 1);
    }

    private static ZhgyActivity openOrchard(MainActivity main) {
        // Cell 2 of the main screen is the orchard, here and in signInOncePerDay.
        return openCell(main, 2, ZhgyActivity.class);
    }

    /** The settings tab from the menu; the screen draws its frames while the menu slides. */
    private static void openSettings(MainActivity main) {
        menu(main, R.id.menu_settings);
        // Page 3 of the main pager is the settings tab.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    private static <T extends Activity> T openSetting(MainActivity main, int position, Class<T> cls) {
        openSettings(main);
        // Cells are found by their tag, an Integer position, not by child index.
        View grid = SettingsFragment.getInstance(main).getView().findViewById(R.id.user_setting_gridview);
        click(findByTag(grid, Integer.valueOf(position)));
        return next(main, cls);
    }

    /** The send button of a row of the invitation list. */
    private static View inviteButton(ListView list, int row) {
        // An exact 800 by 400 measure and layout makes the list create its visible rows; without
        // it, getChildAt(row) can be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 400);
        return list.getChildAt(row).findViewById(R.id.zhgmission_explanation_lv_btn).findViewById(PROXY);
    }

    /** Shows the result dialog that {@code from} started, and closes it as the user does. */
    private static <T extends Activity> T nextAndClose(Activity from, Class<T> cls) {
        // The dialog is built from the intent the activity started, so it gets the same extras.
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(cls,
                shadowOf(from).getNextStartedActivity()).setup();
        T dialog = c.get();
        // Pausing, stopping and destroying the dialog stands for the user closing it; the 100 ms
        // pause lets queued work run.
        c.pause().stop().destroy();
        pass(100);
        return dialog;
    }

    private static View findPage(ViewPager pager, int id, String title) {
        // Only pages the pager has already made are searched; a title on a page not yet laid out
        // ends in the AssertionError.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (title.equals(text(page, id))) {
                return page;
            }
        }
        throw new AssertionError("no page with " + title);
    }

    // ---- small things ----

    /** The button a scale view lays over its content, which takes the user's touch. */
    private static final int PROXY = 99999999;

    /**
     * The app keeps its switches in the private config preferences file.
     */
    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Reads the text of a TextView under root; an id that is absent or belongs to another kind of
     * view fails with an exception.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
