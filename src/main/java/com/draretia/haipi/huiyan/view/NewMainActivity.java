/*
 * Hosts the three-page home screen: a ViewPager and a bottom RadioGroup are kept in step by two
 * listeners, so a swipe checks the matching button and a button check moves the pager. onCreate
 * must inject the views and build the adapter before initView wires them together, and it then
 * checks the middle button to open page 1. Push messages that arrive while the activity is in the
 * foreground are shown in one reusable dialog. Leaving needs two back presses within three
 * seconds, and onDestroy clears stored login data when auto login is off.
 */
package com.draretia.haipi.huiyan.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.GetMessage;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.common.UpdateManager;
import com.draretia.haipi.fragment.PersonalCenterFragment;
import com.draretia.haipi.huiyan.adapter.NewMainAdapter;
import com.draretia.haipi.util.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.entity.UMessage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 新版本首页
 */
public class NewMainActivity extends BaseActivity implements GetMessage {
    @ViewInject(R.id.view_pager)
    public ViewPager view_pager;

    @ViewInject(R.id.radio_group)
    public RadioGroup radio_group;

    /**
     * Holds the push dialog currently on screen; a new push cancels it before building its
     * replacement.
     */
    private Dialog pushDialog;

    /**
     * Set by the first back press and cleared by a timer 3000 ms later; a second press while it is
     * true exits the app.
     */
    private boolean isExit;

    private NewMainAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        // Fills the @ViewInject fields; view_pager and radio_group stay null until this runs, so
        // initView must come after it.
        ViewUtils.inject(this);

        adapter = new NewMainAdapter(getSupportFragmentManager());

        // The adapter must exist before this call because initView hands it to the pager.
        initView();

        // 默认选中第二页
        radio_group.check(R.id.home_haipi);

        //版本更新
        UpdateManager updateManger = new UpdateManager(this);
        updateManger.showVersionToast();

        //获取手机的宽高
        WindowManager wm1 = getWindowManager();
        // Width and height are read only for the log line below.
        int width = wm1.getDefaultDisplay().getWidth();
        int height = wm1.getDefaultDisplay().getHeight();
        Log.i("获取到该手机的屏幕宽高", "屏幕的宽度为=====" + width + "   屏幕的高度为===" + height);
    }

    @Override
    public void onEventMainThread(Message msg) {
        // Messages that arrive while the activity is not in the foreground are dropped entirely,
        // including those the default branch would pass to the base class.
        if (CommonUtils.isFore(this)) {
            switch (msg.what) {
                case GetMessage.PUSH_MSG_WHAT:
                    // Cancelling the previous dialog keeps at most one push dialog on screen when
                    // pushes arrive back to back.
                    if (pushDialog != null) {
                        pushDialog.cancel();
                    }
                    View view = LayoutInflater.from(this).inflate(R.layout.push_dialog, null);
                    pushDialog = new Dialog(this, R.style.mydialog);
                    pushDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    pushDialog.setContentView(view);
                    pushDialog.setCancelable(true);
                    // msg.obj is expected to be a UMessage; when it is null the dialog still
                    // shows, with the layout's own title and content text.
                    UMessage um = (UMessage) msg.obj;
                    TextView tv_pushTitle = (TextView) view.findViewById(R.id.tv_pushTitle);
                    TextView tv_pushContent = (TextView) view.findViewById(R.id.tv_pushContent);
                    if (um != null) {
                        tv_pushTitle.setText(um.title);
                        tv_pushContent.setText(um.text);
                    }
                    view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pushDialog.dismiss();
                        }
                    });
                    pushDialog.show();
                    break;
                default:
                    super.onEventMainThread(msg);
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the intent that brought the activity back,
        // not the one that first created it.
        setIntent(intent);
        // A freshly built PersonalCenterFragment is handed to the adapter each time the running
        // activity is reused.
        adapter.notifyDataSetChanged(new PersonalCenterFragment());
    }

    private void initView() {
        view_pager.setAdapter(adapter);
        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Relies on the RadioGroup's children being in the same order as the pages:
                // swiping to page 2 checks the third child, and its id then leads onCheckedChanged
                // to call setCurrentItem(2) on the page already shown.
                radio_group.check(radio_group.getChildAt(position).getId());

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //底部按钮设置点击切换，ViewPager切换
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each button id to a page index from 0 to 2; any other id leaves the pager
                // unchanged.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        // Back is always consumed here; presses at 0 s and 2 s exit, while presses at 0 s and 4 s
        // only show the toast twice.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                CommonUtils.showToast(this, "再按一次退出");
                isExit = true;
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 3000);
            } else {
                MyApp.getInstance().exit();
            }
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The preference defaults to true when absent, so the cleanup runs only after auto_login
        // was stored as false; it then resets the token, memberId, the goodCache object and
        // login_status.
        if (!MyApp.sp.getBoolean("auto_login", true)) {
            MyApp.getInstance().setLoginToken("");
            MyApp.sp.edit().putString("memberId", "").commit();
            CommonUtils.writeObj(this, "goodCache", null);
            MyApp.editor.putBoolean("login_status", false).commit();
        }
    }

    /**
     * Starts this activity from the given one, without extras.
     */
    public static void open(Activity activity) {
        Intent intent = new Intent(activity, NewMainActivity.class);
        activity.startActivity(intent);
    }
}
