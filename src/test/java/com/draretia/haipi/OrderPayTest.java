/*
 * Exercises collecting and editing store orders through OrderListTest's helpers. collect filters
 * to pending orders, picks 立即收款 on the first row, scrolls the popup's wheel to a pay way and
 * confirms, then returns the intent the hub started. The tests check that a QR pay way starts
 * OrderImmedActivity and leaves the order pending, while cash marks it paid. They also check that
 * editing the due and paid amounts updates discount and debt on the detail. Last, shipping a paid
 * order must record the courier and hide the deliver button, also after the detail is reopened.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.haipi.entity.OrderManage;
import com.draretia.haipi.home.OrderImmedActivity;
import com.draretia.haipi.home.OrderManageDetailActivity;
import com.draretia.haipi.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Collecting a pending store order by the pay way picked on the wheel; the detail's amount edit and shipping. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The wheel of the 立即收款 popup once its pay ways have arrived. */
    static WheelView wheel() {
        View popup = TestSupport.popup();
        WheelView wheel = popup == null ? null : popup.findViewById(R.id.main_wv);
        // Stays null until the popup exists and its wheel has a selected item, so waitFor can poll
        // it until the pay ways arrive.
        return wheel != null && !wheel.getSeletedItem().isEmpty() ? wheel : null;
    }

    /** Scrolls the wheel to the pay way, as a finger would. */
    static void pick(WheelView wheel, String way) {
        ViewGroup rows = (ViewGroup) wheel.getChildAt(0);
        int height = wheel.getLayoutParams().height;
        // Measures and lays out the wheel at 600 pixels wide and its own height so its rows get
        // real heights, which the scroll offset below is computed from.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 600, height);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (way.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                // The offset (i - 1) times row height puts row i in the selected slot, the second
                // visible row; with 40-pixel rows, the way in row 3 needs a scroll of 80.
                wheel.scrollTo(0, (i - 1) * rows.getChildAt(i).getHeight());
            }
        }
        // The wheel itself must report the way, proving the scroll landed on it.
        assertEquals(way, wheel.getSeletedItem());
    }

    /** Collects the first pending order with the pay way; answers the OrderImmedActivity started. */
    static Intent collect(Activity hub, String way) {
        OrderListTest.filter(hub, R.id.cb_daiZhifu);
        OrderListTest.choose(OrderListTest.rowView(hub, 0), "立即收款");
        TestSupport.waitFor(() -> wheel() != null);
        pick(wheel(), way);
        TestSupport.popup().findViewById(R.id.btn_liJiConfirm).performClick();
        Intent[] started = new Intent[1];
        // Polls next() until the hub has started an activity and keeps that intent.
        TestSupport.waitFor(() -> (started[0] = TestSupport.next(hub)) != null);
        return started[0];
    }

    @Test
    public void collectsByScanOrCash() {
        Activity hub = OrderListTest.storeOrders();
        OrderListTest.filter(hub, R.id.cb_daiZhifu);
        OrderManage order = OrderListTest.row(hub, 0);
        Intent qr = collect(hub, "支付宝当面付");
        assertEquals(OrderImmedActivity.class.getName(), qr.getComponent().getClassName());
        // The QR way must send payWay 4 and a dataResult holding the order id in its path; the
        // assert message prints that string when it fails.
        assertEquals(4, qr.getIntExtra("payWay", 0));
        assertTrue(qr.getStringExtra("dataResult"), qr.getStringExtra("dataResult").contains("/alipay-f2f/" + order.getId()));
        Activity immed = TestSupport.start(qr);
        assertEquals("支付宝当面付", text(immed, R.id.tv_title));
        assertTrue(((ImageView) immed.findViewById(R.id.iv)).getDrawable() instanceof BitmapDrawable);
        OrderListTest.filter(hub, R.id.cb_daiZhifu);
        // After the QR screen the same order is still first among pending ones, so showing a code
        // does not settle it.
        assertEquals(order.getId(), OrderListTest.row(hub, 0).getId());

        Intent cash = collect(hub, "现金支付");
        assertEquals(3, cash.getIntExtra("payWay", 0));
        assertEquals("现金收款", text(TestSupport.start(cash), R.id.tv_title));
        OrderListTest.filter(hub, R.id.cb_paySuccess);
        // OR-ing a match for every row only requires the order to appear somewhere in the paid
        // list.
        boolean paid = false;
        for (int i = 0; i < OrderListTest.list(hub).getCount(); i++) {
            paid |= order.getId().equals(OrderListTest.row(hub, i).getId());
        }
        assertTrue(paid);
    }

    /** Opens the detail of the first listed order that matches. */
    static Activity detail(Activity hub, java.util.function.Predicate<OrderManage> which) {
        for (int i = 0; i < OrderListTest.list(hub).getCount(); i++) {
            if (which.test(OrderListTest.row(hub, i))) {
                OrderListTest.list(hub).performItemClick(null, i, i);
                Activity detail = TestSupport.start(TestSupport.next(hub));
                assertEquals(OrderManageDetailActivity.class, detail.getClass());
                TestSupport.waitFor(() -> !text(detail, R.id.tv_orderNum).isEmpty());
                return detail;
            }
        }
        throw new AssertionError("no such order listed");
    }

    static double amount(Activity screen, int id) {
        // Strips the ¥ sign before parsing; any other symbol left in the text makes parseDouble
        // throw.
        return Double.parseDouble(text(screen, id).replace("¥", ""));
    }

    @Test
    public void amountEditKeepsDebtAndDiscount() {
        Activity hub = OrderListTest.storeOrders();
        OrderListTest.filter(hub, R.id.cb_daiZhifu);
        Activity detail = detail(hub, o -> true);
        double due = amount(detail, R.id.tv_sum), discount = amount(detail, R.id.tv_orderDetailYouhui);
        detail.findViewById(R.id.tv_modifySum).performClick();
        View popup = TestSupport.popup();
        EditText should = popup.findViewById(R.id.et_shouldShou), paid = popup.findViewById(R.id.et_shiShou);
        should.setText(String.valueOf(due - 10));
        // Calling the focus listener with hasFocus false runs the recalculation that leaving the
        // field would; lowering the due by 10 must show a discount of 10.00.
        should.getOnFocusChangeListener().onFocusChange(should, false);
        assertEquals("优惠：10.00元", ((TextView) popup.findViewById(R.id.tv_youHui)).getText().toString());
        paid.setText(String.valueOf(due - 40));
        paid.getOnFocusChangeListener().onFocusChange(paid, false);
        // With due lowered by 10 and paid set 40 below the old due, the debt is (due - 10) - (due
        // - 40) = 30.
        assertEquals("欠款：30.00元", ((TextView) popup.findViewById(R.id.tv_debt)).getText().toString());
        ShadowToast.reset();
        popup.findViewById(R.id.btn_confirm).performClick();
        // Waits for both the success toast and the detail's sum reading due - 10.
        TestSupport.waitFor(() -> "修改成功".equals(TestSupport.toast()) && amount(detail, R.id.tv_sum) == due - 10);
        assertEquals(30, amount(detail, R.id.tv_debt), 0.001);
        // The discount grows by the 10 taken off, and the paid amount shows due - 40 with no ¥
        // sign.
        assertEquals(discount + 10, amount(detail, R.id.tv_orderDetailYouhui), 0.001);
        assertEquals(due - 40, Double.parseDouble(text(detail, R.id.tv_zhifuJinE)), 0.001);
    }

    @Test
    public void shipsAPaidOnlineOrder() {
        Activity hub = OrderListTest.storeOrders();
        OrderListTest.filter(hub, R.id.cb_paySuccess);
        // Takes the first paid order with getOrderType 2; its detail must then show the deliver
        // button.
        Activity detail = detail(hub, o -> o.getOrderType() == 2);
        TestSupport.waitFor(() -> detail.findViewById(R.id.tv_deliver).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.tv_deliver).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_company)).setText("顺丰速运");
        ((EditText) dialog.findViewById(R.id.et_kuaidiNum)).setText("SF1234567890");
        ShadowToast.reset();
        dialog.findViewById(R.id.btn_yes).performClick();
        TestSupport.waitFor(() -> "操作成功".equals(TestSupport.toast()) && "SF1234567890".equals(text(detail, R.id.tv_yunDanNum)));
        assertEquals("顺丰速运", text(detail, R.id.tv_packageSource));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_deliver).getVisibility());

        // Restarting the detail from its own intent proves the waybill was stored and not only
        // shown on screen.
        Activity again = TestSupport.start(detail.getIntent());
        TestSupport.waitFor(() -> "SF1234567890".equals(text(again, R.id.tv_yunDanNum)));
        assertEquals(View.GONE, again.findViewById(R.id.tv_deliver).getVisibility());
    }
}
