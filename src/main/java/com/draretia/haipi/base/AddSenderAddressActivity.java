/*
 * Shows a form for a sender's name, mobile number and address and saves it to the server with a
 * signed POST. When the launching intent carries a Sender under "SenderAddress", onCreate fills
 * the fields from it, and a save sends that sender's id to the edit endpoint; without one the add
 * endpoint is used. The save button runs addAddress, which validates the three fields, sends the
 * request and closes the screen when the response code is "1".
 */
package com.draretia.haipi.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.Sender;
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

import java.util.HashMap;
import java.util.Map;

public class AddSenderAddressActivity extends BaseActivity {
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_mobile)
	private EditText et_mobile;
	@ViewInject(R.id.et_address)
	private EditText et_address;
	/**
	 * Sender being edited, read from the intent in onCreate; null means a new sender is created,
	 * and addAddress uses it to pick the endpoint and supply the id.
	 */
	private Sender item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		// Injection must run after setContentView so the @ViewInject fields exist before the
		// prefill below uses them.
		ViewUtils.inject(this);
		
		item=(Sender) getIntent().getSerializableExtra("SenderAddress");
		if(item!=null){
			et_name.setText(item.getSenderName());
			et_mobile.setText(item.getMobile());
			et_address.setText(item.getAddress());
		}
	}

	@OnClick({R.id.back,R.id.btn_save})
	public void onClick(View v){
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_save:
				addAddress();
				break;
		}
	}
	
	/**
	 * 添加新地址或修改寄件人地址
	 */
	private void addAddress(){
		final String name=et_name.getText().toString();
		String mobile=et_mobile.getText().toString();
		String address=et_address.getText().toString();
		
		// Checks stop at the first failing field and show one toast; for example a mobile of
		// "13800" is not empty but has length 5, below 8, so the length toast is shown and nothing
		// is sent. Only the length is checked, not whether the text is digits.
		if(TextUtils.isEmpty(name)){
			CommonUtils.showMyToast(activity, "请输入姓名");
		}else if(TextUtils.isEmpty(mobile)){
			CommonUtils.showMyToast(activity, "请输入联系电话");
		}else if(mobile.length()<8){
			CommonUtils.showMyToast(activity, "联系电话不能少于8位");
		}else if(TextUtils.isEmpty(address)){
			CommonUtils.showMyToast(activity, "请输入地址");
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("version", "1");
			params.put("senderName", name);
			params.put("address", address);
			params.put("mobile", mobile);
			
			// The add endpoint is the default; an existing item switches to the edit endpoint and
			// adds its id so the server updates that record.
			String url="https://www.shop-server.example/sale/sender/addSaveSender.sjspx";
			if(item!=null){//修改快递地址
				params.put("id", item.getId());
				url="https://www.shop-server.example/sale/sender/editSaveSender.sjspx";
			}else{//新建
				System.out.println("新建寄件人地址：");
			}
			
			// CommonUtils.getSignRequest turns the map into signed request parameters; every
			// server call in these files builds its request this way with a "version" entry.
			RequestParams entity = CommonUtils.getSignRequest(params);
			HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, entity,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
									String msg) {
								CommonUtils.showToast(activity,
											checkNetword);
							}

							@Override
							public void onSuccess(ResponseInfo<String> info) {
								try {
									ResponseData<String> responseData = ResponseData
											.fromJson(info.result, String.class);
									// Code "1" closes the form; "-1" runs
									// DownloadUtils.secretLogin and, when it reports "success",
									// calls addAddress again, which rereads the current field
									// text; "-4" logs out; any other code shows the server's
									// message.
									if ("1".equals(responseData
											.getRespCode())) {
										finish();
										CommonUtils.showMyToast(activity, "保存成功");
									} else if ("-1"
											.equals(responseData.getRespCode())) {
										DownloadUtils.secretLogin(activity,
												new DownloadUtils.OnSecretSuccess() {
													@Override
													public void secretSuccess( String success) {
														if ("success".equals(success)) {
															addAddress();
														}
													}
												});
									}else if("-4".equals(responseData.getRespCode())){
										CommonUtils.logout(activity);
									} else {
										CommonUtils.showMyToast(activity,
												responseData.getRespMsg());
									}
								} catch (Exception e) {
									// Parse errors are only printed, so the form stays open with
									// no toast.
									e.printStackTrace();
								}
							}
						});
		}
	}
}
