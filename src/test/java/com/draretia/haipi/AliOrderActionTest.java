/*
 * Exercises four seller actions on 1688 orders, each reached from a hub row button: closing an
 * unpaid order with a reason and a remark, extending a 待收货 order's receipt deadline by five days,
 * rating a finished order, and changing an unpaid order's price through a discount and freight.
 * Each test filters the hub by state, opens the action and checks the validation toasts before
 * taking the successful path. Outcomes are checked by refiltering the hub, except the deadline,
 * which deadline reads straight from the detail reply.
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
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.draretia.haipi.entity.AliOrder;
import com.draretia.haipi.entity.BaseInfo;
import com.draretia.haipi.entity.ProductItem;
import com.draretia.haipi.home.RateDetailActivity;
import com.draretia.haipi.util.CommonUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Closing an unpaid 1688 order with a reason, extending the buyer's receipt time, rating, changing the price. */
@RunWith(RobolectricTestRunner.class)
public class AliOrderActionTest {
    /** The order's confirm-receipt deadline as the server stand-in keeps it. */
    static LocalDateTime deadline(String id) throws Exception {
        // The detail query takes the order id as aliOrderId, and the deadline sits at
        // dataResult.baseInfo.receiveDeadline in the JSON reply.
        String reply = TestSupport.post("/sale/order/queryAliOrderDetail.sjspx", "aliOrderId", id);
        String text = new JSONObject(reply).getJSONObject("dataResult").getJSONObject("baseInfo").getString("receiveDeadline");
        // The text must match this pattern exactly; any other layout throws DateTimeParseException
        // and fails the test.
        return LocalDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    public void closesWithAReason() {
        Activity hub = AliOrderListTest.aliOrders();
        OrderListTest.filter(hub, R.id.cb_daiPay);
        // The first unpaid row is kept before closing so its id can be looked up again under 交易关闭.
        AliOrder order = AliOrderListTest.row(hub, 0);
        Activity close = TestSupport.start(AliOrderListTest.tap(hub, 0, R.id.tv_left_button));
        // Confirming with no reason picked only shows the toast 关闭原因不能为空.
        assertEquals("关闭原因不能为空", TestSupport.tap(close, R.id.tv_confirm));

        close.findViewById(R.id.fl_reason).performClick();
        ((ListView) TestSupport.popup().findViewById(R.id.listview)).performItemClick(null, 1, 1);
        assertEquals("卖家库存不足", OrderPayTest.text(close, R.id.tv_reason));
        TestSupport.type(close, R.id.ed_cancel_order_remark, "该款暂时缺货");
        close.findViewById(R.id.tv_confirm).performClick();
        // Toasts are cleared before the dialog is confirmed, so the wait below cannot match an
        // older toast.
        ShadowToast.reset();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "取消订单成功".equals(TestSupport.toast()) && close.isFinishing());

        OrderListTest.filter(hub, R.id.cb_dealClose);
        int i = AliOrderListTest.find(hub, o -> o.getBaseInfo().getId().equals(order.getBaseInfo().getId()));
        // A closed order reports the status cancel and shows 已取消 as its right button.
        assertEquals("cancel", AliOrderListTest.row(hub, i).getBaseInfo().getStatus());
        assertEquals("已取消", AliOrderListTest.button(hub, i, R.id.tv_right_button));
    }

    @Test
    public void extendsTheReceiptTime() throws Exception {
        Activity hub = AliOrderListTest.aliOrders();
        OrderListTest.filter(hub, R.id.cb_daishouhuo);
        String id = AliOrderListTest.row(hub, 0).getBaseInfo().getId();
        // The deadline is read before extending, so the final check measures exactly the days that
        // were added.
        LocalDateTime before = deadline(id);
        assertEquals("延长收货时间", AliOrderListTest.button(hub, 0, R.id.tv_left_button));
        AliOrderListTest.rowView(hub, 0).findViewById(R.id.tv_left_button).performClick();
        View popup = TestSupport.popup();
        popup.findViewById(R.id.tv_confirm).performClick();
        // Confirming before a day count is chosen shows a toast and extends nothing.
        assertEquals("请选择延长收货的天数", TestSupport.toast());
        popup.findViewById(R.id.tv_5_day).performClick();
        // Only one day option stays selected at a time: picking 5 days leaves 3 days unselected.
        assertTrue(popup.findViewById(R.id.tv_5_day).isSelected());
        assertTrue(!popup.findViewById(R.id.tv_3_day).isSelected());
        ShadowToast.reset();
        popup.findViewById(R.id.tv_confirm).performClick();
        TestSupport.waitFor(() -> "验证收货时间成功".equals(TestSupport.toast()));
        // The stored deadline moves by exactly five days and keeps its time of day.
        assertEquals(before.plusDays(5), deadline(id));
    }

