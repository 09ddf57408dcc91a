/*
 * Shows the QR image for one order. onCreate posts the "ALIORDERID" extra as a signed request.
 * When the response code is "1" and a non-empty qr comes back, the image is rendered with
 * create2DCode. Code "-1" runs a secret login and repeats the query, and "-4" logs out. Any other
 * code shows the server message. What the finish button does depends on the "FROM" extra, and open
 * is the launcher that sets both extras.
 */
package com.draretia.haipi.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.draretia.haipi.MainActivity;
import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.SuccessBean;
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

public class GoodsCodeActivity extends BaseActivity {

    /**
     * Decides what tv_finish does.
     */
    private String mFrom;
    private String mAliOrderId;

    @ViewInject(R.id.img_code) ImageView mImgCode;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_code);
        ViewUtils.inject(this);

        mFrom = getIntent().getStringExtra("FROM");
        mAliOrderId = getIntent().getStringExtra("ALIORDERID");

        queryQrByThirdOrderId();
    }

    /**
     * Posts version "1" and the order id as signed parameters; the result is handled in the
     * callback below.
     */
    private void queryQrByThirdOrderId() {
        String url = "https://www.shop.example/sale/order/queryQrByThirdOrderId.sjspx";
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("aliOrderId", mAliOrderId);
        RequestParams params = CommonUtils.getSignRequest(map);
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            // A failed request only shows a toast; the image stays empty and nothing retries.
            @Override public void onFailure(HttpException e, String s) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<SuccessBean> result =
                            ResponseData.fromJson(responseInfo.result, SuccessBean.class);
                    String respCode = result.getRespCode();
                    // Missing data or an empty qr leaves the image blank without any message.
                    if ("1".equals(respCode)) {
                        if (result.getDataResult() == null
                                || TextUtils.isEmpty(result.getDataResult().getQr())) {
                            return;
                        }
                        String qr = result.getDataResult().getQr();
                        Bitmap bm = CommonUtils.create2DCode(qr);
                        // When create2DCode returns null, the image view is left unchanged.
                        if (bm != null) {
                            mImgCode.setImageBitmap(bm);
                        }
                    } else if ("-1".equals(respCode)) {
                        // Repeats the whole query only when the login reports "success"; any other
                        // result ends here.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override public void secretSuccess(String message) {
                                if ("success".equals(message)) {
                                    queryQrByThirdOrderId();
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, result.getRespMsg());
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(activity, e.getMessage());
                }
            }
        });
    }

    @OnClick({ R.id.tv_back, R.id.tv_finish })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_finish:
                // Coming from logistics details, it also finishes the NewCheckLogisticsActivity
                // instance held in that class's static field, when one is set.
                if (TextUtils.equals("物流详情", mFrom)) {
                    if (NewCheckLogisticsActivity.activity != null) {
                        NewCheckLogisticsActivity.activity.finish();
                    }
                    finish();
                } else {
                    // From anywhere else it closes this screen and opens MainActivity.
                    finish();
                    startActivity(new Intent(this, MainActivity.class));
                }
                break;
        }
    }

    /**
     * from and aliOrderId become the "FROM" and "ALIORDERID" extras that onCreate reads.
     */
    public static void open(Activity activity, String from, String aliOrderId) {
        Intent intent = new Intent(activity, GoodsCodeActivity.class);
        intent.putExtra("FROM", from);
        intent.putExtra("ALIORDERID", aliOrderId);
        activity.startActivity(intent);
    }
}
