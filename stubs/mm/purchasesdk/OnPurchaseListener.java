/*
 * Stand-in for the China Mobile MM IAP SDK OnPurchaseListener: results of Purchase.init and
 * Purchase.order, called on the main thread. Written from the project's callers (IAPListener,
 * IAPHandler codes: 102, 104 and 1001 mean paid).
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {

    void onInitFinish(int code);

    void onBillingFinish(int code, HashMap<String, String> artifact);
}
