/*
 * Shows the 嗨批续费 page in a WebView: the "url" extra is loaded as an address when it starts with
 * "http", and otherwise rendered directly as an HTML document.
 */
package com.draretia.haipi.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 嗨批续费网页，"url" 为地址或整页 html
 */
public class HaipiXufeiActivity extends BaseActivity {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.webView)
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_estore);
		ViewUtils.inject(this);

		tv_title.setText("嗨批续费");
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		// A plain WebViewClient keeps followed links inside this WebView rather than opening a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// Any text starting with "http", which includes "https", counts as an address; everything
		// else goes to loadDataWithBaseURL as page content.
		if (url != null && url.startsWith("http")) {
			webView.loadUrl(url);
		} else {
			// With a null base URL, relative links in the HTML have no site to resolve against;
			// the text is read as UTF-8 text/html.
			webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
		}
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
