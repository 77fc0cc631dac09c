/*
 * Wraps a spinner in a full-size frame so it sits centred in whatever area this layout fills. init
 * builds a RelativeLayout that matches the parent and centres a 160x160 ProgressBar with a custom
 * indeterminate drawable inside it. setVisibility passes VISIBLE and GONE on to the inner spinner
 * as well as to the frame.
 */
package com.daldelia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

@SuppressLint("NewApi")
public class ABEProgressBar extends FrameLayout {

	private ProgressBar mProgressBar;
	private Animation alphaDismissAnimation;
	public ABEProgressBar(Context context) {
		super(context);
		init();
	}

	public ABEProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		alphaDismissAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_to_zero);
		alphaDismissAnimation.setDuration(400);
		mProgressBar = new ProgressBar(getContext());
		mProgressBar.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.progressbar));
		RelativeLayout rl = new RelativeLayout(getContext());
		FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 160 is in pixels, not dp, so the spinner's on-screen size changes with screen density.
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(160,160);
		lp.gravity = Gravity.CENTER;
		lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.setLayoutParams(lp);
		rl.addView(mProgressBar,lp3);

		addView(rl);
	}

	@Override
	public void setVisibility(int visibility) {
		// INVISIBLE is passed only to the frame; the spinner keeps its own state, which is hidden
		// anyway along with its parent.
		if (visibility == View.GONE) {
			mProgressBar.setVisibility(View.GONE);
		}

		if (visibility == View.VISIBLE) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		super.setVisibility(visibility);
	}
}
