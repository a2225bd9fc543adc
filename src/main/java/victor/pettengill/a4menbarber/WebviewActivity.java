/*
 * Shows a web page in an in-app WebView, with the URL and toolbar title taken from the URL_INTENT
 * and TITLE_INTENT extras, either of which may be absent. JavaScript is on, and links stay inside
 * the WebView. Up and back close it with a left-to-right slide.
 */
package victor.pettengill.a4menbarber;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import victor.pettengill.a4menbarber.constant.Animation;
import victor.pettengill.a4menbarber.utils.UtilView;

public class WebviewActivity extends AppCompatActivity {

	public static final String URL_INTENT = "URL_INTENT";
	public static final String TITLE_INTENT = "TITLE_INTENT";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		this.webView = findViewById(R.id.webView);
		this.webView.setWebViewClient(new CustomWebViewClient());

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		final String url = this.getIntent().getStringExtra(URL_INTENT);
		final String title = this.getIntent().getStringExtra(TITLE_INTENT);
		if(title!=null)
			setTitle(title);
		// JavaScript is enabled before loading, so the first page already runs with it; with no
		// URL the view stays blank.
		this.webView.getSettings().setJavaScriptEnabled(true);
        if(url!=null)
        	this.webView.loadUrl(url);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		UtilView.getInstance().finish(this, Animation.SLIDE_LEFT_RIGHT);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		UtilView.getInstance().finish(this, Animation.SLIDE_LEFT_RIGHT);
		super.onBackPressed();
	}

	private class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
