/*
 * A personal-center screen that shows the signed-in user's name, days until expiry and logo. It
 * routes taps to other screens and gates some of them on permission codes cached in
 * SharedPreferences under "QUERY_USER_PERMISSION". onCreateView loads the cached permissions into
 * dataResult and starts getAutoCode. That response sets the auto-barcode toggle and then calls
 * queryPermission, which leaves the toggle's listener attached only when the "tmgl" code is
 * present. The three network calls share one pattern: respCode "1" is success, "-1" runs
 * secretLogin and repeats the call on "success", and "-4" logs out.
 */
package com.draretia.haipi.fragment;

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
import com.draretia.haipi.home.CangkuMangeActivity;
import com.draretia.haipi.mine.BusinessNotiActivity;
import com.draretia.haipi.mine.OnlineStoreSettingActivity;
import com.draretia.haipi.mine.PCSettingsActivity;
import com.draretia.haipi.mine.RolePermissionActivity;
import com.draretia.haipi.mine.UserInfoActivity;
import com.draretia.haipi.mine.VipActivity;
import com.draretia.haipi.mine.ZhiNanActivity;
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

/**
 * 个人中心
 */
public class PersonalCenterFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Checked means autoGenCode "2" on the server and unchecked means "1"; this fragment becomes
     * its change listener only after queryPermission runs and finds "tmgl".
     */
    @ViewInject(R.id.tgb_autoGeneCode)
    private ToggleButton tgb_autoGeneCode;
    @ViewInject(R.id.tv_companyName)
    private TextView tv_companyName;
    @ViewInject(R.id.user_img)
    private ImageView  user_img;
    @ViewInject(R.id.tv_dayLeft)
    private TextView   tv_dayLeft;
    @ViewInject(R.id.tv_renew)
    private TextView   tv_renew;

	/**
	 * Set by each successful getUserInfo; null until the first one, and passed as-is to
	 * UserInfoActivity.
	 */
	private User user;
	/**
	 * True only after queryPermission found "tmgl"; a tap on rl_autoGeneCode shows the
	 * no-permission toast while it is false.
	 */
	private boolean mFlag;
	/**
	 * Permission entries whose getResCode values gate several taps; onCreateView may replace the
	 * reference with the parsed list, and queryUserPermission clears and refills whichever list is
	 * held.
	 */
	private List<RootBean> dataResult = new ArrayList<>();

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_center, null);
        // Binds the @ViewInject fields and the @OnClick handler; this must run before getAutoCode,
        // whose callbacks use tgb_autoGeneCode.
        ViewUtils.inject(this, view);
        
        // getAutoCode answers asynchronously. Until it succeeds or fails, mFlag stays false and the
        // toggle has no listener.
        getAutoCode();
        //先从缓存取
        String permissionJson = (String) SPUtils.get(
        		getActivity(), "QUERY_USER_PERMISSION", "");
        // With an empty cache, or a parse that yields null or no entries, dataResult stays the
        // initial empty list, so every permission check fails.
        if (!TextUtils.isEmpty(permissionJson)) {
			ResponseList<RootBean> rooi = ResponseList.fromJson(
					permissionJson, RootBean.class);
			if (rooi != null && rooi.getDataResult() != null
					&& rooi.getDataResult().size() > 0) {
				dataResult = rooi.getDataResult();
			}
		}
        return view;
    }
    
    /**
     * Called on every click so that permissions written to the cache after the view was created
     * are used; clearing first keeps entries from piling up across clicks.
     */
    private void queryUserPermission() {
		dataResult.clear();
		String permissionJson = (String) SPUtils.get(
				getActivity(), "QUERY_USER_PERMISSION", "");
		if (!TextUtils.isEmpty(permissionJson)) {
			ResponseList<RootBean> rooi = ResponseList.fromJson(
					permissionJson, RootBean.class);
			if (rooi != null && rooi.getDataResult() != null
					&& rooi.getDataResult().size() > 0) {
				dataResult.addAll(rooi.getDataResult());
			}
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the header each time the fragment resumes, not only once at creation.
        getUserInfo();
    }

    /**
     * 设置自动生成条形码方式
     */
    private void setAutoCode() {
        Map<String, String> m = new HashMap<>();
        m.put("version", "1");
        // Captured before the request so onFailure can flip the toggle back; e.g. the user turns
        // it on, "2" is sent, the network fails, and the toggle is set to false again.
        final boolean checked = tgb_autoGeneCode.isChecked();
        if (tgb_autoGeneCode.isChecked()) {
            m.put("autoGenCode", "2");
        } else {
            m.put("autoGenCode", "1");
        }
        RequestParams params = CommonUtils.getSignRequest(m);
        String url = "https://www.store-app.example/sale/store/setAutoGenCode.sjspx";
        HttpUtils httputils = XutilsHttpClient.getInstance(getActivity());
        httputils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showToast(getActivity(), "请检查网络或联系客服");
                // The listener is removed around setChecked so the revert does not fire
                // onCheckedChanged and send another request.
                tgb_autoGeneCode.setOnCheckedChangeListener(null);
                tgb_autoGeneCode.setChecked(!checked);
                tgb_autoGeneCode.setOnCheckedChangeListener(PersonalCenterFragment.this);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Any parse or key error lands in the empty catch below, so a malformed reply
                    // shows nothing.
                    JSONObject jb = new JSONObject(responseInfo.result);
                    String respCode = jb.getString("respCode");
                    if ("1".equals(respCode)) {
                        CommonUtils.showMyToast(getActivity(), "设置成功");
                    } else if ("-1".equals(respCode)) {
                    	//self login
                    	DownloadUtils.secretLogin(getActivity(), new DownloadUtils.OnSecretSuccess(){

							@Override
							public void secretSuccess(String msg) {
								if("success".equals(msg)){
									// The retry reads the toggle's current state again rather than
									// the captured value.
									setAutoCode();
								}
							}
                    		
                    	});
                    	
                    } else if("-4".equals(respCode)){//退出登录了
						Log.i("退出登录了:centerfragment",
								"https://www.store-app.example/sale/store/setAutoGenCode.sjspx"
								+ "====" + responseInfo.result);
						// The raw response is logged before logout.
						CommonUtils.logout(getActivity());
					} else {
                        CommonUtils.showMyToast(getActivity(), jb.getString("respMsg"));
                    }

                } catch (Exception e) {
                }

            }

        });
    }

    private void getAutoCode() {
        Map<String, String> m = new HashMap<>();
        m.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(m);
        String url = "https://www.store-app.example/sale/store/getStore.sjspx";
        HttpUtils httputils = XutilsHttpClient.getInstance(getActivity());
        httputils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Even on failure the toggle gets its listener and clickability from cached
                // permissions, while its checked state stays as laid out.
                queryPermission();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<Auto> result = ResponseData.fromJson(
                            responseInfo.result, Auto.class);
                    String respCode = result.getRespCode();
                    if ("1".equals(respCode)) {
                        Auto auto = result.getDataResult();
                        if (auto != null) {
                            // Only 1 and 2 change the toggle; any other value leaves it as it is.
                            // These setChecked calls happen before queryPermission attaches the
                            // listener, so they do not send setAutoCode.
                            if (auto.getAutoGenCode() == 1) {
                                tgb_autoGeneCode.setChecked(false);
                            } else if (auto.getAutoGenCode() == 2) {
                                tgb_autoGeneCode.setChecked(true);
                            }
                           // Runs only when dataResult is non-null; a success with no data leaves
                           // the toggle without a listener and mFlag false.
                           queryPermission();
                            
                        }
                    } else if ("-1".equals(respCode)) {
                    	DownloadUtils.secretLogin(getActivity(), new DownloadUtils.OnSecretSuccess(){

							@Override
							public void secretSuccess(String msg) {
								if("success".equals(msg)){
									getAutoCode();
								}
							}
                    		
                    	});
                    } else if("-4".equals(respCode)){//退出登录了
						Log.i("退出登录了:centerfragment",
								"https://www.store-app.example/sale/store/getStore.sjspx"
								+ "====" + responseInfo.result);
						CommonUtils.logout(getActivity());
					} else {
                        // For any other code, only respMsg is shown and queryPermission is not
                        // called.
                        CommonUtils.showMyToast(getActivity(), result.getRespMsg());
                    }
                } catch (Exception e) {
                }
            }

        });
    }

    private void getUserInfo() {
        Map<String, String> m = new HashMap<>();
        m.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(m);
        String url = "https://www.store-app.example/mobile/member/userinfo.jspx";
        HttpUtils http = XutilsHttpClient.getInstance(getActivity());
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<User> data = ResponseData.fromJson(responseInfo.result, User.class);
                    // Codes other than "1", "-1" and "-4" are ignored without a message.
                    if ("1".equals(data.getRespCode())) {
                        user = data.getDataResult();
                        setUserInfo();
                    } else if ("-1".equals(data.getRespCode())) {
                    	DownloadUtils.secretLogin(getActivity(), new DownloadUtils.OnSecretSuccess(){

							@Override
							public void secretSuccess(String msg) {
								if("success".equals(msg)){
									getUserInfo();
								}
							}
                    		
                    	});
                    	
                    } else if("-4".equals(data.getRespCode())){//退出登录了
						Log.i("退出登录了:centerfragment",
								"https://www.store-app.example/mobile/member/userinfo.jspx"
								+ "====" + responseInfo.result);
						CommonUtils.logout(getActivity());
					}
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * Does nothing while user is null. Each preference write uses its own editor and a synchronous
     * commit. For daysRemaining 30 the label reads "还有30天到期". A missing logo leaves the previous
     * image in place.
     */
    private void setUserInfo() {
        if (user != null) {
            tv_companyName.setText(user.getStaffName());
            MyApp.sp.edit().putString("staffName", user.getStaffName()).commit();
            MyApp.sp.edit().putString("username", user.getUsername()).commit();//用户帐号
            tv_dayLeft.setText("还有" + user.getDaysRemaining() + "天到期");
            String logo = user.getLogo();
			if (!TextUtils.isEmpty(logo)) {
				ImageLoader.getInstance().displayImage(logo, user_img,
						ImageLoaderUtils.forLogoImg());
			}
        }

    }
    
	@OnClick({ R.id.user_info_layout, R.id.tv_renew, R.id.CangkeLayout,
			R.id.tv_1688Authorize, R.id.rl_autoGeneCode, R.id.btn_accountRoleSetting, R.id.iv_noti,
			R.id.tv_zhinan, R.id.settings_btn })
    public void onClick(View v) {
    	// Refreshes dataResult from the cache so the permission branches below see the latest
    	// codes.
    	queryUserPermission();
        switch (v.getId()) {
        case R.id.iv_noti:
            startActivity(new Intent(getActivity(), BusinessNotiActivity.class));
            break;
        case R.id.user_info_layout:
            Intent i = new Intent(getActivity(), UserInfoActivity.class);
            i.putExtra("user", user);
            startActivity(i);
            break;
        case R.id.tv_renew:
            startActivity(new Intent(getActivity(), VipActivity.class));
            break;
        case R.id.tv_1688Authorize:
        	// The loop has no break, so it scans the whole list; a single "sqgl" entry is enough
        	// to open the store settings.
        	boolean flag = false;
			if (dataResult != null && dataResult.size() > 0) {
				for (int j = 0; j < dataResult.size(); j++) {
					if (TextUtils.equals("sqgl", dataResult.get(j)
							.getResCode())) {
						flag = true;
					}
				}
			}
			if (flag) {
				Intent openStore = new Intent(getActivity(),
						OnlineStoreSettingActivity.class);
				startActivity(openStore);
			} else {
				CommonUtils.showMyToast(getActivity(), "暂无权限");
			}
            break;
        case R.id.settings_btn:
            startActivity(new Intent(getActivity(), PCSettingsActivity.class));
            break;
        case R.id.btn_accountRoleSetting:
			// 权限管理
			boolean roleFlag = false;
			if (dataResult != null && dataResult.size() > 0) {
				for (int j = 0; j < dataResult.size(); j++) {
					if (TextUtils.equals("zhjsqx", dataResult.get(j)
							.getResCode())) {
						roleFlag = true;
					}
				}
			}
			if (roleFlag) {
            	startActivity(new Intent(getActivity(), RolePermissionActivity.class));
			} else {
				CommonUtils.showMyToast(getActivity(), "暂无权限");
			}
            break;
        case R.id.CangkeLayout://仓库管理
			// Same scan, keyed on "ckgl".
			boolean flags = false;
			if (dataResult != null && dataResult.size() > 0) {
				for (int j = 0; j < dataResult.size(); j++) {
					if (TextUtils.equals("ckgl", dataResult.get(j)
							.getResCode())) {
						flags = true;
					}
				}
			}
			if (flags) {
				startActivity(new Intent(getActivity(),CangkuMangeActivity.class));
			} else {
				CommonUtils.showMyToast(getActivity(), "暂无权限");
			}
            break;
        case R.id.tv_zhinan://使用指南
            startActivity(new Intent(getActivity(), ZhiNanActivity.class));
            break;
        case R.id.rl_autoGeneCode:
        	// The toggle's own change is handled by onCheckedChanged; this branch only tells a
        	// user without permission why nothing happens.
        	if(!mFlag){
        		CommonUtils.showMyToast(getActivity(), "暂无权限");
        	}
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
    	// Re-checks "tmgl" against dataResult, which clicks may have refreshed since
    	// queryPermission ran; only with it is the new state sent to the server.
    	boolean flag = false;
		if (dataResult != null && dataResult.size() > 0) {
			for (int j = 0; j < dataResult.size(); j++) {
				if (TextUtils.equals("tmgl", dataResult.get(j)
						.getResCode())) {
					flag = true;
				}
			}
		}
		if (flag) {
			setAutoCode();
		} else {
			CommonUtils.showMyToast(getActivity(), "暂无权限");
		}
    }
    
    /**
     * Attaches the listener first and detaches it when "tmgl" is absent, so the listener stays
     * only with permission; clickability and mFlag follow the same check.
     */
    public void queryPermission(){
		tgb_autoGeneCode.setOnCheckedChangeListener(this);
    	boolean flag = false;
		if (dataResult != null && dataResult.size() > 0) {
			for (int j = 0; j < dataResult.size(); j++) {
				if (TextUtils.equals("tmgl", dataResult.get(j)
						.getResCode())) {
					flag = true;
				}
			}
		}
		if (flag) {
			mFlag = true;
			tgb_autoGeneCode.setClickable(true);
		} else {
			mFlag = false;
			tgb_autoGeneCode.setClickable(false);
			tgb_autoGeneCode.setOnCheckedChangeListener(null);
		}
    	
    }

}
