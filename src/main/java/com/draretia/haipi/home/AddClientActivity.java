/*
 * Collects a new customer's name, phone, remark, optional opening balance, optional account name
 * and an instant-customer flag, and posts them to create the customer. onCreate styles the two
 * required-field headings through CommonUtils.change and sets the phone field to number input. The
 * save click calls createClient, which checks the required fields, builds signed parameters and
 * posts them. It then reads respCode straight from the JSON to close the screen, retry after a
 * secret login, log out, or show respMsg.
 */
package com.draretia.haipi.home;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddClientActivity extends BaseActivity {
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_beizhu)
	private EditText et_beizhu;
	@ViewInject(R.id.et_chuQi)
	private EditText et_chuQi;
	@ViewInject(R.id.et_1688UserName)
	private EditText et_1688UserName;
	@ViewInject(R.id.cb_instantCustomer)
	private CheckBox cb_instantCustomer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_client);
		ViewUtils.inject(this);
		TextView tv_nameText=(TextView) findViewById(R.id.tv_nameText);
		TextView tv_phoneText=(TextView) findViewById(R.id.tv_phoneText);
		tv_nameText.setText(CommonUtils.change("姓名*", 0, 2, "#000000"));
		tv_phoneText.setText(CommonUtils.change("联系电话*", 0, 4, "#000000"));
		// The number input class brings up a numeric keyboard for the phone field.
		et_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
	}
	
	@OnClick({R.id.back,R.id.btn_save})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_save:
			createClient();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 创建客户
	 */
	private void createClient(){
		String staffName=et_name.getText().toString();
		String phone=et_phone.getText().toString();
		String beizhu=et_beizhu.getText().toString();
		String qichu=et_chuQi.getText().toString();
		String account=et_1688UserName.getText().toString();
		// Only name and phone are required. Each missing one shows a toast and returns before any
		// request is built.
		if(TextUtils.isEmpty(staffName)){
			CommonUtils.showToast(activity, "请输入姓名");
			return;
		}else if(TextUtils.isEmpty(phone)){
			CommonUtils.showToast(activity, "请输入联系电话");
			return;
		}
		Map<String, String> map=new HashMap<String, String>();
		map.put("version", "1");
		// An empty opening balance is left out of the request. A filled one must parse as a
		// double, so 12 is sent as 12.0, while abc stops with a toast and nothing is posted.
		if(!TextUtils.isEmpty(qichu)){
			double initialCharge;
			try {
				initialCharge=Double.parseDouble(qichu);
			} catch (NumberFormatException e) {
				CommonUtils.showToast(activity, "请输入正确的期初金额");
				return;
			}
			map.put("initialCharge", ""+initialCharge);
		}
		map.put("name", staffName);
		map.put("mobile", phone);
		// The account name is sent only when filled, while the remark is always sent, even as an
		// empty string.
		if(!TextUtils.isEmpty(account)){
			map.put("resourceOwner", account);
		}
		map.put("remark", beizhu);
		if(cb_instantCustomer.isChecked()){
			// The checkbox sends star 2 when checked and 1 otherwise.
			map.put("star", "2");//即时客户
		}else{
			map.put("star", "1");//普通客户
		}
		
		RequestParams params=CommonUtils.getSignRequest(map);
		
		String url="https://www.shop.example/sale/customer/createCustomer.sjspx";
		HttpUtils httpUtils=XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				try {
					// The response is read as raw JSON. A missing respCode or respMsg throws, and
					// the exception is caught with no message, leaving the screen as it is.
					JSONObject jb=new JSONObject(responseinfo.result);
					String code=jb.getString("respCode");
					if("1".equals(code)){
						CommonUtils.showMyToast(activity, "创建成功");
						finish();
					}else if("-1".equals(code)){//轻登陆
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String result) {
								if("success".equals(result)){
									// createClient rereads the fields, so a retry after a secret
									// login resends what is still on screen.
									createClient();
								}
							}
						});
					}else if("-4".equals(code)){//退出登陆
						CommonUtils.logout(activity);
					}else{
						CommonUtils.showMyToast(activity, jb.getString("respMsg"));
					}
				} catch (Exception e) {
				}
			}
		});
	}
}
