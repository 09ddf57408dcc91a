/*
 * Login-flow helpers. autoLogin replays the stored credentials and routes the user to the main
 * screen, the membership screen or back to the login screen. getUserInfo fetches the profile with
 * a signed request and routes to a forced password change, the main screen or the membership
 * screen. setCookies seeds an xUtils client with a session cookie and two fixed cookies for the
 * site domain, while logout and clearData drop the local login state. Login state is shared
 * through MyApp's preferences (login_status, password, memberId) and the login token on MyApp, the
 * same keys DownloadUtils.secretLogin writes. Many paths finish the calling activity.
 */
package com.draretia.haipi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.draretia.haipi.LoginActivity;
import com.draretia.haipi.MainActivity;
import com.draretia.haipi.huiyan.view.NewRetriPwdActivity;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.entity.LoginResponse;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.User;
import com.draretia.haipi.mine.VipActivity;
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

public class LoginHelper {

    /**
     * getInstance is not synchronized, so obtain it from one thread, such as the main thread.
     */
    private static LoginHelper instance;

    private LoginHelper() {

    }

    public static LoginHelper getInstance() {
        if (instance == null) {
            instance = new LoginHelper();
        }
        return instance;
    }

    /**
     * A respCode of "1" stores the token and memberId; then an isVip of "Y" opens MainActivity and
     * anything else opens VipActivity with a prompt extra. A network failure, any other code or a
     * parse error lead to LoginActivity after 1.5 s. The last two also clear login_status and the
     * stored password.
     */
    public void autoLogin(final Activity context) {

        RequestParams requestParams = new RequestParams("UTF-8");
        requestParams.addBodyParameter("username", MyApp.sp.getString("username", ""));
        requestParams.addBodyParameter("password", MyApp.sp.getString("password", ""));
        requestParams.addBodyParameter("returnUrl", "mobile");
        requestParams.addBodyParameter("platform", "1");
        requestParams.addBodyParameter("version", "1");

        // Same device-token choice as secretLogin: use the live registration id, or else the
        // stored value, which may be empty.
        String deviceToken = PushAgent.getInstance(context).getRegistrationId();
        if (!TextUtils.isEmpty(deviceToken)) {
            requestParams.addBodyParameter("deviceToken", deviceToken);
        } else {
            String dt = MyApp.getInstance().sp.getString("deviceToken", "");
            requestParams.addBodyParameter("deviceToken", dt);
        }

        requestParams.addBodyParameter("terminal", "1");
        String url = "https://www.trade-site.example/mobile/member/login.jhtml";
        HttpUtils putUtil = XutilsHttpClient.getInstance(context);
        putUtil.send(HttpRequest.HttpMethod.POST, url, requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // new Handler() uses the looper of the thread running this callback. After
                        // 1500 ms it shows the toast, opens LoginActivity and finishes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.showToast(context, "请检查网络或联系客服");
                                context.startActivity(new Intent(context, LoginActivity.class));
                                context.finish();
                            }
                        }, 1500);

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        SharedPreferences.Editor editor = MyApp.editor;
                        try {
                            ResponseData<LoginResponse> responseData =
                                    ResponseData.fromJson(arg0.result, LoginResponse.class);

                            // Read before the code check. If a "1" reply has no data result, the
                            // token lookup below throws inside the try, and the catch branch
                            // clears the credentials and returns to login.
                            LoginResponse loginResponse = responseData.getDataResult();

                            if ("1".equals(responseData.getRespCode())) {
                                MyApp.getInstance().setLoginToken(
                                        loginResponse.getLoginToken());
                                MyApp.sp.edit()
                                        .putString("memberId", loginResponse.getMemberId())
                                        .commit();
                                // Only the exact string "Y" counts as a member; null or any other
                                // value leads to VipActivity.
                                if ("Y".equals(loginResponse.getIsVip())) {
                                    context.startActivity(new Intent(
                                            context, MainActivity.class));
                                    context.finish();
                                } else {
                                    Intent intent = new Intent(context, VipActivity.class);
                                    intent.putExtra("fromLogin", "请开通会员");
                                    context.startActivity(intent);
                                }
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        context.startActivity(new Intent(context, LoginActivity.class));
                                        context.finish();
                                    }
                                }, 1500);
                                // These edits are persisted by the commit in the finally block.
                                editor.putBoolean("login_status", false);
                                editor.putString("password", "");
                            }
                        } catch (Exception e) {
                            editor.putBoolean("login_status", false);
                            editor.putString("password", "");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                    context.finish();

                                }
                            }, 1500);
                        } finally {
                            // Runs for every reply, so the activity finishes at once, even in the
                            // VipActivity branch and when LoginActivity is only started 1.5 s
                            // later.
                            context.finish();
                            editor.commit();
                        }
                    }
                });
    }

    /**
     * Builds a new cookie store holding JSESSIONID set to Sessionid plus the fixed site-id and
     * language cookies, all on the same domain, and installs it on the given client.
     */
    public static void setCookies(HttpUtils http, String Sessionid) {
        String domain = "www.trade-site.example";
        CookieStore cookieStore = new BasicCookieStore();
        BasicClientCookie cookie = new BasicClientCookie("JSESSIONID", Sessionid);
        cookie.setDomain(domain);
        cookieStore.addCookie(cookie);
        cookie = new BasicClientCookie("_site_id_cookie", "1");
        cookie.setDomain(domain);
        cookieStore.addCookie(cookie);
        cookie = new BasicClientCookie("clientlanguage", "zh_CN");
        cookie.setDomain(domain);
        cookieStore.addCookie(cookie);
        http.configCookieStore(cookieStore);
    }

    /**
     * A modifyPWDFlag of 1 comes first and forces a password change, passing the user's mobile
     * number. Otherwise an isVip of "Y" goes to MainActivity and anything else to VipActivity with
     * the remaining days. A network failure, a code other than "1" or a parse error does nothing
     * and leaves the calling activity open.
     */
    public static void getUserInfo(final Activity context, final int modifyPWDFlag, final String isVip) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", "1");
        RequestParams params1 = CommonUtils.getSignRequest(params);
        String url = "https://www.trade-site.example/mobile/member/userinfo.jspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(context);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params1,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        ResponseData<User> responseData;
                        try {
                            responseData = ResponseData.fromJson(arg0.result, User.class);
                            if ("1".equals(responseData.getRespCode())) {
                                User user = responseData.getDataResult();
                                if (modifyPWDFlag == 1) {
                                    Intent intent = new Intent(context, NewRetriPwdActivity.class);
                                    intent.putExtra("mustChangePwd", true);
                                    intent.putExtra("mobile", user.getMobile());
                                    context.startActivity(intent);
                                    context.finish();
                                } else if ("Y".equals(isVip)) {
                                    context.startActivity(new Intent(context, MainActivity.class));
                                    context.finish();
                                } else {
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
     * Sends the logout request with no callback. The finally block then clears local login state
     * and opens MainActivity, whether or not sending threw.
     */
    private static void logout(final Context context) {
        HttpUtils httpUtils = XutilsHttpClient.getInstance(context);
        try {
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.trade-site.example/mobile/member/logout.jspx", null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            clearData(context);
            IntentUtil.start_activity(context, MainActivity.class);
        }
    }

    private static void clearData(final Context context) {
        SharedPreferences.Editor editor = MyApp.editor;
        editor.putBoolean("login_status", false);
        editor.putString("password", "");
        editor.commit();
        // Also resets the shared static client in XutilsHttpClient, so login state is dropped both
        // from preferences and from that cached client field.
        XutilsHttpClient.client = null;
    }
}
