/*
 * Lists the user's online stores page by page and lets each store be authorized or have its
 * authorization cancelled. onResume, pull-to-refresh and a successful cancel all go through
 * common(), which resets to page 1 and empties the shared list before getStoreList fetches;
 * load-more advances page and appends. getStoreList, auth and cancelAuth each post a signed
 * request and branch on the response code in the same way: "1" applies the result, "-1" runs
 * DownloadUtils.secretLogin and repeats the call once it reports success, "-4" logs out, and
 * anything else shows the server message. A request sequence number lets only the newest list
 * request update the screen.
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
import com.custom.timeselector.TextUtil;
import com.draretia.haipi.R;
import com.draretia.haipi.adapter.AuthListAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.entity.AuthList;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.mine.AddOnlineStoreActivity;
import com.draretia.haipi.mine.AuthEstoreActivity;
import com.draretia.haipi.mine.OnlineStoreSettingDetailActivity;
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

/**
 * 新版本店铺设置
 */
public class NewOnlineStoreSettingActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener,
        CanRefreshLayout.OnLoadMoreListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.can_refresh_header)
    private ClassicRefreshView refreshHeader;
    @ViewInject(R.id.can_refresh_footer)
    private ClassicRefreshView refreshFooter;
    @ViewInject(R.id.tv_noData)
    private TextView tv_noData;
    @ViewInject(R.id.can_content_view)
    private ListView listview;
    @ViewInject(R.id.refresh)
    private CanRefreshLayout refresh;
    @ViewInject(R.id.btn_add)
    private TextView btn_add;

    /**
     * Read from the launching intent's isLogin extra, defaulting to false.
     */
    private boolean isLogin;

    /**
     * 1-based page number sent as pageNo; onLoadMore increments it and a failed load-more request
     * steps it back.
     */
    private int page = 1;//当前页
    /**
     * Bumped by every getStoreList call; each callback compares the value it captured against this
     * one and returns early once a newer request has started.
     */
    private int requestSeq;
    /**
     * Backing list shared with the adapter; it is changed in place and the adapter notified, never
     * replaced.
     */
    private List<AuthList> list;
    /**
     * Page size sent as pageSize; a response with exactly this many rows keeps load-more enabled.
     */
    private int PAGE_COUNT = 20;
    private AuthListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_online_store_setting);
        ViewUtils.inject(this);

        isLogin = this.getIntent().getBooleanExtra("isLogin", false);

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
        // The two listeners are given to the adapter for each row's authorize and cancel buttons.
        adapter.setOnZdClickListener(authListener, cancelAuthListener);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the shared list directly, so the list and the adapter rows must stay in
        // the same order; the chosen AuthList goes out as the authList extra.
        startActivity(new Intent(this, OnlineStoreSettingDetailActivity.class).putExtra("authList", list.get(position)));
    }

    @OnClick({R.id.back, R.id.tv_add})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_add:
                //新增店铺
                startActivity(new Intent(this, AddOnlineStoreActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes a return from the add-store or detail screen show the
        // current server list without a manual refresh.
        common();
    }

    @Override
    public void onRefresh() {
        common();
    }

    private void common() {
        // Clearing and notifying before the request keeps old rows from showing, or from being
        // duplicated, when the fresh first page is appended.
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();

        getStoreList();
    }

    @Override
    public void onLoadMore() {
        // The page moves forward before the request; if it fails, onFailure steps it back, so page
        // 3 returns to 2 and the next load-more asks for 3 again.
        ++page;
        getStoreList();
    }

    private View.OnClickListener authListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter is expected to tag the clicked view with its row's AuthList; without a
            // tag the click does nothing.
            AuthList authList = (AuthList) v.getTag();
            if (authList != null) {
                auth(authList.getId());
            }
        }
    };
    private View.OnClickListener cancelAuthListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AuthList authList = (AuthList) v.getTag();
            if (authList != null) {
                cancelAuth(authList.getId());
            }
        }
    };

    /**
     * Requests an authorization URL for the store id and opens it in AuthEstoreActivity; id is
     * final so the retry after secretLogin can send it again.
     */
    private void auth(final String id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("eshopId", id);
        RequestParams pr = CommonUtils.getSignRequest(map);

        String url = "https://www.wholesale-app.example/sale/alibaba/auth/getAuthUrl.sjspx";

        HttpUtils http = XutilsHttpClient.getInstance(this);
        http.send(HttpRequest.HttpMethod.POST, url, pr, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    // Parse errors, including a missing or malformed body, land in the catch and
                    // show the same network toast as a failed request.
                    ResponseData<String> res = ResponseData.fromJson(arg0.result, String.class);
                    String respCode = res.getRespCode();
                    if ("1".equals(respCode)) {
                        String url = res.getDataResult();
                        Intent intent = new Intent(activity, AuthEstoreActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String result) {
                                if ("success".equals(result)) {
                                    auth(id);
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, res.getRespMsg());
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(activity, checkNetword);
                }
            }
        });
    }

    /**
     * Cancels authorization for the store id; on success the whole list reloads from page 1 so the
     * changed status shows.
     */
    private void cancelAuth(final String id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("id", id);
        RequestParams pr = CommonUtils.getSignRequest(map);

        String url = "https://www.wholesale-app.example/sale/eshop/cancelAuth.sjspx";

        HttpUtils http = XutilsHttpClient.getInstance(this);
        http.send(HttpRequest.HttpMethod.POST, url, pr, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    ResponseData<String> res = ResponseData.fromJson(arg0.result, String.class);
                    String respCode = res.getRespCode();
                    if ("1".equals(respCode)) {
                        common();
                        CommonUtils.showMyToast(activity, res.getRespMsg());
                    } else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String result) {
                                if ("success".equals(result)) {
                                    cancelAuth(id);
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, res.getRespMsg());
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(activity, checkNetword);
                }
            }
        });
    }

    private void getStoreList() {
        // Capturing the new sequence number means that when onResume and a pull refresh both fire,
        // the first response returns early and only the second fills the list.
        final int seq = ++requestSeq;
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("pageNo", String.valueOf(page));
        map.put("pageSize", String.valueOf(PAGE_COUNT));
        RequestParams pr = CommonUtils.getSignRequest(map);

        String url = "https://www.wholesale-app.example/sale/eshop/authList.sjspx";

        HttpUtils http = XutilsHttpClient.getInstance(this);
        http.send(HttpRequest.HttpMethod.POST, url, pr, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A stale failure returns before touching page, so only the newest request's
                // failure can roll page back.
                if (seq != requestSeq) {
                    return;
                }
                // Page 1 is never decremented, so pageNo stays at least 1.
                if (page > 1) {
                    --page;
                }
                CommonUtils.showToast(activity, checkNetword);
                // Both indicators are ended because the same method serves refresh and load-more.
                refresh.refreshComplete();
                refresh.loadMoreComplete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                if (seq != requestSeq) {
                    return;
                }
                try {
                    refresh.refreshComplete();
                    refresh.loadMoreComplete();
                    ResponseList<AuthList> res = ResponseList.fromJson(arg0.result, AuthList.class);
                    String respCode = res.getRespCode();
                    if ("1".equals(respCode)) {
                        List<AuthList> resList = res.getDataResult();

                        // Appending depends on common() having emptied the list for page 1, so
                        // page N's rows follow those of pages 1 to N-1.
                        list.addAll(resList);
                        if (list.size() > 0) {
                            adapter.notifyDataSetChanged();
                            tv_noData.setVisibility(View.GONE);


                            // Derives the app-wide auth flag from all loaded rows. Rows with an
                            // empty id are skipped; if any remaining row has authStatus Y, in any
                            // case, the flag becomes true, otherwise false. With ids [empty, A:N,
                            // B:y] it is true, and with only [A:N] it is false. With only empty
                            // ids the flag keeps its earlier value.
                            boolean isSet = false;
                            boolean isAuth = false;
                            for (AuthList authList : list) {
                                if(TextUtil.isEmpty(authList.getId())){
                                    continue;
                                }
                                isSet = true;
                                if("Y".equalsIgnoreCase(authList.getAuthStatus())){
                                    isAuth = true;
                                    break;
                                } else {
                                    isAuth = false;
                                }
                            }
                            if(isSet){
                                if(!isAuth){
                                    MyApp.getInstance().setAuth(false);
                                } else {
                                    MyApp.getInstance().setAuth(true);
                                }
                            }

                            // A full page suggests more rows: 20 rows keep load-more on, while 13
                            // rows turn it off.
                            if (resList.size() == PAGE_COUNT) {
                                refresh.setLoadMoreEnabled(true);
                            } else {
                                refresh.setLoadMoreEnabled(false);
                            }
                        } else {
                            // Reached only when the list is still empty after appending; on page 1
                            // the no-data text appears, and on later pages load-more is turned
                            // off.
                            if (list.size() == 0) {
                                if (page == 1) {
                                    tv_noData.setVisibility(View.VISIBLE);
                                } else {
                                    refresh.setLoadMoreEnabled(false);
                                }
                            }
                        }
                    } else if ("-1".equals(respCode)) {
                        // The repeated getStoreList takes a new sequence number and reuses the
                        // current page.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String result) {
                                if ("success".equals(result)) {
                                    getStoreList();
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        // Any other code shows the no-data text regardless of rows already listed,
                        // along with the server message.
                        tv_noData.setVisibility(View.VISIBLE);
                        CommonUtils.showToast(activity, res.getRespMsg());
                    }
                } catch (Exception e) {
                    // After a parse error the no-data text appears only if nothing is listed; rows
                    // already shown stay.
                    if (list.isEmpty()) {
                        tv_noData.setVisibility(View.VISIBLE);
                    }
                    CommonUtils.showToast(activity, checkNetword);
                }
            }
        });
    }
}
