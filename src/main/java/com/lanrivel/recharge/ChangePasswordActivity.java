/*
 * An Activity subclass that declares no members of its own.
 */
package com.lanrivel.recharge;

import android.app.Activity;

public class ChangePasswordActivity extends Activity {
}
