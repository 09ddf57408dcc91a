/*
 * Runs two tests on a fresh account's online-shop list. The first seeds 20 shops on the server and
 * checks that the first page holds 20. It adds one through the form, which first refuses an empty
 * shop name, and loads the next page to find it at position 20. It then edits the first shop and
 * sees the new name after a refresh. The second seeds one shop and follows the authorise button to
 * AuthEstoreActivity. It reads the page that activity's WebView loaded, then checks the row status
 * and MyApp.isAuth() flip to authorised and back after a cancel.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.entity.AuthList;
import com.draretia.haipi.huiyan.view.NewMainActivity;
import com.draretia.haipi.mine.AuthEstoreActivity;
import com.draretia.haipi.mine.OnlineStoreSettingDetailActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 1688 authorisation of an online shop and its cancel; online shops listed by pages, added, edited. */
@RunWith(RobolectricTestRunner.class)
public class OnlineStoreTest {
    private static ListView rows(Activity list) {
        return list.findViewById(R.id.can_content_view);
    }

    private static String shop(Activity list, int position) {
        return ((AuthList) rows(list).getItemAtPosition(position)).getCompanyName();
    }

    /**
     * Starts a pull-to-refresh; the wait only ends once the list holds exactly count rows.
     */
    private static void refresh(Activity list, int count) {
        ((CanRefreshLayout) list.findViewById(R.id.refresh)).autoRefresh();
        TestSupport.waitFor(() -> rows(list).getCount() == count);
    }

    @Test
    public void onlineShopsListedByPagesAddedAndEdited() {
        TestSupport.loginNewAccount();
        // Twenty seeded shops fill the first page: after a refresh the list shows 20, and the
        // added shop only appears after autoLoadMore brings it to 21.
        for (int i = 1; i <= 20; i++) {
            TestSupport.post("/sale/eshop/addEshop.sjspx", "owner", "acc" + i, "shopName", "网店" + i);
        }
        Activity list = TestSupport.open(TestSupport.mine(MainActivity.class), R.id.tv_1688Authorize);
        TestSupport.waitFor(() -> rows(list).getCount() == 20);

        Activity add = TestSupport.open(list, R.id.tv_add);
        TestSupport.type(add, R.id.et_accountName, "haipi2024");
        // With only the account name filled in, saving must answer with the message asking for the
        // shop name.
        assertEquals("请输入店铺名称", TestSupport.tap(add, R.id.btn_save));
        TestSupport.type(add, R.id.et_storeName, "嗨批旗舰店");
        assertEquals("添加成功", TestSupport.tap(add, R.id.btn_save));
        assertTrue(add.isFinishing());
        refresh(list, 20);
        ((CanRefreshLayout) list.findViewById(R.id.refresh)).autoLoadMore();
        TestSupport.waitFor(() -> rows(list).getCount() == 21);
        assertEquals("网店1", shop(list, 0));
        assertEquals("嗨批旗舰店", shop(list, 20));

        // Clicking row 0 must start the edit screen for the first seeded shop, prefilled with
        // account acc1.
        rows(list).performItemClick(null, 0, 0);
        Activity edit = TestSupport.start(TestSupport.next(list));
        assertEquals(OnlineStoreSettingDetailActivity.class, edit.getClass());
        assertEquals("acc1", ((TextView) edit.findViewById(R.id.et_accountName)).getText().toString());
        TestSupport.type(edit, R.id.et_storeName, "网店1 旗舰");
        assertEquals("修改成功", TestSupport.tap(edit, R.id.btn_save));
        refresh(list, 20);
        assertEquals("网店1 旗舰", shop(list, 0));
    }

    private static String status(ListView rows) {
        // Builds row 0 from the adapter instead of reading on-screen children, so the status comes
        // from the adapter's current data.
        return ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_authStatus)).getText().toString();
    }

    @Test
    public void shopAuthorisedOn1688PageAndCancelled() throws Exception {
        TestSupport.loginNewAccount();
        TestSupport.post("/sale/eshop/addEshop.sjspx", "owner", "haipi2024", "shopName", "嗨批旗舰店");
        Activity list = TestSupport.open(TestSupport.mine(NewMainActivity.class), R.id.tv_1688Authorize);
        ListView rows = rows(list);
        TestSupport.waitFor(() -> rows.getCount() == 1);
        assertEquals("未授权", status(rows));
        assertFalse(MyApp.getInstance().isAuth());

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_auth).performClick();
        Activity page = TestSupport.follow(list);
        assertEquals(AuthEstoreActivity.class, page.getClass());
        // The test fetches the page the WebView was sent to and requires its body to report
        // success for this shop and account; the refresh after it expects the row to read 已授权.
        try (InputStream in = new URL(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("嗨批旗舰店（haipi2024）授权成功"));
        }
        refresh(list, 1);
        assertEquals("已授权", status(rows));
        assertTrue(MyApp.getInstance().isAuth());

        View cancel = rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_noAuth);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // The cancel counts as done once the reloaded list has one row back at 未授权 and the cancel
        // toast is shown.
        TestSupport.waitFor(() -> rows.getCount() == 1 && "未授权".equals(status(rows)) && "取消授权成功".equals(TestSupport.toast()));
        assertFalse(MyApp.getInstance().isAuth());
    }
}
