/*
 * Checks where a launch leads, given the stored version choice and stored account. With no
 * account, the old version goes from splash to guide to login. With a stored account and the right
 * password, the new guide goes on to VipActivity. A wrong stored password sends the old guide to
 * login and clears the login state.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.huiyan.view.NewGuideActivity;
import com.draretia.haipi.mine.VipActivity;
import com.draretia.haipi.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The guide screens log in with the stored account, or open the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
    /**
     * Seeds SELECT_VERSION and, only for a non-null password, the stored username, password and
     * login_status. It then answers the screen TestSupport.follow reaches from the launch screen.
     * A null password leaves no account stored.
     */
    private static Activity start(String version, String password) {
        SPUtils.put(MyApp.getInstance(), "SELECT_VERSION", version);
        if (password != null) {
            MyApp.editor.putString("username", TestSupport.USER).putString("password", password)
                    .putBoolean("login_status", true).commit();
        }
        return TestSupport.follow(TestSupport.launch());
    }

    @Test
    public void firstStartShowsSplashThenLogin() {
        Activity splash = TestSupport.follow(start("old", null));
        assertEquals(SplashActivity.class, splash.getClass());
        Activity guide = TestSupport.follow(splash);
        assertEquals(GuideActivity.class, guide.getClass());
        assertEquals(LoginActivity.class, TestSupport.follow(guide).getClass());
    }

    @Test
    public void storedAccountLogsInAutomatically() {
        Activity guide = start("new", TestSupport.PASSWORD);
        assertEquals(NewGuideActivity.class, guide.getClass());
        Activity vip = TestSupport.follow(guide);
        assertEquals(VipActivity.class, vip.getClass());
        // The fromLogin extra carries the message VipActivity was opened with after the automatic
        // login.
        assertEquals("请开通会员", vip.getIntent().getStringExtra("fromLogin"));
    }

    @Test
    public void stalePasswordFallsBackToLogin() {
        // first_open is set before launching, and the screen start answers here is expected to
        // lead straight to LoginActivity.
        SPUtils.put(MyApp.getInstance(), "first_open", true);
        Activity guide = start("old", "changed");
        assertEquals(LoginActivity.class, TestSupport.follow(guide).getClass());
        assertFalse(MyApp.getInstance().getLoginStatus());
        // The default of null is not used: the key must still exist, blanked to "", after the
        // refused login.
        assertEquals("", MyApp.sp.getString("password", null));
    }
}
