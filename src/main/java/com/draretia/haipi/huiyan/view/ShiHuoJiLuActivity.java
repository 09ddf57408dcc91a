package com.draretia.haipi.huiyan.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 描述 : 实惠记录
 */
public class ShiHuoJiLuActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {

    /**
     * This screen shows a pull-down refresh and pull-up load list with Chinese status texts.
     */
    @ViewInject(R.id.refresh)
    private CanRefreshLayout refresh;

    @ViewInject(R.id.can_content_view)
    private ListView lv;

    @ViewInject(R.id.can_refresh_header)
    private ClassicRefreshView refreshHeader;

    @ViewInject(R.id.can_refresh_footer)
    private ClassicRefreshView refreshFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before inject so the annotated views can be found.
        setContentView(R.layout.activity_shi_huo_ji_lu);
        ViewUtils.inject(this);

        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Both gestures are enabled, but only the refresh listener is registered here.
        refresh.setRefreshEnabled(true);
        refresh.setLoadMoreEnabled(true);

        refresh.setOnRefreshListener(this);

        //自定义文字显示
        refreshHeader.setPullStr("下拉刷新");
        refreshHeader.setRefreshingStr("正在刷新");
        refreshHeader.setReleaseStr("释放刷新");

        refreshFooter.setPullStr("上拉加载");
        refreshFooter.setRefreshingStr("正在加载");
        refreshFooter.setReleaseStr("释放加载");
    }

    @OnClick(R.id.back)
    public void onClick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {

    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * 打开实惠记录界面
     * @param activity 上一个Activity
     */
    public static void open(Activity activity){
        Intent intent = new Intent(activity,ShiHuoJiLuActivity.class);
        activity.startActivity(intent);
    }
}
