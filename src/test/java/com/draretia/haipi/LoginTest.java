/*
 * Checks manual login on the two login screens, picked by the stored SELECT_VERSION value.
 * loginScreen stores the version and the first_open flag, then follows two started screens from
 * the launch activity to reach the login screen. An account without membership logs in but lands
 * on VipActivity, with no permission stored. A wrong password leaves the app logged out and shows
 * the server's message. An empty password is refused locally.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.huiyan.view.NewLoginActivity;
import com.draretia.haipi.mine.VipActivity;
import com.draretia.haipi.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Logging in by hand; only a member gets in, a non-member is sent to the membership screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static Activity loginScreen(String version) {
        SPUtils.put(MyApp.getInstance(), "SELECT_VERSION", version);
        SPUtils.put(MyApp.getInstance(), "first_open", true);
        // The launch screen starts one activity and that one starts the login screen, hence two
        // follows.
        return TestSupport.follow(TestSupport.follow(TestSupport.launch()));
    }

    @Test
    public void nonMemberIsSentToVip() {
        Activity login = loginScreen("new");
        assertEquals(NewLoginActivity.class, login.getClass());
        TestSupport.type(login, R.id.accountEdt, TestSupport.USER);
        TestSupport.type(login, R.id.pwdEdt, TestSupport.PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        Activity vip = TestSupport.follow(login);
        assertEquals(VipActivity.class, vip.getClass());
        assertEquals("请开通会员", ((TextView) vip.findViewById(R.id.tv_dayleft)).getText().toString());
        // The login succeeds and is kept even without membership; only the permission query's
        // stored result is absent.
        assertTrue(MyApp.getInstance().getLoginStatus());
        assertNull(SPUtils.get(login, "QUERY_USER_PERMISSION", null));
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        Activity login = loginScreen("old");
        assertEquals(LoginActivity.class, login.getClass());
        TestSupport.type(login, R.id.accountEdt, TestSupport.USER);
        TestSupport.type(login, R.id.pwdEdt, "wrong1");
        login.findViewById(R.id.login_btn).performClick();
        // The server's reply is asynchronous, so the test waits for any toast before comparing its
        // text.
        TestSupport.waitFor(() -> TestSupport.toast() != null);
        assertEquals("用户名或密码错误", TestSupport.toast());
        assertFalse(MyApp.getInstance().getLoginStatus());
        // After the refusal no further screen was started.
        assertNull(TestSupport.next(login));
    }

    @Test
    public void emptyPasswordRefusedBeforeAnyRequest() {
        Activity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        TestSupport.type(login, R.id.accountEdt, TestSupport.USER);
        // With no password typed, the refusal comes before any request, so the toast is there at
        // once without waiting.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入密码", TestSupport.toast());
        // The no_data_view stays hidden and the button stays enabled, showing that no request was
        // begun.
        assertEquals(View.GONE, login.findViewById(R.id.no_data_view).getVisibility());
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
    }
}
