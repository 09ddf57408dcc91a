/*
 * Follows the 移动报表 drill-down from the report hub: months, then one month's dates, then one date's
 * orders. First a sale is made for a client with a unique name, leaving 30 unpaid, so today's list
 * holds a known order. Each level's sums are checked against the row it came from. The day rows
 * must add up to the month's sale, unpaid and profit figures, and the order rows' profit must add
 * up to today's. Switching to rb2 must leave only orders of type 1. rows waits for a list to reach
 * a count, and order finds the first row for a client or returns null.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioButton;

import com.draretia.haipi.entity.OrderManage;
import com.draretia.haipi.entity.YingShouEntity;
import com.draretia.haipi.home.SellReportActivity;
import com.draretia.haipi.util.CommonUtils;

import java.time.LocalDate;
import java.time.YearMonth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 移动报表 from the hub's drop-down: the store's orders by month, a month by date, and one day's orders by source. */
@RunWith(RobolectricTestRunner.class)
public class MonthReportTest {
    /**
     * Waits until at least atLeast rows are loaded, so callers pass the count they need before
     * reading positions.
     */
    static ListView rows(Activity screen, int id, int atLeast) {
        ListView list = screen.findViewById(id);
        TestSupport.waitFor(() -> list.getCount() >= atLeast);
        return list;
    }

    static OrderManage order(ListView list, String client) {
        for (int i = 0; i < list.getCount(); i++) {
            if (client.equals(((OrderManage) list.getItemAtPosition(i)).getCustomerName())) {
                return (OrderManage) list.getItemAtPosition(i);
            }
        }
        return null;
    }

    @Test
    public void monthsThenDaysThenTheDaysOrders() {
        // substring(7) keeps the mobile number's digits from index 7 on, making the client name
        // unique per run so that order() finds only this sale.
        String client = "月报客户" + TestSupport.newMobile().substring(7);
        SellReportTest.Sale sale = SellReportTest.sell("春款04", 2, CheckoutTest.client(client), 30);
        Activity hub = SellReportTest.hub();
        SellReportTest.report(hub, "移动报表");
        Activity report = TestSupport.start(TestSupport.next(hub));
        assertEquals(SellReportActivity.class, report.getClass());

        ListView months = rows(report, R.id.lv, 1);
        YingShouEntity month = (YingShouEntity) months.getItemAtPosition(0);
        // The newest month comes first, and its order date is the yyyy-MM text of YearMonth.
        assertEquals(YearMonth.now().toString(), month.getOrderDate());
        months.performItemClick(null, 0, 0);
        Activity dates = TestSupport.start(TestSupport.next(report));
        // One row per day of the month so far is expected, so today's day of month is the minimum
        // count.
        ListView days = rows(dates, R.id.lv, LocalDate.now().getDayOfMonth());
        double received = 0, debt = 0, profit = 0;
        for (int i = 0; i < days.getCount(); i++) {
            YingShouEntity day = (YingShouEntity) days.getItemAtPosition(i);
            received += day.getSaleAmount();
            debt += day.getUnpaidAmount();
            profit += day.getProfit();
        }
        // A tolerance of 0.001 absorbs floating-point error when the amounts are summed.
        assertEquals(month.getSaleAmount(), received, 0.001);
        assertEquals(month.getUnpaidAmount(), debt, 0.001);
        assertEquals(month.getProfit(), profit, 0.001);

        // Days are listed newest first, so row 0 is today.
        YingShouEntity today = (YingShouEntity) days.getItemAtPosition(0);
        assertEquals(LocalDate.now().toString(), today.getOrderDate());
        days.performItemClick(null, 0, 0);
        Activity orders = TestSupport.start(TestSupport.next(dates));
        ListView list = rows(orders, R.id.can_content_view, 1);
        assertEquals(sale.due, order(list, client).getPayPrice(), 0.001);
        // The 30 passed to sell is the amount left unpaid on the order.
        assertEquals(30, order(list, client).getUnpaidAmount(), 0.001);
        double dayProfit = 0;
        for (int i = 0; i < list.getCount(); i++) {
            dayProfit += ((OrderManage) list.getItemAtPosition(i)).getProfitAmount();
        }
        assertEquals(today.getProfit(), dayProfit, 0.001);
        // The header shows today's unpaid sum through CommonUtils.formatAmount, so the expected
        // text is built the same way.
        assertEquals("总欠款：¥" + CommonUtils.formatAmount(today.getUnpaidAmount()), SellReportTest.text(orders, R.id.tv_qianKuan));

        ((RadioButton) orders.findViewById(R.id.rb2)).setChecked(true);
        // The filtered list reloads asynchronously, so the test waits until this sale's order is
        // listed before checking that every row is of type 1.
        TestSupport.waitFor(() -> order(list, client) != null);
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals(1, ((OrderManage) list.getItemAtPosition(i)).getOrderType());
        }
    }
}
