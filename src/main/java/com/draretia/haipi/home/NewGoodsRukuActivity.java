/*
 * Shows a paged, searchable list of products with their stock, loaded through signed POST
 * requests, and lets the user add stock to a product's SKUs in a full-screen popup. Tapping a row
 * fills the popup: updateMyData groups the product's SKUs by their first attribute into colorlist,
 * and popuplist holds the SKUs shown for editing, either one color group or every SKU. Edited
 * quantities are summed by common() for the running total and sent as specId/stockChange pairs by
 * addToRukuList, after which the list reloads from page one. The page, mQuery and list fields are
 * shared by the refresh, load-more, search and scan paths; each new search resets page to 1 and
 * clears list before getPayList appends the returned page. Response code "-1" runs a silent login
 * and retries the request, and "-4" logs out.
 */
package com.draretia.haipi.home;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.draretia.haipi.adapter.NewMyColorAdapter;
import com.draretia.haipi.adapter.NewPopupAdapterEdit;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.AliProductInfo;
import com.draretia.haipi.entity.AttrValues;
import com.draretia.haipi.entity.Attributes;
import com.draretia.haipi.entity.GoodsRukuModel;
import com.draretia.haipi.entity.NewColorAll;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.SkuInfos;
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
 * All list, popup and adapter callbacks land on this one object, so they share the fields below.
 */
