/*
 * Registration screen. The user first requests an SMS code for an 11-character phone number; on
 * respCode "1" the code button is disabled for a 120-second countdown. register checks the fields
 * locally in a fixed order, then sends a signed POST and, on success, opens the login screen. The
 * countdown runs on a background thread that posts seconds to the handler, which updates the
 * button on the main thread.
 */
package com.draretia.haipi.huiyan.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.util.CommonUtils;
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

public class NewRegisterActivity extends BaseActivity{
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_identifyCode)
	private EditText et_identifyCode;
	@ViewInject(R.id.et_username)
	private EditText et_username;
	@ViewInject(R.id.et_pwd)
	private EditText et_pwd;
	@ViewInject(R.id.et_confirmPwd)
	private EditText et_confirmPwd;
	@ViewInject(R.id.et_email)//邮箱
	private EditText et_email;
	@ViewInject(R.id.identifyCode)
	private TextView tv_identifyCode;
	private int editStart;
	private int editEnd;
	
	// 倒计时：-1 时恢复按钮，否则显示剩余秒数
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == -1){
				tv_identifyCode.setEnabled(true);
				tv_identifyCode.setTextColor(Color.WHITE);
				tv_identifyCode.setText("获取验证码");
				tv_identifyCode.setBackgroundResource(R.drawable.bg_cancel_get_code_green);
			}else{
				// For example, msg.what 57 shows "57秒".
				tv_identifyCode.setText(msg.what+"秒");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_new_register);
		ViewUtils.inject(this);
	}
	
	@OnClick({R.id.back,R.id.btn_register,R.id.identifyCode})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.identifyCode://获取验证码
			getCode();
			break;
		case R.id.btn_register://注册
			register();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void getCode(){
		String mobile = et_phone.getText().toString().trim();
		if(TextUtils.isEmpty(mobile)){
			CommonUtils.showToast(this, "请输入电话号码");
		}else if(mobile.length() != 11){
			CommonUtils.showToast(this, "请输入11位手机号码");
		}else{
			Map<String, String> map = new HashMap<String, String>();
			map.put("version", "1");
			map.put("mobile", mobile);
			RequestParams params = CommonUtils.getSignRequest(map);
			String url = "https://www.shop.example/common/sms/sendRegisterMsg.jhtml";
			HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					CommonUtils.showToast(activity, checkNetword);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jb = new JSONObject(responseInfo.result);
						String respCode = jb.getString("respCode");
						String respMsg = jb.getString("respMsg");
						// The server's message is shown for every code, success included; only "1"
						// starts the countdown.
						CommonUtils.showToast(activity, respMsg);
						if("1".equals(respCode)){
							afterSuccess();
						}
					} catch (Exception e) {
						// Reached when the body is not JSON or lacks respCode or respMsg.
						CommonUtils.showToast(activity, "获取验证码失败");
					}
				}
			});
		}
	}
	
	private void afterSuccess(){
		String sC = (String) tv_identifyCode.getText();
		// The countdown starts only while the button shows its idle label, so a second success
		// during a countdown does not start another thread.
		if("获取验证码".equals(sC)){
			tv_identifyCode.setEnabled(false);
			tv_identifyCode.setTextColor(Color.parseColor("#8F8F8F"));
			tv_identifyCode.setBackgroundResource(R.drawable.bg_cancel_get_code_grey);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Sends 120 down to 1 with one second between them. After sleeping on i == 1
					// it sends -1, so the button comes back about 120 seconds after the first
					// message.
					for (int i = 120; i > 0; i--) {
						handler.sendEmptyMessage(i);
						try {
							Thread.currentThread();
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (i == 1) {
							handler.sendEmptyMessage(-1);
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * 验证码注册
	 */
	private void register(){
		String mobile = et_phone.getText().toString().trim();
		String code = et_identifyCode.getText().toString().trim();
		String username = et_username.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();
		String confirmPwd = et_confirmPwd.getText().toString().trim();
		String email = et_email.getText().toString().trim();
		// The checks run in order, and only the first failure is shown; nothing is sent until all
		// of them pass.
		if(TextUtils.isEmpty(mobile)){
			CommonUtils.showToast(this, "请输入电话号码");
		}else if(mobile.length() != 11){
			CommonUtils.showToast(this, "请输入11位手机号码");
		}else if(TextUtils.isEmpty(code)){
			CommonUtils.showToast(this, "请输入验证码");
		}else if(TextUtils.isEmpty(username)){
			CommonUtils.showToast(this, "请输入用户名");
		}else if(TextUtils.isEmpty(pwd)){
			CommonUtils.showToast(this, "请输入密码");
		}else if(TextUtils.isEmpty(confirmPwd)){
			CommonUtils.showToast(this, "请输入确认密码");
		}else if(!pwd.equals(confirmPwd)){
			CommonUtils.showToast(this, "密码输入不一致，请重新输入");
		}else if (!CommonUtils.checkPwdDegree(pwd)) {
		      CommonUtils.showToast(this, "您的密码过于简单，请重新输入！");   
	   }else{
			// Email is optional: the pattern is applied only when the field is non-empty, and an
			// empty value is still sent.
			if (!TextUtils.isEmpty(email)){
				String reg = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		        if (!email.matches(reg)) {
		    		CommonUtils.showToast(this, "请输入正确格式的邮箱");
		    		return;
		        } 
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("version", "1");
			map.put("mobile", mobile);
			map.put("randCode", code);
			map.put("username", username);
			map.put("password", pwd);
			map.put("confirmPassword", confirmPwd);
			map.put("email", email);
			RequestParams params = CommonUtils.getSignRequest(map);
			String url = "https://www.shop.example/mobile/member/doRegister.jhtml";
			HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					CommonUtils.showToast(activity, checkNetword);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						String respCode = obj.getString("respCode");
						String respMsg = obj.getString("respMsg");
						CommonUtils.showToast(activity, respMsg);
						if ("1".equals(respCode)) {
							// Finishing after opening login means Back does not return to the
							// filled-in form.
							startActivity(new Intent(activity, NewLoginActivity.class));
							finish();
						}
					} catch (Exception e) {
						CommonUtils.showToast(activity, "注册失败");
					}
				}
			});
		}
	}
	
	/**
	 * Lets other screens start registration without building the Intent themselves.
	 */
	public static void open(Activity activity){
		Intent intent = new Intent(activity, NewRegisterActivity.class);
		activity.startActivity(intent);
	}
}
