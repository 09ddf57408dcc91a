/*
 * Drives the two-step password change for a freshly registered account. newPasswordScreen
 * registers and logs in a new mobile number and opens settings, then 修改密码. It requests an SMS code
 * and checks that a wrong original password is refused before the right one reaches step 2. It
 * keeps the user name in user for the later logins. submit types both new passwords and returns
 * the toast that confirming raises.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.draretia.haipi.huiyan.view.NewMainActivity;
import com.draretia.haipi.mine.ModifyPwdFinishActivity;
import com.draretia.haipi.mine.ModifyPwdTwiceActivity;
import com.draretia.haipi.mine.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The password is changed with the original password and an SMS code; the new one logs in, the old one is refused. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdTest {
    /**
     * Set by newPasswordScreen, so it holds the current test's account and is only meaningful
     * after that call.
     */
    private String user;

    /** Registers and logs in a new account, opens settings → 修改密码 and passes step 1; answers step 2. */
    private Activity newPasswordScreen() {
        String mobile = TestSupport.newMobile();
        // The user name is the new mobile number prefixed with u, so each run gets an unused name.
        user = "u" + mobile;
        TestSupport.register(mobile, user, TestSupport.PASSWORD);
        TestSupport.login(user, TestSupport.PASSWORD);
        Activity settings = TestSupport.open(TestSupport.mine(NewMainActivity.class), R.id.settings_btn);
        Activity check = TestSupport.open(settings, R.id.modify_password);
        // tap returns the toast raised by the click, here the notice that the code was sent.
        assertEquals("验证码已发送", TestSupport.tap(check, R.id.tv_getCode));
        // The SMS code sent to that mobile number is typed in before the original password is
        // checked.
        TestSupport.type(check, R.id.et_code, TestSupport.smsCode(mobile));
        // A plausible but wrong original password is refused at step 1.
        TestSupport.type(check, R.id.et_origPwd, "shop654321");
        assertEquals("原密码错误", TestSupport.tap(check, R.id.tv_next));
        TestSupport.type(check, R.id.et_origPwd, TestSupport.PASSWORD);
        check.findViewById(R.id.tv_next).performClick();
        Activity twice = TestSupport.follow(check);
        assertEquals(ModifyPwdTwiceActivity.class, twice.getClass());
        return twice;
    }

    private static String submit(Activity twice, String first, String second) {
        TestSupport.type(twice, R.id.et_firstPd, first);
        TestSupport.type(twice, R.id.et_secondPd, second);
        return TestSupport.tap(twice, R.id.tv_confirmPd_submit);
    }

    @Test
    public void newPasswordLogsInAndOldIsRefused() {
        Activity twice = newPasswordScreen();
        TestSupport.type(twice, R.id.et_firstPd, "haipi#2024");
        TestSupport.type(twice, R.id.et_secondPd, "haipi#2024");
        twice.findViewById(R.id.tv_confirmPd_submit).performClick();
        Activity finish = TestSupport.follow(twice);
        assertEquals(ModifyPwdFinishActivity.class, finish.getClass());
        finish.findViewById(R.id.loginRightNow).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.next(finish).getComponent().getClassName());

        // The old password now fails: login answers null and the server's refusal is toasted.
        assertNull(TestSupport.login(user, TestSupport.PASSWORD));
        assertEquals("用户名或密码错误", TestSupport.toast());
        // The new password logs in, and since the account has no membership the next screen is
        // VipActivity.
        assertEquals(VipActivity.class.getName(), TestSupport.login(user, "haipi#2024").getComponent().getClassName());
    }

    @Test
    public void newPasswordRules() {
        Activity twice = newPasswordScreen();
        assertEquals("两次输入的密码不一致", submit(twice, "haipi#2024", "haipi#2025"));
        // Reusing the original password is refused even though both fields match.
        assertEquals("与原始密码相同，请输入不一样的密码", submit(twice, TestSupport.PASSWORD, TestSupport.PASSWORD));
        // A simple numeric password is refused with the app's password_so_easy string.
        assertEquals(twice.getString(R.string.password_so_easy), submit(twice, "12345678", "12345678"));
    }
}
