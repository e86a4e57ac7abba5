/*
 * Tracks screen on and off broadcasts in a global flag and pauses the application's music when the
 * screen turns off. The flag is static, so any code can read whether the last broadcast was
 * screen-off.
 */
package com.lorlaro.BroadCastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorlaro.common.Constants;
import com.lorlaro.phone.BookApplication;

/**
* @Description: 监听屏幕亮屏关闭
*/
public class ScreenBroadcastReceiver extends BroadcastReceiver {
    /**
     * True after a screen-off broadcast and false after screen-on; false until the first one
     * arrives.
     */
    public static boolean ACTION_SCREEN_OFF_FLAG = false;
    private String action = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        action = intent.getAction();
        if(Intent.ACTION_SCREEN_ON.equals(action)) {  //开屏
        	ACTION_SCREEN_OFF_FLAG = false;
        	if (Constants.BG_SOUND_FLAG) {
			}
        } else if(Intent.ACTION_SCREEN_OFF.equals(action)) {  //锁屏
        	((BookApplication)(context.getApplicationContext())).pauseMusic();
        	ACTION_SCREEN_OFF_FLAG = true;
        }
    }
}
