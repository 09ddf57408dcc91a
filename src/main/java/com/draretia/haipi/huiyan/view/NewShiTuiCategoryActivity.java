/*
 * Shows a paged list of categories for the ShiTuType passed in the "type" extra and opens the
 * matching capture screen when a row is tapped. getData picks the category endpoint by type, posts
 * signed paging parameters and appends each returned page to the list that backs the adapter.
 * onResume and pull-to-refresh reset to page 1 and reload. Pull-up load-more advances the page and
 * is enabled only after a full page of 20 arrives. Failures, empty first pages and parse errors
 * show the NoDataView.
 */
package com.draretia.haipi.huiyan.view;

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
import com.draretia.haipi.cuscamera.PhotographActivity;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.ShiTuCategory;
import com.draretia.haipi.entity.ShiTuType;
import com.draretia.haipi.home.Select3DModelActivity;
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
 * 拍照分类
 */
public class NewShiTuiCategoryActivity extends BaseActivity implements
        CanRefreshLayout.OnLoadMoreListener, CanRefreshLayout.OnRefreshListener {
    /* 刷新 */
    @ViewInject(R.id.refresh)
    private CanRefreshLayout refresh;
    @ViewInject(R.id.can_refresh_header)
    private ClassicRefreshView refreshHeader;
    @ViewInject(R.id.can_refresh_footer)
    private ClassicRefreshView refreshFooter;
    @ViewInject(R.id.can_content_view)
    private ListView listview;
    /**
     * The same list object is held by the adapter, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<ShiTuCategory> list;
    private CommonAdapter<ShiTuCategory> adapter;
    private ShiTuType type;
    @ViewInject(R.id.tv_searchLeimu)
    private TextView tv_searchLeimu;

    private NoDataView ndv;
    /**
     * 1-based page number sent as pageNo; incremented on load-more and stepped back when a later
     * page fails.
     */
    private int page = 1;
    /**
     * Used both as pageSize and as the full-page size that decides whether load-more is enabled.
     */
    private int PAGE_COUNT = 20;
    /**
     * Static reference to the most recently created instance, used by ShituFastRukuActivity to
     * close this screen. It is cleared when that instance is destroyed.
     */
    public static BaseActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shitu_category);
        ViewUtils.inject(this);
        // Replaced by each new instance; onDestroy clears it only if it still points to this one.
        activity = this;
        // Decides both which endpoint getData calls and where a tapped row leads.
        type = (ShiTuType) getIntent().getSerializableExtra("type");
        ndv = new NoDataView(findViewById(R.id.nodata));
        refresh.setRefreshEnabled(true);
        // Load-more stays off until a page of full size has been received.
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
        // Each row shows only the category name in the item_tv layout.
        adapter = new CommonAdapter<ShiTuCategory>(this, list,
                R.layout.item_tv) {
            @Override
            public void convert(ViewHolder helper, ShiTuCategory item) {
                helper.setText(R.id.tv, item.getCategoryName());
            }
        };
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // BASIC and STANDARD open the photograph screen with the type and the tapped
                // categoryID.
                switch (type) {
                    case BASIC:
                    case STANDARD:
                        Intent intent = new Intent(NewShiTuiCategoryActivity.this,
                                PhotographActivity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("categoryID",
                                list.get(position).getCategoryID());
                        startActivity(intent);
                        break;
                    // ELEGANT opens the 3D model picker and passes only the categoryID.
                    case ELEGANT:
                        Intent i = new Intent(NewShiTuiCategoryActivity.this,
                                Select3DModelActivity.class);
                        i.putExtra("categoryID",
                                list.get(position).getCategoryID());
                        startActivity(i);
                        break;
                }
            }
        });
    }

    @OnClick({R.id.back, R.id.tv_searchLeimu})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 返回
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 whenever the screen comes to the front, including when returning
        // from a screen opened by a row tap.
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        getData();// 加载分类
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this) {
            activity = null;
        }
    }

    @Override
    public void onLoadMore() {
        // Appends the next page to the rows already shown.
        page++;
        getData();
    }

    @Override
    public void onRefresh() {
        // Clears the rows and reloads page 1, the same way onResume does.
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    /**
     * 加载分类
     */
    private void getData() {
        String url = null;
        // One endpoint per type; the three differ only in the type segment of the path.
        switch (type) {
            case BASIC:
                url = "https://www.shop.example/sale/eyesight/basic/queryCategory.sjspx";
                break;
            case STANDARD:
                url = "https://www.shop.example/sale/eyesight/standard/queryCategory.sjspx";
                break;
            case ELEGANT:
                url = "https://www.shop.example/sale/eyesight/elegant/queryCategory.sjspx";
                break;
            default:
                // For any other type no request is sent.
                return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        // For example, the third load-more after a reset asks for pageNo 4 with pageSize 20.
        map.put("pageNo", "" + page);
        map.put("pageSize", "" + PAGE_COUNT);
        RequestParams params = CommonUtils.getSignRequest(map);
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Both refresh indicators are stopped so neither keeps spinning after a
                        // failure.
                        CommonUtils.showToast(NewShiTuiCategoryActivity.this, checkNetword);
                        refresh.loadMoreComplete();
                        refresh.refreshComplete();
                        // Only the first page shows the empty view on failure. Later pages keep
                        // the rows already shown and step the page number back for the next try.
                        if (page == 1) {
                            ndv.showNoData();
                        } else {
                            page--;
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            // The indicators are stopped before parsing, so they also stop if
                            // parsing throws.
                            refresh.loadMoreComplete();
                            refresh.refreshComplete();
                            // Reset to off on every reply and switched back on below only for a
                            // full page.
                            refresh.setLoadMoreEnabled(false);
                            ResponseList<ShiTuCategory> data = ResponseList
                                    .fromJson(arg0.result, ShiTuCategory.class);
                            String respCode = data.getRespCode();
                            if ("1".equals(respCode)) {
                                List<ShiTuCategory> local = data.getDataResult();
                                // A non-empty page is appended and hides the empty view.
                                if (local.size() > 0) {
                                    list.addAll(local);
                                    adapter.notifyDataSetChanged();
                                    ndv.hide();
                                    // Exactly 20 rows suggests more may follow; with 13 rows, for
                                    // example, load-more stays off.
                                    if (local.size() == PAGE_COUNT) {
                                        refresh.setLoadMoreEnabled(true);
                                    }
                                } else if (local.size() == 0 && page == 1) {
                                    // An empty first page shows the empty view; an empty later
                                    // page leaves the shown rows as they are.
                                    ndv.showNoData();
                                }
                            } else if ("-1".equals(respCode)) {
                                // "-1" triggers DownloadUtils.secretLogin and then repeats the
                                // request.
                                DownloadUtils.secretLogin(NewShiTuiCategoryActivity.this,
                                        new DownloadUtils.OnSecretSuccess() {
                                            @Override
                                            public void secretSuccess(
                                                    String status) {
                                                if ("success".equals(status)) {
                                                    // Retried with the same page number, so the rows
                                                    // already loaded are kept.
                                                    getData();
                                                }
                                            }
                                        });
                            } else if ("-4".equals(respCode)) {
                                // "-4" hands off to CommonUtils.logout.
                                CommonUtils.logout(NewShiTuiCategoryActivity.this);
                            } else {
                                // Other codes show the server message and the empty view, even if
                                // earlier pages are already listed.
                                CommonUtils.showMyToast(NewShiTuiCategoryActivity.this,
                                        data.getRespMsg());
                                ndv.showNoData();
                            }
                        } catch (Exception e) {
                            // An unparseable reply shows the empty view.
                            ndv.showNoData();
                        }
                    }
                });
    }
}
