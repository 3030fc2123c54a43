package com.calmevex.MobileRapport;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Date;

import org.robolectric.RuntimeEnvironment;

import com.calmevex.MobileRapport.database.ClientSQLHelper;
import com.calmevex.MobileRapport.preferences.MobileRapportPreferences;

import standin.DataServer;

/** Shared by the tests: the stand-in server and the state the app stores after activation. */
public final class TestSupport {

	public static final String CLIENT = "4711";
	public static final String ACTIVATION = "<activation revision=\"1.0\"/>";

	private TestSupport() {
	}

	/**
	 * Starts the stand-in server with its sample data and points the app at it. The SQL helpers
	 * share one static connection: closed, it opens this test's fresh database.
	 */
	public static DataServer startServer() throws Exception {
		new ClientSQLHelper(RuntimeEnvironment.getApplication()).closeDB();
		DataServer server = DataServer.start(0, new File("stubs/server/data"));
		System.setProperty("avantim.url", server.getUrl());
		return server;
	}

	public static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MobileZeiterfassungPreferences", Context.MODE_PRIVATE);
	}

	/** Stores the activation at the server, as the back office would, and what StartUpActivity stores then. */
	public static void activate(DataServer theServer) throws Throwable {
		theServer.store(CLIENT, "Activation", "Avantim", MobileRapportPreferences.getDeviceUUID(preferences()), ACTIVATION);
		SharedPreferences preferences = preferences();
		MobileRapportPreferences.setClientId(preferences, CLIENT);
		long clientId = new ClientSQLHelper(RuntimeEnvironment.getApplication()).updateOrInsertClientSync(CLIENT, new Date());
		MobileRapportPreferences.setClientIdAsLong(preferences, clientId);
		MobileRapportPreferences.setApplicationStatus(preferences, "Complete");
	}
}
