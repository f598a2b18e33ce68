package com.evsaro.twinsnake;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: plays Android's part for one run of the app. It launches AppActivity with the
 * launcher intent, then pauses, stops and destroys it; the native calls the game receives are
 * logged under the tag GameNative (run with -Drobolectric.logging=stdout to see them).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(
				org.robolectric.RuntimeEnvironment.getApplication(), AppActivity.class);
		ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class, launcher);
		app.create().start().resume().visible();
		app.pause().stop().destroy();
	}
}
