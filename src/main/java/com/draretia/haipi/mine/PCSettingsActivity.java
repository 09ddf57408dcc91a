/*
 * Settings screen where two toggles persist "auto_login" and "receive_push" in the app's shared
 * preferences, both read as true when unset. Taps open the phone-change, password-change and about
 * screens, or show a confirm dialog for logout or for account cancellation, and confirming either
 * dialog calls CommonUtils.logout. The public static activity field exposes the live instance to
 * other code until that instance is destroyed.
 */
package com.draretia.haipi.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.util.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 设置页面-自动登录、推送信息开关，修改手机号、修改密码、关于我们、注销、退出
 */
public class PCSettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.tgb_autoLogin)
    private ToggleButton tgb_autoLogin;// 自动登录
    @ViewInject(R.id.tgb_push)
    private ToggleButton tgb_push;// 推送信息
    /**
     * Assigned in onCreate, so it points to the most recent instance, and cleared in onDestroy.
     */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pc_settings_layout);

        ViewUtils.inject(this);
        activity = PCSettingsActivity.this;

        // A missing key reads as true, so the auto-login toggle starts checked until the user
        // turns it off.
        if (MyApp.sp.getBoolean("auto_login", true)) {

            tgb_autoLogin.setChecked(true);

        } else {

            tgb_autoLogin.setChecked(false);
        }
        tgb_push.setChecked(MyApp.sp.getBoolean("receive_push", true));
        // Listeners are attached only after the initial setChecked calls, so loading the saved
        // state does not fire onCheckedChanged and write back to preferences.
        tgb_autoLogin.setOnCheckedChangeListener(this);
        tgb_push.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points to this instance, so a newer instance
        // created before this one is destroyed keeps its reference.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The editor is the one held by MyApp; each toggle change is written with commit at the
        // end of this method.
        SharedPreferences.Editor edit = MyApp.editor;

        switch (buttonView.getId()) {

            case R.id.tgb_autoLogin:

                if (isChecked) {
                    // The stored value always equals isChecked, e.g. unchecking push stores
                    // receive_push=false.
                    edit.putBoolean("auto_login", true);
                } else {
                    edit.putBoolean("auto_login", false);
                }
                break;
            case R.id.tgb_push:

                if (isChecked) {
                    edit.putBoolean("receive_push", true);
                } else {
                    edit.putBoolean("receive_push", false);
                }
                break;
            default:
                break;

        }
        // commit writes synchronously on the calling thread and runs for every call, including ids
        // that hit the default branch with no edits.
        edit.commit();
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @OnClick({R.id.modifyPhone, R.id.modify_password, R.id.aboutUs, R.id.logout,R.id.back,R.id.cancellation})
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back:
                //关闭
                finish();
                break;

            case R.id.modifyPhone:

                startActivity(new Intent(PCSettingsActivity.this, ModifyPhoneFirstActivity.class));
                break;
            case R.id.modify_password:

                startActivity(new Intent(this, ModifyPwdActivity.class));
                break;
            case R.id.aboutUs:

                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.cancellation:

                showCancellationDialog();
                break;
            case R.id.logout:

                showLogoutDialog();
                break;
            default:
                break;
        }

    }

    private void showLogoutDialog() {

        new AlertDialog.Builder(this)
                .setMessage("确定要退出当前账号？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.logout(PCSettingsActivity.this);
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void showCancellationDialog() {

        new AlertDialog.Builder(this)
                .setMessage("确定要注销当前账号？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming cancellation runs CommonUtils.logout with this screen, as the
                        // logout dialog does.
                        CommonUtils.logout(PCSettingsActivity.this);
                    }
                }).setNegativeButton("取消", null).show();
    }
}