public class NewGoodsRukuActivity extends BaseActivity implements
		CanRefreshLayout.OnLoadMoreListener,
		View.OnClickListener,
		NewMyColorAdapter.CbCheckChangeListener,
		PopupWindow.OnDismissListener,
		CanRefreshLayout.OnRefreshListener,
		NewPopupAdapterEdit.OnChangeListener{

	private @ViewInject(R.id.refresh)CanRefreshLayout refresh;
	private @ViewInject(R.id.can_content_view)ListView listview;
	@ViewInject(R.id.threeLayout) private LinearLayout layout;
	
	private @ViewInject(R.id.can_refresh_header)ClassicRefreshView refreshHeader;
	private @ViewInject(R.id.can_refresh_footer)ClassicRefreshView refreshFooter;
	@ViewInject(R.id.et_searchGoods) private EditText et_searchGoods;
	
	private CommonAdapter<GoodsRukuModel> adapter;
	private PopupWindow popup;
	private TextView tv_goodName;
	private TextView tv_huoHao;
	private ImageView iv_good;
	private ListView popupLv;
	private GoodsRukuModel node;
	private BitmapUtils bitmapUtils;
	private String curProductId;
	private EditText et_allCount;
	private TextView tv_typeAndCount;
	private TextView tv_totalMoney;
	private String goodsName;
	private TextView btn_confirm;
	private AliProductInfo aliProductInfo;
	
	/**
	 * Backing data of the main adapter; getPayList only appends, so every path that starts a new
	 * result set clears it first.
	 */
	private List<GoodsRukuModel> list;
	private NewPopupAdapterEdit myAdapter;
	/**
	 * 1-based page number sent as pageNo; onLoadMore raises it before the request and a failed
	 * later page lowers it again, so the next try asks for the same page.
	 */
	private int page=1;
	private NoDataView ndv;
	/**
	 * A response with exactly this many items is what turns load-more on.
	 */
	private int PAGE_COUNT = 10;
	
	@ViewInject(R.id.tv_stockCount) private TextView tv_stockCount;
	@ViewInject(R.id.iv_stockCount) private ImageView iv_stockCount;
	
	private TextView tv_yanse;
	private TextView tv_colorOrSize;
	private GridView gridview;
	private NewMyColorAdapter colorAdapter;
	private int count;
	/**
	 * One entry per distinct first-attribute value of the tapped product, each holding the SKUs
	 * with that value; filled by updateMyData and cleared on each row tap.
	 */
	private List<NewColorAll> colorlist = new ArrayList<NewColorAll>();
	/**
	 * SKUs currently shown in the popup list; they are the same objects held inside colorlist
	 * groups, so quantities edited here are seen when addToRukuList walks colorlist.
	 */
	private List<SkuInfos> popuplist = new ArrayList<SkuInfos>();
	private double pifa;
	private View fenge1;
	private TextView tv_addGuigeSinge;
	private TextView tv_addGuigeColor;
	private boolean isDeliver = false;
	/**
	 * Both spec lists are cleared on each row tap and passed to AddStandardActivity.
	 */
	private ArrayList<AttrValues> speclist = new ArrayList<AttrValues>();
	private ArrayList<AttrValues> speclist2 = new ArrayList<AttrValues>();
	private int stockCount = 1;
	
	private PopupWindow screenWindow;
	
	/**
	 * Current search text, reused by onLoadMore so later pages stay filtered; an empty value sends
	 * no query parameter.
	 */
	private String mQuery="";
	@ViewInject(R.id.grey_layout) private View grey_layout;
	@ViewInject(R.id.top_line) private View mTopLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_ruku);
		// Injection must run before initView, which uses the injected views.
		ViewUtils.inject(this);

		
		// initView creates list and adapter, which the search listener and the initial load below
		// depend on.
		initView();
		
		et_searchGoods.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// Only the keyboard's search action starts a new search from page 1; other actions
				// are not consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String key = et_searchGoods.getText().toString();
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
					getPayListSearch(key);
					flag = true;
				}
				return flag;
			}
		});
		
		list.clear();
		adapter.notifyDataSetChanged();
		getPayList(mQuery);
		
		// The popup is built once here and reused for every row tap, which refills its views.
		detailPopup();

	}
	
	@SuppressWarnings("deprecation")
	private void detailPopup(){
		LayoutInflater lay = LayoutInflater.from(this);
		View view = lay.inflate(R.layout.popup_ruku, null);
		tv_goodName = (TextView) view.findViewById(R.id.tv_goodName);
		tv_huoHao = (TextView) view.findViewById(R.id.tv_huoHao);
		iv_good = (ImageView) view.findViewById(R.id.iv_good);
		tv_yanse = (TextView) view.findViewById(R.id.tv_yanse);
		tv_colorOrSize = (TextView) view.findViewById(R.id.tv_colorOrSize);
		
		et_allCount = (EditText) view.findViewById(R.id.et_allCount);
		view.findViewById(R.id.btn_batchModify).setOnClickListener(this);
		tv_typeAndCount = (TextView) view.findViewById(R.id.tv_typeAndCount);
		tv_totalMoney = (TextView) view.findViewById(R.id.tv_totalMoney);
		
		btn_confirm = (TextView) view.findViewById(R.id.btn_confirm);
		
		fenge1 = view.findViewById(R.id.fenge1);
		tv_addGuigeSinge = (TextView) view.findViewById(R.id.tv_addGuigeSinge);
		tv_addGuigeColor = (TextView) view.findViewById(R.id.tv_addGuigeColor);
		btn_confirm.setOnClickListener(this);
		view.findViewById(R.id.btn_guanbi).setOnClickListener(this);
		gridview = (GridView) view.findViewById(R.id.gridview);
		// Checking a color cell calls onCbCheckChangeListener with its position.
		colorAdapter = new NewMyColorAdapter(this, colorlist);
		gridview.setAdapter(colorAdapter);
		colorAdapter.setCbCheckChangeListener(this);
		
		popupLv = (ListView) view.findViewById(R.id.popupLv);
		// Quantity edits in this list call onChangeListener, which refreshes the total line.
		myAdapter = new NewPopupAdapterEdit(this, popuplist);
		myAdapter.setOnChangeListener(this);
		popupLv.setAdapter(myAdapter);
		
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.index_zhanweitu);
		
		int w = ActionBar.LayoutParams.MATCH_PARENT;
		int h = ActionBar.LayoutParams.MATCH_PARENT;
		// The last argument makes the popup focusable, so its EditTexts can take keyboard input.
		popup = new PopupWindow(view, w, h, true);
		popup.setBackgroundDrawable(new BitmapDrawable());
	    popup.setOnDismissListener(this);
	    
	    
	}
	
	private void commonUpdate(){
		// Reloads from page 1 without a query, leaving mQuery and the search box as they are.
		page=1;
		list.clear();
		adapter.notifyDataSetChanged();
		getPayList("");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request; getPayList's failure path undoes it.
		page++;
		getPayList(mQuery);
	}

	@Override
	public void onRefresh() {
		page=1;
		list.clear();
		adapter.notifyDataSetChanged();
		// Pull-to-refresh drops any search so the unfiltered list is shown again.
		et_searchGoods.setText("");
		mQuery="";
		getPayList(mQuery);
	}
	
	private void initView(){
		ndv = new NoDataView(findViewById(R.id.nodata));
		
		refresh.setRefreshEnabled(true);
		// Load-more stays off until getPayList receives a full page.
		refresh.setLoadMoreEnabled(false);
		refresh.setOnLoadMoreListener(this);
		refresh.setOnRefreshListener(this);
		refreshHeader.setPullStr("下拉刷新");
		refreshHeader.setRefreshingStr("正在刷新");
		refreshHeader.setReleaseStr("释放刷新");
		refreshFooter.setPullStr("上拉加载");
		refreshFooter.setRefreshingStr("正在加载");
		refreshFooter.setReleaseStr("释放加载");
		
		list = new ArrayList<GoodsRukuModel>();
		adapter = new CommonAdapter<GoodsRukuModel>(NewGoodsRukuActivity.this, list, R.layout.item_goods_ruku) {
			
			@Override
			public void convert(ViewHolder helper, GoodsRukuModel item) {
				helper.setImageByUrl(R.id.iv_good, item.getImageUrl());
				helper.setText(R.id.tv_goodName, item.getSubject());
				helper.setText(R.id.tv_stock,"库存："+item.getAmountOnSale());
				helper.setText(R.id.tv_huohao,"货号："+item.getCargoNumber());
				// Only the status "published" shows the on-sale text; any other value, null
				// included, shows the not-listed text.
				if("published".equals(item.getStatus())){
					helper.setText(R.id.tv_goodsStatus, "商品状态：销售中");
				}else{
					helper.setText(R.id.tv_goodsStatus, "商品状态：未上架");
				}
				LinearLayout ll_star = helper.getView(R.id.ll_star);
				// Each star child gets level (qualityLevel − i) × 10; for quality 3 and five stars
				// the levels are 30, 20, 10, 0, −10.
				for (int i = 0; i < ll_star.getChildCount(); i++) {
					ll_star.getChildAt(i).getBackground()
							.setLevel((item.getQualityLevel() - i) * 10);
				}
			}
		};
		
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Kept for addToRukuList, which sends it as productId.
				curProductId = list.get(position).getProductId();
				grey_layout.setVisibility(View.VISIBLE);
				GoodsRukuModel item = list.get(position);
				tv_huoHao.setText("货号："+item.getCargoNumber());
				tv_goodName.setText("产品名："+item.getSubject());
				ImageLoaderUtils.displayFromHttp(item.getImageUrl(), iv_good);
				//规格名称
				SkuInfos skuInfos = item.getSkuInfos().isEmpty() ? null : item.getSkuInfos().get(0);
				List<Attributes> attributes = skuInfos == null ? null : skuInfos.getAttributes();
				if(attributes!=null&&attributes.size()>0){
					if(attributes.size()>1&&!TextUtils.isEmpty(skuInfos.getAttributes().get(1).getAttributeName())){
						tv_colorOrSize.setText(skuInfos.getAttributes().get(1).getAttributeName());
					}else{
						tv_colorOrSize.setText(skuInfos.getAttributes().get(0).getAttributeName());
					}
				}else{
					tv_colorOrSize.setText("常规规格");
				}
				goodsName = item.getSubject();
				isDeliver = false;
				// State from the previous product is cleared first, because updateMyData only adds
				// to colorlist and popuplist.
				colorlist.clear();
				colorAdapter.notifyDataSetChanged();
				popuplist.clear();
				myAdapter.notifyDataSetChanged();
				speclist.clear();
				speclist2.clear();
				
				node = item;
				updateMyData(item);
				// The popup opens anchored just below mTopLine.
				popup.showAsDropDown(mTopLine, 0, 0);
			}
		});
		
	}
	
	private void getPayListSearch(String key) {
		page=1;
		list.clear();
		adapter.notifyDataSetChanged();
		mQuery=key;
		getPayList(mQuery);
	}
	
	private void getPayList(final String query){
		// The pageNo value is read from the field at call time, so callers set page before
		// calling.
		Map<String, String> map = new HashMap<>();
		map.put("version", "1");
		map.put("pageNo", page+"");
		map.put("pageSize", PAGE_COUNT+"");
		if(!TextUtils.isEmpty(query)){
			map.put("query", query);
		}
		
		// Only this map is passed to getSignRequest.
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.shop-api.example/sale/fastOrder/productStockList";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				refresh.loadMoreComplete();
				refresh.refreshComplete();
				CommonUtils.showToast(activity, checkNetword);
				// A failed first page shows the empty view; a failed later page rolls page back by
				// one.
				if(page==1){
					ndv.showNoData();
				}else{
					page--;
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try{
					refresh.loadMoreComplete();
					refresh.refreshComplete();
					ResponseList<GoodsRukuModel> data = ResponseList.fromJson(arg0.result, GoodsRukuModel.class);
					String respCode = data.getRespCode();
					if("1".equals(respCode)){
						List<GoodsRukuModel> items = data.getDataResult();
						// Items are appended to what earlier pages loaded.
						list.addAll(items);
						refresh.refreshComplete();
						refresh.loadMoreComplete();
						if(list.size()>0){
							adapter.notifyDataSetChanged();
							ndv.hide();
							// A full page means more may exist; e.g. 23 results arrive as 10, 10
							// and 3, and the third page turns load-more off.
							if(items.size() == PAGE_COUNT){
								refresh.setLoadMoreEnabled(true);
							}else{
								refresh.setLoadMoreEnabled(false);
							}
						}else if(list.size() == 0){
							// On page 1 the empty view is shown, with an extra toast only when a
							// query was sent.
							if(page==1){
								ndv.showNoData();
								if(!TextUtils.isEmpty(query)){
									CommonUtils.showMyToast(activity, "暂无相关商品信息");
								}
							}else{
								refresh.setLoadMoreEnabled(false);
							}
						}
					}else if("-1".equals(respCode)){
						// After a successful silent login the same query and page are requested
						// again.
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							
							@Override
							public void secretSuccess(String loginStatus) {
								if("success".equals(loginStatus)){
									getPayList(query);
								}
							}
						});
					}else if("-4".equals(respCode)){
						CommonUtils.logout(activity);
					}else{
						CommonUtils.showToast(activity, data.getRespMsg());
						ndv.showNoData();
					}
					
				}catch(Exception e){
					// Any parse or handling error falls back to the empty view.
					ndv.showNoData();
				}
				
			}
		});
		
		
	}

	@OnClick({R.id.back,R.id.btn_guanbi,R.id.tv_saoyisao,R.id.btn_confirm,R.id.btn_batchModify,R.id.tv_rukuList})
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_batchModify:{
			// Sets every SKU currently in popuplist (the shown color group only) to the typed
			// number; an empty field changes nothing.
			String youHuoCount = et_allCount.getText().toString();
			if(!TextUtils.isEmpty(youHuoCount)){
				count = Integer.parseInt(youHuoCount);
				for(int i=0;i<popuplist.size();i++){
					popuplist.get(i).setQuantity(count);
				}
				myAdapter.notifyDataSetChanged();
			}
			break;
		}
		case R.id.btn_confirm:
			// Disabled to block repeat taps; addToRukuList re-enables it on every outcome.
			btn_confirm.setEnabled(false);
			addToRukuList();
			break;
		case R.id.tv_saoyisao:
			Intent intent = new Intent(activity, BarCodeCaptureActivity.class);
			// Request code 0 is handled in onActivityResult as a scanned search.
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_rukuList:
			startActivity(new Intent(activity,RuKuListActivity.class));
			break;
		case R.id.btn_guanbi:
			if(popup.isShowing()){
				popup.dismiss();
			}
			break;
		case R.id.tv_addGuigeSinge:
			if(node!=null){
				// Opens AddStandardActivity with the product id and both spec lists, using request
				// code 1000.
				Intent intent1 = new Intent(this, AddStandardActivity.class);
				intent1.putExtra("categoryId", node.getProductId());
				intent1.putParcelableArrayListExtra("speclist", speclist);
				intent1.putParcelableArrayListExtra("speclist2", speclist2);
				startActivityForResult(intent1, 1000);
			}
			break;
		case R.id.tv_addGuigeColor:
			if(node!=null){
				Intent intent1 = new Intent(this, AddStandardActivity.class);
				intent1.putExtra("categoryId", node.getProductId());
				intent1.putParcelableArrayListExtra("speclist", speclist);
				intent1.putParcelableArrayListExtra("speclist2", speclist2);
				startActivityForResult(intent1, 1000);
			}
			break;
		default:
			break;
		}
	}
	
	private void addToRukuList(){
		// Collects one {specId, stockChange} object per SKU with a non-zero quantity.
		JSONArray jsonArray = new JSONArray();
		int modifyGoodCount = 0;
		// A visible color title means the grouped layout, where edits may span several color
		// groups, so every group is walked; otherwise popuplist holds all SKUs.
		if(tv_yanse.getVisibility()==View.VISIBLE){
			for(int i=0;i<colorlist.size();i++){
				List<SkuInfos> item = colorlist.get(i).getList();
				for(int j=0;j<item.size();j++){
					SkuInfos sku = item.get(j);
					// Zero quantities are skipped; e.g. quantities 3, 0 and 2 give two entries and
					// a count of 5.
					if(sku.getQuantity()!=0){
						modifyGoodCount+=sku.getQuantity();
						JSONObject jb = new JSONObject();
						try {
							jb.put("specId", sku.getSpecId());
							jb.put("stockChange", sku.getQuantity());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						jsonArray.put(jb);
					}
				}
			}
		}else{
			for(int i=0;i<popuplist.size();i++){
				SkuInfos sku = popuplist.get(i);
				if(sku.getQuantity()!=0){
					modifyGoodCount+=sku.getQuantity();
					JSONObject jb = new JSONObject();
					try {
						jb.put("specId", sku.getSpecId());
						jb.put("stockChange", sku.getQuantity());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonArray.put(jb);
				}
			}
		}
		// Nothing is sent when the summed quantity is zero, and the button is re-enabled.
		if(modifyGoodCount==0){
			btn_confirm.setEnabled(true);
			CommonUtils.showMyToast(this, "请选择需要入库的商品");
		}else{
			JSONObject jb2 = new JSONObject();
			try {
				jb2.put("productId", curProductId);
				jb2.put("skuStocks", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String, String> map = new HashMap<>();
			map.put("version", "1");
			RequestParams params = CommonUtils.getSignRequest(map);
			// The JSON payload is added after the map was signed, so only version passes through
			// getSignRequest.
			params.addBodyParameter("jsonStr", jb2.toString());
			String url = "https://www.shop-api.example/sale/fastOrder/productStockModify";
			HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
			ndv.reSet();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					btn_confirm.setEnabled(true);
					CommonUtils.showToast(activity, checkNetword);
					ndv.hide();
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					try{
						
						ResponseData<String> data = ResponseData.fromJson(arg0.result, String.class);
						btn_confirm.setEnabled(true);
						// The success branch's own comment covers the reload and close.
						if("1".equals(data.getRespCode())){
							// On success the list is reloaded from page 1 without a query and
							// the popup closes.
							page=1;
							mQuery="";
							list.clear();
							adapter.notifyDataSetChanged();
							getPayList("");
							if(popup.isShowing()){
								popup.dismiss();
							}
						}else if("-1".equals(data.getRespCode())){
							DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
								
								@Override
								public void secretSuccess(String loginStatus) {
									if("success".equals(loginStatus)){
										// The retry rebuilds the payload from the current
										// quantities.
										addToRukuList();
									}
								}
							});
						}else if("-4".equals(data.getRespCode())){
							CommonUtils.logout( activity);
						}else{
							CommonUtils.showMyToast(activity, data.getRespMsg());
						}
					}catch(Exception e){
						ndv.hide();
						btn_confirm.setEnabled(true);
					}
					
				}
			});
			
		}
	}
	
	private void updateMyData(GoodsRukuModel item){
		// This local list is the product's SKUs and hides the list field inside this method.
		List<SkuInfos> list = item.getSkuInfos();
		if(list.size()!=0){
			for(int i=0;i<list.size();i++){//顶层list
				SkuInfos skuInfos = list.get(i);
				
				List<Attributes> child = skuInfos.getAttributes();
				// The first attribute becomes the SKU's color fields and a group candidate, the
				// second its size fields; further attributes are not used.
				for(int j=0;child!=null&&j<child.size();j++){
					Attributes attributes = child.get(j);
					if(j==0){
						skuInfos.setColor(attributes.getAttributeValue());
						skuInfos.setColorName(attributes.getAttributeName());
						skuInfos.setColorAliAttrId(attributes.getAttributeID());
						NewColorAll ca = new NewColorAll();
						ca.setAliAttrId(attributes.getAttributeID());
						ca.setColor(attributes.getAttributeValue());
						ca.setAttrName(attributes.getAttributeName());
						List<SkuInfos> glist = new ArrayList<SkuInfos>();
						ca.setList(glist);
						// Duplicates are skipped as far as NewColorAll's equality treats two
						// groups as equal.
						if(!colorlist.contains(ca)){
							colorlist.add(ca);
						}
					}else if(j==1){
						skuInfos.setSize(attributes.getAttributeValue());
						skuInfos.setSizeName(attributes.getAttributeName());
						skuInfos.setSizeAliAttrId(attributes.getAttributeID());
					}
				}
				if(!colorlist.isEmpty()){
					// The first group is marked checked, so it is the one shown first.
					colorlist.get(0).setCheck(true);
				}
			}
			
			// Each group collects the SKUs whose color attribute id and value match; e.g. red/S,
			// red/M and blue/S give red [S, M] and blue [S].
			for(int i=0;i<colorlist.size();i++){
				NewColorAll all = colorlist.get(i);
				List<SkuInfos> cList = all.getList();
				for(int j=0;j<list.size();j++){
					SkuInfos skuI = list.get(j);
					skuI.setType(1);
					if(all.getAliAttrId().equals(skuI.getColorAliAttrId())&&all.getColor().equals(skuI.getColor())){
						if(!cList.contains(skuI)){
							cList.add(skuI);
						}
					}
				}
			}
			
			// The layout is chosen from the first SKU: both names give the color grid with group 0
			// listed; only a color name gives a flat list; neither gives a flat list under the
			// fixed label.
			if(list.size()>0){
				SkuInfos in = list.get(0);
				String yanse = in.getColorName();
				String chimaName = in.getSizeName();
				tv_addGuigeColor.setVisibility(View.VISIBLE);
				tv_addGuigeSinge.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(yanse)&&!TextUtils.isEmpty(chimaName)){
					gridview.setVisibility(View.VISIBLE);
					tv_yanse.setText(yanse);
					fenge1.setVisibility(View.VISIBLE);
					tv_yanse.setVisibility(View.VISIBLE);
					colorAdapter.notifyDataSetChanged();
					popuplist.clear();
					// Group 0 exists here, because a non-empty color name means the first SKU had
					// a first attribute.
					List<SkuInfos> small = colorlist.get(0).getList();
					if(small!=null&&small.size()>0){
						pifa = small.get(0).getConsignPrice();
					}
					popuplist.addAll(small);
					myAdapter.notifyDataSetChanged();
				}else if(!TextUtils.isEmpty(yanse)&&TextUtils.isEmpty(chimaName)){
					tv_addGuigeColor.setVisibility(View.GONE);
					// When the color name equals the fixed label, the add-single button is hidden
					// as well.
					if("常规规格".equals(yanse)){
						tv_addGuigeSinge.setVisibility(View.GONE);
						tv_colorOrSize.setText("常规规格");
					}
					gridview.setVisibility(View.GONE);
					fenge1.setVisibility(View.GONE);
					tv_yanse.setVisibility(View.GONE);
					popuplist.clear();
					popuplist.addAll(list);
					myAdapter.notifyDataSetChanged();
					if(popuplist.size()>0){
						pifa = popuplist.get(0).getConsignPrice();
					}
				}else{
					tv_colorOrSize.setText("常规规格");
					tv_addGuigeColor.setVisibility(View.GONE);
					tv_addGuigeSinge.setVisibility(View.GONE);
					gridview.setVisibility(View.GONE);
					fenge1.setVisibility(View.GONE);
					tv_yanse.setVisibility(View.GONE);
					popuplist.clear();
					popuplist.addAll(list);
					myAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	@Override
	public void onCbCheckChangeListener(int position) {
		popuplist.clear();
		popuplist.addAll(colorlist.get(position).getList());
		myAdapter.notifyDataSetChanged();
	}
	@Override
	public void onDismiss() {
		if (popup.isShowing()) {
			grey_layout.setVisibility(View.VISIBLE);
		} else {
			grey_layout.setVisibility(View.GONE);
			et_allCount.setText("");
			tv_colorOrSize.setText("");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// A non-empty scanned code is searched like typed text.
				String code = data.getExtras().getString("result");
				if (!TextUtils.isEmpty(code)) {
					colorlist.clear();
					colorAdapter.notifyDataSetChanged();
					getSaomaData(code);
				} else {
					CommonUtils.showMyToast(activity, "扫描错误");
				}
			}
			break;
		default:
			break;
		}
	}

	private void getSaomaData(String code){
		// The scanned code becomes mQuery, so load-more pages stay filtered by it.
		page=1;
		list.clear();
		adapter.notifyDataSetChanged();
		mQuery=code;
		getPayList(mQuery);
	}

	private void common(){
		// Sums non-zero quantities over the same SKUs addToRukuList would send, to show the
		// running total; e.g. 3 and 2 show 5.
		int modifyGoodCount = 0;
		if(tv_yanse.getVisibility()== View.VISIBLE){
			for(int i=0;i<colorlist.size();i++){
				List<SkuInfos> item = colorlist.get(i).getList();
				for(int j=0;j<item.size();j++){
					SkuInfos sku = item.get(j);
					if(sku.getQuantity()!=0){
						modifyGoodCount+=sku.getQuantity();
					}
				}
			}
			tv_typeAndCount.setText("增加" + modifyGoodCount + "件");
		}else{
			for(int i=0;i<popuplist.size();i++){
				SkuInfos sku = popuplist.get(i);
				if(sku.getQuantity()!=0){
					modifyGoodCount+=sku.getQuantity();
				}
			}
			tv_typeAndCount.setText("增加" + modifyGoodCount + "件");
		}
	}
	@Override
	public void onChangeListener() {
		// Called by NewPopupAdapterEdit after a quantity change, so the total follows each edit.
		common();
	}
}
