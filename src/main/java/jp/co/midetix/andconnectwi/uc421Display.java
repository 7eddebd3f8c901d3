/*
 * Shows a live dialog while a measurement runs and closes it with a result for the caller.
 * onCreate registers uc421StateReceiver for four broadcast actions, then fills the ID, message and
 * LED colour from the launching intent's extras. Start and step-off broadcasts update the message
 * and toggle the cancel text. Cancel and complete broadcasts, like a tap on cancel, go through
 * exitFunction, which returns RESULT_OK with a "function" extra. The receiver is unregistered in
 * onDestroy, matching its registration in onCreate.
 */
package jp.co.midetix.andconnectwi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class uc421Display extends Activity {
	public static int UC421_REQUEST_CODE = 300;

	//action names for the measurement broadcasts
	public static final String UC421_MEASUREMENT_START = "jp.co.andd.andconnectwi.uc421.measurement.start";
	public static final String UC421_MEASUREMENT_STEP_OFF = "jp.co.andd.andconnectwi.uc421.measurement.stepoff";
	public static final String UC421_MEASUREMENT_CANCELLED = "jp.co.andd.andconnectwi.uc421.measurement.cancel";
	public static final String UC421_MEASUREMENT_COMPLETE = "jp.co.andd.andconnectwi.uc421.measurement.complete";

	public static String INTENT_ID_NUMBER = "com.andmedical.intent.uc421.number";
	public static String INTENT_LED_COLOR = "com.andmedical.intent.uc421.color";
	public static String INTENT_DISPLAY_MESSAGE = "com.andmedical.intent.uc421.message";
	TextView userid;
	ImageView scale_image;
	TextView instruction;
	TextView cancelButton;

	/**
	 * Matches the four measurement actions. It is built in a static block with an anonymous
	 * subclass whose instance initializer adds each action.
	 */
	public static final IntentFilter UC421measurementfilter;

	static {
		UC421measurementfilter = new IntentFilter() {
			{
				addAction(UC421_MEASUREMENT_START);
				addAction(UC421_MEASUREMENT_STEP_OFF);
				addAction(UC421_MEASUREMENT_CANCELLED);
				addAction(UC421_MEASUREMENT_COMPLETE);
			}
		};
	}

	/**
	 * Handles each action as follows. Start shows the message and the cancel text. Step-off shows
	 * the message and hides cancel. Cancel and complete end the activity via exitFunction. Any
	 * other action is ignored.
	 */
	private final BroadcastReceiver uc421StateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action =intent.getAction();
			intent.getExtras();
			String displayMessage;
			Log.d("UC421","Inside the UC421 display the action is "+action);
			if(UC421_MEASUREMENT_START.equals(action)) {
				//currently in when the scale states that measurement is in progress
				displayMessage = intent.getExtras().getString(INTENT_DISPLAY_MESSAGE);
				Log.d("UC421","enter case that measurement is in progress with message "+displayMessage );
				instruction.setText(displayMessage);
				cancelButton.setVisibility(View.VISIBLE);
			} else if(UC421_MEASUREMENT_STEP_OFF.equals(action)) {
				displayMessage = intent.getExtras().getString(INTENT_DISPLAY_MESSAGE);
				Log.d("UC421","enter case that step off from weight scale");
				instruction.setText(displayMessage);
				cancelButton.setVisibility(View.INVISIBLE); //hide the cancel button
			} else if(UC421_MEASUREMENT_CANCELLED.equals(action)) {
				Log.d("UC421","enter case of measurement cancel");
				exitFunction("cancel");
			} else if(UC421_MEASUREMENT_COMPLETE.equals(action)) {
				Log.d("UC421","enter case of measurement complete");
				exitFunction("complete");
			}

		}
	};

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
		// from other apps do not reach it. Older versions use the two-argument call.
		if(android.os.Build.VERSION.SDK_INT >= 33) {
			registerReceiver(uc421StateReceiver, UC421measurementfilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(uc421StateReceiver, UC421measurementfilter);
		}


		// Must precede setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uc421_dashboard_dialog);

		Intent myIntent = getIntent();

		if(myIntent == null) {
			finish();
		}

		userid =(TextView) findViewById(R.id.id_number);
		instruction = (TextView) findViewById(R.id.display_message);
		scale_image = (ImageView) findViewById(R.id.scale_color);
		cancelButton = (TextView) findViewById(R.id.cancel_textview);
		//getting the data from the intent

		Bundle data = myIntent.getExtras();
		// These defaults apply when the intent has no extras: ID 1, no message text, and colour 0,
		// which selects white. When extras exist but a key is missing, getInt returns 0, so the ID
		// shows "ID: 0".
		String message = null;
		int color = 0;
		int id_number = 1;
		if(data != null) {
			id_number = data.getInt(INTENT_ID_NUMBER);
			message = data.getString(INTENT_DISPLAY_MESSAGE);
			color = data.getInt(INTENT_LED_COLOR);
			if(message == null) message = "";
			//log the received values
			Log.d("UC421","the id received is"+id_number);
			Log.d("UC421","the led color received is "+color);
			Log.d("UC421","the display message to be displayed is "+message);
		}
		//now populate the fields
		userid.setText("ID: "+id_number);
		instruction.setText(message);
		cancelButton.setVisibility(View.VISIBLE);

		// Colour codes 1 to 5 select a matching scale image and ID background. Any other code,
		// including 0, selects white.
		if(color == 1) {
			//green color
			scale_image.setImageResource(R.drawable.uc421ble_front_green);
			userid.setBackgroundColor(getResources().getColor(R.color.uc421ledgreen));
		} else if (color == 2) {
			//blue color
			scale_image.setImageResource(R.drawable.uc421ble_front_waterblue);
			userid.setBackgroundColor(getResources().getColor(R.color.uc421ledblue));
		} else if(color == 3) {
			//yellow color
			scale_image.setImageResource(R.drawable.uc421ble_foot_yellow);
			userid.setBackgroundColor(getResources().getColor(R.color.uc421ledyellow));
		} else if(color == 4) {
			//orange color
			scale_image.setImageResource(R.drawable.uc421ble_foot_orange);
			userid.setBackgroundColor(getResources().getColor(R.color.uc421ledorange));
		} else if(color == 5) {
			//purple color
			scale_image.setImageResource(R.drawable.uc421ble_foot_purple);
			userid.setBackgroundColor(getResources().getColor(R.color.uc421ledpurple));
		} else {
			//default to white image
			scale_image.setImageResource(R.drawable.uc421ble_foot_white);
			userid.setBackgroundColor(getResources().getColor(R.color.white));
		}


		//checking of the cancel button


		TextView result = (TextView) findViewById(R.id.cancel_textview);

		result.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Log.d("UC-421","user clicked on on the cancel dialogue");

				exitFunction("cancel");

			}
		});


	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Pairs with registerReceiver in onCreate. Without it, the receiver would outlive the
		// activity and Android reports it as leaked.
		unregisterReceiver(uc421StateReceiver);
	}

	/*
	 * this function is to handle the sending of results to the super activity depending if
	 * it is the cancel or complete option
	 */
	 public void exitFunction(String statusMessage) {
		Log.d("UC421","exiting this activity with function "+statusMessage);

		Intent resultIntent = new Intent();
		Bundle dataToSend = new Bundle();
		// Both outcomes use RESULT_OK, so the caller must read the "function" extra to tell cancel
		// from complete.
		dataToSend.putString("function", statusMessage);
		resultIntent.putExtras(dataToSend);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}




}
