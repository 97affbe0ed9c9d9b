/*
 * Item decoration that reserves size() pixels to the right of each child of a RecyclerView and
 * draws a vertical line down the middle of that gap with the inherited paint, inset by marginStart
 * at the top and marginEnd at the bottom. Builder gathers the shared settings, and build() wraps
 * them in this class.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 在列与列之间画画笔的竖线
 */
public class VerticalDividerItemDecoration extends DividerItemDecoration {

    private VerticalDividerItemDecoration(Builder builder) {
        super(builder);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, size(), 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Example: a child ending at x=200 with size() 6 gets its line at x=203, centred in
            // the 6-pixel gap.
            float x = child.getRight() + size() / 2f;
            c.drawLine(x, child.getTop() + marginStart, x, child.getBottom() - marginEnd, paint);
        }
    }

    public static class Builder extends DividerItemDecoration.Builder<Builder> {
        public Builder(Context context) {
        }

        @Override
        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
