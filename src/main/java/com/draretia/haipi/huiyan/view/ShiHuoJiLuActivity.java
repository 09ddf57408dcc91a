/*
 * Loads the user's history list through a signed POST, 20 items per page, into a pull-to-refresh
 * list. Pull-down resets page to 1 and replaces the list, and pull-up increments page and appends.
 * The shared page field drives each request and is rolled back after a network failure. Load-more
 * stays enabled only while the latest page came back full.
 */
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
import com.draretia.haipi.entity.PosGoods;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.huiyan.adapter.ShiHuoJiLuAdapter;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.draretia.haipi.widget.NoDataView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述 : 实惠记录
 */
public class ShiHuoJiLuActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {

    @ViewInject(R.id.refresh)
    private CanRefreshLayout refresh;

    @ViewInject(R.id.can_content_view)
    private ListView lv;

    @ViewInject(R.id.can_refresh_header)
    private ClassicRefreshView refreshHeader;

    @ViewInject(R.id.can_refresh_footer)
    private ClassicRefreshView refreshFooter;

    /**
     * The adapter is built on this same list, so each change here must be followed by
     * notifyDataSetChanged.
     */
    private List<PosGoods> list = new ArrayList<PosGoods>();
    private ShiHuoJiLuAdapter adapter;
    private NoDataView ndv;
    /**
     * 1-based index of the page most recently requested; getData reads it when the request is
     * built.
     */
    private int page = 1;
    /**
     * Sent as the page size and compared with the returned count to detect the last page.
     */
    private final int PAGE_COUNT = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shi_huo_ji_lu);
        ViewUtils.inject(this);

        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        refresh.setRefreshEnabled(true);
        refresh.setLoadMoreEnabled(true);

        refresh.setOnRefreshListener(this);
        refresh.setOnLoadMoreListener(this);

        //自定义文字显示
        refreshHeader.setPullStr("下拉刷新");
        refreshHeader.setRefreshingStr("正在刷新");
        refreshHeader.setReleaseStr("释放刷新");

        refreshFooter.setPullStr("上拉加载");
        refreshFooter.setRefreshingStr("正在加载");
        refreshFooter.setReleaseStr("释放加载");

        // Wraps the placeholder view; it is shown or hidden after each successful load.
        ndv = new NoDataView(findViewById(R.id.nodata));
        adapter = new ShiHuoJiLuAdapter(this, list);
        lv.setAdapter(adapter);
        // The first load runs with page 1 and fills the empty list.
        getData();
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
        page = 1;
        getData();
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // Incremented before the request; onFailure rolls it back so the next pull-up asks for the
        // same page again.
        page++;
        getData();
    }

    /**
     * 识货记录：发布过的商品，新的在前
     */
    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("pageNo", "" + page);
        map.put("pageSize", "" + PAGE_COUNT);
        RequestParams params = CommonUtils.getSignRequest(map);
        XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, "https://www.store.example/sale/eyesight/queryHistory.sjspx",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // Example: when loading page 3 fails, page drops back to 2 and the next
                        // pull-up requests 3 again; page never drops below 1.
                        if (page > 1) {
                            page--;
                        }
                        // Both completion calls run because the callback does not track which
                        // gesture started the request.
                        refresh.refreshComplete();
                        refresh.loadMoreComplete();
                        CommonUtils.showToast(activity, checkNetword);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        refresh.refreshComplete();
                        refresh.loadMoreComplete();
                        try {
                            ResponseList<PosGoods> data = ResponseList.fromJson(responseInfo.result, PosGoods.class);
                            String code = data.getRespCode();
                            if ("1".equals(code)) {
                                // Page 1 replaces the list, and later pages append to it.
                                if (page == 1) {
                                    list.clear();
                                }
                                list.addAll(data.getDataResult());
                                adapter.notifyDataSetChanged();
                                // Example: 20 items returned keeps load-more on, and 7 turns it
                                // off. A last page of exactly 20 leaves it on, and the next
                                // request returns 0 items and turns it off.
                                refresh.setLoadMoreEnabled(data.getDataResult().size() == PAGE_COUNT);
                                if (list.size() > 0) {
                                    ndv.hide();
                                } else {
                                    ndv.showNoData();
                                }
                            } else if ("-1".equals(code)) {
                                // After a successful re-login the same page is requested again;
                                // other statuses leave the list as it was.
                                DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                                    @Override
                                    public void secretSuccess(String status) {
                                        if ("success".equals(status)) {
                                            getData();
                                        }
                                    }
                                });
                            } else if ("-4".equals(code)) {
                                CommonUtils.logout(activity);
                            } else {
                                CommonUtils.showMyToast(activity, data.getRespMsg());
                            }
                        } catch (Exception e) {
                            // A parse failure shows the no-data view even when earlier pages are
                            // still in the list.
                            ndv.showNoData();
                        }
                    }
                });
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
