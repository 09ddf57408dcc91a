/*
 * Splash screen that decides where to go on every resume. A logged-in user whose auto_login
 * preference is on (it defaults to true when unset) is handed to NewLoginHelper.autoLogin, and
 * anyone else is sent to NewLoginActivity after 1.5 seconds. onPause cancels the pending jump, and
 * because onResume posts it again, coming back restarts the wait.
 */
package com.draretia.haipi.huiyan.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.huiyan.adapter.NewLoginHelper;

public class NewGuideActivity extends BaseActivity {
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_guide_layout);
	} 

	@SuppressLint("HandlerLeak")
	@Override
	protected void onResume() {
		super.onResume();
		if (MyApp.getInstance().getLoginStatus() && MyApp.sp.getBoolean("auto_login", true)) {
			NewLoginHelper.getInstance().autoLogin(this);
		} else {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					startActivity(new Intent(activity, NewLoginActivity.class));
					finish();
				}
			}, 1500);
			
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing null removes every pending callback and message on this handler.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key press is swallowed; repeat events go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 屏蔽返回键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	public static void open(Activity context) {
		Intent intent = new Intent(context, NewGuideActivity.class);
		context.startActivity(intent);
	}
}
