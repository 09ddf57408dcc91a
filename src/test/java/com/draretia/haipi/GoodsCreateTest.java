/*
 * Builds a new goods item from the main screen through each sub-editor: warehouse, category tree,
 * specs, stock and price tiers, picture and rich text. It then saves the item and finds it in the
 * goods list to check the stored stock, price range, barcode and image. Each sub-editor is started
 * from a parcelled copy of the intent that the add screen fired. Its result is handed back with
 * receiveResult, the way Android would deliver it, using the add screen and the last intent kept
 * in fields. The other tests check that specs, stock and attributes refuse to open before a
 * category is chosen, and that the category search hands its pick straight back to the add screen.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.draretia.haipi.entity.Cangku;
import com.draretia.haipi.entity.PosGoods;
import com.draretia.haipi.library.takepicture.Bimp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A new goods item from the goods list's 新增, with its category from the tree or the search. */
@RunWith(RobolectricTestRunner.class)
public class GoodsCreateTest {
    /**
     * The field initializer runs once per test instance, so each test starts on its own main
     * screen.
     */
    private final Activity main = TestSupport.main();
    /**
     * The add and started fields are set by newGoods and editor, and back reads both, so the order
     * must be newGoods, then editor, then back.
     */
    private Activity add;
    private Intent started;

    private Activity newGoods() {
        // Two hops: the stock-manage entry opens the goods list, and that screen's add button
        // opens the new-goods screen.
        add = TestSupport.open(TestSupport.open(main, R.id.tv_goodsStockManage), R.id.btn_add);
        return add;
    }

    /** Opens the screen behind the new-goods screen's button, as Android hands an intent over. */
    private Activity editor(int button) {
        add.findViewById(button).performClick();
        started = TestSupport.next(add);
        // The editor is started from a parcelled copy, so it sees only the extras that survive a
        // Parcel.
        return TestSupport.start(GoodsEditorsTest.parceled(started));
    }

    private void back(Activity editor) {
        // The editor must have finished itself before its result is delivered; otherwise the
        // result code and intent would not be final.
        assertTrue(editor.isFinishing());
        shadowOf(add).receiveResult(started, shadowOf(editor).getResultCode(), GoodsEditorsTest.parceled(shadowOf(editor).getResultIntent()));
    }

    private static void click(android.widget.AdapterView<?> view, int position, int child) {
        // Builds a fresh row view at that position and clicks a child inside it, such as the row's
        // checkbox.
        view.getAdapter().getView(position, null, view).findViewById(child).performClick();
    }

    private static ListView listed(Activity screen, int id) {
        ListView rows = screen.findViewById(id);
        // Lists fill after an asynchronous load, so this waits for a first row before the caller
        // uses it.
        TestSupport.waitFor(() -> rows.getCount() > 0);
        return rows;
    }

    /**
     * Sets the auto barcode toggle of the personal centre of a main screen started after the first has cached the
     * permissions (the centre reads them when it is made); its listener is attached once the shop's setting has loaded.
     */
    private void autoBarcode(Activity centre, boolean on) {
        ToggleButton toggle = centre.findViewById(R.id.tgb_autoGeneCode);
        ShadowToast.reset();
        // The toggle is clicked on every poll while it is still in the wrong state, because a
        // click only counts once the listener is attached; the confirming toast ends the wait.
        TestSupport.waitFor(() -> {
            if (toggle.isChecked() != on) {
                toggle.performClick();
            }
            return "设置成功".equals(TestSupport.toast());
        });
    }

