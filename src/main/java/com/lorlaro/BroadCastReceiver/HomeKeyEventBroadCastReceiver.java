package com.lorlaro.BroadCastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorlaro.phone.BookApplication;

/**
 * @Description: 监听Home键，按下时暂停背景音乐
 */
public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
    /**
     * Extra key and value that tell a home key press apart from the other reasons for
     * ACTION_CLOSE_SYSTEM_DIALOGS.
     */
    private static final String SYSTEM_REASON = "reason";
    private static final String SYSTEM_HOME_KEY = "homekey";

    /**
     * Runs on the main thread. The cast requires the application class to be BookApplication.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The system sends this action for other dialogs too; only the home key carries "homekey".
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && SYSTEM_HOME_KEY.equals(intent.getStringExtra(SYSTEM_REASON))) {
            ((BookApplication)(context.getApplicationContext())).pauseMusic();
        }
    }
}
