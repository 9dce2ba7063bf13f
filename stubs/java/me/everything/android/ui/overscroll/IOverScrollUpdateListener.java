/*
 * Stand-in for the overscroll-decor library (me.everything), which no registry serves. Written
 * from this app's callers, with only the members they use.
 */
package me.everything.android.ui.overscroll;

public interface IOverScrollUpdateListener {
    /**
     * state: an IOverScrollState; offset: how far the view is pulled, positive past the start and
     * negative past the end.
     */
    void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset);
}
