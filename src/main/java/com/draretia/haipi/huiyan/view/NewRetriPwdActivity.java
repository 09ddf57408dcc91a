/*
 * Lets a user reset a forgotten password, or forces a password change when started with the
 * "mustChangePwd" extra. The user taps "get code" to have a verification SMS sent, which starts a
 * 120-second countdown run by a background thread that posts to the handler. The user then fills
 * in the code and the new password twice and taps finish, which posts the signed reset request. On
 * success in forced mode the screen also logs out locally and opens NewLoginActivity. Both buttons
 * disable themselves while a request or countdown is pending and re-enable on failure.
 */
package com.draretia.haipi.huiyan.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.SPUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

// 重置密码
public class NewRetriPwdActivity extends BaseActivity {
    @ViewInject(R.id.tv_getcode)
    private TextView tv_getcode;// 获取验证码
    @ViewInject(R.id.et_phone)
    private EditText et_phone;// 手机号
    @ViewInject(R.id.et_code)
    private EditText et_code;// 输入验证码
    @ViewInject(R.id.tv_finish)
    private TextView tv_finish;// 完成
    @ViewInject(R.id.et_pwd)
    private EditText et_pwd;// 输入密码
    @ViewInject(R.id.et_confirmPwd)
    private EditText et_confirmPwd;// 确认密码

