/*
 * Checks that StartUpActivity shows the client ID field and that pressing start with the field
 * empty leads, after the confirmation, to an error dialog with the missing-client-ID message. The
 * main looper is idled before reading so that the posted error dialog is the latest one.
 */
package com.calmevex.MobileRapport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

	@Test
	public void startWithEmptyClientIdShowsError() {
		StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		EditText clientId = (EditText) activity.findViewById(R.id.startup_user);
		assertEquals(View.VISIBLE, clientId.getVisibility());

		((Button) activity.findViewById(R.id.startup_button)).performClick();
		// The first dialog is the confirmation; its positive button starts the check of the empty
		// field.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		assertEquals(activity.getString(R.string.missing_client_id_message),
				((TextView) error.findViewById(android.R.id.message)).getText().toString());
	}
}
