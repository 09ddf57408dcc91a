/*
 * Lists a shop's goods page by page from the server, filtered by a screening popup, a search
 * keyword and a stock or price sort, and offers batch modes to publish, unpublish, delete, sync,
 * cancel sync or print barcode labels for checked goods. Every list load goes through common(),
 * which resets to page 1, or onLoadMore, and then getPayList; a request sequence number makes sure
 * only the newest response touches the shared list. currentType and flag together decide whether a
 * row tap opens the detail screen or toggles a check; setMode swaps the bottom bars and cancel()
 * returns to normal browsing. Printing runs print() on a pool thread, then mHandler on the main
 * thread, which sends one TSC label per checked item, opens the Bluetooth device list, or reports
 * a wrong command set. Connection results come back through the broadcast receiver, which is
 * registered in onStart and unregistered in onStop.
 */
package com.draretia.haipi.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.draretia.haipi.R;
import com.draretia.haipi.adapter.GoodsManageAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.NetConstant;
import com.draretia.haipi.entity.PosGoods;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.RootBean;
import com.draretia.haipi.mine.AuthEstoreActivity;
import com.draretia.haipi.print.BluetoothDeviceList;
import com.draretia.haipi.print.DeviceConnFactoryManager;
import com.draretia.haipi.print.PrinterCommand;
import com.draretia.haipi.print.ThreadPool;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.DownloadUtils;
import com.draretia.haipi.util.SPUtils;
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
import com.tools.command.LabelCommand;
import com.zxing.activity.BarCodeCaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implements the refresh, load-more, checkbox, click and popup-dismiss listeners itself, so a
 * single onClick and a single onCheckedChanged dispatch by view id for the injected views and for
 * the views of both popups.
 */
