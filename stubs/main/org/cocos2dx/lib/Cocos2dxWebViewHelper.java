/*
 * Stand-in for the game engine's web view helper (the engine is not here): it keeps the layout
 * that web views would be added to and shows none.
 */
package org.cocos2dx.lib;

import android.widget.FrameLayout;

public class Cocos2dxWebViewHelper {
	private FrameLayout mLayout;

	public Cocos2dxWebViewHelper(FrameLayout layout) {
		mLayout = layout;
	}
}
