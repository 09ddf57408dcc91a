/*
 * Collects the details of one recognised product and submits it as a new listing. onCreate starts
 * two requests at once: getChangeCateId converts the recognised category ID, and getBasicCreate
 * fetches a template (item) that setData copies into the form. Whichever of the two answers second
 * calls getGoodsNature, whose SKU properties flow through update and setSku into the two spec
 * grids, the naturelist stock rows and the deletelist attributes. Sub-screens started for a result
 * edit prices, stock, shipping, services, trade info and attributes, and onActivityResult writes
 * their answers back into fields. On save, local pictures in the static Bimp.drr list are uploaded
 * in parallel. Their returned URLs are put in order, and modifyGoods then checks the form and
 * posts everything to the endpoint chosen by the ShiTuType tier.
 */
package com.draretia.haipi.cuscamera;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import clipphoto.trimphoto.PhotoClipActivity;

import com.custom.timeselector.TextUtil;
import com.draretia.haipi.base.GetMessage;
import com.draretia.haipi.R;
import com.draretia.haipi.TestActivity;
import com.draretia.haipi.adapter.GridPicAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.ShiTuEditHtmlBean;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.NetConstant;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.AliAttribute;
import com.draretia.haipi.entity.AttrValues;
import com.draretia.haipi.entity.AutoGe;
import com.draretia.haipi.entity.CreateEntity;
import com.draretia.haipi.entity.NumStr;
import com.draretia.haipi.entity.Property;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.SaleInfo;
import com.draretia.haipi.entity.ShiHuoEntity;
import com.draretia.haipi.entity.ShiTuImgBig;
import com.draretia.haipi.entity.ShiTuType;
import com.draretia.haipi.entity.ShippingInfo;
import com.draretia.haipi.entity.ShituAttrValue;
import com.draretia.haipi.entity.ShituImg;
import com.draretia.haipi.entity.StockCountEntity;
import com.draretia.haipi.home.DealMsgActivity;
import com.draretia.haipi.home.EditSetStandradActivity;
import com.draretia.haipi.home.EditStockCountActivity;
import com.draretia.haipi.home.RukuPropertyActivity;
import com.draretia.haipi.huiyan.view.NewHuiYanShiHuoActivity;
import com.draretia.haipi.huiyan.view.NewShiTuiCategoryActivity;
import com.draretia.haipi.home.Select3DModelActivity;
import com.draretia.haipi.home.SpecialServiceActivity;
import com.draretia.haipi.home.WuliuYunfeiActivity;
import com.draretia.haipi.library.takepicture.Bimp;
import com.draretia.haipi.library.takepicture.TempChoosePicActivity;
import com.draretia.haipi.mine.AuthEstoreActivity;
import com.draretia.haipi.util.CameraUtils;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.XutilsHttpClient;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on the activity and checkNetword members it inherits from BaseActivity, and on
 * BaseActivity routing event-bus messages to onEventMainThread.
 */
public class ShituFastRukuActivity extends BaseActivity{
	
	@ViewInject(R.id.btn_save) private TextView btn_save;
	@ViewInject(R.id.et_goodName) private EditText et_goodName;
	@ViewInject(R.id.tv_count) private TextView tv_count ;
	@ViewInject(R.id.btn_more)  private TextView btn_more;
	@ViewInject(R.id.btn_addStockCount) private TextView btn_addStockCount;
	@ViewInject(R.id.attachGv) private GridView gridview ;
	@ViewInject(R.id.scrollView) private ScrollView scrollView;
	@ViewInject(R.id.gv_color) private GridView specGv;
	@ViewInject(R.id.gv_size) private GridView specGv2;
	@ViewInject(R.id.t1) private TextView t1;
	@ViewInject(R.id.colorText1) private TextView tv_text1;
	@ViewInject(R.id.sizeText) private TextView tv_text2;
	@ViewInject(R.id.text1) private TextView text1;
	@ViewInject(R.id.colorlayout) private RelativeLayout colorlayout;
	@ViewInject(R.id.sizelayout) private RelativeLayout sizelayout;
	@ViewInject(R.id.tv_oriStockCount) private TextView tv_oriStockCount;
	@ViewInject(R.id.categoryText) private TextView categoryText;
	@ViewInject(R.id.tv_category) private TextView tv_category;
	@ViewInject(R.id.productText) private TextView productText;
	@ViewInject(R.id.btn_productMore) private TextView btn_productMore;
	@ViewInject(R.id.leimulayout) private LinearLayout leimulayout;
	@ViewInject(R.id.tv_wuliuYunfei) private TextView tv_wuliuYunfei;
	@ViewInject(R.id.btn_wuliuFeeEdt) private TextView btn_wuliuFeeEdt;
	@ViewInject(R.id.text7) private TextView text7;
	@ViewInject(R.id.btn_specServiceEdt) private TextView btn_specServiceEdt;
	@ViewInject(R.id.btn_dealMsgEdt) private TextView btn_dealMsgEdt;
	@ViewInject(R.id.dealMsg) private TextView dealMsg;
	@ViewInject(R.id.tuwenText) private TextView tuwenText;
	@ViewInject(R.id.tv_getStandard) private TextView tv_getStandard;
	@ViewInject(R.id.tv_picText) private TextView tv_picText;
	@ViewInject(R.id.tv_errorInfo) private TextView tv_errorInfo;
	/**
	 * Barcode text, filled by the scanner result (request 0) or by typing; modifyGoods sends it as
	 * barCode only when it is non-empty.
	 */
	@ViewInject(R.id.et_inputTiaoMa) private EditText et_inputTiaoMa;
	/**
	 * Category ID returned by getChangeCateId, kept apart from MycategoryID, which is the raw
	 * intent extra. It stays empty until that request succeeds, so the spec and property buttons
	 * do nothing before then.
	 */
	private String categoryID;
	/**
	 * Written by setSku and passed to EditStockCountActivity.
	 */
	private boolean isRuleSpec;
	private PopupWindow popupWindow1;
	private WebView wv;
	
