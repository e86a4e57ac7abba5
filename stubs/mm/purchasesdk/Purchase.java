/*
 * Stand-in for the China Mobile MM IAP SDK Purchase: there is no carrier billing here. init
 * reports finished; every order answers a not-paid code, unless a test has set another result
 * with setOrderResultForTest. Results reach the listener later on the main thread. Written from
 * the project's callers (FullScreenActivity, BookDialogActivity, YouHuiDetailActivity).
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Purchase {

    /** Code reported by init. */
    private static final int INIT_FINISHED = 100;
    /** Code reported by order by default: not paid (only 102, 104 and 1001 mean paid). */
    private static final int ORDER_NOT_PAID = 401;

    private static Purchase sInstance;
    private static volatile int sOrderResult = ORDER_NOT_PAID;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Purchase() {
    }

    public static synchronized Purchase getInstance() {
        if (sInstance == null) {
            sInstance = new Purchase();
        }
        return sInstance;
    }

    /** For tests only: the code later orders answer with. */
    public static void setOrderResultForTest(int code) {
        sOrderResult = code;
    }

    /** Nothing checks the app id or key here. */
    public void setAppInfo(String appId, String appKey) throws Exception {
    }

    public void init(Context context, final OnPurchaseListener listener) throws Exception {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitFinish(INIT_FINISHED);
            }
        });
    }

    public String order(Context context, String paycode, int count, String tradeId, boolean needConfirm,
            final OnPurchaseListener listener) throws Exception {
        final int code = sOrderResult;
        final HashMap<String, String> artifact = new HashMap<String, String>();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingFinish(code, artifact);
            }
        });
        return tradeId;
    }
}
