package com.beltalin.p2p;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: SplashActivity, then the tab screen with the stub's adverts and recommended loans.
 * It prints the screen it reached, so README's start command runs this test.
 */
public class StartTest extends AppTestCase {

	@Test
	public void splashOpensTheTabScreenWithTheServersLoans() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idleFor(2000);
		assertTrue(splash.isFinishing());
		final P2PTabHome home = next(P2PTabHome.class);
		waitFor(() -> texts(home).contains("Tea shop working capital"));
		System.out.println("== Screen reached: " + home.getClass().getName() + "\n" + texts(home));
	}
}
