/*
 * Touch listener that gives press feedback: on down it scales the view to 96% over 200 ms, and on
 * up, cancel or outside it animates back to full size. Returning false lets the view's own click
 * handling still run.
 */
package com.veltanix.android.listener;

import android.view.MotionEvent;
import android.view.View;

import com.nineoldandroids.view.ViewPropertyAnimator;

public class MainItemClickListener implements View.OnTouchListener {

    /**
     * Ensures only one shrink runs per press and that a restore only follows a shrink.
     */
    private boolean isActionDown;// 是否按下

    /**
     * Pass false for normal use. Passing true ignores the first ACTION_DOWN until an up, cancel or
     * outside event resets the flag.
     */
    public MainItemClickListener(boolean _isActionDown) {
        super();
        isActionDown = _isActionDown;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (!isActionDown && action == MotionEvent.ACTION_DOWN) {
            isActionDown = true;
            ViewPropertyAnimator.animate(v).setDuration(200).scaleX(0.96f).scaleY(0.96f).start();
        } else if (isActionDown && (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE || action == MotionEvent.ACTION_UP)) {
            ViewPropertyAnimator.animate(v).setDuration(200).scaleX(1f).scaleY(1f).start();
            isActionDown = false;
        }

        // Not consuming the event keeps onClick and other view handling working alongside the
        // animation.
        return false;
    }

}
