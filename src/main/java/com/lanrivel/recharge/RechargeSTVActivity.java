package com.lanrivel.recharge;

import android.app.Activity;

/**
 * Adds nothing to Activity, so this screen opens with no layout and stays empty.
 */
public class RechargeSTVActivity extends Activity {
}
