/*
 * Shows one news article in a WebView, loaded from readNews using the "id" extra, under a title
 * taken from the "title" extra. The WebView stays behind a no-data placeholder until loading
 * passes half way. At that point the chrome client posts an EmptyMsg on EventBus once, and
 * onEventMainThread hides the placeholder and shows the WebView.
 */
package com.draretia.haipi.home;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.entity.EmptyMsg;
import com.draretia.haipi.widget.NoDataView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

public class TempNewsDetailActivity extends BaseActivity {
	
	
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	
	@ViewInject(R.id.root)
	private LinearLayout root;
	@ViewInject(R.id.noData)
	private View noData;
	@ViewInject(R.id.webView)
	private WebView webView;

	private NoDataView ndv;
	/**
	 * One-shot guard: it starts true and is cleared right after the EmptyMsg is posted.
	 */
	private boolean stop=true;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 支持@ViewInject注解
		setContentView(R.layout.activity_temp_news_detail);
		ViewUtils.inject(this);
		//解决5.0以上 加载http 访问https的问题
		if (Build.VERSION.SDK_INT >= 21) {

			// From API 21 mixed content is blocked by default; compatibility mode lets some http
			// resources load inside the https page.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		String title = getIntent().getStringExtra("title");
		tv_title.setText(title);
		ndv=new NoDataView(noData);
	
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		String id = getIntent().getStringExtra("id");
		// The id is appended unencoded; a missing extra puts the text "null" into the query.
		String url = "https://www.app.example/mobile/news/readNews.jhtml?id=" + id;
		tv_title.setText(title);
		webView.loadUrl(url);
		
		webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            	// 加载过半时通知显示页面，只通知一次
            	if(stop) {
            		// Progress can arrive several times at or above 50 (for example 50, 80, 100).
            		// The flag ensures that only the first of these posts.
            		if (newProgress >= 50) {
            			EventBus.getDefault().post(new EmptyMsg());
            			stop = false;
            		}
            	}
                super.onProgressChanged(view, newProgress);
            }
		});

	
	}
	
	//加载显示页面
	@SuppressWarnings("unused")
	public void onEventMainThread(EmptyMsg msg) {
		// Runs on the main thread for the EmptyMsg posted above, swapping the placeholder for the
		// WebView.
		ndv.hide();
		webView.setVisibility(View.VISIBLE);
	}
	
	@OnClick({ R.id.back})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
	
		}
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
}
