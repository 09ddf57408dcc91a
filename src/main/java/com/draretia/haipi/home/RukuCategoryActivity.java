/*
 * Shows a paged list of categories under parent id 0, fetched by signed POST requests, with
 * pull-to-refresh, load-more and a search button. onResume and onRefresh reset to page 1 and clear
 * the rows before calling getData, while onLoadMore advances the page first. getData's callback
 * appends each page to the shared list behind the adapter and turns load-more on only after a full
 * page. A -1 response code retries after a silent login, and -4 logs the user out. Tapping a row
 * opens CategoryChildActivity with that Category.
 */
package com.draretia.haipi.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.Category;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.draretia.haipi.widget.NoDataView;
import com.lidroid.xutils.HttpUtils;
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
 * 入库，类目
 */
public class RukuCategoryActivity extends BaseActivity implements CanRefreshLayout.OnLoadMoreListener, CanRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.can_content_view)
    private ListView listview;

    @ViewInject(R.id.refresh)
    private CanRefreshLayout refresh;

    @ViewInject(R.id.can_refresh_header)
    private ClassicRefreshView refreshHeader;
    @ViewInject(R.id.can_refresh_footer)
    private ClassicRefreshView refreshFooter;

    @ViewInject(R.id.tv_searchLeimu)
    private TextView tv_searchLeimu;


    private List<Category> list;
    private CommonAdapter<Category> adapter;
    private NoDataView ndv;

    /**
     * page is 1-based. PAGE_COUNT is sent as pageSize and also decides whether another page may
     * exist.
     */
    private int page = 1, PAGE_COUNT = 20;

    /**
     * Holds the live instance as the Context for click handlers and network callbacks. It is set
     * in onCreate and cleared in onDestroy.
     */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ruku_property);
        ViewUtils.inject(this);
        activity = this;

        ndv = new NoDataView(findViewById(R.id.nodata));

        refresh.setRefreshEnabled(true);
        // Load-more starts off and is enabled only in onSuccess, once a page comes back full.
        refresh.setLoadMoreEnabled(false);
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);
        refreshHeader.setPullStr("下拉刷新");
        refreshHeader.setRefreshingStr("正在刷新");
        refreshHeader.setReleaseStr("释放刷新");
        refreshFooter.setPullStr("上拉加载");
        refreshFooter.setRefreshingStr("正在加载");
        refreshFooter.setReleaseStr("释放加载");

        list = new ArrayList<>();
        // Each row shows only the category name. The adapter wraps the same list object that
        // getData appends to, so a click position indexes list directly.
        adapter = new CommonAdapter<Category>(this, list, R.layout.item_tv) {

            @Override
            public void convert(ViewHolder helper, Category item) {
                helper.setText(R.id.tv, item.getName());
            }

        };

        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, CategoryChildActivity.class);
                intent.putExtra("Category", list.get(position));
                startActivity(intent);
            }
        });

    }

    @OnClick({R.id.back, R.id.tv_searchLeimu})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_searchLeimu:
                Intent intent = new Intent(activity, SearchCategoryActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every return to this screen, such as coming back from a child or search screen, reloads
        // from page 1 and drops the pages already loaded.
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        getData();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static field only if no newer instance has already replaced it, so that
        // instance keeps its reference.
        if (activity == this)
            activity = null;
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request and is rolled back if the request fails.
        page++;
        getData();
    }

    @Override
    public void onRefresh() {
        // Rows are cleared before the request so stale rows vanish at once. The fresh first page
        // is appended in onSuccess.
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        // Paging values go as strings; for example, the third load-more after a refresh sends
        // pageNo "4" and pageSize "20".
        map.put("pageNo", page + "");
        map.put("pageSize", PAGE_COUNT + "");
        // The parent id is fixed at 0, so every page comes from the same parent.
        map.put("categoryId", "0");
        RequestParams params = CommonUtils.getSignRequest(map);

        String url = "https://www.shop.example/sale/goods/queryCategoryChildren.sjspx";

        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                CommonUtils.showToast(activity, checkNetword);
                // Both indicators are stopped, since the callback does not know whether a refresh
                // or a load-more started the request.
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                // If a first page fails, the screen has no rows, so the empty view is shown
                // instead of a rollback.
                if (page == 1)
                    ndv.showNoData();
                else
                    page--;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    refresh.loadMoreComplete();
                    refresh.refreshComplete();
                    // Disabling load-more first means it is re-enabled below only for a full page.
                    // With 20 rows it turns on, with 13 it stays off because the end was reached.
                    refresh.setLoadMoreEnabled(false);

                    final ResponseList<Category> data = ResponseList.fromJson(responseInfo.result, Category.class);

                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        List<Category> tempList = data.getDataResult();
                        if (tempList.size() > 0) {

                            list.addAll(tempList);
                            adapter.notifyDataSetChanged();
                            ndv.hide();
                            if (tempList.size() == PAGE_COUNT)
                                refresh.setLoadMoreEnabled(true);
                        } else if (tempList.size() == 0 && page == 1) {
                            ndv.showNoData();
                        }
                    } else if ("-1".equals(respCode)) {
                        // A -1 code runs a silent login, and on "success" repeats getData with the
                        // same page. Any other login status leaves the screen as it is.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    getData();
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {//退出登录
                        // A -4 code ends the session instead of showing data.
                        CommonUtils.logout(activity);
                    } else {
                        // Any other code shows the server message and the empty view, even when
                        // earlier pages are still listed.
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                        ndv.showNoData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any error while parsing or reading the response shows the empty view only
                    // when no rows are on screen.
                    if (list.isEmpty())
                        ndv.showNoData();
                }


            }
        });
    }
}
