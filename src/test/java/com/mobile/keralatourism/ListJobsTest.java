/*
 * Covers the list screens reached from the menu: facts, around me, search, top rated, most viewed,
 * recently added and travel tips. It also covers sharing a location, the About screen's contact
 * links, and what lists show when offline or empty. Each test opens a screen, lets its downloads
 * settle, and reads the visible text or adapter items to check content and order. Answers can be
 * planted through WebCache.updateDownloadedAPIList with a current refresh time, so a screen reads
 * an empty result instead of the usual test data.
 */
package com.mobile.keralatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.caltelix.mobile.utils.WebCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;

public class ListJobsTest extends AppTest {

	@Test
	public void keralaFactsAreListedAndATapShowsTheWholeFact() {
		open(AboutActivity.class);
		menu(BaseActivity.KERALA_AT_A_GLANCE_BUTTON_ID);
		assertEquals(AtAGlanceActivity.class, next().getClass());
		settle();
		// Each fact shows as a title line followed by its value line.
		assertTrue(text().contains("Capital\nThiruvananthapuram.\n"));

		tap("Area");
		assertEquals("38,863 sq km along the south-west coast of India.", alert());
		// The dialog title is the tapped fact's name and the message its full value. A fact with
		// no value gives an empty message.
		tap("Tourism_site");
		assertEquals("www.kerala_tourism.example", alert());
		assertEquals("Tourism_site", shadowOf(dialog()).getTitle().toString());
		tap("Motto");
		assertEquals("", alert());
	}

	@Test
	public void aroundMeListsPlacesWithinFiftyKilometresNearestFirst() {
		open(AboutActivity.class);
		// From these coordinates Munnar lies 0.99 km away. Places are sorted by distance, and far
		// ones such as Kovalam are left out.
		setLocation(10.08, 77.06);
		menu(BaseActivity.AROUND_ME_BUTTON_ID);
		assertEquals(AroundMeActivity.class, next().getClass());
		settle();

		String text = text();
		assertTrue(text, text.contains("Munnar\n0.99 km"));
		assertTrue(text.indexOf("Munnar") < text.indexOf("Eravikulam National Park"));
		assertTrue(text.indexOf("Eravikulam National Park") < text.indexOf("Vagamon"));
		assertTrue(!text.contains("Kovalam"));

		tap("Munnar");
		assertEquals(PlaceDetailsActivity.class, next().getClass());
		settle();
		assertTrue(text().contains("MUNNAR\n"));
	}

	@Test
	public void searchFindsPlacesAndEventsOpensThemAndKeepsTheLastSearch() {
		open(AboutActivity.class);
		menu(BaseActivity.SEARCH_BUTTON_ID);
		assertEquals(SearchActivity.class, next().getClass());
		views(EditText.class).get(0).setText("kochi");
		tap(current().findViewById(122));
		settle();

		ListView results = views(ListView.class).get(0);
		// Results mix places and events, with the place first here, and item 1 opens the event's
		// details.
		assertEquals(2, results.getAdapter().getCount());
		assertEquals("Fort Kochi Beach", results.getAdapter().getItem(0));
		assertEquals("Kochi Carnival", results.getAdapter().getItem(1));
		shadowOf(results).performItemClick(1);
		assertEquals(EventsDetailsActivity.class, next().getClass());
		settle();
		assertTrue(text().contains("KOCHI CARNIVAL\n"));

		// Back returns to the search screen with the last query still in the field, and a new
		// search replaces the results.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(SearchActivity.class, next().getClass());
		settle();
		assertEquals("kochi", views(EditText.class).get(0).getText().toString());
		views(EditText.class).get(0).setText("munnar");
		tap(current().findViewById(122));
		settle();
		shadowOf(views(ListView.class).get(0)).performItemClick(0);
		assertEquals(PlaceDetailsActivity.class, next().getClass());
		settle();
		assertTrue(text().contains("MUNNAR\n"));
	}

