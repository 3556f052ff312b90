package com.lanrivel.recharge;

import android.app.Activity;

/**
 * Only Activity's defaults run here, with no content view, so the screen is blank.
 */
public class PaymentRequestActivity extends Activity {
}
