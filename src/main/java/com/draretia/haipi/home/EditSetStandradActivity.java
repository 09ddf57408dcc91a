/*
 * Lets the user pick values for up to two specification attributes of a category and returns the
 * picks to the caller. The caller's earlier picks fill both grids first; getGoodsNature then
 * fetches the category's attributes, and update merges their values into the grids and appends a
 * custom entry. A category with no attributes offers a single default value and sets isRuleSpec.
 * Save checks that each populated grid has a selection, then returns the checked values, attribute
 * names and isRuleSpec with result code 1001.
 */
package com.draretia.haipi.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.adapter.SpecBaseAdapter;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.AttrValues;
import com.draretia.haipi.entity.Property;
import com.draretia.haipi.entity.ResponseList;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditSetStandradActivity extends BaseActivity {
	@ViewInject(R.id.tv1)
	private TextView tv1;
	@ViewInject(R.id.tv2)
	private TextView tv2;
	@ViewInject(R.id.gridView1)
	private GridView gridView1;
	@ViewInject(R.id.gridView2)
	private GridView gridView2;
	@ViewInject(R.id.layout1)
	private LinearLayout layout1;
	@ViewInject(R.id.layout2)
	private LinearLayout layout2;
	@ViewInject(R.id.yanseFenge)
	private View yanseFenge;
	private SpecBaseAdapter adapter;
	private SpecBaseAdapter adapter2;
	/**
	 * Both lists start as the caller's earlier picks and then gain the fetched values; save and
	 * update call size() on them, so the caller must supply both extras.
	 */
	private List<AttrValues> list;
	private List<AttrValues> list2;
	private String categoryId;
	/**
	 * Attribute names used in the "please select" toasts. They stay null until a fetch succeeds,
	 * which skips the matching save check.
	 */
	private String text1,text2;
	/**
	 * True only after a response with no attributes; any attribute resets it to false.
	 */
	private boolean isRuleSpec;

	/**
	 * Fetched attributes in server order; save takes the returned names from index 0 and 1.
	 */
	private List<Property> data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_standard);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		categoryId = getIntent().getStringExtra("categoryId");
		list = intent.getParcelableArrayListExtra("speclist");
		list2 = intent.getParcelableArrayListExtra("speclist2");
		adapter = new SpecBaseAdapter(this, list);
		gridView1.setAdapter(adapter);
		adapter2 = new SpecBaseAdapter(this, list2);
		gridView2.setAdapter(adapter2);
		data = new ArrayList<Property>();
		getGoodsNature();
	}

	@OnClick({ R.id.back, R.id.tv_save })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_save:
			ArrayList<AttrValues> local1 = adapter.getCheckList();
			ArrayList<AttrValues> local2 = adapter2.getCheckList();
			// A grid must have a pick only when it has entries and a known name. With no
			// attributes, text1 is the default-spec label and text2 stays null, so only the first
			// grid is checked.
			if(list.size()>0&&local1.size()==0&&!TextUtils.isEmpty(text1)){
				CommonUtils.showMyToast(activity, "请选择"+text1);
				return;
			}
			if(list2.size()>0&&local2.size()==0&&!TextUtils.isEmpty(text2)){
				CommonUtils.showMyToast(activity, "请选择"+text2);
				return;
			}
			// Reuses the launching intent as the result, so the caller's original extras come back
			// along with the new ones.
			Intent intent = getIntent();
			// Names come from data, not text1 or text2. With no attributes data is empty, so no
			// text1 is returned even when the default value is checked.
			if(local1.size()>0&&data.size()>0){
				intent.putExtra("text1",data.get(0).getName());
			}
			if(local2.size()>0&&data.size()>1){
				intent.putExtra("text2",data.get(1).getName());
			}
			intent.putParcelableArrayListExtra("speclist", local1);
			intent.putParcelableArrayListExtra("speclist2", local2);
			intent.putExtra("isRuleSpec", isRuleSpec);
			setResult(1001, intent);
			finish();
			break;
		}
	}

	private void getGoodsNature() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("categoryId", categoryId);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = "https://www.wholesale.example/sale/goods/queryAlibabaCategorySkuAttrs.sjspx";
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtils.showToast(activity, checkNetword);

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							ResponseList<Property> result = ResponseList
									.fromJson(arg0.result, Property.class);
							if ("1".equals(result.getRespCode())) {
								// Each successful response is appended to data, while update only
								// sees this response.
								data.addAll(result.getDataResult());
								update(result.getDataResult());
							} else if ("-1".equals(result.getRespCode())) {
								// Code -1 runs secretLogin and, on "success", repeats the whole
								// fetch; -4 logs out.
								DownloadUtils.secretLogin(activity,
										new DownloadUtils.OnSecretSuccess() {
											@Override
											public void secretSuccess(
													String result) {
												if ("success".equals(result)) {
													getGoodsNature();
												}
											}
										});
							} else if ("-4".equals(result.getRespCode())) {
								CommonUtils.logout(activity);
							} else {
								CommonUtils.showMyToast(activity, result.getRespMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.showToast(activity, checkNetword);
						}
					}
				});
	}

	/**
	 * With zero attributes only the first grid shows, holding a single default value. With one
	 * attribute the second grid is hidden. Attributes past the second are ignored.
	 */
	private void update(List<Property> data) {
		if (data.size() == 0) {
			isRuleSpec = true;
			text1="常规规格";
			tv1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			AttrValues av = new AttrValues("默认");
			av.setAttributeName("默认");
			// Skips the default value when the caller's earlier picks already contain an equal
			// one.
			if(!list.contains(av)){
			list.add(av);
			adapter.notifyDataSetChanged();
			}
		}
		if (data.size() == 1) {
			isRuleSpec = false;
			layout2.setVisibility(View.GONE);
		}
		for (int i = 0; i < data.size(); i++) {
			isRuleSpec = false;
			Property item = data.get(i);
			if (i == 0) {
				text1=item.getName();
				tv1.setText("请选择" + item.getName());
				List<AttrValues> attrValues = item.getAttrValues();
				for(int j=0;j<attrValues.size();j++){
					AttrValues av = attrValues.get(j);
					// Each value is stamped with its attribute's id and name before the contains
					// check and before it is returned as a pick.
					av.setAttributeID(item.getAttrID());
					av.setAttributeName(item.getName());
					if(!list.contains(av)){
						list.add(av);
					}
				}
				// The custom entry goes after the fetched values, so it is always last in the
				// grid.
				AttrValues customAv = new AttrValues("自定义");
				list.add(customAv);
				// Gives the adapter the attribute's id and name alongside its values.
				adapter.setIdAndName(item.getAttrID(), item.getName());
				adapter.notifyDataSetChanged();
			} else if (i == 1) {
				text2=item.getName();
				tv2.setText("请选择" + item.getName());
				List<AttrValues> attrValues = item.getAttrValues();
				for(int j=0;j<attrValues.size();j++){
					AttrValues av = attrValues.get(j);
					av.setAttributeID(item.getAttrID());
					av.setAttributeName(item.getName());
					if(!list2.contains(attrValues.get(j))){
						list2.add(attrValues.get(j));
					}
				}
				AttrValues customAv = new AttrValues("自定义");
				list2.add(customAv);
				adapter2.setIdAndName(item.getAttrID(), item.getName());
				adapter2.notifyDataSetChanged();
			}
		}

	}
}
