/*
 * Walks the events, emergency and facility screens, reached from the menu or from a place. The
 * tests check the texts shown, the intents fired for calls, mail and videos, and that the back key
 * returns each child screen to the one that opened it. Navigation uses the base class helpers:
 * menu or tap starts an activity, next moves to it, settle lets its downloads finish, and text
 * gathers the visible strings. Selections pass between screens through static DataStore fields,
 * which the tests also read to build expected URLs.
 */
package com.mobile.keralatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.caltelix.mobile.utils.WebCache;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.Test;

public class EventsFacilitiesTest extends AppTest {

	/**
	 * Opens the events list from the About screen and taps the first view found with an id from
	 * 501 to 512. It returns the details activity after its downloads settle. When none of those
	 * ids exists it throws, so an empty event list shows up as an assertion error.
	 */
	private EventsDetailsActivity openFirstEvent() {
		open(AboutActivity.class);
		menu(BaseActivity.EVENTS_BUTTON_ID);
		assertEquals(EventsActivity.class, next().getClass());
		settle();
		for (int id = 501; id <= 512; id++) {
			if (current().findViewById(id) != null) {
				tap(current().findViewById(id));
				EventsDetailsActivity details = (EventsDetailsActivity) next();
				settle();
				return details;
			}
		}
		throw new AssertionError("no event listed");
	}

	@Test
	public void eventsListTheComingEventsAndATapShowsAnEventsDetails() {
		EventsDetailsActivity details = openFirstEvent();

		String text = text();
		// The title is read from the store field filled by the tap, so the check holds for
		// whichever event came first.
		String title = DataStore.m_nSelectedNotesDetailsName;
		assertTrue(text, text.contains(title.toUpperCase() + "\n"));
		assertTrue(text.contains("     Venue    \n: "));
		assertTrue(text.contains(" is one of the festivals that draw crowds to "));
		// Events hide the rating bar and get three buttons in the row below it.
		assertEquals(View.INVISIBLE, details.findViewById(R.id.ratingBar1).getVisibility());
		assertEquals(3, ((LinearLayout) details.findViewById(R.id.linearLayout2)).getChildCount());
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(EventsActivity.class, next().getClass());
	}

	@Test
	public void anEventsNotesImagesAndVideosOpenAndBackReturnsToTheEvent() {
		openFirstEvent();
		int event = DataStore.selectedeventId;

		// Buttons are counted from the end of the row: 2 opens the gallery, 3 the notes and 1 the
		// video list, as the following class checks show.
		tapButtonFromEnd(2);
		assertEquals(GalleryActivity.class, next().getClass());
		settle();
		assertTrue(text().contains(" Image 1 of 2\n"));
		// Gallery URLs embed the selected event's id, so the expected value is built from
		// DataStore.selectedeventId.
		assertEquals("http://tourapp.tourism.example/images/event_" + event + "_image_2.png", DataStore.m_pGalleryImageUrlList.get(1));
		Gallery gallery = (Gallery) current().findViewById(R.id.gallery1);
		// Distinct adapter items show that each gallery slot got its own image.
		assertNotSame(gallery.getAdapter().getItem(0), gallery.getAdapter().getItem(1));
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(EventsDetailsActivity.class, next().getClass());
		settle();

		tapButtonFromEnd(3);
		assertEquals(NotesDetailsActivity.class, next().getClass());
		assertTrue(text().contains("Arrive early for a good view at "));
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(EventsDetailsActivity.class, next().getClass());
		settle();

		tapButtonFromEnd(1);
		assertEquals(VideoListActivity.class, next().getClass());
		settle();
		tap(current().findViewById(1));
		// Tapping the first video fires an intent whose URL carries the event id and the video's
		// index.
		assertEquals("http://www.youtube.example/watch?v=event_" + event + "_1", shadowOf(current()).getNextStartedActivity().getDataString());
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(EventsDetailsActivity.class, next().getClass());
	}

