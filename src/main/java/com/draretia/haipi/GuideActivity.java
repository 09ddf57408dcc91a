/*
 * Routes the app away from the guide screen. Unless the "first_open" preference is true, it hands
 * off to SplashActivity. Otherwise, on each resume, it either runs LoginHelper's automatic login
 * or opens LoginActivity after 1.5 seconds. The delayed jump is cancelled in onPause and posted
 * again on the next resume.
 */
package com.draretia.haipi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.util.LoginHelper;
import com.draretia.haipi.util.SPUtils;

public class GuideActivity extends BaseActivity {
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean is_first_open = (Boolean) SPUtils.get(this, "first_open", false);
		setContentView(R.layout.guide_layout);
		if (!is_first_open) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onResume() {
		super.onResume();
		// Auto-login needs both the stored login status and the "auto_login" preference, which
		// counts as on when it was never saved.
		if (MyApp.getInstance().getLoginStatus() && MyApp.sp.getBoolean("auto_login", true)) { // 判断是否登录并且之前有选过自动登录
			LoginHelper.getInstance().autoLogin(GuideActivity.this);
		} else { // 跳登录页面
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(activity, LoginActivity.class));
					finish();
				}
			}, 1500); // 延迟跳转到登录页面
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A null token removes every pending runnable, so leaving within the 1500 ms stops the
		// jump to LoginActivity.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// 引导页拦截返回键
			isExit = true;
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}
}
