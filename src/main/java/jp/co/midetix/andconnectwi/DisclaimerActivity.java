package jp.co.midetix.andconnectwi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/** The terms of use; the close button goes back to the screen that opened it. */
public class DisclaimerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.and_disclaimer);
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
			}
		});
	}
}
