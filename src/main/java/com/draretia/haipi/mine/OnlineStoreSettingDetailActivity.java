/*
 * Edits an existing online store entry: the store object comes in the launching intent's
 * "authList" extra, and its account and store names prefill the two text fields. On save, both
 * fields and the store object are checked, and then a signed POST carries the store id and the new
 * names. The reply code decides what happens next: "1" closes the screen and shows the server
 * message, "-1" runs a silent login and repeats the whole save on success, "-4" logs the user out,
 * and any other code shows the server message. The spinner holds one fixed platform entry, and the
 * triangle view opens it as well as the spinner itself.
 */
package com.draretia.haipi.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.AuthList;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑网店页面
 *
 */
public class OnlineStoreSettingDetailActivity extends BaseActivity {

    // 布局控件
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.spinner)
    private Spinner spinner;
    @ViewInject(R.id.et_accountName)
    private EditText et_accountName;
    @ViewInject(R.id.et_storeName)
    private EditText et_storeName;

    private CommonAdapter<String> adapter;
    private List<String> list;// spinner数据
    /**
     * Set only from the intent extra; when it is null, the fields stay empty and saveStore refuses
     * to send.
     */
    private AuthList authList;// 网店类

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_online_store);

        ViewUtils.inject(this);

        tv_title.setText("编辑网店");

        // getSerializableExtra returns null when the launching intent carries no "authList" extra,
        // so the null check below is needed before reading names.
        authList = (AuthList) getIntent().getSerializableExtra("authList");
        if (authList != null) {
            et_accountName.setText(authList.getResourceOwner());
            et_storeName.setText(authList.getCompanyName());
        }

        // spinner初始化数据
        list = new ArrayList<String>();
        // The spinner list holds exactly one entry.
        list.add("阿里巴巴");

        // Each string is bound into text_item1 of the spinner_item1 row layout.
        adapter = new CommonAdapter<String>(this, list, R.layout.spinner_item1) {

            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.text_item1, item);
            }

        };

        spinner.setAdapter(adapter);
    }

    @OnClick({R.id.back, R.id.tv_sanjiao, R.id.btn_save})
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_sanjiao:
                // performClick opens the spinner's dropdown, so tapping the triangle behaves like
                // tapping the spinner.
                spinner.performClick();
                break;
            case R.id.btn_save:
                saveStore();
                break;
            default:
                break;
        }
    }

    /**
     * 保存网店
     */
    private void saveStore() {

        String accountName = et_accountName.getText().toString();
        String storeName = et_storeName.getText().toString();

        // TextUtils.isEmpty only rejects an empty string; the text is not trimmed, so a name of
        // only spaces passes.
        if (TextUtils.isEmpty(accountName)) {

            CommonUtils.showMyToast(activity, "请输入账户名");
            return;
        }

        if (TextUtils.isEmpty(storeName)) {

            CommonUtils.showMyToast(activity, "请输入店铺名称");
            return;
        }

        // The checks run in order (account name, store name, store object), and only the first
        // failing one shows its toast.
        if (authList == null) {

            CommonUtils.showMyToast(activity, "网店信息有误");
            return;
        }

        // The four request fields (version, id, owner, shopName) are handed to
        // CommonUtils.getSignRequest, which builds the RequestParams that are sent.
        Map<String, String> maps = new HashMap<String, String>();

        maps.put("version", "1");
        maps.put("id", authList.getId());
        maps.put("owner", accountName);
        maps.put("shopName", storeName);

        RequestParams params = CommonUtils.getSignRequest(maps);

        String url = "https://www.shop-api.example/sale/eshop/editEshop.sjspx";

        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String arg1) {

                        CommonUtils.showToast(activity, checkNetword);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {

                        // A reply that cannot be parsed lands in the catch below and shows the
                        // same network message as a transport failure.
                        try {

                            ResponseData<String> rd = ResponseData
                                    .fromJson(response.result, String.class);

                            String code = rd.getRespCode();

                            if ("1".equals(code)) {
                                // The screen is finished first, and then the server's success
                                // message is shown.
                                finish();
                                CommonUtils.showMyToast(activity,
                                        rd.getRespMsg());

                            } else if ("-1".equals(code)) {
                                // 需要重新登录，调用静默登录方法
                                DownloadUtils
                                        .secretLogin(
                                                activity,
                                                new DownloadUtils.OnSecretSuccess() {

                                                    @Override
                                                    public void secretSuccess(
                                                            String status) {

                                                        if ("success"
                                                                .equals(status)) {// 静默登录成功

                                                            // The retry re-reads both fields and sends again;
                                                            // each further "-1" reply starts another silent
                                                            // login.
                                                            saveStore();
                                                        }
                                                    }
                                                });
                            } else if ("-4".equals(code)) {
                                // 用户被踢下线，退出登录并转到登录界面
                                CommonUtils.logout(activity);

                            } else {

                                CommonUtils.showMyToast(activity,
                                        rd.getRespMsg());
                            }

                        } catch (Exception e) {

                            CommonUtils.showToast(activity, checkNetword);
                        }

                    }
                });

    }
}
