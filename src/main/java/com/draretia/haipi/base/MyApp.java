/*
 * Application object that sets up app-wide services in onCreate: a static handle to itself, the
 * "haipi" preferences and their editor, the image loader with an unlimited disk cache, and push
 * registration. Incoming push messages are turned into Message objects and posted on the EventBus.
 * Push follows the receive_push preference, and the activities added here form a stack used for
 * the top activity and for exit.
 */
package com.draretia.haipi.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;

import com.draretia.haipi.PushDetailActivity;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.LinkedList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class MyApp extends Application {

	private static MyApp instance;
	public static SharedPreferences sp;
	public static SharedPreferences.Editor editor;

	/**
	 * Activities in the order they were added; the last one counts as the top.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	//是否已授权1688店铺
	private boolean auth;
	//设置页的推送开关receive_push变化时，开关推送
	private final SharedPreferences.OnSharedPreferenceChangeListener pushSwitch = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if ("receive_push".equals(key)) {
				applyPushSwitch();
			}
		}
	};

	public static MyApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Preferences are opened before push setup, because applyPushSwitch reads sp and the
		// register callback writes through editor.
		sp = getSharedPreferences("haipi", Context.MODE_PRIVATE);
		editor = sp.edit();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(this)))
				.build();
		ImageLoader.getInstance().init(config);

		initPush();
		// Applied once at start, because the listener only reacts to later changes; an unset
		// receive_push counts as on.
		applyPushSwitch();
		// The listener is registered from a field because SharedPreferences does not hold
		// listeners strongly, and a local listener could be collected and stop reacting.
		sp.registerOnSharedPreferenceChangeListener(pushSwitch);
	}

	private void applyPushSwitch() {
		if (sp.getBoolean("receive_push", true)) {
			PushAgent.getInstance(this).enable();
		} else {
			PushAgent.getInstance(this).disable();
		}
	}

	//友盟推送
	private void initPush() {
		PushAgent pushAgent = PushAgent.getInstance(this);
		pushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
				// The device token is saved only when registration succeeds; failures are ignored.
				editor.putString("deviceToken", deviceToken);
				editor.commit();
			}

			@Override
			public void onFailure(String s, String s1) {
			}
		});
		pushAgent.setMessageHandler(new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(Context context, UMessage msg) {
				postPush(msg);
			}

			@Override
			public void dealWithNotificationMessage(Context context, UMessage msg) {
				postPush(msg);
			}
		});
		pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				Intent intent = new Intent(context, PushDetailActivity.class);
				// The click handler may get a non-activity context, so a new task is requested.
				// jumpMain is passed as true along with the message id.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("id", msg.extra.get("id"));
				intent.putExtra("jumpMain", true);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 推送消息分派：messageType 2为1688通知，15为权限变更，其余为普通推送
	 */
	private void postPush(UMessage msg) {
		// The type comes from the messageType extra and falls back to the custom body. Anything
		// that matches neither special code becomes a normal push, including a null type.
		String type = msg.extra.get("messageType");
		if (type == null) {
			type = msg.custom;
		}
		Message message = Message.obtain();
		if (String.valueOf(GetMessage.PUSH_1688_WHAT).equals(type)) {
			message.what = GetMessage.PUSH_1688_WHAT;
		} else if (String.valueOf(GetMessage.CHANGE_PERMISSION).equals(type)) {
			message.what = GetMessage.CHANGE_PERMISSION;
		} else {
			message.what = GetMessage.PUSH_MSG_WHAT;
		}
		message.obj = msg;
		// Subscribers tell the kinds apart by what and get the UMessage in obj.
		EventBus.getDefault().post(message);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 栈顶的activity，没有时为null
	 */
	public Activity getTopActivity() {
		return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
	}

	//退出应用，关闭所有activity
	public void exit() {
		// Iterates over a copy so the loop is not disturbed if the list changes while activities
		// finish.
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}

	public boolean getLoginStatus() {
		return sp.getBoolean("login_status", false);
	}

	public void setLoginToken(String loginToken) {
		editor.putString("loginToken", loginToken);
		editor.commit();
	}

	public String getLoginToken() {
		return sp.getString("loginToken", "");
	}

	public boolean isAuth() {
		return auth;
	}

	public void setAuth(boolean auth) {
		// Held only in memory, so it is false again after the process restarts.
		this.auth = auth;
	}
}
