/*
 * Logistics order form: on create it fills the receiver from an optional address id, loads the
 * company list into a spinner that starts with a placeholder entry, prefills the sender from the
 * server default, and limits the pickup time to a range from now until 23:59 two days ahead. The
 * sender and receiver address list screens, started for result, overwrite the matching fields.
 * send() checks every field on the client, then posts a signed order request. Each network call
 * handles responses the same way: code "1" is success, and "-1" runs a secret login and repeats
 * the same call once that reports success. Code "-4" logs out in the company and order calls, but
 * is ignored silently in the two prefill lookups.
 */
package com.draretia.haipi.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.custom.timeselector.TimeSelector;
import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.ReceiverAddressListActivity;
import com.draretia.haipi.base.SenderAddressListActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.Address;
import com.draretia.haipi.entity.Express;
import com.draretia.haipi.entity.ReceiverAddress;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.Sender;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 物流下单
 */
public class SenderWuliuOrderActivity extends BaseActivity {

    @ViewInject(R.id.et_receiverName)
    private EditText et_receiverName;

    @ViewInject(R.id.et_receiverPhone)
    private EditText et_receiverPhone;

    @ViewInject(R.id.et_receiverAddress)
    private EditText et_receiverAddress;

    @ViewInject(R.id.et_senderName)
    private EditText et_senderName;

    @ViewInject(R.id.et_phone)
    private EditText et_phone;

    @ViewInject(R.id.et_address)
    private EditText et_address;

    @ViewInject(R.id.btn_pickTime)
    private TextView btn_pickTime;

    @ViewInject(R.id.et_goodsMsg)
    private EditText et_goodsMsg;

    @ViewInject(R.id.et_beizhu)
    private EditText et_beizhu;

    @ViewInject(R.id.spinner)
    private Spinner spinner;

    @ViewInject(R.id.cb_save)
    private CheckBox cb_save;

    @ViewInject(R.id.text)
    private TextView text;

    /**
     * Backing list for the spinner. Index 0 is the placeholder added in onCreate, and server
     * results are appended after it, so spinner positions match list positions.
     */
    private List<Express> expressList;

    private CommonAdapter<Express> expreAdapter;

    /**
     * Order id from the launching intent. When it is non-empty the order is linked to it with
     * orderWay 1; otherwise orderWay 2 is sent with an empty orderId.
     */
    private String id;

    /**
     * Built in onCreate and shown from the pick-time button; its handler is the only code here
     * that writes a time into btn_pickTime.
     */
    private TimeSelector timeSelector;

    /**
     * Pattern used by getTodayStr, so the selector's lower bound is accurate to the minute.
     */
    public static final String YYYYMMDDHHMM = "yyyy-MM-dd HH:mm";
    public static final String YYYYMMDD = "yyyy-MM-dd";
    public static final String YYYYMM = "yyyy-MM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sender_wuliu_order);

        ViewUtils.inject(this);

        // Present only when the form is opened from an existing order; send() reads it.
        id = getIntent().getStringExtra("id");

        String addressId = getIntent().getStringExtra("addressId");

        // The receiver lookup runs only when an address id was passed. Its async result overwrites
        // whatever the receiver fields hold at that moment.
        if (!TextUtils.isEmpty(addressId)) {
            getReceiverInfo(addressId);
        }

        text.setText("选择物流公司");

        // The request is asynchronous and its callback arrives after onCreate returns, so
        // expressList and expreAdapter, created just below, already exist when onSuccess appends
        // to them.
        getCompanyList();

        // 设置物流公司选择
        expressList = new ArrayList<>();

        // Placeholder entry. Both send() and the price check reject a selection whose company name
        // equals this text.
        expressList.add(new Express("", "请选择物流公司", ""));

        expreAdapter = new CommonAdapter<Express>(SenderWuliuOrderActivity.this, expressList, R.layout.spinner_item1) {

            @Override
            public void convert(ViewHolder helper, Express item) {
                // Each spinner row shows only the company name.
                helper.setText(R.id.text_item1, item.getCompanyName());
            }
        };

        spinner.setAdapter(expreAdapter);

        // 获取寄件人默认地址
        getSenderMsg();

        //上门时间
        String today = getTodayStr();
        // Upper bound of the pickup range. Opened on day D at 10:15, the selector allows D 10:15
        // through D+2 23:59.
        String dayAfterDay = getNextDay(2);

