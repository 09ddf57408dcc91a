/*
 * Shows the child categories of the Category passed in the intent extra "Category", loaded page by
 * page by POST into a pull-to-refresh ListView. Tapping a row clears the right-hand drawer and
 * requests that row's own children: a non-empty result fills and opens the drawer, and a null
 * result picks the tapped row itself. A pick finishes RukuCategoryActivity.activity (when set) and
 * this activity, then posts a PICK_CATEGORY Message carrying the chosen Category on the default
 * EventBus. Both requests treat respCode "1" as data, "-1" as a cue to call secretLogin and retry,
 * and "-4" as a cue to log out; any other code shows the server message.
 */
package com.draretia.haipi.home;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.draretia.haipi.base.GetMessage;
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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryChildActivity extends BaseActivity implements CanRefreshLayout.OnLoadMoreListener,
        CanRefreshLayout.OnRefreshListener {

    /**
     * Handles only the back view, which closes the screen without picking anything.
     */
    @OnClick(R.id.back)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @ViewInject(R.id.can_content_view)
    private ListView listview;
    /**
     * Rows shown by adapter; pages are appended here, and only onResume and onRefresh empty it.
     */
    private List<Category> list;
    private CommonAdapter<Category> adapter;
    /**
     * Its id is sent as categoryId with every page request made by getData.
     */
    private Category category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_child);
        // Fills every @ViewInject field, so it must run before refresh, refreshHeader,
        // refreshFooter, listview or drawerlv are used below.
        ViewUtils.inject(this);
        category = (Category) getIntent().getSerializableExtra("Category");
        ndv = new NoDataView(findViewById(R.id.nodata));
        refresh.setRefreshEnabled(true);
        // Load-more stays off until onSuccess receives a full page.
        refresh.setLoadMoreEnabled(false);
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);
        refreshHeader.setPullStr("下拉刷新");
        refreshHeader.setRefreshingStr("正在刷新");
        refreshHeader.setReleaseStr("释放刷新");
        refreshFooter.setPullStr("上拉加载");
        refreshFooter.setRefreshingStr("正在加载");
        refreshFooter.setReleaseStr("释放加载");

        /************ 抽屉 *******************/
        drawerlist = new ArrayList<Category>();
        drawerAdpter = new CommonAdapter<Category>(this, drawerlist, R.layout.item_tv) {

            @Override
            public void convert(ViewHolder helper, Category item) {
                helper.setText(R.id.tv, item.getShortName());
            }
        };
        drawerlv.setAdapter(drawerAdpter);
        drawerlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same pick sequence as the leaf case in getDrawerData, here carrying the tapped
                // drawer entry.
                if (RukuCategoryActivity.activity != null) {
                    RukuCategoryActivity.activity.finish();
                }
                finish();
                Message message = Message.obtain();
                message.what = GetMessage.PICK_CATEGORY;
                message.obj = drawerlist.get(position);
                EventBus.getDefault().post(message);
            }
        });
        /*******************************/
        list = new ArrayList<Category>();
        adapter = new CommonAdapter<Category>(this, list, R.layout.item_tv) {

            @Override
            public void convert(ViewHolder helper, Category item) {
                helper.setText(R.id.tv, item.getShortName());
            }
        };
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Empties the drawer before the new request so children of a previously tapped row
                // are not shown. drawerItem records the latest tap, and getDrawerData's onSuccess
                // compares against it to drop older replies.
                drawerlist.clear();
                drawerAdpter.notifyDataSetChanged();
                drawerItem = list.get(position);
                getDrawerData(drawerItem);
            }
        });
    }

    /**
     * One-based page number, raised by onLoadMore before the request and lowered again when that
     * request fails.
     */
    private int page = 1;
    /**
     * Sent as pageSize; a page returning exactly this many rows is taken as a sign that more may
     * follow.
     */
    private int PAGE_COUNT = 20;
    private NoDataView ndv;
    @ViewInject(R.id.refresh)
    private CanRefreshLayout refresh;
    @ViewInject(R.id.can_refresh_header)
    private ClassicRefreshView refreshHeader;
    @ViewInject(R.id.can_refresh_footer)
    private ClassicRefreshView refreshFooter;

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this performs the first load, and it reloads
        // from page 1 each time the screen returns to the foreground.
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onLoadMore() {
        // Example: with page at 2 this asks for page 3; if that request fails, onFailure puts page
        // back to 2.
        page++;
        getData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("pageNo", page + "");// 页码从1开始
        map.put("pageSize", PAGE_COUNT + "");// 每页大小
        map.put("categoryId", category.getId());

        // CommonUtils.getSignRequest turns the map into the RequestParams that are posted.
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/goods/queryCategoryChildren.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showToast(activity, checkNetword);
                // Both indicators are stopped because this callback serves pull-to-refresh and
                // load-more alike.
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                // On the first page the no-data view is shown; on later pages the rows stay, and
                // page is lowered so the next load-more asks for the same page again.
                if (page == 1) {
                    ndv.showNoData();
                } else {
                    page--;
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    refresh.loadMoreComplete();
                    refresh.refreshComplete();
                    // Load-more is turned off on every reply and enabled again only for a full
                    // page. Example: with PAGE_COUNT 20, a reply of 20 rows enables it, while a
                    // reply of 7 leaves it off because the last page was reached.
                    refresh.setLoadMoreEnabled(false);
                    ResponseList<Category> data = ResponseList.fromJson(responseInfo.result, Category.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        List<Category> local = data.getDataResult();
                        if (local.size() > 0) {
                            list.addAll(local);
                            adapter.notifyDataSetChanged();
                            ndv.hide();
                            if (local.size() == PAGE_COUNT) {
                                refresh.setLoadMoreEnabled(true);
                            }
                        } else if (local.size() == 0 && page == 1) {
                            ndv.showNoData();
                        }
                    } else if ("-1".equals(respCode)) {
                        // After a successful secretLogin, getData repeats with the same page value
                        // and without clearing list, so the retried page is appended as usual.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String success) {
                                if ("success".equals(success)) {
                                    getData();
                                }
                            }

                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        // Other codes show the server message and the no-data view, even when
                        // earlier pages are on screen.
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                        ndv.showNoData();
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed is treated as having no data on the first
                    // page; rows already shown stay visible.
                    if (page == 1) {
                        ndv.showNoData();
                    }
                }
            }
        });
    }

    /***************************************************** 抽屉 *******************************************/
    @ViewInject(R.id.drawerlayout)
    private DrawerLayout drawerlayout;
    @ViewInject(R.id.drawerlv)
    private ListView drawerlv;
    private List<Category> drawerlist;
    private CommonAdapter<Category> drawerAdpter;
    private Category drawerItem;

    /**
     * Posts to the same endpoint as getData but with no paging fields, asking for the children of
     * the tapped row.
     */
    private void getDrawerData(final Category item) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("categoryId", item.getId());

        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/goods/queryCategoryChildren.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Failure only shows a toast; the drawer stays empty from the earlier clear.
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Drops a reply that belongs to an older tap. Example: tapping row A and then row
                // B sets drawerItem to B, so when A's reply arrives afterwards it is ignored.
                if (item != drawerItem) {
                    return;
                }
                try {
                    ResponseList<Category> data = ResponseList.fromJson(responseInfo.result, Category.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        List<Category> local = data.getDataResult();
                        // A null result means the tapped row has no children, so it is picked
                        // directly. An empty list is different: it falls through to the size check
                        // and leaves the drawer closed and empty.
                        if (local == null) {
                            if (RukuCategoryActivity.activity != null) {
                                RukuCategoryActivity.activity.finish();
                            }
                            finish();
                            Message message = Message.obtain();
                            message.what = GetMessage.PICK_CATEGORY;
                            message.obj = item;
                            EventBus.getDefault().post(message);
                            return;
                        }
                        if (local.size() > 0) {
                            // The drawer opens from the right edge before its list is refilled
                            // with the children.
                            drawerlayout.openDrawer(Gravity.RIGHT);
                            drawerlist.clear();
                            drawerlist.addAll(local);
                            drawerAdpter.notifyDataSetChanged();
                        }
                    } else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String success) {
                                if ("success".equals(success)) {
                                    // The retry passes the same item, so the identity check above
                                    // still drops it if another row was tapped in the meantime.
                                    getDrawerData(item);
                                }
                            }

                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is reported with the same network message used
                    // for failures.
                    CommonUtils.showToast(activity, checkNetword);
                }
            }
        });
    }
    /***************************************************** 抽屉 *******************************************/

}
