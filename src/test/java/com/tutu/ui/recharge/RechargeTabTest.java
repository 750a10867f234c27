/*
 * Signs in to TestServer, builds the home activity and opens its fourth bottom tab before each
 * test, then checks the recharge page: balance and product loading, product selection, the
 * pay-type rules, the exchange button and behaviour before any reply is handled. awaitLoaded()
 * must run before a test touches products, since the grid fills only after the server answers.
 * Payment goes through the PaymentApp stub, whose paid flag is static, so unpaid() resets it after
 * each test to keep tests independent. controller is kept so tests can pause and resume the
 * activity and so trigger a new balance request.
 */
package com.tutu.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsania.net.ApiPaths;
import com.alsania.packagetype.tutu.product.RechargeProduct;
import com.alsania.packagetype.tutu.ui.activity.HomeTuTuActivity;
import com.alsania.packagetype.tutu.ui.adapter.RechargeProductAdapter;
import com.alsania.packagetype.tutu.ui.fragment.RechargeTuTuFragment;
import com.alsania.ui.ConvertActivity;
import com.alsania.ui.ProductsActivity;
import com.paystub.PaymentApp;
import com.tutu.ui.R;
import com.tutu.ui.TestServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The recharge tab (充值) against the replacement server, as the home screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTabTest {

    private ActivityController<HomeTuTuActivity> controller;
    private HomeTuTuActivity home;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void launchHome() throws Exception {
        TestServer.signIn(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(HomeTuTuActivity.class).setup();
        home = controller.get();
        // Lets main-looper work that setup posted with a delay run before the tab is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestServer.forgetLastTap();
        home.findViewById(R.id.home_bottom_tab4).performClick();
    }

    @After
    public void unpaid() {
        PaymentApp.setPaid(false);
    }

    /** Waits for the balance (1008, 200 ms after resume) and the products (10008). */
    private void awaitLoaded() throws Exception {
        // 300 ms covers the 200 ms delay after resume before the balance request is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // 2680 and six products are what TestServer answers for the signed-in user.
        assertTrue(TestServer.await(() -> "2680".equals(text(R.id.tv_amount)) && products().size() == 6));
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private List<RechargeProduct> products() {
        RecyclerView grid = home.findViewById(R.id.rv_recharge_amount);
        return ((RechargeProductAdapter) grid.getAdapter()).getData();
    }

    private void tapProduct(int position) {
        RecyclerView grid = home.findViewById(R.id.rv_recharge_amount);
        // findViewHolderForAdapterPosition gives null for a position not laid out, so the grid
        // must be loaded first.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private String toastAfterRecharge() throws Exception {
        // Cleared first, so the wait below sees only a toast raised by this tap.
        ShadowToast.reset();
        home.findViewById(R.id.tv_recharge).performClick();
        assertTrue(TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void balanceIsRequestedOnEachResume() throws Exception {
        awaitLoaded();
        ((TextView) home.findViewById(R.id.tv_amount)).setText("");
        controller.pause().resume();
        awaitLoaded();
    }

    @Test
    public void productsFillThreeColumnsWith100SelectedAndATapSelectsOne() throws Exception {
        awaitLoaded();
        RecyclerView grid = home.findViewById(R.id.rv_recharge_amount);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Exactly the products priced 100 start out selected.
        for (RechargeProduct p : products()) assertEquals(p.price == 100, p.selected);
        tapProduct(1);
        // Selection is exclusive: after tapping position 1 only that product is selected.
        for (int i = 0; i < 6; i++) assertEquals(i == 1, products().get(i).selected);
    }

    @Test
    public void payTypeRules() throws Exception {
        awaitLoaded();
        tapProduct(5); // 648 is sold through Alipay only
        home.findViewById(R.id.ll_wechat_pay).performClick();
        // WeChat is refused for this product before any order is placed.
        assertEquals("该档位暂不支持微信支付", toastAfterRecharge());
        home.findViewById(R.id.ll_alipay).performClick();
        // The order is placed, and the payment stand-in leaves it unpaid: the balance stays.
        assertEquals("支付未完成", toastAfterRecharge());
        // The balance still reads 2680 after a resume, so the unpaid order did not add to it.
        controller.pause().resume();
        awaitLoaded();
    }

    @Test
    public void aPaidOrderIsReported() throws Exception {
        awaitLoaded();
        home.findViewById(R.id.ll_wechat_pay).performClick();
        // Set before the tap, because pay() reads the flag at the moment it is called.
        PaymentApp.setPaid(true);
        assertEquals("支付成功", toastAfterRecharge());
    }

    @Test
    public void exchangeOpensConvertWithTheLoadedData() throws Exception {
        awaitLoaded();
        home.findViewById(R.id.tv_exchange).performClick();
        Intent convert = shadowOf(home).getNextStartedActivity();
        assertEquals(ConvertActivity.class.getName(), convert.getComponent().getClassName());
        // The extras carry the loaded balance 2680, 35 jewels and a three-entry array from the
        // server's replies.
        assertEquals(2680, convert.getIntExtra("money", 0));
        assertEquals(35, convert.getIntExtra("jewel", 0));
        assertEquals(3, new JSONArray(convert.getStringExtra("jsonArray")).length());
    }

    @Test
    public void beforeTheDataLoadsNothingIsSelectedAndExchangeWaits() throws Exception {
        // The page is made, but no reply has been handled yet.
        home.getSupportFragmentManager().executePendingTransactions();
        ShadowToast.reset();
        home.findViewById(R.id.tv_recharge).performClick();
        // No product list has been handled yet, so nothing is selected and recharge only asks for
        // an amount.
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.tv_exchange).performClick();
        // Exchange waits for the data too: no activity is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aReloadWithoutA100ProductOrAChoiceSelectsNothing() throws Exception {
        // The page is made; the server's replies are not handled before these.
        home.getSupportFragmentManager().executePendingTransactions();
        // The recharge page is added under the tag "find".
        RechargeTuTuFragment recharge = (RechargeTuTuFragment) home.getSupportFragmentManager().findFragmentByTag("find");
        HashMap<Object, Object> reply = new HashMap<>();
        // The success status makes the handler take this reply as the product list of request
        // 10008.
        reply.put(ApiPaths.statusCodeKey, ApiPaths.statusFlag);
        // A single product priced 30, so no product is priced 100.
        reply.put("variableProductsInfos", new ArrayList<>(Arrays.asList(RechargeProduct.parse("{\"price\":30}"))));
        recharge.handleResponse(10008, reply, 0);
        // Handling the same list twice must still select nothing when no choice was made.
        recharge.handleResponse(10008, reply, 0); // the list loads again, still with no choice
        assertFalse(products().get(0).selected);
    }

    @Test
    public void productsActivityShowsTheBackArrowThatClosesIt() {
        ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class).setup().get();
        View back = products.findViewById(R.id.iv_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertFalse(products.isFinishing());
        back.performClick();
        assertTrue(products.isFinishing());
        // The home screen's own back arrow stays hidden; only ProductsActivity shows one.
        home.getSupportFragmentManager().executePendingTransactions();
        assertEquals(View.GONE, home.findViewById(R.id.iv_back).getVisibility());
    }
}
