/*
 * Stand-in for the Baidu Mobile Statistics StatService: page statistics are not collected here,
 * both calls do nothing. Written from the project's callers (TorsalorActivity).
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    private StatService() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
