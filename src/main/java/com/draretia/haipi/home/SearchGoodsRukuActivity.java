/*
 * Searches products by keyword in pages, lists them, and for a tapped product opens a bottom popup
 * where the user picks variants and quantities, then posts them as delivery-order lines or as
 * stock-in lines depending on the "addToCart" intent extra. Search state (list, page, keyword)
 * feeds getPayList, which appends each page and turns load-more on only after a full page. A row
 * tap sets curProductId and calls getDetail, whose response goes to updateMyData; that method
 * groups variants by their first attribute into colorlist and fills popuplist. Quantity edits
 * change the GoodsDetail objects in place, and common() recomputes the summary labels from them.
 * The visibility of tv_yanse records whether variants are grouped by color, and common, addToCart
 * and addToRukuList each branch on it.
 */
package com.draretia.haipi.home;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.draretia.haipi.R;
import com.draretia.haipi.adapter.MyColorAdapter;
import com.draretia.haipi.adapter.PopUpAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.Attr;
import com.draretia.haipi.entity.ColorAll;
import com.draretia.haipi.entity.GoodsDetail;
import com.draretia.haipi.entity.PosGoods;
import com.draretia.haipi.entity.ProductOrderDetail;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.ImageLoaderUtils;
import com.draretia.haipi.util.XutilsHttpClient;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索商品，选择规格和数量后加入出货表或入库列表
 *
 */
