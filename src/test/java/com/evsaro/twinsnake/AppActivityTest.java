/*
 * Checks through Robolectric what AppActivity and its base activity pass to the game and to the
 * platform. The tests use GameTestBase's activity, its controller and its records of native calls
 * and tagged log lines. Launch order of native calls, lifecycle forwarding, debug logging gated by
 * the debuggable flag, orientation requests and changes, keep-screen-on, the volume and back keys,
 * and forwarding of new intents to the messaging service are each covered.
 */
package com.evsaro.twinsnake;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.google.firebase.messaging.MessageForwardingService;
import com.telrerio.telrerioSDK.Cocos2dxHelperEx;
import com.telrerio.telrerioSDK.GameTestBase;
import com.telrerio.telrerioSDK.LOG;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppActivityTest extends GameTestBase {

	@Test
	public void launchHandsTheGameItsPathsAndLifecycle() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Runs the full lifecycle from launch to destroy, so every expected native call is
		// recorded in order.
		Robolectric.buildActivity(AppActivity.class, launcher).setup().pause().stop().destroy();
		// The expected expansion file follows the main.<version>.<package>.obb pattern under
		// external storage, with version 1.
		String obb = Environment.getExternalStorageDirectory().getPath()
				+ "/Android/obb/com.evsaro.twinsnake/main.1.com.evsaro.twinsnake.obb";
		assertEquals(List.of("nativeSetInternalPath(/data/data/com.evsaro.twinsnake)", "nativeApkExpansionFilePath(" + obb + ")",
				"nativeGpgsOnActivityCreated()", "nativeGpgsOnActivityStarted()", "nativeGpgsOnActivityResumed()",
				"nativeGpgsOnActivityPaused()", "nativeGpgsOnActivityStopped()", "nativeGpgsOnActivityDestroyed()"), nativeCalls());
		assertEquals(List.of("onStart", "onResume", "onPause", "onStop", "onDestroy"), logged("Chartboost"));
	}

	@Test
	public void debugLogIsOnlyWrittenInDebuggableBuilds() {
		// With the debuggable flag unset, LOG.d writes nothing; setting the flag and creating an
		// AppActivity makes its onCreate switch debug logging on.
		LOG.d("Test", "hidden");
		assertTrue(logged("Test").isEmpty());
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		Robolectric.buildActivity(AppActivity.class).create();
		LOG.d("Test", "shown");
		assertEquals(List.of("shown"), logged("Test"));
	}

	@Test
	public void orientationIsRequestedAndChangesReachTheGame() {
		app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// Asking for portrait leaves the requested orientation unspecified, while asking for
		// landscape requests sensor landscape.
		Cocos2dxHelperEx.setPortraitOnDevice(true);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, app.getRequestedOrientation());
		Cocos2dxHelperEx.setPortraitOnDevice(false);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.getRequestedOrientation());

		Configuration config = new Configuration(app.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Each configuration change updates getPortraitOnDevice and reaches the game as one
		// nativePerformDeviceOrientation call, in the order the changes were made.
		controller.configurationChange(config);
		assertFalse(Cocos2dxHelperEx.getPortraitOnDevice());
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(config);
		assertTrue(Cocos2dxHelperEx.getPortraitOnDevice());
		assertEquals(List.of("nativePerformDeviceOrientation(false)", "nativePerformDeviceOrientation(true)"), nativeCalls());
	}

	@Test
	public void keepScreenOnSetsTheGameView() {
		ViewGroup content = app.findViewById(android.R.id.content);
		Cocos2dxHelperEx.setKeepScreenOn(true);
		assertTrue(content.getChildAt(0).getKeepScreenOn());
		Cocos2dxHelperEx.setKeepScreenOn(false);
		assertFalse(content.getChildAt(0).getKeepScreenOn());
	}

	@Test
	public void volumeKeysMoveMusicAndBackCloses() {
		AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
		// Starting from 5 lets one step up and one step down both stay inside the music stream's
		// range.
		int volume = 5;
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		assertTrue(app.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(app.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		app.onBackPressed();
		assertTrue(app.isFinishing());
	}

	@Test
	public void newIntentIsForwardedToMessaging() {
		// The forwarded intent keeps the original data and extras but gets the messaging RECEIVE
		// action.
		controller.newIntent(new Intent().setData(Uri.parse("push://open")).putExtra("from", "server"));
		Intent forwarded = shadowOf(app).getNextStartedService();
		assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
		assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
		assertEquals("server", forwarded.getStringExtra("from"));
		assertEquals(Uri.parse("push://open"), forwarded.getData());
	}

	@Test
	public void systemGcLeavesStateAlone() {
		// Expects portrait as the starting state, and the activity still running afterwards.
		Cocos2dxHelperEx.runSystemGC();
		assertTrue(Cocos2dxHelperEx.getPortraitOnDevice());
		assertFalse(app.isFinishing());
	}
}
