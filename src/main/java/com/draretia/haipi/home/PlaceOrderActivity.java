/*
 * Lets the user browse a paged, searchable list of supply products, open one in a full-screen
 * popup, enter quantities and prices for each variant, and submit them to the delivery order,
 * while a footer shows what is already in it. getPayList fills the main list page by page, and
 * tapping a row or scanning a barcode sets curProductId and loads that product's goods.
 * updateMyData groups those goods by their first attribute into colorlist and exposes the rows
 * being edited through popuplist. The visibility of tv_yanse doubles as the mode flag that
 * addToCart and common read: visible means two-attribute goods walked through colorlist, otherwise
 * the flat popuplist. Every server reply treats respCode "1" as success, runs
 * DownloadUtils.secretLogin on "-1" and repeats the same call once it reports "success", and calls
 * CommonUtils.logout on "-4".
 */
package com.draretia.haipi.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import org.json.JSONObject;

public class PlaceOrderActivity extends BaseActivity implements
		CanRefreshLayout.OnLoadMoreListener, PopupWindow.OnDismissListener,
		View.OnClickListener, CanRefreshLayout.OnRefreshListener,
		MyColorAdapter.CbCheckChangeListener, PopUpAdapter.OnChangeListener {

	/**
	 * Static reference to the current instance, set in onCreate and used as the context for
	 * toasts, login and navigation inside the asynchronous callbacks.
	 */
	public static BaseActivity activity;
	private NoDataView ndv;
	@ViewInject(R.id.refresh)
	private CanRefreshLayout refresh;
	@ViewInject(R.id.can_refresh_header)
	private ClassicRefreshView refreshHeader;
	@ViewInject(R.id.can_content_view)
	private ListView listview;
	@ViewInject(R.id.can_refresh_footer)
	private ClassicRefreshView refreshFooter;
	/**
	 * Built once by detailPopup and reused for every product; its child views are kept in the
	 * fields below so the callbacks can refill them.
	 */
	private PopupWindow popup;
	/**
	 * 1-based page sent as pageNo: reset to 1 by commonUpdate and onRefresh, advanced by
	 * onLoadMore, and stepped back when a later page fails to load.
	 */
	private int page = 1;
	private int listRequest; // 最新一次列表请求的序号
	private CommonAdapter<PosGoods> adapter;
	private int PAGE_COUNT = 20; // 每页数据的最大条数
	private List<PosGoods> list;
	private List<GoodsDetail> goodslist;
	@ViewInject(R.id.grey_layout)
	private View grey_layout;
	/**
	 * Product shown in the popup, set by a row tap or a barcode result and sent by getDetail and
	 * with every goods entry in addToCart.
	 */
	private String curProductId;
	@ViewInject(R.id.iv_stockCount)
	private ImageView iv_stockCount;
	@ViewInject(R.id.iv_nahuoPrice)
	private ImageView iv_nahuoPrice;
	@ViewInject(R.id.threeLayout)
	private LinearLayout layout;
	private int selling = 1; // 0为全部商品，1为正在销售中的商品
	@ViewInject(R.id.tv_stockCount)
	private TextView tv_stockCount;
	private int productType = 1;
	@ViewInject(R.id.tv_nahuoPrice)
	private TextView tv_nahuoPrice;
	private int nahuoPrice = 1; // 1为默认，2为从低到高，3为从高到低
	private int stockCount = 1; // 1为默认，2为从低到高，3为从高到低
	@ViewInject(R.id.tv_all)
	private TextView tv_all;
	@ViewInject(R.id.tv_1688product)
	private TextView tv_1688product;
	@ViewInject(R.id.top_line)
	private View mTopLine;
	// 颜色分类列表
	private List<ColorAll> colorlist = new ArrayList<ColorAll>();
	private MyColorAdapter colorAdapter;
	private GridView gridview;
	@ViewInject(R.id.et_searchGoods)
	private EditText et_searchGoods;
	private String keyword;
	private TextView tv_goodName, tv_yanse, tv_colorOrSize, tv_huoHao,
			tv_typeAndCount, tv_totalMoney;
	private EditText et_allCount, et_allPrice;
	private ImageView iv_good;
	private BitmapUtils bitmapUtils;
	private ListView popupLv;
	private PopUpAdapter myAdapter;
	/**
	 * In two-attribute mode this holds only the selected color group, so batch edits reach only
	 * those rows; the GoodsDetail objects are the same ones held in colorlist.
	 */
	private List<GoodsDetail> popuplist = new ArrayList<GoodsDetail>();// lv的填充数据
	private View fenge1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_order);
		// Injection has to come before any use of the @ViewInject fields such as refresh and
		// listview, which are null until it runs.
		ViewUtils.inject(this);
		activity = this;
		ndv = new NoDataView(findViewById(R.id.nodata));
		refresh.setRefreshEnabled(true);
		// Load-more stays off until a response returns a full page.
		refresh.setLoadMoreEnabled(false);
		refresh.setOnLoadMoreListener(this);
		refresh.setOnRefreshListener(this);
		refreshHeader.setPullStr("下拉刷新");
		refreshHeader.setRefreshingStr("正在刷新");
		refreshHeader.setReleaseStr("释放刷新");
		refreshFooter.setPullStr("上拉加载");
		refreshFooter.setRefreshingStr("正在加载");
		refreshFooter.setReleaseStr("释放加载");
		// Both the popup and the list adapter are created here, before the first onResume, because
		// commonUpdate clears list and notifies adapter.
		detailPopup();
		initView();

		et_searchGoods
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean flag = false;
						// Only the IME search action is consumed; other actions return false so
						// the default editor handling still runs.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							keyword = et_searchGoods.getText().toString();
							commonUpdate();
							flag = true;
						}
						return flag;
					}
				});

	}

	@Override
	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent pointing at the newest intent instead of the one that created the
		// activity.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns to the foreground, for example after
		// ShippingListActivity or the scanner closes, so both the list and the cart totals are
		// reloaded.
		commonUpdate();
		getCartData();
	}

	/**
	 * Restarts from page 1 but keeps the current keyword and filters; clearing and notifying
	 * before the request empties the view at once instead of leaving old rows until the reply.
	 */
	private void commonUpdate()
	{
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		getPayList();
	}
	
	@Override
	public void onLoadMore() {
		// The page moves forward before the request; if it fails, the failure callback moves it
		// back so the next pull asks for the same page again.
		page++;
		getPayList();
	}

	@Override
	public void onRefresh() {
		// Unlike commonUpdate, pull-to-refresh drops the search keyword, so results go back to
		// unfiltered even though et_searchGoods keeps its text.
		keyword = "";
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		getPayList();
	}

	private void detailPopup() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.popup_place_order, null);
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
		// 颜色分类
		gridview = (GridView) view.findViewById(R.id.gridview);
		colorAdapter = new MyColorAdapter(this, colorlist);
		gridview.setAdapter(colorAdapter);
		colorAdapter.setCbCheckChangeListener(this);
		popupLv = (ListView) view.findViewById(R.id.popupLv);
		myAdapter = new PopUpAdapter(popuplist, this);
		myAdapter.setOnChangeListener(this);
		popupLv.setAdapter(myAdapter);

		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.index_zhanweitu);
		// The popup is focusable so its EditTexts can take input, and it gets a background
		// drawable, which older platform versions need before outside touches or Back dismiss it.
		popup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOnDismissListener(this); // 设置监听不要忘
	}

	private void initView() {
		list = new ArrayList<PosGoods>();
		adapter = new CommonAdapter<PosGoods>(this, list,
				R.layout.item_xiadan_layout) {

			@Override
			public void convert(ViewHolder helper, PosGoods item) {
				// Fills one row; a zero quantity hides the "已选" label, any other value shows it,
				// for example "已选3件".
				helper.setImageByUrl(R.id.iv_good, item.getImagePath());
				helper.setText(R.id.tv_goodName, item.getName());
				helper.setText(R.id.tv_stock,
						"库存：" + item.getAvailableStore());
				helper.setText(R.id.tv_price,
						"价格：¥" + item.getPriceText());
				TextView tv_alreayStock = (TextView) helper.getView(R.id.tv_alreayStock);
				if (item.getQuantity() == 0) {
					tv_alreayStock.setVisibility(View.GONE);
				} else {
					tv_alreayStock.setVisibility(View.VISIBLE);
					tv_alreayStock.setText("已选" + item.getQuantity() + "件");
				}
				helper.setText(R.id.tv_huohao, "货号：" + item.getSn());
				TextView tv_goodsStatus = (TextView) helper.getView(R.id.tv_goodsStatus);
				// Status comes from two fields: synchronised (aliSynchro 1) and "published" gives
				// 销售中, synchronised otherwise gives 未上架, anything else gives 未同步.
				if (item.getAliSynchro() == 1) {
					if ("published".equals(item.getAliProductStatus())) {
						tv_goodsStatus.setText("商品状态：销售中");
					} else {
						tv_goodsStatus.setText("商品状态：未上架");
					}
				} else {
					tv_goodsStatus.setText("商品状态：未同步");
				}
				LinearLayout ll_star = (LinearLayout) helper.getView(R.id.ll_star);
				// Each star child gets level (qualityLevel − index) × 10; for qualityLevel 3.5 the
				// five children get 35, 25, 15, 5 and −5.
				for (int i = 0; i < ll_star.getChildCount(); i++) {
					ll_star.getChildAt(i).getBackground().setLevel(
							(int) ((item.getQualityLevel() - i) * 10.0));
				}
			}
		};
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long id) {
				// Clears the previous product's groups and rows before opening, so nothing old
				// shows while getDetail is pending; updateMyData only appends to colorlist and
				// depends on this.
				colorlist.clear();
				colorAdapter.notifyDataSetChanged();
				popuplist.clear();
				myAdapter.notifyDataSetChanged();
				curProductId = list.get(pos).getId();
				// Anchored just below mTopLine, with the grey overlay shown behind it until
				// onDismiss hides it.
				popup.showAsDropDown(mTopLine, 0, 0);
				grey_layout.setVisibility(View.VISIBLE);
				tv_huoHao.setText("货号：" + list.get(pos).getSn());
				tv_goodName.setText("产品名：" + list.get(pos).getName());
				ImageLoaderUtils.displayFromHttp(list.get(pos).getImagePath(),
						iv_good);
				getDetail();
			}
		});
	}

	/**
	 * 发货单商品列表
	 */
	private void getPayList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("pageNo", "" + page);
		map.put("pageSize", "" + PAGE_COUNT);
		map.put("productType", "" + productType);
		// selling 1 sends queryType "1"; selling 0 sends an empty queryType.
		if (selling == 1) {
			map.put("queryType", "1");
		} else {
			map.put("queryType", "");
		}
		// When both sort states are set, the price keys are written later and overwrite the store
		// keys, so price order wins; with both at 1 no sort keys are sent.
		if (stockCount == 2) {
			map.put("sortCondition", "STORE");
			map.put("sortWay", "ASC");
		} else if (stockCount == 3) {
			map.put("sortCondition", "STORE");
			map.put("sortWay", "DESC");
		}
		if (nahuoPrice == 2) {
			map.put("sortCondition", "PRICE");
			map.put("sortWay", "ASC");
		} else if (nahuoPrice == 3) {
			map.put("sortCondition", "PRICE");
			map.put("sortWay", "DESC");
		}
		if (!TextUtils.isEmpty(keyword)) {
			map.put("keyword", keyword);
		}
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.wholesale.example/sale/deliveryOrder/queryProductList.sjspx";
		// Each call takes a new sequence number, and its callbacks return early if a newer request
		// has started. Example: a search fires request 4, then a refresh fires 5; when 4 replies
		// late, 4 != 5, so its rows are not added to the list that was reset for 5.
		final int request = ++listRequest;
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (request != listRequest) {
							return;
						}
						CommonUtils.showToast(activity, checkNetword);
						refresh.loadMoreComplete();
						refresh.refreshComplete();
						// A failed first page shows the empty view; a failed later page steps page
						// back, so page 3 failing leaves 2 and the next load-more asks for 3
						// again.
						if (page == 1) {
							ndv.showNoData();
						} else {
							page--;
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (request != listRequest) {
							return;
						}
						try {
							// Both are completed because the same callback serves pull-to-refresh
							// and load-more.
							refresh.loadMoreComplete();
							refresh.refreshComplete();
							ResponseList<PosGoods> data = ResponseList.fromJson(
									responseInfo.result, PosGoods.class);
							String respCode = data.getRespCode();
							if ("1".equals(respCode)) {
								List<PosGoods> local = data.getDataResult();
								// Rows are appended, which is correct for page 1 only because
								// commonUpdate and onRefresh emptied list before the request.
								list.addAll(local);
								if (list.size() > 0) {
									adapter.notifyDataSetChanged();
									ndv.hide();
									// A full page means more may exist: with PAGE_COUNT 20, a
									// reply of 20 rows enables load-more and a reply of 13
									// disables it.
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
								DownloadUtils.secretLogin(activity,
										new DownloadUtils.OnSecretSuccess() {

											@Override
											public void secretSuccess(
													String loginStatus) {
												if ("success"
														.equals(loginStatus)) {
													getPayList();
												}
											}
										});
							} else if ("-4".equals(respCode)) {
								CommonUtils.logout(activity);
							} else {
								CommonUtils.showMyToast(activity,
										data.getRespMsg());
								ndv.showNoData();
							}
						} catch (Exception e) {
							ndv.showNoData();
						}
					}
				});
	}

	@Override
	@OnClick({ R.id.back, R.id.tv_stockCount, R.id.rl_all, R.id.rl_1688product,
			R.id.btn_shippinglist, R.id.btn_guanbi, R.id.tv_saoyisao })
	public void onClick(View view) {

		@SuppressWarnings("rawtypes")
		Class activityName = null;
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_batchModify:
			String sumText = et_allPrice.getText().toString();
			String countText = et_allCount.getText().toString();
			// Applies the typed values to every row in popuplist: price "12.5" and count "3" set
			// each row to 12.5 and 3, and a single filled field changes only that property.
			// Parsing comes before each loop, so a bad number leaves every row unchanged and only
			// shows the toast.
			if (TextUtils.isEmpty(sumText) && TextUtils.isEmpty(countText)) {
				CommonUtils.showToast(this, "请输入任意一项");
			} else {
				try {
				if (!TextUtils.isEmpty(sumText) && !TextUtils.isEmpty(countText)) {
					double sum = Double.parseDouble(sumText);
					int count = Integer.parseInt(countText);
					for (int i = 0; i < popuplist.size(); i++) {
						GoodsDetail item = popuplist.get(i);
						item.setPrice(sum);
						item.setQuantity(count);
					}
				} else if (!TextUtils.isEmpty(sumText)
						&& TextUtils.isEmpty(countText)) {
					double sum = Double.parseDouble(sumText);
					for (int i = 0; i < popuplist.size(); i++) {
						GoodsDetail item = popuplist.get(i);
						item.setPrice(sum);
					}
				} else if (TextUtils.isEmpty(sumText)
						&& !TextUtils.isEmpty(countText)) {
					int count = Integer.parseInt(countText);
					for (int i = 0; i < popuplist.size(); i++) {
						GoodsDetail item = popuplist.get(i);
						item.setQuantity(count);
					}
				}
				} catch (NumberFormatException e) {
					CommonUtils.showToast(this, "请输入正确的数值");
				}
				// The list is redrawn even after a parse error.
				myAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn_confirm:
			if (et_allCount.hasFocus()) {
				et_allCount.clearFocus();
			}
			addToCart();
			break;
		case R.id.tv_saoyisao:
			Intent captureIntent = new Intent(activity,BarCodeCaptureActivity.class);
			// Request code 0 is the one onActivityResult matches for the scan result.
			startActivityForResult(captureIntent, 0);
			break;
		// Tapping the stock label only reloads from page 1 with the current settings.
		case R.id.tv_stockCount:
			commonUpdate();
			break;
		case R.id.rl_all:
			// The two tabs swap highlight colors and set selling to 0 or 1 before reloading from
			// page 1.
			tv_1688product.setTextColor(Color.parseColor("#949494"));
			tv_all.setTextColor(Color.parseColor("#46A2E0"));
			selling = 0;
			commonUpdate();
			break;
		case R.id.rl_1688product:
			tv_1688product.setTextColor(Color.parseColor("#46A2E0"));
			tv_all.setTextColor(Color.parseColor("#949494"));
			selling = 1;
			commonUpdate();
			break;
		case R.id.btn_shippinglist:
			activityName = ShippingListActivity.class;
			startActivity(new Intent(activity, activityName));
			break;
		case R.id.btn_guanbi:
			popup.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one order entry for curProductId; payTotalPrice is quantity × price through
	 * CommonUtils.mul, so 3 × 12.5 gives 37.5, and goodsNum is sent as a string. Returns null if a
	 * put throws.
	 */
	private JSONObject change(GoodsDetail node) {
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("productId", curProductId);
			object.put("goodsId", node.getId()); // 商品id
			object.put("goodsNum", "" + node.getQuantity()); // 商品数量
			object.put("payPrice", node.getPrice()); // 商品单价
			double payTotalPrice = CommonUtils.mul(node.getQuantity(),
					node.getPrice());
			object.put("payTotalPrice", payTotalPrice);
		} catch (Exception e) {
			object = null;
		}
		return object;
	}

	/**
	 * jsonStr (商品数组json)
	 * 
	 */
	private void addToCart() {
		// count adds up the quantities of all rows walked; flag records a stock shortage found in
		// two-attribute mode.
		int count = 0;
		boolean flag = false;
		JSONArray array = new JSONArray();
		// Flat mode stops at the first row whose quantity exceeds availableStore and shows that
		// row's color; rows with zero quantity are left out of the array.
		if (tv_yanse.getVisibility() != View.VISIBLE) {
			for (int j = 0; j < popuplist.size(); j++) {
				GoodsDetail node = popuplist.get(j);
				count += node.getQuantity();
				if (node.getQuantity() > node.getAvailableStore()) {
					CommonUtils.showMyToast(activity,
							node.getColor() + "库存不足");
					btn_confirm.setEnabled(true);
					return;
				}
				if (node.getQuantity() != 0) {
					JSONObject jb = change(node);
					array.put(jb);
				}
			}
		} else {
			// Two-attribute mode walks every row of every group. A shortage shows a toast and sets
			// flag, but the loop goes on, so each short row gets its own toast and nothing is
			// sent.
			for (int i = 0; i < colorlist.size(); i++) {
				List<GoodsDetail> list = colorlist.get(i).getList();
				for (int j = 0; j < list.size(); j++) {
					GoodsDetail node = list.get(j);
					count += node.getQuantity();

					try {
						JSONObject jb = new JSONObject();
						if (node.getQuantity() > node.getAvailableStore()) {
							CommonUtils.showMyToast(activity,
									colorlist.get(i).getColor()
											+ node.getSize() + "库存不足");
							btn_confirm.setEnabled(true);
							flag = true;
						} else {
							if (node.getQuantity() != 0) {
								jb.put("goodsNum", "" + node.getQuantity());
								jb.put("productId", curProductId); // 供应单
								jb.put("goodsId", node.getId()); // 商品id
								jb.put("payPrice", node.getPrice()); // 商品单价
								double payTotalPrice = CommonUtils.mul(
										node.getQuantity(), node.getPrice());
								jb.put("payTotalPrice", payTotalPrice);
								array.put(jb);
							}
						}
					} catch (Exception e) {
					}
				}
			}
		}
		// Nothing is selected only when every walked row has quantity 0.
		if (count == 0) {
			CommonUtils.showMyToast(activity, "请选择要下单的商品");
		} else {
			if (!flag) {
				// Disabled while the request is in flight so it can't be sent twice; it is enabled
				// again on network failure, success, a server error message or an unreadable
				// reply.
				btn_confirm.setEnabled(false);
				Map<String, String> map = new HashMap<String, String>();
				map.put("version", "1");
				map.put("productId", curProductId);
				RequestParams params = CommonUtils.getSignRequest(map);
				// jsonStr is added after getSignRequest has built the params, so it is not part of
				// the map handed to it.
				params.addBodyParameter("jsonStr", array.toString());
				String url = "https://www.wholesale.example/sale/deliveryOrder/addDeliveryOrder.sjspx";
				HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								CommonUtils.showToast(activity, checkNetword);
								btn_confirm.setEnabled(true);
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								try {
									JSONObject jb = new JSONObject(
											responseInfo.result);
									String respCode = jb.getString("respCode");
									if ("1".equals(respCode)) {
										// After a successful submit the list reloads so rows show
										// their new "已选" counts, the popup closes and the cart
										// totals refresh.
										commonUpdate();
										popup.dismiss();
										btn_confirm.setEnabled(true);
										CommonUtils.showMyToast(activity,
												"加入出货表成功");
										getCartData();
									} else if ("-1".equals(respCode)) {
										DownloadUtils.secretLogin(activity,
												new DownloadUtils.OnSecretSuccess() {

													@Override
													public void secretSuccess(
															String loginStatus) {
														if ("success"
																.equals(loginStatus)) {
															addToCart();
														}
													}
												});
									} else if ("-4".equals(respCode)) {
										CommonUtils.logout(activity);
									} else {
										CommonUtils.showMyToast(activity,
												jb.getString("respMsg"));
										btn_confirm.setEnabled(true);
									}
								} catch (Exception e) {
									btn_confirm.setEnabled(true);
								}
							}
						});
			}
		}
	}

	/**
	 * 查询商品详情
	 * 
	 * productId (供应单id)
	 */
	private void getDetail() {
		// Loads the goods of curProductId into goodslist and hands them to updateMyData; on
		// network failure it only shows a toast, leaving the popup open with the lists cleared by
		// the row tap.
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("productId", curProductId);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.wholesale.example/sale/deliveryOrder/queryProductDetail.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtils.showToast(activity, checkNetword);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							ResponseData<ProductOrderDetail> result = ResponseData
									.fromJson(responseInfo.result,
											ProductOrderDetail.class);
							String respCode = result.getRespCode();
							if ("1".equals(respCode)) {
								goodslist = result.getDataResult()
										.getGoodsList();
								updateMyData();
							} else if ("-1".equals(respCode)) {
								DownloadUtils.secretLogin(activity,
										new DownloadUtils.OnSecretSuccess() {

											@Override
											public void secretSuccess(
													String loginStatus) {
												if ("success"
														.equals(loginStatus)) {
													getDetail();
												}
											}
										});
							} else if ("-4".equals(respCode)) {
								CommonUtils.logout(activity);
							} else {
								CommonUtils.showMyToast(activity,
										result.getRespMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Works in two passes over goodslist. The first pass copies attribute 0 into the color fields
	 * and attribute 1 into the size fields of each good, ignores any further attributes, and adds
	 * one ColorAll per new color; contains relies on ColorAll.equals to skip repeats. The second
	 * pass fills each group's list.
	 */
	private void updateMyData() {
		if (goodslist.size() != 0) {
			int i;
			for (i = 0; i < goodslist.size(); i++) { // 将获取到的商品全部进行属性的设置
				GoodsDetail gd = goodslist.get(i); // 获取第i个商品
				List<Attr> attrList = gd.getAttrList(); // 获取第i个商品的所有属性
				for (int j = 0; j < attrList.size(); j++) {
					Attr attr = attrList.get(j); // 获取该商品的第j个属性
					if (j == 0) {
						gd.setColor(attr.getAttrValue()); // 设置第j个属性的值 (例如
															// :属性j为颜色，值j为白色)
						gd.setColorName(attr.getAttrName());
						gd.setColorAliAttrId(attr.getAliAttrId());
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
						gd.setSizeName(attr.getAttrName());
						gd.setSizeAliAttrId(attr.getAliAttrId()); // 设置第二个属性的aliID
					}
				}
				// The first group is marked checked so the grid starts on the group whose rows
				// popuplist shows.
				if (!colorlist.isEmpty()) {
					colorlist.get(0).setCheck(true);
				}
			}
			// A good joins a group only when both the attribute id and the value match. Example:
			// goods White-S, White-M and Black-S give the groups White {White-S, White-M} and
			// Black {Black-S}.
			for (int j = 0; j < colorlist.size(); j++) { // 将获取到的属性一(颜色)个当做一个集合
															// 并获取该集合中的所有商品
				ColorAll colorAll = colorlist.get(j);
				List<GoodsDetail> childlist = colorAll.getList();
				for (i = 0; i < goodslist.size(); i++) {
					GoodsDetail gd = goodslist.get(i);
					if (colorAll.getAliAttrId().equals(gd.getColorAliAttrId())
							&& colorAll.getColor().equals(gd.getColor())) {
						if (!childlist.contains(gd)) {
							childlist.add(gd);
						}
					}
				}
			}
			// 判断规格分类
			// 例如颜色和尺码只显示颜色,那两样都有显示颜色和尺码,一样都没有就显示常规规格.
			if (goodslist.size() > 0) {
				// The mode comes from the first good only: with both a color name and a size name
				// the grid and tv_yanse show and popuplist takes the first group; with only a
				// color name, or with neither, the grid hides and popuplist takes every good.
				GoodsDetail gd = goodslist.get(0);
				String color = gd.getColorName();
				String size = gd.getSizeName();
				if (!TextUtils.isEmpty(color) && !TextUtils.isEmpty(size)) {
					gridview.setVisibility(View.VISIBLE);
					tv_yanse.setText(color);
					tv_colorOrSize.setText(size);
					fenge1.setVisibility(View.VISIBLE);
					tv_yanse.setVisibility(View.VISIBLE);
					colorAdapter.notifyDataSetChanged();
					popuplist.clear();
					popuplist.addAll(colorlist.get(0).getList());
					myAdapter.notifyDataSetChanged();
				} else if (!TextUtils.isEmpty(color)
						&& TextUtils.isEmpty(size)) {
					// In the color-only case the label changes only when the attribute name is
					// 常规规格; otherwise it keeps its earlier text.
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

	@Override
	public void onCbCheckChangeListener(int index) {
		popuplist.clear();
		popuplist.addAll(colorlist.get(index).getList());
		myAdapter.notifyDataSetChanged();
	}

	private int count;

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
	 * Counts rows with a nonzero quantity (款), their total quantity (件) and their value. Example:
	 * rows 3 × 10.5 and 2 × 4 show "2款5件" and 39.5 through formatAmount. The grouped branch uses
	 * CommonUtils.mul and add, while the flat branch uses plain double arithmetic.
	 */
	private void common() {
		int sum = 0;
		int kuan = 0;
		double money = 0;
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
			tv_typeAndCount.setText("" + kuan + "款" + sum + "件");
			tv_totalMoney.setText("¥"
					+ CommonUtils.formatAmount(Double.valueOf(money)));
		} else {
			for (int i = 0; i < popuplist.size(); i++) {
				GoodsDetail d = popuplist.get(i);
				if (d.getQuantity() != 0) {
					sum += d.getQuantity();
					kuan++;
					money += d.getPrice() * d.getQuantity();
				}
			}
			tv_typeAndCount.setText("" + kuan + "款" + sum + "件");
			tv_totalMoney.setText("¥"
					+ CommonUtils.formatAmount(Double.valueOf(money)));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the scanner started from onClick. The extras are read only on
		// RESULT_OK, and colorlist is cleared first because updateMyData appends to it.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				String barCode = data.getExtras().getString("result");
				if (!TextUtils.isEmpty(barCode)) {
					colorlist.clear();
					colorAdapter.notifyDataSetChanged();
					getSaomaData(barCode);
				}else{
					CommonUtils.showMyToast(activity, "扫描错误");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 根据商品条形码查询信息
	 */
	private void getSaomaData(final String barCode) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("barCode", barCode);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.wholesale.example/sale/goods/queryProductByBarCode.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtils.showToast(activity, checkNetword);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							ResponseData<ProductOrderDetail> data = ResponseData
									.fromJson(responseInfo.result,
											ProductOrderDetail.class);
							String respCode = data.getRespCode();
							if ("1".equals(respCode)) {
								ProductOrderDetail item = data.getDataResult();
								// A found product opens the popup at the bottom of R.id.main and
								// fills it the same way a row tap plus getDetail would, without a
								// second request.
								if (item != null) {
									grey_layout.setVisibility(View.VISIBLE);
									popup.showAtLocation(
											(View) findViewById(R.id.main),
											Gravity.BOTTOM, 0, 0);
									curProductId = item.getId();
									tv_huoHao.setText("货号：" + item.getSn());
									tv_goodName.setText("产品名：" + item.getName());
									ImageLoaderUtils.displayFromHttp(
											item.getImagePath(), iv_good);
									goodslist = item.getGoodsList();
									updateMyData();
								} else {
									CommonUtils.showMyToast(activity,
											data.getRespMsg());
								}
							} else if ("-1".equals(respCode)) {
								DownloadUtils.secretLogin(activity,
										new DownloadUtils.OnSecretSuccess() {

											@Override
											public void secretSuccess(
													String loginStatus) {
												if ("success"
														.equals(loginStatus)) {
													getSaomaData(barCode);
												}
											}
										});
							} else if ("-4".equals(respCode)) {
								CommonUtils.logout(activity);
							} else {
								CommonUtils.showMyToast(activity,
										data.getRespMsg());
							}
						} catch (Exception e) {
							CommonUtils.showMyToast(activity, "扫描错误");
						}
					}
				});
	}

	@ViewInject(R.id.tv_choseCount)
	private TextView tv_choseCount;
	@ViewInject(R.id.tv_totalAmount)
	private TextView tv_totalAmount;
	@ViewInject(R.id.btn_shippinglist)
	private TextView btn_shippinglist;
	/**
	 * Confirm button inside the popup, found in detailPopup; its enabled state stops repeat
	 * submissions while an order request is pending.
	 */
	private TextView btn_confirm;

	/**
	 * Fetches the count and amount already in the delivery order for the footer; network failures,
	 * unreadable replies and "-4" are ignored, so the labels keep their last values.
	 */
	private void getCartData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.wholesale.example/sale/deliveryOrder/queryTotalInfo.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							ResponseData<Total> data = ResponseData.fromJson(
									responseInfo.result, Total.class);
							if ("1".equals(data.getRespCode())) {
								Total total = data.getDataResult();
								tv_choseCount.setVisibility(View.VISIBLE);
								tv_totalAmount.setVisibility(View.VISIBLE);
								tv_choseCount.setText("已选" + total.getNum() + "件，");
								tv_totalAmount.setText(total.getPrice() + "元");
							} else if ("-1".equals(data.getRespCode())) {
								DownloadUtils.secretLogin(activity,
										new DownloadUtils.OnSecretSuccess() {

											@Override
											public void secretSuccess(
													String loginStatus) {
												if ("success"
														.equals(loginStatus)) {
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

	@Override
	public void onChangeListener() {
		common();
	}
}
