/*
 * Checks the sliding menu. The menu key toggles DataStore.isMenuShow and moves the menu view's top
 * margin between 0 and a negative value. Each button, numbered up from the glance button id, opens
 * its screen, which then slides the menu up. Back pressed with the menu down asks before quitting.
 */
package com.mobile.keralatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import org.junit.Test;

public class MenuTest extends AppTest {

	@Test
	public void theMenuSlidesDownAndUpAndEachButtonOpensItsScreen() {
		open(AboutActivity.class);
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(DataStore.isMenuShow);
		assertEquals(0, menuTop());
		key(KeyEvent.KEYCODE_MENU);
		assertFalse(DataStore.isMenuShow);
		assertTrue(menuTop() < 0);

		Class<?>[] screens = {AtAGlanceActivity.class, CategoryActivity.class, AroundMeActivity.class, EventsActivity.class,
				EmergencyActivity.class, SearchActivity.class, TopRatedActivity.class, MostViewedActivity.class,
				RecentlyAddedActivity.class, TravelTipsActivity.class, null, TourPlanner_Step_1.class, KeralaAtAGlance.class,
				AboutActivity.class};
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				// Button ids run on from KERALA_AT_A_GLANCE_BUTTON_ID in the array's order, and
				// the null slot at offset 10 is skipped.
				menu(BaseActivity.KERALA_AT_A_GLANCE_BUTTON_ID + i);
				assertEquals(screens[i], next().getClass());
				// A screen opened from the menu starts with it down and slides it up.
				idleFor(150);
				assertTrue(menuTop() < 0);
			}
		}
	}

	@Test
	public void backWithTheMenuDownAsksToQuit() {
		open(TravelTipsActivity.class);
		settle();
		key(KeyEvent.KEYCODE_MENU);
		key(KeyEvent.KEYCODE_BACK);

		assertEquals("Are you sure you want to quit?", alert());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the quit dialog finishes the screen.
		assertTrue(current().isFinishing());
	}

	/**
	 * The top margin of menu view 11 tracks the slide: 0 when the menu is down, negative when it
	 * is up.
	 */
	private int menuTop() {
		return ((RelativeLayout.LayoutParams) menuView(11).getLayoutParams()).topMargin;
	}
}
