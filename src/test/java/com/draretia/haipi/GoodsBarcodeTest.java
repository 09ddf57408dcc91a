/*
 * Robolectric tests on the goods management screen's barcode handling. One test generates a
 * barcode for goods that have none and checks that scanning the new code opens those goods' detail
 * screen. The other scans a code that matches no goods and checks that only a toast naming the
 * code appears.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.draretia.haipi.entity.PosGoods;
import com.draretia.haipi.home.GoodsManageDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Barcodes for the goods that lack one; a scanned barcode opens its goods. */
@RunWith(RobolectricTestRunner.class)
public class GoodsBarcodeTest {
    /**
     * JUnit makes a new instance for each test, so each test opens its own goods screen.
     */
    private final Activity screen = TestSupport.goodsManage();

    private PosGoods search(String name) {
        EditText search = screen.findViewById(R.id.et_searchGoods);
        search.setText(name);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The name must match exactly one goods row, otherwise the wait does not end.
        TestSupport.waitFor(() -> GoodsListTest.list(screen).getCount() == 1);
        return GoodsListTest.row(screen, 0);
    }

    @Test
    public void generatedBarcodeScansToItsGoods() {
        assertEquals("", search("春款05").getBarCode());
        ShadowToast.reset();
        screen.findViewById(R.id.btn_generateCode).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "生成条码成功".equals(TestSupport.toast()));
        // Searching again reloads the row, so it now carries the generated barcode.
        PosGoods goods = search("春款05");
        assertFalse(goods.getBarCode().isEmpty());

        TestSupport.scan(screen, R.id.tv_saoyisao, goods.getBarCode());
        Intent[] opened = new Intent[1];
        TestSupport.waitFor(() -> (opened[0] = TestSupport.next(screen)) != null);
        assertEquals(GoodsManageDetailActivity.class.getName(), opened[0].getComponent().getClassName());
        // The opened detail screen receives the same goods as the scanned code, compared by id.
        assertEquals(goods.getId(), ((PosGoods) opened[0].getSerializableExtra("")).getId());
    }

    @Test
    public void unknownBarcodeOpensNothing() {
        ShadowToast.reset();
        TestSupport.scan(screen, R.id.tv_saoyisao, "1234567890128");
        TestSupport.waitFor(() -> TestSupport.toast() != null && TestSupport.toast().contains("没有条码"));
        // Nothing is started for the unknown code, and the toast repeats the scanned digits.
        assertNull(TestSupport.next(screen));
        assertTrue(TestSupport.toast().contains("1234567890128"));
    }
}
