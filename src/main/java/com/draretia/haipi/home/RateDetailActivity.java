/*
 * Loads and shows the rating details of one order whose id arrives as the ORDER_ID intent extra.
 * onCreate shows the empty-state view and calls getData, which sends a signed POST query. A
 * successful response stores the order, hides the empty view and calls initData, which fills the
 * order id and time fields and builds the product list. A "-1" response code triggers a secret
 * login that re-runs the query. Callers start the screen through open and receive RESULT_OK from
 * the back button.
 */
package com.draretia.haipi.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.timeselector.TextUtil;
import com.draretia.haipi.R;
import com.draretia.haipi.adapter.RateDetailAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.AliOrder;
import com.draretia.haipi.entity.ProductItem;
import com.draretia.haipi.entity.ResponseData;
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
import java.util.List;
import java.util.Map;

public class RateDetailActivity extends BaseActivity {

	@ViewInject(R.id.list_view)
	ListView mListView;

	private RateDetailAdapter adapter;

	private String mOrderId;
	/**
	 * Rows for the list adapter, filled from the order's product items in initData, each row
	 * carrying the order-level rate info.
	 */
	private List<ProductItem> mData;

	@ViewInject(R.id.tv_order_id)
	TextView mTvOrderId;

	@ViewInject(R.id.tv_order_time)
	TextView mTvOrderTime;

	/**
	 * Order returned by the detail query; it is set only when the response code is "1" and the
	 * result is non-null, before initData reads it.
	 */
	private AliOrder mAliOrder;
	private NoDataView ndv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_detail);
		ViewUtils.inject(this);

		// The id passed by open is sent as aliOrderId and also shown unchanged in the order id
		// field.
		mOrderId = getIntent().getStringExtra("ORDER_ID");

		mData = new ArrayList<>();
		ndv = new NoDataView(findViewById(R.id.nodata));
		// The empty-state view stays visible until a successful response hides it.
		ndv.showNoData();

		getData();
	}

	@OnClick({ R.id.tv_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			// Back returns RESULT_OK with a "state" of "success" to the caller, whether or not the
			// details ever loaded.
			Intent resultIntent = new Intent();
            Bundle bundleCons = new Bundle();
            bundleCons.putString("state", "success");
            resultIntent.putExtras(bundleCons);
            setResult(Activity.RESULT_OK, resultIntent);
			finish();
			break;

		}
	}

	public static void open(Activity activity, String orderid) {
		Intent intent = new Intent(activity, RateDetailActivity.class);
		intent.putExtra("ORDER_ID", orderid);
		// Request code 123 identifies this screen's result in the caller's onActivityResult.
		activity.startActivityForResult(intent, 123);
	}

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("aliOrderId", mOrderId);

		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/order/queryAliOrderDetail.sjspx";

		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtils.showToast(RateDetailActivity.this.activity,
								checkNetword);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							ResponseData<AliOrder> data = ResponseData
									.fromJson(arg0.result, AliOrder.class);

							String respCode = data.getRespCode();
							// Response codes: "1" shows the order, "-1" runs secretLogin and
							// repeats this query if it reports success, "-4" logs out, and any
							// other code shows the server message with the empty view.
							if ("1".equals(respCode)) {
								if (data.getDataResult() != null) {
									mAliOrder = data.getDataResult();
									ndv.hide();
									// initData runs inside this try, so an exception there, such
									// as a non-numeric create time, is caught below and ends in a
									// toast plus the empty view.
									initData();
								}
							} else if ("-1".equals(respCode)) {
								DownloadUtils.secretLogin(
										RateDetailActivity.this.activity,
										new DownloadUtils.OnSecretSuccess() {

											@Override
											public void secretSuccess(String result) {
												if ("success".equals(result)) {
													getData();
												}
											}
										});
							} else if ("-4".equals(respCode)) {
								CommonUtils
										.logout(RateDetailActivity.this.activity);
							} else {
								CommonUtils.showToast(
										RateDetailActivity.this.activity,
										data.getRespMsg());
								ndv.showNoData();
							}
						} catch (Exception e) {
							CommonUtils.showToast(
									RateDetailActivity.this.activity,
									e.getMessage());
							ndv.showNoData();
						}
					}
				});
	}

	private void initData() {
		mTvOrderId.setText(mOrderId);

		// The create time is read as milliseconds since the epoch, so "0" becomes the epoch start;
		// an empty value leaves the time field blank.
		String time = mAliOrder.getBaseInfo().getCreateTime();
		if (!TextUtil.isEmpty(time)) {
			Date date = new Date(Long.parseLong(time));
			mTvOrderTime.setText(TimeUtils.dateToStrLong(date));
		}

		mData.addAll(mAliOrder.getProductItems());
		// Every product item receives the same order-level rate info object, so each row can show
		// the order's rating.
		for (int i = 0; i < mData.size(); i++) {
			mData.get(i).setOrderRateInfo(mAliOrder.getOrderRateInfo());
		}

		adapter = new RateDetailAdapter(RateDetailActivity.this, mData);
		mListView.setAdapter(adapter);

	}
}
