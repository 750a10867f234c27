/*
 * Builds and sends the rank list request. Category, sub-board, paging and refresh kind go as form
 * fields to the rank info path under the API base URL. RankListParser turns the reply into a map,
 * which comes back to the caller as a Handler message.
 */
package com.alsania.helper;

import android.os.Handler;

import com.alsania.domain.RankListParser;
import com.alsania.http.HttpRequest;
import com.alsania.http.HttpResponseListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiPaths;
import com.alsania.ui.HostActivity;

import java.util.HashMap;

/**
 * Loads one page of a rank list and hands the reply to the caller's handler as a Message with
 * what = MSG_RANK_LIST and obj = the parsed map (HttpRequest's error map when the request failed).
 */
public class RankListLoader {

    /**
     * The what value the caller's Handler matches to tell this reply apart from its other
     * messages.
     */
    public static final int MSG_RANK_LIST = 1002;

    /**
     * startIndex and recordNum are sent unchanged as startindex and recordnum, so the caller does
     * all paging arithmetic.
     */
    public static void requestRankList(HostActivity activity, int subcategory, int startIndex, int recordNum,
                                       int category, final Handler handler, final String refreshType) {
        RequestParams params = new RequestParams();
        params.put("category", category);
        params.put("subcategory", subcategory);
        params.put("startindex", startIndex);
        params.put("recordnum", recordNum);
        params.put("refresh_type", refreshType);
        // Type 1 puts the path under HostConfig's API base URL rather than the inf URL.
        String url = HttpRequest.buildUrl(ApiPaths.rankInfoPath, 1);
        HttpRequest request = new HttpRequest(url, params, new RankListParser(), activity);
        request.execute(new HttpResponseListener() {
            @Override
            public void onRequestFinish(HttpRequest httpRequest, Object result) {
                // With a parser set, HttpRequest passes either the parsed map or its own error
                // map, so a failed load also reaches the handler as a map.
                HashMap<Object, Object> map = (HashMap<Object, Object>) result;
                // The caller reports the list by the kind of load that asked for it.
                if (map != null) {
                    // Written into the same map the handler receives, and also into error maps.
                    map.put("refresh_type", refreshType);
                }
                // obtainMessage takes a pooled Message; sendMessage delivers it on the handler's
                // own thread.
                handler.sendMessage(handler.obtainMessage(MSG_RANK_LIST, map));
            }
        });
    }
}
