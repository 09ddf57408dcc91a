/*
 * Lists products page by page for a quick-order screen, filtered by typed search text, a scanned
 * bar code or the isHot flag. The user picks SKU quantities in a full-screen popup, and the picks
 * are added to a cart. getPayList posts the page, page size, query and isHot, then appends the
 * rows to list; every reset path clears list and sets page to 1 before calling it. Tapping a row
 * fills colorlist and popuplist through updateMyData. Quantity edits call common() to total the
 * picks and apply tier prices, and addToCart posts the non-zero SKUs, then reloads the first page
 * and the cart totals from getCartData. On respCode "-1" each request logs in again through
 * DownloadUtils.secretLogin and repeats itself.
 */
package com.draretia.haipi.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.draretia.haipi.R;
import com.draretia.haipi.adapter.NewMyColorAdapter;
import com.draretia.haipi.adapter.NewPopUpAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.Attributes;
import com.draretia.haipi.entity.GoodsRukuModel;
import com.draretia.haipi.entity.NewColorAll;
import com.draretia.haipi.entity.PriceRangesModle;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.SkuInfos;
import com.draretia.haipi.entity.SuccessBean;
import com.draretia.haipi.entity.Total;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.ImageLoaderUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.draretia.haipi.widget.NoDataView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zxing.activity.BarCodeCaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for load-more, pull-to-refresh, popup dismissal, clicks, color
 * tab changes (NewMyColorAdapter reports the picked index) and quantity changes in the popup list.
 */
