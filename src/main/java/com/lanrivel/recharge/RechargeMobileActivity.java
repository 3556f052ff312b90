package com.lanrivel.recharge;

import android.app.Activity;

/**
 * No layout is set here, so starting this screen gives an empty window.
 */
public class RechargeMobileActivity extends Activity {
}
