/*
 * Lets the user switch between two order-list fragments in the R.id.layout container through a
 * checkbox that drops down a popup list of order types. Checking cb_type shows the popup; choosing
 * a row calls setFragment and dismisses the popup, and onDismiss then unchecks the box so the next
 * tap opens it again. The index field, shared by setFragment and onClick, records which fragment
 * is on screen, and the search button acts only while it is 1. onCreate must build the popup
 * before it attaches the adapter, and must create both fragments before the first setFragment
 * call.
 */
package com.draretia.haipi.home;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.MyApp;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.fragment.OrderManageAliFragment;
import com.draretia.haipi.fragment.OrderManageFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener, PopupWindow.OnDismissListener {
    @ViewInject(R.id.layout)
    private FrameLayout layout;
    @ViewInject(R.id.cb_type)
    private CheckBox cb_type;
    private ListView listview;
    private CommonAdapter<String> adapter;
    private List<String> list;

    /**
     * Both fragments are created once in onCreate and reused, so switching back and forth puts the
     * same instances into the container.
     */
    private OrderManageFragment orderfragment;
    private OrderManageAliFragment alifragment;

    private PopupWindow popupWindow;
    /**
     * Starts at 1, but onCreate overwrites it through setFragment(2) before the user can tap
     * search.
     */
    private int index = 1;

    /**
     * Inflates the popup layout and stores its ListView in listview, which must be non-null before
     * onCreate calls setAdapter.
     */
    private void preStoreWindow() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.popup_shop_window, null);
        listview = (ListView) view.findViewById(R.id.listview);
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);
        // The background lets the focusable popup be dismissed by a touch outside it, and that
        // path also reaches onDismiss.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(this);
    }

    @OnClick({R.id.back, R.id.btn_search})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.btn_search:
                // Search opens only for the first fragment; with index 2 the tap does nothing.
                if (index == 1) {
                    startActivity(new Intent(activity,
                            SearchOrderNumActvity.class));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Clears the checkbox after any dismissal, whether from a row choice or an outside touch,
        // so the checkbox and the popup stay in step.
        if (!popupWindow.isShowing()) {
            cb_type.setChecked(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        ViewUtils.inject(this);

        preStoreWindow();

        preStoreWindow();
        list = new ArrayList<String>();
        list.add("门店订单");
        // The second row is offered only when the app reports auth; otherwise the list holds one
        // entry.
        if (MyApp.getInstance().isAuth()) {
            list.add("1688订单");
        }
        adapter = new CommonAdapter<String>(activity, list,
                R.layout.spinner_item_erweima) {

            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.text_item1, item);
            }
        };
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The position indexes list directly, which matches the rows because the adapter
                // was built on the same list.
                String item = list.get(arg2);
                if ("门店订单".equals(item)) {
                    setFragment(1);
                }
                if ("1688订单".equals(item)) {
                    setFragment(2);
                }
                // The label is set before dismiss, and dismiss leads to onDismiss unchecking the
                // box.
                cb_type.setText(item);
                popupWindow.dismiss();
            }
        });

        cb_type.setOnCheckedChangeListener(this);

        // These must exist before setFragment below, because replace is handed these fields.
        orderfragment = new OrderManageFragment();
        alifragment = new OrderManageAliFragment();

        // Starts on the second fragment with a matching label.
        cb_type.setText("1688订单");
        setFragment(2);
    }

    /**
     * 1 shows store orders and 2 shows 1688 orders; the field keeps it for the search button. Any
     * other value commits an empty transaction.
     */
    private void setFragment(int index) {
        this.index = index;
        FragmentManager manager = getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();

        switch (index) {
            case 1:
                trans.replace(R.id.layout, orderfragment);
                break;
            case 2:
                trans.replace(R.id.layout, alifragment);
                break;

            default:
                break;
        }

        trans.commit();
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        // Checked shows the popup anchored under cb_type; unchecked dismisses it.
        if (arg1) {
            popupWindow.showAsDropDown(cb_type);
        } else {
            popupWindow.dismiss();
        }
    }

}
