/*
 * Recharge screen that shows the balance, a grid of products and two payment methods, and starts a
 * payment for the chosen product. Two server tasks go through the host activity with this
 * fragment's handler: 10008 for the product list, once from initView, and 1008 for the balance and
 * convertible items, 200 ms after each onResume. handleResponse treats each message's what as the
 * task id: 1008 fills money, diamond, convertArray and the amount text, and 10008 replaces the
 * products and re-applies the selection. Payment codes 116 and 131 drive both the radio images and
 * the channel lookup, and submitRecharge passes the matching channel product to a PayHelper
 * created on first use.
 */
package com.alsania.packagetype.tutu.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.ApiPaths;
import com.alsania.packagetype.tutu.product.RechargeProduct;
import com.alsania.packagetype.tutu.ui.adapter.RechargeProductAdapter;
import com.alsania.service.ServiceTask;
import com.alsania.ui.ConvertActivity;
import com.alsania.ui.HostActivity;
import com.alsania.ui.ProductsActivity;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.PayHelper;
import com.alsania.utils.StatusBarUtils;
import com.tutu.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class RechargeTuTuFragment extends BaseFragment {
    /**
     * Set in onCreate by casting getActivity, so the host must be a HostActivity.
     */
    private HostActivity activity;
    private Context context;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroy sets the field to null, so any message handled after that is dropped here.
            if (handler == null) {
                return;
            }
            switch (msg.what) {
                default:
                    // Every message goes to handleResponse as task id, result object and arg1;
                    // handleResponse reads only the first two.
                    handleResponse(msg.what, msg.obj, msg.arg1);
            }
        }
    };
    /**
     * The same list object goes to the adapter in initView and again through setList, and it is
     * cleared and refilled in place.
     */
    private ArrayList<RechargeProduct> products = new ArrayList<>();
    /**
     * True until the first product reply, which flags the product priced 100; later replies keep
     * the selection by price.
     */
    private boolean firstLoad = true;
    /**
     * Set at the end of initView; updateStatusBar does nothing before then.
     */
    private boolean viewReady;


    private TextView amountView;
    /**
     * Filled from the 1008 reply and handed to ConvertActivity; only money is shown on screen.
     */
    private int money, diamond;


    /**
     * Stays null until a 1008 reply carries "convert"; the exchange button does nothing until it
     * holds at least one entry.
     */
    private JSONArray convertArray;
    private RechargeProductAdapter productAdapter;
    private RechargeProduct selectedProduct;

    private ImageView alipayRadio, wechatRadio;
    private PayHelper payHelper;
    /**
     * Set only through selectPayType; initView starts it at 116.
     */
    private int payType;
    private RechargeClickListener clickListener;


    /**
     * Scans the selected product's channels and returns the product id of the first one whose type
     * matches. Returns -1 with no selection, no channels or no match: channels [{type 116,
     * productId 7}] give 7 for 116 and -1 for 131.
     */
    private int getChannelProductId(int channelType) {
        if (selectedProduct != null) {
            List<RechargeProduct.RechargeChannel> channels = selectedProduct.channels;
            if (channels != null && channels.size() > 0) {
                for (int i = 0; i < channels.size(); i++) {
                    if (channelType == channels.get(i).type) {
                        return channels.get(i).productId;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Any code other than 131 or 116 still changes payType but leaves both radio images as they
     * were.
     */
    private void selectPayType(int type) {
        payType = type;
        switch (type) {
            case 131:
                wechatRadio.setImageResource(R.drawable.tutu_recharge_type_selected);
                alipayRadio.setImageResource(R.drawable.tutu_recharge_type_default);
                break;
            case 116:
                alipayRadio.setImageResource(R.drawable.tutu_recharge_type_selected);
                wechatRadio.setImageResource(R.drawable.tutu_recharge_type_default);
                break;
        }
    }

    private void submitRecharge() {
        // Without a selected product only a toast is shown.
        if (selectedProduct == null) {
            Utils.showToast(R.string.select_recharge_item);
            return;
        }
        int productId = getChannelProductId(payType);
        if (productId != -1) {
            ensurePayHelper();
            // The channel's own product id is paid, together with the product's price.
            payHelper.pay(payType, productId, selectedProduct.price);
        } else {
            // For a payType other than 131 or 116, payName stays null and String.format prints it
            // as "null".
            String payName = null;
            if (payType == 131) {
                payName = getResources().getString(R.string.wechat_pay);
            } else if (payType == 116) {
                payName = getResources().getString(R.string.alipay_pay);
            }
            Utils.showToastText(String.format(activity.getResources().getString(R.string.tutu_unsupported_recahrge_type), payName));
        }
    }

    private void ensurePayHelper() {
        // Created on the first payment and reused for every later one.
        if (payHelper == null) {
            payHelper = new PayHelper(activity);
        }
    }

    private void requestProductList() {
        // Asks for the first 20 IAP records for the android subcategory.
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("type", "IAP");
        params.put("startindex", 0);
        params.put("recordnum", 20);
        params.put("subcategory", "android");
        // Task id 1008 is the value handleResponse switches on to read the balance.
        ServiceTask serviceTask = new ServiceTask(1008, params);
        // The reply comes back as a message to this fragment's handler.
        activity.addTask(serviceTask, context, handler);
    }

    private void requestVariableProducts() {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        // Sent with no parameters; 10008 is the case that refills the product list.
        ServiceTask serviceTask = new ServiceTask(10008, params);
        activity.addTask(serviceTask, context, handler);
    }

    @Override
    public void initData() {

    }

    /**
     * With true, every product priced 100 is flagged and selectedProduct ends on the last match;
     * if none costs 100, selectedProduct keeps its old value. With false, products are re-flagged
     * by the previous selection's price; with no selection none is flagged.
     */
    public void updateProductSelection(boolean updateSelected) {
        if (updateSelected) {
            for (int i = 0; i < products.size(); i++) {
                if (products.get(i).price == 100) {
                    products.get(i).selected = true;
                    selectedProduct = products.get(i);
                } else products.get(i).selected = false;
            }
        } else {
            for (int i = 0; i < products.size(); i++) {
                products.get(i).selected = selectedProduct != null && products.get(i).price == selectedProduct.price;
            }
        }
    }

    public void handleResponse(Object... args) {
        // args[0] is the message's what and args[1] its obj; a null obj is ignored, and any other
        // type than a HashMap throws here.
        int action = (Integer) args[0];
        HashMap<Object, Object> jsonResult = (HashMap<Object, Object>) args[1];
        if (jsonResult != null) {
            Integer statusCode = (Integer) jsonResult.get(ApiPaths.statusCodeKey);
            String error = (String) jsonResult.get(ApiPaths.messageKey);
            switch (action) {
                case 1008:
                    if (ApiPaths.statusFlag == statusCode) {
                        // Unboxing casts, so a successful reply without "money" or "diamond"
                        // throws.
                        money = (Integer) jsonResult.get("money");
                        diamond = (Integer) jsonResult.get("diamond");

                        Object convert = jsonResult.get("convert");
                        // Without "convert" in the reply, the previous array is kept.
                        if (convert != null) {
                            convertArray = (JSONArray) convert;
                        }

                        amountView.setText(money + "");
                    } else {
                        Utils.showToastText(error);
                    }
                    break;
                case 10008:
                    if (ApiPaths.statusFlag == statusCode) {
                        List<RechargeProduct> list = (List<RechargeProduct>) jsonResult.get("variableProductsInfos");
                        // Replaced in place, so the adapter's reference stays valid; a null
                        // "variableProductsInfos" makes addAll throw after the clear.
                        products.clear();
                        products.addAll(list);
                        // Passes true only on the first reply, so the default 100-priced product
                        // is picked once; later replies re-flag by the last selection's price.
                        updateProductSelection(firstLoad);
                        firstLoad = false;
                        productAdapter.setList(products);
                        productAdapter.notifyDataSetChanged();
                    } else {
                        Utils.showMessage(context, error);
                    }
                    break;
            }
        }
    }

    @Override
    protected View createView() {

        // Inflated with no parent; the base class is expected to hold the returned view for
        // findView.
        return LayoutInflater.from(getHostActivity()).inflate(R.layout.tutu_fragment_recharge, null);
    }

    @Override
    protected void initView() {

        TextView exchangeView = (TextView) findView(R.id.tv_exchange);
        amountView = (TextView) findView(R.id.tv_amount);
        RecyclerView rechargeamount = (RecyclerView) findView(R.id.rv_recharge_amount);
        LinearLayout alipay = (LinearLayout) findView(R.id.ll_alipay);
        alipayRadio = (ImageView) findView(R.id.iv_alipay_radiobutton);
        LinearLayout wechatPay = (LinearLayout) findView(R.id.ll_wechat_pay);
        wechatRadio = (ImageView) findView(R.id.iv_wechat_radiobutton);
        TextView recharge = (TextView) findView(R.id.tv_recharge);


        // Three columns; activity comes from onCreate, which runs before initView.
        rechargeamount.setLayoutManager(new GridLayoutManager(activity, 3));
        productAdapter = new RechargeProductAdapter(R.layout.tutu_item_recycle_product, products);
        rechargeamount.setAdapter(productAdapter);

        // The back arrow is shown only when the host is a ProductsActivity, and it closes that
        // activity.
        if (activity instanceof ProductsActivity) {
            View backView = findView(R.id.iv_back);
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        //绑定点击事件
        clickListener = new RechargeClickListener();
        exchangeView.setOnClickListener(clickListener);
        alipay.setOnClickListener(clickListener);
        wechatPay.setOnClickListener(clickListener);
        recharge.setOnClickListener(clickListener);

        productAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap selects that position, and every other product is unflagged, so exactly
                // one stays flagged.
                selectedProduct = products.get(position);
                for (int i = 0; i < products.size(); i++) {
                    products.get(i).selected = i == position;
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Starts on code 116 with its radio image shown as selected.
        selectPayType(116);
        // Set before updateStatusBar so that the call below actually resets the status bar.
        viewReady = true;
        updateStatusBar();
        // The product list is requested once per view creation, while the balance is requested on
        // every resume.
        requestVariableProducts();
    }

    public void updateStatusBar() {
        if (!viewReady) {
            return;
        }

        StatusBarUtils.resetStatusBar(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate; context is the application context, which is what
        // the tasks are sent with.
        activity = (HostActivity) getActivity();
        context = activity.getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted through the handler, so onDestroy's removeCallbacksAndMessages also cancels a
        // pending request; each resume fetches the balance again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestProductList();
            }
        }, 200);
    }

    @Override
    public void onDestroy() {
        // A balance request still waiting to be sent is dropped, and so are late replies.
        handler.removeCallbacksAndMessages(null);
        // Clearing the field lets handleMessage drop anything that still arrives.
        handler = null;
        super.onDestroy();
    }

    /**
     * Routes clicks by view id: the two payment rows, the recharge button and the exchange text.
     */
    class RechargeClickListener implements View.OnClickListener{


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_alipay:
                    selectPayType(116);
                    break;
                case R.id.ll_wechat_pay:
                    selectPayType(131);
                    break;
                case R.id.tv_recharge:
                    submitRecharge();
                    break;

                case R.id.tv_exchange:
                    // ConvertActivity opens only with a non-empty convert array, and gets money,
                    // diamond under "jewel" and the array as a JSON string.
                    if (convertArray != null && convertArray.length() > 0) {
                        Intent intent = new Intent(activity, ConvertActivity.class);
                        intent.putExtra("money", money);
                        intent.putExtra("jewel", diamond);
                        intent.putExtra("jsonArray", convertArray.toString());
                        startActivity(intent);
                    }
                    break;
            }

        }
    }
}
