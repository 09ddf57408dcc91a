/*
 * Runs the second step of a password change. It takes origPwd and email from the launching Intent,
 * checks the new password typed twice, and posts it as a signed request to resetSavePwd.jspx. On
 * success it opens ModifyPwdFinishActivity and closes itself, ModifyPwdActivity and, if open,
 * PCSettingsActivity. A -1 reply runs DownloadUtils.secretLogin and repeats the whole check and
 * submit when that succeeds, while -4 calls CommonUtils.logout.
 */
package com.draretia.haipi.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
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

import org.json.JSONObject;

public class ModifyPwdTwiceActivity extends BaseActivity {
    /**
     * Comes from the origPwd extra. When it is null or empty, the same-as-old check in
     * confirmCommit is skipped.
     */
    private String origPwd;
    private String email;
    @ViewInject(R.id.et_firstPd)
    private EditText et_first;
    @ViewInject(R.id.et_secondPd)
    private EditText et_second;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twice_pwd);
        ViewUtils.inject(this);
        origPwd = getIntent().getStringExtra("origPwd");
        email = getIntent().getStringExtra("email");

    }

    @OnClick({R.id.back, R.id.tv_confirmPd_submit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_confirmPd_submit:
                confirmCommit();
                break;
        }
    }

    /**
     * 校验新密码，通过后提交修改密码
     */
    private void confirmCommit() {
        // Checks run in order, and the first one that fails shows its toast and stops: empty new
        // password, empty confirmation, mismatch, equal to origPwd, then
        // CommonUtils.checkPwdDegree. For example, abc and abd stop at the mismatch, so the
        // strength check never runs.
        String newPwd = et_first.getText().toString();
        String secondPd = et_second.getText().toString();
        if (TextUtils.isEmpty(newPwd)) {
            CommonUtils.showToast(this, "请输入新密码");
        } else if (TextUtils.isEmpty(secondPd)) {
            CommonUtils.showToast(this, "请输入确认密码");
        } else if (!newPwd.equals(secondPd)) {
            CommonUtils.showToast(this, "两次输入的密码不一致");
        } else if(!TextUtils.isEmpty(origPwd) && newPwd.equals(origPwd)) {//输入的密码与原始密码比较
            CommonUtils.showToast(this, "与原始密码相同，请输入不一样的密码");
        } else if (!CommonUtils.checkPwdDegree(newPwd)) {
            CommonUtils.showToast(this, getString(R.string.password_so_easy));
        } else {//请求提交修改密码
            Map<String,String> requestMap = new HashMap<String,String>();
            requestMap.put("version","1");
            requestMap.put("origPwd",origPwd);
            requestMap.put("newPwd",newPwd);
            requestMap.put("email",email);
            // CommonUtils.getSignRequest turns the map, including version 1, into the
            // RequestParams posted below.
            RequestParams params = CommonUtils.getSignRequest(requestMap);
            String url = "https://www.shop.example/mobile/member/resetSavePwd.jspx";
            HttpUtils httpUtils =XutilsHttpClient.getInstance(this);
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    CommonUtils.showToast(activity,checkNetword);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        String respCode = jsonObject.getString("respCode");
                        String respMsg = jsonObject.getString("respMsg");
                        // respCode and respMsg are both read with getString. A body missing either
                        // key throws JSONException and ends in the catch's toast instead of
                        // reaching any branch.
                        if ("1".equals(respCode)) {
                            //跳转到修改密码成功页面
                            Intent intent = new Intent(activity,ModifyPwdFinishActivity.class);
                            startActivity(intent);
                            // Finishing the earlier password screens keeps Back on the finish
                            // screen from returning to them. ModifyPwdActivity.activity must be
                            // non-null here, while PCSettingsActivity.activity is checked first.
                            ModifyPwdActivity.activity.finish();
                            if (PCSettingsActivity.activity != null) {
                                PCSettingsActivity.activity.finish();
                            }
                            finish();
                        } else if ("-1".equals(respCode)) {
                            // When secretLogin reports success, confirmCommit reads both fields
                            // again and reruns every check before posting. Any other status means
                            // no retry.
                            DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                                @Override
                                public void secretSuccess(String loginStatus) {
                                    if ("success".equals(loginStatus)) {
                                        confirmCommit();
                                    }
                                }
                            });
                        } else if ("-4".equals(respCode)) {
                            CommonUtils.logout(activity);
                        } else {
                            CommonUtils.showToast(activity,respMsg);
                        }
                    } catch (Exception e) {
                        // Catches JSON parse failures and anything thrown in the success branches,
                        // and shows the same checkNetword message used for network failures.
                        CommonUtils.showToast(activity,checkNetword);
                    }
                }
            });
        }
    }
}
