/*
 * Drives a MainLock pager of three plain pages through accessibility scroll actions and checks
 * three things: it reports itself as a ViewPager, it offers only the directions it can move, and
 * it refuses to move past either end. The act helper sends one action, then advances the main
 * looper and the scroller so each page change finishes before the next assertion. scrollState then
 * checks that running a MainLockRunnable on a pager put into dragging brings the reported scroll
 * state back to idle.
 */
package com.garvibex.shotokan.lockscreen;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainLockTest {
    private static final int FORWARD = AccessibilityNodeInfo.ACTION_SCROLL_FORWARD;
    private static final int BACKWARD = AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD;

    /** Performs the action, then runs the frames that scroll the pager and settle it. */
    private static boolean act(MainLock lock, int action) {
        boolean handled = lock.performAccessibilityAction(action, null);
        // The two-second idle lets posted scroll work run. computeScroll is then called directly,
        // since nothing in the test draws the view, and a final idle runs anything those calls
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        lock.computeScroll();
        lock.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    @Test
    public void accessibilityActionsPageForwardAndBackAndStopAtTheEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainLock lock = new MainLock(activity);
        lock.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        activity.setContentView(lock);
        shadowOf(Looper.getMainLooper()).idle();

        AccessibilityNodeInfo info = lock.createAccessibilityNodeInfo();
        assertEquals(ViewPager.class.getName(), info.getClassName().toString());
        assertTrue(info.isScrollable());
        assertTrue(info.getActionList().contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD));
        // On page 0 the node offers forward only, which matches the false result from the backward
        // action just below.
        assertFalse(info.getActionList().contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD));

        assertFalse(act(lock, BACKWARD));
        assertTrue(act(lock, FORWARD));
        assertTrue(act(lock, FORWARD));
        // Two forward actions move from page 0 to page 2, and both getCurrentItem and the
        // currentPage field must agree on it.
        assertEquals(2, lock.getCurrentItem());
        assertEquals(2, lock.currentPage);
        assertFalse(act(lock, FORWARD));
        assertEquals(2, lock.getCurrentItem());
        assertTrue(act(lock, BACKWARD));
        assertEquals(1, lock.currentPage);
        assertEquals(ViewPager.SCROLL_STATE_IDLE, scrollState(lock));
    }

    private static int scrollState(MainLock lock) {
        // Stays -1 if the listener is never called, so the assertion also catches a runnable that
        // reports nothing; the last reported state wins.
        final int[] state = {-1};
        lock.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int newState) {
                state[0] = newState;
            }
        });
        MainLock.setScrollState(lock, ViewPager.SCROLL_STATE_DRAGGING);
        new MainLockRunnable(lock).run();
        return state[0];
    }
}
