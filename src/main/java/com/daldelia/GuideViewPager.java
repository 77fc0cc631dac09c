/*
 * A pager adapter over a fixed list of GuideView pages that ties each page's bitmap to its time in
 * the pager. instantiateItem decodes the page's image and adds the page; destroyItem removes the
 * page and frees its bitmap. Each page object is its own key, so isViewFromObject compares by
 * identity.
 */
package com.daldelia;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

class GuideViewPager extends PagerAdapter {
    private List<GuideView> views;

    GuideViewPager(List<GuideView> list) {
        views = list;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
        views.get(position).recycleBGResource();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        try {
            GuideView view = views.get(position);
            view.refreshBgView();
            // Index 0 places the page beneath any existing children. If this step throws, the page
            // is still returned even though it may not be in the container.
            container.addView(view, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return (view == obj);
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    public void recycleAll() {
        for (int i = 0; i < views.size(); i++) {
            views.get(i).recycleBGResource();
        }
    }
}
