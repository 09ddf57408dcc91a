/*
 * Checks the 门店商品报表 page of the sales report hub. The first test makes one new sale and expects
 * the pieces and amount figures to grow by exactly that sale. It also expects the sold goods'
 * count to grow by its pieces and the rows to be ranked by pieces sold. The second test opens the
 * month-range popup and confirms with only a start month, which is refused while the popup stays
 * open. It then sets both months to the current one. The helper goods() waits for the survey and a
 * GoodModel first row, and sold reads only rows already loaded.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.draretia.haipi.entity.GoodModel;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 门店商品报表: pieces sold and their amount from the stored orders, the goods ranked by pieces sold, paged; a month range needs both months. */
@RunWith(RobolectricTestRunner.class)
public class GoodsReportTest {
    /** Opens 业绩报表 and switches to 门店商品报表; waits for its survey and first page. */
    static Activity goods() {
        // The switch replaces an earlier list, so the wait demands a GoodModel at position 0 and
        // not just any row. The turnover text must also already start with ¥.
        Activity hub = SellReportTest.hub();
        SellReportTest.report(hub, "门店商品报表");
        TestSupport.waitFor(() -> SellReportTest.text(hub, R.id.tv_turnover).startsWith("¥")
                && SellReportTest.list(hub).getCount() > 0 && SellReportTest.list(hub).getItemAtPosition(0) instanceof GoodModel);
        return hub;
    }

    static GoodModel row(Activity screen, int i) {
        return (GoodModel) SellReportTest.list(screen).getItemAtPosition(i);
    }

    /**
     * Returns the goods count of the first loaded row whose product name ends with name, or 0 when
     * no loaded row matches. endsWith lets a prefix come before the style name.
     */
    static int sold(Activity screen, String name) {
        for (int i = 0; i < SellReportTest.list(screen).getCount(); i++) {
            if (row(screen, i).getProductName().endsWith(name)) {
                return row(screen, i).getGoodsNum();
            }
        }
        return 0;
    }

    @Test
    public void piecesSoldRankedAndPaged() {
        Activity before = goods();
        double pieces = SellReportTest.figure(before, R.id.tv_order_count), amount = SellReportTest.figure(before, R.id.tv_turnover);
        // All pages are loaded before 春款07's count is read, since a row not yet loaded would read
        // as 0.
        SellReportTest.loadAll(before);
        int ranked = sold(before, "春款07");
        for (String other : new String[]{"春款11", "春款16", "春款21", "秋款25"}) {
            CheckoutTest.cartWith(other, 1);
        }
        // One sale of two 春款07 pieces to a named client. sale.pieces and sale.due give the
        // expected growth of the two figures.
        SellReportTest.Sale sale = SellReportTest.sell("春款07", 2, CheckoutTest.client("商品报表客户"), 0);

        Activity report = goods();
        // Both readings come from tv_order_count, so the increase must equal the sale's pieces
        // with no tolerance.
        assertEquals(pieces + sale.pieces, SellReportTest.figure(report, R.id.tv_order_count), 0);
        assertEquals(amount + sale.due, SellReportTest.figure(report, R.id.tv_turnover), 0.001);
        // The seed shop's paid orders sold 16 goods items; 春款07 and the four others are none of them.
        assertTrue(SellReportTest.loadAll(report) > 20);
        assertEquals(ranked + 2, sold(report, "春款07"));
        // Each loaded row must have sold at least as many goods as the next one, so the ranking
        // never rises down the list.
        for (int i = 1; i < SellReportTest.list(report).getCount(); i++) {
            assertTrue(row(report, i - 1).getGoodsNum() >= row(report, i).getGoodsNum());
        }
    }

    @Test
    public void aMonthRangeNeedsBothMonths() {
        Activity report = goods();
        double pieces = SellReportTest.figure(report, R.id.tv_order_count);
        report.findViewById(R.id.tv_time).performClick();
        View range = TestSupport.popup();
        // Only the start month is set, so the confirm below must be refused.
        SellReportTest.month(range.findViewById(R.id.btn_hestartTime), LocalDate.now());
        ShadowToast.reset();
        range.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择结束时间", TestSupport.toast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        SellReportTest.month(range.findViewById(R.id.btn_heendTime), LocalDate.now());
        ((TextView) report.findViewById(R.id.tv_order_count)).setText("");
        // The order count text was blanked just before, so waiting for the 单 suffix only succeeds
        // once the range's figures have been written.
        range.findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitFor(() -> SellReportTest.text(report, R.id.tv_order_count).endsWith("单"));
        // The first seven characters of an ISO yyyy-MM-dd date are its yyyy-MM part, so the time
        // label must read that month, then 至, then the same month.
        String month = LocalDate.now().toString().substring(0, 7);
        assertEquals(month + "至" + month, SellReportTest.text(report, R.id.tv_time));
        // The current month's count must not exceed the count shown by the report's initial
        // period.
        assertTrue(SellReportTest.figure(report, R.id.tv_order_count) <= pieces);
    }
}
