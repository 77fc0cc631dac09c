package com.daldelia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GuideViewActivity extends AppCompatActivity implements OnGuideClickListener,ViewPager.OnPageChangeListener {
    private List<GuideView> mViewList = new ArrayList<GuideView>();
    private int currentIndex = 0;
    private ViewPager mViewPager;
    private int[] guide;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences mSharedPreferences = getSharedPreferences("first_login", Activity.MODE_PRIVATE);
        String is_first = mSharedPreferences.getString("is_first","0");
        if (is_first.equals("1")){
            goToMain();
        }else {
            setContentView(R.layout.activity_guide);

            if(isZh()){
                guide = new int[]{R.drawable.guide_zh_01,R.drawable.guide_zh_02,R.drawable.guide_zh_03};
            }else {
                guide = new int[]{R.drawable.guide_en_01,R.drawable.guide_en_02,R.drawable.guide_en_03};
            }

            while (currentIndex < guide.length) {
                GuideView guideView = new GuideView(this, null);
                guideView.setmOnGuideClickListener(this);

                try {
                    guideView.setBgImageView(guide[currentIndex]);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (currentIndex == guide.length - 1) {
                    guideView.setButtonVisible();
                }
                mViewList.add(guideView);
                currentIndex++;
            }

            mViewPager = findViewById(R.id.viewpager);
            GuideViewPager mGuideViewPager = new GuideViewPager(mViewList);
            mViewPager.setAdapter(mGuideViewPager);

            mViewPager.addOnPageChangeListener(this);
        }


    }

    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    private void setCurrentIndex(int index) {
        if (index < 0 || index > guide.length - 1 || currentIndex == index) {
            return;
        }
        currentIndex = index;
    }



    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void goToMain() {
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }

    @Override
    public void next() {
        int position = mViewPager.getCurrentItem() + 1;
        mViewPager.setCurrentItem(position);
    }

    /**
     * This method will be invoked when the current page is scrolled, either as part
     * of a programmatically initiated smooth scroll or a user initiated touch scroll.
     *
     * @param position             Position index of the first page currently being displayed.
     *                             Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * This method will be invoked when a new page becomes selected. Animation is not
     * necessarily complete.
     *
     * @param position Position index of the new selected page.
     */
    @Override
    public void onPageSelected(int position) {
        setCurrentIndex(position);
    }

    /**
     * Called when the scroll state changes. Useful for discovering when the user
     * begins dragging, when the pager is automatically settling to the current page,
     * or when it is fully stopped/idle.
     *
     * @param state The new scroll state.
     * @see ViewPager#SCROLL_STATE_IDLE
     * @see ViewPager#SCROLL_STATE_DRAGGING
     * @see ViewPager#SCROLL_STATE_SETTLING
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
