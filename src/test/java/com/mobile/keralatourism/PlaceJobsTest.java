/*
 * Exercises the place screens. It covers a category's place list paged ten at a time and a place's
 * details with rating, header image and button row. It also covers rating a place, its notes,
 * gallery and videos, and the handoff to an external maps URL. Places open through openPlace, and
 * the button row is reached by child index or counted from its end.
 */
package com.mobile.keralatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import org.junit.Test;

public class PlaceJobsTest extends AppTest {

	@Test
	public void placesOfInterestListACategorysPlacesTenAtATime() {
		open(CategoryActivity.class);
		settle();
		assertTrue(text().contains("BEACHES\n"));
		assertTrue(text().contains("HERITAGE\n"));

		tap(current().findViewById(1));
		assertEquals(PlaceByCategoryActivity.class, next().getClass());
		settle();
		assertTrue(text().contains("KOVALAM BEACH\n"));
		assertNotNull(current().findViewById(110));
		// The first page holds place ids up to 110 but not 111. Show More adds the rest, 112
		// included, and disappears once nothing remains.
		assertNull(current().findViewById(111));

		tap("Show More...");
		settle();
		assertNotNull(current().findViewById(112));
		assertFalse(text().contains("Show More..."));
	}

	@Test
	public void placeDetailsShowThePlaceAndTheButtonsForWhatItHas() {
		PlaceDetailsActivity details = openPlace(1, 101);

		String text = text();
		assertTrue(text, text.contains("KOVALAM BEACH\n"));
		assertTrue(text.contains("Kovalam Beach: A stretch of golden sand"));
		assertTrue(text.contains("Season\n: October to March\n"));
		assertTrue(text.contains("Timing\n: Open all day\n"));
		assertTrue(text.contains("Fee\n: Free\n"));
		// The average matches within 0.05, and a header 320 wide shows the place's own image
		// replaced the placeholder.
		assertEquals(4.7f, ((RatingBar) details.findViewById(R.id.ratingBar1)).getRating(), 0.05f);
		assertEquals(320, ((BitmapDrawable) ((ImageButton) details.findViewById(R.id.btnImgPlace)).getDrawable()).getBitmap().getWidth());
		// This place gets six buttons in its row.
		assertEquals(6, ((LinearLayout) details.findViewById(R.id.linearLayout2)).getChildCount());
		assertEquals("8.4004", DataStore.m_pPlaceLatitude);
	}

	@Test
	public void ratingAPlaceSendsItForThisDeviceAndShowsTheNewAverage() {
		PlaceDetailsActivity details = openPlace(3, 116);
		RatingBar average = (RatingBar) details.findViewById(R.id.ratingBar1);
		assertEquals(4.8f, average.getRating(), 0.05f);

		// Choosing 1 sends a rating request keyed by place, value and this device's id. The bar
		// then shows the new average, here 4.0 down from 4.8.
		tap("Rate this");
		((RatingBar) dialog().findViewById(R.id.ratingBarOne)).setRating(1);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		assertEquals("1012_setRating_116_1_" + DEVICE_ID, details.RatingApiString);
		assertEquals(4.0f, average.getRating(), 0.05f);
	}

	@Test
	public void aPlacesNotesImagesAndVideosOpenAndBackReturnsToThePlace() {
		openPlace(1, 101);
		LinearLayout buttons = (LinearLayout) current().findViewById(R.id.linearLayout2);

		// Children 0, 1 and 2 open notes, gallery and videos. The row is looked up again after
		// each return because current() is then the screen started by back.
		tap(buttons.getChildAt(0));
		assertEquals(NotesDetailsActivity.class, next().getClass());
		assertTrue(text().contains("Carry water and sun protection; weekends are crowded at Kovalam Beach."));
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(PlaceDetailsActivity.class, next().getClass());
		settle();

		tap(((LinearLayout) current().findViewById(R.id.linearLayout2)).getChildAt(1));
		assertEquals(GalleryActivity.class, next().getClass());
		settle();
		assertTrue(text().contains(" Image 1 of 1\n"));
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(PlaceDetailsActivity.class, next().getClass());
		settle();

		tap(((LinearLayout) current().findViewById(R.id.linearLayout2)).getChildAt(2));
		assertEquals(VideoListActivity.class, next().getClass());
		settle();
		assertTrue(text().contains("KOVALAM BEACH VIDEO 1"));
		tap(current().findViewById(1));
		Intent video = shadowOf(current()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://www.youtube.example/watch?v=place_101_1", video.getDataString());
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(PlaceDetailsActivity.class, next().getClass());
	}

	@Test
	public void routeMapOpensTheMapsAppFromHereToThePlaceAndComesBackToIt() {
		openPlace(3, 116);
		setLocation(10.5, 76.5);
		LinearLayout buttons = (LinearLayout) current().findViewById(R.id.linearLayout2);

		// The last button opens the map screen, which at once fires a maps URL running from the
		// device location to the place's stored coordinates.
		tap(buttons.getChildAt(buttons.getChildCount() - 1));
		assertEquals(MapActivity.class, next().getClass());
		Intent maps = shadowOf(current()).getNextStartedActivity();
		assertEquals("http://maps.google.com/maps?saddr=10.5,76.5&daddr=10.0889,77.0595", maps.getDataString());

		// Pausing and resuming the map screen sends it back to the place details.
		controller.pause().resume();
		assertEquals(PlaceDetailsActivity.class, next().getClass());
		settle();
		assertTrue(text().contains("MUNNAR\n"));
	}
}
