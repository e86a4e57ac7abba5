/*
 * Robolectric tests drive the app from launch through the bookshelf's book dialog into each way of
 * paying: balance, the Alipay page, the SMS and MM phone-bill SDKs, the fruit exchange,
 * today's-special price choice, VIP buying and renewal, and the pay switch. They check both the
 * screens and the stub server's account state. Each test makes a fresh server account and logs in
 * by seeding the saved-login prefs, and the helpers at the bottom navigate the screens and wait.
 * The main field holds the started activity so closeApp can tear it down after each test. Waits
 * mix looper-clock advances with short real sleeps because background requests answer in real
 * time.
 */
package com.lorlaro.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import cn.evnefen.dmbillsdk.Billing;
import cn.evnefen.dmbillsdk.DialogActivity;

import com.google.gson.JsonObject;
import com.lorlaro.common.Constants;
import com.lorlaro.common.SecrityCrypt;
import com.lorlaro.phone.activity.FullScreenActivity;
import com.lorlaro.phone.activity.MainActivity;
import com.lorlaro.phone.activity.book.BookDialogActivity;
import com.lorlaro.phone.activity.book.BookEwmPaySuccessDialogActivity;
import com.lorlaro.phone.activity.book.BookJrtjDialogActivity;
import com.lorlaro.phone.activity.book.IsBuyVipDialogActivity;
import com.lorlaro.phone.activity.book.IsVipPayDialogActivity;
import com.lorlaro.phone.activity.book.PayBookDialogActivity;
import com.lorlaro.phone.activity.book.PayBookSuccessDialogActivity;
import com.lorlaro.phone.activity.book.PaySwitchDialogActivity;
import com.lorlaro.phone.activity.book.VipServiceActivity;
import com.lorlaro.phone.activity.chongzhi.ChongzhiActivity;
import com.lorlaro.phone.activity.zhgy.ZhgExchangeActivity;
import com.lorlaro.phone.activity.zhgy.ZhgPayDoneActivity;
import com.lorlaro.views.ScaleView;

import mm.purchasesdk.Purchase;
import torsalor.activity.TorsalorActivity;

/**
 * Issue 6/8: buying a book (balance, Alipay, SMS and MM phone bill, wisdom fruit, today's special),
 * VIP and the pay switch (jobs 22-30, 32), from the app's start. Bookshelf positions follow
 * stubs/server/catalogue.json: 2 = 1003 好饿的小蛇 (8元, now 5元, 50 fruit), 4 = 1005 生气的小刺猬
 * (today's special: 10元, now 6元 + 60 fruit; 6元 is a phone-bill price point).
 */
public class PurchaseTest extends AppTestBase {

    // ---- 22 book detail ----

    @Test
    public void theBookDialogShowsTheBookItsMirroredCoverAndTheVipOffers() throws Exception {
        // Position 2 is counted from zero among the grid's children, so it is the third tile;
        // openBook waits for the grid to fill before tapping it.
        BookDialogActivity bd = openBook(start(), 2);
        ViewGroup offers = (ViewGroup) bd.findViewById(R.id.book_vip_con);
        ImageView cover = (ImageView) bd.findViewById(R.id.book_image);
        // The offers container, the cover and the pay button fill in asynchronously, so all three
        // are awaited together; reading the screen earlier would see an empty container or a
        // placeholder drawable.
        waitUntil(() -> offers.getChildCount() == 2 && cover.getDrawable() instanceof BitmapDrawable
                && bd.findViewById(R.id.book_dialog_pay_zhifubao_button).getVisibility() == View.VISIBLE);

        // The check expects title, category, price and the start of the blurb as consecutive
        // lines, in this order, in the collected screen text.
        String text = screenText(bd.getWindow().getDecorView());
        assertTrue(text, text.contains("好饿的小蛇\n原创童话\n8元\n小蛇每天出门散步"));
        // The two VIP offer tiles carry the tags "1" and "2" in that order; test 29 taps the first
        // and the renewal test taps the second.
        assertEquals("1", offers.getChildAt(0).getTag());
        assertEquals("2", offers.getChildAt(1).getTag());
        Bitmap shown = ((BitmapDrawable) cover.getDrawable()).getBitmap();
        // Height 480 is the cover's 320 plus 160 for the mirrored half, and the width stays 240.
        assertEquals(240, shown.getWidth()); // the 240x320 cover and half of it mirrored below
        assertEquals(480, shown.getHeight());
        assertEquals(View.VISIBLE, bd.findViewById(R.id.book_dialog_pay_dx_button).getVisibility());
    }

