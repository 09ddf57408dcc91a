/*
 * Drives the stock-in screen, opened from the home tab after a fresh login, through its search
 * box, SKU popup and stock-in sheet, then reads the stored stock back by searching again. Each
 * test reads a goods item's amount on sale before it acts, so each check is a difference from that
 * value rather than an absolute stock. The `find` helper is called both before and after each
 * action, and every wait spins the main looper until the server's reply has been applied to the
 * list.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.haipi.adapter.MyRukuAdapter;
import com.draretia.haipi.entity.GoodsRukuModel;
import com.draretia.haipi.entity.SkuInfos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Stock-in by SKU from the home tab's 商品入库, and the stock-in sheet behind its 入库单. */
@RunWith(RobolectricTestRunner.class)
public class StockInTest {
    /**
     * JUnit builds a new instance for each test, so every test logs in and opens a fresh stock-in
     * screen through these field initialisers.
     */
    private final Activity ruku = TestSupport.open(TestSupport.main(), R.id.tv_goodsRuku);
    private final ListView rows = ruku.findViewById(R.id.can_content_view);

    /** Searches the stock-in list for one goods item and answers its row. */
    private GoodsRukuModel find(String name) {
        // The unfiltered list is awaited first, so that its arrival cannot be mistaken for, or
        // land after, the search result.
        TestSupport.waitFor(() -> rows.getCount() > 0);
        EditText search = ruku.findViewById(R.id.et_searchGoods);
        search.setText(name);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waiting for exactly one row whose subject ends with the name ensures the filtered reply
        // is read, not the earlier full list.
        TestSupport.waitFor(() -> rows.getCount() == 1 && ((GoodsRukuModel) rows.getAdapter().getItem(0)).getSubject().endsWith(name));
        return (GoodsRukuModel) rows.getAdapter().getItem(0);
    }

    private static void click(android.widget.AdapterView<?> view, int position, int child) {
        // A new row view is built from the adapter each time (null convertView), so the click acts
        // on the adapter's item; state is read back from items, not from views.
        view.getAdapter().getView(position, null, view).findViewById(child).performClick();
    }

    @Test
    public void stockInBySkuRaisesTheStoredStock() {
        int before = find("秋款23").getAmountOnSale();
        rows.performItemClick(null, 0, 0);
        View popup = TestSupport.popup();
        ListView skus = popup.findViewById(R.id.popupLv);
        click(skus, 0, R.id.tv_jia);
        click(skus, 0, R.id.tv_jia);
        click(skus, 1, R.id.tv_jia);
        click(popup.findViewById(R.id.gridview), 1, R.id.cb);
        ((EditText) skus.getAdapter().getView(0, null, skus).findViewById(R.id.et_count)).setText("5");
        // The popup's running total must read 8 before confirming, and the same 8 is checked
        // against the stored stock afterwards.
        assertEquals("增加8件", ((TextView) popup.findViewById(R.id.tv_typeAndCount)).getText().toString());
        popup.findViewById(R.id.btn_confirm).performClick();
        // Confirming reloads the screen's list; a count of 10 marks that the reload has landed
        // before the item is searched again.
        TestSupport.waitFor(() -> rows.getCount() == 10);
        GoodsRukuModel after = find("秋款23");
        assertEquals(before + 8, after.getAmountOnSale());
        SkuInfos blackFirst = after.getSkuInfos().get(2);
        assertEquals("黑色", blackFirst.getAttributes().get(0).getAttributeValue());
        // The third SKU, the first black one, must have gained exactly the 5 typed into the
        // popup's first row, from its 125.
        assertEquals(125 + 5, blackFirst.getAmountOnSale());
    }

    @Test
    public void minusStopsAtZeroAndAnEmptyStockInIsRefused() {
        find("春款04");
        rows.performItemClick(null, 0, 0);
        View popup = TestSupport.popup();
        ListView skus = popup.findViewById(R.id.popupLv);
        click(skus, 0, R.id.tv_jian);
        // Minus on a row already at zero leaves its quantity at 0 instead of going negative.
        assertEquals(0, ((SkuInfos) skus.getAdapter().getItem(0)).getQuantity());
        ShadowToast.reset();
        popup.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择需要入库的商品", TestSupport.toast());
        // After the refusal toast, the confirm button is still enabled, so the user can pick goods
        // and retry.
        assertTrue(popup.findViewById(R.id.btn_confirm).isEnabled());
    }

    @Test
    public void draftedSheetIsEditedAndFinishedIntoStock() {
        int shirt = find("秋款26").getAmountOnSale();
        int tee = find("秋款25").getAmountOnSale();
        Activity sheet = TestSupport.open(ruku, R.id.tv_rukuList);
        ExpandableListView groups = sheet.findViewById(R.id.expandlv);
        // The drafted sheet starts with two groups totalling 25 pieces; later totals are compared
        // against this.
        TestSupport.waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 2
                && "总入库数量：25件".equals(GoodsDetailTest.text(sheet, R.id.tv_choseCount)));
        MyRukuAdapter drafts = (MyRukuAdapter) groups.getExpandableListAdapter();
        drafts.getGroupView(0, true, null, groups).findViewById(R.id.tv_edit).performClick();
        EditText count = drafts.getChildView(0, 0, false, null, groups).findViewById(R.id.et_count);
        String typed = count.getText().toString();
        // Typing an eleven-digit count and then restoring the old text runs the field through an
        // out-of-range value without changing what the sheet finally holds.
        count.setText("99999999999");
        count.setText(typed);
        drafts.getChildView(0, 0, false, null, groups).findViewById(R.id.tv_jia).performClick();
        drafts.getChildView(0, 1, false, null, groups).findViewById(R.id.tv_jianDiao).performClick();
        drafts.getGroupView(0, true, null, groups).findViewById(R.id.tv_edit).performClick();
        // The plus tap and the row removal together take the total from 25 to 22, a net drop of 3.
        TestSupport.waitFor(() -> "总入库数量：22件".equals(GoodsDetailTest.text(sheet, R.id.tv_choseCount)));

        ShadowToast.reset();
        sheet.findViewById(R.id.btn_finish).performClick();
        TestSupport.waitFor(sheet::isFinishing);
        assertEquals("成功", TestSupport.toast());
        assertEquals(shirt + 10, find("秋款26").getAmountOnSale());
        GoodsRukuModel stocked = find("秋款25");
        // Finishing adds 10 to 秋款26 and 7 + 5 to 秋款25, which is 22, the sheet's final total.
        assertEquals(tee + 7 + 5, stocked.getAmountOnSale());
        assertEquals(5, stocked.getSkuInfos().size());
    }
}
