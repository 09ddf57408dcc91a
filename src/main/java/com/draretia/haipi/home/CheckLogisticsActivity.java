/*
 * Shows the tracking page for one order, whose id arrives as the "ORDER_ID" extra set by open().
 * onCreate builds the waybill drop-down popup first, because initView wires its list and the
 * checkbox to it, then sets up the views and posts a signed request for the logistics detail. The
 * checkbox and the popup keep each other in step: checking shows the popup, and closing the popup
 * clears the check. Touches on the bottom bar are read as horizontal swipes or taps, and a tap
 * slides the product list in or out.
 */
package com.draretia.haipi.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.adapter.NewWuliuAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.NoScrollListView;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.LogisticsSteps;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.RolePermissionBean;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.draretia.haipi.widget.HSlidableListView;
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
 * 查物流
 */
public class CheckLogisticsActivity extends BaseActivity implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener, PopupWindow.OnDismissListener {
    @ViewInject(R.id.tv_logistics_name)
    TextView tv_logistics_name;
    @ViewInject(R.id.tv_order_number)
    TextView tv_order_number;
    @ViewInject(R.id.tv_waybill_number)
    TextView tv_waybill_number;
    @ViewInject(R.id.tv_phone)
    TextView tv_phone;
    @ViewInject(R.id.lv_logistics_information)
    NoScrollListView lv_logistics_information;

    @ViewInject(R.id.tv_count)
    TextView tv_count;
    @ViewInject(R.id.lv_product)
    HSlidableListView mLvProduct;


    @ViewInject(R.id.ll_title)
    View ll_title;
    @ViewInject(R.id.ll_bottom)
    View ll_bottom;
    @ViewInject(R.id.scrollview)
    ScrollView scrollview;
    @ViewInject(R.id.img_product)
    ImageView img_product;

    @ViewInject(R.id.tv_introduction)
    TextView tv_introduction;
    @ViewInject(R.id.ll_dots)
    LinearLayout ll_dots;
    @ViewInject(R.id.img_arrows)ImageView img_arrows;
    @ViewInject(R.id.cb_type)CheckBox cb_type;
    @ViewInject(R.id.rl_pack_up)RelativeLayout mRlPackUp;


    /**
     * Adapter over list, which backs the tracking list below the header view added in initView.
     */
    private NewWuliuAdapter adapter;
    private List<LogisticsSteps> list;
    ImageView img_delivery_address;
    TextView tv_delivery_address;
    /**
     * Page-indicator dots built by initDots; index 0 starts in the focused style.
     */
    private ArrayList<ImageView> dotsList;
    /**
     * X positions of the last ACTION_DOWN and ACTION_UP on the bottom bar; their difference
     * decides swipe or tap in onTouch.
     */
    private float mDownX, mUpX;
    private String mOrderId;
    /**
     * Whether the product list is currently shown; it is flipped on each tap that is not a swipe.
     */
    private boolean flag = false;
    /**
     * Slide-in and slide-out animations for the product list, built in initView.
     */
    private TranslateAnimation mShowAction;
    private TranslateAnimation mHiddenAction;

    private List<String> typeList;
    private CommonAdapter<String> typeAdapter;
    private PopupWindow popupWindow;
    private ListView listview;

    /**
     * Must run before initView, which sets the adapter and click listener on listview and shows or
     * dismisses popupWindow through the checkbox.
     */
    private void preStoreWindow() {

        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_shop_window, null);

        listview = (ListView) popupView.findViewById(R.id.listview);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int widthScreen = windowManager.getDefaultDisplay().getWidth();
        // The popup is one fifth of the screen wide, for example 216 px on a 1080 px display; its
        // height follows its content.
        int width = widthScreen / 5;

        // 设置弹出窗体的宽和高

