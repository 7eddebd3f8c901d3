/*
 * Displays a web page in a WebView with JavaScript enabled. The page's title and URL come from the
 * launching intent's KEY_TITLE and KEY_URL extras. The slide menu is hidden and getSlideMenu
 * returns null. The dashboard button starts DashboardActivity.
 */
package jp.co.midetix.andconnectwi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brarivan.SlideMenu;

public class HelpWebActivity extends ADBaseActivity {

	static final String KEY_URL = "keyURL";
	static final String KEY_TITLE = "keyTitle";

	ImageButton ibDashBoard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.and_help_web);
		SlideMenu slidemenu = (SlideMenu) findViewById(R.id.slideMenu);
		slidemenu.setVisibility(View.GONE);
		// Callers must supply these extras; HelpActivity puts both keys.
		Bundle data = getIntent().getExtras();

		TextView header = (TextView) this.findViewById(R.id.header);
		header.setText(data.getString(KEY_TITLE));

		WebView web = (WebView) findViewById(R.id.help_webview);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			// Returning false makes the WebView load clicked links itself rather than passing them
			// to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		web.loadUrl(data.getString(KEY_URL));
		ibDashBoard = (ImageButton) findViewById(R.id.ibDashBoard);
		ibDashBoard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent mNewInent = new Intent(HelpWebActivity.this, DashboardActivity.class);
				startActivity(mNewInent);
			}
		});
	}

	@Override
	public SlideMenu getSlideMenu() {
		return null;
	}
}
