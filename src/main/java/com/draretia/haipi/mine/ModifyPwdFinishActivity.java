/*
 * Shows the screen that ends a password change, and ends the session when the user taps
 * loginRightNow or presses Back. It sends a logout request, wipes the stored login data and opens
 * LoginActivity.
 */
package com.draretia.haipi.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.draretia.haipi.LoginActivity;
import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.util.SPUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ModifyPwdFinishActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd_finish);
        ViewUtils.inject(this);
    }

    @OnClick({R.id.loginRightNow})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginRightNow:
                logout();
                break;
        }
    }

    /**
     * The finally block runs whether or not send throws. So credentials are cleared, this screen
     * is closed and LoginActivity is opened even when the logout request cannot be sent. No
     * callback is passed, so the response is never looked at.
     */
    private void logout() {
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        String url = "https://www.shop.example/mobile/member/logout.jspx";
        try {
            httpUtils.send(HttpRequest.HttpMethod.GET, url, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            clearData();
            finish();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    private void clearData() {
        // Drops the shared client held in XutilsHttpClient, the saved login flag and password, and
        // the push_msg and grcBank_account entries, so these session values are gone before
        // LoginActivity opens.
        XutilsHttpClient.client = null;
        SharedPreferences.Editor edit = MyApp.editor;
        edit.putBoolean("login_status", false);
        edit.putString("password", "");
        // commit writes synchronously, so the cleared values are stored before this activity
        // finishes.
        edit.commit();
        SPUtils.remove(this, "push_msg");
        SPUtils.remove(this, "grcBank_account");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event (repeat count 0) is handled, and it takes the same logout path
        // as the button. Returning true stops the default Back handling from just closing this
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            logout();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
