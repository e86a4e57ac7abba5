package com.lorlaro.phone.activity.book;

import com.lorlaro.phone.activity.UserSetting.SettingPaySwitchActivity;

/**
 * Shown instead of paying while the pay switch ("user_is_pay") is off: the same switch dialog as
 * in the settings, so the user can turn paying on.
 */
public class PaySwitchDialogActivity extends SettingPaySwitchActivity {
}
