/*
 * Shows a web page in a WebView; getInstance stores the url, and afterAll enables JavaScript,
 * keeps link navigation inside the view and loads the url.
 */
package fragment;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import base.BaseFragment;

import com.sinata.smarttravelprovider.R;

import java.util.Observable;

/**
 * Shows the page at the given url in a WebView.
 */
public class GoodsDetailBottomFragment extends BaseFragment {

	/**
	 * The url is set only through this factory and is read when afterAll runs.
	 */
	public static GoodsDetailBottomFragment getInstance(String url) {
		GoodsDetailBottomFragment bot = new GoodsDetailBottomFragment();
		bot.url = url;
		return bot;
	}

	private String url;
	private WebView web;

	@Override
	public void preSetContentView() {
	}

	@Override
	public int contentViewResourceId() {
		return R.layout.fragment_goods_detail_bottom;
	}

	@Override
	public void setViews() {
		web = get(R.id.goods_detail_web);
	}

	@Override
	public void setListeners() {
	}

	@Override
	public void setAdapters() {
	}

	@Override
	public void afterAll() {
		web.getSettings().setJavaScriptEnabled(true);
		// Returning false lets the WebView load clicked links itself instead of passing them to
		// another app.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		web.setWebChromeClient(new WebChromeClient());
		web.loadUrl(url);
	}

	@Override
	public void onSure(int action) {
	}

	@Override
	public void onCancel(int action) {
	}

	@Override
	public void update(Observable observable, Object data) {
	}

	@Override
	public void onClick(View v) {
	}
}
