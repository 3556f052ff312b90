/*
 * Builds Dispatcher, reads the activity it started, builds that activity with the same intent, and
 * prints its title and view tree to standard output. It asserts nothing. An optional login from
 * the login.user and login.password system properties runs first, so the printed screen depends on
 * whether an account is stored.
 */
package com.lanrivel.recharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Starts the app as its launcher does, in Robolectric, and prints the screen that Dispatcher reached
 * (not one of the suite's tests; README gives the commands):
 *   mvn -B -q test -Dtest=AppStart
 *   mvn -B -q test -Dtest=AppStart -Dlogin.user=admin -Dlogin.password=admin123
 */
@RunWith(AppTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		String user = System.getProperty("login.user");
		if (user != null)
			TestSupport.logIn(user, System.getProperty("login.password"));
		Dispatcher launcher = Robolectric.buildActivity(Dispatcher.class).setup().get();
		// Null when Dispatcher started no activity during setup.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		if (next == null) {
			System.out.println("Dispatcher ended without opening a screen");
			return;
		}
		// The class is loaded from the name in the intent's component. asSubclass throws
		// ClassCastException if that class is not an Activity.
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		// Built with Dispatcher's own intent so any extras it passed reach the screen.
		Activity activity = Robolectric.buildActivity(screen, next).setup().get();
		System.out.println("Dispatcher opened " + screen.getSimpleName() + ", titled \"" + activity.getTitle() + "\":");
		// android.R.id.content is the frame that holds the layout set by setContentView, so
		// printing starts at the screen's own views.
		print(activity.findViewById(android.R.id.content));
	}

	/**
	 * Walks the view tree depth first. An AdapterView with an adapter prints one bracketed line
	 * per item and its children are skipped. A TextView prints its class and text, or its hint in
	 * parentheses when the text is empty. Any other ViewGroup recurses, and other views print
	 * nothing. AdapterView is tested first because it is also a ViewGroup, and EditText and Button
	 * fall into the TextView case.
	 */
	private static void print(View view) {
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				System.out.println("  [" + list.getAdapter().getItem(i) + "]");
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
