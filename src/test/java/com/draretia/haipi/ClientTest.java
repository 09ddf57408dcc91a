/*
 * Tests the 客户资料 client list of the seeded shop. The tests cover adding with validation, a first
 * page of 20 plus load-more, picking a client as a checkout picker, and a client's debt through
 * repayment, edit and delete. They also cover a cash checkout's debt landing on the picked client
 * and importing phone contacts. Each test searches by numbers from TestSupport.newMobile to find
 * its own clients. clients() opens the list, back() resumes it and waits for a reload, and
 * search() waits for an exact row count. PhoneContacts answers contact queries from its static
 * ROWS list once registered under the contacts authority.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.contacts.ContactSortModel;
import com.draretia.haipi.entity.StaffEntity;
import com.draretia.haipi.home.ClientDataActivity;
import com.draretia.haipi.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    /** The phone's contacts, as the host holds them: the Phone rows that ContactsActivity reads. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Static and shared by every provider instance. Each entry is {display name, number}, and
         * importedContactsShowAsAdded clears and refills it before registering the provider.
         */
        static final List<String[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Column names come from the caller's projection, while values are filled by position:
            // name, number, 0, then the 1-based row index. A projection of another width makes
            // MatrixCursor.addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < ROWS.size(); i++) {
                // For example, ROWS entry 0 {"Bob", "13800000000"} becomes the row {"Bob",
                // "13800000000", 0, 1}.
                cursor.addRow(new Object[] {ROWS.get(i)[0], ROWS.get(i)[1], 0, i + 1});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Type lookup and the write methods below return null or 0 and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Home → 客户资料 as the seed shop's boss, once its first page (or that there is none) is shown. */
    private Activity clients() {
        Activity clients = TestSupport.open(TestSupport.main(TestSupport.USER, TestSupport.PASSWORD), R.id.tv_clientData);
        TextView none = clients.findViewById(R.id.nodata);
        // Either rows or the 暂无数据 text counts as loaded, so an empty shop does not stall the wait.
        TestSupport.waitFor(() -> list(clients).getCount() > 0 || "暂无数据".equals(none.getText().toString()));
        return clients;
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.can_content_view);
    }

    /** Searches the client list and waits for the answer (for none, the list's 暂无数据). */
    private static void search(Activity screen, String keyword, int rows) {
        TextView none = screen.findViewById(R.id.nodata);
        // Blanking nodata first stops an earlier "暂无数据" from satisfying the wait before the new
        // answer arrives.
        none.setText("");
        TestSupport.type(screen, R.id.et_searchClient, keyword);
        ((EditText) screen.findViewById(R.id.et_searchClient)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With rows 0, the wait needs an empty list and 暂无数据. With rows 20, it waits for exactly
        // 20.
        TestSupport.waitFor(() -> list(screen).getCount() == rows && (rows > 0 || "暂无数据".equals(none.getText().toString())));
    }

    private static ContactSortModel row(Activity screen, int position) {
        return (ContactSortModel) list(screen).getItemAtPosition(position);
    }

    private static Activity openRow(Activity screen, int position) {
        // Clicks with no row view and the same position and id. The detail screen it starts is
        // then started in turn.
        list(screen).performItemClick(null, position, position);
        return TestSupport.start(TestSupport.next(screen));
    }

    /** 新增 on the client list: fills the form and saves. */
    private static void addClient(Activity clients, String name, String mobile, String debt) {
        Activity add = TestSupport.open(clients, R.id.tv_add);
        TestSupport.type(add, R.id.et_name, name);
        TestSupport.type(add, R.id.et_phone, mobile);
        TestSupport.type(add, R.id.et_chuQi, debt);
        add.findViewById(R.id.btn_save).performClick();
        // Saving finishes the add screen asynchronously, and only then is the list reloaded.
        TestSupport.waitFor(add::isFinishing);
        back(clients);
    }

    /** Back on the client list: it reloads its first page (or shows that there is none). */
    private static void back(Activity clients) {
        TextView none = clients.findViewById(R.id.nodata);
        none.setText("");
        // Resuming is expected to reload the list's first page, which the wait below detects.
        TestSupport.resume(clients);
        TestSupport.waitFor(() -> list(clients).getCount() > 0 || "暂无数据".equals(none.getText().toString()));
    }

    @Test
    public void addClientNeedsNameAndPhone() {
        Activity clients = clients();
        Activity add = TestSupport.open(clients, R.id.tv_add);
        add.findViewById(R.id.btn_save).performClick();
        // An empty form is refused with the name prompt first, and the phone prompt follows once a
        // name is typed.
        assertEquals("请输入姓名", TestSupport.toast());
        TestSupport.type(add, R.id.et_name, "客户甲");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入联系电话", TestSupport.toast());
        assertFalse(add.isFinishing());

        String mobile = TestSupport.newMobile();
        TestSupport.type(add, R.id.et_phone, mobile);
        // "." is refused as an opening balance. The field is cleared again before the save that
        // succeeds.
        TestSupport.type(add, R.id.et_chuQi, ".");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入正确的期初金额", TestSupport.toast());
        assertFalse(add.isFinishing());
        TestSupport.type(add, R.id.et_chuQi, "");
        TestSupport.type(add, R.id.et_beizhu, "老客户");
        ((android.widget.CheckBox) add.findViewById(R.id.cb_instantCustomer)).setChecked(true);
        add.findViewById(R.id.btn_save).performClick();
        TestSupport.waitFor(add::isFinishing);
        assertEquals("创建成功", TestSupport.toast());
        back(clients);
        search(clients, mobile, 1);
        assertEquals("客户甲", row(clients, 0).getName());
        assertEquals("老客户", row(clients, 0).getRemark());
        // With the instant-customer box checked, the saved client is expected to carry star 2.
        assertEquals(2, row(clients, 0).getStar());
    }

    @Test
    public void listPagesSearchesAndPicksForTheCheckout() {
        Activity clients = clients();
        String tag = "翻页" + TestSupport.newMobile();
        // Creates 21 clients with suffixes -1 to -21, one more than the first page holds.
        for (int i = 1; i <= 21; i++) {
            addClient(clients, tag + "-" + i, TestSupport.newMobile(), "");
        }
        search(clients, tag, 20);
        // The first page holds 20 with the last added, -21, first. Load-more then brings the 21st,
        // -1, at position 20.
        assertEquals(tag + "-21", row(clients, 0).getName());
        ((com.canyinghao.canrefresh.CanRefreshLayout) clients.findViewById(R.id.refresh)).autoLoadMore();
        TestSupport.waitFor(() -> list(clients).getCount() == 21);
        assertEquals(tag + "-1", row(clients, 20).getName());

        // isChose opens the list as a picker: tapping a row finishes it with result code 101 and
        // the client as a parcelable extra.
        Activity picker = TestSupport.start(new Intent(clients, ClientDataActivity.class).putExtra("isChose", true));
        TestSupport.waitFor(() -> list(picker).getCount() == 20);
        search(picker, tag + "-7", 1);
        String id = row(picker, 0).getId();
        list(picker).performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(101, shadowOf(picker).getResultCode());
        ContactSortModel client = shadowOf(picker).getResultIntent().getParcelableExtra("client");
        assertEquals(id, client.getId());
        assertEquals(tag + "-7", client.getName());
    }

    @Test
    public void detailShowsDebtTakesRepaymentEditsAndDeletes() {
        Activity clients = clients();
        String mobile = TestSupport.newMobile();
        addClient(clients, "客户乙", mobile, "500");
        search(clients, mobile, 1);

        Activity detail = openRow(clients, 0);
        TextView total = detail.findViewById(R.id.tv_autoLeiji);
        TestSupport.waitFor(() -> "500.00".equals(total.getText().toString()));
        detail.findViewById(R.id.btn_shoukuan).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.editText2)).setText("120");
        ((EditText) pay.findViewById(R.id.editText2)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("380.00", ((TextView) pay.findViewById(R.id.tv3)).getText().toString());
        pay.findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitFor(detail::isFinishing);
        assertEquals("支付成功", TestSupport.toast());

        back(clients);
        search(clients, mobile, 1);
        // The list row's total charge carries the lowered debt after the reload.
        assertEquals(380.0, row(clients, 0).getTotalCharge(), 0.001);
        Activity edit = openRow(clients, 0);
        TestSupport.waitFor(() -> "380.00".equals(((TextView) edit.findViewById(R.id.tv_autoLeiji)).getText().toString()));
        TestSupport.type(edit, R.id.et_name, "客户丙");
        edit.findViewById(R.id.btn_save).performClick();
        TestSupport.waitFor(edit::isFinishing);
        assertEquals("编辑成功", TestSupport.toast());

        back(clients);
        search(clients, mobile, 1);
        assertEquals("客户丙", row(clients, 0).getName());
        Activity delete = openRow(clients, 0);
        delete.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(delete::isFinishing);
        assertEquals("删除成功", TestSupport.toast());
        back(clients);
        // A search for the deleted client's number must end with no rows and 暂无数据.
        search(clients, mobile, 0);
    }

    /**
     * Taps the screen's row that opens a picker, picks its first row (of the search's, if any) and hands its result back
     * as Android does; answers that result.
     */
    private static Intent pick(Activity screen, int row, String keyword) {
        screen.findViewById(row).performClick();
        Intent started = TestSupport.next(screen);
        // The picker is started from the intent the screen started, passed through
        // GoodsEditorsTest.parceled. Its result goes through the same helper before being handed
        // back.
        Activity picker = TestSupport.start(GoodsEditorsTest.parceled(started));
        TestSupport.waitFor(() -> list(picker).getCount() > 0);
        if (keyword != null) {
            search(picker, keyword, 1);
        }
        list(picker).performItemClick(null, 0, 0);
        Intent result = GoodsEditorsTest.parceled(shadowOf(picker).getResultIntent());
        // Delivers the picker's own result code and data to the screen against the intent it
        // started, as Android would.
        shadowOf(screen).receiveResult(started, shadowOf(picker).getResultCode(), result);
        return result;
    }

    /** A cash checkout to a client and salesman picked in their lists leaves its debt on the client; a repayment lowers it. */
    @Test
    public void checkoutDebtShowsOnThePickedClientAndRepaymentLowersIt() {
        Activity clients = clients();
        String mobile = TestSupport.newMobile();
        addClient(clients, "客户丁", mobile, "");
        Activity filled = CheckoutTest.cartWith("秋款26", 1);
        // Blanks the stored memberId and staffName and opens a fresh cart, so the salesman has to
        // be picked from the list.
        MyApp.sp.edit().putString("memberId", "").putString("staffName", "").commit();
        Activity cart = TestSupport.start(filled.getIntent());
        CheckoutTest.loaded(cart, "秋款26");
        // With no keyword, the staff picker's first row becomes the salesman.
        StaffEntity salesman = (StaffEntity) pick(cart, R.id.salesmenlayout, null).getSerializableExtra("staff");
        assertEquals(salesman.getStaffName(), ((TextView) cart.findViewById(R.id.tv_salesmen)).getText().toString());
        // The client is found by this test's unique number, so exactly one row is picked.
        pick(cart, R.id.layout1, mobile);
        assertEquals("客户丁", ((TextView) cart.findViewById(R.id.tv_client)).getText().toString());
        CheckoutTest.settle(cart);
        View pay = TestSupport.popup();
        ((Spinner) pay.findViewById(R.id.payWaySpinner)).setSelection(1);
        EditText paid = pay.findViewById(R.id.et_shiShou);
        // The paid field comes prefilled, and 30 is taken off it. For example, 120.00 becomes
        // 90.00, leaving 30 owed.
        paid.setText(CommonUtils.formatAmount(Double.parseDouble(paid.getText().toString()) - 30));
        pay.findViewById(R.id.btn_popupConfirm).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> TestSupport.next(cart) != null);

        back(clients);
        search(clients, mobile, 1);
        // The checkout's 30 of debt is expected on the picked client.
        assertEquals(30.0, row(clients, 0).getTotalCharge(), 0.001);
        Activity detail = openRow(clients, 0);
        TextView total = detail.findViewById(R.id.tv_autoLeiji);
        TestSupport.waitFor(() -> "30.00".equals(total.getText().toString()));
        detail.findViewById(R.id.btn_shoukuan).performClick();
        Dialog repay = ShadowDialog.getLatestDialog();
        // The repayment dialog shows the current debt in tv1. Paying 12 of 30.00 leaves 18.00 in
        // tv3.
        assertEquals("30.00", ((TextView) repay.findViewById(R.id.tv1)).getText().toString());
        ((EditText) repay.findViewById(R.id.editText2)).setText("12");
        ((EditText) repay.findViewById(R.id.editText2)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("18.00", ((TextView) repay.findViewById(R.id.tv3)).getText().toString());
        repay.findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitFor(detail::isFinishing);
        back(clients);
        search(clients, mobile, 1);
        assertEquals(18.0, row(clients, 0).getTotalCharge(), 0.001);
    }

    /** Imports the phone's contacts: a multi-select adds two, which then show as added. */
    @Test
    public void importedContactsShowAsAdded() {
        String zhang = TestSupport.newMobile(), mom = TestSupport.newMobile(), bob = TestSupport.newMobile();
        PhoneContacts.ROWS.clear();
        // 张三's number is stored with a space after its first three digits. contact() matches on
        // the plain number, so the list is expected to show it without the space.
        PhoneContacts.ROWS.add(new String[] {"张三", zhang.substring(0, 3) + " " + zhang.substring(3)});
        PhoneContacts.ROWS.add(new String[] {"*妈妈", mom});
        PhoneContacts.ROWS.add(new String[] {"Bob", bob});
        // Registers the provider under ContactsContract.AUTHORITY before the contacts screen
        // opens, so that screen's queries read ROWS.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Activity clients = clients();

        Activity contacts = importContacts(clients);
        assertEquals(3, ((ListView) contacts.findViewById(R.id.lv_contact)).getCount());
        // tv_multi switches to multi-select. The 确认添加（2） label shows that both checkbox taps
        // reached the selection.
        contacts.findViewById(R.id.tv_multi).performClick();
        contact(contacts, zhang).findViewById(R.id.cb).performClick();
        contact(contacts, mom).findViewById(R.id.cb).performClick();
        TextView confirm = (TextView) TestSupport.view(contacts, R.id.btn_add);
        assertEquals("确认添加（2）", confirm.getText().toString());
        confirm.performClick();
        TestSupport.waitFor(contacts::isFinishing);
        assertEquals("创建成功", TestSupport.toast());

        back(clients);
        search(clients, zhang, 1);
        assertEquals("张三", row(clients, 0).getName());
        Activity again = importContacts(clients);
        for (String mobile : new String[] {zhang, mom}) {
            // Contacts already imported show btn_alreadyAdd instead of btn_add, while Bob still
            // offers btn_add.
            assertEquals(View.VISIBLE, contact(again, mobile).findViewById(R.id.btn_alreadyAdd).getVisibility());
            assertEquals(View.GONE, contact(again, mobile).findViewById(R.id.btn_add).getVisibility());
        }
        assertEquals(View.VISIBLE, contact(again, bob).findViewById(R.id.btn_add).getVisibility());
    }

    private static Activity importContacts(Activity clients) {
        clients.findViewById(R.id.tv_contacts).performClick();
        Intent[] next = new Intent[1];
        // The contacts screen may start only after asynchronous work, so the test waits and
        // carries the intent out through the array.
        TestSupport.waitFor(() -> (next[0] = TestSupport.next(clients)) != null);
        return TestSupport.start(next[0]);
    }

    /** The contact list's row for a number, as the adapter draws it. */
    private static View contact(Activity contacts, String mobile) {
        ListView lv = contacts.findViewById(R.id.lv_contact);
        for (int i = 0; i < lv.getCount(); i++) {
            // Builds each row afresh from the adapter and compares its displayed tv_phone text
            // with the number. If no row matches, it throws an AssertionError naming the number.
            View row = lv.getAdapter().getView(i, null, lv);
            if (mobile.equals(((TextView) row.findViewById(R.id.tv_phone)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no contact " + mobile);
    }
}
