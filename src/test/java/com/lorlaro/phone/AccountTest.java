/*
 * Drives the account screens end to end under Robolectric. Each test starts the app, walks menus
 * and dialogs with inherited helpers, and checks both the screens and the server-side state read
 * through api and server. Accounts are created on the server before startApp, and each test uses
 * its own phone numbers, so lastSmsCode and userIdOf see only that test's phone. Results that
 * arrive asynchronously are awaited with waitUntil before any assertion; checks the screen makes
 * locally are asserted at once. The private helpers at the end chain the dialogs that lead to
 * login, phone binding, phone change and the profile pickers.
 */
package com.lorlaro.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorlaro.phone.activity.MainActivity;
import com.lorlaro.phone.activity.book.PayBookSuccessDialogActivity;
import com.lorlaro.phone.activity.book.VipServiceActivity;
import com.lorlaro.phone.activity.chongzhi.ChongzhiActivity;
import com.lorlaro.phone.activity.login.LoginDialogActivity;
import com.lorlaro.phone.activity.login.UserRegistrationDialogActivity;
import com.lorlaro.phone.activity.login.UserSecondRegistrationDialogActivity;
import com.lorlaro.phone.activity.user.UserFindWordActivity;
import com.lorlaro.phone.activity.userCenter.BindUserAcountActivity;
import com.lorlaro.phone.activity.userCenter.Growthcurve;
import com.lorlaro.phone.activity.userCenter.ModifyDataActivity;
import com.lorlaro.phone.activity.userCenter.UserChangePwdDialogActivity;
import com.lorlaro.phone.activity.userCenter.UserLikeBookActivity;
import com.lorlaro.phone.activity.userCenter.UserUpdateAccountActivity;
import com.lorlaro.phone.activity.userCenter.UserUpdatePsdActivity;
import com.lorlaro.phone.activity.userCenter.UserUpdatePsdSuccessDialogActivity;
import com.lorlaro.phone.activity.zhgy.ZhgyActivity;
import com.lorlaro.phone.dialog.AlertDialogActivity;

/**
 * Jobs 36-46: logging in, one-key registration, password recovery and change, switching account,
 * the user centre grid, the growth curve, the profile, the avatar, binding and changing the phone.
 */
public class AccountTest extends AppTestBase {

    // ---- 36 log in ----

