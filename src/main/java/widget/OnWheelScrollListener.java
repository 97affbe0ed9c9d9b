/*
 * Callbacks a WheelView fires when scrolling starts and when it settles.
 */
package widget;

/**
 * 滚轮滚动的监听：开始拖动时和停稳在某一项上时各回调一次
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
