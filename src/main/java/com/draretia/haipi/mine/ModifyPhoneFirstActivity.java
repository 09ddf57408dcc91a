/*
 * Changes the account phone in two steps on one screen: the user requests and submits a code for
 * the current phone, which hides ll_oldPhone and shows ll_newPhone, then requests a code for the
 * new number and submits number and code. Each click builds a fresh parameter map and passes it,
 * with an endpoint under HOST and the clicked view id, to send, which posts it and reacts to the
 * response code. The view id tells send which screen change to make on success.
 */
package com.draretia.haipi.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改手机号：先用原手机验证码验证，再绑定新手机
 */
public class ModifyPhoneFirstActivity extends BaseActivity {

    private static final String HOST = "https://www.shop.example";

    @ViewInject(R.id.ll_oldPhone)
    private LinearLayout ll_oldPhone;// 验证原手机
    @ViewInject(R.id.et_oldCode)
    private EditText et_oldCode;
    @ViewInject(R.id.ll_newPhone)
    private LinearLayout ll_newPhone;// 绑定新手机
    @ViewInject(R.id.et_newPhone)
    private EditText et_newPhone;
    @ViewInject(R.id.et_newCode)
    private EditText et_newCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone_first);
        ViewUtils.inject(this);
    }

    @OnClick({R.id.back, R.id.tv_getOldCode, R.id.tv_next, R.id.tv_getNewCode, R.id.tv_finish})
    public void onClick(View v) {
        // A new map per click keeps a field put for one step out of the next request; "version"
        // goes with each of them.
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        // Read before the switch because two branches check it; the other branches ignore it.
        String newPhone = et_newPhone.getText().toString();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_getOldCode:// 获取原手机验证码
                send(HOST + "/mobile/member/get_old_phone_randcode.jspx", map, v.getId());
                break;
            case R.id.tv_next:// 验证原手机验证码
                if (TextUtils.isEmpty(et_oldCode.getText().toString())) {
                    CommonUtils.showToast(activity, "请输入验证码");
                    break;
                }
                map.put("randCode", et_oldCode.getText().toString());
                send(HOST + "/mobile/member/proof_old_phone_randcode.jspx", map, v.getId());
                break;
            case R.id.tv_getNewCode:// 获取新手机验证码
                // Only the length is checked here, so a 10-character entry is stopped locally
                // while any 11-character one is sent to the server.
                if (newPhone.length() != 11) {
                    CommonUtils.showToast(activity, "请输入11位手机号码");
                    break;
                }
                map.put("mobile", newPhone);
                send(HOST + "/mobile/member/get_new_phone_randcode.jspx", map, v.getId());
                break;
            case R.id.tv_finish:// 更改手机号
                // The same length rule is checked again, since the number field can be edited
                // after the code was requested.
                if (newPhone.length() != 11) {
                    CommonUtils.showToast(activity, "请输入11位手机号码");
                    break;
                }
                if (TextUtils.isEmpty(et_newCode.getText().toString())) {
                    CommonUtils.showToast(activity, "请输入验证码");
                    break;
                }
                map.put("mobile", newPhone);
                map.put("randCode", et_newCode.getText().toString());
                send(HOST + "/mobile/member/modify_phone.jspx", map, v.getId());
                break;
        }
    }

    /**
     * Posts the map as params from CommonUtils.getSignRequest; step is the view id that started
     * the request. On "1" the server message is shown, and only tv_next and tv_finish change the
     * screen; "-1" runs DownloadUtils.secretLogin and, when it reports "success", repeats the same
     * request; "-4" logs the user out; any other code shows respMsg. A network failure or a
     * response that throws while handled shows checkNetword.
     */
    private void send(final String url, final Map<String, String> map, final int step) {
        HttpUtils httpUtils = XutilsHttpClient.getInstance(activity);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, CommonUtils.getSignRequest(map), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Parsed with a String result type; this screen reads only respCode and
                    // respMsg, never the result.
                    ResponseData<String> data = ResponseData.fromJson(responseInfo.result, String.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        CommonUtils.showToast(activity, data.getRespMsg());
                        if (step == R.id.tv_next) {
                            ll_oldPhone.setVisibility(View.GONE);
                            ll_newPhone.setVisibility(View.VISIBLE);
                        } else if (step == R.id.tv_finish) {
                            finish();
                        }
                    } else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    // The retry reuses the captured map, so it sends the values
                                    // read at click time, not the fields' current text.
                                    send(url, map, step);
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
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
}
