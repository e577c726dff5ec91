/*
 * Builds the 500 ms AnimationSets used to switch banners: fades, zoom-with-fade, and slides left
 * or up. Each slide moves by whole parent sizes, so an in-animation and an out-animation pair up
 * into one move.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Banner切换的动画
 */
public class AnimationFactory {

	public static AnimationSet fadeIn(Context context) {
		// The Context argument is not used by any factory method; every one relies only on the
		// helpers below.
		return set(new AlphaAnimation(0f, 1f));
	}

	public static AnimationSet fadeOut(Context context) {
		return set(new AlphaAnimation(1f, 0f));
	}

	public static AnimationSet hyperspaceIn(Context context) {
		// Grows from 30% to full size around the view's centre while fading in.
		return set(new ScaleAnimation(0.3f, 1f, 0.3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f),
				new AlphaAnimation(0f, 1f));
	}

	public static AnimationSet hyperspaceOut(Context context) {
		// Grows on to 140% around the centre while fading out, so the old banner appears to rush
		// past the viewer.
		return set(new ScaleAnimation(1f, 1.4f, 1f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f),
				new AlphaAnimation(1f, 0f));
	}

	public static AnimationSet pushLeftIn(Context context) {
		// Starts one parent-width to the right and slides to its place; pushLeftOut moves one
		// width to the left, so the two meet edge to edge.
		return set(move(1f, 0f, 0f, 0f));
	}

	public static AnimationSet pushLeftOut(Context context) {
		return set(move(0f, -1f, 0f, 0f));
	}

	public static AnimationSet pushUpIn(Context context) {
		// Starts one parent-height below and slides up; pushUpOut leaves one height above.
		return set(move(0f, 0f, 1f, 0f));
	}

	public static AnimationSet pushUpOut(Context context) {
		return set(move(0f, 0f, 0f, -1f));
	}

	private static Animation move(float fromX, float toX, float fromY, float toY) {
		// All four values are fractions of the parent's size; for example, 1 means one full parent
		// width or height.
		return new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
	}

	private static AnimationSet set(Animation... animations) {
		// true makes every child animation share the set's interpolator.
		AnimationSet set = new AnimationSet(true);
		for (Animation animation : animations) {
			set.addAnimation(animation);
		}
		// The duration is set after the children are added so it applies to every one of them.
		set.setDuration(500);
		return set;
	}
}
