/*
 * Stand-in for the store's billing service (billing API version 3; the store is not here), for
 * tests only. install() registers it with Robolectric for the store's bind intent. It sells only
 * what its caller put in its catalogue, answers unpaid (its checkout never completes a purchase),
 * can't sign (every signature it gives is empty), and a product is owned only after a test's own
 * call to own().
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class StoreBillingService extends IInAppBillingService.Stub {
	private final Map<String, String> mCatalogue = new LinkedHashMap<>();
	private final Map<String, String> mOwned = new LinkedHashMap<>();
	private int mOrders = 0;

	public static StoreBillingService install() {
		StoreBillingService store = new StoreBillingService();
		Context app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = StoreBillingService.class.getName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName("com.android.vending", info.serviceInfo.name), store);
		return store;
	}

	/** Puts an in-app product in the catalogue. */
	public synchronized void sell(String sku, String price, String title) throws JSONException {
		mCatalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
				.put("price", price).put("title", title).put("description", title).toString());
	}

	/** Marks a product owned, as if bought earlier; returns its purchase JSON. */
	public synchronized String own(String sku) throws JSONException {
		mOrders++;
		String json = new JSONObject().put("orderId", "order." + mOrders).put("packageName", RuntimeEnvironment.getApplication().getPackageName())
				.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", "").put("purchaseToken", "token." + mOrders).toString();
		mOwned.put(sku, json);
		return json;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		// Only the inapp type gets details here; a subs query always gives an empty list, whereas
		// the store also describes subscriptions.
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if ("inapp".equals(type) && mCatalogue.containsKey(sku)) details.add(mCatalogue.get(sku));
		}
		Bundle result = response(0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!mCatalogue.containsKey(sku)) return response(4);
		if (mOwned.containsKey(sku)) return response(7);
		Intent checkout = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		Bundle result = response(0);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, checkout, PendingIntent.FLAG_IMMUTABLE));
		return result;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<>();
		ArrayList<String> signatures = new ArrayList<>();
		// Owned items are listed only for inapp, all in one reply that ignores the continuation
		// token; the store also lists owned subscriptions and may split the list across replies.
		if ("inapp".equals(type)) {
			for (String json : mOwned.values()) {
				data.add(json);
				signatures.add("");
			}
		}
		Bundle result = response(0);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String> owned : mOwned.entrySet()) {
			if (owned.getValue().contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
				mOwned.remove(owned.getKey());
				return 0;
			}
		}
		return 8;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
