/*
 * Shows the splash layout, records first_open, and 1500 ms later opens GuideActivity and finishes
 * itself.
 */
package com.draretia.haipi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.util.SPUtils;

/**
 * 首次打开应用时的启动页，之后回到引导页
 */
public class SplashActivity extends BaseActivity {
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		SPUtils.put(this, "first_open", true);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(activity, GuideActivity.class));
				finish();
			}
		}, 1500);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending delayed task, so leaving within 1.5 s never starts GuideActivity from
		// a destroyed screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
