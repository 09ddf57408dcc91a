/*
 * Lets a seller ship an order, either by giving a logistics company and waybill number or by
 * declaring that no logistics is needed, and posts the matching signed request. onCreate reads the
 * order, entry ids and recipient from the launching intent, shows the address, and wires a
 * two-entry spinner that switches between two input panels. Confirm dispatches on the spinner's
 * text to notDelivery, or to confirmDelivery once a company and waybill number are present. The
 * company and waybill number arrive through onActivityResult from a picker screen and a barcode
 * scanner.
 */
package com.draretia.haipi.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.custom.timeselector.TextUtil;
import com.draretia.haipi.MainActivity;
import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.AliOrder;
import com.draretia.haipi.entity.NativeLogistics;
import com.draretia.haipi.entity.NoDelivery;
import com.draretia.haipi.entity.ProductItem;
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
import com.zxing.activity.BarCodeCaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliveryMethodActivity extends BaseActivity {
    @ViewInject(R.id.et_remarks_content)
    EditText mEtRemarksContent;
    @ViewInject(R.id.sp_delivery_method)
    Spinner mSpDeliveryMethod;
    @ViewInject(R.id.tv_logistics_company)
    TextView mTvLogisticsCompany;
    @ViewInject(R.id.ed_waybill_number)
    EditText mEdWaybillNumber;
    @ViewInject(R.id.ll_contact_logistics)
    LinearLayout ll_contact_logistics;

    @ViewInject(R.id.ll_no_delivery)
    LinearLayout ll_no_delivery;
    /**
     * Entry order matters: onItemSelected treats position 1 as the no-logistics entry, and onClick
     * compares the selected text against that same string.
     */
    private List<String> deliveryMethodList;
    private CommonAdapter<String> deliveryMethodAdapter;
    /**
     * Both company fields are set only from the picker's result (request code 1), so confirm stays
     * blocked until a company has been chosen; confirmDelivery sends both.
     */
    private String logisticsCompanyname;
    private String mLogisticsCompanyId;
    private String mOrderId;
    /**
     * Passed through unchanged from the launcher to the logisticsSend request.
     */
    private String mOrderEntryIds;
    private NativeLogistics mNativeLogistics;
    private AliOrder mAliOrder;
    @ViewInject(R.id.tv_name)
    TextView mTvName;
    @ViewInject(R.id.tv_phone)
    TextView mTvPhone;
    @ViewInject(R.id.tv_location)
    TextView mTvLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_method);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        // Requires the ORDER and NATIVE_LOGISTICS extras that open() puts; the order's base info
        // and the recipient's fields are read straight away.
        mAliOrder = (AliOrder) intent.getSerializableExtra("ORDER");
        mOrderId = mAliOrder.getBaseInfo().getId();
        mOrderEntryIds = intent.getStringExtra("ORDER_ENTRY_IDS");
        mNativeLogistics = (NativeLogistics) intent.getSerializableExtra("NATIVE_LOGISTICS");
        mTvName.setText(mNativeLogistics.getContactPerson());
        mTvPhone.setText(mNativeLogistics.getMobile());
        // Parts are joined with no separator, so province, city, area and street show as one
        // continuous string.
        mTvLocation.setText(mNativeLogistics.getProvince() + mNativeLogistics.getCity() + mNativeLogistics.getArea() + mNativeLogistics.getAddress());
        deliveryMethodList = new ArrayList<>();
        deliveryMethodList.add("自己联系物流");
        deliveryMethodList.add("无需物流");

        // Each spinner row is inflated from spinner_item1; convert only writes the entry text into
        // text_item1.
        deliveryMethodAdapter = new CommonAdapter<String>(this, deliveryMethodList, R.layout.spinner_item1) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.text_item1, item);

            }
        };

        mSpDeliveryMethod.setAdapter(deliveryMethodAdapter);

        mSpDeliveryMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 shows the no-delivery panel and hides the company and waybill inputs;
                // position 0 does the reverse.
                if (position == 1) {
                    DeliveryMethodActivity.this.ll_no_delivery.setVisibility(View.VISIBLE);
                    DeliveryMethodActivity.this.ll_contact_logistics.setVisibility(View.GONE);
                } else {
                    DeliveryMethodActivity.this.ll_no_delivery.setVisibility(View.GONE);
                    DeliveryMethodActivity.this.ll_contact_logistics.setVisibility(View.VISIBLE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @OnClick({R.id.tv_back, R.id.fl_logistics_company, R.id.img_saoyisao, R.id.tv_confirm_delivery})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.fl_logistics_company:
                Intent intent = new Intent(this.activity, SelectLogisticsCompanyActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.img_saoyisao:
                Intent saoyisao = new Intent(this.activity, BarCodeCaptureActivity.class);
                startActivityForResult(saoyisao, 0);
                break;
            case R.id.tv_confirm_delivery:
                // Branches on the displayed text, not the position, so this literal must match the
                // second list entry exactly for the no-logistics path to run.
                String deliverWay = (String) mSpDeliveryMethod.getSelectedItem();
                if ("无需物流".equals(deliverWay)) {
                    notDelivery();
                } else {
                    // Each check returns early with a toast, so confirmDelivery only runs with a
                    // non-empty company id and waybill number; remarks stay optional.
                    if (TextUtil.isEmpty(mLogisticsCompanyId)) {
                        CommonUtils.showMyToast(this, "请选择物流公司");
                        return;
                    }
                    if (TextUtil.isEmpty(mEdWaybillNumber.getText().toString())) {
                        CommonUtils.showMyToast(this, "请填写物流单号");
                        return;
                    }
                    confirmDelivery();
                }
                break;
        }
    }

    /**
     * Builds a JSON body with one entry per product item of the order (quantity, sub-item id,
     * weight) plus the order id, and posts it. An exception while building is only printed, and
     * the request is still sent with whatever was added before it.
     */
    private void notDelivery() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        JSONObject jsonStr = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        List<ProductItem> productItems = mAliOrder.getProductItems();

        try {
            for (int i = 0; i < productItems.size(); i++) {
                ProductItem productItem = productItems.get(i);
                JSONObject object = new JSONObject();
                object.put("amount", productItem.getQuantity());
                object.put("sourceEntryId", productItem.getSubItemIDString());

                // Weight goes out as a number: an empty string becomes 0.0, and "1.5" becomes 1.5.
                object.put("weight", TextUtils.isEmpty(productItem.getWeight()) ? 0.0 : Double.valueOf(productItem.getWeight()));
                jsonArray.put(object);
            }
            jsonStr.put("sendGoodEntries", jsonArray);
            jsonStr.put("sourceId", mAliOrder.getBaseInfo().getId());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The signed params are built from the version map alone; the JSON body is added
        // afterwards as a separate body parameter.
        RequestParams params = CommonUtils.getSignRequest(map);
        params.addBodyParameter("jsonStr", jsonStr.toString());
        String url = "https://www.wholesale.example/sale/order/opDeliverySendOrderDummy.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showToast(activity, checkNetword);

            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    // Response codes: 1 is success, -1 runs secretLogin and retries the whole
                    // request, -4 logs out, and anything else shows the server's message. A parse
                    // failure shows the exception's message.
                    ResponseData<NoDelivery> data = ResponseData.fromJson(arg0.result, NoDelivery.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        CommonUtils.showMyToast(DeliveryMethodActivity.this, "发货成功");
                        // This screen is not finished here. The goods code screen opens on top of
                        // it with the order id; the item screen below closes once this one does.
                        setResult(RESULT_OK, new Intent().putExtra("state", "success"));
                        GoodsCodeActivity.open(DeliveryMethodActivity.this,"发货方式",mOrderId);
                    } else if ("-1".equals(respCode)) {
                        // The retry rebuilds the body from mAliOrder; each further -1 answer
                        // starts another login-and-retry round, and only a "success" login result
                        // retries.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String result) {
                                if ("success".equals(result)) {
                                    notDelivery();
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(activity, e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the scanner and 1 is the company picker, matching onClick. -1 is
        // Activity.RESULT_OK, so a cancelled screen leaves the fields as they were.
        switch (requestCode) {
            case 0:
                if (resultCode == -1) {
                    // The scanned text replaces whatever was typed in the waybill field and is
                    // also echoed in a toast.
                    String barCode = data.getExtras().getString("result");
                    if (!TextUtils.isEmpty(barCode)) {
                        CommonUtils.showMyToast(activity, barCode);
                        mEdWaybillNumber.setText(barCode);
                    } else {
                        CommonUtils.showMyToast(activity, "扫描错误");
                    }
                }
                break;
            case 1:
                if (resultCode == -1) {
                    // The id is stored even when the name is empty; in that case the label keeps
                    // its previous text and only a toast is shown.
                    logisticsCompanyname = data.getExtras().getString("result");
                    mLogisticsCompanyId = data.getExtras().getString("logisticsCompanyId");
                    if (!TextUtils.isEmpty(logisticsCompanyname)) {
                        mTvLogisticsCompany.setText(logisticsCompanyname);
                    } else {
                        CommonUtils.showMyToast(activity, "扫描错误");
                    }
                }
                break;
        }
    }

    /**
     * Starts this screen with request code 10. The caller receives RESULT_OK with state "success"
     * after either delivery path succeeds. These extra keys must match those read in onCreate.
     */
    public static void open(Activity activity, AliOrder aliOrder, String orderEntryIds, NativeLogistics nativeLogistics) {
        Intent intent = new Intent(activity, DeliveryMethodActivity.class);
        intent.putExtra("ORDER", aliOrder);
        intent.putExtra("ORDER_ENTRY_IDS", orderEntryIds);
        intent.putExtra("NATIVE_LOGISTICS", nativeLogistics);
        activity.startActivityForResult(intent, 10);
    }

    /**
     * Sends the order id, entry ids, remarks, company id and name, and waybill number as signed
     * form fields. Blank remarks are sent as an empty string.
     */
    private void confirmDelivery() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("orderId", mOrderId);
        map.put("orderEntryIds", mOrderEntryIds);
        if (TextUtil.isEmpty(mEtRemarksContent.getText().toString())) {
            map.put("remarks", "");
        } else {
            map.put("remarks", mEtRemarksContent.getText().toString());
        }
        map.put("logisticsCompanyId", mLogisticsCompanyId);
        map.put("selfCompanyName", logisticsCompanyname);
        map.put("logisticsBillNo", mEdWaybillNumber.getText().toString());
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.wholesale.example/sale/order/logisticsSend.sjspx?";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showToast(activity, checkNetword);

            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    ResponseData<SuccessBean> data = ResponseData.fromJson(arg0.result, SuccessBean.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        // Code 1 alone is not enough: the nested SuccessBean must also report
                        // success. Otherwise nothing is shown and the screen stays open.
                        if (data.getDataResult().isSuccess()) {
                            CommonUtils.showMyToast(DeliveryMethodActivity.this, "发货成功");
                            // Finishes first, then opens MainActivity, so this screen is not left
                            // on the back stack; the result closes the item screen below too.
                            setResult(RESULT_OK, new Intent().putExtra("state", "success"));
                            finish();
                            startActivity(new Intent(DeliveryMethodActivity.this, MainActivity.class));
                        }
                    } else if ("-1".equals(respCode)) {
                        // Same login-and-retry path as in notDelivery; the retry re-reads the
                        // current field values.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String result) {
                                if ("success".equals(result)) {
                                    confirmDelivery();
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(activity, e.getMessage());
                }
            }
        });
    }
}
