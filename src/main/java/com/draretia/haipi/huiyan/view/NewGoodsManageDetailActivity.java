/*
 * Loads one product's detail from the server, fills an editable form with it, and sends the edited
 * product back for saving. The flow has several stages. onCreate starts getDetail and
 * getCangkuList in parallel. getDetail's success path runs setColorAndSize, editStock, setData and
 * then getGoodsNature, whose result goes to screen. Saving starts in onClick. It uploads any image
 * paths that still exist as device files through uploadPics, which then calls modifyGoods.
 * modifyGoods validates the form and posts one signed request with two JSON body strings. Child
 * activities started for a result edit specs, stock rows, price ranges, attributes, description,
 * freight and trade settings, and onActivityResult merges each answer back into shared fields. The
 * image grid reads the static list Bimp.drr, which this class appends to and relies on onDestroy
 * to reset.
 */
package com.draretia.haipi.huiyan.view;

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
import com.draretia.haipi.home.DealMsgActivity;
import com.draretia.haipi.home.EditStockCountActivity;
import com.draretia.haipi.home.GoodsDetailEditSetStandradActivity;
import com.draretia.haipi.home.RukuPropertyActivity;
import com.draretia.haipi.home.SpecialServiceActivity;
import com.draretia.haipi.home.WuliuYunfeiActivity;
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

