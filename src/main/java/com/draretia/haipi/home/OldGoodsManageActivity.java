/*
 * Lists the store's goods page by page from the server. The user can search, filter, sort, scan a
 * barcode to open one item, and run batch actions on checked rows: put on sale, take off sale,
 * delete, sync, cancel sync or print barcode labels. Filter, sort, refresh, resume and successful
 * batch actions all end in common(), which resets to page 1, clears the shared list and calls
 * getPayList; getPayList builds its request from the filter checkboxes, the two sort fields,
 * aliSynchro and the keyword. currentType picks the batch action, and flag decides whether a row
 * tap opens the detail screen or toggles the row's check. Labels are printed through a GpService
 * bound in onCreate, and the printer's status answer comes back as a broadcast to
 * mBroadcastReceiver.
 */
package com.draretia.haipi.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;
import com.gprinter.command.GpUtils;
import com.gprinter.command.LabelCommand;
import com.gprinter.sample.PrinterConnectDialog;
import com.gprinter.service.GpPrintService;
import com.draretia.haipi.R;
import com.draretia.haipi.adapter.GoodsManageAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.NetConstant;
import com.draretia.haipi.entity.PosGoods;
import com.draretia.haipi.entity.ResponseData;
import com.draretia.haipi.entity.ResponseList;
import com.draretia.haipi.entity.RootBean;
import com.draretia.haipi.mine.AuthEstoreActivity;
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
import com.zxing.activity.BarCodeCaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 商品管理
 */
public class OldGoodsManageActivity extends BaseActivity implements CanRefreshLayout.OnLoadMoreListener, CanRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener,View.OnClickListener,PopupWindow.OnDismissListener {

    /**
     * Request code attached to the status query in print(); the receiver ignores status broadcasts
     * that carry any other code.
     */
    private static final int MAIN_QUERY_PRINTER_STATUS = 0xfe;

    /**
     * Extra key under which print() passes the three-slot connection array to
     * PrinterConnectDialog.
     */
    public static final String CONNECT_STATUS = "connect.status";
    @ViewInject(R.id.can_content_view)
    private ListView listview;

    @ViewInject(R.id.refresh)
    private CanRefreshLayout refresh;

    @ViewInject(R.id.can_refresh_footer)
    private ClassicRefreshView refreshFooter;

    @ViewInject(R.id.can_refresh_header)
    private ClassicRefreshView refreshHeader;

    /**
     * Page number sent as pageNo. common() and the search action reset it to 1, onLoadMore raises
     * it, and a failed later page steps it back.
     */
    private int page = 1;
    /**
     * Page size sent as pageSize. A reply with exactly this many rows is taken to mean more may
     * follow, so load-more is enabled only in that case.
     */
    private int PAGE_COUNT = 20;

    @ViewInject(R.id.et_searchGoods)
    private EditText et_searchGoods;

    private NoDataView ndv;


    @ViewInject(R.id.bottomlayout)
    private LinearLayout bottomlayout;

    @ViewInject(R.id.bottomlayout2)
    private LinearLayout bottomlayout2;
    private GoodsManageAdapter adapter;
    private List<PosGoods> list;

    @ViewInject(R.id.btn_add)
    private TextView btn_add;

    @ViewInject(R.id.btn_piLiang)
    private TextView btn_piLiang;

    @ViewInject(R.id.btn_confirm)
    private TextView btn_confirm;

    @ViewInject(R.id.btn_check_all)
    private TextView btn_check_all;
    @ViewInject(R.id.btn_printBarcode)
    private TextView btn_printBarcode;

    @ViewInject(R.id.btn_generateCode)
    private TextView btn_generateCode;

    @ViewInject(R.id.grey_layout)
    private View grey_layout;

    @ViewInject(R.id.btn_clear)
    private TextView btn_clear;



    /**
     * Batch-action menu built in prePiliangWindow; while it shows, grey_layout dims the screen
     * behind it.
     */
    private PopupWindow popupWindow;

    private CheckBox cb_all;
    private CheckBox cb_selling;
    private CheckBox cb_notShangjia;
    private CheckBox cb_notSync;
    @ViewInject(R.id.cb_screen)
    private CheckBox cb_screen;

    @ViewInject(R.id.iv_nahuoPrice)
    private ImageView iv_nahuoPrice;
    @ViewInject(R.id.tv_nahuoPrice)
    private TextView tv_nahuoPrice;

    @ViewInject(R.id.iv_stockCount)
    private ImageView iv_stockCount;
    @ViewInject(R.id.tv_stockCount)
    private TextView tv_stockCount;


    @ViewInject(R.id.threeLayout)
    private LinearLayout layout;

    /**
     * Filter popup built in initWindow; onCheckedChanged and onDismiss keep its visibility in step
     * with cb_screen.
     */
    private PopupWindow screenWindow;
    private CheckBox cb_stockUrgent;
    /**
     * True while a row tap opens the detail screen. The batch-mode entries set it false so taps
     * toggle checks instead; cancel() and the add button set it back.
     */
    private boolean flag;


