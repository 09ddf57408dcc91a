/*
 * Shows the line items of one order that await shipment or receipt, grouped by product in an
 * expandable checkbox list, and sends the chosen sub-item IDs on to the delivery-method screen.
 * onCreate reads the order ID and calls getData, which posts a signed request. On success,
 * initData filters the items and builds groups and childs keyed by product ID, and only then does
 * init build the adapter and the click listeners. Every group, child or select-all click first
 * updates the choosed flags, then calls calulate, which rebuilds the selection lists and the count
 * label. The next button joins the selected sub-item IDs.
 */
package com.draretia.haipi.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.adapter.ShopcatAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.AliOrder;
import com.draretia.haipi.entity.ProductItem;
import com.draretia.haipi.entity.ProductItemParent;
import com.draretia.haipi.entity.ResponseData;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 同一供应商商品购物车列表--->发货
 */

public class DeliveryActivity extends BaseActivity implements ShopcatAdapter.CheckInterface {

    /**
     * One entry per distinct product ID, in first-seen order; each entry's getId is the key of its
     * children in childs.
     */
    private List<ProductItemParent> groups; // 组元素数据列表
    /**
     * Keyed by product ID; each list holds the kept items with that ID, so groups and childs must
     * always be rebuilt together.
     */
    private Map<String, List<ProductItem>> childs; // 子元素数据列表
    @ViewInject(R.id.listView)
    ExpandableListView listView;
    @ViewInject(R.id.cb_all)
    CheckBox cbAll;
    @ViewInject(R.id.tv_select_count)
    TextView tvSelectCount;

    private ShopcatAdapter adapter;
    private Context mContext;
    @ViewInject(R.id.tv_company_name)
    TextView tvCompanyName;
    //传过来的订单ID
    private String mOrderId;
    //订单详细实体
    private AliOrder mAliOrder;
    //list转Map用来填充商品数据
    private List<ProductItem> productItemList;

    /**
     * mtotalPrice, mTotalCount and mSpeciesCount are reset and recomputed from scratch on every
     * calulate call.
     */
    private double mtotalPrice = 0.00;// 购买的商品总价
    private int mTotalCount = 0;// 购买的商品总数量
    private int mSpeciesCount = 0;// 购买商品种数
    /**
     * Selected items, deduplicated by ProductItem equality and kept in insertion order; its size
     * is shown as the kinds count and gates the next button.
     */
    private HashSet<ProductItem> SpeciesList = new LinkedHashSet<ProductItem>();
    /**
     * Selected items in group-then-child order; this order sets the order of the joined sub-item
     * IDs.
     */
    private List<ProductItem> selectList = new ArrayList<ProductItem>();
    private StringBuffer stringBuffer = new StringBuffer();

