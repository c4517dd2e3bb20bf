/*
 * Feeds a ViewPager from a list of prebuilt views, one per page. Each page is attached to the
 * pager when it is shown and detached when the pager drops it, so the same view objects are reused
 * across swipes.
 */
package com.example.leyugm.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 图片预览的ViewPager适配器：每页一个已建好的图片View（点击关闭由图片自己的触摸监听处理）
 */
public class BrowserImagesAdpter extends PagerAdapter {
    private List<View> viewList;

    //activity：所在的预览界面，图片的触摸监听已负责点击关闭它
    public BrowserImagesAdpter(List<View> viewList, Activity activity) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList == null ? 0 : viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        // A view can still belong to a parent here, for example when a new adapter is built over
        // the same list, and adding it again without detaching it would throw.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
