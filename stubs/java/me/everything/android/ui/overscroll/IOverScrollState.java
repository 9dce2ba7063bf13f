/*
 * Stand-in for the overscroll-decor library (me.everything), which no registry serves. Written
 * from this app's callers, with only the members they use.
 */
package me.everything.android.ui.overscroll;

/**
 * The states an over-scroll decor reports to its IOverScrollUpdateListener.
 */
public interface IOverScrollState {
    int STATE_IDLE = 0;
    /** Dragged past the start (top) of the list. */
    int STATE_DRAG_START_SIDE = 1;
    /** Dragged past the end (bottom) of the list. */
    int STATE_DRAG_END_SIDE = 2;
    int STATE_BOUNCE_BACK = 3;
}
