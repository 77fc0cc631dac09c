/*
 * One guide page: a full-size background image plus end-of-guide buttons, with taps forwarded to
 * an OnGuideClickListener. The two-argument constructor inflates the layout and wires the taps;
 * the one-argument constructor does neither. setBgImageView only records a resource id,
 * refreshBgView decodes the image, and recycleBGResource releases it. hasFreshed keeps decode and
 * release paired, so a page never decodes again while it still holds a bitmap.
 */
package com.daldelia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

class GuideView extends FrameLayout {

    private OnGuideClickListener mOnGuideClickListener;
    private ImageView img_backgroundView;
    private View div_view_end;
    private TextView btnToMain;
    private TextView btnHand;

    private int bgResourceId;

    // 是否已经刷新过view
    private boolean hasFreshed = false;

    Animation mAnimation = null;

    public GuideView(Context context) {
        super(context);
    }

    public GuideView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.guide_child_view, this, true);
        img_backgroundView = findViewById(R.id.img_background);

        div_view_end = findViewById(R.id.div_view_end);
        Button btnCheck = findViewById(R.id.btn_check);
        btnCheck.setSelected(true);
        btnToMain = findViewById(R.id.start_pipcamera);
        btnHand = findViewById(R.id.start_hand);



        // Tapping the background asks the listener for the next page. setmOnGuideClickListener
        // must be called first, because the field is used without a null check.
        img_backgroundView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnGuideClickListener.next();
            }
        });

        // The enter animation is attached to the hand button and started at construction, not when
        // the page comes into view.
        mAnimation= AnimationUtils.loadAnimation(context,R.anim.enter_animation);
        btnHand.setAnimation(mAnimation);
        mAnimation.start();

        btnHand.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnGuideClickListener.goToMain();
            }
        });

        btnToMain.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnGuideClickListener.goToMain();
            }
        });
    }



    public void setmOnGuideClickListener(OnGuideClickListener mOnGuideClickListener) {
        this.mOnGuideClickListener = mOnGuideClickListener;
    }

    void setBgImageView(int resid) {
        bgResourceId = resid;
    }

    void refreshBgView() {
        if (!hasFreshed) {
            img_backgroundView.setBackgroundDrawable(new BitmapDrawable(
                    getBitmap(bgResourceId)));
            hasFreshed = true;
        }
    }

    private Bitmap getBitmap(int vResourceId)
    {
        Bitmap bitmap = null;
        // RGB_565 uses 2 bytes per pixel instead of 4, halving the memory for a full-screen image:
        // a 1080x1920 image takes about 4 MB instead of 8 MB.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        options.inPurgeable = true;
        options.inInputShareable = true;

        // openRawResource reads the file's bytes directly, so decodeStream applies no density
        // scaling to the result.
        InputStream stream = getResources().openRawResource(vResourceId);
        bitmap = BitmapFactory.decodeStream(stream, null, options);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 释放内存
     */
    void recycleBGResource() {
        hasFreshed = false;
        Bitmap bitmap;
        try {
            // The cast fails if the background is not a BitmapDrawable, and getBackground returns
            // null after an earlier recycle. Both cases land in the catch, so calling this twice
            // does no harm.
            bitmap = ((BitmapDrawable)img_backgroundView.getBackground()).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            img_backgroundView.setBackgroundDrawable(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    void setButtonVisible(){
        img_backgroundView.setVisibility(VISIBLE);
        div_view_end.setVisibility(VISIBLE);
        btnToMain.setVisibility(VISIBLE);
        btnHand.setVisibility(VISIBLE);
    }

}