    // ---- 23 pay from the balance ----

    @Test
    public void aShortBalanceLeadsToRechargeAndEnoughBuysTheBook() throws Exception {
        // account returns {userId, kikiName, password}; user[0] is the id the stub server is
        // queried and credited with.
        String[] user = account();
        BookDialogActivity bd = openBook(startAppAs(user), 2);
        openPayWays(bd);
        click(bd.findViewById(R.id.book_dialog_pay_yue_button));
        PayBookDialogActivity pay = next(bd, PayBookDialogActivity.class);
        // A new account has no balance, so the pay dialog shows 0 against the 5元 sale price and
        // hides its pay button, leaving the recharge one.
        waitUntil(() -> "0".equals(textOf(pay, R.id.pay_user_money)));
        assertEquals("5元", textOf(pay, R.id.pay_book_money));
        assertEquals("您的启智账户余额不足", textOf(pay, R.id.pay_book_error));
        assertEquals(View.GONE, pay.findViewById(R.id.pay_book_btn).getVisibility());
        // Recharge finishes this pay dialog before opening ChongzhiActivity, so the book dialog
        // stays and is reused below.
        click(pay.findViewById(R.id.dialog_gochongzhi_button));
        assertTrue(pay.isFinishing());
        next(pay, ChongzhiActivity.class);

        // The balance is credited on the server directly; the wait for "10" below proves the
        // second pay dialog reads the new balance afresh.
        server.addMoney(user[0], "10");
        openPayWays(bd);
        click(bd.findViewById(R.id.book_dialog_pay_yue_button));
        PayBookDialogActivity pay2 = next(bd, PayBookDialogActivity.class);
        waitUntil(() -> "10".equals(textOf(pay2, R.id.pay_user_money)));
        click(pay2.findViewById(R.id.pay_book_btn));
        // The pay request answers in the background, so the dialog's finish is awaited rather than
        // asserted.
        waitUntil(() -> pay2.isFinishing());
        PayBookSuccessDialogActivity done = next(pay2, PayBookSuccessDialogActivity.class);
        click(done.findViewById(R.id.pay_book_success_btn));
        assertTrue(bd.isFinishing());
        // 10 credited minus the 5 sale price leaves 5; onlyType becomes "3", the same value the
        // Alipay and original-price purchases reach.
        assertEquals("5", userInfo(user[0]).get("userMoney").getAsString());
        assertEquals("3", bookDetail(user[0], "1003").get("onlyType").getAsString());
    }

    // ---- 24 Alipay ----

