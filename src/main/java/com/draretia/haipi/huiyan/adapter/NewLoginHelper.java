/*
 * Handles login-related network calls and the navigation that follows them. autoLogin posts the
 * saved credentials and a push device token, then opens the main screen, the VIP screen or the
 * login screen based on the reply, resetting saved login state on failure. getUserInfo fetches the
 * user's details and routes to a forced password change, the main screen or the VIP screen.
 * setCookies gives a client a fixed three-cookie store, and logout with clearData clears the saved
 * login state and the shared HTTP client. All of them share state through MyApp's preferences and
 * XutilsHttpClient.
 */
package com.draretia.haipi.huiyan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.draretia.haipi.MainActivity;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.entity.LoginResponse;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.User;
import com.draretia.haipi.huiyan.view.NewLoginActivity;
import com.draretia.haipi.huiyan.view.NewMainActivity;
import com.draretia.haipi.huiyan.view.NewRetriPwdActivity;
import com.draretia.haipi.mine.VipActivity;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.IntentUtil;
import com.draretia.haipi.util.XutilsHttpClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 登录工具类
 */
public class NewLoginHelper {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static NewLoginHelper instance;

    private NewLoginHelper() {
    }

    public static NewLoginHelper getInstance() {
        if (instance == null) {
            instance = new NewLoginHelper();
        }
        return instance;
    }

    /**
     * 自动登录
     */
    public void autoLogin(final Activity context) {
        // Username and password come from preferences and are sent as empty strings when nothing
        // is stored.
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("username", MyApp.sp.getString("username", ""));
        params.addBodyParameter("password", MyApp.sp.getString("password", ""));
        params.addBodyParameter("returnUrl", "mobile");
        params.addBodyParameter("platform", "1");
        params.addBodyParameter("version", "1");
        // The push registration id is used when it is non-empty; otherwise the stored
        // "deviceToken" is sent, and that may be empty too.
        String device_token = PushAgent.getInstance(context).getRegistrationId();
        if (!TextUtils.isEmpty(device_token)) {
            params.addBodyParameter("deviceToken", device_token);
        } else {
            device_token = MyApp.getInstance().sp.getString("deviceToken", "");
            params.addBodyParameter("deviceToken", device_token);
        }
        params.addBodyParameter("terminal", "1");

        String url = "https://www.retail-portal.example/mobile/member/login.jhtml";
        HttpUtils client = XutilsHttpClient.getInstance(context);
        client.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String arg0) {
                // After a 1500 ms delay the toast is shown, the login screen opens and the calling
                // activity finishes.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        CommonUtils.showToast(context, "请检查网络或联系客服");
                        context.startActivity(new Intent(context, NewLoginActivity.class));
                        context.finish();
                    }
                }, 1500);
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                // Edits go to the shared MyApp.editor and are written only by the commit in
                // finally.
                SharedPreferences.Editor editor = MyApp.editor;
                try {
                    ResponseData<LoginResponse> responseData = ResponseData.fromJson(result.result, LoginResponse.class);
                    LoginResponse dataResult = responseData.getDataResult();
                    if ("1".equals(responseData.getRespCode())) {

                        MyApp.getInstance().setLoginToken(dataResult.getLoginToken());
                        // memberId is committed at once through its own editor, separately from
                        // the shared editor.
                        MyApp.sp.edit().putString("memberId", dataResult.getMemberId()).commit();
                        // Only "Y" counts as VIP; any other value opens VipActivity with the
                        // "请开通会员" message.
                        if ("Y".equals(dataResult.getIsVip())) {
                            context.startActivity(new Intent(context, NewMainActivity.class));
                            context.finish();
                        } else {
                            //跳转到交纳费用页面
                            Intent intent = new Intent(context, VipActivity.class);
                            intent.putExtra("fromLogin", "请开通会员");
                            context.startActivity(intent);
                        }
                    } else {
                        // Any code other than "1" clears login_status and the saved password so
                        // the next start does not auto-login with them.
                        editor.putBoolean("login_status", false);
                        editor.putString("password", "");
                        context.startActivity(new Intent(context, NewLoginActivity.class));
                        context.finish();
                    }
                } catch (Exception e) {
                    // A parse error takes the same reset path; the activity is finished in
                    // finally.
                    editor.putBoolean("login_status", false);
                    editor.putString("password", "");
                    context.startActivity(new Intent(context, NewLoginActivity.class));
                } finally {
                    // Runs on every success-callback path, so the calling activity is always
                    // finished and the editor always committed.
                    context.finish();
                    editor.commit();
                }
            }
        });
    }

    /**
     * 手动为HttpUtils设置Cookie
     */
    public static void setCookies(HttpUtils client, String sessionId) {
        // A fresh store replaces the client's cookies with exactly these three, all for one
        // domain, with sessionId as JSESSIONID.
        CookieStore cookieStore = new BasicCookieStore();
        BasicClientCookie cookie1 = new BasicClientCookie("JSESSIONID", sessionId);
        cookie1.setDomain("www.retail-portal.example");
        cookieStore.addCookie(cookie1);
        BasicClientCookie cookie2 = new BasicClientCookie("_site_id_cookie", "1");
        cookie2.setDomain("www.retail-portal.example");
        cookieStore.addCookie(cookie2);
        BasicClientCookie cookie3 = new BasicClientCookie("clientlanguage", "zh_CN");
        cookie3.setDomain("www.retail-portal.example");
        cookieStore.addCookie(cookie3);
        client.configCookieStore(cookieStore);

    }

    /**
     * 获取用户的相关信息
     */
    public static void getUserInfo(final Activity context, final int modifyPWDFlag, final String isVip) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", "1");
        RequestParams rp = CommonUtils.getSignRequest(params);
        String url = "https://www.retail-portal.example/mobile/member/userinfo.jspx";
        HttpUtils client = XutilsHttpClient.getInstance(context);
        client.send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String arg0) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                try {
                    ResponseData<User> responseData = ResponseData.fromJson(result.result, User.class);
                    if ("1".equals(responseData.getRespCode())) {
                        User user = responseData.getDataResult();
                        //检查是否需要修改密码
                        if (modifyPWDFlag == 1) {
                            Intent intent = new Intent(context, NewRetriPwdActivity.class);
                            intent.putExtra("mustChangePwd", true);
                            intent.putExtra("mobile", user.getMobile());
                            context.startActivity(intent);
                            context.finish();
                        } else if ("Y".equals(isVip)) {
                            context.startActivity(new Intent(context, NewMainActivity.class));
                            context.finish();
                        } else {
                            //跳转到交纳费用页面
                            Intent intent = new Intent(context, VipActivity.class);
                            intent.putExtra("days", user.getDaysRemaining());
                            context.startActivity(intent);
                            context.finish();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 注销
     *
     * @param context
     */
    private static void logout(final Context context) {
        HttpUtils client = XutilsHttpClient.getInstance(context);
        try {
            // The request is sent without a callback; the finally block clears local data and
            // opens MainActivity whatever the request does.
            client.send(HttpRequest.HttpMethod.POST, "https://www.retail-portal.example/mobile/member/logout.jspx", null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            clearData(context);
            IntentUtil.start_activity(context, MainActivity.class);
        }
    }

    /**
     * 注销数据清空
     */
    private static void clearData(Context context) {
        SharedPreferences.Editor editor = MyApp.editor;
        // Resetting login_status and password makes the next launch show login instead of
        // auto-login.
        editor.putBoolean("login_status", false);
        editor.putString("password", "");
        editor.commit();
        // 清空cookie
        XutilsHttpClient.client = null;
    }

}
