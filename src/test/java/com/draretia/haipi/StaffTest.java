/*
 * Exercises StaffManageActivity and its detail and add screens against the test server. It covers
 * first-page loading and paging, swipe delete, picker mode returning a staff member, editing name
 * and role, and the add form's checks ending in a login as the new staff member. Each test creates
 * its own roles and staff with fresh mobile numbers, so names are unique and searches can expect
 * exact row counts.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.draretia.haipi.entity.Staff;
import com.draretia.haipi.entity.StaffEntity;
import com.draretia.haipi.home.StaffManageActivity;
import com.draretia.haipi.mine.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StaffTest {
    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.can_content_view);
    }

    private static StaffEntity row(Activity screen, int position) {
        return (StaffEntity) list(screen).getItemAtPosition(position);
    }

    /** Searches the staff list by name and waits for the rows (for none, the list's 暂无数据). */
    private static void search(Activity staff, String name, int rows) {
        TextView none = staff.findViewById(R.id.nodata);
        // The search fires only through the editor action, as the keyboard's search key would fire
        // it.
        TestSupport.type(staff, R.id.et_searchStaff, name);
        ((EditText) staff.findViewById(R.id.et_searchStaff)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A count of 0 can hold before the search answers, so an empty result also waits for the
        // 暂无数据 text.
        TestSupport.waitFor(() -> list(staff).getCount() == rows && (rows > 0 || "暂无数据".equals(none.getText().toString())));
    }

    /** Home → 员工管理 once its first page is shown. */
    private static Activity staffList(String user, String password) {
        Activity staff = TestSupport.open(TestSupport.main(user, password), R.id.tv_staffManage);
        TestSupport.waitFor(() -> list(staff).getCount() > 0);
        return staff;
    }

    @Test
    public void listKeepsItsFirstPageAfterADetailAndPagesASearch() {
        // A freshly registered boss owns only the staff added below, so the counts are exact.
        String boss = "u" + TestSupport.newMobile();
        TestSupport.register(boss.substring(1), boss, "abc12345");
        TestSupport.main(boss, "abc12345");
        TestSupport.addRole("店员", "出货下单");
        for (int i = 1; i <= 16; i++) {
            TestSupport.addStaff("员工" + i, TestSupport.newMobile(), "店员", "");
        }
        Activity staff = staffList(boss, "abc12345");
        // The boss plus sixteen staff make 17 rows, but the first page shows 15; the boss is row
        // 0, with isBoss 2.
        assertEquals(15, list(staff).getCount());
        assertEquals(2, row(staff, 0).getIsBoss());

        // 员工 matches all sixteen staff; the first page holds 15, and a load-more adds the 16th,
        // 员工16.
        search(staff, "员工", 15);
        ((CanRefreshLayout) staff.findViewById(R.id.refresh)).autoLoadMore();
        TestSupport.waitFor(() -> list(staff).getCount() == 16);
        assertEquals("员工16", row(staff, 15).getStaffName());

        list(staff).performItemClick(null, 15, 15);
        Activity detail = TestSupport.start(TestSupport.next(staff));
        assertEquals("员工16", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        detail.finish();
        // Resuming reloads the first page unfiltered, so the boss, whose name lacks 员工, is back at
        // row 0.
        TestSupport.resume(staff);
        TestSupport.waitFor(() -> list(staff).getCount() == 15);
        assertEquals(boss, row(staff, 0).getStaffName());
    }

    @Test
    public void swipeDeletesAndPickerReturnsTheSalesman() {
        String role = "导购" + TestSupport.newMobile();
        TestSupport.main(TestSupport.USER, TestSupport.PASSWORD);
        TestSupport.addRole(role, "销售下单");
        String gone = "离职" + TestSupport.newMobile(), sales = "销售" + TestSupport.newMobile();
        TestSupport.addStaff(gone, TestSupport.newMobile(), role, "");
        TestSupport.addStaff(sales, TestSupport.newMobile(), role, "");

        Activity staff = staffList(TestSupport.USER, TestSupport.PASSWORD);
        search(staff, gone, 1);
        ((com.baoyz.swipemenulistview.SwipeMenuListView) list(staff)).smoothOpenMenu(0);
        // After the swipe menu opens, the first child of the row's second child is clicked, and
        // the dialog's positive button confirms the delete.
        ViewGroup row = (ViewGroup) list(staff).getAdapter().getView(0, null, list(staff));
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "删除成功".equals(TestSupport.toast()));
        assertFalse(staff.isFinishing());
        // The screen stays open and the search for the deleted name comes back empty.
        TestSupport.waitFor(() -> list(staff).getCount() == 0);

        // With isChose true the screen acts as a picker: the deleted member is gone, and tapping a
        // row finishes with code 102 and the StaffEntity under "staff".
        Activity picker = TestSupport.start(new Intent(staff, StaffManageActivity.class).putExtra("isChose", true));
        TestSupport.waitFor(() -> list(picker).getCount() > 0);
        search(picker, gone, 0);
        search(picker, sales, 1);
        String id = row(picker, 0).getId();
        list(picker).performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(102, shadowOf(picker).getResultCode());
        StaffEntity picked = (StaffEntity) shadowOf(picker).getResultIntent().getSerializableExtra("staff");
        assertEquals(id, picked.getId());
        assertEquals(sales, picked.getStaffName());
    }

    @Test
    public void editChangesNameAndRole() {
        String mobile = TestSupport.newMobile(), from = "仓管" + mobile, to = "店长" + mobile;
        TestSupport.main(TestSupport.USER, TestSupport.PASSWORD);
        TestSupport.addRole(from, "仓库管理");
        TestSupport.addRole(to, "订单管理");
        TestSupport.addStaff("小王" + mobile, mobile, from, "");

        Activity staff = staffList(TestSupport.USER, TestSupport.PASSWORD);
        search(staff, "小王" + mobile, 1);
        assertEquals(from, row(staff, 0).getRoleName());
        list(staff).performItemClick(null, 0, 0);
        Activity detail = TestSupport.start(TestSupport.next(staff));
        detail.findViewById(R.id.tv_role).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView roles = popup.getContentView().findViewById(R.id.listview);
        // The popup's role list loads after it shows, and the two roles added above must be there.
        TestSupport.waitFor(() -> roles.getCount() >= 2);
        // Clicking the matching role closes the popup and puts the role's name in tv_role.
        for (int i = 0; i < roles.getCount(); i++) {
            if (to.equals(((Staff) roles.getItemAtPosition(i)).getName())) {
                roles.performItemClick(null, i, i);
            }
        }
        assertFalse(popup.isShowing());
        assertEquals(to, ((TextView) detail.findViewById(R.id.tv_role)).getText().toString());
        TestSupport.type(detail, R.id.tv_name, "老王" + mobile);
        detail.findViewById(R.id.btn_save).performClick();
        TestSupport.waitFor(detail::isFinishing);
        assertEquals("编辑成功", TestSupport.toast());

        // The list reloads on resume, and searching the new name proves the rename and role change
        // were saved.
        TestSupport.resume(staff);
        TestSupport.waitFor(() -> list(staff).getCount() > 0);
        search(staff, "老王" + mobile, 1);
        assertEquals(to, row(staff, 0).getRoleName());
    }

    @Test
    public void createNeedsNameRoleElevenDigitsAndAStrongPasswordThenLogsIn() {
        String role = "收银" + TestSupport.newMobile(), mobile = TestSupport.newMobile();
        Activity staff = staffList(TestSupport.USER, TestSupport.PASSWORD);
        // The add screen is opened after the role exists, so its spinner can offer it.
        TestSupport.addRole(role, "销售下单");
        Activity add = TestSupport.open(staff, R.id.tv_add);
        Spinner spinner = add.findViewById(R.id.spinner);
        TestSupport.waitFor(() -> spinner.getCount() > 1);
        View save = TestSupport.view(add, R.id.btn_save);

        // Save stops at the first failure, in the order name, role, 11-digit phone, matching
        // passwords, strength; afterwards save stays enabled and the screen stays open.
        save.performClick();
        assertEquals("请输入姓名", TestSupport.toast());
        TestSupport.type(add, R.id.et_name, "小李");
        save.performClick();
        assertEquals("请选择角色", TestSupport.toast());
        for (int i = 0; i < spinner.getCount(); i++) {
            if (role.equals(((Staff) spinner.getItemAtPosition(i)).getName())) {
                spinner.setSelection(i);
            }
        }
        // Dropping the first digit leaves ten, one short of eleven.
        TestSupport.type(add, R.id.et_phone, mobile.substring(1));
        save.performClick();
        assertEquals("请输入11位电话号码", TestSupport.toast());
        TestSupport.type(add, R.id.et_phone, mobile);
        TestSupport.type(add, R.id.et_pwd, "abc12345");
        TestSupport.type(add, R.id.et_rePwd, "abc12346");
        save.performClick();
        assertEquals("密码输入不一致，请重新输入", TestSupport.toast());
        // 123456 matches in both fields but is refused as too simple, while abc12345 is accepted.
        TestSupport.type(add, R.id.et_pwd, "123456");
        TestSupport.type(add, R.id.et_rePwd, "123456");
        save.performClick();
        assertEquals(add.getString(R.string.password_so_easy), TestSupport.toast());
        assertTrue(save.isEnabled());
        assertFalse(add.isFinishing());

        TestSupport.type(add, R.id.et_pwd, "abc12345");
        TestSupport.type(add, R.id.et_rePwd, "abc12345");
        save.performClick();
        TestSupport.waitFor(add::isFinishing);
        assertEquals("创建成功", TestSupport.toast());
        // The new staff member can log in straight away, and login starts VipActivity.
        assertEquals(VipActivity.class.getName(), TestSupport.login(mobile, "abc12345").getComponent().getClassName());
    }
}
