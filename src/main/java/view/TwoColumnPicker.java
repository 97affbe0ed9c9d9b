/*
 * Shows a bottom-up dialog with two independent wheel columns of strings and an optional title
 * above each. Both columns start with the same 90 daily entries, beginning today. setData can
 * replace either column later. The dialog and its views are built on the first showPicker call.
 * Scroll callbacks track the index of each column, and the cancel and confirm buttons pass those
 * indexes to the PickerListener.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;

import com.sinata.smarttravelprovider.R;

import java.util.ArrayList;
import java.util.Arrays;

import utils.Utils;

import widget.OnWheelScrollListener;
import widget.WheelView;
import widget.adapters.AbstractWheelTextAdapter;
import widget.adapters.WheelViewAdapter;

public class TwoColumnPicker implements OnWheelScrollListener, View.OnClickListener {

    private Dialog dialog;
    private WheelView colunmOne;
    private WheelView colunmTwo;
    /**
     * These are positions in dataOne and dataTwo, not the strings themselves.
     */
    private int selectedOne = 0;
    private int selectedTwo = 0;

    private BaseActivity activity;
    private ArrayList<String> dataOne;
    private ArrayList<String> dataTwo;

    private WheelViewAdapter adapterOne;
    private WheelViewAdapter adapterTwo;

    public TwoColumnPicker(BaseActivity activity) {
        this.activity = activity;
        dataOne = new ArrayList<String>();
        dataTwo = new ArrayList<String>();
        // Each step adds one day of 86,400,000 ms, so i = 1 is tomorrow and i = 89 is 89 days
        // ahead. The long literal keeps the product from overflowing int: 89 × 86,400,000 =
        // 7,689,600,000, which is above 2,147,483,647.
        for (int i = 0; i < 90; i++) {
            dataOne.add(Utils.getTime(Utils.getTodayInMillies() + i * 86400000L));
            dataTwo.add(Utils.getTime(Utils.getTodayInMillies() + i * 86400000L));
        }
        adapterOne = new AdapterOne(activity);
        adapterTwo = new AdapterTwo(activity);
    }

    private PickerListener pickerListener;
    /**
     * The TextViews exist only after showPicker has inflated the layout. The strings hold the text
     * to use until then.
     */
    private TextView titleOne, titleTwo;
    private String titleOneStr, titleTwoStr;

    public PickerListener getPickerListener() {
        return pickerListener;
    }

    public void setPickerListener(PickerListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    public void showPicker() {
        if (dialog == null) {
            View parentView = View.inflate(activity, R.layout.popup_double_column_picker, null);
            colunmOne = (WheelView) parentView.findViewById(R.id.picker_1);
            colunmOne.setViewAdapter(adapterOne);
            colunmOne.addScrollingListener(this);
            colunmTwo = (WheelView) parentView.findViewById(R.id.picker_2);
            colunmTwo.setViewAdapter(adapterTwo);
            colunmTwo.addScrollingListener(this);
            View cancel = parentView.findViewById(R.id.picker_cancel);
            View sure = parentView.findViewById(R.id.picker_sure);
            cancel.setOnClickListener(this);
            sure.setOnClickListener(this);
            titleOne = (TextView) parentView.findViewById(R.id.title_1);
            titleTwo = (TextView) parentView.findViewById(R.id.title_2);
            dialog = activity.createBottomUpDialog(parentView);
        }
        // Without these lines, a title set before the first show would never reach the freshly
        // inflated views.
        titleOne.setText(titleOneStr);
        titleTwo.setText(titleTwoStr);
        dialog.show();
    }

    /**
     * 设置值显示
     *
     * @param val1 val1 可以为null,即不改变
     * @param val2 val2 可以为null,即不改变
     */
    public void setData(String[] val1, String[] val2) {
        // Null leaves the column unchanged, while an empty array clears it. The selected index
        // follows the wheel, which keeps it within the new list.
        if (val1 != null) {
            dataOne.clear();
            dataOne.addAll(Arrays.asList(val1));
            if (colunmOne != null) {
                colunmOne.setViewAdapter(adapterOne);
                selectedOne = colunmOne.getCurrentItem();
            }
        }
        if (val2 != null) {
            dataTwo.clear();
            dataTwo.addAll(Arrays.asList(val2));
            if (colunmTwo != null) {
                colunmTwo.setViewAdapter(adapterTwo);
                selectedTwo = colunmTwo.getCurrentItem();
            }
        }
    }

    /**
     * 设置值显示
     *
     * @param val1 val1 可以为null,即不改变
     * @param val2  val2 可以为null,即不改变
     */
    public void setData(ArrayList<String> val1, ArrayList<String> val2) {
        // This matches the array overload. The elements are copied into the picker's own list, so
        // later changes to the caller's list do not affect the wheel.
        if (val1 != null) {
            dataOne.clear();
            dataOne.addAll(val1);
            if (colunmOne != null) {
                colunmOne.setViewAdapter(adapterOne);
                selectedOne = colunmOne.getCurrentItem();
            }

        }
        if (val2 != null) {
            dataTwo.clear();
            dataTwo.addAll(val2);
            if (colunmTwo != null) {
                colunmTwo.setViewAdapter(adapterTwo);
                selectedTwo = colunmTwo.getCurrentItem();
            }
        }
    }

    public void cancelPicker() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * An empty column, left by an empty array or list passed to setData, makes these getters throw
     * an IndexOutOfBoundsException.
     */
    public String getSelectedOne() {
        return dataOne.get(selectedOne);
    }

    public String getSelectedTwo() {
        return dataTwo.get(selectedTwo);
    }

    public void setTitleOne(String titleOne) {
        // The text is stored for showPicker, which applies it on every show. Once the dialog is
        // built it also goes straight to the view.
        this.titleOneStr = titleOne;
        if (this.titleOne != null) {
            this.titleOne.setText(titleOne);
        }

    }

    /**
     * This works the same way as setTitleOne. The text is stored for showPicker and also applied
     * at once if the view already exists.
     */
    public void setTitleTwo(String titleTwo) {
        this.titleTwoStr = titleTwo;
        if (this.titleTwo != null) {
            this.titleTwo.setText(titleTwo);
        }

    }

    /**
     * The selected array is {indexOne, indexTwo}, which are positions in the current column data.
     */
    public interface PickerListener {
        void onPickerCancel(TwoColumnPicker picker, int[] selected);

        void onPickerSure(TwoColumnPicker picker, int[] selected);
    }

    class AdapterOne extends AbstractWheelTextAdapter {

        protected AdapterOne(Context context) {
            super(context);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return dataOne.get(index);
        }

        @Override
        public int getItemsCount() {
            return dataOne.size();
        }
    }

    class AdapterTwo extends AbstractWheelTextAdapter {

        protected AdapterTwo(Context context) {
            super(context);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return dataTwo.get(index);
        }

        @Override
        public int getItemsCount() {
            return dataTwo.size();
        }

    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    /**
     * The columns do not affect each other, so each callback only records the index of the wheel
     * that stopped.
     */
    @Override
    public void onScrollingFinished(WheelView wheel) {
        if (wheel.getId() == R.id.picker_1) {
            selectedOne = wheel.getCurrentItem();
        } else if (wheel.getId() == R.id.picker_2) {
            selectedTwo = wheel.getCurrentItem();
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, the clicks do nothing. The dialog stays open in both cases until
        // cancelPicker is called.
        if (pickerListener != null) {
            switch (v.getId()) {
                case R.id.picker_cancel:
                    pickerListener.onPickerCancel(this, new int[]{selectedOne, selectedTwo});
                    break;
                case R.id.picker_sure:
                    pickerListener.onPickerSure(this, new int[]{selectedOne, selectedTwo});
                    break;
                default:
                    break;
            }
        }
    }

}
