package com.lanrivel.recharge;

import android.app.Activity;

/**
 * No onCreate override, so this screen has no layout and shows nothing.
 */
public class RechargeInsuranceActivity extends Activity {
}
