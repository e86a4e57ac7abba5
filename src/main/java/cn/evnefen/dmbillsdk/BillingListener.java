/*
 * Callbacks the billing flow uses to report errors, cancellation, a completed pricing point and
 * finished initialisation.
 */
package cn.evnefen.dmbillsdk;

public interface BillingListener {
    void onError(String error);
    void onCancel();
    void onComplete(PricingPoint point);
    void onCompleteInit();
}
