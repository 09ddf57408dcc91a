/*
 * Covers the password-reset screen reached from 忘记密码 on the login screen and the forced password
 * change after login. open types the mobile on the reset screen and fill types code, new password
 * and confirmation and then taps finish, so a test calls open, requests a code and then calls
 * fill. A successful reset finishes the screen, after which only the new password logs in. The
 * forced change takes no typed mobile, and the code for the account's own mobile is accepted.
 * Differing passwords and the code "000000" are refused.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import com.draretia.haipi.huiyan.adapter.NewLoginHelper;
import com.draretia.haipi.huiyan.view.NewLoginActivity;
import com.draretia.haipi.mine.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetriPwdTest {
    private Activity open(String mobile) {
        Activity act = TestSupport.open(Robolectric.buildActivity(NewLoginActivity.class).setup().get(), R.id.tv_forgetPwd);
        TestSupport.type(act, R.id.et_phone, mobile);
        return act;
    }

    private void fill(Activity act, String code, String pwd, String confirm) {
        TestSupport.type(act, R.id.et_code, code);
        TestSupport.type(act, R.id.et_pwd, pwd);
        TestSupport.type(act, R.id.et_confirmPwd, confirm);
        act.findViewById(R.id.tv_finish).performClick();
    }

    @Test
    public void resetBySmsCodeThenOnlyNewPasswordLogsIn() {
        String mobile = TestSupport.newMobile();
        TestSupport.register(mobile, "r" + mobile, "abc12345");
        Activity act = open(mobile);
        act.findViewById(R.id.tv_getcode).performClick();
        // Both the toast and the countdown text ending in "秒" are awaited, so the code request has
        // completed before smsCode reads the code sent.
        TestSupport.waitFor(() -> "验证码已发送".equals(TestSupport.toast())
                && ((TextView) act.findViewById(R.id.tv_getcode)).getText().toString().endsWith("秒"));
        fill(act, TestSupport.smsCode(mobile), "xyz98765", "xyz98765");
        TestSupport.waitFor(act::isFinishing);
        assertEquals("密码修改成功", TestSupport.toast());
        // With the old password login answers null and shows the wrong-credentials toast.
        assertNull(TestSupport.login("r" + mobile, "abc12345"));
        assertEquals("用户名或密码错误", TestSupport.toast());
        assertEquals(VipActivity.class.getName(),
                TestSupport.login("r" + mobile, "xyz98765").getComponent().getClassName());
    }

    @Test
    public void forcedChangeUsesTheAccountsMobile() {
        String mobile = TestSupport.newMobile();
        TestSupport.register(mobile, "f" + mobile, "abc12345");
        TestSupport.login("f" + mobile, "abc12345");
        Activity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        // With these arguments the login screen is expected to start the forced-change screen,
        // which follow opens.
        NewLoginHelper.getUserInfo(login, 1, "N");
        // No mobile is typed here: the code request uses the logged-in account's mobile, which is
        // why the code read for that mobile is accepted.
        Activity act = TestSupport.follow(login);
        act.findViewById(R.id.tv_getcode).performClick();
        TestSupport.waitFor(() -> "验证码已发送".equals(TestSupport.toast()));
        fill(act, TestSupport.smsCode(mobile), "xyz98765", "xyz98765");
        TestSupport.waitFor(act::isFinishing);
        assertEquals("密码修改成功", TestSupport.toast());
        // After the forced change the screen sends the user back to the login screen.
        assertEquals(NewLoginActivity.class.getName(), TestSupport.next(act).getComponent().getClassName());
    }

    @Test
    public void differentPasswordsAndBadCodeAreRefused() {
        Activity act = open(TestSupport.MOBILE);
        fill(act, "000000", "xyz98765", "xyz987650");
        // The mismatch is refused at once, before any code is checked.
        assertEquals("两次输入的密码不一致", TestSupport.toast());
        fill(act, "000000", "xyz98765", "xyz98765");
        TestSupport.waitFor(() -> "验证码错误".equals(TestSupport.toast()));
    }
}
