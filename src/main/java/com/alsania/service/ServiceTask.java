/*
 * Runs one numbered request on a shared background pool, builds a reply map and posts it back to
 * the main thread. url() and parse() both switch on the same id. A new request id needs a case in
 * url(), or it fails with an IllegalArgumentException, and a case in parse() if callers read more
 * than status and message. Any exception on the way, from network, JSON, an unknown id or a bad
 * parameter, is replaced by HttpRequest.errorMap. So each execute() always delivers exactly one
 * map.
 */
package com.alsania.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alsania.domain.FragmentCache;
import com.alsania.domain.PageInfo;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.LevelIconUtils;
import com.alsania.net.ApiPaths;
import com.alsania.packagetype.tutu.product.RechargeProduct;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.show.bean.ShowRoomThemeInfo;
import com.alsania.ui.HostActivity;
import com.alsania.utils.UserStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One numbered request to the server. The reply becomes a HashMap holding the status (Integer,
 * under ApiPaths.statusCodeKey), the message and the beans each caller reads; it is delivered on
 * the main thread as Message(what = id, obj = map) to the handler, or through
 * HostActivity.dispatch when there is no handler.
 */
public class ServiceTask {
    /**
     * A cached pool adds threads as needed, so concurrent tasks never wait for one another. All
     * ServiceTask instances share it.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Replies are posted here, so handlers and HostActivity.dispatch always run on the main
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final int id;
    /**
     * The caller's raw map, which may be null. Its keys are sent in their String.valueOf form.
     */
    private final Map params;

    public ServiceTask(int id, Map params) {
        this.id = id;
        this.params = params;
    }

