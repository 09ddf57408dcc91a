/*
 * Shows a paged, filterable order list in a fragment. Two header checkboxes open drop-down popups:
 * one picks a single order status, the other a start and end date. Confirm, reset,
 * pull-to-refresh, onResume and any EventBus ChangeEvent all go through common(), which bumps
 * requestSeq, returns to page 1, clears the list and calls getOrderData(). That method sends a
 * POST built from the checked status box and the date labels, appends the returned rows, switches
 * load-more on or off, and ignores replies whose captured sequence no longer matches. Each row's
 * left and right buttons branch on the order's status string, opening other screens or a bottom
 * popup whose chosen day count postponeConfirmTime() sends for the order held in selectId.
 */
package com.draretia.haipi.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.draretia.haipi.R;
import com.draretia.haipi.adapter.Order1688Adapter;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.entity.AliOrder;
import com.draretia.haipi.entity.BaseInfo;
import com.draretia.haipi.entity.ChangeEvent;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.RolePermissionBean;
import com.draretia.haipi.home.AliOrderDetail1688Activity;
import com.draretia.haipi.home.BatchRateOrderActivity;
import com.draretia.haipi.home.CancelOrderActivity;
import com.draretia.haipi.home.ChangePriceActivity;
import com.draretia.haipi.home.DeliveryActivity;
import com.draretia.haipi.home.NewCheckLogisticsActivity;
import com.draretia.haipi.home.SearchOrderNumActvity;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.draretia.haipi.widget.CommonPopupWindow;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 1688订单
 */
