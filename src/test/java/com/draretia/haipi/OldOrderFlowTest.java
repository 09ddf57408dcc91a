/*
 * Drives the place-order flow end to end. It opens PlaceOrderActivity through 新增 on the home 出货单
 * screen, scans a barcode, raises the quantity twice in the SKU popup and confirms, then checks
 * that the shipping list holds the goods with at least two pieces. It then picks a client,
 * settles, chooses 微信支付 among four pay ways, and expects the started intent to carry payWay 1 and
 * the result screen to show a bitmap. Helpers from QuickOrderTest and CheckoutTest do the list,
 * quantity and settle steps.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draretia.haipi.entity.CartGoods;
import com.draretia.haipi.home.PlaceOrderActivity;
import com.draretia.haipi.home.ShippingListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The older flow: 新增 on the 出货单 opens the place-order screen, a scanned goods item goes into the delivery order, paid by scan. */
@RunWith(RobolectricTestRunner.class)
public class OldOrderFlowTest {
    /**
     * Matches groups by the end of their product name and returns null when none matches, so
     * callers can poll until the item arrives.
     */
    static CartGoods group(Activity shipping, String name) {
        ExpandableListView list = shipping.findViewById(R.id.expandLv);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            CartGoods g = (CartGoods) list.getExpandableListAdapter().getGroup(i);
            if (g.getProductName().endsWith(name)) {
                return g;
            }
        }
        return null;
    }

    @Test
    public void placeOrderThenPayByScan() {
        Activity place = TestSupport.open(TestSupport.home(R.id.btn_shippinglist), R.id.tv_add);
        assertEquals(PlaceOrderActivity.class, place.getClass());
        // Waits for the product list to load before scanning, so the scan has goods to match.
        TestSupport.waitFor(() -> QuickOrderTest.list(place).getCount() > 0);
        TestSupport.scan(place, R.id.tv_saoyisao, "6900000010235");
        TestSupport.waitFor(() -> {
            View popup = TestSupport.popup();
            ListView skus = popup == null ? null : popup.findViewById(R.id.popupLv);
            return skus != null && skus.getAdapter().getCount() > 0;
        });
        View popup = TestSupport.popup();
        ListView skus = popup.findViewById(R.id.popupLv);
        QuickOrderTest.plus(skus, 0);
        QuickOrderTest.plus(skus, 0);
        // Clearing old toasts makes the wait below see only the toast raised by this confirm.
        ShadowToast.reset();
        popup.findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitFor(() -> "加入出货表成功".equals(TestSupport.toast()));

        Activity shipping = TestSupport.open(place, R.id.btn_shippinglist);
        assertEquals(ShippingListActivity.class, shipping.getClass());
        TestSupport.waitFor(() -> group(shipping, "秋款23") != null);
        assertTrue(group(shipping, "秋款23").getProductNum() >= 2);
        CheckoutTest.picked(shipping, R.id.layout1, 101, CheckoutTest.client("周记鞋业"));
        CheckoutTest.settle(shipping);
        View pay = TestSupport.popup();
        Spinner ways = pay.findViewById(R.id.payWaySpinner);
        // The spinner is polled until exactly four ways are loaded; selecting before then could
        // miss 微信支付.
        TestSupport.waitFor(() -> ways.getAdapter().getCount() == 4);
        for (int i = 0; i < ways.getAdapter().getCount(); i++) {
            if ("微信支付".equals(ways.getAdapter().getItem(i))) {
                ways.setSelection(i);
            }
        }
        pay.findViewById(R.id.btn_popupConfirm).performClick();
        Intent[] done = new Intent[1];
        // next() is polled until it yields an intent; the assignment inside the lambda keeps that
        // intent for the asserts.
        TestSupport.waitFor(() -> (done[0] = TestSupport.next(shipping)) != null);
        assertEquals(1, done[0].getIntExtra("payWay", 0));
        Activity result = TestSupport.start(done[0]);
        assertEquals("请扫码收款", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((ImageView) result.findViewById(R.id.iv)).getDrawable() instanceof BitmapDrawable);
    }
}
