/*
 * Hosts the app's three-page main screen, where a ViewPager and a RadioGroup are kept in step by
 * two listeners, and runs start-up network checks. onCreate injects views, wires the pager,
 * selects the middle tab, then posts a signed service-status request and, only when no permission
 * JSON is cached in SPUtils, a permission request. Both requests handle replies the same way: code
 * "1" is processed, "-1" runs DownloadUtils.secretLogin and repeats the same request on "success",
 * "-4" logs out, and any other code toasts the server message. Bus messages on the main thread
 * show push dialogs or refresh permissions, and Back must be pressed twice within three seconds to
 * exit.
 */
package com.draretia.haipi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.draretia.haipi.adapter.MainAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.GetMessage;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.common.UpdateManager;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.RootBean;
import com.draretia.haipi.entity.SuccessBean;
import com.draretia.haipi.fragment.PersonalCenterFragment;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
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
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements GetMessage {
    /**
     * Created in onCreate before initView, which hands it to the pager; onNewIntent also calls
     * into it.
     */
    private MainAdapter adapter;
    @ViewInject(R.id.view_pager)
    public ViewPager view_pager;
    @ViewInject(R.id.radio_group)
    public RadioGroup radio_group;

    /**
     * Holds the latest push dialog so the next push message can cancel it before building a
     * replacement; null until the first push arrives.
     */
    private Dialog pushDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        adapter = new MainAdapter(getSupportFragmentManager());
        // initView must run before the check call below: the radio listener it installs is what
        // turns checking home_haipi into setCurrentItem(1), so the pager opens on its second page.
        initView();
        radio_group.check(R.id.home_haipi);

        UpdateManager updateManger = new UpdateManager(this);
        updateManger.showVersionToast();

        //查询权限
        String queryUserPermission = (String) SPUtils.get(this, "QUERY_USER_PERMISSION", "");
        // An empty or missing cached value triggers the request; once a non-empty permission list
        // has been stored as JSON, later launches skip it.
        if (TextUtils.isEmpty(queryUserPermission)) {
            queryUserPermission();
        }

        // Width and height are read only for the log line below; nothing else uses them.
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        queryService();

        Log.i("获取到该手机的屏幕宽高","屏幕的宽度为====="+width+"   屏幕的高度为==="+height);

    }

    /**
     * Builds a plain message dialog with one close button whose null listener just dismisses it;
     * queryService shows it when the account's service is not confirmed.
     */
    private void showServiceStateLog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = "        您好，您的嗨批尚未在1688后台确认服务。\n" +
                "        为保证服务正常运行，请进入“我的阿里”，点击“服务”，进入“服务市场”，点击“已订购”，点击“确认服务”。" +
                "感谢您的配合！";
        builder.setMessage(message);
        builder.setNegativeButton("关闭", null);
        builder.show();
    }

    //是否开通服务
    private void queryService() {
        Map<String, String> params = new HashMap<>();
        params.put("version", "1");
        // The params map goes through CommonUtils.getSignRequest, which turns it into the
        // RequestParams actually posted.
        RequestParams requestParams = CommonUtils.getSignRequest(params);
        String path = "https://www.wholesale-app.example/mobile/member/serviceName.jhtml";
        HttpUtils http = XutilsHttpClient.getInstance(this);
        http.send(HttpRequest.HttpMethod.POST, path, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Parsing and handling share one try block, so malformed JSON or a null data
                // result is only logged rather than thrown out of the callback.
                try {
                    ResponseData<SuccessBean> result = ResponseData.fromJson(responseInfo.result, SuccessBean.class);
                    String respCode = result.getRespCode();
                    if ("1".equals(respCode)) {
                        // Only a success code whose data reports isService() false shows the
                        // dialog; a confirmed service shows nothing.
                        if (!result.getDataResult().isService()) {
                            showServiceStateLog();
                        }
                    } else if ("-1".equals(respCode)) {
                        // After a successful secretLogin the method calls itself again, so each
                        // "-1" reply costs one login plus one repeat request; any other flag ends
                        // the chain without a message.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String flag) {
                                if ("success".equals(flag)) {
                                    queryService();
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        Log.i("退出登录了:main", responseInfo.result);
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, result.getRespMsg());
                    }
                } catch (Exception e) {
                    Log.i("查询服务报错？？？", String.valueOf(e.getMessage()), e);
                }
            }
        });
    }

    //查询用户权限
    private void queryUserPermission() {
        Map<String, String> params = new HashMap<>();
        params.put("version", "1");
        RequestParams requestParams = CommonUtils.getSignRequest(params);
        String path = "https://www.wholesale-app.example/sale/permission/queryUserPermission.sjspx";
        HttpUtils http = XutilsHttpClient.getInstance(this);
        http.send(HttpRequest.HttpMethod.POST, path, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseList<RootBean> result = ResponseList.fromJson(responseInfo.result, RootBean.class);
                    String resultCode = result.getRespCode();

                    if ("1".equals(resultCode)) {
                        List<RootBean> dataResult = result.getDataResult();
                        // A success reply with a null list leaves the cache untouched; an empty
                        // list stores null under the key, and a non-empty one stores the whole
                        // response re-serialized with Gson, not just the list.
                        if (dataResult != null) {
                            if (dataResult.size() == 0) {
                                SPUtils.put(MainActivity.this, "QUERY_USER_PERMISSION", null);
                            } else {
                                SPUtils.put(MainActivity.this, "QUERY_USER_PERMISSION", new Gson().toJson(result));
                            }
                            Log.i("QUERY_USER_PERMISSION:", (String)SPUtils.get(MainActivity.this, "QUERY_USER_PERMISSION", ""));
                        }
                    } else if ("-1".equals(resultCode)) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String flag) {
                                if ("success".equals(flag)) {
                                    queryUserPermission();
                                }
                            }
                        });
                    } else if ("-4".equals(resultCode)) {
                        Log.i("退出登录了:main", responseInfo.result);
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, result.getRespMsg());
                    }
                } catch (Exception e) {
                    Log.i("查询权限报错", String.valueOf(e.getMessage()), e);
                }
            }
        });
    }

    @Override
    public void onEventMainThread(Message msg) {
        // Messages arriving while the app is not in the foreground are dropped, not queued, so a
        // push received in the background never shows this dialog.
        boolean is_fore = CommonUtils.isFore(this);
        if(!is_fore)return;

        switch (msg.what){
            case GetMessage.PUSH_MSG_WHAT:
                // Cancelling the previous dialog first keeps at most one push dialog open when
                // messages arrive back to back.
                if (pushDialog != null) {
                    pushDialog.cancel();
                }
                View dialog_view = LayoutInflater.from(this).inflate(R.layout.push_dialog, null);
                pushDialog = new Dialog(this, R.style.mydialog);
                pushDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pushDialog.setContentView(dialog_view);
                pushDialog.setCancelable(true);

                UMessage um = (UMessage) msg.obj;
                TextView tv_pushTitle = (TextView) dialog_view.findViewById(R.id.tv_pushTitle);
                TextView tv_pushContent = (TextView) dialog_view.findViewById(R.id.tv_pushContent);
                // With a null payload the dialog still shows, holding whatever text the
                // push_dialog layout defines.
                if (um != null) {
                    tv_pushTitle.setText(um.title);
                    tv_pushContent.setText(um.text);

                }
                dialog_view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pushDialog.dismiss();
                    }
                });

                pushDialog.show();
                break;
            case GetMessage.CHANGE_PERMISSION:
                // CHANGE_PERMISSION re-queries permissions without checking the cache.
                queryUserPermission();//重新查询权限
                break;
            default:
                // Message kinds other than the two handled here fall through to BaseActivity's
                // handling.
                super.onEventMainThread(msg);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent rather than the one that
        // first launched the activity.
        setIntent(intent);

        // The adapter's notifyDataSetChanged overload receives a freshly built
        // PersonalCenterFragment each time an intent is re-delivered.
        adapter.notifyDataSetChanged(new PersonalCenterFragment());
    }

    private void initView() {
        view_pager.setAdapter(adapter);
        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps the page index to the radio child at the same index, so the children's
                // order in the layout must match pages 0, 1 and 2 as set in the listener below.
                radio_group.check(radio_group.getChildAt(position).getId());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the three listed leave the page unchanged.
                switch (checkedId) {
                    case R.id.first_page:
                        view_pager.setCurrentItem(0);
                        break;
                    case R.id.home_haipi:
                        view_pager.setCurrentItem(1);
                        break;
                    case R.id.wode:
                        view_pager.setCurrentItem(2);
                        break;
                }
            }
        });
    }

    /**
     * Set by the first Back press and cleared by a Timer thread three seconds later.
     */
    private boolean isExit;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: Back at 0 s shows the toast and arms the flag; Back at 2 s exits through MyApp;
        // Back at 4 s after that finds the flag cleared and only toasts again. Returning true
        // consumes Back either way, so the default handling never finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                CommonUtils.showToast(this, "再按一次退出");
                isExit = true;
                Timer timer = new Timer();
                // Each arming press creates a new Timer whose single task resets the flag after
                // 3000 ms.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 3000);
            } else {
                MyApp.getInstance().exit();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When auto_login is stored as false (it defaults to true), destroying this activity wipes
        // the session: empty login token and memberId, a null goodCache object and login_status
        // false.
        if (!MyApp.sp.getBoolean("auto_login", true)) {
            MyApp.getInstance().setLoginToken("");
            MyApp.sp.edit().putString("memberId", "").commit();
            CommonUtils.writeObj(this, "goodCache", null);
            MyApp.editor.putBoolean("login_status", false).commit();
        }
    }
}
