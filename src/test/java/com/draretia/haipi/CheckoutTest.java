/*
 * The static helpers here fill a cart through the quick-order screen, wait for the cart screen to
 * load, and hand picker results back to a screen as if an activity had returned them. To fill a
 * cart they search for the goods, tap plus n times on its first SKU, confirm the popup and open
 * 出货单. ClientTest reuses cartWith, loaded and settle. The tests check that settling asks for a
 * salesman and then a client. They check that a cash sale with lowered paid and should amounts
 * records the debt and discount on the order and lowers stock. They also check that the Alipay
 * result shows a QR bitmap and leads to shipping, and that a count above stock is refused and the
 * cart can be cleared.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.contacts.ContactSortModel;
import com.draretia.haipi.entity.GoodsRukuModel;
import com.draretia.haipi.entity.OrderManage;
import com.draretia.haipi.entity.SkuInfos;
import com.draretia.haipi.entity.StaffEntity;
import com.draretia.haipi.home.DeliveryActivity;
import com.draretia.haipi.home.OrderReceiveSucessActivity;
import com.draretia.haipi.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The 出货单 cart filled from 销售下单, its checkout with salesman and client, cash or Alipay, and the result screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    static ExpandableListView cartList(Activity cart) {
        return cart.findViewById(R.id.expandLv);
    }

    /** The cart's goods item of that name, or null. */
    static GoodsRukuModel group(Activity cart, String name) {
        // Scans groups in adapter order and matches on the end of the subject, so "秋款26" finds a
        // subject that ends with it. The first match wins.
        for (int i = 0; i < cartList(cart).getExpandableListAdapter().getGroupCount(); i++) {
            GoodsRukuModel g = (GoodsRukuModel) cartList(cart).getExpandableListAdapter().getGroup(i);
            if (g.getSubject().endsWith(name)) {
                return g;
            }
        }
        return null;
    }

    /** Waits until the cart screen shows the goods named and its totals have arrived. */
    static void loaded(Activity cart, String name) {
        // The goods can show before the totals do, so both are awaited. The money text must no
        // longer be "¥0.00".
        TestSupport.waitFor(() -> group(cart, name) != null
                && !"¥0.00".equals(((TextView) cart.findViewById(R.id.tv_money)).getText().toString()));
    }

    /** 销售下单: adds n of the first SKU of the goods named, then 出货单; answers the cart screen showing it. */
    static Activity cartWith(String name, int n) {
        Activity order = TestSupport.home(R.id.tv_xiaoshouXiadan);
        // Waits for the quick-order screen's chosen-count badge and a non-empty goods list before
        // reading the count.
        TestSupport.waitFor(() -> order.findViewById(R.id.tv_choseCount).getVisibility() == View.VISIBLE
                && QuickOrderTest.list(order).getCount() > 0);
        // The count is read before adding so the wait can expect exactly before + n. For example,
        // 3 already chosen plus n = 2 waits for 5, even when earlier tests left items in the cart.
        int before = QuickOrderTest.chosen(order);
        QuickOrderTest.search(order, name);
        ListView skus = QuickOrderTest.skus(order);
        for (int i = 0; i < n; i++) {
            // Each plus on SKU row 0 adds one, so n taps add n of that SKU.
            QuickOrderTest.plus(skus, 0);
        }
        // The popup's confirm button commits the SKU counts to the chosen total awaited next.
        TestSupport.popup().findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitFor(() -> QuickOrderTest.chosen(order) == before + n);
        // 出货单 is opened only after the count matches, so the cart holds the new items.
        Activity cart = TestSupport.open(order, R.id.btn_shippinglist);
        loaded(cart, name);
        return cart;
    }

    /** Hands the screen what a picker returns for the row tapped. */
    static void picked(Activity screen, int row, int resultCode, Intent data) {
        screen.findViewById(row).performClick();
        // The tap starts the picker, and the intent it started is answered directly with the given
        // code and data. The screen gets its result without the picker screen ever existing.
        shadowOf(screen).receiveResult(TestSupport.next(screen), resultCode, data);
    }

    static Intent client(String name) {
        ContactSortModel client = new ContactSortModel(name);
        // The id is built from the name with a "c-" prefix, so client("陈记批发") carries id "c-陈记批发".
        // staff uses "s-" the same way.
        client.setId("c-" + name);
        return new Intent().putExtra("client", client);
    }

    static Intent staff(String name) {
        StaffEntity staff = new StaffEntity();
        staff.setId("s-" + name);
        staff.setStaffName(name);
        return new Intent().putExtra("staff", staff);
    }

    static String settle(Activity cart) {
        // Resetting first means the toast read after the tap belongs to this settle.
        ShadowToast.reset();
        cart.findViewById(R.id.tv_settle).performClick();
        return TestSupport.toast();
    }

    @Test
    public void cashCheckoutNeedsSalesmanAndClient() {
        Activity filled = cartWith("秋款26", 2);
        // Blanks the stored memberId and opens a fresh cart screen from the same intent. The first
        // settle below then expects the salesman prompt.
        MyApp.sp.edit().putString("memberId", "").commit();
        Activity cart = TestSupport.start(filled.getIntent());
        loaded(cart, "秋款26");
        // Captures the first SKU's quantity and stock on sale before checkout, for comparison with
        // the quick-order list afterwards.
        SkuInfos sold = group(cart, "秋款26").getSkuInfos().get(0);
        assertEquals("请选择销售员", settle(cart));
        // 102 is the result code used here for a picked salesman, and 101 for a picked client.
        // ClientTest's client picker also returns 101.
        picked(cart, R.id.salesmenlayout, 102, staff("小王"));
        assertEquals("小王", ((TextView) cart.findViewById(R.id.tv_salesmen)).getText().toString());
        assertEquals("请选择客户", settle(cart));
        picked(cart, R.id.layout1, 101, client("陈记批发"));
        settle(cart);
        View pay = TestSupport.popup();
        ((Spinner) pay.findViewById(R.id.payWaySpinner)).setSelection(1);
        EditText should = pay.findViewById(R.id.et_shouldShou), paid = pay.findViewById(R.id.et_shiShou);
        double total = Double.parseDouble(should.getText().toString());
        paid.setText(CommonUtils.formatAmount(total - 30));
        // Calling the focus listener with false triggers the debt recalculation that a real loss
        // of focus would. Example: total 200.00, paid 170.00 gives 欠款 30.00.
        paid.getOnFocusChangeListener().onFocusChange(paid, false);
        assertEquals("欠款：30.00元", ((TextView) pay.findViewById(R.id.tv_debt)).getText().toString());
        should.setText(CommonUtils.formatAmount(total - 10));
        // Lowering should to total - 10, such as 190.00, shows a 优惠 of 10.00.
        should.getOnFocusChangeListener().onFocusChange(should, false);
        assertEquals("优惠：10.00元", ((TextView) pay.findViewById(R.id.tv_youHui)).getText().toString());
        pay.findViewById(R.id.btn_popupConfirm).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] done = new Intent[1];
        // The lambda cannot assign a local, so the one-element array carries the intent out of the
        // wait.
        TestSupport.waitFor(() -> (done[0] = TestSupport.next(cart)) != null);
        assertEquals(OrderReceiveSucessActivity.class.getName(), done[0].getComponent().getClassName());
        assertEquals(3, done[0].getIntExtra("payWay", 0));
        Activity result = TestSupport.start(done[0]);
        assertEquals("现金收款", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
        // The result screen shows the amount actually paid, total - 30, not the should amount.
        assertEquals("¥" + CommonUtils.formatAmount(total - 30), ((TextView) result.findViewById(R.id.tv_money)).getText().toString());

        Activity orders = OrderListTest.storeOrders();
        // Row 0 of the store order list is expected to be the order just placed.
        OrderManage order = OrderListTest.row(orders, 0);
        assertEquals("陈记批发", order.getCustomerName());
        assertEquals("小王", order.getStaffName());
        assertEquals(2, order.getPayStatus());
        assertEquals(total - 10, order.getPayPrice(), 0.001);
        // Unpaid is should minus paid: (total - 10) - (total - 30) = 20. With total 200, that is
        // 190 - 170.
        assertEquals(20, order.getUnpaidAmount(), 0.001);

        Activity quick = TestSupport.home(R.id.tv_xiaoshouXiadan);
        TestSupport.waitFor(() -> QuickOrderTest.list(quick).getCount() > 0);
        for (SkuInfos s : QuickOrderTest.search(quick, "秋款26").getSkuInfos()) {
            if (s.getSkuId().equals(sold.getSkuId())) {
                // Stock after the sale equals stock before minus the quantity sold, for example 50
                // - 2 = 48. The SKU's chosen quantity is also back to 0.
                assertEquals(sold.getAmountOnSale() - sold.getQuantity(), s.getAmountOnSale());
                assertEquals(0, s.getQuantity());
            }
        }
    }

    @Test
    public void alipayResultDrawsTheQrAndHandsOffToShipping() {
        Activity cart = cartWith("秋款25", 1);
        picked(cart, R.id.layout1, 101, client("林氏服装"));
        settle(cart);
        View pay = TestSupport.popup();
        ((Spinner) pay.findViewById(R.id.deliverWaySpinner)).setSelection(1);
        pay.findViewById(R.id.btn_popupConfirm).performClick();
        Intent[] done = new Intent[1];
        TestSupport.waitFor(() -> (done[0] = TestSupport.next(cart)) != null);
        assertEquals(4, done[0].getIntExtra("payWay", 0));
        Activity result = TestSupport.start(done[0]);
        // The QR code is expected as a bitmap drawable on the result screen.
        assertTrue(((ImageView) result.findViewById(R.id.iv)).getDrawable() instanceof BitmapDrawable);
        TextView delivery = result.findViewById(R.id.tv_delivery);
        assertEquals(View.VISIBLE, delivery.getVisibility());
        delivery.performClick();
        // The first tap is followed by asynchronous work that relabels tv_delivery 发货. Only the
        // second tap starts DeliveryActivity with a non-empty ORDER_ID.
        TestSupport.waitFor(() -> "发货".equals(delivery.getText().toString()));
        delivery.performClick();
        Intent ship = TestSupport.next(result);
        assertEquals(DeliveryActivity.class.getName(), ship.getComponent().getClassName());
        assertTrue(ship.getStringExtra("ORDER_ID").length() > 0);
    }

    @Test
    public void cartEditStaysWithinStockAndClears() {
        Activity cart = cartWith("春款22", 1);
        GoodsRukuModel goods = group(cart, "春款22");
        // The first tv_edit tap enters edit mode. The second tap, below, tries to save the counts.
        cart.findViewById(R.id.tv_edit).performClick();
        int g = 0;
        // Finds the group's index by identity with the object group returned. The loop has no
        // bound, so it relies on that object being among the adapter's groups.
        while (cartList(cart).getExpandableListAdapter().getGroup(g) != goods) {
            g++;
        }
        View sku = cartList(cart).getExpandableListAdapter().getChildView(g, 0, false, null, cartList(cart));
        ((TextView) sku.findViewById(R.id.et_count)).setText(String.valueOf(goods.getSkuInfos().get(0).getAmountOnSale() + 1));
        ShadowToast.reset();
        cart.findViewById(R.id.tv_edit).performClick();
        TestSupport.waitFor(() -> TestSupport.toast() != null);
        assertTrue(TestSupport.toast(), TestSupport.toast().contains("库存不足"));
        Activity again = TestSupport.start(cart.getIntent());
        loaded(again, "春款22");
        // A reopened cart still shows quantity 1, so the refused edit saved nothing.
        assertEquals(1, group(again, "春款22").getSkuInfos().get(0).getQuantity());

        picked(again, R.id.layout1, 101, client("林氏服装"));
        settle(again);
        ShadowToast.reset();
        // The settle popup's btn_delete clears the whole cart.
        TestSupport.popup().findViewById(R.id.btn_delete).performClick();
        TestSupport.waitFor(() -> "清空购物车成功".equals(TestSupport.toast()));
        Activity empty = TestSupport.start(cart.getIntent());
        // An empty cart shows "¥0.0", not the "¥0.00" that loaded treats as not yet loaded, so
        // loaded cannot be used here.
        TestSupport.waitFor(() -> ((TextView) empty.findViewById(R.id.tv_goodsCount)).getText().toString().equals("共0件，")
                && ((TextView) empty.findViewById(R.id.tv_money)).getText().toString().equals("¥0.0"));
        assertEquals(0, cartList(empty).getExpandableListAdapter().getGroupCount());
    }
}
