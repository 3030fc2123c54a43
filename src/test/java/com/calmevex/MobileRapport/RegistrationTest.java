/*
 * Drives StartUpActivity through Robolectric against a DataServer started in setUp and stopped in
 * tearDown. It checks what registration does in five cases: an unknown client, an unreachable
 * server, a known client awaiting activation, a restart while waiting, and demo IDs with their
 * Wi-Fi checks. Each registration goes through register, which types the client ID, presses the
 * start button and confirms the dialog that follows. Results are read from the latest dialog, the
 * preferences or the next started activity. The network helper fakes the connectivity and Wi-Fi
 * services that the developer checks read.
 */
package com.calmevex.MobileRapport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import com.calmevex.MobileRapport.preferences.MobileRapportPreferences;

import standin.DataServer;

/** Registering a device from StartUpActivity against the stand-in server (jobs 1 and 2). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	/**
	 * One server per test, created in setUp and stopped in tearDown; a test may stop it earlier to
	 * simulate an unreachable server.
	 */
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
	public void unknownClientOrServerDownShowsError() throws Exception {
		// The server does not know this ID, so an error dialog follows the confirmation; it is
		// awaited because the answer arrives asynchronously.
		StartUpActivity activity = register("0815");
		assertEquals(activity.getString(R.string.startup_user_error), awaitDialogMessage());

		// With the server stopped, the same request fails on the connection, which gives the
		// no-route message instead of the unknown-user one.
		mServer.stop();
		activity = register(TestSupport.CLIENT);
		assertEquals(activity.getString(R.string.thread_error_noroute), awaitDialogMessage());
	}

	@Test
	public void knownClientWaitsUntilActivationIsStored() throws Exception {
		StartUpActivity activity = register(TestSupport.CLIENT);
		// Registration reaches the SendRequest status once the activation request is sent, and the
		// activation panel is then visible.
		TestSupport.waitFor(() -> "SendRequest".equals(MobileRapportPreferences.getApplicationStatus(TestSupport.preferences())));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.startup_linearlayout_activation).getVisibility());
		String device = MobileRapportPreferences.getDeviceUUID(TestSupport.preferences());
		// Exactly one activation request must reach the server, and its text carries this device's
		// UUID as the guid attribute.
		List<DataServer.Dataset> requests = mServer.datasets("Activation", "Avantim");
		assertEquals(1, requests.size());
		assertTrue(requests.get(0).text().contains("guid=\"" + device + "\""));

		// Storing the activation under the device UUID and pressing the check button completes
		// registration: TasksView starts, the status becomes Complete and the numeric client ID
		// "1" is stored.
		mServer.store(TestSupport.CLIENT, "Activation", "Avantim", device, TestSupport.ACTIVATION);
		activity.findViewById(R.id.startup_check_activation).performClick();
		assertEquals(TasksView.class.getName(), TestSupport.waitFor(() -> shadowOf(activity).getNextStartedActivity()).getComponent().getClassName());
		assertEquals("Complete", MobileRapportPreferences.getApplicationStatus(TestSupport.preferences()));
		assertEquals("1", MobileRapportPreferences.getClientIdAsLong(TestSupport.preferences()));
	}

	@Test
	public void restartWithSendRequestPollsAtOnce() throws Exception {
		// Simulates an app restarted while waiting: the client ID and SendRequest status are
		// preset and the activation is already on the server, so building the activity alone must
		// show the panel and poll without a click.
		MobileRapportPreferences.setClientId(TestSupport.preferences(), TestSupport.CLIENT);
		MobileRapportPreferences.setApplicationStatus(TestSupport.preferences(), "SendRequest");
		mServer.store(TestSupport.CLIENT, "Activation", "Avantim", MobileRapportPreferences.getDeviceUUID(TestSupport.preferences()), TestSupport.ACTIVATION);
		StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.startup_linearlayout_activation).getVisibility());
		assertEquals(TasksView.class.getName(), TestSupport.waitFor(() -> shadowOf(activity).getNextStartedActivity()).getComponent().getClassName());
	}

	@Test
	public void demoIdKeepsDeveloperChecks() throws Exception {
		// One activity is reused through the whole test so that the typed text, the dialogs and
		// the faked network stay on the same instance.
		StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		// sddemo gives the missing-program-name message and leaves developer online mode off.
		assertEquals(activity.getString(R.string.missing_program_name_message), shownMessage(register(activity, "sddemo")));
		assertFalse(MobileRapportPreferences.isOnlineModeDeveloper(TestSupport.preferences()));

		// With Wi-Fi disconnected, sd-demo-casa is accepted as a demo ID: the field is rewritten
		// as SD-Demo-Casa and developer mode is switched on, yet the Wi-Fi-not-activated check
		// stops the registration.
		network(activity, false, "\"SalesForce-Dev\"", "192.168.0.17");
		assertEquals(activity.getString(R.string.preferences_developer_error_wifi_not_activated), shownMessage(register(activity, "sd-demo-casa")));
		assertEquals("SD-Demo-Casa", ((EditText) activity.findViewById(R.id.startup_user)).getText().toString());
		assertTrue(MobileRapportPreferences.isOnlineModeDeveloper(TestSupport.preferences()));
		// The next two registrations hit the remaining checks in order: a connected Wi-Fi with
		// another SSID fails on the network name, and the expected SSID with an address outside
		// the expected range fails with that address in the message.
		network(activity, true, "\"Office\"", "192.168.0.17");
		assertEquals(activity.getString(R.string.preferences_developer_error_wifi_no_sales_network), shownMessage(register(activity, "SD-Demo-Casa")));
		network(activity, true, "\"SalesForce-Dev\"", "10.0.0.17");
		assertEquals(activity.getString(R.string.preferences_developer_error_wifi_ip_not_in_sales_network, "10.0.0.17"), shownMessage(register(activity, "SD-Demo-Casa")));

		// With every check passing and the client known to the server through its Authentification
		// dataset, registration goes on to send an activation request under SD-Demo-Casa.
		network(activity, true, "\"SalesForce-Dev\"", "192.168.0.17");
		mServer.store("SD-Demo-Casa", "Authentification", "", "UploadDate", "2024.05.01 12:00:00");
		register(activity, "SD-Demo-Casa");
		TestSupport.waitFor(() -> mServer.datasets("Activation", "Avantim").stream().anyMatch(d -> "SD-Demo-Casa".equals(d.client)));
	}

	/** The device's network as a real one reports it: Wi-Fi connected or not, its SSID and IP. */
	private static void network(Context theContext, boolean theWifi, String theSsid, String theIp) throws Exception {
		// Both the mobile and the Wi-Fi network are set: mobile is always connected, Wi-Fi only
		// when theWifi is true.
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			boolean connected = type == ConnectivityManager.TYPE_MOBILE || theWifi;
			NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, 0, true, connected);
			// The type name is set by reflection to the name a device reports for that type, since
			// newInstance takes no name.
			ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
			shadowOf(theContext.getSystemService(ConnectivityManager.class)).setNetworkInfo(type, info);
		}
		WifiManager wifiManager = theContext.getSystemService(WifiManager.class);
		WifiConfiguration configuration = new WifiConfiguration();
		configuration.SSID = theSsid;
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The network ID comes from adding a configuration that holds the SSID, which is passed
		// with surrounding quotes as Android reports SSIDs.
		shadowOf(info).setNetworkId(wifiManager.addNetwork(configuration));
		shadowOf(info).setInetAddress(InetAddress.getByName(theIp));
		shadowOf(wifiManager).setConnectionInfo(info);
	}

	private static String shownMessage(StartUpActivity theActivity) {
		// Idling the main looper runs the posted work that shows the dialog before its message is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private static StartUpActivity register(String theClient) {
		// Builds a fresh StartUpActivity through setup, which runs create, start and resume, and
		// then registers on it.
		return register(Robolectric.buildActivity(StartUpActivity.class).setup().get(), theClient);
	}

	private static StartUpActivity register(StartUpActivity theActivity, String theClient) {
		((EditText) theActivity.findViewById(R.id.startup_user)).setText(theClient);
		// Pressing start opens a confirmation dialog, and its positive button sends the
		// registration.
		theActivity.findViewById(R.id.startup_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return theActivity;
	}

	private static String awaitDialogMessage() throws Exception {
		// The latest dialog right after registering is the confirmation. The wait ends once a
		// different dialog is latest and returns its message; null keeps waitFor polling.
		AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
		return TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != shown
				? ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString() : null);
	}
}