public class NewPlaceOrderActivity extends BaseActivity implements CanRefreshLayout.OnLoadMoreListener,
        PopupWindow.OnDismissListener, View.OnClickListener, CanRefreshLayout.OnRefreshListener,
        NewMyColorAdapter.CbCheckChangeListener, NewPopUpAdapter.OnChangeListener {
    /**
     * Set to this instance in onCreate, so it holds the most recently created instance; the
     * request callbacks and re-login calls use it as the Context for toasts, logout and new
     * intents.
     */
    public static BaseActivity activity;
    /**
     * A 1-based page number, sent as pageNo. onLoadMore raises it, a failed load past page 1
     * lowers it again, and every reset sets it back to 1.
     */
    private int page = 1;
    /**
     * Sent as pageSize. A reply holding exactly this many rows (20) is read as a sign that another
     * page may exist.
     */
    private int PAGE_COUNT = 20;
    @ViewInject(R.id.et_searchGoods)
    private EditText et_searchGoods;
    @ViewInject(R.id.top_line)
    private View mTopLine;
    @ViewInject(R.id.refresh)
    private CanRefreshLayout refresh;
    @ViewInject(R.id.can_content_view)
    private ListView listview;
    private NoDataView ndv;
    private CommonAdapter<GoodsRukuModel> adapter;
    private PopupWindow popup;
    @ViewInject(R.id.can_refresh_header)
    private ClassicRefreshView refreshHeader;
    @ViewInject(R.id.can_refresh_footer)
    private ClassicRefreshView refreshFooter;
    /**
     * Backs the product list adapter and grows one page at a time, so it must be cleared before
     * any page-1 request or rows would repeat.
     */
    private List<GoodsRukuModel> list;
    private ImageView iv_good;
    private GridView gridview;
    @ViewInject(R.id.tv_stockCount)
    private TextView tv_stockCount;
    private NewMyColorAdapter colorAdapter;
    @ViewInject(R.id.iv_stockCount)
    private ImageView iv_stockCount;
    private int nahuoPrice = 1;
    @ViewInject(R.id.tv_nahuoPrice)
    private TextView tv_nahuoPrice;
    @ViewInject(R.id.iv_nahuoPrice)
    private ImageView iv_nahuoPrice;
    private int stockCount = 1;
    /**
     * Holds one group per distinct first attribute of the open product, each with its SKUs.
     * updateMyData only appends to it, so callers clear it in place first; it is never reassigned,
     * because colorAdapter holds this same instance.
     */
    private List<NewColorAll> colorlist = new ArrayList<>();
    /**
     * Holds the SKUs shown in popupLv, either one color group or every SKU of the product. Entries
     * are the same SkuInfos objects as in the colorlist groups, so a quantity set through one list
     * shows in the other.
     */
    private List<SkuInfos> popuplist = new ArrayList<>();
    @ViewInject(R.id.btn_shippinglist)
    private TextView btn_shippinglist;
    private View fenge1;
    private TextView tv_huoHao;
    private TextView tv_goodName;
    private TextView tv_yanse;
    private TextView tv_colorOrSize;
    private BitmapUtils bitmapUtils;
    private int productType = 1;
    @ViewInject(R.id.threeLayout)
    private LinearLayout layout;
    /**
     * The query behind the current listing; onLoadMore reuses it so later pages match page 1. An
     * empty value sends no query parameter.
     */
    private String mQuery = "";
    private ListView popupLv;
    private NewPopUpAdapter myAdapter;
    private String subject;
    private TextView btn_confirm;
    private String keyword;
    @ViewInject(R.id.grey_layout)
    private View grey_layout;
    private EditText et_allCount, et_allPrice;
    private TextView tv_typeAndCount, tv_totalMoney;
    /**
     * The product whose popup is open, and its subject; both go into the addToCart payload.
     */
    private String curProductId;
    /**
     * Either "N" or "Y". It is sent with every list request and also decides, per row, whether the
     * row button adds or removes hot status.
     */
    private String isHot = "N";
    @ViewInject(R.id.tv_1688product)
    private TextView tv_1688product;
    @ViewInject(R.id.tv_all)
    private TextView tv_all;
    /**
     * Price tiers of the product opened by a tap on a row's content view; common() reads them to
     * pick a tier price.
     */
    private List<PriceRangesModle> priceRanges = new ArrayList<>();
    private int count;
    @ViewInject(R.id.tv_choseCount)
    private TextView tv_choseCount;
    @ViewInject(R.id.tv_totalAmount)
    private TextView tv_totalAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order);
        ViewUtils.inject(this);
        activity = this;
        ndv = new NoDataView(findViewById(R.id.nodata));
        refresh.setRefreshEnabled(true);
        // Load-more stays off until a reply shows a full page.
        refresh.setLoadMoreEnabled(false);
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);
        refreshHeader.setPullStr("下拉刷新");
        refreshHeader.setRefreshingStr("正在刷新");
        refreshHeader.setReleaseStr("释放刷新");
        refreshFooter.setPullStr("上拉加载");
        refreshFooter.setRefreshingStr("正在加载");
        refreshFooter.setReleaseStr("释放加载");
        detailPopup();
        initView();
        getCartData();
        // Only IME_ACTION_SEARCH is consumed (returns true); other actions return false so the
        // default handling runs. The text, even if empty, replaces the query and reloads from page
        // 1.
        et_searchGoods.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean right = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        right = true;
                        keyword = et_searchGoods.getText().toString();
                        getPayListSearch(keyword);
                        break;
                }
                return right;
            }
        });
        // The first load sends no query, and isHot is still "N".
        getPayList(mQuery);
    }

    /**
     * Only replaces what getIntent returns; no reload happens here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Resets paging and stores the keyword as mQuery so onLoadMore keeps the same filter. Clearing
     * list and notifying first removes the old rows while the request runs.
     */
    private void getPayListSearch(String keyword) {
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        mQuery = keyword;
        getPayList(mQuery);
    }

    /**
     * Works like onRefresh but also reloads the cart totals; the keyword field is left as it was.
     */
    private void commonUpdate() {
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        mQuery = "";
        getPayList("");
        getCartData();
    }

    /**
     * page is raised before the request. If the request fails, getPayList lowers it again, so the
     * next load-more asks for the same page.
     */
    @Override
    public void onLoadMore() {
        page++;
        getPayList(mQuery);
    }

    /**
     * Drops the search text and query but keeps isHot, so the chosen tab survives a
     * pull-to-refresh. Cart totals are not reloaded here.
     */
    @Override
    public void onRefresh() {
        keyword = "";
        mQuery = "";
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        getPayList("");
    }

    /**
     * Builds the detail popup once; its views and adapters are reused for every product opened
     * later.
     */
    private void detailPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_place_order, null);
        view.findViewById(R.id.btn_guanbi).setOnClickListener(this);
        tv_goodName = (TextView) view.findViewById(R.id.tv_goodName);
        tv_huoHao = (TextView) view.findViewById(R.id.tv_huoHao);
        iv_good = (ImageView) view.findViewById(R.id.iv_good);
        tv_yanse = (TextView) view.findViewById(R.id.tv_yanse);
        tv_colorOrSize = (TextView) view.findViewById(R.id.tv_colorOrSize);
        tv_typeAndCount = (TextView) view.findViewById(R.id.tv_typeAndCount);
        tv_totalMoney = (TextView) view.findViewById(R.id.tv_totalMoney);
        et_allCount = (EditText) view.findViewById(R.id.et_allCount);
        et_allPrice = (EditText) view.findViewById(R.id.et_allPrice);
        view.findViewById(R.id.btn_batchModify).setOnClickListener(this);
        btn_confirm = (TextView) view.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
        fenge1 = view.findViewById(R.id.fenge1);
        view.findViewById(R.id.btn_guanbi).setOnClickListener(this);
        gridview = (GridView) view.findViewById(R.id.gridview);
        // Both popup adapters wrap the colorlist and popuplist instances, so all later changes go
        // through clear/addAll on these same lists.
        colorAdapter = new NewMyColorAdapter(this, colorlist);
        gridview.setAdapter(colorAdapter);
        colorAdapter.setCbCheckChangeListener(this);
        popupLv = (ListView) view.findViewById(R.id.popupLv);
        myAdapter = new NewPopUpAdapter(popuplist, NewPlaceOrderActivity.this);
        myAdapter.setOnChangeListener(this);
        popupLv.setAdapter(myAdapter);
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.index_zhanweitu);
        // The last argument makes the popup focusable, so it takes key input for its EditTexts;
        // closing it for any reason calls onDismiss.
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOnDismissListener(this);
    }

    private void initView() {
        list = new ArrayList<>();
        // Binds one product row; it runs again on every notifyDataSetChanged, so the button label
        // and action follow the current isHot.
        adapter = new CommonAdapter<GoodsRukuModel>(this, list, R.layout.item_xiadan_layout) {
            @Override
            public void convert(ViewHolder helper, final GoodsRukuModel item) {
                helper.setImageByUrl(R.id.iv_good, item.getImageUrl());
                helper.setText(R.id.tv_goodName, item.getSubject());
                helper.setText(R.id.tv_stock, "库存：" + item.getAmountOnSale());
                helper.setText(R.id.tv_price, "价格：" + item.getPrice());
                helper.setText(R.id.tv_huohao, "货号：" + item.getCargoNumber());
                TextView tv_alreayStock = (TextView) helper.getView(R.id.tv_alreayStock);
                // A quantity of 0 hides the chosen-count label; any other value shows it.
                if (item.getQuantity() == 0) {
                    tv_alreayStock.setVisibility(View.GONE);
                } else {
                    tv_alreayStock.setVisibility(View.VISIBLE);
                    tv_alreayStock.setText("已选" + item.getQuantity() + "件");
                }
                TextView tv_goodsStatus = (TextView) helper.getView(R.id.tv_goodsStatus);
                // Only status "published" is shown as on sale; any other value, null included, is
                // shown as not listed.
                if ("published".equals(item.getStatus())) {
                    tv_goodsStatus.setText("商品状态：销售中");
                } else {
                    tv_goodsStatus.setText("商品状态：未上架");
                }
                LinearLayout ll_star = (LinearLayout) helper.getView(R.id.ll_star);
                // Child i gets the drawable level (qualityLevel - i) * 10. For example, with
                // qualityLevel 3 the first four children get levels 30, 20, 10 and 0, and any
                // later child gets a negative level.
                for (int i = 0; i < ll_star.getChildCount(); i++) {
                    ll_star.getChildAt(i).getBackground().setLevel((item.getQualityLevel() - i) * 10);
                }
                RelativeLayout content = (RelativeLayout) helper.getView(R.id.content);
                content.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Both lists are cleared in place before updateMyData, because it only
                        // adds to colorlist; without this, groups from the previously opened
                        // product would remain.
                        colorlist.clear();
                        colorAdapter.notifyDataSetChanged();
                        popuplist.clear();
                        myAdapter.notifyDataSetChanged();
                        curProductId = item.getProductId();
                        subject = item.getSubject();
                        // The popup drops below mTopLine and grey_layout dims the screen behind
                        // it; onDismiss hides grey_layout again.
                        popup.showAsDropDown(mTopLine, 0, 0);
                        grey_layout.setVisibility(View.VISIBLE);
                        tv_huoHao.setText("货号：" + item.getCargoNumber());
                        tv_goodName.setText("产品名：" + item.getSubject());
                        ImageLoaderUtils.displayFromHttp(item.getImageUrl(), iv_good);
                        if (priceRanges == null) {
                            priceRanges = new ArrayList<>();
                        }
                        if (priceRanges != null && priceRanges.size() > 0) {
                            priceRanges = new ArrayList<>();
                        }
                        priceRanges = item.getPriceRanges();
                        // Without SKUs there are no attributes, so the label falls back to "常规规格".
                        SkuInfos skuInfos = item.getSkuInfos().isEmpty() ? null : item.getSkuInfos().get(0);
                        List<Attributes> attributes = skuInfos == null ? null : skuInfos.getAttributes();
                        if (attributes != null && attributes.size() > 0) {
                            // The label uses the second attribute's name when there is one with
                            // non-empty text, otherwise the first's. For example, attributes
                            // [color, size] show the size attribute's name.
                            if (attributes.size() > 1 && !TextUtils.isEmpty(skuInfos.getAttributes().get(1).getAttributeName())) {
                                tv_colorOrSize.setText(skuInfos.getAttributes().get(1).getAttributeName());
                            } else {
                                tv_colorOrSize.setText(skuInfos.getAttributes().get(0).getAttributeName());
                            }
                        } else {
                            tv_colorOrSize.setText("常规规格");
                        }
                        updateMyData(item);
                    }
                });
                Button btnDelete = (Button) helper.getView(R.id.btnDelete);
                // In the hot listing the button sends type 2 (remove); otherwise it sends type 1
                // (add).
                if (TextUtils.equals(isHot, "Y")) {
                    btnDelete.setText("移除热销");
                    btnDelete.setBackgroundColor(Color.parseColor("#FF0000"));
                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToHot(item.getProductId(), 2);
                        }
                    });
                } else {
                    btnDelete.setText("加入热销");
                    btnDelete.setBackgroundColor(Color.parseColor("#46A2E0"));
                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToHot(item.getProductId(), 1);
                        }
                    });
                }
            }
        };
        listview.setAdapter(adapter);
        // Taps that reach the whole row take this path. It resets and fills the popup like the
        // content click, but leaves priceRanges and tv_colorOrSize as they were.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                colorlist.clear();
                colorAdapter.notifyDataSetChanged();
                popuplist.clear();
                myAdapter.notifyDataSetChanged();
                curProductId = list.get(position).getProductId();
                subject = list.get(position).getSubject();
                popup.showAsDropDown(mTopLine, 0, 0);
                grey_layout.setVisibility(View.VISIBLE);
                tv_huoHao.setText("货号：" + list.get(position).getCargoNumber());
                tv_goodName.setText("产品名：" + list.get(position).getSubject());
                ImageLoaderUtils.displayFromHttp(list.get(position).getImageUrl(), iv_good);
                updateMyData(list.get(position));
            }
        });
    }

    /**
     * Posts one page of products. The request params come from CommonUtils.getSignRequest over
     * version, paging, the optional query and isHot.
     */
    private void getPayList(final String query) {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("pageNo", page + "");
        map.put("pageSize", PAGE_COUNT + "");
        if (!TextUtils.isEmpty(query)) {
            map.put("query", query);
        }
        map.put("isHot", isHot);
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.wholesale-shop.example/sale/fastOrder/productList";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showToast(activity, checkNetword);
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                if (page == 1) {
                    ndv.showNoData();
                } else {
                    page--;
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    refresh.loadMoreComplete();
                    refresh.refreshComplete();
                    ResponseList<GoodsRukuModel> data = ResponseList.fromJson(arg0.result, GoodsRukuModel.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        List<GoodsRukuModel> local = data.getDataResult();
                        // Appends to the current rows; page-1 callers have already cleared list.
                        list.addAll(local);
                        if (list.size() > 0) {
                            adapter.notifyDataSetChanged();
                            ndv.hide();
                            // Load-more is on only after a full page. For example, with 40
                            // matches, pages 1 and 2 bring 20 rows each and turn it on; page 3
                            // brings 0 and turns it off.
                            if (local.size() == PAGE_COUNT) {
                                refresh.setLoadMoreEnabled(true);
                            } else {
                                refresh.setLoadMoreEnabled(false);
                            }
                        } else if (list.size() == 0) {
                            if (page == 1) {
                                ndv.showNoData();
                            } else {
                                refresh.setLoadMoreEnabled(false);
                            }
                        }
                    } else if ("-1".equals(respCode)) {
                        // After a fresh login the same query is requested again at the current
                        // page.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String result) {
                                if ("success".equals(result)) {
                                    getPayList(query);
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
                    ndv.showNoData();
                }
            }
        });
    }

    /**
     * The popup's close, batch-modify and confirm buttons reach this method through the listeners
     * set in detailPopup.
     */
    @Override
    @OnClick({2131689624, 2131690018, 2131689847, 2131689852, 2131689855, 2131690013, 2131690015})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Sets the same quantity on every SKU in the visible group. parseInt throws for any
            // text that is not a plain int.
            case R.id.btn_batchModify:
                String countText = et_allCount.getText().toString();
                if (TextUtils.isEmpty(countText)) {
                    CommonUtils.showToast(this, "请输入数量");
                    break;
                }
                boolean flag = false;
                int count = Integer.parseInt(countText);
                // Every SKU is checked before any is changed, so either all get the quantity or
                // none do. For example, stocks of 5 and 12 with a count of 8 are rejected because
                // 5 < 8.
                for (int i = 0; i < popuplist.size(); i++) {
                    SkuInfos item = popuplist.get(i);
                    if (item.getAmountOnSale() < count) {
                        flag = true;
                    }
                }
                if (flag) {
                    CommonUtils.showToast(this, "商品库存数量少于下单库存");
                    break;
                }
                // Only popuplist, the group currently shown, is changed; SKUs in other color
                // groups keep their quantities.
                for (int i = 0; i < popuplist.size(); i++) {
                    SkuInfos item = popuplist.get(i);
                    item.setQuantity(count);
                }
                myAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_confirm:
                if (et_allCount.hasFocus()) {
                    et_allCount.clearFocus();
                }
                // Disabled to block a second submit. addToCart enables it again on an empty
                // selection, a failure, an error reply, a parse error and success.
                btn_confirm.setEnabled(false);
                addToCart();
                break;
            case R.id.tv_saoyisao:
                Intent captureIntent = new Intent(activity, BarCodeCaptureActivity.class);
                startActivityForResult(captureIntent, 0);
                break;
            // Tapping the stock count reloads page 1 without a query and also refreshes the cart
            // totals.
            case R.id.tv_stockCount:
                commonUpdate();
                break;
            // isHot is set before onRefresh so the new request already carries the tab's value.
            case R.id.rl_all:
                tv_1688product.setTextColor(Color.parseColor("#949494"));
                tv_all.setTextColor(Color.parseColor("#46A2E0"));
                isHot = "N";
                onRefresh();
                break;
            case R.id.rl_1688product:
                tv_1688product.setTextColor(Color.parseColor("#46A2E0"));
                tv_all.setTextColor(Color.parseColor("#949494"));
                isHot = "Y";
                onRefresh();
                break;
            // The current screen is finished before the shipping list starts.
            case R.id.btn_shippinglist:
                finish();
                startActivity(new Intent(activity, NewShippingListActivity.class));
                break;
            case R.id.btn_guanbi:
                popup.dismiss();
                break;
        }
    }

    /**
     * hotType 1 posts to the add endpoint and 2 to the cancel endpoint, sending only version and
     * productId.
     */
    private void ToHot(final String productId, final int hotType) {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("productId", productId);
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = null;
        if (hotType == 1) {//加入热销
            url = "https://www.wholesale-shop.example/sale/fastOrder/addHot";
        } else if (hotType == 2) {//移除热销
            url = "https://www.wholesale-shop.example/sale/fastOrder/cancelHot";
        }
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    ResponseData<SuccessBean> data = ResponseData.fromJson(arg0.result, SuccessBean.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        // On success the list reloads under the current isHot, so in the hot tab a
                        // removed product drops out of the list.
                        ndv.reSet();
                        onRefresh();
                        if (hotType == 1) {
                            CommonUtils.showMyToast(activity, "已加入到热销");
                        } else if (hotType == 2) {
                            CommonUtils.showMyToast(activity, "已从热销移除");
                        }
                    } else if ("-1".equals(respCode)) {
                        // After a fresh login the same call is repeated with the same product and
                        // type.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String result) {
                                if ("success".equals(result)) {
                                    ToHot(productId, hotType);
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else if ("0".equals(respCode)) {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * The mode follows tv_yanse's visibility, which updateMyData set. When it is visible, every
     * color group is scanned, not just the one on screen, so quantities set under other colors are
     * sent too. When it is hidden, popuplist already holds all the SKUs.
     */
    private void addToCart() {
        JSONArray array = new JSONArray();
        int sum = 0;
        if (tv_yanse.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < colorlist.size(); i++) {
                // This local list is the group's SKUs and hides the list field inside the loop.
                List<SkuInfos> list = colorlist.get(i).getList();
                for (int j = 0; j < list.size(); j++) {
                    SkuInfos d = list.get(j);
                    // Only SKUs with a non-zero quantity are sent, and sum counts pieces across
                    // them.
                    if (d.getQuantity() != 0) {
                        sum += d.getQuantity();
                        JSONObject jb = new JSONObject();
                        try {
                            jb.put("skuId", d.getSkuId());
                            // consignPrice carries whatever common() last wrote, so a chosen tier
                            // price reaches the server.
                            jb.put("consignPrice", d.getConsignPrice());
                            jb.put("specId", d.getSpecId());
                            jb.put("quantity", d.getQuantity());
                            JSONArray attributesArr = new JSONArray();
                            for (int k = 0; k < d.getAttributes().size(); k++) {
                                Attributes att = d.getAttributes().get(k);
                                JSONObject attributes = new JSONObject();
                                attributes.put("attributeID", att.getAttributeID());
                                attributes.put("attributeName", att.getAttributeName());
                                attributes.put("attributeValue", att.getAttributeValue());
                                attributesArr.put(attributes);
                            }
                            jb.put("attributes", attributesArr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array.put(jb);
                    }
                }
            }
        } else {
            for (int i = 0; i < popuplist.size(); i++) {
                SkuInfos d = popuplist.get(i);
                if (d.getQuantity() != 0) {
                    sum += d.getQuantity();
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("skuId", d.getSkuId());
                        jb.put("consignPrice", d.getConsignPrice());
                        jb.put("specId", d.getSpecId());
                        jb.put("quantity", d.getQuantity());
                        JSONArray attributesArr = new JSONArray();
                        for (int k = 0; k < d.getAttributes().size(); k++) {
                            Attributes att = d.getAttributes().get(k);
                            JSONObject attributes = new JSONObject();
                            attributes.put("attributeID", att.getAttributeID());
                            attributes.put("attributeName", att.getAttributeName());
                            attributes.put("attributeValue", att.getAttributeValue());
                            attributesArr.put(attributes);
                        }
                        jb.put("attributes", attributesArr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(jb);
                }
            }
        }
        // With nothing picked no request is made, and the button is enabled again at once.
        if (sum == 0) {
            btn_confirm.setEnabled(true);
            CommonUtils.showMyToast(this, "请选择需要入库的商品");
            return;
        } else {
            // The body is {productId, subject, skuInfos: [...]}, sent as the jsonStr parameter
            // next to the signed params.
            JSONObject jb = new JSONObject();
            try {
                jb.put("productId", curProductId);
                jb.put("subject", subject);
                jb.put("skuInfos", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Map<String, String> map = new HashMap<>();
            map.put("version", "1");
            RequestParams params = CommonUtils.getSignRequest(map);
            params.addBodyParameter("jsonStr", jb.toString());
            String url = "https://www.wholesale-shop.example/sale/fastOrder/add";
            HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    CommonUtils.showToast(activity, checkNetword);
                    btn_confirm.setEnabled(true);
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    try {
                        // This reply is read as raw JSON for respCode and respMsg, unlike the
                        // other requests.
                        JSONObject jb = new JSONObject(arg0.result);
                        String respCode = jb.getString("respCode");
                        if ("1".equals(respCode)) {
                            // Success performs the same reset as commonUpdate and then closes the
                            // popup; onDismiss clears the batch fields.
                            page = 1;
                            list.clear();
                            adapter.notifyDataSetChanged();
                            mQuery = "";
                            getPayList("");
                            getCartData();
                            btn_confirm.setEnabled(true);
                            if (popup.isShowing()) {
                                popup.dismiss();
                            }
                        } else if ("-1".equals(respCode)) {
                            // A fresh login reruns addToCart, which rebuilds the payload from the
                            // current quantities.
                            DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                                @Override
                                public void secretSuccess(String result) {
                                    if ("success".equals(result)) {
                                        addToCart();
                                    } else {
                                        btn_confirm.setEnabled(true);
                                    }
                                }
                            });
                        } else if ("-4".equals(respCode)) {
                            CommonUtils.logout(activity);
                        } else {
                            CommonUtils.showMyToast(activity, jb.getString("respMsg"));
                            btn_confirm.setEnabled(true);
                        }
                    } catch (Exception e) {
                        ndv.hide();
                        btn_confirm.setEnabled(true);
                    }
                }
            });
        }

    }

    /**
     * Groups a product's SKUs by their first attribute. The first pass copies attribute 0 into the
     * color fields and attribute 1 into the size fields of each SkuInfos, and collects distinct
     * color groups. The second pass fills each group with its matching SKUs, and the last step
     * picks the popup layout from the first SKU. With no SKUs it returns at once, leaving the
     * lists the caller cleared empty.
     */
    private void updateMyData(GoodsRukuModel model) {
        List<SkuInfos> skuInfosList = model.getSkuInfos();
        if (skuInfosList.size() == 0) {
            return;
        }
        for (int i = 0; i < skuInfosList.size(); i++) {
            SkuInfos gd = skuInfosList.get(i);
            List<Attributes> attrList = gd.getAttributes();
            for (int j = 0; j < attrList.size(); j++) {//正常只有0和1下标存在 ，第一个存在颜色和 规格，第二个存在尺 寸范围
                Attributes attr = attrList.get(j);
                if (j == 0) {
                    gd.setColor(attr.getAttributeValue());
                    gd.setColorName(attr.getAttributeName());
                    gd.setColorAliAttrId(attr.getAttributeID());
                    // A new group object is built for every SKU, so duplicates are filtered out
                    // only through NewColorAll's equals.
                    NewColorAll colorAll = new NewColorAll();
                    colorAll.setAliAttrId(attr.getAttributeID());
                    colorAll.setColor(attr.getAttributeValue());
                    colorAll.setAttrName(attr.getAttributeName());
                    List<SkuInfos> glist = new ArrayList<>();
                    colorAll.setList(glist);
                    if (!colorlist.contains(colorAll)) {
                        colorlist.add(colorAll);
                    }
                } else if (j == 1) {
                    gd.setSize(attr.getAttributeValue());
                    gd.setSizeName(attr.getAttributeName());
                    gd.setSizeAliAttrId(attr.getAttributeID());
                }
            }
            // The first group is always marked as checked, matching the two-attribute layout,
            // which shows colorlist.get(0) first.
            if (!colorlist.isEmpty()) {
                colorlist.get(0).setCheck(true);
            }
        }
        for (int j = 0; j < colorlist.size(); j++) {
            NewColorAll colorAll = colorlist.get(j);
            List<SkuInfos> childlist = colorAll.getList();
            for (int i = 0; i < skuInfosList.size(); i++) {
                SkuInfos gd = skuInfosList.get(i);
                // A SKU joins a group only when both the attribute id and the value match. For
                // example, two SKUs with the same color id and value but different sizes land in
                // one group.
                if (colorAll.getAliAttrId().equals(gd.getColorAliAttrId()) && colorAll.getColor().equals(gd.getColor())) {
                    if (!childlist.contains(gd)) {
                        childlist.add(gd);
                    }
                }
            }
        }
        // Always true here, because of the early return above.
        if (skuInfosList.size() > 0) {
            SkuInfos gd = skuInfosList.get(0);
            String color = gd.getColorName();
            String size = gd.getSizeName();
            // SKUs with both a color name and a size name show the color grid, with popuplist
            // holding the first group. A color name alone hides the grid and lists every SKU.
            // Anything else also lists every SKU and sets the label to 常规规格.
            if (!TextUtils.isEmpty(color) && !TextUtils.isEmpty(size)) {//同时存在颜色和尺寸
                gridview.setVisibility(View.VISIBLE);
                tv_yanse.setText(color);
                fenge1.setVisibility(View.VISIBLE);
                tv_yanse.setVisibility(View.VISIBLE);
                colorAdapter.notifyDataSetChanged();
                popuplist.clear();
                popuplist.addAll(colorlist.get(0).getList());
                myAdapter.notifyDataSetChanged();
            } else if (!TextUtils.isEmpty(color) && TextUtils.isEmpty(size)) {//只存在颜色
                if ("常规规格".equals(color)) {
                    tv_colorOrSize.setText("常规规格");
                }
                gridview.setVisibility(View.GONE);
                fenge1.setVisibility(View.GONE);
                tv_yanse.setVisibility(View.GONE);
                popuplist.clear();
                popuplist.addAll(skuInfosList);
                myAdapter.notifyDataSetChanged();
            } else {//只存在尺寸
                gridview.setVisibility(View.GONE);
                fenge1.setVisibility(View.GONE);
                tv_yanse.setVisibility(View.GONE);
                popuplist.clear();
                popuplist.addAll(skuInfosList);
                myAdapter.notifyDataSetChanged();
                tv_colorOrSize.setText("常规规格");
            }
        }
    }

    /**
     * index is a position in colorlist. Swapping popuplist to that group leaves quantities typed
     * under other colors on their SkuInfos, where common() and addToCart still count them.
     */
    @Override
    public void onCbCheckChangeListener(int index) {
        popuplist.clear();
        popuplist.addAll(colorlist.get(index).getList());
        myAdapter.notifyDataSetChanged();
    }

    /**
     * The popup has already closed when this runs, so the else branch is the one taken. Quantities
     * stay on the product's SkuInfos, which are the objects in list, until the list reloads.
     */
    @Override
    public void onDismiss() {
        if (popup.isShowing()) {
            grey_layout.setVisibility(View.VISIBLE);
        } else {
            grey_layout.setVisibility(View.GONE);
            et_allCount.setText("");
            tv_typeAndCount.setText("");
            count = 0;
        }
    }

    /**
     * Totals the picked pieces (sum), the SKUs with a non-zero quantity (kuan) and the amount. For
     * example, 3 pieces at 10.0 and 2 at 12.5 give "2款5件" and an amount of 55.0 before
     * formatAmount.
     */
    private void common() {
        int sum = 0;
        int kuan = 0;
        double money = 0;
        if (tv_yanse.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < colorlist.size(); i++) {
                List<SkuInfos> list = colorlist.get(i).getList();
                for (int j = 0; j < list.size(); j++) {
                    SkuInfos d = list.get(j);
                    if (d.getQuantity() != 0) {
                        sum += d.getQuantity();
                        kuan += 1;
                        // In color mode every group is summed, using CommonUtils.mul and add; the
                        // other branch uses plain double arithmetic over popuplist.
                        double pri = CommonUtils.mul(d.getQuantity(), d.getConsignPrice());
                        money = CommonUtils.add(money, pri);
                    }
                }
            }
            tv_typeAndCount.setText(kuan + "款" + sum + "件");
            tv_totalMoney.setText("¥" + CommonUtils.formatAmount(money));
        } else {
            for (int i = 0; i < popuplist.size(); i++) {
                SkuInfos d = popuplist.get(i);
                if (d.getQuantity() != 0) {
                    sum += d.getQuantity();
                    kuan += 1;
                    double pri = d.getConsignPrice() * d.getQuantity();
                    money += pri;
                }
            }
            tv_typeAndCount.setText(kuan + "款" + sum + "件");
            tv_totalMoney.setText("¥" + CommonUtils.formatAmount(money));
        }
        // With one tier or none, the per-SKU prices are used as they are.
        if (priceRanges != null && priceRanges.size() > 1) {
            boolean flag = false;
            for (int i = 0; i < priceRanges.size(); i++) {
                // Tiers are walked from the last to the first, and the first one whose
                // startQuantity is at most sum and whose price is above 0 wins. Example: tiers
                // starting at 1 (10.0), 10 (9.0) and 50 (8.0) with sum 12 skip 50 and pick 9.0.
                // The winning price is written to every SKU of the item, and the shown total is
                // recomputed at that price.
                PriceRangesModle priceRangesModle = priceRanges.get(priceRanges.size() - i - 1);
                if (!flag) {
                    if (sum >= priceRangesModle.getStartQuantity() && priceRangesModle.getPrice() > 0) {
                        flag = true;
                        for (int j = 0; j < popuplist.size(); j++) {
                            SkuInfos model = popuplist.get(j);
                            model.setConsignPrice(priceRangesModle.getPrice());
                        }
                        for (int c = 0; c < colorlist.size(); c++) {
                            List<SkuInfos> group = colorlist.get(c).getList();
                            for (int j = 0; j < group.size(); j++) {
                                group.get(j).setConsignPrice(priceRangesModle.getPrice());
                            }
                        }
                        tv_totalMoney.setText("¥" + CommonUtils.formatAmount(CommonUtils.mul(sum, priceRangesModle.getPrice())));
                    }
                }
            }
        }
    }

    /**
     * Request code 0 is the bar-code scanner started from tv_saoyisao, and its code arrives in the
     * "result" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {//判断从哪个Activity返回
            case 0:
                if (resultCode == RESULT_OK) {  //resultCode为回传的标记
                    String barCode = data.getExtras().getString("result");
                    if (!TextUtils.isEmpty(barCode)) {
                        // Only colorlist is cleared here; the code itself becomes the list query.
                        colorlist.clear();
                        colorAdapter.notifyDataSetChanged();
                        getSaomaData(barCode);
                    } else {
                        CommonUtils.showMyToast(activity, "扫描错误");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the scanned code as mQuery, so load-more keeps the filter, and reloads from page 1.
     */
    private void getSaomaData(String barCode) {
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        mQuery = barCode;
        getPayList(mQuery);
    }

    /**
     * Loads the cart's total quantity and amount into the two header labels, which are made
     * visible only on a successful reply. A failure leaves them as they were.
     */
    private void getCartData() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.wholesale-shop.example/sale/fastOrder/totalInfo";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    ResponseData<Total> data = ResponseData.fromJson(arg0.result, Total.class);
                    if ("1".equals(data.getRespCode())) {
                        Total total = data.getDataResult();
                        tv_choseCount.setVisibility(View.VISIBLE);
                        tv_totalAmount.setVisibility(View.VISIBLE);
                        tv_choseCount.setText("已选" + total.getQuantity() + "件，");
                        tv_totalAmount.setText(total.getAmount() + "元");
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String result) {
                                if ("success".equals(result)) {
                                    // After a fresh login the totals are requested again.
                                    getCartData();
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * NewPopUpAdapter calls this after a quantity change, so the summary and tier prices are
     * recomputed on each edit.
     */
    @Override
    public void onChangeListener() {
        common();
    }
}
