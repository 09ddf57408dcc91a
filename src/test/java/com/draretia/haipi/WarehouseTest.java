/*
 * Opens the warehouse list from the main screen and exercises its add and rename dialogs. The list
 * loads asynchronously, so each test first waits for at least two rows. Each test then records the
 * count and expects a new warehouse to appear at that index. The enter() helper fills whichever
 * dialog opened last and confirms it. It returns that dialog so a test can see whether it stayed
 * open.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.draretia.haipi.entity.Cangku;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Warehouses from the personal centre's 仓库管理: list, add, rename. */
@RunWith(RobolectricTestRunner.class)
public class WarehouseTest {
    /**
     * JUnit builds a new instance for each test, so every test opens its own warehouse screen.
     */
    private final Activity screen = TestSupport.open(TestSupport.main(), R.id.CangkeLayout);
    private final ListView rows = screen.findViewById(R.id.listView);

    private String name(int row) {
        return ((Cangku) rows.getAdapter().getItem(row)).getRepertoryName();
    }

    /** Types the name into the add/rename dialog and confirms it. */
    private Dialog enter(String name) {
        // This is the dialog opened by the click just before, whether it adds or renames.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_label)).setText(name);
        dialog.findViewById(R.id.btn_yes).performClick();
        return dialog;
    }

    @Test
    public void warehouseIsAddedAndRenamed() {
        TestSupport.waitFor(() -> rows.getCount() >= 2);
        int count = rows.getCount();
        // The first row is always the default warehouse, and a new one is appended after the rows
        // loaded so far.
        assertEquals("默认仓库", name(0));
        screen.findViewById(R.id.tv_add).performClick();
        enter("杭州仓");
        TestSupport.waitFor(() -> rows.getCount() == count + 1);
        assertEquals("杭州仓", name(count));

        // The rename control is found by position, the first child of the row's second child, so a
        // change to the row layout breaks this step.
        ViewGroup row = (ViewGroup) rows.getAdapter().getView(count, null, rows);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        // The rename dialog opens prefilled with the warehouse's current name.
        assertEquals("杭州仓", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_label)).getText().toString());
        enter("杭州二号仓");
        // A rename keeps the row count the same and changes the name at the same index.
        TestSupport.waitFor(() -> rows.getCount() == count + 1 && "杭州二号仓".equals(name(count)));
    }

    @Test
    public void emptyNameIsRefusedAndTheDialogStillAdds() {
        TestSupport.waitFor(() -> rows.getCount() >= 2);
        int count = rows.getCount();
        screen.findViewById(R.id.tv_add).performClick();
        Dialog dialog = enter("");
        // The clock is advanced 500 ms so that any delayed dismissal or list reload would have
        // happened before the checks.
        TestSupport.advance(500);
        assertTrue(dialog.isShowing());
        assertEquals(count, rows.getCount());
        // No new dialog was opened, so this fills the same dialog that refused the empty name.
        enter("宁波仓");
        TestSupport.waitFor(() -> rows.getCount() == count + 1 && "宁波仓".equals(name(count)));
    }
}
