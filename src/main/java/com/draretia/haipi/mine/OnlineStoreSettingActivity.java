/*
 * Lists the user's online stores page by page from authList.sjspx in a pull-to-refresh ListView,
 * and lets each row start or cancel authorization. common resets to page 1, bumps requestSeq and
 * clears the list before fetching; onResume and pull-down call it, while pull-up only advances
 * page and appends. Each fetch captures requestSeq, and callbacks whose number no longer matches
 * are dropped, so a reply for a superseded list is never appended after a reset. After each
 * successful page, the rows decide the app-wide auth flag in MyApp. The row buttons go through
 * auth, which opens AuthEstoreActivity with the returned URL, and cancelAuth, which reloads the
 * list.
 */
package com.draretia.haipi.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.custom.timeselector.TextUtil;
import com.draretia.haipi.R;
import com.draretia.haipi.adapter.AuthListAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.entity.AuthList;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.XutilsHttpClient;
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

public class OnlineStoreSettingActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener,
        CanRefreshLayout.OnLoadMoreListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.refresh)
    private CanRefreshLayout refresh;
    @ViewInject(R.id.can_content_view)
    private ListView listview;
    @ViewInject(R.id.can_refresh_header)
    private ClassicRefreshView refreshHeader;
    @ViewInject(R.id.can_refresh_footer)
    private ClassicRefreshView refreshFooter;
    @ViewInject(R.id.tv_noData)
    private TextView tv_noData;
    @ViewInject(R.id.btn_add)
    private TextView btn_add;
    private AuthListAdapter adapter;
    /**
     * Backing list shared with AuthListAdapter, which was built on this same instance. It is only
     * changed in place and followed by notifyDataSetChanged; it is never reassigned.
     */
    private List<AuthList> list;
    /**
     * 1-based page number sent as pageNo. common resets it, onLoadMore raises it, and a failed
     * later page lowers it again.
     */
    private int page = 1;
    /**
     * Generation counter for list loads. Only common increments it, and getStoreList's callbacks
     * compare it to ignore replies for a list that has since been cleared.
     */
    private int requestSeq;
    /**
     * Page size sent as pageSize. Each page's row count is compared with it to decide whether more
     * pages may exist.
     */
    private int PAGE_COUNT = 20;
    private boolean isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_store_setting);
        ViewUtils.inject(this);
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        refresh.setRefreshEnabled(true);
        refresh.setLoadMoreEnabled(true);
        refresh.setOnRefreshListener(this);
        refresh.setOnLoadMoreListener(this);
        refreshHeader.setPullStr("下拉刷新");
        refreshHeader.setRefreshingStr("正在刷新");
        refreshHeader.setReleaseStr("释放刷新");
        refreshFooter.setPullStr("上拉加载");
        refreshFooter.setRefreshingStr("正在加载");
        refreshFooter.setReleaseStr("释放加载");
        list = new ArrayList<AuthList>();
        adapter = new AuthListAdapter(this, list);
        adapter.setOnZdClickListener(authListener, cancelAuthListener);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped row's AuthList under the authList extra. position indexes list
        // directly, which matches the adapter built on it.
        startActivity(new Intent(this, OnlineStoreSettingDetailActivity.class).putExtra("authList", list.get(position)));
    }

    @OnClick({R.id.back, R.id.tv_add})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_add:
                Intent intent = new Intent(this, AddOnlineStoreActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        // Reloading from page 1 on every resume shows stores added in AddOnlineStoreActivity or
        // changed in the detail screen when the user returns. It also performs the first load,
        // since onCreate does not fetch.
        super.onResume();
        common();
    }

    @Override
    public void onRefresh() {
        common();
    }

    private void common() {
        page = 1;
        // Bumping the counter before clearing makes any fetch still in flight stale, so its rows
        // are not added to the emptied list. For example, a page-3 load-more that answers after a
        // pull-down refresh is dropped.
        requestSeq++;
        list.clear();
        // Notifying right after the clear stops the ListView from showing rows that are no longer
        // in list while the new request runs.
        adapter.notifyDataSetChanged();
        getStoreList();
    }

    @Override
    public void onLoadMore() {
        // The next page's rows are appended to the current list.
        page++;
        // requestSeq is not bumped here, so this page's reply is still accepted unless a refresh
        // starts first.
        getStoreList();
    }

    private View.OnClickListener authListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both row listeners read the AuthList from the clicked view's tag; a view without one
            // does nothing.
            AuthList auth = (AuthList) view.getTag();
            if (auth != null) {
                auth(auth.getId());
            }
        }
    };

    private View.OnClickListener cancelAuthListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AuthList auth = (AuthList) view.getTag();
            if (auth != null) {
                cancelAuth(auth.getId());
            }
        }
    };

    /**
     * Asks for an authorization URL for the given eshopId and opens it in AuthEstoreActivity. id
     * is final so the secretLogin callback can repeat the same request.
     */
    private void auth(final String id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("eshopId", id);
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/alibaba/auth/getAuthUrl.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Any parse or response exception falls into the catch, which shows a toast.
                    ResponseData<String> responseData = ResponseData.fromJson(responseInfo.result, String.class);
                    String respCode = responseData.getRespCode();
                    if ("1".equals(respCode)) {
                        String url = responseData.getDataResult();
                        Intent intent = new Intent(activity, AuthEstoreActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } else if ("-1".equals(respCode)) {
                        // Once secretLogin reports success, the same request is sent again for the
                        // same id. No retry happens otherwise.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    auth(id);
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, responseData.getRespMsg());
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(activity, checkNetword);
                }
            }
        });

    }

    /**
     * Posts the row's id under the key id, not eshopId. On success, common reloads the list from
     * page 1 before the server message is shown, so the row's new state comes from the server.
     */
    private void cancelAuth(final String id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("id", id);
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/eshop/cancelAuth.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<String> responseData = ResponseData.fromJson(responseInfo.result, String.class);
                    String respCode = responseData.getRespCode();
                    if ("1".equals(respCode)) {
                        common();
                        CommonUtils.showMyToast(activity, responseData.getRespMsg());
                    } else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    cancelAuth(id);
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, responseData.getRespMsg());
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(activity, checkNetword);
                }
            }
        });
    }

    private void getStoreList() {
        // Captures the generation at send time. Both callbacks compare it with the current
        // requestSeq and return early if a refresh has happened since.
        final int seq = requestSeq;
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        // page is read now, while the request is built, so later changes to page do not alter this
        // request.
        map.put("pageNo", String.valueOf(page));
        map.put("pageSize", String.valueOf(PAGE_COUNT));
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/eshop/authList.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                // Rolling page back after a failed load-more lets the next pull-up ask for the
                // same page. For example, a failed page 3 sets page back to 2, and the next
                // pull-up requests 3 again; page 1 stays as it is.
                if (page > 1) {
                    page--;
                }
                CommonUtils.showToast(activity, checkNetword);
                // Both completion calls run whichever gesture started the request, so neither the
                // header nor the footer is left spinning.
                refresh.refreshComplete();
                refresh.loadMoreComplete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (seq != requestSeq) {
                    return;
                }
                try {
                    // Completed before parsing, so the indicators stop even when parsing throws
                    // into the catch.
                    refresh.refreshComplete();
                    refresh.loadMoreComplete();
                    ResponseList<AuthList> responseList = ResponseList.fromJson(responseInfo.result, AuthList.class);
                    String respCode = responseList.getRespCode();
                    if ("1".equals(respCode)) {
                        List<AuthList> listData = responseList.getDataResult();
                        // Rows are appended; for a refresh, common has already cleared the list. A
                        // null dataResult makes addAll throw, which lands in the catch.
                        list.addAll(listData);
                        if (list.size() > 0) {
                            adapter.notifyDataSetChanged();
                            tv_noData.setVisibility(View.GONE);
                            //根据网店id及授权状态设置全局授权标记
                           boolean isSet = false;
                            boolean isAuth = false;
                            for (AuthList authList: list) {
                                if(TextUtil.isEmpty(authList.getId())) {
                                    continue;
                                }
                                isSet = true;
                                String authStatus = authList.getAuthStatus();
                                if("Y".equalsIgnoreCase(authStatus)) {//授权成功
                                    isAuth = true;
                                    break;
                                }else {
                                    isAuth = false;
                                }
                            }
                            if(isSet) {
                                if (!isAuth) {//授权失败
                                    MyApp.getInstance().setAuth(false);
                                } else {
                                    MyApp.getInstance().setAuth(true);
                                }
                            }
                            //如果加载的数据满足数量
                            if (listData.size() == PAGE_COUNT) {
                                refresh.setLoadMoreEnabled(true);
                            } else {
                                //全部加载完毕
                                refresh.setLoadMoreEnabled(false);
                            }
                        } else if (list.size() == 0) {
                            //没有获取到数据
                            if (page == 1) {
                                tv_noData.setVisibility(View.VISIBLE);
                            } else {
                                refresh.setLoadMoreEnabled(false);
                            }
                        }
                    } else if ("-1".equals(respCode)) {
                        // The retry calls getStoreList with the current page and captures whatever
                        // requestSeq is current at that moment.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    getStoreList();
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        // Any other code shows the empty-state text, even if earlier pages are
                        // still listed, along with the server message.
                        tv_noData.setVisibility(View.VISIBLE);
                        CommonUtils.showToast(activity, responseList.getRespMsg());
                    }
                } catch (Exception e) {
                    // The empty-state text appears only when nothing is listed, so a failed parse
                    // during load-more keeps the existing rows visible.
                    if (list.isEmpty()) {
                        tv_noData.setVisibility(View.VISIBLE);
                    }
                    CommonUtils.showToast(activity, checkNetword);
                }
            }
        });

    }
}
