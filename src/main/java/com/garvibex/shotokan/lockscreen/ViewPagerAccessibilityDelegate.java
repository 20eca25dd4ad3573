/*
 * Makes MainLock report itself to accessibility services as a ViewPager and lets them move through
 * it one page at a time. It is marked scrollable only when its adapter holds more than one page,
 * forward and backward actions are offered according to canScrollHorizontally, scroll events carry
 * the page count and current page, and those actions are carried out by calling setCurrentPage
 * with the neighbouring index.
 */
package com.garvibex.shotokan.lockscreen;

import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class ViewPagerAccessibilityDelegate extends AccessibilityDelegateCompat {
    private MainLock lockScreen;

    ViewPagerAccessibilityDelegate(MainLock lockScreen) {
        super();
        this.lockScreen = lockScreen;
    }

    /**
     * False for a null adapter and for a count of 0 or 1; a three-page adapter gives true.
     */
    private boolean hasMultiplePages() {
        return lockScreen.getAdapter() != null && lockScreen.getAdapter().getCount() > 1;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(view, event);
        event.setClassName(ViewPager.class.getName());
        AccessibilityRecordCompat compat = AccessibilityEventCompat.asRecord(event);
        compat.setScrollable(hasMultiplePages());
        // The current page is both the start and end index: on page 2 of 5 the event carries count
        // 5, from 2, to 2.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED && lockScreen.getAdapter() != null) {
            compat.setItemCount(lockScreen.getAdapter().getCount());
            compat.setFromIndex(lockScreen.currentPage);
            compat.setToIndex(lockScreen.currentPage);
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat compat) {
        super.onInitializeAccessibilityNodeInfo(view, compat);
        compat.setClassName(ViewPager.class.getName());
        compat.setScrollable(hasMultiplePages());
        // A positive direction asks whether the view can scroll right and a negative one left, so
        // each action is offered only when that move is possible.
        if (this.lockScreen.canScrollHorizontally(1)) {
            compat.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
        }
        if (this.lockScreen.canScrollHorizontally(-1)) {
            compat.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle bundle) {
        // The base delegate gets the action first; when it handles it, handled stays true and the
        // page is not changed.
        boolean handled = true;
        if (!super.performAccessibilityAction(view, action, bundle)) {
            switch (action) {
                // This moves one page forward. It reports unhandled when already on the
                // last page.
                case AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD:
                    if (lockScreen.canScrollHorizontally(1)) {
                        lockScreen.setCurrentPage(lockScreen.currentPage + 1);
                    } else {
                        handled = false;
                    }
                    break;
                // This moves one page back. It reports unhandled when already on the first
                // page.
                case AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD:
                    if (lockScreen.canScrollHorizontally(-1)) {
                        lockScreen.setCurrentPage(lockScreen.currentPage - 1);
                    } else {
                        handled = false;
                    }
                    break;
                default:
                    handled = false;
                    break;
            }
        }
        return handled;
    }
}
