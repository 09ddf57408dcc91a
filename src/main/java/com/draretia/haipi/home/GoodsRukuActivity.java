/*
 * Runs a stock-in screen with two parts: a paged product list that can be filtered, searched and
 * sorted, and a full-screen popup where a product's variant rows get quantities and prices and are
 * posted as one stock-in batch. Tapping a row or scanning a barcode loads a product detail, and
 * updateMyData lays it out either as colour groups (colorlist in a grid, each group holding its
 * size rows) or as one flat row list (popuplist). The visibility of tv_yanse records which layout
 * is active, and the counting, validation and submission methods all branch on it. New variant
 * rows come back from AddStandardActivity and are merged with rows already edited before
 * addToRukuList validates and sends them. Each request treats response code 1 as success and, on
 * -1, calls DownloadUtils.secretLogin and sends again when it reports "success"; most also log out
 * on -4.
 */
package com.draretia.haipi.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.draretia.haipi.adapter.PopupAdapterEdit;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.Attr;
import com.draretia.haipi.entity.AttrValues;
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

/**
 * The activity is the single listener for the refresh layout, every click, the colour grid, both
 * popups' dismissal, all filter checkboxes and row edits, so each callback must first work out
 * which view or popup fired it.
 */
public class GoodsRukuActivity extends BaseActivity implements CanRefreshLayout.OnLoadMoreListener,
		View.OnClickListener, MyColorAdapter.CbCheckChangeListener, PopupWindow.OnDismissListener,
		CompoundButton.OnCheckedChangeListener, CanRefreshLayout.OnRefreshListener, PopupAdapterEdit.OnChangeListener {

	@ViewInject(R.id.can_refresh_header)
	private ClassicRefreshView refreshHeader;
	@ViewInject(R.id.can_refresh_footer)
	private ClassicRefreshView refreshFooter;
	@ViewInject(R.id.can_content_view)
	private ListView listview;
	@ViewInject(R.id.refresh)
	private CanRefreshLayout refresh;
	/**
	 * 1-based page number sent as pageNo. It is reset to 1 before each fresh load, incremented by
	 * onLoadMore, and stepped back when a later page fails, so the next load-more asks for the
	 * same page again.
	 */
	private int page = 1;
	/**
	 * Page size. A response holding exactly this many items turns load-more on; a shorter one
	 * turns it off.
	 */
	private int PAGE_COUNT = 10;
	/**
	 * Non-null only while the list shows keyword search results. onLoadMore uses it to pick the
	 * endpoint, and getPayList sets it back to null.
	 */
	private String searchKeyword;
	private List<PosGoods> list;
	private CommonAdapter<PosGoods> adapter;
	private NoDataView ndv;
	@ViewInject(R.id.et_searchGoods)
	private EditText et_searchGoods;
	@ViewInject(R.id.grey_layout)
	private View grey_layout;
	@ViewInject(R.id.threeLayout)
	private LinearLayout layout;
	private CheckBox cb_all;
	private CheckBox cb_selling;
	private CheckBox cb_notShangjia;
	private CheckBox cb_notSync;
	@ViewInject(R.id.cb_screen)
	private CheckBox cb_screen;

	private BitmapUtils bitmapUtils;
	@ViewInject(R.id.tv_stockCount)
	private TextView tv_stockCount;
	@ViewInject(R.id.iv_stockCount)
	private ImageView iv_stockCount;
	/**
	 * False after a product is loaded and true once AddStandardActivity has returned specs. While
	 * it is false, the add-spec click also sends the product's aliProductInfoCache.
	 */
	private boolean isDeliver = false;
	/**
	 * Spec values chosen in AddStandardActivity. They are sent back to it on the next add-spec
	 * click and cleared whenever another product is loaded or scanned.
	 */
	private ArrayList<AttrValues> speclist = new ArrayList<AttrValues>();
	private ArrayList<AttrValues> speclist2 = new ArrayList<AttrValues>();
	/**
	 * Stock sort state sent by getPayList: 1 means no sort keys, 2 means STORE ascending and 3
	 * means STORE descending.
	 */
	private int stockCount = 1;
	private PopupWindow screenWindow;
	@ViewInject(R.id.top_line)
	private View mTopLine;
	/**
	 * Independent of the four mutually exclusive status boxes. When checked, getPayList sends
	 * productType 4 instead of 1.
	 */
	private CheckBox cb_stockUrgent;
	@ViewInject(R.id.tv_choseCount)
	private TextView tv_choseCount;
	/**
	 * The order matters. Views are injected first, then the list and both popups are built.
	 * getPayList in onResume reads the filter boxes created by preScreenWindow, and cb_screen's
	 * listener shows screenWindow, so both must exist before either can run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_ruku);
		ViewUtils.inject(this);
		initView();
		detailPopup();
		preScreenWindow();
		cb_screen.setOnCheckedChangeListener(this);
		// Only the keyboard search action is handled. It resets to page 1, empties the list and
		// stores the keyword so load-more keeps searching. It returns true to consume the action;
		// any other action returns false and keeps its default handling.
		et_searchGoods.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyword = et_searchGoods.getText().toString();
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
					searchKeyword = keyword;
					getPayListSearch(keyword);
					result = true;
				}
				return result;
			}
		});

	}

	/**
	 * Views inside the detail popup. detailPopup binds them once, and each product shown rewrites
	 * them.
	 */
	private TextView tv_goodName;
	private TextView tv_huoHao;
	private ImageView iv_good;
	private TextView tv_yanse;
	private TextView tv_colorOrSize;
	private EditText et_allCount;
	private TextView tv_typeAndCount;
	private TextView tv_totalMoney;
	private GridView gridview;
	private ListView popupLv;
	private MyColorAdapter colorAdapter;
	private PopupAdapterEdit myAdapter;
	private PopupWindow popup;
	private TextView btn_confirm;
	private View fenge1;
	private TextView tv_addGuigeSinge;
	private TextView tv_addGuigeColor;

	/**
	 * Inflates the detail popup once and reuses it for every product. colorAdapter is given
	 * colorlist and myAdapter is given popuplist. Later code changes those lists in place and then
	 * calls notifyDataSetChanged, so the fields must keep the same list objects. Both lists are
	 * field initializers, which run at construction before onCreate, so they are non-null here.
	 */
	private void detailPopup() {
		View view = LayoutInflater.from(this).inflate(R.layout.popup_ruku, null);
		tv_goodName = (TextView) view.findViewById(R.id.tv_goodName);
		tv_huoHao = (TextView) view.findViewById(R.id.tv_huoHao);
		iv_good = (ImageView) view.findViewById(R.id.iv_good);
		tv_yanse = (TextView) view.findViewById(R.id.tv_yanse);
		tv_colorOrSize = (TextView) view.findViewById(R.id.tv_colorOrSize);
		et_allCount = (EditText) view.findViewById(R.id.et_allCount);
		// The batch button, close button and confirm button live in the popup's own layout, not
		// the activity layout, so they are wired here by hand instead of through @OnClick.
		View btn_batchModify = view.findViewById(R.id.btn_batchModify);
		btn_batchModify.setOnClickListener(this);
		tv_typeAndCount = (TextView) view.findViewById(R.id.tv_typeAndCount);
		tv_totalMoney = (TextView) view.findViewById(R.id.tv_totalMoney);
		btn_confirm = (TextView) view.findViewById(R.id.btn_confirm);
		fenge1 = view.findViewById(R.id.fenge1);
		tv_addGuigeSinge = (TextView) view.findViewById(R.id.tv_addGuigeSinge);
		tv_addGuigeColor = (TextView) view.findViewById(R.id.tv_addGuigeColor);
		tv_addGuigeSinge.setOnClickListener(this);
		tv_addGuigeColor.setOnClickListener(this);
		View btn_confirm1 = view.findViewById(R.id.btn_confirm);
		btn_confirm1.setOnClickListener(this);

		View tv_guanbi = view.findViewById(R.id.btn_guanbi);
		tv_guanbi.setOnClickListener(this);

		gridview = (GridView) view.findViewById(R.id.gridview);
		colorAdapter = new MyColorAdapter(this, colorlist);
		gridview.setAdapter(colorAdapter);
		colorAdapter.setCbCheckChangeListener(this);
		popupLv = (ListView) view.findViewById(R.id.popupLv);
		myAdapter = new PopupAdapterEdit(this, popuplist);
		myAdapter.setOnChangeListener(this);
		popupLv.setAdapter(myAdapter);

		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.index_zhanweitu);
		popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		// Both popups share onDismiss, which tells them apart by checking which one is still
		// showing.
		popup.setOnDismissListener(this);
	}

	/**
	 * Builds the filter dropdown. cb_all is checked before any listener is attached, so the
	 * exclusivity logic in onCheckedChanged does not run for it, and the first getPayList requests
	 * every status.
	 */
	private void preScreenWindow() {
		View screenView = LayoutInflater.from(GoodsRukuActivity.this).inflate(R.layout.popup_goods_ruku_screen, null);
		cb_all = (CheckBox) screenView.findViewById(R.id.cb_all);
		cb_selling = (CheckBox) screenView.findViewById(R.id.cb_selling);
		cb_notShangjia = (CheckBox) screenView.findViewById(R.id.cb_notShangjia);
		cb_notSync = (CheckBox) screenView.findViewById(R.id.cb_notSync);
		cb_stockUrgent = (CheckBox) screenView.findViewById(R.id.cb_stockUrgent);
		cb_all.setChecked(true);
		cb_all.setOnCheckedChangeListener(this);
		cb_selling.setOnCheckedChangeListener(this);
		cb_notShangjia.setOnCheckedChangeListener(this);
		cb_notSync.setOnCheckedChangeListener(this);
		cb_stockUrgent.setOnCheckedChangeListener(this);
		View btn_screenConfirm = screenView.findViewById(R.id.btn_screenConfirm);
		// The confirm and reset buttons are inside the dropdown's layout, so they are registered
		// here.
		btn_screenConfirm.setOnClickListener(this);
		View btn_screenReset = screenView.findViewById(R.id.btn_screenReset);
		btn_screenReset.setOnClickListener(this);
		screenWindow = new PopupWindow(screenView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		screenWindow.setBackgroundDrawable(new BitmapDrawable());
		screenWindow.setOnDismissListener(this);
	}

	/**
	 * The four status boxes act like a radio group only when a box is checked: checking one
	 * unchecks the other three, and those unchecks re-enter this method with isChecked false and
	 * do nothing. Unchecking the active box leaves none checked, and getPayList then sends no
	 * status filter. cb_stockUrgent has no case and stays independent.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_all:
			if (isChecked) {
				cb_selling.setChecked(false);
				cb_notShangjia.setChecked(false);
				cb_notSync.setChecked(false);
			}
			break;
		case R.id.cb_selling:
			if (isChecked) {
				cb_all.setChecked(false);
				cb_notShangjia.setChecked(false);
				cb_notSync.setChecked(false);
			}
			break;
		case R.id.cb_notShangjia:
			if (isChecked) {
				cb_all.setChecked(false);
				cb_selling.setChecked(false);
				cb_notSync.setChecked(false);
			}
			break;
		case R.id.cb_notSync:
			if (isChecked) {
				cb_all.setChecked(false);
				cb_selling.setChecked(false);
				cb_notShangjia.setChecked(false);
			}
			break;
		// cb_screen mirrors the dropdown's visibility: checking it opens screenWindow below the
		// threeLayout bar, and unchecking it closes the window if it is open.
		case R.id.cb_screen:
			if (isChecked) {
				screenWindow.showAsDropDown(layout);
			} else {
				if (screenWindow.isShowing()) {
					screenWindow.dismiss();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Restarts at page 1 with an empty list and reloads through getPayList, which also drops any
	 * keyword search. It runs after sort or filter changes and after a successful submit.
	 */
	private void commonUpdate() {
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		getPayList();
	}

	/**
	 * Reloads the list from page 1 and refreshes the stock-in total each time the activity comes
	 * back to the front, including after RuKuListActivity, the scanner or AddStandardActivity
	 * return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		getPayList();
		getRukuSize();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The page is advanced before the request, and the failure handlers step it back. It continues
	 * whichever mode produced the current list: keyword search or the filtered list.
	 */
	@Override
	public void onLoadMore() {
		page++;
		if (searchKeyword != null) {
			getPayListSearch(searchKeyword);
		} else {
			getPayList();
		}
	}

	/**
	 * Pull-to-refresh always reloads the filtered list; getPayList clears the keyword, so a search
	 * is not kept.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		getPayList();
	}

	/**
	 * Id of the product open in the detail popup. It is set by a row tap or a scan result, and
	 * getDetail and both submit methods send it as productId.
	 */
	private String curProductId;

	/**
	 * Load-more starts disabled and is turned on only when a full page arrives.
	 */
	private void initView() {
		ndv = new NoDataView(findViewById(R.id.nodata));
		refresh.setRefreshEnabled(true);
		refresh.setLoadMoreEnabled(false);
		refresh.setOnLoadMoreListener(this);
		refresh.setOnRefreshListener(this);
		refreshHeader.setPullStr("下拉刷新");
		refreshHeader.setRefreshingStr("正在刷新");
		refreshHeader.setReleaseStr("释放刷新");
		refreshFooter.setPullStr("上拉加载");
		refreshFooter.setRefreshingStr("正在加载");
		refreshFooter.setReleaseStr("释放加载");
		list = new ArrayList<PosGoods>();
		adapter = new CommonAdapter<PosGoods>(this, list, R.layout.item_goods_ruku) {
			@Override
			public void convert(ViewHolder helper, PosGoods item) {
				helper.setImageByUrl(R.id.iv_good, item.getImagePath());
				helper.setText(R.id.tv_goodName, item.getName());
				helper.setText(R.id.tv_stock, "库存：" + item.getAvailableStore());
				helper.setText(R.id.tv_huohao, "货号：" + item.getSn());
				// The selected-quantity label is shown only when it is non-zero, so rows with
				// nothing selected show empty text.
				if (item.getQuantity() != 0) {
					helper.setText(R.id.tv_alreayCheck, "已选" + item.getQuantity() + "件");
				} else {
					helper.setText(R.id.tv_alreayCheck, "");
				}
				// Three status labels: aliSynchro 1 with aliProductStatus "published" gets one,
				// aliSynchro 1 with any other status gets a second, and any other aliSynchro gets
				// a third. These line up with the cb_selling, cb_notShangjia and cb_notSync
				// filters.
				if (item.getAliSynchro() == 1) {
					if ("published".equals(item.getAliProductStatus())) {
						helper.setText(R.id.tv_goodsStatus, "商品状态：销售中");
					} else {
						helper.setText(R.id.tv_goodsStatus, "商品状态：未上架");
					}
				} else {
					helper.setText(R.id.tv_goodsStatus, "商品状态：未同步");
				}
				// Each star child's background level is (qualityLevel - index) * 10, truncated to
				// int. For example, qualityLevel 3 with five children gives levels 30, 20, 10, 0
				// and -10.
				LinearLayout ll_star = (LinearLayout) helper.getView(R.id.ll_star);
				for (int i = 0; i < ll_star.getChildCount(); i++) {
					ll_star.getChildAt(i).getBackground()
							.setLevel((int) ((item.getQualityLevel() - i) * 10.0));
				}
			}
		};
		listview.setAdapter(adapter);
		// The popup opens at once under mTopLine, and the previous product's rows, spec lists and
		// isDeliver flag are reset. The popup therefore shows an empty row list until getDetail's
		// response fills it.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				curProductId = list.get(position).getId();
				popup.showAsDropDown(mTopLine, 0, 0);

				grey_layout.setVisibility(View.VISIBLE);
				PosGoods item = list.get(position);
				tv_huoHao.setText("货号：" + item.getSn());
				tv_goodName.setText("产品名：" + item.getName());
				ImageLoaderUtils.displayFromHttp(item.getImagePath(), iv_good);
				goodsName = item.getName();
				isDeliver = false;
				colorlist.clear();
				colorAdapter.notifyDataSetChanged();
				popuplist.clear();
				myAdapter.notifyDataSetChanged();
				speclist.clear();
				speclist2.clear();
				getDetail();
			}
		});
	}

	/**
	 * Keyword search against its own endpoint. It sends only the page, size and keyword, with no
	 * status filter or sort. A successful page is appended to list. For example, 10 returned items
	 * enable load-more and 4 disable it. An empty list after appending shows a toast.
	 */
	private void getPayListSearch(String keyword) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("pageNo", "" + page);
		map.put("pageSize", "" + PAGE_COUNT);
		map.put("keyword", keyword);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://api.shop.example/sale/goods/queryProductList.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, (new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Failure steps the page back only above 1, so the next load-more asks for the
				// same page again.
				if (page > 1) {
					page--;
				}
				refresh.refreshComplete();
				refresh.loadMoreComplete();
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					ResponseList<PosGoods> result = ResponseList.fromJson(response.result, PosGoods.class);
					String respCode = result.getRespCode();
					if ("1".equals(respCode)) {
						List<PosGoods> local = result.getDataResult();
						list.addAll(local);
						refresh.refreshComplete();
						refresh.loadMoreComplete();
						if (list.size() > 0) {
							adapter.notifyDataSetChanged();
							if (local.size() == PAGE_COUNT) {
								refresh.setLoadMoreEnabled(true);
							} else {
								refresh.setLoadMoreEnabled(false);
							}
						} else if (list.size() == 0) {
							CommonUtils.showMyToast(activity, "暂无相关商品信息");
							refresh.setLoadMoreEnabled(false);
						}
					} else if ("-1".equals(respCode)) {
						// Sends the same keyword again at the current page once secretLogin
						// reports "success".
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String status) {
								if ("success".equals(status)) {
									getPayListSearch(keyword);
								}
							}
						});
					} else if ("-4".equals(respCode)) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showMyToast(activity, result.getRespMsg());
					}
				} catch (Exception e) {
					refresh.refreshComplete();
					refresh.loadMoreComplete();
					CommonUtils.showMyToast(activity, "数据加载失败");
				}
			}
		}));

	}

	/**
	 * Builds the list request from the filter boxes and sort state. For example, cb_selling
	 * checked, cb_stockUrgent unchecked and stockCount 3 send aliProductStatus=published,
	 * productType=1, sortCondition=STORE and sortWay=DESC; with stockCount 1 no sort keys are
	 * added.
	 */
	private void getPayList() {
		// Clearing the keyword makes later load-more calls use this endpoint instead of the search
		// one.
		searchKeyword = null;
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("pageNo", "" + page);
		map.put("pageSize", "" + PAGE_COUNT);
		if (cb_all.isChecked()) {
			map.put("", "");
		} else if (cb_selling.isChecked()) {
			map.put("aliProductStatus", "published");
		} else if (cb_notShangjia.isChecked()) {
			map.put("aliProductStatus", "expired");
		} else if (cb_notSync.isChecked()) {
			map.put("aliSynchro", "2");
		}
		if (cb_stockUrgent.isChecked()) {
			map.put("productType", "4");
		} else {
			map.put("productType", "1");
		}
		if (stockCount == 2) {
			map.put("sortCondition", "STORE");
			map.put("sortWay", "ASC");
		} else if (stockCount == 3) {
			map.put("sortCondition", "STORE");
			map.put("sortWay", "DESC");
		}
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://api.shop.example/sale/goods/queryStockInProductList.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, (new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				refresh.loadMoreComplete();
				refresh.refreshComplete();
				CommonUtils.showToast(activity, checkNetword);
				// On page 1 there is nothing to show, so the empty view appears. On later pages
				// the page is stepped back so the next load-more asks for it again.
				if (page == 1) {
					ndv.showNoData();
				} else {
					page--;
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					// The indicators are stopped before parsing, so they end even if parsing
					// throws.
					refresh.loadMoreComplete();
					refresh.refreshComplete();
					ResponseList<PosGoods> data = ResponseList.fromJson(response.result, PosGoods.class);
					String respCode = data.getRespCode();
					if ("1".equals(respCode)) {
						List<PosGoods> local = data.getDataResult();
						list.addAll(local);
						refresh.refreshComplete();
						refresh.loadMoreComplete();
						if (list.size() > 0) {
							adapter.notifyDataSetChanged();
							ndv.hide();
							// Exactly PAGE_COUNT items means another page may exist. For example,
							// 10 items enable load-more and 7 disable it.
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
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String status) {
								if ("success".equals(status)) {
									getPayList();
								}
							}
						});
					} else if ("-4".equals(respCode)) {
						CommonUtils.logout(activity);
					} else {
						// Any other code shows the server message and the empty view.
						CommonUtils.showToast(activity, data.getRespMsg());
						ndv.showNoData();
					}
				} catch (Exception e) {
					ndv.showNoData();
				}
			}
		}));

	}

	/**
	 * Quantity last applied with the batch button. It is reset to 0 when the detail popup closes.
	 */
	private int count;

	@OnClick({ R.id.back, R.id.tv_saoyisao, R.id.rl_stockCount, R.id.tv_rukuList, R.id.btn_screenReset })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:// 确认
			// Disabling the button blocks repeat taps while a submission is running. Each path in
			// addToRukuList, and each network callback, that ends without a request still pending
			// turns it back on.
			btn_confirm.setEnabled(false);
			addToRukuList();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.tv_rukuList:
			startActivity(new Intent(activity, RuKuListActivity.class));
			break;
		case R.id.btn_guanbi:// 关闭
			if (popup.isShowing()) {
				popup.dismiss();
			}
			break;
		case R.id.btn_batchModify:// 批量修改
			// Applies the typed number to every row currently in popuplist, which in grid mode is
			// only the selected colour's rows. An empty field changes nothing. For example, "5"
			// with three visible rows sets each quantity to 5.
			String at = et_allCount.getText().toString();
			if (!TextUtils.isEmpty(at)) {
				count = Integer.parseInt(at);
				for (int i = 0; i < popuplist.size(); i++) {
					popuplist.get(i).setQuantity(count);
				}
				myAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.tv_addGuigeSinge:
		case R.id.tv_addGuigeColor:
			// Needs node from a loaded detail. The request code is 1000, and onActivityResult
			// handles it only when the result code is 1001.
			if (node != null) {
				Intent intent = new Intent(this, AddStandardActivity.class);
				intent.putExtra("categoryId", node.getCategoryId());
				if (!isDeliver) {
					System.out.println("传过去了吗----------------");
					intent.putExtra("aliProductInfoCache", node.getAliProductInfoCache());
				} else {
					System.out.println("居然没传----------------");
				}
				intent.putParcelableArrayListExtra("speclist", speclist);
				intent.putParcelableArrayListExtra("speclist2", speclist2);
				startActivityForResult(intent, 1000);
			}
			break;
		case R.id.tv_saoyisao:
			// Request code 0; onActivityResult reads the scanned text from the "result" extra.
			Intent openCameraIntent = new Intent(activity, BarCodeCaptureActivity.class);
			startActivityForResult(openCameraIntent, 0);
			break;
		// Sort cycle: from the initial 1 the first tap gives 3 (descending), and each later tap
		// alternates between 2 (ascending) and 3. State 1 is never entered again here. Every tap
		// reloads from page 1.
		case R.id.rl_stockCount:
			if (stockCount == 1) {
				stockCount = 3;
				tv_stockCount.setTextColor(Color.parseColor("#46A2E0"));
				iv_stockCount.setImageResource(R.drawable.down_sanjiao);
			} else if (stockCount == 2) {
				stockCount = 3;
				tv_stockCount.setTextColor(Color.parseColor("#46A2E0"));
				iv_stockCount.setImageResource(R.drawable.down_sanjiao);
			} else if (stockCount == 3) {
				stockCount = 2;
				tv_stockCount.setTextColor(Color.parseColor("#46A2E0"));
				iv_stockCount.setImageResource(R.drawable.up_sanjiao);
			}
			commonUpdate();
			break;
		// Restores the initial filters (cb_all only), closes the dropdown and reloads.
		case R.id.btn_screenReset:
			cb_all.setChecked(true);
			cb_selling.setChecked(false);
			cb_notShangjia.setChecked(false);
			cb_notSync.setChecked(false);
			cb_stockUrgent.setChecked(false);
			screenWindow.dismiss();
			commonUpdate();
			break;
		// Checking filter boxes alone does not reload. Changes take effect only here or on reset.
		case R.id.btn_screenConfirm:
			screenWindow.dismiss();
			commonUpdate();
			break;
		default:
			break;
		}
	}

	/**
	 * Confirmation dialog shown when new rows have no price. The positive button submits through
	 * addToRukuPifa, and the negative button only closes the dialog. btn_confirm was already
	 * re-enabled before this is shown.
	 */
	private void showDeleteDialog(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					addToRukuPifa();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * First fills every new (non-type-1) row whose price is 0 with pifa, the price of the first
	 * row loaded in updateMyData, then builds and posts the same payload as addToRukuList. For
	 * example, with pifa 25 a new row at price 0 is sent at 25. If pifa is itself 0, the second
	 * pass still finds a zero price, shows the fill-in toast and sends nothing.
	 */
	private void addToRukuPifa() {
		if (tv_yanse.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < colorlist.size(); i++) {
				ColorAll colorAll = colorlist.get(i);
				List<GoodsDetail> list = colorAll.getList();
				for (int j = 0; j < list.size(); j++) {
					GoodsDetail node = list.get(j);
					if (node.getType() != 1) { // 添加数据
						if (node.getPrice() == 0) {
							node.setPrice(pifa);
						}
					}
				}
			}
		} else {
			for (int j = 0; j < popuplist.size(); j++) {
				GoodsDetail item = popuplist.get(j);
				if (item.getType() != 1) { // 添加数据
					if (item.getPrice() == 0) {
						item.setPrice(pifa);
					}
				}
			}
		}
		// Payload: existing rows (type 1) are sent as type "1" entries with goodsId, and only when
		// their quantity is positive. New rows are sent as type "2" entries with an attr array
		// built from their avlist, one object per value with value, valueID, attributeID and
		// attributeName. Quantities are sent as strings.
		JSONArray array = new JSONArray();
		if (tv_yanse.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < colorlist.size(); i++) {
				ColorAll colorAll = colorlist.get(i);
				List<GoodsDetail> list = colorAll.getList();
				for (int j = 0; j < list.size(); j++) {
					GoodsDetail node = list.get(j);
					try {
						if (node.getType() == 1) {
							if (node.getQuantity() > 0) {
								JSONObject jb = new JSONObject();
								jb.put("type", "1");
								jb.put("price", node.getPrice());
								jb.put("goodsId", node.getId());
								jb.put("goodsName", goodsName);
								jb.put("quantity", node.getQuantity() + "");
								array.put(jb);
							}
						} else { // 添加数据
							if (node.getPrice() == 0) {
								btn_confirm.setEnabled(true);
								CommonUtils.showMyToast(activity, "请完善" + colorAll.getColor() + "入库数量和价格");
								return;
							}
							JSONObject jb = new JSONObject();
							jb.put("type", "2");
							jb.put("price", node.getPrice());
							jb.put("goodsName", goodsName);
							jb.put("quantity", node.getQuantity() + "");
							JSONArray ja = new JSONArray();
							ArrayList<AttrValues> avlist = node.getAvlist();
							for (int y = 0; y < avlist.size(); y++) {
								AttrValues av = avlist.get(y);
								JSONObject obj = new JSONObject();
								obj.put("value", av.getName());
								obj.put("valueID", av.getAttrValueID());
								obj.put("attributeID", av.getAttributeID());
								obj.put("attributeName", av.getAttributeName());
								ja.put(obj);
							}
							jb.put("attr", ja);
							array.put(jb);
						}
					} catch (Exception e) {
					}
				}
			}
		} else {
			for (int j = 0; j < popuplist.size(); j++) {
				GoodsDetail item = popuplist.get(j);
				try {
					if (item.getType() == 1) {
						if (item.getQuantity() > 0) {
							JSONObject jb = new JSONObject();
							jb.put("type", "1");
							jb.put("goodsId", item.getId());
							jb.put("goodsName", item.getName());
							jb.put("quantity", item.getQuantity() + "");
							array.put(jb);
						}
					} else { // 添加数据
						if (item.getPrice() == 0) {
							btn_confirm.setEnabled(true);
							CommonUtils.showMyToast(activity, "请完善" + item.getName() + "入库数量和价格");
							return;
						}
						JSONObject jb = new JSONObject();
						jb.put("price", item.getPrice());
						jb.put("type", "2");
						jb.put("goodsName", goodsName);
						jb.put("quantity", item.getQuantity() + "");
						JSONArray ja = new JSONArray();
						ArrayList<AttrValues> avlist = item.getAvlist();
						for (int i = 0; i < avlist.size(); i++) {
							AttrValues av = avlist.get(i);
							JSONObject obj = new JSONObject();
							obj.put("value", av.getName());
							obj.put("valueID", av.getAttrValueID());
							obj.put("attributeID", av.getAttributeID());
							obj.put("attributeName", av.getAttributeName());
							ja.put(obj);
						}
						jb.put("attr", ja);
						array.put(jb);
					}
				} catch (Exception e) {
				}
			}
		}
		// The product id goes through getSignRequest with the version, while the row array is
		// added separately as the jsonStr body parameter.
		Map<String, String> map = new HashMap<String, String>();

		map.put("version", "1");
		map.put("productId", curProductId);

		RequestParams params = CommonUtils.getSignRequest(map);
		params.addBodyParameter("jsonStr", array.toString());
		String url = "https://api.shop.example/sale/goods/addStockIn.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, (new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				btn_confirm.setEnabled(true);
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					ResponseData<String> data = ResponseData.fromJson(response.result, String.class);
					String respCode = data.getRespCode();
					// Re-enabled before branching, so every response code frees the button.
					btn_confirm.setEnabled(true);
					if ("1".equals(respCode)) {
						// Success refreshes the stock-in total in tv_choseCount and closes the
						// popup.
						getRukuSize();
						CommonUtils.showMyToast(activity, "添加入库成功");
						popup.dismiss();
					} else if ("-1".equals(respCode)) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String status) {
								if ("success".equals(status)) {
									addToRukuList();
								}
							}
						});
					} else if ("-4".equals(respCode)) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showMyToast(activity, data.getRespMsg());
					}
				} catch (Exception e) {
					btn_confirm.setEnabled(true);
				}
			}
		}));

	}

	/**
	 * Works in three stages. It collects labels of new rows that still have price 0 and, if there
	 * are any, asks for confirmation and stops. It then requires a total quantity above 0. Finally
	 * it builds the JSON rows and posts them as one batch for curProductId.
	 */
	private void addToRukuList() {
		if (tv_yanse.getVisibility() == View.VISIBLE) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < colorlist.size(); i++) {
				ColorAll colorAll = colorlist.get(i);
				List<GoodsDetail> list = colorAll.getList();
				for (int j = 0; j < list.size(); j++) {
					GoodsDetail node = list.get(j);
					// In colour mode each unpriced new row adds "colour-size", with a comma before
					// every entry after the first. For example, colour A with unpriced sizes S and
					// M gives "A-S,A-M", followed by the prompt text.
					if (node.getType() != 1) { // 添加数据
						if (node.getPrice() == 0) {
							if (TextUtils.isEmpty(sb.toString())) {
								sb.append(colorAll.getColor() + "-" + node.getSize());
							} else {
								sb.append("," + colorAll.getColor() + "-" + node.getSize());
							}
						}
					}
				}
			}
			// Stops here and lets the dialog decide. Confirming continues in addToRukuPifa, which
			// fills the prices in.
			if (!TextUtils.isEmpty(sb.toString())) {
				btn_confirm.setEnabled(true);
				String str = sb.toString() + "新增库存或单品价未填写，是否确认提交？确认后价格将默认为第一条单品价";
				showDeleteDialog(str);
				return;
			}
		} else {
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < popuplist.size(); j++) {
				GoodsDetail item = popuplist.get(j);
				if (item.getType() != 1) { // 添加数据
					if (item.getPrice() == 0) {
						if (TextUtils.isEmpty(sb.toString())) {
							// In flat mode the label is the row's size, otherwise its colour. A
							// row with neither adds nothing, so if no labels are collected no
							// dialog is shown.
							String size = item.getSize();
							String color = item.getColor();
							if (!TextUtils.isEmpty(size)) {
								sb.append(size);
							} else if (!TextUtils.isEmpty(color)) {
								sb.append(color);
							}
						} else {
							String size = item.getSize();
							String color = item.getColor();
							if (!TextUtils.isEmpty(size)) {
								sb.append("," + size);
							} else if (!TextUtils.isEmpty(color)) {
								sb.append("," + color);
							}
						}
					}
				}
			}
			if (!TextUtils.isEmpty(sb.toString())) {
				btn_confirm.setEnabled(true);
				String str = sb.toString() + "新增库存或单品价未填写，是否确认提交？确认后价格将默认为第一条单品价";
				showDeleteDialog(str);
				return;
			}
		}
		// checkCount counts every colour group in grid mode, not just the visible one. A total of
		// 0 shows a toast and nothing is sent.
		if (checkCount() == 0) {
			btn_confirm.setEnabled(true);
			CommonUtils.showMyToast(this, "请选择需要入库的商品");
		} else {
			JSONArray array = new JSONArray();
			if (tv_yanse.getVisibility() == View.VISIBLE) {
				for (int i = 0; i < colorlist.size(); i++) {
					ColorAll colorAll = colorlist.get(i);
					List<GoodsDetail> list = colorAll.getList();
					for (int j = 0; j < list.size(); j++) {
						GoodsDetail node = list.get(j);
						// A JSON error on one row leaves that row out, and the rest are still
						// sent.
						try {
							if (node.getType() == 1) {
								if (node.getQuantity() > 0) {
									JSONObject jb = new JSONObject();
									jb.put("type", "1");
									jb.put("price", node.getPrice());
									jb.put("goodsId", node.getId());
									jb.put("goodsName", goodsName);
									jb.put("quantity", node.getQuantity() + "");
									array.put(jb);
								}
							} else { // 添加数据
								if (node.getPrice() == 0) {
									btn_confirm.setEnabled(true);
									CommonUtils.showMyToast(activity, "请完善" + colorAll.getColor() + "入库数量和价格");
									return;
								}
								JSONObject jb = new JSONObject();
								jb.put("type", "2");
								jb.put("price", node.getPrice());
								jb.put("goodsName", goodsName);
								jb.put("quantity", node.getQuantity() + "");
								JSONArray ja = new JSONArray();
								ArrayList<AttrValues> avlist = node.getAvlist();
								for (int y = 0; y < avlist.size(); y++) {
									AttrValues av = avlist.get(y);
									JSONObject obj = new JSONObject();
									obj.put("value", av.getName());
									obj.put("valueID", av.getAttrValueID());
									obj.put("attributeID", av.getAttributeID());
									obj.put("attributeName", av.getAttributeName());
									ja.put(obj);
								}
								jb.put("attr", ja);
								array.put(jb);
							}
						} catch (Exception e) {
						}
					}
				}
			} else {
				for (int j = 0; j < popuplist.size(); j++) {
					GoodsDetail item = popuplist.get(j);
					try {
						if (item.getType() == 1) {
							if (item.getQuantity() > 0) {
								JSONObject jb = new JSONObject();
								jb.put("type", "1");
								jb.put("price", item.getPrice());
								jb.put("goodsId", item.getId());
								jb.put("goodsName", item.getName());
								jb.put("quantity", item.getQuantity() + "");
								array.put(jb);
							}
						} else { // 添加数据
							if (item.getPrice() == 0) {
								btn_confirm.setEnabled(true);
								CommonUtils.showMyToast(activity, "请完善" + item.getName() + "入库数量和价格");
								return;
							}
							JSONObject jb = new JSONObject();
							jb.put("type", "2");
							jb.put("price", item.getPrice());
							jb.put("goodsName", goodsName);
							jb.put("quantity", item.getQuantity() + "");
							JSONArray ja = new JSONArray();
							ArrayList<AttrValues> avlist = item.getAvlist();
							for (int i = 0; i < avlist.size(); i++) {
								AttrValues av = avlist.get(i);
								JSONObject obj = new JSONObject();
								obj.put("value", av.getName());
								obj.put("valueID", av.getAttrValueID());
								obj.put("attributeID", av.getAttributeID());
								obj.put("attributeName", av.getAttributeName());
								ja.put(obj);
							}
							jb.put("attr", ja);
							array.put(jb);
						}
					} catch (Exception e) {
					}
				}
			}
			Map<String, String> map = new HashMap<String, String>();

			map.put("version", "1");
			map.put("productId", curProductId);

			RequestParams params = CommonUtils.getSignRequest(map);
			params.addBodyParameter("jsonStr", array.toString());
			String url = "https://api.shop.example/sale/goods/addStockIn.sjspx";
			HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, (new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					btn_confirm.setEnabled(true);
					CommonUtils.showToast(activity, checkNetword);
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					try {
						ResponseData<String> data = ResponseData.fromJson(response.result, String.class);

						btn_confirm.setEnabled(true);
						// On success the server message is shown, the popup closes, and the list
						// reloads from page 1 so row labels reflect the new selection.
						if ("1".equals(data.getRespCode())) {
							getRukuSize();
							CommonUtils.showMyToast(activity, data.getRespMsg());
							popup.dismiss();
							commonUpdate();
						} else if ("-1".equals(data.getRespCode())) {
							DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
								@Override
								public void secretSuccess(String status) {
									if ("success".equals(status)) {
										addToRukuList();
									}
								}
							});
						} else if ("-4".equals(data.getRespCode())) {
							CommonUtils.logout(activity);
						} else {
							CommonUtils.showMyToast(activity, data.getRespMsg());
						}
					} catch (Exception e) {
						btn_confirm.setEnabled(true);
					}
				}
			}));
		}
	}

	/**
	 * Colour groups in grid mode, each holding that colour's rows. This is the list behind
	 * colorAdapter and is only changed in place.
	 */
	private List<ColorAll> colorlist = new ArrayList<ColorAll>();
	/**
	 * Rows of the most recently loaded product detail.
	 */
	private List<GoodsDetail> goodslist;
	/**
	 * Rows shown in the popup list: the selected colour's rows in grid mode, all rows otherwise.
	 * This is the list behind myAdapter and is only changed in place.
	 */
	private List<GoodsDetail> popuplist = new ArrayList<GoodsDetail>();
	/**
	 * Most recently loaded detail. The add-spec click reads categoryId and aliProductInfoCache
	 * from it.
	 */
	private ProductOrderDetail node;
	/**
	 * Product name placed in each JSON entry that does not take its own row name.
	 */
	private String goodsName;
	/**
	 * Fallback price for new rows: the price of the first row when the detail was laid out, or 0
	 * if it was never set.
	 */
	private double pifa;

	/**
	 * Loads the detail for curProductId and hands its goods list to updateMyData. Parse errors and
	 * other response codes leave the popup empty.
	 */
	private void getDetail() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("productId", curProductId);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://api.shop.example/sale/goods/queryProductStockIn.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, (new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					ResponseData<ProductOrderDetail> data = ResponseData.fromJson(response.result,
							ProductOrderDetail.class);
					String respCode = data.getRespCode();
					if ("1".equals(respCode)) {
						node = data.getDataResult();
						goodslist = node.getGoodsList();
						updateMyData();
					} else if ("-1".equals(respCode)) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String status) {
								if ("success".equals(status)) {
									getDetail();
								}
							}
						});
					} else if ("-4".equals(respCode)) {
						CommonUtils.logout(activity);
					}
				} catch (Exception e) {
				}
			}
		}));
	}

	/**
	 * Each row's attribute 0 becomes its colour and attribute 1 its size; any further attributes
	 * are ignored. One ColorAll is added per distinct colour, using ColorAll equality through
	 * contains. Rows are then put into the group whose aliAttrId and colour both match. For
	 * example, rows [Red,M], [Red,L] and [Blue,M] give a Red group holding M and L and a Blue
	 * group holding M.
	 */
	private void updateMyData() {
		if (goodslist.size() != 0) {
			for (int i = 0; i < goodslist.size(); i++) {
				GoodsDetail gd = goodslist.get(i);
				List<Attr> attrList = gd.getAttrList();
				for (int j = 0; j < attrList.size(); j++) {
					Attr attr = attrList.get(j);
					if (j == 0) {
						gd.setColor(attr.getAttrValue());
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
						gd.setSizeAliAttrId(attr.getAliAttrId());
					}
				}
				// The first group is marked checked so the grid opens on it.
				if (colorlist.size() > 0) {
					colorlist.get(0).setCheck(true);
				}
			}
			for (int j = 0; j < colorlist.size(); j++) {
				ColorAll colorAll = colorlist.get(j);
				List<GoodsDetail> childlist = colorAll.getList();
				for (int i = 0; i < goodslist.size(); i++) {
					GoodsDetail gd = goodslist.get(i);
					// Every loaded row is marked type 1, which the submit methods send as existing
					// goods by goodsId.
					gd.setType(1);
					if (colorAll.getAliAttrId().equals(gd.getColorAliAttrId())
							&& colorAll.getColor().equals(gd.getColor())) {
						if (!childlist.contains(gd)) {
							childlist.add(gd);
						}
					}
				}
			}
			// The layout is chosen from the first row. Colour and size names both present give
			// grid mode with the first group's rows listed. A colour name alone gives a flat list,
			// where the add-single-spec button is hidden only when the colour name equals the
			// fixed label used below. Neither name gives a flat list under that label with both
			// add buttons hidden.
			if (goodslist.size() > 0) {
				GoodsDetail gd = goodslist.get(0);
				String color = gd.getColorName();
				String size = gd.getSizeName();
				if (!TextUtils.isEmpty(color) && !TextUtils.isEmpty(size)) {
					tv_addGuigeColor.setVisibility(View.VISIBLE);
					tv_addGuigeSinge.setVisibility(View.GONE);
					gridview.setVisibility(View.VISIBLE);
					tv_yanse.setText(color);
					tv_colorOrSize.setText(size);
					fenge1.setVisibility(View.VISIBLE);
					tv_yanse.setVisibility(View.VISIBLE);
					colorAdapter.notifyDataSetChanged();
					popuplist.clear();
					List<GoodsDetail> small = colorlist.get(0).getList();
					popuplist.addAll(small);
					myAdapter.notifyDataSetChanged();
					if (small != null) {
						if (small.size() > 0) {
							// pifa is taken from the first group's first row, so addToRukuPifa
							// later copies that price into unpriced new rows.
							pifa = small.get(0).getPrice();
						}
					}

				} else if (!TextUtils.isEmpty(color) && TextUtils.isEmpty(size)) {
					tv_addGuigeColor.setVisibility(View.GONE);
					if ("常规规格".equals(color)) {
						tv_addGuigeSinge.setVisibility(View.GONE);
						tv_colorOrSize.setText("常规规格");
					} else {
						tv_addGuigeSinge.setVisibility(View.VISIBLE);
					}
					gridview.setVisibility(View.GONE);
					fenge1.setVisibility(View.GONE);
					tv_yanse.setVisibility(View.GONE);
					popuplist.clear();
					popuplist.addAll(goodslist);
					myAdapter.notifyDataSetChanged();
					if (popuplist.size() > 0) {
						pifa = popuplist.get(0).getPrice();
					}
				} else {
					tv_colorOrSize.setText("常规规格");
					tv_addGuigeColor.setVisibility(View.GONE);
					tv_addGuigeSinge.setVisibility(View.GONE);
					gridview.setVisibility(View.GONE);
					fenge1.setVisibility(View.GONE);
					tv_yanse.setVisibility(View.GONE);
					popuplist.clear();
					popuplist.addAll(goodslist);
					myAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Tapping the colour at index swaps popuplist to that group's rows.
	 */
	@Override
	public void onCbCheckChangeListener(int index) {
		popuplist.clear();
		popuplist.addAll(colorlist.get(index).getList());
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Shared by both popups. The grey overlay stays while the detail popup is still showing, for
	 * example when only the dropdown closed. Otherwise the overlay is hidden and the batch field
	 * is cleared. cb_screen is unchecked when the dropdown has closed, and that uncheck re-enters
	 * onCheckedChanged, which finds the window already hidden.
	 */
	@Override
	public void onDismiss() {
		if (popup.isShowing()) {
			grey_layout.setVisibility(View.VISIBLE);
		} else {
			grey_layout.setVisibility(View.GONE);
			et_allCount.setText("");
			count = 0;
		}
		if (!screenWindow.isShowing() && cb_screen.isChecked()) {
			cb_screen.setChecked(false);
		}
	}

	/**
	 * Total quantity across all rows: every colour group in grid mode, popuplist otherwise. For
	 * example, colour A rows with 2 and 0 and a colour B row with 3 give 5.
	 */
	private int checkCount() {
		int sum = 0;
		if (tv_yanse.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < colorlist.size(); i++) {
				List<GoodsDetail> list = colorlist.get(i).getList();
				for (int j = 0; j < list.size(); j++) {
					GoodsDetail d = list.get(j);
					if (d.getQuantity() != 0) {
						sum += d.getQuantity();
					}
				}
			}
		} else {
			for (int i = 0; i < popuplist.size(); i++) {
				GoodsDetail d = popuplist.get(i);
				if (d.getQuantity() != 0) {
					sum += d.getQuantity();
				}
			}
		}
		return sum;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Scan result: a cancelled scan is ignored, and an empty code shows a toast. Otherwise the
		// previous product's rows, spec lists and isDeliver flag are reset before the barcode
		// lookup.
		case 0:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String barCode = bundle.getString("result");
				if (!TextUtils.isEmpty(barCode)) {
					colorlist.clear();
					colorAdapter.notifyDataSetChanged();
					isDeliver = false;
					popuplist.clear();
					myAdapter.notifyDataSetChanged();
					speclist.clear();
					speclist2.clear();
					getSaomaData(barCode);
				} else {
					CommonUtils.showMyToast(activity, "扫描错误");
				}
			}
			break;
		case 1000:
			// Only result code 1001 is handled. text1 is compared with the current colour and size
			// header texts to decide which returned list becomes the groups.
			if (resultCode == 1001) {
				String text1 = data.getStringExtra("text1");
				data.getStringExtra("text2");
				String color = tv_yanse.getText().toString();
				String size = tv_colorOrSize.getText().toString();
				// isDeliver becomes true, so the next add-spec click no longer sends
				// aliProductInfoCache.
				isDeliver = true;
				speclist.clear();
				speclist2.clear();
				ArrayList<AttrValues> list1 = data.getParcelableArrayListExtra("speclist");
				ArrayList<AttrValues> list2 = data.getParcelableArrayListExtra("speclist2");
				speclist.addAll(list1);
				speclist2.addAll(list2);
				// With one spec list, the flat list is rebuilt with one type 2 row per value.
				// Fields are then copied from old rows that compare equal to new ones, so entered
				// prices and quantities, and the ids and type 1 of existing goods, carry over.
				if (speclist.size() > 0 && speclist2.size() == 0) {
					ArrayList<GoodsDetail> local = new ArrayList<GoodsDetail>();
					local.addAll(popuplist);
					popuplist.clear();
					for (int i = 0; i < speclist.size(); i++) {
						ArrayList<AttrValues> avlist = new ArrayList<AttrValues>();
						AttrValues attr = speclist.get(i);
						avlist.add(attr);
						GoodsDetail item = new GoodsDetail();
						item.setColor(attr.getName());
						item.setColorName(attr.getAttributeName());
						item.setColorAliAttrId(attr.getAttributeID());
						item.setName(attr.getName());
						item.setType(2);
						item.setAvlist(avlist);
						if (!popuplist.contains(item)) {
							popuplist.add(item);
						}
					}
					for (int i = 0; i < local.size(); i++) {
						GoodsDetail s = local.get(i);
						for (int j = 0; j < popuplist.size(); j++) {
							GoodsDetail n = popuplist.get(j);
							if (s.equals(n)) {
								n.setAvailableStore(s.getAvailableStore());
								n.setPrice(s.getPrice());
								n.setId(s.getId());
								n.setName(s.getName());
								n.setQuantity(s.getQuantity());
								n.setType(s.getType());
							}
						}
					}
					myAdapter.notifyDataSetChanged();
				} else if (speclist.size() > 0 && speclist2.size() > 0) {
					ArrayList<ColorAll> local = new ArrayList<ColorAll>();
					local.addAll(colorlist);
					colorlist.clear();
					if (text1.equals(color)) {
						setTwo(speclist, speclist2);
					} else if (text1.equals(size)) {
						setTwo(speclist2, speclist);
					}
					for (int i = 0; i < local.size(); i++) {
						ColorAll ori = local.get(i);
						for (int j = 0; j < colorlist.size(); j++) {
							ColorAll n = colorlist.get(j);
							// Merge for a group present both before and after: the old row objects
							// replace their equal new ones, new-only rows are added and rows no
							// longer present are dropped. For example, old [a,b] and new [b',c]
							// with b equal to b' give delete=[a]; new becomes [c], then [c,a,b],
							// then [c,b].
							if (ori.equals(n)) {
								List<GoodsDetail> orilist = ori.getList();
								List<GoodsDetail> newlist = n.getList();
								List<GoodsDetail> delete = new ArrayList<GoodsDetail>(orilist);
								delete.removeAll(newlist);
								newlist.removeAll(orilist);
								newlist.addAll(orilist);
								newlist.removeAll(delete);

							}
						}
					}
					// The first group is selected again and its rows are shown.
					if (colorlist.size() > 0) {
						colorlist.get(0).setCheck(true);
						colorAdapter.notifyDataSetChanged();
						popuplist.clear();
						popuplist.addAll(colorlist.get(0).getList());
						myAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The first parameter supplies the groups and the second the rows, the reverse of the field
	 * names. Each group value not already in colorlist gets one row per row value. If the group's
	 * attribute id equals the row value's attribute id, the row value takes the colour slot;
	 * otherwise the group value does. avlist always holds [group value, row value]. For example,
	 * groups Red and Blue with rows S and M give 2 groups of 2 rows.
	 */
	private void setTwo(ArrayList<AttrValues> speclist2, ArrayList<AttrValues> speclist) {
		for (int i = 0; i < speclist2.size(); i++) {
			AttrValues big = speclist2.get(i);
			ColorAll colorAll = new ColorAll();
			colorAll.setColor(big.getName());
			colorAll.setAliAttrId(big.getAttributeID());
			if (!colorlist.contains(colorAll)) {
				List<GoodsDetail> list = new ArrayList<GoodsDetail>();
				for (int j = 0; j < speclist.size(); j++) {
					AttrValues small = speclist.get(j);
					GoodsDetail gd = new GoodsDetail();
					if (colorAll.getAliAttrId().equals(small.getAttributeID())) {
						gd.setColor(small.getName());
						gd.setColorName(small.getAttributeName());
						gd.setColorAliAttrId(small.getAttributeID());
						gd.setSize(big.getName());
						gd.setSizeName(big.getAttributeName());
						gd.setSizeAliAttrId(big.getAttributeID());
					} else {
						gd.setColor(big.getName());
						gd.setColorName(big.getAttributeName());
						gd.setColorAliAttrId(big.getAttributeID());
						gd.setSize(small.getName());
						gd.setSizeName(small.getAttributeName());
						gd.setSizeAliAttrId(small.getAttributeID());
					}
					gd.setName(small.getName());
					ArrayList<AttrValues> avlist = new ArrayList<AttrValues>();
					avlist.add(big);
					avlist.add(small);
					gd.setAvlist(avlist);
					list.add(gd);
				}
				colorAll.setList(list);
				colorlist.add(colorAll);
			}
		}
	}

	/**
	 * Looks a product up by barcode. On a hit it becomes the current product, and the popup opens
	 * anchored at the bottom of the main layout and is filled the same way as after a row tap. A
	 * null result shows the server message.
	 */
	private void getSaomaData(String barCode) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("barCode", barCode);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://api.shop.example/sale/goods/queryProductByBarCode.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, (new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					ResponseData<ProductOrderDetail> data = ResponseData.fromJson(response.result,
							ProductOrderDetail.class);
					String respCode = data.getRespCode();
					if ("1".equals(respCode)) {
						node = data.getDataResult();
						if (node != null) {
							curProductId = node.getId();
							popup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
							grey_layout.setVisibility(View.VISIBLE);
							tv_huoHao.setText("货号：" + node.getSn());
							tv_goodName.setText("产品名：" + node.getName());
							ImageLoaderUtils.displayFromHttp(node.getImagePath(), iv_good);
							goodsName = node.getName();
							goodslist = node.getGoodsList();
							updateMyData();
						} else {
							CommonUtils.showMyToast(activity, data.getRespMsg());
						}
					} else if ("-1".equals(respCode)) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String status) {
								if ("success".equals(status)) {
									getSaomaData(barCode);
								}
							}
						});
					} else if ("-4".equals(respCode)) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showMyToast(activity, data.getRespMsg());
					}
				} catch (Exception e) {
				}
			}
		}));

	}

	/**
	 * Fetches the stock-in total and shows it in tv_choseCount. It is called on resume and after
	 * each successful submit.
	 */
	private void getRukuSize() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://api.shop.example/sale/goods/queryStockInTotalInfo.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, (new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					ResponseData<Total> data = ResponseData.fromJson(response.result, Total.class);
					if ("1".equals(data.getRespCode())) {
						Total total = data.getDataResult();
						tv_choseCount.setText("已选" + total.getNum() + "件");
					} else if ("-1".equals(data.getRespCode())) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String status) {
								if ("success".equals(status)) {
									getRukuSize();
								}
							}
						});
					}
				} catch (Exception e) {
				}
			}
		}));
	}

	/**
	 * Recomputes the quantity shown in tv_typeAndCount. In grid mode it sums every colour group,
	 * so edits in a hidden colour still count; otherwise it sums popuplist. For example,
	 * quantities 2, 0 and 3 show 5.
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
						double pri = CommonUtils.mul(d.getQuantity(), d.getPrice());
						money = CommonUtils.add(money, pri);
					}
				}
			}
			tv_typeAndCount.setText("增加" + sum + "件");
		} else {
			for (int i = 0; i < popuplist.size(); i++) {
				GoodsDetail d = popuplist.get(i);
				if (d.getQuantity() != 0) {
					sum += d.getQuantity();
					kuan++;
					money += d.getPrice() * d.getQuantity();
				}
			}
			tv_typeAndCount.setText("增加" + sum + "件");
		}
	}

	/**
	 * myAdapter calls this through setOnChangeListener, so the total label follows each row edit.
	 */
	@Override
	public void onChangeListener() {
		common();
	}
}
