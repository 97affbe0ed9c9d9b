/*
 * Abstract base for list dividers drawn with a Paint. A subclass Builder sets the paint and the
 * two end margins, and the decoration copies them into final fields. The self-typed Builder<B>
 * lets paint and margin return the subclass builder, so its own setters can be chained after them.
 */
package view;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;

/**
 * 用画笔画分割线的基类，线宽为画笔的宽度(至少1px)
 */
public abstract class DividerItemDecoration extends RecyclerView.ItemDecoration {

    protected final Paint paint;
    protected final int marginStart;
    protected final int marginEnd;

    protected DividerItemDecoration(Builder<?> builder) {
        paint = builder.paint;
        marginStart = builder.marginStart;
        marginEnd = builder.marginEnd;
    }

    protected int size() {
        // Example: a stroke width of 0, the default Paint value, gives 1 px, and a width of 2.6
        // gives 3 px.
        return Math.max(1, Math.round(paint.getStrokeWidth()));
    }

    public abstract static class Builder<B extends Builder<B>> {
        private Paint paint = new Paint();
        private int marginStart;
        private int marginEnd;

        public B paint(Paint paint) {
            this.paint = paint;
            return self();
        }

        /**
         * 线两端留出的距离
         */
        public B margin(int start, int end) {
            marginStart = start;
            marginEnd = end;
            return self();
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public abstract DividerItemDecoration build();
    }
}