        popupWindow = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // On older Android a popup needs a background before outside touches or the back key will
        // dismiss it, and that dismissal reaches onDismiss through the next line.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_logistics);
        ViewUtils.inject(this);
        mOrderId = getIntent().getStringExtra("ORDER_ID");
        // 初始化弹出窗体
        preStoreWindow();
        initView();
        queryAlilogisticsDetail();
        // Both positions start at 0, so an ACTION_UP with no recorded ACTION_DOWN is measured from
        // x = 0.
        mDownX = 0;
        mUpX = 0;
    }


    /**
     * Starts this screen for an order; the id is read back in onCreate under the same "ORDER_ID"
     * key.
     */
    public static void open(Activity activity, String id) {
        Intent intent = new Intent(activity, CheckLogisticsActivity.class);
        intent.putExtra("ORDER_ID", id);
        activity.startActivity(intent);
    }

    /**
     * 查看物流
     */

    private void queryAlilogisticsDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("orderId", mOrderId);
        // The parameters are signed by CommonUtils.getSignRequest before posting.
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.wholesale.example/sale/logisticsOrder/queryAliLogisticsDetail.sjspx?";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String arg1) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                try {
                    ResponseList<RolePermissionBean> mData = ResponseList.fromJson(info.result, RolePermissionBean.class);
                    String respCode = mData.getRespCode();
                    if ("1".equals(respCode)) {

                    } else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String reason) {
                                if ("success".equals(reason)) {
                                    queryAlilogisticsDetail();
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, mData.getRespMsg());
                    }
                } catch (Exception e) {
                    Log.e("CheckLogisticsActivity", "queryAliLogisticsDetail", e);
                    CommonUtils.showToast(activity, "数据加载失败");
                }

            }

        });

    }

    private void initView() {

        typeList = new ArrayList<>();
        // Fills the drop-down with three entries built from the index, for example i = 0 gives
        // "运单01", and the first of them becomes the checkbox's initial text.
        for (int i = 0; i <3; i++) {
            typeList.add("运单"+i+"1");
        }
        typeAdapter = new CommonAdapter<String>(activity, typeList, R.layout.waybill_item) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.text_item1, item);
            }
        };
        listview.setAdapter(typeAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an entry copies its text to the checkbox and closes the popup; onDismiss
                // then clears the check so the next tap opens it again.
                String storev = typeList.get(position);
                cb_type.setText(storev);
                popupWindow.dismiss();

            }
        });
        cb_type.setOnCheckedChangeListener(this);
        cb_type.setText(typeList.get(0));

        // Starts one full height of the list above its place (y = -1 relative to itself) and moves
        // down to 0 over 500 ms; the hide animation runs the same path the other way.
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0); // 向下移动
        mShowAction.setDuration(500);
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1); // 向上移动
        mHiddenAction.setDuration(500);
        View headView = getLayoutInflater().inflate(R.layout.logistics_information_layout_header_two, null);
        img_delivery_address = (ImageView) headView.findViewById(R.id.img_delivery_address);
        tv_delivery_address = (TextView) headView.findViewById(R.id.tv_delivery_address);

        // The header must be added before setAdapter, so it is done on the line just before the
        // adapter is attached.
        lv_logistics_information.addHeaderView(headView);
        list = new ArrayList<>();
        adapter = new NewWuliuAdapter(this, list);
        lv_logistics_information.setAdapter(adapter);
        ll_title.setFocusable(true);  //这句就是设置默认焦点
        ll_title.setFocusableInTouchMode(true);//相应,触摸模式下获得焦点
        // Every touch on the bottom bar goes to onTouch.
        ll_bottom.setOnTouchListener(this);

        // A horizontal fling on the product list only shows a toast, the same ones the swipes in
        // onTouch show.
        mLvProduct.setOnFlingListener(new HSlidableListView.OnFlingListener() {
            @Override
            public void onRightFling() {
                CommonUtils.showMyToast(CheckLogisticsActivity.this, "上一个");
            }

            @Override
            public void onLeftFling() {
                CommonUtils.showMyToast(CheckLogisticsActivity.this, "下一个");
            }
        });
        initDots();

    }




    @OnClick({R.id.tv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }




    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = x;
            }
            break;

            case MotionEvent.ACTION_UP: {
                mUpX = event.getX();
                Log.i("滑动的距离===========", "" + (mUpX - mDownX));
                if (mUpX - mDownX > 200) {
                    CommonUtils.showMyToast(this, "上一个");
                    return true;
                } else if (mUpX - mDownX < -200) {

                    CommonUtils.showMyToast(this, "下一个");
                    return true;
                } else {
                    flag = !flag;
                    if (flag) {
                        // The visibility change follows the animation start so the list is laid
                        // out while it slides in; on hide it is marked GONE, and its space is
                        // freed at once.
                        mLvProduct.startAnimation(mShowAction);
                        mLvProduct.setVisibility(View.VISIBLE);
                    } else {
                        mLvProduct.startAnimation(mHiddenAction);
                        mLvProduct.setVisibility(View.GONE);
                    }
                }
            }
            break;
        }
        // Other actions such as ACTION_MOVE are taken as well, with no effect.
        return true;
    }


    /**
     * Builds five 10 dp dots with 5 dp on each side, the first in the focused style. The container
     * is emptied first, so calling this again does not stack extra dots.
     */
    private void initDots() {
        int[] rids = new int[]{R.drawable.dots_focuse, R.drawable.dots_normal};
        dotsList = new ArrayList<ImageView>();
        dotsList.clear();
        ll_dots.removeAllViews();
        for (int i = 0; i < 5; i++) {
            ImageView imageView = new ImageView(this);
            Drawable drawable;
            if (i == 0) {
                drawable = getResources().getDrawable(rids[0]);
            } else {
                drawable = getResources().getDrawable(rids[1]);
            }
            imageView.setImageDrawable(drawable);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip2px(this, 10), dip2px(this, 10));
            params.setMargins(dip2px(this, 5), 0, dip2px(this, 5), 0);
            ll_dots.addView(imageView, params);
            dotsList.add(imageView);
        }

    }
    /**
     * Converts dp to whole pixels, rounding to nearest: at density 2.0, 10 dp gives 10 × 2.0 + 0.5
     * = 20.5, cast to 20.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onDismiss() {
        // Runs after the popup closes by outside touch, back key or dismiss(); clearing the check
        // keeps the checkbox in step, and the dismiss() this triggers in onCheckedChanged finds
        // the popup already closed.
        if (!popupWindow.isShowing()){
            cb_type.setChecked(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            popupWindow.showAsDropDown(cb_type);
        } else {
            popupWindow.dismiss();
        }
    }
}
