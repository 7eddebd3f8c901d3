/*
 * Sets up a sharing screen. onCreate loads the layout, hides the slide menu and reads the stored
 * login name from the "ANDMEDICAL" preferences. It then swaps the stacking order of two views in a
 * frame and configures a Pinterest Pin It button with an image address, a page address and a
 * description. An inner AsyncTask shows a progress dialog and only resets totalstr in the
 * background. When it finishes, it closes the dialog and opens a share link with ACTION_VIEW.
 */
package jp.co.midetix.andconnectwi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pinterest.pinit.PinItButton;
import com.brarivan.SlideMenu;

import java.util.ArrayList;
import java.util.List;

public class SharingActivity extends ADBaseActivity
{

	FrameLayout frameLayout;
	TextView header;
	SharedPreferences prefs;
	private SlideMenu slidemenu;
	StringBuffer totalstr;
	ProgressDialog progressDialog;
	String username = "";
	String userType = "";
	String login_username = "";
	PinItButton pinIt;
	ImageView pinit_image;
	/**
	 * The double-brace initialiser creates an anonymous ArrayList subclass holding the single
	 * entry "publish_actions".
	 */
	private static final List<String> PERMISSIONS = new ArrayList<String>()
	{
		{
			add("publish_actions");

		}
	};
	String description = "ExampleMed manufactures and distributes a wide range of highly accurate, reliable Blood Pressure Monitors and health related products";
	private final String PENDING_ACTION_BUNDLE_KEY = "com.facebook.samples.hellofacebook:PendingAction";
	private PendingAction pendingAction = PendingAction.NONE;

	private enum PendingAction
	{
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.and_sharing);
		header = (TextView) findViewById(R.id.header);
		header.setText(getString(R.string.sharing));
		frameLayout = (FrameLayout) findViewById(R.id.pintereset_parent);
		slidemenu = (SlideMenu) findViewById(R.id.slideMenu);
		prefs = getSharedPreferences("ANDMEDICAL", MODE_PRIVATE);
		login_username = prefs.getString("login_username", "");
		userType = prefs.getString("login_username", "");
		slidemenu.setVisibility(View.GONE);
		pinIt = (PinItButton) findViewById(R.id.pin_it);
		pinit_image = (ImageView) findViewById(R.id.btn_pinterest_cuisineresult);
		pinit_image.setImageResource(R.drawable.image_pinterest);
		// swap the first two children of the frame
		View v1 = frameLayout.getChildAt(0);
		View v2 = frameLayout.getChildAt(1);
		frameLayout.removeViewAt(1);
		frameLayout.removeViewAt(0);
		frameLayout.addView(v2, 0);
		frameLayout.addView(v1, 1);
		PinItButton.setPartnerId("YOUR_PINTEREST_PARTNER_ID");
		PinItButton.setDebugMode(true);

		pinIt.setImageUrl("http://placekitten.com/400/300"); // The image's
																// absolute URL
																// (NOT
																// relative)
		pinIt.setUrl("http://www.examplemed.example/"); // The page's absolute
														// URL (NOT relative)
		pinIt.setDescription("ExampleMed\n" + description); // Description for
															// the image

	}

	class Twitter_post extends AsyncTask<String, Void, String>
	{
		private Exception exception;

		@Override
		protected void onPreExecute()
		{
			// The dialog is kept in the activity field so onPostExecute can cancel it on the UI
			// thread before the share link opens.
			progressDialog = ProgressDialog.show(SharingActivity.this, "Loading...  ", "Please wait...", true);
		}

		@Override
		protected String doInBackground(String... urls)
		{
			totalstr = new StringBuffer();

			return null;
		}

		@Override
		protected void onPostExecute(String feed)
		{
			progressDialog.cancel();
			// Whichever app handles ACTION_VIEW for the share address opens it, with the text
			// carried in the query string.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.twitter.com/share?text=ExampleMed http://www.examplemed.example/"));
			startActivity(intent);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Returns the menu found in onCreate, which stays hidden; the field is null before onCreate
	 * runs.
	 */
	public SlideMenu getSlideMenu()
	{
		return slidemenu;
	}

	/**
	 * These connection callbacks have empty bodies and do nothing when called.
	 */
	public void onDisconnected()
	{

	}

	public void onConnected()
	{

	}

	public void onConnected(Bundle arg0)
	{

	}
}
