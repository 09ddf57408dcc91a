/*
 * Provides the quantity-pricing page, which has two panels switched by a radio group. The first
 * panel is a swipe-to-delete list of tiered price ranges, kept between one and three rows. The
 * second panel is the stock-detail list with a running total. tv_next moves to the stock panel,
 * and the batch button hands off to the host through OnBatchDoListener. The host then pushes
 * results back with piliangSet. save validates both lists, returns them to the host activity with
 * result code 202 and finishes that activity.
 */
package com.draretia.haipi.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.draretia.haipi.R;
import com.draretia.haipi.adapter.EditStockCountAdapter;
import com.draretia.haipi.adapter.NoPriceCountAdapter;
import com.draretia.haipi.entity.AutoGe;
import com.draretia.haipi.entity.StockCountEntity;
import com.draretia.haipi.util.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class FirstFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
	@ViewInject(R.id.radioGroup)
	private RadioGroup radioGroup;
	@ViewInject(R.id.lv)
	private SwipeMenuListView lv;
	@ViewInject(R.id.tv_add)
	private TextView tv_add;
	@ViewInject(R.id.btnlayout)
	private LinearLayout btnlayout;
	@ViewInject(R.id.btnlayout2)
	private LinearLayout btnlayout2;
	@ViewInject(R.id.lv2)
	private ListView lv2;
	@ViewInject(R.id.tv_totalCount)
	private TextView tv_totalCount;
	private EditStockCountAdapter adapter;
	private ArrayList<AutoGe> list;//阶梯报价
	private ArrayList<StockCountEntity> list2;//非阶梯报价
	private NoPriceCountAdapter adapter2;
	private String unit;//区间单位
	/**
	 * Implemented by the host to start the batch-fill flow. btn_batchDo calls it only when a
	 * listener has been set.
	 */
	public interface OnBatchDoListener{
		void onBatchDo();
	}
	private OnBatchDoListener onBatchDoListener;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ranges are copied into a new list, so adding or removing rows does not change the
		// caller's list.
		ArrayList<AutoGe> list1 = getArguments().getParcelableArrayList("priceQujian");
		list=new ArrayList<AutoGe>();
		if(list1!=null){
			list.addAll(list1);
		}
		// A missing or empty "priceQujian" still produces one blank AutoGe row, so the range list
		// never starts empty.
		if(list.size()==0){
			list.add(new AutoGe());
		}
		adapter=new EditStockCountAdapter(list, getActivity());
		// list2 is used as given rather than copied, so the adapter, piliangSet and save all work
		// on the argument list. It must be non-null because save iterates it.
		list2=getArguments().getParcelableArrayList("standard");
		adapter2=new NoPriceCountAdapter(getActivity(), list2);
		// Every change reported by the stock adapter rewrites the label as
		// adapter2.getTotalCount() followed by 件.
		adapter2.setChangeListener(new NoPriceCountAdapter.OnChangeListener() {
			
			@Override
			public void onChange() {
				tv_totalCount.setText(adapter2.getTotalCount()+"件");
				
			}
		});
		unit =getArguments().getString("unit");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.fragment_first, null);
		ViewUtils.inject(this,view);
		lv.setAdapter(adapter);
		// The range adapter receives the unit only when it is non-empty.
		if(!TextUtils.isEmpty(unit)){
			adapter.setUnit(unit);
		}
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// Fixes the delete button width at 150 pixels.
				deleteItem.setWidth(150);
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		lv.setMenuCreator(creator);
		lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,int index) {
				// Moves focus onto the list and off again, so no row keeps focus while its data is
				// removed.
				lv.requestFocus();
				lv.clearFocus();
				// Removes the row by object. Deleting the only row leaves one blank row, so at
				// least one range always exists.
				AutoGe ge =list.get(position);
				list.remove(ge);
				if(list.size()==0){//至少要有一个区间
					list.add(new AutoGe());
				}
				adapter.notifyDataSetChanged();
				if(list.size()==3){
					tv_add.setBackgroundColor(Color.parseColor("#BFBFBF"));
				}else{
					tv_add.setBackgroundColor(Color.parseColor("#46A2E0"));
				}
				return false;
			}	
		});
		lv2.setAdapter(adapter2);
		// Sets the initial total before any edit triggers the change listener.
		tv_totalCount.setText(adapter2.getTotalCount()+"件");
		radioGroup.setOnCheckedChangeListener(this);
		// Clicking the first radio child checks it, so the tiered-range panel is shown first.
		radioGroup.getChildAt(0).performClick();
		return view;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.rb1:
			lv.setVisibility(View.VISIBLE);
			btnlayout.setVisibility(View.VISIBLE);
			// On rb1, btnlayout2 is INVISIBLE and keeps its space; on rb2, lv and btnlayout are
			// removed from layout with GONE.
			btnlayout2.setVisibility(View.INVISIBLE);
			lv2.setVisibility(View.GONE);
			break;
		case R.id.rb2:
			lv.setVisibility(View.GONE);
			btnlayout.setVisibility(View.GONE);
			btnlayout2.setVisibility(View.VISIBLE);
			lv2.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	@OnClick({R.id.tv_add,R.id.btn_save,R.id.tv_next,R.id.btn_batchDo})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_save:
			save();
			break;
		case R.id.tv_add:
			// At most three price ranges are allowed; a click at the limit only restyles the
			// button.
			if(list.size()==3){
				tv_add.setBackgroundColor(Color.parseColor("#BFBFBF"));
				return;
			}
			// A new row is allowed only once every existing row has a non-zero start quantity and
			// price. For example, rows (10, 5.0) and (0, 0.0) stop at the second row with a toast.
			for (int i = 0; i < list.size(); i++) {
				AutoGe ge1=list.get(i);
				if(ge1.getStartQuantity()==0||ge1.getPrice()==0.0){
					CommonUtils.showMyToast(getActivity(), "请完善已有的数据");
					return;
				}
			}
			list.add(new AutoGe());
			adapter.notifyDataSetChanged();
			// Reaching three rows restyles tv_add the same way the limit check above does.
			if(list.size()==3){
				tv_add.setBackgroundColor(Color.parseColor("#BFBFBF"));
			}
			break;
		case R.id.tv_next:
			// Clicks the second radio child, switching to the stock-detail panel.
			radioGroup.getChildAt(1).performClick();
			break;
			
		case R.id.btn_batchDo:
			if(onBatchDoListener!=null)
				onBatchDoListener.onBatchDo();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Applies batch values to every stock row. A 0 value or an empty cargo number leaves that
	 * field unchanged, and nothing happens while list2 is null.
	 */
	public void piliangSet(int count,double price,double retailPrice,String cargoNumber){
		
		if(list2!=null){
			for (int i = 0; i < list2.size(); i++) {
				StockCountEntity entity =list2.get(i);
				if(count!=0){
					entity.setCount(count);
				}
				if(price!=0){
					entity.setPifaPrice(price);
				}
				if(retailPrice!=0){
					entity.setRetailPrice(retailPrice);
				}
				if(!TextUtils.isEmpty(cargoNumber)){
					entity.setCargoNumber(cargoNumber);;
				}
			}

			adapter2.notifyDataSetChanged();
		}
	}
	
	/**
	 * Refreshes both lists after their rows change outside the adapters, such as after new cargo
	 * numbers are generated.
	 */
	public void notifyDataSetChanged(){
		adapter.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
	}
	
	/**
	 * Checks ranges first, then stock rows, and stops at the first bad row, numbered from 1 in the
	 * toast: a second range with price 0.0 reports row 2. On success the lists go into the host's
	 * own launch intent. minCount becomes the first range's start quantity, and the intent is
	 * returned with code 202.
	 */
	private void save(){
		for (int i = 0; i <list.size(); i++) {
			AutoGe auto=list.get(i);
			if(auto.getStartQuantity()==0||auto.getPrice()==0.0){
				CommonUtils.showMyToast(getActivity(), "价格区间第"+(i+1)+"行数量或价格未完整");
				return;
			}
		}
		for (int i = 0; i <list2.size(); i++) {
			StockCountEntity entity=list2.get(i);
			if(entity.getCount()==0){
				CommonUtils.showMyToast(getActivity(), "库存明细第"+(i+1)+"行数量未填写");
				return;
			}
		}
		
		Intent intent =getActivity().getIntent();
		intent.putParcelableArrayListExtra("priceQujian", list);
		intent.putParcelableArrayListExtra("stockMingxi", list2);
		if(list!=null&&list.size()>0){
			intent.putExtra("minCount", list.get(0).getStartQuantity());
		}
		getActivity().setResult(202, intent);
		getActivity().finish();
	}
	public void setOnBatchDoListener(OnBatchDoListener onBatchDoListener) {
		this.onBatchDoListener = onBatchDoListener;
	}

}
