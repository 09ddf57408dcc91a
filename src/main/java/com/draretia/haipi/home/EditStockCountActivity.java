/*
 * Lets the user edit a product's stock and price rows by showing one of two fragments in
 * R.id.layout. A drop-down popup picks the fragment, and index records which one is shown (1 or
 * 2). Both fragments get the intent extras as arguments and call back into doBatch, which opens
 * BatchDoActivity for a result. Returned values go straight into the visible fragment; for a
 * hidden fragment they are kept in fields with an isFirst/isSecond flag and applied when
 * setFragment next shows it.
 */
package com.draretia.haipi.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draretia.haipi.base.GetMessage;
import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.BatchDoActivity;
import com.draretia.haipi.entity.AutoGe;
import com.draretia.haipi.entity.StockCountEntity;
import com.draretia.haipi.util.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Random;

public class EditStockCountActivity extends BaseActivity {
	@ViewInject(R.id.tv_type)
	private TextView tv_type;
	private PopupWindow popupWindow;
	private FirstFragment firstFragment;
	private SecondFragment secondFragment;
	/**
	 * Selects what setFragment shows: 1 for FirstFragment, 2 for SecondFragment. Any other value
	 * adds no fragment but still commits an empty transaction.
	 */
	private int index;
	private boolean isRuleSpec;
	/**
	 * count, price, retailPrice and cargoNumber hold the last batch values from BatchDoActivity.
	 * They are kept so that a fragment hidden when they arrived can still receive them through
	 * setFragment.
	 */
	private int count;
	private double price;
	private double retailPrice;
	private String cargoNumber;
	private boolean isFirst;//第一个fragment待设置
	/**
	 * The pending flag for SecondFragment, working the same way as isFirst.
	 */
	private boolean isSecond;
	private String jiliangUnit;
	private ArrayList<StockCountEntity> list;
	private ArrayList<AutoGe> editlist1;
	private Activity activity;
	/**
	 * Read from the "minCount" extra (default 0) and forwarded to both fragments.
	 */
	private int minCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_stock_count);
		ViewUtils.inject(this);
		activity = this;
		isRuleSpec=getIntent().getBooleanExtra("isRuleSpec", false);
		jiliangUnit=getIntent().getStringExtra("unit");
		// These "standard" rows feed both fragments, and they are the rows whose cargo numbers
		// onEventMainThread regenerates.
		list=getIntent().getParcelableArrayListExtra("standard");
		editlist1 =getIntent().getParcelableArrayListExtra("priceQujian");
		minCount=getIntent().getIntExtra("minCount", 0);
		
		// Each fragment is created once and reused, so switching pages back and forth keeps the
		// same instances and their listeners.
		firstFragment=new FirstFragment();
		firstFragment.setOnBatchDoListener(new FirstFragment.OnBatchDoListener() {

			@Override
			public void onBatchDo() {
				doBatch();
			}
		});
		secondFragment=new SecondFragment();
		secondFragment.setOnBatchDoListener(new com.draretia.haipi.home.SecondFragment.OnBatchDoListener() {
			
			@Override
			public void onBatchDo() {
				doBatch();
			}
		});
		// Start on FirstFragment, then build the popup that switches between the pages.
		index=1;
		setFragment();
		preStoreWindow();
	}
	/**
	 * Rebuilds the chosen fragment's arguments on every switch and replaces the container's
	 * contents. FirstFragment also gets the price ranges and the unit, while SecondFragment gets
	 * isRuleSpec instead.
	 */
	private void setFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (index) 
        {
        case 1:
        	Bundle b=new Bundle();
        	b.putParcelableArrayList("standard",list);
        	b.putParcelableArrayList("priceQujian", editlist1);
        	b.putString("unit", jiliangUnit);
        	b.putInt("minCount", minCount);
			firstFragment.setArguments(b);
			transaction.replace(R.id.layout, firstFragment);
        	if(isFirst){//用户已选择，第一次显示时需设置
        		 isFirst=false;
        		 // The pending batch values are pushed before the transaction commits.
        		 // FirstFragment's piliangSet changes nothing while its list2 is still null, that
        		 // is, before its onCreate has run.
        		 firstFragment.piliangSet(count, price, retailPrice, cargoNumber);
        	}
        	break;
        	
        case 2:
        	Bundle b2=new Bundle();
        	b2.putParcelableArrayList("standard",list);
			b2.putBoolean("isRuleSpec", isRuleSpec);
			b2.putInt("minCount", minCount);
        	secondFragment.setArguments(b2);
        	transaction.replace(R.id.layout,secondFragment);
        	if(isSecond){//用户已选择，第一次显示时需设置
        		isSecond=false;
        		secondFragment.piliangSet(count, price, retailPrice, cargoNumber);
        	}
        	break;

        default:
            break;
        }
        transaction.commit();
    }
	
	@OnClick({R.id.back,R.id.tv_type,R.id.iv_help})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_type:
			// Opens the page-choice popup anchored below the label.
			popupWindow.showAsDropDown(tv_type);
			break;
		case R.id.iv_help:
			startActivity(new Intent(activity,EditStoreCountHelpActivity.class));
			break;
		default:
			break;
		}
	}
	/**
	 * onActivityResult matches request code 100, and only acts when the result code is 101.
	 */
	private void doBatch(){
		Intent intent = new Intent(activity, BatchDoActivity.class );
		startActivityForResult(intent, 100);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request or result code leaves all fields and both fragments unchanged.
		if(requestCode==100&&resultCode==101){
			// Missing extras default to 0 or null, and piliangSet skips zero or empty values. For
			// example, count 0 with price 12.5 only overwrites each row's wholesale price.
			count=data.getIntExtra("count", 0);
			price=data.getDoubleExtra("price", 0);
			retailPrice=data.getDoubleExtra("retailPrice", 0);
			cargoNumber=data.getStringExtra("cargoNumber");
			// A fragment that is not visible gets its flag set instead, so setFragment applies
			// these same values the next time it is shown.
			if(firstFragment.isVisible()){
				firstFragment.piliangSet(count, price, retailPrice, cargoNumber);
			}else{
				isFirst=true;
			}
			if(secondFragment.isVisible()){
				secondFragment.piliangSet(count, price, retailPrice, cargoNumber);
			}else{
				isSecond=true;
			}
		}
	}
	 /**
	  * Builds the popup once, from onCreate. It is created focusable, so it takes input while it
	  * is shown.
	  */
	 private  void preStoreWindow(){
         View contentView=LayoutInflater.from(this).inflate(R.layout.popup_baojia_way,null);
         TextView tv_productCount=(TextView) contentView.findViewById(R.id.tv_productCount);
         TextView tv_productGuige=(TextView) contentView.findViewById(R.id.tv_productGuige);
         
         tv_productCount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Choosing count pricing resets the label even when page 1 is already shown, but
				// it only swaps fragments when index actually changes.
				tv_type.setText("按产品数量报价 >");
				popupWindow.dismiss();
				
				if(index!=1){
					index=1;
					setFragment();
				}
			}
		});
       
         tv_productGuige.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				popupWindow.dismiss();
 				// Spec pricing is refused with a toast when the intent flagged isRuleSpec; index
 				// and the label stay as they were.
 				if(isRuleSpec){
 					CommonUtils.showMyToast(activity, "常规规格不支持规格报价！");
 				}else{
 					if(index!=2){
 						tv_type.setText("按产品规格报价 >");
 						index=2;
 						setFragment();
 					}
 				}
 			}
 		});
        
         contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 popupWindow.dismiss();
             }
         });
         popupWindow=new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
         // A background drawable is set because on older Android versions a PopupWindow without
         // one does not dismiss on outside touches or the back key.
         popupWindow.setBackgroundDrawable(new BitmapDrawable());

     }
	 @Override
	 public void onEventMainThread(Message msg){
		super.onEventMainThread(msg);
		// The base handler runs first; null messages and other what codes are ignored here.
		if(msg!=null){
			switch (msg.what) {
			case GetMessage.BATCH_DO_RANDOM_NUMBER://生成条形码
				// BATCH_DO_RANDOM_NUMBER gives every spec row a new 9-digit cargo number, then
				// refreshes whichever fragment is visible.
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setCargoNumber(getRandomString(9));
				}
				if(firstFragment.isVisible()){
					firstFragment.notifyDataSetChanged();
				}
				if(secondFragment.isVisible()){
					secondFragment.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}
		
		/**
		 * Builds a string of length decimal digits, each drawn independently. Leading zeros are
		 * kept, so length 9 can give "004518273", and length 0 gives an empty string.
		 */
		private String getRandomString(int length){ //length表示生成字符串的长度  
		    String base = "0123456789";     
		    Random random = new Random();     
		    StringBuffer sb = new StringBuffer();     
		    for (int i = 0; i < length; i++) {     
		        // The random index 0–9 is appended as a number, which equals the digit at that
		        // position in base, so base only fixes the range.
		        int number = random.nextInt(base.length());     
		        sb.append(String.valueOf(number));     
		    }     
		    return sb.toString();     
		}   
}
