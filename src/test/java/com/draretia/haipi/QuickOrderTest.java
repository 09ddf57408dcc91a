/*
 * Drives the 销售下单 screen opened from the home tab through its goods list (can_content_view), its
 * search box, its scan button and the SKU popup of a row. The helpers keep no state of their own:
 * each looks the list up again and builds row views from the adapter on demand, so a view reflects
 * the data at that moment. search narrows the list to one goods item and skus opens that first
 * row's popup, so callers search before using skus, plus or the popup's buttons. The tests check
 * hot flags and the hot filter, scanning, adding SKUs to the fast cart and the stock limits on
 * quantities.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.haipi.entity.GoodsRukuModel;
import com.draretia.haipi.entity.SkuInfos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 销售下单 lists the stored goods with hot flags, finds one by scan, puts SKUs into the fast cart within their stock. */
@RunWith(RobolectricTestRunner.class)
public class QuickOrderTest {
    static ListView list(Activity screen) {
        return screen.findViewById(R.id.can_content_view);
    }

    static GoodsRukuModel row(Activity screen, int i) {
        return (GoodsRukuModel) list(screen).getAdapter().getItem(i);
    }

    /**
     * A null convertView makes the adapter inflate a fresh row on every call, so a row view taken
     * before a reload keeps the old data; callers fetch it again after each wait.
     */
    static View rowView(Activity screen, int i) {
        return list(screen).getAdapter().getView(i, null, list(screen));
    }

    /** Searches the list by name; waits for that one goods item. */
    static GoodsRukuModel search(Activity screen, String name) {
        EditText search = screen.findViewById(R.id.et_searchGoods);
        search.setText(name);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Checking the subject as well as the count makes sure the single row is the goods
        // searched for, not some other list that happens to hold one row.
        TestSupport.waitFor(() -> list(screen).getCount() == 1 && row(screen, 0).getSubject().endsWith(name));
        return row(screen, 0);
    }

    /** Opens the SKU popup of the first listed goods item; answers its SKU rows. */
    static ListView skus(Activity screen) {
        // Always the row at position 0, which is why callers search first so the wanted goods is
        // the only row.
        rowView(screen, 0).findViewById(R.id.content).performClick();
        return TestSupport.popup().findViewById(R.id.popupLv);
    }

    static void plus(ListView skus, int i) {
        skus.getAdapter().getView(i, null, skus).findViewById(R.id.tv_jia).performClick();
    }

    static int chosen(Activity screen) {
        // Every non-digit is stripped before parsing, so text such as "已选12件" gives 12; a label
        // holding two numbers would have them joined into one, and a label with no digits makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(((TextView) screen.findViewById(R.id.tv_choseCount)).getText().toString().replaceAll("\\D", ""));
    }

    /** Taps the hot button of a row; waits for the toast and the reloaded list. */
    static void hot(Activity screen, int i, String toast) {
        // Without the reset the toast of an earlier tap could satisfy the wait; both flagging taps
        // in hotListAndScan raise the same toast, so the second wait would pass before its reload.
        ShadowToast.reset();
        rowView(screen, i).findViewById(R.id.btnDelete).performClick();
        // The count check is needed because each tap reloads the list and its rows are read right
        // after.
        TestSupport.waitFor(() -> toast.equals(TestSupport.toast()) && list(screen).getCount() > 0);
    }