    @Test
    public void alipayShowsTheServersPageAndWaitsUntilTheOrderIsPaid() throws Exception {
        String[] user = account();
        BookDialogActivity bd = openBook(startAppAs(user), 2);
        openPayWays(bd);
        click(bd.findViewById(R.id.book_dialog_pay_zhifubao_button));
        // await drops any activity started first, such as a loading dialog, until the page
        // activity comes up.
        Intent page = await(bd, TorsalorActivity.class).getIntent();
        // The order number exists only once the pay tap has reached the server, and the page URL
        // must carry exactly that number.
        String order = server.lastOrderNumber();
        assertEquals(server.getBaseUrl() + "/AliJumpPhone.html?orderNumber=" + order, page.getDataString());
        assertEquals("购买图书", page.getStringExtra("title"));

        // 4000 ms of looper time covers at least one 3 s poll; the success dialog must not have
        // started, and onlyType keeps its earlier value "2".
        settle(4000); // the order status is asked again every 3 s: still unpaid
        assertFalse(started(bd, BookEwmPaySuccessDialogActivity.class));
        assertEquals("2", bookDetail(user[0], "1003").get("onlyType").getAsString());

        // markOrderPaid returns whether the server knew the order, so true also confirms it is the
        // same order the app is polling.
        assertTrue(server.markOrderPaid(order));
        // The next poll sees the order paid and starts the success dialog, which carries the book
        // id.
        BookEwmPaySuccessDialogActivity done = await(bd, BookEwmPaySuccessDialogActivity.class);
        assertEquals("1003", done.getIntent().getStringExtra("bookId"));
        assertEquals("3", bookDetail(user[0], "1003").get("onlyType").getAsString());
    }

    // ---- 25 phone bill by SMS ----

    @Test
    public void smsPhoneBillEndsInTheBillingSdksOwnErrorUnpaid() throws Exception {
        String[] user = account();
        // Position 4 is the today's-special book, whose 6元 price has a phone-bill price point.
        BookDialogActivity bd = openBook(startAppAs(user), 4);
        assertEquals(2, FullScreenActivity.MobilePayType); // market "1" of assets/config.properties
        openPayWays(bd);
        waitUntil(() -> bd.findViewById(R.id.book_dialog_pay_dx_button).getVisibility() == View.VISIBLE);
        click(bd.findViewById(R.id.book_dialog_pay_dx_button)); // the SDK starts with the app's listener
        // This is an identity comparison: the SDK singleton must hold the dialog's own listener
        // object.
        assertTrue(Billing.getInstance().getmListener() == bd.mListener);
        settle(1500); // its hidden config cannot be read
        openPayWays(bd);
        click(bd.findViewById(R.id.book_dialog_pay_dx_button)); // the order: the SDK is not ready
        settle(1000);

        // With the SDK never ready nothing is paid: the book dialog stays open, no SDK dialog
        // starts from either the dialog or the application, and onlyType stays "8".
        assertFalse(bd.isFinishing());
        // started removes every intent it reads from the start queue, so each check sees only
        // activities not yet taken.
        assertFalse(started(bd, DialogActivity.class)); // no SMS dialog of the SDK
        assertFalse(started(app, DialogActivity.class));
        assertEquals("8", bookDetail(user[0], "1005").get("onlyType").getAsString());
    }

    // ---- 26 phone bill through MM ----