	@Test
	public void emergencyServicesNearbyOfferCallAndMail() {
		open(AboutActivity.class);
		// The location is set before the emergency screen opens so its query uses these
		// coordinates, which match the stored coordinates of place 116 used later.
		setLocation(10.0889, 77.0595);
		menu(BaseActivity.EMERGENCY_BUTTON_ID);
		assertEquals(EmergencyActivity.class, next().getClass());
		settle();
		assertTrue(text(), text().contains("HOSPITALS\n"));
		assertTrue(text().contains("FIRE AND RESCUE\n"));

		// The German locale writes decimals with a comma. Because the screen settles under it, the
		// expected "0.36 km" with a point shows the distance is formatted independently of locale.
		// US is restored straight after so later assertions and tests are unaffected.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		tap(current().findViewById(21));
		assertEquals(EmergencyServiceActivity.class, next().getClass());
		settle();
		java.util.Locale.setDefault(java.util.Locale.US);
		// The long name is cut to its first 19 characters plus three dots, and the far hospital is
		// left out of the list.
		assertTrue(text(), text().contains("Tata Tea General Ho...\n0.36 km"));
		assertFalse(text().contains("General Hospital Ernakulam"));

		tap("Tata Tea General Ho...");
		// In the tapped entry's dialog item 0 mails and item 1 calls; the call intent dials the
		// service's number.
		shadowOf(dialog()).clickOnItem(1);
		Intent call = shadowOf(current()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:04865230270", call.getDataString());
		tap("Tata Tea General Ho...");
		shadowOf(dialog()).clickOnItem(0);
		// Mail goes through a chooser, so the real send intent is read from its EXTRA_INTENT.
		Intent mail = shadowOf(current()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("hospital.munnar@health.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Query about Tata Tea General Hospital Munnar", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void emergencyServicesNearAPlaceUseItsCoordinatesAndBackReturnsToIt() {
		openPlace(3, 116);
		tapButtonFromEnd(2);
		EmergencyActivity emergency = (EmergencyActivity) next();
		settle();
		// The key carries the place's coordinates, not the device's, followed by 50.
		assertEquals("1007_getEmergencyService_10.0889_77.0595_50", emergency.WebApiString);
		assertTrue(text().contains("POLICE STATIONS\n"));

		// Back from a service list returns to the emergency screen and back again returns to the
		// place, so each level keeps its parent.
		tap(current().findViewById(22));
		next();
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(EmergencyActivity.class, next().getClass());
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(PlaceDetailsActivity.class, next().getClass());
	}

	@Test
	public void facilitiesNearAPlaceByKindNearestFirstThenAFacilitysDetails() {
		openPlace(3, 116);
		tapButtonFromEnd(3);
		assertEquals(FacilityActivity.class, next().getClass());
		settle();
		assertTrue(text(), text().contains("HOTELS\n"));
		assertTrue(text().contains("FUEL STATIONS\n"));

		// Id 11 opens the first facility kind. Its list is sorted nearest first and holds back
		// some entries, including id 705, until Show More is tapped.
		tap(current().findViewById(11));
		assertEquals(FacilityByIdActivity.class, next().getClass());
		settle();
		String text = text();
		assertTrue(text, text.indexOf("HILL VIEW HOTEL") < text.indexOf("SUMMIT RESIDENCY"));
		assertTrue(text.indexOf("SUMMIT RESIDENCY") < text.indexOf("TEA VALLEY RESORT"));
		assertNull(current().findViewById(705));
		tap("Show More...");
		settle();
		assertTrue(current().findViewById(705) != null);

		// Facility 701 is the same one the next test opens directly; its details show timing and
		// address lines.
		tap(current().findViewById(701));
		assertEquals(FacilityDetailsActivity.class, next().getClass());
		settle();
		text = text();
		assertTrue(text, text.contains("TEA VALLEY RESORT\n"));
		assertTrue(text.contains("Timing\n: 7 AM to 10 PM\n"));
		assertTrue(text.contains("Address\nTea Valley Resort, near the main road\n"));
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(FacilityByIdActivity.class, next().getClass());
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(FacilityActivity.class, next().getClass());
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(PlaceDetailsActivity.class, next().getClass());
	}

	@Test
	public void aFacilitysHeaderNotesImagesAndVideosOpenAndBackReturnsToIt() {
		// Setting the selected id lets the details screen open without going through the lists.
		DataStore.selectedFacilityServiceId = 701;
		open(FacilityDetailsActivity.class);
		settle();
		// The header is the facility's own image once it has downloaded, not the placeholder.
		assertEquals(320, ((BitmapDrawable) ((ImageButton) current().findViewById(R.id.btnImgPlace)).getDrawable()).getBitmap().getWidth());
		// The three buttons are those tapped from the end below: video list, gallery and notes.
		assertEquals(3, ((LinearLayout) current().findViewById(R.id.linearLayout2)).getChildCount());

		tapButtonFromEnd(3);
		assertEquals(NotesDetailsActivity.class, next().getClass());
		assertTrue(text().contains("Book ahead in the season at Tea Valley Resort."));
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(FacilityDetailsActivity.class, next().getClass());
		settle();

		tapButtonFromEnd(2);
		assertEquals(GalleryActivity.class, next().getClass());
		settle();
		assertTrue(text().contains(" Image 1 of 2\n"));
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(FacilityDetailsActivity.class, next().getClass());
		settle();

		tapButtonFromEnd(1);
		assertEquals(VideoListActivity.class, next().getClass());
		settle();
		assertTrue(text().contains("TEA VALLEY RESORT VIDEO 1"));
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(FacilityDetailsActivity.class, next().getClass());
	}

	@Test
	public void nothingFoundNearAPlaceSaysSoAndReturnsToThePlace() {
		// Place 124 has nothing nearby in the test data, so each screen shows an alert, and OK
		// returns to the place. The facilities message starts with a space.
		openPlace(5, 124);
		tapButtonFromEnd(2);
		next();
		settle();
		assertEquals("No Emergency services found near Bekal Fort", alert());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(PlaceDetailsActivity.class, next().getClass());
		settle();

		tapButtonFromEnd(3);
		next();
		settle();
		assertEquals(" No Facilities found near Bekal Fort", alert());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(PlaceDetailsActivity.class, next().getClass());
	}

	@Test
	public void noEventsAndNoLocationAreSaid() {
		open(AboutActivity.class);
		// A cached events answer whose result holds no events is stamped with the current time so
		// it counts as fresh.
		HashMap<String, Object> answer = new HashMap<String, Object>();
		answer.put(WebCache.DATA_TAG, "{\"error\":0,\"result\":[{\"key\":\"none\"}]}");
		answer.put(WebCache.REFRESH_TIME_TAG, new SimpleDateFormat("yyyy/MMM/dd HH:mm:ss").format(Calendar.getInstance().getTime()));
		WebCache.updateDownloadedAPIList("1005_getEvents", answer);
		menu(BaseActivity.EVENTS_BUTTON_ID);
		next();
		assertEquals("No major events found for next five months.", alert());

		// No location was set in this test, so the emergency screen reports it unavailable.
		menu(BaseActivity.EMERGENCY_BUTTON_ID);
		next();
		assertEquals("Your current location is temporarily unavailable", alert());
		idleFor(150);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Dismissing the alert leaves the menu flag set.
		assertTrue(DataStore.isMenuShow);
	}
}
