/*
 * Asks the server for a recharge order and passes the returned pay info to PaymentApp for the
 * chosen channel. pay sends the product as request parameters, and ORDER_PARSER turns the JSON
 * reply into a map of status, message and pay info. The listener reads that map to pick one of
 * three toasts: the server's message when the status is not ApiPaths.statusFlag, success when
 * PaymentApp.pay returns true, and otherwise the unpaid notice.
 */
package com.alsania.utils.pay;

import android.app.Activity;

import com.alsania.http.HttpRequest;
import com.alsania.http.HttpResponseListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.utils.Utils;
import com.paystub.PaymentApp;
import com.tutu.ui.R;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Places a recharge order with the server, hands it to the payment app of the pay type and tells
 * the user how it ended.
 */
public class PayHelper {
    /**
     * Used both as the request's context and as the host that PaymentApp.pay runs in.
     */
    private final Activity activity;

    public PayHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * type is the pay channel (116 Alipay, 131 WeChat), productId the channel's product and price
     * the product's price in yuan.
     */
    public void pay(final int type, int productId, int price) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("productId", productId);
        params.put("price", price);
        String url = HttpRequest.buildUrl(ApiPaths.payOrderPath, 1);
        HttpRequest request = new HttpRequest(url, params, ORDER_PARSER, activity);
        request.send(new HttpResponseListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
                // With a null map both tests below fail, so the user sees the unpaid toast.
                HashMap<Object, Object> map = (HashMap<Object, Object>) result;
                if (map != null && (Integer) map.get(ApiPaths.statusCodeKey) != ApiPaths.statusFlag) {
                    // The order was refused: the server says why.
                    Utils.showToast((String) map.get(ApiPaths.messageKey));
                } else if (map != null && PaymentApp.pay(activity, type, (String) map.get("payinfo"))) {
                    Utils.showToast(R.string.pay_success);
                } else {
                    Utils.showToast(R.string.pay_unpaid);
                }
            }
        });
    }

    /** The order reply: status, message and the pay info the payment app takes. */
    private static final ResponseParser ORDER_PARSER = new ResponseParser() {
        @Override
        public Object parse(JSONObject json) {
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            // A reply without a status takes ApiPaths.errorCodeGeneric, and a missing message or
            // payinfo becomes an empty string, which is then what PaymentApp is handed.
            map.put(ApiPaths.statusCodeKey, json.optInt(ApiPaths.statusCodeKey, ApiPaths.errorCodeGeneric));
            map.put(ApiPaths.messageKey, json.optString(ApiPaths.messageKey));
            map.put("payinfo", json.optString("payinfo"));
            return map;
        }
    };
}
