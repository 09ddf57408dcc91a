/*
 * Login screen that pre-fills the saved username, checks that both fields are filled, and posts
 * the credentials with a push device token to the member login endpoint. A successful login stores
 * the token through MyApp along with memberId, login_status and username. VIP accounts also store
 * the password and go through queryUserPermission, which caches permissions and opens
 * NewMainActivity; non-VIP accounts are sent to VipActivity. Text watchers and focus changes show
 * or hide the two clear buttons, the eye icon toggles password visibility, and the back key exits
 * the whole app.
 */
package com.draretia.haipi.huiyan.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.entity.LoginResponse;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.RootBean;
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

public class NewLoginActivity extends BaseActivity implements View.OnFocusChangeListener {

    @ViewInject(R.id.accountEdt)
    private EditText accountEdt;
    @ViewInject(R.id.pwdEdt)
    private EditText pwdEdt;
    @ViewInject(R.id.clearAccount)
    private TextView clearAccount;
    @ViewInject(R.id.clearPwd)
    private TextView clearPwd;
    @ViewInject(R.id.no_data_view)
    private RelativeLayout mNodataView;
    @ViewInject(R.id.login_btn)
    private TextView login_btn;
    @ViewInject(R.id.iv_eye)
    private ImageView iv_eye;
    /**
     * True while the password shows as plain text; it starts false, so the first eye tap switches
     * to visible text.
     */
    private boolean isClose;
    /**
     * Static handle used as the Context by callbacks and other screens; onDestroy clears it only
     * if it still refers to this instance.
     */
    public static Activity activity;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        // The translucent status flag lets the layout draw behind the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewUtils.inject(this);
        activity = this;
        // The last saved username from MyApp.sp is empty on first run. When one is present, focus
        // moves to the password field so the user only has to type the password.
        String username = MyApp.sp.getString("username","");
        accountEdt.setText(username);
        if (!TextUtils.isEmpty(username)){
            accountEdt.clearFocus();
            pwdEdt.requestFocus();
        }
        accountEdt.setOnFocusChangeListener(this);
        pwdEdt.setOnFocusChangeListener(this);
        accountEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button follows the content: visible for any non-empty text, gone once
                // the field is emptied.
                if (!TextUtils.isEmpty(s)) {
                    clearAccount.setVisibility(View.VISIBLE);
                } else {
                    clearAccount.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pwdEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    clearPwd.setVisibility(View.VISIBLE);
                } else {
                    clearPwd.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The comparison keeps a newer instance that has already replaced the static reference
        // from being nulled.
        if (activity == this) {
            activity = null;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.accountEdt:
                // On a focus change the clear button needs both focus and text, so leaving a field
                // hides it even when the field has content.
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

    @OnClick({R.id.clearAccount, R.id.clearPwd, R.id.login_btn, R.id.tv_forgetPwd,R.id.btn_register,R.id.iv_eye})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn://登录
                // The button is disabled before the checks to block repeat taps while a request
                // runs. Each exit path, the network callbacks included, enables it again.
                login_btn.setEnabled(false);
                // Both values are trimmed, so whitespace-only input counts as empty and
                // surrounding spaces never reach the server.
                String account = accountEdt.getText().toString().trim();
                String pwd = pwdEdt.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                	login_btn.setEnabled(true);
                    CommonUtils.showToast(this, "请输入账号");
                } else {
                    if (TextUtils.isEmpty(pwd)) {
                    	login_btn.setEnabled(true);
                        CommonUtils.showToast(activity, "请输入密码");
                    } else {
                        // The no_data_view layout stays visible for the whole request and is
                        // hidden again by both callbacks.
                        mNodataView.setVisibility(View.VISIBLE);
                        loginVerify(account, pwd);
                    }
                }
                break;
            case R.id.clearAccount:
                // Clearing the account also clears the password, while the password's clear button
                // leaves the account alone.
                accountEdt.setText("");
                pwdEdt.setText("");
                break;
            case R.id.clearPwd:
                pwdEdt.setText("");
                break;
            case R.id.iv_eye:
                // When isClose is true, plain text is showing, so a tap switches back to password
                // input with the closed-eye icon; otherwise it switches to visible-password input.
                // setSelection puts the cursor back at the end after the input type changes.
                if (isClose){
                    isClose = false;
                    iv_eye.setImageResource(R.drawable.guanbi);
                    pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdEdt.setSelection(pwdEdt.getText().length());
                }else {
                    isClose = true;
                    iv_eye.setImageResource(R.drawable.xianshi);
                    pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdEdt.setSelection(pwdEdt.getText().length());
                }
                break;
            case R.id.tv_forgetPwd:
                NewRetriPwdActivity.open(activity);
                break;
            case R.id.btn_register:
                NewRegisterActivity.open(this);
                break;
        }
    }

    /**
     * Posts the credentials as UTF-8 body fields with fixed returnUrl, platform, version and
     * terminal values. Preference edits go through the shared MyApp.editor and are committed once
     * in the finally block, so every onSuccess outcome is saved, while onFailure leaves stored
     * state unchanged.
     */
    private void loginVerify(String account, String pwd) {
        final String username = account;
        final String password = pwd;
        final SharedPreferences.Editor editor = MyApp.editor;

        RequestParams parameter = new RequestParams("utf-8");
        parameter.addBodyParameter("username",account);
        parameter.addBodyParameter("password",pwd);
        parameter.addBodyParameter("returnUrl","mobile");
        parameter.addBodyParameter("platform","1");
		parameter.addBodyParameter("version", "1");
        // Prefers the live push registration id. When it is empty, the deviceToken saved earlier
        // is sent instead, or an empty string if none was saved.
        String registrationId = PushAgent.getInstance(this).getRegistrationId();
        if(!TextUtils.isEmpty(registrationId)){
        	parameter.addBodyParameter("deviceToken",registrationId);
        }else{
        	String deviceToken = MyApp.getInstance().sp.getString("deviceToken", "");
        	parameter.addBodyParameter("deviceToken",deviceToken);
        }
		parameter.addBodyParameter("terminal","1");
        String url = "https://www.store.example/mobile/member/login.jhtml";
        HttpUtils http = XutilsHttpClient.getInstance(activity);
        http.send(HttpRequest.HttpMethod.POST, url, parameter, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The view is hidden before parsing, so it disappears even if parsing throws.
                    mNodataView.setVisibility(View.GONE);
                	ResponseData<LoginResponse> data = ResponseData.fromJson(responseInfo.result,LoginResponse.class);
                    if ("1".equals(data.getRespCode())){
                    	login_btn.setEnabled(true);
                        LoginResponse response = data.getDataResult();
                        //保存longinToken
                        MyApp.getInstance().setLoginToken(response.getLoginToken());
                        //保存memberId
                        MyApp.sp.edit().putString("memberId", response.getMemberId()).commit();
                        editor.putBoolean("login_status", true);
                        
                        editor.putString("username",username);
                        String isVip = response.getIsVip();
                        // Only VIP accounts have the password saved and go on to the permission
                        // query. Others open VipActivity with a prompt under "fromLogin", while
                        // login_status is still saved as true.
                        if("Y".equals(isVip)){
                        	editor.putString("password",password);
                        	//跳转权限判断界面
                        	queryUserPermission();
                        }else{
                        	Intent intent = new Intent(NewLoginActivity.activity,VipActivity.class);
                        	intent.putExtra("fromLogin","请开通会员");
                        	startActivity(intent);
                        }	
                    }else{
                    	login_btn.setEnabled(true);
                    	// A rejected login wipes the saved password, marks login_status false and
                    	// shows the server's message.
                    	editor.putString("password","");
                    	editor.putBoolean("login_status", false);
                    	CommonUtils.showToast(NewLoginActivity.activity,data.getRespMsg());
                    }
                } catch (Exception e) {
                	// A parse or handling error is reported like a network problem, and the stored
                	// password is left as it was.
                	login_btn.setEnabled(true);
                	editor.putBoolean("login_status", false);
                    CommonUtils.showToast(NewLoginActivity.activity, checkNetword);
                }finally {
                    editor.commit();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            	login_btn.setEnabled(true);
                mNodataView.setVisibility(View.GONE);
                CommonUtils.showToast(NewLoginActivity.activity, checkNetword);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isba = true;
        // The back key calls MyApp.exit and returns true, consuming the event so the default
        // finish does not run. Other keys get the normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyApp app = (MyApp) getApplication();
            app.exit();
        } else {
            isba = super.onKeyDown(keyCode, event);
        }
        return isba;
    }
    /**
	 * 查询用户权限
	 */
	private void queryUserPermission() {
		// Runs only after loginVerify has stored the token and memberId for a VIP account, and
		// sends just version=1 through CommonUtils.getSignRequest.
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", "1");
		RequestParams rp = CommonUtils.getSignRequest(params);
		String url = "https://www.store.example/sale/permission/queryUserPermission.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, rp,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					ResponseList<RootBean> data = ResponseList.fromJson(responseInfo.result, RootBean.class);
					String respCode = data.getRespCode();
					if ("1".equals(respCode)) {
						List<RootBean> rootList = data.getDataResult();
						// A non-empty list causes the whole response, not only the list, to be
						// serialized with Gson and cached under QUERY_USER_PERMISSION. An empty
						// list opens the main screen without touching the cached value; both
						// branches finish this screen.
						if (rootList.size() > 0) {
							String jsonRootBean = new Gson().toJson(data);
							SPUtils.put(NewLoginActivity.this, "QUERY_USER_PERMISSION", jsonRootBean);
							NewMainActivity.open(NewLoginActivity.activity);
							finish();
						}else{
							NewMainActivity.open(NewLoginActivity.activity);
							finish();
						}
					}else if ("-1".equals(respCode)){
	                    // On -1, re-login runs and a "success" status repeats this query. On -4
	                    // the user is logged out. Other codes show the message and leave the user
	                    // on the login screen.
	                    DownloadUtils.secretLogin(NewLoginActivity.activity, new DownloadUtils.OnSecretSuccess() {
	                        @Override
	                        public void secretSuccess(String status) {
	                            if ("success".equals(status)){
	                            	queryUserPermission();
	                            }
	                        }
	                    });
	                }else if ("-4".equals(respCode)) {
						CommonUtils.logout(NewLoginActivity.activity);
					}else{
						CommonUtils.showToast(NewLoginActivity.activity,data.getRespMsg());
					}
				} catch (Exception e) {
					// Parse errors keep the login screen open and show the network message.
					CommonUtils.showToast(NewLoginActivity.this, checkNetword);
					
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A transport failure still closes the login screen and opens the main screen,
				// with no permission data cached.
				finish();
				NewMainActivity.open(NewLoginActivity.this);
			}
		});
	}
    
    /**
     * Starts the login screen from the given activity with a plain intent that carries no extras.
     */
    public static void open(Activity activity){
        Intent intent = new Intent(activity,NewLoginActivity.class);
        activity.startActivity(intent);
    }
}
