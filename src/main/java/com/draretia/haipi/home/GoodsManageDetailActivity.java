/*
 * Shows one product's stored detail and lets the user edit and resave it: name, barcode, cost,
 * stock warning, warehouse, up to five pictures, spec values, per-SKU stock and prices, tier
 * prices, product attributes, logistics and 1688 sync settings. onCreate builds the lists and
 * adapters, then starts getDetail and getCangkuList side by side. The detail response fills node,
 * builds the spec grids and SKU list, copies fields through setData and then calls getGoodsNature,
 * whose handler screen splits the cached 1688 attributes into attrlist and deletelist. Sub-screens
 * started from onClick report back through onActivityResult, each keyed by a request code paired
 * with its own result code. Saving first uploads any picture paths that name local files through
 * uploadPics, swaps them in the static Bimp.drr list for server paths, and only then calls
 * modifyGoods, which validates the form and posts everything.
 */
package com.draretia.haipi.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import clipphoto.trimphoto.PhotoClipActivity;

import com.draretia.haipi.R;
import com.draretia.haipi.adapter.EditCountAdapter;
import com.draretia.haipi.adapter.EditStockAdapter;
import com.draretia.haipi.adapter.GridPicAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.NetConstant;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.AliAttribute;
import com.draretia.haipi.entity.AliProductInfo;
import com.draretia.haipi.entity.Attr;
import com.draretia.haipi.entity.AttrValues;
import com.draretia.haipi.entity.AutoGe;
import com.draretia.haipi.entity.BigAttr;
import com.draretia.haipi.entity.Cangku;
import com.draretia.haipi.entity.GoodsDetail;
import com.draretia.haipi.entity.PosGoods;
import com.draretia.haipi.entity.ProductOrderDetail;
import com.draretia.haipi.entity.Property;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.RootBean;
import com.draretia.haipi.entity.StandardEntity;
import com.draretia.haipi.entity.StockCountEntity;
import com.draretia.haipi.library.takepicture.Bimp;
import com.draretia.haipi.library.takepicture.TempChoosePicActivity;
import com.draretia.haipi.mine.AuthEstoreActivity;
import com.draretia.haipi.mine.OnlineStoreSettingActivity;
import com.draretia.haipi.richeditor.RukuRichEditorActivity;
import com.draretia.haipi.util.CameraUtils;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.GsonUtil;
import com.draretia.haipi.util.SPUtils;
import com.draretia.haipi.util.XutilsHttpClient;
import com.draretia.haipi.widget.GoodsListView;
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

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品详情(编辑)
 */
