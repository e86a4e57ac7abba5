/*
 * Stand-in for the China Mobile MM IAP SDK LogUtil: debug logging through android.util.Log.
 * Written from the project's caller (ServiceConfigChecker).
 */
package mm.purchasesdk.core.utils;

import android.util.Log;

public class LogUtil {

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
