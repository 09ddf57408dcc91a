/*
 * Loads one 1688 order by the id passed in the launching intent and shows it. onCreate binds the
 * views, attaches an expandable list to an empty list and then calls getOrderDetailData. That
 * method posts a signed request and branches on the response code. On "1" it fills the header
 * fields with fillData and then groups the products with setlist. On "-1" it runs
 * DownloadUtils.secretLogin and repeats the request once that reports "success", and on "-4" it
 * logs out; any exception while parsing or filling is only printed, so a failure in fillData also
 * leaves the product list empty.
 */
package com.draretia.haipi.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.custom.timeselector.TextUtil;
import com.draretia.haipi.R;
import com.draretia.haipi.adapter.OrderAliExpandAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.AliOrder;
import com.draretia.haipi.entity.BaseInfo;
import com.draretia.haipi.entity.BigAli;
import com.draretia.haipi.entity.ProductItem;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.TradeTerm;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.TimeUtils;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 1688订单详情
 */

public class AliOrderDetail1688Activity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.expandlv)
    private ExpandableListView expandlv;

    @ViewInject(R.id.tv_orderNum)
    private TextView tv_orderNum;
    @ViewInject(R.id.tv_account1688)
    private TextView tv_account1688;
    @ViewInject(R.id.tv_orderSource)
    private TextView tv_orderSource;
    @ViewInject(R.id.tv_status)
    private TextView tv_status;
    @ViewInject(R.id.tv_orderAmount)
    private TextView tv_orderAmount;
    @ViewInject(R.id.tv_zongJinE)
    private TextView tv_zongJinE;
    @ViewInject(R.id.tv_payJine)
    private TextView tv_payJine;
    @ViewInject(R.id.tv_youhui)
    private TextView tv_youhui;
    @ViewInject(R.id.tv_yunfei)
    private TextView tv_yunfei;
    @ViewInject(R.id.tv_placeOrderTime)
    private TextView tv_placeOrderTime;
    @ViewInject(R.id.tv_payTime)
    private TextView tv_payTime;
    @ViewInject(R.id.tv_payWay)
    private TextView tv_payWay;
    @ViewInject(R.id.tv_beizhu)
    private TextView tv_beizhu;

    /**
     * Order id read from the "id" intent extra; it is sent as aliOrderId and also shown as the
     * order number.
     */
    private String id;
    private OrderAliExpandAdapter adapter;
    /**
     * Same list instance the adapter was built with; setlist appends to it and notifies the
     * adapter, so the field must not be reassigned.
     */
    private List<BigAli> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_order_detail_1688);
        ViewUtils.inject(this);

        id = getIntent().getStringExtra("id");

        list = new ArrayList<>();

        adapter = new OrderAliExpandAdapter(this, list);

        expandlv.setAdapter(adapter);

        getOrderDetailData(false);
    }

    @Override
    @OnClick(R.id.back)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private void getOrderDetailData(final boolean isShow) {

        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("aliOrderId", id);

        // Only version and aliOrderId go into the signed parameters.
        RequestParams params = CommonUtils.getSignRequest(map);

        String url = "https://www.shop-api.example/sale/order/queryAliOrderDetail.sjspx";

        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure only shows a toast; the screen keeps its empty fields and
                // list.
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    ResponseData<AliOrder> data = ResponseData.fromJson(responseInfo.result, AliOrder.class);
                    if ("1".equals(data.getRespCode())) {
                        AliOrder item = data.getDataResult();
                        // fillData runs first, so if it throws, setlist is skipped and the catch
                        // below only prints the trace.
                        fillData(item);
                        setlist(item);
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String status) {
                                // The request is repeated with the same flag only when the secret
                                // login reports "success"; any other status leaves the screen
                                // unloaded.
                                if ("success".equals(status))
                                    getOrderDetailData(isShow);
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Groups product lines by product ID into BigAli parents in first-seen order, and a null
     * product list leaves the view untouched. Example: lines A qty 2, B qty 1, A qty 3 give A with
     * count 5 and two items, then B with count 1 and one item.
     */
    private void setlist(AliOrder item) {
        List<ProductItem> productItems = item.getProductItems();
        if (productItems != null) {
            List<BigAli> big = new ArrayList<>();
            for (int i = 0; i < productItems.size(); i++) {
                ProductItem pi = productItems.get(i);
                BigAli ali = new BigAli(pi.getProductID(), pi.getName());
                // Duplicate detection relies on BigAli.equals; each parent takes the ID and name
                // of the first line seen for that product.
                if (!big.contains(ali)) {
                    big.add(ali);
                }
            }

            for (int i = 0; i < big.size(); i++) {
                BigAli ba = big.get(i);
                String productId = ba.getProductID();
                int count = 0;
                List<ProductItem> items = new ArrayList<>();
                for (int j = 0; j < productItems.size(); j++) {
                    ProductItem pi = productItems.get(j);
                    // Matching is by product ID only, so every line of a product is counted under
                    // the parent's first-seen name.
                    if (productId.equals(pi.getProductID())) {
                        count += pi.getQuantity();
                        items.add(pi);
                    }
                }

                ba.setCount(count);
                ba.setItems(items);
            }

            // Appends rather than replaces, then notifies the adapter so the expandable list
            // redraws.
            list.addAll(big);
            adapter.notifyDataSetChanged();
        }

    }

    private void fillData(AliOrder item) {
        BaseInfo baseInfo = item.getBaseInfo();

        tv_orderNum.setText(id);
        tv_account1688.setText(baseInfo.getBuyerLoginId());
        tv_orderSource.setText("1688订单");

        // Maps the status code to a label; a null or unlisted code falls through to the
        // other-status label, since equals on a literal returns false for null.
        String status;
        String baseInfoStatus = baseInfo.getStatus();
        if ("waitbuyerpay".equals(baseInfoStatus)) {
            status = "等待买家付款";
        } else if ("waitsellersend".equals(baseInfoStatus)) {
            status = "等待卖家发货";
        } else if ("waitlogisticstakein".equals(baseInfoStatus)) {
            status = "等待物流公司揽件";
        } else if ("waitbuyerreceive".equals(baseInfoStatus)) {
            status = "等待买家收货";
        } else if ("waitbuyersign".equals(baseInfoStatus)) {
            status = "等待买家签收";
        } else if ("signinsuccess".equals(baseInfoStatus)) {
            status = "买家已签收";
        } else if ("confirm_goods".equals(baseInfoStatus)) {
            status = "已收货";
        } else if ("success".equals(baseInfoStatus)) {
            status = "交易成功";
        } else if ("cancel".equals(baseInfoStatus)) {
            status = "交易取消";
        } else if ("terminated".equals(baseInfoStatus)) {
            status = "交易终止";
        } else {
            status = "其它状态";
        }

        tv_status.setText(status);

        // The order amount is built by passing total and shipping fee to CommonUtils.sub, while
        // both total fields below show the full total.
        tv_orderAmount.setText("¥" + CommonUtils.sub(baseInfo.getTotalAmount(), baseInfo.getShippingFee()));//订单金额
        // Double.valueOf throws on a null or non-numeric shipping fee, which ends fillData before
        // the remaining fields are set.
        tv_yunfei.setText("¥" + CommonUtils.formatAmount(Double.valueOf(baseInfo.getShippingFee())));
        String totalAmount = "¥" + CommonUtils.formatAmount(baseInfo.getTotalAmount());
        tv_zongJinE.setText(totalAmount);//实付总金额
        tv_payJine.setText(totalAmount);

        tv_beizhu.setText(baseInfo.getRemark());

        List<TradeTerm> tradeTerms = item.getTradeTerms();
        // Only the first trade term's pay way is shown; with no terms the field keeps its layout
        // text.
        if (tradeTerms != null && tradeTerms.size() > 0) {
            TradeTerm tt = tradeTerms.get(0);
            tv_payWay.setText(tt.getPayWay());
        }

        String createTime = baseInfo.getCreateTime();
        if (!TextUtil.isEmpty(createTime)) {
            // Times arrive as epoch milliseconds in a string; a non-numeric value throws
            // NumberFormatException out of fillData into the caller's catch.
            Date date = new Date(Long.parseLong(createTime));
            tv_placeOrderTime.setText(TimeUtils.dateToStrLong(date));
        }

        String payTime = baseInfo.getPayTime();
        if (!TextUtil.isEmpty(payTime)) {
            Date date = new Date(Long.parseLong(payTime));
            tv_payTime.setText(TimeUtils.dateToStrLong(date));
        }

    }

}
