/*
 * Shows the individual orders for a single order date passed in the Intent, filtered by order type
 * through a radio group. Each change of the checked button resets the summary to zero, clears the
 * rows and calls getDate. getDate then refills the list and the paid, debt and total labels.
 * Tapping an order opens its detail screen by order id. Pull-to-refresh and load-more are switched
 * off, so each request shows a single batch of rows.
 */
package com.draretia.haipi.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.MobileChart;
import com.draretia.haipi.entity.OrderManage;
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

public class MobileChartMoreDetail extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    @ViewInject(R.id.tv_zongLiRun)
    private TextView tv_zongLiRun;
    @ViewInject(R.id.tv_orderSum)
    private TextView tv_orderSum;
    @ViewInject(R.id.tv_qianKuan)
    private TextView tv_qianKuan;
    @ViewInject(R.id.can_content_view)
    private ListView lv;
    @ViewInject(R.id.refresh)
    private CanRefreshLayout refresh;
    @ViewInject(R.id.can_refresh_header)
    private ClassicRefreshView refreshHeader;
    @ViewInject(R.id.can_refresh_footer)
    private ClassicRefreshView refreshFooter;
    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    /**
     * Sent as the orderType request parameter: an empty value for the first button, "1" or "2" for
     * the others.
     */
    private String orderType = "";
    private List<OrderManage> list;
    private CommonAdapter<OrderManage> adapter;
    private String orderDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_chart_more_detail);
        ViewUtils.inject(this);
        orderDate = getIntent().getStringExtra("");
        tv_date.setText(orderDate);
        list = new ArrayList<>();
        adapter = new CommonAdapter<OrderManage>(this, list, R.layout.item_mobile_chart) {
            @Override
            public void convert(ViewHolder helper, OrderManage item) {
                helper.setText(R.id.tv_orderNum, "订单号：" + item.getId());

                // Type 1 shows the staff member as the person who placed the order, type 2 the
                // customer; other types leave these two views as they were.
                if (item.getOrderType() == 1) {
                    helper.setText(R.id.tv_source, "来源：门店订单");
                    helper.setText(R.id.tv_xiaDanRen, "下单人：" + item.getStaffName());

                } else if (item.getOrderType() == 2) {
                    helper.setText(R.id.tv_source, "来源：线上订单");
                    helper.setText(R.id.tv_xiaDanRen, "下单人：" + item.getCustomerName());
                }

                // An empty or null customer name is shown as the walk-in label instead.
                if (TextUtils.isEmpty(item.getCustomerName())) {
                    helper.setText(R.id.tv_client, "客户：散客");
                } else {
                    helper.setText(R.id.tv_client, "客户：" + item.getCustomerName());
                }

                TextView tv_sum = (TextView) helper.getView(R.id.tv_sum);
                tv_sum.setText(CommonUtils.change("总金额：¥" + CommonUtils.formatAmount(Double.valueOf(item.getPayPrice())), 0, 4, "#000000"));

                helper.setText(R.id.tv_profit, "利润：" + CommonUtils.formatAmount(Double.valueOf(item.getProfitAmount())));
                helper.setText(R.id.tv_date, item.getOrderDateText());
                TextView tv_debt = (TextView) helper.getView(R.id.tv_debt);
                // A zero unpaid amount is shown with a fixed zero string instead of being
                // formatted.
                if (item.getUnpaidAmount() != 0) {
                    tv_debt.setText(CommonUtils.change("欠款：¥" + CommonUtils.formatAmount(Double.valueOf(item.getUnpaidAmount())), 0, 3, "#000000"));
                } else {
                    tv_debt.setText(CommonUtils.change("欠款：¥0.00", 0, 3, "#000000"));
                }
            }
        };
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(activity, OrderManageDetailActivity.class);
                // The order id of the tapped row is passed on; positions match list because the
                // adapter displays it directly.
                it.putExtra("", list.get(position).getId());
                startActivity(it);
            }
        });

        // The listener is registered before the click, so that when clicking the first button
        // changes the checked button, onCheckedChanged fires and starts the first load.
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.getChildAt(0).performClick();

        refresh.setRefreshEnabled(false);
        refresh.setLoadMoreEnabled(false);
        // This only resets the labels to zero: the request is asynchronous, so its response
        // updates them afterwards.
        upDateTop();
    }

    /**
     * Resets the three summary labels to zero amounts while a new filter loads or after a failed
     * request.
     */
    private void upDateTop() {
        String profit = "实收款：¥0.00";
        tv_zongLiRun.setText(CommonUtils.change(profit, 0, 4, "#000000"));
        String qianKuan = "总欠款：¥0.00";
        tv_qianKuan.setText(CommonUtils.change(qianKuan, 0, 4, "#000000"));
        String sum = "订单总金额：¥0.00";
        tv_orderSum.setText(CommonUtils.change(sum, 0, 6, "#000000"));
    }

    @OnClick({R.id.back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;


        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's current checked id. An id not listed here keeps the previous
        // orderType.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.rb1:
                orderType = "";
                break;
            case R.id.rb2:
                orderType = "1";
                break;
            case R.id.rb3:
                orderType = "2";
                break;
        }
        upDateTop();
        // Rows are cleared before fetching, because onSuccess appends to list rather than
        // replacing it.
        list.clear();
        adapter.notifyDataSetChanged();
        getDate();

    }

    /**
     * Posts a signed request for the orders of orderDate with the current orderType filter, then
     * fills the rows and the summary from the returned order list and sale totals.
     */
    private void getDate() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("orderType", orderType);
        map.put("orderDate", orderDate);


        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/order/queryStoreOrderByDate.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(activity);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                CommonUtils.showToast(activity, "请检查网络或联系客服");
                upDateTop();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<MobileChart> data = ResponseData.fromJson(responseInfo.result, MobileChart.class);
                    // Code "1" fills the screen; "-1" runs secretLogin and then repeats this
                    // request with the same filter; "-4" logs out. "-7" and any other code change
                    // nothing.
                    if ("1".equals(data.getRespCode())) {
                        MobileChart item = data.getDataResult();
                        list.addAll(item.getOrders().getRows());
                        adapter.notifyDataSetChanged();
                        String profit = "实收款：¥" + CommonUtils.formatAmount(item.getOrderSale().getSaleAmount());
                        tv_zongLiRun.setText(CommonUtils.change(profit, 0, 4, "#000000"));
                        String qianKuan = "总欠款：¥" + CommonUtils.formatAmount(item.getOrderSale().getUnpaidAmount());
                        tv_qianKuan.setText(CommonUtils.change(qianKuan, 0, 4, "#000000"));
                        // The total is computed on the device as the sale amount plus the unpaid
                        // amount. For example, 80.00 paid plus 20.00 owed is shown as 100.00.
                        double pay = CommonUtils.add(item.getOrderSale().getSaleAmount(), item.getOrderSale().getUnpaidAmount());
                        String sum = "订单总金额：¥" + CommonUtils.formatAmount(pay);
                        tv_orderSum.setText(CommonUtils.change(sum, 0, 6, "#000000"));
                    } else if ("-7".equals(data.getRespCode())) {

                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String str) {
                                if ("success".equals(str)) {
                                    getDate();
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(activity);
                    }
                } catch (Exception e) {
                    // A malformed response shows the same message as a network failure, and the
                    // labels keep their zero values.
                    CommonUtils.showToast(activity, "请检查网络或联系客服");

                }
            }
        });
    }
}
