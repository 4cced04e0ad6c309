/*
 * Image view that spins its image continuously around its own center, a full turn every 2000 ms at
 * constant speed, repeating forever. The animation is built and started in init, which every
 * constructor calls. It is restarted when the window becomes visible again, and after a
 * configuration change if it had already started.
 */
package com.dorlevia.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class RotateImageView extends ImageView {
	public RotateImageView(Context context) {
	   super(context);
	   init();
	}
	
	public RotateImageView(Context context, AttributeSet attrs) {
	   super(context, attrs);
	   init();
	}
	
	public RotateImageView(Context context, AttributeSet attrs, int defaultStyle) {
	   super(context, attrs, defaultStyle);
	   init();
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
	    super.onWindowVisibilityChanged(visibility);
	    // Clearing first makes the rotation restart from 0 degrees instead of carrying on from the
	    // old run.
	    if (visibility == VISIBLE) {
	    	this.clearAnimation();
	    	this.startAnimation(ani_);
	    }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    if (ani_.hasStarted()) {
	       this.clearAnimation();
	       this.startAnimation(ani_);	 	
	    }
	}
	
	protected void init() {
		// The pivot is at half the view's width and half its height. With the linear interpolator
		// the angle grows evenly, for example 90 degrees after 500 ms.
		ani_ = new RotateAnimation(0, 360, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ani_.setInterpolator(new LinearInterpolator());
		ani_.setRepeatCount(Animation.INFINITE);
		ani_.setDuration(2000);
		
		this.startAnimation(ani_);
	}
	
	private Animation ani_;
}
