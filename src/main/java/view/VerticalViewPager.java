/*
 * Makes a ViewPager page vertically. Each page's horizontal paging offset is cancelled and
 * replaced by the same fraction of its height. Every touch event has its coordinates swapped, with
 * each one scaled by the ratio of width and height, before ViewPager sees it, so a vertical swipe
 * drives the horizontal paging logic.
 */
package view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 上下翻页的ViewPager：页面按纵向排列，触摸事件交换横纵坐标后交给ViewPager处理
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new VerticalTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private static class VerticalTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // 抵消横向位移，改为纵向位移
            page.setTranslationX(page.getWidth() * -position);
            // Example: the next page, at position 1, moves by -width in X, which undoes
            // ViewPager's shift, and by +height in Y, which places it below the current page.
            page.setTranslationY(position * page.getHeight());
        }
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // A touch at half the height maps to half the width, so the swapped point stays inside the
        // pager.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping a second time restores the original coordinates, so children that receive the
        // event see where it really happened.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
