/*
 * Shows a paged list of role permissions with pull-to-refresh and pull-up load-more. Each
 * onResume, including the first after onCreate, resets to page 1, clears the rows and fetches, so
 * coming back from the add or edit screen shows current data. getData posts a signed page number
 * and page size, appends rows on success, and turns load-more on only when a full page arrives.
 * Replies use the same codes as elsewhere: "1" success, "-1" silent login then retry, "-4" logout.
 * A non-clickable header row sits at list position 0, so item taps are shifted by one before
 * indexing into the data.
 */
package com.draretia.haipi.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.draretia.haipi.R;
import com.draretia.haipi.adapter.RolePermissionAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.RolePermissionBean;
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

public class RolePermissionActivity extends BaseActivity implements View.OnClickListener,
        CanRefreshLayout.OnLoadMoreListener, CanRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.refresh)
    private CanRefreshLayout refresh;

    @ViewInject(R.id.can_refresh_header)
    private ClassicRefreshView refreshHeader;

    @ViewInject(R.id.can_refresh_footer)
    private ClassicRefreshView refreshFooter;

    @ViewInject(R.id.can_content_view)
    private ListView listview;

    /**
     * Wraps the nodata view; it is hidden while rows exist and shown when page 1 is empty or a
     * request fails.
     */
    private NoDataView ndv;

    private RolePermissionAdapter adapter;

    /**
     * The same list instance is passed to the adapter, so clearing or appending here plus
     * notifyDataSetChanged updates the ListView.
     */
    private List<RolePermissionBean> list;


    /**
     * One-based page number sent as pageNo; onLoadMore raises it before fetching and onFailure
     * lowers it again.
     */
    private int page = 1;
    /**
     * Also decides whether another page may exist: only a reply with exactly this many rows
     * enables load-more.
     */
    private int PAGE_COUNT = 20;//每页条数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_role_permission);
        ViewUtils.inject(this);

        ndv = new NoDataView(RolePermissionActivity.this.findViewById(R.id.nodata));
        ndv.hide();

        initView();

    }

    private void initView() {
        list = new ArrayList<RolePermissionBean>();
        adapter = new RolePermissionAdapter(this, list);
        listview.setAdapter(adapter);

        refresh.setRefreshEnabled(true);
        // Load-more starts disabled and is enabled only after a full page arrives.
        refresh.setLoadMoreEnabled(false);
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);

        refreshHeader.setPullStr("下拉刷新");
        refreshHeader.setRefreshingStr("正在刷新");
        refreshHeader.setReleaseStr("释放刷新");

        refreshFooter.setPullStr("上拉加载");
        refreshFooter.setRefreshingStr("正在加载");
        refreshFooter.setReleaseStr("释放加载");

        listview.setOnItemClickListener(this);

        //头部
        View headView = getLayoutInflater().inflate(R.layout.role_permission_header,null);
        // Even though the header is disabled, ListView still counts it as position 0, which is why
        // onItemClick subtracts one.
        headView.setEnabled(false);
        headView.setClickable(false);
        headView.setFocusable(false);
        listview.addHeaderView(headView);
    }

    @OnClick({R.id.back, R.id.tv_add})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_add:
	              // 跳转到添加角色
                SettingRolePermissionActivity.open(this,null,"add");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resetting here means the initial load happens on resume, not in onCreate, and any
        // earlier pages are dropped.
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();

        getData();    //读取数据
    }

    private void getData() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("version", "1");
        // Values are sent as strings, e.g. page 2 gives pageNo "2" and pageSize "20".
        maps.put("pageNo", page + "");
        maps.put("pageSize", PAGE_COUNT + "");

        RequestParams params = CommonUtils.getSignRequest(maps);

        String url = "https://www.shop-api.example/sale/permission/queryRolePermissionForPage.sjspx?";

        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String arg1) {

                        refresh.loadMoreComplete();
                        refresh.refreshComplete();
                        // Undoes the increment from onLoadMore, e.g. a failed load of page 3
                        // returns page to 2 so the next pull-up asks for page 3 again; page 1 is
                        // never lowered.
                        if (page > 1) {
                            page--;
                        }
                        CommonUtils.showToast(activity, checkNetword);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {

                        try {
                            refresh.loadMoreComplete();
                            refresh.refreshComplete();
                            // Disabled before parsing so that any non-success reply or parse error
                            // leaves load-more off.
                            refresh.setLoadMoreEnabled(false);

                            ResponseList<RolePermissionBean> rd = ResponseList.fromJson(response.result, RolePermissionBean.class);

                            String code = rd.getRespCode();

                            if ("1".equals(code)) {

                                List<RolePermissionBean> data = rd.getDataResult();

                                if (data.size() > 0) {

                                    list.addAll(data);
                                    adapter.notifyDataSetChanged();
                                    ndv.hide();

                                    // For example, with 45 roles the pages hold 20, 20 and 5 rows;
                                    // the first two enable load-more and the third leaves it off.
                                    if (data.size() == PAGE_COUNT) {

                                        refresh.setLoadMoreEnabled(true);
                                    }

                                } else if (data.size() == 0 && page == 1) {
                                    ndv.showNoData();
                                }

                            } else if ("-1".equals(code)) {
                                // 需要重新登录，调用静默登录方法
                                DownloadUtils
                                        .secretLogin(
                                                activity,
                                                new DownloadUtils.OnSecretSuccess() {

                                                    @Override
                                                    public void secretSuccess(
                                                            String status) {

                                                        if ("success".equals(status)) {// 静默登录成功

                                                            // The retry reuses the current page value, so the
                                                            // same page is requested again.
                                                            getData();
                                                        }
                                                    }
                                                });
                            } else if ("-4".equals(code)) {
                                // 用户被踢下线，退出登录并转到登录界面
                                CommonUtils.logout(activity);
                            } else {
                                CommonUtils.showToast(activity, rd.getRespMsg());
                                ndv.showNoData();
                            }

                        } catch (Exception e) {
                            // A parse error shows the no-data view but does not roll back page.
                            ndv.showNoData();
                        }

                    }
                });
    }

    @Override
    public void onLoadMore() {  //加载
        // Only reachable after a full page enabled load-more; a failed request lowers page again
        // in onFailure.
        page++;

        getData();
    }

    @Override
    public void onRefresh() {  //刷新
        // Same reset as onResume: back to page 1 with an empty list before fetching.
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();

        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header; position n maps to list index n-1, e.g. tapping position 3
        // opens list.get(2).
        if (position > 0) { //去除头部
            RolePermissionBean bean = list.get(position-1);
            if (bean != null) {
                // 跳转到编辑界面
                SettingRolePermissionActivity.open(this,bean,"edit");
            }
        }
    }
}
