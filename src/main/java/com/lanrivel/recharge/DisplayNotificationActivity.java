/*
 * Shows the string from the launching intent's "message" extra in the message view. AlertsTest
 * opens it from a notification's saved intent.
 */
package com.lanrivel.recharge;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class DisplayNotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_notification);
		TextView message = (TextView) findViewById(R.id.message);
		message.setText(getIntent().getStringExtra("message"));
	}
}
