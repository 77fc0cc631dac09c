package com.daldelia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int x = size.x;
		int y = size.y;
		mProgressBar = new ProgressBar(getContext());
		mProgressBar.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.progressbar));
		RelativeLayout rl = new RelativeLayout(getContext());
		FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		FrameLayout.LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(160,160);
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(100,100);
		lp.gravity = Gravity.CENTER;
		lp2.gravity = Gravity.CENTER;
		lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp4.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.setLayoutParams(lp);
		rl.addView(mProgressBar,lp3);

		addView(rl);
	}

	@Override
	public void setVisibility(int visibility) {
		if (visibility == View.GONE) {
			mProgressBar.setVisibility(View.GONE);
		}

		if (visibility == View.VISIBLE) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		super.setVisibility(visibility);
	}
}
