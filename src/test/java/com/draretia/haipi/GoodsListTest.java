/*
 * Checks the goods list screen. It pages a keyword search and keeps the keyword across load-more
 * and sort. It also covers the price sort, the on-sale filter, and the newer main screen's list
 * opening its own detail. The list, row and reloaded helpers are shared with the other goods
 * tests; reloaded relies on the row count changing, because the list is cleared when a reload
 * starts.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.draretia.haipi.entity.PosGoods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The goods list from the main screen: pages, keyword search kept on load-more, filter, sort. */
@RunWith(RobolectricTestRunner.class)
public class GoodsListTest {
    static ListView list(Activity screen) {
        return screen.findViewById(R.id.can_content_view);
    }

    static PosGoods row(Activity screen, int i) {
        return (PosGoods) list(screen).getAdapter().getItem(i);
    }

    /** Waits until the list shows rows again after a reload (the list is cleared at its start). */
    static void reloaded(Activity screen, int before) {
        // Needs a count that is non-zero and different from before: for example, with 40 rows
        // before a sort, it waits until a new page of 20 arrives.
        TestSupport.waitFor(() -> list(screen).getCount() > 0 && list(screen).getCount() != before);
    }

    @Test
    public void keywordSearchPagesThroughMatchesOnly() {
        Activity screen = TestSupport.goodsManage();
        // The first page holds 20 rows.
        assertEquals(20, list(screen).getCount());
        EditText search = screen.findViewById(R.id.et_searchGoods);
        search.setText("春款");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> list(screen).getCount() == 20);
        ((CanRefreshLayout) screen.findViewById(R.id.refresh)).autoLoadMore();
        TestSupport.waitFor(() -> list(screen).getCount() > 20);
        for (int i = 0; i < list(screen).getCount(); i++) {
            assertTrue(row(screen, i).getName(), row(screen, i).getName().contains("春款"));
        }
        // a sort keeps the typed keyword
        screen.findViewById(R.id.rl_nahuoPrice).performClick();
        // The price sort clears and reloads the list, so the wait keys on the count changing; the
        // keyword must survive the sort.
        reloaded(screen, list(screen).getCount());
        for (int i = 0; i < list(screen).getCount(); i++) {
            assertTrue(row(screen, i).getName(), row(screen, i).getName().contains("春款"));
        }
    }

    @Test
    public void filterAndSortComeFromTheServer() {
        Activity screen = TestSupport.goodsManage();
        screen.findViewById(R.id.rl_nahuoPrice).performClick();
        TestSupport.waitFor(() -> list(screen).getCount() == 20);
        // Going down the list, the low end of each price must never rise, which means the sort is
        // descending.
        for (int i = 1; i < list(screen).getCount(); i++) {
            assertTrue(low(row(screen, i - 1)) >= low(row(screen, i)));
        }

        screen.findViewById(R.id.cb_screen).performClick();
        View filter = TestSupport.popup();
        filter.findViewById(R.id.cb_selling).performClick();
        filter.findViewById(R.id.btn_screenConfirm).performClick();
        // The on-sale filter narrows the page below 20 rows, and every row left must be synced (1)
        // and "published".
        TestSupport.waitFor(() -> list(screen).getCount() > 0 && list(screen).getCount() < 20);
        for (int i = 0; i < list(screen).getCount(); i++) {
            assertEquals(1, row(screen, i).getAliSynchro());
            assertEquals("published", row(screen, i).getAliProductStatus());
        }
    }

    @Test
    public void newListSearchesAndOpensTheNewDetail() {
        // Logs in and uses NewMainActivity's goods entry, a different entry point from
        // TestSupport.goodsManage.
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        Activity main = org.robolectric.Robolectric.buildActivity(com.draretia.haipi.huiyan.view.NewMainActivity.class).setup().get();
        Activity screen = TestSupport.open(main, R.id.fl_shangpinguanli);
        TestSupport.waitFor(() -> list(screen).getCount() > 0);
        EditText search = screen.findViewById(R.id.et_searchGoods);
        search.setText("春款");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> list(screen).getCount() == 20);
        ((CanRefreshLayout) screen.findViewById(R.id.refresh)).autoLoadMore();
        TestSupport.waitFor(() -> list(screen).getCount() > 20);
        for (int i = 0; i < list(screen).getCount(); i++) {
            assertTrue(row(screen, i).getName().contains("春款"));
        }
        list(screen).performItemClick(null, 0, 0);
        Activity detail = TestSupport.start(TestSupport.next(screen));
        // The detail has loaded once its name field equals the first row's name.
        TestSupport.waitFor(() -> GoodsDetailTest.text(detail, R.id.et_goodName).equals(row(screen, 0).getName()));
    }

    private static double low(PosGoods g) {
        // Takes the part before the dash, so "45.00-50.00" gives 45.0; a single price has no dash
        // and is parsed whole.
        return Double.parseDouble(g.getPriceText().split("-")[0]);
    }
}
