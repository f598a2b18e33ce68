/*
 * Drives BillingActivity's static entry points against StoreBillingService, a local fake of the
 * store's billing service, and checks the native callbacks the game receives, which nativeCalls
 * reads back from the log. Each test rebuilds the static catalogue and installs the fake store
 * when it needs one. It then starts the BillingActivity that the static call requested and idles
 * the main looper until the background work is reported. Some tests call the activity's listeners
 * directly, since the fake store never completes a checkout.
 */
package com.telrerio.telrerioSDK;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;

import com.android.vending.billing.StoreBillingService;
import com.evsaro.twinsnake.R;
import com.telrerio.telrerioSDK.util.IabResult;
import com.telrerio.telrerioSDK.util.Inventory;
import com.telrerio.telrerioSDK.util.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillingActivityTest extends GameTestBase {
	private StoreBillingService store;

	@Before
	public void catalogue() {
		// BillingActivity keeps these lists and maps in static fields that outlive one test, so
		// they are emptied here; otherwise entries from an earlier test would leak in.
		BillingActivity.mArrayListIAP.clear();
		BillingActivity.mArrayListSkus.clear();
		BillingActivity.mMapSkuDetails.clear();
		BillingActivity.mMapPurchase.clear();
		BillingActivity.setBillingKey("bm90IGEga2V5");
		BillingActivity.addIAPInfo("coins", true);
		BillingActivity.addIAPInfo("noads", false);
	}

	private void openStore() throws Exception {
		// Registers the fake as the service that answers the store's bind intent; without it
		// BillingActivity has nothing to bind, as withoutStoreSetupFailureIsReported shows.
		store = StoreBillingService.install();
		store.sell("coins", "$0.99", "Coins");
		store.sell("noads", "$2.99", "No ads");
	}

	/** Starts the BillingActivity that the last static call asked Android for. */
	private BillingActivity startedBilling() {
		// The static call only asks the app to start an Activity; that intent is taken from the
		// app's shadow and built into a real BillingActivity through create, start and resume.
		return Robolectric.buildActivity(BillingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private BillingActivity startedBillingToItsEnd() throws Exception {
		final BillingActivity billing = startedBilling();
		idleUntil(billing::isFinishing);
		return billing;
	}

	private BillingActivity buyToCheckout(String sku) throws Exception {
		BillingActivity.buyPurchaseIAP(sku);
		final BillingActivity billing = startedBilling();
		assertEquals(View.VISIBLE, billing.findViewById(R.id.progressBar1).getVisibility());
		idleUntil(() -> shadowOf(billing).getLastIntentSenderRequest() != null);
		assertEquals(BillingActivity.RC_REQUEST, shadowOf(billing).getLastIntentSenderRequest().requestCode);
		return billing;
	}

	@Test
	public void catalogueGivesPricesOfListedProducts() throws Exception {
		openStore();
		BillingActivity.addIAPInfo("unsold", false);
		BillingActivity.updatePriceInfoIAP();
		// Prices are fetched in the background, so right after the request every price is still
		// empty.
		assertEquals("", BillingActivity.getPriceIAP("coins"));
		idleUntil(() -> !BillingActivity.getPriceIAP("noads").isEmpty());
		assertEquals("$0.99", BillingActivity.getPriceIAP("coins"));
		assertEquals("$2.99", BillingActivity.getPriceIAP("noads"));
		// unsold is listed by the game but left out by the fake store's getSkuDetails, so it never
		// gets a price.
		assertEquals("", BillingActivity.getPriceIAP("unsold"));
		assertEquals("", BillingActivity.getPurchaseJsonIAP("noads"));
	}

	@Test
	public void cancelledCheckoutReportsCancelAndCloses() throws Exception {
		openStore();
		BillingActivity billing = buyToCheckout("noads");
		billing.onActivityResult(BillingActivity.RC_REQUEST, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("nativeIAPCancel()"), nativeCalls());
		assertTrue(billing.isFinishing());
	}

	@Test
	public void refusedOrUnverifiedPurchasesReportFailure() throws Exception {
		openStore();
		// An owned product is refused as already owned and reported with an empty order; unsold is
		// not in the store's catalogue, so buying it reports failure with an empty sku and order.
		store.own("noads");
		BillingActivity.buyPurchaseIAP("noads");
		startedBillingToItsEnd();
		BillingActivity.buyPurchaseIAP("unsold");
		startedBillingToItsEnd();
		assertEquals(List.of("nativeIAPAlready(noads, )", "nativeIAPComplete(, , false)"), nativeCalls());

		ShadowLog.clear();
		BillingActivity billing = buyToCheckout("coins");
		// A reply with response code 0 but a made-up signature and order is expected to be
		// rejected with the same failure report.
		Intent answer = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "c2ln")
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coins\",\"orderId\":\"forged\",\"purchaseToken\":\"t\"}");
		billing.onActivityResult(BillingActivity.RC_REQUEST, Activity.RESULT_OK, answer);
		assertEquals(List.of("nativeIAPComplete(, , false)"), nativeCalls());
		assertTrue(billing.isFinishing());
	}

	@Test
	public void withoutStoreSetupFailureIsReported() {
		BillingActivity.buyPurchaseIAP("coins");
		BillingActivity billing = startedBilling();
		assertEquals(View.GONE, billing.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(List.of("nativeIAPComplete(, , false)"), nativeCalls());
		assertTrue(billing.isFinishing());
	}

	@Test
	public void restoreWithNothingVerifiedReportsFalse() throws Exception {
		openStore();
		// The fake store returns owned items with empty signatures, so nothing restored is
		// expected to pass the check.
		store.own("noads");
		BillingActivity.restorePurchaseIAP();
		BillingActivity billing = startedBillingToItsEnd();
		assertEquals(List.of("nativeIAPRestored(false)"), nativeCalls());
		assertEquals("", BillingActivity.getPurchaseJsonIAP("noads"));
	}

	@Test
	public void restoredInventoryReportsEachOwnedNonConsumable() throws Exception {
		openStore();
		BillingActivity.addIAPInfo("level2", false);
		BillingActivity.restorePurchaseIAP();
		BillingActivity billing = startedBillingToItsEnd();
		ShadowLog.clear();
		Inventory inventory = new Inventory();
		inventory.addPurchase(new Purchase("inapp", store.own("noads"), ""));
		inventory.addPurchase(new Purchase("inapp", store.own("level2"), ""));
		// The inventory goes to the listener directly, skipping the store query; the test expects
		// one restore-item report per owned product, in insertion order, then true.
		billing.mGotInventoryListener.onQueryInventoryFinished(new IabResult(0, "restored"), inventory);
		assertEquals(List.of("nativeIAPRestoreItem(noads)", "nativeIAPRestoreItem(level2)", "nativeIAPRestored(true)"), nativeCalls());
	}

	@Test
	public void purchasesPassingTheCheckAreReportedBySkuKind() throws Exception {
		openStore();
		BillingActivity billing = buyToCheckout("noads");
		billing.onActivityResult(BillingActivity.RC_REQUEST, Activity.RESULT_CANCELED, null);
		ShadowLog.clear();
		IabResult ok = new IabResult(0, "bought");

		// own numbers orders per store from one, so this test's three purchases carry order.1 to
		// order.3; noads, registered with false, is reported at once.
		billing.mPurchaseFinishedListener.onIabPurchaseFinished(ok, new Purchase("inapp", store.own("noads"), ""));
		assertEquals(List.of("nativeIAPComplete(noads, order.1, true)"), nativeCalls());

		billing.mPurchaseFinishedListener.onIabPurchaseFinished(ok, new Purchase("inapp", store.own("coins"), ""));
		// coins, registered with true, is reported only after further looper work.
		idleUntil(() -> nativeCalls().size() == 2);
		assertEquals("nativeIAPComplete(coins, order.2, true)", nativeCalls().get(1));

		// Once the app is debuggable, android.test.purchased is expected to be reported as noads
		// while keeping its own order number.
		billing.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		billing.mPurchaseFinishedListener.onIabPurchaseFinished(ok, new Purchase("inapp", store.own("android.test.purchased"), ""));
		idleUntil(() -> nativeCalls().size() == 3);
		assertEquals("nativeIAPComplete(noads, order.3, true)", nativeCalls().get(2));
	}
}
