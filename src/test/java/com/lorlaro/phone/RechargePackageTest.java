/*
 * Robolectric tests that drive the app's campaign list, campaign posters, campaign push
 * notifications, discount-package purchase and account top-up screens, then check both what the
 * screens show and what the test server records. Each test starts the app with startApp and
 * usually logs in a freshly registered account through login. It then moves through the screens
 * with menu, click and next, and reads balances and purchase flags back from the server through
 * api. The field main holds the current test's main screen, and campaigns and campaign read their
 * items from it, so they work only after startApp has set it. awaitStart and started both empty an
 * activity's queue of started intents, so an intent one of them takes is gone for the other.
 */
package com.lorlaro.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorlaro.model.yhhj.ActivityDetail;
import com.lorlaro.phone.activity.MainActivity;
import com.lorlaro.phone.activity.book.BookEwmPaySuccessDialogActivity;
import com.lorlaro.phone.activity.book.IsVipPayDialogActivity;
import com.lorlaro.phone.activity.book.PayBookDialogActivity;
import com.lorlaro.phone.activity.chongzhi.ChongzhiActivity;
import com.lorlaro.phone.activity.login.LoginDialogActivity;
import com.lorlaro.phone.activity.login.UserSecondRegistrationDialogActivity;
import com.lorlaro.phone.activity.yhhj.VoteActivity;
import com.lorlaro.phone.activity.yhhj.YouHuiDetailActivity;
import com.lorlaro.phone.activity.yhhj.YouHuiMessageActivity;
import com.lorlaro.phone.activity.yhhj.YouhuiBuySuccessActivity;
import com.lorlaro.phone.dialog.AlertDialogActivity;
import com.lorlaro.services.ActivityService;
import com.lorlaro.views.ScaleView;

import torsalor.activity.TorsalorActivity;

/**
 * Issue 6/8, the discount package, the account top-up and the campaigns (jobs 31, 33-35, 54-56).
 */
public class RechargePackageTest extends AppTestBase {

    /**
     * Set at the start of every test that opens the app; the campaign helpers search this screen's
     * pager, so they must not run before it is assigned.
     */
    private MainActivity main;

    /**
     * Each test is a fresh start of the app: the main screen's fragments are process-wide
     * singletons, so the ones a previous test's main screen holds are let go.
     */
    // ---- 54: the package and campaign list ----

