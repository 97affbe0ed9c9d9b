/*
 * Item decoration that reserves size() pixels below each child of a RecyclerView and draws a line
 * across the middle of that gap with the inherited paint, inset by marginStart on the left and
 * marginEnd on the right. Builder gathers the settings held in DividerItemDecoration, and build()
 * wraps them in this class.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 在行与行之间画画笔的横线
 */
public class HorizontalDividerItemDecoration extends DividerItemDecoration {

    private HorizontalDividerItemDecoration(Builder builder) {
        super(builder);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, size());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Example: a child ending at y=100 with size() 4 gets its line at y=102, centred in
            // the 4-pixel gap.
            float y = child.getBottom() + size() / 2f;
            c.drawLine(child.getLeft() + marginStart, y, child.getRight() - marginEnd, y, paint);
        }
    }

    public static class Builder extends DividerItemDecoration.Builder<Builder> {
        public Builder(Context context) {
        }

        @Override
        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
