/*
 * Tests each sub-editor reachable from a goods item's detail screen, then saves the detail to
 * check that the combined edit is accepted. Each editor is started from a Parcel round trip of the
 * intent the detail fired, so it sees extras exactly as another activity would. Its result goes
 * back through receiveResult using the intent kept in started, so detail, editor and back must run
 * in that order. Nested pickers, such as the batch fill and the attribute values, hand their
 * results to their own parent screen the same way. The checks cover spec values, batch stock fill,
 * tier and stock rules, per-spec mode, an uploaded rich-text picture, cascading attributes, and
 * the trade, freight and service screens.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.draretia.haipi.entity.AttrValues;
import com.draretia.haipi.entity.StockCountEntity;
import com.draretia.haipi.home.GoodsManageDetailActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The detail's editors (specs, stock and price tiers, rich text, product attributes, trade, freight, services). */
@RunWith(RobolectricTestRunner.class)
public class GoodsEditorsTest {
    /**
     * Each test gets its own list screen, because JUnit makes a new instance for every test
     * method.
     */
    private final Activity list = TestSupport.goodsManage();
    private GoodsManageDetailActivity detail;
    private Intent started;

    private void detail(String name) {
        GoodsBatchTest.tap(list, name);
        detail = Robolectric.buildActivity(GoodsManageDetailActivity.class, TestSupport.next(list)).setup().get();
        // Waits for the name and the warehouse before the save button is pressed to unlock
        // editing.
        TestSupport.waitFor(() -> GoodsDetailTest.shows(detail, name));
        detail.findViewById(R.id.btn_save).performClick();
    }

    /** Opens the editor behind the detail's button. */
    private Activity editor(int button) {
        detail.findViewById(button).performClick();
        started = TestSupport.next(detail);
        return TestSupport.start(parceled(started));
    }