    /**
     * 是否必须修改密码
     */
    private boolean mustChangePwd;
    /**
     * 返回键
     */
    private boolean isExit;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // -1 is the end sentinel: it re-enables the button and restores its white text, label
            // and green background.
            if (msg.what == -1) {
                tv_getcode.setEnabled(true);
                tv_getcode.setTextColor(Color.WHITE);
                tv_getcode.setText("获取验证码");
                tv_getcode
                        .setBackgroundResource(R.drawable.bg_cancel_get_code_green);
            } else {
                // Any other value is shown as "N秒", for example 57 shows "57秒".
                tv_getcode.setText(msg.what + "秒");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_retrieve_pwd);
        // Fills the @ViewInject fields and binds @OnClick, so it must run after setContentView and
        // before any field is used below.
        ViewUtils.inject(this);
        // Defaults to false when the extra is absent, as with open(). When true, the phone field
        // shows the account's mobile and is locked, the hint is shown and the back arrow is hidden.
        mustChangePwd = getIntent().getBooleanExtra("mustChangePwd", false);
        if (mustChangePwd) {
            et_phone.setText(getIntent().getStringExtra("mobile"));
            et_phone.setEnabled(false);
            findViewById(R.id.tv_hint).setVisibility(View.VISIBLE);
            findViewById(R.id.back).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (mustChangePwd && keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                CommonUtils.showToast(this, "再按一次退出");
                isExit = true;
                // A one-shot Timer clears isExit after 3000 ms on its own thread.
                Timer t = new Timer();
                t.schedule(new TimerTask() {
                    public void run() {
                        isExit = false;
                    }
                }, 3000);
            }
        } else {
            // Outside forced mode, or for other keys, the default handling applies.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @OnClick({R.id.tv_getcode, R.id.tv_finish, R.id.back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 返回
                finish();
                break;
            case R.id.tv_finish:// 完成
                // Disabled at once so repeated taps can't send duplicate requests; every early
                // break below re-enables it first.
                tv_finish.setEnabled(false);
                String mobile = null;
                // In forced mode the phone field is locked, so the number is read from the same
                // intent extra that filled it.
                if (!mustChangePwd) {
                    mobile = et_phone.getText().toString();
                } else {
                    mobile = getIntent().getStringExtra("mobile");
                }
                String code = et_code.getText().toString();
                String pwd = et_pwd.getText().toString();
                String conPwd = et_confirmPwd.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    tv_finish.setEnabled(true);
                    CommonUtils.showToast(NewRetriPwdActivity.this, "请输入手机号码");
                    break;
                }
                if (TextUtils.isEmpty(code)) {
                    tv_finish.setEnabled(true);
                    CommonUtils.showToast(NewRetriPwdActivity.this, "请输入验证码");
                    break;
                }
                if (TextUtils.isEmpty(pwd)) {
                    tv_finish.setEnabled(true);
                    CommonUtils.showToast(NewRetriPwdActivity.this, "请输入新密码");
                    break;
                }
                if (TextUtils.isEmpty(conPwd)) {
                    tv_finish.setEnabled(true);
                    CommonUtils.showToast(NewRetriPwdActivity.this, "请输入确认密码");
                    break;
                }
                // Checked only after both fields are known to be non-empty, so equals sees two
                // real entries.
                if (!pwd.equals(conPwd)) {
                    tv_finish.setEnabled(true);
                    CommonUtils.showToast(NewRetriPwdActivity.this, "两次输入的密码不一致");
                    break;
                }
                // Passwords that CommonUtils.checkPwdDegree rejects are refused here, before any
                // request is sent.
                if (!CommonUtils.checkPwdDegree(pwd)) {
                    tv_finish.setEnabled(true);
                    CommonUtils.showToast(NewRetriPwdActivity.this, "您的密码过于简单，请重新输入！");
                    break;
                }
                Map<String, String> map = new HashMap<>();
                map.put("version", "1");
                map.put("randCode", code);// 验证码
                map.put("password", pwd);// 密码
                map.put("mobile", mobile);// 手机
                // The version, code, password and mobile map is turned into signed request
                // parameters by CommonUtils.getSignRequest.
                RequestParams params = CommonUtils.getSignRequest(map);
                String url = "https://www.shop.example/mobile/member/forgotPassword.jhtml";
                HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
                httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException error,
                                    String msg) {
                                // A network failure re-enables finish so the user can retry.
                                CommonUtils.showToast(activity, "修改密码失败");
                                tv_finish.setEnabled(true);
                            }

                            @Override
                            public void onSuccess(
                                    ResponseInfo<String> arg0) {
                                try {
                                    JSONObject obj = new JSONObject(arg0.result);
                                    String respCode = obj
                                            .getString("respCode");
                                    String respMsg = obj.getString("respMsg");
                                    CommonUtils.showToast(activity, respMsg);
                                    // The server's respMsg is shown for every parsed reply; "1"
                                    // means the reset succeeded.
                                    if ("1".equals(respCode)) {
                                        if (mustChangePwd) {
                                            // In forced mode the old session is dropped and the
                                            // login screen opened before this screen finishes.
                                            logout();
                                            startActivity(new Intent(
                                                    activity,
                                                    NewLoginActivity.class));
                                        }
                                        finish();
                                    } else if ("-4".equals(respCode)) {
                                        // "-4" hands off to CommonUtils.logout, and finish stays
                                        // disabled.
                                        CommonUtils.logout(activity);
                                    } else {
                                        // Any other code leaves the form as it is and lets the
                                        // user submit again.
                                        tv_finish.setEnabled(true);
                                    }
                                } catch (Exception e) {
                                    CommonUtils.showToast(activity, "修改密码失败");
                                    tv_finish.setEnabled(true);
                                }
                            }
                        });
                break;
            case R.id.tv_getcode:// 重新获取验证码
                // Disabled while the code request is pending; it stays disabled on success until
                // the countdown ends.
                tv_getcode.setEnabled(false);
                String phoneNumber = null;
                if (!mustChangePwd) {
                    phoneNumber = et_phone.getText().toString();
                } else {
                    phoneNumber = getIntent().getStringExtra("mobile");
                }
                if (TextUtils.isEmpty(phoneNumber)) {
                    tv_getcode.setEnabled(true);
                    CommonUtils.showToast(NewRetriPwdActivity.this,
                            "请输入电话号码");
                    break;
                }
                // Only the length is checked; a 10-character entry, for example, is refused here.
                if (phoneNumber.length() != 11) {
                    tv_getcode.setEnabled(true);
                    CommonUtils.showToast(NewRetriPwdActivity.this,
                            "请输入11位手机号码");
                    break;
                }
                Map<String, String> map2 = new HashMap<>();
                map2.put("version", "1");
                map2.put("mobile", phoneNumber);// 手机
                RequestParams params2 = CommonUtils.getSignRequest(map2);
                String url2 = "https://www.shop.example/common/sms/sendForgetPwdMsg.jhtml";
                HttpUtils codeHttpUtils = XutilsHttpClient.getInstance(this);
                codeHttpUtils.send(HttpRequest.HttpMethod.POST, url2, params2,
                        new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException arg0,
                                    String arg1) {
                                CommonUtils.showToast(activity, "获取验证码失败");
                                tv_getcode.setEnabled(true);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> arg0) {
                                try {
                                    JSONObject jb = new JSONObject(arg0.result);
                                    String respCode = jb.getString("respCode");
                                    String msg = jb.getString("respMsg");
                                    CommonUtils.showToast(activity, msg);
                                    if ("1".equals(respCode)) {
                                        // Starts the 120-second countdown only when the server
                                        // confirms with "1".
                                        afterSuccess();
                                    } else if ("-4".equals(respCode)) {
                                        // "-4" hands off to CommonUtils.logout, and the button
                                        // stays disabled.
                                        CommonUtils.logout(activity);
                                    } else {
                                        tv_getcode.setEnabled(true);
                                    }
                                } catch (Exception e) {
                                    CommonUtils.showToast(activity, "获取验证码失败");
                                    tv_getcode.setEnabled(true);
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * 登出
     */
    private void logout() {
        // The client is fetched before clearData drops the shared reference, so the logout GET
        // goes out through the current client.
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        try {
            String url = "https://www.shop.example/mobile/member/logout.jspx";
            // Sent without a callback, so the server's reply is ignored.
            httpUtils.send(HttpRequest.HttpMethod.GET, url, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not send throws, so local login state is always cleared.
            clearData();
        }
    }

    private void clearData() {
        // Drops the shared client reference held in XutilsHttpClient.client.
        XutilsHttpClient.client = null;
        SharedPreferences.Editor editor = MyApp.editor;
        editor.putBoolean("login_status", false);// 登录状态
        editor.putString("password", "");// 清空密码
        // commit writes synchronously, so the logged-out flag and the overwritten password are
        // saved before the login screen starts.
        editor.commit();
        SPUtils.remove(this, "push_msg");
        SPUtils.remove(this, "grcBank_account");
    }

    /**
     * 验证码发送成功后
     */
    private void afterSuccess() {
        // The countdown starts only while the label still reads "获取验证码", so a second success
        // during a running countdown doesn't start another thread.
        String text = (String) tv_getcode.getText();
        if ("获取验证码".equals(text)) {
            tv_getcode.setEnabled(false);
            tv_getcode.setTextColor(Color.parseColor("#8F8F8F"));
            tv_getcode
                    .setBackgroundResource(R.drawable.bg_cancel_get_code_grey);
            // The countdown sleeps off the main thread and updates the UI only through the
            // handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sends 120, 119, … 1, one per second; after the second for 1 has passed, -1
                    // is sent, so the button unlocks about 120 seconds after the start.
                    for (int i = 120; i > 0; i--) {
                        handler.sendEmptyMessage(i);
                        try {
                            Thread.currentThread().sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (i == 1) {
                            handler.sendEmptyMessage(-1);
                        }
                    }
                }
            }).start();
        }
    }

    public static void open(Activity activity) {
        // Starts the screen with no extras, so mustChangePwd is false and the phone field stays
        // editable.
        Intent intent = new Intent(activity, NewRetriPwdActivity.class);
        activity.startActivity(intent);
    }
}
