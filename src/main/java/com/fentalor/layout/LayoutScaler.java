/*
 * Converts design sizes to the current screen from the dimensions in AppGlobals, and maps a step
 * from 0 to 4 to a size factor.
 */
package com.fentalor.layout;

import android.widget.LinearLayout;

import com.fentalor.lib.AppGlobals;

public class LayoutScaler {

	public static float scale(float fraction) {
		// Example: a 1080x1920 portrait screen that is not wide gives base 1920, so scale(100) =
		// 100 * 1920 / 1280 = 150.
		return fraction * getBaseDimension() / (AppGlobals.isWideScreen() ? 720 : 1280);
	}

	/**
	 * 0 to 4 map to 0.7, 0.8, 0.9, 1 and 1.1; other values give 1.
	 */
	public static float getScaleFactor(int multiplier) {
		float factor = 1;
		switch (multiplier) {
		case 0:
			factor = 0.7f;
			break;
		case 1:
			factor = 0.8f;
			break;
		case 2:
			factor = 0.9f;
			break;
		case 3:
			factor = 1;
			break;
		case 4:
			factor = 1.1f;
			break;
		}
		return factor;
	}

	private static int getBaseDimension() {
		// Wide screens use the shorter side and others use the longer side. Equal sides take the
		// second branch, which gives the same result.
		return (AppGlobals.screenWidth > AppGlobals.screenHeight //
				? (AppGlobals.isWideScreen() ? AppGlobals.screenHeight : AppGlobals.screenWidth) //
				: (AppGlobals.isWideScreen() ? AppGlobals.screenWidth : AppGlobals.screenHeight));
	}

	public static LinearLayout.LayoutParams createLayoutParams(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}
}
