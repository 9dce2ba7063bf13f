/*
 * Stand-in for the overscroll-decor library (me.everything), which no registry serves. Written
 * from this app's callers, with only the members they use.
 */
package me.everything.android.ui.overscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter;

/**
 * Lets a list be pulled past its top or bottom, at half the finger's distance, and bounces it back
 * on release. Each step is reported with its IOverScrollState and the pull offset.
 */
public class VerticalOverScrollBounceEffectDecorator implements IOverScrollDecor, View.OnTouchListener {

    /**
     * The pull here is fixed at half the finger's travel, both outward and back. The library's
     * decorator takes its ratios as constructor arguments, and by default moves the view one third
     * of the finger's travel outward and all of it inward. Its bounce-back time also varies with
     * the pull, instead of being a fixed 300 ms.
     */
    private static final float DRAG_RATIO = 0.5f;
    private static final int BOUNCE_BACK_MS = 300;

    private final RecyclerViewOverScrollDecorAdapter mAdapter;
    private IOverScrollUpdateListener mListener;
    private int mState = IOverScrollState.STATE_IDLE;
    private float mLastY;

    public VerticalOverScrollBounceEffectDecorator(RecyclerViewOverScrollDecorAdapter adapter) {
        mAdapter = adapter;
        adapter.getView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter.getView().setOnTouchListener(this);
    }

    @Override
    public void setOverScrollUpdateListener(IOverScrollUpdateListener listener) {
        mListener = listener;
    }

    private void report(int state, float offset) {
        mState = state;
        if (mListener != null)
            mListener.onOverScrollUpdate(this, state, offset);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getRawY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - mLastY;
                mLastY = event.getRawY();
                if (mState == IOverScrollState.STATE_BOUNCE_BACK)
                    return true;
                if (mState == IOverScrollState.STATE_IDLE) {
                    if (dy > 0 && mAdapter.isInAbsoluteStart())
                        mState = IOverScrollState.STATE_DRAG_START_SIDE;
                    else if (dy < 0 && mAdapter.isInAbsoluteEnd())
                        mState = IOverScrollState.STATE_DRAG_END_SIDE;
                    else
                        return false;
                }
                float offset = view.getTranslationY() + dy * DRAG_RATIO;
                // Pushed back past where it rests: the list scrolls normally again.
                if ((mState == IOverScrollState.STATE_DRAG_START_SIDE && offset <= 0)
                        || (mState == IOverScrollState.STATE_DRAG_END_SIDE && offset >= 0)) {
                    view.setTranslationY(0);
                    report(IOverScrollState.STATE_IDLE, 0);
                    return false;
                }
                view.setTranslationY(offset);
                report(mState, offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState != IOverScrollState.STATE_DRAG_START_SIDE && mState != IOverScrollState.STATE_DRAG_END_SIDE)
                    return false;
                bounceBack(view);
                return true;
        }
        return false;
    }

    private void bounceBack(View view) {
        report(IOverScrollState.STATE_BOUNCE_BACK, view.getTranslationY());
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f);
        animator.setDuration(BOUNCE_BACK_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                report(IOverScrollState.STATE_BOUNCE_BACK, (Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                report(IOverScrollState.STATE_IDLE, 0);
            }
        });
        animator.start();
    }
}