    @Test
    public void logInSavesTheEncryptedPasswordAndLogsInAgainAtTheNextStart() throws Exception {
        // The account is created before the app starts, so the login uses credentials the server
        // already holds. Its name and password are read from the returned JSON.
        JsonObject account = newAccount();
        String name = account.get("kikiName").getAsString();
        String pass = account.get("userPass").getAsString();
        MainActivity main = startApp();
        LoginDialogActivity login = loginDialog(main);
        logIn(login, name, pass);

        assertEquals(name, app.getUserKikiName());
        String saved = app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("login_pwd", "");
        // The stored value must be non-empty and must not contain the typed password. This shows
        // the password is saved in a transformed form rather than as typed.
        assertTrue(saved.length() > 0);
        assertFalse(saved.contains(pass));

        // the login dialog (as checkLogin opens it) is filled from the history and the saved password
        LoginDialogActivity again = Robolectric.buildActivity(LoginDialogActivity.class,
                new Intent(app, LoginDialogActivity.class)).setup().get();
        // The field holds the plain password again, so the saved form has to turn back into what
        // the user typed.
        assertEquals(name, textOf(again, R.id.user_name));
        assertEquals(pass, textOf(again, R.id.user_pwd));

        // the next start: the app logs in by itself
        app.setUser(null);
        main = startApp();
        waitUntil(() -> app.isLogined());
        assertEquals(name, app.getUserKikiName());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        JsonObject account = newAccount();
        MainActivity main = startApp();
        LoginDialogActivity login = loginDialog(main);
        text(login, R.id.user_name, account.get("kikiName").getAsString());
        text(login, R.id.user_pwd, "wrong1");
        click(login.findViewById(R.id.login_btn));
        // The refusal arrives as a toast after the server replies, so the test waits for that
        // exact text. The dialog must stay open.
        waitUntil(() -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertFalse(app.isLogined());
    }

    @Test
    public void aSavedPasswordThatNoLongerDecryptsLeavesTheFieldEmpty() throws Exception {
        // commit writes the preferences synchronously, so the history name and the unreadable
        // saved value are in place before startApp reads them.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("login_history", "13800000036")
                .putString("login_pwd", "00ff").commit();
        MainActivity main = startApp();
        menu(main, R.id.menu_user_center); // a name in the history: the login dialog itself
        LoginDialogActivity login = next(main, LoginDialogActivity.class);
        assertEquals("13800000036", textOf(login, R.id.user_name));
        // A saved value that does not decrypt gives an empty password field and no failure; the
        // name is still filled in.
        assertEquals("", textOf(login, R.id.user_pwd));
    }

    // ---- 37 one-key registration ----

    @Test
    public void oneKeyRegistrationShowsTheNewAccountAndLogsIn() throws Exception {
        MainActivity main = startApp();
        menu(main, R.id.menu_user_center);
        // With no login history, the user centre opens the second registration dialog. One-key
        // registration needs nothing typed before its button is pressed.
        UserSecondRegistrationDialogActivity second = next(main, UserSecondRegistrationDialogActivity.class);
        click(second.findViewById(R.id.user_second_registration_btn));
        waitUntil(() -> app.isLogined());
        UserRegistrationDialogActivity done = next(second, UserRegistrationDialogActivity.class);

        String name = textOf(done, R.id.userRegistrationDialogKiki);
        // The name shown in the dialog must map, on the server, to the id the app now holds.
        assertEquals(app.getUserId_2(), server.userIdOf(name));
        assertTrue(textOf(done, R.id.userRegistrationDialogPwd).length() >= 6);
        assertTrue(textOf(done, R.id.userRegistrationDialogZhgText).length() > 0);
        click(done.findViewById(R.id.user_registration_success_begin));
        assertTrue(done.isFinishing());
    }

    // ---- 38 password recovery ----

    @Test
    public void theForgottenPasswordIsResetWithTheSmsCode() throws Exception {
        JsonObject account = newAccount();
        String phone = "13800000038";
        bindPhone(account.get("userId").getAsString(), phone);
        MainActivity main = startApp();
        LoginDialogActivity login = loginDialog(main);
        click(login.findViewById(R.id.cancel_btn));
        UserFindWordActivity find = next(login, UserFindWordActivity.class);

        text(find, R.id.user_find_pwd_Phone, phone);
        click(find.findViewById(R.id.user_find_pwd_YzmButton));
        // The timer text ends with the seconds unit once the code request has gone out. Only then
        // does lastSmsCode hold the code for this phone.
        waitUntil(() -> textOf(find, R.id.user_find_pwd_Timer).endsWith("秒"));
        text(find, R.id.user_find_pwd_YzmNum, server.lastSmsCode(phone));
        click(find.findViewById(R.id.user_find_pwd_nextButton));
        // After the right code, pressing next shows the second step at once, with no server round
        // trip awaited.
        assertEquals(View.VISIBLE, find.findViewById(R.id.user_find_word_second).getVisibility());
        text(find, R.id.user_find_psd_password, "newpass38");
        text(find, R.id.user_sure_find_psd_password, "newpass38");
        click(find.findViewById(R.id.user_find_psd_FinishButton));
        waitUntil(() -> find.isFinishing());

        AlertDialogActivity alert = next(find, AlertDialogActivity.class);
        assertTrue(screenText(alert.getWindow().getDecorView()).contains("找回密码成功"));
        // A result of "0" is success in these API replies. Here the new password logs in on the
        // server.
        assertEquals("0", api("login", "userName", phone, "password", "newpass38").get("result").getAsString());
    }

    @Test
    public void aWrongSmsCodeOrABadPhoneStopsTheRecovery() throws Exception {
        MainActivity main = startApp();
        LoginDialogActivity login = loginDialog(main);
        click(login.findViewById(R.id.cancel_btn));
        UserFindWordActivity find = next(login, UserFindWordActivity.class);

        // A five-digit number is rejected on the screen itself: the phone error image appears
        // without any wait.
        text(find, R.id.user_find_pwd_Phone, "12345");
        click(find.findViewById(R.id.user_find_pwd_YzmButton));
        assertEquals(View.VISIBLE, find.findViewById(R.id.user_find_pwd_PhoneImg).getVisibility());

        JsonObject account = newAccount();
        String phone = "13800000138";
        bindPhone(account.get("userId").getAsString(), phone);
        text(find, R.id.user_find_pwd_Phone, phone);
        click(find.findViewById(R.id.user_find_pwd_YzmButton));
        waitUntil(() -> textOf(find, R.id.user_find_pwd_Timer).endsWith("秒"));
        // The send button stays disabled while the countdown runs.
        assertFalse(find.findViewById(R.id.user_find_pwd_YzmButton).isEnabled());
        text(find, R.id.user_find_pwd_YzmNum, "000000");
        click(find.findViewById(R.id.user_find_pwd_nextButton));
        text(find, R.id.user_find_psd_password, "newpass138");
        text(find, R.id.user_sure_find_psd_password, "newpass138");
        click(find.findViewById(R.id.user_find_psd_FinishButton));
        // The test expects the wrong code to be rejected only when Finish is pressed. The screen
        // then hides the second step again and shows the code error image.
        waitUntil(() -> find.findViewById(R.id.user_find_word_second).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, find.findViewById(R.id.user_find_pwd_YzmNumImg).getVisibility());
        assertFalse(find.isFinishing());
        // A result of "1" is a refusal: the password was not changed to the new value.
        assertEquals("1", api("login", "userName", phone, "password", "newpass138").get("result").getAsString());

        // After pass(120000), the send button is expected to be enabled again, so the countdown
        // must end within that span.
        pass(120000);
        assertTrue(find.findViewById(R.id.user_find_pwd_YzmButton).isEnabled());
    }

    // ---- 39 password change ----

    @Test
    public void theFirstPasswordChangeIsAskedForAfterPaying() throws Exception {
        MainActivity main = startApp();
        registerFromMenu(main);
        Intent paid = new Intent(main, PayBookSuccessDialogActivity.class);
        paid.putExtra("bookId", "1");
        paid.putExtra("listId", "0");
        // The pay-success dialog is built directly with bookId and listId extras, skipping the
        // purchase itself. A freshly registered account has not changed its password, so the test
        // expects the change request to follow.
        PayBookSuccessDialogActivity success = Robolectric.buildActivity(PayBookSuccessDialogActivity.class, paid)
                .setup().get();
        click(success.findViewById(R.id.pay_book_success_btn));
        UserChangePwdDialogActivity ask = next(success, UserChangePwdDialogActivity.class);
        click(ask.findViewById(R.id.dialog_confirm_btn));
        UserUpdatePsdActivity change = next(ask, UserUpdatePsdActivity.class);

        // The old-password field is hidden for the first change.
        assertEquals(View.GONE, change.findViewById(R.id.user_update_psd_oldpsd).getVisibility());
        text(change, R.id.user_update_psd_newpsd_input, "first39");
        text(change, R.id.user_update_psd_surepsd_input, "first39");
        // The gain count is read before the change so the assertion can check an increase of
        // exactly 60.
        int gains = gains(app.getUserId_2());
        click(change.findViewById(R.id.user_update_finish_btn));
        waitUntil(() -> peek(change, UserUpdatePsdSuccessDialogActivity.class));
        UserUpdatePsdSuccessDialogActivity done = next(change, UserUpdatePsdSuccessDialogActivity.class);
        assertEquals("密码修改成功,送您60个智慧果!", textOf(done, R.id.success_content));
        assertEquals(gains + 60, gains(app.getUserId_2()));
        click(done.findViewById(R.id.success_sure));
        assertTrue(change.isFinishing());
        assertEquals("0", api("login", "userName", app.getUserKikiName(), "password", "first39")
                .get("result").getAsString());
    }

    @Test
    public void aMismatchOrAWrongOldPasswordIsRefused() throws Exception {
        JsonObject account = newAccount();
        // the forced change was done: the old password is asked for
        api("checkUserPass", "userId", account.get("userId").getAsString(), "NewPass", "first39");
        MainActivity main = startApp();
        logIn(loginDialog(main), account.get("kikiName").getAsString(), "first39");
        // Cell 4 of the user centre grid opens the profile, as the cells array in the grid test
        // lists.
        ModifyDataActivity modify = openCell(main, 4, ModifyDataActivity.class);
        click(modify.findViewById(R.id.modifydata_modifypassword));
        UserUpdatePsdActivity change = next(modify, UserUpdatePsdActivity.class);
        assertEquals(View.VISIBLE, change.findViewById(R.id.user_update_psd_oldpsd).getVisibility());

        text(change, R.id.user_update_psd_oldpsd_input, "first39");
        text(change, R.id.user_update_psd_newpsd_input, "second39");
        text(change, R.id.user_update_psd_surepsd_input, "second3");
        click(change.findViewById(R.id.user_update_finish_btn));
        // A confirmation that differs by one character is refused on the screen, so the message is
        // checked without waiting.
        assertEquals("两次密码输入不一致", textOf(change, R.id.user_update_text_error));

        text(change, R.id.user_update_psd_oldpsd_input, "wrong39");
        text(change, R.id.user_update_psd_surepsd_input, "second39");
        click(change.findViewById(R.id.user_update_finish_btn));
        // A wrong old password is refused by the server, so the test waits for the message.
        waitUntil(() -> "旧密码错误".equals(textOf(change, R.id.user_update_text_error)));
        assertFalse(peek(change, UserUpdatePsdSuccessDialogActivity.class));
    }

    // ---- 40 switch account ----

    @Test
    public void theLastCellSwitchesToAnotherAccount() throws Exception {
        JsonObject other = newAccount();
        MainActivity main = startApp();
        String first = registerFromMenu(main);
        LoginDialogActivity login = openCell(main, 6, LoginDialogActivity.class);
        // The login dialog opened from cell 6 starts with an empty name rather than the current
        // account's.
        assertEquals("", textOf(login, R.id.user_name));
        logIn(login, other.get("kikiName").getAsString(), other.get("userPass").getAsString());
        assertEquals(other.get("kikiName").getAsString(), app.getUserKikiName());
        assertNotEquals(first, app.getUserKikiName());
    }

    // ---- 41 user centre grid ----

    @Test
    public void theUserCentreOpensEachCellOnceLoggedIn() throws Exception {
        MainActivity main = startApp();
        registerFromMenu(main);
        // The order matches the grid cells 0 to 6 that clickCell is given.
        Class<?>[] cells = { Growthcurve.class, UserLikeBookActivity.class, ZhgyActivity.class,
                ChongzhiActivity.class, ModifyDataActivity.class, VipServiceActivity.class, LoginDialogActivity.class };
        for (int i = 0; i < cells.length; i++) {
            clickCell(main, i);
            Intent started = shadowOf(main).getNextStartedActivity();
            // Skips any other started activities until the expected class turns up or the queue
            // runs out. Each click only needs to start its activity somewhere in the queue.
            while (started != null && !cells[i].getName().equals(started.getComponent().getClassName())) {
                started = shadowOf(main).getNextStartedActivity();
            }
            // The message names the cell whose activity never started.
            assertTrue(cells[i].getSimpleName(), started != null);
        }
    }

    // ---- 42 growth curve ----

    @Test
    public void theGrowthCurveShowsTheThreeScores() throws Exception {
        MainActivity main = startApp();
        registerFromMenu(main);
        Growthcurve growth = openCell(main, 0, Growthcurve.class);
        // Waits for the scores to be filled in before checking their text shapes.
        waitUntil(() -> textOf(growth, R.id.zhishang_tv).length() > 0);
        assertTrue(textOf(growth, R.id.zhishang_tv).startsWith("超越了平台"));
        assertTrue(textOf(growth, R.id.qingshang_pro_top_tv).endsWith("%"));
        assertTrue(textOf(growth, R.id.chuangyi_tv).contains("比上次进步了"));
    }

    // ---- 43 profile ----

    @Test
    public void theProfileIsEditedWithTheDateAndRegionPickers() throws Exception {
        MainActivity main = startApp();
        String name = registerFromMenu(main);
        ModifyDataActivity modify = openCell(main, 4, ModifyDataActivity.class);
        // The profile has loaded once its phone field shows the account's name.
        waitUntil(() -> name.equals(textOf(modify, R.id.modifydata_phonenumber)));
        server.addMoney(server.userIdOf(name), "5");
        // Money is added on the server first. Calling onResume by hand makes the screen reload the
        // balance, as happens on returning from a screen opened here.
        new Instrumentation().callActivityOnResume(modify); // back from binding a phone, opened here
        waitUntil(() -> "5元".equals(textOf(modify, R.id.modifyuserdata_remainder_num)));
        // The decor view's text includes the balance label, the amount and the gain label in this
        // order, joined by line breaks.
        assertTrue(screenText(modify.getWindow().getDecorView()).contains("账户余额：\n5元\n智慧果："));
        assertEquals(1, ((ViewGroup) modify.findViewById(R.id.modifydata_parents_year_layout)).getChildCount());

        text(modify, R.id.modifydata_nickname_parent, "Kiki Mum");
        text(modify, R.id.modifydata_name_parent, "Li");
        text(modify, R.id.modifydata_name_baby, "Xiaoming");
        text(modify, R.id.modifydata_email, "mum@example.com");
        // pick returns each chosen row's displayed text, so the reopened profile can be compared
        // with it.
        String year = pick(modify, R.id.modifydata_parents_year_layout, 3);
        String province = pick(modify, R.id.modifydata_province_layout, 1);
        click(modify.findViewById(R.id.modifydata_commit_btn));
        waitUntil(() -> "资料修改成功".equals(toast()));

        ModifyDataActivity again = openCell(main, 4, ModifyDataActivity.class);
        waitUntil(() -> "Kiki Mum".equals(textOf(again, R.id.modifydata_nickname_parent)));
        // The reopened screen reads the profile back, so matching values show the choices were
        // saved.
        assertEquals(year, spannerText(again, R.id.modifydata_parents_year_layout));
        assertEquals(province, spannerText(again, R.id.modifydata_province_layout));
        assertTrue(spannerText(again, R.id.modifydata_city_layout).length() > 0);
    }

    @Test
    public void anEmptyEmailOrNoRegionIsRefused() throws Exception {
        MainActivity main = startApp();
        String name = registerFromMenu(main);
        ModifyDataActivity modify = openCell(main, 4, ModifyDataActivity.class);
        waitUntil(() -> name.equals(textOf(modify, R.id.modifydata_phonenumber)));

        click(modify.findViewById(R.id.modifydata_commit_btn));
        // An empty email is the first check made, and it is refused at once by toast.
        assertEquals("邮箱不能为空，请输入", toast());
        text(modify, R.id.modifydata_nickname_parent, "Kiki Mum");
        text(modify, R.id.modifydata_name_parent, "Li");
        text(modify, R.id.modifydata_name_baby, "Xiaoming");
        text(modify, R.id.modifydata_email, "mum@example.com");
        click(modify.findViewById(R.id.modifydata_commit_btn));
        // With every text field filled, the missing province is refused next.
        assertEquals("请选择您的省份", toast());

        pick(modify, R.id.modifydata_province_layout, 1);
        assertTrue(spannerText(modify, R.id.modifydata_city_layout).length() > 0);
        assertEquals("台湾省", pick(modify, R.id.modifydata_province_layout, 6)); // no cities in the bundled list
        // Picking that province after one with cities clears the city chosen before.
        assertEquals("", spannerText(modify, R.id.modifydata_city_layout));
    }

    // ---- 44 avatar ----

    @Test
    public void aCroppedPictureBecomesTheAvatar() throws Exception {
        MainActivity main = startApp();
        registerFromMenu(main);
        ModifyDataActivity modify = openCell(main, 4, ModifyDataActivity.class);
        waitUntil(() -> textOf(modify, R.id.modifydata_phonenumber).length() > 0);
        click(modify.findViewById(R.id.modifyuserdata_head_picture));
        click(modify.findViewById(R.id.modifydata_getima_from_sd));
        // The album button starts an ACTION_GET_CONTENT request for a result. The test captures
        // that intent so it can answer it.
        Intent album = shadowOf(modify).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());

        Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        // Answers with a 16 x 16 bitmap in the "data" extra, which the screen takes as the picked
        // picture.
        shadowOf(modify).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        ImageView head = (ImageView) modify.findViewById(R.id.modifyuserdata_head_picture);
        waitUntil(() -> head.getDrawable() instanceof BitmapDrawable);
        String headPic = api("userInfo", "userId", app.getUserId_2()).getAsJsonObject("Detail").get("headPic")
                .getAsString();
        // The new avatar's address on the server must point into the upload area, so the picture
        // was sent.
        assertTrue(headPic, headPic.contains("/upload/"));
    }

