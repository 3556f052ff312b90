/*
 * Lets the user choose a day for the recharge history. The date field starts at today, and OK
 * opens RechargeHistoryActivity with the field's text as the rec_date extra.
 */
package com.lanrivel.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SearchHistoryActivity extends Activity implements View.OnClickListener {
	private EditText recdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_history);
		recdate = (EditText) findViewById(R.id.rec_date);
		// Formatted as yyyy-MM-dd in the device's default time zone, which is the form HistoryTest
		// expects the field to show.
		recdate.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		findViewById(R.id.BTN_OK).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(this, RechargeHistoryActivity.class);
		// The text is passed exactly as typed, with no date check. HistoryTest relies on this to
		// ask for a day with no recharges.
		intent.putExtra("rec_date", recdate.getText().toString());
		startActivity(intent);
	}
}
