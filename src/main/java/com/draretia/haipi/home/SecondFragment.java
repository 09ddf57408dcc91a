/*
 * Edits a list of StockCountEntity rows passed in under "standard", with a running total count and
 * a minimum order field. Row edits go through MyStockCountAdapter, whose change listener refreshes
 * the total. piliangSet fills every row at once, and the batch button only calls the host's
 * OnBatchDoListener. save checks each row and the minimum before handing the results back. The
 * adapter is built in onCreate, so it exists before onCreateView binds it.
 */
package com.draretia.haipi.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.adapter.MyStockCountAdapter;
import com.draretia.haipi.entity.StockCountEntity;
import com.draretia.haipi.util.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * Quote by spec: every stock row carries its own count, wholesale price, retail price and cargo
 * number. save returns the rows under "batch" and the minimum order under "minCount" with result
 * 203.
 */
public class SecondFragment extends Fragment {
	@ViewInject(R.id.lv)
	private ListView lv;
	@ViewInject(R.id.tv_totalCount)
	private TextView tv_totalCount;
	@ViewInject(R.id.et_minCount)
	private EditText et_minCount;
	private ArrayList<StockCountEntity> list;
	private MyStockCountAdapter adapter;
	private int minCount;

	public interface OnBatchDoListener {
		void onBatchDo();
	}

	private OnBatchDoListener onBatchDoListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments to be set. A missing "standard" list falls back to an empty one, which
		// save then passes without any row check.
		list = getArguments().getParcelableArrayList("standard");
		if (list == null) {
			list = new ArrayList<StockCountEntity>();
		}
		// 0 means no minimum was given, and onCreateView then leaves the field blank.
		minCount = getArguments().getInt("minCount", 0);
		adapter = new MyStockCountAdapter(getActivity(), list);
		adapter.setChangeListener(new MyStockCountAdapter.OnChangeListener() {
			@Override
			public void onChange() {
				// tv_totalCount is injected only in onCreateView, so this update relies on the
				// view existing by the time any row changes.
				tv_totalCount.setText(adapter.getTotalCount() + "件");
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_second, null);
		ViewUtils.inject(this, view);
		lv.setAdapter(adapter);
		tv_totalCount.setText(adapter.getTotalCount() + "件");
		if (minCount != 0) {
			et_minCount.setText(minCount + "");
		}
		return view;
	}

	@OnClick({ R.id.btn_save, R.id.btn_batchDo })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			save();
			break;
		case R.id.btn_batchDo:
			if (onBatchDoListener != null)
				onBatchDoListener.onBatchDo();
			break;
		default:
			break;
		}
	}

	/**
	 * Same rule as FirstFragment.piliangSet: zero numbers and an empty cargoNumber are skipped.
	 */
	public void piliangSet(int count, double price, double retailPrice, String cargoNumber) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				StockCountEntity entity = list.get(i);
				// Zero or empty means leave the value as it is, so no field can be batch-set to 0.
				// For example, count 0 with price 12.5 changes only the prices.
				if (count != 0) {
					entity.setCount(count);
				}
				if (price != 0) {
					entity.setPifaPrice(price);
				}
				if (retailPrice != 0) {
					entity.setRetailPrice(retailPrice);
				}
				if (!TextUtils.isEmpty(cargoNumber)) {
					entity.setCargoNumber(cargoNumber);
				}
			}
			// A single redraw after all rows are changed, not one per row.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Lets outside code redraw the rows after changing them.
	 */
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	private void save() {
		for (int i = 0; i < list.size(); i++) {
			StockCountEntity entity = list.get(i);
			// Stops at the first bad row and names it 1-based, so a missing price at index 2 is
			// reported as row 3.
			if (entity.getCount() == 0) {
				CommonUtils.showMyToast(getActivity(), "库存明细第" + (i + 1) + "行数量未填写");
				return;
			}
			if (entity.getPifaPrice() == 0) {
				CommonUtils.showMyToast(getActivity(), "库存明细第" + (i + 1) + "行价格未填写");
				return;
			}
		}
		String min = et_minCount.getText().toString().trim();
		// Empty text or 0 is rejected here; the same text is parsed again below for the result.
		if (TextUtils.isEmpty(min) || Integer.parseInt(min) == 0) {
			CommonUtils.showMyToast(getActivity(), "请输入最小起订量");
			return;
		}
		// The host's own intent is reused, so the result keeps its original extras and adds
		// "batch" and "minCount".
		Intent intent = getActivity().getIntent();
		intent.putParcelableArrayListExtra("batch", list);
		intent.putExtra("minCount", Integer.parseInt(min));
		getActivity().setResult(203, intent);
		getActivity().finish();
	}

	public void setOnBatchDoListener(OnBatchDoListener onBatchDoListener) {
		this.onBatchDoListener = onBatchDoListener;
	}
}