public class SearchGoodsRukuActivity extends BaseActivity implements
        CanRefreshLayout.OnLoadMoreListener, View.OnFocusChangeListener, View.OnClickListener, MyColorAdapter.CbCheckChangeListener, PopUpAdapter.OnChangeListener, PopupWindow.OnDismissListener {

    /**
     * Dim overlay shown when the popup opens and hidden again in onDismiss once the popup is no
     * longer showing.
     */
    @ViewInject(R.id.grey_layout)
    private View grey_layout;
    /**
     * Pull-to-refresh stays disabled; load-more is switched on only when the last page came back
     * full.
     */
    @ViewInject(R.id.refresh)
    private CanRefreshLayout refresh;
    @ViewInject(R.id.can_content_view)
    private ListView lv;
    @ViewInject(R.id.can_refresh_header)
    private ClassicRefreshView refreshHeader;
    @ViewInject(R.id.can_refresh_footer)
    private ClassicRefreshView refreshFooter;
    /**
     * Its label flips between cancel and search text as the field changes, and onClick chooses its
     * action from that label rather than from the field.
     */
    @ViewInject(R.id.btn_quXiao)
    private TextView btn_quXiao;
    /**
     * Search field whose text becomes keyword when the search button is pressed.
     */
    @ViewInject(R.id.et_orderNum)
    private EditText et_goods;

    /**
     * One-based page number; it is incremented before a load-more request and rolled back if that
     * request fails.
     */
    private int page = 1;
    /**
     * Page size sent to the server; a response with exactly this many rows enables load-more, e.g.
     * 20 rows enables it and 7 rows disables it.
     */
    private int PAGE_COUNT = 20;
    private com.draretia.haipi.common.CommonAdapter<PosGoods> adapter;
    /**
     * Backing list of the search adapter; each page is appended, and a new search clears it first.
     */
    private List<PosGoods> list;
    /**
     * Captured only when search is pressed, so load-more pages keep using the same keyword even if
     * the field is edited afterwards.
     */
    private String keyword;
    private TextView tv_typeAndCount;//该商品的总件数 && 种类
    private TextView tv_goodName;// 商品名
    private TextView tv_huoHao;// 货号
    private TextView tv_totalMoney;// 总金额
    private TextView btn_confirm;// 确认按钮
    private ImageView iv_good;
    private EditText et_allCount;
    /**
     * Last quantity applied to every row of popuplist by the minus and plus buttons and by the
     * focus handler; reset to 0 when the popup closes.
     */
    private int count;
    private PopupWindow popup;
    private MyColorAdapter colorAdapter;
    private PopUpAdapter myAdapter;
    private GridView gridview;
    private ListView popupLv;
    /**
     * Set on each row tap before getDetail runs; getDetail, addToCart and addToRukuList all send
     * it as productId.
     */
    private String curProductId;
    /**
     * One entry per distinct first attribute of the current product, each holding its own list of
     * variants; updateMyData fills it and common and the submit methods walk it.
     */
    private List<ColorAll> colorlist = new ArrayList<ColorAll>(); // 商品的所有颜色集合
    /**
     * Replaced by each successful detail response; the GoodsDetail objects in it are the same ones
     * placed in colorlist groups and popuplist.
     */
    private List<GoodsDetail> goodslist; // 商品详情的所有数据
    /**
     * Rows shown in the popup list: either the variants of the chosen color or every variant when
     * there is no color grid.
     */
    private List<GoodsDetail> popuplist = new ArrayList<GoodsDetail>(); // popup上的listView的数据源
    private TextView tv_yanse;// 颜色
    private TextView tv_colorOrSize;// 尺寸
    private View fenge1;
    private BitmapUtils bitmapUtils;
    /**
     * Either "addToCart" or "addToRukuList"; it picks the detail endpoint in getDetail and the
     * submit method run by the confirm button.
     */
    private String which;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_good_manage);
        ViewUtils.inject(this);
        // Read before any request is made, because getDetail and the confirm button branch on this
        // value.
        which = this.getIntent().getStringExtra("addToCart");

        // The popup content is inflated once here and reused for every product; its views are kept
        // in fields so the response handlers can update them.
        View view = LayoutInflater.from(this).inflate(
                R.layout.popup_order_detail, null);
        tv_goodName = (TextView) view.findViewById(R.id.tv_goodName);
        tv_huoHao = (TextView) view.findViewById(R.id.tv_huoHao);
        iv_good = (ImageView) view.findViewById(R.id.iv_good);
        tv_yanse = (TextView) view.findViewById(R.id.tv_yanse);
        tv_colorOrSize = (TextView) view.findViewById(R.id.tv_colorOrSize);
        tv_typeAndCount = (TextView) view.findViewById(R.id.tv_typeAndCount);
        tv_totalMoney = (TextView) view.findViewById(R.id.tv_totalMoney);
        et_allCount = (EditText) view.findViewById(R.id.et_allCount);
        // Digits only; the focus listener applies the typed number to every row when the field
        // loses focus.
        et_allCount.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_allCount.setOnFocusChangeListener(this);
        // Minus, plus, confirm and close sit inside the popup view, not in the activity layout, so
        // they get this activity as their click listener here instead of through the @OnClick
        // annotation.
        view.findViewById(R.id.tv_jian).setOnClickListener(this);
        view.findViewById(R.id.tv_jia).setOnClickListener(this);
        btn_confirm = (TextView) view.findViewById(R.id.btn_confirm);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        fenge1 = view.findViewById(R.id.fenge1);
        view.findViewById(R.id.btn_guanbi).setOnClickListener(this);
        gridview = (GridView) view.findViewById(R.id.gridview);
        // The color grid and the popup list are given the shared colorlist and popuplist; later
        // code changes those lists and then calls notifyDataSetChanged.
        colorAdapter = new MyColorAdapter(SearchGoodsRukuActivity.this, colorlist);
        gridview.setAdapter(colorAdapter);
        colorAdapter.setCbCheckChangeListener(this);

        popupLv = (ListView) view.findViewById(R.id.popupLv);
        myAdapter = new PopUpAdapter(popuplist, this);
        popupLv.setAdapter(myAdapter);
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.index_zhanweitu);
        myAdapter.setOnChangeListener(this);

        // Focusable so the quantity field can take keyboard input; the background drawable lets
        // the window close on an outside touch or the back key on older platform versions.
        popup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOnDismissListener(this);

        et_goods.setHint("输入商品名称/货号");
        // Load-more stays off until the first response shows a full page.
        refresh.setRefreshEnabled(false);
        refresh.setLoadMoreEnabled(false);
        refresh.setOnLoadMoreListener(this);
        refreshHeader.setPullStr("下拉刷新");
        refreshHeader.setRefreshingStr("正在刷新");
        refreshHeader.setReleaseStr("释放刷新");
        refreshFooter.setPullStr("上拉加载");
        refreshFooter.setRefreshingStr("正在加载");
        refreshFooter.setReleaseStr("释放加载");
        list = new ArrayList<PosGoods>();
        adapter = new com.draretia.haipi.common.CommonAdapter<PosGoods>(this, list,
                R.layout.item_xiadan_layout) {
            @Override
            public void convert(ViewHolder helper, PosGoods item) {
                helper.setImageByUrl(R.id.iv_good, item.getImagePath());
                helper.setText(R.id.tv_goodName, item.getName());
                helper.setText(R.id.tv_stock, "库存：" + item.getAvailableStore());
                helper.setText(R.id.tv_price, "价格：¥" + item.getPriceText());
                TextView tv_alreayStock = (TextView) helper.getView(R.id.tv_alreayStock);
                // A zero quantity hides the selected-count label; otherwise it shows the count,
                // e.g. 3 gives "已选3件".
                if (item.getQuantity() == 0) {
                    tv_alreayStock.setVisibility(View.GONE);
                } else {
                    tv_alreayStock.setVisibility(View.VISIBLE);
                    tv_alreayStock.setText("已选" + item.getQuantity() + "件");
                }
                helper.setText(R.id.tv_huohao, "货号：" + item.getSn());
                TextView tv_goodsStatus = (TextView) helper.getView(R.id.tv_goodsStatus);
                //aliSynchro：商品是否已经同步； aliProductStatus：上架否
                if(item.getAliSynchro()==1){
                    if("published".equals(item.getAliProductStatus())){
                        tv_goodsStatus.setText("商品状态：销售中");
                    }else{
                        tv_goodsStatus.setText("商品状态：未上架");
                    }
                }else{
                    tv_goodsStatus.setText("商品状态：未同步");
                }
                LinearLayout ll_star = (LinearLayout) helper.getView(R.id.ll_star);
                // Child i of the star row gets level (qualityLevel - i) * 10, truncated to int;
                // e.g. qualityLevel 3.5 gives 35, 25, 15, 5 for children 0 to 3 and -5 for child
                // 4.
                for (int i = 0; i < ll_star.getChildCount(); i++) {
                    ll_star.getChildAt(i).getBackground().setLevel((int) ((item.getQualityLevel() - i) * 10.0));
                }
            }
        };
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Must be set before getDetail, which sends it as productId.
                curProductId = list.get(position).getId();
                // The popup is anchored to the bottom of the view with id main.
                popup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM,
                        0, 0);
                tv_huoHao.setText("货号：" + list.get(position).getSn());
                tv_goodName.setText("产品名：" + list.get(position).getName());
                grey_layout.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayFromHttp(list.get(position)
                        .getImagePath(), iv_good);
                // The detail request is asynchronous, so the clear below still runs before its
                // response handler rebuilds colorlist.
                getDetail();
                colorlist.clear();
                colorAdapter.notifyDataSetChanged();
            }
        });

        // Only flips the button label between cancel and search according to whether the field is
        // empty.
        et_goods.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    btn_quXiao.setText("取消");
                } else {
                    btn_quXiao.setText("搜索");
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onLoadMore() {
        // The page is advanced first so getPayList asks for the next page; its failure handler
        // undoes this.
        page++;
        getPayList();
    }

    /**
     * Posts the keyword, page and page size and appends the returned products to list.
     */
    private void getPayList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("pageNo", page + "");
        map.put("pageSize", PAGE_COUNT+"");
        map.put("keyword", keyword);
        // Builds the request parameters from the map through CommonUtils.getSignRequest.
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/goods/queryProductList.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Rolling the page back makes the next load-more ask for the same page
                        // again; the guard keeps page from going below 1.
                        if (page > 1) {
                            page--;
                        }
                        // Both completion calls are made so whichever indicator is running stops.
                        refresh.refreshComplete();
                        refresh.loadMoreComplete();
                        CommonUtils.showToast(activity, checkNetword);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            ResponseList<PosGoods> result = ResponseList.fromJson(
                                    responseInfo.result, PosGoods.class);
                            String respCode = result.getRespCode();
                            // Code "1" appends the page; "-1" runs DownloadUtils.secretLogin and
                            // repeats this same request when it reports "success"; "-4" logs out;
                            // any other code shows the server message.
                            if ("1".equals(respCode)) {
                                List<PosGoods> local = result.getDataResult();
                                // Pages are appended, not replaced; a new search clears list and
                                // resets page before calling here.
                                list.addAll(local);
                                refresh.refreshComplete();
                                refresh.loadMoreComplete();
                                // Tests the total accumulated list, so a short later page still
                                // refreshes the adapter and only turns load-more off.
                                if (list.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                    // A page shorter than PAGE_COUNT is taken as the last one;
                                    // e.g. 20 of 20 keeps load-more on, 13 turns it off.
                                    if (local.size() == PAGE_COUNT) {
                                        refresh.setLoadMoreEnabled(true);
                                    } else {
                                        refresh.setLoadMoreEnabled(false);
                                    }
                                } else if (list.size() == 0) {
                                    // The no-products message appears only when no page has
                                    // returned anything.
                                    CommonUtils.showMyToast(activity, "暂无相关商品信息");
                                    refresh.setLoadMoreEnabled(false);
                                }
                            } else if ("-1".equals(respCode)) {
                                DownloadUtils.secretLogin(activity,
                                        new DownloadUtils.OnSecretSuccess() {

                                            @Override
                                            public void secretSuccess(String result) {
                                                if ("success".equals(result)) {
                                                    getPayList();
                                                }
                                            }
                                        });
                            } else if ("-4".equals(respCode)) {
                                CommonUtils.logout(activity);
                            } else {
                                CommonUtils.showMyToast(activity,result.getRespMsg());
                            }
                        } catch (Exception e) {
                            // A parse failure stops both indicators and shows a load-failed
                            // message; the page number is not rolled back on this path.
                            refresh.refreshComplete();
                            refresh.loadMoreComplete();
                            CommonUtils.showMyToast(activity, "数据加载失败");
                        }

                    }
                });

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs only when the field loses focus; a non-empty value is applied to every row, and the
        // totals are recomputed in both cases.
        if (!hasFocus) {
            String countStr = et_allCount.getText().toString();
            if (!TextUtils.isEmpty(countStr)) {
                count = Integer.parseInt(countStr);
                for (int i = 0; i < popuplist.size(); i++) {
                    popuplist.get(i).setQuantity(count);
                }
                myAdapter.notifyDataSetChanged();
            }
            common();
        }
    }

    @OnClick({R.id.back, R.id.btn_quXiao})
    @Override
    public void onClick(View v) {
        // The annotation binds back and the search or cancel button; the popup buttons reach this
        // method through the listeners set in onCreate.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_confirm:
                // Disabled to block repeated submits; the submit methods enable it again when
                // validation fails or a response or failure arrives.
                btn_confirm.setEnabled(false);
                if ("addToCart".equals(which)) {
                    addToCart();
                } else if ("addToRukuList".equals(which)) {
                    addToRukuList();
                }
                break;
            case R.id.btn_quXiao:
                // The label decides the action, so the same button either searches or closes the
                // screen.
                String type = btn_quXiao.getText().toString();
                keyword = et_goods.getText().toString();
                if ("搜索".equals(type)) {
                    if (TextUtils.isEmpty(keyword)) {
                        CommonUtils.showToast(activity, "请输入商品名称或货号");
                    } else {
                        // A new search clears the old results and starts from page 1.
                        list.clear();
                        adapter.notifyDataSetChanged();
                        page = 1;
                        getPayList();
                    }
                } else if ("取消".equals(type)) {
                    finish();
                }
                break;
            case R.id.btn_guanbi:
                // Closing the popup calls onDismiss, which hides the overlay and clears the
                // quantity field and summary.
                popup.dismiss();
            case R.id.tv_jian:
                // Decrements the shared quantity and stops at zero; e.g. "3" becomes 2 and every
                // row in popuplist gets quantity 2. An empty field does nothing.
                String countStr = et_allCount.getText().toString();
                if (!TextUtils.isEmpty(countStr)) {
                    count = Integer.parseInt(countStr);
                    if (count != 0) {
                        count = count - 1;
                        et_allCount.setText(count + "");
                        // Puts the cursor after the new number.
                        et_allCount.setSelection((count + "").length());
                        for (int i = 0; i < popuplist.size(); i++) {
                            popuplist.get(i).setQuantity(count);
                        }
                        myAdapter.notifyDataSetChanged();
                        common();
                    }
                }
                break;
            case R.id.tv_jia:
                // Increments the shared quantity with no upper limit here; stock is checked in
                // addToCart. An empty field does nothing, so "4" becomes 5 but "" stays "".
                String evrMay = et_allCount.getText().toString();
                if (!TextUtils.isEmpty(evrMay)) {
                    count = Integer.parseInt(evrMay) + 1;
                    et_allCount.setText(count + "");
                    et_allCount.setSelection((count + "").length());
                    for (int i = 0; i < popuplist.size(); i++) {
                        popuplist.get(i).setQuantity(count);
                    }
                    myAdapter.notifyDataSetChanged();
                    common();
                }
                break;


        }
    }

    /**
     * Replaces the popup rows with the variants of the chosen color; quantities live on the
     * GoodsDetail objects, so amounts already set under other colors are kept and still counted by
     * common.
     */
    public void onCbCheckChangeListener(int position) {
        popuplist.clear();
        popuplist.addAll(colorlist.get(position).getList());
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void onChangeListener() {
        // Called by the popup list adapter when a row changes; recomputes the summary labels.
        common();
    }

    @Override
    public void onDismiss() {
        // Keeps the overlay while the popup is still showing; once it has closed, hides the
        // overlay and clears the quantity field, count and piece summary.
        if (popup.isShowing()) {
            grey_layout.setVisibility(View.VISIBLE);
        } else {
            grey_layout.setVisibility(View.GONE);
            et_allCount.setText("");
            count = 0;
            tv_typeAndCount.setText("");
        }
    }

    /**
     * Fetches the variants of curProductId from the endpoint chosen by which and passes them to
     * updateMyData.
     */
    private void getDetail() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("productId", curProductId);
        RequestParams params = CommonUtils.getSignRequest(map);
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        String url=null;
        if("addToCart".equals(which)){
            url = "https://www.shop.example/sale/deliveryOrder/queryProductDetail.sjspx";
        }else if("addToRukuList".equals(which)){
            url="https://www.shop.example/sale/goods/queryProductStockIn.sjspx";
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        CommonUtils.showToast(activity, checkNetword);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            ResponseData<ProductOrderDetail> result = ResponseData
                                    .fromJson(responseInfo.result,
                                            ProductOrderDetail.class);
                            String respCode = result.getRespCode();
                            // Code "1" stores the variant list and rebuilds the popup; "-1" runs
                            // secretLogin and retries on "success"; "-4" logs out; other codes
                            // show the server message. A parse exception is ignored and the popup
                            // stays as it was.
                            if ("1".equals(respCode)) {
                                goodslist = result.getDataResult().getGoodsList();
                                updateMyData();
                            } else if ("-1".equals(respCode)) {
                                DownloadUtils.secretLogin(activity,
                                        new DownloadUtils.OnSecretSuccess() {

                                            @Override
                                            public void secretSuccess(String result) {
                                                if ("success".equals(result)) {
                                                    getDetail();
                                                }
                                            }
                                        });
                            } else if ("-4".equals(respCode)) {
                                CommonUtils.logout(activity);
                            } else {
                                CommonUtils.showMyToast(activity, result.getRespMsg());
                            }
                        } catch (Exception e) {
                        }

                    }
                });
    }

    /**
     * 按颜色整理商品规格数据并刷新弹窗
     */
    private void updateMyData() {
        // The first pass treats attribute 0 of each variant as its color and attribute 1 as its
        // size, copying them onto the variant and adding one ColorAll per color; whether two
        // colors count as the same is decided by ColorAll.equals through contains.
        if (goodslist.size() != 0) {
            for (int i = 0; i < goodslist.size(); i++) {
                GoodsDetail gd = goodslist.get(i);
                List<Attr> attrList = gd.getAttrList();
                for (int j = 0; j < attrList.size(); j++) {
                    Attr attr = attrList.get(j);
                    if (j == 0) {
                        gd.setColor(attr.getAttrValue());// 颜色
                        gd.setColorName(attr.getAttrName());// 颜色
                        gd.setColorAliAttrId(attr.getAliAttrId());// 颜色
                        ColorAll colorAll = new ColorAll();
                        colorAll.setAliAttrId(attr.getAliAttrId());
                        colorAll.setColor(attr.getAttrValue());
                        colorAll.setAttrName(attr.getAttrName());
                        List<GoodsDetail> glist = new ArrayList<GoodsDetail>();
                        colorAll.setList(glist);
                        if (!colorlist.contains(colorAll)) {
                            colorlist.add(colorAll);
                        }
                    } else if (j == 1) {
                        gd.setSize(attr.getAttrValue());
                        gd.setSizeName(attr.getAttrName());// 尺寸
                        gd.setSizeAliAttrId(attr.getAliAttrId());// 尺寸
                    }
                }
                // Marks the first color as selected; the call repeats for every variant but has
                // the same effect each time.
                if (colorlist.size() > 0) {
                    colorlist.get(0).setCheck(true);
                }
            }

            // The second pass files each variant under the color whose aliAttrId and value both
            // match; e.g. red with id 10 and variants red-S and red-M gets the list [red-S,
            // red-M].
            for (int j = 0; j < colorlist.size(); j++) {
                ColorAll colorAll = colorlist.get(j);
                List<GoodsDetail> childlist = colorAll.getList();
                for (int i = 0; i < goodslist.size(); i++) {
                    GoodsDetail gd = goodslist.get(i);
                    if (colorAll.getAliAttrId().equals(gd.getColorAliAttrId())
                            && colorAll.getColor().equals(gd.getColor())) {
                        // Skips a variant already in the group.
                        if (!childlist.contains(gd)) {
                            childlist.add(gd);
                        }
                    }
                }
            }
            // The layout is chosen from the first variant's attribute names: a color and a size
            // name show the color grid with the first color's variants; otherwise the grid is
            // hidden and every variant is listed.
            if (goodslist.size() > 0) {
                GoodsDetail gd = goodslist.get(0);
                String color = gd.getColorName();
                String size = gd.getSizeName();
                if (!TextUtils.isEmpty(color) && !TextUtils.isEmpty(size)) {
                    // tv_yanse is made visible here, and common and the submit methods read that
                    // as the sign that quantities are spread over colorlist groups.
                    gridview.setVisibility(View.VISIBLE);
                    tv_yanse.setText(color);
                    tv_colorOrSize.setText(size);
                    fenge1.setVisibility(View.VISIBLE);
                    tv_yanse.setVisibility(View.VISIBLE);
                    colorAdapter.notifyDataSetChanged();
                    popuplist.clear();
                    popuplist.addAll(colorlist.get(0).getList());
                    myAdapter.notifyDataSetChanged();

                } else if (!TextUtils.isEmpty(color) && TextUtils.isEmpty(size)) {
                    // With only one attribute, the size label is replaced only when the color name
                    // equals that exact text; otherwise it keeps its previous text.
                    if ("常规规格".equals(color)) {
                        tv_colorOrSize.setText("常规规格");
                    }
                    gridview.setVisibility(View.GONE);
                    fenge1.setVisibility(View.GONE);
                    tv_yanse.setVisibility(View.GONE);
                    popuplist.clear();
                    popuplist.addAll(goodslist);
                    myAdapter.notifyDataSetChanged();
                } else {
                    // No attribute names at all: the flat list is shown with the default spec
                    // label.
                    gridview.setVisibility(View.GONE);
                    fenge1.setVisibility(View.GONE);
                    tv_yanse.setVisibility(View.GONE);
                    popuplist.clear();
                    popuplist.addAll(goodslist);
                    myAdapter.notifyDataSetChanged();
                    tv_colorOrSize.setText("常规规格");
                }
            }
        }
    }

    /**
     * Recomputes the summary labels: sum is the total pieces, kuan the number of rows with a
     * non-zero quantity, and money the sum of quantity times price.
     */
    private void common() {
        int sum = 0;// 总件数
        int kuan = 0;// 款式数
        double money = 0;// 钱
        // Grouped mode walks every color group, not just the displayed one, using the
        // CommonUtils.mul and add helpers; e.g. 3 at 12.5 plus 1 at 20 shows "2款4件" and ¥57.5
        // formatted by CommonUtils.df.
        if (tv_yanse.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < colorlist.size(); i++) {
                List<GoodsDetail> list = colorlist.get(i).getList();
                for (int j = 0; j < list.size(); j++) {
                    GoodsDetail d = list.get(j);
                    if (d.getQuantity() != 0) {
                        sum += d.getQuantity();
                        kuan++;
                        double pri = CommonUtils.mul(d.getQuantity(),
                                d.getPrice());
                        money = CommonUtils.add(money, pri);
                    }
                }
            }
            tv_typeAndCount.setText(kuan + "款" + sum + "件");
            tv_totalMoney.setText("¥" + CommonUtils.df.format(money));
        } else {
            // Flat mode sums the rows of popuplist with plain double arithmetic.
            for (int i = 0; i < popuplist.size(); i++) {
                GoodsDetail d = popuplist.get(i);
                if (d.getQuantity() != 0) {
                    sum += d.getQuantity();
                    kuan++;
                    money += d.getPrice() * d.getQuantity();
                }
            }
            tv_typeAndCount.setText(kuan + "款" + sum + "件");
            tv_totalMoney.setText("¥" + CommonUtils.df.format(money));
        }
    }
    /**
     * Collects every row with a positive quantity as goodsId, goodsName and quantity as a string,
     * then posts them with productId as jsonStr; with no quantities set an empty array is sent.
     */
    private void addToRukuList() {
        JSONArray array = new JSONArray();
        if (tv_yanse.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < colorlist.size(); i++) {
                List<GoodsDetail> list = colorlist.get(i).getList();
                for (int j = 0; j < list.size(); j++) {
                    GoodsDetail node = list.get(j);
                    try {
                        // 组装
                        JSONObject jb = new JSONObject();
                        jb.put("goodsId", node.getId());
                        jb.put("goodsName", node.getName());
                        jb.put("quantity", node.getQuantity() + "");
                        // The object is built for every row, but only rows with a positive
                        // quantity go into the array.
                        if(node.getQuantity()>0){
                            array.put(jb);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            for (int j = 0; j < popuplist.size(); j++) {
                GoodsDetail node = popuplist.get(j);
                try {
                    // 组装
                    JSONObject jb = new JSONObject();
                    jb.put("goodsId", node.getId());
                    jb.put("goodsName", node.getName());
                    jb.put("quantity", node.getQuantity() + "");
                    if(node.getQuantity()>0){
                        array.put(jb);
                    }
                } catch (Exception e) {
                }
            }
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("productId", curProductId);
        map.put("jsonStr", array.toString());
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/goods/addStockIn.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        btn_confirm.setEnabled(true);
                        CommonUtils.showToast(activity, checkNetword);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // The server message is shown for every parsed response and the button
                            // is enabled again before the code is checked; code "1" closes the
                            // popup, which resets its fields.
                            JSONObject jb = new JSONObject(responseInfo.result);
                            String respCode = jb.getString("respCode");
                            CommonUtils.showMyToast(activity, jb.getString("respMsg"));
                            btn_confirm.setEnabled(true);
                            if ("1".equals(respCode)) {
                                popup.dismiss();
                            } else if ("-1".equals(respCode)) {
                                // On re-login success the whole submit, including rebuilding the
                                // array, runs again.
                                DownloadUtils.secretLogin(activity,
                                        new DownloadUtils.OnSecretSuccess() {

                                            @Override
                                            public void secretSuccess(String result) {
                                                if ("success".equals(result)) {
                                                    addToRukuList();
                                                }
                                            }
                                        });
                            } else if ("-4".equals(respCode)) {
                                CommonUtils.logout(activity);
                            } else {
                                String respMsg=jb.getString("respMsg");
                                if(!TextUtils.isEmpty(respMsg)){
                                    CommonUtils.showMyToast(activity,respMsg);
                                }
                            }
                        } catch (Exception e) {
                            // An unparseable response only enables the button again.
                            btn_confirm.setEnabled(true);
                        }

                    }
                });
    }

    private void addToCart() {
        // This local total shadows the count field and holds the pieces across every row.
        int count = 0;
        boolean flag = false;
        JSONArray array = new JSONArray();
        // Flat mode stops at the first row whose quantity exceeds availableStore, shows a shortage
        // message and returns before any request.
        if (tv_yanse.getVisibility() != View.VISIBLE) {
            for (int j = 0; j < popuplist.size(); j++) {
                GoodsDetail node = popuplist.get(j);
                count += node.getQuantity();
                if (node.getQuantity() > node.getAvailableStore()) {
                    CommonUtils.showMyToast(activity, node.getColor() + "库存不足");
                    btn_confirm.setEnabled(true);
                    return;
                }
                if (node.getQuantity() != 0) {
                    JSONObject jb = change(node);
                    array.put(jb);
                }
            }
        } else {
            // Grouped mode does not stop at a shortage: each short variant gets its own message
            // and flag is set, so the request is skipped after the loop.
            for (int i = 0; i < colorlist.size(); i++) {
                List<GoodsDetail> list = colorlist.get(i).getList();
                for (int j = 0; j < list.size(); j++) {
                    GoodsDetail node = list.get(j);
                    count += node.getQuantity();
                    try {
                        // 组装
                        JSONObject jb = new JSONObject();
                        if (node.getQuantity() > node.getAvailableStore()) {
                            CommonUtils.showMyToast(activity, colorlist.get(i)
                                    .getColor() + node.getSize() + "库存不足");
                            btn_confirm.setEnabled(true);
                            flag = true;
                        } else if (node.getQuantity() != 0) {
                            jb.put("goodsNum", node.getQuantity() + "");
                            jb.put("productId", curProductId);
                            jb.put("goodsId", node.getId());
                            jb.put("payPrice", node.getPrice());
                            double payTotalPrice = CommonUtils.mul(node.getQuantity(), node.getPrice());
                            jb.put("payTotalPrice", payTotalPrice);
                            array.put(jb);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Checked before flag, so a selection that is entirely zero gets the choose-goods prompt.
        if (count == 0) {
            CommonUtils.showMyToast(activity, "请选择要下单的商品");
            btn_confirm.setEnabled(true);
            return;
        }
        if(flag){
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("productId", curProductId);
        RequestParams params = CommonUtils.getSignRequest(map);
        // jsonStr is added after getSignRequest has built the params, so it is not in the map
        // given to that method.
        params.addBodyParameter("jsonStr", array.toString());
        String url = "https://www.shop.example/sale/deliveryOrder/addDeliveryOrder.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        CommonUtils.showToast(activity, checkNetword);
                        btn_confirm.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            JSONObject jb = new JSONObject(responseInfo.result);
                            String respCode = jb.getString("respCode");
                            // On success, reloads the search results from page 1 with the same
                            // keyword, closes the popup and enables the button again.
                            if ("1".equals(respCode)) {
                                list.clear();
                                adapter.notifyDataSetChanged();
                                page = 1;
                                getPayList();
                                popup.dismiss();
                                btn_confirm.setEnabled(true);
                                CommonUtils.showMyToast(activity, "加入出货表成功");
                            } else if ("-1".equals(respCode)) {
                                // On re-login success addToCart runs again and revalidates the
                                // current quantities before posting.
                                DownloadUtils.secretLogin(activity,
                                        new DownloadUtils.OnSecretSuccess() {

                                            @Override
                                            public void secretSuccess(String result) {
                                                if ("success".equals(result)) {
                                                    addToCart();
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
                            btn_confirm.setEnabled(true);
                        }

                    }
                });
    }

    /**
     * Builds one order line for a variant: goodsNum as a string, payPrice as the unit price and
     * payTotalPrice through CommonUtils.mul, e.g. quantity 3 at 12.5 gives 37.5; returns null if
     * building the object throws.
     */
    private JSONObject change(GoodsDetail node) {
        try {
            // 组装
            JSONObject jb = new JSONObject();
            jb.put("productId", curProductId);
            jb.put("goodsId", node.getId());
            jb.put("goodsNum", node.getQuantity() + "");
            jb.put("payPrice", node.getPrice());
            double payTotalPrice = CommonUtils.mul(node.getQuantity(), node.getPrice());
            jb.put("payTotalPrice", payTotalPrice);
            return jb;
        } catch (Exception e) {
            return null;
        }

    }
}