    @Test
    public void mmPhoneBillClosesTheBookDialogOnlyWhenTheSdkReportsPaid() throws Exception {
        String[] user = account();
        BookDialogActivity bd = openBook(startAppAs(user), 4);
        // The static is set after the dialog opens but before the first pay tap, so that tap
        // already takes the MM path.
        FullScreenActivity.MobilePayType = 1; // market "60"
        openPayWays(bd);
        waitUntil(() -> bd.findViewById(R.id.book_dialog_pay_dx_button).getVisibility() == View.VISIBLE);
        click(bd.findViewById(R.id.book_dialog_pay_dx_button));
        waitUntil(() -> server.lastOrderNumber() != null); // init, then the server's order
        settle(1000); // MM answers: not paid
        assertFalse(bd.isFinishing());

        // This number is kept to prove the second attempt makes a new server order rather than
        // reusing this one.
        String first = server.lastOrderNumber();
        // The forced result is set back in finally, so a failed wait cannot leave 102 in place.
        Purchase.setOrderResultForTest(102);
        try {
            openPayWays(bd);
            click(bd.findViewById(R.id.book_dialog_pay_dx_button));
            // Only a paid report from the SDK finishes the book dialog, unlike the first attempt
            // above.
            waitUntil(() -> bd.isFinishing());
        } finally {
            Purchase.setOrderResultForTest(401);
        }
        assertFalse(first.equals(server.lastOrderNumber()));
        Intent refresh = null;
        // Every broadcast sent through the application is scanned and the last refresh wins; if
        // none was sent, refresh stays null and the line below throws a NullPointerException.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            refresh = Constants.BookFragmentRefresh.equals(i.getAction()) ? i : refresh;
        }
        assertEquals("1005", refresh.getStringExtra("bookId")); // the bookshelf refreshes the book
    }

    // ---- 27 wisdom fruit ----

    @Test
    public void fruitBuysTheBookOnlyWhenThereIsEnough() throws Exception {
        String[] user = account(); // 20 fruit for registering, the book needs 50
        BookDialogActivity bd = openBook(startAppAs(user), 2);
        click(bd.findViewById(R.id.zhihuiguo_btn));
        ZhgExchangeActivity short1 = next(bd, ZhgExchangeActivity.class);
        // The exchange screen reads the fruit balance from the server, so the 20 must arrive
        // before the tap; the book's price of 50 is shown beside it.
        waitUntil(() -> "20个".equals(textOf(short1, R.id.zhgexchange_remainder_zhg)));
        assertEquals("50个", textOf(short1, R.id.zhgexchange_zhg_num));
        click(short1.findViewById(R.id.zhgexchange_btn));
        // Being 30 short, the exchange is refused with a toast.
        assertEquals("智慧果数量不足，无法兑换此书籍", ShadowToast.getTextOfLatestToast());

        // 20 + 30 = 50, exactly the price, which the exchange accepts.
        server.addGains(user[0], 30);
        click(bd.findViewById(R.id.zhihuiguo_btn));
        ZhgExchangeActivity enough = next(bd, ZhgExchangeActivity.class);
        waitUntil(() -> "50个".equals(textOf(enough, R.id.zhgexchange_remainder_zhg)));
        click(enough.findViewById(R.id.zhgexchange_btn));
        await(enough, ZhgPayDoneActivity.class);
        // 50 - 50 leaves 0 fruit, and onlyType becomes "6", not the "3" of the cash purchases.
        assertEquals("0", userInfo(user[0]).get("userGains").getAsString());
        assertEquals("6", bookDetail(user[0], "1003").get("onlyType").getAsString());
    }

    // ---- 28 today's special ----

    @Test
    public void todaysSpecialAsksThePriceAndTheOriginalPriceChargesNoFruit() throws Exception {
        String[] user = account();
        // 10 covers the original price exactly, so the balance ends at 0.
        server.addMoney(user[0], "10");
        BookDialogActivity bd = openBook(startAppAs(user), 4);
        openPayWays(bd);
        click(bd.findViewById(R.id.book_dialog_pay_yue_button));
        // On the special book, the balance button opens the price-choice dialog instead of the pay
        // dialog.
        BookJrtjDialogActivity jrtj = next(bd, BookJrtjDialogActivity.class);
        assertEquals("10元", textOf(jrtj, R.id.book_jrtj_price));
        assertEquals("6元+60个智慧果", textOf(jrtj, R.id.book_jrtj_now_price));
        // Choosing the original price hands control back to the book dialog, which then opens the
        // ordinary pay dialog at the full 10元.
        click(jrtj.findViewById(R.id.book_jrtj_yuanjia_pay));
        finishInto(jrtj, bd, 1);

        PayBookDialogActivity pay = next(bd, PayBookDialogActivity.class);
        assertEquals("10元", textOf(pay, R.id.pay_book_money));
        waitUntil(() -> "10".equals(textOf(pay, R.id.pay_user_money)));
        click(pay.findViewById(R.id.pay_book_btn));
        waitUntil(() -> pay.isFinishing());
        next(pay, PayBookSuccessDialogActivity.class);
        JsonObject info = userInfo(user[0]);
        // 10 - 10 leaves 0, and the fruit stays at 20 because the original price takes none.
        assertEquals("0", info.get("userMoney").getAsString());
        assertEquals("20", info.get("userGains").getAsString()); // the 20 for registering stay
        assertEquals("3", bookDetail(user[0], "1005").get("onlyType").getAsString());
    }

    // ---- 29 buy VIP from the book dialog ----

    @Test
    public void vipBoughtFromTheBookDialogWaitsForTheAlipayOrder() throws Exception {
        String[] user = account();
        BookDialogActivity bd = openBook(startAppAs(user), 2);
        ViewGroup offers = (ViewGroup) bd.findViewById(R.id.book_vip_con);
        // The offer tiles load asynchronously, so tapping before both exist would find no child.
        waitUntil(() -> offers.getChildCount() == 2);
        click(offers.getChildAt(0));
        IsVipPayDialogActivity ask = next(bd, IsVipPayDialogActivity.class);
        click(ask.findViewById(R.id.is_pay_vip_btn));
        // After confirmation, the book dialog itself starts the Alipay order page.
        finishInto(ask, bd, 1234);
        Intent page = await(bd, TorsalorActivity.class).getIntent();
        assertEquals(server.getBaseUrl() + "/AliJumpPhone.html?orderNumber=" + server.lastOrderNumber(),
                page.getDataString());

        // After 4 s of polling an unpaid order, the dialog stays open and the app still reports no
        // VIP.
        settle(4000);
        assertFalse(bd.isFinishing());
        assertFalse(app.isVipUser());
        server.markOrderPaid(server.lastOrderNumber());
        // until is used instead of waitUntil because it keeps advancing the looper, so the 3 s
        // poll runs.
        until(() -> bd.isFinishing());
        assertEquals("支付宝购买VIP成功", toast());
        assertTrue(app.isVipUser());
    }

    // ---- 30 VIP status, and 29 renew from it ----

    @Test
    public void vipServiceShowsTheExpiryAndRenewsThroughAnAlipayOrder() throws Exception {
        String[] user = account();
        // The values are seconds since the epoch: the VIP period ends 10 days from now and began
        // 20 days ago, which is end minus 30 days.
        long end = System.currentTimeMillis() / 1000 + 10 * 86400;
        server.setVip(user[0], end - 30 * 86400, end);
        MainActivity main = startAppAs(user);
        VipServiceActivity vip = openVipService(main);
        assertEquals(user[1], textOf(vip, R.id.vip_service_kiki));
        // end is in seconds, so it is multiplied by 1000 for Date, and it is formatted with the
        // JVM's default time zone and locale.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(end * 1000)), textOf(vip, R.id.vip_service_time));
        assertTrue(textOf(vip, R.id.vip_service_context).length() > 0); // res/raw/vip_txt
        // getCreatedFromResId checks that the badge was built from R.drawable.vip, not merely that
        // some image is shown.
        assertEquals(R.drawable.vip, shadowOf(((ImageView) vip.findViewById(R.id.vip_service_isvip)).getDrawable())
                .getCreatedFromResId());

        click(vip.findViewById(R.id.vip_pay_out_btn));
        IsBuyVipDialogActivity renew = next(vip, IsBuyVipDialogActivity.class);
        // The same dialog reads as renewal for a VIP user and as opening for a non-VIP one, as the
        // next test checks.
        assertEquals("续费VIP会员", textOf(renew, R.id.alert_dialog_content));
        ViewGroup offers = (ViewGroup) renew.findViewById(R.id.is_buy_vip_content);
        waitUntil(() -> offers.getChildCount() == 2);
        // Unlike the book dialog, the renew dialog starts the Alipay page straight from the second
        // offer tile, with no confirm step.
        click(offers.getChildAt(1));
        Intent page = await(renew, TorsalorActivity.class).getIntent();
        assertEquals(server.getBaseUrl() + "/AliJumpPhone.html?orderNumber=" + server.lastOrderNumber(),
                page.getDataString());
        settle(4000);
        // With the order still unpaid after 4 s, the renew dialog stays open.
        assertFalse(renew.isFinishing());
    }

    @Test
    public void vipServiceOfAUserWithoutVipOffersToBuyIt() throws Exception {
        // A fresh account has no VIP period, so the expiry field shows the non-VIP text.
        VipServiceActivity vip = openVipService(startAppAs(account()));
        assertEquals("非VIP会员", textOf(vip, R.id.vip_service_time));
        click(vip.findViewById(R.id.vip_pay_out_btn));
        IsBuyVipDialogActivity buy = next(vip, IsBuyVipDialogActivity.class);
        assertEquals("开通VIP会员", textOf(buy, R.id.alert_dialog_content));
    }

    // ---- 32 pay switch ----

    @Test
    public void withThePaySwitchOffEveryPayWayOpensTheSwitchDialog() throws Exception {
        String[] user = account();
        server.addMoney(user[0], "10");
        BookDialogActivity bd = openBook(startAppAs(user), 2);
        // The switch is written after the book dialog is open and before any pay tap, so every tap
        // below reads it as off.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("user_is_pay", false).commit();
        ViewGroup offers = (ViewGroup) bd.findViewById(R.id.book_vip_con);
        waitUntil(() -> offers.getChildCount() == 2);
        openPayWays(bd);
        // Each pay way in turn must open the switch dialog, and the book dialog stays usable for
        // the next tap.
        for (int id : new int[] { R.id.book_dialog_pay_yue_button, R.id.book_dialog_pay_zhifubao_button,
                R.id.book_dialog_pay_dx_button }) {
            click(bd.findViewById(id));
            next(bd, PaySwitchDialogActivity.class);
        }
        // The VIP offer tile is blocked the same way.
        click(offers.getChildAt(0));
        next(bd, PaySwitchDialogActivity.class);
        // Half a second more gives any late request time to show; there must be no pay dialog, no
        // server order, and the balance must still be 10.
        settle(500);
        assertFalse(started(bd, PayBookDialogActivity.class));
        assertNull(server.lastOrderNumber());
        assertEquals("10", userInfo(user[0]).get("userMoney").getAsString());
    }

    // ---- the way there ----

    private MainActivity main;

    /** Closes the app, as leaving it does: its tab fragments are single instances kept for the next start. */
    @After
    public void closeApp() {
        // Tests that never started the app leave main null and need no teardown; pause, stop and
        // destroy follow the lifecycle order.
        if (main != null) {
            Instrumentation in = new Instrumentation();
            in.callActivityOnPause(main);
            in.callActivityOnStop(main);
            in.callActivityOnDestroy(main);
        }
    }

    private MainActivity start() throws Exception {
        // The activity is kept in the field so closeApp tears down this same one.
        main = startApp();
        return main;
    }

    /** A new account on the server, as the app's one-key registration makes it: {userId, kikiName, password}. */
    private String[] account() throws Exception {
        // The three values come from the server's JSON fields userId, kikiName and userPass.
        JsonObject d = newAccount();
        return new String[] { d.get("userId").getAsString(), d.get("kikiName").getAsString(),
                d.get("userPass").getAsString() };
    }

    /** The app as a returning user starts it: remembered by its last login, logged in on start. */
    private MainActivity startAppAs(String[] user) throws Exception {
        // The prefs are committed before start so the launch reads them; the password is stored as
        // the hex of its SecrityCrypt encryption.
        SecrityCrypt sc = new SecrityCrypt();
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("auto_login", true)
                .putString("login_history", user[1]).putString("login_pwd", SecrityCrypt.bytesToHex(sc.encrypt(user[2])))
                .commit();
        start();
        // This returns only after login completes, so callers get a logged-in app.
        waitUntil(() -> app.isLogined());
        return main;
    }

    /** Taps the bookshelf tile at this position: a book not owned opens its detail dialog. */
    private static BookDialogActivity openBook(MainActivity main, int position) throws Exception {
        // Both the grid and enough children must exist: getChildCount must exceed position for
        // getChildAt(position) to return a tile.
        waitUntil(() -> main.findViewById(R.id.book_fragment_gridview) != null
                && ((GridView) main.findViewById(R.id.book_fragment_gridview)).getChildCount() > position);
        GridView grid = (GridView) main.findViewById(R.id.book_fragment_gridview);
        // The tap goes to the ScaleView's proxy view rather than to the image itself.
        click(((ScaleView) grid.getChildAt(position).findViewById(R.id.AllApp_ItemImage)).getProxy());
        return next(main, BookDialogActivity.class);
    }

    /** The buy button drops down the pay ways. */
    private static void openPayWays(BookDialogActivity bd) {
        click(bd.findViewById(R.id.price_btn));
        // The check sits here so every caller fails at once if the drop-down did not open.
        assertEquals(View.VISIBLE, bd.findViewById(R.id.book_dialog_pay_layout).getVisibility());
    }

    /** The menu's user centre, then its VIP cell. */
    private static VipServiceActivity openVipService(MainActivity main) throws Exception {
        menu(main, R.id.menu_user_center);
        waitUntil(() -> main.findViewById(R.id.user_center_gridview) != null);
        GridView cells = (GridView) main.findViewById(R.id.user_center_gridview);
        // Index 5 is the sixth cell of the user-centre grid.
        click(cells.getChildAt(5).findViewById(R.id.test_pop_menu_item_img));
        return next(main, VipServiceActivity.class);
    }

    // ---- what the user sees, what the server holds ----

    /** Waits for the activity to be started (a loading dialog may come first), then starts it. */
    private static <T extends Activity> T await(Activity from, Class<T> cls) throws Exception {
        // Intents for other classes at the head of the start queue are taken off and dropped until
        // one for cls is next, while until keeps the looper moving.
        until(() -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            while (i != null && !cls.getName().equals(i.getComponent().getClassName())) {
                shadowOf(from).getNextStartedActivity();
                i = shadowOf(from).peekNextStartedActivity();
            }
            return i != null;
        });
        // next then takes the matching intent that was left at the head of the queue.
        return next(from, cls);
    }

    private static boolean started(Context from, Class<?> cls) {
        // The loop drains the queue, removing every intent it reads, matching or not; the cast
        // lets both activities and the application be checked.
        for (Intent i = shadowOf((android.content.ContextWrapper) from).getNextStartedActivity(); i != null;
                i = shadowOf((android.content.ContextWrapper) from).getNextStartedActivity()) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Lets time pass on the looper's clock, with real time for the background requests to answer. */
    private static void settle(long millis) throws Exception {
        // Each step advances the looper 250 ms and sleeps 60 ms of real time; 4000 ms, for
        // example, is 16 steps, about 1 s of real waiting.
        for (long t = 0; t < millis; t += 250) {
            pass(250);
            Thread.sleep(60);
        }
        waitUntil(() -> true);
    }

    /** As waitUntil, with the looper's clock running faster (the order status is asked every 3 s). */
    private static void until(Callable<Boolean> condition) throws Exception {
        // The real-time limit is 30 s; each failed check advances the looper 250 ms, so a 3 s poll
        // comes due within 12 rounds.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            pass(250);
            Thread.sleep(50);
        }
    }

    private JsonObject userInfo(String userId) throws Exception {
        // userId goes into the request text as is; the reply's Detail object holds fields such as
        // userMoney and userGains.
        return api("{\"cmd\":\"userInfo\",\"userId\":\"" + userId + "\"}").getAsJsonObject("Detail");
    }

    private JsonObject bookDetail(String userId, String bookId) throws Exception {
        // Detail holds onlyType, the per-user book value that the tests compare after each
        // purchase.
        return api("{\"cmd\":\"bookDetail\",\"userId\":\"" + userId + "\",\"bookId\":\"" + bookId + "\"}")
                .getAsJsonObject("Detail");
    }
}
