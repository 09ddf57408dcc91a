/*
 * Loads the description template list for the current tier, shows the template names in a list and
 * acts on the one tapped. getData fills ids and names together from the response, so a row
 * position indexes both. The adapter draws the names, and NoDataView appears when the list is
 * empty or the request fails. choose either hands the id back to the caller or opens TestActivity
 * with the entity, category, template id and tier.
 */
package com.draretia.haipi.cuscamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draretia.haipi.R;
import com.draretia.haipi.TestActivity;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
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

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择图文详情风格(描述模板)。entrance 0(发布页进入)：选中后打开 TestActivity 编辑，本页由 TestActivity
 * 确定时关闭；entrance 1(TestActivity 进入)：以 RESULT_OK 返回 descriptionTemplateId。
 */
public class ShituStandardActivity extends BaseActivity {

	/**
	 * Not touched when the screen opens with entrance 1, so it keeps whatever earlier entrance-0
	 * instance it held, or null.
	 */
	public static Activity activity;

	@ViewInject(R.id.listview)
	private ListView listview;

	private ShiHuoEntity shitu;
	private int entrance;
	private ShiTuType type;
	private String categoryID;
	/**
	 * ids and names must stay the same length and order, because a click looks up ids by the
	 * position of the tapped name.
	 */
	private List<String> ids;
	private List<String> names;
	private CommonAdapter<String> adapter;
	private NoDataView ndv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shitu_standard);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		shitu = (ShiHuoEntity) intent.getSerializableExtra("ShiHuoEntity");
		// A missing entrance extra defaults to 0, the publishing-page path.
		entrance = intent.getIntExtra("entrance", 0);
		// 只有发布页进入的这一页由 TestActivity 确定时关闭
		if (entrance == 0) {
			activity = this;
		}
		type = (ShiTuType) intent.getSerializableExtra("type");
		categoryID = intent.getStringExtra("categoryID");
		ndv = new NoDataView(findViewById(R.id.nodata));
		ids = new ArrayList<String>();
		names = new ArrayList<String>();
		// The adapter gets the names list here, and getData refills that same list in place
		// instead of assigning a new one.
		adapter = new CommonAdapter<String>(this, names, R.layout.item_tv) {
			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.tv, item);
			}
		};
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(ids.get(position));
			}
		});
		getData();
	}

	@OnClick(R.id.back)
	public void onClick(View v) {
		finish();
	}

	private void choose(String descriptionTemplateId) {
		if (entrance == 1) {
			Intent intent = new Intent();
			intent.putExtra("descriptionTemplateId", descriptionTemplateId);
			// setResult comes before finish so the caller's onActivityResult receives the chosen
			// id.
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Intent intent = new Intent(this, TestActivity.class);
			intent.putExtra("ShiHuoEntity", shitu);
			intent.putExtra("categoryID", categoryID);
			intent.putExtra("descriptionTemplateId", descriptionTemplateId);
			intent.putExtra("type", type);
			startActivity(intent);
		}
	}

	/**
	 * 模板列表，dataResult 为 [{id, name}]
	 */
	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url;
		// Only ELEGANT has its own list; BASIC, STANDARD and a null type all use the standard one.
		if (type == ShiTuType.ELEGANT) {
			url = "https://www.shop.example/sale/eyesight/elegant/descriptionTemplateList.sjspx";
		} else {
			url = "https://www.shop.example/sale/eyesight/standard/descriptionTemplateList.sjspx";
		}
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				CommonUtils.showToast(ShituStandardActivity.this, checkNetword);
				ndv.showNoData();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					String code = jb.getString("respCode");
					// Same codes as the upload: 1 refills the list, -1 re-logs in and reloads, -4
					// logs out, and other codes show respMsg with the empty view.
					if ("1".equals(code)) {
						// optJSONArray returns null for a missing or non-array dataResult; the
						// loop's null check then leaves both lists empty and the empty view shows.
						JSONArray arr = jb.optJSONArray("dataResult");
						ids.clear();
						names.clear();
						for (int i = 0; arr != null && i < arr.length(); i++) {
							JSONObject item = arr.getJSONObject(i);
							// optString keeps a missing id or name from throwing, so each element
							// still adds one entry to both lists.
							ids.add(item.optString("id"));
							names.add(item.optString("name"));
						}
						adapter.notifyDataSetChanged();
						if (names.size() > 0) {
							ndv.hide();
						} else {
							ndv.showNoData();
						}
					} else if ("-1".equals(code)) {
						DownloadUtils.secretLogin(ShituStandardActivity.this, new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String status) {
								// On a failed re-login nothing else runs, so the list and empty
								// view stay as they were.
								if ("success".equals(status))
									getData();
							}
						});
					} else if ("-4".equals(code)) {
						CommonUtils.logout(ShituStandardActivity.this);
					} else {
						CommonUtils.showMyToast(ShituStandardActivity.this, jb.getString("respMsg"));
						ndv.showNoData();
					}
				} catch (Exception e) {
					// A parse error, such as a missing respCode, shows the empty view without a
					// toast.
					ndv.showNoData();
				}
			}
		});
	}
}
