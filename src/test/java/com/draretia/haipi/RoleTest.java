/*
 * Checks the 账号角色权限 screen reached from 我的 as the seed shop's boss. The role list has a header at
 * position 0, so role lookups start at 1, and each role row shows its permissions as a grid of
 * text cells that shown reads by building the row view. The tests add roles by tapping permission
 * rows and checkboxes, check that a nameless role is refused and that an edited role sets what a
 * staff member holding it may open. roles waits until the list has more rows than its header or
 * the no-data text shows, so callers read a loaded list.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.haipi.entity.RolePermissionBean;
import com.draretia.haipi.home.StaffManageActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoleTest {
    /** 我的 → 账号角色权限 as the seed shop's boss, once its first page is shown. */
    private static Activity roles() {
        Activity main = TestSupport.main(TestSupport.USER, TestSupport.PASSWORD);
        main.findViewById(R.id.wode).performClick();
        // Lets 100 ms of queued work run so the 我的 tab is in place before its role-setting button
        // is opened.
        TestSupport.advance(100);
        Activity roles = TestSupport.open(main, R.id.btn_accountRoleSetting);
        TextView none = roles.findViewById(R.id.nodata);
        // More than one row means at least one role beyond the header; a shop with no roles shows
        // the no-data text instead, so the wait ends either way.
        TestSupport.waitFor(() -> list(roles).getCount() > 1 || none.isShown() && "暂无数据".equals(none.getText().toString()));
        return roles;
    }

    private static ListView list(Activity roles) {
        return roles.findViewById(R.id.can_content_view);
    }

    /** The list position of the role (the header is position 0). */
    private static int position(Activity roles, String name) {
        // Starting at 1 skips the header; a missing role fails the test with its name instead of
        // returning a position.
        for (int i = 1; i < list(roles).getCount(); i++) {
            if (name.equals(((RolePermissionBean) list(roles).getItemAtPosition(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError("no role " + name);
    }

    /** The permission names the role's row shows in its grid. */
    private static List<String> shown(Activity roles, String name) {
        View row = list(roles).getAdapter().getView(position(roles, name), null, list(roles));
        // Confirms the row built is the role asked for before its grid is read.
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_role)).getText().toString());
        GridView grid = row.findViewById(R.id.gv_permission);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each grid cell's view is itself a TextView, so its text is the permission name.
            names.add(((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString());
        }
        return names;
    }

    @Test
    public void listShowsEachRoleWithItsPermissions() {
        String name = "主管" + TestSupport.newMobile();
        // Logging in first gives addRole a session for the seed shop.
        TestSupport.main(TestSupport.USER, TestSupport.PASSWORD);
        TestSupport.addRole(name, "员工管理", "客户管理");
        // The grid lists 客户管理 before 员工管理 although addRole got them the other way round, so the
        // grid's order is not the order given.
        assertEquals(List.of("客户管理", "员工管理"), shown(roles(), name));
    }

    @Test
    public void addRoleNeedsANameAndSavesTheRowsTapped() {
        String name = "会计" + TestSupport.newMobile();
        Activity roles = roles();
        Activity add = TestSupport.open(roles, R.id.tv_add);
        TestSupport.waitFor(() -> TestSupport.permission(add, "业绩报表") != null);
        // Saving with no name is refused and the screen stays open.
        add.findViewById(R.id.tv_save).performClick();
        assertEquals("角色名称不能为空", TestSupport.toast());
        assertFalse(add.isFinishing());

        TestSupport.type(add, R.id.et_role_name, name);
        ((View) TestSupport.permission(add, "业绩报表").getParent()).performClick();
        // Tapping the row that holds the checkbox checks it.
        assertTrue(TestSupport.permission(add, "业绩报表").isChecked());
        // Tapping the checkbox and then its row toggles it twice, so it ends unchecked and only
        // 业绩报表 is saved, as the list shows afterwards.
        TestSupport.permission(add, "订单管理").performClick();
        ((View) TestSupport.permission(add, "订单管理").getParent()).performClick();
        assertFalse(TestSupport.permission(add, "订单管理").isChecked());
        add.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(add::isFinishing);
        assertEquals("保存成功", TestSupport.toast());

        // Resuming the list screen reloads it so the new role appears.
        TestSupport.resume(roles);
        TestSupport.waitFor(() -> list(roles).getCount() > 1);
        assertEquals(List.of("业绩报表"), shown(roles, name));
    }

    /** A staff member may do what its role allows, as the permission query answers after the role is edited. */
    @Test
    public void editedRoleIsWhatItsStaffMayDo() {
        String mobile = TestSupport.newMobile(), name = "理货" + mobile;
        TestSupport.main(TestSupport.USER, TestSupport.PASSWORD);
        TestSupport.addRole(name, "客户管理");
        TestSupport.addStaff("小赵", mobile, name, "abc12345");

        Activity roles = roles();
        list(roles).performItemClick(null, position(roles, name), 0);
        // The row tap hands the edit screen an intent, which start launches.
        Activity edit = TestSupport.start(TestSupport.next(roles));
        TestSupport.waitFor(() -> TestSupport.permission(edit, "客户管理") != null);
        // The edit screen loads the role's stored name and permissions.
        assertTrue(TestSupport.permission(edit, "客户管理").isChecked());
        assertEquals(name, ((TextView) edit.findViewById(R.id.et_role_name)).getText().toString());
        // 客户管理 is unchecked and 员工管理 checked, so the role now grants only 员工管理.
        TestSupport.permission(edit, "客户管理").performClick();
        TestSupport.permission(edit, "员工管理").performClick();
        edit.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(edit::isFinishing);

        // Logging in as the new staff member shows what the edited role allows: client data is
        // refused with 暂无权限 while staff management opens.
        Activity main = TestSupport.main(mobile, "abc12345");
        main.findViewById(R.id.tv_clientData).performClick();
        assertEquals("暂无权限", TestSupport.toast());
        main.findViewById(R.id.tv_staffManage).performClick();
        assertEquals(StaffManageActivity.class.getName(), TestSupport.next(main).getComponent().getClassName());
    }
}
