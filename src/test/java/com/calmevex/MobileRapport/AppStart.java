package com.calmevex.MobileRapport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.DataServer;

/**
 * The README's start command: runs the stand-in server with its sample data and the app from
 * its launcher activity, and prints the texts the first screen shows (not part of `mvn test`).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		DataServer server = TestSupport.startServer();
		try {
			StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
			System.out.println("StartUpActivity shows:");
			print(activity.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	private static void print(View theView) {
		if (theView.getVisibility() != View.VISIBLE) {
			return;
		}
		if (theView instanceof TextView) {
			CharSequence text = ((TextView) theView).length() > 0 ? ((TextView) theView).getText() : ((TextView) theView).getHint();
			if (text != null) {
				System.out.println("  " + theView.getClass().getSimpleName() + ": " + text);
			}
		}
		if (theView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) theView).getChildCount(); i++) {
				print(((ViewGroup) theView).getChildAt(i));
			}
		}
	}
}
