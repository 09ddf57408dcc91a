/*
 * First step of changing the password: getCode asks for a code sent to the account's phone, then
 * checkPwd sends the old password with that code and, on "1", opens ModifyPwdTwiceActivity with
 * the old password and the returned email. Both requests go through XutilsHttpClient with the same
 * handling of the other codes: "-1" runs DownloadUtils.secretLogin and repeats the call when it
 * reports "success", "-4" logs out, any other code shows respMsg.
 */
package com.draretia.haipi.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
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

/**
 * 修改密码第一步：校验原密码和发到本机手机号的验证码
 */
public class ModifyPwdActivity extends BaseActivity {

    /**
     * Static and public, so the anonymous callbacks and other classes can reach this screen; each
     * onCreate replaces it with the newest instance.
     */
    public static Activity activity;

    @ViewInject(R.id.et_origPwd)
    private EditText et_origPwd;
    @ViewInject(R.id.et_code)
    private EditText et_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        ViewUtils.inject(this);
        // Set here, before any click can fire, so getCode and checkPwd have an activity for the
        // HTTP client, toasts and intents.
        activity = this;
    }

    @OnClick({R.id.back, R.id.tv_getCode, R.id.tv_next})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_getCode:
                getCode();
                break;
            case R.id.tv_next:
                checkPwd();
                break;
        }
    }

    /**
     * 获取验证码，发到账号绑定的手机号
     */
    private void getCode() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        String url = "https://www.shop.example/mobile/member/get_old_phone_randcode.jspx";
        // Only "version" is sent; no phone number is given from this screen.
        XutilsHttpClient.getInstance(activity).send(HttpRequest.HttpMethod.POST, url, CommonUtils.getSignRequest(map), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<String> data = ResponseData.fromJson(responseInfo.result, String.class);
                    // getCode has no branch for "1": a success falls through to the last branch
                    // and simply shows respMsg.
                    if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    getCode();
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(activity, checkNetword);
                }
            }
        });
    }

    /**
     * 校验原密码和验证码，通过后进入设置新密码页面；返回的数据为用户邮箱
     */
    private void checkPwd() {
        // Final because the success callback puts it into the next screen's intent.
        final String origPwd = et_origPwd.getText().toString();
        String code = et_code.getText().toString();
        // Checks run in order, so with both fields empty only 请输入原密码 is shown and nothing is sent.
        if (TextUtils.isEmpty(origPwd)) {
            CommonUtils.showToast(activity, "请输入原密码");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            CommonUtils.showToast(activity, "请输入验证码");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("origPwd", origPwd);
        map.put("randCode", code);
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/mobile/member/resetCheckPwd.jspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(activity);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<String> data = ResponseData.fromJson(responseInfo.result, String.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        Intent intent = new Intent(activity, ModifyPwdTwiceActivity.class);
                        intent.putExtra("origPwd", origPwd);
                        // The result is a String because the response was parsed with
                        // String.class; it is handed on as "email".
                        intent.putExtra("email", data.getDataResult());
                        startActivity(intent);
                    } else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    // Unlike a stored map, checkPwd reads the fields again on
                                    // retry, so any edit made meanwhile is sent and the empty
                                    // checks run again.
                                    checkPwd();
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                    // Catches any exception while handling the response, including a body that is
                    // not valid JSON, and treats it like a network failure.
                    CommonUtils.showToast(activity, checkNetword);
                }
            }
        });
    }
}
