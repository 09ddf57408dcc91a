/*
 * Collects optional batch values (stock count, stock price, item number, retail price) and returns
 * them to the caller as extras with result code 101, or asks other screens through EventBus to
 * generate random item numbers. Empty fields are left out of the result, so the receiver sees only
 * the values the user typed.
 */
package com.draretia.haipi.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.util.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

public class BatchDoActivity extends BaseActivity {
	@ViewInject(R.id.et_stockCount) private EditText et_stockCount;
	@ViewInject(R.id.et_stockPrice) private EditText et_stockPrice;
	@ViewInject(R.id.et_huohao) private EditText et_huohao;
	@ViewInject(R.id.et_retailPrice) private EditText et_retailPrice;
	@ViewInject(R.id.btn_autoGene) private TextView btn_autoGene;
	
	/**
	 * The launching intent, reused as the result, so the extras added here travel back alongside
	 * whatever it already carried.
	 */
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_batch_do);
		ViewUtils.inject(this);
		intent=getIntent();
	}

	@OnClick({R.id.back,R.id.btn_batchModify,R.id.btn_autoGene})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		case R.id.btn_autoGene://批量随机生成单品货号
			// Disabling the button makes the message post at most once for this screen.
			btn_autoGene.setEnabled(false);
			CommonUtils.showMyToast(this, "单品货号已生成，请勿重复操作");
			Message message=Message.obtain();
			message.what=GetMessage.BATCH_DO_RANDOM_NUMBER;
			EventBus.getDefault().post(message);
			break;
			
		case R.id.btn_batchModify://批量修改
			String countText=et_stockCount.getText().toString();
			String priceText=et_stockPrice.getText().toString();
			String cargoNumber=et_huohao.getText().toString();
			String retailPriceText=et_retailPrice.getText().toString();
			if(TextUtils.isEmpty(countText)&&TextUtils.isEmpty(priceText)&&TextUtils.isEmpty(cargoNumber)&&TextUtils.isEmpty(retailPriceText)){
				CommonUtils.showMyToast(activity, "请输入任意一项批量修改");
			}else{
				// Numbers are parsed in the order count, price, retail price; if any fails, the
				// extras already added are removed so nothing partial is returned. Example: count
				// "5" and price "1.2.3" put count 5, then the price parse throws, count is
				// removed, a toast shows and the screen stays open.
				try{
					if(!TextUtils.isEmpty(countText)){
						int count=Integer.parseInt(countText);
						intent.putExtra("count", count);
					}
					
					if(!TextUtils.isEmpty(priceText)){
						double price=Double.parseDouble(priceText);
						intent.putExtra("price", price);
					}
					
					if(!TextUtils.isEmpty(retailPriceText)){
						double retailPrice=Double.parseDouble(retailPriceText);
						intent.putExtra("retailPrice", retailPrice);
					}
				}catch(NumberFormatException e){
					intent.removeExtra("count");
					intent.removeExtra("price");
					intent.removeExtra("retailPrice");
					CommonUtils.showMyToast(activity, "请输入正确的数字");
					return;
				}
				
				// The item number is plain text and is added only after all numbers parsed.
				if(!TextUtils.isEmpty(cargoNumber)){
					intent.putExtra("cargoNumber", cargoNumber);
				}
				
				//设置返回数据
				setResult(101, intent);
				finish();
			}
			break;
		}
	}
}
