/*
 * Lets the user enter a recipient name, phone number and full address, then saves it to the server
 * as a new address or as an update to one passed in. onCreate reads an optional ReceiverAddress
 * extra into item. That value both prefills the fields and later makes addAddress send the update
 * request with the address id. The save button runs addAddress, which validates the input, signs
 * the parameters and posts them. The response code then decides what happens next.
 */
package com.draretia.haipi.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.ReceiverAddress;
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

import java.util.HashMap;
import java.util.Map;

public class AddAddressActivity extends BaseActivity{
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_mobile)
	private EditText et_mobile;
	@ViewInject(R.id.et_address)
	private EditText et_address;
	/**
	 * Address being edited, or null when adding a new one.
	 */
	private ReceiverAddress item;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		ViewUtils.inject(this);
		// The extra is absent when the screen opens to add an address, so item stays null and the
		// fields start empty.
		item=(ReceiverAddress) getIntent().getSerializableExtra("ReceiverAddress");
		if(item!=null){
			et_name.setText(item.getRecipientName());
			et_mobile.setText(item.getRecipientMobile());
			et_address.setText(item.getFullAddress());
		}
	}

	@OnClick({R.id.back,R.id.btn_save})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_save:
			addAddress();
			break;
		default:
			break;
		}
	}

	private void addAddress() {
		String name=et_name.getText().toString();
		String mobile=et_mobile.getText().toString();
		String address=et_address.getText().toString();
		// Checks run in order and stop at the first failure, showing one toast and sending
		// nothing. For example, a mobile of 1234567 passes the empty check but fails the
		// eight-digit check.
		if(TextUtils.isEmpty(name)){
			CommonUtils.showMyToast(activity,"请输入姓名");
		}else if(TextUtils.isEmpty(mobile)){
			CommonUtils.showMyToast(activity,"请输入联系电话");
		}else if(mobile.length()<8){
			CommonUtils.showMyToast(activity,"联系电话不能少于8位");
		}else if(TextUtils.isEmpty(address)){
			CommonUtils.showMyToast(activity,"请输入地址");
		}else{
			Map<String, String> map=new HashMap<String, String>();
			map.put("version", "1");
			map.put("recipientName", name);
			map.put("fullAddress", address);
			map.put("recipientMobile", mobile);
			String url=null;
			// Only an edit sends the id, together with the update endpoint instead of the add
			// endpoint.
			if(item!=null){
				map.put("id", item.getId());
				url="https://www.shop.example/sale/recipientAddress/update.sjspx";
			}else{
				url="https://www.shop.example/sale/recipientAddress/addSave.sjspx";
			}
			RequestParams params=CommonUtils.getSignRequest(map);
			HttpUtils httpUtils=XutilsHttpClient.getInstance(this);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){
				@Override
				public void onFailure(HttpException error, String arg1) {
					CommonUtils.showToast(activity, checkNetword);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseinfo) {
					try {
						ResponseData<String> rD=ResponseData.fromJson(responseinfo.result, String.class);
						// Code 1 closes the screen. Code -1 runs DownloadUtils.secretLogin and,
						// only if it reports success, calls addAddress again, which rereads the
						// still-filled fields. Code -4 logs out, and any other code shows the
						// server's message.
						if("1".equals(rD.getRespCode())){
							finish();
							CommonUtils.showMyToast(activity,"保存成功");
						}else if("-1".equals(rD.getRespCode())){//轻登陆
							DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
								@Override
								public void secretSuccess(String result) {
									if("success".equals(result)){
										addAddress();
									}
								}
							});
						}else if("-4".equals(rD.getRespCode())){
							CommonUtils.logout(activity);
						}else{
							CommonUtils.showMyToast(activity, rD.getRespMsg());
						}
					} catch (Exception e) {
						
						// A response that cannot be parsed is only printed, so the screen stays
						// open with no message.
						e.printStackTrace();
					}
					
				}
			});
		}
	}
}