    // ---- 45 bind a phone ----

    @Test
    public void aPhoneIsBoundWithItsSmsCode() throws Exception {
        MainActivity main = startApp();
        registerFromMenu(main);
        BindUserAcountActivity bind = openBind(main);
        String phone = "13900000045";
        text(bind, R.id.user_bind_phone, phone);
        click(bind.findViewById(R.id.user_bind_phone_btn));
        // The tips text turns into a countdown once the code has been requested.
        waitUntil(() -> textOf(bind, R.id.user_bind_tips_text).endsWith("秒后重新获取"));
        text(bind, R.id.user_bind_phone_ext, server.lastSmsCode(phone));
        click(bind.findViewById(R.id.user_bind_phone_commit));
        waitUntil(() -> bind.isFinishing());

        AlertDialogActivity alert = next(bind, AlertDialogActivity.class);
        assertTrue(screenText(alert.getWindow().getDecorView()).contains("绑定手机号成功"));
        // The server now maps the phone to the logged-in user's id.
        assertEquals(app.getUserId_2(), server.userIdOf(phone));
    }

    @Test
    public void aBadPhoneOrAWrongCodeDoesNotBind() throws Exception {
        MainActivity main = startApp();
        registerFromMenu(main);
        BindUserAcountActivity bind = openBind(main);
        text(bind, R.id.user_bind_phone, "1390000");
        click(bind.findViewById(R.id.user_bind_phone_btn));
        // A seven-digit number is refused on the screen itself, with no request sent.
        assertEquals("您输入的手机号码有错误!", textOf(bind, R.id.user_bind_tips_text));

        String phone = "13900000145";
        text(bind, R.id.user_bind_phone, phone);
        click(bind.findViewById(R.id.user_bind_phone_btn));
        // Waits for both the sent code and the countdown, so the wrong code is checked against a
        // code that really exists.
        waitUntil(() -> server.lastSmsCode(phone) != null && textOf(bind, R.id.user_bind_tips_text).endsWith("秒后重新获取"));
        text(bind, R.id.user_bind_phone_ext, "000000");
        click(bind.findViewById(R.id.user_bind_phone_commit));
        waitUntil(() -> "验证码错误".equals(textOf(bind, R.id.user_bind_tips_text)));
        assertFalse(bind.isFinishing());
        // null means the phone was never bound to any user.
        assertEquals(null, server.userIdOf(phone));
    }

