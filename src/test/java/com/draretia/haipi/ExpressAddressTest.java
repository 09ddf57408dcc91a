/*
 * Robolectric tests for the receiver and sender address lists, opened from the pickup screen of a
 * newly logged-in shop that starts with no addresses. The helpers drive each list through its own
 * rows: save fills the add or edit form, then brings the list back and waits for its row count.
 * tapRow presses a row button and waits for both the toast and the count. pick hands the list's
 * result back to the pickup screen that started it. The receiver test covers mobile validation,
 * adding, editing, deleting and filling the receiver fields. The sender test checks that only one
 * row is labelled default, that a fresh pickup screen loads that default, and then edits, deletes
 * and picks.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.haipi.home.SenderOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Receiver and sender addresses, listed, added, edited, deleted and picked from the pickup screen; the one default sender. */
@RunWith(RobolectricTestRunner.class)
public class ExpressAddressTest {
    static ListView list(Activity screen) {
        return screen.findViewById(R.id.can_content_view);
    }

    static View row(Activity screen, int i) {
        // Builds a fresh row view from the adapter with no view to reuse. Its texts therefore
        // reflect the current data, and its buttons carry the adapter's listeners.
        return list(screen).getAdapter().getView(i, null, list(screen));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Fills the address form and saves it; waits for the list behind it to reload to the number of rows. */
    static void save(Activity list, Activity form, String name, String mobile, String address, int rows) {
        TestSupport.type(form, R.id.et_name, name);
        TestSupport.type(form, R.id.et_mobile, mobile);
        TestSupport.type(form, R.id.et_address, address);
        form.findViewById(R.id.btn_save).performClick();
        TestSupport.waitFor(form::isFinishing);
        // The list is resumed by hand once the form has finished. The count wait then confirms
        // that the list reloaded after the save.
        TestSupport.resume(list);
        TestSupport.waitFor(() -> list(list).getCount() == rows);
    }

    /** Taps the row's button and waits for the list to reload to the number of rows. */
    static void tapRow(Activity list, int i, int button, String toast, int rows) {
        View row = row(list, i);
        // Clears older toasts so that a message left over from an earlier step cannot satisfy the
        // wait.
        org.robolectric.shadows.ShadowToast.reset();
        row.findViewById(button).performClick();
        TestSupport.waitFor(() -> toast.equals(TestSupport.toast()) && list(list).getCount() == rows);
    }

    /** Taps the list's row i and hands the picked address back to the pickup screen. */
    static void pick(Activity pickup, Intent started, Activity list, int i) {
        list(list).performItemClick(null, i, i);
        // Passes the list's result code and intent to the pickup screen under the request that
        // started the list, as finishing the list would.
        shadowOf(pickup).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** The pickup screen (only it opens the address lists) of a new shop, which has no addresses yet. */
    static Activity pickup() {
        // A new account gives empty address lists and no default sender.
        TestSupport.loginNewAccount();
        Activity pickup = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), SenderOrderActivity.class));
        // This toast shows that the pickup screen's default-address lookup has finished.
        TestSupport.waitFor(() -> "暂无默认地址".equals(TestSupport.toast()));
        return pickup;
    }

    @Test
    public void managesAndPicksReceiverAddresses() {
        Activity pickup = pickup();
        pickup.findViewById(R.id.btn_receiverRegular).performClick();
        Intent started = TestSupport.next(pickup);
        Activity list = TestSupport.start(started);
        TestSupport.waitFor(() -> "暂无数据".equals(((TextView) list.findViewById(R.id.nodata)).getText().toString()));

        Activity form = TestSupport.open(list, R.id.btn_addAddress);
        TestSupport.type(form, R.id.et_name, "周九");
        TestSupport.type(form, R.id.et_mobile, "1390000");
        TestSupport.type(form, R.id.et_address, "江苏省南京市鼓楼区中山路1号");
        // A 7-digit mobile is refused with a minimum of 8 digits; the same form is then saved with
        // an 11-digit one.
        assertEquals("联系电话不能少于8位", TestSupport.tap(form, R.id.btn_save));
        save(list, form, "周九", "13900009999", "江苏省南京市鼓楼区中山路1号", 1);
        save(list, TestSupport.open(list, R.id.btn_addAddress), "吴十", "13900001010", "上海市浦东新区世纪大道2号", 2);

        row(list, 0).findViewById(R.id.btn_modify).performClick();
        Activity edit = TestSupport.start(TestSupport.next(list));
        assertEquals("周九", ((TextView) edit.findViewById(R.id.et_name)).getText().toString());
        // Editing keeps 2 rows, so saving an edit replaces the address rather than adding one.
        save(list, edit, "周九", "13900009999", "江苏省南京市鼓楼区中山路88号", 2);
        assertEquals("江苏省南京市鼓楼区中山路88号", text(row(list, 0), R.id.tv_address));
        // Deleting row 1 leaves only the edited receiver, which is the one picked below.
        tapRow(list, 1, R.id.btn_delete, "删除成功", 1);

        pick(pickup, started, list, 0);
        assertEquals("周九", ((TextView) pickup.findViewById(R.id.et_receiverName)).getText().toString());
        assertEquals("13900009999", ((TextView) pickup.findViewById(R.id.et_receiverPhone)).getText().toString());
        assertEquals("江苏省南京市鼓楼区中山路88号", ((TextView) pickup.findViewById(R.id.et_receiverAddress)).getText().toString());
    }

    @Test
    public void keepsOneDefaultSenderAndPicksOne() {
        Activity pickup = pickup();
        pickup.findViewById(R.id.btn_regular).performClick();
        Intent started = TestSupport.next(pickup);
        Activity list = TestSupport.start(started);
        TestSupport.waitFor(() -> "暂无数据".equals(((TextView) list.findViewById(R.id.nodata)).getText().toString()));
        save(list, TestSupport.open(list, R.id.btn_addAddress), "门店", "13800138000", "浙江省杭州市滨江区江南大道100号", 1);
        save(list, TestSupport.open(list, R.id.btn_addAddress), "仓库", "13800138001", "浙江省杭州市萧山区仓库路1号", 2);

        // Marking row 0 as default labels it 默认地址 and leaves the other row's button as 设为默认地址.
        tapRow(list, 0, R.id.btn_setDefault, "设置成功", 2);
        assertEquals("默认地址", text(row(list, 0), R.id.btn_setDefault));
        assertEquals("设为默认地址", text(row(list, 1), R.id.btn_setDefault));
        // Marking row 1 moves the label, so at most one sender is default at a time.
        tapRow(list, 1, R.id.btn_setDefault, "设置成功", 2);
        assertEquals("设为默认地址", text(row(list, 0), R.id.btn_setDefault));
        assertEquals("默认地址", text(row(list, 1), R.id.btn_setDefault));

        Activity again = TestSupport.start(pickup.getIntent());
        // A new pickup screen, started with the same intent, fills its sender fields from the
        // current default, 仓库.
        TestSupport.waitFor(() -> "仓库".equals(((TextView) again.findViewById(R.id.et_senderName)).getText().toString()));
        assertEquals("浙江省杭州市萧山区仓库路1号", ((TextView) again.findViewById(R.id.et_address)).getText().toString());

        row(list, 0).findViewById(R.id.btn_modify).performClick();
        // Editing the non-default row keeps 2 rows and changes only its name.
        save(list, TestSupport.start(TestSupport.next(list)), "门店前台", "13800138000", "浙江省杭州市滨江区江南大道100号", 2);
        assertEquals("门店前台", text(row(list, 0), R.id.tv_receiverNmae));
        // Deletes the default sender; the remaining row is then picked into the sender fields.
        tapRow(list, 1, R.id.btn_delete, "删除成功", 1);
        pick(pickup, started, list, 0);
        assertEquals("门店前台", ((TextView) pickup.findViewById(R.id.et_senderName)).getText().toString());
        assertEquals("13800138000", ((TextView) pickup.findViewById(R.id.et_phone)).getText().toString());
    }
}
