/*
 * Shows the result screen after an order is received: the amount, plus a QR code or POS or cash
 * text depending on the payWay extra, and a delivery button for payWay 4. A print-count dialog
 * edits the count field, and the print button closes this screen together with a still-open
 * PlaceOrderActivity. The delivery button works in two steps: while mAliOrderId is empty, a tap
 * calls queryThirdOrderId, which posts a signed request and, on success, caches the id and
 * relabels the button. Once the id is cached, a tap opens DeliveryActivity with it. A reply of
 * "-1" runs a login step and then repeats the query.
 */
package com.draretia.haipi.home;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.OrderSuccess;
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

/**
 * 扫码支付，成功
 */

public class OrderReceiveSucessActivity extends BaseActivity {

    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.iv)
    private ImageView iv;
    @ViewInject(R.id.tv_text)
    private TextView tv_text;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_red)
    private TextView tv_red;
    @ViewInject(R.id.tv_delivery)
    private TextView tv_delivery;

    private int payWay;
    private String mDeliverWay;
    /**
     * Number of copies to print; it starts at 2 and changes only when the print-count dialog
     * parses a value.
     */
    private int count = 2;
    EditText et_printCount;
    private Dialog printPd;
    private OrderSuccess item;
    /**
     * Empty until queryThirdOrderId receives a non-empty id from the server; its state decides
     * what a delivery tap does.
     */
    private String mAliOrderId;
    private String zfbFacePayUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_receive_success);
        ViewUtils.inject(this);

        item = (OrderSuccess) getIntent().getSerializableExtra("");
        double sum = getIntent().getDoubleExtra("sum", 0.0);
        mDeliverWay = getIntent().getStringExtra("deliverWay");
        payWay = getIntent().getIntExtra("payWay", 0);

        // The amount is set before the branches, so it shows for every payWay, including unknown
        // ones.
        tv_money.setText("¥" + CommonUtils.formatAmount(sum));
        // With payWay 1 but no OrderSuccess extra, none of the later branches match either, so
        // only the amount is set.
        if (payWay == 1 && item != null) {
            tv_title.setText("请扫码收款");
            tv_red.setVisibility(View.GONE);
            Bitmap bm = CommonUtils.create2DCode(item.getCodeUrl());
            if (bm != null) {
                iv.setImageBitmap(bm);
            }
        } else if (payWay == 2) {
            tv_title.setText("POS机收款");
            tv_red.setText("请在POS机上完成收款");
            iv.setVisibility(View.INVISIBLE);
        } else if (payWay == 3) {
            tv_title.setText("现金收款");
            tv_text.setVisibility(View.GONE);
            tv_red.setText("收款金额");
            iv.setVisibility(View.INVISIBLE);
        } else if (payWay == 4) {
            tv_title.setText("支付宝当面付");
            // Self pickup hides the delivery button and express shows it; an empty or different
            // value leaves the layout's visibility.
            if (!TextUtils.isEmpty(mDeliverWay)) {
                if (TextUtils.equals("买家自提", mDeliverWay)) {
                    tv_delivery.setVisibility(View.GONE);
                } else if (TextUtils.equals("快递发货", mDeliverWay)) {
                    tv_delivery.setVisibility(View.VISIBLE);
                }
            }
            if (item != null) {
                Bitmap bm = CommonUtils.create2DCode(item.getCodeUrl());
                if (bm != null) {
                    iv.setImageBitmap(bm);
                }
            }
        }

    }

    /**
     * Builds a new dialog on every call, prefilled with the current count and with the cursor at
     * the end; et_printCount is reassigned to the new dialog's field.
     */
    private void showPrintCountDialog() {
        printPd = new Dialog(OrderReceiveSucessActivity.this, R.style.mydialog);
        View v = LayoutInflater.from(OrderReceiveSucessActivity.this).inflate(
                R.layout.dialog_print_count, null);

        et_printCount = (EditText) v.findViewById(R.id.et_printCount);

        String text = count + "";
        et_printCount.setText(text);
        et_printCount.setSelection(text.length());

        v.findViewById(R.id.btn_yes).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        String countText = et_printCount.getText().toString();
                        // Empty or unreadable input keeps the dialog open and leaves count unchanged.
                        if (!TextUtils.isEmpty(countText)) {
                            try {
                                // parseInt accepts any int, including "0" or "-1"; text beyond int
                                // range, such as "99999999999", throws and shows the toast
                                // instead.
                                count = Integer.parseInt(countText);
                                printPd.dismiss();
                            } catch (NumberFormatException e) {
                                CommonUtils.showToast(OrderReceiveSucessActivity.this, "请输入正确的数值");
                            }
                        }
                    }
                });

        v.findViewById(R.id.btn_no).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        printPd.dismiss();

                    }
                });

        printPd.setContentView(v);
        printPd.show();
    }

    /**
     * Dispatches taps by view id, and an id with no case does nothing; the print button closes
     * PlaceOrderActivity, if its static reference is set, and then this screen.
     */
    @OnClick({2131690001, 2131690000, 2131689999, 2131689709})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_printCount:
                showPrintCountDialog();
                break;
            case R.id.btn_print:
                if (PlaceOrderActivity.activity != null) {
                    PlaceOrderActivity.activity.finish();
                }
                finish();
                break;
            case R.id.tv_delivery:
                // The first tap only fetches and caches the id; a later tap opens the delivery
                // screen.
                if (TextUtils.isEmpty(mAliOrderId)) {
                    queryThirdOrderId();
                } else {
                    DeliveryActivity.open(OrderReceiveSucessActivity.this, mAliOrderId);
                }
                break;

        }
    }

    /**
     * Posts version and the item's pre-order id as signed parameters and branches on respCode;
     * item must be set, because it is read without a check.
     */
    private void queryThirdOrderId() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("preOrderId", item.getPreOrderID());
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop-server.example/sale/order/queryThirdOrderId.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A network failure only shows a toast, and mAliOrderId stays empty, so the next
                // tap queries again.
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    ResponseData<SuccessBean> fromJson = ResponseData.fromJson(arg0.result,
                            SuccessBean.class);
                    String respCode = fromJson.getRespCode();

                    if ("1".equals(respCode)) {
                        // A success reply with no data or an empty id leaves both the cache and
                        // the button label unchanged.
                        if (fromJson.getDataResult() != null && !TextUtils.isEmpty(fromJson.getDataResult().getAliOrderId())) {
                            mAliOrderId = fromJson.getDataResult().getAliOrderId();
                            tv_delivery.setText("发货");
                        }
                    } else if ("-1".equals(respCode)) {
                        // On "-1", runs a login step and retries the same query only when that
                        // step reports "success"; each further "-1" repeats the cycle.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    // 获取订单
                                    queryThirdOrderId();
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        // "-4" logs the user out.
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, fromJson.getRespMsg());
                    }

                } catch (Exception e) {
                    // Any exception thrown while parsing or handling the reply shows up as a toast
                    // of its message.
                    CommonUtils.showToast(activity, e.getMessage());
                }
            }
        });
    }
}
