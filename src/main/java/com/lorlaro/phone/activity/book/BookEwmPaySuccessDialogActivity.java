package com.lorlaro.phone.activity.book;

/**
 * Success dialog after an Alipay (QR code / web page) payment is confirmed by the order status;
 * it behaves like the balance-pay success dialog (optional "bookId" extra, refresh broadcast,
 * closes the purchase dialogs).
 */
public class BookEwmPaySuccessDialogActivity extends PayBookSuccessDialogActivity {
}
