/*
 * Runs in-app purchases and purchase restores for native game code, reporting every result through
 * native callbacks. Static setup calls must first register the billing key and the product ids,
 * each with a consume flag. updatePriceInfoIAP() fills static price, detail and purchase maps that
 * the getters read. A buy or restore request starts this activity with an intent extra; onCreate()
 * sets up the billing helper, and the inventory query then consumes owned consumables and either
 * launches the purchase flow or reports restored items. A wake lock keeps the screen on while the
 * activity is in front.
 */
package com.telrerio.telrerioSDK;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.telrerio.telrerioSDK.util.IabHelper;
import com.telrerio.telrerioSDK.util.IabResult;
import com.telrerio.telrerioSDK.util.Inventory;
import com.telrerio.telrerioSDK.util.Purchase;
import com.telrerio.telrerioSDK.util.SkuDetails;
import com.evsaro.twinsnake.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BillingActivity extends Activity {

	private static final String TAG = "BillingActivity";	
	/**
	 * Request code handed to launchPurchaseFlow; the flow's result comes back through
	 * onActivityResult().
	 */
	static final int RC_REQUEST = 10001;

	public BillingActivity mBillingActivity = null;
	IabHelper mHelper = null;
	private String m_sSkuIAP = null;
	/**
	 * The SKU the user asked to buy, kept so the listeners can report it for a mapped test
	 * purchase or an item that is already owned.
	 */
	private String m_sRequestSkuIAP;
	private boolean m_bRestorePurchase = false;
	private PowerManager mPM;
	private PowerManager.WakeLock mWakeLock;

	public static class IAPINFO
	{
		public String iapID;
		public Boolean bConsume;
		public IAPINFO(String iapID,Boolean bConsume)
		{
			this.iapID = iapID;
			this.bConsume = bConsume;
		}
	}

	/**
	 * Must be set through setBillingKey() before any helper is created, since both helper
	 * constructors read it.
	 */
	public static String mBase64EncodedPublicKey;

	/**
	 * addIAPInfo() fills both lists in step, so a repeated id appears twice in each.
	 */
	public static ArrayList<IAPINFO> mArrayListIAP = new ArrayList<IAPINFO>();
	public static ArrayList<String> mArrayListSkus = new ArrayList<String>();

	/**
	 * Static caches filled by updatePriceInfoIAP(); entries are only added or overwritten, never
	 * removed.
	 */
	public static HashMap<String,String> mMapPrice = new HashMap<String,String>();
	public static HashMap<String,SkuDetails> mMapSkuDetails = new HashMap<String,SkuDetails>();
	public static HashMap<String,Purchase> mMapPurchase = new HashMap<String,Purchase>();

	public BillingActivity()
	{
		super ();
	}

	public static void setBillingKey (String sKey)
	{
		mBase64EncodedPublicKey = sKey;
		LOG.d(TAG, "billing key : " + mBase64EncodedPublicKey);
	}

	public static void addIAPInfo (String sIapId, boolean bConsume)
	{
		mArrayListIAP.add(new IAPINFO (sIapId,bConsume));
		mArrayListSkus.add (sIapId);
		LOG.d(TAG, "iapId : " + sIapId);
	}

	/**
	 * Builds its own helper on the UI thread, apart from the activity's helper, and queries
	 * details and purchases for every registered SKU. A failed setup or query leaves the maps
	 * unchanged.
	 */
	public static void updatePriceInfoIAP ()
	{
		telrerioCocos2dxActivity.m_mainActivity.runOnUiThread(new Runnable() 
		{
			public void run()
			{
				final IabHelper helperSetup = new IabHelper (telrerioCocos2dxActivity.m_mainActivity, mBase64EncodedPublicKey);
				helperSetup.enableDebugLogging (false);
				helperSetup.startSetup(new IabHelper.OnIabSetupFinishedListener() {

					public void onIabSetupFinished (IabResult result) {
						if (!result.isSuccess())
						{
							return;
						}

						try
						{
							helperSetup.queryInventoryAsync (true, mArrayListSkus, mArrayListSkus, new IabHelper.QueryInventoryFinishedListener ()
							{
								public void onQueryInventoryFinished(IabResult result, Inventory inventory)
								{
									if (result.isFailure())
									{
										LOG.d(TAG, "onQueryInventoryFinished Failure.");
										return;
									}

									// SKUs the query did not return are logged and skipped, so
									// entries from an earlier query stay in the maps.
									for (int i = 0 ; i < mArrayListSkus.size() ; i++)
									{
										String sku = mArrayListSkus.get(i);

										final SkuDetails skuDetails = inventory.getSkuDetails(sku);
										if (null != skuDetails)
										{
											mMapSkuDetails.put (sku, skuDetails);
											mMapPrice.put (sku, skuDetails.getPrice());
											LOG.d(TAG, "IAP item : " + skuDetails.getTitle() + " = price" + skuDetails.getPrice());										
										}
										else
										{
											LOG.d(TAG, "onQueryInventoryFinished > " + sku + " : skuDetails is null");
										}

										final Purchase purchase = inventory.getPurchase(sku);
										if (null != purchase)
										{
											mMapPurchase.put (sku, purchase);
										}
										else
										{
											LOG.d(TAG, "onQueryInventoryFinished > " + sku + " : Purchase is null");
										}
									}
								}
							});
						}
						catch (IabHelper.IabAsyncInProgressException e)
						{
							e.printStackTrace();
						}
					} });
			} 
		});
	}

	/**
	 * Returns an empty string for a SKU with no cached details, for example before
	 * updatePriceInfoIAP() has finished.
	 */
	public static String getPriceIAP (String sSku)
	{
		if (true == mMapSkuDetails.containsKey(sSku))
			return mMapSkuDetails.get(sSku).getPrice();

		return "";
	}

	/**
	 * Returns the raw JSON of the cached purchase, or an empty string if none was recorded.
	 */
	public static String getPurchaseJsonIAP (String sSku)
	{
		if (true == mMapPurchase.containsKey(sSku))
			return mMapPurchase.get(sSku).getOriginalJson();

		return "";
	}

	/**
	 * Starts this activity in restore mode; the outcome reaches native code later through
	 * nativeIAPRestored().
	 */
	public static void restorePurchaseIAP ()
	{
		telrerioCocos2dxActivity.m_mainActivity.runOnUiThread(new Runnable() 
		{
			public void run()
			{
				Intent intent = new Intent (telrerioCocos2dxActivity.m_mainActivity, BillingActivity.class);
				intent.putExtra("restore_purchase", true);
				intent.addFlags (Intent.FLAG_ACTIVITY_NO_ANIMATION);
				telrerioCocos2dxActivity.m_mainActivity.startActivity(intent);
			}
		});
	}

	/**
	 * onCreate() checks the sku_name extra before restore_purchase, so buy mode wins.
	 */
	public static void buyPurchaseIAP (final String copySkuIAP)
	{
		telrerioCocos2dxActivity.m_mainActivity.runOnUiThread(new Runnable() 
		{
			public void run()
			{
				Intent intent = new Intent (telrerioCocos2dxActivity.m_mainActivity, BillingActivity.class );
				intent.putExtra("sku_name", copySkuIAP);
				telrerioCocos2dxActivity.m_mainActivity.startActivity(intent);
			} 
		});
	}
	
	/**
	 * The intent sets the mode for the step after the inventory query: sku_name buys,
	 * restore_purchase restores, and with neither the query only consumes owned consumables.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature (Window.FEATURE_NO_TITLE);
		getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView (R.layout.activity_billing);
		findViewById (R.id.progressBar1).setVisibility(View.VISIBLE);
	    mPM = (PowerManager) getSystemService (Context.POWER_SERVICE);
	    mWakeLock = mPM.newWakeLock (PowerManager.SCREEN_DIM_WAKE_LOCK, "Billing");
	    mWakeLock.acquire ();

		mBillingActivity = BillingActivity.this;
		
		if (true == getIntent().hasExtra("sku_name"))
		{
			m_sSkuIAP = getIntent().getStringExtra("sku_name");
			LOG.d(TAG, "start iap : " + m_sSkuIAP);
		}
		else if (true == getIntent().hasExtra("restore_purchase"))
		{
			m_bRestorePurchase = getIntent().getBooleanExtra("restore_purchase", false);
		}

		initInAppBilling ();
	}

	/**
	 * Disposes the billing helper and sets it to null, so a later realBuyPurchaseIAP() returns
	 * without launching.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (final IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
			mHelper = null;
		}
		mWakeLock.release ();
		mBillingActivity = null;
	}

	protected void onPause()
	{
		super.onPause();
	    mWakeLock.release ();
	}

	protected void onRestart()
	{
		super.onRestart();
	}

	protected void onResume()
	{
		super.onResume();
	    mWakeLock.acquire ();
	}

	protected void onStart()
	{
		super.onStart();
	}

	protected void onStop()
	{
		super.onStop ();
	}

	/**
	 * Hides the spinner first, then lets the helper claim the purchase flow's result; only results
	 * it does not claim reach the default handling.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		if (mHelper.handleActivityResult(requestCode, resultCode, data))
		{
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * If setup fails, native code gets a failed completion with an empty SKU and token, and the
	 * activity finishes. If it succeeds, mGotInventoryListener carries the flow on.
	 */
	protected void initInAppBilling ()
	{
		mHelper = new IabHelper (this, mBase64EncodedPublicKey);
		mHelper.enableDebugLogging (false);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			public void onIabSetupFinished (IabResult result) {
				LOG.d (TAG, "Setup finished.");
				if (false == result.isSuccess()) {
					LOG.d (TAG, "Problem setting up in-app billing: " + result);
					findViewById (R.id.progressBar1).setVisibility(View.GONE);
					nativeIAPComplete("", "", false);
					billingfinish ();
					return;
				}
				try {
					mHelper.queryInventoryAsync (mGotInventoryListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
				LOG.d (TAG, "Setup successful. Querying inventory.");
			}
		});
	}

	/**
	 * A failed query reports a cancel to native code.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener ()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			LOG.d (TAG, "Query inventory finished.");
			if (result.isFailure())
			{
				LOG.d (TAG, "Failed to query inventory: " + result);		
				nativeIAPCancel ();
				return;
			}
			
			int nSkuSize = mArrayListIAP.size();
			for (int i = 0 ; i < nSkuSize ; i++) {
				String sSkuIAP = mArrayListIAP.get(i).iapID;
				Boolean bConsume = mArrayListIAP.get(i).bConsume;
				final SkuDetails skuDetails = inventory.getSkuDetails (sSkuIAP);

				if (skuDetails != null)
					LOG.d (TAG, "IAP item : " + skuDetails.getTitle() + " = price" + skuDetails.getPrice());
				// Each registered consumable that is already owned is consumed. The consume
				// listener reports it to native code as a completed purchase and then finishes the
				// activity.
				if (bConsume && inventory.hasPurchase (sSkuIAP)) {
					try {
						mHelper.consumeAsync (inventory.getPurchase (sSkuIAP), mConsumeFinishedListener);
					} catch (IllegalStateException e) {		
						e.printStackTrace();
					} catch (IabHelper.IabAsyncInProgressException e) {
						e.printStackTrace();
					}
				}
			}

			// The test SKU is consumed whenever it is owned, whether or not it was registered.
			if(inventory.hasPurchase ("android.test.purchased"))
			{
				try {
					mHelper.consumeAsync (inventory.getPurchase ("android.test.purchased"), mConsumeFinishedListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}				

			// Buy mode takes priority over restore mode; with neither set, nothing more happens
			// here.
			if (null != m_sSkuIAP)
			{
				realBuyPurchaseIAP (m_sSkuIAP);
			}
			else if(true == m_bRestorePurchase)
			{
				boolean bRestoreIAP = false;
				// Only non-consumable items are restored. Each owned one is reported on its own
				// before the overall true or false result.
				for (IAPINFO iapInfo : mArrayListIAP) {
					String sIapId = iapInfo.iapID;
					Boolean bConsume = iapInfo.bConsume;

					if (true == bConsume) 
						continue;

					if (null != inventory.getPurchase(sIapId))
					{
						bRestoreIAP = true;
						nativeIAPRestoreItem (sIapId);
					}
				}

				if(true == bRestoreIAP)
				{
					nativeIAPRestored(true);
				}
				else
				{
					nativeIAPRestored(false);
				}

				billingfinish ();
			}
		}
	};

	public void realBuyPurchaseIAP (String sSkuIAP)
	{
		m_sRequestSkuIAP = sSkuIAP;
		LOG.d (TAG, "realBuyPurchaseIAP(" +sSkuIAP + ")");
		if (mHelper == null) return;

		try {
			mHelper.launchPurchaseFlow(this, sSkuIAP, RC_REQUEST, mPurchaseFinishedListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {		
		}
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			LOG.d (TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				LOG.d (TAG, "Error purchasing: " + result);

				// The error code picks the callback: user cancel, already owned, or a generic
				// failure. Every failure path then finishes the activity.
				int nErrorCode = result.getResponse();
				if (IabHelper.IABHELPER_USER_CANCELLED == nErrorCode)
				{
					nativeIAPCancel ();
				}
				else if (7 == nErrorCode) // item already owned
				{
					nativeIAPAlready (m_sRequestSkuIAP, "");
				}
				else
				{
					nativeIAPComplete ("", "", false);
				}

				billingfinish ();
				return;
			}
			// 正常
			LOG.d (TAG, "Purchase successful.");
			String sSkuPurchase = purchase.getSku();
			int bConsumeable = 0;
			// In a debuggable build a test-SKU purchase is reported as the requested SKU and is
			// always consumed.
			if (isMappedTestPurchase(purchase))
			{
				sSkuPurchase = m_sRequestSkuIAP;
				bConsumeable = 1;
			}			

			int nSkuSize = mArrayListIAP.size();			
			// Looks for the purchased SKU among the registered consumables. If id X is registered
			// with consume true and X is bought, bConsumeable becomes 1 and consumption runs
			// instead of immediate completion.
			for (int i = 0 ; i < nSkuSize ; i++) {
				String sIap = mArrayListIAP.get(i).iapID;
				if (bConsumeable == 1) {
					break;
				}
				if (mArrayListIAP.get(i).bConsume.booleanValue() && true == sSkuPurchase.equals(sIap)) {
					bConsumeable = 1;
					break;
				}
			}

			if (1 == bConsumeable) {
				try {
					mHelper.consumeAsync (purchase, mConsumeFinishedListener);
				} catch (IllegalStateException e) {
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}
			else {
				// The order id goes to native code as the token.
				String sPurchaseToken = purchase.getOrderId();
				nativeIAPComplete (sSkuPurchase, sPurchaseToken, true);
				billingfinish ();
			}

			// Refreshes the cached prices and purchases after every successful purchase, whether
			// or not it is consumed.
			updatePriceInfoIAP ();
		}
	};

	// Called when consumption of a purchase has finished.
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			LOG.d (TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess())
			{
				// A successful consume counts as a completed purchase, reported with the order id
				// as the token; a failed one reports an empty, failed completion.
				String sSkuPurchase = purchase.getSku();
				if (isMappedTestPurchase(purchase))
				{
					sSkuPurchase = m_sRequestSkuIAP;
				}

				String sPurchaseToken = purchase.getOrderId();
				nativeIAPComplete (sSkuPurchase, sPurchaseToken, true);
			}
			else
				// handle error
			{
				LOG.d (TAG, "Error while consuming: " + result);
				nativeIAPComplete ("", "", false);
			}
			LOG.d (TAG, "End consumption flow.");

			billingfinish ();
			updatePriceInfoIAP ();
		}
	};

	public void billingfinish ()
	{
		finish ();
		LOG.d (TAG, "billingfinish.");
	}

	/**
	 * True only for the test SKU in an app whose application flags include FLAG_DEBUGGABLE.
	 */
	private boolean isMappedTestPurchase (Purchase purchase)
	{
		return purchase.getSku().contains("android.test.purchased")
				&& 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
	}

	// Java call C++
	private native void nativeIAPCancel ();
	/**
	 * nativeIAPComplete receives the SKU, the order id as token, and the outcome; failures pass
	 * empty strings.
	 */
	private native void nativeIAPComplete (String sSku, String sToken, boolean bResult);
	private native void nativeIAPAlready ( String sSku, String sToken);
	private native void nativeIAPRestored (boolean bRestored);
	private native void nativeIAPRestoreItem (String sSku);
}
