/*
 * Shows a paged order list fetched by signed POST requests, and lets the user filter it, cancel an
 * order, take payment for it or start shipping it. The filters live only in widgets: two date
 * labels and four status checkboxes that act as one radio group. getOrderData reads these widgets
 * on every call. Every full reload bumps requestSeq, clears the list and restarts at page 1, and
 * callbacks carrying an older sequence are dropped. The row chosen through the adapter is kept in
 * item, which later popups and requests read. Each server call treats respCode "1" as success,
 * retries after secretLogin on "-1" and logs out on "-4".
 */
package com.draretia.haipi.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.draretia.haipi.R;
import com.draretia.haipi.adapter.OrderManageAdapter;
import com.draretia.haipi.entity.OrderManage;
import com.draretia.haipi.entity.OrderManageEntity;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.home.OrderImmedActivity;
import com.draretia.haipi.home.OrderManageDetailActivity;
import com.draretia.haipi.home.SearchOrderNumActvity;
import com.draretia.haipi.home.SenderOrderActivity;
import com.draretia.haipi.home.SenderWuliuOrderActivity;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.draretia.haipi.widget.WheelView;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lists the user's orders with pull-to-refresh and paging, a date range filter and a
 * payment-status filter, each in its own drop-down popup. Rows can be cancelled or paid
 * immediately through a bottom popup that lists the payment ways the server allows for that order,
 * or shipped through the 寄货 popup.
 */
