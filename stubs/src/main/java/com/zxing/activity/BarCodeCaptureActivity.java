// Stand-in for the bundled zxing scanner screen: no camera; the code comes from the starting intent's "stub_result" extra or is typed in, and goes back under "result".
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class BarCodeCaptureActivity extends Activity {
	public static final String EXTRA_STUB_RESULT = "stub_result";

	private EditText codeInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String preset = getIntent().getStringExtra(EXTRA_STUB_RESULT);
		if (preset != null) {
			returnCode(preset);
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		codeInput = new EditText(this);
		codeInput.setHint("请输入条码");
		codeInput.setInputType(InputType.TYPE_CLASS_TEXT);
		root.addView(codeInput);
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeInput.getText().toString().trim();
				if (code.length() == 0) {
					setResult(RESULT_CANCELED);
					finish();
				} else {
					returnCode(code);
				}
			}
		});
		root.addView(ok);
		setContentView(root);
	}

	private void returnCode(String code) {
		Bundle bundle = new Bundle();
		bundle.putString("result", code);
		setResult(RESULT_OK, new Intent().putExtras(bundle));
		finish();
	}
}
