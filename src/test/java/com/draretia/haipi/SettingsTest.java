/*
 * Opens the settings from 我的 after a login and checks its two switches. Both start checked.
 * Turning push off stores false under receive_push, after which a pushed message is refused and
 * null comes back; turning it on again lets the same push through. Turning auto-login off stores
 * false under auto_login, and a fresh launch then leads from the guide screen to the login screen.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ToggleButton;

import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.huiyan.view.NewLoginActivity;
import com.draretia.haipi.huiyan.view.NewMainActivity;
import com.draretia.haipi.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings' push switch is stored and turns the push channel off and on; auto-login off is read at the next start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static Activity settings() {
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        // The main screen is built after the login so it opens with that session.
        Activity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        main.findViewById(R.id.wode).performClick();
        return TestSupport.open(main, R.id.settings_btn);
    }

    @Test
    public void pushSwitch() {
        ToggleButton push = settings().findViewById(R.id.tgb_push);
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(MyApp.sp.getBoolean("receive_push", true));
        assertNull(PushTest.push("1", "新订单", "您有一笔新的门店订单"));
        push.performClick();
        assertNotNull(PushTest.push("1", "新订单", "您有一笔新的门店订单"));
    }

    @Test
    public void autoLoginOffIsReadAtNextStart() {
        ToggleButton autoLogin = settings().findViewById(R.id.tgb_autoLogin);
        assertTrue(autoLogin.isChecked());
        autoLogin.performClick();
        assertFalse(MyApp.sp.getBoolean("auto_login", true));
        // This stored value is set before the launch, and the launch is then expected to lead to
        // the guide screen that follow opens.
        SPUtils.put(MyApp.getInstance(), "SELECT_VERSION", "new");
        Activity guide = TestSupport.follow(TestSupport.launch());
        // With auto-login off the guide leads to the login screen instead of the main screen.
        assertEquals(NewLoginActivity.class, TestSupport.follow(guide).getClass());
    }
}
