/*
 * Stand-in for the game's native library (the C++ game is not here), as a Robolectric shadow of
 * BillingActivity: each native purchase callback is written with its arguments to android.util.Log
 * under the tag "GameNative".
 */
package com.telrerio.telrerioSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import static com.telrerio.telrerioSDK.ShadowCocos2dxHelperEx.call;

@Implements(BillingActivity.class)
public class ShadowBillingActivity extends ShadowActivity {
	@Implementation protected void nativeIAPCancel() { call("nativeIAPCancel"); }
	@Implementation protected void nativeIAPComplete(String sSku, String sToken, boolean bResult) { call("nativeIAPComplete", sSku, sToken, bResult); }
	@Implementation protected void nativeIAPAlready(String sSku, String sToken) { call("nativeIAPAlready", sSku, sToken); }
	@Implementation protected void nativeIAPRestored(boolean bRestored) { call("nativeIAPRestored", bRestored); }
	@Implementation protected void nativeIAPRestoreItem(String sSku) { call("nativeIAPRestoreItem", sSku); }
}
