/*
 * Runs a form for placing a parcel order: the user picks a courier company from a spinner, fills
 * in or imports sender and recipient details, chooses a pickup time and submits. onCreate starts
 * up to three network lookups: the company list, the default sender, and a recipient address when
 * an id is passed in. Their callbacks fill the shared spinner list and text fields, so a late
 * response can overwrite what the user has typed. onClick opens address-list screens whose picks
 * come back through onActivityResult into the same fields. send checks the fields in a fixed order
 * and then posts a signed order request; in all four requests, response code "-1" triggers a
 * silent login and repeats the call if that login succeeds.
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
 * The fields activity and checkNetword used in the callbacks are not declared here, so they come
 * from BaseActivity.
 */
public class SenderOrderActivity extends BaseActivity {

    public static final String YYYYMM = "yyyy-MM";
    /**
     * Date-and-minute pattern, used for the time selector's lower bound and matching the time text
     * the selector hands back.
     */
    public static final String YYYYMMDDHHMM = "yyyy-MM-dd HH:mm";
    /**
     * Date-only pattern; onCreate appends " 23:59" to a date in this format so the selector's
     * upper bound matches the minute pattern.
     */
    public static final String YYYYMMDD = "yyyy-MM-dd";

    /**
     * Backed by expressList, so position 0 is always the placeholder company until the user picks
     * another entry.
     */
    @ViewInject(R.id.spinner)
    private Spinner spinner;


    /**
     * Shows the chosen pickup time; send reads this text back and posts it as handleDateText, so
     * whatever the selector writes here is what the server receives.
     */
    @ViewInject(R.id.btn_pickTime)
    private TextView btn_pickTime;

    @ViewInject(R.id.et_senderName)
    private EditText et_senderName;

    @ViewInject(R.id.et_phone)
    private EditText et_phone;

    @ViewInject(R.id.et_receiverName)
    private EditText et_receiverName;

    @ViewInject(R.id.et_receiverPhone)
    private EditText et_receiverPhone;

    @ViewInject(R.id.et_address)
    private EditText et_address;

    @ViewInject(R.id.et_receiverAddress)
    private EditText et_receiverAddress;

    @ViewInject(R.id.et_goodsMsg)
    private EditText et_goodsMsg;

    @ViewInject(R.id.et_beizhu)
    private EditText et_beizhu;

    /**
     * When checked at submit time, send adds saveRecipient=1 to the order request; otherwise the
     * key is left out.
     */
    @ViewInject(R.id.cb_save)
    private CheckBox cb_save;

    /**
     * Order id from the launching intent; when non-empty, send posts it with orderWay "1",
     * otherwise an empty orderId with orderWay "2".
     */
    private String id;

