package com.telrerio.telrerioSDK;

import android.os.Looper;

import com.evsaro.twinsnake.AppActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launches AppActivity as Android would, then lets a test call the statics as the C++ side does. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected ActivityController<AppActivity> controller;
	protected AppActivity app;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		app = controller.get();
		ShadowLog.clear();
	}

	/** The native calls the game received, in order, such as "nativeIAPCancel()". */
	protected static List<String> nativeCalls() {
		return logged(ShadowCocos2dxHelperEx.TAG);
	}

	protected static List<String> logged(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
		return messages;
	}

	/** Runs the main looper until the condition holds, for work done on other threads. */
	protected static void idleUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}
}
