/*
 * Builds a combined move-and-fade animation, starts it on the given view, and returns the set so
 * callers can attach listeners or cancel it.
 */
package com.dalrirex.tools;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class MyAnim {
	
	public AnimationSet alphaMove(View v,float alphaFrom,float alphaTo,float xFrom,float xTo,float yFrom,float yTo,long time,int style){
		TranslateAnimation mMoveAnim = new TranslateAnimation(xFrom, xTo,
				yFrom, yTo);
		mMoveAnim.setInterpolator(v.getContext(), android.R.anim.accelerate_decelerate_interpolator);
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(alphaFrom, alphaTo);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(mMoveAnim);
		set.addAnimation(alphaAnimation);
		// style is treated as an interpolator resource id; 0 leaves the set's interpolator unset.
		if (style != 0) {
			set.setInterpolator(v.getContext(),style);
		}
		// The set's duration applies to both the move and the fade.
		set.setDuration(time);
		v.startAnimation(set);
		return set;
	}
	
}
