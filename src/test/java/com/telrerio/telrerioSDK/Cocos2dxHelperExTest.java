/*
 * Calls Cocos2dxHelperEx's statics on a launched AppActivity and checks their effects through
 * Robolectric's shadows. These cover device and app facts, network change reports, started
 * intents, vibration, a badge broadcast, consent handed to the ad stubs (read back from their log
 * tags) and the banner's placement and visibility. The network tests fake connectivity by setting
 * the shadow ConnectivityManager's state and broadcasting a connectivity change.
 */
package com.telrerio.telrerioSDK;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evsaro.twinsnake.AppActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Cocos2dxHelperExTest extends GameTestBase {

	@Test
	public void deviceAndAppFactsAreThoseOfThisDevice() {
		// A zone of GMT-03:30 must come back as -3.5 hours, so half-hour offsets keep their
		// fraction.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
		assertEquals(Locale.getDefault().getCountry(), Cocos2dxHelperEx.getDeviceCountryCode());
		assertEquals(Locale.getDefault().getLanguage(), Cocos2dxHelperEx.getDeviceLanguageCode());
		// The UID must have the lowercase hex 8-4-4-4-12 shape of a UUID string.
		assertTrue(Cocos2dxHelperEx.getDeviceUID().matches("[0-9a-f]{8}-([0-9a-f]{4}-){3}[0-9a-f]{12}"));
		assertEquals(Build.MODEL, Cocos2dxHelperEx.getDeviceModel());
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), Cocos2dxHelperEx.getDeviceOSVersion());
		assertEquals("1.0", Cocos2dxHelperEx.getAppVersion());
		assertEquals("Snake", Cocos2dxHelperEx.getAppDisplayName());
		assertEquals("com.evsaro.twinsnake", Cocos2dxHelperEx.getAppBundleID());
		assertEquals(-3.5f, Cocos2dxHelperEx.getDeviceTimeZone(), 0f);
		assertNotNull(Cocos2dxHelperEx.getHttpUserAgent());
		assertEquals(app.getFilesDir().getAbsolutePath(), Cocos2dxHelperEx.getDocumentPath());
		assertEquals(app.getCacheDir().getAbsolutePath(), Cocos2dxHelperEx.getCachePath());
		assertEquals("/data/data/com.evsaro.twinsnake", Cocos2dxHelperEx.getInternalPath());
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), Cocos2dxHelperEx.getExternalPath());
		assertEquals("", Cocos2dxHelperEx.getMacAddress());
		assertTrue(Cocos2dxHelperEx.isAppInstalled("com.evsaro.twinsnake"));
		assertFalse(Cocos2dxHelperEx.isAppInstalled("com.example.absent"));
	}

	/**
	 * Sets what the connectivity service reports: mobile is connected only when cellular is true,
	 * and the active network is wifi if wifi is set, else mobile if cellular is set, else none.
	 */
	private void network(boolean wifi, boolean cellular) {
		ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
		NetworkInfo mobile = newInfo(ConnectivityManager.TYPE_MOBILE, cellular);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(manager).setActiveNetworkInfo(wifi ? newInfo(ConnectivityManager.TYPE_WIFI, true) : cellular ? mobile : null);
		// The broadcast reaches registered receivers only when the main looper runs, hence the
		// idle.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static NetworkInfo newInfo(int type, boolean connected) {
		// The arguments are the detailed state, network type, subtype 0, available, and connected.
		return org.robolectric.shadows.ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
	}

	@Test
	public void networkChangesReachTheGameOncePerTypeWhileRegistered() {
		// Before any change, Robolectric's default active network is expected to count as mobile.
		assertTrue(Cocos2dxHelperEx.isNetworkReachability3G());
		Cocos2dxHelperEx.registNetworkStateReceiver();
		// Only a change of network type is reported: mobile again stays silent, wifi reports, a
		// second wifi stays silent, losing the network reports and mobile reports, giving the
		// three calls checked below.
		network(false, true);
		assertTrue(nativeCalls().isEmpty());
		network(true, false);
		assertTrue(Cocos2dxHelperEx.isNetworkAvailable());
		assertFalse(Cocos2dxHelperEx.isNetworkReachability3G());
		network(true, false);
		network(false, false);
		assertFalse(Cocos2dxHelperEx.isNetworkAvailable());
		network(false, true);
		assertEquals(3, nativeCalls().size());
		Cocos2dxHelperEx.unregistNetworkStateReceiver();
		// Unregistering twice must not throw, and afterwards no change reaches the game.
		Cocos2dxHelperEx.unregistNetworkStateReceiver();
		network(true, false);
		assertEquals(3, nativeCalls().size());
	}

	@Test
	public void openIntentViewsTheUrlAndSurvivesNoHandler() {
		Cocos2dxHelperEx.openIntent("https://example.com/news");
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/news", view.getDataString());
		// From here Robolectric throws ActivityNotFoundException for an intent that no activity
		// handles; the test passes only if openIntent does not let it out.
		shadowOf(app.getApplication()).checkActivities(true);
		Cocos2dxHelperEx.openIntent("nohandler://x");
	}

	private void assertMailChosen(String recipient, String subject, String text) {
		// Each mail goes through a chooser, which wraps the send intent in EXTRA_INTENT.
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[]{recipient}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(subject, send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Text is compared trimmed, as HTML bodies are expected to arrive as their plain text; for
		// example, <b>Play</b> arrives as Play.
		assertEquals(text, send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
	}

	@Test
	public void emailsCarryRecipientSubjectAndText() {
		Cocos2dxHelperEx.sendInviteEmail("friend@example.com", "Join", "<b>Play</b>", "");
		assertMailChosen("friend@example.com", "Join", "Play");
		Cocos2dxHelperEx.sendFeedbackEmail("help@example.com", "Bug", "<i>Crash</i>", "");
		assertMailChosen("help@example.com", "Bug", "Crash");
		Cocos2dxHelperEx.sendEmail("me@example.com", "Note", "Plain", "", "");
		assertMailChosen("me@example.com", "Note", "Plain");
	}

	@Test
	public void vibrationRunsForTheGivenTime() {
		Cocos2dxHelperEx.playVibration(300);
		Vibrator vibrator = app.getSystemService(Vibrator.class);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void badgeCountIsBroadcast() {
		Cocos2dxHelperEx.setBadgeIconCount(4);
		List<Intent> sent = shadowOf(app.getApplication()).getBroadcastIntents();
		// Only the last broadcast is read, so any sent earlier, during launch for instance, do not
		// matter.
		Intent badge = sent.get(sent.size() - 1);
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
		assertEquals("com.evsaro.twinsnake", badge.getStringExtra("badge_count_package_name"));
		assertEquals(AppActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
		assertEquals(4, badge.getIntExtra("badge_count", -1));
	}

	@Test
	public void consentIsHandedToEachAdNetwork() {
		Cocos2dxHelperEx.initGDPR();
		// The ad stubs log what they receive. AdColony's extras must carry gdpr_required=true and
		// consent string 1, Tapjoy must get consent 1, Chartboost restriction true, and Unity Ads
		// gdpr.consent true followed by commit.
		assertTrue(logged("AdRequest").get(0).matches("addNetworkExtrasBundle\\(AdColonyAdapter, .*gdpr_required=true.*"));
		assertTrue(logged("AdRequest").get(0).contains("gdpr_consent_string=1"));
		assertEquals(List.of("setUserConsent(1)"), logged("Tapjoy"));
		assertEquals(List.of("restrictDataCollection(true)"), logged("Chartboost"));
		assertEquals(List.of("set(gdpr.consent, true)", "commit"), logged("UnityAds"));
	}

	@Test
	public void bannerSitsAtTheBottomAndKeepsTheLastWishWhenLoaded() {
		Cocos2dxHelperEx.Java_connectAdmobAds("banner-id");
		// Showing and then hiding before the ad has loaded must leave the last wish, hidden, in
		// force once the stub AdView reports the load on the main looper.
		Cocos2dxHelperEx.Java_showAdmobAds(true);
		Cocos2dxHelperEx.Java_showAdmobAds(false);
		FrameLayout content = app.findViewById(android.R.id.content);
		// The banner is the last child added to the activity's content frame.
		View banner = content.getChildAt(content.getChildCount() - 1);
		assertTrue(banner instanceof AdView);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, banner.getVisibility());
		Cocos2dxHelperEx.Java_showAdmobAds(true);
		assertEquals(View.VISIBLE, banner.getVisibility());
	}
}
