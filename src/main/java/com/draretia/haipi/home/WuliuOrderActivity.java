/*
 * Shows a paged list of logistics orders from the queryList endpoint, with filters from a top
 * radio group, a popup holding a date range and status checkboxes, and a keyword box. Tab changes,
 * refresh, confirm and reset all go through common(), which clears the shared list and page and
 * calls getWuliuList(); load-more increments page and calls the same method. The date button
 * labels and the checkboxes are read straight from the popup widgets when each request is built,
 * so they act as the filter state. Every request uses the same response codes: "1" success, "-1" a
 * silent login and then a retry, "-4" logout, and anything else a toast with the server message.
 */
package com.draretia.haipi.home;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.draretia.haipi.R;
import com.draretia.haipi.adapter.SendOrderAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.ExpressOrder;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 物流订单
 */
public class WuliuOrderActivity extends BaseActivity implements CanRefreshLayout.OnLoadMoreListener,
        CanRefreshLayout.OnRefreshListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.can_refresh_header)
    private ClassicRefreshView refreshHeader;
    @ViewInject(R.id.can_refresh_footer)
    private ClassicRefreshView refreshFooter;
    @ViewInject(R.id.refresh)
    private CanRefreshLayout refresh;
    @ViewInject(R.id.can_content_view)
    private ListView listView;
    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.btn_clear)
    private TextView btn_clear;
    @ViewInject(R.id.et_searchOrderNo)
    private EditText et_searchOrderNo;
    /**
     * Backing list for the adapter. It is only cleared and appended, never replaced, because the
     * adapter and the item click handler both hold this same instance.
     */
    private List<ExpressOrder> list;
    private SendOrderAdapter adapter;
    private NoDataView ndv;
    /**
     * 1-based page number, sent as currentPage. common() resets it to 1, onLoadMore raises it, and
     * failed later pages in getWuliuList lower it again.
     */
    private int page = 1;
    /**
     * Page size sent as pageSize. A reply with exactly this many rows is taken to mean more pages
     * may exist, so load-more is enabled.
     */
    private int PAGE_COUNT = 15;
    /**
     * Filter popup inflated once in onCreate. Its widgets are kept in fields, so the chosen
     * filters survive dismissing and reopening it.
     */
    private PopupWindow popup;
    /**
     * The label text is also the filter value. While it still shows the placeholder "开始时间", no
     * start date is sent.
     */
    private TextView btn_startTime;
    private TextView btn_endTime;
    /**
     * These four checkboxes are kept mutually exclusive by onCheckedChanged, so at most one status
     * is ever chosen in the popup.
     */
    private CheckBox cb_placeOrderSuccess;
    private CheckBox cb_waitToCollect;
    private CheckBox cb_fahuoing;
    private CheckBox cb_alreadFinish;

    /**
     * Both dialogs share the single listener below, which tells them apart by comparing the
     * DatePicker instance.
     */
    private DatePickerDialog startDialog;
    private DatePickerDialog endDialog;
    /**
     * The chosen dates are kept as Calendar-style fields, with month 0-based, as DatePickerDialog
     * reports it.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    /**
     * 顶部单选导航（全部、下单成功、待揽收）选中的订单状态
     */
    private String orderStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wuliu_order);
        // Must run before any injected field is used. It also binds the @OnClick ids on onClick().
        ViewUtils.inject(this);
        ndv = new NoDataView(findViewById(R.id.nodata));
        list = new ArrayList<ExpressOrder>();
        adapter = new SendOrderAdapter(this, list);
        listView.setAdapter(adapter);
        adapter.setCuiDanListener(cuiDanListener);
        // The row position indexes the same list the adapter shows. The cast requires ExpressOrder
        // to be Serializable at runtime to be passed as the "express" extra.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(activity, WuliuDetailActivity.class);
            intent.putExtra("express", (Serializable) list.get(position));
            startActivity(intent);
        });
        refresh.setRefreshEnabled(true);
        // Load-more starts off and is only switched on after a request returns a full page.
        refresh.setLoadMoreEnabled(false);
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);
        refreshHeader.setPullStr("下拉刷新");
        refreshHeader.setRefreshingStr("正在刷新");
        refreshHeader.setReleaseStr("释放刷新");
        refreshFooter.setPullStr("上拉加载");
        refreshFooter.setRefreshingStr("正在加载");
        refreshFooter.setReleaseStr("释放加载");

        // The popup's buttons are wired to this activity's onClick by hand, because @OnClick only
        // covers views in the activity layout.
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_wuliu_screen, null);
        btn_startTime = (TextView) popupView.findViewById(R.id.btn_startTime);
        btn_endTime = (TextView) popupView.findViewById(R.id.btn_endTime);
        cb_placeOrderSuccess = (CheckBox) popupView.findViewById(R.id.cb_placeOrderSuccess);
        cb_waitToCollect = (CheckBox) popupView.findViewById(R.id.cb_waitToCollect);
        cb_fahuoing = (CheckBox) popupView.findViewById(R.id.cb_fahuoing);
        cb_alreadFinish = (CheckBox) popupView.findViewById(R.id.cb_alreadFinish);
        cb_placeOrderSuccess.setOnCheckedChangeListener(this);
        cb_waitToCollect.setOnCheckedChangeListener(this);
        cb_fahuoing.setOnCheckedChangeListener(this);
        cb_alreadFinish.setOnCheckedChangeListener(this);
        btn_startTime.setOnClickListener(this);
        btn_endTime.setOnClickListener(this);
        popupView.findViewById(R.id.btn_confirm).setOnClickListener(this);
        popupView.findViewById(R.id.btn_chongZhi).setOnClickListener(this);
        // The popup is focusable so it can take touches and the back key. It is sized to the full
        // width and drops below radioGroup when shown.
        popup = new PopupWindow(popupView, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new BitmapDrawable());

        // Both dialogs open on today. Month is 0-based, so March is passed as 2.
        Calendar calendar = Calendar.getInstance();
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        startDialog = new DatePickerDialog(this, listener, startYear, startMonth, startDay);
        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH);
        endDay = calendar.get(Calendar.DAY_OF_MONTH);
        endDialog = new DatePickerDialog(this, listener, endYear, endMonth, endDay);

        // Each tab clears every popup checkbox first, because a checked box would override
        // orderStatus in getWuliuList. Tabs send "" for all, "1" and "2", and each starts a fresh
        // load. Other ids do nothing.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_all:
                        cb_placeOrderSuccess.setChecked(false);
                        cb_waitToCollect.setChecked(false);
                        cb_fahuoing.setChecked(false);
                        cb_alreadFinish.setChecked(false);
                        orderStatus = "";
                        common();
                        break;
                    case R.id.rb_placeOrderSuccess:
                        cb_placeOrderSuccess.setChecked(false);
                        cb_waitToCollect.setChecked(false);
                        cb_fahuoing.setChecked(false);
                        cb_alreadFinish.setChecked(false);
                        orderStatus = "1";
                        common();
                        break;
                    case R.id.rb_waitToCollect:
                        orderStatus = "2";
                        cb_placeOrderSuccess.setChecked(false);
                        cb_waitToCollect.setChecked(false);
                        cb_fahuoing.setChecked(false);
                        cb_alreadFinish.setChecked(false);
                        common();
                        break;
                    default:
                        break;
                }
            }
        });
        // 带关键字进入时直接按关键字查询
        String keyword = getIntent().getStringExtra("keyword");
        // Arriving with a keyword runs search() on page 1 and leaves the radio group unchecked, so
        // orderStatus stays unset and no tab load happens.
        if (!TextUtils.isEmpty(keyword)) {
            btn_clear.setVisibility(View.VISIBLE);
            et_searchOrderNo.setText(keyword);
            search();
        } else {
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        }
        et_searchOrderNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled. It returns true even for an empty box, so
                // the toast replaces the default action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = et_searchOrderNo.getText().toString();
                    if (TextUtils.isEmpty(keyword)) {
                        CommonUtils.showMyToast(activity, "输入您的运单号或收件人");
                    } else {
                        // The date labels go back to their placeholders, but the popup checkboxes
                        // and orderStatus are left as they are. search() sends neither of them.
                        btn_startTime.setText("开始时间");
                        btn_endTime.setText("结束时间");
                        ndv.reSet();
                        page = 1;
                        list.clear();
                        adapter.notifyDataSetChanged();
                        search();
                    }
                    return true;
                }
                return false;
            }

        });
        // The clear button tracks whether the box has text. The btn_clear handler's setText("")
        // passes through here and hides it again.
        et_searchOrderNo.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    btn_clear.setVisibility(View.VISIBLE);
                } else {
                    btn_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * SendOrderAdapter stores the row's ExpressOrder as the clicked view's tag, and its id is sent
     * to the reminder endpoint.
     */
    private View.OnClickListener cuiDanListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ExpressOrder item = (ExpressOrder) v.getTag();
            cuiDanla(item.getId());
        }
    };

    /**
     * Posts a signed reminder for one order id. A "-1" reply runs secretLogin and resends the same
     * id, but only when the login reports "success", so a failed login ends the retries. Parse
     * errors are only printed.
     */
    private void cuiDanla(String id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("id", id);
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/logisticsOrder/doReminder.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseList<String> data = ResponseList.fromJson(responseInfo.result, String.class);
                    if ("1".equals(data.getRespCode())) {
                        CommonUtils.showMyToast(activity, "催单成功");
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    cuiDanla(id);
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checking one box unchecks the other three. Each of those unchecks re-enters this method with
     * isChecked false, which changes nothing, so no loop forms. Unchecking a box leaves none
     * chosen.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_placeOrderSuccess:
                if (isChecked) {
                    cb_waitToCollect.setChecked(false);
                    cb_fahuoing.setChecked(false);
                    cb_alreadFinish.setChecked(false);
                }
                break;
            case R.id.cb_waitToCollect:
                if (isChecked) {
                    cb_placeOrderSuccess.setChecked(false);
                    cb_fahuoing.setChecked(false);
                    cb_alreadFinish.setChecked(false);
                }
                break;
            case R.id.cb_fahuoing:
                if (isChecked) {
                    cb_waitToCollect.setChecked(false);
                    cb_placeOrderSuccess.setChecked(false);
                    cb_alreadFinish.setChecked(false);
                }
                break;
            case R.id.cb_alreadFinish:
                if (isChecked) {
                    cb_waitToCollect.setChecked(false);
                    cb_fahuoing.setChecked(false);
                    cb_placeOrderSuccess.setChecked(false);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The list is cleared and the adapter notified before the request, so old rows vanish while
     * loading. page goes back to 1 so the reply replaces the list rather than adding to it.
     */
    private void common() {
        ndv.reSet();
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        getWuliuList();
    }

    @Override
    public void onLoadMore() {
        // page is raised before the request. getWuliuList lowers it again if the request fails, so
        // the next load-more asks for the same page.
        page++;
        getWuliuList();
    }

    @Override
    public void onRefresh() {
        common();
    }

    @Override
    @OnClick({R.id.back, R.id.btn_moreScreen, R.id.btn_cuiDan, R.id.btn_clear})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_confirm:
                // The popup is dismissed first. common() then reads the checkbox and date labels
                // as they were left.
                popup.dismiss();
                common();
                break;
            case R.id.btn_clear:
                et_searchOrderNo.setText("");
                break;
            case R.id.btn_cuiDan:
                cuiDanAll();
                break;
            case R.id.btn_moreScreen:
                popup.showAsDropDown(radioGroup);
                break;
            // Reset clears only the popup filters. The selected tab and its orderStatus still
            // apply to the reload. The stored date fields are kept, so the pickers reopen on the
            // last chosen date.
            case R.id.btn_chongZhi:
                popup.dismiss();
                cb_placeOrderSuccess.setChecked(false);
                cb_waitToCollect.setChecked(false);
                cb_fahuoing.setChecked(false);
                cb_alreadFinish.setChecked(false);
                btn_startTime.setText("开始时间");
                btn_endTime.setText("结束时间");
                common();
                break;
            case R.id.btn_startTime: {
                startDialog.show();
            }
            break;
            case R.id.btn_endTime: {
                endDialog.show();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Sends a signed reminder with no order id. Replies are handled as in cuiDanla, and after a
     * successful silent login the whole request is sent again.
     */
    private void cuiDanAll() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/logisticsOrder/onekeyReminder.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseList<String> data = ResponseList.fromJson(responseInfo.result, String.class);
                    if ("1".equals(data.getRespCode())) {
                        CommonUtils.showMyToast(activity, "催单成功");
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    cuiDanAll();
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Keyword-only query. It sends page, size and an optional keyword, but no dates and no status.
     * Unlike getWuliuList, a failure leaves page unchanged.
     */
    private void search() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("currentPage", page + "");
        map.put("pageSize", PAGE_COUNT + "");
        String keyword = et_searchOrderNo.getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            map.put("keyword", keyword);
        }
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/logisticsOrder/queryList.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(activity, checkNetword);
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                if (page == 1) {
                    ndv.showNoData();
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    refresh.loadMoreComplete();
                    refresh.refreshComplete();
                    // Load-more is switched off first and only turned back on for a full page. For
                    // example, 15 rows enables it and 9 rows leaves it off. Load-more then goes
                    // through onLoadMore to getWuliuList.
                    refresh.setLoadMoreEnabled(false);
                    ResponseList<ExpressOrder> data = ResponseList.fromJson(responseInfo.result, ExpressOrder.class);
                    if ("1".equals(data.getRespCode())) {
                        List<ExpressOrder> orders = data.getDataResult();
                        if (orders.size() > 0) {
                            list.addAll(data.getDataResult());
                            adapter.notifyDataSetChanged();
                            ndv.hide();
                            // 只查到一条时直接进入详情
                            if (list.size() == 1) {
                                Intent intent = new Intent(activity, WuliuDetailActivity.class);
                                intent.putExtra("express", (Serializable) list.get(0));
                                startActivity(intent);
                            }
                            // The page-size check uses this reply's row count, not the accumulated
                            // list size.
                            if (orders.size() == PAGE_COUNT) {
                                refresh.setLoadMoreEnabled(true);
                            }
                        } else if (orders.size() == 0) {
                            // An empty later page keeps the rows already shown. Only an empty
                            // first page shows the no-data view.
                            if (page == 1) {
                                ndv.showNoData();
                            }
                        }
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    search();
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the filtered query from the current widget state on every call: keyword text, date
     * labels that differ from their placeholders, and exactly one orderStatus entry.
     */
    private void getWuliuList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("currentPage", page + "");
        map.put("pageSize", PAGE_COUNT + "");
        String keyword = et_searchOrderNo.getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            map.put("keyword", keyword);
        }
        String orderStartDateText = btn_startTime.getText().toString();
        String orderEndDateText = btn_endTime.getText().toString();
        // For example, after a date is picked, the label holds the getDateString result and that
        // string is sent as orderStartDateText. The untouched placeholder sends nothing.
        if (!"开始时间".equals(orderStartDateText)) {
            map.put("orderStartDateText", orderStartDateText);
        }
        if (!"结束时间".equals(orderEndDateText)) {
            map.put("orderEndDateText", orderEndDateText);
        }
        // 筛选弹窗中勾选的状态优先于顶部导航的状态
        if (cb_placeOrderSuccess.isChecked())
            map.put("orderStatus", "1");
        else if (cb_waitToCollect.isChecked())
            map.put("orderStatus", "2");
        else if (cb_fahuoing.isChecked())
            map.put("orderStatus", "3");
        else if (cb_alreadFinish.isChecked())
            map.put("orderStatus", "4");
        else
            map.put("orderStatus", orderStatus);

        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/logisticsOrder/queryList.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(activity, checkNetword);
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                // The same failure handling as in search(), except that a failed later page is
                // rolled back so the next load-more requests it again.
                if (page == 1) {
                    ndv.showNoData();
                } else {
                    page--;
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    refresh.loadMoreComplete();
                    refresh.refreshComplete();
                    refresh.setLoadMoreEnabled(false);
                    ResponseList<ExpressOrder> data = ResponseList.fromJson(responseInfo.result, ExpressOrder.class);
                    if ("1".equals(data.getRespCode())) {
                        List<ExpressOrder> orders = data.getDataResult();
                        if (orders.size() > 0) {
                            list.addAll(data.getDataResult());
                            adapter.notifyDataSetChanged();
                            ndv.hide();
                            if (orders.size() == PAGE_COUNT) {
                                refresh.setLoadMoreEnabled(true);
                            }
                        } else if (orders.size() == 0) {
                            // An empty later page leaves page raised. The load-more that was just
                            // off stays off, because setLoadMoreEnabled(false) ran above.
                            if (page == 1) {
                                ndv.showNoData();
                            }
                        }
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    // The retry uses the current page and filters, which are read
                                    // again from the widgets when it runs.
                                    getWuliuList();
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(activity);
                    } else {
                        // A later page that the server rejects is rolled back, so load-more asks
                        // for it again. The no-data view is shown whichever page failed.
                        if (page > 1) {
                            page--;
                        }
                        ndv.showNoData();
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared by both dialogs. Picking a date only updates the stored fields and the button label,
     * and the list reloads when the popup's confirm button is pressed.
     */
    private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
            // Comparing the picker instance tells which dialog fired. i2 is the 0-based month,
            // which is passed unchanged to getDateString.
            if (datePicker == startDialog.getDatePicker()) {
                startYear = i;
                startMonth = i2;
                startDay = i3;
                btn_startTime.setText(CommonUtils.getDateString(startYear, startMonth, startDay));
            } else if (datePicker == endDialog.getDatePicker()) {
                endYear = i;
                endMonth = i2;
                endDay = i3;
                btn_endTime.setText(CommonUtils.getDateString(endYear, endMonth, endDay));
            }
        }
    };
}
