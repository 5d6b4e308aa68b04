package com.camera.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {

	public static void translateLeftInAnim(final View view){
		// The view starts one own width to the left of its place and slides in to it.
		TranslateAnimation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		transAnim.setDuration(500);
		// The view keeps its end position, and the move starts 100 ms after the call, running for
		// 500 ms.
		transAnim.setFillAfter(true);
		transAnim.setStartOffset(100);
		view.startAnimation(transAnim);
	}
}