    /**
     * May be called from any thread. The request runs on EXECUTOR, and only the delivery is moved
     * to the main thread.
     */
    public void execute(final Context context, final Handler handler) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<Object, Object> map;
                try {
                    map = request(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    map = HttpRequest.errorMap(context);
                }
                final HashMap<Object, Object> result = map;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            // Setting what to the request id lets one handler tell apart replies
                            // to different requests.
                            handler.sendMessage(handler.obtainMessage(id, result));
                        } else {
                            HostActivity.dispatch(id, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * The URL of each request id: v2 paths under the API base URL, serv_*.php under the inf URL.
     */
    private String url() {
        switch (id) {
            case 200030: // 房间标签
                return HttpRequest.buildUrl(ApiPaths.yroomsTagsPath, 1);
            case 20017: // 标签下的房间（tag 1：主题分组）
                return HttpRequest.buildUrl(ApiPaths.yroomsPostersPath, 1);
            case 20018: // 主题下更多房间
                return HttpRequest.buildUrl(ApiPaths.yroomsThemeRoomsPath, 1);
            case 1008: // 余额与兑换
                return HttpRequest.buildUrl(ApiPaths.getSysProductsPath, 0);
            case 10008: // 充值商品
                return HttpRequest.buildUrl(ApiPaths.productNewAppPath, 1);
            case 1004: // 个人名片
                return HttpRequest.buildUrl(ApiPaths.getProfilePath, 0);
            case 20016: // 勋章墙与成就
                return HttpRequest.buildUrl(ApiPaths.getAchievementProfilePath, 0);
            case 10052: // 关注或取消关注
                return HttpRequest.buildUrl(ApiPaths.userAttentionPath, 0);
            case 200082: // 守护宠物攻击
                // roomId is parsed as an int and formatted into the path; for example "123" gives
                // attackPath formatted with 123. A missing roomId becomes "null", which throws
                // NumberFormatException and turns into the error map.
                return HttpRequest.buildUrl(String.format(ApiPaths.attackPath,
                        Integer.parseInt(String.valueOf(params.get("roomId")))), 1);
            case 10131: // 登陆
                return HttpRequest.buildUrl(ApiPaths.loginPath, 0);
            case 10128: // 激活用户
                return HttpRequest.buildUrl(ApiPaths.activatePath, 0);
            case 10031: // 版本更新
                return HttpRequest.buildUrl(ApiPaths.versionInfoPath, 1);
            // Thrown inside the background task, so the caller receives the error map.
            default:
                throw new IllegalArgumentException("unknown request " + id);
        }
    }

    private HashMap<Object, Object> request(Context context) throws Exception {
        RequestParams requestParams = new RequestParams();
        if (params != null) {
            for (Object o : params.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                requestParams.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
        // With a null parser, fetch() returns the raw JSON, and parse() below does the work for
        // each id.
        JSONObject json = new HttpRequest(url(), requestParams, (ResponseParser) null, context).fetch();
        HashMap<Object, Object> map = new HashMap<>();
        // A reply without a status gets errorCodeGeneric, so the status key always holds an
        // Integer.
        map.put(ApiPaths.statusCodeKey, json.optInt(ApiPaths.statusCodeKey, ApiPaths.errorCodeGeneric));
        map.put(ApiPaths.messageKey, json.optString(ApiPaths.messageKey));
        // refresh_type is copied from the request into the reply, so the receiver gets it back
        // with the result.
        if (params != null && params.containsKey("refresh_type")) {
            map.put("refresh_type", params.get("refresh_type"));
        }
        parse(json, map, context);
        return map;
    }

    /**
     * Adds the beans and values that the callers of this id read.
     */
    private void parse(JSONObject json, HashMap<Object, Object> map, Context context) throws JSONException {
        switch (id) {
            case 200030: {
                ArrayList<FragmentCache> tags = new ArrayList<>();
                JSONArray array = json.optJSONArray("tag");
                // The null check in the loop condition turns a missing "tag" array into an empty
                // list.
                for (int i = 0; array != null && i < array.length(); i++) {
                    tags.add(FragmentCache.parse(array.getJSONObject(i)));
                }
                map.put("tag", tags);
                break;
            }
            case 20017: {
                // tag 1 answers with themes, contextMap and posters; other tags with tagRooms.
                JSONArray themeArray = json.optJSONArray("themelist");
                if (themeArray != null) {
                    LinkedList<ShowRoomThemeInfo> themes = new LinkedList<>();
                    for (int i = 0; i < themeArray.length(); i++) {
                        themes.add(ShowRoomThemeInfo.parse(themeArray.getJSONObject(i)));
                    }
                    map.put("themelist", themes);
                }
                JSONObject contextJson = json.optJSONObject("contextMap");
                if (contextJson != null) {
                    HashMap<String, String> contextMap = new HashMap<>();
                    for (Iterator<String> it = contextJson.keys(); it.hasNext(); ) {
                        String key = it.next();
                        contextMap.put(key, contextJson.optString(key));
                    }
                    map.put("contextMap", contextMap);
                }
                JSONArray posters = json.optJSONArray("poster");
                if (posters != null) {
                    // The raw JSONArray is stored; "posters2" is likewise stored without parsing.
                    map.put("poster", posters);
                    // The category header reads its posters from the stored poster JSON.
                    LevelIconUtils.savePosterJson(posters.toString());
                }
                if (json.optJSONArray("posters2") != null) {
                    map.put("posters2", json.optJSONArray("posters2"));
                }
                JSONArray rooms = json.optJSONArray("tagRooms");
                if (rooms != null) {
                    map.put("tagRooms", parseRooms(rooms));
                }
                break;
            }
            case 20018:
                // A missing "entities" array gives an empty list through parseRooms().
                map.put("entities", parseRooms(json.optJSONArray("entities")));
                break;
            case 1008:
                // optInt gives 0 when money or diamond is missing.
                map.put("money", json.optInt("money"));
                map.put("diamond", json.optInt("diamond"));
                if (json.optJSONArray("convert") != null) {
                    map.put("convert", json.optJSONArray("convert"));
                }
                break;
            case 10008: {
                ArrayList<RechargeProduct> products = new ArrayList<>();
                JSONArray array = json.optJSONArray("variableProductsInfos");
                for (int i = 0; array != null && i < array.length(); i++) {
                    // RechargeProduct.parse takes the entry's JSON text rather than the object.
                    products.add(RechargeProduct.parse(array.getJSONObject(i).toString()));
                }
                map.put("variableProductsInfos", products);
                break;
            }
            case 1004:
                if (json.optJSONObject("user") != null) {
                    map.put("user", PageInfo.parse(json.optJSONObject("user")));
                }
                map.put("vip_status", json.optInt("vip_status"));
                map.put("mobile", json.optString("mobile"));
                map.put("v_url", json.optString("v_url"));
                break;
            case 20016:
                map.put("data", json.optJSONObject("data"));
                break;
            case 10131: // a good login's user becomes the signed-in user
                // The boxed status is compared with equals, so the user is saved only on the
                // success status. The account comes from the request parameters, not from the
                // reply.
                if (Integer.valueOf(ApiPaths.statusFlag).equals(map.get(ApiPaths.statusCodeKey))) {
                    UserInfo user = new UserInfo();
                    user.setUid(json.optInt("uid"));
                    user.setAccessToken(json.optString("accessToken"));
                    user.setNickName(json.optString("nickname"));
                    user.setAvatar(json.optString("avatar"));
                    user.setAccount(String.valueOf(params.get("account")));
                    UserStore.saveUserInfo(context, user);
                }
                break;
            case 10031:
                map.put("is_new_android", json.optString("is_new_android"));
                break;
            default:
                break;
        }
    }

    /**
     * A null array gives an empty list. A non-object element throws JSONException and fails the
     * whole request.
     */
    private static ArrayList<ShowRoomInfo> parseRooms(JSONArray array) throws JSONException {
        ArrayList<ShowRoomInfo> rooms = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            rooms.add(ShowRoomInfo.parse(array.getJSONObject(i)));
        }
        return rooms;
    }
}