    @Test
    public void hotListAndScan() {
        Activity screen = TestSupport.home(R.id.tv_xiaoshouXiadan);
        TestSupport.waitFor(() -> list(screen).getCount() == 20);
        // The ids are kept because the hot filter may list the two goods in either order; they
        // pick the row to unflag and check the one that stays.
        String first = row(screen, 0).getProductId(), second = row(screen, 1).getProductId();
        hot(screen, 0, "已加入到热销");
        hot(screen, 1, "已加入到热销");
        // Under this tab the list is expected to hold only the two goods just flagged, each
        // offering removal from the hot list.
        screen.findViewById(R.id.rl_1688product).performClick();
        TestSupport.waitFor(() -> list(screen).getCount() == 2);
        assertEquals("移除热销", ((Button) rowView(screen, 0).findViewById(R.id.btnDelete)).getText().toString());
        // Unflags whichever row holds the first goods, e.g. index 1 when the filter lists the
        // second goods first; only the second goods stays listed.
        hot(screen, first.equals(row(screen, 0).getProductId()) ? 0 : 1, "已从热销移除");
        TestSupport.waitFor(() -> list(screen).getCount() == 1);
        assertEquals(second, row(screen, 0).getProductId());

        screen.findViewById(R.id.rl_all).performClick();
        TestSupport.waitFor(() -> list(screen).getCount() == 20);
        // Scanning the code is expected to narrow the full list to the single goods 春款21.
        TestSupport.scan(screen, R.id.tv_saoyisao, "6900000010211");
        TestSupport.waitFor(() -> list(screen).getCount() == 1 && row(screen, 0).getSubject().endsWith("春款21"));
    }

    @Test
    public void addsSkusToTheFastCart() {
        Activity screen = TestSupport.home(R.id.tv_xiaoshouXiadan);
        TestSupport.waitFor(() -> screen.findViewById(R.id.tv_choseCount).getVisibility() == View.VISIBLE
                && list(screen).getCount() > 0);
        // Both baselines are read first, so the assertions hold whatever earlier runs already put
        // into the cart.
        int before = chosen(screen), inCart = search(screen, "春款21").getQuantity();
        ListView skus = skus(screen);
        // Two taps on the first SKU and one on the second add 3 pieces over 2 SKUs: with inCart 0
        // the popup reads "2款3件".
        plus(skus, 0);
        plus(skus, 0);
        plus(skus, 1);
        assertEquals("2款" + (inCart + 3) + "件", ((TextView) TestSupport.popup().findViewById(R.id.tv_typeAndCount)).getText().toString());
        TestSupport.popup().findViewById(R.id.btn_confirm).performClick();
        // Confirming reloads the full list of 20 rows, so the goods has to be searched again
        // before its row is read.
        TestSupport.waitFor(() -> chosen(screen) == before + 3 && list(screen).getCount() == 20);
        GoodsRukuModel added = search(screen, "春款21");
        assertEquals(inCart + 3, added.getQuantity());
        assertEquals("已选" + (inCart + 3) + "件", ((TextView) rowView(screen, 0).findViewById(R.id.tv_alreayStock)).getText().toString());
    }

    @Test
    public void quantityStaysWithinStock() {
        Activity screen = TestSupport.home(R.id.tv_xiaoshouXiadan);
        TestSupport.waitFor(() -> list(screen).getCount() > 0);
        // 春款12's first SKU has exactly 1 piece on sale, as asserted below, which makes the limit
        // reachable with one tap.
        search(screen, "春款12");
        ListView skus = skus(screen);
        SkuInfos sku = (SkuInfos) skus.getAdapter().getItem(0);
        assertEquals(1, sku.getAmountOnSale());
        plus(skus, 0);
        // The reset ties the refusal toast to the second tap; the first tap already brought the
        // quantity to 1, equal to the stock.
        ShadowToast.reset();
        plus(skus, 0);
        assertEquals("下单数量不得大于库存数量", TestSupport.toast());
        assertEquals(1, sku.getQuantity());
        // Setting all quantities to 2 in one batch also exceeds the stock of 1; it is refused with
        // its own toast and the quantity stays 1.
        View popup = TestSupport.popup();
        ((EditText) popup.findViewById(R.id.et_allCount)).setText("2");
        popup.findViewById(R.id.btn_batchModify).performClick();
        assertEquals("商品库存数量少于下单库存", TestSupport.toast());
        assertEquals(1, sku.getQuantity());
    }
}
