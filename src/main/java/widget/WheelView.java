/*
 * Draws adapter labels as a vertical wheel of five rows, with the current item centred between two
 * lines, and scrolls it by touch. position, in pixels, is the only scroll state. Dragging moves it
 * directly, while a release or an animated setCurrentItem runs settleAnimator to a whole item.
 * Each change recomputes currentItem by rounding position / itemHeight. The scrolling flag
 * brackets each gesture or animation, so onScrollingStarted and onScrollingFinished fire once
 * each. A settle interrupted by a new touch finishes only when that touch settles, and a direct
 * jump ends scrolling without a callback.
 */
package widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import widget.adapters.WheelViewAdapter;

/**
 * 竖直滚轮：显示适配器的文字，中间一行是当前项；拖动滚动，松手后停在最近的一项上。
 * 拖动开始时回调onScrollingStarted，停稳后回调onScrollingFinished。
 */
public class WheelView extends View {
    /** 同时可见的行数 */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter adapter;
    private int currentItem = 0;
    /** 滚动位置，像素：第i项居中时为 i × itemHeight */
    private float position = 0;
    /**
     * Copied before each notification, so a listener can add listeners without disturbing the
     * loop.
     */
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private TextPaint textPaint;
    private Paint linePaint;
    /**
     * 40dp per row, which is also the distance in position between neighbouring items.
     */
    private int itemHeight;
    private int touchSlop;

    private VelocityTracker velocityTracker;
    private float downY, lastY;
    /**
     * Set only once a move passes touch slop, so a tap never scrolls.
     */
    private boolean dragging;
    /** 在onScrollingStarted与onScrollingFinished之间 */
    private boolean scrolling;
    private ValueAnimator settleAnimator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 设置适配器并重绘。当前项保持不变，超出新的项数时落到最后一项。
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        int count = getCount();
        // Example: currentItem 7 with a new adapter of 5 items becomes 4, and an empty adapter
        // gives 0.
        if (currentItem >= count) {
            currentItem = Math.max(count - 1, 0);
        }
        // A drag or a settle in progress keeps its own position; otherwise position snaps to the
        // kept item.
        if (!dragging && !isSettling()) {
            position = currentItem * itemHeight;
        }
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * 定位到第index项（越界时取最近的一项）。animated为true时滚过去，并像拖动一样回调开始和结束；
     * 否则直接跳过去，不回调。
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getCount();
        // An empty wheel ignores the call and keeps currentItem.
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, count - 1));
        if (animated) {
            // Because scrolling is started first, settleTo's finishScrolling fires
            // onScrollingFinished even when the wheel is already on the item.
            startScrolling();
            settleTo(index);
        } else {
            // Cancelling first means the old animation's end listener finds settleAnimator changed
            // and does not finish it; clearing scrolling then skips the finished callback.
            cancelSettle();
            dragging = false;
            scrolling = false;
            currentItem = index;
            position = index * itemHeight;
            invalidate();
        }
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private boolean isSettling() {
        return settleAnimator != null && settleAnimator.isRunning();
    }

    private void cancelSettle() {
        if (settleAnimator != null) {
            // cancel() reports onAnimationEnd, so settleAnimator is cleared before calling it and
            // the identity check in that listener fails.
            ValueAnimator a = settleAnimator;
            settleAnimator = null;
            a.cancel();
        }
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                l.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling(int index) {
        // Snaps position exactly onto the item, which removes any float error left by the
        // animation.
        settleAnimator = null;
        currentItem = index;
        position = index * itemHeight;
        invalidate();
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                l.onScrollingFinished(this);
            }
        }
    }

    /** 拖动：dy>0 向后面的项滚动 */
    private void scrollByPixels(float dy) {
        int count = getCount();
        // Clamped to the range from 0 to (count - 1) × itemHeight. Example: with 10 items of 40
        // px, position 350 plus a dy of 30 stops at 360, and currentItem rounds to 9.
        position = Math.max(0, Math.min(position + dy, (count - 1) * itemHeight));
        currentItem = Math.round(position / itemHeight);
        invalidate();
    }

    /** 从当前位置滚到第index项，到达后回调结束 */
    private void settleTo(int index) {
        cancelSettle();
        int count = getCount();
        index = Math.max(0, Math.min(index, count - 1));
        final int target = index;
        // Example: moving from position 100 to item 5 with 40 px rows covers a distance of 100, so
        // the duration is 100 / 40 × 80 = 200 ms. The clamp keeps every settle between 150 and 600
        // ms.
        float distance = Math.abs(target * itemHeight - position);
        if (distance < 1) {
            finishScrolling(target);
            return;
        }
        long duration = (long) Math.max(150, Math.min(600, distance / itemHeight * 80));
        final ValueAnimator animator = ValueAnimator.ofFloat(position, target * itemHeight);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame recomputes currentItem, so the highlighted row follows the animation.
                position = (Float) animation.getAnimatedValue();
                currentItem = Math.round(position / itemHeight);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 被取消（新的拖动或直接定位）时settleAnimator已换掉，不算停稳
                if (settleAnimator == animator) {
                    finishScrolling(target);
                }
            }
        });
        settleAnimator = animator;
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 按下时停住正在进行的回弹，松手后再重新停稳
                cancelSettle();
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    // Stops parent views from taking the gesture away from the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // lastY is still the down point at this moment, so the first scroll after crossing
                // the slop includes the slop travel.
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    startScrolling();
                }
                if (dragging) {
                    // A finger moving up, with y decreasing, gives a positive dy and advances to
                    // later items.
                    scrollByPixels(lastY - y);
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float velocity = 0;
                // A cancel settles without any fling velocity.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    velocityTracker.computeCurrentVelocity(1000);
                    velocity = velocityTracker.getYVelocity();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                boolean wasDragging = dragging;
                dragging = false;
                // A tap that interrupted a settle settles again, because scrolling is still true;
                // a plain tap on a resting wheel does nothing.
                if (wasDragging || scrolling) {
                    // 快速甩动时按速度多滚几项，再停在最近的一项上
                    float end = position - velocity * 0.25f;
                    settleTo(Math.round(end / itemHeight));
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                getResources().getDisplayMetrics()) + getPaddingLeft() + getPaddingRight();
        // Tall enough for five rows plus padding, and resolveSize lets the parent's spec override
        // this.
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // 中间选中行的上下两条线
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

        int count = getCount();
        if (count == 0) {
            return;
        }
        // half reaches one row past the edge of the content area, so partly visible rows at both
        // ends are drawn; it also sets the scale of the fade.
        float half = centerY + itemHeight;
        // Example: with height 200 px, no padding, position 120 and 40 px rows, centerY is 100 and
        // half is 140. first is floor(-20 / 40) = -1, raised to 0, and last is ceil(260 / 40) = 7.
        int first = Math.max(0, (int) Math.floor((position - half) / itemHeight));
        int last = Math.min(count - 1, (int) Math.ceil((position + half) / itemHeight));
        // Shifts the baseline so the vertical centre of the text lands on the centre of its row.
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2f;
        for (int i = first; i <= last; i++) {
            float y = centerY + i * itemHeight - position;
            // The centre row stays fully opaque, and rows a distance of half or more from it drop
            // to 30% opacity.
            float fade = Math.min(1f, Math.abs(y - centerY) / half);
            textPaint.setColor(i == currentItem ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            textPaint.setAlpha((int) (255 * (1f - 0.7f * fade)));
            CharSequence text = adapter.getItemLabel(i);
            if (text != null) {
                canvas.drawText(text, 0, text.length(), centerX, y + textOffset, textPaint);
            }
        }
    }
}
