/*
 * Shows the detail of one push message whose id comes from the launching intent. onCreate and
 * onNewIntent both read the id and jumpMain extras and call getPushDetail, which posts a signed
 * request; a success reply is stored in entity, and setFragment places a PushMessageFragment in
 * fl_content. Other reply codes follow the same scheme as the main screen: "-1" re-logs in through
 * DownloadUtils.secretLogin and retries, "-4" logs out, anything else toasts the server message.
 * jumpMain decides whether leaving opens MainActivity or just finishes.
 */
package com.draretia.haipi;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.PushEntity;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.fragment.PushMessageFragment;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

public class PushDetailActivity extends BaseActivity {
    /**
     * Message id sent with the detail request; refreshed on every new intent.
     */
    private String id;
    /**
     * Last successfully fetched message; setFragment does nothing while it is null.
     */
    private PushEntity entity;
    /**
     * 是否跳转到主页面
     */
    private boolean jumpMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_delivery_noti);
        ViewUtils.inject(this);
        // jumpMain is read from the launching intent here and again in onNewIntent.
        id = getIntent().getStringExtra("id");
        jumpMain = getIntent().getBooleanExtra("jumpMain", false);
        getPushDetail();
    }

    @OnClick({R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // With jumpMain set, the back control starts MainActivity without calling finish
                // here; otherwise it only finishes this activity.
                if (jumpMain) {
                    startActivity(new Intent(PushDetailActivity.this, MainActivity.class));
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Re-reading both extras lets a reused instance show the newly delivered message rather
        // than the one it was first opened with.
        id = getIntent().getStringExtra("id");
        jumpMain = getIntent().getBooleanExtra("jumpMain", false);
        getPushDetail();
    }

    private void getPushDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("version", "1");
        // Besides version, the id is the only parameter, so it alone selects which message is
        // fetched.
        params.put("id", id);
        RequestParams pa = CommonUtils.getSignRequest(params);
        String str = "https://www.wholesale-app.example/mobile/member/message_detail.jspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, str, pa, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResponseData<PushEntity> result = ResponseData.fromJson(responseInfo.result, PushEntity.class);
                // Only code "1" replaces entity and rebuilds the fragment; on other codes any
                // previously shown content stays.
                if ("1".equals(result.getRespCode())) {
                    entity = result.getDataResult();
                    setFragment();
                } else if ("-1".equals(result.getRespCode())) {
                    DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                        @Override
                        public void secretSuccess(String flag) {
                            if ("success".equals(flag)) {
                                // Retries with the current id once secretLogin reports "success";
                                // other flags end the retry without a message.
                                getPushDetail();
                            }
                        }
                    });
                } else if ("-4".equals(result.getRespCode())) {
                    CommonUtils.logout(activity);
                } else {
                    CommonUtils.showToast(activity, result.getRespMsg());
                }
            }
        });
    }

    private void setFragment() {
        if (entity != null) {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            // The branches split on message type: 6, the group 1, 5, 7, 8, 9, 11, 12, 13, and 14;
            // each shows the message in the content area. Other types show nothing.
            if (entity.getMessageType() == 6) {
                trans.replace(R.id.fl_content, PushMessageFragment.newInstance(entity));
            } else if (entity.getMessageType() == 5
                    || entity.getMessageType() == 9
                    || entity.getMessageType() == 7
                    || entity.getMessageType() == 8
                    || entity.getMessageType() == 1
                    || entity.getMessageType() == 11
                    || entity.getMessageType() == 12
                    || entity.getMessageType() == 13) {
                trans.replace(R.id.fl_content, PushMessageFragment.newInstance(entity));
            } else if (entity.getMessageType() == 14) {
                trans.replace(R.id.fl_content, PushMessageFragment.newInstance(entity));
            }
            // The commit runs even when no branch matched, leaving fl_content as it was.
            trans.commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While jumpMain is set, the Back key opens MainActivity and is consumed.
        if (jumpMain && keyCode == KeyEvent.KEYCODE_BACK) {
            // Because the super call is skipped on this path, the default Back handling never
            // runs, so this activity is not finished by it.
            startActivity(new Intent(PushDetailActivity.this, MainActivity.class));
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

}
