/*
 * Start screen that lets the user pick the old or new guide once and keeps that choice in shared
 * preferences. On later launches onCreate reads the choice and goes straight to the matching
 * guide.
 */
package com.draretia.haipi.huiyan.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.draretia.haipi.GuideActivity;
import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.util.SPUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SelectVersionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved "SELECT_VERSION" choice decides the start screen. An empty value shows the
        // chooser, "old" and "new" open their guides and close this screen, and any other value
        // sets no layout and starts nothing.
        String select_version = (String) SPUtils.get(this, "SELECT_VERSION", "");
        if (TextUtils.isEmpty(select_version)){
            setContentView(R.layout.activity_select_version);
            // Injection happens only in the chooser branch, because only that branch sets the
            // layout holding btn_old and btn_new.
            ViewUtils.inject(this);
        }else if (TextUtils.equals("old",select_version)){
            Intent intent = new Intent(this,GuideActivity.class);
            startActivity(intent);
            finish();
        }else if (TextUtils.equals("new",select_version)){
            Intent intent = new Intent(this,NewGuideActivity.class);
            startActivity(intent);
            finish();
        }

    }

    @OnClick({R.id.btn_old, R.id.btn_new})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_old:
                // The choice is saved before the guide opens, so the next launch skips the
                // chooser. Neither button finishes this screen, unlike the forwarding paths in
                // onCreate.
                SPUtils.put(this,"SELECT_VERSION","old");
                Intent intent = new Intent(this, GuideActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_new:
                SPUtils.put(this,"SELECT_VERSION","new");
                NewGuideActivity.open(this);
                break;
        }
    }

    /**
     * Starts this screen with no extras; onCreate then decides from the saved choice alone.
     */
    public static void open(Activity activity){
        Intent intent = new Intent(activity,SelectVersionActivity.class);
        activity.startActivity(intent);
        }
}
