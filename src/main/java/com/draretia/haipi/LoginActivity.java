/*
 * Collects an account and password and posts them to the shop's login endpoint. Members marked as
 * VIP then have their permission list fetched before MainActivity opens, while other members are
 * sent to VipActivity. The HTTP callbacks use the static activity reference set in onCreate for
 * toasts and navigation. Login results are staged on the shared MyApp.editor and committed once
 * after the response is handled. From a valid submit until a response or failure arrives, the
 * button stays disabled and the overlay visible.
 */
package com.draretia.haipi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.entity.LoginResponse;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.RootBean;
import com.draretia.haipi.huiyan.view.NewRegisterActivity;
import com.draretia.haipi.huiyan.view.NewRetriPwdActivity;
import com.draretia.haipi.mine.VipActivity;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.SPUtils;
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
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity implements OnFocusChangeListener {
	/**
	 * Holds the latest LoginActivity instance, assigned in onCreate; the request callbacks and a
	 * validation toast use it as their Context.
	 */
	public static Activity activity;
	@ViewInject(R.id.clearPwd)
	private TextView clearPwd;
	@ViewInject(R.id.clearAccount)
	private TextView clearAccount;
	@ViewInject(R.id.accountEdt)
	private EditText accountEdt;
	@ViewInject(R.id.pwdEdt)
	private EditText pwdEdt;
	@ViewInject(R.id.iv_eye)
	private ImageView iv_eye;
	@ViewInject(R.id.login_btn)
	private TextView login_btn;
	/**
	 * isClose 密码是否可见
	 */
	private boolean isClose;
	@ViewInject(R.id.no_data_view)
	private RelativeLayout mNodataView;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Binds the @ViewInject fields and the @OnClick handler; every view field is null until
		// this runs, so it must come before the code below.
		ViewUtils.inject(this);
		activity = this;
		String username = MyApp.sp.getString("username", "");
		accountEdt.setText(username);
		// With a remembered username the cursor starts in the password field.
		if (!TextUtils.isEmpty(username)) {
			accountEdt.clearFocus();
			pwdEdt.requestFocus();
		}
		accountEdt.setOnFocusChangeListener(this);
		pwdEdt.setOnFocusChangeListener(this);
		accountEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the clear icon whenever the text is non-empty, even before focus reaches
				// the field; onFocusChange hides it again when the field loses focus.
				if (!TextUtils.isEmpty(s)) {
					clearAccount.setVisibility(View.VISIBLE);
				} else {
					clearAccount.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		pwdEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					clearPwd.setVisibility(View.VISIBLE);
				} else {
					clearPwd.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A field's clear icon is visible only while that field is focused and holds text; for
		// example, moving from a filled account field to the password field hides clearAccount.
		switch (v.getId()) {
			case R.id.accountEdt:
				if (!TextUtils.isEmpty(accountEdt.getText()) && hasFocus) {
					clearAccount.setVisibility(View.VISIBLE);
				} else {
					clearAccount.setVisibility(View.GONE);
				}
				break;
			case R.id.pwdEdt:
				if (!TextUtils.isEmpty(pwdEdt.getText()) && hasFocus) {
					clearPwd.setVisibility(View.VISIBLE);
				} else {
					clearPwd.setVisibility(View.GONE);
				}
				break;
		}
	}

	@OnClick({R.id.clearAccount, R.id.clearPwd, R.id.iv_eye, // 显示密码
			R.id.login_btn, // 登录
			R.id.tv_forgetPwd, // 忘记密码
			R.id.btn_register // 注册按钮
	})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.clearAccount:
				// Clearing the account also empties the password field, while clearing the
				// password leaves the account untouched.
				accountEdt.setText("");
				pwdEdt.setText("");
				break;
			case R.id.clearPwd:
				pwdEdt.setText("");
				break;
			case R.id.iv_eye:
				// isClose true means the password is shown: the first tap switches to the
				// visible-password type and the xianshi icon, and the next tap goes back to masked
				// text.
				if (isClose) {
					isClose = false;
					iv_eye.setImageResource(R.drawable.guanbi);
					pwdEdt.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
					// Changing the input type can move the cursor, so it is put back at the end of
					// the text.
					pwdEdt.setSelection(pwdEdt.getText().length());
				} else {
					isClose = true;
					iv_eye.setImageResource(R.drawable.xianshi);
					pwdEdt.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					pwdEdt.setSelection(pwdEdt.getText().length());
				}
				break;
			case R.id.login_btn:
				// Disabled to block a second submit; each validation failure below and each
				// request outcome re-enables it.
				login_btn.setEnabled(false);
				// Both values are trimmed, so input of only spaces counts as empty.
				String account = accountEdt.getText().toString().trim();
				String pwd = pwdEdt.getText().toString().trim();
				// 登录信息检查
				if (TextUtils.isEmpty(account)) {
					login_btn.setEnabled(true);
					CommonUtils.showToast(this, "请输入账号");
					return;
				} else if (TextUtils.isEmpty(pwd)) {
					login_btn.setEnabled(true);
					CommonUtils.showToast(activity, "请输入密码");
					return;
				} else {
					// The overlay covers the form while the request runs and is hidden in both
					// callbacks.
					mNodataView.setVisibility(View.VISIBLE);
					loginVerify(account, pwd);
				}
				break;
			case R.id.tv_forgetPwd: // 忘记密码
				startActivity(new Intent(activity, NewRetriPwdActivity.class));
				break;
			case R.id.btn_register: // 注册
				startActivity(new Intent(activity, NewRegisterActivity.class));
				break;
		}
	}

	/**
	 * 登录判断
	 *
	 * @param account
	 * @param pwd
	 */
	private void loginVerify(final String account, final String pwd) {
		// Writes are staged on the shared editor and committed in the finally block of onSuccess,
		// so every handled response is saved in one commit; onFailure writes nothing.
		final SharedPreferences.Editor editor = MyApp.editor;
		RequestParams params = new RequestParams("utf-8");
		params.addBodyParameter("username", account);
		params.addBodyParameter("password", pwd);
		params.addBodyParameter("returnUrl", "mobile");
		params.addBodyParameter("platform", "1");
		params.addBodyParameter("version", "1");
		// Prefers the push SDK's current registration id, falls back to the stored "deviceToken"
		// preference, and sends an empty string when neither exists.
		String deviceToken = PushAgent.getInstance(this).getRegistrationId();
		if (!TextUtils.isEmpty(deviceToken)) {
			params.addBodyParameter("deviceToken", deviceToken);
		} else {
			String deviceTokennew = MyApp.getInstance().sp.getString("deviceToken", "");
			params.addBodyParameter("deviceToken", deviceTokennew);
		}
		params.addBodyParameter("terminal", "1");

		String url = "https://www.shop.example/mobile/member/login.jhtml";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(activity);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				login_btn.setEnabled(true);
				mNodataView.setVisibility(View.GONE);
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					mNodataView.setVisibility(View.GONE);
					// A parse error, or a success response without dataResult, lands in the catch
					// block.
					ResponseData<LoginResponse> data = (ResponseData<LoginResponse>) ResponseData.fromJson(arg0.result, LoginResponse.class);
					// respCode "1" means the credentials were accepted; any other code shows the
					// server's message.
					if ("1".equals(data.getRespCode())) {
						login_btn.setEnabled(true);
						LoginResponse dataResult = data.getDataResult();
						MyApp.getInstance().setLoginToken(dataResult.getLoginToken());
						// Committed at once through its own editor, separate from the batch on
						// MyApp.editor.
						MyApp.sp.edit().putString("memberId", dataResult.getMemberId()).commit();
						editor.putBoolean("login_status", true);
						editor.putString("username", account);

						// Only VIP members have their password stored and reach MainActivity
						// through queryUserPermission. Other members keep the saved status and
						// username but are sent to VipActivity, and this screen is not finished.
						if ("Y".equals(dataResult.getIsVip())) { // 判断是不是vip
							editor.putString("password", pwd);
							queryUserPermission();
						} else {
							Intent intent = new Intent(LoginActivity.activity, VipActivity.class);
							intent.putExtra("fromLogin", "请开通会员");
							startActivity(intent);
						}
					} else {
						login_btn.setEnabled(true);
						// A rejected login blanks the stored password and sets login_status to
						// false.
						editor.putString("password", "");
						editor.putBoolean("login_status", false);
						CommonUtils.showToast(activity, data.getRespMsg());
					}
				} catch (Exception e) {
					login_btn.setEnabled(true);
					// If the exception comes after login_status was set to true, this later put
					// overrides it, while an already staged username is still committed.
					editor.putBoolean("login_status", false);
					CommonUtils.showToast(activity, checkNetword);
				} finally {
					editor.commit();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		// Every back press, repeats included, is consumed and exits the app through MyApp.exit().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isExit = true;
			((MyApp) getApplication()).exit();
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}
/**
 * Fetches the member's permissions with a signed request. A network failure or an unreadable
 * response still opens MainActivity, without caching anything.
 */
