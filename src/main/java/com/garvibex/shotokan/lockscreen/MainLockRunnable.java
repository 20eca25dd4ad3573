package com.garvibex.shotokan.lockscreen;

import android.support.v4.view.ViewPager;

/**
 * This sets the idle scroll state before refreshLayout, so the layout is refreshed
 * afterwards.
 */
final class MainLockRunnable implements Runnable {
    private MainLock lock;

    MainLockRunnable(MainLock lock) {
        this.lock = lock;
    }

    @Override
    public final void run() {
        MainLock.setScrollState(lock, ViewPager.SCROLL_STATE_IDLE);
        lock.refreshLayout();
    }
}
