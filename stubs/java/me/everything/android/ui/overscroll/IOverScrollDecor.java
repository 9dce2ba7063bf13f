/*
 * Stand-in for the overscroll-decor library (me.everything), which no registry serves. Written
 * from this app's callers, with only the members they use.
 */
package me.everything.android.ui.overscroll;

public interface IOverScrollDecor {
    void setOverScrollUpdateListener(IOverScrollUpdateListener listener);
}
