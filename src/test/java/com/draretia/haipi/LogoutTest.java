/*
 * Checks the two ways out of a session on the new main screen's 我的 tab: logging out in settings,
 * and switching the app version. mine logs in, opens NewMainActivity, stores SELECT_VERSION as new
 * and moves to the 我的 tab. assertSessionEnded keeps sending a signed userinfo request until the
 * server answers with respCode -1. It then checks that the app no longer reports a login.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.huiyan.view.NewLoginActivity;
import com.draretia.haipi.huiyan.view.NewMainActivity;
import com.draretia.haipi.huiyan.view.SelectVersionActivity;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.SPUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    /** Logs in (the session is stored for a non-member too) and opens the new main screen on its 我的 tab. */
    private Activity mine() {
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        Activity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        SPUtils.put(main, "SELECT_VERSION", "new");
        main.findViewById(R.id.wode).performClick();
        // Advancing the clock by 100 ms lets the tab's pending work run before callers click on
        // it.
        TestSupport.advance(100);
        return main;
    }

    /** The server refuses the stored token once the logout has reached it. */
    private void assertSessionEnded(Activity act) {
        TestSupport.waitFor(() -> {
            // A one-slot array lets the callbacks, which run later, hand the reply back to the
            // lambda.
            String[] reply = new String[1];
            XutilsHttpClient.getInstance(act).send(HttpRequest.HttpMethod.POST, "https://www.shop.example/mobile/member/userinfo.jspx",
                    CommonUtils.getSignRequest(Collections.singletonMap("version", "1")), new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> info) {
                            reply[0] = info.result;
                        }

                        @Override
                        public void onFailure(HttpException e, String msg) {
                            // A failure's message is kept too, so the inner wait ends either way.
                            // That message then fails the outer check unless it contains the
                            // refusal.
                            reply[0] = msg;
                        }
                    });
            // The inner wait finishes a single request. The outer wait repeats the whole request
            // until the server refuses it, since the logout reaches the server asynchronously.
            TestSupport.waitFor(() -> reply[0] != null);
            // The refusal is matched in the raw JSON text by its respCode of -1.
            return reply[0].contains("\"respCode\":\"-1\"");
        });
        assertFalse(MyApp.getInstance().getLoginStatus());
    }

    @Test
    public void logoutInSettingsOpensLoginScreen() {
        Activity settings = TestSupport.open(mine(), R.id.settings_btn);
        settings.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // advance(0) runs the tasks already due, so the login screen's intent has been started by
        // the time it is read.
        TestSupport.advance(0);
        assertEquals(NewLoginActivity.class.getName(), TestSupport.next(settings).getComponent().getClassName());
        assertSessionEnded(settings);
    }

    @Test
    public void switchVersionClearsChoiceAndOpensChooser() {
        Activity main = mine();
        main.findViewById(R.id.tv_select_version).performClick();
        assertEquals(SelectVersionActivity.class.getName(), TestSupport.next(main).getComponent().getClassName());
        // The stored version choice is reset to empty, and the chooser screen is opened.
        assertEquals("", SPUtils.get(main, "SELECT_VERSION", ""));
        assertSessionEnded(main);
    }
}