        // The chosen time is written into btn_pickTime, and send() reads it back from there as the
        // pickup time.
        timeSelector = new TimeSelector(SenderWuliuOrderActivity.this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                btn_pickTime.setText(time);
            }
        }, today, dayAfterDay + " " + "23:59");

        // 是否循环选择
        timeSelector.setIsLoop(false);
    }

    /**
     * 获取若干天后的日期
     */
    public static String getNextDay(int day) {
        // Calendar.add on DAY_OF_YEAR carries over month and year ends, and only the date part is
        // formatted. For example, day 2 on the 31st of a 31-day month yields the 2nd of the next
        // month.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, day);
        Date date = calendar.getTime();
        return sdf.format(date);
    }

    /**
     * 获取当前时间几年几月几号 几时几分
     */
    public static String getTodayStr() {

        // Current time to the minute, used as the earliest pickup time the selector allows.
        SimpleDateFormat sdf = new SimpleDateFormat(YYYYMMDDHHMM);
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        return sdf.format(date);

    }

    /**
     * xUtils binds these six view ids to this handler, so a click on any other view never reaches
     * the switch.
     */
    @OnClick({R.id.btn_regular, R.id.btn_send, R.id.back, R.id.btn_receiverRegular, R.id.btn_checkPrice, R.id.btn_pickTime})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pickTime:
                //弹出时间选择对话框
                timeSelector.show();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.btn_send:// 下单
                send();
                break;
            case R.id.btn_checkPrice:// 查运费

                // The selection stays on the placeholder until the list loads and the user picks a
                // company. Asking for a price with the placeholder selected stops here with a
                // toast.
                Express express = (Express) spinner.getSelectedItem();
                if (express != null && express.getCompanyName().equals("请选择物流公司")) {
                    CommonUtils.showMyToast(activity, "请选择物流公司");
                    return;
                }

                // The price screen receives the selected company's name and id.
                Intent c = new Intent(this, CheckWuliuPriceActivity.class);
                c.putExtra("companyName", express.getCompanyName());
                c.putExtra("expressId", express.getId());
                startActivity(c);
                break;
            case R.id.btn_receiverRegular:// 收件人常用地址
                Intent intent = new Intent(activity, ReceiverAddressListActivity.class);
                // Request code 5 is matched in onActivityResult to fill the receiver fields.
                startActivityForResult(intent, 5);
                break;
            case R.id.btn_regular:// 寄件人常用地址
                Intent intent2 = new Intent(activity, SenderAddressListActivity.class);
                // Request code 6 is matched in onActivityResult to fill the sender fields.
                startActivityForResult(intent2, 6);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 4 is accepted, and the list screen returns a Serializable under "data".
        // Any other result code, such as backing out, leaves the fields unchanged.
        if (requestCode == 5 && resultCode == 4) {// 收件人
            ReceiverAddress item = (ReceiverAddress) data.getSerializableExtra("data");

            et_receiverName.setText(item.getRecipientName());
            et_receiverPhone.setText(item.getRecipientMobile());
            et_receiverAddress.setText(item.getFullAddress());
        }

        // Same contract as the receiver case, but the Sender fields go into the sender inputs.
        if (requestCode == 6 && resultCode == 4) {// 寄件人
            Sender item = (Sender) data.getSerializableExtra("data");

            et_senderName.setText(item.getSenderName());
            et_phone.setText(item.getMobile());
            et_address.setText(item.getAddress());
        }

    }

    /**
     * 获取物流公司
     */
    private void getCompanyList() {

        Map<String, String> map = new HashMap<>();
        // Every request in this class sends version "1" and is signed through
        // CommonUtils.getSignRequest before posting.
        map.put("version", "1");

        RequestParams params = CommonUtils.getSignRequest(map);

        String url = "https://www.wholesale-shop.example/sale/logisticsOrder/queryLogisticsCompanyList.sjspx";

        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Network failure only shows a toast. The spinner then keeps just the placeholder.
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                try {
                    ResponseList<Express> data = ResponseList.fromJson(arg0.result, Express.class);

                    if ("1".equals(data.getRespCode())) {

                        // Appends after the placeholder and refreshes the spinner.
                        expressList.addAll(data.getDataResult());

                        expreAdapter.notifyDataSetChanged();
                    } else if ("-1".equals(data.getRespCode())) {
                        // Runs the secret login and re-issues this same request only if the login
                        // reports "success".
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String result) {
                                if ("success".equals(result)) {
                                    getCompanyList();
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                    }

                } catch (Exception e) {
                    // Parse errors are only logged, so the user sees no message.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 获取发件人默认地址
     */
    private void getSenderMsg() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.wholesale-shop.example/sale/sender/querySender.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    // The result is a single Sender, the server's default sender address.
                    ResponseData<Sender> data = ResponseData.fromJson(arg0.result, Sender.class);
                    if ("1".equals(data.getRespCode())) {
                        Sender sender = data.getDataResult();
                        if (sender != null) {
                            et_senderName.setText(sender.getSenderName());
                            et_phone.setText(sender.getMobile());
                            et_address.setText(sender.getAddress());
                        } else {
                            // A success response with no default only shows a toast and leaves the
                            // sender fields empty for manual entry.
                            CommonUtils.showMyToast(activity, "暂无默认地址");
                        }
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String result) {
                                if ("success".equals(result)) {
                                    getSenderMsg();
                                }
                            }
                        });
                    } else if (!"-4".equals(data.getRespCode())) {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 物流下单
     */
    private void send() {

        // Checks run in form order and stop at the first failure with a toast, so nothing is
        // posted until all of them pass.
        Express express = (Express) spinner.getSelectedItem();
        if (express != null && express.getCompanyName().equals("请选择物流公司")) {
            CommonUtils.showMyToast(activity, "请选择物流公司");
            return;
        }

        String senderName = et_senderName.getText().toString();
        if (TextUtils.isEmpty(senderName)) {
            CommonUtils.showMyToast(activity, "请输入寄件人姓名");
            return;
        }

        String senderPhone = et_phone.getText().toString();
        if (TextUtils.isEmpty(senderPhone)) {
            CommonUtils.showMyToast(activity, "请输入寄件人电话");
            return;
        }

        // Only the character count is checked: a 7-character phone is rejected and an 8-character
        // one passes.
        if (senderPhone.length() < 8) {
            CommonUtils.showMyToast(activity, "寄件人电话不能少于8位");
            return;
        }

        String senderAddress = et_address.getText().toString();
        if (TextUtils.isEmpty(senderAddress)) {
            CommonUtils.showMyToast(activity, "请输入寄件人地址");
            return;
        }

        String receiverName = et_receiverName.getText().toString();
        if (TextUtils.isEmpty(receiverName)) {
            CommonUtils.showMyToast(activity, "请输入收件人姓名");
            return;
        }

        String receiverPhone = et_receiverPhone.getText().toString();
        if (TextUtils.isEmpty(receiverPhone)) {
            CommonUtils.showMyToast(activity, "请输入收件人电话");
            return;
        }

        if (receiverPhone.length() < 8) {
            CommonUtils.showMyToast(activity, "收件人电话不能少于8位");
            return;
        }

        String receiverAddress = et_receiverAddress.getText().toString();
        if (TextUtils.isEmpty(receiverAddress)) {
            CommonUtils.showMyToast(activity, "请输入收件人地址");
            return;
        }

        String date = btn_pickTime.getText().toString();
        // Matching this prompt text means the time selector has not written a time yet.
        if ("请选择时间".equals(date)) {
            CommonUtils.showMyToast(activity, "请选择期望上门时间");
            return;
        }

        // Required fields are always sent. Goods info and remark are added only when non-empty,
        // and saveRecipient only when the checkbox is ticked.
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("expressCompanyId", express.getId());// 快递公司id
        map.put("senderName", senderName);// 寄件人名字
        map.put("senderMobile", senderPhone);// 寄件人电话
        map.put("senderAddress", senderAddress);// 寄件人地址
        map.put("recipientName", receiverName);// 收件人名字
        map.put("recipientMobile", receiverPhone);// 收件人电话
        map.put("recipientAddress", receiverAddress);// 收件人地址

        if (cb_save.isChecked()) {
            map.put("saveRecipient", "1");// 存入常用收货地址
        }

        String goodsInfo = et_goodsMsg.getText().toString();
        if (!TextUtils.isEmpty(goodsInfo)) {
            map.put("goodsInfo", goodsInfo);// 所寄商品
        }

        map.put("handleDateText", date);// 期望上门取件时间

        String remark = et_beizhu.getText().toString();
        if (!TextUtils.isEmpty(remark)) {
            map.put("remark", remark);// 备注
        }

        // 是否从订单进入下单
        if (!TextUtils.isEmpty(id)) {
            map.put("orderId", id);// 订单id
            map.put("orderWay", "1");// 下单方式 1:订单 2:自建
        } else {
            // orderId is still sent, as an empty value, for self-built orders.
            map.put("orderId", "");// 订单id
            map.put("orderWay", "2");// 下单方式 1:订单 2:自建
        }

        RequestParams params = CommonUtils.getSignRequest(map);

        String url = "https://www.wholesale-shop.example/sale/logisticsOrder/addLogisticsOrder.sjspx";

        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    ResponseData<Sender> data = ResponseData.fromJson(arg0.result, Sender.class);

                    if ("1".equals(data.getRespCode())) {

                        // On success the form closes and the logistics order list opens.
                        finish();
                        CommonUtils.showMyToast(activity, getResources().getString(R.string.place_order_success));

                        startActivity(new Intent(activity, WuliuOrderActivity.class));

                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String result) {
                                if ("success".equals(result)) {
                                    // The retry calls send() again, so the form is re-read and
                                    // re-checked rather than reusing the earlier map.
                                    send();
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure here comes after the request was accepted by the network, so
                    // the order may already exist. The user is told the result is unknown and to
                    // check the order list instead of retrying.
                    CommonUtils.showMyToast(activity, "下单结果未知，请在物流订单中查看");
                }

            }
        });
    }

    /**
     * Fetches one saved address by id and fills the receiver name, mobile and full address; a null
     * result leaves the fields as they are. addressId is final so the retry callback can resend
     * it.
     */
    private void getReceiverInfo(final String addressId) {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("addressId", addressId);
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.wholesale-shop.example/sale/address/queryAddressById.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    ResponseData<Address> data = ResponseData.fromJson(arg0.result, Address.class);
                    if ("1".equals(data.getRespCode())) {
                        Address item = data.getDataResult();
                        if (item != null) {
                            et_receiverName.setText(item.getContactName());
                            et_receiverPhone.setText(item.getMobile());
                            et_receiverAddress.setText(item.getFullAddress());
                        }
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String result) {
                                if ("success".equals(result)) {
                                    getReceiverInfo(addressId);
                                }
                            }
                        });
                    } else if (!"-4".equals(data.getRespCode())) {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

}
