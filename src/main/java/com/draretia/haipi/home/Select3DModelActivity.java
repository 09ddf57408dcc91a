/*
 * Shows the 3D models the server returns for one category and hands the tapped model on to
 * ShituFastRukuActivity. onCreate reads categoryID from the intent, attaches an adapter over the
 * shared list, then calls getData. The POST in getData fills that list in place and shows or hides
 * the no-data view. Response code -1 starts a secret login that re-runs getData on success, and -4
 * logs the user out.
 */
package com.draretia.haipi.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.cuscamera.ShituFastRukuActivity;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.ShiHuoEntity;
import com.draretia.haipi.entity.ShiTuType;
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
 * 选择3D模型（精美版）：列出3D扫描设备扫描出的该类目模型（ELEGANT_QUERY_MODELS），选中的模型即识别结果，交给
 * ShituFastRukuActivity 发布；发布后它通过静态 activity 关闭本页。
 */
public class Select3DModelActivity extends BaseActivity {

	/**
	 * Set to the current instance in onCreate. It also serves as the context for the click intent
	 * and for the callbacks' toasts and login calls.
	 */
	public static Activity activity;

	@ViewInject(R.id.listview)
	private ListView listview;

	private String categoryID;
	/**
	 * The adapter holds this same instance, so getData changes it in place instead of replacing
	 * it. That is what lets notifyDataSetChanged pick up the new rows.
	 */
	private List<ShiHuoEntity> list;
	private CommonAdapter<ShiHuoEntity> adapter;
	private NoDataView ndv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_3d_model);
		ViewUtils.inject(this);
		activity = this;
		categoryID = getIntent().getStringExtra("categoryID");
		ndv = new NoDataView(findViewById(R.id.nodata));
		list = new ArrayList<ShiHuoEntity>();
		adapter = new CommonAdapter<ShiHuoEntity>(this, list, R.layout.item_tv) {
			@Override
			public void convert(ViewHolder helper, ShiHuoEntity item) {
				// Each row shows only the article number, after a fixed label.
				helper.setText(R.id.tv, "3D模型  货号：" + item.getArticleNumber());
			}
		};
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped entity goes along with the ELEGANT type and the same categoryID, so
				// the next screen works in this category.
				Intent intent = new Intent(activity, ShituFastRukuActivity.class);
				intent.putExtra("type", ShiTuType.ELEGANT);
				intent.putExtra("", list.get(position));
				intent.putExtra("categoryID", categoryID);
				startActivity(intent);
			}
		});
		// Called after the adapter is attached, so the callback updates a list that is already on
		// screen.
		getData();
	}

	@OnClick(R.id.back)
	public void onClick(View v) {
		finish();
	}

	/**
	 * Posts a signed request carrying version and categoryID. Results arrive only through the
	 * callback; nothing is returned.
	 */
	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("categoryID", categoryID);
		RequestParams params = CommonUtils.getSignRequest(map);
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/sale/eyesight/elegant/queryModels.sjspx", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						CommonUtils.showToast(activity, checkNetword);
						ndv.showNoData();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Any parse failure or unexpected shape falls into the catch below and
							// shows the no-data view.
							ResponseList<ShiHuoEntity> data = ResponseList.fromJson(responseInfo.result, ShiHuoEntity.class);
							String code = data.getRespCode();
							if ("1".equals(code)) {
								// Clearing before adding means a repeated call replaces the rows
								// rather than appending to them.
								list.clear();
								list.addAll(data.getDataResult());
								adapter.notifyDataSetChanged();
								if (list.size() > 0) {
									ndv.hide();
								} else {
									ndv.showNoData();
								}
							} else if ("-1".equals(code)) {
								// Only a "success" status sends the whole request again. Any other
								// status leaves the screen as it is, without the no-data view.
								DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
									@Override
									public void secretSuccess(String status) {
										if ("success".equals(status))
											getData();
									}
								});
							} else if ("-4".equals(code)) {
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