    private PrinterServiceConnection conn = null;
    /**
     * Printer service proxy. It is null until onServiceConnected and again after a disconnect, and
     * print() checks for that before any call.
     */
    private GpService mGpService = null;
    /**
     * Sync filter sent with each list request when it is non-empty. Cancel-sync mode sets it to
     * "1"; the other batch entries and cancel() clear it.
     */
    private String aliSynchro;


    /**
     * Printer slot used both for sending labels and for status queries; it stays 0 in this class.
     */
    private int mPrinterIndex = 0;
    /**
     * Count dialog and its input field, rebuilt on each showPrintCountDialog call and read by that
     * dialog's confirm button.
     */
    private Dialog printPd;
    EditText et_printCount;
    /**
     * Permission entries cached in SharedPreferences. When none are stored this stays null, and
     * batch delete is then refused.
     */
    private List<RootBean> dataResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_manage);
        ViewUtils.inject(this);

        // Binding with BIND_AUTO_CREATE starts the print service if needed. onDestroy releases
        // both this binding and the receiver, so the two must stay paired with that method.
        conn = new PrinterServiceConnection();
        Intent intent = new Intent(this, GpPrintService.class);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
        registerReceiver(mBroadcastReceiver, new IntentFilter("device.real.status"));

        // Only the IME search action starts a new search: it resets to page 1, clears the rows and
        // fetches with the typed keyword. Returning false for other actions leaves them to default
        // handling.
        et_searchGoods.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = true;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 修改回车键功能
                    String keyword = et_searchGoods.getText().toString();
                    page = 1;
                    list.clear();
                    adapter.notifyDataSetChanged();
                    getPayList(keyword);
                } else {
                    flag = false;
                }
                return flag;
            }
        });

        et_searchGoods.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear button is visible only while the search box holds text.
                if(!TextUtils.isEmpty(s)){
                    btn_clear.setVisibility(View.VISIBLE);
                }else{
                    btn_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        ndv = new NoDataView(findViewById(R.id.nodata));
        ndv.hide();
        // Both popups must be built here. onClick shows popupWindow, getPayList reads the filter
        // checkboxes that initWindow creates, and onResume calls getPayList right after onCreate.
        prePiliangWindow();
        refresh.setRefreshEnabled(true);
        // Load-more starts disabled; getPayList turns it on only after a full page arrives.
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
        // Both listeners handed to the adapter read the row's PosGoods from the clicked view's
        // tag.
        adapter.setClickChange(clickListener);
        adapter.setSyncToAlilistener(check1688Detail);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(onItemClick);

        cb_screen.setOnCheckedChangeListener(this);
        initWindow();
        // The screen starts in normal mode, where a row tap opens the goods detail.
        flag = true;

        // Loads the cached permissions. An empty entry, a null parse result or an empty list all
        // leave dataResult null.
        String permission = (String) SPUtils.get(this, "QUERY_USER_PERMISSION", "");
        if(!TextUtils.isEmpty(permission)){
            ResponseList<RootBean> data = ResponseList.fromJson(permission, RootBean.class);
            if(data!=null){
                if(data.getDataResult()!=null&&data.getDataResult().size()>0){
                    dataResult = data.getDataResult();
                }
            }
        }
    }

    /**
     * Inflates the filter popup. The four status boxes act as one choice, because onCheckedChanged
     * unchecks the others when one is checked; cb_stockUrgent is independent and cb_all starts
     * checked. Confirm and reset come back through onClick, and dismissal goes to onDismiss, which
     * unchecks cb_screen.
     */
    private void initWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_goods_ruku_screen,
                null);
        cb_all = (CheckBox) view.findViewById(R.id.cb_all);
        cb_selling= (CheckBox) view.findViewById(R.id.cb_selling);
        cb_notShangjia = (CheckBox) view.findViewById(R.id.cb_notShangjia);
        cb_notSync= (CheckBox) view.findViewById(R.id.cb_notSync);
        cb_stockUrgent= (CheckBox) view.findViewById(R.id.cb_stockUrgent);

        cb_all.setChecked(true);

        cb_all.setOnCheckedChangeListener(this);
        cb_selling.setOnCheckedChangeListener(this);
        cb_notShangjia.setOnCheckedChangeListener(this);
        cb_notSync.setOnCheckedChangeListener(this);
        cb_stockUrgent.setOnCheckedChangeListener(this);
        view.findViewById(R.id.btn_screenConfirm).setOnClickListener(this);
        view.findViewById(R.id.btn_screenReset).setOnClickListener(this);

        screenWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        screenWindow.setBackgroundDrawable(new BitmapDrawable());

        screenWindow.setOnDismissListener(this);
    }

    /**
     * Builds the confirm button label from the batch type plus the checked-row count in brackets.
     * For example, DEL with three rows checked reads 确认删除(3). With none checked the bracket is
     * left off, and NORMAL adds no prefix. It is called after every change to the checked rows or
     * the mode.
     */
    private void getPiliangSize(){
        int size = adapter.getChecklist().size();

        StringBuilder sb=new StringBuilder();
        switch (currentType){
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
        if(size>0){
            sb.append("(");
            sb.append(size);
            sb.append(")");
        }
        btn_confirm.setText(sb);
    }

    /**
     * Asks how many copies of one row's label to print, pre-filled with the row's current count,
     * which callers reset to 1 first. The row is checked only when a count is confirmed, so
     * cancelling leaves it unchecked.
     */
    private void showPrintCountDialog(PosGoods node) {
        printPd = new Dialog(this, R.style.mydialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_print_count, null);

        et_printCount = (EditText)v.findViewById(R.id.et_printCount);
        String printCount = node.getPrintCount()+"";
        et_printCount.setText(printCount);
        // Places the cursor after the pre-filled digits.
        et_printCount.setSelection(printCount.length());

        v.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or unreadable input is ignored and the dialog stays open. A confirmed
                // count both sets the copies and checks the row.
                String countText = et_printCount.getText().toString();
                if (!TextUtils.isEmpty(countText)) {
                    int count;
                    try {
                        count = Integer.parseInt(countText);
                    } catch (NumberFormatException e) {
                        CommonUtils.showToast(OldGoodsManageActivity.this, "请输入正确的数值");
                        return;
                    }
                    node.setPrintCount(count);
                    node.setCheck(true);
                    adapter.notifyDataSetChanged();
                    printPd.dismiss();
                    getPiliangSize();
                }
            }
        });
        v.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printPd.dismiss();
            }
        });
        printPd.setContentView(v);

        printPd.show();
    }

    /**
     * Single handler for the annotated views and, through setOnClickListener, for the buttons in
     * both popups, which is why it also handles the popup ids.
     */
    @OnClick({R.id.back, R.id.btn_confirm, R.id.btn_check_all, R.id.btn_add, R.id.btn_piLiang, R.id.tv_saoyisao, R.id.btn_clear, R.id.rl_stockCount, R.id.rl_nahuoPrice,R.id.btn_printBarcode, R.id.btn_generateCode})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // setMode sets this button to 取消 in batch mode, where a tap leaves batch mode;
            // otherwise the tap opens FastRuKuActivity.
            case R.id.btn_add:
                flag = true;
                String addText = btn_add.getText().toString();
                if ("取消".equals(addText)) {
                    cancel();
                } else {
                    Intent intent = new Intent(activity, FastRuKuActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.btn_confirm:
                // Printing and deleting need extra steps before anything is sent; the other batch
                // types go straight to setPiliang with the checked rows.
                if(currentType== Type.PRINT){
                    print();
                }else if(currentType== Type.DEL){
                    // 有删除权限时先弹出确认提示
                    boolean tag=false;
                    // Delete is allowed only when one of the cached permission entries has the
                    // resource code scsp.
                    if(dataResult!=null&&dataResult.size()>0){
                        for (int i=0;i<dataResult.size();i++){
                             if(TextUtils.equals("scsp", dataResult.get(i).getResCode())){
                                tag=true;
                             }
                        }
                    }
                    if(tag){
                        showDeleteDialog();
                    }else{
                        CommonUtils.showMyToast(this,"暂无权限");
                    }

                }else{
                    setPiliang(currentType);
                }
                break;

            case R.id.btn_piLiang:
                // Dims the page while the batch menu is open; onDismiss hides the overlay again.
                grey_layout.setVisibility(View.VISIBLE);
                popupWindow.showAsDropDown(btn_piLiang);
                break;
            case R.id.tv_saoyisao:
                Intent saoma = new Intent(activity, BarCodeCaptureActivity.class);
                // onActivityResult matches request code 0 to pick up the scan result.
                startActivityForResult(saoma, 0);
                break;

            case R.id.btn_clear:
                et_searchGoods.setText("");
                break;
            // Sorting by stock and sorting by price exclude each other: choosing one resets the
            // other to 1, meaning unsorted, grey text and no arrow. 2 means ascending and 3
            // descending. A tap from 1 or 2 goes to 3, and a tap from 3 goes to 2, so the first
            // tap sorts descending and later taps alternate: 1 → 3 → 2 → 3. getPayList turns the
            // value into sortCondition STORE with sortWay ASC or DESC.
            case R.id.rl_stockCount:
                nahuoPrice = 1;
                tv_nahuoPrice.setTextColor(Color.parseColor("#949494"));
                iv_nahuoPrice.setImageResource(-1);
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
                common();
                break;
            case R.id.rl_nahuoPrice:
                // Same cycle as the stock sort; getPayList turns it into sortCondition PRICE.
                stockCount = 1;
                tv_stockCount.setTextColor(Color.parseColor("#949494"));
                iv_stockCount.setImageResource(-1);
                if (nahuoPrice == 1) {
                    nahuoPrice = 3;
                    tv_nahuoPrice.setTextColor(Color.parseColor("#46A2E0"));
                    iv_nahuoPrice.setImageResource(R.drawable.down_sanjiao);
                } else if (nahuoPrice == 2) {
                    nahuoPrice = 3;
                    tv_nahuoPrice.setTextColor(Color.parseColor("#46A2E0"));
                    iv_nahuoPrice.setImageResource(R.drawable.down_sanjiao);
                } else if (nahuoPrice == 3) {
                    nahuoPrice = 2;
                    tv_nahuoPrice.setTextColor(Color.parseColor("#46A2E0"));
                    iv_nahuoPrice.setImageResource(R.drawable.up_sanjiao);
                }
                common();
                break;
            // Entering print mode keeps the current filters and rows. The other batch entries
            // reset the filter and reload.
            case R.id.btn_printBarcode:
                setMode(Type.PRINT);
                popupWindow.dismiss();
                flag=false;
                break;
            case R.id.btn_generateCode:
                showGenerateCodeDialog();
                break;
            case R.id.btn_check_all:
                // The selected state marks that all rows are checked. Checking all also sets every
                // print count to 1, so in print mode each label prints once; it covers only the
                // rows loaded into list.
                if (btn_check_all.isSelected()) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setCheck(false);
                    }
                    btn_check_all.setText("全选");
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setCheck(true);
                        list.get(i).setPrintCount(1);
                    }
                    btn_check_all.setText("取消全选");
                }
                btn_check_all.setSelected(!btn_check_all.isSelected());
                adapter.notifyDataSetChanged();
                getPiliangSize();
                break;

            // Reset restores the default filter first. Both buttons then close the popup and
            // reload page 1 with the chosen filter.
            case R.id.btn_screenReset:
                setOriScreen();
                screenWindow.dismiss();
                common();
                break;
            case R.id.btn_screenConfirm:
                screenWindow.dismiss();
                common();
                break;

            // Each batch entry switches mode, closes the menu, restores the default filter and
            // reloads. Put-on-sale then checks the not-on-sale box, and onCheckedChanged unchecks
            // cb_all, so the list is requested with aliProductStatus=expired. Take-off-sale does
            // the same with published.
            case R.id.btn_piliangShangjia:
                setMode(Type.UP);
                popupWindow.dismiss();
                setOriScreen();
                aliSynchro="";
                cb_notShangjia.setChecked(true);
                common();
                flag=false;
                break;
            case R.id.btn_piliangXiajia:
                setMode(Type.DOWN);
                popupWindow.dismiss();
                setOriScreen();
                aliSynchro="";
                cb_selling.setChecked(true);
                common();
                flag=false;
                break;
            case R.id.btn_piliangDelete:
                setMode(Type.DEL);
                popupWindow.dismiss();
                flag=false;
                aliSynchro="";
                setOriScreen();
                common();
                break;
            case R.id.btn_piliangTongbu:
                setMode(Type.SYNC);
                popupWindow.dismiss();
                setOriScreen();
                aliSynchro="";
                common();
                flag=false;
                break;
            // Cancel-sync lists with aliSynchro=1. The value stays in every request until cancel()
            // or another batch entry clears it.
            case R.id.btn_piliangQuxiaoTongbu:
                setMode(Type.CANCEL_SYNC);
                popupWindow.dismiss();
                setOriScreen();
                aliSynchro="1";
                common();
                flag=false;
                break;
        }
    }

    /**
     * Has three outcomes. With no service bound it shows a toast. If the printer at mPrinterIndex
     * is not at connect status 3 (the value getConnectState counts as connected) or not at command
     * type 1, it opens PrinterConnectDialog. Otherwise it sends each checked row as a label and
     * then queries the status.
     */
    private void print() {
        try {
            if (mGpService == null) {
                CommonUtils.showToast(this, "打印服务未启动，请检查后重试");
            }else if(mGpService.getPrinterConnectStatus(mPrinterIndex) != 3||
                    mGpService.getPrinterCommandType(mPrinterIndex)!= 1) {
                // On API 23 and above, a missing storage write permission is requested and the
                // method returns without opening the dialog; the next press tries again.
                if (Build.VERSION.SDK_INT >= 23) {
                    // 校验是否有写SD卡权限
                    int REQUEST_CODE_CONTACT = 101;
                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    //验证是否许可权限
                    for (String str : permissions) {
                        if (this.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                            //申请权限
                            this.requestPermissions(permissions, REQUEST_CODE_CONTACT);
                            return;
                        }
                    }
                }
                // 弹出要连接打印机的列表
                Intent intent = new Intent(this, PrinterConnectDialog.class);
                boolean[] state = getConnectState();
                intent.putExtra(CONNECT_STATUS, state);
                startActivity(intent);
            }else{
                List<PosGoods> checklist = adapter.getChecklist();
                if(checklist.size()==0){
                    CommonUtils.showToast(this, "请选择要打印的商品条码");
                }else{
                    for (int i = 0; i < checklist.size(); i++) {
                        PosGoods posGoods = checklist.get(i);
                        sendLabel(posGoods);
                    }
                    // The status reply arrives later as a device.real.status broadcast carrying
                    // MAIN_QUERY_PRINTER_STATUS, which mBroadcastReceiver shows as a toast.
                    mGpService.queryPrinterStatus(mPrinterIndex, 1000, MAIN_QUERY_PRINTER_STATUS);
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports, for printer slots 0 to 2, whether the service sees each one at connect status 3. A
     * slot whose query throws stays false. It expects mGpService to be non-null, which print()
     * checks before calling it.
     */
    public boolean[] getConnectState() {
        boolean[] state = new boolean[3];
        for (int i = 0; i < 3; i++) {
            state[i] = false;
        }
        for (int i = 0; i < 3; i++) {
            try {
                if (mGpService.getPrinterConnectStatus(i) == 3) {
                    state[i] = true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    /**
     * Builds one label command for a row and sends it to the printer at mPrinterIndex. A row
     * without a barcode gets a toast and nothing is sent, even though its name lines are already
     * added.
     */
    private void sendLabel(PosGoods item) {
        LabelCommand tsc = new LabelCommand();
        // 设置标签纸标签宽度和高度，毫米为单位
        tsc.addSize(50, 30);
        // 设置标签纸之间的间隙
        tsc.addGap(2);
        // 打印开始前清除打印任务
        tsc.addCls();

        tsc.addReference(0,0);
        // 设置打印方向
        tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);

        String title = item.getName();

        // The name is split into lines of ten characters. A name of up to 10 characters prints one
        // line at y 60; 11 to 20 prints two lines at 40 and 75. Over 20 prints three lines at 15,
        // 50 and 85, with the third holding everything from index 20, so a 26-character name gives
        // lines of 10, 10 and 6.
        int length = title.length();
        if(length<11){
            tsc.addText(40, 60,
                    LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0,
                    LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1,
                    title);
        }else if(length>10&&length<21){
            tsc.addText(40, 40,
                    LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0,
                    LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1,
                    title.substring(0,10));
            tsc.addText(40, 75,
                    LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0,
                    LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1,
                    title.substring(10,length));

        }else if(length>20){
            tsc.addText(40, 15,
                    LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0,
                    LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1,
                    title.substring(0,10));
            tsc.addText(40, 50,
                    LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0,
                    LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1,
                    title.substring(10,20));
            tsc.addText(40, 85,
                    LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0,
                    LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1,
                    title.substring(20,length));
        }

        String barCode = item.getBarCode();
        if (TextUtils.isEmpty(barCode)) {
            CommonUtils.showToast(this, "商品条码为空");
        } else {

            // The item-number line and the CODE128 barcode sit below the name lines, at y 125 and
            // y 160.
            tsc.addText(40, 125,
                    LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0,
                    LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1,
                    "货号："+item.getSn());

            tsc.add1DBarcode(40, 160, LabelCommand.BARCODETYPE.CODE128, 40, LabelCommand.READABEL.EANBEL,
                    LabelCommand.ROTATION.ROTATION_0, 2, 4, barCode);


            // The number of copies comes from the row's print count, which the count dialog or
            // check-all sets.
            tsc.addPrint(item.getPrintCount());
            Vector<Byte> datas = tsc.getCommand();

            byte[] bys = GpUtils.ByteTo_byte(datas);

            // The service takes the command bytes as a Base64 string.
            String str = Base64.encodeToString(bys, Base64.DEFAULT);

            try {
                int rel = mGpService.sendLabelCommand(mPrinterIndex, str);
                // The returned int is used as an index into GpCom.ERROR_CODE. Any code other than
                // SUCCESS is shown as a toast with its Chinese text.
                GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
                if (r != GpCom.ERROR_CODE.SUCCESS) {
                    CommonUtils.showToast(this, CommonUtils.getChineseText(GpCom.getErrorText(r)));
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Leaves batch mode: it clears the sync filter, restores tap-to-open, unchecks every loaded
     * row and switches back to NORMAL. It does not reload, so the current rows and filters stay.
     */
    private void cancel() {
        aliSynchro="";
        flag = true;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setCheck(false);
        }
        setMode(Type.NORMAL);
    }

    /**
     * Switches the bottom bar between the normal bar and the batch bar. Entering a batch type
     * relabels the add button 取消, resets check-all to unselected and refreshes the confirm label.
     * It does not change any row's check.
     */
    private void setMode(Type type){
        currentType = type;
        if(currentType== Type.NORMAL){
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

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {// 普通模式跳转到商品详情，批量模式切换选中状态

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position,
                                long arg3) {
            if (flag) {
                PosGoods item = list.get(position);
                Intent intent = new Intent(activity, GoodsManageDetailActivity.class);
                intent.putExtra("", item);
                startActivity(intent);

            } else {
                PosGoods node = list.get(position);
                // In print mode, an unchecked row gets its count reset to 1 and stays unchecked
                // until the count dialog confirms; a checked row is simply unchecked.
                if(currentType==Type.PRINT){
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
     * Handles clicks on a row's own control, whose tag holds the PosGoods. It follows the same
     * rules as the batch branch of onItemClick but does not check flag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        private PosGoods node;
        @Override
        public void onClick(View view) {
            node = (PosGoods) view.getTag();

            if(currentType==Type.PRINT){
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

    private View.OnClickListener check1688Detail = new View.OnClickListener() {
        private PosGoods node;
        @Override
        public void onClick(View view) {
            node = (PosGoods) view.getTag();
            // 先用外部浏览器打开商品链接，失败时用内置页面打开
            String url = node.getOfferUrl();
            if(!TextUtils.isEmpty(url)){
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(NetConstant.getJump1688Link(url)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }catch(Exception e){
                    Intent intent = new Intent(activity, AuthEstoreActivity.class);
                    intent.putExtra("isGoodsDetail", true);
                    intent.putExtra("url",url);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Handles only request 0, started by the scan button. A successful scan shows the code and
     * looks it up; an empty result shows 扫描错误.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    String result = data.getExtras().getString("result");
                    if(!TextUtils.isEmpty(result)){
                        CommonUtils.showMyToast(activity, result);
                        getSaomaData(result);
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
     * Looks up one product by barcode and opens its detail screen. All four requests in this class
     * handle replies the same way. respCode 1 is success. -1 runs DownloadUtils.secretLogin and
     * repeats the call once it reports success. -4 logs out, and any other code shows the server
     * message. An exception while handling the reply shows 数据解析失败.
     */
    private void getSaomaData(final String barCode) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("version", "1");
        param.put("barCode", barCode);
        RequestParams params = CommonUtils.getSignRequest(param);
        String url = "https://api.shop.example/sale/goods/queryProductByBarCode.sjspx";
        HttpUtils http = XutilsHttpClient.getInstance(this);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    ResponseData<PosGoods> data = ResponseData.fromJson(arg0.result, PosGoods.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        PosGoods item = data.getDataResult();
                        // A success reply without a product shows the server message instead.
                        if(item!=null){
                            Intent intent = new Intent(activity, GoodsManageDetailActivity.class);
                            intent.putExtra("", item);
                            startActivity(intent);
                        }else{
                            CommonUtils.showMyToast(activity, data.getRespMsg());
                        }
                    } else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loadingString) {
                                if ("success".equals(loadingString)) {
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
                    CommonUtils.showMyToast(activity, "数据解析失败");
                }

            }
        });
    }

    private int nahuoPrice = 1;
    private int stockCount = 1;
    /**
     * Keyword of the last list request, reused by onLoadMore so later pages keep the same search.
     */
    private String searchKeyword;


    /**
     * Asks for the next page with the last keyword; if that load fails, getPayList steps page
     * back.
     */
    @Override
    public void onLoadMore() {
        page++;
        getPayList(searchKeyword);
    }

    /**
     * Pull-to-refresh reloads from page 1 through common(), which requests without a keyword even
     * if the search box still has text.
     */
    @Override
    public void onRefresh() {
        common();
    }


    /**
     * Current batch action, with NORMAL meaning no batch mode. The confirm button, getPiliangSize
     * and both row listeners read it.
     */
    private Type currentType = Type.NORMAL;

    enum Type {
        NORMAL, UP, DOWN, DEL,SYNC,CANCEL_SYNC,PRINT
    }

    /**
     * Reloads page 1 every time the screen is shown, including right after onCreate, so the list
     * is fetched fresh after returning from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        common();
    }

    /**
     * Handles cb_screen and the four status boxes. Checking any status box unchecks the other
     * three. Unchecking one leaves the rest alone, so none may be checked, and getPayList then
     * adds no status filter.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.cb_all:
                if(b){
                    cb_selling.setChecked(false);
                    cb_notShangjia.setChecked(false);
                    cb_notSync.setChecked(false);
                }
                break;
            case R.id.cb_screen:
                // Opening the filter leaves batch mode first.
                if (b) {
                    cancel();
                    screenWindow.showAsDropDown(layout);
                } else {
                    if (screenWindow.isShowing()) {
                        screenWindow.dismiss();
                    }
                }
                break;
            case R.id.cb_selling:
                if(b){
                    cb_all.setChecked(false);
                    cb_notShangjia.setChecked(false);
                    cb_notSync.setChecked(false);
                }
                break;
            case R.id.cb_notShangjia:
                if(b){
                    cb_all.setChecked(false);
                    cb_selling.setChecked(false);
                    cb_notSync.setChecked(false);
                }
                break;
            case R.id.cb_notSync:
                if(b){
                    cb_all.setChecked(false);
                    cb_selling.setChecked(false);
                    cb_notShangjia.setChecked(false);
                }
                break;
        }
    }

    /**
     * Shared by both popups. When the filter popup closes by any route, cb_screen is unchecked to
     * match; the onCheckedChanged call that follows finds the popup already closed and does
     * nothing. The grey overlay is hidden once the batch menu is closed.
     */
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
     * Reloads from scratch: page 1, an empty list and a refreshed confirm label, then a request
     * with no keyword.
     */
    private void common() {
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        getPiliangSize();
        getPayList(null);
    }

    /**
     * Fetches one page into list using the shared state. Status boxes are tested in the order all,
     * selling, not on sale, not synced, so the first checked one wins. Not-synced writes
     * aliSynchro=2 after the mode's aliSynchro and replaces it. Stock-urgent picks productType 4,
     * otherwise 1. The price sort is written after the stock sort and would replace it, but
     * onClick keeps only one of them active.
     */
    private void getPayList(final String keyword) {
        searchKeyword = keyword;
        Map<String, String> param = new HashMap<String, String>();
        param.put("version", "1");
        param.put("pageNo", page + "");
        param.put("pageSize", PAGE_COUNT + "");
        if(!TextUtils.isEmpty(keyword)){
            param.put("keyword", keyword);
        }

        /**
         *            published:已发布；
         *    expired：已过期；
         */
        if(!TextUtils.isEmpty(aliSynchro)){
            param.put("aliSynchro", aliSynchro);
        }
        if(cb_all.isChecked()){
            param.put("", "");
        }else if(cb_selling.isChecked()){
            param.put("aliProductStatus", "published");
        }else if(cb_notShangjia.isChecked()){
            param.put("aliProductStatus", "expired");
        }else if(cb_notSync.isChecked()){
            param.put("aliSynchro","2");
        }

        if(cb_stockUrgent.isChecked()){
            param.put("productType", "4");
        }else{
            param.put("productType", "1");
        }


        if (stockCount == 2) {
            param.put("sortCondition", "STORE");
            param.put("sortWay", "ASC");
        } else if (stockCount == 3) {
            param.put("sortCondition", "STORE");
            param.put("sortWay", "DESC");
        }
        if (nahuoPrice == 2) {
            param.put("sortCondition", "PRICE");
            param.put("sortWay", "ASC");
        } else if (nahuoPrice == 3) {
            param.put("sortCondition", "PRICE");
            param.put("sortWay", "DESC");
        }


        RequestParams params = CommonUtils.getSignRequest(param);
        String url = "https://api.shop.example/sale/goods/queryProductList.sjspx";
        HttpUtils http = XutilsHttpClient.getInstance(this);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On failure both refresh indicators stop. On page 1 the empty view shows. On a
                // later page the counter is stepped back so the next load-more asks for the same
                // page again: a failed page 3 leaves page at 2.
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
                    // Load-more is switched off on every reply and switched back on only when this
                    // page is full; 20 rows turn it on, while 13 mark the last page.
                    refresh.setLoadMoreEnabled(false);
                    ResponseList<PosGoods> data = ResponseList.fromJson(arg0.result, PosGoods.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        List<PosGoods> local = data.getDataResult();
                        list.addAll(local);
                        // The check covers the whole list, so an empty later page keeps the rows
                        // already shown; the empty view appears only when page 1 brings nothing.
                        if (list.size() > 0) {
                            adapter.notifyDataSetChanged();
                            getPiliangSize();
                            ndv.hide();
                            if(local.size()==PAGE_COUNT){
                                refresh.setLoadMoreEnabled(true);
                            }
                        } else if (list.size() == 0 && page == 1) {
                            ndv.showNoData();
                        }
                    } else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loadingString) {
                                if ("success".equals(loadingString)) {
                                    // After a re-login the same keyword and current page are
                                    // requested again.
                                    getPayList(keyword);
                                }
                            }
                        });

                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        // An error code shows the empty view, while the rows already loaded stay
                        // in the list.
                        CommonUtils.showToast(activity, data.getRespMsg());
                        ndv.showNoData();
                    }
                } catch (Exception e) {
                    ndv.showNoData();
                }

            }
        });
    }

    /**
     * Asks before requesting barcodes for every product that has none.
     */
    private void showGenerateCodeDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage("对所有无条码商品生成条码？");
        ab.setPositiveButton("确认生成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setAllGenerateCode();
            }
        });
        ab.setNegativeButton("取消", null);
        ab.show();
    }

    /**
     * The request carries only version and no product ids, so it is not limited to the checked
     * rows. On success it only shows a toast and does not reload the list.
     */
    private void setAllGenerateCode() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(param);
        String url = "https://api.shop.example/sale/goods/addBarCode.sjspx";
        HttpUtils http = XutilsHttpClient.getInstance(this);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    ResponseData<String> data = ResponseData.fromJson(arg0.result, String.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        CommonUtils.showMyToast(activity, "生成条码成功");
                    } else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loadingString) {
                                if ("success".equals(loadingString)) {
                                    setAllGenerateCode();
                                }
                            }
                        });

                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                    CommonUtils.showMyToast(activity, "数据解析失败");
                }

            }
        });
    }

    /**
     * Default filter: all statuses and no stock-urgent. Each setChecked triggers onCheckedChanged,
     * and checking cb_all unchecks the other status boxes there as well.
     */
    private void setOriScreen() {
        cb_all.setChecked(true);
        cb_selling.setChecked(false);
        cb_notShangjia.setChecked(false);
        cb_notSync.setChecked(false);
        cb_stockUrgent.setChecked(false);
    }

    /**
     * Sends the checked rows to the endpoint for the given batch type. Nothing is sent when no row
     * is checked, or when the type is NORMAL or PRINT, which have no endpoint here. On success it
     * returns to NORMAL, shows the type's message and reloads. After a re-login it runs again with
     * the same type and rereads the checked rows.
     */
    private void setPiliang(final Type type) {

        Map<String, String> param = new HashMap<String, String>();
        param.put("version", "1");


        List<PosGoods> checklist = adapter.getChecklist();

        if(checklist.size()==0){
            CommonUtils.showMyToast(activity, "请选择");
        }else{
            StringBuffer sb=new StringBuffer();
            // productIds 格式：12,13,14
            for (int i = 0; i < checklist.size(); i++) {
                PosGoods p = checklist.get(i);
                // The first id is written bare and each later id with a leading comma.
                if(i==0){
                    sb.append(p.getId());
                }else{
                    sb.append(","+p.getId());
                }
            }
            param.put("productIds", sb.toString());

            RequestParams params = CommonUtils.getSignRequest(param);
            String url = "";
            final String msg;
            switch (type) {
                case UP:
                    url = "https://api.shop.example/sale/goods/aliProductRepublish.sjspx";
                    msg = "批量上架成功";
                    break;
                case DOWN:
                    url = "https://api.shop.example/sale/goods/aliProductExpire.sjspx";
                    msg = "批量下架成功";
                    break;
                case DEL:
                    url = "https://api.shop.example/sale/goods/batchDeleteProduct.sjspx";
                    msg = "批量删除成功";
                    break;
                case SYNC:
                    url = "https://api.shop.example/sale/goods/batchSyncProduct.sjspx";
                    msg = "批量同步成功";
                    break;
                case CANCEL_SYNC:
                    url = "https://api.shop.example/sale/goods/batchCancelSyncProduct.sjspx";
                    msg = "批量取消同步成功";
                    break;
                default:
                    return;
            }


            HttpUtils http = XutilsHttpClient.getInstance(this);
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    CommonUtils.showToast(activity, checkNetword);
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    try {
                        ResponseData<String> data = ResponseData.fromJson(arg0.result, String.class);
                        String respCode = data.getRespCode();
                        if ("1".equals(respCode)) {
                            setMode(Type.NORMAL);
                            CommonUtils.showMyToast(activity, msg);
                            common();
                        } else if ("-1".equals(respCode)) {
                            DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                                @Override
                                public void secretSuccess(String loadingString) {
                                    if ("success".equals(loadingString)) {
                                        setPiliang(type);
                                    }
                                }
                            });

                        } else if ("-4".equals(respCode)) {
                            CommonUtils.logout(activity);
                        } else {
                            CommonUtils.showMyToast(activity, data.getRespMsg());
                        }
                    } catch (Exception e) {
                        CommonUtils.showMyToast(activity, "数据解析失败");
                    }

                }
            });
        }


    }

    /**
     * Builds the batch menu. Its five buttons go to onClick and its dismissal goes to onDismiss.
     */
    private void prePiliangWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_piliang, null);

        view.findViewById(R.id.btn_piliangShangjia).setOnClickListener(this);
        view.findViewById(R.id.btn_piliangXiajia).setOnClickListener(this);
        view.findViewById(R.id.btn_piliangDelete).setOnClickListener(this);
        view.findViewById(R.id.btn_piliangTongbu).setOnClickListener(this);
        view.findViewById(R.id.btn_piliangQuxiaoTongbu).setOnClickListener(this);

        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(this);
    }

    /**
     * Second step of batch delete, after the permission check. Confirming sends the delete using
     * currentType as it stands at that moment.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage("1688店铺的商品将同时被删除，是否确认删除？");
        ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setPiliang(currentType);
            }
        });
        ab.setNegativeButton("取消", null);
        ab.show();
    }

    /**
     * Releases the service binding and the receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(conn!=null){
            unbindService(conn);
        }
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Keeps mGpService in step with the binding: set when the service connects, cleared when it
     * disconnects.
     */
    class PrinterServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mGpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mGpService = GpService.Stub.asInterface(service);

        }

    }

    /**
     * Turns the printer status reply into a toast. It handles only broadcasts carrying
     * MAIN_QUERY_PRINTER_STATUS, which print() attaches to its query.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("device.real.status")) {

                // 业务逻辑的请求码，对应哪里查询做什么操作
                int requestCode = intent.getIntExtra("action.printer.request_code", -1);
                // 判断请求码，是则进行业务操作
                if (requestCode == MAIN_QUERY_PRINTER_STATUS) {

                    // The status is a set of bits, and a missing extra defaults to 16, the timeout
                    // bit. Each set bit appends its text: status 3 gives 打印机 脱机缺纸, offline and out
                    // of paper, and 0 means normal.
                    int status = intent.getIntExtra("action.printer.real.status", 16);
                    String str;
                    if (status == 0) {
                        str = "打印机正常";
                    } else {
                        str = "打印机 ";
                        if ((byte) (status & 1) > 0) {
                            str += "脱机";
                        }
                        if ((byte) (status & 2) > 0) {
                            str += "缺纸";
                        }
                        if ((byte) (status & 4) > 0) {
                            str += "打印机开盖";
                        }
                        if ((byte) (status & 8) > 0) {
                            str += "打印机出错";
                        }
                        if ((byte) (status & 0x10) > 0) {
                            str += "查询超时";
                        }
                    }
                    CommonUtils.showToast(activity, "打印机：" + mPrinterIndex + " 状态：" + str);
                }
            }
        }
    };

}
