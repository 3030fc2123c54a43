package com.calmevex.MobileRapport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.calmevex.MobileRapport.preferences.MobileRapportPreferences;

import standin.DataServer;

/** Registering a device from StartUpActivity against the stand-in server (jobs 1 and 2). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	private DataServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void unknownClientOrServerDownShowsError() {
		StartUpActivity activity = register("0815");
		assertEquals(activity.getString(R.string.startup_user_error), awaitDialogMessage());

		mServer.stop();
		activity = register(TestSupport.CLIENT);
		assertEquals(activity.getString(R.string.thread_error_noroute), awaitDialogMessage());
	}

	@Test
	public void knownClientWaitsUntilActivationIsStored() throws Exception {
		StartUpActivity activity = register(TestSupport.CLIENT);
		await(() -> "SendRequest".equals(MobileRapportPreferences.getApplicationStatus(TestSupport.preferences())));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.startup_linearlayout_activation).getVisibility());
		String device = MobileRapportPreferences.getDeviceUUID(TestSupport.preferences());
		List<DataServer.Dataset> requests = mServer.datasets("Activation", "Avantim");
		assertEquals(1, requests.size());
		assertTrue(requests.get(0).text().contains("guid=\"" + device + "\""));

		mServer.store(TestSupport.CLIENT, "Activation", "Avantim", device, TestSupport.ACTIVATION);
		activity.findViewById(R.id.startup_check_activation).performClick();
		assertEquals(TasksView.class.getName(), await(() -> shadowOf(activity).getNextStartedActivity()).getComponent().getClassName());
		assertEquals("Complete", MobileRapportPreferences.getApplicationStatus(TestSupport.preferences()));
		assertEquals("1", MobileRapportPreferences.getClientIdAsLong(TestSupport.preferences()));
	}

	@Test
	public void restartWithSendRequestPollsAtOnce() {
		MobileRapportPreferences.setClientId(TestSupport.preferences(), TestSupport.CLIENT);
		MobileRapportPreferences.setApplicationStatus(TestSupport.preferences(), "SendRequest");
		mServer.store(TestSupport.CLIENT, "Activation", "Avantim", MobileRapportPreferences.getDeviceUUID(TestSupport.preferences()), TestSupport.ACTIVATION);
		StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.startup_linearlayout_activation).getVisibility());
		assertEquals(TasksView.class.getName(), await(() -> shadowOf(activity).getNextStartedActivity()).getComponent().getClassName());
	}

	private static StartUpActivity register(String theClient) {
		StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.startup_user)).setText(theClient);
		activity.findViewById(R.id.startup_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return activity;
	}

	private static String awaitDialogMessage() {
		AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
		return await(() -> ShadowDialog.getLatestDialog() != shown
				? ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString() : null);
	}

	/** Idles the main looper until the background result is there (at most 10 s). */
	private static <T> T await(Supplier<T> theResult) {
		long end = System.currentTimeMillis() + 10000;
		for (T result = null; ; result = theResult.get()) {
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
