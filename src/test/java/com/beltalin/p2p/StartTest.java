/*
 * Drives the app in Robolectric from its launch screen through each tab of the tab screen, waiting
 * on each screen's visible text for the stub server's loans. The first test prints every screen it
 * reaches with its text. The second test checks that recreating the tab screen after a tab was
 * chosen leaves one page in its content view.
 */
package com.beltalin.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: SplashActivity, then the tab screen with the stub's adverts and recommended loans,
 * and its other tabs. It prints each screen it reached, so README's start command runs this test.
 */
public class StartTest extends AppTestCase {

	@Test
	public void splashOpensTheTabScreenWithTheServersLoans() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		print(splash, "splash");
		// Two idle seconds let the splash run its course, and the assert below fails if the splash
		// is still open.
		idleFor(2000);
		assertTrue(splash.isFinishing());
		final P2PTabHome home = next(P2PTabHome.class);
		waitFor(() -> texts(home).contains("Tea shop working capital"));
		print(home, "home tab");
		home.findViewById(R.id.tab2).performClick();
		waitFor(() -> texts(home).contains("Closes in") && texts(home).contains("Tea shop working capital"));
		print(home, "invest tab");
		home.findViewById(R.id.tab4).performClick();
		waitFor(() -> texts(home).contains("About us"));
		print(home, "more tab");
		// With nobody logged in, the user tab closes the tab screen and opens login instead, so
		// the wait is on home finishing.
		home.findViewById(R.id.tab3).performClick();
		waitFor(home::isFinishing);
		print(next(LoginActivity.class), "user tab, not logged in");
	}

	@Test
	public void theTabScreenRebuiltAfterARotationHoldsOnePage() {
		ActivityController<P2PTabHome> home = Robolectric.buildActivity(P2PTabHome.class).setup();
		home.get().findViewById(R.id.tab2).performClick();
		home.recreate();
		// Recreating must not stack a second page into the content container, so exactly one child
		// is expected.
		assertEquals(1, ((ViewGroup) home.get().findViewById(R.id.content)).getChildCount());
		waitFor(() -> texts(home.get()).contains("Tea shop working capital"));
	}

	private static void print(Activity screen, String what) {
		System.out.println("== Screen reached (" + what + "): " + screen.getClass().getName() + "\n" + texts(screen));
	}
}