	@Test
	public void topRatedMostViewedAndRecentlyUpdatedListPlacesInTheirOrder() {
		open(AboutActivity.class);
		menu(BaseActivity.TOP_RATED_BUTTON_ID);
		assertEquals(TopRatedActivity.class, next().getClass());
		settle();
		assertTrue(text(), text().startsWith("TOP RATED PLACES\nERAVIKULAM NATIONAL PARK\n"));

		menu(BaseActivity.MOST_VISITED_BUTTON_ID);
		assertEquals(MostViewedActivity.class, next().getClass());
		settle();
		assertTrue(text(), text().contains("MUNNAR\nALAPPUZHA BACKWATERS\n"));

		menu(BaseActivity.RECENTLY_ADDED_BUTTON_ID);
		assertEquals(RecentlyAddedActivity.class, next().getClass());
		settle();
		String text = text();
		assertTrue(text, text.indexOf("Munnar") < text.indexOf("Alappuzha Backwaters"));
		assertTrue(text.indexOf("Alappuzha Backwaters") < text.indexOf("Mattancherry Palace"));
		tap("Kochi Carnival");
		assertEquals(EventsDetailsActivity.class, next().getClass());
		// Tapping the event in the recently added list records tag 115 in the store.
		assertEquals(115, DataStore.m_nEvents_Deails_Tag);
	}

	@Test
	public void travelTipsAreListedAndATapShowsTheWholeTip() {
		open(AboutActivity.class);
		menu(BaseActivity.TRAVEL_TIPS_BUTTON_ID);
		assertEquals(TravelTipsActivity.class, next().getClass());
		settle();
		assertTrue(text().contains("Houseboats\n"));

		tap("Dress");
		assertEquals("Cotton clothes suit the coast; carry a sweater for the hills. Cover shoulders and knees in temples.", alert());
	}

	@Test
	public void sharingAPlaceMailsTheTourismOfficeTheCurrentLocation() {
		open(KeralaAtAGlance.class);
		setLocation(9.5, 76.3);
		menu(BaseActivity.SHARE_PLACE_BUTTON_ID);

		Intent mail = shadowOf(current()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("inbox@mailhost.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The mail text embeds the location set just before, in plain decimal form.
		assertEquals("Sending mail From \nLatitude : 9.5 \nLongitude: 76.3", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutCallsMailsAndOpensBothWebsites() {
		open(AboutActivity.class);

		// Each of the four text views fires one intent: a dial, a mail chooser and two web pages.
		tap(current().findViewById(R.id.textView1));
		Intent call = shadowOf(current()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:18005550100", call.getDataString());
		tap(current().findViewById(R.id.textView2));
		Intent chooser = shadowOf(current()).getNextStartedActivity();
		assertEquals("info@visitor-office.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		tap(current().findViewById(R.id.textView3));
		assertEquals("http://www.developer-one.example/", shadowOf(current()).getNextStartedActivity().getDataString());
		tap(current().findViewById(R.id.textView4));
		assertEquals("http://www.developer-two.example/", shadowOf(current()).getNextStartedActivity().getDataString());
	}

	@Test
	public void enterSearchesAgainAfterASearchOffline() {
		open(AboutActivity.class);
		menu(BaseActivity.SEARCH_BUTTON_ID);
		next();
		EditText field = views(EditText.class).get(0);
		field.setText("kochi");
		// Going offline after typing makes the Enter search fail with an alert. Once back online,
		// the same key repeats the search with the kept text and gets two results.
		setOnline(false);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		settle();
		assertEquals("Unable to retrieve data from server, Please check your internet connection and try again... ", alert());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		setOnline(true);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		settle();
		assertEquals(2, views(ListView.class).get(0).getAdapter().getCount());
	}

	@Test
	public void emptyPlaceListsSayThereIsNoData() {
		open(AboutActivity.class);
		// Both list calls are cached with an empty result array, one for each screen opened below.
		for (String api : new String[] {"1004_getPlacesByType_1", "1002_getPlacesCategories_3"}) {
			HashMap<String, Object> answer = new HashMap<String, Object>();
			answer.put(WebCache.DATA_TAG, "{\"error\":0,\"result\":[]}");
			answer.put(WebCache.REFRESH_TIME_TAG, new SimpleDateFormat("yyyy/MMM/dd HH:mm:ss").format(new Date()));
			WebCache.updateDownloadedAPIList(api, answer);
		}
		menu(BaseActivity.TOP_RATED_BUTTON_ID);
		next();
		settle();
		assertEquals("No data received, unable to get data from server. Please try after sometime.", alert());
		// The loading state is cleared even though no data came.
		assertFalse(((BaseActivity) current()).isLoading());

		open(CategoryActivity.class);
		settle();
		tap(current().findViewById(3));
		assertEquals(PlaceByCategoryActivity.class, next().getClass());
		settle();
		// This message differs from the one above by a trailing space.
		assertEquals("No data received, unable to get data from server. Please try after sometime. ", alert());
		assertFalse(((BaseActivity) current()).isLoading());
	}
}
