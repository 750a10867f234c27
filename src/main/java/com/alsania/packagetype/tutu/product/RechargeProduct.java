/*
 * Holds one recharge product and builds it from JSON text. parse reads price, money, moneyPic,
 * custom and a channels array of productId/type pairs. Missing keys fall back to the optX
 * defaults: 0, an empty string or false. parse never touches selected; RechargeProductAdapter
 * reads that flag to style the row.
 */
package com.alsania.packagetype.tutu.product;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeProduct {

    public int price;
    public int money;
    public String moneyPic;
    public boolean custom;
    public boolean selected;
    public ArrayList<RechargeChannel> channels;

    public static class RechargeChannel {
        public int productId;
        public int type;
    }

    public static RechargeProduct parse(String json) {

        // Only null input returns null. Malformed JSON still returns a bean: the fields read
        // before the exception keep their values, and channels stays null because the assignment
        // after the loop is skipped.
        if (json == null) {
            return null;
        }

        RechargeProduct bean = new RechargeProduct();

        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(json);

            bean.price = jsonObject.optInt("price");
            bean.money = jsonObject.optInt("money");
            bean.moneyPic = jsonObject.optString("moneyPic");
            bean.custom = jsonObject.optBoolean("custom");

            JSONArray channels = jsonObject.optJSONArray("channels");

            ArrayList<RechargeChannel> list = new ArrayList<>();

            // An absent or empty array still leaves channels as a non-null empty list.
            if (channels != null && channels.length() > 0) {
                int length = channels.length();

                for (int i = 0; i < length; i++) {

                    JSONObject tempJsonObject = channels.optJSONObject(i);

                    // Entries that are not objects are skipped, so the list can be shorter than
                    // the JSON array.
                    if (tempJsonObject != null && !TextUtils.isEmpty(tempJsonObject.toString())) {
                        RechargeChannel channel = new RechargeChannel();
                        // Re-parses the entry's own text into a fresh object; it reads the same
                        // keys as tempJsonObject.
                        JSONObject object = new JSONObject(tempJsonObject.toString());
                        channel.productId = object.optInt("productId");
                        channel.type = object.optInt("type");
                        list.add(channel);
                    }
                }

            }
            bean.channels = list;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }
}