    private CommonAdapter<Express> expreAdapter;
    /**
     * Mutated in place by the getCompanyList callback, with the adapter notified afterward;
     * replacing the list object would leave the adapter showing the old one.
     */
    private List<Express> expressList;
    private TimeSelector timeSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sender_order);
        ViewUtils.inject(this);

        // Read before any request is sent, because send depends on it and may run at any time
        // after onCreate.
        id = getIntent().getStringExtra("id");
        String addressId = getIntent().getStringExtra("addressId");
        // A recipient address id from the caller prefills the recipient fields asynchronously; an
        // empty or absent id skips the lookup.
        if (!TextUtils.isEmpty(addressId)) {
            getReceiverInfo(addressId);
        }

        getCompanyList();

        // The placeholder entry has an empty id and is matched by its company name in onClick and
        // send, so that text must stay identical in all three places.
        expressList = new ArrayList<>();
        expressList.add(new Express("", "请选择快递公司", ""));
        expreAdapter = new CommonAdapter<Express>(this, expressList, R.layout.spinner_item1) {
            @Override
            public void convert(ViewHolder helper, Express item) {
                helper.setText(R.id.text_item1, item.getCompanyName());
            }
        };
        spinner.setAdapter(expreAdapter);

        getSenderMsg();

        // The selectable window runs from the current minute to 23:59 two days later; for example,
        // a form opened at 14:30 allows times up to 23:59 on the day after tomorrow.
        String today = getTodayStr();
        String dayAfterDay = getNextDay(2);
        timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                btn_pickTime.setText(time);
            }
        }, today, dayAfterDay + " 23:59");
        timeSelector.setIsLoop(false);
    }

    /**
     * 今天之后第n天的日期
     */
    public static String getNextDay(int n) {
        // A new formatter per call, using the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat(YYYYMMDD);
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over month and year ends; with n=2, the last day of a year
        // gives the second day of the next year.
        calendar.add(Calendar.DAY_OF_YEAR, n);
        Date date = calendar.getTime();
        return sdf.format(date);
    }

    /**
     * 当天
     */
    public static String getTodayStr() {
        // Despite the name, the result includes hours and minutes, which makes the selector's
        // lower bound the current minute, not midnight.
        SimpleDateFormat sdf = new SimpleDateFormat(YYYYMMDDHHMM);
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        return sdf.format(date);
    }

    @OnClick({R.id.back, R.id.btn_checkPrice, R.id.btn_pickTime, R.id.btn_send, R.id.btn_receiverRegular, R.id.btn_regular})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // The selected item is compared by name with the placeholder, so a choice is required
            // before a price lookup.
            case R.id.btn_checkPrice:
                //查询物流价格
                Express express = (Express) spinner.getSelectedItem();
                if (express != null && express.getCompanyName().equals("请选择快递公司")) {
                    CommonUtils.showMyToast(activity, "请选择快递公司");
                } else {
                    // The price screen receives the selected company's name and id as extras.
                    Intent checkPrice = new Intent(this, CheckWuliuPriceActivity.class);
                    checkPrice.putExtra("companyName", express.getCompanyName());
                    checkPrice.putExtra("expressId", express.getId());
                    startActivity(checkPrice);
                }
                break;
            case R.id.btn_pickTime://选择时间
                timeSelector.show();
                break;
            case R.id.btn_send:
                send();
                break;
            case R.id.btn_receiverRegular:
                //查询收货地址
                Intent intent = new Intent(activity, ReceiverAddressListActivity.class);
                // Request code 5 is what onActivityResult matches to fill the recipient fields.
                startActivityForResult(intent, 5);
                break;
            case R.id.btn_regular:
                //查询寄件地址
                Intent senderIntent = new Intent(activity, SenderAddressListActivity.class);
                // Request code 6 is what onActivityResult matches to fill the sender fields.
                startActivityForResult(senderIntent, 6);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 4 counts as a picked address; any other result, such as backing out,
        // leaves the fields unchanged.
        if (requestCode == 5 && resultCode == 4) {
            //收货地址
            ReceiverAddress item = (ReceiverAddress) data.getSerializableExtra("data");
            et_receiverName.setText(item.getRecipientName());
            et_receiverPhone.setText(item.getRecipientMobile());
            et_receiverAddress.setText(item.getFullAddress());
        }
        if (requestCode == 6 && resultCode == 4) {
            //寄件地址
            Sender item = (Sender) data.getSerializableExtra("data");
            et_senderName.setText(item.getSenderName());
            et_phone.setText(item.getMobile());
            et_address.setText(item.getAddress());
        }
    }

    /**
     * 获取支持的快递公司
     */
    private void getCompanyList() {
        // Every request in this class sends version "1" and passes the map through
        // CommonUtils.getSignRequest to build the posted parameters.
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.market.example/sale/logisticsOrder/queryExpressCompanyList.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Companies are appended after the placeholder, so spinner position 0 stays
                    // the placeholder and real companies start at position 1.
                    ResponseList<Express> data = ResponseList.fromJson(responseInfo.result, Express.class);
                    if ("1".equals(data.getRespCode())) {
                        expressList.addAll(data.getDataResult());
                        expreAdapter.notifyDataSetChanged();
                    } else if ("-1".equals(data.getRespCode())) {
                        // Code "-1" runs a silent login and, only when it reports "success", calls
                        // this method again; any other status ends the attempt with no message.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    getCompanyList();
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        // Code "-4" logs the user out through CommonUtils.
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取默认寄件人信息
     */
    private void getSenderMsg() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.market.example/sale/sender/querySender.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The default sender fills the sender fields and overwrites anything typed
                    // before the response arrived.
                    ResponseData<Sender> data = ResponseData.fromJson(responseInfo.result, Sender.class);
                    if ("1".equals(data.getRespCode())) {
                        Sender sender = data.getDataResult();
                        if (sender != null) {
                            et_senderName.setText(sender.getSenderName());
                            et_phone.setText(sender.getMobile());
                            et_address.setText(sender.getAddress());
                        } else {
                            // A success code with no sender data shows a notice and leaves the
                            // fields as they are.
                            CommonUtils.showMyToast(activity, "暂无默认地址");
                        }
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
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
     * 下订单
     */
    private void send() {
        // Reads the current spinner selection again at submit time, so a retry after the silent
        // login uses whatever is selected then.
        Express express = (Express) spinner.getSelectedItem();
        if (express != null && express.getCompanyName().equals("请选择快递公司")) {
            CommonUtils.showMyToast(activity, "请选择快递公司");

        } else {
            String senderName = et_senderName.getText().toString();
            // Checks run in the order company, sender name, sender phone, sender address,
            // recipient name, recipient phone, recipient address, time; only the first failure is
            // shown and nothing is sent.
            if (TextUtils.isEmpty(senderName)) {
                CommonUtils.showMyToast(activity, "请输入寄件人姓名");
            } else {
                String senderPhone = et_phone.getText().toString();
                if (TextUtils.isEmpty(senderPhone)) {
                    CommonUtils.showMyToast(activity, "请输入寄件人电话");
                } else if (senderPhone.length() < 8) {
                    CommonUtils.showMyToast(activity, "寄件人电话不能少于8位");
                } else {
                    String senderAddress = et_address.getText().toString();
                    if (TextUtils.isEmpty(senderAddress)) {
                        CommonUtils.showMyToast(activity, "请输入寄件人地址");
                    } else {
                        String receiverName = et_receiverName.getText().toString();
                        if (TextUtils.isEmpty(receiverName)) {
                            CommonUtils.showMyToast(activity, "请输入收件人姓名");
                        } else {
                            String receiverPhone = et_receiverPhone.getText().toString();
                            if (TextUtils.isEmpty(receiverPhone)) {
                                CommonUtils.showMyToast(activity, "请输入收件人电话");
                            } else if (receiverPhone.length() < 8) {
                                CommonUtils.showMyToast(activity, "收件人电话不能少于8位");
                            } else {
                                String receiverAddress = et_receiverAddress.getText().toString();
                                if (TextUtils.isEmpty(receiverAddress)) {
                                    CommonUtils.showMyToast(activity, "请输入收件人地址");
                                } else {
                                    String date = btn_pickTime.getText().toString();
                                    // The button text still equal to the placeholder means no time
                                    // was picked, because the selector's handler replaces that
                                    // text.
                                    if ("请选择时间".equals(date)) {
                                        CommonUtils.showMyToast(activity, "请选择期望上门时间");
                                    } else {
                                        // Required fields are always posted; goods info, remark
                                        // and saveRecipient are added only when present.
                                        Map<String, String> map = new HashMap<>();
                                        map.put("version", "1");
                                        map.put("expressCompanyId", express.getId());
                                        map.put("senderName", senderName);
                                        map.put("senderMobile", senderPhone);
                                        map.put("senderAddress", senderAddress);
                                        map.put("recipientName", receiverName);
                                        map.put("recipientMobile", receiverPhone);
                                        map.put("recipientAddress", receiverAddress);
                                        if (cb_save.isChecked()) {
                                            map.put("saveRecipient", "1");
                                        }
                                        String goodsInfo = et_goodsMsg.getText().toString();
                                        if (!TextUtils.isEmpty(goodsInfo)) {
                                            map.put("goodsInfo", goodsInfo);
                                        }
                                        map.put("handleDateText", date);
                                        String remark = et_beizhu.getText().toString();
                                        if (!TextUtils.isEmpty(remark)) {
                                            map.put("remark", remark);
                                        }

                                        // Whether an order id came with the launching intent
                                        // decides the orderWay value posted with it.
                                        if (!TextUtils.isEmpty(id)) {
                                            map.put("orderId", id);
                                            map.put("orderWay", "1");
                                        } else {
                                            map.put("orderId", "");
                                            map.put("orderWay", "2");
                                        }

                                        RequestParams params = CommonUtils.getSignRequest(map);
                                        String url = "https://www.market.example/sale/logisticsOrder/addExpressOrder.sjspx";
                                        // Here this is still the activity, because the call sits
                                        // in send and not inside an anonymous callback.
                                        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
                                        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                                            @Override
                                            public void onFailure(HttpException error, String msg) {
                                                CommonUtils.showToast(activity, checkNetword);
                                            }

                                            @Override
                                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                                try {
                                                    // The response body is parsed only for its codes and
                                                    // message; its data is never read.
                                                    ResponseData<Sender> data = ResponseData.fromJson(responseInfo.result, Sender.class);
                                                    if ("1".equals(data.getRespCode())) {
                                                        // On success the form closes, a success toast is
                                                        // shown, and the order list screen opens.
                                                        finish();
                                                        CommonUtils.showMyToast(activity, getResources().getString(R.string.place_order_success));
                                                        startActivity(new Intent(activity, WuliuOrderActivity.class));
                                                    } else if ("-1".equals(data.getRespCode())) {
                                                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                                                            @Override
                                                            public void secretSuccess(String loginStatus) {
                                                                if ("success".equals(loginStatus)) {
                                                                    // The retry runs all the checks again on the current
                                                                    // field values instead of reusing the map built
                                                                    // before.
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
                                                }
                                            }
                                        });


                                    }
                                }
                            }
                        }

                    }
                }
            }
        }


    }

    /**
     * 查询地址详细信息
     */
    private void getReceiverInfo(String addressId) {
        // The address id is posted alongside the version so the server can return a single saved
        // address.
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("addressId", addressId);
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.market.example/sale/address/queryAddressById.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<Address> data = ResponseData.fromJson(responseInfo.result, Address.class);
                    if ("1".equals(data.getRespCode())) {
                        Address item = data.getDataResult();
                        // A success code with no address data leaves the recipient fields
                        // untouched and shows nothing.
                        if (item != null) {
                            et_receiverName.setText(item.getContactName());
                            et_receiverPhone.setText(item.getMobile());
                            et_receiverAddress.setText(item.getFullAddress());
                        }
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    // The retry reuses the same address id captured from the
                                    // original call.
                                    getReceiverInfo(addressId);
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        // Code "-4" logs the user out, matching getCompanyList and send.
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
