/*
 * Checks that home-tab shortcuts start their screens only while the stored permission list holds
 * their code, and otherwise show a toast. main waits until MainActivity has saved the server's
 * permissions under QUERY_USER_PERMISSION. dropPermission rewrites that stored JSON, so the check
 * made at tap time reads the changed list.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.RootBean;
import com.draretia.haipi.home.StaffManageActivity;
import com.draretia.haipi.mine.BusinessNotiActivity;
import com.draretia.haipi.util.SPUtils;
import com.google.gson.Gson;

import java.util.Iterator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tab's shortcuts open their screens only with the stored permission code. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
    /** The main screen after login, once it has stored the permissions the server gives. */
    static MainActivity main() {
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permissions are stored after setup returns; without this wait, a test could tap
        // before the list exists.
        TestSupport.waitFor(() -> SPUtils.get(main, "QUERY_USER_PERMISSION", null) != null);
        return main;
    }

    /** Stores the permissions less one code, as a role change leaves them. */
    static void dropPermission(String code) {
        ResponseList<RootBean> stored = ResponseList.fromJson((String) SPUtils.get(RuntimeEnvironment.getApplication(), "QUERY_USER_PERMISSION", ""), RootBean.class);
        // The iterator's remove drops every entry with the code during the loop; removing inside a
        // for-each loop would throw ConcurrentModificationException.
        for (Iterator<RootBean> it = stored.getDataResult().iterator(); it.hasNext(); ) {
            if (code.equals(it.next().getResCode())) {
                it.remove();
            }
        }
        SPUtils.put(RuntimeEnvironment.getApplication(), "QUERY_USER_PERMISSION", new Gson().toJson(stored));
    }

    @Test
    public void shortcutOpensWithItsPermission() {
        MainActivity main = main();
        main.findViewById(R.id.tv_staffManage).performClick();
        assertEquals(StaffManageActivity.class.getName(), TestSupport.next(main).getComponent().getClassName());
        main.findViewById(R.id.iv_noti).performClick();
        assertEquals(BusinessNotiActivity.class.getName(), TestSupport.next(main).getComponent().getClassName());
    }

    @Test
    public void shortcutRefusedWithoutItsPermission() {
        MainActivity main = main();
        // With yggl gone, the staff shortcut shows 暂无权限 and starts nothing, so the next intent is
        // null.
        dropPermission("yggl");
        main.findViewById(R.id.tv_staffManage).performClick();
        assertEquals("暂无权限", TestSupport.toast());
        Intent started = TestSupport.next(main);
        assertNull(started);
    }
}
