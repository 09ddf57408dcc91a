/*
 * Drives the goods-manage screen through its batch menu and checks what each action does to the
 * stored goods. Each test chooses an action, taps one row by name, confirms, and waits for the
 * success toast. It then searches for the item again and checks the field that the action changed.
 * Both batch and find clear the search first, so the target item is on the loaded page. The static
 * tap helper is also used by the detail and editor tests to open a goods item.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.draretia.haipi.entity.PosGoods;
import com.draretia.haipi.home.GoodsManageDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Batch list, delist, delete, sync and cancel sync change the stored goods; a row tap then opens the goods again. */
@RunWith(RobolectricTestRunner.class)
public class GoodsBatchTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own screen from
     * goodsManage.
     */
    private final Activity screen = TestSupport.goodsManage();

    private ListView list() {
        return GoodsListTest.list(screen);
    }

    /** Taps the row showing the goods of that name. */
    static void tap(Activity screen, String name) {
        ListView list = GoodsListTest.list(screen);
        for (int i = 0; i < list.getCount(); i++) {
            // Matches by suffix and stops at the first hit, so a short distinctive tail such as
            // "春款09" picks the row even when the full name has text before it.
            if (((PosGoods) list.getAdapter().getItem(i)).getName().endsWith(name)) {
                // A real row view is built with a null convertView, because the click listener
                // receives a view; the position i is passed as both position and id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Failing here names the missing goods instead of letting a later step fail on an empty
        // selection.
        throw new AssertionError(name + " not listed");
    }

    /** Runs a batch action from the 批量操作 menu on one goods item of all (the search cleared); answers the toast. */
    private String batch(int action, String name) {
        ((EditText) screen.findViewById(R.id.et_searchGoods)).setText("");
        // The wait after choosing the action keeps the tap from running before the list has rows
        // again.
        screen.findViewById(R.id.btn_piLiang).performClick();
        TestSupport.popup().findViewById(action).performClick();
        TestSupport.waitFor(() -> list().getCount() > 0);
        tap(screen, name);
        // Resetting just before confirming means the toast read below belongs to this action, not
        // to an earlier one.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_confirm).performClick();
        // Only delete asks for confirmation in a dialog, and its positive button sends the
        // request; the other actions go straight through.
        if (action == R.id.btn_piliangDelete) {
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Waits for both the toast and a refilled list, so the caller's follow-up search or tap
        // finds rows.
        TestSupport.waitFor(() -> TestSupport.toast() != null && list().getCount() > 0);
        return TestSupport.toast();
    }

    /** Clears the filter and searches the goods by name. */
    private PosGoods find(String name) {
        // Resets the filter popup so that a filter set earlier cannot hide the item; more than one
        // row shows that the unfiltered list is back before the search starts.
        screen.findViewById(R.id.cb_screen).performClick();
        TestSupport.popup().findViewById(R.id.btn_screenReset).performClick();
        TestSupport.waitFor(() -> list().getCount() > 1);
        EditText search = screen.findViewById(R.id.et_searchGoods);
        search.setText(name);
        // Runs the field's search action the way the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Exactly one match means the name picks out a single goods item, so row 0 is the target.
        TestSupport.waitFor(() -> list().getCount() == 1);
        return (PosGoods) list().getAdapter().getItem(0);
    }

    @Test
    public void delistThenRowOpensDetail() {
        // Delisting stores the status "expired"; the tap afterwards checks that a row still opens
        // the detail screen once the batch has ended.
        assertEquals("批量下架成功", batch(R.id.btn_piliangXiajia, "春款09"));
        assertEquals("expired", find("春款09").getAliProductStatus());
        tap(screen, "春款09");
        assertEquals(GoodsManageDetailActivity.class.getName(), TestSupport.next(screen).getComponent().getClassName());
    }

    @Test
    public void listSyncAndCancelSync() {
        // Each action targets a different item so the checks do not overlap: listing gives
        // "published", sync sets aliSynchro to 1 and gives a non-empty offer URL, and cancel sync
        // sets it to 2.
        assertEquals("批量上架成功", batch(R.id.btn_piliangShangjia, "春款06"));
        assertEquals("published", find("春款06").getAliProductStatus());
        assertEquals("批量同步成功", batch(R.id.btn_piliangTongbu, "春款01"));
        PosGoods synced = find("春款01");
        assertEquals(1, synced.getAliSynchro());
        assertFalse(synced.getOfferUrl().isEmpty());
        assertEquals("批量取消同步成功", batch(R.id.btn_piliangQuxiaoTongbu, "春款15"));
        assertEquals(2, find("春款15").getAliSynchro());
    }

    @Test
    public void deleteRemovesGoods() {
        assertEquals("批量删除成功", batch(R.id.btn_piliangDelete, "春款02"));
        // Checks every row of the list reloaded after the batch; the deleted item's suffix must
        // appear in none of them.
        for (int i = 0; i < list().getCount(); i++) {
            assertFalse(((PosGoods) list().getAdapter().getItem(i)).getName().endsWith("春款02"));
        }
    }
}
