package com.garvibex.shotokan.lockscreen;

/**
 * This runs the MainLock accessor with 0 before refreshLayout, so the layout is refreshed
 * afterwards.
 */
final class MainLockRunnable implements Runnable {
    private MainLock lock;

    MainLockRunnable(MainLock lock) {
        this.lock = lock;
    }

    @Override
    public final void run() {
        MainLock.access$1800(lock, 0);
        lock.refreshLayout();
    }
}
