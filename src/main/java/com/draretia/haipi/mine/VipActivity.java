/*
 * Membership screen: shows the remaining member days, either taken from the "fromLogin" extra or
 * fetched from the user-info endpoint. The buy button requests a renewal payment result from the
 * server and opens HaipiXufeiActivity with it; the authorize button either reports that the user
 * is already authorized or opens OnlineStoreSettingActivity. Requests follow the same respCode
 * handling as the other screens: "1" success, "-1" re-login and retry, "-4" logout, else the
 * server message.
 */
package com.draretia.haipi.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.custom.timeselector.TextUtil;
import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.User;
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

/**
 * 会员界面
 * 
 */
public class VipActivity extends BaseActivity {

	/**
	 * Public and static, it points at the latest created VipActivity until the next onCreate
	 * replaces it; the callbacks use it as their context.
	 */
	public static Activity activity;

	@ViewInject(R.id.tv_dayleft)
	private TextView tv_dayleft;
	@ViewInject(R.id.tv_memberRight)
	private TextView tv_memberRight;
	@ViewInject(R.id.tv_title1)
	private TextView tv_title1;
	@ViewInject(R.id.tv_title2)
	private TextView tv_title2;
	@ViewInject(R.id.tv_title3)
	private TextView tv_title3;
	@ViewInject(R.id.tv_content1)
	private TextView tv_content1;
	@ViewInject(R.id.tv_content2)
	private TextView tv_content2;
	@ViewInject(R.id.tv_content3)
	private TextView tv_content3;

	private String fromLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_vip);
		ViewUtils.inject(this);

		activity = this;

		// A non-empty extra is shown as-is and no server request is made; otherwise the days are
		// fetched.
		fromLogin = getIntent().getStringExtra("fromLogin");
		if (!TextUtil.isEmpty(fromLogin)) {
			tv_dayleft.setText(fromLogin);
		} else {
			getUserInfo();
		}
	}

	@OnClick({ R.id.back, R.id.btn_buy, R.id.btn_authorize })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_buy: // 购买续费
			get2188();
			break;
		case R.id.btn_authorize:
			if (MyApp.getInstance().isAuth()) {
				// 如果当前用户已经授权则提示，否则跳转授权界面
				CommonUtils.showMyToast(activity, "您已经授权");
			} else {
				// The isLogin extra is passed as true to the store-setting screen.
				Intent intent = new Intent(activity, OnlineStoreSettingActivity.class);
				intent.putExtra("isLogin", true);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 嗨批续费网页
	 * 
	 */
	private void get2188() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.wholesale.example/sale/storePay/orderedAli.jhtml";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(activity);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtils.showMyToast(activity, checkNetword);
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						try {
							ResponseData<String> data = ResponseData.fromJson(res.result, String.class);
							String respCode = data.getRespCode();
							if ("1".equals(respCode)) {
								// The data result string is passed on unchanged as the "url"
								// extra.
								String html = data.getDataResult();
								Intent intent = new Intent(activity, HaipiXufeiActivity.class);
								intent.putExtra("url", html);
								startActivity(intent);
							} else if ("-1".equals(respCode)) {
								// After a successful silent re-login the renewal request is sent
								// again.
								DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
									
									@Override
									public void secretSuccess(String result) {
										if ("success".equals(result)) {
											get2188();
										}
									}
								});
							} else if ("-4".equals(respCode)) { // 退出登陆
								CommonUtils.logout(activity);
							} else {
								CommonUtils.showMyToast(activity, data.getRespMsg());
							}
						} catch (Exception e) {

						}
					}
				});
	}

	/**
	 * 获取用户信息
	 * 
	 */
	private void getUserInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.wholesale.example/mobile/member/userinfo.jspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			// A network failure is ignored, leaving tv_dayleft with its layout text.
			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				try {
					ResponseData<User> data = ResponseData.fromJson(res.result, User.class);
					// Only code "1" updates the text; other codes, including "-1" and "-4", are
					// ignored here.
					if ("1".equals(data.getRespCode())) {
						User user = data.getDataResult();
						// Example: 30 remaining days gives "您是嗨批会员，您的会员剩余天数30天。".
						tv_dayleft.setText("您是嗨批会员，您的会员剩余天数" + user.getDaysRemaining() + "天。");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
