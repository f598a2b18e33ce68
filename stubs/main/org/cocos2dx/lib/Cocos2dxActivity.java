/*
 * Stand-in for the game engine's Java side (the engine is not here): an Activity whose content
 * view is an empty FrameLayout where the engine would put its renderer. No renderer is drawn.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	protected FrameLayout mFrameLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		mFrameLayout = new FrameLayout(this);
		setContentView(mFrameLayout);
	}

	public static Context getContext() {
		return sContext;
	}

	public void setKeepScreenOn(final boolean value) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mFrameLayout.setKeepScreenOn(value);
			}
		});
	}
}
