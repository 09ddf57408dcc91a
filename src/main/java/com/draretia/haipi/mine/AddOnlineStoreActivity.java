/*
 * Collects an account name and a shop name, requires both to be non-empty, and posts them in a
 * signed request. The spinner only shows a fixed list with one entry. The response code decides
 * the outcome: "1" closes the screen. "-1" runs DownloadUtils.secretLogin and, on "success", calls
 * addStore again. "-4" calls CommonUtils.logout, and any other code shows the server's message.
 */
package com.draretia.haipi.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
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

public class AddOnlineStoreActivity extends BaseActivity {
	@ViewInject(R.id.spinner)
	private Spinner spinner;
	private List<String> list;
	private CommonAdapter<String> adapter;
	@ViewInject(R.id.et_accountName)
	private EditText et_accountName;
	@ViewInject(R.id.et_storeName)
	private EditText et_storeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_online_store);
		ViewUtils.inject(this);
		list = new ArrayList<>();
		list.add("阿里巴巴");
		// Each row is inflated from spinner_item1 and shows its string in text_item1.
		adapter = new CommonAdapter<String>(this, list, R.layout.spinner_item1) {

			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.text_item1, item);
			}
		};
		spinner.setAdapter(adapter);
	}

	@OnClick({ R.id.back, R.id.btn_save })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回
			finish();
			break;
		case R.id.btn_save:// 保存
			addStore();
			break;

		default:
			break;
		}
	}

	private void addStore() {
		String owner = et_accountName.getText().toString();
		String shopName = et_storeName.getText().toString();
		// TextUtils.isEmpty treats only null or zero length as empty, so whitespace-only input
		// passes untrimmed. Only the first empty field found is reported.
		if (TextUtils.isEmpty(owner)) {
			CommonUtils.showMyToast(activity, "请输入账户名");
		} else if (TextUtils.isEmpty(shopName)) {
			CommonUtils.showMyToast(activity, "请输入店铺名称");
		} else {
			Map<String, String> map = new HashMap<>();
			map.put("version", "1");
			map.put("owner", owner);
			map.put("shopName", shopName);
			// The version key travels with both entered fields in the map handed to
			// CommonUtils.getSignRequest, whose RequestParams are posted unchanged.
			RequestParams params = CommonUtils.getSignRequest(map);
			String url = "https://www.store.example/sale/eshop/addEshop.sjspx";
			HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException e, String error) {
							CommonUtils.showToast(activity, checkNetword);
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							// Parse errors fall into the catch, which shows the network-error
							// toast.
							try {
								ResponseData<String> result = ResponseData
										.fromJson(response.result, String.class);
								String respCode = result.getRespCode();
								if ("1".equals(respCode)) {
									// The server's respMsg is shown as a toast after finish has
									// been called.
									finish();
									CommonUtils.showMyToast(activity,
											result.getRespMsg());
								} else if ("-1".equals(respCode)) {
									// The retry re-reads both text fields, so it sends whatever
									// the screen holds when re-login completes; any status other
									// than "success" ends silently.
									DownloadUtils.secretLogin(activity,
											new DownloadUtils.OnSecretSuccess() {

												@Override
												public void secretSuccess(
														String loginStatus) {
													if ("success"
															.equals(loginStatus)) {
														addStore();
													}
												}
											});
								} else if ("-4".equals(respCode)) {
									CommonUtils.logout(activity);
								} else {
									// Any other code, including a null respCode, shows the server
									// message and keeps the screen open.
									CommonUtils.showMyToast(activity,
											result.getRespMsg());
								}
							} catch (Exception e) {
								// Network failures and parse errors both end in the same
								// checkNetword toast.
								CommonUtils.showToast(activity, checkNetword);
							}

						}

					});
		}
	}
}
