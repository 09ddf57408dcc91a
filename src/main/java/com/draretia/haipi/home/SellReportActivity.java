/*
 * Runs a report screen whose radio group swaps one of three fragments into a shared container and
 * whose screen button opens a date-range filter popup for the visible tab. Tab 1 has its own popup
 * and date dialogs, and tabs 2 and 3 share a second popup, so the index field decides which popup
 * and fragment a click reaches. Each date button opens a month picker, and one shared listener
 * writes the chosen "year-month" back into that button's label. Confirm turns the labels into a
 * map of startDate and endDate, skipping any label still showing its placeholder, and passes it to
 * the fragment. Reset passes an empty map instead.
 */
package com.draretia.haipi.home;

import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.widget.YearMonthDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 移动报表页面
 *
 */
public class SellReportActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private YearMonthDialog startDialog;//开始时间的dialog
    private YearMonthDialog endDialog;//结束时间的dialog
    private TextView btn_startTime,btn_endTime,btn_ysStartTime,btn_ysEndTime;//开始时间和结束时间的选择按钮
    private TextView btn_chongZhi, btn_confirm;//重置按钮和筛选按钮
    /**
     * 时间的各个数值
     */
    private int startYear, startMonth, startDay;
    /**
     * Only year and month are ever overwritten by ymlistener; the day fields are set once in
     * onCreate and never updated after a pick.
     */
    private int endYear, endMonth, endDay;

    /**
     * 应收时间的各个数值
     */
    private int startYearY, startMonthY, startDayY;
    /**
     * The Y-suffixed values back the tab 1 popup, the plain ones back the popup shared by tabs 2
     * and 3.
     */
    private int endYearY, endMonthY, endDayY;

    private Calendar calendar;
    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    private YingShouFragment ysfragment;//应收的fragment
    private GoodsFragment goodsfragment;//商品的fragment
    private TenantFragment tenantFragment;//客户的fragment
    /**
     * popupWindow is shared by tabs 2 and 3, so its labels apply to whichever of those tabs is
     * active when confirm is pressed.
     */
    private PopupWindow popupWindow,ysPopup;//弹出的popwindow 移动报表的，筛选的
    /**
     * Values 1 to 3 match radio buttons rb1 to rb3 and the cases in setFragment; only
     * onCheckedChanged changes it.
     */
    private int index = 1;//当index=1代表移动报表
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_report);
        ViewUtils.inject(this);

        // One Calendar snapshot gives today's date as the starting value of all four dialogs.
        calendar = Calendar.getInstance();

        startYearY =calendar.get(Calendar.YEAR);
        startMonthY = calendar.get(Calendar.MONTH);
        startDayY = calendar.get(Calendar.DAY_OF_MONTH);
        //开始时间的dialog
        startDialogY = new YearMonthDialog(this, ymlistener, startYearY, startMonthY, startDayY);
        endYearY =calendar.get(Calendar.YEAR);
        endMonthY = calendar.get(Calendar.MONTH);
        endDayY = calendar.get(Calendar.DAY_OF_MONTH);
        //结束时间的dialog
        endDialogY = new YearMonthDialog(this, ymlistener, endYearY, endMonthY, endDayY);

        startYear =calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        //开始时间的dialog
        startDialog = new YearMonthDialog(this, ymlistener, startYear, startMonth, startDay);
        endYear =calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH);
        endDay = calendar.get(Calendar.DAY_OF_MONTH);
        //结束时间的dialog
        endDialog = new YearMonthDialog(this, ymlistener, endYear, endMonth, endDay);


        preYingshouTime();
        preScreenWindow();//筛选功能的popwindow
        ysfragment = new YingShouFragment();
        goodsfragment = new GoodsFragment();
        tenantFragment = new TenantFragment();
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.getChildAt(0).performClick();//一进这个页面默认选择第一个fragment
    }

    /**
     * 选择应收时间的popwindow
     */
    private void preYingshouTime() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
        btn_ysStartTime = (TextView) view.findViewById(R.id.btn_startTime);
        btn_ysEndTime = (TextView) view.findViewById(R.id.btn_endTime);
        btn_ysStartTime.setOnClickListener(this);
        btn_ysEndTime.setOnClickListener(this);
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ysfragment != null) {
                    ysPopup.dismiss();
                    String startDate = btn_ysStartTime.getText().toString();
                    String endDate = btn_ysEndTime.getText().toString();
                    Map<String, String> map = new HashMap<>();
                    // The placeholder label doubles as the "no date chosen" marker. If only a
                    // start month was picked, the map holds just startDate, and an untouched popup
                    // sends an empty map.
                    if(!startDate.equals("开始时间")){
                        map.put("startDate", startDate);
                    }
                    if(!endDate.equals("结束时间")){
                        map.put("endDate", endDate);
                    }
                    ysfragment.setRiqi(map);
                }
            }
        });
        //重置功能
        view.findViewById(R.id.btn_chongZhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ysfragment != null) {
                    ysPopup.dismiss();
                    btn_ysStartTime.setText("开始时间");
                    btn_ysEndTime.setText("结束时间");
                    Map<String, String> map = new HashMap<>();
                    // An empty map is what reset sends, the same as confirming with no dates
                    // picked.
                    ysfragment.setRiqi(map);
                }
            }
        });
        // Passing true makes the popup focusable. The background drawable is what lets PopupWindow
        // close on outside touches and the back key.
        ysPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ysPopup.setBackgroundDrawable(new ColorDrawable());

    }


    /**
     * 选择开始和结束的popwindow
     */
    private void preScreenWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_customer_mobile, null);
        btn_chongZhi = (TextView) view.findViewById(R.id.btn_chongZhi);
        btn_confirm = (TextView) view.findViewById(R.id.btn_confirm);
        btn_startTime = (TextView) view.findViewById(R.id.btn_hestartTime);
        btn_endTime = (TextView) view.findViewById(R.id.btn_heendTime);
        btn_startTime.setOnClickListener(this);
        btn_endTime.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_chongZhi.setOnClickListener(this);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * m is the zero-based Calendar month, so it is shifted by one and zero-padded. For example, m
     * = 2 gives "03" and m = 10 gives "11", joined to the year as "year-03" or "year-11"; the day
     * is never part of the result.
     */
    private String getDateStringYm(int y, int m) {
        String month;
        if (m + 1 < 10) {
            month = "0" + (m + 1);
        } else {
            month = "" + (m + 1);
        }
        return y + "-" + month;
    }

    @OnClick({R.id.back, R.id.tv_srceen})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            //筛选
            case R.id.tv_srceen:
                // The current tab picks the popup: tab 1 uses ysPopup, while tabs 2 and 3 share
                // popupWindow. Both drop down below the radio group.
                switch (index) {
                    case 1:
                        if (ysfragment != null) {
                            ysPopup.showAsDropDown(radioGroup);
                        }
                        break;
                    case 2:
                        if (goodsfragment != null) {
                            popupWindow.showAsDropDown(radioGroup);
                        }
                        break;
                    case 3:
                        if (tenantFragment != null) {
                            popupWindow.showAsDropDown(radioGroup);
                        }
                        break;
                }
                break;
            //重置
            case R.id.btn_chongZhi:
                //商品
                if (index == 2) {
                    // Restores the placeholders and sends an empty map so the goods fragment drops
                    // its date filter.
                    if (goodsfragment != null) {
                        btn_startTime.setText("开始时间");
                        btn_endTime.setText("结束时间");
                        Map<String, String> map = new HashMap<>();
                        popupWindow.dismiss();
                        goodsfragment.goodsScreen(map);
                    }
                }
                //客户
                if (index == 3) {
                    if (tenantFragment != null) {
                        btn_startTime.setText("开始时间");
                        btn_endTime.setText("结束时间");
                        Map<String, String> map = new HashMap<>();
                        popupWindow.dismiss();
                        tenantFragment.screen(map);
                    }
                }
                break;
            //筛选确定
            case R.id.btn_confirm:
                //商品
                if (index == 2) {
                    // The goods filter accepts a missing start or end month and just leaves that
                    // key out.
                    if (goodsfragment != null) {
                        Map<String, String> map = new HashMap<>();
                        String startDate = btn_startTime.getText().toString();
                        String endDate = btn_endTime.getText().toString();
                        if (!startDate.equals("开始时间")) {
                            map.put("startDate", startDate);
                        }
                        if (!endDate.equals("结束时间")) {
                            map.put("endDate", endDate);
                        }
                        popupWindow.dismiss();
                        goodsfragment.goodsScreen(map);
                    }
                }
                //客户
                if (index == 3) {
                    // The customer filter needs both months. If either is missing, a toast shows
                    // and the method returns, leaving the popup open and the fragment unchanged.
                    if (tenantFragment != null) {
                        Map<String, String> map = new HashMap<>();
                        String startDate = btn_startTime.getText().toString();
                        String endDate = btn_endTime.getText().toString();
                        StringBuffer sb = new StringBuffer();
                        if(!startDate.equals("开始时间")){
                            map.put("startDate", startDate);
                            sb.append(startDate);
                        }else{
                            CommonUtils.showToast(activity,"请选择开始时间");
                            return;
                        }
                        if(!endDate.equals("结束时间")){
                            map.put("endDate", endDate);
                            sb.append(" 至  "+endDate);
                        }else{
                            CommonUtils.showToast(activity,"请选择结束时间");
                            return;
                        }
                        popupWindow.dismiss();
                        tenantFragment.screen(map);
                    }
                }

                break;
            // The field names and ids are crossed: btn_startTime holds the shared popup's
            // R.id.btn_hestartTime view, while R.id.btn_startTime below belongs to the tab 1 popup
            // layout.
            case R.id.btn_hestartTime:
                startDialog.show();
                break;
            case R.id.btn_heendTime:
                endDialog.show();
                break;
            case R.id.btn_startTime:
                // These dialogs feed the tab 1 popup labels through the Y branches of ymlistener.
                startDialogY.show();
                break;
            case R.id.btn_endTime:
                endDialogY.show();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Every tab change resets all four labels to placeholders, so a range picked on one tab is
        // not carried into another. The stored year and month fields and the dialogs keep their
        // last picked values.
        switch (radioGroup.getCheckedRadioButtonId()) {
            //移动报表
            case R.id.rb1:
                btn_ysStartTime.setText("开始时间");
                btn_ysEndTime.setText("结束时间");
                btn_startTime.setText("开始时间");
                btn_endTime.setText("结束时间");
                index = 1;
                setFragment(1);
                tv_title.setText("移动报表");
                break;
            //商品
            case R.id.rb2:
                btn_ysStartTime.setText("开始时间");
                btn_ysEndTime.setText("结束时间");
                btn_startTime.setText("开始时间");
                btn_endTime.setText("结束时间");
                index = 2;
                setFragment(2);
                tv_title.setText("商品数据");
                break;
            //客户
            case R.id.rb3:
                btn_ysStartTime.setText("开始时间");
                btn_ysEndTime.setText("结束时间");
                btn_startTime.setText("开始时间");
                btn_endTime.setText("结束时间");
                index = 3;
                setFragment(3);
                tv_title.setText("客户数据");
                break;
        }
    }

    /**
     * 设置fragment的显示
     */
    private void setFragment(int index) {

        // Each call replaces the container's content with the same fragment instance created in
        // onCreate. The parameter shadows the index field, and any value outside 1 to 3 commits an
        // empty transaction.
        FragmentManager manager = getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        switch (index) {
            case 1:
                trans.replace(R.id.layout, ysfragment);
                break;
            case 2:
                trans.replace(R.id.layout, goodsfragment);
                break;
            case 3:
                trans.replace(R.id.layout, tenantFragment);
                break;
        }
        trans.commit();
    }

    private YearMonthDialog startDialogY;
    private YearMonthDialog endDialogY;
    /**
     * One listener serves all four dialogs and tells them apart by comparing the picker instance
     * with each dialog's getDatePicker(). The dayOfMonth argument is ignored.
     */
    private DatePickerDialog.OnDateSetListener ymlistener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            // The identity check needs each dialog to hold its own distinct picker. Because the
            // four pickers differ, the order of the else-if chain does not change which branch
            // runs.
            if (datePicker == startDialog.getDatePicker()) {
                startYear = year;
                startMonth = month;
                btn_startTime.setText(getDateStringYm(startYear, startMonth));
            } else if (datePicker == endDialog.getDatePicker()) {
                endYear = year;
                endMonth = month;
                btn_endTime.setText(getDateStringYm(endYear, endMonth));
            }else if (datePicker == startDialogY.getDatePicker()) {
                startYearY = year;
                startMonthY = month;
                btn_ysStartTime.setText(getDateStringYm(startYearY, startMonthY));
            } else if (datePicker == endDialogY.getDatePicker()) {
                endYearY = year;
                endMonthY = month;
                btn_ysEndTime.setText(getDateStringYm(endYearY, endMonthY));
            }
         }
    };
}
