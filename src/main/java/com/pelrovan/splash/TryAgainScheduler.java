package com.pelrovan.splash;

import android.os.Handler;
import android.os.Looper;

/**
 * After period ms, on the main thread, asks the splash to show itself again with the counter.
 */
class TryAgainScheduler implements Runnable {
    final MainActivity activity;
    final int counter;
    final int period;

    TryAgainScheduler(MainActivity activity, int counter, int period) {
        this.activity = activity;
        this.counter = counter;
        this.period = period;
    }

    void schedule() {
        new Handler(Looper.getMainLooper()).postDelayed(this, period);
    }

    @Override
    public void run() {
        activity.tryAgain(counter);
    }
}
