/*
 * Shows the pending stock-in list as expandable groups and submits edits and the final stock-in to
 * the server. onCreate binds an adapter over the shared list, registers this activity for both
 * adapter callbacks, then calls getData to load the groups and getRukuTotal to load the total
 * count. An edit reported by the adapter goes through addToRukuList, which uploads that group's
 * items as JSON and refreshes the total on success. The finish button calls ruku, which closes the
 * screen when the server accepts. Every request re-runs itself after a successful secret login on
 * response code "-1" and logs out on "-4".
 */
package com.draretia.haipi.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.adapter.MyRukuAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.AttrValue;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.RuKuEntity;
import com.draretia.haipi.entity.Ruku;
import com.draretia.haipi.entity.Total;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 入库列表
 */

public class RuKuListActivity extends BaseActivity implements
		MyRukuAdapter.OnStatusChangeListener, MyRukuAdapter.OnCleaerChangeListener {

	@ViewInject(R.id.expandlv)
	private ExpandableListView expandlv;

	@ViewInject(R.id.btn_finish)
	private TextView btn_finish;

	@ViewInject(R.id.tv_choseCount)
	private TextView tv_choseCount;

	/**
	 * The adapter holds this same list, so adding to it and calling notifyDataSetChanged updates
	 * the view; its size also decides whether finishing is allowed.
	 */
	private List<RuKuEntity> list;

	private MyRukuAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ruku_list);
		ViewUtils.inject(this);

		list = new ArrayList<>();
		adapter = new MyRukuAdapter(this, list);
		expandlv.setAdapter(adapter);

		// Both adapter callbacks lead to the same upload in addToRukuList.
		adapter.setOnStatusChangeListener(this);
		adapter.setOnCleaerChangeListener(this);

		getData();
		// The list and the total are fetched as two separate requests, and either response may
		// arrive first.
		getRukuTotal();
	}

	@Override
	public void onCleaerChangeListener(RuKuEntity item) {
		addToRukuList(item);
	}

	@Override
	public void onStatusChangeListener(RuKuEntity item) {
		addToRukuList(item);
	}

	/**
	 * 添加入库项到入库单
	 */
	private void addToRukuList(final RuKuEntity entity) {
		// Builds one JSON object per item of the group, sent as the jsonStr body parameter.
		JSONArray array = new JSONArray();
		List<Ruku> items = entity.getItems();
		for (int j = 0; j < items.size(); j++) {
			Ruku node = items.get(j);

			// A JSON error on one item drops only that item; the remaining items are still sent.
			try {
				// Type 1 items are identified by goodsId; every other type is sent with price and
				// attr instead.
				if (node.getType() == 1) {
					JSONObject jb = new JSONObject();
					jb.put("type", "1");
					jb.put("goodsId", node.getGoodsId());
					jb.put("goodsName", node.getGoodsName());
					// Quantity is sent as a string, so a quantity of 3 becomes "3".
					jb.put("quantity", node.getQuantity() + "");

					array.put(jb);
				} else {
					JSONObject jb = new JSONObject();
					jb.put("type", "2");
					jb.put("price", node.getPrice());
					jb.put("goodsName", node.getGoodsName());
					jb.put("quantity", node.getQuantity() + "");
					jb.put("attr", node.getAttr());

					array.put(jb);
				}
			} catch (Exception e) {
			}
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("productId", entity.getProductId());
		RequestParams params = CommonUtils.getSignRequest(map);
		// jsonStr is added after getSignRequest returns, so it is not among the entries passed to
		// it.
		params.addBodyParameter("jsonStr", array.toString());

		String url = "https://www.shop.example/sale/goods/addStockIn.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtils.showToast(RuKuListActivity.this.activity,
								checkNetword);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Any parse failure in this response shows a failure message.
						try {
							JSONObject jb = new JSONObject(arg0.result);
							String respCode = jb.getString("respCode");
							if ("1".equals(respCode)) {
								// The total is re-queried so the count label reflects the saved
								// edit.
								getRukuTotal();
								CommonUtils.showMyToast(
										RuKuListActivity.this.activity, "编辑完成");
							} else if ("-1".equals(respCode)) {
								DownloadUtils.secretLogin(
										RuKuListActivity.this.activity,
										new DownloadUtils.OnSecretSuccess() {

											@Override
											public void secretSuccess(
													String result) {
												if ("success".equals(result)) {
													// After re-login the same entity is uploaded again.
													addToRukuList(entity);
												}
											}
										});
							} else if ("-4".equals(respCode)) {
								CommonUtils
										.logout(RuKuListActivity.this.activity);
							} else {
								CommonUtils.showMyToast(
										RuKuListActivity.this.activity,
										jb.getString("respMsg"));
							}
						} catch (Exception e) {
							CommonUtils.showMyToast(
									RuKuListActivity.this.activity, "编辑失败");
						}
					}
				});
	}

	@OnClick({ R.id.back, R.id.btn_finish })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_finish:
			// With nothing in the list, only a toast is shown and no request is sent.
			if (list.size() == 0) {
				CommonUtils.showToast(this, "入库单为空");
				break;
			}
			// The button stays disabled while the request is pending, so a second tap cannot send
			// a second finish request; it is enabled again on network failure or an unrecognised
			// code.
			btn_finish.setEnabled(false);
			ruku();
			break;

		}
	}

	private void ruku() {
		Map<String, String> map = new HashMap<>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/goods/finishStockIn.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtils.showToast(RuKuListActivity.this.activity,
								checkNetword);
						btn_finish.setEnabled(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jb = new JSONObject(arg0.result);
							// respMsg is read optionally, so a response without respMsg still
							// reaches the code check.
							String respMsg = jb.optString("respMsg");
							String code = jb.getString("respCode");
							if ("1".equals(code)) {
								CommonUtils.showMyToast(
										RuKuListActivity.this.activity, "成功");

								finish();
							} else if ("-1".equals(code)) {
								DownloadUtils.secretLogin(
										RuKuListActivity.this.activity,
										new DownloadUtils.OnSecretSuccess() {

											@Override
											public void secretSuccess(
													String result) {
												if ("success".equals(result)) {
													ruku();
												}
											}
										});
							} else if ("-4".equals(code)) {
								CommonUtils
										.logout(RuKuListActivity.this.activity);
							} else {
								// An unrecognised code leaves the screen open, so the button is
								// enabled again for another try.
								btn_finish.setEnabled(true);
								CommonUtils.showMyToast(
										RuKuListActivity.this.activity,
										respMsg);
							}
						} catch (Exception e) {
						}

					}
				});
	}

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/goods/queryStockIn.sjspx";

		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtils.showToast(RuKuListActivity.this.activity,
								checkNetword);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							ResponseList<RuKuEntity> data = ResponseList
									.fromJson(arg0.result, RuKuEntity.class);
							if ("1".equals(data.getRespCode())) {
								List<RuKuEntity> local = data.getDataResult();
								// A null result only shows a toast and leaves the list unchanged.
								if (local != null) {
									for (int i = 0; i < local.size(); i++) {
										RuKuEntity entity = local.get(i);
										List<Ruku> items = entity.getItems();
										for (int j = 0; j < items.size(); j++) {
											Ruku ruku = items.get(j);
											List<AttrValue> attrValues = ruku
													.getAttrValues();
											if (attrValues != null) {
												// The first attribute value becomes the color and
												// the second the size, and later ones are ignored;
												// for [red, XL, cotton] the result is color red and
												// size XL, and an empty list sets neither.
												for (int x = 0; x < attrValues
														.size(); x++) {
													AttrValue av = attrValues
															.get(x);
													if (x == 0) {
														ruku.setColor(av
																.getAttrValue());
													} else if (x == 1) {
														ruku.setSize(av
																.getAttrValue());
													}
												}
											} else {
												// An item with no attribute list gets a default
												// color label and no size.
												ruku.setColor("默认");
											}
										}
									}
									// New groups are appended to the shared list before the
									// adapter is notified.
									list.addAll(local);
									adapter.notifyDataSetChanged();

									// The group count is read after the notify, so every newly
									// added group is expanded.
									int count = adapter.getGroupCount();
									for (int i = 0; i < count; i++) {
										expandlv.expandGroup(i);
									}
								} else {
									CommonUtils.showMyToast(
											RuKuListActivity.this.activity,
											"暂无相关入库信息");
								}
							} else if ("-1".equals(data.getRespCode())) {
								DownloadUtils.secretLogin(
										RuKuListActivity.this.activity,
										new DownloadUtils.OnSecretSuccess() {

											@Override
											public void secretSuccess(
													String result) {
												if ("success".equals(result)) {
													getData();
												}
											}
										});
							} else if ("-4".equals(data.getRespCode())) {
								CommonUtils
										.logout(RuKuListActivity.this.activity);
							} else {
								CommonUtils.showMyToast(
										RuKuListActivity.this.activity,
										data.getRespMsg());
							}
						} catch (Exception e) {
						}
					}
				});
	}

	private void getRukuTotal() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/goods/queryStockInTotalInfo.sjspx";

		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtils.showToast(RuKuListActivity.this.activity,
								checkNetword);
						// A network failure here also re-enables the finish button.
						btn_finish.setEnabled(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							ResponseData<Total> data = ResponseData.fromJson(
									arg0.result, Total.class);

							// Only "1" and "-1" are handled; any other code or a parse error
							// leaves the count label unchanged without a message.
							if ("1".equals(data.getRespCode())) {
								Total total = data.getDataResult();
								tv_choseCount.setText("总入库数量："
										+ total.getNum() + "件");
							} else if ("-1".equals(data.getRespCode())) {
								DownloadUtils.secretLogin(
										RuKuListActivity.this.activity,
										new DownloadUtils.OnSecretSuccess() {

											@Override
											public void secretSuccess(
													String result) {
												if ("success".equals(result)) {
													getRukuTotal();
												}
											}
										});
							}
						} catch (Exception e) {
						}
					}
				});
	}
}
