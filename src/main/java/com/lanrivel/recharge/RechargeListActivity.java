package com.lanrivel.recharge;

import android.app.Activity;

/**
 * Declares nothing of its own, so opening it shows an empty window, with no layout.
 */
public class RechargeListActivity extends Activity {
}