    //无数据
    private NoDataView ndv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery);
        ViewUtils.inject(this);
        // The key must match the one written by open, or mOrderId is null.
        mOrderId = getIntent().getStringExtra("ORDER_ID");
        ndv = new NoDataView(findViewById(R.id.nodata));
        getData();
    }

    /**
     * 获取订单详情
     */
    private void getData() {
        Map<String, String> mstr = new HashMap<String, String>();
        mstr.put("version", "1");
        mstr.put("aliOrderId", mOrderId);
        RequestParams params = CommonUtils.getSignRequest(mstr);

        String url = "https://www.shop.example/sale/order/queryAliOrderDetail.sjspx";
        HttpUtils mHttpUtils = XutilsHttpClient.getInstance(this);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        CommonUtils.showToast(activity, checkNetword);

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            // Parsing happens inside the try, so malformed JSON lands in the catch
                            // and shows the no-data view.
                            ResponseData<AliOrder> responseData = ResponseData.fromJson(arg0.result, AliOrder.class);
                            String respCode = responseData.getRespCode();
                            // On "1" with a result, initData must run before init, because init
                            // reads groups, childs and mContext, which initData assigns.
                            if ("1".equals(respCode)) {
                                if (responseData.getDataResult() != null) {
                                    mAliOrder = responseData.getDataResult();
                                    ndv.hide();
                                    initData();
                                    init();
                                }
                            } else if ("-1".equals(respCode)) {
                                // On "-1" the code re-logs in and repeats the whole request only
                                // if the flag is "success"; otherwise the screen stays as it is.
                                DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                                    @Override
                                    public void secretSuccess(String flag) {
                                        if ("success".equals(flag)) {
                                            getData();
                                        }
                                    }
                                });
                            } else if ("-4".equals(respCode)) {
                                CommonUtils.logout(activity);
                            } else {
                                //请求出错，显示错误界面
                                CommonUtils.showToast(activity, responseData.getRespMsg());
                                ndv.showNoData();
                            }
                        } catch (Exception e) {
                            // Any exception thrown here, including one from initData or init, ends
                            // with a toast of its message and the no-data view.
                            CommonUtils.showToast(activity, e.getMessage());
                            ndv.showNoData();
                        }
                    }
                });
    }

    /**
     * 数据初始化，并设置监听
     */
    private void init() {
        // mContext is assigned in initData; without that earlier call the adapter would get null.
        adapter = new ShopcatAdapter(groups, childs, mContext);
        adapter.setCheckInterface(this);// 关键步骤1，设置复选框的接口
        listView.setGroupIndicator(null); // 取消分组指示器，否则分组前面会有一个很丑的箭头
        listView.setAdapter(adapter);// 关键步骤2，设置数据源
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                ProductItemParent group = groups.get(groupPosition);
                // Flips the stored item's flag first, then passes the new state to checkChild so
                // the group and select-all boxes follow it; returning true marks the click as
                // handled.
                ProductItem child = (ProductItem) adapter.getChild(groupPosition, childPosition);
                List<ProductItem> childs = DeliveryActivity.this.childs.get(group.getId());
                boolean choosed = childs.get(childPosition).isChoosed();
                childs.get(childPosition).setChoosed(!choosed);// 状态取反
                checkChild(groupPosition, childPosition, child.isChoosed());
                return true;
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Toggles selection instead of expanding or collapsing; returning true consumes
                // the click, so groups stay expanded after the loop below.
                groups.get(groupPosition).setChoosed(!groups.get(groupPosition).isChoosed());
                checkGroup(groupPosition, groups.get(groupPosition).isChoosed());
                return true;
            }
        });
        // 关键步骤4,初始化时，将ExpandableListView以展开的方式呈现
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }

    }

    /**
     * Starts this screen for one order ID; onCreate reads it back under the same key.
     */
    public static void open(Activity activity, String mOrderId) {
        Intent intent = new Intent(activity, DeliveryActivity.class);
        intent.putExtra("ORDER_ID", mOrderId);
        activity.startActivity(intent);
    }

    private void initData() {
        tvCompanyName.setText(mAliOrder.getBaseInfo().getBuyerContact().getImInPlatform());
        List<ProductItem> productItems = mAliOrder.getProductItems();
        productItemList = new ArrayList<ProductItem>();
        selectList = new ArrayList<ProductItem>();
        for (int i = 0; i < productItems.size(); i++) {
            // Keeps only items whose status is waitsellersend or waitbuyerreceive; e.g. statuses
            // waitsellersend, success, waitbuyerreceive keep the first and third items.
            if (TextUtils.equals("waitsellersend", productItems.get(i).getStatus()) || TextUtils.equals("waitbuyerreceive", productItems.get(i).getStatus())) {
                productItemList.add(productItems.get(i));
            }
        }
        mContext = this;
        groups = new ArrayList<ProductItemParent>();
        childs = new HashMap<String, List<ProductItem>>();
        // Records product IDs that already have a group, so items A, B, A give two groups, A then
        // B.
        Set<String> productIds = new HashSet<String>();
        for (int i = 0; i < productItemList.size(); i++) {
            String productId = productItemList.get(i).getProductID();
            if (!productIds.contains(productId)) {
                productIds.add(productId);
                ProductItemParent productItemParent = new ProductItemParent();
                // The second image URL, or the first when there is only one. With none, this
                // throws, and onSuccess shows the no-data view.
                List<String> urls = productItemList.get(i).getProductImgUrl();
                productItemParent.setImgUrl(urls.get(urls.size() > 1 ? 1 : 0));
                productItemParent.setName(productItemList.get(i).getName());
                productItemParent.setId(productItemList.get(i).getProductID());
                groups.add(productItemParent);
            }
        }
        // Second pass: for items A1, B1, A2 this builds A→[A1, A2] and B→[B1], matching the groups
        // made above.
        for (ProductItem productItem : productItemList) {
            List<ProductItem> itemList = childs.get(productItem.getProductID());
            if (itemList == null) {
                List<ProductItem> curItemList = new ArrayList<ProductItem>();
                curItemList.add(productItem);
                childs.put(productItem.getProductID(), curItemList);
            } else {
                childs.get(productItem.getProductID()).add(productItem);
            }
        }

    }

    @OnClick({R.id.cb_all, R.id.tv_back, R.id.tv_next_delivery})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.cb_all:
                doCheckAll();
                break;
            case R.id.tv_next_delivery:
                // SpeciesList reflects the selection as of the last calulate call, so an empty set
                // means nothing is chosen.
                if (SpeciesList.size() < 1) {
                    CommonUtils.showMyToast(this, "请选择需要发货的商品");
                    break;
                } else {
                    // 每次重新拼接所选子订单ID
                    stringBuffer.setLength(0);
                    // Comma-joins without a trailing separator; IDs x, y, z become "x,y,z".
                    for (int i = 0; i < selectList.size(); i++) {
                        if (i == 0) {
                            stringBuffer.append(selectList.get(i).getSubItemIDString());
                        } else {
                            stringBuffer.append("," + selectList.get(i).getSubItemIDString());
                        }
                    }
                    stringBuffer.toString();
                    DeliveryMethodActivity.open(this, mAliOrder, stringBuffer.toString(), mAliOrder.getNativeLogistics());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
                // When the screen opened with request code 10 returns RESULT_OK (-1) and a "state"
                // extra of "success", this screen closes as well.
                if (resultCode == -1 && data.getExtras().getString("state").equals("success")) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void checkGroup(int groupPosition, boolean isChecked) {
        // Applies the group's new state to every child, then sets select-all to whether every
        // group is now chosen.
        ProductItemParent group = groups.get(groupPosition);
        List<ProductItem> childs = DeliveryActivity.this.childs.get(group.getId());
        for (int i = 0; i < childs.size(); i++) {
            childs.get(i).setChoosed(isChecked);
        }
        if (isCheckAll()) {
            cbAll.setChecked(true);
        } else {
            cbAll.setChecked(false);
        }
        adapter.notifyDataSetChanged();
        calulate();
    }

    @Override
    public void checkChild(int groupPosition, int childPosition, boolean isChecked) {
        // The group is chosen only when every child matches the new state; with three children,
        // unchecking one clears the group, and checking the last unchecked one sets it.
        boolean allChildSameState = true;// 判断改组下面的所有子元素是否是同一种状态
        ProductItemParent group = groups.get(groupPosition);
        List<ProductItem> childs = DeliveryActivity.this.childs.get(group.getId());
        for (int i = 0; i < childs.size(); i++) {// 遍历所有子元素
            if (childs.get(i).isChoosed() != isChecked) {// 只要有一个子元素的状态与
                allChildSameState = false;// 与传过来的状态不同，则改组全选状态为false
                break;
            }
        }
        if (allChildSameState) {
            group.setChoosed(isChecked);// 如果子元素状态相同，那么对应的组元素也设置为这种状态
        } else {
            group.setChoosed(false);
        }

        if (isCheckAll()) {
            cbAll.setChecked(true);// 全选
        } else {
            cbAll.setChecked(false);// 反选
        }
        adapter.notifyDataSetChanged();
        calulate();
    }

    // 判断商品组列表是否全选
    private boolean isCheckAll() {
        for (ProductItemParent group : groups) {
            if (!group.isChoosed()) {
                return false;// 只要有一个组元素为未选中的状态，那么就不是全选状态。
            }
        }
        return true;
    }

    /**
     * 统计操作 1.先清空全局计数器mTotalCount,mtotalPrice,mSpeciesCount=0;<br>
     * 2.遍历所有的组元素，获得组元素的对象。<br>
     * 3.循环该组下所有的子元素。<br>
     * 4.统计所有子元素中状态为选中的个数，赋值给全局计数器mTotalCount，并计算对应的价格 ， 数量。<br>
     * 5.将全局计数器的值显示在界面上。<br>
     */
    private void calulate() {
        // All totals and both lists are cleared first, so each call reflects only the current
        // flags and never adds to a previous count.
        mtotalPrice = 0.00;
        mTotalCount = 0;
        mSpeciesCount = 0;
        SpeciesList.clear();
        selectList.clear();
        for (int i = 0; i < groups.size(); i++) {
            ProductItemParent group = groups.get(i);
            List<ProductItem> childs = DeliveryActivity.this.childs.get(group.getId());
            for (int j = 0; j < childs.size(); j++) {
                ProductItem product = childs.get(j);
                if (product.isChoosed()) {
                    mTotalCount++;
                    // The price adds unit price times quantity: two chosen items at price 5 with
                    // quantity 3 each give 30.
                    mtotalPrice += product.getPrice() * product.getQuantity();
                    SpeciesList.add(product);
                    selectList.add(product);
                }
            }
        }
        // mTotalCount counts chosen items, not their quantities, so two distinct chosen items of
        // quantity 3 show "共2种2件".
        tvSelectCount.setText("共" + SpeciesList.size() + "种" + mTotalCount + "件");
    }

    // 全选和反选
    private void doCheckAll() {
        // The checkbox has already toggled by the time onClick runs, so isChecked is the new state
        // applied to every group and child.
        if ((groups != null) && (groups.size() > 0)) {
            for (int i = 0; i < groups.size(); i++) {
                ProductItemParent group = groups.get(i);
                group.setChoosed(cbAll.isChecked());
                List<ProductItem> childs = DeliveryActivity.this.childs.get(group.getId());
                for (int j = 0; j < childs.size(); j++) {
                    childs.get(j).setChoosed((cbAll.isChecked()));
                }
            }
            adapter.notifyDataSetChanged();
            calulate();
        } else {
            // groups is null until the order loads, so this branch covers a tap before loading or
            // after a failed load.
            CommonUtils.showMyToast(this, "数据出错请重新进入页面");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard is there because the maps are only created once the order has loaded.
        adapter = null;
        if ((childs != null) && (groups != null)) {
            childs.clear();
            groups.clear();
        }
    }
}
