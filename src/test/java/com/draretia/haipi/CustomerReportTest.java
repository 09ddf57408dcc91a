/*
 * Robolectric tests for the store customer report, reached through the sales report hub. Each test
 * first reads the report's figures or creates a client, then sells goods through
 * SellReportTest.sell with a given unpaid amount, and reopens the report to check that totals and
 * client rows changed by exactly those sales. The helpers build on each other. customers opens the
 * report, row finds a client in it, and pick returns a client chosen in the client picker, which
 * is then used both as the buyer and as the report's search filter. orders switches a detail
 * screen's pay-state tab, and collect submits the debt dialog. The second test follows one
 * client's debt of 30: an amount over the debt is refused, WeChat shows a QR code and leaves the
 * debt unchanged, and cash lowers it to 20.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.draretia.haipi.entity.Customer;
import com.draretia.haipi.entity.OrderManage;
import com.draretia.haipi.home.ClientDataActivity;
import com.draretia.haipi.home.CollectDebtActivity;
import com.draretia.haipi.home.TenantDetailActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 门店客户报表: each client's sales and debt from the stored orders, paged; a client's orders by pay state
 * and collecting its debt (cash settles at once, WeChat answers a QR and leaves the debt).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerReportTest {
    /** Opens 业绩报表 and switches to 门店客户报表; waits for its survey and first page. */
    static Activity customers() {
        Activity hub = SellReportTest.hub();
        SellReportTest.report(hub, "门店客户报表");
        // The hub is shared with the other reports. Checking that the first item is a Customer
        // makes sure the adapter now holds this report's rows, not rows left from the report shown
        // before. The "¥" prefix shows that the survey figures have loaded.
        TestSupport.waitFor(() -> SellReportTest.text(hub, R.id.tv_turnover).startsWith("¥")
                && SellReportTest.list(hub).getCount() > 0 && SellReportTest.list(hub).getItemAtPosition(0) instanceof Customer);
        return hub;
    }

    /**
     * Scans only the rows loaded so far and needs an exact name match. It returns null when the
     * name is absent, so a caller that chains a getter fails with a NullPointerException.
     */
    static Customer row(Activity screen, String name) {
        ListView list = SellReportTest.list(screen);
        for (int i = 0; i < list.getCount(); i++) {
            Customer c = (Customer) list.getItemAtPosition(i);
            if (name.equals(c.getCustomerName())) {
                return c;
            }
        }
        return null;
    }

    /** Picks the client with the mobile in the client picker (客户资料 started to choose); answers what it returns. */
    static Intent pick(String mobile) {
        // The isChose extra opens the client list in choose mode, where tapping a row returns the
        // client instead of opening it.
        Activity picker = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), ClientDataActivity.class).putExtra("isChose", true));
        ListView list = picker.findViewById(R.id.can_content_view);
        TestSupport.waitFor(() -> list.getCount() > 0);
        EditText search = picker.findViewById(R.id.et_searchClient);
        search.setText(mobile);
        // Sends the keyboard's search action, the same way a user submits the query.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The mobile comes from newMobile, so exactly one client should match it; a count other
        // than one keeps waiting.
        TestSupport.waitFor(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        // Result code 101 is the code the report screen's search expects, and it is fed back there
        // in the second test.
        assertEquals(101, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    /** Shows the client's orders of the pay state once the screen's own first list (added to, not replaced) is in. */
    static List<OrderManage> orders(Activity detail, int payState, int rows) {
        TestSupport.waitFor(() -> SellReportTest.list(detail).getCount() > 0);
        ((RadioButton) detail.findViewById(payState)).setChecked(true);
        // The caller must know the exact row count for the tab. For example, the all-orders tab
        // gives 2 rows for a client with two orders.
        TestSupport.waitFor(() -> SellReportTest.list(detail).getCount() == rows);
        List<OrderManage> found = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            found.add((OrderManage) SellReportTest.list(detail).getItemAtPosition(i));
        }
        return found;
    }

    /** 收欠款 with the pay way and amount. */
    static void collect(Activity detail, String way, String amount) {
        detail.findViewById(R.id.btn_collect).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner ways = dialog.findViewById(R.id.payWaySpinner);
        // Waits until all three pay ways have loaded; selecting a way earlier could miss it.
        TestSupport.waitFor(() -> ways.getCount() == 3);
        for (int i = 0; i < ways.getCount(); i++) {
            // Compares each item's text with the wanted way. If none matches, the spinner keeps
            // its current selection.
            if (way.equals(ways.getItemAtPosition(i))) {
                ways.setSelection(i);
            }
        }
        ((EditText) dialog.findViewById(R.id.editText2)).setText(amount);
        // Clearing old toasts means any toast read afterwards comes from this confirm.
        ShadowToast.reset();
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void clientsSalesAndDebtFromTheirOrders() {
        Activity before = customers();
        // The store already has orders, so the baseline sales and the debt figure (read from
        // tv_order_count) are taken before the new sales and compared as differences.
        double sales = SellReportTest.figure(before, R.id.tv_turnover), debt = SellReportTest.figure(before, R.id.tv_order_count);
        // The tail of a fresh mobile makes both client names unique, so row() finds only the
        // clients created in this run.
        String a = "客户甲" + TestSupport.newMobile().substring(7), b = "客户乙" + TestSupport.newMobile().substring(7);
        // The fourth argument is the unpaid part. Client a buys 1 item and leaves 5 unpaid; client
        // b buys 2 and pays in full.
        double owing = SellReportTest.sell("春款08", 1, CheckoutTest.client(a), 5).due, paid = SellReportTest.sell("春款08", 2, CheckoutTest.client(b), 0).due;

        Activity report = customers();
        // Turnover counts the whole due amount of both orders, paid or not.
        assertEquals(sales + owing + paid, SellReportTest.figure(report, R.id.tv_turnover), 0.001);
        // Only a's 5 unpaid adds to the debt figure.
        assertEquals(debt + 5, SellReportTest.figure(report, R.id.tv_order_count), 0.001);
        // The first row carries an empty customer id, so it is not one of the clients made here.
        assertEquals("", ((Customer) SellReportTest.list(report).getItemAtPosition(0)).getCustomerId());
        // Pay amount is the due amount minus the unpaid part. For example, a due of 100 gives 95.
        assertEquals(owing - 5, row(report, a).getPayAmount(), 0.001);
        assertEquals(5, row(report, a).getUnpaidAmount(), 0.001);
        assertEquals(1, row(report, b).getOrderCount());
        assertEquals(paid, row(report, b).getPayAmount(), 0.001);

        // Pulling up loads the next page: every client stays listed once.
        int rows = SellReportTest.list(report).getCount();
        ((CanRefreshLayout) report.findViewById(R.id.refresh)).autoLoadMore();
        // The footer shows as soon as the load starts; the wait that follows, for it to hide,
        // marks the end of the page load.
        assertEquals(View.VISIBLE, report.findViewById(R.id.can_refresh_footer).getVisibility());
        TestSupport.waitFor(() -> report.findViewById(R.id.can_refresh_footer).getVisibility() != View.VISIBLE);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < SellReportTest.list(report).getCount(); i++) {
            ids.add(((Customer) SellReportTest.list(report).getItemAtPosition(i)).getCustomerId());
        }
        // A page must not drop clients, so there are at least as many distinct ids as there were
        // rows before.
        assertTrue(ids.size() >= rows);
        // Equal counts mean no id appears twice across the pages.
        assertEquals(SellReportTest.list(report).getCount(), ids.size());
    }

    @Test
    public void aClientsOrdersByPayStateAndItsDebtCollected() {
        // Creates a client through the 客户资料 add form so the test owns all of that client's orders.
        Activity clients = TestSupport.open(TestSupport.main(), R.id.tv_clientData);
        Activity add = TestSupport.open(clients, R.id.tv_add);
        String mobile = TestSupport.newMobile(), name = "对账客户" + mobile.substring(7);
        TestSupport.type(add, R.id.et_name, name);
        TestSupport.type(add, R.id.et_phone, mobile);
        add.findViewById(R.id.btn_save).performClick();
        // The form finishing means the save went through.
        TestSupport.waitFor(add::isFinishing);
        // The picker's result intent stands for the client both in the two sales and in the report
        // search.
        Intent client = pick(mobile);
        // Two orders: 2 items with 30 unpaid, then 1 item paid in full.
        double owing = SellReportTest.sell("春款08", 2, client, 30).due, paid = SellReportTest.sell("春款08", 1, client, 0).due;

        Activity report = customers();
        report.findViewById(R.id.tv_search).performClick();
        // Delivers the picker result to the report as if the picker had returned, using the
        // request that tv_search started.
        shadowOf(report).receiveResult(TestSupport.next(report), 101, client);
        TestSupport.waitFor(() -> SellReportTest.list(report).getCount() == 1);
        Customer c = row(report, name);
        assertEquals(2, c.getOrderCount());
        // Pay amount is both dues less the 30 still owed.
        assertEquals(owing + paid - 30, c.getPayAmount(), 0.001);
        assertEquals(30, c.getUnpaidAmount(), 0.001);

        SellReportTest.list(report).performItemClick(null, 0, 0);
        Intent open = TestSupport.next(report);
        assertEquals(TenantDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail intent is kept in open so that fresh detail screens can be started later and
        // their reloaded debt checked.
        Activity detail = TestSupport.start(open);
        // The debt is shown with two decimals.
        assertEquals("总欠款：¥30.00", SellReportTest.text(detail, R.id.tv_debt));
        // rb1 lists both orders, rb2 only the paid one and rb3 only the one still owing 30.
        orders(detail, R.id.rb1, 2);
        assertEquals(paid, orders(detail, R.id.rb2, 1).get(0).getPayPrice(), 0.001);
        assertEquals(30, orders(detail, R.id.rb3, 1).get(0).getUnpaidAmount(), 0.001);

        collect(detail, "现金支付", "40");
        TestSupport.waitFor(() -> TestSupport.toast() != null);
        // 40 is more than the 30 owed, so the toast refuses it and the screen stays open.
        assertEquals("回款金额不能大于欠款", TestSupport.toast());
        assertFalse(detail.isFinishing());

        collect(detail, "微信支付", "10");
        Intent[] qr = new Intent[1];
        TestSupport.waitFor(() -> (qr[0] = TestSupport.next(detail)) != null);
        assertEquals(CollectDebtActivity.class.getName(), qr[0].getComponent().getClassName());
        // The QR screen gets a WeChat payment URL to encode.
        assertTrue(qr[0].getStringExtra("url").startsWith("https://pay.shop.example/wechat/"));
        Activity scan = TestSupport.start(qr[0]);
        // The amount is shown as a double's default text, so 10 appears as "10.0".
        assertEquals("10.0", SellReportTest.text(scan, R.id.tv_money));
        assertTrue(((ImageView) scan.findViewById(R.id.iv)).getDrawable() instanceof BitmapDrawable);
        Activity again = TestSupport.start(open);
        // A fresh detail screen still shows 30 owed, so asking for a WeChat payment does not
        // settle any debt by itself.
        assertEquals(30, orders(again, R.id.rb3, 1).get(0).getUnpaidAmount(), 0.001);

        collect(again, "现金支付", "10");
        TestSupport.waitFor(() -> "支付成功".equals(TestSupport.toast()));
        // A cash collection finishes the detail screen on success.
        assertTrue(again.isFinishing());
        // Another fresh detail screen shows 30 − 10 = 20 still owed.
        assertEquals(20, orders(TestSupport.start(open), R.id.rb3, 1).get(0).getUnpaidAmount(), 0.001);
    }
}
