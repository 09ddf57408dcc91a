/*
 * Registers a newly generated mobile through the SMS-code form, expects a success toast and a move
 * to the login screen, then logs in with the username built from that mobile and expects the
 * membership screen. The second test fills the register form by hand, first with passwords that
 * differ, then with matching ones and a code of "000000", and expects each to be refused.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.draretia.haipi.huiyan.view.NewLoginActivity;
import com.draretia.haipi.mine.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Test
    public void registerBySmsCodeThenLogIn() {
        String mobile = TestSupport.newMobile();
        Intent next = TestSupport.register(mobile, "u" + mobile, "abc12345");
        assertEquals("注册成功", TestSupport.toast());
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        // The registration toast is cleared so the toast read later can only come from the login.
        ShadowToast.reset();
        assertEquals(VipActivity.class.getName(),
                TestSupport.login("u" + mobile, "abc12345").getComponent().getClassName());
    }

    @Test
    public void differentPasswordsAndBadCodeAreRefused() {
        // The register form is reached from the login screen's register button.
        Activity reg = TestSupport.open(Robolectric.buildActivity(NewLoginActivity.class).setup().get(), R.id.btn_register);
        TestSupport.type(reg, R.id.et_phone, TestSupport.newMobile());
        TestSupport.type(reg, R.id.et_identifyCode, "000000");
        TestSupport.type(reg, R.id.et_username, "bad" + TestSupport.newMobile());
        TestSupport.type(reg, R.id.et_pwd, "abc12345");
        TestSupport.type(reg, R.id.et_confirmPwd, "abc123456");
        reg.findViewById(R.id.btn_register).performClick();
        // The mismatch toast is asserted at once, while the code error is waited for, since it
        // only arrives once the request has been answered.
        assertEquals("密码输入不一致，请重新输入", TestSupport.toast());
        TestSupport.type(reg, R.id.et_confirmPwd, "abc12345");
        reg.findViewById(R.id.btn_register).performClick();
        TestSupport.waitFor(() -> "验证码错误".equals(TestSupport.toast()));
    }
}
