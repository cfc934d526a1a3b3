package cn.xiaoneng.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the URL of extra "urlintextmsg" in a WebView that keeps the links it opens inside it.
 */
public class XNExplorerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		setContentView(webView);
		// A missing extra passes null to loadUrl.
		webView.loadUrl(getIntent().getStringExtra("urlintextmsg"));
	}
}