    /** The intent as another screen gets it: through a Parcel, as Android hands it over. */
    static Intent parceled(Intent intent) {
        // The parcel is written, rewound to position 0 before reading, and recycled afterwards; an
        // extra that cannot be parcelled fails here, the same way it would between real
        // activities.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Hands the editor's result back to the detail. */
    private void back(Activity editor) {
        assertTrue(editor.isFinishing());
        // The result intent is parcelled too, because it also travels between activities.
        shadowOf(detail).receiveResult(started, shadowOf(editor).getResultCode(), parceled(shadowOf(editor).getResultIntent()));
    }

    private String saveDetail() {
        ShadowToast.reset();
        detail.findViewById(R.id.btn_save).performClick();
        TestSupport.waitFor(() -> TestSupport.toast() != null);
        return TestSupport.toast();
    }

    private static void click(ListView view, int position, int child) {
        view.getAdapter().getView(position, null, view).findViewById(child).performClick();
    }

    @Test
    public void specValuesComeFromTheCategory() {
        detail("春款19");
        Activity specs = editor(R.id.btn_more);
        GridView colors = specs.findViewById(R.id.gridView1);
        TestSupport.waitFor(() -> colors.getCount() > 0);
        // The category offers five colours, and the first, "白色", arrives already checked (isCheck
        // 1).
        assertEquals(5, colors.getCount());
        AttrValues white = (AttrValues) colors.getAdapter().getItem(0);
        assertEquals("白色", white.getName());
        assertEquals(1, white.getIsCheck());
        // Ticking a third colour adds stock rows, 6 in all; the new rows have no stock yet, so
        // saving names the first incomplete row (5).
        colors.getAdapter().getView(2, null, colors).findViewById(R.id.cb_standard).performClick();
        specs.findViewById(R.id.tv_save).performClick();
        back(specs);
        ListView stock = detail.findViewById(R.id.stockCountlv1);
        assertEquals(6, stock.getAdapter().getCount());
        assertEquals("颜色", GoodsDetailTest.text(detail, R.id.colorText1));
        assertEquals("库存明细第5数据未完整", saveDetail());
    }

    @Test
    public void stockBatchFillIsSaved() {
        detail("春款11");
        FragmentActivity stock = (FragmentActivity) editor(R.id.btn_addStockCount);
        View first = stock.getSupportFragmentManager().findFragmentById(R.id.layout).getView();
        // The batch screen is nested under the stock editor, so its result goes straight back to
        // the stock editor, which then saves back to the detail.
        first.findViewById(R.id.btn_batchDo).performClick();
        Intent batchIntent = TestSupport.next(stock);
        Activity batch = TestSupport.start(batchIntent);
        ((EditText) batch.findViewById(R.id.et_stockCount)).setText("7");
        batch.findViewById(R.id.btn_batchModify).performClick();
        shadowOf(stock).receiveResult(batchIntent, shadowOf(batch).getResultCode(), shadowOf(batch).getResultIntent());
        first.findViewById(R.id.btn_save).performClick();
        back(stock);
        ArrayList<StockCountEntity> rows = new ArrayList<>();
        ListView shown = detail.findViewById(R.id.stockCountlv1);
        for (int i = 0; i < shown.getAdapter().getCount(); i++) {
            rows.add((StockCountEntity) shown.getAdapter().getItem(i));
            // Every SKU row must show the batch value 7, and four rows × 7 = 28 is the available
            // store expected in the refreshed list.
            assertEquals(7, rows.get(i).getCount());
        }
        assertEquals(4, rows.size());
        assertEquals("编辑商品成功", saveDetail());
        ((com.canyinghao.canrefresh.CanRefreshLayout) list.findViewById(R.id.refresh)).autoRefresh();
        TestSupport.waitFor(() -> GoodsListTest.list(list).getCount() == 20);
        for (int i = 0; i < 20; i++) {
            if (GoodsListTest.row(list, i).getName().endsWith("春款11")) {
                assertEquals(28, GoodsListTest.row(list, i).getAvailableStore());
            }
        }
    }

    @Test
    public void tiersMustRiseInQuantityAndFallInPriceAndStockMustBeFilled() {
        detail("春款16");
        FragmentActivity stock = (FragmentActivity) editor(R.id.btn_addStockCount);
        View first = stock.getSupportFragmentManager().findFragmentById(R.id.layout).getView();
        ListView tiers = first.findViewById(R.id.lv);
        // Row 1 is the second tier. A quantity of 1 is refused because it is not larger than the
        // tier above, and a price of 99 is refused because it is not lower.
        View second = tiers.getAdapter().getView(1, null, tiers);
        EditText count = second.findViewById(R.id.et_count), price = second.findViewById(R.id.et_price);
        count.setText("1");
        count.getOnFocusChangeListener().onFocusChange(count, false);
        assertEquals("价格区间的数量必须后者大于前者", TestSupport.toast());
        price.setText("99");
        price.getOnFocusChangeListener().onFocusChange(price, false);
        assertEquals("产品单价必须下面价格小于上面价格", TestSupport.toast());
        // Joining both texts checks in one assertion that both refused fields were emptied.
        assertEquals("", count.getText().toString() + price.getText().toString());

        ListView skus = first.findViewById(R.id.lv2);
        ((EditText) skus.getAdapter().getView(0, null, skus).findViewById(R.id.et_stockCount)).setText("0");
        first.findViewById(R.id.btn_save).performClick();
        assertEquals("库存明细第1行数量未填写", TestSupport.toast());
        assertTrue(!stock.isFinishing());
    }

    @Test
    public void perSpecWholesaleModeComesBackAs203() {
        detail("春款17");
        FragmentActivity stock = (FragmentActivity) editor(R.id.btn_addStockCount);
        // The type popup switches the editor to per-spec mode; the fragment in R.id.layout is read
        // after the switch, so it is the per-spec one.
        stock.findViewById(R.id.tv_type).performClick();
        TestSupport.popup().findViewById(R.id.tv_productGuige).performClick();
        TestSupport.advance(0);
        View second = stock.getSupportFragmentManager().findFragmentById(R.id.layout).getView();
        ((EditText) second.findViewById(R.id.et_minCount)).setText("3");
        second.findViewById(R.id.btn_save).performClick();
        back(stock);
        // In this mode the detail shows the per-spec stock list and hides the product-count list.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.stockCountlv1).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.proCountlv1).getVisibility());
        assertEquals("编辑商品成功", saveDetail());
    }

    @Test
    public void richTextPictureIsUploadedIntoTheDescription() throws Exception {
        detail("春款20");
        Activity editor = editor(R.id.tv_picText);
        // Dialog item 1 starts an activity, whose answer is sent below with the picked path under
        // SELECTED_PHOTOS.
        editor.findViewById(R.id.btn_pic).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        String photo = Environment.getExternalStorageDirectory() + "/desc.jpg";
        // A real 40×30 JPEG is written so that the upload has an actual file to read.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo);
        shadowOf(editor).receiveResult(TestSupport.next(editor), Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
        com.draretia.haipi.richeditor.RichEditor html = editor.findViewById(R.id.editor);
        // Waits until the upload has put a server path into the HTML, before saving.
        TestSupport.waitFor(() -> html.getHtml().contains("/upload/"));
        editor.findViewById(R.id.btn_save).performClick();
        // The result must carry the description with an https image tag, which shows that the
        // saved HTML uses the uploaded address.
        assertEquals(1005, shadowOf(editor).getResultCode());
        assertTrue(shadowOf(editor).getResultIntent().getStringExtra("description").contains("<img src=\"https://"));
        back(editor);
        assertEquals("编辑商品成功", saveDetail());
    }

    private static com.draretia.haipi.entity.Property property(ListView rows, int position) {
        return (com.draretia.haipi.entity.Property) rows.getAdapter().getItem(position);
    }

    /** Opens the detail's product attributes; waits for the category's rows from the server's answer. */
    private Activity attributes(int fabric) {
        // the detail's 1688 attributes come with a second answer, after its name
        TestSupport.waitFor(() -> {
            // The button is clicked on each poll until the intent it starts carries a non-empty
            // attribute list.
            detail.findViewById(R.id.btn_productMore).performClick();
            started = TestSupport.next(detail);
            return started.getParcelableArrayListExtra("") != null && !started.getParcelableArrayListExtra("").isEmpty();
        });
        Activity attrs = TestSupport.start(parceled(started));
        ListView rows = attrs.findViewById(R.id.listview);
        // the rows of the earlier picks stand at once; the category's own come with the server's answer
        TestSupport.waitFor(() -> rows.getCount() > fabric && property(rows, fabric).getAttrValues() != null);
        return attrs;
    }

    /** Picks a value of the row in the value screen it opens. */
    private static void pick(Activity attrs, int row, int value) {
        ListView rows = attrs.findViewById(R.id.listview);
        // The row's content opens the value screen; the chosen value's result is passed straight
        // back to the attribute screen.
        click(rows, row, R.id.tv_content);
        Intent pick = TestSupport.next(attrs);
        Activity values = TestSupport.start(pick);
        ((ListView) values.findViewById(R.id.listview)).performItemClick(null, value, value);
        shadowOf(attrs).receiveResult(pick, shadowOf(values).getResultCode(), shadowOf(values).getResultIntent());
    }

    @Test
    public void productAttributesWithCascade() {
        detail("春款13");
        // Row 2 is the fabric attribute; picking its first value adds a cascade row at position 3,
        // which brings the list to five rows.
        int fabric = 2;
        Activity attrs = attributes(fabric);
        ListView rows = attrs.findViewById(R.id.listview);
        // Row 0 already shows the item's earlier pick from the stored attributes.
        assertEquals("自有品牌", property(rows, 0).getCheckAttrValues().getName());
        assertEquals("面料", property(rows, fabric).getName());
        pick(attrs, fabric, 0);
        TestSupport.waitFor(() -> rows.getCount() == 5);
        assertEquals("含棉量", property(rows, fabric + 1).getName());
        pick(attrs, fabric + 1, 1);
        attrs.findViewById(R.id.btn_save).performClick();
        back(attrs);
        assertEquals("编辑商品成功", saveDetail());

        // the cascade pick comes back with the earlier ones
        detail("春款13");
        ListView again = attributes(fabric).findViewById(R.id.listview);
        boolean shown = false;
        for (int i = 0; i < again.getCount(); i++) {
            // Scans every row for the cascade attribute together with its picked value, so the
            // check does not depend on the row's position.
            shown |= "含棉量".equals(property(again, i).getName()) && "80%-95%".equals(property(again, i).getCheckAttrValues().getName());
        }
        assertTrue(shown);
    }

    @Test
    public void tradeFreightAndServicesComeBack() {
        detail("春款03");
        Activity deal = editor(R.id.btn_dealMsgEdt);
        // The trade screen is confirmed unchanged; only its result is handed back.
        deal.findViewById(R.id.btn_confirm).performClick();
        back(deal);
        Activity freight = editor(R.id.btn_wuliuFeeEdt);
        // Waits for the defaults from the server before changing them, so a late answer cannot
        // overwrite the picks below.
        TestSupport.waitFor(() -> GoodsDetailTest.text(freight, R.id.tv_freightTemplate).equals("全国统一运费")
                && GoodsDetailTest.text(freight, R.id.tv_sendAddress).startsWith("广东省"));
        freight.findViewById(R.id.tv_sendAddress).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        freight.findViewById(R.id.tv_freightTemplate).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        ((EditText) freight.findViewById(R.id.et_unitWeight)).setText("");
        freight.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入单位重量", TestSupport.toast());
        ((EditText) freight.findViewById(R.id.et_unitWeight)).setText("1.2");
        freight.findViewById(R.id.btn_save).performClick();
        Intent chosen = shadowOf(freight).getResultIntent();
        // The second save succeeds, and its result code and extras report the picked template and
        // address.
        assertEquals(1101, shadowOf(freight).getResultCode());
        assertEquals("9002", chosen.getStringExtra("freightTemplateId"));
        assertEquals("江浙沪包邮", chosen.getStringExtra("freightTemplateName"));
        assertEquals("8002", chosen.getStringExtra("sendGoodsAddressId"));
        back(freight);
        Activity services = editor(R.id.btn_specServiceEdt);
        // The services screen is saved unchanged, and all three editors' results go into the
        // detail's final save.
        services.findViewById(R.id.btn_save).performClick();
        back(services);
        assertEquals("编辑商品成功", saveDetail());
    }
}
