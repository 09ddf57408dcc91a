/*
 * Displays HTML passed in the "description" extra in a rich editor set up for viewing, with a back
 * button that closes the screen.
 */
package com.draretia.haipi.newhand;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.richeditor.RichEditorNoEdit;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CommonHtmlActivity extends BaseActivity{

	@ViewInject(R.id.editor)private RichEditorNoEdit mEditor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_html);
		ViewUtils.inject(this);
		
		String description = getIntent().getStringExtra("description");
		System.out.println("不科学啊："+description);
		
		// The editor is disabled so the page is for viewing, and the following calls set a height
		// of 200, font size 18, black text and 10-unit padding on each side.
		mEditor.setEnabled(false);
		mEditor.setHtml(description);
		mEditor.setEditorHeight(200);
		mEditor.setEditorFontSize(18);
		mEditor.setEditorFontColor(Color.BLACK);
		mEditor.setPadding(10, 10, 10, 10);
		mEditor.setPlaceholder("请输入文本或图片...");
	}

	@OnClick({ R.id.back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
