/*
 * Drives the membership flow under Robolectric through TestSupport helpers. renew() goes from a
 * main activity's 我的 tab to the membership screen, checks its zero-day text, presses buy and
 * returns the html the renewal page puts into its WebView. The first test reads that page for a
 * freshly logged-in account. The second test registers its own account and renews twice. It then
 * logs in again and asks the server for user info, to show that the pending order changed nothing.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.draretia.haipi.huiyan.view.NewMainActivity;
import com.draretia.haipi.mine.HaipiXufeiActivity;
import com.draretia.haipi.mine.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The membership screen shows the state; renewal opens the renewal page with an unpaid order, and stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    /** Taps 续费 on the 我的 tab, then 购买续费 on the membership screen; answers the renewal page's html. */
    private static String renew(Class<? extends Activity> main) {
        Activity vip = TestSupport.open(TestSupport.mine(main), R.id.tv_renew);
        TextView days = vip.findViewById(R.id.tv_dayleft);
        // The remaining-days text is filled after the screen opens, so the test waits until it is
        // non-empty before comparing it.
        TestSupport.waitFor(() -> days.getText().length() > 0);
        assertEquals("您是嗨批会员，您的会员剩余天数0天。", days.getText().toString());
        vip.findViewById(R.id.btn_buy).performClick();
        Activity page = TestSupport.follow(vip);
        assertEquals(HaipiXufeiActivity.class, page.getClass());
        // The renewal page is loaded from a string rather than a URL, so the html comes from the
        // Robolectric shadow's last loadDataWithBaseURL call.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void renewalPageShowsAnUnpaidOrder() {
        TestSupport.loginNewAccount();
        String html = renew(NewMainActivity.class);
        assertTrue(html, html.contains("尚未开通会员") && html.contains("续费一年：¥1980.00") && html.contains("订单状态：待支付"));
    }

    @Test
    public void renewalLeavesTheAccountANonMember() {
        String mobile = TestSupport.newMobile();
        TestSupport.register(mobile, "u" + mobile, TestSupport.PASSWORD);
        TestSupport.login("u" + mobile, TestSupport.PASSWORD);
        // The regex keeps only the captured order number, for example "…订单号：XF123…" becomes
        // "XF123". If nothing matches, order is the whole html, and the assertion message shows
        // it.
        String order = renew(MainActivity.class).replaceAll(".*订单号：(XF\\d+).*", "$1");
        // A second renewal must show the first order's number again, so the unpaid order is kept
        // rather than replaced.
        assertTrue(order, renew(MainActivity.class).contains("订单号：" + order));
        Intent next = TestSupport.login("u" + mobile, TestSupport.PASSWORD);
        // A login by an account that is not a member is routed to the membership screen.
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(TestSupport.post("/mobile/member/userinfo.jspx").contains("\"daysRemaining\":0"));
    }
}
