/*
 * Hosts three store report fragments in one container, switched from a dropdown that is tied to a
 * checkbox. The fragments are created once in onCreate and swapped in with replace, so switching
 * back reuses the same instance. The fourth entry launches SellReportActivity instead of swapping
 * anything. The customer search appears only with the customer report. Its result, request 100
 * with result 101, filters tenantFragment.
 */
package com.draretia.haipi.home;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.contacts.ContactSortModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewSellReportActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, PopupWindow.OnDismissListener {

    @ViewInject(R.id.cb_type)
    private CheckBox cbType;
    @ViewInject(R.id.fl_layout)
    private FrameLayout layout;
    @ViewInject(R.id.tv_search)
    private TextView tvSearch;
    private ListView listview;
    private List<String> list;
    private CommonAdapter<String> adapter;
    private PopupWindow popupWindow;
    private NewYingShouFragment ysfragment;
    private GoodsFragment goodsfragment;
    private TenantFragment tenantFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sell_report);
        ViewUtils.inject(this);
        preStoreWindow();

        // These labels are matched literally in onItemClick, so a change here must be repeated
        // there. Their order maps to setFragment indexes 1 to 3; "移动报表" opens the older report screen.
        list = new ArrayList<>();
        list.add("门店营收报表");
        list.add("门店商品报表");
        list.add("门店客户报表");
        list.add("移动报表");
        adapter = new CommonAdapter<String>(activity, list, R.layout.spinner_item_erweima) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.text_item1, item);
            }
        };
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each label matches at most one branch. "移动报表" returns before the label update,
                // so the checkbox keeps naming the report still on screen.
                String store = list.get(i);
                if ("门店营收报表".equals(store)) {
                    setFragment(1);
                }
                if ("门店商品报表".equals(store)) {
                    setFragment(2);
                }
                if ("门店客户报表".equals(store)) {
                    setFragment(3);
                }
                if ("移动报表".equals(store)) {
                    popupWindow.dismiss();
                    startActivity(new Intent(activity, SellReportActivity.class));
                    return;
                }


                cbType.setText(store);
                popupWindow.dismiss();
            }
        });
        cbType.setOnCheckedChangeListener(this);

        // The three fragments are held for the activity's lifetime. setFragment only replaces the
        // container's content and never creates new ones.
        ysfragment = new NewYingShouFragment();
        goodsfragment = new GoodsFragment();
        tenantFragment = new TenantFragment();

        cbType.setText("门店营收报表");
        setFragment(1);
    }

    /**
     * Index 1 is revenue, 2 is goods and 3 is customers. The search button is shown only for 3,
     * because its result feeds tenantFragment. Any other index commits an empty transaction and
     * leaves the container unchanged.
     */
    private void setFragment(int index) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        switch (index) {
            case 1:
                tvSearch.setVisibility(View.GONE);
                trans.replace(R.id.fl_layout, ysfragment);
                break;
            case 2:
                tvSearch.setVisibility(View.GONE);
                trans.replace(R.id.fl_layout, goodsfragment);
                break;
            case 3:
                tvSearch.setVisibility(View.VISIBLE);
                trans.replace(R.id.fl_layout, tenantFragment);
                break;
        }
        trans.commit();
    }

    private void preStoreWindow() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_shop_window, null);
        listview = (ListView) popupView.findViewById(R.id.listview);
        // Unlike the logistics screen's dropdown, this one spans the full width. Being focusable
        // lets it take touches while open.
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(this);
    }


    @OnClick({R.id.back, R.id.tv_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_search://客户搜索
                Intent intent = new Intent(this, ClientDataActivity.class);
                intent.putExtra("isChose", true);
                // The request code 100 must match the case in onActivityResult.
                startActivityForResult(intent, 100);
                break;
            default:

                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            popupWindow.showAsDropDown(cbType);
        } else {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        if (!popupWindow.isShowing()) {
            cbType.setChecked(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 100:
                // Only result 101 filters. A picked client with no id yields an empty map, which
                // is still passed to screen without a customerId.
                if (requestCode == 100 && resultCode == 101) {
                    ContactSortModel client = (ContactSortModel) data.getParcelableExtra("client");
                    Map<String, String> map = new HashMap<>();
                    if (client != null && !TextUtils.isEmpty(client.getId())) {
                        map.put("customerId", client.getId());
                    }
                    tenantFragment.screen(map);
                }
                break;
        }
    }
}
