/*
 * Binds RechargeProduct items into a BaseQuickAdapter list. Each item shows money with a currency
 * suffix and price with a ¥ prefix. Its selected flag switches the text colours and background
 * between the selected and unselected resources. The adapter only reads selected, so a change to
 * the flag appears once the row is bound again.
 */
package com.alsania.packagetype.tutu.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tutu.ui.R;

import java.util.List;

public class RechargeProductAdapter extends BaseQuickAdapter<com.alsania.packagetype.tutu.product.RechargeProduct, BaseViewHolder> {

    public RechargeProductAdapter(int layoutResId, List<com.alsania.packagetype.tutu.product.RechargeProduct> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, com.alsania.packagetype.tutu.product.RechargeProduct item) {
        // 具体数量
        View productView = helper.getView(R.id.cl_product);
        TextView tvMoney = helper.getView(R.id.tv_money);
        TextView tvPrice = helper.getView(R.id.tv_price);

        // Both values print as whole ints; price 6 shows as "¥ 6".
        tvMoney.setText(item.money + "乐钻");
        tvPrice.setText("¥ " + item.price);

        int bgResId;
        // Both branches set both colours and the background, because a recycled holder would
        // otherwise keep the styling of the item it last showed.
        if (item.selected) {
            tvMoney.setTextColor(getContext().getResources().getColor(R.color.tutu_product_price_text_color_selected));
            tvPrice.setTextColor(getContext().getResources().getColor(R.color.tutu_product_price_text_color_selected));
            bgResId = R.drawable.tutu_recharge_value_bg_selected;
        } else {
            tvMoney.setTextColor(getContext().getResources().getColor(R.color.tutu_home_tab_text_color_selected));
            tvPrice.setTextColor(getContext().getResources().getColor(R.color.tutu_product_price_text_color_default));
            bgResId = R.drawable.tutu_recharge_value_bg_unselected;
        }
        productView.setBackgroundResource(bgResId);
    }
}
