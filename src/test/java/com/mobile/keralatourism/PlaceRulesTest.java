/*
 * Tests drive the app's screens through AppTest helpers and check shown text, alert messages and
 * static state in DataStore and WebCache. Each test opens an activity, acts on it through menu
 * buttons, keys or taps, then moves to the next started activity with next() and lets pending work
 * finish with settle() or idle() before asserting. Within a test, later steps rely on state left
 * by earlier ones, such as the tips entry cached while online, which is later shown offline.
 */
package com.mobile.keralatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.EditText;

import com.caltelix.mobile.utils.WebCache;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class PlaceRulesTest extends AppTest {
	/**
	 * assertEquals compares the whole alert, so this text must match exactly, including its
	 * trailing space.
	 */
	private static final String OFFLINE = "Unable to retrieve data from server, Please check your internet connection and try again... ";

	@Test
	public void offlineDataDownloadedWithinItsRefreshTimeStillShowsOtherwiseTheAlert() {
		// Opening tips once while online fills the "1014_getTips" cache entry, which the offline
		// steps below depend on.
		open(TravelTipsActivity.class);
		settle();
		setOnline(false);

		menu(BaseActivity.TRAVEL_TIPS_BUTTON_ID);
		next();
		settle();
		assertTrue(text().contains("Houseboats\n"));
		assertNull(alert());

		// Kerala at a glance was never downloaded, so offline it alerts and leaves no cache entry.
		menu(BaseActivity.KERALA_AT_A_GLANCE_BUTTON_ID);
		next();
		assertEquals(OFFLINE, alert());
		settle();
		assertNull(WebCache.downloadedWebData.get("1000_keralaAtaGlance"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(DataStore.isMenuShow);

		// Setting the tips entry's refresh time two hours back, in this pattern, makes the same
		// offline tap give the alert instead of cached text.
		Calendar twoHoursAgo = Calendar.getInstance();
		twoHoursAgo.add(Calendar.HOUR, -2);
		WebCache.downloadedWebData.get("1014_getTips").put(WebCache.REFRESH_TIME_TAG,
				new SimpleDateFormat("yyyy/MMM/dd HH:mm:ss").format(twoHoursAgo.getTime()));
		tap(menuView(BaseActivity.TRAVEL_TIPS_BUTTON_ID));
		next();
		assertEquals(OFFLINE, alert());
	}

	@Test
	public void screenStateIsSavedOnPauseAndRestoredOnCreate() throws Exception {
		openPlace(1, 101);
		// Clearing these public static fields after pause stands in for a fresh process; reading
		// the field by reflection with a null receiver confirms the static value is empty.
		controller.pause();
		// The process ends: DataStore starts again from its initial values.
		Field name = DataStore.class.getField("m_nSelectedPlaceName");
		DataStore.m_nSelectedPlaceName = "";
		DataStore.NotesDetails = "";
		DataStore.m_nNotes_Deails_Tag = 0;
		assertEquals("", name.get(null));

		// Everything asserted here must come back from the state saved on pause, since DataStore
		// was emptied.
		open(NotesDetailsActivity.class);
		assertTrue(text().contains("Kovalam Beach\n"));
		assertTrue(text().contains("Carry water and sun protection; weekends are crowded at Kovalam Beach."));
		assertEquals("8.4004", DataStore.m_pPlaceLatitude);
	}

	@Test
	public void aroundMeWithoutALocationOrWithNothingNearSaysSo() {
		open(AroundMeActivity.class);
		assertEquals("Your current location is temporarily unavailable", alert());

		// Point 20.0, 60.0 is expected to have no place within 50 km.
		setLocation(20.0, 60.0);
		menu(BaseActivity.AROUND_ME_BUTTON_ID);
		next();
		settle();
		assertEquals("There is no tourist place found in 50 kilometers", alert());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(DataStore.isMenuShow);
	}

	@Test
	public void searchSendsItsWordsEncodedAndSaysWhenNothingMatches() {
		open(SearchActivity.class);
		views(EditText.class).get(0).setText("fort kochi");
		// The view with id 122 runs the search on the text field's words.
		tap(current().findViewById(122));
		settle();
		assertEquals("Fort Kochi Beach", views(ListView.class).get(0).getAdapter().getItem(0));

		views(EditText.class).get(0).setText("snowfall");
		tap(current().findViewById(122));
		settle();
		assertEquals("Your search 'snowfall' did not match any content. Try different keywords.", alert());
	}

	@Test
	public void topRatedPagesByTen() {
		open(TopRatedActivity.class);
		settle();
		// The view with id 50439 stays present while more pages remain: 10, then 20, then 24
		// captions, after which it is gone.
		assertNotNull(current().findViewById(50439));
		assertEquals(10, captions());

		tap("Show More...");
		settle();
		assertEquals(20, captions());
		tap("Show More...");
		settle();
		assertEquals(24, captions());
		assertNull(current().findViewById(50439));
	}

	@Test
	public void backFromAPlaceReturnsToTheListThatOpenedIt() {
		// Index tag - 101 picks the expected list; for example, tag 104 gives
		// RecentlyAddedActivity. Place 116 and the tag are written to the route map preferences
		// before each open.
		Class<?>[] lists = {PlaceByCategoryActivity.class, TopRatedActivity.class, MostViewedActivity.class,
				RecentlyAddedActivity.class, SearchActivity.class, AroundMeActivity.class};
		for (int tag = 101; tag <= 106; tag++) {
			app.getSharedPreferences(Constant.ROUTE_MAP_PREF_NAME, 0).edit()
					.putInt(Constant.ROUTE_MAP_PREF_PLACE_ID, 116).putInt(Constant.ROUTE_MAP_PREF_PLACE_TAG, tag).commit();
			open(PlaceDetailsActivity.class);
			settle();
			key(KeyEvent.KEYCODE_BACK);
			assertEquals(lists[tag - 101], next().getClass());
		}
		open(PlaceDetailsActivity.class);
		// After the menu key, Back asks to quit and leaves the activity running.
		key(KeyEvent.KEYCODE_MENU);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("Are you sure you want to quit?", alert());
		assertFalse(current().isFinishing());
	}

	/**
	 * Counts views with ids 101 to 124 on the current screen, so the result can't exceed 24.
	 */
	private int captions() {
		int count = 0;
		for (int id = 101; id <= 124; id++) {
			if (current().findViewById(id) != null) {
				count++;
			}
		}
		return count;
	}
}
