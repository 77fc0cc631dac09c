/*
 * A tappable bubble that drifts down across a given height and bursts when touched.
 * startTranslateAnim must run before any click, because onClick cancels the animator it creates;
 * init supplies the bean and decides whether taps count. A tap hides the reward text, tells the
 * listener, plays the bubble's frame animation and removes the view once all frames have had their
 * time. An untouched bubble removes itself when the drift ends, and isHit keeps a second tap or
 * the end of the drift from acting again.
 */
package com.daldelia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BubllePacketView extends LinearLayout implements View.OnClickListener {
    private TextView tvReward;
    private ImageView imgBroken;
    private BubbleBean dataBean;
    private BubbleClickListener bubbleClickListener;
    private ObjectAnimator translationY;
    public static final long durantion = 3000;
    private boolean isHit;
    private boolean isClickEnable;


    public BubllePacketView(Context context) {
        this(context, null);
    }

    public BubllePacketView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubllePacketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_bublle_item, this, true);
        setOnClickListener(this);
        imgBroken = findViewById(R.id.imgBroken);
        tvReward = findViewById(R.id.tvReward);
        // A default bean means a click before init still has data, but isClickEnable stays false
        // until init, so taps are ignored until then.
        dataBean = BubbleBean.newBuilder().setBgRes(R.drawable.bublle_anim_1).setReward(100).build();

    }

    public void init(BubbleBean build) {
        init(build, true);
    }

    public void init(BubbleBean bubbleBean, boolean isClickEnable) {
        this.dataBean = bubbleBean;
        this.isClickEnable = isClickEnable;
        // The reward is shown after a literal "0.", so a reward of 100 reads as 0.100 and a reward
        // of 5 as 0.5.
        tvReward.setText("0." + bubbleBean.getReward());
        imgBroken.setImageResource(bubbleBean.getBgRes());
    }

    public BubbleClickListener getBubbleClickListener() {
        return bubbleClickListener;
    }

    public void setBubbleClickListener(BubbleClickListener bubbleClickListener) {
        this.bubbleClickListener = bubbleClickListener;
    }

    @Override
    public void onClick(View v) {
        if (isClickEnable && !isHit) {
            // isHit is set before cancel() because cancelling fires onAnimationEnd, whose listener
            // would otherwise dismiss the bubble before it bursts.
            isHit = true;
            translationY.cancel();
            tvReward.setVisibility(View.INVISIBLE);
            if (bubbleClickListener != null) {
                bubbleClickListener.onBubbleClicked(dataBean);
            }
            // The cast needs the bean's image to be an animation-list. The burst delay is the sum
            // of every frame's duration, so 4 frames of 100 ms give 400 ms.
            AnimationDrawable animationDrawable = (AnimationDrawable) imgBroken.getDrawable();
            int duration = 0;
            for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                duration += animationDrawable.getDuration(i);
            }
            animationDrawable.start();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, duration);
        }
    }

    private void dismiss() {
        setVisibility(View.GONE);
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup != null) {
            viewGroup.removeView(BubllePacketView.this);
        }
    }

    public void startTranslateAnim(int height) {
        // The bubble moves from 200 px above the top to 200 px past the given height, so with
        // height 1000 it travels 1400 px in 3000 ms.
        translationY = ObjectAnimator.ofFloat(this, "translationY", -200, height + 200);
        translationY.setDuration(durantion);
        translationY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!isHit) {
                    dismiss();
                }
            }
        });
        translationY.start();
    }

    public interface BubbleClickListener {
        void onBubbleClicked(BubbleBean bean);
    }
}
