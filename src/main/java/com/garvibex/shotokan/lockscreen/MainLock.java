package com.garvibex.shotokan.lockscreen;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.lang.reflect.Method;

/**
 * The lock screen's swipe pager. It describes itself to accessibility services as a ViewPager
 * (ViewPagerAccessibilityDelegate) and settles through MainLockRunnable once a scroll is over.
 */
public class MainLock extends ViewPager {
    /**
     * The page shown, kept equal to getCurrentItem().
     */
    int currentPage;

    public MainLock(Context context) {
        this(context, null);
    }

    public MainLock(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewCompat.setAccessibilityDelegate(this, new ViewPagerAccessibilityDelegate(this));
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE) {
                    post(new MainLockRunnable(MainLock.this));
                }
            }
        });
    }

    void setCurrentPage(int page) {
        setCurrentItem(page);
    }

    void refreshLayout() {
        requestLayout();
    }

    /**
     * Sets ViewPager's own scroll state, which only its package may call directly.
     */
    static void setScrollState(MainLock lock, int state) {
        try {
            Method setScrollState = ViewPager.class.getDeclaredMethod("setScrollState", int.class);
            setScrollState.setAccessible(true);
            setScrollState.invoke(lock, state);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}
