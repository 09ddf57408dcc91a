/*
 * Shows a paged list of customers with a summary header of sales amount and debt, each filled by
 * its own signed POST request. onCreateView injects the views, sets up pull-to-refresh and
 * load-more, builds the date-range popup and the adapter, and then requests the summary and the
 * first page with no filter. Date ranges from the popup and customer ids from screen or
 * onActivityResult are put into a request map. getDate stores that map as dateMap together with
 * page, so load-more can ask for the next page with the same filter. The list, adapter and popup
 * exist only after onCreateView, so screen must not be called before it.
 */
package com.draretia.haipi.home;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.draretia.haipi.R;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.contacts.ContactSortModel;
import com.draretia.haipi.entity.Customer;
import com.draretia.haipi.entity.CustomerSurveyModel;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.draretia.haipi.widget.YearMonthDialog;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TenantFragment extends Fragment implements CanRefreshLayout.OnRefreshListener, View.OnClickListener,
        CanRefreshLayout.OnLoadMoreListener {

    @ViewInject(R.id.can_content_view)
    private ListView lv;
    @ViewInject(R.id.refresh)
    private CanRefreshLayout refresh;
    @ViewInject(R.id.line_view)
    private View line_view;

    @ViewInject(R.id.tv_order_count)
    private TextView tvOrderCount;
    @ViewInject(R.id.tv_turnover)
    private TextView tvTurnover;
    @ViewInject(R.id.tv_time)
    private TextView tvTime;
    @ViewInject(R.id.tv_all)
    private TextView tvAll;
    private PopupWindow popupWindow;

    /**
     * One-based page number sent as pageNo. onLoadMore increments it, and a failed request for a
     * later page decrements it again.
     */
    private int page = 1;
    /**
     * Sent as pageSize on every list request.
     */
    private int PAGE_COUNT = 20;
    /**
     * getDate compares this by reference, not by content, so only the very same map object keeps
     * the current page count.
     */
    private Map<String, String> dateMap;//当前筛选，加载更多沿用
    /**
     * Backs the adapter. Rows without a customerId are inserted at the front, and all other rows
     * are appended.
     */
    private List<Customer> list;
    private CommonAdapter<Customer> adapter;
    private Activity context;
    private CustomerSurveyModel mCustomerSurveyModel;
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;

    private YearMonthDialog startDialog;
    private YearMonthDialog endDialog;
    private TextView btn_chongZhi;
    private TextView btn_startTime;
    private TextView btn_endTime;
    private TextView btn_confirm;
    private Calendar calendar;
    /**
     * Start and end month, as "yyyy-MM" text, from the last confirmed popup. screen merges them
     * into its map only when both are non-empty.
     */
    private String mStartDate;
    private String mNndDate;
    /**
     * Customer filter that a confirmed date range adds to its list request. Refresh, "all" and
     * reset clear it.
     */
    private String mCustomerId;

    @ViewInject(R.id.can_refresh_header)
    private ClassicRefreshView refreshHeader;
    @ViewInject(R.id.can_refresh_footer)
    private ClassicRefreshView refreshFooter;

    /**
     * Both month dialogs share this listener and are told apart by comparing the picker instances.
     * The day is ignored, and month is zero-based like Calendar.MONTH.
     */
    private DatePickerDialog.OnDateSetListener ymlistener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            if (datePicker == startDialog.getDatePicker()) {
                startYear = year;
                startMonth = month;
                btn_startTime.setText(getDateStringYm(startYear, startMonth));
            } else if (datePicker == endDialog.getDatePicker()) {
                endYear = year;
                endMonth = month;
                btn_endTime.setText(getDateStringYm(endYear, endMonth));
            }
        }
    };

    /**
     * A non-empty customerId replaces the stored one; an empty or absent one leaves the previous
     * value stored. Dates are added only when both ends are set. The list is cleared and the list
     * starts again at page 1.
     */
    public void screen(Map<String, String> map) {
        String customerId = map.get("customerId");
        if (!TextUtils.isEmpty(customerId)) {
            mCustomerId = customerId;
        }
        list.clear();
        adapter.notifyDataSetChanged();
        // The stored mCustomerId is not added here. The list request sends only whatever
        // customerId entry the caller's map already holds.
        if (!TextUtils.isEmpty(mStartDate) && !TextUtils.isEmpty(mNndDate)) {
            map.put("startDate", mStartDate);
            map.put("endDate", mNndDate);
        }

        getDate(map);
    }

    /**
     * 设置日期筛选框
     */
    private void preScreenWindow() {
        // 初始化开始日期
        calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so March gives 2. getDateStringYm adds one when it builds
        // the label.
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Both dialogs open on today's date and report through ymlistener.
        startDialog = new YearMonthDialog(getActivity(), ymlistener, startYear, startMonth, startDay);
        // 初始化结束日期
        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH);
        endDay = calendar.get(Calendar.DAY_OF_MONTH);
        endDialog = new YearMonthDialog(getActivity(), ymlistener, endYear, endMonth, endDay);

        View conentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_customer_mobile, null);
        btn_chongZhi = (TextView) conentView.findViewById(R.id.btn_chongZhi);
        btn_confirm = (TextView) conentView.findViewById(R.id.btn_confirm);
        btn_startTime = (TextView) conentView.findViewById(R.id.btn_hestartTime);
        btn_endTime = (TextView) conentView.findViewById(R.id.btn_heendTime);
        btn_startTime.setOnClickListener(this);
        btn_endTime.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_chongZhi.setOnClickListener(this);
        // The popup is focusable. The background drawable is what lets touches outside it or the
        // back key dismiss it on older platform versions.
        popupWindow = new PopupWindow(conentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tenant, null);
        // Fills every @ViewInject field and binds the @OnClick handler. Every later use of
        // refresh, lv or the header views depends on this running first.
        ViewUtils.inject(this, view);
        context = getActivity();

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

        list = new ArrayList<>();
        tvAll.setEnabled(true);
        // Must run before any click reaches onClick, which reads the popup's buttons and dialogs.
        preScreenWindow();

        // Each row shows the customer name, or the walk-in label when the name is empty. It also
        // shows a total built from the paid and unpaid amounts by CommonUtils.addDf, along with
        // the order count, the paid amount and the debt.
        adapter = new CommonAdapter<Customer>(context, list, R.layout.item_mobile_customer) {
            @Override
            public void convert(ViewHolder helper, Customer item) {
                if (TextUtils.isEmpty(item.getCustomerName())) {
                    helper.setText(R.id.tv_customer, "客户：散客");
                } else {
                    helper.setText(R.id.tv_customer, "客户：" + item.getCustomerName());
                }
                helper.setText(R.id.tv_sum, CommonUtils.change("总金额：¥" + CommonUtils.addDf(item.getPayAmount
                        (), item.getUnpaidAmount()), 0, 4, "#000000"));
                helper.setText(R.id.tv_orderCount, "订单量：" + item.getOrderCount());
                helper.setText(R.id.tv_profit, "实收款：¥" + CommonUtils.df.format(item.getPayAmount()));
                helper.setText(R.id.tv_debt, "欠款：¥" + CommonUtils.df.format(item.getUnpaidAmount()));
            }
        };
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Customer item = list.get(position);
                // Rows with an empty name or the walk-in name do nothing when tapped. Any other
                // row opens TenantDetailActivity with preformatted amount strings and the customer
                // id.
                if (!TextUtils.isEmpty(item.getCustomerName()) && !"散客".equals(item.getCustomerName
                        ())) {
                    String amount = "总金额：¥" + CommonUtils.addDf(item.getPayAmount(), item.getUnpaidAmount());
                    String debtT = "总欠款：¥" + CommonUtils.df.format(item.getUnpaidAmount());
                    Intent intent = new Intent(context, TenantDetailActivity.class);
                    intent.putExtra("amount", amount);
                    intent.putExtra("debtT", debtT);
                    intent.putExtra("customerName", item.getCustomerName());
                    intent.putExtra("debt", CommonUtils.df.format(item.getUnpaidAmount()));
                    intent.putExtra("customerId", item.getCustomerId());
                    startActivity(intent);
                }
            }
        });


        // Both first requests get fresh empty maps, so the header and the list start unfiltered.
        getSurvey(new HashMap<String, String>());
        getDate(new HashMap<String, String>());
        return view;
    }

    @Override
    public void onLoadMore() {
        // The next page is requested with the current filter.
        page++;
        getDate(dateMap);

    }

    @Override
    public void onRefresh() {
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        // These requests use new empty maps, so clearing the stored filters afterwards does not
        // affect them. It only affects later screen or confirm calls.
        getSurvey(new HashMap<String, String>());
        getDate(new HashMap<String, String>());
        mStartDate = null;
        mNndDate = null;
        mCustomerId = null;
        tvAll.setTextColor(Color.parseColor("#32B0DF"));
        tvTime.setTextColor(Color.parseColor("#ff303030"));
        tvTime.setText("选择日期");
    }

    @OnClick({R.id.tv_time, R.id.tv_all})
    @Override
    public void onClick(View v) {
        // Handles tv_time and tv_all through the @OnClick binding, and the four popup buttons
        // through the listeners set in preScreenWindow.
        switch (v.getId()) {
            case R.id.btn_confirm:
                Map<String, String> map = new HashMap<>();
                // The buttons hold either a chosen "yyyy-MM" month or their placeholder label, and
                // the placeholder means nothing was picked.
                String startTime = btn_startTime.getText().toString();
                String endTime = btn_endTime.getText().toString();

                // mStartDate is stored as soon as a start is chosen, even when the missing end
                // stops the request with a toast.
                if (!startTime.equals("开始时间")) {
                    map.put("startDate", startTime);
                    mStartDate = startTime;
                    if (!endTime.equals("结束时间")) {
                        map.put("endDate", endTime);
                        mNndDate = endTime;
                        popupWindow.dismiss();
                        tvTime.setText(startTime + "至" + endTime);
                        tvTime.setTextColor(Color.parseColor("#32B0DF"));
                        tvAll.setTextColor(Color.parseColor("#ff303030"));
                        // The adapter is not notified here, because getDate calls
                        // notifyDataSetChanged before it sends anything.
                        list.clear();
                        // The survey gets its own copy of the map before customerId is put in. So the
                        // header is filtered by date only, while the list is filtered by date and
                        // customer.
                        getSurvey(new HashMap<>(map));
                        if (!TextUtils.isEmpty(mCustomerId)) {
                            map.put("customerId", mCustomerId);
                        }
                        getDate(map);
                        // The popup labels go back to their placeholders, while mStartDate and
                        // mNndDate keep the range for later screen calls.
                        btn_startTime.setText("开始时间");
                        btn_endTime.setText("结束时间");
                    } else {
                        CommonUtils.showToast(getActivity(), "请选择结束时间");
                    }
                } else {
                    CommonUtils.showToast(getActivity(), "请选择开始时间");
                }
                break;

            // Clears every stored filter and reloads the list unfiltered. Unlike the reset button,
            // it does not request the header summary again.
            case R.id.tv_all:
                list.clear();
                adapter.notifyDataSetChanged();
                mStartDate = null;
                mNndDate = null;
                mCustomerId = null;
                getDate(new HashMap<String, String>());
                tvAll.setTextColor(Color.parseColor("#32B0DF"));
                tvTime.setTextColor(Color.parseColor("#ff303030"));
                tvTime.setText("选择日期");
                break;
            case R.id.tv_time:
                // The popup opens anchored just below line_view.
                popupWindow.showAsDropDown(line_view);
                break;
            // Does the same as "all", and also resets the popup labels, closes it and reloads the
            // header summary.
            case R.id.btn_chongZhi:
                btn_startTime.setText("开始时间");
                btn_endTime.setText("结束时间");
                popupWindow.dismiss();
                tvAll.setTextColor(Color.parseColor("#32B0DF"));
                tvTime.setTextColor(Color.parseColor("#ff303030"));
                tvTime.setText("选择日期");
                list.clear();
                adapter.notifyDataSetChanged();
                mStartDate = null;
                mNndDate = null;
                mCustomerId = null;
                getSurvey(new HashMap<String, String>());
                getDate(new HashMap<String, String>());
                break;
            case R.id.btn_hestartTime:// 选择开始时间
                startDialog.show();
                break;
            case R.id.btn_heendTime:// 选择结束时间
                endDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on this one pair of request and result codes.
        if (requestCode == 100 && resultCode == 101) {
            ContactSortModel client = data.getParcelableExtra("client");
            list.clear();
            adapter.notifyDataSetChanged();
            Map<String, String> map = new HashMap<>();
            // A client without an id leaves the map empty, which loads the unfiltered list. The id
            // is not stored in mCustomerId.
            if (client != null && !TextUtils.isEmpty(client.getId())) {
                map.put("customerId", client.getId());
            }
            getDate(map);
        }
    }

    /**
     * Response codes work like this: "1" stores the model and refreshes the header, and "-1" runs
     * secretLogin and retries with the same map after a "success" status. "-4" logs out, and any
     * other code shows the server message. A parse error shows the generic network toast.
     */
    private void getSurvey(final Map<String, String> map) {
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/report/customerSurvey.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(context);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(context, "请检查网络或联系客服");
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                try {
                    ResponseData<CustomerSurveyModel> data = ResponseData.fromJson(info.result, CustomerSurveyModel
                            .class);
                    if ("1".equals(data.getRespCode())) {
                        mCustomerSurveyModel = data.getDataResult();
                        setHeaderData();
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(context, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    getSurvey(map);
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(context);
                    } else {
                        CommonUtils.showMyToast(getActivity(), data.getRespMsg());
                    }
                } catch (Exception e) {
                    Log.i("GoodsFragment", "getSurvey" + e.getMessage());
                    CommonUtils.showToast(context, "请检查网络或联系客服");
                }
            }
        });
    }

    private void setHeaderData() {
        // With no model both labels show zero.
        if (mCustomerSurveyModel == null) {
            tvTurnover.setText("¥ " + 0);
            tvOrderCount.setText("¥ " + 0);
        } else {
            tvTurnover.setText("¥ " + CommonUtils.formatAmount(Double.valueOf(mCustomerSurveyModel.getSaleAmount())));
            // tvOrderCount is filled with the debt amount, not with an order count.
            tvOrderCount.setText("¥ " + CommonUtils.formatAmount(Double.valueOf(mCustomerSurveyModel.getDebt())));
        }


    }

    /**
     * 得到客户列表
     */
    private void getDate(final Map<String, String> map) {
        // Notifying first makes a list that the caller has just cleared show empty while the
        // request is in flight.
        adapter.notifyDataSetChanged();
        // A new filter starts again at page 1; load-more and the re-login retry pass the current map again.
        if (map != dateMap) {
            page = 1;
            dateMap = map;
        }
        // The map is changed in place. For example, the first request sends pageNo "1", and a
        // load-more on the same map object overwrites it with "2".
        map.put("pageNo", page + "");
        map.put("pageSize", PAGE_COUNT + "");
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/report/customerList.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(context);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(context, "请检查网络或联系客服");
                // The page is rolled back only if this map is still the current filter. For
                // example, if page 2 fails, page returns to 1, so the next load-more asks for page
                // 2 again.
                if (map == dateMap && page > 1) {
                    page--;
                }
                refresh.loadMoreComplete();
                refresh.refreshComplete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                try {
                    // Both indicators are stopped whether this request came from a pull, a
                    // load-more or a filter change.
                    refresh.loadMoreComplete();
                    refresh.refreshComplete();
                    ResponseList<Customer> data = ResponseList.fromJson(info.result, Customer.class);
                    if ("1".equals(data.getRespCode())) {
                        for (int i = 0; i < data.getDataResult().size(); i++) {
                            Customer customer = data.getDataResult().get(i);
                            // Each row without a customerId goes to index 0. Several such rows end
                            // up in reverse order at the top of the whole list, even when they
                            // arrive on a later page.
                            if (TextUtils.isEmpty(customer.getCustomerId())) {
                                list.add(0, customer);
                            } else {
                                list.add(customer);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(context, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    // The retry passes the same map object, so the page is kept
                                    // and the stored pageNo is sent again.
                                    getDate(map);
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(context);
                    } else {
                        // Any other response code is treated like a failure for paging, so a
                        // rejected later page can be asked for again.
                        if (map == dateMap && page > 1) {
                            page--;
                        }
                        CommonUtils.showMyToast(getActivity(), data.getRespMsg());
                    }

                } catch (Exception e) {
                    Log.i("TenantFragment", "getDate" + e.getMessage());
                    CommonUtils.showToast(context, "请检查网络或联系客服");
                }
            }
        });
    }

    /**
     * Builds "year-MM" from a zero-based month. Month index 8 gives "09", and index 10 gives "11".
     */
    private String getDateStringYm(int year, int month) {
        String monthS;
        if ((month + 1) < 10) {
            monthS = "0" + (month + 1);
        } else {
            monthS = (month + 1) + "";
        }
        return year + "-" + monthS;
    }
}
