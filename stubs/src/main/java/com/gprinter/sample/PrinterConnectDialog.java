// Stand-in for the Gprinter SDK's connect screen: lists the three printer ports from extra "connect.status"; no printer can be found.
package com.gprinter.sample;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

public class PrinterConnectDialog extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean[] state = getIntent().getBooleanArrayExtra("connect.status");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < 3; i++) {
			boolean connected = state != null && i < state.length && state[i];
			Button port = new Button(this);
			port.setText("打印机" + i + "：" + (connected ? "已连接" : "未连接"));
			port.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap only shows a toast; unlike the SDK sample, no port is opened.
					Toast.makeText(PrinterConnectDialog.this, "未找到打印机", Toast.LENGTH_SHORT).show();
				}
			});
			root.addView(port);
		}
		setContentView(root);
	}
}