private void queryUserPermission ()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", "1");
		RequestParams body = CommonUtils.getSignRequest(params);
		String url = "https://www.shop.example/sale/permission/queryUserPermission.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, body, new RequestCallBack<String>()
				{

					@Override
					public void onFailure(HttpException arg0, String arg1)
					{
						startActivity(new Intent(activity, MainActivity.class));
						finish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0)
					{

						try
						{
							// respCode decides the next step: "1" proceeds, "-1" re-authenticates
							// and retries, "-4" logs out, and anything else only shows a toast and
							// leaves this screen open.
							ResponseList<RootBean> data = (ResponseList<RootBean>) ResponseList.fromJson(arg0.result,
									RootBean.class);
							String respCode = data.getRespCode();
							if ("1".equals(respCode))
							{
								List<RootBean> list = data.getDataResult();
								// Only a non-empty list replaces the cached
								// "QUERY_USER_PERMISSION" JSON; an empty list keeps whatever was
								// cached and still opens MainActivity.
								if (list.size() > 0)
								{
									SPUtils.put(LoginActivity.this, "QUERY_USER_PERMISSION", new Gson().toJson(data));
									startActivity(new Intent(activity, MainActivity.class));
									finish();
								}
								else
								{
									startActivity(new Intent(activity, MainActivity.class));
									finish();
								}
							}
							else if ("-1".equals(respCode))
							{
								// When DownloadUtils.secretLogin reports "success" the whole query
								// repeats, with no retry limit; any other result leaves the user
								// on the login screen.
								DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess()
								{
									@Override
									public void secretSuccess(String result)
									{
										if ("success".equals(result))
										{
											queryUserPermission();
										}

									}
								});
							}
							else if ("-4".equals(respCode))
							{
								CommonUtils.logout(activity);

							}
							else
							{

								CommonUtils.showToast(activity, data.getRespMsg());
							}
						}
						catch (Exception e)
						{
							startActivity(new Intent(activity, MainActivity.class));
							finish();
						}
					}
				});
	}
}
