package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.draretia.haipi.entity.OrderSuccess;
import com.draretia.haipi.entity.RevenueModel;
import com.draretia.haipi.home.OrderManageDetailActivity;
import com.draretia.haipi.util.CommonUtils;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * 业绩报表 from the home tab: the revenue survey of today, this week, this month and a month range, its
 * chart and its order list, paged. The seed shop's figures change with every test's orders, so the test compares
 * them before and after an order it makes through 销售下单.
 */
@RunWith(RobolectricTestRunner.class)
public class SellReportTest {
    /** An order made: what was due and how many pieces it sold. */
    static class Sale {
        double due;
        int pieces;
    }

    /** Sells n of the goods (and whatever the 出货单 held) to the client in cash through 销售下单, leaving debt unpaid. */
    static Sale sell(String goods, int n, Intent client, double debt) {
        Activity cart = CheckoutTest.cartWith(goods, n);
        Sale sale = new Sale();
        sale.pieces = Integer.parseInt(text(cart, R.id.tv_goodsCount).replaceAll("\\D", ""));
        CheckoutTest.picked(cart, R.id.layout1, 101, client);
        CheckoutTest.settle(cart);
        View pay = TestSupport.popup();
        ((Spinner) pay.findViewById(R.id.payWaySpinner)).setSelection(1);
        sale.due = Double.parseDouble(text(pay, R.id.et_shouldShou));
        ((EditText) pay.findViewById(R.id.et_shiShou)).setText(CommonUtils.formatAmount(sale.due - debt));
        pay.findViewById(R.id.btn_popupConfirm).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> TestSupport.next(cart) != null);
        return sale;
    }

    /** Sells one of the goods to the client by Alipay face to face through 销售下单: the order stays pending. Answers its id. */
    static String sellPending(String goods, Intent client) {
        Activity cart = CheckoutTest.cartWith(goods, 1);
        CheckoutTest.picked(cart, R.id.layout1, 101, client);
        CheckoutTest.settle(cart);
        TestSupport.popup().findViewById(R.id.btn_popupConfirm).performClick();
        Intent[] sold = new Intent[1];
        TestSupport.waitFor(() -> (sold[0] = TestSupport.next(cart)) != null);
        return ((OrderSuccess) sold[0].getSerializableExtra("")).getPreOrderID();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A figure shown as "¥ 12.50", "同期 -3.00", "5单" ... */
    static double figure(Activity screen, int id) {
        return Double.parseDouble(text(screen, id).replaceAll("[^0-9.-]", ""));
    }

    static ListView list(Activity screen) {
        return screen.findViewById(R.id.can_content_view);
    }

    /** Opens 业绩报表 from the home tab; waits for the revenue survey of today. */
    static Activity hub() {
        Activity hub = TestSupport.home(R.id.tv_sellReport);
        TestSupport.waitFor(() -> list(hub) != null && text(hub, R.id.tv_order_count).endsWith("单"));
        return hub;
    }

    /** Picks the report in the hub's drop-down. */
    static void report(Activity hub, String name) {
        hub.findViewById(R.id.cb_type).performClick();
        ListView reports = TestSupport.popup().findViewById(R.id.listview);
        for (int i = 0; i < reports.getCount(); i++) {
            if (name.equals(reports.getItemAtPosition(i))) {
                reports.performItemClick(null, i, i);
            }
        }
    }

    /** Sets the month in the year-month picker the button opens. */
    static void month(View button, LocalDate month) {
        button.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(month.getYear(), month.getMonthValue() - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> month.toString().startsWith(((TextView) button).getText().toString()));
    }

    /** Loads more while the list grows; answers its rows. */
    static int loadAll(Activity screen) {
        int rows;
        do {
            rows = list(screen).getCount();
            ((CanRefreshLayout) screen.findViewById(R.id.refresh)).autoLoadMore();
            TestSupport.waitFor(() -> screen.findViewById(R.id.can_refresh_footer).getVisibility() != View.VISIBLE);
        } while (list(screen).getCount() > rows);
        return rows;
    }

    @Test
    public void todaysRevenueCountsANewOrderOnce() {
        Activity before = hub();
        double orders = figure(before, R.id.tv_order_count), sales = figure(before, R.id.tv_turnover);
        double change = figure(before, R.id.tv_sale_amount_increase);
        // a pending order counts nowhere until it is paid
        sellPending("春款14", CheckoutTest.client("营收客户"));
        Sale sale = sell("春款04", 1, CheckoutTest.client("营收客户"), 0);

        Activity hub = hub();
        assertEquals(orders + 1, figure(hub, R.id.tv_order_count), 0);
        assertEquals(sales + sale.due, figure(hub, R.id.tv_turnover), 0.001);
        assertEquals(change + sale.due, figure(hub, R.id.tv_sale_amount_increase), 0.001);
        LineChartView chart = hub.findViewById(R.id.line_chart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        List<PointValue> days = chart.getLineChartData().getLines().get(0).getValues();
        assertEquals(1, days.size());
        assertEquals((int) (sales + sale.due), (int) days.get(0).getY());

        TestSupport.waitFor(() -> list(hub).getCount() > 0);
        RevenueModel newest = (RevenueModel) list(hub).getItemAtPosition(0);
        assertEquals("营收客户", newest.getCustomerName());
        assertEquals(sale.due, newest.getPayAmount(), 0.001);
        list(hub).performItemClick(null, 0, 0);
        Intent detail = TestSupport.next(hub);
        assertEquals(OrderManageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest.getId(), detail.getStringExtra(""));
    }

    @Test
    public void periodsAndAMonthRangeListEveryOrder() {
        for (int i = 0; i < 5; i++) {
            sell("春款04", 1, CheckoutTest.client("营收客户"), 0);
        }
        Activity hub = hub();
        // today's list must be in before another period is asked: a late answer would be added to that period's rows
        TestSupport.waitFor(() -> list(hub).getCount() > 0);
        double today = figure(hub, R.id.tv_order_count);
        for (int tab : new int[]{R.id.tv_week, R.id.tv_month}) {
            ((TextView) hub.findViewById(R.id.tv_order_count)).setText("");
            hub.findViewById(tab).performClick();
            TestSupport.waitFor(() -> text(hub, R.id.tv_order_count).endsWith("单") && list(hub).getCount() > 0);
            assertTrue(figure(hub, R.id.tv_order_count) >= today);
            assertEquals((int) figure(hub, R.id.tv_order_count), loadAll(hub));
        }

        // The seed shop's 16 paid orders of the last 24 days and today's five: more than a page.
        LocalDate from = LocalDate.now().minusDays(24), to = LocalDate.now();
        hub.findViewById(R.id.tv_time).performClick();
        View range = TestSupport.popup();
        month(range.findViewById(R.id.btn_hestartTime), from);
        month(range.findViewById(R.id.btn_heendTime), to);
        ((TextView) hub.findViewById(R.id.tv_order_count)).setText("");
        range.findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitFor(() -> text(hub, R.id.tv_order_count).endsWith("单") && list(hub).getCount() == 20);
        assertEquals(from.toString().substring(0, 7) + "至" + to.toString().substring(0, 7), text(hub, R.id.tv_time));
        int orders = (int) figure(hub, R.id.tv_order_count);
        assertTrue(orders > 20);
        assertEquals(orders, loadAll(hub));
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < orders; i++) {
            ids.add(((RevenueModel) list(hub).getItemAtPosition(i)).getId());
        }
        assertEquals(orders, ids.size());
    }
}
