/*
 * Stand-in for the game's native library (the C++ game is not here), as a Robolectric shadow of
 * Cocos2dxHelperEx: each native call is written with its arguments to android.util.Log under the
 * tag "GameNative".
 */
package com.telrerio.telrerioSDK;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each native method of Cocos2dxHelperEx is replaced by an info-level log line of its name and
 * comma-joined arguments, in place of the native call; the Gpgs methods log no Activity, Bundle or
 * Intent, though the native methods receive them.
 */
@Implements(Cocos2dxHelperEx.class)
public class ShadowCocos2dxHelperEx {
	public static final String TAG = "GameNative";

	static void call(String name, Object... args) {
		Log.i(TAG, name + "(" + TextUtils.join(", ", args) + ")");
	}

	@Implementation protected static void nativeSetExternalPath(String strPath) { call("nativeSetExternalPath", strPath); }
	@Implementation protected static void nativeSetInternalPath(String strPath) { call("nativeSetInternalPath", strPath); }
	@Implementation protected static void nativePerformDeviceOrientation(boolean bPortraitOnDevice) { call("nativePerformDeviceOrientation", bPortraitOnDevice); }
	@Implementation protected static void nativeChangedNetworkState() { call("nativeChangedNetworkState"); }
	@Implementation protected static void nativeApkExpansionFilePath(String strPath) { call("nativeApkExpansionFilePath", strPath); }
	@Implementation protected static void nativeGpgsInit(Activity activity) { call("nativeGpgsInit"); }
	@Implementation protected static void nativeGpgsOnActivityCreated(Activity activity, Bundle savedInstanceState) { call("nativeGpgsOnActivityCreated"); }
	@Implementation protected static void nativeGpgsOnActivityStarted(Activity activity) { call("nativeGpgsOnActivityStarted"); }
	@Implementation protected static void nativeGpgsOnActivityStopped(Activity activity) { call("nativeGpgsOnActivityStopped"); }
	@Implementation protected static void nativeGpgsOnActivityResumed(Activity activity) { call("nativeGpgsOnActivityResumed"); }
	@Implementation protected static void nativeGpgsOnActivityPaused(Activity activity) { call("nativeGpgsOnActivityPaused"); }
	@Implementation protected static void nativeGpgsOnActivityDestroyed(Activity activity) { call("nativeGpgsOnActivityDestroyed"); }
	@Implementation protected static void nativeGpgsOnActivitySaveInstanceState(Activity activity, Bundle outState) { call("nativeGpgsOnActivitySaveInstanceState"); }
	@Implementation protected static void nativeGpgsOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { call("nativeGpgsOnActivityResult", requestCode, resultCode); }
}
