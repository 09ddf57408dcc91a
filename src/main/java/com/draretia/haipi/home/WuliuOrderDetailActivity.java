/*
 * Shows the carrier, waybill number and tracking records of one logistics order. The header text
 * and the adapter's state label come from the ExpressOrder extra. The records are fetched by
 * getData using the separate id extra and appended to the list the adapter holds. Response code -1
 * re-logs in and repeats the request, -4 logs out, and other codes or failures show the no-data
 * view.
 */
package com.draretia.haipi.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.adapter.WuliuAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.ExpressOrder;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.Wuliu;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 物流单的物流跟踪：承运公司、运单号，以及 logisticsInfo 返回的跟踪记录(最新在前)。
 */
public class WuliuOrderDetailActivity extends BaseActivity {

	@ViewInject(R.id.tv_wuliuName)
	private TextView tv_wuliuName;
	@ViewInject(R.id.tv_yundanhao)
	private TextView tv_yundanhao;
	@ViewInject(R.id.listview)
	private ListView listview;

	/**
	 * Order key sent as the id parameter. It is read separately from the ExpressOrder extra, so
	 * one can be present without the other.
	 */
	private String id;
	private List<Wuliu> list;
	private WuliuAdapter adapter;
	private NoDataView ndv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wuliu_order_detail);
		ViewUtils.inject(this);
		ExpressOrder item = (ExpressOrder) getIntent().getSerializableExtra("ExpressOrder");
		id = getIntent().getStringExtra("id");
		ndv = new NoDataView(findViewById(R.id.nodata));
		list = new ArrayList<Wuliu>();
		adapter = new WuliuAdapter(this, list);
		// Without the ExpressOrder extra the header stays blank and setStateText is never called,
		// but tracking is still requested.
		if (item != null) {
			tv_wuliuName.setText(item.getExpressCompanyName());
			tv_yundanhao.setText(item.getExpressNo());
			// Only status 4 or 3 sets a label; any other status leaves setStateText uncalled.
			if (item.getOrderStatus() == 4) {
				adapter.setStateText("已完成");
			} else if (item.getOrderStatus() == 3) {
				adapter.setStateText("发货中");
			}
		}
		listview.setAdapter(adapter);
		getData();
	}

	@OnClick(R.id.back)
	public void onClick(View v) {
		finish();
	}

	/**
	 * Sends version and id as a signed POST. The list is filled only from the callback.
	 */
	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("id", id);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/logisticsOrder/logisticsInfo.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				CommonUtils.showToast(activity, checkNetword);
				ndv.showNoData();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					ResponseList<Wuliu> data = ResponseList.fromJson(responseInfo.result, Wuliu.class);
					String respCode = data.getRespCode();
					if ("1".equals(respCode)) {
						List<Wuliu> local = data.getDataResult();
						// A null or empty record list counts as no data even when the code is 1.
						if (local != null && local.size() > 0) {
							// Records are appended without clearing, so the list holds whatever
							// successful calls have added.
							list.addAll(local);
							adapter.notifyDataSetChanged();
							ndv.hide();
						} else {
							ndv.showNoData();
						}
					} else if ("-1".equals(respCode)) {
						// A "success" status calls getData again; any other status leaves the
						// screen unchanged.
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String status) {
								if ("success".equals(status))
									getData();
							}
						});
					} else if ("-4".equals(respCode)) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showMyToast(activity, data.getRespMsg());
						ndv.showNoData();
					}
				} catch (Exception e) {
					ndv.showNoData();
				}
			}
		});
	}
}