    // ---- 46 change the phone ----

    @Test
    public void theBoundPhoneIsChangedWithTwoSmsCodes() throws Exception {
        String oldPhone = "13700000046";
        String newPhone = "13700000146";
        UserUpdateAccountActivity update = openPhoneChange(oldPhone);
        // The first step shows the phone bound in openPhoneChange.
        assertEquals(oldPhone, textOf(update, R.id.user_old_account));
        click(update.findViewById(R.id.user_code_button_one));
        waitUntil(() -> textOf(update, R.id.time_count_text).endsWith("秒后重新获取"));
        text(update, R.id.account_code_one, server.lastSmsCode(oldPhone));
        click(update.findViewById(R.id.next_button_one));
        // An accepted first code moves the screen to the second step.
        assertEquals(View.VISIBLE, update.findViewById(R.id.user_update_account_second).getVisibility());

        text(update, R.id.user_new_account, newPhone);
        click(update.findViewById(R.id.user_code_button_two));
        waitUntil(() -> textOf(update, R.id.time_count_text2).endsWith("秒后重新获取"));
        text(update, R.id.account_code_two, server.lastSmsCode(newPhone));
        click(update.findViewById(R.id.next_button_two));
        waitUntil(() -> update.isFinishing());

        AlertDialogActivity alert = next(update, AlertDialogActivity.class);
        assertTrue(screenText(alert.getWindow().getDecorView()).contains("手机号修改成功"));
        assertEquals(app.getUserId_2(), server.userIdOf(newPhone));
        // The new phone now maps to the user, and the old phone maps to no one.
        assertEquals(null, server.userIdOf(oldPhone));
    }

