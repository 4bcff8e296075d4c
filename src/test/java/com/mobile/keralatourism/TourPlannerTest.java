/*
 * Tests walk the tour planner from step 1 to the route screen. Step 1 takes arrival, departure,
 * date, time and preferences. Step 3 lists places, the place details screen sets days and hours,
 * step 2 orders the chosen places, and the route screen shows, saves and shares the plan. The
 * helpers openStepOne, addPlace, choose and shareByMail chain these screens. Each depends on where
 * the previous step left off: addPlace must start on step 3, and the caller must call next() to
 * reach step 2. Static DataStore and TourStore state carries across activities within one test.
 */
package com.mobile.keralatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.caltelix.mobile.utils.Tour;
import com.caltelix.mobile.utils.TourStore;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TourPlannerTest extends AppTest {

	private void openStepOne() {
		// From About, the tour planner menu must start TourPlanner_Step_1 directly.
		open(AboutActivity.class);
		menu(BaseActivity.TOUR_PLANNER_BUTTON_ID);
		assertEquals(TourPlanner_Step_1.class, next().getClass());
		settle();
	}

	/** From step 3: a place, its days and hours, Add; ends on step 2. */
	private void addPlace(int placeId, int days, int hours) {
		tap(current().findViewById(placeId));
		assertEquals(TourPlannerPlaceDetails.class, next().getClass());
		settle();
		tap(current().findViewById(TourPlannerPlaceDetails.DATE_BUTTON_ID));
		// days and hours are list indices, and they also match the shown counts: addPlace(116, 2,
		// 5) lists "Munnar 2 Days, 5 Hours", while index 0 for both is refused.
		shadowOf(dialog()).clickOnItem(days);
		tap(current().findViewById(TourPlannerPlaceDetails.TIME_BUTTON_ID));
		shadowOf(dialog()).clickOnItem(hours);
		// Add is the last child of the footer, so the lookup uses getChildCount() - 1.
		ViewGroup footer = (ViewGroup) current().findViewById(TourPlannerPlaceDetails.BOTTOM_LAYOUT_ID);
		tap(footer.getChildAt(footer.getChildCount() - 1));
	}

	/**
	 * Taps a row by its text, then picks a dialog list item by its index.
	 */
	private void choose(String row, int item) {
		tap(row);
		shadowOf(dialog()).clickOnItem(item);
	}

	@Test
	public void aTourIsPlannedFromStepOneToItsPlanWhichIsShownSavedAndShared() throws Exception {
		openStepOne();
		assertEquals("Select tour details and preference", ShadowToast.getTextOfLatestToast());
		// Arrival item 1 and departure item 4 appear in the request below as Kochi id 2 and
		// Alappuzha id 5.
		choose("Place of arrival", 1);
		choose("Place of departure", 4);
		Calendar visit = Calendar.getInstance();
		// Three days ahead keeps the date from being refused as past.
		visit.add(Calendar.DAY_OF_MONTH, 3);
		tap("Proposed date of visit");
		((DatePickerDialog) dialog()).updateDate(visit.get(Calendar.YEAR), visit.get(Calendar.MONTH), visit.get(Calendar.DAY_OF_MONTH));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tap("Proposed time of visit");
		((TimePickerDialog) dialog()).updateTime(9, 5);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(text().contains("09:05 AM"));
		// The checkbox id is CHECK_BOX_ID plus the preference id, so this ticks preference 3.
		tap(current().findViewById(3 + TourPlanner_Step_1.CHECK_BOX_ID));
		assertTrue(DataStore.selectedPreferenceIdList.contains(3));

		tap(current().findViewById(TourPlanner_Step_1.CEATE_TOUR_BTN_ID));
		// Create tour starts step 2 and then step 3, so two activities are taken in order.
		assertEquals(TourPlanner_Step_2.class, next().getClass());
		assertEquals(TourPlanner_Step_3.class, next().getClass());
		settle();
		assertTrue(text().contains("Munnar\nHill Stations   \n"));
		// With preference 3 ticked, the Munnar and Hill Stations labels are expected in
		// 0xFF8AC301, and Backwaters in gray.
		assertEquals(0xFF8AC301, label("Munnar").getCurrentTextColor());
		assertEquals(0xFF8AC301, label("Hill Stations   ").getCurrentTextColor());
		assertEquals(Color.GRAY, label("Backwaters   ").getCurrentTextColor());

		addPlace(116, 2, 5);
		assertEquals(TourPlanner_Step_2.class, next().getClass());
		tap(current().findViewById(TourPlanner_Step_2.ADD_PLACE_BTN_ID));
		next();
		settle();
		addPlace(113, 1, 0);
		next();
		assertListed("Munnar 2 Days, 5 Hours", "Alappuzha Backwaters 1 Days, 0 Hours");
		tap("Munnar 2 Days, 5 Hours");
		// Item 2 in a row's dialog moves Munnar below Alappuzha, and item 0 opens the place for
		// editing.
		shadowOf(dialog()).clickOnItem(2);
		assertListed("Alappuzha Backwaters 1 Days, 0 Hours", "Munnar 2 Days, 5 Hours");
		tap("Alappuzha Backwaters 1 Days, 0 Hours");
		shadowOf(dialog()).clickOnItem(0);
		next();
		settle();
		tap(current().findViewById(TourPlannerPlaceDetails.DATE_BUTTON_ID));
		// Changing days to 3 replaces the 1-day entry rather than adding a second one.
		shadowOf(dialog()).clickOnItem(3);
		ViewGroup footer = (ViewGroup) current().findViewById(TourPlannerPlaceDetails.BOTTOM_LAYOUT_ID);
		tap(footer.getChildAt(footer.getChildCount() - 1));
		next();
		assertTrue(text().contains("Alappuzha Backwaters 3 Days, 0 Hours\n"));
		assertTrue(!text().contains("Alappuzha Backwaters 1 Days"));

		tap(current().findViewById(TourPlanner_Step_2.CREATE_TOUR_BTN_ID));
		TourPlannerRouteDetails route = (TourPlannerRouteDetails) next();
		settle();
		// Calendar months are zero-based, hence +1, and month and day are not padded, so the 7th
		// of March gives "3-7".
		int year = visit.get(Calendar.YEAR), month = visit.get(Calendar.MONTH) + 1, day = visit.get(Calendar.DAY_OF_MONTH);
		// The request lists places in their final order, including Alappuzha's updated 3 days.
		assertEquals("1020_getTours_{\"arrival\":[{\"name\":\"Kochi\",\"id\":\"2\",\"time\":\"" + year + "-" + month + "-" + day
				+ " 9:5\"}],\"departure\":[{\"name\":\"Alappuzha\",\"id\":\"5\"}],\"place\":[{\"hours\":\"5\",\"days\":\"2\",\"id\":\"116\","
				+ "\"title\":\"Munnar\"},{\"hours\":\"0\",\"days\":\"3\",\"id\":\"113\",\"title\":\"Alappuzha Backwaters\"}]}", route.WebApiString);
		Gallery gallery = (Gallery) route.findViewById(R.id.gallery1);
		assertEquals(4, gallery.getAdapter().getCount());
		// Save becomes visible only later, and the taps below need the screen in that state.
		waitFor(() -> route.findViewById(R.id.imageButtonSave).getVisibility() == View.VISIBLE);

		tap(route.findViewById(R.id.imageButtonShow));
		assertTrue(DataStore.m_pTourWebViewLink.endsWith(".png"));
		assertEquals(View.VISIBLE, route.findViewById(R.id.webView1).getVisibility());
		tap(route.findViewById(R.id.imageButtonHide));
		assertEquals(View.INVISIBLE, route.findViewById(R.id.webView1).getVisibility());

		tap(route.findViewById(R.id.imageButtonSave));
		((EditText) dialog().findViewById(R.id.editText1)).setText("Hills and lakes");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The pause lets the save finish before TourStore is read.
		idleFor(200);
		assertEquals("Hills and lakes", TourStore.getTourList().get(0).get("TOUR_NAME"));

		assertTrue(shareByMail(route).endsWith("_table1.png"));
	}

	/** Taps Share, which must lie wholly on the screen, and picks a mail app; returns the shared file's path. */
	private String shareByMail(TourPlannerRouteDetails route) {
		// Registering a resolver for an image/jpeg ACTION_SEND intent gives the share dialog a
		// mail entry to pick at index 0.
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.mail.example";
		mail.activityInfo.name = "com.mail.example.ComposeActivityGmail";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, mail);
		idleFor(100);
		View share = route.findViewById(R.id.imageButtonShare);
		int[] at = new int[2];
		share.getLocationOnScreen(at);
		// The Share button's left edge must be at or right of 0, and its right edge at or left of
		// the display width.
		assertTrue(share.isShown() && share.getWidth() > 0 && at[0] >= 0
				&& at[0] + share.getWidth() <= route.getResources().getDisplayMetrics().widthPixels);
		tap(share);
		shadowOf(dialog()).clickOnItem(0);
		Intent shared = shadowOf(route).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals("com.mail.example.ComposeActivityGmail", shared.getComponent().getClassName());
		// Returns the path of the file attached as EXTRA_STREAM.
		return ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
	}

	@Test
	public void savedToursAreListedOpenedWithTheirImagesAndDeleted() throws Exception {
		// Stored tours are loaded before the save so the list starts from the stored state.
		TourStore.loadStoredTours(app);
		Tour tour = new Tour();
		// The newline in the name is expected to show as a space in the list and in upper case on
		// the route screen.
		tour.tourName = "Coast\nand hills";
		tour.tableOne = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		tour.mapOne = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		tour.tableTwo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		tour.mapTwo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		TourStore.saveTour(tour);

		openStepOne();
		tap(storageButton());
		assertEquals(TourListActivity.class, next().getClass());
		assertTrue(text().contains("SAVED TOURS\nCoast and hills\n"));

		tap("Coast and hills");
		TourPlannerRouteDetails route = (TourPlannerRouteDetails) next();
		settle();
		assertEquals(4, ((Gallery) route.findViewById(R.id.gallery1)).getAdapter().getCount());
		assertTrue(text().contains("COAST AND HILLS"));
		// A reopened saved tour hides Save, and sharing it sends the first saved image file.
		assertTrue(route.findViewById(R.id.imageButtonSave).getVisibility() != View.VISIBLE);
		assertEquals(new File(route.m_pSavedTourImagePathList.get(0)).getName(), new File(shareByMail(route)).getName());

		key(android.view.KeyEvent.KEYCODE_BACK);
		assertEquals(TourListActivity.class, next().getClass());
		// The first image button in the list deletes; after confirming, deleting the only tour
		// leaves getTourList() null.
		tap(views(android.widget.ImageButton.class).get(0));
		assertEquals("Are you sure you want to delete?", alert());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(TourStore.getTourList());
		assertTrue(!text().contains("Coast and hills"));
	}

	@Test
	public void pastDatesAndTimesNoStayAndAnEmptyTourNameAreRefused() {
		openStepOne();
		Calendar now = Calendar.getInstance();
		tap("Proposed date of visit");
		((DatePickerDialog) dialog()).updateDate(now.get(Calendar.YEAR) + 1, 0, 10);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		tap("Proposed date of visit");
		((DatePickerDialog) dialog()).updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Please Check The Journey Date.", alert());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// After the refusal the date dialog returns, still holding the last accepted date.
		DatePickerDialog kept = (DatePickerDialog) dialog();
		assertEquals((now.get(Calendar.YEAR) + 1) + "-0-10", kept.getDatePicker().getYear() + "-" + kept.getDatePicker().getMonth() + "-" + kept.getDatePicker().getDayOfMonth());
		kept.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		kept.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// Skipped exactly at midnight, where no earlier time today exists; at 14:00, minutes is
		// 839, giving 13:59.
		if (now.get(Calendar.HOUR_OF_DAY) > 0 || now.get(Calendar.MINUTE) > 0) {
			tap("Proposed time of visit");
			int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) - 1;
			((TimePickerDialog) dialog()).updateTime(minutes / 60, minutes % 60);
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals("Please Check The Journey Time.", alert());
		}

		tap(current().findViewById(TourPlanner_Step_1.CEATE_TOUR_BTN_ID));
		next();
		next();
		settle();
		// Zero days and zero hours are refused, and no activity is started.
		addPlace(116, 0, 0);
		assertEquals("Select duration of stay !", alert());
		assertNull(shadowOf(current()).peekNextStartedActivity());

		// The route screen is opened directly with this tag, and saving with an empty name must
		// raise the alert.
		DataStore.m_nRoute_Deails_Tag = 405;
		TourPlannerRouteDetails route = open(TourPlannerRouteDetails.class);
		tap(route.findViewById(R.id.imageButtonSave));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(200);
		assertEquals("You can't leave file empty.", alert());
		assertNotNull(route);
	}

	/**
	 * Passes when first is a whole line and occurs before second's line. The screen text is given
	 * as the failure message.
	 */
	private void assertListed(String first, String second) {
		String text = text();
		assertTrue(text, text.contains(first + "\n") && text.indexOf(first) < text.indexOf(second + "\n"));
	}

	/**
	 * Returns the first TextView whose text equals the argument exactly, or fails with that text.
	 */
	private TextView label(String text) {
		for (TextView view : views(TextView.class)) {
			if (view.getText().toString().equals(text)) {
				return view;
			}
		}
		throw new AssertionError(text);
	}

	private View storageButton() {
		// The saved tours button is the first child of the layout holding Create tour.
		ViewGroup footer = (ViewGroup) current().findViewById(TourPlanner_Step_1.CEATE_TOUR_BTN_ID).getParent();
		return footer.getChildAt(0);
	}
}
