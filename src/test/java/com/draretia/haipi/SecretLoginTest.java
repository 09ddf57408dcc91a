package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.mine.HaipiXufeiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A signed call answered "-1" (stale token) logs in again silently and is repeated. */
@RunWith(RobolectricTestRunner.class)
public class SecretLoginTest {
    /** The membership screen after a login whose token has since gone stale; the stored password as given. */
    private static Activity staleVip(String password) {
        Activity vip = TestSupport.start(TestSupport.login(TestSupport.USER, TestSupport.PASSWORD));
        MyApp.editor.putString("password", password).commit();
        MyApp.getInstance().setLoginToken("stale");
        vip.findViewById(R.id.btn_buy).performClick();
        return vip;
    }

    @Test
    public void staleTokenReloginRepeatsCall() {
        Activity vip = staleVip(TestSupport.PASSWORD);
        assertEquals(HaipiXufeiActivity.class, TestSupport.follow(vip).getClass());
        assertNotEquals("stale", MyApp.getInstance().getLoginToken());
    }

    @Test
    public void failedReloginEndsSession() {
        Activity vip = staleVip("changed");
        TestSupport.waitFor(() -> !MyApp.getInstance().getLoginStatus());
        assertEquals("", MyApp.sp.getString("password", null));
        assertNull(TestSupport.next(vip));
    }
}