    @Test
    public void aWrongCodeOrABadNewPhoneStopsTheChange() throws Exception {
        String oldPhone = "13700000246";
        UserUpdateAccountActivity update = openPhoneChange(oldPhone);
        click(update.findViewById(R.id.next_button_one));
        // Next with an empty code shows the code error image and stays on the first step.
        assertEquals(View.VISIBLE, update.findViewById(R.id.account_code_one_error_img).getVisibility());
        assertEquals(View.GONE, update.findViewById(R.id.user_update_account_second).getVisibility());

        click(update.findViewById(R.id.user_code_button_one));
        waitUntil(() -> textOf(update, R.id.time_count_text).endsWith("秒后重新获取"));
        text(update, R.id.account_code_one, "000000");
        click(update.findViewById(R.id.next_button_one));
        text(update, R.id.user_new_account, "1370000");
        click(update.findViewById(R.id.user_code_button_two));
        // The test expects the wrong first code to let the screen continue to the new phone. A
        // seven-digit new number is then refused on the screen.
        assertEquals(View.VISIBLE, update.findViewById(R.id.user_new_account_error_img).getVisibility());

        String newPhone = "13700000346";
        text(update, R.id.user_new_account, newPhone);
        click(update.findViewById(R.id.user_code_button_two));
        waitUntil(() -> textOf(update, R.id.time_count_text2).endsWith("秒后重新获取"));
        text(update, R.id.account_code_two, server.lastSmsCode(newPhone));
        click(update.findViewById(R.id.next_button_two));
        // The wrong first code is only refused at the final step, when the server checks both
        // codes.
        waitUntil(() -> "原手机号验证码错误".equals(toast()));
        assertFalse(update.isFinishing());
        // The old phone stays bound to the user.
        assertEquals(app.getUserId_2(), server.userIdOf(oldPhone));
    }