    @Test
    public void newGoodsWithSpecsTiersAndPictureIsStoredAndListed() throws Exception {
        // A second main screen is built here so that its personal centre reads the permissions the
        // first one cached.
        Activity centre = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        autoBarcode(centre, true);
        // Bimp's picture data is static and outlives a test, so it is cleared before this item's
        // pictures are added.
        Bimp.clearBitmapDataAndTempFile();
        newGoods();
        EditText barcode = add.findViewById(R.id.et_inputTiaoMa);
        // With auto barcode on, the add screen fills a 13-character barcode. The code is kept for
        // comparison with the stored item, and the setting is then switched back off.
        TestSupport.waitFor(() -> barcode.length() == 13);
        String code = barcode.getText().toString();
        autoBarcode(centre, false);
        ((EditText) add.findViewById(R.id.et_goodName)).setText("冰丝防晒外套 新品");

        Activity warehouses = editor(R.id.tv_addCangku);
        ListView rows = listed(warehouses, R.id.listView);
        // Picks the warehouse at position 1; the spinner must show that warehouse once the result
        // is back.
        rows.performItemClick(null, 1, 1);
        back(warehouses);
        assertEquals("广州仓", ((Cangku) ((Spinner) add.findViewById(R.id.ckSpinner)).getSelectedItem()).getRepertoryName());

        add.findViewById(R.id.et_category).performClick();
        Activity roots = TestSupport.start(TestSupport.next(add));
        ListView tree = listed(roots, R.id.can_content_view);
        // The root category list has three entries. Picking the first opens its children, and
        // picking a child finishes both levels and writes the leaf into the category field.
        assertEquals(3, tree.getCount());
        tree.performItemClick(null, 0, 0);
        Activity children = TestSupport.start(TestSupport.next(roots));
        listed(children, R.id.can_content_view).performItemClick(null, 0, 0);
        TestSupport.waitFor(children::isFinishing);
        assertTrue(roots.isFinishing());
        assertEquals("女装T恤", GoodsDetailTest.text(add, R.id.et_category));

        Activity specs = editor(R.id.btn_more);
        GridView colors = specs.findViewById(R.id.gridView1), sizes = specs.findViewById(R.id.gridView2);
        TestSupport.waitFor(() -> colors.getCount() > 0 && sizes.getCount() > 0);
        // Ticks one colour and two sizes, so 1 × 2 gives two SKU rows, which the stock editor
        // lists as rows 0 and 1.
        click(colors, 0, R.id.cb_standard);
        click(sizes, 1, R.id.cb_standard);
        click(sizes, 2, R.id.cb_standard);
        specs.findViewById(R.id.tv_save).performClick();
        back(specs);

        FragmentActivity stock = (FragmentActivity) editor(R.id.btn_addStockCount);
        // The fragment in R.id.layout holds both the tier list and the SKU list.
        View first = stock.getSupportFragmentManager().findFragmentById(R.id.layout).getView();
        ListView tiers = first.findViewById(R.id.lv);
        // Two tiers, from 2 pieces at 50 and, after adding a row, from 10 pieces at 45, so the
        // quantity rises while the price falls.
        tier(tiers, 0, "2", "50");
        first.findViewById(R.id.tv_add).performClick();
        tier(tiers, 1, "10", "45");
        ListView skus = first.findViewById(R.id.lv2);
        ((EditText) skus.getAdapter().getView(0, null, skus).findViewById(R.id.et_stockCount)).setText("8");
        ((EditText) skus.getAdapter().getView(1, null, skus).findViewById(R.id.et_stockCount)).setText("12");
        // Stock of 8 + 12 = 20 is checked later as the available store, and the tier prices 45 and
        // 50 become the price text "45.00-50.00".
        first.findViewById(R.id.btn_save).performClick();
        back(stock);

        ((GridView) add.findViewById(R.id.attachGv)).performItemClick(null, 0, 0);
        // Tapping grid cell 0 opened the picture picker; TestSupport.photo answers it with
        // haipi.jpg.
        TestSupport.photo(add, "haipi.jpg");
        Activity text = editor(R.id.tv_picText);
        ((com.draretia.haipi.richeditor.RichEditor) text.findViewById(R.id.editor)).setHtml("<p>冰丝面料，轻薄透气</p>");
        text.findViewById(R.id.btn_save).performClick();
        back(text);

        ShadowToast.reset();
        // A successful save shows the toast and also finishes the add screen.
        add.findViewById(R.id.btn_save).performClick();
        TestSupport.waitFor(() -> TestSupport.toast() != null);
        assertEquals("添加商品成功", TestSupport.toast());
        assertTrue(add.isFinishing());

        // A fresh list screen is opened from main so that it loads the newly stored item.
        Activity list = TestSupport.open(main, R.id.tv_goodsStockManage);
        listed(list, R.id.can_content_view);
        EditText search = list.findViewById(R.id.et_searchGoods);
        search.setText("冰丝防晒外套");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> GoodsListTest.list(list).getCount() == 1);
        PosGoods stored = GoodsListTest.row(list, 0);
        assertEquals(20, stored.getAvailableStore());
        assertEquals("45.00-50.00", stored.getPriceText());
        assertEquals(code, stored.getBarCode());
        // The picture was uploaded, so the stored image path points at the server's upload folder
        // instead of a local file.
        assertTrue(stored.getImagePath().startsWith("https://www.shop.example/upload/"));
    }

    /**
     * The row checks and keeps its values when a field loses focus, so the focus listener is fired
     * by hand after each setText.
     */
    private static void tier(ListView tiers, int row, String count, String price) {
        View tier = tiers.getAdapter().getView(row, null, tiers);
        EditText from = tier.findViewById(R.id.et_count), each = tier.findViewById(R.id.et_price);
        from.setText(count);
        from.getOnFocusChangeListener().onFocusChange(from, false);
        each.setText(price);
        each.getOnFocusChangeListener().onFocusChange(each, false);
    }

    @Test
    public void categoryIsRequiredBeforeSpecsStockAndAttributes() {
        newGoods();
        // Each of the three buttons must show the same refusal and start nothing, which makes
        // next() return null.
        for (int button : new int[]{R.id.btn_more, R.id.btn_addStockCount, R.id.btn_productMore}) {
            ShadowToast.reset();
            add.findViewById(button).performClick();
            assertEquals("请先选择类目", TestSupport.toast());
            assertNull(TestSupport.next(add));
        }
    }

    @Test
    public void categorySearchHandsItsPickOn() {
        newGoods();
        add.findViewById(R.id.et_category).performClick();
        Activity roots = TestSupport.start(TestSupport.next(add));
        // The search screen opens from the root category list. The keyword gives one result, and
        // picking it finishes both screens and fills the category.
        Activity search = TestSupport.open(roots, R.id.tv_searchLeimu);
        ((EditText) search.findViewById(R.id.et_search)).setText("鞋");
        search.findViewById(R.id.tv_search).performClick();
        ListView found = search.findViewById(R.id.listview);
        TestSupport.waitFor(() -> found.getCount() == 1);
        found.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        assertTrue(roots.isFinishing());
        assertEquals("运动鞋", GoodsDetailTest.text(add, R.id.et_category));
    }
}
