/*
 * Lets the user rate a 1688 order as a whole. open starts it with an order ID, and onCreate reads
 * that ID and calls getData to load the order detail. On success, initData shows the order number,
 * the creation time and the order's products with duplicate product IDs removed. The confirm
 * button requires a non-empty comment before submitEvaluation posts the star rating and comment
 * keyed by the order ID, and success opens RateDetailActivity. Both requests share one response
 * pattern: "-1" runs DownloadUtils.secretLogin and repeats the call on "success", "-4" logs out,
 * and other codes or parse errors show a toast and the no-data view.
 */
package com.draretia.haipi.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.custom.timeselector.TextUtil;
import com.draretia.haipi.R;
import com.draretia.haipi.adapter.RateOrderAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.AliOrder;
import com.draretia.haipi.entity.ProductItem;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.SuccessBean;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.TimeUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.draretia.haipi.widget.NoDataView;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量评价订单
 */
public class BatchRateOrderActivity extends BaseActivity {

    /**
     * Order ID from the ORDER_ID extra, used for the detail query, the displayed number and as the
     * JSON key of the submission.
     */
    private String mOrderId;
    @ViewInject(R.id.tv_order_id)        // 订单号
            TextView mTvOrderId;
    @ViewInject(R.id.tv_order_time)        // 下单时间
            TextView mTvOrderTime;
    @ViewInject(R.id.list_view)        // 商品列表
            ListView mListView;
    @ViewInject(R.id.rating_bar)        // 评分
            RatingBar ratingBar;
    @ViewInject(R.id.et_rate_order)        // 评价
            EditText mEtRateOrder;
    private RateOrderAdapter adapter;
    /**
     * Deduplicated products handed to RateOrderAdapter, filled by initData.
     */
    private List<ProductItem> mData;

    /**
     * Set only when the detail response has code "1" and a non-null result.
     */
    private AliOrder mAliOrder;
    private NoDataView ndv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_rate_order);
        // 输入法弹出时调整布局大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ViewUtils.inject(this);
        mOrderId = getIntent().getStringExtra("ORDER_ID");
        mData = new ArrayList<ProductItem>();
        // Wraps the nodata view; it is hidden on a successful load and shown on errors.
        ndv = new NoDataView(findViewById(R.id.nodata));
        getData();
    }

    @OnClick({R.id.tv_back, R.id.tv_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_confirm:
                ratingBar.getRating();
                String s = mEtRateOrder.getText().toString().trim();
                // The comment is checked after trimming, so whitespace-only input is rejected; the
                // star rating is not checked, so zero stars can be submitted.
                if (TextUtils.isEmpty(s)) {
                    CommonUtils.showMyToast(this, "评论不能为空");
                    return;
                }
                submitEvaluation();
                break;
        }
    }

    /**
     * 打开方法
     *
     * @param activity
     * @param orderid  订单号
     */
    public static void open(Activity activity, String orderid) {
        // The extra key must match the one onCreate reads.
        Intent intent = new Intent(activity, BatchRateOrderActivity.class);
        intent.putExtra("ORDER_ID", orderid);
        activity.startActivity(intent);
    }

    /**
     * 获取订单详情
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("aliOrderId", mOrderId);

        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop-api.example/sale/order/queryAliOrderDetail.sjspx";

        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    ResponseData<AliOrder> data = ResponseData.fromJson(responseInfo.result, AliOrder.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        if (data.getDataResult() != null) {
                            mAliOrder = data.getDataResult();
                            ndv.hide();
                            // initData runs inside this try, so a missing base info or product
                            // list lands in the catch below as a toast plus the no-data view.
                            initData();
                        }
                    } else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String status) {
                                // Reloads only when the secret login reports "success".
                                if ("success".equals(status))
                                    getData();
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, data.getRespMsg());
                        ndv.showNoData();
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(activity, e.getMessage());
                    ndv.showNoData();
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mTvOrderId.setText(mOrderId);
        String createTime = mAliOrder.getBaseInfo().getCreateTime();
        if (!TextUtil.isEmpty(createTime)) {
            Date date = new Date(Long.parseLong(createTime));
            mTvOrderTime.setText(TimeUtils.dateToStrLong(date));
        }
        // 如果订单中要评价的商品有重复的，去重
        Set<String> set = new HashSet<String>();
        // Keeps the first item for each product ID in original order; for IDs A, B, A the list
        // shows the first A and then B.
        List<ProductItem> itemList = mAliOrder.getProductItems();
        for (int i = 0; i < itemList.size(); i++) {
            String productID = itemList.get(i).getProductID();
            if (!set.contains(productID)) {
                set.add(productID);
                mData.add(itemList.get(i));
            }
        }
        // A new adapter is built on each load over the same mData list.
        adapter = new RateOrderAdapter(this, mData);
        mListView.setAdapter(adapter);
    }

    /**
     * 提交评价
     */
    private void submitEvaluation() {

        Map<String, String> map = new HashMap<>();
        map.put("version", "1");

        // The rating is truncated to an int: 3.5 stars is sent as 3.
        int star = (int) ratingBar.getRating();
        String content = mEtRateOrder.getText().toString().trim();

        RequestParams params = CommonUtils.getSignRequest(map);

        JSONObject jb = new JSONObject();
        JSONArray arr = new JSONArray();

        JSONObject obj = new JSONObject();
        try {
            obj.put("starLevel", star);
            obj.put("content", content);
            arr.put(obj);
            // The resulting body is an object whose single key is the order ID and whose value is
            // an array holding one entry with starLevel and content.
            jb.put(mOrderId, arr);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // jsonContent is added after getSignRequest has built params from map, so only version is
        // in the map handed to signing.
        params.addBodyParameter("jsonContent", jb.toString());

        String url = "https://www.shop-api.example/sale/order/batchRateOrder.sjspx?";

        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    ResponseData<SuccessBean> data = ResponseData.fromJson(responseInfo.result, SuccessBean.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        // On success the rating detail screen is opened for this order; this
                        // screen is not finished here.
                        RateDetailActivity.open(BatchRateOrderActivity.this , mOrderId);
                    } else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String status) {
                                if ("success".equals(status))
                                    submitEvaluation();
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, data.getRespMsg());
                        ndv.showNoData();
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(activity, e.getMessage());
                    ndv.showNoData();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes only for request code 123 with RESULT_OK and a state extra of "success"; other
        // results are ignored.
        switch (requestCode) {
            case 123:
                if (resultCode == RESULT_OK) {
                    String status = data.getExtras().getString("state");
                    if (status.equals("success")) {
                        finish();
                    }
                }
                break;
        }
    }
}