    // ---- the way there ----

    /** The login dialog from the menu: the registration dialog's login button. */
    private static LoginDialogActivity loginDialog(MainActivity main) {
        menu(main, R.id.menu_user_center);
        UserSecondRegistrationDialogActivity second = next(main, UserSecondRegistrationDialogActivity.class);
        // From the second registration dialog, its login button leads to the login dialog.
        click(second.findViewById(R.id.user_second_login_btn));
        return next(second, LoginDialogActivity.class);
    }

    private void logIn(LoginDialogActivity login, String name, String pass) throws Exception {
        text(login, R.id.user_name, name);
        text(login, R.id.user_pwd, pass);
        click(login.findViewById(R.id.login_btn));
        // Waits for the dialog to close before checking that the app counts as logged in.
        waitUntil(() -> login.isFinishing());
        assertTrue(app.isLogined());
    }

    private BindUserAcountActivity openBind(MainActivity main) throws Exception {
        ModifyDataActivity modify = openCell(main, 4, ModifyDataActivity.class);
        waitUntil(() -> textOf(modify, R.id.modifydata_phonenumber).length() > 0);
        // The same profile item opens binding for an account with no phone. openPhoneChange clicks
        // it for a bound phone and expects the phone change screen instead.
        click(modify.findViewById(R.id.modifyusedata_registerNum));
        return next(modify, BindUserAcountActivity.class);
    }

