/*
 * Lets the user pick a send-from address and a freight template, enter a unit weight, and return
 * the choice to the caller with result code 1101. onCreate takes the current values from the
 * intent and seeds two fixed templates. It then starts two independent requests that fill the
 * address and template lists used by the pick dialogs. Each response re-resolves the display name
 * of the id already chosen, so either list may arrive first. save checks the choices and packs the
 * result extras.
 */
package com.draretia.haipi.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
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

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 物流运费：选择发货地址与运费模板，填写单位重量，以 1101 返回 sendGoodsAddressId、sendGoodsAddressName、
 * freightTemplateId、freightTemplateName、unitWeight。
 */
public class WuliuYunfeiActivity extends BaseActivity {
	@ViewInject(R.id.tv_sendAddress)
	private TextView tv_sendAddress;
	@ViewInject(R.id.tv_freightTemplate)
	private TextView tv_freightTemplate;
	@ViewInject(R.id.et_unitWeight)
	private EditText et_unitWeight;

	/**
	 * The ids come from the intent or from the dialogs. The names are refreshed from the fetched
	 * lists whenever an id matches.
	 */
	private String sendGoodsAddressId;
	private String sendGoodsAddressName;
	private String freightTemplateId;
	private String freightTemplateName;

	/**
	 * Parallel lists: the same index in the ids list and the names list describes one entry. The
	 * dialog handlers and the name lookups both rely on this.
	 */
	private List<String> addressIds = new ArrayList<String>();
	private List<String> addressNames = new ArrayList<String>();
	/**
	 * Indexes 0 and 1 always hold the two fixed templates added in onCreate. Server templates are
	 * only ever appended after them and the list is never cleared.
	 */
	private List<String> templateIds = new ArrayList<String>();
	private List<String> templateNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wuliu_yunfei);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		sendGoodsAddressId = intent.getStringExtra("sendGoodsAddressId");
		sendGoodsAddressName = intent.getStringExtra("sendGoodsAddressName");
		freightTemplateId = intent.getStringExtra("freightTemplateId");
		String unitWeight = intent.getStringExtra("unitWeight");
		if (!TextUtils.isEmpty(unitWeight)) {
			et_unitWeight.setText(unitWeight);
		}
		// Shows the name passed in. getAddressList may later overwrite it with the name from the
		// fetched list.
		tv_sendAddress.setText(sendGoodsAddressName);
		// 0代表新人包邮 1代表卖家承担运费，其余为1688的运费模板
		templateIds.add("0");
		templateNames.add("新人包邮");
		templateIds.add("1");
		templateNames.add("卖家承担运费");
		// Resolves the name right away if the passed-in id is 0 or 1. Any other id has to wait for
		// getFreightList.
		showTemplateName();
		getAddressList();
		getFreightList();
	}

	@OnClick({ R.id.back, R.id.tv_sendAddress, R.id.tv_freightTemplate, R.id.btn_save })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_sendAddress:// 发货地址
			// The address lists are filled only by a successful getAddressList, so until then
			// there is nothing to pick.
			if (addressNames.size() == 0) {
				CommonUtils.showMyToast(activity, "暂无发货地址");
				return;
			}
			new AlertDialog.Builder(this).setTitle("选择发货地址")
					.setItems(addressNames.toArray(new String[0]), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendGoodsAddressId = addressIds.get(which);
							sendGoodsAddressName = addressNames.get(which);
							tv_sendAddress.setText(sendGoodsAddressName);
						}
					}).show();
			break;
		case R.id.tv_freightTemplate:// 运费模板
			// This dialog always has at least the two fixed entries, so it needs no empty check.
			new AlertDialog.Builder(this).setTitle("选择运费模板")
					.setItems(templateNames.toArray(new String[0]), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							freightTemplateId = templateIds.get(which);
							showTemplateName();
						}
					}).show();
			break;
		case R.id.btn_save:
			save();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order: address, then template, then weight. The weight is required only for
	 * server templates. For example, id 0 or 1 passes with an empty field, while any other id
	 * stops with a toast.
	 */
	private void save() {
		String unitWeight = et_unitWeight.getText().toString().trim();
		if (TextUtils.isEmpty(sendGoodsAddressId)) {
			CommonUtils.showMyToast(activity, "请选择发货地址");
			return;
		}
		if (TextUtils.isEmpty(freightTemplateId)) {
			CommonUtils.showMyToast(activity, "请选择运费模板");
			return;
		}
		if (!"0".equals(freightTemplateId) && !"1".equals(freightTemplateId) && TextUtils.isEmpty(unitWeight)) {
			CommonUtils.showMyToast(activity, "请输入单位重量");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("sendGoodsAddressId", sendGoodsAddressId);
		intent.putExtra("sendGoodsAddressName", sendGoodsAddressName);
		intent.putExtra("freightTemplateId", freightTemplateId);
		// This stays null when an id passed in never matched a fetched template and the user did
		// not pick one.
		intent.putExtra("freightTemplateName", freightTemplateName);
		// The weight is returned as the trimmed text, possibly empty, and is not parsed as a
		// number.
		intent.putExtra("unitWeight", unitWeight);
		setResult(1101, intent);
		finish();
	}

	/**
	 * Looks the current id up in templateIds. When it is not found, both the name and the label
	 * keep their previous values.
	 */
	private void showTemplateName() {
		int i = templateIds.indexOf(freightTemplateId);
		if (i != -1) {
			freightTemplateName = templateNames.get(i);
			tv_freightTemplate.setText(freightTemplateName);
		}
	}

	/**
	 * 发货地址列表，dataResult 为 [{id, address}]
	 */
	private void getAddressList() {
		// Signed POST with only version; the lists are filled in the callback.
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/goods/queryAlibabaSendGoodsAddressList.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					String code = jb.getString("respCode");
					if ("1".equals(code)) {
						// optJSONArray yields null for a missing or non-array dataResult. The loop
						// guard then adds nothing, so both lists end up empty after the clear.
						JSONArray arr = jb.optJSONArray("dataResult");
						// Both lists are cleared together so their indexes stay aligned when a
						// re-login repeats the request.
						addressIds.clear();
						addressNames.clear();
						for (int i = 0; arr != null && i < arr.length(); i++) {
							JSONObject item = arr.getJSONObject(i);
							addressIds.add(item.optString("id"));
							addressNames.add(item.optString("address"));
						}
						// Replaces the shown name with the server's text for the preselected id.
						// For example, an intent id found at index 2 takes addressNames index 2.
						int i = addressIds.indexOf(sendGoodsAddressId);
						if (i != -1) {
							sendGoodsAddressName = addressNames.get(i);
							tv_sendAddress.setText(sendGoodsAddressName);
						}
					} else if ("-1".equals(code)) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String status) {
								if ("success".equals(status))
									getAddressList();
							}
						});
					} else if ("-4".equals(code)) {
						CommonUtils.logout(activity);
					} else {
						// A missing respMsg makes getString throw, which ends in the parse-failure
						// toast below.
						CommonUtils.showMyToast(activity, jb.getString("respMsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showMyToast(activity, "发货地址数据解析失败");
				}
			}
		});
	}

	/**
	 * 运费模板列表，dataResult 为 [{id, name}]
	 */
	private void getFreightList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/goods/queryAlibabaFreightTemplateList.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					String code = jb.getString("respCode");
					if ("1".equals(code)) {
						JSONArray arr = jb.optJSONArray("dataResult");
						for (int i = 0; arr != null && i < arr.length(); i++) {
							JSONObject item = arr.getJSONObject(i);
							// Ids already present are skipped. A server template with id 0 or 1
							// cannot replace the fixed entries, and a repeated request adds no
							// duplicates.
							if (!templateIds.contains(item.optString("id"))) {
								templateIds.add(item.optString("id"));
								templateNames.add(item.optString("name"));
							}
						}
						// Now that a preselected server template may be in the list, its name can
						// be resolved.
						showTemplateName();
					} else if ("-1".equals(code)) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String status) {
								if ("success".equals(status))
									getFreightList();
							}
						});
					} else if ("-4".equals(code)) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showMyToast(activity, jb.getString("respMsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showMyToast(activity, "运费模板数据解析失败");
				}
			}
		});
	}
}