public class OrderManageFragment extends Fragment implements PopupWindow.OnDismissListener,
        CompoundButton.OnCheckedChangeListener, CanRefreshLayout.OnLoadMoreListener, View.OnClickListener,
        CanRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.fengeView)
    private View fengeView;
    @ViewInject(R.id.main)
    private RelativeLayout main;
    @ViewInject(R.id.tv_noDate)
    private TextView tv_noDate;

    /**
     * Both dialogs share one listener, which tells them apart by comparing DatePicker instances.
     */
    private DatePickerDialog startDialog; // 开始日期
    private DatePickerDialog endDialog; // 结束日期
    private TextView btn_startTime;
    private TextView btn_endTime;
    /**
     * These six fields seed the dialogs and track the last picked date. Requests never read them;
     * getOrderData sends the label text instead.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    /**
     * The last formatted dates, also written into btn_startTime and btn_endTime.
     */
    private String startDateString;
    private String endDateString;

    /**
     * prepareLiji builds a new popup on every payment action, so this field always holds the
     * latest one.
     */
    private PopupWindow lijiPopup; // 立即收款窗口
    private PopupWindow kdPopup; // 寄货窗口
    private WheelView kdWv;
    private TextView tv_dealSum;// 交易金额
    private WheelView wheelView;
    /**
     * Set in confirmModify from the selected wheel label to the same value sent as payWay. Its
     * success callback reads it again to decide what to pass on.
     */
    private int way = 0;// 支付方式

    @ViewInject(R.id.cb_timeScreen)
    private CheckBox cb_timeScreen;
    @ViewInject(R.id.cb_orderType)
    private CheckBox cb_orderType;
    /**
     * Both filter popups are built once in initWindow and reused. Closing either goes through
     * onDismiss, which keeps the matching toggle in step.
     */
    private PopupWindow timeScreenWindow; // 时间筛选弹窗
    private PopupWindow orderTypeWindow; // 订单类型筛选
    private CheckBox cb_orderTypeAll; // 筛选订单全部
    private CheckBox cb_daiZhifu; // 筛选待支付
    private CheckBox cb_paySuccess; // 筛选已支付
    private CheckBox cb_orderCancel; // 筛选已取消

    @ViewInject(R.id.refresh)
    private CanRefreshLayout refresh;
    @ViewInject(R.id.can_refresh_header)
    private ClassicRefreshView refreshHeader;
    @ViewInject(R.id.can_refresh_footer)
    private ClassicRefreshView refreshFooter;
    @ViewInject(R.id.can_content_view)
    private ListView lv;

    /**
     * The adapter wraps this same list, so every change to it is followed by notifyDataSetChanged.
     */
    private OrderManageAdapter adapter;
    private List<OrderManage> list;
    /**
     * Starts at 1. onLoadMore increments it before the request, and failure paths roll it back.
     */
    private int pageNo = 1;
    /**
     * Also serves as the "maybe more pages" test: only a page of exactly this many rows enables
     * load-more.
     */
    private int pageSize = 20;
    /**
     * Each getOrderData call captures this value. Its callbacks return early if a reset has
     * incremented it since, so a slow reply for an old filter or page cannot append to the new
     * list.
     */
    private int requestSeq;

    /**
     * Cleared before each payment action, filled by getShippingPayway, then handed to wheelView as
     * its items.
     */
    private List<String> payWaylist = new ArrayList<String>();

    private CheckBox cb_onlineOrder; // 线上订单
    private CheckBox cb_mendianOrder; // 店铺订单
    private CheckBox cb_all;
    private CheckBox cb_waitFahuo;
    private CheckBox cb_orderFahuo;
    private CheckBox cb_orderFinish;

    /**
     * Bumping the sequence before clearing stops any in-flight page from landing in the emptied
     * list.
     */
    @Override
    public void onRefresh() {
        requestSeq++;
        pageNo = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        getOrderData();
    }

    /**
     * Runs after onCreateView on first display and again on return from the detail, payment or
     * shipping screens. The list is therefore always reloaded from page 1 here.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestSeq++;
        pageNo = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        getOrderData();

    }

    /**
     * The sequence is not bumped here, so the reply extends the current list. Failure paths in
     * getOrderData decrement pageNo again so the same page is retried.
     */
    @Override
    public void onLoadMore() {
        pageNo++;
        getOrderData();

    }

    /**
     * initWindow runs before onCreateView, so the filter checkboxes and date labels already exist
     * when onResume first calls getOrderData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_manage, null);
        // Fills the @ViewInject fields from the inflated view. The listener setup below needs
        // them, so it must come first.
        ViewUtils.inject(this, view);

        cb_timeScreen.setOnCheckedChangeListener(this);
        cb_orderType.setOnCheckedChangeListener(this);

        refresh.setRefreshEnabled(true);
        // Load-more stays off until a full page arrives; see getOrderData.
        refresh.setLoadMoreEnabled(false);
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);

        refreshHeader.setPullStr("下拉刷新");
        refreshHeader.setRefreshingStr("正在刷新");
        refreshHeader.setReleaseStr("释放刷新");

        refreshFooter.setPullStr("上拉加载");
        refreshFooter.setRefreshingStr("正在加载");
        refreshFooter.setReleaseStr("释放加载");

        list = new ArrayList<OrderManage>();
        adapter = new OrderManageAdapter(list, getActivity());
        adapter.setOnCheckListener(new OrderManageAdapter.OnCheckListener() {

            @Override
            public void onCheckListener(int type, final OrderManage checkOm) {
                // The adapter reports the action as a number: 1 cancels, 2 takes payment now and 3
                // starts shipping.
                switch (type) {
                case 1:
                    showCancelPd(checkOm);
                    break;
                case 2:
                    // The row is stored in item because showDialog, confirmModify and the shipping
                    // confirm read it later. prepareLiji must run before getShippingPayway,
                    // because its success path calls showDialog and fills wheelView from that
                    // popup.
                    item = checkOm;
                    payWaylist.clear();
                    prepareLiji();
                    getShippingPayway();
                    break;
                case 3:// 寄货
                    item = checkOm;
                    showKdPopup();
                    break;
                default:
                    break;
                }

            }
        });

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list directly, which works because the adapter shows exactly
                // these rows.
                Intent intent = new Intent(getActivity(), OrderManageDetailActivity.class);
                intent.putExtra("", list.get(position).getId());
                startActivity(intent);
            }
        });

        return view;
    }

    // 取消订单
    private void cancelOrder(final OrderManage item) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("orderId", item.getId());
        // Every request in this class turns its map into parameters through
        // CommonUtils.getSignRequest.
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://shop.example/sale/order/cancelOrder.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(getActivity());
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showToast(getActivity(), "请检查网络或联系客服");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jb = new JSONObject(responseInfo.result);
                    String code = jb.getString("respCode");
                    if ("1".equals(code)) {
                        CommonUtils.showMyToast(getActivity(), "订单取消成功");
                        // Same reset as onRefresh, so a reply for the old list is ignored.
                        requestSeq++;
                        pageNo = 1;
                        list.clear();
                        adapter.notifyDataSetChanged();
                        getOrderData();
                    } else if ("-1".equals(code)) {
                        DownloadUtils.secretLogin(getActivity(), new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String str) {
                                if ("success".equals(str)) {
                                    cancelOrder(item);
                                }
                            }
                        });
                    } else if ("-4".equals(code)) {
                        CommonUtils.logout(getActivity());
                    } else {
                        String respMsg = jb.getString("respMsg");
                        if (!TextUtils.isEmpty(respMsg)) {
                            CommonUtils.showMyToast(getActivity(), respMsg);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Kept in a field so the button listeners can dismiss it. A new dialog is created on every
     * cancel tap.
     */
    private Dialog cancelPd;

    // 显示取消订单确认弹窗
    private void showCancelPd(final OrderManage item) {
        cancelPd = new Dialog(getActivity(), R.style.mydialog);
        cancelPd.setCanceledOnTouchOutside(false); // 点击其他区域 不会取消
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cancel_order, null);
        TextView tv_orderNum = (TextView) v.findViewById(R.id.tv_orderNum);
        tv_orderNum.setText("订单号：" + item.getId());
        // The dialog closes before the request starts, so a second tap cannot send it twice from
        // the same dialog.
        v.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelPd.dismiss();
                cancelOrder(item);
            }
        });
        v.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelPd.dismiss();
            }
        });
        cancelPd.setContentView(v);
        cancelPd.show();
    }

    /**
     * Builds the payment popup without showing it. showDialog shows it only after the payment ways
     * have arrived. Its dismiss listener is onDismiss, which only acts on the two filter toggles,
     * so closing this popup changes no filter state.
     */
    private void prepareLiji() {
        View skView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_liji_shoukuan, null);
        lijiPopup = new PopupWindow(skView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        tv_dealSum = (TextView) skView.findViewById(R.id.tv_dealSum);
        wheelView = (WheelView) skView.findViewById(R.id.main_wv);

        skView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        skView.findViewById(R.id.btn_liJiConfirm).setOnClickListener(this);
        lijiPopup.setBackgroundDrawable(new BitmapDrawable());
        lijiPopup.setOnDismissListener(this);
    }

    // 寄货方式的弹窗，确定后带着订单进入物流寄货或快递寄货
    private void showKdPopup() {
        View kdView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_kd_service, null);
        kdPopup = new PopupWindow(kdView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        kdWv = (WheelView) kdView.findViewById(R.id.main_wv);
        kdView.findViewById(R.id.btn_kdcancel).setOnClickListener(this);
        kdView.findViewById(R.id.btn_kdConfirm).setOnClickListener(this);
        kdWv.setOffset(1);
        kdWv.setItems(Arrays.asList("物流寄货", "快递寄货"));
        kdPopup.setBackgroundDrawable(new BitmapDrawable());
        kdPopup.showAtLocation(main, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows the amount CommonUtils.sub gives for payPrice and unpaidAmount, formatted with
     * CommonUtils.df. confirmModify computes the same value again and passes it on as sum, so the
     * two expressions must stay alike.
     */
    private void showDialog() {
        double payAmount = CommonUtils.sub(item.getPayPrice(), item.getUnpaidAmount());
        tv_dealSum.setText("交易金额：\u00a5" + CommonUtils.df.format(payAmount));
        lijiPopup.showAtLocation(main, Gravity.BOTTOM, 0, 0);
    }

    // 筛选数据请求，筛选重置，confirm都要用
    private void common() {
        requestSeq++;
        pageNo = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        getOrderData();
    }

    // 初始化筛选时间的弹窗和筛选订单类型的弹窗
    private void initWindow() {
        // 订单类型
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_order_type, null);
        cb_orderTypeAll = (CheckBox) view.findViewById(R.id.cb_orderTypeAll);
        cb_orderTypeAll.setOnCheckedChangeListener(this);
        cb_daiZhifu = (CheckBox) view.findViewById(R.id.cb_daiZhifu);
        cb_paySuccess = (CheckBox) view.findViewById(R.id.cb_paySuccess);
        cb_paySuccess.setOnCheckedChangeListener(this);
        cb_daiZhifu.setOnCheckedChangeListener(this);
        cb_orderCancel = (CheckBox) view.findViewById(R.id.cb_orderCancel);
        cb_orderCancel.setOnCheckedChangeListener(this);
        // Listeners are attached first, so this call runs onCheckedChanged, which unchecks the
        // other three boxes. "All" is the starting filter.
        cb_orderTypeAll.setChecked(true);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        view.findViewById(R.id.btn_chongZhi).setOnClickListener(this);

        orderTypeWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        orderTypeWindow.setBackgroundDrawable(new BitmapDrawable());
        orderTypeWindow.setOnDismissListener(this);

        // 时间筛选
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window, null);
        btn_startTime = (TextView) popupView.findViewById(R.id.btn_startTime);
        btn_endTime = (TextView) popupView.findViewById(R.id.btn_endTime);
        btn_startTime.setOnClickListener(this);
        btn_endTime.setOnClickListener(this);
        // Dismissing fires onDismiss, which unchecks cb_timeScreen before common reloads.
        popupView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timeScreenWindow.dismiss();
                common();
            }
        });
        // 重置时间
        popupView.findViewById(R.id.btn_chongZhi).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timeScreenWindow.dismiss();
                // These placeholder strings must match the ones getOrderData compares against,
                // since that match is what leaves the dates out of the request.
                btn_startTime.setText("开始时间");
                btn_endTime.setText("结束时间");
                common();
            }
        });
        timeScreenWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        timeScreenWindow.setBackgroundDrawable(new BitmapDrawable());
        timeScreenWindow.setOnDismissListener(this);

        // Both dialogs open on today. Calendar.MONTH is zero-based, as DatePickerDialog expects.
        Calendar calendar = Calendar.getInstance();
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        startDialog = new DatePickerDialog(getActivity(), listener, startYear, startMonth, startDay);

        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH);
        endDay = calendar.get(Calendar.DAY_OF_MONTH);
        endDialog = new DatePickerDialog(getActivity(), listener, endYear, endMonth, endDay);
    }

    @Override
    public void onDismiss() {
        if (timeScreenWindow != null && !timeScreenWindow.isShowing() && cb_timeScreen.isChecked()) {
            cb_timeScreen.setChecked(false);
        } else {
            if (orderTypeWindow != null && !orderTypeWindow.isShowing() && cb_orderType.isChecked()) {
                cb_orderType.setChecked(false);
            }
        }
    }

    /**
     * Builds the query from the current page and the filter widgets. A date is sent only when its
     * label differs from its placeholder. The checked status box adds payStatus "1" (pending),
     * payStatus "2" (paid) or orderStatus "3" (cancelled). The "all" box adds neither key, and
     * neither does having no box checked.
     */
    private void getOrderData() {
        final int seq = requestSeq;
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("pageNo", "" + pageNo);
        map.put("pageSize", "" + pageSize);
        String startTime = btn_startTime.getText().toString();
        String endTime = btn_endTime.getText().toString();
        if (!"开始时间".equals(startTime)) {
            map.put("startDate", startTime);
        }
        if (!"结束时间".equals(endTime)) {
            map.put("endDate", endTime);
        }
        map.put("orderType", "");
        if (cb_orderTypeAll.isChecked()) {
            map.put("", "");
        } else if (cb_daiZhifu.isChecked()) {
            map.put("payStatus", "1");
        } else if (cb_paySuccess.isChecked()) {
            map.put("payStatus", "2");
        } else if (cb_orderCancel.isChecked()) {
            map.put("orderStatus", "3");
        }
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://shop.example/sale/order/orderList.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(getActivity());
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Drops replies from a request issued before the latest reset.
                if (seq != requestSeq) {
                    return;
                }
                // Both are called because either spinner may be running, depending on whether a
                // refresh or a load-more started this request.
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                CommonUtils.showToast(getActivity(), "请检查网络或联系客服");
                // A failed first page leaves the list empty, so the no-data label is shown. A
                // failed later page rolls pageNo back; for example, a failed page 3 returns it to
                // 2, and the next load-more asks for 3 again.
                if (pageNo == 1) {
                    tv_noDate.setVisibility(View.VISIBLE);
                } else {
                    refresh.loadMoreComplete();
                    pageNo--;
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (seq != requestSeq) {
                    return;
                }
                try {
                    refresh.loadMoreComplete();
                    refresh.refreshComplete();
                    ResponseData<OrderManageEntity> data = ResponseData.fromJson(responseInfo.result,
                            OrderManageEntity.class);
                    if ("1".equals(data.getRespCode())) {
                        List<OrderManage> rows = data.getDataResult().getRows();
                        if (rows.size() > 0) {
                            tv_noDate.setVisibility(View.GONE);
                            list.addAll(rows);
                            adapter.notifyDataSetChanged();
                            // Example with pageSize 20: 20 rows enable load-more and 7 rows
                            // disable it. If the total is exactly 20, the next page comes back
                            // empty and the branch below disables it.
                            if (rows.size() == pageSize) {
                                refresh.setLoadMoreEnabled(true);
                            } else {
                                refresh.setLoadMoreEnabled(false);
                            }
                        } else {
                            if (pageNo == 1) {
                                tv_noDate.setVisibility(View.VISIBLE);
                            } else {
                                refresh.setLoadMoreEnabled(false);
                            }
                        }
                    } else if ("-1".equals(data.getRespCode())) {
                        // The retry captures requestSeq afresh and uses the current pageNo, so it
                        // still fetches the intended page.
                        DownloadUtils.secretLogin(getActivity(), new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String str) {
                                if ("success".equals(str)) {
                                    getOrderData();
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(getActivity());
                    } else {
                        // The same rollback as in onFailure, so load-more can retry the page.
                        if (pageNo == 1) {
                            tv_noDate.setVisibility(View.VISIBLE);
                        } else {
                            pageNo--;
                        }
                        CommonUtils.showToast(getActivity(), data.getRespMsg());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Click handler for the date labels, the order-type popup buttons, the payment and shipping
     * popups and the search button, routed by view id. The time popup's confirm and reset buttons
     * have their own listeners in initWindow, so the btn_confirm and btn_chongZhi cases here come
     * from the order-type popup.
     */
    @OnClick({ 2131689624, 2131689969 })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_startTime:
            startDialog.show();
            break;
        case R.id.btn_endTime:
            endDialog.show();
            break;
        case R.id.btn_confirm:// 订单类型筛选
            // The chosen status is already stored in the checkboxes, so only a reload is needed.
            orderTypeWindow.dismiss();
            common();
            break;
        case R.id.btn_search:// 跳转到订单查询页面（按订单号查询）
            startActivity(new Intent(getActivity(), SearchOrderNumActvity.class));
            break;
        case R.id.btn_cancel:// 立即收款取消
            lijiPopup.dismiss();
            break;
        case R.id.btn_chongZhi:// 订单类型重置
            orderTypeWindow.dismiss();
            // Checking "all" runs onCheckedChanged, which already clears the other three; the
            // explicit false calls then change nothing.
            cb_orderTypeAll.setChecked(true);
            cb_daiZhifu.setChecked(false);
            cb_paySuccess.setChecked(false);
            cb_orderCancel.setChecked(false);
            common();
            break;
        case R.id.btn_liJiConfirm:// 立即收款确认
            // confirmModify reads wheelView after the popup closes; the view still holds the
            // user's selection.
            lijiPopup.dismiss();
            confirmModify();
            break;
        case R.id.btn_kdcancel:// 寄货取消
            kdPopup.dismiss();
            break;
        case R.id.btn_kdConfirm:// 寄货确认
            kdPopup.dismiss();
            // Only an exact match on the first label opens the logistics screen; any other
            // selection opens SenderOrderActivity.
            Intent intent = new Intent(getActivity(), "物流寄货".equals(kdWv.getSeletedItem())
                    ? SenderWuliuOrderActivity.class : SenderOrderActivity.class);
            intent.putExtra("id", item.getId());
            intent.putExtra("addressId", item.getAddressId());
            startActivity(intent);
            break;
        default:
            break;
        }

    }

    /**
     * The row from the most recent adapter action. Each new action replaces it, so a later request
     * uses whichever row was tapped last.
     */
    private OrderManage item;

    // 获取订单支付方式
    private void getShippingPayway() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("orderId", item.getId());
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://shop.example/sale/order/getPayWayByOrderId.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(getActivity());
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showToast(getActivity(), "请检查网络或联系客服");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseList<Integer> data = ResponseList.fromJson(responseInfo.result, Integer.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        showDialog();
                        List<Integer> my = data.getDataResult();
                        if (my != null) {
                            for (int i = 0; i < my.size(); i++) {
                                int index = my.get(i);
                                if (index == 1) {
                                    payWaylist.add("支付宝支付");
                                    payWaylist.add("微信支付");
                                } else if (index == 2) {
                                    payWaylist.add("POS机支付");
                                } else if (index == 3) {
                                    payWaylist.add("现金支付");
                                } else if (index == 4) {
                                    payWaylist.add("支付宝当面付");
                                }
                            }
                            // 直接修改payWaylist
                            if (payWaylist.contains("支付宝当面付") && payWaylist.contains("支付宝支付")) {
                                payWaylist.remove("支付宝支付");
                            }
                            wheelView.setOffset(1);
                            wheelView.setItems(payWaylist);
                        }
                    } else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(getActivity(), new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String str) {
                                if ("success".equals(str)) {
                                    getShippingPayway();
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(getActivity());
                    } else {
                        CommonUtils.showToast(getActivity(), data.getRespMsg());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    // 立即收款确认修改
    private void confirmModify() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("id", item.getId());
        // Both values are sent as Java's string form of whatever item returns.
        map.put("payAmount", item.getPayAmount() + "");
        map.put("payPrice", item.getPayPrice() + "");
        // 判断支付方式
        String selected = wheelView.getSeletedItem();
        if ("微信支付".equals(selected)) {
            way = 1;
            map.put("payWay", "1");
            map.put("payType", "2");
        } else if ("支付宝支付".equals(selected)) {
            way = 1;
            map.put("payWay", "1");
            map.put("payType", "1");
        } else if ("POS机支付".equals(selected)) {
            way = 2;
            map.put("payWay", "2");
        } else if ("现金支付".equals(selected)) {
            way = 3;
            map.put("payWay", "3");
        } else if ("支付宝当面付".equals(selected)) {
            way = 4;
            map.put("payWay", "4");
        }
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://shop.example/sale/order/doRepay.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(getActivity());
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showToast(getActivity(), "请检查网络或联系客服");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jb = new JSONObject(responseInfo.result);
                    String code = jb.getString("respCode");
                    if ("1".equals(code)) {
                        Intent intent = new Intent(getActivity(), OrderImmedActivity.class);
                        double payAmount = CommonUtils.sub(item.getPayPrice(), item.getUnpaidAmount());
                        intent.putExtra("sum", payAmount);// 交易金额
                        intent.putExtra("payWay", way);// 支付方式需要传递下去
                        // Only these ways get dataResult; for others the reply's dataResult is
                        // never read.
                        if (way == 1 || way == 4) {
                            String dataResult = jb.getString("dataResult");
                            intent.putExtra("dataResult", dataResult);
                        }
                        startActivity(intent);
                    } else if ("-1".equals(code)) {
                        DownloadUtils.secretLogin(getActivity(), new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String str) {
                                if ("success".equals(str)) {
                                    // The retry reads the wheel selection again rather than
                                    // reusing this map.
                                    confirmModify();
                                }
                            }
                        });
                    } else if ("-4".equals(code)) {
                        CommonUtils.logout(getActivity());
                    } else {
                        String respMsg = jb.getString("respMsg");
                        if (!TextUtils.isEmpty(respMsg)) {
                            CommonUtils.showMyToast(getActivity(), respMsg);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        case R.id.cb_timeScreen:
            if (isChecked) {
                timeScreenWindow.showAsDropDown(fengeView);
            } else {
                // When onDismiss unchecks the toggle, the window is already closed, so this check
                // avoids dismissing it twice.
                if (timeScreenWindow.isShowing()) {
                    timeScreenWindow.dismiss();
                }
            }
            break;
        case R.id.cb_orderType:
            if (isChecked) {
                orderTypeWindow.showAsDropDown(fengeView);
            } else {
                if (orderTypeWindow.isShowing()) {
                    orderTypeWindow.dismiss();
                }
            }
            break;
        case R.id.cb_orderTypeAll:
            if (isChecked) {
                cb_orderTypeAll.setChecked(true);
                cb_daiZhifu.setChecked(false);
                cb_paySuccess.setChecked(false);
                cb_orderCancel.setChecked(false);
            }
            break;
        case R.id.cb_daiZhifu:
            if (isChecked) {
                cb_orderTypeAll.setChecked(false);
                cb_daiZhifu.setChecked(true);
                cb_paySuccess.setChecked(false);
                cb_orderCancel.setChecked(false);
            }
            break;
        case R.id.cb_paySuccess:
            if (isChecked) {
                cb_orderTypeAll.setChecked(false);
                cb_daiZhifu.setChecked(false);
                cb_paySuccess.setChecked(true);
                cb_orderCancel.setChecked(false);
            }
            break;
        case R.id.cb_orderCancel:
            if (isChecked) {
                cb_orderTypeAll.setChecked(false);
                cb_daiZhifu.setChecked(false);
                cb_paySuccess.setChecked(false);
                cb_orderCancel.setChecked(true);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Writes the formatted date into the matching label. Nothing reloads here; only the time
     * popup's confirm or reset sends the new range.
     */
    private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (view == startDialog.getDatePicker()) {
                startYear = year;
                startMonth = monthOfYear;
                startDay = dayOfMonth;
                startDateString = CommonUtils.getDateString(startYear, startMonth, startDay);
                btn_startTime.setText(startDateString);
            } else if (view == endDialog.getDatePicker()) {
                endYear = year;
                endMonth = monthOfYear;
                endDay = dayOfMonth;
                endDateString = CommonUtils.getDateString(endYear, endMonth, endDay);
                btn_endTime.setText(endDateString);
            }
        }

    };
}