    /** A user with a bound phone logs in and opens the phone change from the profile. */
    private UserUpdateAccountActivity openPhoneChange(String phone) throws Exception {
        JsonObject account = newAccount();
        bindPhone(account.get("userId").getAsString(), phone);
        MainActivity main = startApp();
        // The bound phone is used as the login name.
        logIn(loginDialog(main), phone, account.get("userPass").getAsString());
        ModifyDataActivity modify = openCell(main, 4, ModifyDataActivity.class);
        waitUntil(() -> textOf(modify, R.id.modifydata_phonenumber).length() > 0);
        click(modify.findViewById(R.id.modifyusedata_registerNum));
        return next(modify, UserUpdateAccountActivity.class);
    }

    /** Opens a picker of the profile and chooses a row of its list; returns the row's text. */
    private String pick(Activity activity, int layoutId, int row) {
        click(activity.findViewById(layoutId).findViewById(R.id.spanner_edit));
        // The picker opens as a popup window, and the test takes the latest one from the
        // application's shadow.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.select_list);
        // The row view comes from the adapter so its text can be read and passed to
        // performItemClick, with the row used as both position and id.
        View item = list.getAdapter().getView(row, null, list);
        String value = ((TextView) item.findViewById(R.id.item_text)).getText().toString();
        list.performItemClick(item, row, row);
        // Lets the popup close before its state is checked.
        pass(100);
        assertFalse(popup.isShowing());
        return value;
    }

    private static String spannerText(Activity activity, int layoutId) {
        return ((TextView) activity.findViewById(layoutId).findViewById(R.id.spanner_edit)).getText().toString();
    }

    private int gains(String userId) throws Exception {
        return api("userInfo", "userId", userId).getAsJsonObject("Detail").get("userGains").getAsInt();
    }

    private void bindPhone(String userId, String phone) throws Exception {
        // An SMS is requested first so that lastSmsCode holds the code that userBindPhone takes as
        // ppass.
        api("sendSMS", "userId", userId, "userPhone", phone, "sendType", "10");
        JsonObject r = api("userBindPhone", "userId", userId, "userPhone", phone, "ppass", server.lastSmsCode(phone));
        // The binding must succeed here, or the test fails in its setup rather than later.
        assertEquals("0", r.get("result").getAsString());
    }
}
