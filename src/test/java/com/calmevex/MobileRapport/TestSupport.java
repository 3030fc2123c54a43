package com.calmevex.MobileRapport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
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

	/** Draws the view's parent as the screen does and returns the colours of the rounded rectangles painted. */
	public static List<Integer> roundRectColours(View theView) {
		View parent = (View) theView.getParent();
		List<Integer> colours = new ArrayList<>();
		parent.draw(new Canvas(Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRoundRect(RectF theRect, float theX, float theY, Paint thePaint) {
				colours.add(thePaint.getColor());
			}
		});
		return colours;
	}

	/**
	 * Idles the main looper until the result is there (neither null nor false), while the app's
	 * executors work, and returns it; 10 s at most.
	 */
	public static <T> T waitFor(Callable<T> theResult) throws Exception {
		for (int i = 0; ; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = theResult.call();
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			assertTrue("timed out", i < 500);
			Thread.sleep(20);
		}
	}

	/** The stand-in server, started with the device activated before each test and stopped after it. */
	public static class ActivatedServer extends ExternalResource {
		public DataServer server;

		@Override
		protected void before() throws Throwable {
			server = startServer();
			activate(server);
		}

		@Override
		protected void after() {
			server.stop();
		}
	}
}
