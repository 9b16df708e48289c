package com.beltalin.p2p.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.beltalin.p2p.AppTestCase;
import com.beltalin.p2p.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The base screens' network hooks on a connectivity change: the program's BaseActivity calls its
 * three pairs of hooks, and the other version's tab screen hides its page and, when the network is
 * back, reloads it from the server.
 */
public class NetworkHooksTest extends AppTestCase {

	/** A program screen that notes the hooks its base calls. */
	public static class HookedActivity extends BaseActivity {
		final List<String> calls = new ArrayList<String>();

		@Override
		protected void onNetworkLost() {
			calls.add("lost");
		}

		@Override
		protected void onNetworkUnavailable() {
			calls.add("unavailable");
		}

		@Override
		protected void onHidden() {
			calls.add("hidden");
		}

		@Override
		protected void onNetworkRestored() {
			calls.add("restored");
		}

		@Override
		protected void onNetworkAvailable() {
			calls.add("available");
		}

		@Override
		protected void onShown() {
			calls.add("shown");
		}
	}

	@Test
	public void hooksFireWhenTheNetworkGoesAndComesBack() {
		registerAndLogIn("netuser1", "13800000002");
		final P2PTabHome home = Robolectric.buildActivity(P2PTabHome.class).setup().get();
		waitFor(() -> texts(home).contains("Tea shop working capital"));
		HookedActivity screen = Robolectric.buildActivity(HookedActivity.class).setup().get();

		setNetwork(false);
		assertEquals(Arrays.asList("lost", "unavailable", "hidden"), screen.calls);
		synchronized (stub.state()) {
			stub.state().loan("1001").title = "Tea shop second round";
		}
		idleFor(1000);
		assertFalse(texts(home).contains("Tea shop second round"));

		setNetwork(true);
		assertEquals(Arrays.asList("lost", "unavailable", "hidden", "restored", "available", "shown"),
				screen.calls);
		waitFor(() -> texts(home).contains("Tea shop second round"));
	}
}
