/*
 * Base adapter that keeps a Context for subclasses and serves each wheel label from the subclass's
 * getItemText, leaving getItemsCount to the subclass.
 */
package widget.adapters;

import android.content.Context;

/**
 * 文字滚轮的适配器，子类给出项数和每项的文字
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public CharSequence getItemLabel(int index) {
        return getItemText(index);
    }
}
