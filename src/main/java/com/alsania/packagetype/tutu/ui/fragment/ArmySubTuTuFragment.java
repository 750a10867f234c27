/*
 * Shows one army board in a ListView and reloads it whenever the choices change. Every load sends
 * the board type with the current area, rank and time indexes. A good reply replaces the entries
 * and the offered choice lists, updates the adapter, and posts an event so the army screen can
 * show its drop-down button. The dialog reads the choice lists and indexes back through the
 * getters, and selectChoices() is its way back in.
 */
package com.alsania.packagetype.tutu.ui.fragment;

import android.view.View;
import android.widget.ListView;

import com.alsania.domain.event.ArmyEvent;
import com.alsania.fragment.BaseFragment;
import com.alsania.http.HttpRequest;
import com.alsania.http.HttpResponseListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.packagetype.tutu.ui.adapter.ArmyListAdapter;
import com.alsania.show.bean.ArmyListBean;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the army screen for the board in the "type" argument (0 daily, 1 total, 2 this
 * week, 3 last week). It loads that board with the chosen area, rank and time, and keeps the
 * choices the server offers so the army dialog can show them.
 */
public class ArmySubTuTuFragment extends BaseFragment {

    /**
     * Read from the "type" argument in initView(); it is 0 until then.
     */
    private int armyType;
    private ListView listView;
    private ArmyListAdapter adapter;
    /**
     * Null until the first good reply. It is kept across view rebuilds, so initView() can reuse
     * it.
     */
    private ArrayList<ArmyListBean> armyData;
    /**
     * Empty until a reply arrives; each good reply replaces them with the parser's lists.
     */
    private ArrayList<String> areaList = new ArrayList<>();
    private ArrayList<String> rankList = new ArrayList<>();
    private ArrayList<String> timeList = new ArrayList<>();
    /**
     * Sent exactly as stored, so 0 asks for the first choice of each row until the dialog changes
     * it.
     */
    private int areaIndex = 0;
    private int rankIndex = 0;
    private int timeIndex = 0;

    @Override
    protected View createView() {
        listView = new ListView(getActivity());
        listView.setDivider(null);
        return listView;
    }

    @Override
    protected void initView() {
        armyType = getArguments().getInt("type");
        // On a rebuilt view, the adapter starts with the board that was already loaded instead of
        // an empty list.
        adapter = new ArmyListAdapter(getActivity(), armyData != null ? armyData : new ArrayList<ArmyListBean>(), armyType);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        loadArmyList();
    }

    /**
     * Takes the choices made in the army dialog and loads the board again with them.
     */
    public void selectChoices(int area, int rank, int time) {
        // All three indexes are stored before the load starts, because loadArmyList() reads the
        // fields.
        areaIndex = area;
        rankIndex = rank;
        timeIndex = time;
        loadArmyList();
    }

    private void loadArmyList() {
        RequestParams params = new RequestParams();
        params.put("type", armyType);
        params.put("area", areaIndex);
        params.put("rank", rankIndex);
        params.put("time", timeIndex);
        // Unlike the other paths in this set, this URL is built with base selector 0.
        String url = HttpRequest.buildUrl(ApiPaths.getFamilyBoardPath, 0);
        HttpRequest request = new HttpRequest(url, params, new ArmyListParser(), getActivity());
        request.execute(new HttpResponseListener() {
            @Override
            public void onRequestFinish(HttpRequest httpRequest, Object response) {
                // The response is the map built by ArmyListParser, or null, which
                // onArmyListLoaded() ignores.
                onArmyListLoaded((HashMap<Object, Object>) response);
            }
        });
    }

    private void onArmyListLoaded(HashMap<Object, Object> map) {
        // A reply that arrives after the fragment is detached is dropped, so no toast or adapter
        // update happens.
        if (map == null || !isAdded()) {
            return;
        }
        // The parser always puts an int status here, so this unboxing does not meet null.
        int status = (Integer) map.get(ApiPaths.statusCodeKey);
        if (status != ApiPaths.statusFlag) {
            // On a failed status, the old board and choices stay as they were.
            Utils.showToast((String) map.get(ApiPaths.messageKey));
            return;
        }
        // The parser always supplies non-null lists, so missing keys replace the old values with
        // empty ones.
        armyData = (ArrayList<ArmyListBean>) map.get("armylist");
        areaList = (ArrayList<String>) map.get("arealist");
        rankList = (ArrayList<String>) map.get("ranklist");
        timeList = (ArrayList<String>) map.get("timelist");
        adapter.updateData(armyData, armyType);
        // The army screen's drop-down button has data to show now.
        EventBus.getDefault().post(new ArmyEvent("ARMY_FRAGMENT_SHOW_RIGHT_BUTTON", null));
    }

    public int getArmyType() {
        return armyType;
    }

    /** The loaded board, or null until it has loaded. */
    public ArrayList<ArmyListBean> getArmyData() {
        return armyData;
    }

    public ArrayList<String> getAreaList() {
        return areaList;
    }

    public int getAreaIndex() {
        return areaIndex;
    }

    public ArrayList<String> getRankList() {
        return rankList;
    }

    public int getRankIndex() {
        return rankIndex;
    }

    public ArrayList<String> getTimeList() {
        return timeList;
    }

    public int getTimeIndex() {
        return timeIndex;
    }

    /**
     * The army board reply: status and message, the entries under "armylist" and the offered
     * choices under "arealist", "ranklist" and "timelist" (empty lists when absent).
     */
    static class ArmyListParser implements ResponseParser {
        /**
         * getInt makes a reply without an int status fail to parse. Every other key is optional.
         */
        @Override
        public Object parse(JSONObject json) throws JSONException {
            HashMap<Object, Object> map = new HashMap<>();
            map.put(ApiPaths.statusCodeKey, json.getInt(ApiPaths.statusCodeKey));
            map.put(ApiPaths.messageKey, json.optString(ApiPaths.messageKey));
            ArrayList<ArmyListBean> armies = new ArrayList<>();
            JSONArray list = json.optJSONArray("armylist");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    // getJSONObject throws if an entry is not an object, which fails the whole
                    // parse.
                    armies.add(ArmyListBean.parse(list.getJSONObject(i)));
                }
            }
            map.put("armylist", armies);
            map.put("arealist", strings(json.optJSONArray("arealist")));
            map.put("ranklist", strings(json.optJSONArray("ranklist")));
            map.put("timelist", strings(json.optJSONArray("timelist")));
            return map;
        }

        /**
         * A null array gives an empty list. Non-string items become their string form through
         * optString.
         */
        private static ArrayList<String> strings(JSONArray array) {
            ArrayList<String> result = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    result.add(array.optString(i));
                }
            }
            return result;
        }
    }
}
