/*
 * Stand-in for the Android support library's ActionBarActivity, which no registry here serves:
 * a plain Activity, whose platform action bar the screens get from the theme.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
}
