package com.camera.utils;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {

	public static void translateLeftInAnim(final View view){
		// These values are absolute pixel deltas, so the view moves only 1 pixel right and 1 pixel
		// down.
		TranslateAnimation transAnim = new TranslateAnimation(0.0f, 1f, 0.0f, 1f);
		transAnim.setDuration(500);
		// The view keeps its end position, and the move starts 100 ms after the call, running for
		// 500 ms.
		transAnim.setFillAfter(true);
		transAnim.setStartOffset(100);
		view.startAnimation(transAnim);
	}
}
