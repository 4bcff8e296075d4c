package com.mobile.keralatourism;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltelix.mobile.DownloadTask;
import com.caltelix.mobile.ImageCache;
import com.caltelix.mobile.utils.TourStore;
import com.caltelix.mobile.utils.WebCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs the app as a phone would: the web service stand-in answers through the proxy setting, the
 * permissions are granted as at install, the device is online with a device id, and each activity
 * the app starts is followed the way the activity manager does it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * The telephony shadow reports this id, so API strings that end in the device id are
	 * predictable.
	 */
	public static final String DEVICE_ID = "356938035643809";
	/**
	 * Filled once, from the values the classes held before the first test changed them. Insertion
	 * order keeps the reset order fixed.
	 */
	private static final Map<Field, Object> initialStatics = new LinkedHashMap<Field, Object>();
	private static Process standIn;
	private static String standInPort;

	protected ActivityController<? extends Activity> controller;
	protected Application app;

	/** Starts stubs/webservice once per JVM and points the JVM's HTTP proxy at it. */
	public static synchronized void startStandIn() throws Exception {
		if (standIn != null) {
			return;
		}
		ProcessBuilder builder = new ProcessBuilder("python3", new File("stubs/webservice/server.py").getAbsolutePath(), "0");
		builder.redirectError(ProcessBuilder.Redirect.INHERIT);
		standIn = builder.start();
		final Process process = standIn;
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		standInPort = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine().trim();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", standInPort);
	}

	@Before
	public void setUpDevice() throws Exception {
		// Static state is reset before anything in this test reads it.
		resetStatics();
		startStandIn();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(permission.INTERNET, permission.ACCESS_NETWORK_STATE, permission.ACCESS_FINE_LOCATION,
				permission.ACCESS_COARSE_LOCATION, permission.READ_PHONE_STATE, permission.CALL_PHONE, permission.WRITE_EXTERNAL_STORAGE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		setOnline(true);
	}

	@After
	public void waitForDownloads() {
		// Leaves no download of this test running into the next one.
		System.setProperty("http.proxyPort", standInPort);
		waitFor(() -> !WebCache.isDownloading && !ImageCache.isDownloading);
	}

	/** The app's static state starts as a new process would have it. */
	private static void resetStatics() throws Exception {
		if (initialStatics.isEmpty()) {
			// Only these classes are reset; static state kept anywhere else carries over between
			// tests.
			for (Class<?> type : new Class<?>[] {DataStore.class, WebCache.class, ImageCache.class, TourStore.class, SaveData.class, DownloadTask.class}) {
				for (Field field : type.getDeclaredFields()) {
					// Final fields cannot be set back, so their contents stay as earlier tests
					// left them.
					if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
						field.setAccessible(true);
						initialStatics.put(field, field.get(null));
					}
				}
			}
		}
		for (Map.Entry<Field, Object> entry : initialStatics.entrySet()) {
			Object value = entry.getValue();
			// Copies are used so a test that mutates the list never changes the saved initial
			// value.
			if (value instanceof ArrayList) {
				value = new ArrayList<Object>((ArrayList<?>) value);
			} else if (value instanceof HashMap) {
				value = new HashMap<Object, Object>((HashMap<?, ?>) value);
			} else if (value instanceof List) {
				// A synchronized list starts empty: it is emptied and kept.
				((List<?>) value).clear();
			}
			entry.getKey().set(null, value);
		}
	}

	/** Offline, the device has no network and the web service cannot be reached. */
	protected void setOnline(boolean online) {
		System.setProperty("http.proxyPort", online ? standInPort : "1");
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline.
		shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** A fix from the GPS provider, delivered to every listener that MyLocation registered. */
	protected void setLocation(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The time fields make the fix complete and give MyLocation's newest-fix comparison a time
		// to compare.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	/** Opens a screen directly, with the DataStore that the app saved when it started. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Class<T> type) {
		// Screens opened without passing through DefaultActivity get a DataStore file written from
		// the current statics, so loadDataValue finds one.
		if (type != DefaultActivity.class && !new File(app.getDir("DataStore", Context.MODE_PRIVATE), "DataStore.plist").exists()) {
			Robolectric.buildActivity(BaseActivity.class).get().saveDataValue();
		}
		// setup runs create, start and resume, and makes the window visible.
		controller = Robolectric.buildActivity(type, new Intent(app, type)).setup();
		idle();
		return (T) controller.get();
	}

	protected Activity current() {
		return controller.get();
	}

	/** Follows the activity that the current one started: pause it, start the next, stop it. */
	protected Activity next() {
		Intent intent = shadowOf(current()).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(current().getClass().getSimpleName() + " started no activity");
		}
		ActivityController<? extends Activity> previous = controller;
		// Follows the activity manager's order: pause the old screen, set up the new one, then
		// stop the old one and destroy it only if it called finish().
		previous.pause();
		try {
			controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		previous.stop();
		if (previous.get().isFinishing()) {
			previous.destroy();
		}
		idle();
		return controller.get();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the UI thread until the condition holds, while downloads go on in the background. */
	protected void waitFor(BooleanSupplier condition) {
		// Gives up after 20 seconds, checking every 10 ms.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// The UI thread runs first so posted results are handled before the check; background
			// threads go on during the sleep.
			idleFor(10);
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the app has nothing left to download and nothing left on the UI thread. */
	protected void settle() {
		waitFor(() -> !WebCache.isDownloading && !ImageCache.isDownloading);
		// A callback run here can queue further downloads, such as images after details, so the
		// wait repeats.
		idleFor(200);
		waitFor(() -> !WebCache.isDownloading && !ImageCache.isDownloading);
	}

	protected String text() {
		StringBuilder builder = new StringBuilder();
		collectText(current().getWindow().getDecorView(), builder);
		return builder.toString();
	}

	private static void collectText(View view, StringBuilder builder) {
		// Hidden views and their children are skipped, so INVISIBLE labels never appear in text().
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			builder.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), builder);
			}
		}
	}

	/** The visible views of a type, in the order they are drawn. */
	protected <V extends View> List<V> views(Class<V> type) {
		List<V> found = new ArrayList<V>();
		collectViews(current().getWindow().getDecorView(), type, found);
		return found;
	}

	private static <V extends View> void collectViews(View view, Class<V> type, List<V> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectViews(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	/** Taps the visible view with that text. */
	protected void tap(String label) {
		for (TextView view : views(TextView.class)) {
			if (view.getText().toString().equals(label)) {
				tap(view);
				return;
			}
		}
		throw new AssertionError("no view " + label + " in\n" + text());
	}

	protected void tap(View view) {
		View target = view;
		// Climbs to the nearest view with a click listener, as for a label inside a clickable row.
		// If none has one, the root is clicked.
		while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		target.performClick();
		idle();
	}

	protected void key(int keyCode) {
		// Only onKeyUp is called, because the screens handle keys there.
		current().onKeyUp(keyCode, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	/** Opens a place's details the way a list does, through the category grid. */
	protected PlaceDetailsActivity openPlace(int categoryId, int placeId) {
		open(CategoryActivity.class);
		settle();
		tap(current().findViewById(categoryId));
		next();
		settle();
		tap(current().findViewById(placeId));
		PlaceDetailsActivity details = (PlaceDetailsActivity) next();
		settle();
		return details;
	}

	/** Taps the button that is that many places from the end of a details screen's strip. */
	protected void tapButtonFromEnd(int fromEnd) {
		android.widget.LinearLayout buttons = (android.widget.LinearLayout) current().findViewById(R.id.linearLayout2);
		// A fromEnd of 1 is the last button, the route map when the place has coordinates.
		// Counting from the end skips the optional notes, images and videos buttons.
		tap(buttons.getChildAt(buttons.getChildCount() - fromEnd));
	}

	/** A view of the menu that createMenu lays over the screen (its ids may repeat in the screen's data). */
	protected View menuView(int id) {
		ViewGroup content = (ViewGroup) current().findViewById(android.R.id.content);
		// The menu is the last child of the content view, and its first child holds the buttons.
		return ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0).findViewById(id);
	}

	protected void menu(int buttonId) {
		tap(menuView(5));
		tap(menuView(buttonId));
	}

	protected AlertDialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null unless the latest dialog is an AlertDialog that is still showing.
		return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	protected String alert() {
		AlertDialog dialog = dialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}
}