	/**
	 * Builds the popup and its WebView on the first call and reuses them afterwards, applies the
	 * WebView settings again on every call, and shows the popup directly below tv_errorInfo. The
	 * mixed-content setting is guarded because setMixedContentMode exists only from API 21.
	 */
	@SuppressLint("NewApi")
	private void preWebviewPopup() {
		
		
		if (null == popupWindow1) {
			View v = LayoutInflater.from(this).inflate(R.layout.popup_webview,
					null);
			wv = (WebView) v.findViewById(R.id.webView);
			popupWindow1 = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// On older platform versions a focusable PopupWindow only closes on an outside touch
			// or on back if it has a background drawable, so an empty one is set.
			popupWindow1.setBackgroundDrawable(new BitmapDrawable());
			if (Build.VERSION.SDK_INT >= 21) {
				wv.getSettings().setMixedContentMode(
						WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			}
		}
		
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(false);

		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		popupWindow1.showAsDropDown(tv_errorInfo);
	}

	/**
	 * Attribute entries derived from the values of the stock rows; prepareNatureAttri rebuilds it,
	 * and modifyGoods sends it ahead of attrlist in jsonAttributes.
	 */
	private ArrayList<AliAttribute> deletelist;

	/**
	 * One StockCountEntity per spec value or value pair, holding count, price and cargo number.
	 * setSku rebuilds it and the stock editor result replaces it.
	 */
	private ArrayList<StockCountEntity> naturelist;
	/**
	 * Quantity price ranges; they are used only while quotation is 2.
	 */
	private ArrayList<AutoGe> editlist1;
	/**
	 * Values of the first and second SKU property; the adapters hold these same list objects, so
	 * setSku changes them in place.
	 */
	private ArrayList<AttrValues> speclist;
	private ArrayList<AttrValues> speclist2;
	private CommonAdapter<AttrValues> specAdapter;
	private CommonAdapter<AttrValues> specAdapter2;
	/**
	 * Template returned by getBasicCreate; it is null until that request succeeds.
	 */
	private CreateEntity item;
	private GridPicAdapter attachAdapter;
	/**
	 * Request code for the camera. The gallery code 2 is the value matched by case 2 in
	 * onActivityResult.
	 */
	private final int HEAD1_RESULT_FOR_CAMERA=22;
	private final int HEAD1_RESULT_FOR_GALLERY = 2;
	/**
	 * The camera writes its full-size photo to this path, and tempPictureFile wraps it.
	 */
	private final String filePath=Environment.getExternalStorageDirectory()+"/cirlce.jpg";
	private File uploadPictureFile;
	private File tempPictureFile = new File(filePath);
	/**
	 * Created on each save click and not cancelable, so every early return and failure path in the
	 * save chain dismisses it and re-enables btn_save.
	 */
	private ProgressDialog pdDialog;
	private String support;
	private String unit;
	private String freightTemplateId;
	private String sendGoodsAddressId;
	private String sendGoodsAddressName;
	private String unitWeight;
	/**
	 * Stored as 1 or 0 for SpecialServiceActivity, and turned into booleans when submitted.
	 */
	private int pictureAuth;
	private int priceAuth;
	private int miniCount;
	/**
	 * HTML detail text, taken from the template or from a PICK_TUWEN event; submission requires it
	 * to be non-empty.
	 */
	private String description;
	/**
	 * Product attributes, seeded by setData and replaced as a whole by the RukuPropertyActivity
	 * result.
	 */
	private ArrayList<AttrValues> attrlist;
	/**
	 * Picture paths in submission order. It is rebuilt on each save click, so it is null before
	 * the first one.
	 */
	private List<String> delete;
	private int editStart;
	private int editEnd;
	private ShiTuType type;
	private ShiHuoEntity shitu;
	/**
	 * Category ID exactly as received in the intent, passed on unchanged to the description
	 * screens.
	 */
	private String MycategoryID;
	/**
	 * Created on the main thread, so handleMessage runs there; message 1 only refreshes the
	 * picture grid after loadingBitmap posts it.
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
	 * Pairs of upload index and returned URL, collected as uploads answer; it is cleared at each
	 * save.
	 */
	private List<NumStr> numlist;
	/**
	 * Quote mode. With 1, each stock row carries its own price; with 2, prices come from the
	 * editlist1 quantity ranges. Both the template and the stock editor overwrite it.
	 */
	private int quotation = 1;

	/**
	 * The order matters: views must be injected before any view is touched, shitu must be read
	 * before getChangeCateId dereferences it, and the lists must exist before the adapters wrap
	 * them. editStatus comes last because it uses attachAdapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shitu_fast_ruku);
		ViewUtils.inject(this);
		type= (ShiTuType) getIntent().getSerializableExtra("type");
		shitu = (ShiHuoEntity) getIntent().getSerializableExtra("");
		MycategoryID = getIntent().getStringExtra("categoryID");
		// This request and getBasicCreate below are both in flight. Each success callback checks
		// whether the other result has already arrived, so getGoodsNature runs once, from
		// whichever of the two answers last.
		getChangeCateId(shitu.getCategoryID());
		deletelist = new ArrayList<AliAttribute>();
		naturelist = new ArrayList<StockCountEntity>();
		editlist1 = new ArrayList<AutoGe>();
		attrlist = new ArrayList<AttrValues>();
		numlist = new ArrayList<NumStr>();
		// Each range passed to CommonUtils.change ends just before the trailing asterisk, for
		// example 0..6 for the six characters of 初始库存数量.
		text1.setText(CommonUtils.change("名称*", 0, 2, "#5E5E5E"));
		t1.setText(CommonUtils.change("规格*", 0, 2, "#5E5E5E"));
		tv_oriStockCount.setText(CommonUtils.change("初始库存数量*",0,6,"#5E5E5E"));
		categoryText.setText(CommonUtils.change("类目*", 0, 2, "#5E5E5E"));
		productText.setText(CommonUtils.change("产品属性*", 0, 4, "#5E5E5E"));
		tv_wuliuYunfei.setText(CommonUtils.change("物流运费*", 0, 4, "#5E5E5E"));
		tuwenText.setText(CommonUtils.change("图文详情*", 0, 4, "#5E5E5E"));
		dealMsg.setText(CommonUtils.change("现货交易信息*", 0, 6, "#5E5E5E"));
		speclist = new ArrayList<AttrValues>();
		specAdapter = new CommonAdapter<AttrValues>(this, speclist, R.layout.item_guige_xuxian) {
			
			@Override
			public void convert(ViewHolder helper, AttrValues item) {
				helper.setText(R.id.tv, item.getName());

			}

		};
		specGv.setAdapter(specAdapter);
		speclist2 = new ArrayList<AttrValues>();
		specAdapter2 = new CommonAdapter<AttrValues>(this, speclist2, R.layout.item_guige_xuxian) {

			@Override
			public void convert(ViewHolder helper, AttrValues item) {
				helper.setText(R.id.tv, item.getName());

			}

		};
		specGv2.setAdapter(specAdapter2);
		getBasicCreate();
		// Bimp state is static and shared with the picture picker; this caps the grid at five
		// pictures.
		Bimp.maxSize = 5;
		attachAdapter = new GridPicAdapter(this);
		gridview.setAdapter(attachAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				// Only the cell just after the last picture reacts to a tap. With three pictures,
				// position 3 opens the source dialog; with five pictures it shows the limit toast
				// instead.
				if (position==Bimp.drr.size()) {
					if (Bimp.drr.size()==Bimp.maxSize) {
						CommonUtils.showToast(activity, "最多只能选择" + Bimp.maxSize + "张");
					}else{
						getPictureDialog();
					}
				}
			}
		});
		// The filter caps the name at 61 characters, while the GBK byte check below is tighter for
		// Chinese text.
		et_goodName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(61) });
		et_goodName.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// The name limit is counted in GBK bytes
			@Override
			public void afterTextChanged(Editable s) {
				String count = et_goodName.getText().toString();
				int counts = 0;
				try {
					// If GBK were unavailable, counts would stay 0 and the byte limit would not
					// apply.
					counts = count.getBytes("GBK").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// For example, "abc中" is 3 + 2 = 5 bytes and shows 5/60.
				tv_count.setText(counts +"/60");
				editStart = et_goodName.getSelectionStart();
				editEnd = et_goodName.getSelectionEnd();
				if (counts > 60) {
					CommonUtils.showToast(activity, "商品名称超过限制");
					// The limit is 60 GBK bytes, where an ASCII letter counts 1 and a Chinese
					// character 2. Thirty Chinese characters fill it exactly, and a 31st (62
					// bytes) is removed here. setText runs this watcher again, so characters
					// before the cursor (or at the end, when the cursor is at the start) keep
					// being removed until the name fits.
					if (editStart <= 0) {
						editStart = s.length();
						editEnd = editStart;
					}
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					et_goodName.setText(s);
					et_goodName.setSelection(tempSelection);
				}
			}
			
		});
		editStatus();
	}
	/**
	 * Choice 0 launches the camera into tempPictureFile, which returns HEAD1_RESULT_FOR_CAMERA.
	 * Any other choice opens TempChoosePicActivity under request code 2, whose result only
	 * refreshes the grid.
	 */
	private void getPictureDialog(){
		AlertDialog.Builder d = new AlertDialog.Builder(this);

		d.setTitle("选择照片来源");
		d.setItems(new String[]{"拍照","相册中选"}, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which==0) {
					CameraUtils.openCamera(activity, tempPictureFile,HEAD1_RESULT_FOR_CAMERA);
				}else{
					Intent intent = new Intent(activity,TempChoosePicActivity.class);
					startActivityForResult(intent, HEAD1_RESULT_FOR_GALLERY);
				}
			}
		}).show();
	}
	/**
	 * Checks the form, builds the request body and posts the listing. It expects pdDialog and
	 * delete to be set, as the save click does, and each check that fails dismisses the dialog,
	 * re-enables save and shows a toast.
	 */
	private void modifyGoods() {
		String subject = et_goodName.getText().toString();
		// The GBK limit is checked again here because a name set by code, such as the template
		// subject, is not stopped by a keystroke.
		if (TextUtils.isEmpty(subject)) {
			pdDialog.dismiss();
			btn_save.setEnabled(true);
			CommonUtils.showToast(this, "请输入商品名称");
			return;
		}else{
			int counts = 0;
			try {
				counts = subject.getBytes("GBK").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (counts > 60) {
				pdDialog.dismiss();
				btn_save.setEnabled(true);
				CommonUtils.showToast(this, "商品名称超过限制");
				return;
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		// In range mode there must be at least one range, each range needs a non-zero start
		// quantity and price, and each stock row needs a count. In per-row mode each row needs
		// both a count and a price. Other quote values skip these checks.
		if (quotation == 2) {
			if (editlist1.size() == 0) {
				pdDialog.dismiss();
				btn_save.setEnabled(true);
				CommonUtils.showToast(this, "请完善初始库存数量");
				return;
			}
			for (int i = 0; i < editlist1.size(); i++) {
				AutoGe a = editlist1.get(i);
				if (a.getStartQuantity() == 0 || a.getPrice() == 0) {
					pdDialog.dismiss();
					btn_save.setEnabled(true);
					CommonUtils.showMyToast(this, "价格区间第" + (i + 1) + "行数量或价格未完整");
					return;
				}
			}
			for (int i = 0; i < naturelist.size(); i++) {
				StockCountEntity s = naturelist.get(i);
				if (s.getCount() == 0) {
					pdDialog.dismiss();
					btn_save.setEnabled(true);
					CommonUtils.showMyToast(this, "库存明细第" + (i + 1) + "数据未完整");
					return;
				}
			}
		} else if(quotation == 1) {
			if (naturelist.size() == 0) {
				pdDialog.dismiss();
				btn_save.setEnabled(true);
				CommonUtils.showToast(this, "请选择规格和数量");
				return;
			}
			for (int i = 0; i < naturelist.size(); i++) {
				StockCountEntity s = naturelist.get(i);
				if (s.getCount() == 0 || s.getPifaPrice() == 0) {
					pdDialog.dismiss();
					btn_save.setEnabled(true);
					CommonUtils.showToast(activity, "请完善初始库存数量");
					return;
				}
			}
		}
		// An empty list means there are neither local nor template pictures.
		if(delete.size() == 0){
			pdDialog.dismiss();
			btn_save.setEnabled(true);
			CommonUtils.showMyToast(activity,"请添加图片附件");
			return;
		}
		if(TextUtils.isEmpty(description)){
			pdDialog.dismiss();
			btn_save.setEnabled(true);
			CommonUtils.showMyToast(activity,"请添加图文详情");
			return;
		}
		// setData sets this to "1", so it is empty only if the template never loaded or the
		// trade-info screen returned no value.
		if(TextUtils.isEmpty(support)){
			pdDialog.dismiss();
			btn_save.setEnabled(true);
			CommonUtils.showMyToast(activity, "请选择网上订购类型");
			return;
		}
		map.put("version", "1");
		map.put("categoryID", item.getCategoryID());
		map.put("categoryName", item.getCategoryName());
		map.put("recogniseID", shitu.getRecogniseID());
		String barCode = et_inputTiaoMa.getText().toString();
		if (!TextUtils.isEmpty(barCode)) {
			map.put("barCode", barCode);
		}

		// Removes the image-host prefix that setData added to template pictures, so those go back
		// as the relative paths the template gave, while uploaded URLs pass through as returned.
		// For example, the prefix followed by img/a.jpg becomes img/a.jpg.
		List<String>list=new ArrayList<>();
		for (int i = 0; i < delete.size(); i++) {
			String string = delete.get(i);
			if (string.contains("https://cbu01.alicdn.com/")) {
				list.add(string.replaceAll("https://cbu01.alicdn.com/",""));
			}else {
				list.add(string);
			}
		}


		JSONObject jb1 = new JSONObject();
		try {
			jb1.put("images", new JSONArray(list));
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("image", jb1.toString());
		if(pictureAuth==1){
			map.put("pictureAuth", "true");
		}else{
			map.put("pictureAuth", "false");
		}
		JSONObject sf = new JSONObject();
		try {
			// amountOnSale is taken from the template, not summed from the stock rows.
			sf.put("amountOnSale", item.getSaleInfo().getAmountOnSale());
			sf.put("minOrderQuantity", miniCount);
			sf.put("mixWholeSale", item.getSaleInfo().isMixWholeSale());
			if(priceAuth==1){
				sf.put("priceAuth", true);
			}else{
				sf.put("priceAuth", false);
			}
			sf.put("quoteType", quotation);
			sf.put("saleType", item.getSaleInfo().getSaleType());
			// "1" maps to true and "2" to false; any other value leaves supportOnlineTrade out.
			if("1".equals(support)){
				sf.put("supportOnlineTrade", true);
			}else if("2".equals(support)){
				sf.put("supportOnlineTrade", false);
			}
			sf.put("unit", unit);
			// Ranges are sent only in mode 2, in editlist1 order.
			if(quotation==2){
				JSONArray j1 = new JSONArray();
				for (int i = 0; i < editlist1.size(); i++) {
					AutoGe o = editlist1.get(i);
					try {
						JSONObject jb = new JSONObject();
						jb.put("price", o.getPrice());
						jb.put("startQuantity", o.getStartQuantity());
						j1.put(jb);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				sf.put("priceRanges", j1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject shippingInfo = new JSONObject();
		try {
			shippingInfo.put("freightTemplateID", freightTemplateId);
			shippingInfo.put("sendGoodsAddressId", sendGoodsAddressId);
			shippingInfo.put("sendGoodsAddressText", sendGoodsAddressName);
			// unitWeight is optional and is added only when the shipping screen supplied one.
			if(!TextUtils.isEmpty(unitWeight)){
				shippingInfo.put("unitWeight", unitWeight);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("subject", subject);
		map.put("webSite", item.getWebSite());
		// jsonAttributes carries the SKU-derived deletelist first, then attrlist. AliAttribute
		// supplies its value through getValue and AttrValues through getName.
		JSONArray j1 = new JSONArray();
		for (int i = 0; i < deletelist.size(); i++) {
			AliAttribute a = deletelist.get(i);
			try {
				JSONObject jb = new JSONObject();
				jb.put("attributeID", a.getAttributeID());
				jb.put("attributeName", a.getAttributeName());
				jb.put("isCustom", a.isCustom());
				jb.put("value", a.getValue());
				jb.put("valueID", a.getValueID());
				j1.put(jb);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < attrlist.size(); i++) {
			AttrValues a = attrlist.get(i);
			try {
				JSONObject jb = new JSONObject();
				jb.put("attributeID", a.getAttributeID());
				jb.put("attributeName", a.getAttributeName());
				jb.put("isCustom", a.isCustom());
				jb.put("value", a.getName());
				jb.put("valueID", a.getAttrValueID());
				j1.put(jb);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// One SKU per stock row, each with its spec values built by addToJson.
		JSONArray j2 = new JSONArray();
		try {
			for (int i = 0; i < naturelist.size(); i++) {
				StockCountEntity sc = naturelist.get(i);
				try {
					JSONObject jb = new JSONObject();
					jb.put("amountOnSale", sc.getCount());
					jb.put("cargoNumber", sc.getCargoNumber());
					jb.put("retailPrice", sc.getRetailPrice());
					jb.put("attributes", addToJson(sc));
					jb.put("price", sc.getPifaPrice());
					j2.put(jb);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The map fields go through CommonUtils.getSignRequest, and the JSON blocks are added
		// afterwards as plain body parameters.
		RequestParams params = CommonUtils.getSignRequest(map);
		params.addBodyParameter("jsonAttributes", j1.toString());
		params.addBodyParameter("jsonSkuInfos", j2.toString());
		params.addBodyParameter("jsonSaleInfo", sf.toString());
		params.addBodyParameter("jsonShippingInfo", shippingInfo.toString());
		params.addBodyParameter("jsonDescription", description);
		// The tier chooses the endpoint; a type outside the three cases leaves url null.
		String url = null;
		switch (type){
			case BASIC:
				url="https://www.wholesale-tool.example/sale/eyesight/basic/toolAdd.sjspx";
				break;
			case STANDARD:
				url="https://www.wholesale-tool.example/sale/eyesight/standard/toolAdd.sjspx";
				break;
			case ELEGANT:
				url="https://www.wholesale-tool.example/sale/eyesight/elegant/toolAdd.sjspx";
				break;
		}
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				CommonUtils.showToast(activity, checkNetword);
				pdDialog.dismiss();
				btn_save.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					ResponseData<String> responseData = ResponseData.fromJson(
							responseInfo.result, String.class);
					String code = responseData.getRespCode();
					// Response codes: "1" is success, "-1" runs DownloadUtils.secretLogin and then
					// retries, "-4" logs out, and any other code shows the response message.
					if ("1".equals(code)) {
						// Closes the earlier screens of this flow through their static activity
						// references, so going back does not return into them.
						if (NewHuiYanShiHuoActivity.activity!=null) {
							NewHuiYanShiHuoActivity.activity.finish();
						}
						if(NewShiTuiCategoryActivity.activity!=null){
							NewShiTuiCategoryActivity.activity.finish();
						}
						if(Select3DModelActivity.activity!=null){
							Select3DModelActivity.activity.finish();
						}
						if(PhotographActivity.activity!=null){
							PhotographActivity.activity.finish();
						}
						finish();
						CommonUtils.showMyToast(activity, "发布商品成功");
						String productLink = responseData.getDataResult();
						if(!TextUtils.isEmpty(productLink)){
							try {
								// If building the link or starting the view intent throws, for
								// example when no app handles it, the raw link opens in
								// AuthEstoreActivity instead.
								String uriStr = NetConstant.getJump1688Link(productLink);
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} catch (Exception e) {
								Intent sub = new Intent(activity,
										AuthEstoreActivity.class);
								sub.putExtra("isGoodsDetail", true);
								sub.putExtra("url", productLink);
								startActivity(sub);
							}
						}
					} else if ("-1".equals(code)) {
						DownloadUtils.secretLogin(activity,
								new DownloadUtils.OnSecretSuccess() {

									@Override
									public void secretSuccess(String msg) {
										if ("success".equals(msg)) {
											// The retry keeps the same delete list and leaves
											// pdDialog showing, because the dialog is only
											// dismissed by the retried call's own outcome.
											modifyGoods();
										}
									}
								});

					} else if ("-4".equals(code)) {
						pdDialog.dismiss();
						btn_save.setEnabled(true);
						CommonUtils.logout(activity);
					} else {
						pdDialog.dismiss();
						btn_save.setEnabled(true);
						CommonUtils.showMyToast(activity, responseData.getRespMsg());
					}
				} catch (Exception e) {
					pdDialog.dismiss();
					btn_save.setEnabled(true);
				}
			}
		});
	}
	/**
	 * Uploads one picture, where i is its position among the local files and size is their count.
	 * Only when numlist reaches size does modifyGoods run, so a failed upload stops submission,
	 * and the uploaded URLs end up after the remote entries already in delete. For example, drr
	 * [remoteA, local1, remoteB] gives delete [remoteA, remoteB, url of local1].
	 */
	private void uploadPic(final File file,final int i,final int size){
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		params.addBodyParameter("image", file);
		String url = null;
		switch (type){
			case BASIC:
				url="https://www.wholesale-tool.example/sale/eyesight/basic/uploadImage.sjspx";
				break;
			case STANDARD:
				url="https://www.wholesale-tool.example/sale/eyesight/standard/uploadImage.sjspx";
				break;
			case ELEGANT:
				url="https://www.wholesale-tool.example/sale/eyesight/elegant/uploadImage.sjspx";
				break;
		}
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				CommonUtils.showToast(activity, checkNetword);
				pdDialog.dismiss();
				btn_save.setEnabled(true);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try{

					ResponseData<ShiTuImgBig> responseData = ResponseData.fromJson(responseInfo.result, ShiTuImgBig.class);
					String code = responseData.getRespCode();
					if ("1".equals(code)) {
						ShituImg image = responseData.getDataResult().getImage();
						numlist.add(new NumStr(i,image.getUrl()));
						// Once every upload has answered, keep the original picture order
						if(numlist.size()==size){
							// The sort uses NumStr's natural ordering to restore the index order.
							Collections.sort(numlist);
							for (int j = 0; j < numlist.size(); j++) {
								delete.add(numlist.get(j).getUrl());
							}
							modifyGoods();
						}
					}else if("-1".equals(code)) {

							DownloadUtils.secretLogin(activity,
									new DownloadUtils.OnSecretSuccess() {

										@Override
										public void secretSuccess(String msg) {
											if ("success".equals(msg)) {
												// The retry uploads only this file, with the same
												// index and total, so the count still completes.
												uploadPic(file,i,size);
											}
										}
									});

					} else if ("-4".equals(code)) {
						pdDialog.dismiss();
						btn_save.setEnabled(true);
						CommonUtils.logout(activity);
					} else{
						pdDialog.dismiss();
						btn_save.setEnabled(true);
						CommonUtils.showToast(activity, responseData.getRespMsg());
					}
				}catch (Exception e) {
					pdDialog.dismiss();
					btn_save.setEnabled(true);
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Starts all uploads at once without waiting; they can answer in any order.
	 */
	private void uploadPics(final List<File> list){
		for (int i = 0; i < list.size(); i++) {
			uploadPic(list.get(i),i,list.size());
		}
	}
	/**
	 * PICK_TUWEN carries the description HTML edited on another screen.
	 */
	@Override
	public void onEventMainThread(Message msg) {
		switch (msg.what) {
			case GetMessage.PICK_TUWEN:

				// The bean is kept so that a later tap on tv_picText can pass its template ID and
				// list back to the editor; a null bean leaves description unchanged.
				shiTuEditHtmlBean = (ShiTuEditHtmlBean) msg.obj;
				if (shiTuEditHtmlBean != null) {
					description=shiTuEditHtmlBean.getHtml();
				}
				break;
		}
	}

	private	ShiTuEditHtmlBean shiTuEditHtmlBean ;
	/**
	 * One handler for all tappable views; the ids listed more than once map to the same case.
	 */
	@OnClick({R.id.back,R.id.btn_save,R.id.btn_saoMa,R.id.btn_more,R.id.btn_addStockCount,R.id.tv_picText,R.id.btn_productMore,R.id.btn_more,R.id.btn_dealMsgEdt,R.id.btn_wuliuFeeEdt,R.id.btn_specServiceEdt,R.id.btn_dealMsgEdt,R.id.btn_productMore,R.id.tv_errorInfo})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_save:
				// Each save starts from an empty numlist and delete, so a second attempt does not
				// mix in URLs from the first. Disabling the button blocks a double submit until a
				// path re-enables it.
				numlist.clear();
				btn_save.setEnabled(false);
				pdDialog = ProgressDialog.show(this, "", "正在上传附件，请稍后……", true, false);
				final List<File> filelist = new ArrayList<File>();
				delete=new ArrayList<>();
				// Local files still need uploading; other entries are already remote paths
				if (Bimp.drr.size()>0) {
					for (int i = 0; i < Bimp.drr.size(); i++) {
						String string = Bimp.drr.get(i);
						File file = new File(string);
						if (file.exists()) {
							filelist.add(file);
						}else {
							delete.add(string);
						}
					}
				}
				if (filelist.size()>0) {
					uploadPics(filelist);
				}else{
					modifyGoods();
				}
				break;
			case R.id.btn_saoMa:
				Intent intent = new Intent(activity, BarCodeCaptureActivity.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.btn_more:
				// Needs the converted category ID; before getChangeCateId succeeds the tap is
				// ignored.
				if (!TextUtils.isEmpty(categoryID)) {
					Intent intent5 = new Intent(this,
							EditSetStandradActivity.class);
					intent5.putExtra("categoryId", categoryID);
					intent5.putParcelableArrayListExtra("speclist", speclist);
					intent5.putParcelableArrayListExtra("speclist2", speclist2);
					startActivityForResult(intent5, 1000);
				}
				break;
			case R.id.btn_addStockCount:
				// Sends the current ranges, rows, rule flag and minimum order. The answer comes
				// back as result 202 (range mode) or 203 (per-row mode).
				Intent intent1 = new Intent(this, EditStockCountActivity.class);
				intent1.putParcelableArrayListExtra("priceQujian", editlist1);
				intent1.putExtra("standard", naturelist);
				intent1.putExtra("isRuleSpec", isRuleSpec);
				intent1.putExtra("minCount", miniCount);
				startActivityForResult(intent1, 201);
				break;
			case R.id.tv_picText:
				// For non-BASIC tiers with no description yet, this opens ShituStandardActivity
				// without waiting for a result. Otherwise TestActivity opens with the current HTML
				// and, if present, the template ID and list from the last PICK_TUWEN event.
				if (type!=ShiTuType.BASIC&&TextUtil.isEmpty(description)) {
					Intent intent3 = new Intent(activity,ShituStandardActivity.class);
					intent3.putExtra("ShiHuoEntity", shitu);
					intent3.putExtra("entrance", 0);
					intent3.putExtra("type", type);
					intent3.putExtra("categoryID", MycategoryID);
					startActivity(intent3);
				} else {
					Log.i("详情", String.valueOf(description));
					Intent intent4 = new Intent(activity,TestActivity.class);
					intent4.putExtra("ShiHuoEntity", shitu);
					intent4.putExtra("description", description);
					intent4.putExtra("categoryID", MycategoryID);
					if (shiTuEditHtmlBean!=null) {
						intent4.putExtra("descriptionTemplateId", shiTuEditHtmlBean.getDescriptionTemplateId());
						intent4.putParcelableArrayListExtra("list", (ArrayList) shiTuEditHtmlBean.getList());
					}
					intent4.putExtra("type", type);
					startActivity(intent4);
				}
				break;
			case R.id.btn_productMore:
				// Also needs the template, because the property screen starts from the attrlist
				// that setData filled.
				if (!TextUtils.isEmpty(categoryID)&&item!=null) {
					Intent intent2 = new Intent(activity, RukuPropertyActivity.class);
					intent2.putExtra("isEdit", false);
					intent2.putExtra("categoryId", categoryID);
					intent2.putParcelableArrayListExtra("", attrlist);
					startActivityForResult(intent2, 20);
				}
				break;
			case R.id.btn_dealMsgEdt:
				Intent intent2 = new Intent(activity, DealMsgActivity.class);
				intent2.putExtra("unit", unit);
				intent2.putExtra("support", support);
				startActivityForResult(intent2, 206);
				break;
			case R.id.btn_wuliuFeeEdt:
				Intent intent3 = new Intent(this, WuliuYunfeiActivity.class);
				intent3.putExtra("sendGoodsAddressId", sendGoodsAddressId);
				intent3.putExtra("freightTemplateId", freightTemplateId);
				intent3.putExtra("sendGoodsAddressName", sendGoodsAddressName);
				intent3.putExtra("unitWeight", unitWeight);
				startActivityForResult(intent3, 1100);
				break;
			case R.id.btn_specServiceEdt:
				Intent intent4 = new Intent(this, SpecialServiceActivity.class);
				intent4.putExtra("pictureAuth", pictureAuth);
				intent4.putExtra("priceAuth", priceAuth);
				startActivityForResult(intent4, 204);
				break;
			case R.id.tv_errorInfo:
				preWebviewPopup();
				break;
		}
	}
	/**
	 * Converts the recognised category ID. On success it stores the result and starts
	 * getGoodsNature if the template is already here. Code "-1" retries with the same input after
	 * secretLogin, other codes show the message, and an exception is swallowed with no feedback.
	 */
	private void getChangeCateId(final String categoryID1){

		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("categoryID", categoryID1);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.wholesale-tool.example/sale/eyesight/categoryIdTransfer.jhtml";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				CommonUtils.showMyToast(activity, "请检查网络或联系客服");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					ResponseData<String> responseData = ResponseData.fromJson(responseInfo.result, String.class);
					String code = responseData.getRespCode();
					if ("1".equals(code)) {
						categoryID = responseData.getDataResult();
						if(item != null){
							getGoodsNature();
						}
					} else if("-1".equals(code)) {

							DownloadUtils.secretLogin(activity,
									new DownloadUtils.OnSecretSuccess() {

										@Override
										public void secretSuccess(String msg) {
											if ("success".equals(msg)) {
												getChangeCateId(categoryID1);
											}
										}
									});

					} else{
						CommonUtils.showMyToast(activity, responseData.getRespMsg());
					}
				}catch (Exception e) {
				}
			}
		});
	}
	/**
	 * Enables every editing control and switches the picture adapter into edit mode; it must run
	 * after attachAdapter is created.
	 */
	private void editStatus() {
		btn_save.setText("保存");
		et_goodName.setEnabled(true);
		btn_more.setEnabled(true);
		btn_addStockCount.setEnabled(true);
		attachAdapter.setEdit(true);
		btn_specServiceEdt.setEnabled(true);
		btn_wuliuFeeEdt.setEnabled(true);
		btn_dealMsgEdt.setEnabled(true);
		btn_productMore.setEnabled(true);
		tv_picText.setEnabled(true);
	}
	/**
	 * Both branches post the refresh message, but first Bimp.max moves one step toward the list
	 * size. With max 2 and four pictures, max becomes 3 and the grid refreshes.
	 */
	public void loadingBitmap() {
		if (Bimp.max==Bimp.drr.size()) {
			Message message = handler.obtainMessage();
			message.what = 1;
			handler.sendMessage(message);
		}else {
			Bimp.max += 1;
			Message message = handler.obtainMessage();
			message.what = 1;
			handler.sendMessage(message);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case 1:	
				loadingBitmap();
				break;
			case 2:
				loadingBitmap();
				break;
				case HEAD1_RESULT_FOR_CAMERA:
					// The camera result is replaced by a thumbnail path, and that path is added to
					// the grid list; onDestroy deletes this thumbnail file.
					uploadPictureFile=CommonUtils.getThumbUploadPath(filePath,this);
					Bimp.drr.add(uploadPictureFile.getAbsolutePath());
					loadingBitmap();
					break;
			}
		}
		switch (requestCode) {
			case 0:
				if (resultCode == RESULT_OK) {
					// The scanner returns its text under the extra "result"; an empty result shows
					// an error and leaves the field unchanged.
					String result = data.getExtras().getString("result");
					if (!TextUtils.isEmpty(result)) {
						et_inputTiaoMa.setText(result);
					} else {
						CommonUtils.showMyToast(activity, "扫描错误");
					}
				}
				break;
			case 20:
				if (resultCode==1) {
					// The property screen's list replaces attrlist as a whole, including the 1398
					// entry that setData added.
					attrlist=data.getParcelableArrayListExtra("attr");
				}
				break;
			case 201:
				// 202 switches to range mode: the ranges are copied into the existing editlist1,
				// the row list is swapped for the returned one, and the minimum order falls back
				// to the current value when it is missing. 203 switches to per-row mode and copies
				// the returned rows.
				if(resultCode==202){
					quotation=2;
					editlist1.clear();
					ArrayList<AutoGe> jj = data.getParcelableArrayListExtra("priceQujian");
					editlist1.addAll(jj);
					naturelist = data.getParcelableArrayListExtra("stockMingxi");
					miniCount=data.getIntExtra("minCount",miniCount);
				}else if(resultCode==203){
					quotation=1;
					naturelist.clear();
					ArrayList<StockCountEntity> edit = data.getParcelableArrayListExtra("batch");
					naturelist.addAll(edit);
					miniCount=data.getIntExtra("minCount",miniCount);
				}
				break;
			case 204:
				if(resultCode==205){
					pictureAuth=data.getIntExtra("pictureAuth", 0);
					priceAuth=data.getIntExtra("priceAuth", 0);
				}
				break;
			case 206:
				if(resultCode==207){
					support = data.getStringExtra("support");
					unit=data.getStringExtra("unit");
				}
				break;
			case 1000:
				// setSku rebuilds the stock rows from the new specs, so counts and prices entered
				// earlier are dropped and must be entered again in the stock editor.
				if(resultCode==1001){
					boolean isRuleSpec = data.getBooleanExtra("isRuleSpec",false);
					String text1 = data.getStringExtra("text1");
					String text2 = data.getStringExtra("text2");
					ArrayList<AttrValues> specs = data.getParcelableArrayListExtra("speclist");
					ArrayList<AttrValues> specs2 = data.getParcelableArrayListExtra("speclist2");
					setSku(isRuleSpec,text1,text2,specs,specs2);
				}
				break;
			case 1002:
				if(resultCode==1003){
					naturelist.clear();
					ArrayList<StockCountEntity> edit = data.getParcelableArrayListExtra("batch");
					naturelist.addAll(edit);
				}
				break;
			case 1100:
				// All four shipping values are replaced together, even those the screen left null.
				if(resultCode==1101){
					sendGoodsAddressId = data.getStringExtra("sendGoodsAddressId");
					sendGoodsAddressName = data.getStringExtra("sendGoodsAddressName");
					freightTemplateId = data.getStringExtra("freightTemplateId");
					unitWeight = data.getStringExtra("unitWeight");
				}
				break;
		}
	}
	/**
	 * Converts one row's spec values into the attribute array of its SKU. A value named 常规规格 is
	 * sent with an empty attributeID and the value 默认, and a null value list gives an empty array.
	 */
	private JSONArray addToJson(StockCountEntity node) {
		JSONArray j1 = new JSONArray();
		List<AttrValues> list = node.getAttrValues();
		if (list != null)
			for (int i = 0; i < list.size(); i++) {
				AttrValues s = list.get(i);
				try {
					JSONObject jb = new JSONObject();
					if ("常规规格".equals(s.getName())) {
						jb.put("attributeID", "");
						jb.put("attributeValue", "默认");
					} else {
						jb.put("attributeID", s.getAttributeID());
						jb.put("attributeValue", s.getName());
					}
					j1.put(jb);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		return j1;
	}
	
	public void startClipActivity(String path) {
		Intent intent = new Intent(this, PhotoClipActivity.class);
		intent.putExtra("path", path);
		startActivityForResult(intent, 200);
	}
	/**
	 * Collects the spec values of all stock rows into deletelist. A value named 默认 becomes a
	 * custom entry with empty IDs, and a repeated value, such as 红 in both 红-S and 红-M, is skipped
	 * only when AliAttribute.equals treats the two as equal.
	 */
	private void prepareNatureAttri() {
		deletelist.clear();
		for (int i = 0; i < naturelist.size(); i++) {
			StockCountEntity node = naturelist.get(i);
			ArrayList<AttrValues> list = node.getAttrValues();
			if(list!=null){
				try {
					if (list.size() > 0) {
						for (int j = 0; j < list.size(); j++) {
							AttrValues values = list.get(j);
							AliAttribute a = new AliAttribute();
							if ("默认".equals(values.getName())) {
								a.setAttributeID("");
								a.setAttributeName(values.getAttributeName());
								a.setCustom(true);
								a.setValue("默认");
								a.setValueID("");
							} else {
								a.setAttributeID(values.getAttributeID());
								a.setAttributeName(values.getAttributeName());
								a.setCustom(values.isCustom());
								a.setValue(values.getName());
								a.setValueID(values.getAttrValueID());
							}
							if (!deletelist.contains(a)) {
								deletelist.add(a);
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
	 * Clears the static Bimp picture state shared with the picker, posts a grid refresh, then
	 * removes the camera thumbnail if one was made.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bimp.clearBitmapDataAndTempFile();
		loadingBitmap();
		if(uploadPictureFile!=null && uploadPictureFile.exists()){
			uploadPictureFile.delete();
		}
	}
	/**
	 * Requests a template built from the recognition: ID, category, article number and recognised
	 * attributes as jsonStr. On success it stores item, starts getGoodsNature if the category
	 * conversion is already here, and fills the form through setData. Any exception, including one
	 * thrown inside setData, ends in a network toast.
	 */
	private void getBasicCreate() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		JSONArray j1 = new JSONArray();
		if(shitu!=null) {
			map.put("recogniseID", shitu.getRecogniseID());
			map.put("categoryID",shitu.getCategoryID());
			map.put("articleNumber",shitu.getArticleNumber());
			List<ShituAttrValue> list = shitu.getAttributes();
			// The recognised attribute list is assumed to be non-null whenever shitu is present.
			for (int i = 0; i < list.size(); i++) {
			    ShituAttrValue a = list.get(i);
			    try {
			        JSONObject jb = new JSONObject();
			        jb.put("attributeID", a.getAttributeID());
			        jb.put("attributeName", a.getAttributeName());
			        jb.put("isCustom", a.isCustom());
			        jb.put("value", a.getValue());
			        jb.put("valueID", a.getValueID());
			        j1.put(jb);
			    } catch (Exception e) {
			        e.printStackTrace();
			    }
        }
        }
		RequestParams params = CommonUtils.getSignRequest(map);
		params.addBodyParameter("jsonStr",j1.toString());
		String url = null;
		switch (type){
			case BASIC:
				url="https://www.wholesale-tool.example/sale/eyesight/basic/templateCreate.sjspx";
				break;
			case STANDARD:
				url="https://www.wholesale-tool.example/sale/eyesight/standard/templateCreate.sjspx";
				break;
			case ELEGANT:
				url="https://www.wholesale-tool.example/sale/eyesight/elegant/templateCreate.sjspx";
				break;
		}
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				CommonUtils.showMyToast(activity, "请检查网络或联系客服");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					ResponseData<CreateEntity> responseData = ResponseData.fromJson(
							responseInfo.result, CreateEntity.class);
					String code = responseData.getRespCode();
					if ("1".equals(code)) {
						item = responseData.getDataResult();
						if (!TextUtil.isEmpty(categoryID)) {
							getGoodsNature();
						}
						setData();
					} else if("-1".equals(code)) {

							DownloadUtils.secretLogin(activity,
									new DownloadUtils.OnSecretSuccess() {

										@Override
										public void secretSuccess(String msg) {
											if ("success".equals(msg)) {
												getBasicCreate();
											}
										}
									});

					} else{
						CommonUtils.showMyToast(activity, responseData.getRespMsg());
					}
				}catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showMyToast(activity, "请检查网络或联系客服");
				}
			}
		});
	}
	/**
	 * Copies the template into the form and into the fields modifyGoods submits, and defaults
	 * support to "1". It does nothing while item is null.
	 */
	private void setData() {
		if(item!=null){
			tv_category.setText(item.getCategoryName());
			// setText runs the name watcher, so a template subject over 60 GBK bytes is trimmed
			// right away.
			et_goodName.setText(item.getSubject());
			description = item.getDescription();
			SaleInfo saleInfo = item.getSaleInfo();
			quotation = saleInfo.getQuoteType();
			List<String> images = item.getImage().getImages();
			List<String> image=new ArrayList<>();
			for (int i = 0; i < images.size(); i++) {
				// Template images are relative paths; the host prefix makes them displayable and
				// also means no local file exists for them, so save treats them as remote.
				image.add("https://cbu01.alicdn.com/" + images.get(i));
			}
			// Bimp.drr is static, so these paths are appended after any entries already there.
			Bimp.drr.addAll(image);
			attachAdapter.notifyDataSetChanged();
			boolean ishuohao=false;
			List<AliAttribute> attributes = item.getAttributes();
			// Attribute 1398 is the article number; it always takes the recognised one
			for (int i = 0; i < attributes.size(); i++) {
				AliAttribute aa=attributes.get(i);
				AttrValues av = new AttrValues(aa.getValueID(), aa.getValue(), aa.isCustom(), aa.getAttributeID(), aa.getAttributeName());
				if (av.getAttributeID().equals("1398")) {
					av.setName(shitu.getArticleNumber());
					ishuohao=true;
				}
				attrlist.add(av);
			}
			if(!ishuohao){
				AttrValues av = new AttrValues();
				av.setAttributeID("1398");
				av.setAttributeName("货号");
				av.setName(shitu.getArticleNumber());
				attrlist.add(av);
			}
			unit=saleInfo.getUnit();
			support="1";
			miniCount = saleInfo.getMinOrderQuantity();
			ShippingInfo shippingInfo = item.getShippingInfo();
			sendGoodsAddressId = shippingInfo.getSendGoodsAddressId();
			freightTemplateId = shippingInfo.getFreightTemplateID();
			sendGoodsAddressName = shippingInfo.getSendGoodsAddressText();
			if(item.isPictureAuth()){
				pictureAuth = 1;
			}else{
				pictureAuth = 0;
			}
			if(saleInfo.isPriceAuth()){
				priceAuth = 1;
			}else{
				priceAuth = 0;
			}
		}
	}
	/**
	 * Loads the SKU properties for the converted category and passes them to update. It is called
	 * only after both categoryID and item are set, so update can read item.
	 */
	private void getGoodsNature() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("categoryId", categoryID);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.wholesale-tool.example/sale/goods/queryAlibabaCategorySkuAttrs.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					ResponseList<Property> responseData = ResponseList
							.fromJson(responseInfo.result, Property.class);
					String code = responseData.getRespCode();
					if ("1".equals(code)) {
						update(responseData.getDataResult());
					} else if("-1".equals(code)) {

							DownloadUtils.secretLogin(activity,
									new DownloadUtils.OnSecretSuccess() {

										@Override
										public void secretSuccess(
												String msg) {
											if ("success".equals(msg)) {
												getGoodsNature();
											}
										}
									});

					} else if ("-4".equals(code)) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showMyToast(activity, responseData.getRespMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showToast(activity, checkNetword);
				}
			}
		});
	}
	/**
	 * Only the first two properties are used, and properties after index 1 are ignored. Each one
	 * takes its preselected values from the template attributes with the same attribute ID. For
	 * example, two colour values and three size values give lists of 2 and 3, and setSku turns
	 * these into 6 rows.
	 */
	private void update(List<Property> list) {
		String text1=null;
		String text2=null;
		List<AttrValues>list1=new ArrayList<>();
		List<AttrValues>list2=new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			isRuleSpec=false;
			Property property = list.get(i);
			if (i==0) {
				text1=property.getName();
				List<AliAttribute> aliAttributes = item.getAttributes();
				for (AliAttribute aa : aliAttributes) {
					if (property.getAttrID().equals(aa.getAttributeID())) {
						AttrValues poll = new AttrValues(aa.getValueID(), aa.getValue(), aa.isCustom(), aa.getAttributeID(), aa.getAttributeName());
						poll.setIsCheck(1);
						list1.add(poll);
					}
				}
			}else if(i==1){
				text2=property.getName();
				List<AliAttribute> aliAttributes = item.getAttributes();
				for (AliAttribute aa : aliAttributes) {
					if (property.getAttrID().equals(aa.getAttributeID())) {
						AttrValues poll = new AttrValues(aa.getValueID(), aa.getValue(), aa.isCustom(), aa.getAttributeID(), aa.getAttributeName());
						poll.setIsCheck(1);
						list2.add(poll);
					}
				}
			}
		}
		setSku(false,text1,text2,list1,list2);
	}
	/**
	 * Replaces both spec lists, rebuilds the stock rows and deletelist, and shows or hides each
	 * spec block. A label is changed only when a non-empty text is given.
	 */
	private void setSku(boolean isRuleSpec,String text1,String text2,
						List<AttrValues> list1,List<AttrValues> list2){
		this.isRuleSpec = isRuleSpec;
		if(!android.text.TextUtils.isEmpty(text1)){
			tv_text1.setText(text1);
		}
		if(!android.text.TextUtils.isEmpty(text2)){
			tv_text2.setText(text2);
		}
		speclist.clear();
		speclist2.clear();
		
		speclist.addAll(list1);
		speclist2.addAll(list2);
		
		// One spec present gives one row per value. Both present give every pair, named
		// first-second, such as 红-S. When both are empty, none of the branches runs and the
		// existing rows stay.
		if(speclist.size() > 0 && speclist2.size() == 0){
			naturelist.clear();
			for (int i = 0; i < speclist.size(); i++) {
				AttrValues value = speclist.get(i);
				ArrayList<AttrValues> avlist = new ArrayList<AttrValues>();
				avlist.add(value);
				StockCountEntity item = new StockCountEntity(value.getName(), avlist);
				if (!naturelist.contains(item)) {
					naturelist.add(item);
				}
			}
		}else if(speclist.size() == 0 && speclist2.size() > 0){
			naturelist.clear();
			for (int i = 0; i < speclist2.size(); i++) {
				AttrValues value = speclist2.get(i);
				ArrayList<AttrValues> avlist = new ArrayList<AttrValues>();
				avlist.add(value);
				StockCountEntity item = new StockCountEntity(value.getName(), avlist);
				if (!naturelist.contains(item)) {
					naturelist.add(item);
				}
			}
		}else if(speclist.size() > 0 && speclist2.size() > 0){
			naturelist.clear();
			for (int i = 0; i < speclist.size(); i++) {
				AttrValues big = speclist.get(i);
				for (int k = 0; k < speclist2.size(); k++) {
					AttrValues small = speclist2.get(k);
					// This local type is the row label and hides the ShiTuType field within the
					// loop.
					String type = speclist.get(i).getName() + "-"+ speclist2.get(k).getName();
					ArrayList<AttrValues> avlist = new ArrayList<AttrValues>();
					avlist.add(big);
					avlist.add(small);
					StockCountEntity item = new StockCountEntity(type, avlist);
					if (!naturelist.contains(item)) {
						naturelist.add(item);
					}
				}
			}
		}
		
		// tv_getStandard is cleared as soon as either spec list has values.
		if(speclist.size() > 0){
			tv_getStandard.setText("");
			colorlayout.setVisibility(View.VISIBLE);
		}else{
			speclist.clear();
			colorlayout.setVisibility(View.GONE);
		}
		if(speclist2.size() > 0){
			tv_getStandard.setText("");
			sizelayout.setVisibility(View.VISIBLE);
		}else{
			speclist2.clear();
			sizelayout.setVisibility(View.GONE);
		}
		specAdapter.notifyDataSetChanged();
		specAdapter2.notifyDataSetChanged();
		// deletelist must follow the rows just built, because modifyGoods sends it as part of
		// jsonAttributes.
		prepareNatureAttri();
	}
}
