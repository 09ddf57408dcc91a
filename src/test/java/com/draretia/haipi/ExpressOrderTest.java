/*
 * Robolectric tests for booking a courier or logistics pickup for a store order, and for the
 * logistics order list. The pickup helper sells a pending order, finds it among the store orders
 * and chooses the way in the 快递服务 popup; the way decides which pickup screen class opens. One test
 * books a full pickup, sends a reminder, refreshes until the order's status changes and opens its
 * detail. Another submits an empty form repeatedly to check the order of validation messages, and
 * another opens a company's price pictures. The last pages and filters the order list and opens
 * tracking by searching an express number.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.entity.Express;
import com.draretia.haipi.entity.ExpressOrder;
import com.draretia.haipi.home.CheckWuliuPriceActivity;
import com.draretia.haipi.home.SenderOrderActivity;
import com.draretia.haipi.home.SenderWuliuOrderActivity;
import com.draretia.haipi.home.WuliuDetailActivity;
import com.draretia.haipi.home.WuliuOrderActivity;
import com.draretia.haipi.home.WuliuOrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Pickup orders booked from a store order's 快递服务, the logistics order list with reminders and tracking, company prices. */
@RunWith(RobolectricTestRunner.class)
public class ExpressOrderTest {
    static String text(Activity screen, int id) {
        return ((TextView) TestSupport.view(screen, id)).getText().toString();
    }

    static ListView list(Activity screen) {
        return screen.findViewById(R.id.can_content_view);
    }

    /**
     * A pending store order of the seed shop, sold by Alipay face to face through 销售下单 → 出货单 → 结算; from the main
     * screen: 订单管理 → 门店订单 → its row (for 物流寄货, the row the search finds) → its 快递服务 option → the way picked in
     * the 寄货 popup. Answers the pickup screen started (the seed shop has no default sender: the sender tests run on a new
     * shop).
     */
    static Activity pickup(String way) {
        // sellPending returns the new store order's id, which later checks compare with the pickup
        // intent's id extra.
        String id = SellReportTest.sellPending("秋款26", CheckoutTest.client("林氏服装"));
        // For 物流寄货 the order is found through the search screen, and that screen's result list
        // starts the pickup. The other way relies on the new order being the hub list's first row,
        // which is asserted next.
        Activity hub = OrderListTest.storeOrders(), screen = "物流寄货".equals(way) ? TestSupport.open(hub, R.id.btn_search) : hub;
        if (screen != hub) {
            TestSupport.type(screen, R.id.et_orderNum, id);
            // The search runs when btn_quXiao is pressed after typing the order number.
            screen.findViewById(R.id.btn_quXiao).performClick();
            TestSupport.waitFor(() -> list(screen).getCount() == 1);
        }
        assertEquals(id, OrderListTest.row(screen, 0).getId());
        OrderListTest.choose(OrderListTest.rowView(screen, 0), "快递服务");
        OrderPayTest.pick(TestSupport.popup().findViewById(R.id.main_wv), way);
        TestSupport.popup().findViewById(R.id.btn_kdConfirm).performClick();
        Intent started = TestSupport.next(screen);
        assertEquals(id, started.getStringExtra("id"));
        Activity pickup = TestSupport.start(started);
        Spinner companies = pickup.findViewById(R.id.spinner);
        // Waiting for both the company list (more than one entry) and the no-default toast means
        // the screen's loads have finished before the test fills it in.
        TestSupport.waitFor(() -> companies.getCount() > 1 && "暂无默认地址".equals(TestSupport.toast()));
        return pickup;
    }

    static void company(Activity pickup, String name) {
        Spinner companies = pickup.findViewById(R.id.spinner);
        // Selects the entry whose company name matches. If no name matches, the selection is left
        // unchanged.
        for (int i = 0; i < companies.getCount(); i++) {
            if (name.equals(((Express) companies.getItemAtPosition(i)).getCompanyName())) {
                companies.setSelection(i);
            }
        }
    }

    /** Picks the pickup time the given days ahead in the time selector. */
    static void pickTime(Activity pickup, int days) {
        pickup.findViewById(R.id.btn_pickTime).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setValue(days);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button keeps its 请选择时间 label until a time is set, so a changed label shows that the
        // choice was applied.
        TestSupport.waitFor(() -> !"请选择时间".equals(text(pickup, R.id.btn_pickTime)));
    }