public class NewGoodsManageDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each injected view is null until ViewUtils.inject runs in onCreate, so no code may touch
     * these fields before that call.
     */
    @ViewInject(R.id.btn_more)
    private TextView btn_more;
    @ViewInject(R.id.colorText1)
    private TextView tv_text1;
    @ViewInject(R.id.sizeText)
    private TextView tv_text2;
    @ViewInject(R.id.gv_size)
    private GridView gv_size;
    @ViewInject(R.id.gv_color)
    private GridView gv_color;
    @ViewInject(R.id.colorlayout)
    private RelativeLayout colorlayout;
    @ViewInject(R.id.sizelayout)
    private RelativeLayout sizelayout;
    @ViewInject(R.id.leimulayout)
    private LinearLayout leimulayout;
    @ViewInject(R.id.tv_getStandard)
    private TextView tv_getStandard;
    @ViewInject(R.id.tv_errorInfo)
    private TextView tv_errorInfo;
    @ViewInject(R.id.tv_wuliuYunfei)
    private TextView tv_wuliuYunfei;
    @ViewInject(R.id.tv_channel)
    private TextView tv_channel;
    @ViewInject(R.id.dealMsg)
    private TextView dealMsg;
    @ViewInject(R.id.et_inputTiaoMa)
    private EditText et_inputTiaoMa;
    @ViewInject(R.id.btn_saoMa)
    private TextView btn_saoMa;
    @ViewInject(R.id.tv_category)
    private TextView tv_category;
    @ViewInject(R.id.et_goodName)
    private EditText et_goodName;
    @ViewInject(R.id.tuwenText)
    private TextView tuwenText;
    @ViewInject(R.id.et_chenBenJia)
    private EditText et_chenBenJia;
    @ViewInject(R.id.et_warnStock)
    private EditText et_warnStock;
    @ViewInject(R.id.tgb_syncStock)
    private ToggleButton tgb_syncStock;
    @ViewInject(R.id.tgb_warnStock)
    private ToggleButton tgb_warnStock;
    /**
     * Holds one StockCountEntity row per SKU from naturelist. getTotalHeightofListView either
     * stretches it to its content height or, above two rows, calls setIntercept(false) on it.
     */
    @ViewInject(R.id.stockCountlv1)
    private GoodsListView stockCountlv;
    /**
     * Lists the price ranges in editlist1. setData and onActivityResult show this list or
     * stockCountlv, never both, depending on quotation.
     */
    @ViewInject(R.id.proCountlv1)
    private ListView proCountlv;
    @ViewInject(R.id.btn_save)
    private TextView btn_save;
    //动态网格附件
    @ViewInject(R.id.attachGv)
    private GridView gridview;
    @ViewInject(R.id.tv_oriStockCount)
    private TextView tv_oriStockCount;
    @ViewInject(R.id.tv_count)
    private TextView tv_count;
    @ViewInject(R.id.productText)
    private TextView productText;
    @ViewInject(R.id.tv_belongCangkuText)
    private TextView tv_belongCangkuText;
    @ViewInject(R.id.ckSpinner)
    private Spinner ckSpinner;
    @ViewInject(R.id.tv_delete)
    private TextView tv_delete;
    @ViewInject(R.id.btn_addStockCount)
    private TextView btn_addStockCount;
    @ViewInject(R.id.btn_productMore)
    private TextView btn_productMore;
    @ViewInject(R.id.tv_picText)
    private TextView tv_picText;
    @ViewInject(R.id.btn_dealMsgEdt)
    private TextView btn_dealMsgEdt;
    @ViewInject(R.id.btn_wuliuFeeEdt)
    private TextView btn_wuliuFeeEdt;
    @ViewInject(R.id.btn_specServiceEdt)
    private TextView btn_specServiceEdt;

    @ViewInject(R.id.text1)
    private TextView text1;
    @ViewInject(R.id.t1)
    private TextView t1;
    @ViewInject(R.id.text7)
    private TextView text7;
    @ViewInject(R.id.categoryText)
    private TextView categoryText;


    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    /**
     * Request codes for the camera and the gallery picker. onActivityResult matches on them only
     * when the result is RESULT_OK.
     */
    private final int HEAD1_RESULT_FOR_CAMERA=22;
    private final int HEAD1_RESULT_FOR_GALLERY=2;
    /**
     * Fixed file on external storage that the camera writes into. onActivityResult derives the
     * uploaded thumbnail from this same path.
     */
    private final String filePath = Environment.getExternalStorageDirectory()+"/cirlce.jpg";

    /** 选中的照片文件 */
    private File uploadPictureFile;
    /** 新选的图片存放的临时文件路径 */
    private File tempPictureFile = new File(filePath);
    private GridPicAdapter attachAdapter;
    /**
     * Product passed in by the caller; only its id is used, and productId stays null when no
     * product is passed.
     */
    private PosGoods entity;

    private String productId;
    /**
     * Server detail set by getDetail and null until that response arrives. shangJia, modifyGoods
     * and getGoodsNature read it without a null check, so they must only run after the detail
     * loaded; the btn_more and btn_productMore clicks check it first.
     */
    private ProductOrderDetail node;
    /**
     * screen replaces this with the attribute list of the cached product info. The two then share
     * one list object, so removals here also change that object.
     */
    private ArrayList<AliAttribute> attributes = new ArrayList<>();
    private String description;
    private AliProductInfo aliProductInfo;
    /**
     * Attributes that describe SKU dimensions. screen fills it from the cached info, and
     * prepareNatureAttri rebuilds it after a spec edit. modifyGoods writes these entries first in
     * the attributes JSON array.
     */
    private ArrayList<AliAttribute> deletelist;
    /**
     * One row per SKU (type label, attribute values, count, wholesale price, cargo number, retail
     * price). editAdapter shows it. Code mutates this list in place and calls
     * notifyDataSetChanged, so the list object must never be replaced.
     */
    private ArrayList<StockCountEntity> naturelist;
    //动态网格_附件显示
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    attachAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //库存设置
    private EditStockAdapter editAdapter;
    //价格区间
    private EditCountAdapter editAdapter2;
    /**
     * Price-range rows (start quantity and price) shown by editAdapter2. The list is mutated in
     * place for the same adapter reason as naturelist.
     */
    private ArrayList<AutoGe> editlist1;
    /**
     * Warehouse entries for the spinner. Index 0 starts as a placeholder entry built from the
     * prompt text, so the spinner shows a prompt until real warehouses arrive.
     */
    private List<Cangku> cklist;
    private CommonAdapter<Cangku> ckAdapter;
    //商品属性自定义
    private ArrayList<AttrValues> attrlist;
    /**
     * speclist and speclist2 hold the first- and second-dimension spec values chosen in
     * GoodsDetailEditSetStandradActivity. onActivityResult combines them into naturelist rows.
     */
    private ArrayList<AttrValues> speclist;
    private ArrayList<AttrValues> speclist2;
    private CommonAdapter<StandardEntity> colorAdapter;
    /**
     * colorlist and sizelist hold the distinct values of the first and second SKU attribute, shown
     * in gv_color and gv_size.
     */
    private ArrayList<StandardEntity> colorlist;
    private CommonAdapter<StandardEntity> sizeAdapter;
    private ArrayList<StandardEntity> sizelist;
    /**
     * Popup built lazily by preWebviewPopup. It shows the stored sync-error HTML in wv.
     */
    private PopupWindow popupWindow;
    private WebView wv;
    private String webviewHtml;
    /**
     * Created only by the save click. uploadPics and modifyGoods dismiss it on every failure path,
     * so those two must only run after a save click has created it.
     */
    private ProgressDialog pdDialog;

    /**
     * Copies the loaded detail into the form fields and into the state fields that modifyGoods
     * later sends back. It runs only from getDetail's success path, after editStock has filled
     * naturelist.
     */
    private void setData() {
        if (node != null) {

            tv_category.setText(node.getCategoryName());
            et_goodName.setText(node.getName());
            et_inputTiaoMa.setText(node.getBarCode());
            et_chenBenJia.setText(CommonUtils.formatAmount(Double.valueOf(node.getCost())));
            et_warnStock.setText(node.getStoreWarnNum() + "");
            description =node.getDescription();

            // showWarn 1 unchecks the warning toggle and 2 checks it; any other value leaves the
            // toggle as it is. modifyGoods maps the toggle back to 2 or 1.
            if (node.getShowWarn() == 1) {
                tgb_warnStock.setChecked(false);
            } else if (node.getShowWarn() == 2) {
                tgb_warnStock.setChecked(true);
            }
            // resource 2 selects the first channel label; every other value selects the second.
            if (node.getResource()== 2) {
                tv_channel.setText("1688");
            } else {
                tv_channel.setText("嗨批");
            }
            // setChecked(true) fires the listener set in onCreate when the state changes. Without
            // authorization that listener unchecks the toggle again and shows the authorization
            // dialog.
            if (node.getAliSynchro()== 1) {
                tgb_syncStock.setChecked(true);
                // Only a non-empty error string shows the error line. The text is kept in
                // webviewHtml for the popup that a tap on that line opens.
                if (!TextUtils.isEmpty(node.getSyncErrorInfo()))
                {
                    tv_errorInfo.setVisibility(View.VISIBLE);
                    tv_errorInfo.setText("商品上传1688失败，请查看详情");
                    webviewHtml = node.getSyncErrorInfo();
                }
            } else {
                tgb_syncStock.setChecked(false);
            }

            if (node.getPriceRanges()!=null)
            {
                editlist1.addAll(node.getPriceRanges());
            }
            //商品单位
            editAdapter2.setUnit(node.getUnit());
            //为了区分是按库存还是价格区间，需要根据报价标志进行分类处理
            quotation = node.getQuotation();
            if (quotation == 1) {
                proCountlv.setVisibility(View.VISIBLE);
                stockCountlv.setVisibility(View.GONE);
            } else {
                proCountlv.setVisibility(View.GONE);
                stockCountlv.setVisibility(View.VISIBLE);
            }
            //发货地址urlId
            sendGoodsAddressId = node.getSendGoodsAddressId();
            //运费模板id
            freightTemplateId = node.getFreightTemplateId();
            freightTemplateName = node.getFreightTemplateName();
            //单位计量
            unitWeight = node.getUnitWeight();
            //售中买家看到的特殊服务
            pictureAuth = node.getPictureAuth();
            priceAuth = node.getPriceAuth();
            //商品图片
            Bimp.drr.addAll(node.getImagePaths());
            attachAdapter.notifyDataSetChanged();
            unit = node.getUnit();
            // support is kept as a string; for example 1 becomes "1". modifyGoods sends
            // supportOnlineTrade only for "1" or "2".
            support = node.getSupportOnlineTrade() + "";
            miniCount = node.getMinOrderQuantity();
            // Selects the product's warehouse. The removal has to happen before the index loop,
            // because the spinner index must match the list without the placeholder.
            String repertoryId = node.getRepertoryId();
            if (!TextUtils.isEmpty(repertoryId)) {
                // The removal works only if Cangku equality treats an entry built from the
                // placeholder name as equal to the one added in onCreate. If the warehouse list
                // has not arrived yet, cklist ends up empty here, and getCangkuList selects the
                // warehouse when it appends.
                cklist.remove(new Cangku("所属仓库"));
                ckAdapter.notifyDataSetChanged();
                for (int j = 0; j < cklist.size(); j++) {
                    String id = cklist.get(j).getId();
                    if (!TextUtils.isEmpty(id)) {
                        if (repertoryId.equals(id)) {
                            ckSpinner.setSelection(j);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the popup and WebView once and reuses them. Every call reapplies the settings,
     * reloads the error HTML and shows the popup just below tv_errorInfo.
     */
    @SuppressLint("NewApi")
    private void preWebviewPopup() {
        if (popupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.popup_webview, null);
            wv = (WebView) view.findViewById(R.id.webView);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // setMixedContentMode exists only from API 21. Older releases skip the call.
            if (Build.VERSION.SDK_INT >= 21) {
                wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        }
        // WebSettings设置
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // With no stored HTML nothing is loaded, and the popup shows whatever the WebView held
        // before, or a blank page on first use.
        if (!TextUtils.isEmpty(webviewHtml)) {
            wv.loadDataWithBaseURL(null, webviewHtml, "text/html", "utf-8", null);
        }

        // The chrome client only forwards progress to the default behaviour.
        wv.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        popupWindow.showAsDropDown(tv_errorInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_goods_manage_detail);
        ViewUtils.inject(this);
        entity = (PosGoods) getIntent().getSerializableExtra("");
        if (entity != null) { productId = entity.getId(); }
        // Turning sync on marks three extra fields as required by adding an asterisk to their
        // labels. Each end index passed to CommonUtils.change equals the label length without the
        // asterisk, for example 4 for a four-character label and 6 for a six-character one.
        tgb_syncStock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if(MyApp.getInstance().isAuth()) {
                        productText.setText(CommonUtils.change("产品属性*", 0, 4, "#5E5E5E"));
                        tv_wuliuYunfei.setText(CommonUtils.change("物流运费*", 0, 4, "#5E5E5E"));
                        dealMsg.setText(CommonUtils.change("现货交易信息*", 0, 6, "#5E5E5E"));
                    }else
                    {
                        // Unchecking here re-enters this listener with false, which restores the
                        // plain labels before the dialog appears. Confirming the dialog opens
                        // OnlineStoreSettingActivity.
                        tgb_syncStock.setChecked(false);
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                        builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface dialog, int which) {
                                Intent intent = new Intent(activity, OnlineStoreSettingActivity.class);
                                startActivity(intent);

                            }
                        });
                        builder1.setNegativeButton("取消",null);
                        builder1.setTitle("您还没授权1688，现在授权？");
                        builder1.setCancelable(true);
                        builder1.show();
                    }
                } else {
                    productText.setText(CommonUtils.change("产品属性", 0, 4, "#5E5E5E"));
                    tv_wuliuYunfei.setText(CommonUtils.change("物流运费", 0, 4, "#5E5E5E"));
                    dealMsg.setText(CommonUtils.change("现货交易信息", 0, 6, "#5E5E5E"));
                }
            }
        });
        // These lists are created before getDetail runs, because its success path fills
        // speclist-related state, naturelist and editlist1.
        speclist = new ArrayList<AttrValues>();
        speclist2 = new ArrayList<AttrValues>();
        deletelist = new ArrayList<AliAttribute>();
        //库存设置
        naturelist = new ArrayList<StockCountEntity>();
        // The adapters keep these exact list objects, so later code only clears and refills them.
        editAdapter = new EditStockAdapter(this, naturelist);
        stockCountlv.setAdapter(editAdapter);
        //价格区间
        editlist1 = new ArrayList<AutoGe>();
        editAdapter2 = new EditCountAdapter(editlist1, this);
        proCountlv.setAdapter(editAdapter2);
        //商品属性
        attrlist = new ArrayList<AttrValues>();
        //所属仓库
        ckSpinner.setEnabled(false);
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
        colorlist = new ArrayList<StandardEntity>();
        // Both grids use the same cell layout and show each StandardEntity's standard text.
        colorAdapter = new CommonAdapter<StandardEntity>(this, colorlist, R.layout.item_guige_xuxian) {
            @Override
            public void convert(ViewHolder helper, StandardEntity item) {
                helper.setText(R.id.tv, item.getStandard());
            }
        };
        gv_color.setAdapter(colorAdapter);
        sizelist = new ArrayList<StandardEntity>();
        sizeAdapter = new CommonAdapter<StandardEntity>(this, sizelist, R.layout.item_guige_xuxian) {
            @Override
            public void convert(ViewHolder helper, StandardEntity item) {
                helper.setText(R.id.tv, item.getStandard());
            }
        };
        gv_size.setAdapter(sizeAdapter);
        // setData needs attachAdapter and cklist, which are created below this call. It therefore
        // depends on the response being delivered after onCreate returns.
        getDetail();
        // Caps the image grid at 5 pictures.
        Bimp.maxSize = 5;
        attachAdapter = new GridPicAdapter(this);
        gridview.setAdapter(attachAdapter);
        // Only a tap on position Bimp.drr.size(), the slot just past the last image, reacts. With
        // 5 images it shows the limit toast; with fewer it opens the source dialog.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position == Bimp.drr.size()) {
                    if (Bimp.drr.size() == Bimp.maxSize) {
                        CommonUtils.showToast(activity, "最多只能选择" + Bimp.maxSize + "张");
                    } else {
                        getPictureDialog();
                    }
                }
            }
        });
        // The placeholder keeps the spinner showing a prompt. modifyGoods rejects a save while it
        // is still selected.
        cklist = new ArrayList<Cangku>();
        cklist.add(new Cangku("所属仓库"));
        ckAdapter = new CommonAdapter<Cangku>(this, cklist, R.layout.spinner_item1) {
            @Override
            public void convert(ViewHolder helper, Cangku item) {
                helper.setText(R.id.text_item1, item.getRepertoryName());
            }
        };
        ckSpinner.setAdapter(ckAdapter);
        getCangkuList();
        // The length filter caps characters at 61, while the watcher caps GBK bytes at 60. For
        // example, 30 Chinese characters are 60 bytes and pass; a 31st makes 62 bytes, and the
        // watcher trims it. With 61 ASCII characters the byte length is 61, so one is trimmed.
        et_goodName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(61) });
        et_goodName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // GBK counts one byte per ASCII character and two per Chinese character, so the
                // counter shows bytes, for example "ab中" as 4/60. If encoding fails the length
                // stays 0.
                String text = et_goodName.getText().toString();
                int length = 0;
                try {
                    length = text.getBytes("GBK").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                tv_count.setText(length + "/60");
                editSart = et_goodName.getSelectionStart();
                editEnd = et_goodName.getSelectionEnd();
                if (length > 60) {
                    CommonUtils.showToast(activity, "商品名称超过限制");
                    // Deletes the character before the cursor (or the last one, when the cursor
                    // is at the start). setText fires this watcher again, so trimming repeats one
                    // character per pass until the name is 60 bytes or fewer.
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

        // Reads the cached permission list as JSON. onClick searches it for the delete permission
        // code. A missing, unparsable or empty list leaves dataResult null.
        String p = (String) SPUtils.get(this, "QUERY_USER_PERMISSION", "");
        if(!TextUtils.isEmpty(p)) {
            ResponseList<RootBean> data = ResponseList.fromJson(p, RootBean.class);
            if (data != null) {
                if (data.getDataResult() != null) {
                    if (data.getDataResult().size() > 0) {
                        dataResult = data.getDataResult();
                    }
                }
            }
        }
    }

    /**
     * Posts a status change for the loaded product. Success toasts only for "published" and
     * "expired". The -1 branch retries the same status after DownloadUtils.secretLogin reports
     * "success", and -4 logs out. Any parse error is swallowed without a message.
     */
    private void shangJia(final String aliProductStatus) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("aliProductStatus", aliProductStatus);
        map.put("productIds", node.getId());
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/goods/aliStatusModify.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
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
                            public void secretSuccess(String s) {
                                if ("success".equals(s)) {
                                    shangJia(aliProductStatus);
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {}
            }
        });
    }

    /**
     * The camera path writes into tempPictureFile under request code 22. The gallery path starts
     * TempChoosePicActivity under code 2, and on return onActivityResult only refreshes the grid,
     * adding no path itself.
     */
    private void getPictureDialog() {
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setTitle("选择照片来源");
        d.setItems(new String[]{"拍照","相册中选"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {//拍照
                    CameraUtils.openCamera(activity, tempPictureFile, HEAD1_RESULT_FOR_CAMERA);
                } else {
                    Intent intent = new Intent(activity,TempChoosePicActivity.class);
                    startActivityForResult(intent,HEAD1_RESULT_FOR_GALLERY);
                }
            }
        }).show();
    }

    /**
     * Validation runs in a fixed order and stops at the first failure. Each failure dismisses
     * pdDialog, re-enables btn_save and toasts the reason. Only when every check passes does it
     * build the field map, the product JSON and the optional price-range JSON and post them. The
     * retry after a -1 response re-enters here with the current form state.
     */
    private void modifyGoods() {
        String goodName = et_goodName.getText().toString();
        String goodTiaoMa = et_inputTiaoMa.getText().toString();
        String costText = et_chenBenJia.getText().toString();
        if (TextUtils.isEmpty(goodName)) {pdDialog.dismiss();btn_save.setEnabled(true);CommonUtils.showToast(this, "请输入商品名称");} else {
            int length = 0;
            try {
                length = goodName.getBytes("GBK").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The same 60-byte GBK limit as the text watcher. Text pasted past the watcher is
            // still rejected here.
            if (length > 60) {pdDialog.dismiss();btn_save.setEnabled(true);CommonUtils.showToast(this, "商品名称超过限制");} else {
                Cangku ck = (Cangku) ckSpinner.getSelectedItem();
                Map<String, String> map = new HashMap<String, String>();
                // A null selection or the placeholder warehouse blocks the save.
                if (ck == null || "所属仓库".equals(ck.getRepertoryName())) { btn_save.setEnabled(true);pdDialog.dismiss();CommonUtils.showToast(activity, "请选择仓库"); } else {
                    //经销还是阶梯价格
                    if (quotation == 1) {
                        //阶梯价格
                        if (editlist1.size() == 0) {pdDialog.dismiss();btn_save.setEnabled(true);CommonUtils.showToast(this, "请完善初始库存数量");return;}
                        for (int i = 0; i < editlist1.size(); i++) {
                            AutoGe auto = editlist1.get(i);
                            if (auto.getStartQuantity() == 0 || auto.getPrice() == 0) {pdDialog.dismiss();btn_save.setEnabled(true);CommonUtils.showMyToast(this, "价格区间第" + (i + 1) + "行数量或价格未完整");return;}
                        }
                        for (int i = 0; i < naturelist.size(); i++) {
                            StockCountEntity item = naturelist.get(i);
                            if (item.getCount() == 0) {pdDialog.dismiss();btn_save.setEnabled(true);CommonUtils.showMyToast(this, "库存明细第" + (i + 1) + "数据未完整");return;}
                        }
                        map.put("quotation", "1");
                    } else if (quotation == 2){
                        //批发价格
                        //验证批发时，规格和价格是否填写完整
                        if (naturelist.size() == 0) {pdDialog.dismiss();btn_save.setEnabled(true);CommonUtils.showToast(this, "请选择规格和数量");return;}
                        for (int i = 0; i < naturelist.size(); i++) {
                            StockCountEntity item = naturelist.get(i);
                            if (item.getCount() == 0 || item.getPifaPrice() == 0) {pdDialog.dismiss();btn_save.setEnabled(true);CommonUtils.showToast(this, "请完善初始库存数量");return;}
                        }
                        map.put("quotation", "2");
                    }
                    // At least one image and a non-empty rich-text description are required in
                    // both modes.
                    if (Bimp.drr.size() == 0) {pdDialog.dismiss();btn_save.setEnabled(true);CommonUtils.showMyToast(this, "请添加图片附件");return;}
                    if (TextUtils.isEmpty(description)) {pdDialog.dismiss();btn_save.setEnabled(true);CommonUtils.showMyToast(this, "请添加图文详情");return;}
                    //如果选择了1688同步
                    if (tgb_syncStock.isChecked()) {
                        if (attrlist != null) {
                            if (attrlist.size() == 0) {pdDialog.dismiss();btn_save.setEnabled(true);CommonUtils.showMyToast(this, "请选择属性");return;}
                        } else {pdDialog.dismiss();btn_save.setEnabled(true);CommonUtils.showMyToast(this, "请选择属性");return;}
                        if (TextUtils.isEmpty(support)) {pdDialog.dismiss();btn_save.setEnabled(true);CommonUtils.showMyToast(this, "请选择网上订购类型");return;}
                        if (TextUtils.isEmpty(unit)) {pdDialog.dismiss();btn_save.setEnabled(true);CommonUtils.showMyToast(this, "请输入单位计量");return;}
                        if (TextUtils.isEmpty(freightTemplateId)||TextUtils.isEmpty(freightTemplateName)) {pdDialog.dismiss();btn_save.setEnabled(true);CommonUtils.showMyToast(this, "请选择运费类型");return;}
                        if (!"0".equals(freightTemplateId) && !"1".equals(freightTemplateId)) {if (TextUtils.isEmpty(unitWeight)) {pdDialog.dismiss();btn_save.setEnabled(true);CommonUtils.showMyToast(this, "请输入单位计量千克");return;}}
                    }
                    // Trade type is required even with sync off.
                    if (TextUtils.isEmpty(support)) {pdDialog.dismiss();btn_save.setEnabled(true);CommonUtils.showMyToast(activity, "请选择网上订购类型");return; }
                    map.put("version", "1");
                    map.put("categoryId", node.getCategoryId());
                    //名称
                    map.put("name", goodName);
                    //仓库id
                    map.put("repertoryId", ck.getId());
                    //商品条码
                    if (!TextUtils.isEmpty(goodTiaoMa)) {map.put("barCode", goodTiaoMa);}
                    //成本价
                    if (!TextUtils.isEmpty(costText)) {
                        // The cost is re-serialised from the parsed double, so "12.50" is sent as
                        // "12.5". Unparsable text stops the save with a toast.
                        try {double cost = Double.parseDouble(costText);map.put("cost", cost + "");}
                        catch (NumberFormatException e) {pdDialog.dismiss();btn_save.setEnabled(true);CommonUtils.showToast(this, "请输入正确的成本价");return;}
                    }
                    //库存预警值
                    String warnStockText = et_warnStock.getText().toString();
                    if (!TextUtils.isEmpty(warnStockText)) {int warnStock = Integer.parseInt(warnStockText);map.put("storeWarnNum", warnStock + "");}
                    //正常可售对应库存预警
                    if (tgb_warnStock.isChecked()) {map.put("showWarn", "2");} else {map.put("showWarn", "1");}
                    //是否同步到1688
                    if (tgb_syncStock.isChecked()) {map.put("aliSynchro", "1");} else {map.put("aliSynchro", "2");}

                    // Joins the image paths with commas, for example [a, b] becomes "a,b". When
                    // uploadPics ran first, this list already holds the returned server paths in
                    // place of the local files.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < Bimp.drr.size(); i++) {if (i == 0) {sb.append(Bimp.drr.get(i));} else {sb.append("," + Bimp.drr.get(i));}}
                    map.put("imagePaths", sb.toString());
                    map.put("description",description);
                    // Only "1" or "2" is sent as supportOnlineTrade. Any other value omits the
                    // key.
                    if ("1".equals(support)) {
                        map.put("supportOnlineTrade", "1");
                    } else if ("2".equals(support)) {
                        map.put("supportOnlineTrade", "2");
                    }
                    map.put("unit", unit);
                    // A minimum order quantity of 0 is left out of the request.
                    if (miniCount != 0) {map.put("minOrderQuantity", miniCount + "");}
                    map.put("productId", productId);
                    String alibabaJsonStr = null;
                    // SKU-dimension attributes from deletelist come first, then the product
                    // attributes from attrlist. Both use the same five keys but read them from
                    // different getters. A failing entry is skipped.
                    JSONArray attrArr = new JSONArray();
                    for (int c = 0; c < deletelist.size(); c++) {
                        AliAttribute item = deletelist.get(c);
                        try {
                            JSONObject jb = new JSONObject();
                            jb.put("attributeID", item.getAttributeID());
                            jb.put("attributeName", item.getAttributeName());
                            jb.put("isCustom", item.isCustom());
                            jb.put("value", item.getValue());
                            jb.put("valueID", item.getValueID());
                            attrArr.put(jb);
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                    for (int d = 0; d < attrlist.size(); d++) {
                        AttrValues item = attrlist.get(d);
                        try {
                            JSONObject jb = new JSONObject();
                            jb.put("attributeID", item.getAttributeID());
                            jb.put("attributeName", item.getAttributeName());
                            jb.put("isCustom", item.isCustom());
                            jb.put("value", item.getName());
                            jb.put("valueID", item.getAttrValueID());
                            attrArr.put(jb);
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                    // Adds one SKU object per stock row, with its attribute values converted by
                    // addToJson. The result is {"attributes": [...], "skuInfos": [...]}; if
                    // assembly throws, alibabaJsonStr stays null.
                    try {
                        JSONArray bigAttr = new JSONArray();
                        for (int j = 0; j < naturelist.size(); j++) {
                            StockCountEntity e = naturelist.get(j);
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("cargoNumber", e.getCargoNumber());
                                obj.put("retailPrice", e.getRetailPrice());
                                obj.put("amountOnSale", e.getCount());
                                obj.put("attributes", addToJson(e));
                                obj.put("price", e.getPifaPrice());
                                bigAttr.put(obj);
                            } catch (Exception ex) { ex.printStackTrace(); }
                        }
                        JSONObject jb = new JSONObject();
                        jb.put("attributes", attrArr);
                        jb.put("skuInfos", bigAttr);
                        alibabaJsonStr = jb.toString();
                    } catch (Exception e1) { e1.printStackTrace(); }
                    String priceRanges = null;
                    // Builds price ranges only in range mode, for example
                    // [{"price":5.0,"startQuantity":10}]. In other modes priceRanges stays null
                    // and is not sent.
                    if (quotation == 1) {
                        JSONArray firstArr = new JSONArray();
                        for (int i = 0; i < editlist1.size(); i++) {
                            AutoGe item = editlist1.get(i);
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("price", item.getPrice());
                                obj.put("startQuantity", item.getStartQuantity());
                                firstArr.put(obj);
                            } catch (Exception e) { e.printStackTrace(); }
                        }priceRanges = firstArr.toString();
                    }
                    map.put("priceAuth", priceAuth + "");
                    map.put("pictureAuth", pictureAuth + "");
                    //发货地址
                    if (!TextUtils.isEmpty(sendGoodsAddressId)) {
                        map.put("sendGoodsAddressId", sendGoodsAddressId);
                    }
                    if (!TextUtils.isEmpty(sendGoodsAddressName)) {
                        map.put("sendGoodsAddressName", sendGoodsAddressName);
                    }
                    //运费模板
                    if (!TextUtils.isEmpty(freightTemplateId)) {
                        map.put("freightTemplateId", freightTemplateId);
                    }
                    if (!TextUtils.isEmpty(freightTemplateName)) {
                        map.put("freightTemplateName", freightTemplateName);
                    }

                    if (!TextUtils.isEmpty(unitWeight)) {
                        map.put("unitWeight", unitWeight);
                    }
                    // The map is signed first. The two JSON strings are added to the request
                    // afterwards, so they are not part of the signed map.
                    RequestParams params = CommonUtils.getSignRequest(map);
                    params.addBodyParameter("jsonAlibabaStr", alibabaJsonStr);
                    if (quotation ==1) {
                        params.addBodyParameter("jsonPriceRanges", priceRanges);
                    }
                    String url = "https://www.shop.example/sale/goods/modifyGoods.sjspx";
                    HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
                    httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException exception, String msg) { CommonUtils.showToast(activity, checkNetword); pdDialog.dismiss();btn_save.setEnabled(true);}
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                ResponseData<String> data = ResponseData.fromJson(responseInfo.result, String.class);
                                String respCode = data.getRespCode();
                                // finish runs before the toast and the follow-up link. A non-empty
                                // dataResult is treated as a product link and opened through
                                // NetConstant in a new task. If that start throws, the link opens
                                // in AuthEstoreActivity instead.
                                if ("1".equals(respCode)) {
                                    finish();
                                    CommonUtils.showMyToast(activity, "编辑商品成功");
                                    String url = data.getDataResult();
                                    if (!TextUtils.isEmpty(url)) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(NetConstant.getJump1688Link(url)));
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            Intent intent = new Intent(activity, AuthEstoreActivity.class);
                                            intent.putExtra("isGoodsDetail",true);
                                            intent.putExtra("url", url);
                                            startActivity(intent);
                                        }
                                    }
                                } else if ("-1".equals(respCode)) {
                                    // On retry pdDialog stays visible and btn_save stays disabled
                                    // until the new attempt ends.
                                    DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                                        @Override
                                        public void secretSuccess(String s) {
                                            if("success".equals(s)) {
                                                modifyGoods();
                                            }
                                        }
                                    });
                                } else if("-4".equals(respCode)) {
                                    pdDialog.dismiss();btn_save.setEnabled(true);CommonUtils.logout(activity);
                                } else {
                                    pdDialog.dismiss();btn_save.setEnabled(true);CommonUtils.showMyToast(activity, data.getRespMsg());
                                }
                            } catch (Exception e) { pdDialog.dismiss();btn_save.setEnabled(true);}
                        }
                    });
                }
            }
        }
    }

    /**
     * Uploads each file as part "file0", "file1" and so on. On success the local paths are removed
     * from Bimp.drr and the returned server paths appended, then modifyGoods runs. For example,
     * [s1, /sd/a.jpg, s2] becomes [s1, s2, newA], so uploaded images move to the end.
     */
    private void uploadPics(final List<File> list, final List<String> delete) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);
        for (int i = 0; i < list.size(); i++) {
            params.addBodyParameter("file" + i, list.get(i));
        }
        String url = "https://www.shop.example/sale/goods/uploadGoodsDetailImageAndroid.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) { CommonUtils.showToast(activity, checkNetword);pdDialog.dismiss();btn_save.setEnabled(true);}
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseList<String> data = ResponseList.fromJson(responseInfo.result, String.class);
                    if ("1".equals(data.getRespCode())) {
                        Bimp.drr.removeAll(delete);
                        List<String> local = data.getDataResult();
                        if (local != null) {
                            Bimp.drr.addAll(data.getDataResult());
                        }
                        modifyGoods();
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String s) {
                                if ("success".equals(s)) {
                                    uploadPics(list, delete);
                                }
                            }
                        });
                    } else if("-4".equals(data.getRespCode())) {
                        pdDialog.dismiss();btn_save.setEnabled(true);CommonUtils.logout(activity);
                    } else {pdDialog.dismiss();btn_save.setEnabled(true);CommonUtils.showToast(activity, data.getRespMsg());}
                } catch (Exception e) { pdDialog.dismiss();btn_save.setEnabled(true);e.printStackTrace();}
            }
        });
    }

    /**
     * Asks for confirmation, because deletion also removes the product from the linked online
     * store. Only the positive button calls deleteGoods.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("1688店铺的商品将同时被删除，是否确认删除？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteGoods();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    //======================================================================点击事件====================================================================================
    @Override
    @OnClick({ R.id.btn_save, R.id.back,R.id.tv_delete,
            R.id.btn_saoMa,R.id.btn_more,
            R.id.btn_addStockCount,R.id.tv_picText,
            R.id.btn_productMore,R.id.btn_dealMsgEdt,
            R.id.btn_wuliuFeeEdt,R.id.btn_specServiceEdt,R.id.tv_errorInfo,
            R.id.tv_errorInfo})
    public void onClick(View v) {
        // R.id.tv_errorInfo appears twice in the annotation, but a view id can only match one case
        // here.
        switch (v.getId()) {
            case R.id.back: finish();break;
            // The same button switches between edit and save by its label text. The first tap
            // calls editStatus and relabels it, and later taps save.
            case R.id.btn_save:
                String edit = btn_save.getText().toString();
                if ("编辑".equals(edit)) {
                    editStatus();
                } else if ("保存".equals(edit)) {
                    // Disabling the button prevents a second save while one is running. Every
                    // failure path in uploadPics and modifyGoods re-enables it.
                    btn_save.setEnabled(false);
                    pdDialog = ProgressDialog.show(this, "", "正在上传附件，请稍后……", true, false);
                    List<File> filelist = new ArrayList<File>();
                    List<String> delete = new ArrayList<String>();
                    // A path counts as a new local image only if a file with that path exists on
                    // the device. Server paths fail that check and are sent unchanged.
                    if (Bimp.drr.size() > 0) {
                        for (int i = 0; i < Bimp.drr.size(); i++) {
                            String path = Bimp.drr.get(i);
                            File file = new File(path);
                            if (file.exists()) {
                                delete.add(path);
                                filelist.add(file);
                            }
                        }
                    }
                    if (filelist.size()>0) {
                        uploadPics(filelist, delete);
                    } else {
                        modifyGoods();
                    }
                }

                break;
            // Delete is offered only when the cached permission list contains the resource code
            // "scsp". Otherwise a no-permission toast appears.
            case R.id.tv_delete:
                boolean tag1= false;
                if (dataResult != null) {
                    if (dataResult.size() > 0) {
                        for (int j = 0; j < dataResult.size(); j++) {
                            if (TextUtils.equals("scsp", dataResult.get(j).getResCode()))
                            {
                                tag1 = true;
                            }
                        }
                    }
                }

                if (tag1) {
                    showDeleteDialog();
                } else {
                    CommonUtils.showMyToast(this,"暂无权限");
                }
                break;
            // Request code 0 returns the scanned code in the "result" extra, which
            // onActivityResult puts into the barcode field.
            case R.id.btn_saoMa:
                Intent captureIntent = new Intent(activity, BarCodeCaptureActivity.class);
                startActivityForResult(captureIntent, 0);
                break;
            // Needs the loaded detail. The cached product info is passed only until the spec
            // screen has returned once, which sets isDeliver. The current spec, color and size
            // lists go along so that screen starts from them.
            case R.id.btn_more:
                if (node!=null) {
                    Intent intent = new Intent(this, GoodsDetailEditSetStandradActivity.class);
                    intent.putExtra("categoryId", node.getCategoryId());
                    if (aliProductInfo != null) {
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
            // Passes the current ranges, stock rows and minimum count. The screen answers with 202
            // for range mode or 203 for wholesale mode under request code 201.
            case R.id.btn_addStockCount:
                Intent intent2 = new Intent(this, EditStockCountActivity.class);
                intent2.putParcelableArrayListExtra("priceQujian", editlist1);
                intent2.putExtra("standard", naturelist);
                intent2.putExtra("isRuleSpec", isRuleSpec);
                intent2.putExtra("minCount", miniCount);
                startActivityForResult(intent2, 201);
                break;
            // Edits the rich-text description. Result code 1005 brings it back and switches the
            // form to edit mode.
            case R.id.tv_picText://图文详情
                Intent picIntent = new Intent(activity, RukuRichEditorActivity.class);
                picIntent.putExtra("description", description);
                startActivityForResult(picIntent, 1004);
                break;
            // Passes the current barcode, the category and attrlist. Result code 1 under request
            // 20 replaces attrlist.
            case R.id.btn_productMore:
                if (node!=null) {
                    String goodTiaoMa = et_inputTiaoMa.getText().toString();
                    Intent properIntent = new Intent(activity, RukuPropertyActivity.class);
                    properIntent.putExtra("goodTiaoMa", goodTiaoMa);
                    //是否在发布商品的时候进来
                    properIntent.putExtra("isEdit", false);
                    properIntent.putExtra("categoryId", node.getCategoryId());
                    properIntent.putParcelableArrayListExtra("", attrlist);
                    startActivityForResult(properIntent, 20);
                }
                break;
            // The trade-type and unit screen answers with 207. The freight screen answers with
            // 1101, and the special-service screen with 205.
            case R.id.btn_dealMsgEdt:
                Intent dealIntent = new Intent(activity, DealMsgActivity.class);
                dealIntent.putExtra("unit", unit);
                dealIntent.putExtra("support", support);
                startActivityForResult(dealIntent, 206);
                break;
            case R.id.btn_wuliuFeeEdt:
                Intent wuliu = new Intent(this, WuliuYunfeiActivity.class);
                wuliu.putExtra("sendGoodsAddressId", sendGoodsAddressId);
                wuliu.putExtra("freightTemplateId", freightTemplateId);
                wuliu.putExtra("unitWeight", unitWeight);
                startActivityForResult(wuliu, 1100);
                break;
            case R.id.btn_specServiceEdt:
                Intent special = new Intent(this, SpecialServiceActivity.class);
                special.putExtra("pictureAuth", pictureAuth);
                special.putExtra("priceAuth", priceAuth);
                startActivityForResult(special, 204);
                break;
            case R.id.tv_errorInfo:
                preWebviewPopup();
                break;
        }
    }

    /**
     * Unlocks every input and relabels the button for saving. The property and description results
     * also call this, so returning from those screens puts the form into edit mode.
     */
    private void editStatus() {
        btn_save.setText("保存");
        btn_saoMa.setEnabled(true);
        editAdapter.setCanEdit(true);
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
     * Deletes the product by productId and finishes on success. A -1 response retries after
     * DownloadUtils.secretLogin, and -4 logs out.
     */
    private void deleteGoods() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("productIds", productId);
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/goods/batchDeleteProduct.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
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
                            public void secretSuccess(String s) {
                                if ("success".equals(s)) {
                                    deleteGoods();
                                }
                            }
                        });
                    } else if("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }
        });
    }

    /**
     * Permission entries read from the cached list in onCreate, used only by the delete check.
     */
    private List<RootBean> dataResult;

    /**
     * Loads the detail for productId. A -1 response retries after DownloadUtils.secretLogin, and
     * -4 logs out. Other codes and parse errors show nothing.
     */
    private void getDetail() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("productId", productId);
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/goods/queryProductDetail.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The order matters. setColorAndSize and editStock fill the lists before
                    // setData shows the rest. The cached product info is parsed before
                    // getGoodsNature, because screen reads it when the category attributes arrive.
                    ResponseData<ProductOrderDetail> result = ResponseData.fromJson(responseInfo.result, ProductOrderDetail.class);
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
                            public void secretSuccess(String s) {
                                if ("success".equals(s)) {
                                    getDetail();
                                }
                            }
                        });
                    } else if("-4".equals(result.getRespCode())) {
                        CommonUtils.logout(activity);
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }
        });
    }

    /**
     * Turns each server goods entry into one stock row. The first attribute value becomes type1
     * and the second type2, and the label joins them with "-". For example, Red and XL give
     * "Red-XL". Values beyond the second are kept in attrValues but left out of the label.
     */
    private void editStock(List<GoodsDetail> list) {
        // An empty goods list leaves naturelist empty and skips the height update.
        if(list.size()==0) {return;}
        for (int i = 0; i < list.size(); i++) {
            GoodsDetail goods = list.get(i);
            List<Attr> attrList = goods.getAttrList();
            StockCountEntity item = new StockCountEntity();
            StringBuffer type  = new StringBuffer();
            ArrayList<AttrValues> attrValues = new ArrayList<AttrValues>();
            for (int j = 0; j < attrList.size(); j++) {
                Attr attr = attrList.get(j);
                AttrValues av = new AttrValues(attr.getAttrValue());
                av.setAttributeID(attr.getAliAttrId());
                if (j==0)
                {
                    item.setType1(attr.getAttrValue());
                    item.setType1Id(attr.getAliAttrId());
                    type = type.append(attr.getAttrValue());
                }else if (j==1)
                {
                    item.setType2(attr.getAttrValue());
                    item.setType2Id(attr.getAliAttrId());
                    type = type.append("-"+attr.getAttrValue());
                }attrValues.add(av);
            }item.setCount(goods.getAvailableStore());
            item.setPifaPrice(goods.getPrice());
            item.setCargoNumber(goods.getCargoNumber());
            item.setRetailPrice(goods.getRetailPrice());
            item.setType(type.toString());
            item.setAttrValues(attrValues);naturelist.add(item);
        }getTotalHeightofListView(stockCountlv);
        editAdapter.notifyDataSetChanged();
    }

    /**
     * Groups every goods attribute by attribute id, then collects the distinct values of each
     * group. For example, goods Red/S, Red/M and Blue/S give color {Red, Blue} and size {S, M}.
     * The first group fills the color grid and the second the size grid; further groups are not
     * shown. Deduplication relies on BigAttr and StandardEntity equality.
     */
    private void setColorAndSize(List<GoodsDetail> list) {
        if(list.size()==0) { return; }
        List<BigAttr> big = new ArrayList<BigAttr>();
        List<Attr> all = new ArrayList<Attr>();
        for (int i = 0; i < list.size(); i++) {
            all.addAll(list.get(i).getAttrList());
        }for (int i = 0; i < all.size(); i++) {
            String aliAttrId = all.get(i).getAliAttrId();
            List<StandardEntity> avs = new ArrayList<StandardEntity>();
            BigAttr entity = new BigAttr(aliAttrId, all.get(i).getAttrName(), avs);
            if (!big.contains(entity)) {
                big.add(entity);
            }
        }for (int i = 0; i < big.size(); i++) {
            BigAttr colorAll = big.get(i);
            for (int j = 0; j < all.size(); j++) {
                Attr entity = all.get(j);
                if (colorAll.getAliAttrId().equals(entity.getAliAttrId())) {
                    List<StandardEntity> avs = colorAll.getAvs();
                    StandardEntity stand = new StandardEntity(entity.getAttrValue());
                    if (!avs.contains(stand)) {colorAll.getAvs().add(stand);}
                }
            }
        }for (int i = 0; i < big.size(); i++) {
            BigAttr ba = big.get(i);
            List<StandardEntity> avs = ba.getAvs();
            if (i==0) {
                tv_text1.setText(ba.getAttrName());
                colorlist.addAll(avs);colorlayout.setVisibility(View.VISIBLE);
            } else if (i == 1) {
                tv_text2.setText(ba.getAttrName());
                sizelist.addAll(avs);sizelayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Minimum order quantity, taken from the detail and from the stock screen's result. 0 means it
     * is not sent.
     */
    private int miniCount;

    /**
     * Brings Bimp.max up by one when it differs from the image count, then posts a grid refresh
     * either way. For example, max 2 with 3 images becomes 3.
     */
    public void loadingBitmap() {
        if (Bimp.max == Bimp.drr.size()) {
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessage(message);
        } else {
            Bimp.max += 1;Message message = handler.obtainMessage();
            message.what = 1;handler.sendMessage(message);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first switch handles only successful picture results. The second switch checks each
        // child screen's own result code, because those screens answer with codes other than
        // RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case HEAD1_RESULT_FOR_CAMERA:
                    // Adds the thumbnail derived from the camera file, not the full-size file, to
                    // the shared image list.
                    uploadPictureFile = CommonUtils.getThumbUploadPath(filePath, this);
                    Bimp.drr.add(uploadPictureFile.getAbsolutePath());
                    loadingBitmap();
                    break;
                case HEAD1_RESULT_FOR_GALLERY:
                    loadingBitmap();
                    break;
                case 1:
                    loadingBitmap();
                    break;
            }
        }
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    String result = data.getExtras().getString("result");
                    if (!TextUtils.isEmpty(result)) {
                        et_inputTiaoMa.setText(result);
                    } else {
                        CommonUtils.showMyToast(activity, "扫描错误");
                    }
                }
                break;
            case 20:
                if (resultCode == 1) {
                    // attrlist is replaced by the returned list. An attribute named as the product
                    // barcode also fills the barcode field.
                    attrlist = data.getParcelableArrayListExtra("attr");
                    for (int i = 0; i < attrlist.size(); i++) {
                        AttrValues av = attrlist.get(i);
                        if (av.getAttributeName().equals("商品条形码")) {et_inputTiaoMa.setText(av.getName());}
                    }editStatus();
                }

                break;
            case 201:
                // Range mode. The ranges, the stock rows and the minimum count are all replaced,
                // and the range list is shown. A missing minCount extra keeps the current value.
                if (resultCode == 202) {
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
                    quotation = 2;
                    proCountlv.setVisibility(View.GONE);
                    stockCountlv.setVisibility(View.VISIBLE);
                    naturelist.clear();
                    ArrayList<StockCountEntity> edit = data.getParcelableArrayListExtra("batch");
                    naturelist.addAll(edit);
                    editAdapter.notifyDataSetChanged();
                    miniCount = data.getIntExtra("minCount", miniCount);
                }
                break;
            case 204:
                if (resultCode == 205) {
                    // Missing extras default to 0.
                    pictureAuth = data.getIntExtra("pictureAuth", 0);
                    priceAuth = data.getIntExtra("priceAuth", 0);
                }
                break;
            case 206:
                if (resultCode == 207) {
                    support =  data.getStringExtra("support");
                    unit = data.getStringExtra("unit");
                }
                break;
            case 1000:
                if (resultCode == 1001) {
                    // Setting isDeliver stops later btn_more clicks from sending the cached
                    // product info again.
                    isDeliver = true;
                    String text1 = data.getStringExtra("text1");
                    String text2 = data.getStringExtra("text2");
                    if (!TextUtils.isEmpty(text1)) {
                        tv_text1.setText(text1);
                    }
                    if (!TextUtils.isEmpty(text2)) {
                        tv_text2.setText(text2);
                    }speclist.clear();
                    speclist2.clear();
                    ArrayList<AttrValues> list1 = data.getParcelableArrayListExtra("speclist");
                    ArrayList<AttrValues> list2 = data.getParcelableArrayListExtra("speclist2");
                    speclist.addAll(list1);
                    speclist2.addAll(list2);

                    // One dimension gives one row per value. The old rows are copied first so that
                    // any row equal to a new one keeps its count, price and cargo number. For
                    // example, old Red with count 5 stays 5 when Red is still selected. This
                    // relies on StockCountEntity equality.
                    if (speclist.size() > 0 && speclist2.size() == 0) {
                        ArrayList<StockCountEntity> local = new ArrayList<StockCountEntity>();
                        local.addAll(naturelist);naturelist.clear();
                        for (int i = 0; i < speclist.size(); i++) {
                            AttrValues attr = speclist.get(i);
                            ArrayList<AttrValues> avlist = new ArrayList<AttrValues>();
                            avlist.add(attr);
                            StockCountEntity item = new StockCountEntity(attr.getName(), avlist);
                            if (!naturelist.contains(item)) {naturelist.add(item);}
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
                    } else if ((speclist.size() > 0 )&& (speclist2.size() > 0)) {
                        ArrayList<StockCountEntity> local = new ArrayList<StockCountEntity>();
                        local.addAll(naturelist);
                        naturelist.clear();
                        for (int i = 0; i < speclist.size(); i++) {
                            AttrValues big = speclist.get(i);
                            for (int j = 0; j < speclist2.size(); j++) {
                                AttrValues small = speclist2.get(j);
                                String type = speclist.get(i).getName() + "-" + speclist2.get(j).getName();
                                ArrayList<AttrValues> avlist = new ArrayList<AttrValues>();
                                avlist.add(big);
                                avlist.add(small);
                                StockCountEntity item = new StockCountEntity(type, avlist);
                                item.setType1(speclist.get(i).getName());
                                item.setType2(speclist2.get(j).getName());
                                item.setType1Id(speclist.get(i).getAttributeID());
                                item.setType2Id(speclist2.get(j).getAttributeID());
                                if (!naturelist.contains(item)) {naturelist.add(item);}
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
                    // A dimension with values shows its layout and clears the prompt text; an
                    // empty one hides it.
                    if (speclist.size() > 0) {tv_getStandard.setText("");colorlayout.setVisibility(View.VISIBLE);} else {speclist.clear();colorlayout.setVisibility(View.GONE);}
                    if (speclist2.size() > 0) {tv_getStandard.setText("");sizelayout.setVisibility(View.VISIBLE);} else {speclist2.clear();sizelayout.setVisibility(View.GONE);}

                    getTotalHeightofListView(stockCountlv);
                    editAdapter.notifyDataSetChanged();

                    ArrayList<StandardEntity> colors = data.getParcelableArrayListExtra("colors");
                    ArrayList<StandardEntity> sizes = data.getParcelableArrayListExtra("sizes");
                    colorlist.clear();
                    colorlist.addAll(colors);
                    sizelist.clear();
                    sizelist.addAll(sizes);
                    colorAdapter.notifyDataSetChanged();
                    sizeAdapter.notifyDataSetChanged();
                    // Rebuilds deletelist from the new rows, so the next save sends attributes
                    // that match the edited specs.
                    prepareNatureAttri();
                }
                break;
            case 1002:
                // Result 1003 under request 1002 replaces the stock rows from the "batch" extra.
                if (resultCode == 1003) {
                    naturelist.clear();
                    ArrayList<StockCountEntity> edit = data.getParcelableArrayListExtra("batch");
                    naturelist.addAll(edit);editAdapter.notifyDataSetChanged();
                }
                break;
            case 1004:
                if (resultCode == 1005) {
                    try {
                        description = data.getStringExtra("description");
                        editStatus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1100:
                if (resultCode == 1101) {
                    //发货地址urlId
                    sendGoodsAddressId = data.getStringExtra("sendGoodsAddressId");
                    sendGoodsAddressName = data.getStringExtra("sendGoodsAddressName");
                    //运费模板id
                    freightTemplateId = data.getStringExtra("freightTemplateId");
                    freightTemplateName = data.getStringExtra("freightTemplateName");
                    unitWeight = data.getStringExtra("unitWeight");
                }
                break;
        }
    }

    private boolean isRuleSpec;
    /**
     * Selection bounds captured by the name watcher before it trims the name.
     */
    private int editSart;
    private int editEnd;
    private String sendGoodsAddressId;
    private String sendGoodsAddressName;
    /**
     * Becomes true after the spec screen returns once, and then stops btn_more from passing the
     * cached product info.
     */
    private boolean isDeliver;
    private String freightTemplateId;
    private String freightTemplateName;
    private String unitWeight;
    /**
     * Checking the toggle posts "published", unchecking it posts "expired", both through shangJia.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked)
            {
                shangJia("published");
            }else
            {
                shangJia("expired");
            }
        }
    };


    /**
     * Measures each row with measure(0, 0), which means unspecified width and height, and sums the
     * heights. With at most two rows the list is set to that sum plus dividers; for example, two
     * 100px rows with a 1px divider give 201px. With more rows the height stays as it is and
     * setIntercept(false) is called. The return value leaves out dividers.
     */
    private int getTotalHeightofListView(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
        if (mAdapter == null) {
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);
            mView.measure(0, 0);
            totalHeight += mView.getMeasuredHeight();
            
            if (naturelist.size()>2) {
                
            }
        }ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (naturelist.size()>2) {
            stockCountlv.setIntercept(false);
        } else {
            params.height = totalHeight + listView.getDividerHeight() * (mAdapter.getCount() - 1);
        }
        listView.setLayoutParams(params);
        listView.requestLayout();return totalHeight;
    }
    /**
     * Pricing mode: 1 is price ranges and 2 is wholesale per stock row. It starts at 1 until the
     * detail or the stock screen sets it.
     */
    private int quotation = 1;
    private String support;
    private String unit;
    /**
     * Special-service flags from the detail or the special-service screen, sent as numbers in text
     * form.
     */
    private int priceAuth;
    private int pictureAuth;
    /**
     * Converts a stock row's attribute values into [{attributeID, attributeValue}] entries. The
     * regular-spec placeholder value is sent with an empty attributeID and the default value text.
     * A row with a null list gives an empty array.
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
                } catch (Exception e) {e.printStackTrace();}
            }
        }
        return array;
    }

    /**
     * Appends the warehouses after the placeholder at index 0. If the detail has already loaded,
     * the product's warehouse is selected here; otherwise setData selects it.
     */
    private void getCangkuList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = "https://www.shop.example/sale/repertory/queryRepertoryList.sjspx";
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                CommonUtils.showToast(activity,checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseList<Cangku> data = ResponseList.fromJson(responseInfo.result,Cangku.class);
                    if ("1".equals(data.getRespCode())) {
                        List<Cangku> local = data.getDataResult();
                        // An empty list adds nothing and keeps only the placeholder.
                        if (local.size()>0) {
                            cklist.addAll(local);
                            ckAdapter.notifyDataSetChanged();
                            // This runs only when the detail arrived first. setData has then
                            // already removed the placeholder, so an index here matches the
                            // spinner; for example, in [A, B] with repertoryId equal to B's id,
                            // index 1 is selected.
                            if (node != null) {
                                for (int j = 0; j < cklist.size(); j++) {
                                    if (node.getRepertoryId().equals(cklist.get(j).getId())) {
                                        ckSpinner.setSelection(j);break;
                                    }
                                }
                            }

                        }
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String s) {
                                if ("success".equals(s)) {
                                    getCangkuList();
                                }
                            }
                        });
                    }else if("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(activity);
                    } else {CommonUtils.showToast(activity,data.getRespMsg());}
                } catch (Exception e) { }
            }
        });
    }

    /**
     * Opens the photo cropper for the given path under request code 200.
     */
    public void startClipActivity(String path) {
        Intent intent = new Intent(this, PhotoClipActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, 200);
    }

    /**
     * Fetches the category's SKU attribute definitions for the loaded product. Success passes them
     * to screen, and the error codes are handled as in the other requests.
     */
    private void getGoodsNature() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");map.put("categoryId", node.getCategoryId());RequestParams params = CommonUtils.getSignRequest(map);String url = "https://www.shop.example/sale/goods/queryAlibabaCategorySkuAttrs.sjspx";HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {CommonUtils.showToast(activity, checkNetword);}

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {ResponseList<Property> data = ResponseList.fromJson(responseInfo.result, Property.class);
                    if ("1".equals(data.getRespCode())) {screen(data.getDataResult());} else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String s) {
                                if ("success".equals(s)) {
                                    getGoodsNature();
                                }
                            }
                        });
                    } else if("-4".equals(data.getRespCode())) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) { }
            }
        });
    }

    /**
     * Moves every cached attribute whose id matches one of the category's SKU attributes into
     * deletelist, and turns the rest into attrlist entries. For example, cached color (id A) and
     * brand (id B) with SKU attribute A give deletelist [color] and attrlist [brand]. With no
     * match, one custom default attribute is added so that deletelist is never empty.
     */
    private void screen(List<Property> data) {
        if (aliProductInfo != null) {
            if (aliProductInfo.getAttributes() != null) {
                attributes = aliProductInfo.getAttributes();
                for (int i = 0; i < attributes.size(); i++) {
                    AliAttribute ali = attributes.get(i);
                    for (int j = 0; j < data.size(); j++) {
                        Property p = data.get(j);
                        if (ali.getAttributeID().equals(p.getAttrID())) {
                            if (!deletelist.contains(ali)) {
                                deletelist.add(ali);
                            }
                        }
                    }
                }
            }
        }
        if (deletelist.size()==0) {
            AliAttribute ali = new AliAttribute();
            ali.setValue("默认");
            ali.setAttributeName("常规规格");
            ali.setCustom(true);
            deletelist.add(ali);
        }
        // Removal relies on AliAttribute equality and also changes aliProductInfo's own list,
        // which attributes refers to.
        for (int i = 0; i < deletelist.size(); i++) {
            attributes.remove(deletelist.get(i));
        }
        for (int i = 0; i < attributes.size(); i++) {
            AliAttribute aa = attributes.get(i);
            AttrValues av = new AttrValues(aa.getValueID(), aa.getValue(), aa.isCustom(), aa.getAttributeID(), aa.getAttributeName());
            attrlist.add(av);
        }
    }

    /**
     * Rebuilds deletelist from every stock row's attribute values, without duplicates by
     * AliAttribute equality. A value named as the default gets empty attribute and value ids and
     * is marked custom; any other value copies its ids and custom flag. Rows with a null list are
     * skipped.
     */
    private void prepareNatureAttri() {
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
                                b.setAttributeID("");b.setAttributeName(av.getAttributeName());
                                b.setCustom(true);b.setValue("默认");b.setValueID("");
                            } else {
                                b.setAttributeID(av.getAttributeID());
                                b.setAttributeName(av.getAttributeName());b.setCustom(av.isCustom());b.setValue(av.getName());b.setValueID(av.getAttrValueID());}
                            if (!deletelist.contains(b)) {deletelist.add(b);}
                        }
                    }
                } catch (Exception ex) {ex.printStackTrace();}
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared Bimp data so the next screen does not see these images, posts one more
        // grid refresh, and deletes the camera thumbnail if it exists.
        Bimp.clearBitmapDataAndTempFile();loadingBitmap(); if(uploadPictureFile!=null&&uploadPictureFile.exists()){uploadPictureFile.delete();}
    }
}