    @Test
    public void ratesACompletedOrder() {
        Activity hub = AliOrderListTest.aliOrders();
        OrderListTest.filter(hub, R.id.cb_dealSuccess);
        // A seller rate status of 5 marks an order the seller has not rated; after rating it
        // becomes 4 and the 评价 button hides.
        int i = AliOrderListTest.find(hub, o -> o.getOrderRateInfo().getSellerRateStatus() == 5);
        AliOrder order = AliOrderListTest.row(hub, i);
        assertEquals("评价", AliOrderListTest.button(hub, i, R.id.tv_left_button));
        Activity rate = TestSupport.start(AliOrderListTest.tap(hub, i, R.id.tv_left_button));
        ListView goods = rate.findViewById(R.id.list_view);
        TestSupport.waitFor(() -> goods.getAdapter() != null && goods.getCount() > 0);
        Set<String> products = new HashSet<>();
        for (ProductItem item : order.getProductItems()) {
            products.add(item.getProductID());
        }
        // The rating screen shows one row for each distinct product ID, not one for each item.
        assertEquals(products.size(), goods.getCount());
        assertEquals(order.getBaseInfo().getId(), OrderPayTest.text(rate, R.id.tv_order_id));

        // Submitting before any comment is typed shows the toast 评论不能为空.
        assertEquals("评论不能为空", TestSupport.tap(rate, R.id.tv_confirm));
        ((RatingBar) rate.findViewById(R.id.rating_bar)).setRating(4);
        TestSupport.type(rate, R.id.et_rate_order, "付款及时，合作愉快");
        rate.findViewById(R.id.tv_confirm).performClick();
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda keep the intent that the submit started.
        TestSupport.waitFor(() -> (started[0] = TestSupport.next(rate)) != null);
        assertEquals(RateDetailActivity.class.getName(), started[0].getComponent().getClassName());
        Activity detail = TestSupport.start(started[0]);
        ListView rated = detail.findViewById(R.id.list_view);
        TestSupport.waitFor(() -> rated.getAdapter() != null && rated.getCount() > 0);
        View first = rated.getAdapter().getView(0, null, rated);
        assertEquals("付款及时，合作愉快", ((TextView) first.findViewById(R.id.tv_seller_rate)).getText().toString());
        // The buyer's rating is shown only when the buyer has rated, and it is compared with the
        // first entry of their list.
        if (!order.getOrderRateInfo().getBuyerRateList().isEmpty()) {
            assertEquals(order.getOrderRateInfo().getBuyerRateList().get(0).getContent(), ((TextView) first.findViewById(R.id.tv_rate)).getText().toString());
        }

        detail.findViewById(R.id.tv_back).performClick();
        // Going back from the detail screen returns its result to the rating screen, which then
        // finishes.
        shadowOf(rate).receiveResult(started[0], shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(rate.isFinishing());
        OrderListTest.filter(hub, R.id.cb_dealSuccess);
        int again = AliOrderListTest.find(hub, o -> o.getBaseInfo().getId().equals(order.getBaseInfo().getId()));
        assertEquals(4, AliOrderListTest.row(hub, again).getOrderRateInfo().getSellerRateStatus());
        // button gives "" for a hidden button, so this checks that 评价 is gone.
        assertEquals("", AliOrderListTest.button(hub, again, R.id.tv_left_button));
    }

    @Test
    public void changesThePriceByDiscountAndFreight() {
        Activity hub = AliOrderListTest.aliOrders();
        OrderListTest.filter(hub, R.id.cb_daiPay);
        AliOrder order = AliOrderListTest.row(hub, 0);
        BaseInfo base = order.getBaseInfo();
        Activity change = TestSupport.start(AliOrderListTest.tap(hub, 0, R.id.tv_right_button));
        // The total price text is empty until the order loads.
        TestSupport.waitFor(() -> OrderPayTest.text(change, R.id.tv_total_price).length() > 0);
        String total = "￥" + CommonUtils.formatAmount1(base.getTotalAmount());
        assertEquals(total, OrderPayTest.text(change, R.id.tv_total_price));

        ShadowToast.reset();
        // A discount of 0 shows 折扣不能小于零 and leaves the total unchanged.
        TestSupport.type(change, R.id.et_discount, "0");
        assertEquals("折扣不能小于零", TestSupport.toast());
        assertEquals(total, OrderPayTest.text(change, R.id.tv_total_price));
        TestSupport.type(change, R.id.et_discount, "12");
        // A discount of 12 makes the total the full product payment plus the original shipping
        // fee. For example, 100 and 10 give 110.
        assertEquals("￥" + CommonUtils.formatAmount1(base.getSumProductPayment() + base.getShippingFee()), OrderPayTest.text(change, R.id.tv_total_price));

        TestSupport.type(change, R.id.et_discount, "8");
        TestSupport.type(change, R.id.ed_freight_charge, "5");
        // A discount of 8 keeps 8/10 of the product payment, and the typed freight replaces the
        // shipping fee. For example, 200 becomes 160 + 5 = 165.
        double expected = base.getSumProductPayment() * 8 / 10 + 5;
        assertEquals("￥" + CommonUtils.formatAmount1(expected), OrderPayTest.text(change, R.id.tv_total_price));
        assertEquals("修改价格成功", TestSupport.tap(change, R.id.tv_confirm));
        assertTrue(change.isFinishing());

        // The hub refreshes after the change, so the test waits until the order is listed again
        // with a shipping fee of 5.
        TestSupport.waitFor(() -> {
            int i = AliOrderListTest.find(hub, o -> o.getBaseInfo().getId().equals(base.getId()));
            return i >= 0 && AliOrderListTest.row(hub, i).getBaseInfo().getShippingFee() == 5;
        });
        AliOrder changed = AliOrderListTest.row(hub, AliOrderListTest.find(hub, o -> o.getBaseInfo().getId().equals(base.getId())));
        assertEquals(expected, changed.getBaseInfo().getTotalAmount(), 0.001);
        for (ProductItem item : changed.getProductItems()) {
            // Each item amount is scaled by the same 0.8. For example, a price of 15 with a
            // quantity of 4 gives 48.
            assertEquals(item.getPrice() * item.getQuantity() * 0.8, item.getItemAmount(), 0.001);
        }
    }
}
