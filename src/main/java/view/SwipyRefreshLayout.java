/*
 * Wraps one scrollable child and turns a vertical drag into a pull when the drag starts where that
 * child cannot scroll further: a downward drag at its top pulls from TOP, and an upward drag at
 * its bottom pulls from BOTTOM, each only if the configured direction allows it. The intercept and
 * touch handlers share downY, startY, pulling and pullDistance, and placeSpinner reads them to
 * slide the spinner in from that edge. A release past triggerDistance sets refreshing, which
 * blocks all touch handling and parks the spinner at restOffset until the caller passes false to
 * setRefreshing.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.sinata.smarttravelprovider.R;

/**
 * 包住一个可滚动子控件的下拉/上拉刷新布局。
 * 子控件到顶时往下拉，回调onRefresh(TOP)；到底时往上拉，回调onRefresh(BOTTOM)。
 * 允许的方向由布局属性srl_direction（top/bottom/both，默认top）决定。
 * 刷新中显示转圈，setRefreshing(false)后隐藏。
 */
public class SwipyRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    /** 手指移动距离折算成拉动距离的比例 */
    private static final float DRAG_RATE = 0.5f;

    /**
     * Read once from srl_direction; checkPull treats any value other than TOP as allowing bottom
     * pulls and any value other than BOTTOM as allowing top pulls.
     */
    private SwipyRefreshLayoutDirection direction;
    private OnRefreshListener listener;
    private ProgressBar spinner;
    private boolean refreshing;

    /** 本次手势正在拉的方向，null表示没有在拉 */
    private SwipyRefreshLayoutDirection pulling;
    /** 转圈出现在哪一边 */
    private SwipyRefreshLayoutDirection shownAt;
    private float downY, startY;
    private float pullDistance;

    private int touchSlop;
    private int spinnerSize;
    private int triggerDistance;
    private int restOffset;

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.srl_direction});
        direction = SwipyRefreshLayoutDirection.getFromInt(a.getInt(0, 0));
        a.recycle();

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        spinnerSize = dp(36);
        // A release needs a pullDistance of at least 64dp, which at DRAG_RATE 0.5 is 128dp of
        // finger travel after the pull starts.
        triggerDistance = dp(64);
        // While refreshing the offset is 36dp + 16dp = 52dp, so the spinner sits 16dp clear of the
        // edge it came in from.
        restOffset = spinnerSize + dp(16);

        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        // Hidden until a pull moves it or refreshing starts.
        spinner.setVisibility(View.GONE);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onFinishInflate() {
        // Adding the spinner after inflation keeps it the last child, so getTarget reaches the
        // inflated scrollable child first.
        super.onFinishInflate();
        // 最后加入，画在列表上面
        addView(spinner);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * true：在上次拉动的一边（没有拉过时按允许的方向）显示转圈；false：隐藏转圈，可以再次拉动。
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // Clearing the pull state ends any gesture in progress; while refreshing is true, both
        // touch handlers return false at once.
        pulling = null;
        pullDistance = 0;
        if (refreshing && shownAt == null) {
            shownAt = direction == SwipyRefreshLayoutDirection.BOTTOM
                    ? SwipyRefreshLayoutDirection.BOTTOM : SwipyRefreshLayoutDirection.TOP;
        }
        spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        placeSpinner();
    }

    /** 被包住的可滚动控件：第一个不是转圈的子控件 */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != spinner) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        View target = getTarget();
        if (target != null) {
            // The target fills exactly the space inside the padding, while the spinner is always
            // measured as a fixed spinnerSize square.
            target.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
        spinner.measure(MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = getTarget();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(),
                    getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());
        }
        placeSpinner();
    }

    /** 按拉动距离（刷新中按停留位置）把转圈从它那一边移进来 */
    private void placeSpinner() {
        // There is nothing to place before the first layout gives a width, or before
        // onFinishInflate has added the spinner.
        if (getWidth() == 0 || spinner.getParent() != this) {
            return;
        }
        // Example: a pullDistance of 40dp gives an offset of 40dp, and any pull past 96dp (1.5 ×
        // 64dp) is capped there. For TOP, offset 0 leaves the spinner wholly above paddingTop and
        // 36dp brings it fully inside; BOTTOM mirrors this from the bottom padding.
        int offset = refreshing ? restOffset : (int) Math.min(pullDistance, triggerDistance * 1.5f);
        int left = (getWidth() - spinnerSize) / 2;
        int top = shownAt == SwipyRefreshLayoutDirection.BOTTOM
                ? getHeight() - getPaddingBottom() - offset
                : getPaddingTop() - spinnerSize + offset;
        spinner.layout(left, top, left + spinnerSize, top + spinnerSize);
    }

    /** 手指位移dy是否开始了一次允许方向上的拉动 */
    private SwipyRefreshLayoutDirection checkPull(float dy, View target) {
        // A positive dy means the finger moved down; it starts a TOP pull only past touch slop and
        // only when the target cannot scroll up any further.
        if (dy > touchSlop && direction != SwipyRefreshLayoutDirection.BOTTOM
                && !target.canScrollVertically(-1)) {
            return SwipyRefreshLayoutDirection.TOP;
        }
        if (dy < -touchSlop && direction != SwipyRefreshLayoutDirection.TOP
                && !target.canScrollVertically(1)) {
            return SwipyRefreshLayoutDirection.BOTTOM;
        }
        return null;
    }

    /**
     * 按下时记下位置，第一次移动时判断是否开始拉动；返回true表示这次事件已在这里处理完
     */
    private boolean startTracking(MotionEvent ev, View target) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = null;
            pullDistance = 0;
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == null) {
            // While no pull has started, every move is checked again against the down point and
            // moves startY, so pullDistance counts only the travel made after the pull begins.
            pulling = checkPull(ev.getY() - downY, target);
            startY = ev.getY();
            // Returning true tells onTouchEvent that nothing more is to be done with this event.
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getTarget();
        if (!isEnabled() || refreshing || target == null) {
            return false;
        }
        // An up or cancel that arrives here ends the gesture without any pull.
        if (!startTracking(ev, target) && (ev.getActionMasked() == MotionEvent.ACTION_UP
                || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            pulling = null;
        }
        // Once a pull starts, returning true takes the gesture from the child, which then receives
        // a cancel; the events that follow go to onTouchEvent.
        return pulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View target = getTarget();
        if (!isEnabled() || refreshing || target == null) {
            return false;
        }
        // This path also runs when no child consumed ACTION_DOWN, and returning true keeps the
        // rest of the gesture coming here.
        if (startTracking(ev, target)) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Measured from startY in the pull's direction, and dragging back past startY
                // clamps to 0 and hides the spinner. Example: a BOTTOM pull from startY 540 to y 0
                // moves 540 px, giving a pullDistance of 270 px.
                float moved = pulling == SwipyRefreshLayoutDirection.TOP ? ev.getY() - startY : startY - ev.getY();
                pullDistance = Math.max(0, moved * DRAG_RATE);
                shownAt = pulling;
                spinner.setVisibility(pullDistance > 0 ? View.VISIBLE : View.GONE);
                placeSpinner();
                return true;
            case MotionEvent.ACTION_UP:
                // Only an up can start a refresh; a cancel only retracts the spinner.
                release(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                release(false);
                return true;
        }
        return true;
    }

    /** 松手：拉够了距离就进入刷新并回调，否则收起转圈 */
    private void release(boolean released) {
        // pulling is copied before it is cleared, because setRefreshing(true) clears it too and
        // the listener still needs the direction.
        SwipyRefreshLayoutDirection pulled = pulling;
        boolean trigger = released && pulled != null && pullDistance >= triggerDistance;
        pulling = null;
        pullDistance = 0;
        if (trigger) {
            // Makes the spinner rest at the edge that was pulled, instead of the fallback edge
            // setRefreshing would choose.
            shownAt = pulled;
            setRefreshing(true);
            if (listener != null) {
                listener.onRefresh(pulled);
            }
        } else {
            spinner.setVisibility(View.GONE);
            placeSpinner();
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // 列表自己滚动时仍要在它到顶/到底后接过拉动，所以只转告上层，不关掉本层的拦截
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }
}
