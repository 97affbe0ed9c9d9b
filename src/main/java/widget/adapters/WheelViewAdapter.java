package widget.adapters;

/**
 * 滚轮的数据源
 */
public interface WheelViewAdapter {
    /** 项数 */
    int getItemsCount();

    /** 第index项显示的文字 */
    CharSequence getItemLabel(int index);
}
