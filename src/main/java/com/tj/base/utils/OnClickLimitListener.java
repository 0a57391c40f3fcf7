/*
 * Drops clicks that come too soon after the last accepted one; subclasses put their handling in
 * onClickLimit.
 */
package com.tj.base.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击：距上次有效点击不足LIMIT_INTERVAL毫秒的点击被丢弃
 */
public abstract class OnClickLimitListener implements View.OnClickListener {

    private static final long LIMIT_INTERVAL = 500;

    /**
     * Starting at -500 lets the first click pass. After that, with clicks at 1000, 1300 and 1500
     * ms, the one at 1300 is dropped, because only accepted clicks reset the time.
     */
    private long lastClickTime = -LIMIT_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= LIMIT_INTERVAL) {
            lastClickTime = now;
            onClickLimit(v);
        }
    }

    public abstract void onClickLimit(View v);
}
