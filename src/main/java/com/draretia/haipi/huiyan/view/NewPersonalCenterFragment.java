/*
 * Shows the signed-in user's profile (staff name, days until expiry, logo) and an auto-barcode
 * toggle whose state is read from and written to the server. onCreateView injects the views,
 * starts getAutoCode and loads the permission list cached under "QUERY_USER_PERMISSION". onResume
 * calls getUserInfo, which fills the views through setUserInfo. Each request handles respCode the
 * same way: "1" applies the result, "-1" runs DownloadUtils.secretLogin and repeats the same
 * request once it reports "success", and "-4" logs out. The toggle's listener is attached only
 * after getAutoCode finishes, so setting the loaded state does not send it back.
 */
package com.draretia.haipi.huiyan.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draretia.haipi.R;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.entity.Auto;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.RootBean;
import com.draretia.haipi.entity.User;
import com.draretia.haipi.mine.PCSettingsActivity;
import com.draretia.haipi.mine.VipActivity;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.ImageLoaderUtils;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//个人中心
public class NewPersonalCenterFragment extends Fragment implements CompoundButton.OnCheckedChangeListener{
	@ViewInject(R.id.tv_companyName)
	private TextView tv_companyName;
	@ViewInject(R.id.tv_dayLeft)
	private TextView tv_dayLeft;
	/**
	 * Permission entries matched by resCode ("sqgl" for authorization, "tmgl" for the toggle). It
	 * stays an empty list when nothing is cached, so both checks then fail.
	 */
	private List<RootBean> dataResult = new ArrayList<RootBean>();
	@ViewInject(R.id.user_img)
	private ImageView user_img;
	@ViewInject(R.id.tv_renew)
	private TextView tv_renew;//续费
	@ViewInject(R.id.tgb_autoGeneCode)
	private ToggleButton tgb_autoGeneCode;//自动生成条码
	/**
	 * Set only by a successful getUserInfo, so it is null until the first response arrives;
	 * onClick passes it on even while it is null.
	 */
	private User user;
	private boolean mFlag;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_personal_center, null);
		ViewUtils.inject(this, view);
		// The toggle has no listener yet, so the user can flip it before this returns without
		// sending anything.
		getAutoCode();
		
		// The empty-string default means nothing is stored; the loaded list is kept only when it
		// is non-empty.
		String str = (String) SPUtils.get(getActivity(), "QUERY_USER_PERMISSION", "");
		if (!TextUtils.isEmpty(str)) {
			ResponseList<RootBean> data = ResponseList.fromJson(str, RootBean.class);
			if(data != null && data.getDataResult() != null && data.getDataResult().size() > 0){
				dataResult = data.getDataResult();
			}
		}
        
		return view;
	}
	
	/**
	 * Runs before every click. It clears first, so an empty or missing cache leaves no permissions
	 * instead of stale ones, and it fills the existing list in place.
	 */
	private void queryUserPermission(){
		dataResult.clear();
		String str = (String) SPUtils.get(getActivity(), "QUERY_USER_PERMISSION", "");
		if (!TextUtils.isEmpty(str)) {
			ResponseList<RootBean> data = ResponseList.fromJson(str, RootBean.class);
			if(data != null && data.getDataResult() != null && data.getDataResult().size() > 0){
				dataResult.addAll(data.getDataResult());
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the days remaining and logo are refreshed after returning from
		// the settings or VIP screens.
		getUserInfo();
	}

	private void setAutoCode() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		// The state is captured before the request so that onFailure can restore the opposite
		// value, which was the state before the flip.
		final boolean checked = tgb_autoGeneCode.isChecked();
		// The same encoding that getAutoCode reads: 2 means on and 1 means off.
		map.put("autoGenCode", tgb_autoGeneCode.isChecked() ? "2" : "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/store/setAutoGenCode.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(getActivity());
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				CommonUtils.showToast(getActivity(), "请检查网络或联系客服");
				// The listener is removed while the toggle is reverted; otherwise setChecked would
				// call onCheckedChanged and send the old value again.
				tgb_autoGeneCode.setOnCheckedChangeListener(null);
				tgb_autoGeneCode.setChecked(!checked);
				tgb_autoGeneCode.setOnCheckedChangeListener(NewPersonalCenterFragment.this);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					String respCode = jb.getString("respCode");
					if ("1".equals(respCode)) {
						CommonUtils.showMyToast(getActivity(), "设置成功");
					}else if("-1".equals(respCode)){
						// The retry calls setAutoCode again, which reads the toggle's current
						// state rather than the captured value.
						DownloadUtils.secretLogin(getActivity(), new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String myAuth) {
								if ("success".equals(myAuth)) {
									setAutoCode();
								}
							}
						});
					}else if("-4".equals(respCode)){
						Log.i("退出登录了:centerfragment", "https://www.shop.example/sale/store/setAutoGenCode.sjspx====" + responseInfo.result);
						// This is the only logout here that passes false; getAutoCode and
						// getUserInfo use the one-argument form.
						CommonUtils.logout(getActivity(), false);
					} else {
						String respMsg = jb.getString("respMsg");
						CommonUtils.showMyToast(getActivity(), respMsg);
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * Shows the stored setting (1 off, 2 on), then attaches the toggle's listener, so showing it
	 * does not send it back.
	 */
	private void getAutoCode() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/sale/store/getStore.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(getActivity());
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// The listener is attached even on failure, so the toggle still works from its
				// layout default.
				tgb_autoGeneCode.setOnCheckedChangeListener(NewPersonalCenterFragment.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					ResponseData<Auto> data = ResponseData.fromJson(responseInfo.result, Auto.class);
					if ("1".equals(data.getRespCode())) {
						// For example, autoGenCode 2 checks the toggle and 1 unchecks it. The
						// listener is attached only afterwards, so this does not call setAutoCode.
						tgb_autoGeneCode.setChecked(data.getDataResult().getAutoGenCode() == 2);
						tgb_autoGeneCode.setOnCheckedChangeListener(NewPersonalCenterFragment.this);
					} else if ("-1".equals(data.getRespCode())) {
						DownloadUtils.secretLogin(getActivity(), new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String myAuth) {
								if ("success".equals(myAuth)) {
									// The listener is attached when this retry succeeds. After
									// "-4" or a parse error it is never attached, and flips are
									// not sent.
									getAutoCode();
								}
							}
						});
					} else if ("-4".equals(data.getRespCode())) {
						CommonUtils.logout(getActivity());
					}
				} catch (Exception e) {
				}
			}
		});
	}

	private void getUserInfo(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop.example/mobile/member/userinfo.jspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(getActivity());
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					ResponseData<User> data = ResponseData.fromJson(responseInfo.result, User.class);
					if("1".equals(data.getRespCode())){
						// Stored before setUserInfo so that later clicks on user_info_layout open
						// with the loaded user.
						user = data.getDataResult();
						setUserInfo();
					}else if("-1".equals(data.getRespCode())){
						DownloadUtils.secretLogin(getActivity(), new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String myAuth) {
								if ("success".equals(myAuth)) {
									getUserInfo();
								}
							}
						});
					}else if("-4".equals(data.getRespCode())){
						Log.i("退出登录了:centerfragment", "https://www.shop.example/mobile/member/userinfo.jspx====" + responseInfo.result);
						CommonUtils.logout(getActivity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void setUserInfo(){
		if(user != null){
			tv_companyName.setText(user.getStaffName());
			// Each value goes through its own editor and is written with commit, which blocks
			// until the write completes.
			MyApp.sp.edit().putString("staffName", user.getStaffName()).commit();
			MyApp.sp.edit().putString("username", user.getUsername()).commit();
			// For example, 30 days remaining renders as "还有30天到期".
			tv_dayLeft.setText("还有"+user.getDaysRemaining()+"天到期");
			String url = user.getLogo();
			if (!TextUtils.isEmpty(url)) {
				ImageLoader.getInstance().displayImage(url, user_img,ImageLoaderUtils.forLogoImg());
			}
		}
	}
	
	@OnClick({R.id.settings_btn,R.id.user_info_layout,R.id.tv_1688Authorize,R.id.tv_renew,R.id.tv_select_version})
	public void onClick(View v){
		// Refreshes the cached permissions for every button, although only the authorize case
		// reads them.
		queryUserPermission();
		switch (v.getId()) {
		case R.id.settings_btn:
			startActivity(new Intent(getActivity(), PCSettingsActivity.class));
			break;
		case R.id.user_info_layout:
			NewUserInfoActivity.open(getActivity(), user);
			break;
		case R.id.tv_renew://续费
			startActivity(new Intent(getActivity(), VipActivity.class));
			break;
		case R.id.tv_1688Authorize://授权
			// Becomes true if any entry's resCode is "sqgl"; the loop keeps going after a match,
			// which does not change the result.
			boolean tag1 = false;
			if(dataResult != null && dataResult.size() > 0){
				for (int i = 0; i < dataResult.size(); i++) {
					if(TextUtils.equals("sqgl", dataResult.get(i).getResCode())){
						tag1 = true;
					}
				}
			}
			if(tag1){
				startActivity(new Intent(getActivity(), NewOnlineStoreSettingActivity.class));
			}else{
				CommonUtils.showMyToast(getActivity(), "暂无权限");
			}
			break;
		case R.id.tv_select_version:
			// Switching versions uses the logout path with true, unlike the session-expiry
			// logouts.
			CommonUtils.logout(getActivity(), true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// setAutoCode sends the toggle's new state. The permission needed here is "tmgl".
		boolean tag3 = false;
		// The same scan as the authorize button, using the list as last reloaded by a click, or by
		// onCreateView if there has been no click.
		if(dataResult != null && dataResult.size() > 0){
			for (int i = 0; i < dataResult.size(); i++) {
				if(TextUtils.equals("tmgl", dataResult.get(i).getResCode())){
					tag3 = true;
				}
			}
		}
		if(tag3){
			setAutoCode();
		}else{
			// Reverts without calling this method again, so the flip is undone locally and nothing
			// is sent.
			buttonView.setOnCheckedChangeListener(null);
			buttonView.setChecked(!isChecked);
			buttonView.setOnCheckedChangeListener(this);
			CommonUtils.showMyToast(getActivity(), "暂无权限");
		}
	}
}
