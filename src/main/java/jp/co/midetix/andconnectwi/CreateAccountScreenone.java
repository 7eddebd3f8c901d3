/*
 * Runs the first sign-up screen. The date of birth can be set only through a date picker, which
 * keeps it both as displayed "yyyy-MM-dd" text and as a Calendar. next() checks every entry on the
 * device and passes the results on as intent extras.
 */
package jp.co.midetix.andconnectwi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Step 1 of a new account: first and last name, gender, date of birth and height in cm. "Next"
 * hands them to CreateAccountScreenTwo, which asks for the email and password.
 */
public class CreateAccountScreenone extends Activity {
	private EditText firstname, lastname, height;
	private TextView txtdate;
	private RadioGroup sex;
	private Calendar dob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.and_new_create_account_1);
		firstname = (EditText) findViewById(R.id.et_firstname);
		lastname = (EditText) findViewById(R.id.et_lastname);
		height = (EditText) findViewById(R.id.et_height);
		txtdate = (TextView) findViewById(R.id.txt_dob);
		sex = (RadioGroup) findViewById(R.id.radiogrp_sex);
		txtdate.setOnClickListener(v -> {
			DatePickerDialog picker = new DatePickerDialog(this, (view, y, m, d) -> {
				dob = Calendar.getInstance();
				// clear() zeroes the time fields first, so user_dob_long is midnight of the chosen
				// day in the default time zone.
				dob.clear();
				dob.set(y, m, d);
				txtdate.setText(new SimpleDateFormat("yyyy-MM-dd").format(dob.getTime()));
			}, 1980, 0, 1);
			Calendar min = Calendar.getInstance();
			min.clear();
			min.set(1900, 0, 1);
			picker.getDatePicker().setMinDate(min.getTimeInMillis());
			picker.show();
		});
		findViewById(R.id.btn_next).setOnClickListener(v -> next());
	}

	private void next() {
		String f = firstname.getText().toString().trim(), l = lastname.getText().toString().trim();
		// An empty or non-numeric height leaves -1, which then fails the height range check.
		int cm = -1;
		try {
			cm = Integer.parseInt(height.getText().toString().trim());
		} catch (NumberFormatException e) {
		}
		// The checks run in this order and only the first failing one is reported. A one-letter
		// first name gives info_length_firstname even when all other fields are blank. Heights
		// from 60 to 241 inclusive pass.
		int problem = f.isEmpty() ? R.string.info_enter_firstname : f.length() < 2 ? R.string.info_length_firstname
				: l.isEmpty() ? R.string.info_enter_lastname : l.length() < 2 ? R.string.info_length_lastname
				: dob == null ? R.string.info_enter_dob : cm < 60 || cm > 241 ? R.string.info_height_range : 0;
		if (problem != 0) {
			new AlertDialog.Builder(this).setMessage(problem).setPositiveButton(R.string.ok, null).show();
			return;
		}
		Intent intent = new Intent(this, CreateAccountScreenTwo.class);
		intent.putExtra("user_fname", f);
		intent.putExtra("user_lname", l);
		// Any choice other than the female button, including none, sends "MALE".
		intent.putExtra("user_gender", sex.getCheckedRadioButtonId() == R.id.radio_btn_female ? "FEMALE" : "MALE");
		intent.putExtra("user_dob", txtdate.getText().toString());
		intent.putExtra("user_height", String.valueOf(cm));
		intent.putExtra("user_dob_long", dob.getTimeInMillis());
		startActivity(intent);
	}
}
