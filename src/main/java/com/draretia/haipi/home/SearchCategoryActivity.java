/*
 * Searches categories by keyword and lists the matches by name. search checks the keyword, clears
 * the shared list, sends the request and fills the list from the response. A -1 code triggers a
 * silent re-login that reruns search, and -4 logs out. Picking a row closes the category screen if
 * one is open, closes this screen, and posts the chosen Category on EventBus as a Message whose
 * what is GetMessage.PICK_CATEGORY.
 */
package com.draretia.haipi.home;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

/**
 * 搜索类目：按关键字查类目，选中后与 CategoryChildActivity 一样以 what = 7 发出该 Category，并关闭类目页。
 */
public class SearchCategoryActivity extends BaseActivity {

    @ViewInject(R.id.et_search)
    private EditText et_search;
    @ViewInject(R.id.listview)
    private ListView listview;

    private List<Category> list;
    private CommonAdapter<Category> adapter;
    private NoDataView ndv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_category);
        ViewUtils.inject(this);
        ndv = new NoDataView(findViewById(R.id.nodata));
        // Hidden at start so no empty-state view shows before the first search.
        ndv.hide();
        list = new ArrayList<Category>();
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
                // A static reference, checked for null before finishing it.
                if (RukuCategoryActivity.activity != null) {
                    RukuCategoryActivity.activity.finish();
                }
                // finish only schedules the close, so the code below still runs and posts the
                // message after both screens have been told to finish.
                finish();
                Message message = Message.obtain();
                message.what = GetMessage.PICK_CATEGORY;
                // The list's own Category instance is posted, not a copy.
                message.obj = list.get(position);
                EventBus.getDefault().post(message);
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    // Returning true consumes the search action so it is not handled any further.
                    return true;
                }
                return false;
            }
        });
    }

    @OnClick({R.id.back, R.id.tv_search})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_search:
                search();
                break;
            default:
                break;
        }
    }

    private void search() {
        final String keyword = et_search.getText().toString().trim();
        // An empty or all-space keyword stops here with a toast and leaves the previous results on
        // screen.
        if (TextUtils.isEmpty(keyword)) {
            CommonUtils.showMyToast(activity, "请输入类目名称");
            return;
        }
        // Old results are cleared before the request, so a failed or empty search does not leave
        // stale matches on screen.
        list.clear();
        adapter.notifyDataSetChanged();
        ndv.reSet();
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("keyword", keyword);
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/goods/searchCategory.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                CommonUtils.showToast(activity, checkNetword);
                // The list was already cleared, so a network failure leaves only the empty view.
                ndv.showNoData();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseList<Category> data = ResponseList.fromJson(responseInfo.result, Category.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        // The response is a plain list with no paging, and the whole result is
                        // added in one step.
                        List<Category> local = data.getDataResult();
                        if (local != null && local.size() > 0) {
                            list.addAll(local);
                            adapter.notifyDataSetChanged();
                            ndv.hide();
                        } else {
                            ndv.showNoData();
                        }
                    } else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String status) {
                                if ("success".equals(status)) {
                                    // Reruns search with the field's current text, which is
                                    // trimmed and checked again.
                                    search();
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                        ndv.showNoData();
                    }
                } catch (Exception e) {
                    // Parse errors show the empty view over the already cleared list.
                    ndv.showNoData();
                }
            }
        });
    }
}
