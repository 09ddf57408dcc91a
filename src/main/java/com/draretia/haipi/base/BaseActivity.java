/*
 * Common base for the app's screens: it registers each instance with MyApp and EventBus in
 * onCreate and undoes both in onDestroy, reports resume and pause to MobclickAgent, and finishes
 * on a single back press. EventBus messages reach onEventMainThread, which acts only while the
 * screen is in the foreground and, by msg.what, shows a push dialog, shows a notice dialog or
 * refreshes the cached user permissions. dispatchTouchEvent feeds every touch to a GestureDetector
 * and, on each press, hides the soft keyboard when the touch lands outside the focused EditText.
 * Subclasses use the activity and checkNetword fields inside their own request callbacks.
 */
package com.draretia.haipi.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.draretia.haipi.R;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.RootBean;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.KeyBoardUtils;
import com.draretia.haipi.util.SPUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * activity 基类
 * 
 */
public abstract class BaseActivity extends FragmentActivity implements
		GestureDetector.OnGestureListener{

	/**
	 * Set to this in onCreate so anonymous callbacks here and in subclasses can pass the screen as
	 * a context.
	 */
	public Activity activity;
	/**
	 * Text of R.string.check_network, loaded once in onCreate and shown as the toast when a
	 * request fails.
	 */
	public String checkNetword;
	private GestureDetector detector;
	private Dialog noticeDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The detector must exist before any touch arrives, since dispatchTouchEvent and
		// onTouchEvent call it directly.
		detector = new GestureDetector(this);
		PushAgent.getInstance(this).onAppStart();
		// Paired with unregister in onDestroy; posted Message objects arrive through
		// onEventMainThread.
		EventBus.getDefault().register(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity = this;
		checkNetword = getString(R.string.check_network);
		//添加activity到栈
		MyApp.getInstance().addActivity(activity);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//从栈中移除
		MyApp.getInstance().removeActivity(activity);
		EventBus.getDefault().unregister(this);
		// Any dialog still showing is dismissed here so it is not left attached to a destroyed
		// window.
		if (pushDialog != null && pushDialog.isShowing()) {
			pushDialog.dismiss();
		}
		if (noticeDialog != null && noticeDialog.isShowing()) {
			noticeDialog.dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press finishes the screen; repeats from holding the
		// key have a non-zero repeat count and go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holds the latest push dialog so a new push message can cancel it first and onDestroy can
	 * dismiss it.
	 */
	protected Dialog pushDialog;
	
	public void onEventMainThread(Message msg){
		// Messages arriving while CommonUtils.isFore(activity) is false are ignored by this
		// method.
		if(CommonUtils.isFore(activity)){
			switch (msg.what) {
			//友盟推送消息
			case GetMessage.PUSH_MSG_WHAT:
				if(pushDialog!=null){
					pushDialog.cancel();
				}
				View view = LayoutInflater.from(this).inflate(R.layout.push_dialog, null);
				pushDialog = new Dialog(this,R.style.mydialog);
				pushDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				pushDialog.setContentView(view);
				pushDialog.setCancelable(true);
				
				//设置布局参数
				UMessage um=(UMessage) msg.obj;
				TextView tv_pushTitle=(TextView) view.findViewById(R.id.tv_pushTitle);
				TextView tv_pushContent=(TextView) view.findViewById(R.id.tv_pushContent);
				// A null payload leaves the two TextViews as inflated.
				if(um!=null){
					tv_pushTitle.setText(um.title);
					tv_pushContent.setText(um.text);
				}
				
				view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						pushDialog.dismiss();
					}
				});
				pushDialog.show();
				break;
			//1688推送消息
			case GetMessage.PUSH_1688_WHAT:
				show1688(msg);
				break;
			//权限变更
			case GetMessage.CHANGE_PERMISSION:
				queryUserPermission();
				break;
			}
		}
	};
	
	//友盟1688全新通知
		protected void show1688(Message msg){
			// Builds a new notice dialog from the message text each time; the field keeps only the
			// latest one, which onDestroy dismisses if it is showing.
			UMessage um=(UMessage) msg.obj;
			noticeDialog = new Dialog(this, R.style.mydialog);
			View v=LayoutInflater.from(this).inflate(R.layout.dialog_notice,null);
			//内容
			TextView tv_posContent=(TextView) v.findViewById(R.id.tv_posContent);
			tv_posContent.setText(um.text);
			
			v.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					noticeDialog.dismiss();
				}
			});
			noticeDialog.setContentView(v);
			noticeDialog.show();
		}
	
	/**
	 * Always true, so every ACTION_DOWN takes the keyboard-closing branch in dispatchTouchEvent.
	 */
	private boolean isNeedCloseKeyboardTouchEvent() {
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev); // 让GestureDetector响应触屏事件

		boolean is; // 标记是否执行了onTouchEvent
		// On a press the keyboard check runs before normal dispatch; other actions go to the
		// window first and reach onTouchEvent only when the window did not consume them.
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				&& isNeedCloseKeyboardTouchEvent()) {
			closeKeyboardTouchEvent(ev);
			is = super.dispatchTouchEvent(ev);
		} else if (getWindow().superDispatchTouchEvent(ev)) {
			is = true;
		} else {
			is = onTouchEvent(ev);
		}
		return is;
	}

	private void closeKeyboardTouchEvent(MotionEvent ev) {
		View v = getCurrentFocus();
		// Only a focused EditText can cause the keyboard to close; see isShouldHideInput.
		if (isShouldHideInput(v, ev)) {
			KeyBoardUtils.closeKeyboard(this);
		}
	}

	/**
	 * The gesture callbacks consume nothing; returning false leaves events to normal handling.
	 */
	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		return false;
	}
	
	/**
	 * Returns true only when v is an EditText and the touch falls strictly outside its window
	 * rectangle. Example: a field at (100, 200) sized 300 by 50 spans x 100 to 400 and y 200 to
	 * 250; a touch at (150, 220) is inside and returns false, while (50, 220) or a point exactly
	 * on an edge such as x = 100 returns true. A null or non-EditText view returns false.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 查询权限
	 */
	private void queryUserPermission() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", "1");
		RequestParams entity = CommonUtils.getSignRequest(params);

		String url = "https://www.shop-server.example/sale/permission/queryUserPermission.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, entity,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						try {
							ResponseList<RootBean> responseList = ResponseList
									.fromJson(responseInfo.result,RootBean.class);
							
							String respCode=responseList.getRespCode();
							

							// On code "1" with a non-null list, an empty list stores null under
							// QUERY_USER_PERMISSION and a non-empty one stores the whole response
							// re-serialized with Gson; a null list stores nothing. "-1" retries
							// after a successful secretLogin, and "-4" logs out.
							if ("1".equals(respCode)) {
								List<RootBean> rootBeans = responseList.getDataResult();
								if (rootBeans != null) {
									if (rootBeans.size() == 0) {
										SPUtils.put(BaseActivity.this,
												"QUERY_USER_PERMISSION",
												null);
									} else {
										String json=new Gson().toJson(responseList);
										SPUtils.put(BaseActivity.this,
												"QUERY_USER_PERMISSION",
												json);
									}
									Log.i("QUERY_USER_PERMISSION:", (String)SPUtils.get(BaseActivity.this, "QUERY_USER_PERMISSION", ""));
								}
							} else if ("-1".equals(respCode)) {
								DownloadUtils.secretLogin(
										activity,
										new DownloadUtils.OnSecretSuccess() {
											@Override
											public void secretSuccess(
													String reLogin) {
												if ("success".equals(reLogin)) {
													queryUserPermission();
												}
											}
										});
							} else if ("-4".equals(respCode)){
								CommonUtils.logout(activity);
							} else {
								CommonUtils.showToast(
										activity, responseList.getRespMsg());
							}
						} catch (Exception e) {
							// A parse or storage error is logged and reported with the same toast
							// as a network failure.
							Log.e("QUERY_USER_PERMISSION", "query user permission failed", e);
							CommonUtils.showToast(activity, checkNetword);
						}
					}

					@Override
					public void onFailure(HttpException exception,
							String msg) {
						CommonUtils.showToast(activity,
								checkNetword);
					}
				});
	}
		
}
