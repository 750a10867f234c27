package com.paystub;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Stand-in for the payment apps (Alipay, WeChat Pay) and their SDKs, which these machines lack.
 * PayHelper hands it the order that the server placed. It answers unpaid; only a test's own call
 * to setPaid(true) makes it answer paid. Nothing in the app calls setPaid.
 */
public final class PaymentApp {
    private static boolean paid;

    /** For tests only. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /**
     * Shows the order to the payment app of payType (116 Alipay, 131 WeChat) and returns whether
     * it was paid. An order without pay info is never paid.
     */
    public static boolean pay(Activity activity, int payType, String payInfo) {
        return paid && !TextUtils.isEmpty(payInfo);
    }
}