public class OrderManageAliFragment extends Fragment implements PopupWindow.OnDismissListener
        , CheckBox.OnCheckedChangeListener, CanRefreshLayout.OnLoadMoreListener, View.OnClickListener, CanRefreshLayout.OnRefreshListener, Order1688Adapter.OnLeftButtonClickListener, Order1688Adapter.OnRightButtonClickListener {
    /**
     * Checking this header box drops orderTypeWindow below fengeView, and unchecking it dismisses
     * the popup; onDismiss() unchecks it when the popup is closed some other way.
     */
    @ViewInject(R.id.cb_orderType)
    private CheckBox cb_orderType;
    @ViewInject(R.id.cb_timeScreen)
    private CheckBox cb_timeScreen;
    /**
     * These status boxes live inside orderTypeWindow's content view, so initWindow() finds them by
     * id instead of injecting them; onCheckedChanged() keeps at most one of them checked at a
     * time.
     */
    private CheckBox cb_all;
    private CheckBox cb_daiPay;
    private CheckBox cb_daifahuo;
    private CheckBox cb_daishouhuo;
    private CheckBox cb_daiPingjia;
    private CheckBox cb_dealSuccess;
    private CheckBox cb_dealClose;
    /**
     * The text of these two labels is the date filter itself: getOrderData() sends whatever they
     * show unless it is still the placeholder label.
     */
    private TextView btn_startTime;
    private TextView btn_endTime;
    private PopupWindow orderTypeWindow;
    private PopupWindow timeScreenWindow;
    @ViewInject(R.id.fengeView)
    private View fengeView;

    private Order1688Adapter adapter;
    private List<AliOrder> list;
    @ViewInject(R.id.can_content_view)
    private ListView lv;
    @ViewInject(R.id.main)
    private View main;
    @ViewInject(R.id.grey_layout)
    private View grey_layout;
    /**
     * Last date picked in each dialog, with the month zero-based as DatePicker reports it; both
     * start on today's date in initWindow().
     */
    private int startYear, startMonth, startDay, endYear, endMonth, endDay;
    /**
     * Set from the picker listener; getOrderData() reads the label text, not these strings.
     */
    private String startDateString;
    private String endDateString;
    /**
     * One-based page index; onLoadMore() raises it, common() resets it to 1, and failed or
     * rejected later pages lower it again.
     */
    private int pageNo = 1;
    /**
     * Also the threshold for load-more: only a reply with exactly this many rows keeps paging on.
     */
    private int pageSize = 10;
    /**
     * Generation counter for list loads. Each common() raises it, and each request captures it, so
     * a late reply to an older load is dropped. For example, if page 2 is in flight with seq 3 and
     * the user refreshes, requestSeq becomes 4 and the page-2 rows are not appended to the fresh
     * list.
     */
    private int requestSeq;
    @ViewInject(R.id.tv_noDate)
    private TextView tv_noDate;
    @ViewInject(R.id.refresh)
    private CanRefreshLayout refresh;
    @ViewInject(R.id.can_refresh_header)
    private ClassicRefreshView refreshHeader;
    @ViewInject(R.id.can_refresh_footer)
    private ClassicRefreshView refreshFooter;

    @Override
    public void onLoadMore() {
        // The page is advanced before the request and requestSeq is not bumped, so the reply is
        // appended to the rows already shown.
        pageNo++;
        getOrderData();
    }

    @Override
    public void onRefresh() {
        // Logs the stored user name, then reloads from page 1 like every other reset path.
        String name = MyApp.sp.getString("username", "");
        Log.i("获取用户登录名字", name);
        common();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from a detail, delivery or price screen shows
        // fresh statuses; this is also the first load after the view is created.
        common();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before onCreateView, because the header checkbox listener and
        // getOrderData() read the popups, status boxes and date labels created here.
        initWindow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_order_1688_manage, null);
        // Resolves the @ViewInject fields and the @OnClick handler for back and search against the
        // inflated view; the next line also runs injection on the host activity.
        ViewUtils.inject(this, view);
        ViewUtils.inject(getActivity());
        cb_timeScreen.setOnCheckedChangeListener(this);
        cb_orderType.setOnCheckedChangeListener(this);
        refresh.setRefreshEnabled(true);
        // Load-more stays off until a reply returns a full page.
        refresh.setLoadMoreEnabled(false);
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);
        refreshHeader.setPullStr("下拉刷新");
        refreshHeader.setRefreshingStr("正在刷新");
        refreshHeader.setReleaseStr("释放刷新");
        refreshFooter.setPullStr("上拉加载");
        refreshFooter.setRefreshingStr("正在加载");
        refreshFooter.setReleaseStr("释放加载");
        initPopupView();
        // Mutated in place by common() and getOrderData(), each time followed by
        // notifyDataSetChanged().
        list = new ArrayList<AliOrder>();
        adapter = new Order1688Adapter(list, getActivity());
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AliOrderDetail1688Activity.class);
                // The detail screen receives the row's base-info id under the "id" extra.
                intent.putExtra("id", list.get(position).getBaseInfo().getId());
                startActivity(intent);
            }
        });
        // The adapter's per-row buttons call back into OnLeftButtomClick and OnRightButtomClick
        // below.
        adapter.setOnLeftButtonClickListener(this);
        adapter.setOnRightButtonClickListener(this);
        return view;
    }
    private TextView Tv3day;
    private TextView Tv5day;
    private TextView Tv10day;
    private TextView Tv7day;
    private TextView Tv30day;
    private ImageView ImgClose;
    /**
     * Day count chosen in the bottom popup. It is 0 until an option is tapped, and it is not reset
     * on confirm or close, so the popup reopens with the previous choice still active.
     */
    private int delayedDays;
    private CommonPopupWindow window;
    /**
     * Id of the order whose left button opened the bottom popup; postponeConfirmTime() sends it.
     */
    private String selectId;
    private void initPopupView() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The popup takes 80% of the screen height, for example 1536 px on a 1920 px display.
        int height = (int) (displayMetrics.heightPixels * 0.8);
        window = new CommonPopupWindow(getActivity(), R.layout.popup_receiving_time, WindowManager.LayoutParams.MATCH_PARENT, height) {
            @Override
            protected void initView() {
                View view = getContentView();
                // Each day option stores its value and selects only its own label, so the five
                // labels behave like a radio group.
                Tv3day= (TextView) view.findViewById(R.id.tv_3_day);
                view.findViewById(R.id.tv_3_day).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delayedDays=3;
                        Tv3day.setSelected(true);
                        Tv5day.setSelected(false);
                        Tv7day.setSelected(false);
                        Tv10day.setSelected(false);
                        Tv30day.setSelected(false);

                    }
                });
                Tv5day = (TextView) view.findViewById(R.id.tv_5_day);
                view.findViewById(R.id.tv_5_day).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delayedDays=5;
                        Tv3day.setSelected(false);
                        Tv5day.setSelected(true);
                        Tv7day.setSelected(false);
                        Tv10day.setSelected(false);
                        Tv30day.setSelected(false);


                    }
                });
                Tv7day= (TextView) view.findViewById(R.id.tv_7_day);
                view.findViewById(R.id.tv_7_day).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delayedDays=7;
                        Tv3day.setSelected(false);
                        Tv5day.setSelected(false);
                        Tv7day.setSelected(true);
                        Tv10day.setSelected(false);
                        Tv30day.setSelected(false);


                    }
                });
                Tv10day= (TextView) view.findViewById(R.id.tv_10_day);
                view.findViewById(R.id.tv_10_day).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delayedDays=10;
                        Tv3day.setSelected(false);
                        Tv5day.setSelected(false);
                        Tv7day.setSelected(false);
                        Tv10day.setSelected(true);
                        Tv30day.setSelected(false);

                    }
                });
                Tv30day = (TextView) view.findViewById(R.id.tv_30_day);
                view.findViewById(R.id.tv_30_day).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delayedDays=30;
                        Tv3day.setSelected(false);
                        Tv5day.setSelected(false);
                        Tv7day.setSelected(false);
                        Tv10day.setSelected(false);
                        Tv30day.setSelected(true);


                    }
                });


                view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        window.getPopupWindow().dismiss();
                    }
                });
                view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Refuses to send a request while no day option has been chosen.
                        if (delayedDays == 0) {
                            CommonUtils.showMyToast(getActivity(), "请选择延长收货的天数");
                            return;
                        }
                        // The request is asynchronous, so the toast and dismiss below happen at
                        // once, whatever the server later replies.
                        postponeConfirmTime(delayedDays);
                        CommonUtils.showMyToast(getActivity(),"延长"+delayedDays+"天");
                        window.getPopupWindow().dismiss();

                    }
                });
            }

            @Override
            protected void initEvent() {
            }

            @Override
            protected void initWindow() {

                super.initWindow();
                PopupWindow popupWindow = getPopupWindow();
                // Brightness comes back however the popup closes, whether through close, confirm
                // or an outside touch.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // restore the activity window's brightness after the dim
                        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                        lp.alpha = 1.0f;
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getActivity().getWindow().setAttributes(lp);
                    }
                });
            }
        };
    }

    /**
     * Sends orderId and delayedDays. Reply "1" shows a success toast; "-1" runs
     * DownloadUtils.secretLogin and repeats the request when that reports "success"; "-4" calls
     * CommonUtils.logout; any other code shows the server's message; a parse failure shows a
     * generic error toast.
     */
    private void postponeConfirmTime(int timeNumber) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("orderId", selectId);
        map.put("delayedDays", timeNumber + "");
        // CommonUtils.getSignRequest turns the map into the RequestParams sent with the POST; both
        // requests in this fragment go through it.
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/order/postponeConfirmTime.sjspx?";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(getActivity());
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                CommonUtils.showToast(getActivity(), "请求出错，请检查网络或联系客服");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseList<RolePermissionBean> data = ResponseList.fromJson(responseInfo.result, RolePermissionBean.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        CommonUtils.showMyToast(getActivity(), "验证收货时间成功");
                    } else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(getActivity(), new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String s) {
                                if ("success".equals(s)) {
                                    postponeConfirmTime(delayedDays);
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(getActivity());
                    } else {
                        CommonUtils.showToast(getActivity(), data.getRespMsg());
                    }
                } catch (Exception ex) {
                    CommonUtils.showToast(getActivity(), "请求出错，请检查网络或联系客服");
                }
            }
        });
    }

    /**
     * Order matters: bumping requestSeq first makes any reply still in flight stale, and clearing
     * and notifying before the request empties the screen so old rows are not shown with new
     * filters.
     */
    private void common() {
        requestSeq++;
        pageNo = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        getOrderData();
    }



    /**
     * Builds both filter popups and both date dialogs once; the fragment's own onClick and
     * onCheckedChanged handle most of their controls.
     */
    private void initWindow() {
        View view0 = LayoutInflater.from(getActivity()).inflate(R.layout.popup_1688_order, null);
        cb_all = (CheckBox) view0.findViewById(R.id.cb_all);
        cb_daiPay = (CheckBox) view0.findViewById(R.id.cb_daiPay);
        cb_daifahuo = (CheckBox) view0.findViewById(R.id.cb_daifahuo);
        cb_daishouhuo = (CheckBox) view0.findViewById(R.id.cb_daishouhuo);
        cb_daiPingjia = (CheckBox) view0.findViewById(R.id.cb_daiPingjia);
        cb_dealSuccess = (CheckBox) view0.findViewById(R.id.cb_dealSuccess);
        cb_dealClose = (CheckBox) view0.findViewById(R.id.cb_dealClose);
        cb_all.setOnCheckedChangeListener(this);
        cb_daiPay.setOnCheckedChangeListener(this);
        cb_daifahuo.setOnCheckedChangeListener(this);
        cb_daishouhuo.setOnCheckedChangeListener(this);
        cb_daiPingjia.setOnCheckedChangeListener(this);
        cb_dealSuccess.setOnCheckedChangeListener(this);
        cb_dealClose.setOnCheckedChangeListener(this);
        // Both popups contain a btn_confirm and btn_chongZhi, but only these order-type ones reach
        // the fragment's onClick; the time popup's buttons get their own listeners below.
        view0.findViewById(R.id.btn_confirm).setOnClickListener(this);
        view0.findViewById(R.id.btn_chongZhi).setOnClickListener(this);
        orderTypeWindow = new PopupWindow(view0, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // Focusable, with an empty BitmapDrawable background, so an outside touch or Back closes
        // the popup, including on older Android versions.
        orderTypeWindow.setBackgroundDrawable(new BitmapDrawable());
        // The fragment's onDismiss() then unchecks the header checkbox that opened this popup.
        orderTypeWindow.setOnDismissListener(this);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window, null);
        btn_startTime = (TextView) view.findViewById(R.id.btn_startTime);
        btn_endTime = (TextView) view.findViewById(R.id.btn_endTime);
        btn_startTime.setOnClickListener(this);
        btn_endTime.setOnClickListener(this);
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm reloads with the date labels exactly as they stand.
                timeScreenWindow.dismiss();
                common();
            }
        });
        view.findViewById(R.id.btn_chongZhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeScreenWindow.dismiss();
                // Restoring the placeholder text is what removes the date filter; the stored year,
                // month and day fields and the dialogs keep the last picked dates.
                btn_startTime.setText("开始时间");
                btn_endTime.setText("结束时间");
                common();
            }
        });
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout constants.
        timeScreenWindow = new PopupWindow(view, -1, -2, true);
        timeScreenWindow.setBackgroundDrawable(new BitmapDrawable());
        timeScreenWindow.setOnDismissListener(this);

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

    private DatePickerDialog startDialog;
    private DatePickerDialog endDialog;
    /**
     * One listener serves both dialogs and tells them apart by comparing the reporting DatePicker
     * with each dialog's picker.
     */
    private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (view == startDialog.getDatePicker()) {
                startYear = year;
                startMonth = monthOfYear;
                startDay = dayOfMonth;
                // CommonUtils.getDateString receives the zero-based month exactly as the picker
                // gave it.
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

    @Override
    public void onDismiss() {
        // Shared by both filter popups: it unchecks the header box whose popup is closed but still
        // checked. When the popup was closed by unchecking, the box is already clear, so this does
        // not trigger again.
        if (timeScreenWindow != null && !timeScreenWindow.isShowing() && cb_timeScreen.isChecked()) {
            cb_timeScreen.setChecked(false);
        } else if (orderTypeWindow != null && !orderTypeWindow.isShowing() && cb_orderType.isChecked()) {
            cb_orderType.setChecked(false);
        }
    }

    private void getOrderData() {
        // Captured before the request so both callbacks can tell whether a newer load has started.
        final int seq = requestSeq;
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("page", "" + pageNo);
        map.put("pageSize", "" + pageSize);
        // Only the first checked box in this order is used. With cb_all checked, or with no box
        // checked, no status is sent. cb_daiPingjia sends buyerRateStatus instead of orderStatus.
        if (!cb_all.isChecked()) {
            if (cb_daiPay.isChecked()) {
                map.put("orderStatus", "waitbuyerpay");
            } else if (cb_daifahuo.isChecked()) {
                map.put("orderStatus", "waitsellersend");
            } else if (cb_daishouhuo.isChecked()) {
                map.put("orderStatus", "waitbuyerreceive");
            } else if (cb_daiPingjia.isChecked()) {
                map.put("buyerRateStatus", "5");
            } else if (cb_dealSuccess.isChecked()) {
                map.put("orderStatus", "success");
            } else if (cb_dealClose.isChecked()) {
                map.put("orderStatus", "cancel");
            }
        }
        String startTime = btn_startTime.getText().toString();
        String endTime = btn_endTime.getText().toString();
        // A label still showing its placeholder sends no date, so either end of the range can be
        // left open.
        if (!"开始时间".equals(startTime)) {
            map.put("startDate", startTime);
        }
        if (!"结束时间".equals(endTime)) {
            map.put("endDate", endTime);
        }
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/order/queryAliOrderList.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(getActivity());
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // A stale reply returns before touching the refresh indicators or pageNo.
                if (seq != requestSeq) {
                    return;
                }
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                CommonUtils.showToast(getActivity(), "请检查网络或联系客服");
                // A failed first page shows the empty view. A failed later page rolls pageNo back,
                // so the next pull asks for the same page again; for example, page 3 fails, pageNo
                // returns to 2, and the next load-more asks for 3.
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
                    // Both indicators are stopped before parsing, so they end even if parsing
                    // throws.
                    refresh.loadMoreComplete();
                    refresh.refreshComplete();
                    ResponseList<AliOrder> data = ResponseList.fromJson(responseInfo.result, AliOrder.class);
                    if ("1".equals(data.getRespCode())) {
                        List<AliOrder> rows = data.getDataResult();
                        if (rows.size() > 0) {
                            tv_noDate.setVisibility(View.GONE);
                            list.addAll(rows);
                            adapter.notifyDataSetChanged();
                            // With pageSize 10, a reply of 10 rows turns load-more on and a reply
                            // of 7 turns it off.
                            if (rows.size() == pageSize) {
                                refresh.setLoadMoreEnabled(true);
                            } else {
                                refresh.setLoadMoreEnabled(false);
                            }
                        } else {
                            // An empty first page shows the empty view. An empty later page only
                            // turns load-more off and leaves pageNo on that empty page.
                            if (pageNo == 1)
                                tv_noDate.setVisibility(View.VISIBLE);
                            else
                                refresh.setLoadMoreEnabled(false);
                        }
                    } else if ("-1".equals(data.getRespCode())) {
                        // After the "-1" path's re-login succeeds, the same page is fetched again
                        // under whatever requestSeq is current at that moment.
                        DownloadUtils.secretLogin(getActivity(), new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String s) {
                                if ("success".equals(s)) {
                                    getOrderData();
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(getActivity());
                    } else {
                        // Any other code keeps the rows already shown and rolls a later page back
                        // as the failure path does.
                        if (pageNo == 1)
                            tv_noDate.setVisibility(View.VISIBLE);
                        else
                            pageNo--;
                        CommonUtils.showToast(getActivity(), data.getRespMsg());
                    }
                } catch (Exception ex) {
                    // Parse failures are only logged; the list and pageNo stay as they were.
                    Log.i("自动重新登录", String.valueOf(ex.getMessage()), ex);
                }
            }
        });
    }

    @OnClick({R.id.back, R.id.btn_search})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.btn_search:
                startActivity(new Intent(getActivity(), SearchOrderNumActvity.class));
                break;
            case R.id.btn_confirm:
                orderTypeWindow.dismiss();
                common();
                break;
            case R.id.btn_chongZhi:
                orderTypeWindow.dismiss();
                // Reset clears cb_all as well, so no status is sent, which returns the same orders
                // as choosing cb_all.
                cb_all.setChecked(false);
                cb_daiPay.setChecked(false);
                cb_daifahuo.setChecked(false);
                cb_daishouhuo.setChecked(false);
                cb_daiPingjia.setChecked(false);
                cb_dealSuccess.setChecked(false);
                cb_dealClose.setChecked(false);
                common();
                break;
            case R.id.btn_startTime:
                startDialog.show();
                break;
            case R.id.btn_endTime:
                endDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * The two header boxes show or hide their popups. Checking any status box unchecks the other
     * six. The nested setChecked(false) calls come back here with isChecked false and do nothing,
     * so they do not cascade.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_timeScreen:
                if (isChecked) {
                    timeScreenWindow.showAsDropDown(fengeView);
                } else if (timeScreenWindow.isShowing()) {
                    timeScreenWindow.dismiss();
                }
                break;
            case R.id.cb_orderType:
                if (isChecked) {
                    orderTypeWindow.showAsDropDown(fengeView);

                } else if (orderTypeWindow.isShowing()) {
                    orderTypeWindow.dismiss();
                }
                break;
            case R.id.cb_all:
                if (isChecked) {
                    cb_daiPingjia.setChecked(false);
                    cb_daiPay.setChecked(false);
                    cb_daifahuo.setChecked(false);
                    cb_daishouhuo.setChecked(false);
                    cb_dealSuccess.setChecked(false);
                    cb_dealClose.setChecked(false);
                }
                break;
            case R.id.cb_daiPay:
                if (isChecked) {
                    cb_daiPingjia.setChecked(false);
                    cb_all.setChecked(false);
                    cb_daifahuo.setChecked(false);
                    cb_daishouhuo.setChecked(false);
                    cb_dealSuccess.setChecked(false);
                    cb_dealClose.setChecked(false);
                }
                break;
            case R.id.cb_daifahuo:
                if (isChecked) {
                    cb_all.setChecked(false);
                    cb_daiPay.setChecked(false);
                    cb_daishouhuo.setChecked(false);
                    cb_daiPingjia.setChecked(false);
                    cb_dealSuccess.setChecked(false);
                    cb_dealClose.setChecked(false);
                }
                break;
            case R.id.cb_daishouhuo:
                if (isChecked) {
                    cb_all.setChecked(false);
                    cb_daiPay.setChecked(false);
                    cb_daifahuo.setChecked(false);
                    cb_daiPingjia.setChecked(false);
                    cb_dealSuccess.setChecked(false);
                    cb_dealClose.setChecked(false);
                }
                break;
            case R.id.cb_daiPingjia:
                if (isChecked) {
                    cb_all.setChecked(false);
                    cb_daiPay.setChecked(false);
                    cb_daifahuo.setChecked(false);
                    cb_daishouhuo.setChecked(false);
                    cb_dealSuccess.setChecked(false);
                    cb_dealClose.setChecked(false);
                }
                break;
            case R.id.cb_dealSuccess:
                if (isChecked) {
                    cb_all.setChecked(false);
                    cb_daiPay.setChecked(false);
                    cb_daifahuo.setChecked(false);
                    cb_daishouhuo.setChecked(false);
                    cb_daiPingjia.setChecked(false);
                    cb_dealClose.setChecked(false);
                }
                break;
            case R.id.cb_dealClose:
                if (isChecked) {
                    cb_all.setChecked(false);
                    cb_daiPay.setChecked(false);
                    cb_daifahuo.setChecked(false);
                    cb_daishouhuo.setChecked(false);
                    cb_daiPingjia.setChecked(false);
                    cb_dealSuccess.setChecked(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void OnRightButtomClick(AliOrder order) {
        BaseInfo baseInfo = order.getBaseInfo();
        String status = baseInfo.getStatus();
        if ("waitbuyerpay".equals(status)) {
            ChangePriceActivity.open(getActivity(), baseInfo.getId());
        } else if ("waitsellersend".equals(status)) {
            DeliveryActivity.open(getActivity(), baseInfo.getId());
        } else if ("waitlogisticstakein".equals(status)) {
        } else if ("waitbuyerreceive".equals(status)) {
            NewCheckLogisticsActivity.open(getActivity(), baseInfo.getId(), order);
        } else if ("waitbuyersign".equals(status)) {
        } else if ("signinsuccess".equals(status)) {
            NewCheckLogisticsActivity.open(getActivity(), baseInfo.getId(), order);
        } else if ("confirm_goods".equals(status)) {
            NewCheckLogisticsActivity.open(getActivity(), baseInfo.getId(), order);
        } else if ("success".equals(status)) {
            NewCheckLogisticsActivity.open(getActivity(), baseInfo.getId(), order);
        } else if ("cancel".equals(status)) {
        } else if ("terminated".equals(status)) {
        }
    }

    @Override
    public void OnLeftButtomClick(AliOrder order) {
        BaseInfo baseInfo = order.getBaseInfo();
        String status = baseInfo.getStatus();
        if ("waitbuyerpay".equals(status)) {
            CancelOrderActivity.open(getActivity(), baseInfo.getId());
        } else if ("waitsellersend".equals(status)) {
        } else if ("waitlogisticstakein".equals(status)) {
        } else if ("waitbuyerreceive".equals(status)) {
            // Stored before the popup opens because the popup's confirm sends whatever selectId
            // holds at that moment.
            selectId = baseInfo.getId();
            window.getPopupWindow().setAnimationStyle(R.style.animTranslate);
            window.showAtLocation(main, Gravity.BOTTOM, 0, 0);
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            // Dims the activity window behind the popup; the popup's dismiss listener sets alpha
            // back to 1.0 and clears FLAG_DIM_BEHIND.
            lp.alpha = 0.3f;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(lp);
        } else if ("waitbuyersign".equals(status)) {
        } else if ("signinsuccess".equals(status)) {
        } else if ("confirm_goods".equals(status)) {
        } else if ("success".equals(status)) {
            // Opens BatchRateOrderActivity with the order's id.
            BatchRateOrderActivity.open(getActivity(), baseInfo.getId());
        } else if ("cancel".equals(status)) {
        } else if ("terminated".equals(status)) {
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Registration is paired with onDestroyView, so ChangeEvent reloads only arrive while the
        // list view and adapter exist.
        EventBus.getDefault().register(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Subscribe
    public void onEvent(ChangeEvent event) {
        common();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
