/*
 * Opens a goods item's detail screen from the list with a Robolectric controller, unlocks it for
 * editing, and checks saving and deleting. An edited name plus a new photo are stored and come
 * back when the item is reopened. A name over the limit, or an empty name, is refused. detail()
 * waits for both the name and the selected warehouse, because saving needs the warehouse. The
 * controller is kept so that a finished detail can be destroyed before the list is refreshed;
 * shows and text are reused by the other goods tests.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.draretia.haipi.home.GoodsManageDetailActivity;
import com.draretia.haipi.library.takepicture.Bimp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A goods item's detail from the list: edit with a new picture, save, delete; and the save rules. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {
    private final Activity list = TestSupport.goodsManage();
    private ActivityController<GoodsManageDetailActivity> controller;

    /** Taps the goods in the list and waits for its detail; the form is unlocked with 编辑. */
    private GoodsManageDetailActivity detail(String name) {
        GoodsBatchTest.tap(list, name);
        // The detail is built from the intent the list fired, so it reads the same extras.
        controller = Robolectric.buildActivity(GoodsManageDetailActivity.class, TestSupport.next(list)).setup();
        GoodsManageDetailActivity detail = controller.get();
        // Also waiting for Bimp.drr means the item's pictures have loaded, so the picture counts
        // taken later are stable.
        TestSupport.waitFor(() -> shows(detail, name) && Bimp.drr.size() > 0);
        // The first press of the save button switches the form to editing, after which its label
        // reads "保存".
        detail.findViewById(R.id.btn_save).performClick();
        assertEquals("保存", text(detail, R.id.btn_save));
        return detail;
    }

    /** The detail shows the goods named and has selected its warehouse (a second answer, which saving needs). */
    static boolean shows(Activity detail, String name) {
        Object warehouse = ((android.widget.Spinner) detail.findViewById(R.id.ckSpinner)).getSelectedItem();
        return text(detail, R.id.et_goodName).endsWith(name) && warehouse != null
                && ((com.draretia.haipi.entity.Cangku) warehouse).getId() != null;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String save(Activity detail) {
        ShadowToast.reset();
        detail.findViewById(R.id.btn_save).performClick();
        TestSupport.waitFor(() -> TestSupport.toast() != null);
        return TestSupport.toast();
    }

    @Test
    public void editNameAndAddPhotoAreStored() throws Exception {
        GoodsManageDetailActivity detail = detail("春款10");
        // The count of existing pictures is also the position of the grid cell after the last
        // picture, where a new photo is added.
        int pictures = Bimp.drr.size();
        ((EditText) detail.findViewById(R.id.et_goodName)).setText("商务长袖衬衫 春款10 新款");
        GridView grid = detail.findViewById(R.id.attachGv);
        grid.performItemClick(null, pictures, pictures);
        TestSupport.photo(detail, "cirlce.jpg");
        assertEquals(pictures + 1, Bimp.drr.size());

        assertEquals("编辑商品成功", save(detail));
        assertTrue(detail.isFinishing());
        controller.destroy();
        ((com.canyinghao.canrefresh.CanRefreshLayout) list.findViewById(R.id.refresh)).autoRefresh();
        // Twenty rows means the refreshed first page is full again.
        TestSupport.waitFor(() -> GoodsListTest.list(list).getCount() == 20);

        detail("春款10 新款");
        assertEquals(pictures + 1, Bimp.drr.size());
        // The new last picture must now be a server upload path; passing it as the message shows
        // the actual path if the check fails.
        assertTrue(Bimp.drr.get(pictures), Bimp.drr.get(pictures).startsWith("https://www.shop.example/upload/"));
    }

    @Test
    public void nameOver60BytesAndEmptyNameAreRefused() {
        GoodsManageDetailActivity detail = detail("春款14");
        EditText name = detail.findViewById(R.id.et_goodName);
        // Thirty of these characters count as 60 toward the limit. Inserting one more is refused
        // with a toast, leaving the counter at 60/60 and the text at 30 characters.
        name.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        name.setSelection(30);
        name.getText().insert(30, "一");
        assertEquals("商品名称超过限制", TestSupport.toast());
        assertEquals("60/60", text(detail, R.id.tv_count));
        assertEquals(30, name.getText().length());
        name.setText("");
        assertEquals("请输入商品名称", save(detail));
        // The button stays enabled after a refused save, so the user can correct the name and try
        // again.
        assertTrue(detail.findViewById(R.id.btn_save).isEnabled());
    }

    private void search(String name) {
        EditText search = list.findViewById(R.id.et_searchGoods);
        search.setText(name);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Deletes 秋款24, which no other test uses (the list test needs more than a page of 春款 goods). */
    @Test
    public void deleteRemovesTheGoods() {
        // Searching first puts the item on the loaded page so that tap can find its row.
        search("秋款24");
        TestSupport.waitFor(() -> GoodsListTest.list(list).getCount() == 1);
        GoodsManageDetailActivity detail = detail("秋款24");
        ShadowToast.reset();
        detail.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Delete asks in a dialog; after confirming, the detail finishes itself and shows the
        // success toast.
        TestSupport.waitFor(detail::isFinishing);
        assertEquals("删除成功", TestSupport.toast());
        controller.destroy();
        search("秋款24");
        // The empty view showing means the reload has finished with no match, so a count of 0 is
        // not just a list still loading.
        TestSupport.waitFor(() -> list.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(0, GoodsListTest.list(list).getCount());
    }
}