public class GoodsManageActivity extends BaseActivity implements
		CanRefreshLayout.OnLoadMoreListener, CanRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener,
		View.OnClickListener, PopupWindow.OnDismissListener {

	/**
	 * Handler message whose data bundle carries "Ip" and "Port" strings; handling it builds a WIFI
	 * connection for printer slot id and opens the port on the thread pool.
	 */
	public static final int MESSAGE_UPDATE_PARAMETER = 0x09;
	//连接打印机
	private static final int CONN_PRINTER = 0x12;
	//已连接
	private static final int CONN_STATE_TRUE = 0x06;
	//断开连接
	private static final int CONN_STATE_DISCONN = 0x07;
	//打印机命令错误
	private static final int PRINTER_COMMAND_ERROR = 0x008;
	private static final int MAIN_QUERY_PRINTER_STATUS = 0xfe;
	public static final String CONNECT_STATUS = "connect.status";

	@ViewInject(R.id.refresh)
	private CanRefreshLayout refresh;
	@ViewInject(R.id.can_content_view)
	private ListView listview;
	/**
	 * Dimming overlay shown while the batch popup is open; onDismiss hides it again once that
	 * popup is no longer showing.
	 */
	@ViewInject(R.id.grey_layout)
	private View grey_layout;

	@ViewInject(R.id.btn_piLiang)
	private TextView btn_piLiang;
	@ViewInject(R.id.btn_add)
	private TextView btn_add;
	@ViewInject(R.id.btn_confirm)
	private TextView btn_confirm;

	@ViewInject(R.id.iv_stockCount)
	private ImageView iv_stockCount;
	@ViewInject(R.id.tv_stockCount)
	private TextView tv_stockCount;

	@ViewInject(R.id.iv_nahuoPrice)
	private ImageView iv_nahuoPrice;
	@ViewInject(R.id.tv_nahuoPrice)
	private TextView tv_nahuoPrice;

	/**
	 * Toggle for the screening popup: checking it first leaves batch mode through cancel(), and
	 * onDismiss unchecks it however the popup is closed.
	 */
	@ViewInject(R.id.cb_screen)
	private CheckBox cb_screen;
	@ViewInject(R.id.threeLayout)
	private LinearLayout layout;

	@ViewInject(R.id.et_searchGoods)
	private EditText et_searchGoods;
	@ViewInject(R.id.btn_clear)
	private TextView btn_clear;
	@ViewInject(R.id.btn_generateCode)
	private TextView btn_generateCode;
	@ViewInject(R.id.btn_printBarcode)
	private TextView btn_printBarcode;
	/**
	 * Bottom bar for normal mode; setMode hides it and shows bottomlayout2 (confirm and
	 * select-all) for every Type other than NORMAL.
	 */
	@ViewInject(R.id.bottomlayout)
	private LinearLayout bottomlayout;
	@ViewInject(R.id.bottomlayout2)
	private LinearLayout bottomlayout2;

	@ViewInject(R.id.can_refresh_header)
	private ClassicRefreshView refreshHeader;
	@ViewInject(R.id.can_refresh_footer)
	private ClassicRefreshView refreshFooter;

	@ViewInject(R.id.btn_check_all)
	private TextView btn_check_all;

	private GoodsManageAdapter adapter;
	/**
	 * Backing list handed to the adapter and changed in place, never replaced: common() and the
	 * search action clear it, getPayList appends to it, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<PosGoods> list;
	/**
	 * 1-based page number sent as pageNo; onLoadMore increments it before requesting, and a failed
	 * load-more request steps it back.
	 */
	private int page = 1;
	/**
	 * Page size sent as pageSize; a response holding exactly this many items enables load-more,
	 * e.g. 45 goods arrive as 20, 20 and 5, and load-more stays off after the third page.
	 */
	private int PAGE_COUNT = 20;
	private Dialog printPd;
	private NoDataView ndv;

	EditText et_printCount;
	private PopupWindow screenWindow;
	private CheckBox cb_all, cb_selling, cb_notShangjia, cb_notSync, cb_stockUrgent;
	/**
	 * True in normal mode, where a row tap opens the detail screen; the batch entries set it false
	 * so taps toggle checks, and cancel() or the add button set it back to true.
	 */
	private boolean flag;
	/**
	 * Sync filter sent with list requests only when non-empty; only the cancel-sync entry sets it
	 * to "1", and the other batch entries and cancel() clear it. The not-synced screen option
	 * overwrites the same request key with "2".
	 */
	private String aliSynchro;
	private PopupWindow popupWindow;

	/**
	 * Permission entries read once in onCreate; batch delete goes ahead only if one of them has
	 * resource code "scsp".
	 */
	private List<RootBean> dataResult;

	private int mPrinterIndex = 0;
	private ThreadPool threadPool;
	/**
	 * Index of the printer slot in DeviceConnFactoryManager's shared array; every build, open,
	 * send and close in this activity uses this slot, and nothing here changes it from 0.
	 */
	private int id = 0;
	// 打印机连接状态：1 已连接，0 未连接
	int conn_state;

	/**
	 * Registers the receiver for USB attach and detach and for the printer state actions while the
	 * activity is visible; onStop unregisters it, so each registration has a matching unregister.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// 添加USB相关动作
		IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED); // USB断开连接
		filter.addAction("action_query_printer_state"); // 查询打印机状态
		filter.addAction("action_connect_state"); // 连接状态
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED); // USB已连接
		registerReceiver(receiver, filter);
	}
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}
	
	/**
	 * Only the USB detach and connect-state actions are acted on; the other registered actions
	 * match no case and are ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case UsbManager.ACTION_USB_DEVICE_DETACHED: // USB断开连接
				// Detach is passed to mHandler, which closes the port of slot id on the main
				// thread.
				mHandler.obtainMessage(CONN_STATE_DISCONN).sendToTarget();
				break;
			case "action_connect_state": // 连接状态
				// Both extras default to -1 when absent, and -1 matches none of the state cases.
				int state = intent.getIntExtra("state", -1);
				int deviceId = intent.getIntExtra("id", -1);
				switch (state) {
				case 144:
					if (id == deviceId) {
					}
					break;
				case 288:
					// conn_state is what onActivityResult reads to decide whether to show the
					// connecting notice.
					conn_state = 0;
					break;
				case 576: //连接失败
					conn_state = 0;
					CommonUtils.showMyToast(GoodsManageActivity.this, "连接失败");
					ndv.hide();
					break;
				case 1152: //连接成功
					// Success and failure both hide the no-data view, undoing the ndv.reSet() made
					// when the Bluetooth connection was started.
					conn_state = 1;
					CommonUtils.showMyToast(GoodsManageActivity.this, "连接成功");
					ndv.hide();
					break;
				}
				break;
			}
		}
	};
	
	/**
	 * Order matters: views are injected before listeners are attached, both popups are built
	 * before anything can open them, and list and adapter exist before common() loads the first
	 * page with the permissions already read.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_manage);
		ViewUtils.inject(this);
		et_searchGoods.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Keyboard search resets to page 1 and empties the list before requesting with the
				// typed keyword, like common() but without refreshing the confirm label.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					String keyword = et_searchGoods.getText().toString();
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
					getPayList(keyword);
					return true;
				}
				return false;
			}
		});
		et_searchGoods.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is visible only while the search field has text.
				if(!TextUtils.isEmpty(s)){
					btn_clear.setVisibility(View.VISIBLE);
				}else{
					btn_clear.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// The no-data view starts hidden; it is shown when a first page comes back empty or a list
		// request fails.
		ndv = new NoDataView(findViewById(R.id.nodata));
		ndv.hide();
		prePiliangWindow();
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
		list = new ArrayList<PosGoods>();
		adapter = new GoodsManageAdapter(this, list, true);
		// Row checkbox clicks go to clickListener and the store link to check1688Detail; both cast
		// the clicked view's tag to the row's PosGoods.
		adapter.setClickChange(clickListener);
		adapter.setSyncToAlilistener(check1688Detail);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(onItemClick);
		cb_screen.setOnCheckedChangeListener(this);
		initWindow();
		flag = true;
		
		// Permissions are parsed from JSON stored under QUERY_USER_PERMISSION; a missing value, a
		// null parse result or an empty list leaves dataResult null, so delete is refused.
		String permission = (String) SPUtils.get(this, "QUERY_USER_PERMISSION", "");
		if (!TextUtils.isEmpty(permission)) {
			ResponseList<RootBean> fromJson = ResponseList.fromJson(permission, RootBean.class);
			if (fromJson != null && fromJson.getDataResult() != null && fromJson.getDataResult().size() > 0) {
				dataResult = fromJson.getDataResult();
			}
		}
		// 初始化数据
		common();
	}

	/**
	 * Builds the screening popup; its checkboxes and two buttons report to this activity's
	 * onCheckedChanged and onClick. cb_all is checked before its listener is attached, so no
	 * callback fires. The background drawable lets the focusable popup be dismissed by touching
	 * outside, which then runs onDismiss.
	 */
	private void initWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.popup_goods_ruku_screen, null);
		cb_all = (CheckBox) view.findViewById(R.id.cb_all);
		cb_selling = (CheckBox) view.findViewById(R.id.cb_selling);
		cb_notShangjia = (CheckBox) view.findViewById(R.id.cb_notShangjia);
		cb_notSync = (CheckBox) view.findViewById(R.id.cb_notSync);
		cb_stockUrgent = (CheckBox) view.findViewById(R.id.cb_stockUrgent);
		cb_all.setChecked(true);
		cb_all.setOnCheckedChangeListener(this);
		cb_selling.setOnCheckedChangeListener(this);
		cb_notShangjia.setOnCheckedChangeListener(this);
		cb_notSync.setOnCheckedChangeListener(this);
		cb_stockUrgent.setOnCheckedChangeListener(this);
		view.findViewById(R.id.btn_screenConfirm).setOnClickListener(this);
		view.findViewById(R.id.btn_screenReset).setOnClickListener(this);
		screenWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		screenWindow.setBackgroundDrawable(new BitmapDrawable());
		screenWindow.setOnDismissListener(this);
	}

	/**
	 * Writes the confirm label from the current batch Type plus the checked count in brackets,
	 * e.g. delete mode with 3 checked goods gives 确认删除(3). With nothing checked the brackets are
	 * left off, and NORMAL adds no action text.
	 */
	private void getPiliangSize() {
		int size = adapter.getChecklist().size();
		StringBuilder sb = new StringBuilder();
		switch (currentType) {
		case UP:
			sb.append("确认上架");
			break;
		case DOWN:
			sb.append("确认下架");
			break;
		case DEL:
			sb.append("确认删除");
			break;
		case SYNC:
			sb.append("确认同步");
			break;
		case CANCEL_SYNC:
			sb.append("确认取消同步");
			break;
		case PRINT:
			sb.append("确认打印");
			break;
		}
		if (size > 0) {
			sb.append("(");
			sb.append(size);
			sb.append(")");
		}
		btn_confirm.setText(sb);
	}
	
	/**
	 * Asks how many labels to print for one item, prefilled with its current count, which both
	 * callers reset to 1 first. Only the yes button with a valid integer checks the item and
	 * stores the count; the no button closes the dialog and leaves the item unchecked.
	 */
	private void showPrintCountDialog(PosGoods node) {
		printPd = new Dialog(this, R.style.mydialog);
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_print_count, null);
		et_printCount = (EditText) v.findViewById(R.id.et_printCount);
		String printCount = node.getPrintCount()+"";
		et_printCount.setText(printCount);
		et_printCount.setSelection(printCount.length());
		v.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String countText = et_printCount.getText().toString();
				// An empty or unreadable count leaves the dialog open and the item unchecked.
				if(!TextUtils.isEmpty(countText)){
					int count;
					try {
						// A non-numeric entry shows a toast and keeps the dialog open; a parsed
						// value is stored as typed and later becomes the copy count in sendLabel.
						count = Integer.parseInt(countText);
					} catch (NumberFormatException e) {
						CommonUtils.showToast(activity, "请输入正确的数值");
						return;
					}
					node.setPrintCount(count);
					node.setCheck(true);
					adapter.notifyDataSetChanged();
					printPd.dismiss();
					// Refreshes the confirm label so its count includes the item just checked.
					getPiliangSize();
				}
			}
		});
		v.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				printPd.dismiss();
			}
		});
		printPd.setContentView(v);
		printPd.show();
	}
	
	@Override
	@OnClick({ R.id.back, R.id.btn_piLiang, R.id.rl_stockCount, R.id.rl_nahuoPrice, R.id.btn_add,
			R.id.btn_confirm, R.id.tv_saoyisao, R.id.btn_clear, R.id.btn_generateCode, R.id.btn_printBarcode,
			R.id.btn_check_all })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_add:
			// btn_add doubles as the cancel button in batch modes, where setMode labels it 取消.
			flag = true;
			String addText = btn_add.getText().toString();
			if("取消".equals(addText)){
				cancel();
			}else{
				startActivity(new Intent(activity, FastRuKuActivity.class));
			}
			break;
		case R.id.btn_confirm:
			// Confirm depends on currentType: print first checks the printer connection, delete
			// needs the scsp permission and a confirmation dialog, and the other batch types post
			// straight to the server.
			if(currentType==Type.PRINT){
				//打印处理
				print();
			}else if (currentType == Type.DEL) {
				// tag1 becomes true if any permission entry has resource code "scsp".
				boolean tag1 = false;
				if (dataResult != null && dataResult.size() > 0) {
					for (int i = 0; i < dataResult.size(); i++) {
						if (TextUtils.equals("scsp", dataResult.get(i).getResCode()))
								tag1 = true;
					}
				}
				if (tag1) {
					showDeleteDialog();
				} else {
					CommonUtils.showMyToast(this, "暂无权限");
				}
			} else {
				setPiliang(currentType);
			}
			break;
		case R.id.btn_piLiang:
			grey_layout.setVisibility(View.VISIBLE);
			popupWindow.showAsDropDown(btn_piLiang);
			break;
		case R.id.tv_saoyisao:
			// Request code 0 sends the scanned barcode to getSaomaData through onActivityResult.
			Intent captureIntent = new Intent(activity, BarCodeCaptureActivity.class);
			startActivityForResult(captureIntent, 0);
			break;
		case R.id.btn_clear:
			et_searchGoods.setText("");
			break;
		case R.id.rl_stockCount:
			// Sort states: 1 none, 3 descending, 2 ascending; the first tap gives descending and
			// later taps alternate, e.g. 1 → 3 → 2 → 3. Choosing stock sort resets the price sort
			// to 1, since getPayList writes the price sort last and would otherwise overwrite it.
			nahuoPrice = 1;
			tv_nahuoPrice.setTextColor(Color.parseColor("#949494"));
			iv_nahuoPrice.setImageResource(-1);
			if (1 == stockCount) {
				stockCount = 3;
				tv_stockCount.setTextColor(Color.parseColor("#46A2E0"));
				iv_stockCount.setImageResource(R.drawable.down_sanjiao);
			} else if (2 == stockCount) {
				stockCount = 3;
				tv_stockCount.setTextColor(Color.parseColor("#46A2E0"));
				iv_stockCount.setImageResource(R.drawable.down_sanjiao);
			} else if (3 == stockCount) {
				stockCount = 2;
				tv_stockCount.setTextColor(Color.parseColor("#46A2E0"));
				iv_stockCount.setImageResource(R.drawable.up_sanjiao);
			}
			common();
			break;
		case R.id.rl_nahuoPrice:
			// Same cycle for price; choosing it resets the stock sort to 1 and clears its arrow.
			stockCount = 1;
			tv_stockCount.setTextColor(Color.parseColor("#949494"));
			iv_stockCount.setImageResource(-1);
			if (1 == nahuoPrice) {
				nahuoPrice = 3;
				tv_nahuoPrice.setTextColor(Color.parseColor("#46A2E0"));
				iv_nahuoPrice.setImageResource(R.drawable.down_sanjiao);
			} else if (2 == nahuoPrice) {
				nahuoPrice = 3;
				tv_nahuoPrice.setTextColor(Color.parseColor("#46A2E0"));
				iv_nahuoPrice.setImageResource(R.drawable.down_sanjiao);
			} else if (3 == nahuoPrice) {
				nahuoPrice = 2;
				tv_nahuoPrice.setTextColor(Color.parseColor("#46A2E0"));
				iv_nahuoPrice.setImageResource(R.drawable.up_sanjiao);
			}
			common();
			break;
		case R.id.btn_printBarcode:
			// Print mode keeps the current filter and list, unlike the other batch entries, which
			// reset the screen options and reload.
			setMode(Type.PRINT);
			popupWindow.dismiss();
			this.flag = false;
			break;
		case R.id.btn_generateCode:
			//生成无条码商品
			showGenerateCodeDialog();
			break;
		case R.id.btn_check_all:
			// The button's selected state is the toggle. Selecting all also sets each print count
			// to 1, so in print mode every item then prints one label without opening the count
			// dialog.
			if(btn_check_all.isSelected()){
				for(int i=0; i<list.size(); i++){
					PosGoods posGoods = list.get(i);
					posGoods.setCheck(false);
				}
				btn_check_all.setText("全选");
			}else{
				for(int i=0; i<list.size(); i++){
					PosGoods posGoods = list.get(i);
					posGoods.setCheck(true);
					posGoods.setPrintCount(1);
				}
				btn_check_all.setText("取消全选");
			}
			btn_check_all.setSelected(!btn_check_all.isSelected());
			adapter.notifyDataSetChanged();
			getPiliangSize();
			break;
		case R.id.btn_screenReset:
			// Reset restores the default options before reloading; confirm reloads with whatever
			// options are checked.
			setOriScreen();
			screenWindow.dismiss();
			common();
			break;
		case R.id.btn_screenConfirm:
			screenWindow.dismiss();
			common();
			break;
		case R.id.btn_piliangShangjia:
			// Batch publish preselects the not-published option so only candidates are listed; the
			// unpublish entry below does the same with the selling option.
			setMode(Type.UP);
			popupWindow.dismiss();
			setOriScreen();
			this.aliSynchro = "";
			this.cb_notShangjia.setChecked(true);
			this.common();
			this.flag = false;
			break;
		case R.id.btn_piliangXiajia:
			setMode(Type.DOWN);
			popupWindow.dismiss();
			setOriScreen();
			this.aliSynchro = "";
			this.cb_selling.setChecked(true);
			this.common();
			this.flag = false;
			break;
		case R.id.btn_piliangDelete:
			// Delete and sync reload with the default screen and no sync filter.
			setMode(Type.DEL);
			popupWindow.dismiss();
			this.flag = false;
			this.aliSynchro = "";
			setOriScreen();
			this.common();
			break;
		case R.id.btn_piliangTongbu:
			setMode(Type.SYNC);
			popupWindow.dismiss();
			setOriScreen();
			this.aliSynchro = "";
			this.common();
			this.flag = false;
			break;
		case R.id.btn_piliangQuxiaoTongbu:
			// Cancel sync is the only mode whose reload sends aliSynchro "1".
			setMode(Type.CANCEL_SYNC);
			popupWindow.dismiss();
			setOriScreen();
			this.aliSynchro = "1";
			this.common();
			this.flag = false;
			break;
		}
	}

	/**
	 * Checks the printer on a pool thread and reports through mHandler, so label sending and UI
	 * work happen on the main thread: connected with TSC commands gives CONN_STATE_TRUE, connected
	 * with another command set gives PRINTER_COMMAND_ERROR, and no manager or no connection gives
	 * CONN_PRINTER, which opens the device list.
	 */
	private void print() {
		threadPool = ThreadPool.getInstantiation();
        threadPool.addTask(new Runnable() {
            @Override
            public void run() {
                if (DeviceConnFactoryManager
                        .getDeviceConnFactoryManagers()[id] != null
                        && DeviceConnFactoryManager
                        .getDeviceConnFactoryManagers()[id]
                        .getConnState()) {//判断是否连接打印机
                    if(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand() == PrinterCommand.TSC){
                        //发打印数据
                        mHandler.obtainMessage(CONN_STATE_TRUE)
                                .sendToTarget();
                    }else{
                        mHandler.obtainMessage(PRINTER_COMMAND_ERROR)
                                .sendToTarget();
                    }

                } else {
                    mHandler.obtainMessage(CONN_PRINTER).sendToTarget();
                }
            }
        });
	}
	
    /**
     * Created without a Looper argument while the activity is built, so it is bound to the main
     * thread and every case runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                /*
                 * WIFI 连接参数
                 */
                case MESSAGE_UPDATE_PARAMETER:
                    // The bundle must carry Ip and Port; the manager is built into slot id and its
                    // port opened on the thread pool rather than the main thread.
                    String strIp = msg.getData().getString("Ip");
                    String strPort = msg.getData().getString("Port");
                    //初始化端口信息
                    new DeviceConnFactoryManager.Build()
                            .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.WIFI)
                            .setIp(strIp)
                            .setId(id)
                            .setPort(Integer.parseInt(strPort))
                            .build();
                    //打开端口
                    threadPool = ThreadPool.getInstantiation();
                    threadPool.addTask(new Runnable() {
                        @Override
                        public void run() {
                            DeviceConnFactoryManager
                                    .getDeviceConnFactoryManagers()[id]
                                    .openPort();
                        }
                    });
                    break;
                /*
                 * 打印标签
                 */
                case CONN_STATE_TRUE:
                    // Each checked item is sent as its own label job with its own copy count; when
                    // nothing is checked a toast is shown and nothing is sent.
                    List<PosGoods> checklist = adapter.getChecklist();
                    if(checklist.size()==0){
                    	CommonUtils.showToast(GoodsManageActivity.this, "请选择要打印的商品条码");
                    	return; 
                    }
                    for(int i=0; i<checklist.size(); i++){
                    	PosGoods item = checklist.get(i);
                    	sendLabel(item);
                    }
                    break;
                /*
                 * 连接打印机
                 */
                case CONN_PRINTER:
                    // Request code 1 returns the chosen Bluetooth address to onActivityResult,
                    // which reconnects slot id and opens the port.
                    startActivityForResult(new Intent(GoodsManageActivity.this, BluetoothDeviceList.class), 1);
                    break;
                case CONN_STATE_DISCONN:
                    closeport();
                    break;
                case PRINTER_COMMAND_ERROR:
                    CommonUtils.showMyToast(GoodsManageActivity.this, "请选择正确的打印机指令");
                    break;
                // Any other message builds a WIFI connection with a fixed address and port 9100
                // into slot id and opens it on threadPool.
                default:
                    //初始化端口信息
                    new DeviceConnFactoryManager.Build()
                            .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.WIFI)
                            .setIp("192.168.2.227")
                            .setId(id)
                            .setPort(9100)
                            .build();
                    //打开端口
                    threadPool.addTask(new Runnable() {
                        @Override
                        public void run() {
                            DeviceConnFactoryManager
                                    .getDeviceConnFactoryManagers()[id]
                                    .openPort();
                        }
                    });
                    break;
            }
        }

    };
    
    /**
     * 发送标签
     */
    private void sendLabel(PosGoods item) {
        // Builds one TSC label: a 50 by 30 size with gap 2, the name wrapped into 10-character
        // lines, the item number line and a CODE128 barcode, printed getPrintCount() times.
        LabelCommand tsc = new LabelCommand();
        tsc.addSize(50, 30); // 设置标签尺寸
        tsc.addGap(2); // 设置标签间隙
        tsc.addCls();// 清除打印缓冲区
        tsc.addReference(0, 0);// 设置原点坐标
        tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);// 设置打印方向
        
        String title = item.getName();//商品名称
		// Up to 10 characters go on one line at y 60; 11 to 20 are split after the 10th onto y 40
		// and 75; longer names use three lines at 15, 50 and 85, the third holding everything past
		// 20, e.g. a 25-character name prints 10, 10 and 5 characters.
		int length = title.length();
		if (length < 11) {
			tsc.addText(40, 60,
					LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
					LabelCommand.ROTATION.ROTATION_0,
					LabelCommand.FONTMUL.MUL_1,
					LabelCommand.FONTMUL.MUL_1, title);
		} else if (length > 10 && length < 21) {
			tsc.addText(40, 40,
					LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
					LabelCommand.ROTATION.ROTATION_0,
					LabelCommand.FONTMUL.MUL_1,
					LabelCommand.FONTMUL.MUL_1, title.substring(0, 10));
			tsc.addText(40, 75,
					LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
					LabelCommand.ROTATION.ROTATION_0,
					LabelCommand.FONTMUL.MUL_1,
					LabelCommand.FONTMUL.MUL_1, title.substring(10, length));
		} else if (length > 20) {
			tsc.addText(40, 15,
					LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
					LabelCommand.ROTATION.ROTATION_0,
					LabelCommand.FONTMUL.MUL_1,
					LabelCommand.FONTMUL.MUL_1, title.substring(0, 10));
			tsc.addText(40, 50,
					LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
					LabelCommand.ROTATION.ROTATION_0,
					LabelCommand.FONTMUL.MUL_1,
					LabelCommand.FONTMUL.MUL_1, title.substring(10, 20));
			tsc.addText(40, 85,
					LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
					LabelCommand.ROTATION.ROTATION_0,
					LabelCommand.FONTMUL.MUL_1,
					LabelCommand.FONTMUL.MUL_1,
					title.substring(20, length));
		}
		String barCode = item.getBarCode();//商品条码
		// Without a barcode only a toast is shown and nothing is sent, though the name text is
		// already in the command.
		if(TextUtils.isEmpty(barCode)){
			CommonUtils.showToast(this, "商品条码为空");
		}else{
			tsc.addText(40, 125,
					LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
					LabelCommand.ROTATION.ROTATION_0,
					LabelCommand.FONTMUL.MUL_1,
					LabelCommand.FONTMUL.MUL_1, "货号："
							+ item.getSn());
			// 条形码
			tsc.add1DBarcode(40, 160,
					LabelCommand.BARCODETYPE.CODE128, 40,
					LabelCommand.READABEL.EANBEL,
					LabelCommand.ROTATION.ROTATION_0, 2, 4, barCode);
			
			// The copy count comes from the item, filled in by the count dialog or by select-all.
			tsc.addPrint(item.getPrintCount());
			Vector<Byte> datas = tsc.getCommand();
            //发送数据
            if(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null) {
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(datas);
            }
		}
    }
    
	/**
	 * NORMAL is browsing; every other value is a batch mode that shows the batch bar and decides
	 * what confirm does in onClick and which endpoint setPiliang posts to.
	 */
	enum Type {
		NORMAL, UP, DOWN, DEL, SYNC, CANCEL_SYNC, PRINT
	}
	private Type currentType = Type.NORMAL;
	
	/**
	 * Sets currentType and makes the UI match it. Entering a batch mode resets the select-all
	 * button and rewrites the confirm label; leaving it does not clear checks, which cancel() does
	 * before calling here.
	 */
	private void setMode(Type type){
		currentType = type;
		if(currentType==Type.NORMAL){
			adapter.setShow(true);
			bottomlayout.setVisibility(View.VISIBLE);
			bottomlayout2.setVisibility(View.GONE);
			btn_add.setText("新增");
		}else{
			adapter.setShow(false);
			bottomlayout.setVisibility(View.GONE);
			bottomlayout2.setVisibility(View.VISIBLE);
			btn_add.setText("取消");
			btn_check_all.setText("全选");
			btn_check_all.setSelected(false);
			getPiliangSize();
		}
	}
	
	/**
	 * Asks for confirmation before setAllGenerateCode; the cancel button does nothing.
	 */
	private void showGenerateCodeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("对所有无条码商品生成条码？");
		builder.setPositiveButton("确认生成", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setAllGenerateCode();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	/**
	 * Posts a signed request carrying only version 1. Response codes follow the pattern used by
	 * every request here: "1" success, "-1" runs the secret login and repeats this call once it
	 * reports "success", "-4" logs out, anything else shows the server message.
	 */
	private void setAllGenerateCode() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.wholesale-app.example/sale/goods/addBarCode.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					ResponseData<String> fromJson = ResponseData.fromJson(arg0.result, String.class);
					String respCode = fromJson.getRespCode();
					if ("1".equals(respCode)) {
						CommonUtils.showMyToast(activity, "生成条码成功");
					} else if ("-1".equals(respCode)) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

							@Override
							public void secretSuccess(String string) {
								if ("success".equals(string)) {
									setAllGenerateCode();
								}
							}
						});
					} else if ("-4".equals(respCode)) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showMyToast(activity, fromJson.getRespMsg());
					}
				} catch (Exception e) {
					CommonUtils.showMyToast(activity, "数据解析失败");
				}
			}
		});
	}
	
	/**
	 * Restores the default screen with only the all option checked. The status options are cleared
	 * here explicitly, and urgent stock is cleared too because the cb_all handler leaves it alone.
	 */
	private void setOriScreen() {
		cb_all.setChecked(true);
		cb_selling.setChecked(false);
		cb_notShangjia.setChecked(false);
		cb_notSync.setChecked(false);
		cb_stockUrgent.setChecked(false);
	}

	/**
	 * Posts the checked goods' ids joined by commas as productIds to the endpoint for type, e.g.
	 * ids 12, 15 and 20 give "12,15,20". Nothing is sent when nothing is checked, and PRINT or
	 * NORMAL return without a request. On "-1" the retry calls setPiliang again with the same type
	 * and rereads the checked goods at that moment.
	 */
	private void setPiliang(final Type type) {
		// 批量处理
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		String url = "", successMsg = "";
		final List<PosGoods> checklist = adapter.getChecklist();
		if(checklist.size()==0){
			CommonUtils.showMyToast(activity, "请选择");
			return;
		}
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<checklist.size(); i++) {
			PosGoods p = checklist.get(i);
			if (i==0) {
				sb.append(p.getId());
			} else {
				sb.append("," + p.getId());
			}
		}
		map.put("productIds", sb.toString());
		RequestParams params = CommonUtils.getSignRequest(map);
		switch (type) {
		case UP:
			url = "https://www.wholesale-app.example/sale/goods/aliProductRepublish.sjspx";
			successMsg = "批量上架成功";
			break;
		case DOWN:
			url = "https://www.wholesale-app.example/sale/goods/aliProductExpire.sjspx";
			successMsg = "批量下架成功";
			break;
		case DEL:
			url = "https://www.wholesale-app.example/sale/goods/batchDeleteProduct.sjspx";
			successMsg = "批量删除成功";
			break;
		case SYNC:
			url = "https://www.wholesale-app.example/sale/goods/batchSyncProduct.sjspx";
			successMsg = "批量同步成功";
			break;
		case CANCEL_SYNC:
			url = "https://www.wholesale-app.example/sale/goods/batchCancelSyncProduct.sjspx";
			successMsg = "批量取消同步成功";
			break;

		default:
			return;
		}
		
		// Copied into a final local so the callback can use it.
		final String s1 = successMsg;
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					ResponseData<String> fromJson = ResponseData.fromJson(arg0.result, String.class);
					String respCode = fromJson.getRespCode();
					if ("1".equals(respCode)) {
						// On success the screen returns to normal mode (row taps open the goods again)
						// and reloads from page 1, so the updated goods are re-queried.
						cancel();
						CommonUtils.showMyToast(activity, s1);
						common();
					} else if ("-1".equals(respCode)) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

							@Override
							public void secretSuccess(String string) {
								if ("success".equals(string)) {
									setPiliang(type);
								}
							}
						});
					} else if ("-4".equals(respCode)) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showMyToast(activity, fromJson.getRespMsg());
					}
				} catch (Exception e) {
					CommonUtils.showMyToast(activity, "数据解析失败");
				}
			}
		});
	}

	/**
	 * Builds the batch popup; its five entries dispatch to onClick, and dismissing it goes through
	 * onDismiss, which hides the grey overlay.
	 */
	private void prePiliangWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.popup_piliang, null);
		view.findViewById(R.id.btn_piliangShangjia).setOnClickListener(this);
		view.findViewById(R.id.btn_piliangXiajia).setOnClickListener(this);
		view.findViewById(R.id.btn_piliangDelete).setOnClickListener(this);
		view.findViewById(R.id.btn_piliangTongbu).setOnClickListener(this);
		view.findViewById(R.id.btn_piliangQuxiaoTongbu).setOnClickListener(this);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String barCode = bundle.getString("result");
				if (!TextUtils.isEmpty(barCode)) {
					CommonUtils.showMyToast(activity, barCode);
					getSaomaData(barCode);
				} else {
					CommonUtils.showMyToast(activity, "扫描错误");
				}
			}
			break;
		case 1:
            if (data != null) {
                // The current port is closed before a new manager is built into the same slot.
                closeport();
                // 连接蓝牙
                String macAddress = data.getStringExtra("address");
                // While not connected, show connecting feedback; the receiver hides ndv again when
                // the connect-state broadcast reports success or failure.
                if (conn_state == 0) {
                    CommonUtils.showMyToast(this, "连接中");
                    ndv.reSet();
                }
                new DeviceConnFactoryManager.Build().setId(id)
                        .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
                        .setMacAddress(macAddress).build();
                threadPool = ThreadPool.getInstantiation();
                threadPool.addTask(new Runnable() {
                    @Override
                    public void run() {
                        DeviceConnFactoryManager
                                .getDeviceConnFactoryManagers()[id]
                                .openPort();
                    }
                });
            }
            break;
		}
	}
	
    /**
     * 打印关闭端口
     */
    private void closeport() {
        if (DeviceConnFactoryManager
                .getDeviceConnFactoryManagers()[id] != null
                && DeviceConnFactoryManager
                .getDeviceConnFactoryManagers()[id].mPort != null) {
            DeviceConnFactoryManager
                    .getDeviceConnFactoryManagers()[id].reader = null;
            DeviceConnFactoryManager
                    .getDeviceConnFactoryManagers()[id].mPort
                    .closePort();
            DeviceConnFactoryManager
                    .getDeviceConnFactoryManagers()[id].mPort = null;
        }
    }

	/**
	 * Looks up one product by scanned barcode and opens its detail screen, passing it the same way
	 * a row tap does; a success with no product shows the server message. "-1" retries with the
	 * same barcode after the secret login.
	 */
	private void getSaomaData(final String barCode) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("barCode", barCode);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.wholesale-app.example/sale/goods/queryProductByBarCode.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					ResponseData<PosGoods> responseList = ResponseData.fromJson(arg0.result, PosGoods.class);
					String respCode = responseList.getRespCode();
					if ("1".equals(respCode)) {
						PosGoods node = responseList.getDataResult();
						if (node != null) {
							Intent intent = new Intent(activity, GoodsManageDetailActivity.class);
							intent.putExtra("", node);
							startActivity(intent);
						} else
							CommonUtils.showMyToast(activity, responseList.getRespMsg());
					} else if ("-1".equals(respCode)) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

							@Override
							public void secretSuccess(String string) {
								if ("success".equals(string)) {
									getSaomaData(barCode);
								}
							}
						});
					} else if ("-4".equals(respCode)) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showMyToast(activity, responseList.getRespMsg());
					}
				} catch (Exception e) {
					CommonUtils.showMyToast(activity, "数据解析失败");
				}
			}
		});
	}

	@Override
	public void onLoadMore() {
		page++;
		getPayList(et_searchGoods.getText().toString());
	}

	@Override
	public void onRefresh() {
		common();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Leaves batch mode: clears the sync filter and every check, makes row taps open details again
	 * and switches to NORMAL. Nothing is reloaded here, so a screen option set by a batch entry
	 * stays until the next load.
	 */
	private void cancel(){
		aliSynchro = "";
		flag = true;
		for(int i=0; i<list.size(); i++)
			list.get(i).setCheck(false);
		setMode(Type.NORMAL);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		switch (arg0.getId()) {
		case R.id.cb_all:
			if (arg1) {
				cb_selling.setChecked(false);
				cb_notShangjia.setChecked(false);
				cb_notSync.setChecked(false);
			}
			break;
		case R.id.cb_screen:
			if(arg1){
				// Opening the screening popup leaves batch mode first.
				cancel();
				screenWindow.showAsDropDown(layout);
			}else{
				if(screenWindow.isShowing())
					screenWindow.dismiss();
			}
			break;
		case R.id.cb_selling:
			if (arg1) {
				cb_all.setChecked(false);
				cb_notShangjia.setChecked(false);
				cb_notSync.setChecked(false);
			}
			break;
		case R.id.cb_notShangjia:
			if (arg1) {
				cb_all.setChecked(false);
				cb_selling.setChecked(false);
				cb_notSync.setChecked(false);
			}
			break;
		case R.id.cb_notSync:
			if (arg1) {
				cb_all.setChecked(false);
				cb_selling.setChecked(false);
				cb_notShangjia.setChecked(false);
			}
			break;
		}
	}

	@Override
	public void onDismiss() {
		if (!screenWindow.isShowing() && cb_screen.isChecked()) {
			cb_screen.setChecked(false);
		}
		if (!popupWindow.isShowing()) {
			grey_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sort states for price and stock: 1 none, 2 ascending, 3 descending; at most one is above 1,
	 * because choosing one resets the other.
	 */
	private int nahuoPrice = 1;
	private int stockCount = 1;
	// 列表请求序号，只处理最近一次请求的结果
	private int listRequestSeq = 0;

	/**
	 * Starts a fresh load: page 1, an empty list and a refreshed confirm label, then getPayList.
	 */
	private void common() {
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		getPiliangSize();
		// The typed keyword is kept, as load-more keeps it.
		getPayList(et_searchGoods.getText().toString());
	}
	
	/**
	 * Builds the query from page, keyword, sync filter, screen options and sort, then posts it.
	 * Later puts replace earlier ones for the same key: the not-synced option replaces aliSynchro
	 * with "2", and a price sort would replace a stock sort. Urgent stock sends productType "4",
	 * otherwise "1".
	 */
	private void getPayList(final String key) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("pageNo", page + "");
		map.put("pageSize", PAGE_COUNT + "");
		if (!TextUtils.isEmpty(key))
			map.put("keyword", key);

		if (!TextUtils.isEmpty(aliSynchro)) {
			map.put("aliSynchro", aliSynchro);
		}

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

		if (2 == stockCount) {
			map.put("sortCondition", "STORE");
			map.put("sortWay", "ASC");
		} else if (3 == stockCount) {
			map.put("sortCondition", "STORE");
			map.put("sortWay", "DESC");
		}
		// 拿货价
		if (2 == nahuoPrice) {
			map.put("sortCondition", "PRICE");
			map.put("sortWay", "ASC");
		} else if (3 == nahuoPrice) {
			map.put("sortCondition", "PRICE");
			map.put("sortWay", "DESC");
		}

		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.wholesale-app.example/sale/goods/queryProductList.sjspx";
		// Each request takes a new number, and callbacks of older requests return at once, so a
		// slow earlier response cannot append to a list that common() has since cleared.
		final int seq = ++listRequestSeq;
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (seq != listRequestSeq) {
					return;
				}
				CommonUtils.showToast(activity, checkNetword);
				refresh.loadMoreComplete();
				refresh.refreshComplete();
				// A failed first page shows the no-data view.
				if (page == 1) {
					ndv.showNoData();
				} else {
					// 加载失败时退回页码，下次加载更多重新请求同一页
					page--;
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (seq != listRequestSeq) {
					return;
				}
				try {
					refresh.loadMoreComplete();
					refresh.refreshComplete();
					// Load-more is turned off on every response and turned back on only for a full
					// page.
					refresh.setLoadMoreEnabled(false);
					ResponseList<PosGoods> responseList = ResponseList.fromJson(arg0.result, PosGoods.class);
					String respCode = responseList.getRespCode();
					if ("1".equals(respCode)) {

						final List<PosGoods> temp = responseList.getDataResult();
						// Results are appended, so page 2 follows page 1 in the same list.
						list.addAll(temp);
						if (list.size() > 0) {
							adapter.notifyDataSetChanged();
							getPiliangSize();
							ndv.hide();
							if (temp.size() == PAGE_COUNT) {
								refresh.setLoadMoreEnabled(true);
							}
						} else if (list.size() == 0 && page == 1) {
							ndv.showNoData();
						}
					} else if ("-1".equals(respCode)) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

							@Override
							public void secretSuccess(String string) {
								if ("success".equals(string)) {
									// The retry reuses the same key and the current page.
									getPayList(key);
								}
							}
						});
					} else if ("-4".equals(respCode)) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showToast(activity, responseList.getRespMsg());
						ndv.showNoData();
					}
				} catch (Exception e) {
					// A parse error or any other exception while handling the response shows the
					// no-data view.
					ndv.showNoData();
				}
			}
		});
	}

	/**
	 * Confirms the batch delete with a warning that the linked store's goods are deleted too; yes
	 * runs setPiliang with the current type.
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("1688店铺的商品将同时被删除，是否确认删除？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				setPiliang(currentType);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (flag) {
				PosGoods node = list.get(arg2);
				Intent intent = new Intent(activity, GoodsManageDetailActivity.class);
				intent.putExtra("", node);
				startActivity(intent);
			} else {
				PosGoods node = list.get(arg2);
				if (currentType==Type.PRINT) {
					if(!node.isCheck()){
						node.setCheck(false);
						node.setPrintCount(1);
						showPrintCountDialog(node);
					}else{
						node.setCheck(false);
					}
					adapter.notifyDataSetChanged();
				}else{
					node.setCheck(!node.isCheck());
				}
				adapter.notifyDataSetChanged();
				getPiliangSize();
			}
		}
	};
	
	/**
	 * Same toggle rules as a row tap, for the checkbox inside a row; the item comes from the
	 * view's tag, and only currentType is consulted, not flag.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		private PosGoods node;

		@Override
		public void onClick(View arg0) {
			node = (PosGoods) arg0.getTag();
			if (currentType==Type.PRINT) {
				if(!node.isCheck()){
					node.setCheck(false);
					node.setPrintCount(1);
					showPrintCountDialog(node);
				}else{
					node.setCheck(false);
				}
				adapter.notifyDataSetChanged();
			}else{
				node.setCheck(!node.isCheck());
			}
			getPiliangSize();
		}
	};

	/**
	 * Opens the item's offer link, converted by NetConstant.getJump1688Link, in an external viewer
	 * in a new task; if starting that throws, the store authorisation screen opens with the raw
	 * url instead. Items with no link do nothing.
	 */
	private View.OnClickListener check1688Detail = new View.OnClickListener() {
		private PosGoods node;

		@Override
		public void onClick(View arg0) {
			node = (PosGoods) arg0.getTag();
			String url = node.getOfferUrl();
			if (!TextUtils.isEmpty(url)) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(NetConstant.getJump1688Link(url)));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					// 无法打开时，跳转授权页面
					Intent intent = new Intent(activity, AuthEstoreActivity.class);
					intent.putExtra("isGoodsDetail", true);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
