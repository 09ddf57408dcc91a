/*
 * Shows shipment tracking for one order. onCreate reads the order id and order object from the
 * intent and starts two independent signed POST requests. When the logistics-detail response holds
 * at least one waybill, initView fills the waybill dropdown and the trace list. setlogistics then
 * shows one waybill at a time and runs again for whichever index is picked. The second request
 * only reveals the delivery-code link. The checkbox and the popup stay in step: checking it opens
 * the dropdown, and any dismissal unchecks it.
 */
package com.draretia.haipi.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.custom.timeselector.TextUtil;
import com.draretia.haipi.R;
import com.draretia.haipi.adapter.NewWuliuAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.NoScrollListView;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.AliOrder;
import com.draretia.haipi.entity.LogisticsInfo;
import com.draretia.haipi.entity.LogisticsInformationBean;
import com.draretia.haipi.entity.LogisticsSteps;
import com.draretia.haipi.entity.Receiver;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.SendGoods;
import com.draretia.haipi.entity.SuccessBean;
import com.draretia.haipi.entity.TraceInfo;
import com.draretia.haipi.fragment.DefaultTransformer;
import com.draretia.haipi.library.banner.CBViewHolderCreator;
import com.draretia.haipi.library.banner.ConvenientBanner;
import com.draretia.haipi.library.banner.LogisticsHolderView;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewCheckLogisticsActivity extends BaseActivity implements PopupWindow.OnDismissListener, CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.cb_bottom)
    private ConvenientBanner cb_bottom;
    @ViewInject(R.id.ll_title)
    View ll_title;
    @ViewInject(R.id.scrollview)
    ScrollView scrollview;
    private ArrayList<ImageView> dotsList;

    @ViewInject(R.id.lv_logistics_information)
    NoScrollListView lv_logistics_information;
    @ViewInject(R.id.tv_waybill_number)
    TextView tv_waybill_number;
    @ViewInject(R.id.tv_phone)
    TextView tv_phone;
    @ViewInject(R.id.tv_logistics_name)
    TextView tv_logistics_name;
    /**
     * Holds the most recently created instance until that instance is destroyed.
     */
    public static BaseActivity activity;
    private List<LogisticsInformationBean> logisticsInformationBeen;
    @ViewInject(R.id.cb_type)
    CheckBox cb_type;
    private NewWuliuAdapter adapter;
    private List<LogisticsSteps> list;
    private ListView listview;
    private PopupWindow popupWindow;
    private CommonAdapter<String> typeAdapter;
    private List<String> typeList;
    @ViewInject(R.id.tv_order_number)
    TextView tv_order_number;
    @ViewInject(R.id.tv_delivery_address)
    TextView tv_delivery_address;
    @ViewInject(R.id.tv_count)
    TextView tv_count;
    @ViewInject(R.id.img_product)
    ImageView img_product;
    @ViewInject(R.id.logistics_method)
    TextView logistics_method;
    @ViewInject(R.id.tv_introduction)
    TextView tv_introduction;
    @ViewInject(R.id.tv_delivery_code)
    TextView tv_delivery_code;
    private String mOrderId;
    private AliOrder mAliOrder;
    private LogisticsInformationBean dataResult;


    /**
     * Built once, before either request is sent, so that initView can later attach its adapter to
     * listview and open this popup. The width is the screen width divided by 4.8, truncated by the
     * cast. For example, 1080 px gives 225 px. The popup is focusable, and its dismiss listener is
     * this activity.
     */
    private void preStoreWindow() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_shop_window, null);
        listview = (ListView) popupView.findViewById(R.id.listview);
        WindowManager manger = (WindowManager) getSystemService(WINDOW_SERVICE);
        int width = (int) (manger.getDefaultDisplay().getWidth() / 4.8);
        popupWindow = new PopupWindow(popupView, width, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_check_logistics);
        // Published before the requests start and cleared in onDestroy, so other code can reach
        // the live instance through the static field.
        activity = this;
        ViewUtils.inject(this);
        Intent intent = getIntent();
        mOrderId = intent.getStringExtra("ORDER_ID");
        mAliOrder = (AliOrder) intent.getSerializableExtra("ALI_ORDER");
        // Must come before the requests, because initView uses listview and popupWindow as soon as
        // the detail response arrives.
        preStoreWindow();
        queryAlilogisticsDetail();
        queryQrByThirdOrderId();
    }

    @Override
    protected void onDestroy() {
        // The identity check stops an older instance from clearing the reference when a newer
        // instance has already replaced it.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    private void initView() {
        // Only reached when the response list has at least one element, so index 0 exists. The
        // first waybill's order entry ids label the whole order. With 3 waybills the text ends in
        // "共包含3个运单".
        LogisticsInformationBean logisticsInformationBean = logisticsInformationBeen.get(0);
        LogisticsInfo logisticsInfo = logisticsInformationBean.getLogisticsInfo();
        if (logisticsInfo != null) {
            String tel = logisticsInfo.getOrderEntryIds();
            if (tel != null) {
                tv_order_number.setText(tel + "   共包含" + logisticsInformationBeen.size() + "个运单");
            }
        }

        // Picker labels are 1-based while positions are 0-based. Position i is waybill i and is
        // labelled "运单 i+1", so 3 waybills give "运单 1" to "运单 3".
        typeList = new ArrayList<>();
        for (int i = 0; i < logisticsInformationBeen.size(); i++) {
            typeList.add("运单 " + (i + 1));
        }
        typeAdapter = new CommonAdapter<String>(NewCheckLogisticsActivity.this, typeList, R.layout.waybill_item) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.text_item1, item);
            }
        };
        listview.setAdapter(typeAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String store = typeList.get(position);
                cb_type.setText(store);
                setlogistics(position);
                popupWindow.dismiss();
            }
        });
        cb_type.setOnCheckedChangeListener(this);
        View headView = getLayoutInflater().inflate(R.layout.logistics_information_layout_header_two, null);
        // Replaces the injected reference with the header's own TextView, so setlogistics writes
        // the address into the list header instead.
        tv_delivery_address = (TextView) headView.findViewById(R.id.tv_delivery_address);
        lv_logistics_information.addHeaderView(headView);
        // The adapter holds this same list object. setlogistics clears and refills it in place and
        // then notifies, so the field must not be reassigned to a new list.
        list = new ArrayList<>();
        adapter = new NewWuliuAdapter(this, list);
        lv_logistics_information.setAdapter(adapter);
        setlogistics(0);
    }


    /**
     * Requires the waybill's LogisticsInfo and Receiver to be present. Company, bill number and
     * phone are only written when the new value is non-empty. A waybill with an empty value
     * therefore keeps the text shown for the previously selected waybill.
     */
    private void setlogistics(int item) {
        list.clear();
        LogisticsInformationBean logisticsInformationBean = logisticsInformationBeen.get(item);


        if (!TextUtils.isEmpty(logisticsInformationBean.getLogisticsInfo().getLogisticsCompanyName())) {
            tv_logistics_name.setText(logisticsInformationBean.getLogisticsInfo().getLogisticsCompanyName());
        }
        if (!TextUtil.isEmpty(logisticsInformationBean.getLogisticsInfo().getLogisticsBillNo())) {
            tv_waybill_number.setText(logisticsInformationBean.getLogisticsInfo().getLogisticsBillNo());
        }
        if (!TextUtil.isEmpty(logisticsInformationBean.getLogisticsInfo().getReceiver().getReceiverMobile())) {
            tv_phone.setText(logisticsInformationBean.getLogisticsInfo().getReceiver().getReceiverMobile());
        }
        cb_type.setText(typeList.get(item));
        TraceInfo traceInfo = logisticsInformationBean.getTraceInfo();
        // Only the first trace's steps are shown. After copying they are reversed, so server steps
        // A, B, C display as C, B, A. With no trace the list is hidden and stays empty.
        if (traceInfo != null && traceInfo.getLogisticsTrace() != null && traceInfo.getLogisticsTrace().size() > 0) {
            lv_logistics_information.setVisibility(View.VISIBLE);
            list.addAll(traceInfo.getLogisticsTrace().get(0).getLogisticsSteps());
        } else {
            lv_logistics_information.setVisibility(View.GONE);
        }
        Collections.reverse(list);
        adapter.notifyDataSetChanged();
        // Making the title focusable and scrolling to 0 brings the page back to its top each time
        // the waybill changes.
        ll_title.setFocusable(true);
        ll_title.setFocusableInTouchMode(true);
        scrollview.scrollTo(0, 0);

        Receiver receiver = logisticsInformationBean.getLogisticsInfo().getReceiver();
        // The address is written only when all four parts are non-empty. The parts are joined with
        // no separator; otherwise the previous text remains.
        if (!TextUtils.isEmpty(receiver.getReceiverProvince()) && !TextUtils.isEmpty(receiver.getReceiverCity())
                && !TextUtils.isEmpty(receiver.getReceiverCounty()) && !TextUtils.isEmpty(receiver.getReceiverAddress())) {
            tv_delivery_address.setText(receiver.getReceiverProvince() + receiver.getReceiverCity() + receiver.getReceiverCounty() + receiver.getReceiverAddress());
        }
        // Attaches product images to shipped goods by exact name match against the order's items.
        // When several items with images share a name, the last one wins, and its first image is used.
        List<SendGoods> sendGoods = logisticsInformationBean.getLogisticsInfo().getSendGoods();
        for (int i = 0; i < sendGoods.size(); i++) {
            for (int j = 0; j < mAliOrder.getProductItems().size(); j++) {
                if (TextUtils.equals(sendGoods.get(i).getGoodName(), mAliOrder.getProductItems().get(j).getName())
                        && mAliOrder.getProductItems().get(j).getProductImgUrl() != null
                        && mAliOrder.getProductItems().get(j).getProductImgUrl().size() > 0) {
                    sendGoods.get(i).setImgUrl(mAliOrder.getProductItems().get(j).getProductImgUrl().get(0));
                }
            }
        }
        // The image URLs are set on the SendGoods objects before they are handed to the banner, so
        // its holders can read them.
        setAdver(sendGoods);

    }


    /**
     * The extra keys must match the ones read in onCreate. The order is sent and read back as a
     * Serializable extra.
     */
    public static void open(Activity activity, String orderId, AliOrder aliOrder) {
        Intent intent = new Intent(activity, NewCheckLogisticsActivity.class);
        intent.putExtra("ORDER_ID", orderId);
        intent.putExtra("ALI_ORDER", aliOrder);
        activity.startActivity(intent);

    }


    /**
     * Result codes: "1" with data builds the page. "-1" re-logs in silently and retries on
     * "success". "-4" logs out. Any other code or an empty list leaves the page unfilled without
     * a message. A parse exception shows "数据加载失败".
     */
    private void queryAlilogisticsDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("orderId", mOrderId);
        // Parameters are signed by CommonUtils before sending. A retry calls this method again,
        // which rebuilds and re-signs them.
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/logisticsOrder/queryAliLogisticsDetail.sjspx?";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure only shows the inherited checkNetword message and leaves the
                // page empty. It is not retried.
                CommonUtils.showToast(NewCheckLogisticsActivity.this, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseList<LogisticsInformationBean> data = ResponseList.fromJson(responseInfo.result, LogisticsInformationBean.class);
                    String respCode = data.getRespCode();
                    // A null result list throws inside the try and ends in the "数据加载失败" toast,
                    // like any parse error.
                    if ("1".equals(respCode) && data.getDataResult().size() > 0) {
                        logisticsInformationBeen = data.getDataResult();
                        initView();
                    } else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(NewCheckLogisticsActivity.this, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String success) {
                                if ("success".equals(success)) {
                                    queryAlilogisticsDetail();
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(NewCheckLogisticsActivity.this);
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(NewCheckLogisticsActivity.this, "数据加载失败");
                }
            }
        });
    }

    @Override
    public void onDismiss() {
        // Runs after an outside touch or an item pick. Unchecking fires onCheckedChanged, whose
        // dismiss call does nothing on a popup that is already closed.
        if (!popupWindow.isShowing()) {
            cb_type.setChecked(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The checkbox state drives the popup: true shows it below cb_type and false closes it.
        if (b) {
            popupWindow.showAsDropDown(cb_type);
        } else {
            popupWindow.dismiss();
        }
    }

    private boolean flag = false;

    @OnClick({R.id.tv_back, R.id.tv_delivery_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            // This link is revealed only by queryQrByThirdOrderId when a QR value exists. It opens
            // the code screen with the same order id.
            case R.id.tv_delivery_code:
                GoodsCodeActivity.open(this, "物流详情",mOrderId);
                break;

        }
    }

    /**
     * 设置广告位数据
     *
     * @param list
     */
    private void setAdver(List<SendGoods> list) {
        // For one item, the indicator, touch, looping and click are all turned off. For two or
        // more items, the pages loop and turn every 4000 ms with DefaultTransformer. A null or
        // empty list gets a single blank SendGoods page, so the banner is never left without
        // pages.
        if (list != null && list.size() > 0) {
            cb_bottom.setPages(new CBViewHolderCreator<LogisticsHolderView>() {
                @Override
                public LogisticsHolderView createHolder() {
                    return new LogisticsHolderView();
                }
            }, list).setPageIndicator(new int[]{R.drawable.ic_dot_normal, R.drawable.ic_dot_select});

            if (list.size() == 1) {
                cb_bottom.setPointViewVisible(false);
                cb_bottom.setCanTouch(false);
                cb_bottom.setCanLoop(false);
                cb_bottom.setClickable(false);
            } else {
                cb_bottom.setCanTouch(true);
                cb_bottom.setCanLoop(true);
                cb_bottom.startTurning(4000);
                cb_bottom.setPageTransformer(new DefaultTransformer());
            }

        } else {
            // The blank SendGoods carries no name or image and only fills the single placeholder
            // page.
            List<SendGoods> listAdv = new ArrayList<>();
            listAdv.add(new SendGoods());
            cb_bottom.setPages(new CBViewHolderCreator<LogisticsHolderView>() {
                @Override
                public LogisticsHolderView createHolder() {
                    return new LogisticsHolderView();
                }
            }, listAdv).setPageIndicator(new int[]{R.drawable.ic_dot_normal, R.drawable.ic_dot_select});
            cb_bottom.setCanTouch(false);
            cb_bottom.setCanLoop(false);
            cb_bottom.setPointViewVisible(false);
        }
    }


    /**
     * Sends the same order id, but under the key aliOrderId. A "1" reply reveals the delivery-code
     * link only when the result exists and its qr is non-empty.
     */
    private void queryQrByThirdOrderId() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("aliOrderId", mOrderId);
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/order/queryQrByThirdOrderId.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                CommonUtils.showToast(NewCheckLogisticsActivity.this, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<SuccessBean> data = ResponseData.fromJson(responseInfo.result, SuccessBean.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        if (data.getDataResult() != null && !TextUtils.isEmpty(data.getDataResult().getQr())) {
                            tv_delivery_code.setVisibility(View.VISIBLE);
                        }
                    }
                    else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(NewCheckLogisticsActivity.this, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String success) {
                                if ("success".equals(success)) {
                                    queryQrByThirdOrderId();
                                }
                            }
                        });
                    }
                    else if ("-4".equals(respCode)) {
                        CommonUtils.logout(NewCheckLogisticsActivity.this);
                    } else {
                        CommonUtils.showToast(NewCheckLogisticsActivity.this, data.getRespMsg());
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(NewCheckLogisticsActivity.this, e.getMessage());
                }
            }
        });
    }

}
