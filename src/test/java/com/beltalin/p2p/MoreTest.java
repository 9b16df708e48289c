/*
 * Checks the More tab: each test opens the tab home through more(), clicks one entry and checks
 * what it starts, either a WebActivity with the agreement page, the about screen's text, or a
 * phone-call intent together with the permission that call needs.
 */
package com.beltalin.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.beltalin.p2p.more.AboutUsActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The More tab: user agreement, about us and the customer-service call (its version check: UpdateTest). */
public class MoreTest extends AppTestCase {

	@Test
	public void userAgreement() {
		more().findViewById(R.id.ageLayout).performClick();
		WebActivity web = next(WebActivity.class);
		assertEquals("User agreement", ((TextView) web.findViewById(R.id.bar_title)).getText().toString());
		// The page address travels in the started intent's extra, which the test reads back rather
		// than loading.
		assertEquals("http://www.lender.example/visitor/protocol", web.getIntent().getStringExtra("extra_web_url"));
	}

	@Test
	public void aboutUs() {
		more().findViewById(R.id.about_us_view).performClick();
		String texts = texts(next(AboutUsActivity.class));
		assertTrue(texts.contains("About us"));
		assertTrue(texts.contains("Beltalin P2P connects lenders and borrowers"));
	}

	@Test
	public void customerServiceCall() throws Exception {
		more().findViewById(R.id.custom_view).performClick();
		// The call intent leaves the app, so it is taken straight from the application's queue of
		// started activities.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000123456", call.getDataString());
		// ACTION_CALL needs CALL_PHONE, so the installed package must request it.
		String[] permissions = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.beltalin.p2p", PackageManager.GET_PERMISSIONS).requestedPermissions;
		assertTrue(Arrays.asList(permissions).contains(Manifest.permission.CALL_PHONE));
	}

	/**
	 * Package-private so other tests can reuse it; tab4 is the More tab, and idling lets the tab
	 * switch finish before callers look up its views.
	 */
	static P2PTabHome more() {
		P2PTabHome home = Robolectric.buildActivity(P2PTabHome.class).setup().get();
		home.findViewById(R.id.tab4).performClick();
		idleFor(100);
		return home;
	}
}