public class GoodsManageDetailActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.et_goodName)
    private EditText et_goodName;   //名称
    @ViewInject(R.id.et_chenBenJia)
    private EditText et_chenBenJia; //成本价
    @ViewInject(R.id.et_inputTiaoMa)
    private EditText et_inputTiaoMa;    //商品条码
    @ViewInject(R.id.btn_saoMa)
    private TextView btn_saoMa; //扫一扫
    @ViewInject(R.id.btn_more)
    private TextView btn_more;  //规格更多
    @ViewInject(R.id.gv_color)
    private GridView gv_color;  //颜色
    @ViewInject(R.id.gv_size)
    private GridView gv_size;   //尺寸
    /**
     * Tier-price list over editlist1, drawn by editAdapter2. It is shown instead of stockCountlv
     * whenever quotation is 1, both after loading and after the stock screen returns result 202.
     */
    @ViewInject(R.id.proCountlv1)
    private ListView proCountlv;    //按用量设价
    /**
     * SKU list over naturelist, drawn by editAdapter and shown when quotation is 2. With up to two
     * rows getTotalHeightofListView fixes its height; with more rows it calls setIntercept(false)
     * on this view instead.
     */
    @ViewInject(R.id.stockCountlv1)
    private GoodsListView stockCountlv; //单一设价
    @ViewInject(R.id.et_warnStock)
    private EditText et_warnStock;  //预警库存
    /**
     * Checked maps to showWarn 2 and unchecked to 1, both when loading in setData and when saving
     * in modifyGoods.
     */
    @ViewInject(R.id.tgb_warnStock)
    private ToggleButton tgb_warnStock; //是否显示库存预警
    /**
     * Checked maps to aliSynchro 1. While it is checked, modifyGoods also demands attributes,
     * order type, unit, a freight template and, for most templates, a unit weight. The listener in
     * onCreate will not let it stay checked when MyApp reports no authorization.
     */
    @ViewInject(R.id.tgb_syncStock)
    private ToggleButton tgb_syncStock; //同步库存
    /**
     * Shows 1688 for resource 2 and 嗨批 for any other resource value.
     */
    @ViewInject(R.id.tv_channel)
    private TextView tv_channel;    //商品渠道
    /**
     * Distinct values of the first spec dimension. setColorAndSize fills it from the loaded goods,
     * the spec screen's colors extra replaces it, and gv_color shows it.
     */
    private ArrayList<StandardEntity> colorlist;     //颜色列表
    /**
     * Distinct values of the second spec dimension, filled and replaced the same way as colorlist
     * and shown in gv_size.
     */
    private ArrayList<StandardEntity> sizelist;  //尺寸列表
    private CommonAdapter<StandardEntity> colorAdapter;
    private CommonAdapter<StandardEntity> sizeAdapter;
    @ViewInject(R.id.text1)
    private TextView text1; //名称
    @ViewInject(R.id.t1)
    private TextView t1;    //规格
    @ViewInject(R.id.text7)
    private TextView text7;
    @ViewInject(R.id.tv_oriStockCount)
    private TextView tv_oriStockCount;  //初始库存数量
    @ViewInject(R.id.leimulayout)
    private LinearLayout leimulayout;   //选择的类目容器
    @ViewInject(R.id.categoryText)
    private TextView categoryText;  //类目
    @ViewInject(R.id.productText)
    private TextView productText;   //产品属性
    @ViewInject(R.id.tv_wuliuYunfei)
    private TextView tv_wuliuYunfei;    //物流运费
    @ViewInject(R.id.tuwenText)
    private TextView tuwenText; //图文详情
    @ViewInject(R.id.dealMsg)
    private TextView dealMsg;   //现货交易信息
    /**
     * Disabled until editStatus runs; the Cangku it selects supplies the repertoryId posted on
     * save.
     */
    @ViewInject(R.id.ckSpinner)
    private Spinner ckSpinner;  //选择库的spinner
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.colorlayout)
    private RelativeLayout colorlayout;   //颜色布局
    @ViewInject(R.id.sizelayout)
    private RelativeLayout sizelayout;    //尺寸布局
    @ViewInject(R.id.tv_belongCangkuText)
    private TextView tv_belongCangkuText; //所属仓库
    @ViewInject(R.id.tv_category)
    private TextView tv_category; //选择的类目
    @ViewInject(R.id.colorText1)
    private TextView tv_text1; //名称
    @ViewInject(R.id.sizeText)
    private TextView tv_text2; //规格
    /**
     * Adapter over naturelist; editStatus switches it into editable mode.
     */
    private EditStockAdapter editAdapter;
    private EditCountAdapter editAdapter2;

    @ViewInject(R.id.tv_getStandard)
    private TextView tv_getStandard;    //获取规格（+规格）
    @ViewInject(R.id.btn_save)
    private TextView btn_save;  //保存
    @ViewInject(R.id.attachGv)
    private GridView gridview;  //图片选择
    /**
     * Picture grid adapter. The cell at index Bimp.drr.size() acts as the add tile, as the click
     * listener in onCreate shows, and editStatus turns on its edit mode.
     */
    private GridPicAdapter attachAdapter;
    /**
     * Shows the name's GBK byte count out of 60, not its character count.
     */
    @ViewInject(R.id.tv_count)
    private TextView tv_count;  //商品名称限制60字
    @ViewInject(R.id.tv_picText)
    private TextView tv_picText;
    @ViewInject(R.id.btn_productMore)
    private TextView btn_productMore;   //产品属性+
    @ViewInject(R.id.btn_dealMsgEdt)
    private TextView btn_dealMsgEdt;    //现货信息+
    @ViewInject(R.id.btn_wuliuFeeEdt)
    private TextView btn_wuliuFeeEdt;   //物流
    @ViewInject(R.id.btn_specServiceEdt)
    private TextView btn_specServiceEdt;    //特殊服务
    @ViewInject(R.id.btn_addStockCount)
    private TextView btn_addStockCount; //添加库存明细
    /**
     * Made visible only when sync is on and node carries error info; tapping it opens the WebView
     * popup.
     */
    @ViewInject(R.id.tv_errorInfo)
    private TextView tv_errorInfo;  //商品同步的返回结果
    @ViewInject(R.id.tv_delete)
    private TextView tv_delete; //删除
    /**
     * One entry per SKU, holding dimension labels and ids, attribute values, count, wholesale
     * price, cargo number and retail price. editStock fills it, the stock and spec screens replace
     * it, and modifyGoods serializes it into skuInfos.
     */
    private ArrayList<StockCountEntity> naturelist; //用来展示列表
    /**
     * Product passed in under the empty extra key; only its id is read.
     */
    private PosGoods entity;
    /**
     * Created only when saving starts. Every path that stops the save chain dismisses it and
     * re-enables btn_save, so modifyGoods and uploadPics expect it to exist.
     */
    private ProgressDialog pdDialog;
    /**
     * Id sent to the detail, modify and delete requests; it stays null if the extra is missing.
     */
    private String productId;
    /**
     * HTML description taken from node or from the rich editor result; modifyGoods refuses to save
     * while it is empty.
     */
    private String description; //商品描述
    private CommonAdapter<Cangku> ckAdapter;
    /**
     * Spinner data whose first entry is the placeholder Cangku named 所属仓库. getCangkuList appends
     * the real warehouses after it, and setData removes it once the product's warehouse id is
     * known.
     */
    private List<Cangku> cklist;
    /**
     * Values picked for the first dimension on the spec screen. They are sent back to that screen
     * when it reopens and crossed with speclist2 to rebuild naturelist.
     */
    private ArrayList<AttrValues> speclist; //批量添加维度1
    private ArrayList<AttrValues> speclist2;    //批量添加维度2
    private PopupWindow popupWindow;
    private WebView wv;
    /**
     * Zero means no minimum, and modifyGoods then leaves minOrderQuantity out of the request.
     */
    private int miniCount;  //最小起订量
    /**
     * Thumbnail made from the camera shot. Its path goes into Bimp.drr, and onDestroy deletes the
     * file.
     */
    private File uploadPictureFile;
    private String sendGoodsAddressId; //发货地址库id
    private String sendGoodsAddressName; //发货地点名称
    /**
     * Template id taken from node or the logistics screen. When syncing, the ids 0 and 1 are the
     * only ones that don't require unitWeight.
     */
    private String freightTemplateId; //选运费模版类型
    private String freightTemplateName; //选运费模版类型
    private String unitWeight; //运费的计量单位：kg
    /**
     * Flag copied from node or from the special service screen (result 205); every save posts it
     * as text.
     */
    private int pictureAuth;
    private int priceAuth;
    private String unit; //计量单位
    /**
     * Order type as text. Only the values 1 and 2 are posted as supportOnlineTrade; any other
     * value leaves the field out.
     */
    private String support; //网上订购类型
    /**
     * Server detail of the product. It stays null until getDetail succeeds, which is why the spec,
     * attribute and save paths check it.
     */
    private ProductOrderDetail node;
    /**
     * Handed to the stock detail screen as it is.
     */
    private boolean isRuleSpec;//是否有规格，没有规格为false，有规格为true

    /**
     * Copies the loaded node into the form and into the fields that modifyGoods posts back.
     * getDetail calls it after setColorAndSize and editStock, so naturelist is already filled by
     * then. The picture paths are appended to whatever Bimp.drr already holds.
     */
    private void setData() {
        if (node != null) {
            tv_category.setText(node.getCategoryName());    //填充类目
            et_goodName.setText(node.getName());
            et_inputTiaoMa.setText(node.getBarCode());
            et_chenBenJia.setText(CommonUtils.formatAmount(node.getCost()));
            et_warnStock.setText(node.getStoreWarnNum() + "");
            description = node.getDescription();
            // showWarn 1 means hidden and 2 means shown; any other value leaves the toggle as it
            // is.
            if (node.getShowWarn() == 1) {
                tgb_warnStock.setChecked(false);
            } else if (node.getShowWarn() == 2) {
                tgb_warnStock.setChecked(true);
            }
            // Every resource value other than 2 falls into the 嗨批 label.
            if (node.getResource() == 2) {  //渠道：1 海批 2 1688
                tv_channel.setText("1688");
            } else {
                tv_channel.setText("嗨批");
            }
            // A non-empty sync error is kept as HTML in webviewHtml. It appears only when the user
            // taps tv_errorInfo, which opens preWebviewPopup.
            if (node.getAliSynchro() == 1) {    //是否同步1688
                tgb_syncStock.setChecked(true);
                if (!TextUtils.isEmpty(node.getSyncErrorInfo())) {
                    tv_errorInfo.setVisibility(View.VISIBLE);
                    tv_errorInfo.setText("商品上传1688失败，请查看详情");
                    webviewHtml = node.getSyncErrorInfo();
                }
            } else {
                tgb_syncStock.setChecked(false);
            }
            // Tier rows go into editlist1, the list that editAdapter2 was built on.
            if (node.getPriceRanges() != null) {
                editlist1.addAll(node.getPriceRanges());
            }
            editAdapter2.setUnit(node.getUnit());
            // quotation decides which list is visible here and which rules modifyGoods applies: 1
            // keeps the tier list, and any other value shows the SKU list.
            quotation = node.getQuotation();
            if (quotation == 1) {
                proCountlv.setVisibility(View.VISIBLE);
                stockCountlv.setVisibility(View.GONE);
            } else {
                proCountlv.setVisibility(View.GONE);
                stockCountlv.setVisibility(View.VISIBLE);
            }
            sendGoodsAddressId = node.getSendGoodsAddressId();
            freightTemplateId = node.getFreightTemplateId();
            freightTemplateName = node.getFreightTemplateName();
            unitWeight = node.getUnitWeight();
            pictureAuth = node.getPictureAuth();
            priceAuth = node.getPriceAuth();
            // On save, a path is uploaded only when it names an existing local file. Any other
            // path is posted back in imagePaths as it stands.
            Bimp.drr.addAll(node.getImagePaths());
            attachAdapter.notifyDataSetChanged();
            unit = node.getUnit();  //计量单位
            support = node.getSupportOnlineTrade() + "";    //网上订购
            miniCount = node.getMinOrderQuantity(); //最小起订量

            // Selects the product's warehouse. getCangkuList makes the same selection when its
            // response comes second, so whichever request finishes last sets the spinner. The
            // placeholder is first removed through Cangku's equals, which moves every later index
            // down by one.
            String repertoryId = node.getRepertoryId(); //所属仓库
            if (!TextUtils.isEmpty(repertoryId)) {
                cklist.remove(new Cangku("所属仓库"));
                ckAdapter.notifyDataSetChanged();
                for (int i = 0; i < cklist.size(); i++) {
                    String id = cklist.get(i).getId();
                    if (!TextUtils.isEmpty(id)) {
                        if (repertoryId.equals(id)) {
                            ckSpinner.setSelection(i);
                            // Returning here only skips the rest of the search; nothing follows it
                            // in the method.
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the popup and its WebView once and reuses them. Each call reapplies the settings,
     * loads webviewHtml if it is non-empty and drops the popup under tv_errorInfo. Without new
     * HTML, the WebView keeps what it loaded last.
     */
    @SuppressLint("NewApi")
    private void preWebviewPopup() {
        if (popupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.popup_webview, null);
            wv = (WebView) view.findViewById(R.id.webView);
            // The final true makes the popup focusable, so it takes touches and the back key.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());// 响应点击事件
            //在5.0中，WebView默认禁止了Https 嵌套Http的资源的访问，一些基于Https搭建的服务可能会卡在登录界面不动，
            // 解决的方式就是如下修改Webview的mixed content mode
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        }
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true); // 如果目标网页有用到 javascript 必须设置这个参数
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setAppCacheEnabled(true);//开启应用缓存支持
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (!TextUtils.isEmpty(webviewHtml)) {
            wv.loadDataWithBaseURL(null, webviewHtml, "text/html", "utf-8", null);   //加载数据
        }
        // The Chrome client only forwards progress to the default handling.
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //加载时的回调
                super.onProgressChanged(view, newProgress);
            }
        });
        popupWindow.showAsDropDown(tv_errorInfo);
    }

    /**
     * Request code for the camera shot; onActivityResult acts on it only with RESULT_OK.
     */
    private final int HEAD1_RESULT_FOR_CAMERA = 22;
    /**
     * Request code for TempChoosePicActivity. On RESULT_OK only the grid is refreshed, since this
     * class adds no path for it.
     */
    private final int HEAD1_RESULT_FOR_GALLERY = 2;
    /**
     * Fixed external-storage file that the camera writes into. getThumbUploadPath reads it after
     * each shot, so every shot reuses the same file.
     */
    private final String filePath = Environment.getExternalStorageDirectory() + "/cirlce.jpg";
    private File tempPictureFile = new File(filePath);
    /**
     * Sync error HTML taken from node and shown by preWebviewPopup.
     */
    private String webviewHtml;
    /**
     * Main-thread handler. Message 1 refreshes the picture grid, and it is the message
     * loadingBitmap posts.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    attachAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Injects the views, then builds every list and adapter that the callbacks of getDetail and
     * getCangkuList write into. getDetail starts before attachAdapter and cklist exist. This works
     * only because its response is handled after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_manage_detail);
        ViewUtils.inject(this);
        // The product is read from the extra stored under the empty key. Without it, productId
        // stays null and the requests go out with no id.
        entity = (PosGoods) getIntent().getSerializableExtra("");
        if (entity != null) {
            productId = entity.getId();
        }
        // Turning sync on requires MyApp's authorization flag; when it is set, the three sync-only
        // sections get an asterisk.
        tgb_syncStock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (MyApp.getInstance().isAuth()) {
                        productText.setText(CommonUtils.change("产品属性*", 0, 4, "#5E5E5E"));
                        tv_wuliuYunfei.setText(CommonUtils.change("物流运费*", 0, 4, "#5E5E5E"));
                        dealMsg.setText(CommonUtils.change("现货交易信息*", 0, 6, "#5E5E5E"));
                    } else {
                        // Unchecking here calls this listener again with false, which strips the
                        // asterisks before the dialog appears. 确定 then opens
                        // OnlineStoreSettingActivity.
                        tgb_syncStock.setChecked(false);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(activity, OnlineStoreSettingActivity.class);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("取消", null);
                        builder.setTitle("您还没授权1688，现在授权？");
                        builder.setCancelable(true);
                        builder.show();
                    }
                } else {
                    productText.setText(CommonUtils.change("产品属性", 0, 4, "#5E5E5E"));
                    tv_wuliuYunfei.setText(CommonUtils.change("物流运费", 0, 4, "#5E5E5E"));
                    dealMsg.setText(CommonUtils.change("现货交易信息", 0, 6, "#5E5E5E"));
                }
            }
        });
        // These lists must exist before getDetail's callback runs. That callback fills naturelist
        // and editlist1 and reaches deletelist through screen.
        speclist = new ArrayList<>();
        speclist2 = new ArrayList<>();
        deletelist = new ArrayList<>();
        naturelist = new ArrayList<>();
        editAdapter = new EditStockAdapter(this, naturelist);
        stockCountlv.setAdapter(editAdapter);
        editlist1 = new ArrayList<>();
        editAdapter2 = new EditCountAdapter(editlist1, this);
        proCountlv.setAdapter(editAdapter2);

        attrlist = new ArrayList<>();
        // The warehouse spinner stays locked until editStatus enables it.
        ckSpinner.setEnabled(false);
        // In each label, the range from 0 to the label's length covers the text and leaves the
        // trailing asterisk out; for 所属仓库* that range is 0 to 4.
        tv_belongCangkuText.setText(CommonUtils.change("所属仓库*", 0, 4, "#5E5E5E"));
        tv_belongCangkuText.setText(CommonUtils.change("所属仓库*", 0, 4, "#5E5E5E"));
        text1.setText(CommonUtils.change("名称*", 0, 2, "#5E5E5E"));
        t1.setText(CommonUtils.change("规格*", 0, 2, "#5E5E5E"));
        tv_oriStockCount.setText(CommonUtils.change("初始库存数量*", 0, 6, "#5E5E5E"));
        categoryText.setText(CommonUtils.change("类目*", 0, 2, "#5E5E5E"));
        productText.setText(CommonUtils.change("产品属性*", 0, 4, "#5E5E5E"));
        tv_wuliuYunfei.setText(CommonUtils.change("物流运费*", 0, 4, "#5E5E5E"));
        tuwenText.setText(CommonUtils.change("图文详情*", 0, 4, "#5E5E5E"));
        dealMsg.setText(CommonUtils.change("现货交易信息*", 0, 6, "#5E5E5E"));

        // Both spec grids use the same dashed item layout and show only the value text.
        colorlist = new ArrayList<>();
        colorAdapter = new CommonAdapter<StandardEntity>(this, colorlist, R.layout.item_guige_xuxian) {
            @Override
            public void convert(ViewHolder helper, StandardEntity item) {
                helper.setText(R.id.tv, item.getStandard());
            }
        };
        gv_color.setAdapter(colorAdapter);

        sizelist = new ArrayList<>();
        sizeAdapter = new CommonAdapter<StandardEntity>(this, sizelist, R.layout.item_guige_xuxian) {
            @Override
            public void convert(ViewHolder helper, StandardEntity item) {
                helper.setText(R.id.tv, item.getStandard());
            }
        };
        gv_size.setAdapter(sizeAdapter);
        // Starts the detail request. Its callback fills the spec grids, the SKU list and the form,
        // then fetches the category attributes.
        getDetail();
        //图片选择
        Bimp.maxSize = 5;
        attachAdapter = new GridPicAdapter(this);
        gridview.setAdapter(attachAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the cell right after the last picture, the add tile, reacts to a tap. With
                // 5 pictures it only shows the limit toast; otherwise it asks for camera or
                // gallery.
                if (position == Bimp.drr.size()) {
                    if (Bimp.drr.size() == Bimp.maxSize) {
                        CommonUtils.showToast(activity, "最多只能选择" + Bimp.maxSize + "张");
                    } else {
                        getPictureDialog();
                    }
                }
            }
        });

        // 所属仓库
        cklist = new ArrayList<>();
        // Placeholder entry, so the spinner shows a prompt before the warehouses arrive;
        // modifyGoods refuses to save while it is selected.
        cklist.add(new Cangku("所属仓库"));
        ckAdapter = new CommonAdapter<Cangku>(this, cklist, R.layout.spinner_item1) {
            @Override
            public void convert(ViewHolder helper, Cangku item) {
                helper.setText(R.id.text_item1, item.getRepertoryName());
            }
        };
        ckSpinner.setAdapter(ckAdapter);
        // Loads the warehouse list alongside the detail request.
        getCangkuList();

        // The filter caps the name at 61 characters. The real limit is 60 GBK bytes, counted by
        // the watcher below, where each Chinese character counts as two bytes.
        et_goodName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(61)});
        et_goodName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = et_goodName.getText().toString();
                //计算length
                int length = 0;
                try {
                    if (!TextUtils.isEmpty(text)) {
                        // Example: 30 Chinese characters give 60 bytes and pass, while 31 give 62
                        // and trigger the removal below; 60 ASCII letters give 60 bytes.
                        length = text.getBytes("GBK").length;
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                tv_count.setText(length + "/60");
                editSart = et_goodName.getSelectionStart();
                editEnd = et_goodName.getSelectionEnd();
                if (length > 60) {
                    CommonUtils.showToast(activity, "商品名称超过限制");
                    // Removes the single character before the cursor (or the last one, when the
                    // cursor is at the start). setText below fires this watcher again, so the
                    // removal repeats one character at a time until the name fits in 60 bytes.
                    if (editSart <= 0) {
                        editSart = s.length();
                        editEnd = editSart;
                    }
                    s.delete(editSart - 1, editEnd);
                    int tempSelection = editSart;
                    et_goodName.setText(s);
                    et_goodName.setSelection(tempSelection);
                }
            }
        });
        // The saved permission list decides whether deleting is allowed; tv_delete looks for the
        // resource code scsp in it.
        String permission = (String) SPUtils.get(this, "QUERY_USER_PERMISSION", "");
        if (!TextUtils.isEmpty(permission)) {
            ResponseList<RootBean> data = ResponseList.fromJson(permission, RootBean.class);
            if (data != null && data.getDataResult() != null && data.getDataResult().size() > 0) {
                dataResult = data.getDataResult();
            }
        }
    }

    /**
     * Permission entries parsed from SharedPreferences in onCreate; null when nothing is stored.
     */
    private List<RootBean> dataResult;
    /**
     * Set once the spec screen returns a result. After that, btn_more stops sending the cached
     * 1688 product data, so the spec screen works from the values passed in.
     */
    private boolean isDeliver;

    //上架/下架1688商品
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                shangJia("published");
            } else {
                shangJia("expired");
            }
        }
    };

    /**
     * Posts the given 1688 status, published or expired, for this product. Like the other requests
     * here it reads respCode: 1 is success, and -1 runs DownloadUtils.secretLogin and repeats the
     * same call once that reports success. -4 logs out, any other code shows respMsg, and parse
     * errors are swallowed.
     */
    private void shangJia(final String aliProductStatus) {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("aliProductStatus", aliProductStatus);
        map.put("productIds", node.getId());
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.wholesale.example/sale/goods/aliStatusModify.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<String> data = ResponseData.fromJson(responseInfo.result, String.class);
                    if ("1".equals(data.getRespCode())) {
                        if ("published".equals(aliProductStatus)) {
                            CommonUtils.showMyToast(activity, "上架成功");
                        } else if ("expired".equals(aliProductStatus)) {
                            CommonUtils.showMyToast(activity, "下架成功");
                        }
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    shangJia(aliProductStatus);
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * The camera branch saves into tempPictureFile under request 22; the gallery branch opens
     * TempChoosePicActivity under request 2.
     */
    private void getPictureDialog() {
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setTitle("选择照片来源");
        d.setItems(new String[]{"拍照", "相册中选"}, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    CameraUtils.openCamera(activity, tempPictureFile, HEAD1_RESULT_FOR_CAMERA);
                } else {
                    Intent intent = new Intent(activity, TempChoosePicActivity.class);
                    startActivityForResult(intent, HEAD1_RESULT_FOR_GALLERY);
                }
            }
        }).show();
    }

    /**
     * Product attributes to post. screen fills it from the cached 1688 data, and the property
     * screen's result replaces it as a whole.
     */
    private ArrayList<AttrValues> attrlist; //用户选择属性
    /**
     * Spec-level attributes: those of the cached product whose ids the category lists as SKU
     * attributes, a 常规规格/默认 placeholder, or entries rebuilt from naturelist by prepareNatureAttri.
     * They are kept out of attrlist and posted ahead of it in the attributes array.
     */
    private ArrayList<AliAttribute> deletelist; //要删除的属性
    /**
     * Set from node and by the stock screen's results 202 and 203; it selects both the visible
     * list and the validation in modifyGoods.
     */
    private int quotation = 1;  //1表示量价月阶梯价，2表示批发价

    /**
     * Validates the form, builds the request and posts it. Each failed check dismisses pdDialog,
     * re-enables btn_save, shows the reason and stops, so the user can correct the field and tap
     * save again. It runs after uploadPics, so any uploaded pictures are already server paths in
     * Bimp.drr.
     */
    private void modifyGoods() {
        final String goodName = et_goodName.getText().toString();
        final String goodTiaoMa = et_inputTiaoMa.getText().toString();
        final String costText = et_chenBenJia.getText().toString();
        if (TextUtils.isEmpty(goodName)) {
            pdDialog.dismiss();
            btn_save.setEnabled(true);
            CommonUtils.showToast(this, "请输入商品名称");
        } else {
            int length = 0;
            try {
                // Repeats the 60-byte GBK check from the name watcher.
                length = goodName.getBytes("GBK").length;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            if (length > 60) {
                pdDialog.dismiss();
                btn_save.setEnabled(true);
                CommonUtils.showToast(this, "商品名称超过限制");
            } else {
                // getSelectedItem returns the Cangku shown in the spinner, or null when the
                // spinner has no data.
                final Cangku ck = (Cangku) ckSpinner.getSelectedItem(); //库存信息
                Map<String, String> map = new HashMap<>();
                // If nothing or the placeholder is selected, no real warehouse was chosen.
                if (ck == null || "所属仓库".equals(ck.getRepertoryName())) {
                    btn_save.setEnabled(true);
                    pdDialog.dismiss();
                    CommonUtils.showToast(activity, "请选择仓库");
                    return;
                }

                // Tier pricing needs at least one tier, a non-zero start quantity and price on
                // every tier, and a non-zero count on every SKU. Example: a second tier with
                // quantity 10 and price 0 stops with 价格区间第2行数量或价格未完整.
                if (quotation == 1) {
                    if (editlist1.size() == 0) {
                        pdDialog.dismiss();
                        btn_save.setEnabled(true);
                        CommonUtils.showToast(GoodsManageDetailActivity.this, "请完善初始库存数量");
                        return;
                    }
                    for (int i = 0; i < editlist1.size(); i++) {
                        AutoGe auto = editlist1.get(i);
                        if (auto.getStartQuantity() == 0 || auto.getPrice() == 0) {
                            pdDialog.dismiss();
                            btn_save.setEnabled(true);
                            CommonUtils.showMyToast(GoodsManageDetailActivity.this, "价格区间第" + (i + 1) + "行数量或价格未完整");
                            return;
                        }
                    }
                    for (int i = 0; i < naturelist.size(); i++) {
                        StockCountEntity item = naturelist.get(i);
                        if (item.getCount() == 0) {
                            pdDialog.dismiss();
                            btn_save.setEnabled(true);
                            CommonUtils.showMyToast(GoodsManageDetailActivity.this, "库存明细第" + (i + 1) + "数据未完整");
                            return;
                        }
                    }
                    map.put("quotation", "1");
                } else if (quotation == 2) {
                    if (naturelist.size() == 0) {
                        pdDialog.dismiss();
                        btn_save.setEnabled(true);
                        CommonUtils.showToast(GoodsManageDetailActivity.this, "请选择规格和数量");
                        return;
                    }
                    for (int i = 0; i < naturelist.size(); i++) {
                        StockCountEntity item = naturelist.get(i);
                        if (item.getCount() == 0 || item.getPifaPrice() == 0) {
                            pdDialog.dismiss();
                            btn_save.setEnabled(true);
                            CommonUtils.showToast(activity, "请完善初始库存数量");
                            return;
                        }
                    }
                    map.put("quotation", "2");
                }
                // At least one picture and a non-empty description are required whatever the sync
                // setting.
                if (Bimp.drr.size() == 0) {
                    pdDialog.dismiss();
                    btn_save.setEnabled(true);
                    CommonUtils.showMyToast(activity, "请添加图片附件");
                } else if (TextUtils.isEmpty(description)) {
                    pdDialog.dismiss();
                    btn_save.setEnabled(true);
                    CommonUtils.showMyToast(activity, "请添加图文详情");
                } else {
                    // These checks apply only while syncing to 1688.
                    if (tgb_syncStock.isChecked()) {
                        if (attrlist == null) {
                            pdDialog.dismiss();
                            btn_save.setEnabled(true);
                            CommonUtils.showMyToast(activity, "请选择属性");
                            return;
                        } else if (attrlist.size() == 0) {
                            pdDialog.dismiss();
                            btn_save.setEnabled(true);
                            CommonUtils.showMyToast(activity, "请选择属性");
                            return;
                        }
                        if (TextUtils.isEmpty(support)) {
                            pdDialog.dismiss();
                            btn_save.setEnabled(true);
                            CommonUtils.showMyToast(activity, "请选择网上订购类型");
                            return;
                        }
                        if (TextUtils.isEmpty(unit)) {
                            pdDialog.dismiss();
                            btn_save.setEnabled(true);
                            CommonUtils.showMyToast(activity, "请输入单位计量");
                            return;
                        }
                        if (TextUtils.isEmpty(freightTemplateId) || TextUtils.isEmpty(freightTemplateName)) {
                            pdDialog.dismiss();
                            btn_save.setEnabled(true);
                            CommonUtils.showMyToast(activity, "请选择运费类型");
                            return;
                        }
                        if (!"0".equals(freightTemplateId) && !"1".equals(freightTemplateId)) {//0代表新人包邮 1代表卖家承担运费
                            if (TextUtils.isEmpty(unitWeight)) {
                                pdDialog.dismiss();
                                btn_save.setEnabled(true);
                                CommonUtils.showMyToast(activity, "请输入单位计量千克");
                                return;
                            }
                        }
                    }
                    // The order type is required even when not syncing.
                    if (TextUtils.isEmpty(support)) {
                        pdDialog.dismiss();
                        btn_save.setEnabled(true);
                        CommonUtils.showMyToast(activity, "请选择网上订购类型");
                        return;
                    }
                    // Without a loaded node there is no category id to post, so the save is
                    // refused with the network message.
                    if (node == null) {
                        pdDialog.dismiss();
                        btn_save.setEnabled(true);
                        CommonUtils.showToast(activity, checkNetword);
                        return;
                    }
                    map.put("version", "1");
                    map.put("categoryId", node.getCategoryId());    //类目一级id
                    map.put("name", goodName);  //名称
                    map.put("repertoryId", ck.getId()); //所属仓库id
                    if (!TextUtils.isEmpty(goodTiaoMa)) {
                        map.put("barCode", goodTiaoMa); //条形码
                    }
                    // Cost is reposted as the text of a double, so 12 becomes 12.0 and 12.50
                    // becomes 12.5. Text that doesn't parse stops the save.
                    if (!TextUtils.isEmpty(costText)) {
                        double value;
                        try {
                            value = Double.parseDouble(costText);
                        } catch (NumberFormatException e) {
                            pdDialog.dismiss();
                            btn_save.setEnabled(true);
                            CommonUtils.showMyToast(activity, "请输入正确的成本价");
                            return;
                        }
                        map.put("cost", value + "");    //成本价
                    }
                    String warnStockText = et_warnStock.getText().toString();
                    if (!TextUtils.isEmpty(warnStockText)) {
                        // Warning stock is posted as the text of the parsed integer.
                        int warnStock = Integer.parseInt(warnStockText);
                        map.put("storeWarnNum", warnStock + ""); //预警库存
                    }
                    if (tgb_warnStock.isChecked()) {
                        map.put("showWarn", "2"); //是否显示库存预警字段
                    } else {
                        map.put("showWarn", "1"); //是否显示库存预警字段
                    }
                    if (tgb_syncStock.isChecked()) {
                        map.put("aliSynchro", "1"); //是否同步1688字段
                    } else {
                        map.put("aliSynchro", "2"); //是否同步1688字段
                    }
                    // Pictures are joined with commas in list order; for example, the paths a, b
                    // and c become a,b,c.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < Bimp.drr.size(); i++) {
                        if (i == 0) {
                            sb.append(Bimp.drr.get(i));
                        } else {
                            sb.append("," + Bimp.drr.get(i));
                        }
                    }
                    map.put("imagePaths", sb.toString());
                    map.put("description", description);
                    if ("1".equals(support)) {
                        map.put("supportOnlineTrade", "1");
                    } else if ("2".equals(support)) {
                        map.put("supportOnlineTrade", "2");
                    }

                    map.put("unit", unit);
                    // Zero means no minimum was set, so the field is left out.
                    if (miniCount != 0) {
                        map.put("minOrderQuantity", miniCount + "");
                    }
                    //编辑新增要将productId传过去
                    map.put("productId", productId);

                    // jsonAlibabaStr has the form {attributes:[...], skuInfos:[...]}. An item that
                    // fails to serialize is skipped on its own, while a failure outside the loops
                    // leaves the whole string null.
                    String jsonAlibabaStr = null;
                    try {
                        JSONArray attrArr = new JSONArray(); //供应商属性设置
                        // deletelist entries go first and attrlist entries after, in one array
                        // with the same five keys. For attrlist, the value and valueID come from
                        // getName and getAttrValueID.
                        for (int i = 0; i < deletelist.size(); i++) {
                            AliAttribute item = deletelist.get(i);
                            try {
                                JSONObject jb = new JSONObject();
                                jb.put("attributeID", item.getAttributeID());
                                jb.put("attributeName", item.getAttributeName());
                                jb.put("isCustom", item.isCustom());
                                jb.put("value", item.getValue());
                                jb.put("valueID", item.getValueID());
                                attrArr.put(jb);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        for (int i = 0; i < attrlist.size(); i++) {
                            AttrValues item = attrlist.get(i);
                            try {
                                JSONObject jb = new JSONObject();
                                jb.put("attributeID", item.getAttributeID());
                                jb.put("attributeName", item.getAttributeName());
                                jb.put("isCustom", item.isCustom());
                                jb.put("value", item.getName());
                                jb.put("valueID", item.getAttrValueID());
                                attrArr.put(jb);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        JSONArray bigAttr = new JSONArray(); //规格列表
                        // One SKU object per naturelist entry: amountOnSale carries the count,
                        // price the wholesale price, and attributes the dimension values from
                        // addToJson.
                        for (int i = 0; i < naturelist.size(); i++) {
                            StockCountEntity e = naturelist.get(i);
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("cargoNumber", e.getCargoNumber());
                                obj.put("retailPrice", e.getRetailPrice());
                                obj.put("amountOnSale", e.getCount());
                                obj.put("attributes", addToJson(e));
                                obj.put("price", e.getPifaPrice());
                                bigAttr.put(obj);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        JSONObject jb = new JSONObject();
                        jb.put("attributes", attrArr);
                        jb.put("skuInfos", bigAttr);
                        jsonAlibabaStr = jb.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Tier prices are built only for quotation 1, for example
                    // [{price:9.5,startQuantity:10},{price:8,startQuantity:50}].
                    String priceRanges = null;
                    if (quotation == 1) {
                        JSONArray firstArr = new JSONArray();
                        for (int i = 0; i < editlist1.size(); i++) {
                            AutoGe item = editlist1.get(i);
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("price", item.getPrice());  //价格
                                obj.put("startQuantity", item.getStartQuantity());  //数量从多少件开始
                                firstArr.put(obj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        priceRanges = firstArr.toString();
                    }

                    map.put("priceAuth", priceAuth + "");
                    map.put("pictureAuth", pictureAuth + "");
                    if (!TextUtils.isEmpty(sendGoodsAddressId)) {
                        map.put("sendGoodsAddressId", sendGoodsAddressId);
                    }
                    if (!TextUtils.isEmpty(sendGoodsAddressName)) {
                        map.put("sendGoodsAddressName", sendGoodsAddressName);
                    }
                    if (!TextUtils.isEmpty(freightTemplateId)) {
                        map.put("freightTemplateId", freightTemplateId);
                    }
                    if (!TextUtils.isEmpty(freightTemplateName)) {
                        map.put("freightTemplateName", freightTemplateName);
                    }
                    if (!TextUtils.isEmpty(unitWeight)) {
                        map.put("unitWeight", unitWeight);
                    }
                    // The two JSON strings are added as body parameters after getSignRequest has
                    // built the params from map.
                    RequestParams params = CommonUtils.getSignRequest(map);
                    params.addBodyParameter("jsonAlibabaStr", jsonAlibabaStr);
                    if (quotation == 1) {
                        params.addBodyParameter("jsonPriceRanges", priceRanges);
                    }
                    String url = "https://www.wholesale.example/sale/goods/modifyGoods.sjspx";
                    HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
                    httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException exception, String message) {
                            CommonUtils.showToast(activity, checkNetword);
                            pdDialog.dismiss();
                            btn_save.setEnabled(true);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                ResponseData<String> data = ResponseData.fromJson(responseInfo.result, String.class);
                                String respCode = data.getRespCode();
                                // On success the screen finishes first. If dataResult holds a
                                // link, NetConstant.getJump1688Link turns it into a URL opened in
                                // a new task. When that start throws, for example because no app
                                // handles the link, the catch opens AuthEstoreActivity with the
                                // same link.
                                if ("1".equals(respCode)) {
                                    finish();
                                    CommonUtils.showMyToast(activity, "编辑商品成功");
                                    //跳转1688
                                    final String url = data.getDataResult();
                                    if (!TextUtils.isEmpty(url)) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(NetConstant.getJump1688Link(url)));
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            Intent intent = new Intent(activity, AuthEstoreActivity.class);
                                            intent.putExtra("isGoodsDetail", true);
                                            intent.putExtra("url", url);
                                            startActivity(intent);
                                        }
                                    }
                                } else if ("-1".equals(respCode)) {
                                    // A -1 code leaves pdDialog showing and reruns the whole of
                                    // modifyGoods after DownloadUtils.secretLogin succeeds.
                                    DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                                        @Override
                                        public void secretSuccess(String loginStatus) {
                                            if ("success".equals(loginStatus)) {
                                                modifyGoods();
                                            }
                                        }
                                    });
                                } else if ("-4".equals(respCode)) {
                                    pdDialog.dismiss();
                                    btn_save.setEnabled(true);
                                    CommonUtils.logout(activity);
                                } else {
                                    pdDialog.dismiss();
                                    btn_save.setEnabled(true);
                                    CommonUtils.showMyToast(activity, data.getRespMsg());
                                }
                            } catch (Exception e) {
                                // A response that fails to parse still releases the dialog and the
                                // button.
                                pdDialog.dismiss();
                                btn_save.setEnabled(true);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Uploads each local picture as file0, file1 and so on. On success it removes the local paths
     * in delete from Bimp.drr, appends the returned server paths and calls modifyGoods, so
     * uploaded pictures move to the end: [remoteA, /local/x.jpg, remoteB] becomes [remoteA,
     * remoteB, serverX]. Failures release pdDialog and btn_save, and -1 retries with the same
     * lists after DownloadUtils.secretLogin.
     */
    private void uploadPics(final List<File> list, final List<String> delete) {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);
        for (int i = 0; i < list.size(); i++) {
            params.addBodyParameter("file" + i, list.get(i));
        }
        String url = "https://www.wholesale.example/sale/goods/uploadGoodsDetailImageAndroid.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                CommonUtils.showToast(activity, checkNetword);
                pdDialog.dismiss();
                btn_save.setEnabled(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseList<String> data = ResponseList.fromJson(responseInfo.result, String.class);
                    if ("1".equals(data.getRespCode())) {
                        //用上传后返回的路径替换本地路径
                        Bimp.drr.removeAll(delete);
                        List<String> local = data.getDataResult();
                        if (local != null) {
                            Bimp.drr.addAll(data.getDataResult());
                        }
                        modifyGoods();
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    uploadPics(list, delete);
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        pdDialog.dismiss();
                        btn_save.setEnabled(true);
                        CommonUtils.logout(activity);
                    } else {
                        pdDialog.dismiss();
                        btn_save.setEnabled(true);
                        CommonUtils.showToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                    pdDialog.dismiss();
                    btn_save.setEnabled(true);
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 删除对话框
     */
    private void showDeleteDialog() {
        // Asks for confirmation because deleting also removes the product from the 1688 store; 确定
        // calls deleteGoods.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("1688店铺的商品将同时被删除，是否确认删除？");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteGoods();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Selection bounds of the name field, which the watcher uses to cut the character before the
     * cursor.
     */
    private int editSart;
    private int editEnd;

    /**
     * xUtils binds these view ids to onClick when ViewUtils.inject runs in onCreate.
     */
    @OnClick({R.id.back, R.id.btn_save, R.id.tv_delete, R.id.btn_saoMa, R.id.btn_more, R.id.btn_addStockCount,
            R.id.tv_picText, R.id.btn_productMore, R.id.btn_dealMsgEdt, R.id.btn_wuliuFeeEdt, R.id.tv_errorInfo,
            R.id.btn_specServiceEdt, R.id.btn_addStockCount})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // The button's own text holds the mode: 编辑 switches the form to editable through
            // editStatus, and 保存 starts saving.
            case R.id.btn_save: {
                String edit = btn_save.getText().toString();
                if ("编辑".equals(edit)) {
                    editStatus();
                } else if ("保存".equals(edit)) {
                    // The button is disabled and a non-cancelable progress dialog is shown, so a
                    // second tap can't start another save while one runs; every failure path
                    // undoes both.
                    btn_save.setEnabled(false);
                    pdDialog = ProgressDialog.show(this, "", "正在上传附件，请稍后……", true, false);
                    List<File> filelist = new ArrayList<>();
                    List<String> delete = new ArrayList<>();
                    if (Bimp.drr.size() > 0) {
                        for (int i = 0; i < Bimp.drr.size(); i++) {
                            String path = Bimp.drr.get(i);
                            File file = new File(path);
                            // Only paths naming an existing file are treated as local and
                            // uploaded; all other paths are kept as they are.
                            if (file.exists()) {
                                //本地文件需先上传
                                delete.add(path);
                                filelist.add(file);
                            }
                        }
                    }
                    // With no local files, the upload is skipped and modifyGoods runs at once.
                    if (filelist.size() > 0) {
                        uploadPics(filelist, delete);
                    } else {
                        modifyGoods();
                    }
                }
            }
            break;
            case R.id.tv_delete:  //删除
                // Deleting requires a permission entry with resource code scsp; with no stored
                // permissions it is refused.
                boolean tag1 = false;
                if (dataResult != null && dataResult.size() > 0) {
                    for (int i = 0; i < dataResult.size(); i++) {
                        if (TextUtils.equals("scsp", dataResult.get(i).getResCode())) {
                            tag1 = true;
                        }
                    }
                }
                if (tag1) {
                    showDeleteDialog();
                } else {
                    CommonUtils.showMyToast(this, "暂无权限");
                }
                break;
            case R.id.btn_saoMa: // 扫一扫
                // Request 0; the scanner's result string becomes the barcode.
                Intent captureIntent = new Intent(activity, BarCodeCaptureActivity.class);
                startActivityForResult(captureIntent, 0);
                break;
            case R.id.btn_more: //规格更多
                // Needs node for its category id. The spec screen gets the current dimension
                // values and grid lists and answers on request 1000 with result 1001.
                if (node != null) {
                    Intent intent = new Intent(this, GoodsDetailEditSetStandradActivity.class);
                    intent.putExtra("categoryId", node.getCategoryId());
                    if (aliProductInfo != null) {
                        // The amount on sale goes under the empty extra key.
                        intent.putExtra("", aliProductInfo.getAmountOnSale());
                    }
                    if (!isDeliver) {
                        intent.putExtra("aliProductInfoCache", node.getAliProductInfoCache());
                    }
                    intent.putParcelableArrayListExtra("speclist", speclist);
                    intent.putParcelableArrayListExtra("speclist2", speclist2);
                    intent.putParcelableArrayListExtra("colors", colorlist);
                    intent.putParcelableArrayListExtra("sizes", sizelist);
                    startActivityForResult(intent, 1000);
                }
                break;
            case R.id.btn_addStockCount: {// 添加库存明细
                // Request 201. The screen answers 202 for tier pricing or 203 for wholesale
                // pricing, and each answer replaces the lists here.
                Intent edit1 = new Intent(this, EditStockCountActivity.class);
                edit1.putParcelableArrayListExtra("priceQujian", editlist1);
                edit1.putExtra("standard", naturelist);
                edit1.putExtra("isRuleSpec", isRuleSpec);
                edit1.putExtra("minCount", miniCount);
                startActivityForResult(edit1, 201);
            }
            break;
            case R.id.tv_picText: {// 图文详情
                // Request 1004 with result 1005 returns the new description.
                Intent picIntent = new Intent(activity, RukuRichEditorActivity.class);
                picIntent.putExtra("description", description);
                startActivityForResult(picIntent, 1004);
            }
            break;
            case R.id.btn_productMore: {// 更多产品属性
                // Request 20 with result 1 returns the full attribute list. isEdit is sent as
                // false, and the current attrlist goes under the empty key.
                if (node != null) {
                    final String goodTiaoMa = et_inputTiaoMa.getText().toString();
                    Intent properIntent = new Intent(activity, RukuPropertyActivity.class);
                    properIntent.putExtra("goodTiaoMa", goodTiaoMa);
                    properIntent.putExtra("isEdit", false);
                    properIntent.putExtra("categoryId", node.getCategoryId());
                    properIntent.putParcelableArrayListExtra("", attrlist);
                    startActivityForResult(properIntent, 20);
                }
            }
            break;
            case R.id.btn_dealMsgEdt: {// 现货信息
                // Request 206 with result 207 returns support and unit.
                Intent dealIntent = new Intent(activity, DealMsgActivity.class);
                dealIntent.putExtra("unit", unit);
                dealIntent.putExtra("support", support);
                startActivityForResult(dealIntent, 206);
            }
            break;
            case R.id.btn_wuliuFeeEdt: {//物流
                // Request 1100 with result 1101 returns the address id and name, the template id
                // and name, and the unit weight.
                Intent wuliu = new Intent(this, WuliuYunfeiActivity.class);
                wuliu.putExtra("sendGoodsAddressId", sendGoodsAddressId);// 发货地址库id
                wuliu.putExtra("freightTemplateId", freightTemplateId);
                wuliu.putExtra("unitWeight", unitWeight);
                startActivityForResult(wuliu, 1100);
            }
            break;
            case R.id.btn_specServiceEdt: {//特殊服务
                // Request 204 with result 205 returns pictureAuth and priceAuth.
                Intent special = new Intent(this, SpecialServiceActivity.class);
                special.putExtra("pictureAuth", pictureAuth);
                special.putExtra("priceAuth", priceAuth);
                startActivityForResult(special, 204);
            }
            break;
            case R.id.tv_errorInfo://商品同步的返回结果
                // Shows the stored sync error HTML under this label.
                preWebviewPopup();
                break;
            default:
                break;
        }
    }

    /**
     * Turns the screen into edit mode. The save button text becomes 保存, which onClick reads to
     * start saving; the inputs, lists, pictures, spinner and section buttons are enabled, and
     * delete is shown. It also runs after the property and description screens return, so coming
     * back from either switches the form to editing.
     */
    private void editStatus() {
        btn_save.setText("保存");
        btn_saoMa.setEnabled(true); //扫一扫
        editAdapter.setCanEdit(true);   //列表内的数据可编辑
        et_goodName.setEnabled(true);
        et_inputTiaoMa.setEnabled(true);
        et_chenBenJia.setEnabled(true);
        et_warnStock.setEnabled(true);
        tgb_warnStock.setEnabled(true);
        tgb_syncStock.setEnabled(true);
        btn_more.setEnabled(true);
        btn_addStockCount.setEnabled(true);
        tv_delete.setVisibility(View.VISIBLE);
        ckSpinner.setEnabled(true);
        attachAdapter.setEdit(true);

        btn_specServiceEdt.setEnabled(true);
        btn_wuliuFeeEdt.setEnabled(true);
        btn_dealMsgEdt.setEnabled(true);
        btn_productMore.setEnabled(true);
        tv_picText.setEnabled(true);
    }

    /**
     * Posts this product id to the batch delete request. On success it shows 删除成功 and finishes; -1
     * retries after DownloadUtils.secretLogin, and -4 logs out.
     */
    private void deleteGoods() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("productIds", productId);   //传值多个id则用逗号隔开

        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.wholesale.example/sale/goods/batchDeleteProduct.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<String> data = ResponseData.fromJson(responseInfo.result, String.class);
                    if ("1".equals(data.getRespCode())) {
                        CommonUtils.showToast(activity, "删除成功");
                        finish();
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    deleteGoods();
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the product and drives the rest of the setup in a fixed order. setColorAndSize and
     * editStock build the spec grids and SKU list, setData fills the form, and the cached 1688
     * JSON is parsed into aliProductInfo. Only then does getGoodsNature run, because its handler
     * screen reads aliProductInfo.
     */
    private void getDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("productId", productId);
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.wholesale.example/sale/goods/queryProductDetail.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<ProductOrderDetail> result = ResponseData.fromJson(responseInfo.result, ProductOrderDetail.class);
                    // Codes other than 1, -1 and -4 are ignored without a message.
                    if ("1".equals(result.getRespCode())) {
                        node = result.getDataResult();
                        List<GoodsDetail> list = node.getGoodsList();
                        setColorAndSize(list);
                        editStock(list);
                        setData();
                        String text = node.getAliProductInfoCache();
                        if (!TextUtils.isEmpty(text)) {
                            aliProductInfo = GsonUtil.jsonToBean(text, AliProductInfo.class);
                        }
                        getGoodsNature();
                    } else if ("-1".equals(result.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    getDetail();
                                }
                            }
                        });
                    } else if ("-4".equals(result.getRespCode())) {
                        CommonUtils.logout(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns each loaded goods row into a StockCountEntity for naturelist. The first attribute sets
     * type1 and its id, the second sets type2, and the label joins them with a dash, so Red and XL
     * give Red-XL. A third or later attribute goes only into the attribute values; count comes
     * from the available store and the price from the row's price.
     */
    private void editStock(final List<GoodsDetail> list) {
        // An empty list leaves naturelist and the list height untouched.
        if (list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                GoodsDetail goods = list.get(i);
                List<Attr> attrList = goods.getAttrList();
                StockCountEntity item = new StockCountEntity();
                StringBuffer type = new StringBuffer();
                ArrayList<AttrValues> attrValues = new ArrayList<>();
                for (int j = 0; j < attrList.size(); j++) {
                    Attr attr = attrList.get(j);
                    AttrValues av = new AttrValues(attr.getAttrValue());
                    av.setAttributeID(attr.getAliAttrId());
                    if (j == 0) {
                        item.setType1(attr.getAttrValue());
                        item.setType1Id(attr.getAliAttrId());
                        type = type.append(attr.getAttrValue());
                    } else if (j == 1) {
                        item.setType2(attr.getAttrValue());
                        item.setType2Id(attr.getAliAttrId());
                        type = type.append("-" + attr.getAttrValue());
                    }
                    attrValues.add(av);
                }
                item.setCount(goods.getAvailableStore());
                item.setPifaPrice(goods.getPrice());
                item.setCargoNumber(goods.getCargoNumber());
                item.setRetailPrice(goods.getRetailPrice());
                item.setType(type.toString());
                item.setAttrValues(attrValues);
                naturelist.add(item);
            }
            // getTotalHeightofListView asks the adapter for every row directly, so it sizes the
            // list from naturelist even before the notify below.
            getTotalHeightofListView(stockCountlv);
            editAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Groups every attribute of every goods row by attribute id into BigAttr entries, each holding
     * its distinct values in first-seen order. The first group goes to the colour grid and the
     * second to the size grid, with their names as labels; further groups are not shown. Example:
     * rows Red/S, Red/M and Blue/S give colours Red, Blue and sizes S, M.
     */
    private void setColorAndSize(List<GoodsDetail> list) {
        if (list.size() != 0) {
            List<BigAttr> big = new ArrayList<>();  //属性表
            List<Attr> all = new ArrayList<>(); //某一个属性A对应的值
            for (int i = 0; i < list.size(); i++) {
                all.addAll(list.get(i).getAttrList());
            }
            for (int i = 0; i < all.size(); i++) {
                String aliAttrId = all.get(i).getAliAttrId();
                List<StandardEntity> avs = new ArrayList<>();
                BigAttr entity = new BigAttr(aliAttrId, all.get(i).getAttrName(), avs);
                // Each group is added once, as judged by BigAttr's equals.
                if (!big.contains(entity)) {
                    big.add(entity);
                }
            }
            for (int i = 0; i < big.size(); i++) {
                BigAttr colorAll = big.get(i);
                for (int j = 0; j < all.size(); j++) {
                    Attr entity = all.get(j);
                    // Values are matched to groups by comparing attribute ids; repeated values are
                    // dropped through StandardEntity's equals.
                    if (colorAll.getAliAttrId().equals(entity.getAliAttrId())) {
                        List<StandardEntity> avs = colorAll.getAvs();
                        StandardEntity s = new StandardEntity(entity.getAttrValue());
                        if (!avs.contains(s)) {
                            colorAll.getAvs().add(s);
                        }
                    }
                }
            }
            for (int i = 0; i < big.size(); i++) {
                BigAttr ba = big.get(i);
                List<StandardEntity> avs = ba.getAvs();
                if (i == 0) {
                    tv_text1.setText(ba.getAttrName());
                    colorlist.addAll(avs);
                    colorlayout.setVisibility(View.VISIBLE);
                } else if (i == 1) {
                    tv_text2.setText(ba.getAttrName());
                    sizelist.addAll(avs);
                    sizelayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Unless Bimp.max already equals the size of Bimp.drr, it is raised by one; either way,
     * message 1 is posted so the grid refreshes on the main thread. Example: max 2 with three
     * paths becomes 3, and a second call then only refreshes.
     */
    public void loadingBitmap() {
        if (Bimp.max == Bimp.drr.size()) {
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessage(message);
        } else {
            Bimp.max += 1;
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * The first switch handles picture results and runs only on RESULT_OK. The second covers the
     * other screens, each checking its own result code, so a cancelled screen changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case HEAD1_RESULT_FOR_CAMERA: {
                    // The camera shot in filePath is turned into an upload thumbnail, and its
                    // absolute path is added to Bimp.drr before the grid refresh.
                    uploadPictureFile = CommonUtils.getThumbUploadPath(filePath, this);
                    Bimp.drr.add(uploadPictureFile.getAbsolutePath());
                    loadingBitmap();
                }
                break;
                case HEAD1_RESULT_FOR_GALLERY: {
                    // No gallery path is added here; only the refresh runs.
                    loadingBitmap();
                }
                break;
                case 1:
                    loadingBitmap();
                    break;
            }
        }
        switch (requestCode) {
            case 0: {
                if (resultCode == RESULT_OK) {
                    // The scanner returns its text under result; an empty result shows 扫描错误.
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    if (!TextUtils.isEmpty(result)) {
                        et_inputTiaoMa.setText(result);
                    } else {
                        CommonUtils.showMyToast(activity, "扫描错误");
                    }
                }
            }
            break;
            case 20: {// 产品属性
                if (resultCode == 1) {
                    // The list replaces attrlist, and an attribute named 商品条形码 copies its value
                    // into the barcode field.
                    attrlist = data.getParcelableArrayListExtra("attr");
                    for (int i = 0; i < attrlist.size(); i++) {
                        AttrValues av = attrlist.get(i);
                        if (av.getAttributeName().equals("商品条形码")) {
                            et_inputTiaoMa.setText(av.getName());
                        }
                    }
                    editStatus();//开启编辑
                }
            }
            break;
            case 201: {// 添加库存明细
                if (resultCode == 202) {
                    // Tier pricing: both lists are replaced and the tier list is shown. minCount
                    // keeps its old value when the extra is missing.
                    quotation = 1;
                    proCountlv.setVisibility(View.VISIBLE);
                    stockCountlv.setVisibility(View.GONE);
                    editlist1.clear();
                    ArrayList<AutoGe> jj = data.getParcelableArrayListExtra("priceQujian");
                    editlist1.addAll(jj);
                    naturelist.clear();
                    naturelist.addAll(data.<StockCountEntity>getParcelableArrayListExtra("stockMingxi"));
                    editAdapter2.notifyDataSetChanged();
                    miniCount = data.getIntExtra("minCount", miniCount);
                } else if (resultCode == 203) {
                    // Wholesale pricing: naturelist is replaced from the batch extra and the SKU
                    // list is shown.
                    quotation = 2;
                    proCountlv.setVisibility(View.GONE);
                    stockCountlv.setVisibility(View.VISIBLE);
                    naturelist.clear();
                    ArrayList<StockCountEntity> edit = data.getParcelableArrayListExtra("batch");
                    naturelist.addAll(edit);
                    editAdapter.notifyDataSetChanged();
                    miniCount = data.getIntExtra("minCount", miniCount);
                }
            }
            break;
            case 204: {// 特殊服务返回数据
                if (resultCode == 205) {
                    pictureAuth = data.getIntExtra("pictureAuth", 0);
                    priceAuth = data.getIntExtra("priceAuth", 0);
                }
            }
            break;
            case 206: {// 现货信息
                if (resultCode == 207) {
                    support = data.getStringExtra("support");
                    unit = data.getStringExtra("unit");
                }
            }
            break;
            case 1000: {// 批量设置规格
                if (resultCode == 1001) {
                    // From now on, btn_more stops sending the cached 1688 product data.
                    isDeliver = true;
                    String text1 = data.getStringExtra("text1");
                    String text2 = data.getStringExtra("text2");
                    if (!TextUtils.isEmpty(text1)) {
                        tv_text1.setText(text1);
                    }
                    if (!TextUtils.isEmpty(text2)) {
                        tv_text2.setText(text2);
                    }
                    // naturelist is rebuilt from the chosen values, keeping an old SKU's count,
                    // wholesale price and cargo number wherever an equal entry, by
                    // StockCountEntity's equals, survives. With one dimension, each value becomes
                    // a SKU; with two, every pair does, so Red, Blue by S, M gives Red-S, Red-M,
                    // Blue-S, Blue-M. If the first list is empty, naturelist stays as it was.
                    speclist.clear();
                    speclist2.clear();
                    ArrayList<AttrValues> list1 = data.getParcelableArrayListExtra("speclist");
                    ArrayList<AttrValues> list2 = data.getParcelableArrayListExtra("speclist2");
                    speclist.addAll(list1);
                    speclist2.addAll(list2);
                    if (speclist.size() > 0 && speclist2.size() == 0) {
                        ArrayList<StockCountEntity> local = new ArrayList<>();
                        local.addAll(naturelist);
                        naturelist.clear();
                        for (int i = 0; i < speclist.size(); i++) {
                            AttrValues attr = speclist.get(i);
                            ArrayList<AttrValues> avlist = new ArrayList<>();
                            avlist.add(attr);
                            StockCountEntity item = new StockCountEntity(attr.getName(), avlist);
                            if (!naturelist.contains(item)) {
                                naturelist.add(item);
                            }
                        }
                        for (int i = 0; i < local.size(); i++) {
                            StockCountEntity s = local.get(i);
                            for (int j = 0; j < naturelist.size(); j++) {
                                StockCountEntity n = naturelist.get(j);
                                if (s.equals(n)) {
                                    n.setCount(s.getCount());
                                    n.setPifaPrice(s.getPifaPrice());
                                    n.setCargoNumber(s.getCargoNumber());
                                }
                            }
                        }
                    } else if (speclist.size() > 0 && speclist2.size() > 0) {
                        ArrayList<StockCountEntity> local = new ArrayList<>();
                        local.addAll(naturelist);
                        naturelist.clear();
                        for (int i = 0; i < speclist.size(); i++) {
                            AttrValues big = speclist.get(i);
                            for (int j = 0; j < speclist2.size(); j++) {
                                AttrValues small = speclist2.get(j);
                                String type = speclist.get(i).getName() + "-" + speclist2.get(j).getName();
                                ArrayList<AttrValues> avlist = new ArrayList<>();
                                avlist.add(big);
                                avlist.add(small);
                                StockCountEntity item = new StockCountEntity(type, avlist); // 维度列表
                                item.setType1(speclist.get(i).getName());
                                item.setType2(speclist2.get(j).getName());
                                item.setType1Id(speclist.get(i).getAttributeID());
                                item.setType2Id(speclist2.get(j).getAttributeID());
                                if (!naturelist.contains(item)) {
                                    naturelist.add(item);
                                }
                            }
                        }
                        for (int i = 0; i < local.size(); i++) {
                            StockCountEntity s = local.get(i);
                            for (int j = 0; j < naturelist.size(); j++) {
                                StockCountEntity n = naturelist.get(j);
                                if (s.equals(n)) {
                                    n.setCount(s.getCount());
                                    n.setPifaPrice(s.getPifaPrice());
                                    n.setCargoNumber(s.getCargoNumber());
                                }
                            }
                        }
                    }
                    // Each dimension's layout is shown only while it has values, and the
                    // tv_getStandard prompt is cleared once it does.
                    if (speclist.size() > 0) {
                        tv_getStandard.setText("");//将原来的要隐藏
                        colorlayout.setVisibility(View.VISIBLE);
                    } else {
                        speclist.clear();
                        colorlayout.setVisibility(View.GONE);
                    }
                    if (speclist2.size() > 0) {
                        tv_getStandard.setText("");
                        sizelayout.setVisibility(View.VISIBLE);
                    } else {
                        speclist2.clear();
                        sizelayout.setVisibility(View.GONE);
                    }
                    getTotalHeightofListView(stockCountlv);
                    editAdapter.notifyDataSetChanged();
                    // The grids take the colours and sizes lists from the result, then
                    // prepareNatureAttri rebuilds deletelist from the new SKUs.
                    ArrayList<StandardEntity> colors = data.getParcelableArrayListExtra("colors");
                    ArrayList<StandardEntity> sizes = data.getParcelableArrayListExtra("sizes");
                    colorlist.clear();
                    colorlist.addAll(colors);
                    sizelist.clear();
                    sizelist.addAll(sizes);
                    colorAdapter.notifyDataSetChanged();
                    sizeAdapter.notifyDataSetChanged();
                    prepareNatureAttri();
                }
            }
            break;
            case 1002: {//批量设置库存明细
                if (resultCode == 1003) {
                    naturelist.clear();
                    ArrayList<StockCountEntity> edit = data.getParcelableArrayListExtra("batch");
                    naturelist.addAll(edit);
                    editAdapter.notifyDataSetChanged();
                }
            }
            break;
            case 1004: {// 图文详情
                if (resultCode == 1005) {
                    try {
                        // The new description also switches the form into edit mode.
                        description = data.getStringExtra("description");
                        editStatus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case 1100: {// 物流 运费
                if (resultCode == 1101) {
                    // All five logistics values are replaced, and any the screen leaves out become
                    // null.
                    sendGoodsAddressId = data.getStringExtra("sendGoodsAddressId");
                    sendGoodsAddressName = data.getStringExtra("sendGoodsAddressName");
                    freightTemplateId = data.getStringExtra("freightTemplateId");
                    freightTemplateName = data.getStringExtra("freightTemplateName");
                    unitWeight = data.getStringExtra("unitWeight");
                }
            }
            break;
        }
    }

    /**
     * Measures each row the adapter builds at unspecified size and sums the heights. With two SKUs
     * or fewer, the list height becomes that sum plus the dividers; for example, two 120 px rows
     * and a 2 px divider give 242 px. With more, the height is left unchanged and stockCountlv
     * gets setIntercept(false); the SKU count always comes from naturelist, whatever list is
     * passed.
     */
    private int getTotalHeightofListView(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
        int totalHeight = 0;
        if (mAdapter == null) {
            return totalHeight;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);
            mView.measure(0, 0);
            // 计算子项View 的宽高
            totalHeight += mView.getMeasuredHeight();
            if (naturelist.size() > 2) {

            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (naturelist.size() > 2) {
            stockCountlv.setIntercept(false);
        } else {
            params.height = totalHeight
                    + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        }
        listView.setLayoutParams(params);
        listView.requestLayout();
        return totalHeight;
    }

    /**
     * Turns a SKU's attribute values into [{attributeID, attributeValue}] for skuInfos. The value
     * 常规规格 is posted with an empty id and the value 默认, and a null list gives an empty array.
     */
    private JSONArray addToJson(StockCountEntity node) {
        JSONArray array = new JSONArray();
        List<AttrValues> list = node.getAttrValues();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                AttrValues item = list.get(i);
                try {
                    JSONObject jb = new JSONObject();
                    if ("常规规格".equals(item.getName())) {
                        jb.put("attributeID", "");
                        jb.put("attributeValue", "默认");
                    } else {
                        jb.put("attributeID", item.getAttributeID());
                        jb.put("attributeValue", item.getName());
                    }
                    array.put(jb);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    /**
     * 查询仓库列表
     */
    private void getCangkuList() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.wholesale.example/sale/repertory/queryRepertoryList.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseList<Cangku> data = ResponseList.fromJson(responseInfo.result, Cangku.class);
                    if ("1".equals(data.getRespCode())) {
                        List<Cangku> local = data.getDataResult();
                        if (local.size() > 0) {
                            cklist.addAll(local);
                            ckAdapter.notifyDataSetChanged();
                            if (node != null) {
                                for (int i = 0; i < cklist.size(); i++) {
                                    if (node.getRepertoryId().equals(cklist.get(i).getId())) {
                                        ckSpinner.setSelection(i);
                                        return;
                                    }
                                }
                            }
                        }
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    getCangkuList();
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Tier rows, each a start quantity and a price. editAdapter2 shows them, and they are posted
     * as jsonPriceRanges when quotation is 1.
     */
    private ArrayList<AutoGe> editlist1;

    /**
     * Opens the crop screen for the given picture path under request 200.
     */
    public void startClipActivity(String path) {//裁剪相册
        Intent intent = new Intent(this, PhotoClipActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, 200);
    }

    /**
     * Parsed from node's cached 1688 JSON in getDetail; null when that cache is empty.
     */
    private AliProductInfo aliProductInfo;

    /**
     * Fetches the SKU attribute definitions of the product's category and passes them to screen.
     * It needs node, so it runs only from getDetail's success path.
     */
    private void getGoodsNature() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("categoryId", node.getCategoryId());
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.wholesale.example/sale/goods/queryAlibabaCategorySkuAttrs.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseList<Property> data = ResponseList.fromJson(responseInfo.result, Property.class);
                    if ("1".equals(data.getRespCode())) {
                        screen(data.getDataResult());
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    getGoodsNature();
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Cached attributes left over after screen removes the spec-level ones.
     */
    private ArrayList<AliAttribute> attributes = new ArrayList<>();

    /**
     * Splits the cached product attributes. Those whose id appears among the category's SKU
     * attributes move to deletelist, each once, and the rest become AttrValues appended to
     * attrlist. Example: cached brand, colour and size with SKU attributes colour and size leave
     * only brand in attrlist. When no cached attribute matches, a custom 常规规格 entry valued 默认
     * stands in deletelist.
     */
    private void screen(List<Property> data) {
        if (aliProductInfo != null && aliProductInfo.getAttributes() != null) {
            attributes = aliProductInfo.getAttributes();
            for (int i = 0; i < attributes.size(); i++) {
                AliAttribute ali = attributes.get(i);
                for (int j = 0; j < data.size(); j++) {
                    Property p = data.get(j);
                    if (ali.getAttributeID().equals(p.getAttrID())) {
                        if (!deletelist.contains(ali)) {
                            deletelist.add(ali);
                            continue;
                        }
                    }
                }
            }
        }
        if (deletelist.size() == 0) {
            AliAttribute ali = new AliAttribute();
            ali.setValue("默认");
            ali.setAttributeName("常规规格");
            ali.setCustom(true);
            deletelist.add(ali);
        }
        for (int i = 0; i < deletelist.size(); i++) {
            // Removal uses AliAttribute's equals, so only entries equal to a deletelist item leave
            // attributes.
            attributes.remove(deletelist.get(i));
        }
        for (int i = 0; i < attributes.size(); i++) {
            AliAttribute aa = attributes.get(i);
            AttrValues av = new AttrValues(aa.getValueID(), aa.getValue(), aa.isCustom(), aa.getAttributeID(), aa.getAttributeName());
            attrlist.add(av);
        }
    }

    /**
     * Rebuilds deletelist from the attribute values of every SKU in naturelist, adding each equal
     * AliAttribute once. A value of 默认 becomes a custom entry with empty attribute and value ids.
     */
    private void prepareNatureAttri() { //把次要的属性取出来
        deletelist.clear();
        for (int i = 0; i < naturelist.size(); i++) {
            StockCountEntity item = naturelist.get(i);
            ArrayList<AttrValues> local = item.getAttrValues();
            if (local != null) {
                try {
                    if (local.size() > 0) {
                        for (int j = 0; j < local.size(); j++) {
                            AttrValues av = local.get(j);
                            AliAttribute b = new AliAttribute();
                            if ("默认".equals(av.getName())) {
                                b.setAttributeID("");
                                b.setAttributeName(av.getAttributeName());
                                b.setCustom(true);
                                b.setValue("默认");
                                b.setValueID("");
                            } else {
                                b.setAttributeID(av.getAttributeID());
                                b.setAttributeName(av.getAttributeName());
                                b.setCustom(av.isCustom());
                                b.setValue(av.getName());
                                b.setValueID(av.getAttrValueID());
                            }
                            if (!deletelist.contains(b)) {
                                deletelist.add(b);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Bimp's members are static and outlive this screen, so they are reset here through
     * Bimp.clearBitmapDataAndTempFile before the grid refresh; the camera thumbnail file is then
     * deleted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bimp.clearBitmapDataAndTempFile();
        loadingBitmap();
        if (uploadPictureFile != null && uploadPictureFile.exists()) {
            uploadPictureFile.delete();
        }
    }

}