    static void fill(Activity pickup, String... idsAndTexts) {
        // Takes pairs of a view id name and a text, resolved in the app's package. An odd number
        // of arguments runs past the end of the array on the last pair.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            int id = pickup.getResources().getIdentifier(idsAndTexts[i], "id", pickup.getPackageName());
            TestSupport.type(pickup, id, idsAndTexts[i + 1]);
        }
    }

    @Test
    public void placesAPickupForAStoreOrderAndRemindsIt() {
        Activity pickup = pickup("快递寄货");
        assertEquals(SenderOrderActivity.class, pickup.getClass());
        company(pickup, "中通快递");
        fill(pickup, "et_senderName", "嗨批小店", "et_phone", "13800138000", "et_address", "浙江省杭州市滨江区江南大道100号",
                "et_receiverName", "周九", "et_receiverPhone", "13900009999", "et_receiverAddress", "江苏省南京市鼓楼区中山路1号",
                "et_goodsMsg", "服装2箱");
        pickTime(pickup, 2);
        MyApp.editor.putString("password", TestSupport.PASSWORD).commit();
        // The send is made with an outdated login token while the password is stored. The order
        // list opening afterwards shows that the booking still went through.
        MyApp.getInstance().setLoginToken("stale");
        pickup.findViewById(R.id.btn_send).performClick();
        Activity orders = TestSupport.follow(pickup);
        assertEquals(WuliuOrderActivity.class, orders.getClass());
        TestSupport.waitFor(() -> list(orders).getCount() > 0);
        ExpressOrder order = (ExpressOrder) list(orders).getItemAtPosition(0);
        assertEquals("中通快递", order.getExpressCompanyName());
        assertEquals("周九", order.getRecipientName());
        // A new booking has status 1, which the row shows as 下单成功.
        assertEquals(1, order.getOrderStatus());

        View row = list(orders).getAdapter().getView(0, null, list(orders));
        assertEquals("订单状态：下单成功", ((TextView) row.findViewById(R.id.tv_orderStatus)).getText().toString());
        ShadowToast.reset();
        row.findViewById(R.id.btn_cuiDan).performClick();
        TestSupport.waitFor(() -> "催单成功".equals(TestSupport.toast()));
        ((CanRefreshLayout) orders.findViewById(R.id.refresh)).autoRefresh();
        // Refreshes until the same order is back at the top with status 2. The order id is
        // compared so that an order booked by another test is not mistaken for this one.
        TestSupport.waitFor(() -> list(orders).getCount() > 0
                && order.getId().equals(((ExpressOrder) list(orders).getItemAtPosition(0)).getId())
                && ((ExpressOrder) list(orders).getItemAtPosition(0)).getOrderStatus() == 2);
        list(orders).performItemClick(null, 0, 0);
        Activity detail = TestSupport.start(TestSupport.next(orders));
        assertEquals("等待取件", text(detail, R.id.tv_orderStatus));
        // An order still waiting for pickup hides the tracking button; it is shown only in the
        // finished-order detail below.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_wuliuDetail).getVisibility());
        assertEquals("服装2箱", text(detail, R.id.tv_goodsMsg));
    }

    @Test
    public void pickupNeedsACompanySenderAndReceiverWithLongEnoughMobiles() {
        Activity pickup = pickup("物流寄货");
        assertEquals(SenderWuliuOrderActivity.class, pickup.getClass());
        // Each message is the first unmet check, in order: company, sender name, sender mobile,
        // receiver name, receiver mobile, then time.
        assertEquals("请选择物流公司", TestSupport.tap(pickup, R.id.btn_send));
        company(pickup, "德邦物流");
        assertEquals("请输入寄件人姓名", TestSupport.tap(pickup, R.id.btn_send));
        fill(pickup, "et_senderName", "嗨批小店", "et_phone", "1380013", "et_address", "浙江省杭州市滨江区江南大道100号");
        // 1380013 has 7 digits and is refused; the 8-digit 13800138 that follows is accepted.
        assertEquals("寄件人电话不能少于8位", TestSupport.tap(pickup, R.id.btn_send));
        fill(pickup, "et_phone", "13800138");
        assertEquals("请输入收件人姓名", TestSupport.tap(pickup, R.id.btn_send));
        fill(pickup, "et_receiverName", "周九", "et_receiverPhone", "1390000", "et_receiverAddress", "江苏省南京市鼓楼区中山路1号");
        assertEquals("收件人电话不能少于8位", TestSupport.tap(pickup, R.id.btn_send));
        fill(pickup, "et_receiverPhone", "13900009");
        assertEquals("请选择期望上门时间", TestSupport.tap(pickup, R.id.btn_send));
        // A time 0 days ahead is accepted, and the send then opens the order list.
        pickTime(pickup, 0);
        pickup.findViewById(R.id.btn_send).performClick();
        assertEquals(WuliuOrderActivity.class, TestSupport.follow(pickup).getClass());
    }

    @Test
    public void showsACompanysPrices() {
        Activity pickup = pickup("快递寄货");
        // Checking prices before choosing a company is refused.
        assertEquals("请选择快递公司", TestSupport.tap(pickup, R.id.btn_checkPrice));
        company(pickup, "顺丰速运");
        Activity prices = TestSupport.open(pickup, R.id.btn_checkPrice);
        assertEquals(CheckWuliuPriceActivity.class, prices.getClass());
        assertEquals("顺丰速运", text(prices, R.id.tv_title));
        ViewGroup pictures = prices.findViewById(R.id.layout);
        // The chosen company has two price pictures, and the no-data label stays hidden.
        TestSupport.waitFor(() -> pictures.getChildCount() == 2);
        assertEquals(View.GONE, prices.findViewById(R.id.tv_noData).getVisibility());
    }

    @Test
    public void listsFiltersAndTracksLogisticsOrders() {
        Activity main = TestSupport.main();
        Activity orders = TestSupport.start(new Intent(main, WuliuOrderActivity.class));
        // The first page holds 15 orders, and loading more adds to them.
        TestSupport.waitFor(() -> list(orders).getCount() == 15);
        ((CanRefreshLayout) orders.findViewById(R.id.refresh)).autoLoadMore();
        TestSupport.waitFor(() -> list(orders).getCount() > 15);

        // The 待揽收 tab keeps only orders with status 2.
        orders.findViewById(R.id.rb_waitToCollect).performClick();
        TestSupport.waitFor(() -> list(orders).getCount() > 0);
        for (int i = 0; i < list(orders).getCount(); i++) {
            assertEquals(2, ((ExpressOrder) list(orders).getItemAtPosition(i)).getOrderStatus());
        }
        orders.findViewById(R.id.btn_moreScreen).performClick();
        View filter = TestSupport.popup();
        filter.findViewById(R.id.cb_alreadFinish).performClick();
        filter.findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitFor(() -> list(orders).getCount() > 0);
        for (int i = 0; i < list(orders).getCount(); i++) {
            // Ticking the finished box in the filter popup keeps only orders with status 4.
            assertEquals(4, ((ExpressOrder) list(orders).getItemAtPosition(i)).getOrderStatus());
        }
        // Even on the list of finished orders, a reminder answers 催单成功.
        assertEquals("催单成功", TestSupport.tap(orders, R.id.btn_cuiDan));

        ExpressOrder done = (ExpressOrder) list(orders).getItemAtPosition(0);
        EditText keyword = orders.findViewById(R.id.et_searchOrderNo);
        keyword.setText(done.getExpressNo());
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching an express number opens that order's detail screen directly rather than
        // filtering the list.
        Activity detail = TestSupport.follow(orders);
        assertEquals(WuliuDetailActivity.class, detail.getClass());
        // tv_wuliuNum shows the order id, not the express number.
        assertEquals(done.getId(), text(detail, R.id.tv_wuliuNum));
        // A finished order hides the order-status section.
        assertEquals(View.GONE, detail.findViewById(R.id.orderStatusLayout).getVisibility());
        assertTrue(done.getAmount() > 0);

        Activity tracking = TestSupport.open(detail, R.id.btn_wuliuDetail);
        assertEquals(WuliuOrderDetailActivity.class, tracking.getClass());
        assertEquals(done.getExpressNo(), text(tracking, R.id.tv_yundanhao));
        ListView steps = tracking.findViewById(R.id.listview);
        // Tracking lists five steps. Position 0 is the newest one: 已完成, signed for.
        TestSupport.waitFor(() -> steps.getCount() == 5);
        View last = steps.getAdapter().getView(0, null, steps);
        assertEquals("已完成", ((TextView) last.findViewById(R.id.tv_fahuoStatus)).getText().toString());
        assertTrue(((TextView) last.findViewById(R.id.tv_content)).getText().toString().startsWith("快件已签收"));
    }
}
