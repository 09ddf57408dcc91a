/*
 * Tests recognition publishing end to end against the test server. A picture is written where the
 * camera saves, and recognition opens ShituFastRukuActivity filled with a name and colour specs.
 * Barcode, stock and description are then added, and saving publishes the goods. The
 * package-visible helpers are chained, each picking up the screen where the previous one left it,
 * and other tests reuse them. setUp clears the static Bimp.drr list and the FileProvider roots so
 * that pictures from one test do not carry into the next.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.draretia.haipi.cuscamera.ShituFastRukuActivity;
import com.draretia.haipi.entity.AttrValues;
import com.draretia.haipi.entity.PosGoods;
import com.draretia.haipi.entity.ShiHuoEntity;
import com.draretia.haipi.entity.ShiTuType;
import com.draretia.haipi.library.takepicture.Bimp;

import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A photographed or 3D-scanned item is recognised by the server, filled into the publish screen and published as a goods item. */
@RunWith(RobolectricTestRunner.class)
public class ShituPublishTest {
    @Before
    public void setUp() {
        TestSupport.forgetFileProviderRoots();
        Bimp.drr.clear();
    }

    /** Writes a JPEG of one colour (of a random width, so that each picture differs) where the camera puts its picture. */
    static void photo(String path, int colour) throws Exception {
        // nextInt(400) gives 0 to 399, so widths run from 40 to 439 pixels at a fixed height of
        // 30.
        Bitmap picture = Bitmap.createBitmap(40 + new Random().nextInt(400), 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(path)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Taps the camera button on the screen and hands back a picture of the colour, as the host's camera would. */
    static void takePhoto(Activity screen, Runnable tap, String path, int colour) throws Exception {
        tap.run();
        // The file is written after the tap but before the result, so it exists when the screen
        // handles RESULT_OK, which comes with no data intent.
        photo(Environment.getExternalStorageDirectory() + path, colour);
        shadowOf(screen).receiveResult(TestSupport.next(screen), Activity.RESULT_OK, null);
    }

    static String text(Activity screen, int id) {
        return GoodsDetailTest.text(screen, id);
    }

    /** Opens the tier's first category (女装T恤), photographs it and answers the publish screen the recognition opens. */
    static ShituFastRukuActivity photographed(ShiTuType type, int colour) throws Exception {
        Activity categories = ShituCategoryTest.categories(type);
        ShituCategoryTest.list(categories).performItemClick(null, 0, 0);
        Activity camera = TestSupport.start(TestSupport.next(categories));
        takePhoto(camera, () -> camera.findViewById(R.id.btn_takePhoto).performClick(), "/haipi_photograph.jpg", colour);
        Intent[] started = new Intent[1];
        // Recognition finishes asynchronously after the photo, so the intent for the publish
        // screen is polled for.
        TestSupport.waitFor(() -> (started[0] = TestSupport.next(camera)) != null);
        return opened(started[0]);
    }

    /** Starts the publish screen and waits for its template and the 1688 category's specs. */
    static ShituFastRukuActivity opened(Intent intent) {
        ShituFastRukuActivity fast = (ShituFastRukuActivity) TestSupport.start(GoodsEditorsTest.parceled(intent));
        // Both must hold before the screen is used: the goods name is filled and the colour grid
        // has at least one value.
        TestSupport.waitFor(() -> text(fast, R.id.et_goodName).length() > 0 && ((GridView) fast.findViewById(R.id.gv_color)).getCount() > 0);
        return fast;
    }

    /** Fills one price tier and every SKU's stock in the stock editor. */
    static void stock(Activity fast, String quantity, String price, String count) {
        fast.findViewById(R.id.btn_addStockCount).performClick();
        Intent started = TestSupport.next(fast);
        FragmentActivity editor = (FragmentActivity) TestSupport.start(GoodsEditorsTest.parceled(started));
        View first = editor.getSupportFragmentManager().findFragmentById(R.id.layout).getView();
        ListView tiers = first.findViewById(R.id.lv), skus = first.findViewById(R.id.lv2);
        View tier = tiers.getAdapter().getView(0, null, tiers);
        EditText start = tier.findViewById(R.id.et_count), each = tier.findViewById(R.id.et_price);
        start.setText(quantity);
        // Each field's focus-change listener is called with hasFocus false, as if the user had
        // left the field after typing.
        start.getOnFocusChangeListener().onFocusChange(start, false);
        each.setText(price);
        each.getOnFocusChangeListener().onFocusChange(each, false);
        // Every SKU gets the same count; with 12 here, the published item shows 12 available in
        // the goods list.
        for (int i = 0; i < skus.getAdapter().getCount(); i++) {
            ((EditText) skus.getAdapter().getView(i, null, skus).findViewById(R.id.et_stockCount)).setText(count);
        }
        first.findViewById(R.id.btn_save).performClick();
        // The stock editor's result is fed back to the publish screen by hand, parcelled like the
        // intent that started it.
        shadowOf(fast).receiveResult(started, shadowOf(editor).getResultCode(), GoodsEditorsTest.parceled(shadowOf(editor).getResultIntent()));
    }

    static String save(Activity fast) {
        // Resetting toasts first makes the wait end only on the toast this save shows.
        ShadowToast.reset();
        fast.findViewById(R.id.btn_save).performClick();
        TestSupport.waitFor(() -> TestSupport.toast() != null);
        return TestSupport.toast();
    }

    static String newCode() {
        // "69" plus a number from 1000000000 to 1899999999 gives a 12-digit barcode that is new on
        // each call.
        return "69" + (1000000000L + new Random().nextInt(900000000));
    }

    /** Photographs a red item in the basic tier, scans its barcode, fills its stock and description and publishes it; answers its name. */
    static String publish(String barCode) throws Exception {
        ShituFastRukuActivity fast = photographed(ShiTuType.BASIC, Color.RED);
        TestSupport.scan(fast, R.id.btn_saoMa, barCode);
        stock(fast, "2", "30", "12");
        fast.findViewById(R.id.tv_picText).performClick();
        Activity editor = TestSupport.start(TestSupport.next(fast));
        ShituDescriptionTest.compose(editor, "正面细节");
        editor.findViewById(R.id.btn_ok).performClick();
        // The name is read before saving, because a successful save finishes the screen.
        String name = text(fast, R.id.et_goodName);
        assertEquals("发布商品成功", save(fast));
        assertTrue(fast.isFinishing());
        return name;
    }

    @Test
    public void photographedItemIsRecognisedPublishedAndListed() throws Exception {
        ShituFastRukuActivity fast = photographed(ShiTuType.BASIC, Color.RED);
        ShiHuoEntity recognised = (ShiHuoEntity) fast.getIntent().getSerializableExtra("");
        assertEquals("50101", recognised.getCategoryID());
        // The article number is HP and six uppercase hex digits; the name is the category, a space
        // and that number.
        assertTrue(recognised.getArticleNumber().matches("HP[0-9A-F]{6}"));
        assertEquals("女装T恤 " + recognised.getArticleNumber(), text(fast, R.id.et_goodName));
        assertEquals("颜色", text(fast, R.id.colorText1));
        GridView colours = fast.findViewById(R.id.gv_color);
        assertEquals("红色", ((AttrValues) colours.getAdapter().getItem(0)).getName());

        String code = newCode();
        String name = publish(code);
        Activity goods = TestSupport.goodsManage();
        EditText search = goods.findViewById(R.id.et_searchGoods);
        search.setText(name);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The unique name should match one row, whose barcode, stock 12 and price 30.00 come from
        // publish's scan and stock values.
        TestSupport.waitFor(() -> GoodsListTest.list(goods).getCount() == 1);
        PosGoods row = GoodsListTest.row(goods, 0);
        assertEquals(name, row.getName());
        assertEquals(code, row.getBarCode());
        assertEquals(12, row.getAvailableStore());
        assertEquals("30.00", row.getPriceText());
    }

    @Test
    public void scannedModelGoesOnAsTheRecognisedItem() {
        Activity categories = ShituCategoryTest.categories(ShiTuType.ELEGANT);
        ShituCategoryTest.list(categories).performItemClick(null, 0, 0);
        Activity models = TestSupport.start(TestSupport.next(categories));
        ListView list = models.findViewById(R.id.listview);
        TestSupport.waitFor(() -> list.getCount() > 0);
        assertEquals(2, list.getCount());
        // Row 1 is read before the click so that its article number can be matched in the publish
        // screen's name.
        ShiHuoEntity model = (ShiHuoEntity) list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 1);
        Intent started = TestSupport.next(models);
        assertEquals(ShiTuType.ELEGANT, started.getSerializableExtra("type"));
        ShituFastRukuActivity fast = opened(started);
        assertEquals("女装T恤 " + model.getArticleNumber(), text(fast, R.id.et_goodName));
        assertEquals("红色", ((AttrValues) ((GridView) fast.findViewById(R.id.gv_color)).getAdapter().getItem(0)).getName());
    }

    @Test
    public void nameStockPictureAndDescriptionRules() throws Exception {
        ShituFastRukuActivity fast = photographed(ShiTuType.BASIC, Color.BLUE);
        EditText name = fast.findViewById(R.id.et_goodName);
        // The counter reads 60/60 for these thirty characters, and inserting one more only shows
        // the limit toast.
        name.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        name.setSelection(30);
        name.getText().insert(30, "一");
        assertEquals("商品名称超过限制", TestSupport.toast());
        assertEquals("60/60", text(fast, R.id.tv_count));

        // Each save is blocked by the first failing check, in the order stock, pictures,
        // description, and each check has its own toast.
        assertEquals("请完善初始库存数量", save(fast));
        stock(fast, "2", "30", "5");
        GridView pictures = fast.findViewById(R.id.attachGv);
        // Deleting the first attached picture leaves none, so the next save stops at the picture
        // check.
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.iv_delete).performClick();
        assertEquals("请添加图片附件", save(fast));
        takePhoto(fast, () -> {
            pictures.performItemClick(null, 0, 0);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        }, "/cirlce.jpg", Color.BLUE);
        assertEquals("请添加图文详情", save(fast));
        // After a refused save, the button stays enabled so the user can try again.
        assertTrue(fast.findViewById(R.id.btn_save).isEnabled());
    }
}