    @Test
    public void campaignListPagesThreeToAPageWithDots() throws Exception {
        main = startApp();
        menu(main, R.id.menu_youhuiheji);
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_youhui);
        // The adapter is attached only after the campaign list has been fetched, so the test polls
        // for it instead of reading the pager straight away.
        waitUntil(() -> pager.getAdapter() != null);
        // four campaigns: a page of three and a page of one, one dot per page
        assertEquals(2, pager.getAdapter().getCount());
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.youhui_point);
        assertEquals(2, dots.getChildCount());
        // The dot for the page on show uses the focused drawable, so at start the first dot is
        // highlighted.
        assertEquals(R.drawable.dian_foucs, dotRes(dots, 0));
        pager.setCurrentItem(1);
        // Half a second lets the page-change callback swap the two dot drawables before they are
        // checked.
        pass(500);
        assertEquals(R.drawable.dian, dotRes(dots, 0));
        assertEquals(R.drawable.dian_foucs, dotRes(dots, 1));
        // campaigns counts tagged items across both pages: 3 + 1 = 4, which matches the two pages
        // and two dots above.
        assertEquals(4, campaigns().size());
    }

    // ---- 55: a campaign's poster and its action ----

    @Test
    public void rechargeCampaignPosterLeadsToTopUp() throws Exception {
        main = startApp();
        login();
        menu(main, R.id.menu_youhuiheji);
        // campaign picks the item whose ActivityDetail has this cmdName, and the click goes to the
        // view getProxy returns.
        click(campaign("rechargeShow").getProxy());
        VoteActivity vote = next(main, VoteActivity.class);
        // Opened from the list, the poster shows its action button; opened from a push, the same
        // button is GONE.
        assertEquals(View.VISIBLE, vote.findViewById(R.id.govote_btn).getVisibility());
        click(vote.findViewById(R.id.govote_btn));
        // The poster finishes itself as it hands over to the top-up screen.
        assertTrue(vote.isFinishing());
        next(vote, ChongzhiActivity.class);
    }

    @Test
    public void vipCampaignLeftUnpaidAsksForItsOrderNoMore() throws Exception {
        main = startApp();
        login();
        menu(main, R.id.menu_youhuiheji);
        click(campaign("dayYear").getProxy());
        VoteActivity vote = next(main, VoteActivity.class);
        click(vote.findViewById(R.id.govote_btn));
        IsVipPayDialogActivity ask = next(vote, IsVipPayDialogActivity.class);
        click(ask.findViewById(R.id.is_pay_vip_btn));
        // Hands the dialog's outcome back to the poster under request code 1234, after which the
        // poster opens the payment browser and starts polling the order.
        finishInto(ask, vote, 1234);
        awaitStart(vote, TorsalorActivity.class);
        // One orderStatus request shows that polling has begun before the poster is closed.
        waitUntil(() -> server.requests("orderStatus") == 1);
        click(vote.findViewById(R.id.close_btn));
        elapse(7000);
        // After 7 s with the poster closed the count is still 1, so polling ended with the screen.
        assertEquals(1, server.requests("orderStatus"));
    }

    // ---- 56: the campaign push ----

    @Test
    public void pushedCampaignNotifiesOnceAndIsRecordedWhenOpened() throws Exception {
        main = startApp();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        connect();
        // connect starts the campaign service, which posts the campaign; exactly one notification
        // is expected.
        waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("新书上架", String.valueOf(n.tickerText));
        // the user taps the notification
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The activity is built from the notification's saved intent, as the system would do on a
        // tap.
        VoteActivity vote = Robolectric.buildActivity(VoteActivity.class, tap).setup().get();
        assertEquals(View.GONE, vote.findViewById(R.id.govote_btn).getVisibility());
        // seenCampaigns(4) counts rows for aid 4 in the local activity table; one row means
        // opening the campaign recorded it.
        assertEquals(1, seenCampaigns(4));
        // the same campaign is not pushed again
        nm.cancelAll();
        connect();
        elapse(1000);
        // With the earlier notifications cleared, a second connect posts nothing, because the
        // campaign is already recorded.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        click(vote.findViewById(R.id.close_btn));
        // Closing a poster opened from a push leads back to the main screen.
        next(vote, MainActivity.class);
    }

    /** Online before the app is opened: the campaign service works out the device type of a 4:3 screen. */
    @Test
    @Config(qualifiers = "w640dp-h480dp-land-mdpi")
    public void campaignServiceSendsTheDeviceTypeOfTheScreen() throws Exception {
        connect();
        // 640 x 480 is 4:3, which maps to "7"; the service works this out without the main screen
        // ever being opened.
        assertEquals("7", app.getDeviceType());
    }

    // ---- 31: the discount package ----

    @Test
    public void packageBoughtWithBalance() throws Exception {
        main = startApp();
        String userId = login();
        // 25 yuan covers the 20-yuan package, with 5 left over.
        server.addMoney(userId, "25");
        menu(main, R.id.menu_youhuiheji);
        click(campaign("packPage").getProxy());
        YouHuiDetailActivity detail = next(main, YouHuiDetailActivity.class);
        // The title appears only once the package-detail request has answered, so the later checks
        // wait for it.
        waitUntil(() -> textOf(detail, R.id.youhui_detail_title).equals("睡前故事合集"));
        assertEquals("价格:20元", textOf(detail, R.id.youhui_new_price));
        click(detail.findViewById(R.id.youhui_pay_btn));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.youhuiheji_dialog_pay_layout).getVisibility());
        click(detail.findViewById(R.id.youhuiheji_dialog_pay_yue_button));
        PayBookDialogActivity pay = next(detail, PayBookDialogActivity.class);
        // The payment dialog shows the balance fetched from the server: the 25 added above.
        waitUntil(() -> textOf(pay, R.id.pay_user_money).equals("25"));
        click(pay.findViewById(R.id.pay_book_btn));
        waitUntil(() -> pay.isFinishing());
        YouhuiBuySuccessActivity done = next(pay, YouhuiBuySuccessActivity.class);
        // 25 - 20 = 5 is left on the account after the purchase.
        assertEquals("5", userInfo(userId).get("userMoney").getAsString());
        click(((ScaleView) done.findViewById(R.id.youhui_success_commit_btn)).getProxy());
        // Confirming the success screen also finishes the detail screen under it.
        assertTrue(detail.isFinishing());
        // it leads to the bookshelf (the main screen is single-task)
        Intent shelf = awaitStart(done, MainActivity.class);
        // MenuIndex 2 selects the bookshelf tab.
        assertEquals(2, shelf.getIntExtra("MenuIndex", -1));
        Method newIntent = MainActivity.class.getDeclaredMethod("onNewIntent", Intent.class);
        newIntent.setAccessible(true);
        // onNewIntent is called through reflection, since Robolectric does not deliver an intent
        // to an existing single-task screen on its own.
        newIntent.invoke(main, shelf);
        // back on the list, the package is marked bought and opens the "already yours" message
        menu(main, R.id.menu_youhuiheji);
        // The list's tags are refreshed from the server, so the test waits until the package's
        // isBuy flag reads "1".
        waitUntil(() -> "1".equals(detailOf(campaign("packPage")).getIsBuy()));
        click(campaign("packPage").getProxy());
        YouHuiMessageActivity message = next(main, YouHuiMessageActivity.class);
        assertEquals(app.getString(R.string.youhui_msg_content), textOf(message, R.id.youhui_msg_content));
    }

    @Test
    public void packageByAlipayStaysUnpaidUntilTheOrderIsPaid() throws Exception {
        main = startApp();
        String userId = login();
        menu(main, R.id.menu_youhuiheji);
        click(campaign("packPage").getProxy());
        YouHuiDetailActivity detail = next(main, YouHuiDetailActivity.class);
        waitUntil(() -> textOf(detail, R.id.youhui_detail_title).length() > 0);
        click(detail.findViewById(R.id.youhui_pay_btn));
        // phone pay is offered only up to 13.9 yuan; this package costs 20
        assertEquals(View.GONE, detail.findViewById(R.id.youhuiheji_dialog_pay_dx_button).getVisibility());
        click(detail.findViewById(R.id.youhuiheji_dialog_pay_zhifubao_button));
        // The browser intent is the Alipay page, and its data URL carries the order number.
        Intent browser = awaitStart(detail, TorsalorActivity.class);
        // lastOrderNumber is the order the server created for this payment.
        String order = server.lastOrderNumber();
        assertTrue(browser.getDataString().contains(order));
        elapse(7000);
        assertFalse(started(detail, BookEwmPaySuccessDialogActivity.class));
        // After 7 s unpaid there is no success dialog, and the server still reports the package as
        // not bought.
        assertEquals("0", packageBought(userId));
        server.markOrderPaid(order);
        // Once the order is marked paid, the next status poll brings up the success dialog.
        awaitStart(detail, BookEwmPaySuccessDialogActivity.class);
        assertEquals("1", packageBought(userId));
    }

    @Test
    public void packageLeftUnpaidAsksForItsOrderNoMore() throws Exception {
        main = startApp();
        login();
        menu(main, R.id.menu_youhuiheji);
        click(campaign("packPage").getProxy());
        YouHuiDetailActivity detail = next(main, YouHuiDetailActivity.class);
        waitUntil(() -> textOf(detail, R.id.youhui_detail_title).length() > 0);
        click(detail.findViewById(R.id.youhui_pay_btn));
        click(detail.findViewById(R.id.youhuiheji_dialog_pay_zhifubao_button));
        awaitStart(detail, TorsalorActivity.class);
        // The first orderStatus poll must have arrived before the screen is left, so the check
        // below tells polling that stopped apart from polling that never began.
        waitUntil(() -> server.requests("orderStatus") == 1);
        detail.onBackPressed();
        elapse(7000);
        // After 7 s the count is still 1, so leaving the detail screen ended the polling.
        assertEquals(1, server.requests("orderStatus"));
    }

    @Test
    public void packageAsksAGuestToSignUpFirst() throws Exception {
        main = startApp();
        menu(main, R.id.menu_youhuiheji);
        click(campaign("packPage").getProxy());
        YouHuiDetailActivity detail = next(main, YouHuiDetailActivity.class);
        waitUntil(() -> textOf(detail, R.id.youhui_detail_title).length() > 0);
        click(detail.findViewById(R.id.youhui_pay_btn));
        // A guest gets no payment choices; the app asks for sign-up instead.
        assertTrue(detail.findViewById(R.id.youhuiheji_dialog_pay_layout).getVisibility() != View.VISIBLE);
        // The next activity the application started is the sign-up dialog.
        Intent signUp = shadowOf(app).getNextStartedActivity();
        assertEquals(UserSecondRegistrationDialogActivity.class.getName(), signUp.getComponent().getClassName());
        // back from logging in, the package is asked for again and each book's cover shows once
        login();
        // Resuming the detail screen by hand, as on return from login, makes it request the
        // package again.
        new Instrumentation().callActivityOnResume(detail);
        // A second packageDetail request is the one made on resume.
        waitUntil(() -> server.requests("packageDetail") == 2);
        elapse(500);
        // Three covers, not six: reloading replaces the cover row instead of appending to it.
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.horizontal_img)).getChildCount());
    }

    @Test
    public void packageRefusedWhenBalanceIsShort() throws Exception {
        main = startApp();
        String userId = login();
        // 5 yuan is short of the 20-yuan price.
        server.addMoney(userId, "5");
        menu(main, R.id.menu_youhuiheji);
        click(campaign("packPage").getProxy());
        YouHuiDetailActivity detail = next(main, YouHuiDetailActivity.class);
        waitUntil(() -> textOf(detail, R.id.youhui_detail_title).length() > 0);
        click(detail.findViewById(R.id.youhui_pay_btn));
        click(detail.findViewById(R.id.youhuiheji_dialog_pay_yue_button));
        PayBookDialogActivity pay = next(detail, PayBookDialogActivity.class);
        waitUntil(() -> textOf(pay, R.id.pay_book_error).length() > 0);
        assertEquals("您的启智账户余额不足", textOf(pay, R.id.pay_book_error));
        // The pay button is hidden and the top-up button is offered in its place.
        assertEquals(View.GONE, pay.findViewById(R.id.pay_book_btn).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.dialog_gochongzhi_button).getVisibility());
        // The refused purchase leaves the package unbought on the server.
        assertEquals("0", packageBought(userId));
    }

    // ---- 33-35: topping up the account ----

    @Test
    public void onlineTopUpStaysUnpaidUntilTheOrderIsPaid() throws Exception {
        main = startApp();
        String userId = login();
        ChongzhiActivity top = openCell(main, 3, ChongzhiActivity.class);
        click(top.findViewById(R.id.chongzhi_online));
        click(top.findViewById(R.id.chongzhi_online_50));
        // The 50-yuan option followed by the Alipay button opens the payment page.
        click(top.findViewById(R.id.chongzhi_online_ib_zhifubao));
        Intent browser = awaitStart(top, TorsalorActivity.class);
        String order = server.lastOrderNumber();
        assertTrue(browser.getDataString().contains(order));
        // 9 s of status polls pass while the order is still unpaid.
        elapse(9000);
        assertFalse(started(top, AlertDialogActivity.class));
        // The balance stays 0 until the order is marked paid.
        assertEquals("0", userInfo(userId).get("userMoney").getAsString());
        server.markOrderPaid(order);
        // The alert is built from the intent that the paid order makes the top-up screen start.
        AlertDialogActivity ok = Robolectric.buildActivity(AlertDialogActivity.class,
                awaitStart(top, AlertDialogActivity.class)).setup().get();
        assertTrue(screenText(ok.getWindow().getDecorView()).contains(app.getString(R.string.pay_success)));
        // Payment credits exactly the chosen 50 yuan.
        assertEquals("50", userInfo(userId).get("userMoney").getAsString());
    }

    @Test
    public void onlineTopUpRefusesAnAmountPastTheIntRange() throws Exception {
        main = startApp();
        login();
        ChongzhiActivity top = openCell(main, 3, ChongzhiActivity.class);
        // 99999999999 has 11 digits and exceeds Integer.MAX_VALUE (2147483647), so it cannot be
        // read as an int amount.
        text(top, R.id.chongzhi_online_et_input, "99999999999");
        // Here the typed amount comes first and the custom-amount option is chosen afterwards; the
        // second attempt below reverses that order.
        click(top.findViewById(R.id.chongzhi_online_input));
        click(top.findViewById(R.id.chongzhi_online_ib_zhifubao));
        assertEquals("请输入正确的金额", toast());
        text(top, R.id.chongzhi_online_et_input, "99999999999"); // typed with the option chosen
        click(top.findViewById(R.id.chongzhi_online_ib_zhifubao));
        assertEquals("请输入正确的金额", toast());
        elapse(1000);
        // Neither attempt created an order on the server.
        assertNull(server.lastOrderNumber());
    }

    @Test
    public void onlineTopUpClosedWhileItsStatusIsAskedPollsNoMore() throws Exception {
        main = startApp();
        login();
        ChongzhiActivity top = openCell(main, 3, ChongzhiActivity.class);
        // The default amount is paid with Alipay; only the order number matters here.
        click(top.findViewById(R.id.chongzhi_online_ib_zhifubao));
        awaitStart(top, TorsalorActivity.class);
        String order = server.lastOrderNumber();
        // Holding the server's monitor keeps it from answering, so the status query sent during
        // the 5.5 s stays open while the screen closes.
        synchronized (server) { // the first status query waits for its answer
            elapse(5500);
            click(top.findViewById(R.id.chongzhi_ib_back));
            // Destroying the screen while that query is pending is the case under test.
            new Instrumentation().callActivityOnDestroy(top);
        }
        // The lock is released, and one second lets the delayed answer arrive at the destroyed
        // screen.
        elapse(1000);
        server.markOrderPaid(order);
        elapse(7000);
        // Even after the order is paid and 7 s pass, no success alert appears, so the destroyed
        // screen no longer polls.
        assertFalse(started(top, AlertDialogActivity.class));
    }

    @Test
    public void cardTopUpCreditsTheBalance() throws Exception {
        main = startApp();
        String userId = login();
        server.addRechargeCard("88886666", "30");
        ChongzhiActivity top = openCell(main, 3, ChongzhiActivity.class);
        click(top.findViewById(R.id.chongzhi_card));
        ((EditText) top.findViewById(R.id.chongzhi_et_card_input)).setText("88886666");
        click(top.findViewById(R.id.chongzhi_card_btn_ok));
        // The tip text is empty until the server answers the card request.
        waitUntil(() -> textOf(top, R.id.chongzhi_card_tip_tv).length() > 0);
        assertEquals("成功充值30元，您余额为30", textOf(top, R.id.chongzhi_card_tip_tv));
        // After a successful top-up the card-number field is cleared.
        assertEquals("", textOf(top, R.id.chongzhi_et_card_input));
        // The card's 30 yuan is credited to an empty account.
        assertEquals("30", userInfo(userId).get("userMoney").getAsString());
    }

    @Test
    public void cardTopUpRefusesEmptyAndUnknownCards() throws Exception {
        main = startApp();
        String userId = login();
        ChongzhiActivity top = openCell(main, 3, ChongzhiActivity.class);
        click(top.findViewById(R.id.chongzhi_card));
        click(top.findViewById(R.id.chongzhi_card_btn_ok));
        // An empty card number is rejected on the device with the hint text.
        assertEquals(app.getString(R.string.chongzhi_card_erro_input_null_hint), textOf(top, R.id.chongzhi_card_tip_tv));
        assertEquals("充值卡号无效", cardAnswer(top, "12345678"));
        // Neither refusal changed the balance.
        assertEquals("0", userInfo(userId).get("userMoney").getAsString());
    }

    @Test
    public void rechargeHistoryListsTheLatestEntries() throws Exception {
        main = startApp();
        String userId = login();
        server.addMoney(userId, "12");
        server.addRechargeCard("77775555", "30");
        // The card is redeemed through the API directly, after the 12-yuan credit, so it is the
        // newer entry.
        api("rechargeMoney", "userId", userId, "cardNumber", "77775555");
        ChongzhiActivity top = openCell(main, 3, ChongzhiActivity.class);
        click(top.findViewById(R.id.chongzhi_record));
        assertEquals(View.VISIBLE, top.findViewById(R.id.chongzhi_record_layout).getVisibility());
        waitUntil(() -> textOf(top, R.id.chongzhi_record_first_num).length() > 0);
        // The newest entry comes first: the 30-yuan card, then the earlier 12-yuan credit, which
        // is listed as a plain top-up.
        assertEquals("充值卡充值", textOf(top, R.id.chongzhi_record_first_record));
        assertEquals("+30", textOf(top, R.id.chongzhi_record_first_num));
        assertEquals("充值", textOf(top, R.id.chongzhi_record_second_record));
        assertEquals("+12", textOf(top, R.id.chongzhi_record_second_num));
    }

    // ---- helpers ----

    /** Waits for the activity to start {@code cls}; the loading dialogs it starts on the way are passed over. */
    private static Intent awaitStart(Activity a, Class<?> cls) throws Exception {
        // A one-element array lets the lambda hand the matching intent out, since it cannot assign
        // a local variable.
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            // Each poll first advances the main looper by 200 ms so pending starts can happen.
            pass(200);
            // Every queued intent is taken, and those of other classes, such as loading dialogs,
            // are dropped, so a later started or awaitStart will not see them.
            for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
                if (cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Time passes in small steps (a single long step hangs in the looping background music's
     * playback events), with the background requests answering meanwhile.
     */
    private static void elapse(long millis) throws Exception {
        // 100 ms steps: 7000 ms runs as 70 steps, each followed by a 5 ms real sleep so background
        // threads can answer.
        for (long t = 0; t < millis; t += 100) {
            pass(100);
            Thread.sleep(5);
        }
        // Ends with one waitUntil round whose condition already holds.
        waitUntil(() -> true);
    }

    /** Whether the activity has started {@code cls} since the last look. */
    private static boolean started(Activity a, Class<?> cls) {
        // The queue is always drained in full, even after a match; a second call therefore returns
        // false until something new starts.
        boolean seen = false;
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            seen |= cls.getName().equals(i.getComponent().getClassName());
        }
        return seen;
    }

    /** Registers an account on the server and logs in with it in the app's login dialog. */
    private String login() throws Exception {
        // newAccount returns the server's record for a new user; its kikiName and userPass fields
        // fill the login form.
        JsonObject d = newAccount();
        LoginDialogActivity dialog = Robolectric.buildActivity(LoginDialogActivity.class,
                new Intent(app, LoginDialogActivity.class)).setup().get();
        ((EditText) dialog.findViewById(R.id.user_name)).setText(d.get("kikiName").getAsString());
        ((EditText) dialog.findViewById(R.id.user_pwd)).setText(d.get("userPass").getAsString());
        click(dialog.findViewById(R.id.login_btn));
        // Login answers asynchronously, so the test waits for the application's logged-in flag.
        waitUntil(() -> app.isLogined());
        return d.get("userId").getAsString();
    }

    private String cardAnswer(ChongzhiActivity top, String card) throws Exception {
        TextView tip = (TextView) top.findViewById(R.id.chongzhi_card_tip_tv);
        // The tip is cleared first so that the wait below sees this answer rather than the
        // previous one.
        tip.setText("");
        ((EditText) top.findViewById(R.id.chongzhi_et_card_input)).setText(card);
        click(top.findViewById(R.id.chongzhi_card_btn_ok));
        waitUntil(() -> tip.getText().length() > 0);
        return tip.getText().toString();
    }

    /** The campaigns on the list's pages. */
    private List<ScaleView> campaigns() {
        // Reads from main, so it needs a started app.
        List<ScaleView> all = new ArrayList<ScaleView>();
        collectItems(main.findViewById(R.id.view_youhui), all);
        return all;
    }

    private static void collectItems(View v, List<ScaleView> out) {
        // Campaign items are the ScaleViews carrying an ActivityDetail tag; a tagged item is not
        // searched further, and every other ViewGroup is searched depth-first.
        if (v instanceof ScaleView && v.getTag(R.id.youhui_item01) != null) {
            out.add((ScaleView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectItems(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private ScaleView campaign(String cmdName) throws Exception {
        // Waits until the list holds at least one item, then returns the first item whose cmdName
        // matches, or null when none does.
        waitUntil(() -> campaigns().size() > 0);
        for (ScaleView item : campaigns()) {
            if (cmdName.equals(detailOf(item).getCmdName())) {
                return item;
            }
        }
        return null;
    }

    private static ActivityDetail detailOf(View item) {
        // The list stores each item's ActivityDetail under the youhui_item01 tag key.
        return (ActivityDetail) item.getTag(R.id.youhui_item01);
    }

    private static int dotRes(LinearLayout dots, int i) {
        // The shadow reports the resource id the dot's drawable was created from, which the tests
        // compare with the two dot drawables.
        return shadowOf(((android.widget.ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    /** Android reports a connected network, as it does when the device goes online. */
    private void connect() {
        // wifi sets the connected network before the broadcast, so the app sees itself as online.
        wifi();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pass(10);
        Intent start = shadowOf(app).getNextStartedService();
        // Other started services are skipped until the campaign service's start intent is found.
        while (start != null && !ActivityService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertTrue("the campaign service is not started", start != null);
        // Robolectric only records a started service, so it is created and handed its start
        // command (flags 0, start id 1) by hand.
        Robolectric.buildService(ActivityService.class, start).create().startCommand(0, 1);
    }

    private int seenCampaigns(int aid) {
        SQLiteDatabase db = app.openOrCreateDatabase("lorlaro.db", Context.MODE_PRIVATE, null);
        // Counts the rows for this aid in the app's local activity table.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM activity WHERE aid=?", new String[] { String.valueOf(aid) });
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            // The cursor is closed even when reading it throws.
            c.close();
        }
    }

    private JsonObject userInfo(String userId) throws Exception {
        // The account's details, userMoney among them, sit under Detail in the server's answer.
        return api("userInfo", "userId", userId).getAsJsonObject("Detail");
    }

    private String packageBought(String userId) throws Exception {
        // The server's isBuy flag for the package in category 101: "1" once bought, "0" before.
        return api("packageDetail", "userId", userId, "cateId", "101").getAsJsonObject("Detail")
                .getAsJsonObject("packageList").get("isBuy").getAsString();
    }
}
