/*
 * Lets the user pick one attribute value from a list passed in the launching intent and returns it
 * to the caller with result code 4. Tapping the entry named "其他" opens a text dialog instead, and
 * its confirm button returns a new AttrValues built from the typed name and that entry's attribute
 * id, with the same result code. onClick handles the back button and both dialog buttons.
 */
package com.draretia.haipi.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.common.CommonAdapter;
import com.draretia.haipi.common.ViewHolder;
import com.draretia.haipi.entity.AttrValues;
import com.draretia.haipi.util.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class PropertyDetailActivity extends BaseActivity implements
        View.OnClickListener {
    @ViewInject(R.id.listview)
    private ListView listview;
    /**
     * Belongs to the dialog built in showDialog and is read when its confirm button is tapped.
     */
    private EditText et_label;
    private ArrayList<AttrValues> deliv;
    private CommonAdapter<AttrValues> adapter;
    private ArrayList<AttrValues> list;
    private Dialog pd;

    /**
     * Set from the "其他" entry just before the dialog is shown, so it is filled whenever the
     * confirm button can be reached.
     */
    private String qitaAttrValueID;

    /**
     * Builds the dialog once, in onCreate, without showing it; the item click shows it when
     * needed.
     */
    private void showDialog() {
        pd = new Dialog(PropertyDetailActivity.this, R.style.mydialog);
        View v = LayoutInflater.from(PropertyDetailActivity.this).inflate(
                R.layout.dialog_add_goods, null);
        et_label = (EditText) v.findViewById(R.id.et_label);
        TextView tv_pdTitle = (TextView) v.findViewById(R.id.tv_pdTitle);
        tv_pdTitle.setText("请输入其它");
        v.findViewById(R.id.btn_yes).setOnClickListener(this);
        v.findViewById(R.id.btn_no).setOnClickListener(this);

        pd.setContentView(v);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_detail);
        ViewUtils.inject(this);

        deliv = getIntent().getParcelableArrayListExtra("");
        showDialog();

        list = new ArrayList<AttrValues>();
        // A missing extra leaves the list empty instead of failing.
        if (deliv != null) {
            list.addAll(deliv);
        }
        adapter = new CommonAdapter<AttrValues>(PropertyDetailActivity.this,
                list, R.layout.item_tv) {

            @Override
            public void convert(ViewHolder helper, AttrValues item) {
                helper.setText(R.id.tv, item.getName());
            }
        };
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                AttrValues item = list.get(arg2);
                // Only an exact name match opens the dialog; every other row is returned as it is.
                if ("其他".equals(item.getName())) {
                    qitaAttrValueID = item.getAttributeID();
                    pd.show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("", list.get(arg2));
                    // Both return paths use result code 4, so the caller receives custom and
                    // listed values in the same way.
                    setResult(4, intent);
                    finish();
                }
            }
        });

    }

    @Override
    @OnClick(R.id.back)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_no:
                pd.dismiss();
                break;
            case R.id.btn_yes:
                String name = et_label.getText().toString();
                // Empty input keeps the dialog open and shows a toast; whitespace counts as
                // content, since TextUtils.isEmpty does not trim.
                if (TextUtils.isEmpty(name)) {
                    CommonUtils.showMyToast(activity, "请输入内容");
                } else {
                    pd.dismiss();
                    Intent intent = new Intent();
                    AttrValues av = new AttrValues(name);
                    av.setAttributeID(qitaAttrValueID);
                    intent.putExtra("", av);
                    setResult(4, intent);
                    finish();
                }
                break;

            default:
                break;
        }
    }

}
