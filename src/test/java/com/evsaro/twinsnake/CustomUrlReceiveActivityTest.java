/*
 * Checks that CustomUrlReceiveActivity finishes straight away and what it leaves behind. A VIEW
 * link's query is saved as target_url in the custom_url preferences and AppActivity is started. A
 * non-VIEW intent stores nothing and starts nothing, and a VIEW link without a query stores
 * EVSARO=empty.
 */
package com.evsaro.twinsnake;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomUrlReceiveActivityTest {

	/** Delivers the intent, checks that the link activity closed, returns the stored target_url. */
	private String receive(Intent intent, boolean startsApp) {
		Activity link = Robolectric.buildActivity(CustomUrlReceiveActivity.class, intent).create().get();
		assertTrue(link.isFinishing());
		Intent started = shadowOf(link).getNextStartedActivity();
		// Passes when AppActivity was started exactly if startsApp is true; nothing started passes
		// only when it is false.
		assertEquals(startsApp, started != null && AppActivity.class.getName().equals(started.getComponent().getClassName()));
		return link.getSharedPreferences("custom_url", Activity.MODE_PRIVATE).getString("target_url", null);
	}

	@Test
	public void deepLinkStoresItsQueryAndStartsTheApp() {
		assertEquals("stage=3", receive(new Intent(Intent.ACTION_VIEW, Uri.parse("gamelink://open?stage=3")), true));
	}

	@Test
	public void linkWithoutQueryOrNotViewIsHandledByItsOwnRule() {
		assertNull(receive(new Intent(Intent.ACTION_MAIN), false));
		assertEquals("EVSARO=empty", receive(new Intent(Intent.ACTION_VIEW, Uri.parse("gamelink://open")), true));
	}
}
