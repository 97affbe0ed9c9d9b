/*
 * Shows a bottom-up dialog with three wheels for year (2015 to 2025), month and day, and reports
 * the chosen date. The dialog is built on the first showPicker call and reused after that. Each
 * wheel's scroll-finished callback stores that wheel's index. A year or month change rebuilds the
 * day list and clamps the day index. The adapters read the three shared lists directly, so
 * changing a list and setting the adapter again redraws the wheel. The cancel and confirm buttons
 * pass indexes, not values, to the PickerListener.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import base.BaseActivity;

import com.sinata.smarttravelprovider.R;

import java.util.ArrayList;

import widget.OnWheelScrollListener;
import widget.WheelView;
import widget.adapters.AbstractWheelTextAdapter;
import widget.adapters.WheelViewAdapter;

public class ScrollDatePicker implements OnWheelScrollListener,
        View.OnClickListener {

    private Dialog dialog;
    private WheelView colunmOne;
    private WheelView colunmTwo;
    private WheelView colunmThree;
    /**
     * These are indexes into the data lists, not values. Starting at 0, they select 2015-01-01
     * until a wheel is scrolled.
     */
    private int selectedOne = 0;
    private int selectedTwo = 0;
    private int selectedThree = 0;

    private BaseActivity activity;

    private ArrayList<Integer> dataOne;
    private ArrayList<Integer> dataTwo;
    private ArrayList<Integer> dataThree;
    private WheelViewAdapter adapterOne;
    private WheelViewAdapter adapterTwo;
    private WheelViewAdapter adapterThree;

    public ScrollDatePicker(BaseActivity activity) {
        this.activity = activity;
        dataOne = new ArrayList<Integer>();
        dataTwo = new ArrayList<Integer>();
        dataThree = new ArrayList<Integer>();
        // This fills 11 years, 2015 through 2025 inclusive, so index 0 is 2015 and index 10 is
        // 2025.
        for (int i = 2015; i <= 2025; i++) {
            dataOne.add(i);
        }
        for (int i = 1; i <= 12; i++) {
            dataTwo.add(i);
        }
        // Days start with January's 31 entries. checkDays resizes this list only after a year or
        // month scroll settles.
        for (int i = 1; i <= 31; i++) {
            dataThree.add(i);
        }
        adapterOne = new AdapterOne(activity);
        adapterTwo = new AdapterTwo(activity);
        adapterThree = new AdapterThree(activity);
    }

    /**
     * This turns the stored indexes into a yyyy-MM-dd string, adding a leading zero to a month or
     * day below 10. For example, year index 1, month index 2 and day index 4 give "2016-03-05". It
     * works before the dialog is shown because it reads only the lists and indexes.
     */
    public String getTime() {
        StringBuilder sb = new StringBuilder();
        int year = dataOne.get(selectedOne);
        int month = dataTwo.get(selectedTwo);
        int date = dataThree.get(selectedThree);
        sb.append(year);
        sb.append("-");
        String smonth = month >= 10 ? String.valueOf(month) : "0" + month;
        String sdate = date >= 10 ? String.valueOf(date) : "0" + date;
        sb.append(smonth).append("-").append(sdate);
        return sb.toString();
    }

    /**
     * This rebuilds dataThree to the length of the given month and then clamps the day wheel.
     * February has 29 days when the year is divisible by 4 but not by 100, or divisible by 400. So
     * 2016 and 2020 get 29 days and 2017 gets 28. It uses colunmThree, so it must run only after
     * showPicker has built the wheels. The scroll callbacks are its only callers.
     */
    private void checkDays(int year, int month) {

        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                dataThree.clear();
                for (int i = 1; i <= 31; i++) {
                    dataThree.add(i);
                }
                adjustDays();
                break;
            case 2:
                dataThree.clear();
                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    for (int i = 1; i <= 29; i++) {
                        dataThree.add(i);
                    }
                } else {
                    for (int i = 1; i <= 28; i++) {
                        dataThree.add(i);
                    }
                }
                adjustDays();
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                dataThree.clear();
                for (int i = 1; i <= 30; i++) {
                    dataThree.add(i);
                }
                adjustDays();
                break;

        }
    }

    /**
     * 调整三级日期，保持当前选中的index
     */
    private void adjustDays() {
        // The index is read before the adapter is reset so it can be clamped to the new length.
        // For example, day 31 (index 30) followed by a switch to April (30 entries) lands on index
        // 29, which is day 30. Switching to February 2017 lands on index 27, which is day 28.
        int previous = colunmThree.getCurrentItem();
        // Setting the adapter again makes the wheel read the resized dataThree through
        // getItemsCount.
        colunmThree.setViewAdapter(adapterThree);
        if (previous < dataThree.size()) {
            colunmThree.setCurrentItem(previous, false);
        } else {
            colunmThree.setCurrentItem(dataThree.size() - 1, false);
        }
        // The stored index is taken back from the wheel so getTime and onClick see the clamped
        // day.
        selectedThree = colunmThree.getCurrentItem();
    }


    private PickerListener pickerListener;

    public PickerListener getPickerListener() {
        return pickerListener;
    }

    public void setPickerListener(PickerListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    /**
     * Only the first call inflates the layout and wires the wheels and buttons. Later calls show
     * the same dialog, so the wheel positions carry over between shows. Each wheel uses this
     * object as its scroll listener, and onScrollingFinished tells the wheels apart by view id.
     */
    public void showPicker() {
        if (dialog == null) {
            View parentView = View.inflate(activity,
                    R.layout.popup_3_columns_picker, null);
            colunmOne = (WheelView) parentView
                    .findViewById(R.id.picker_picker_1);
            colunmOne.setViewAdapter(adapterOne);
            colunmOne.addScrollingListener(this);
            colunmTwo = (WheelView) parentView
                    .findViewById(R.id.picker_picker_2);
            colunmTwo.setViewAdapter(adapterTwo);
            colunmTwo.addScrollingListener(this);
            colunmThree = (WheelView) parentView
                    .findViewById(R.id.picker_picker_3);
            colunmThree.setViewAdapter(adapterThree);
            colunmThree.addScrollingListener(this);
            View cancel = parentView.findViewById(R.id.picker_cancel);
            View sure = parentView.findViewById(R.id.picker_sure);
            cancel.setOnClickListener(this);
            sure.setOnClickListener(this);
            dialog = activity.createBottomUpDialog(parentView);
        }
        dialog.show();
    }

    public void cancelPicker() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * These getters return values, not indexes. For example, month index 2 returns 3.
     */
    public int getSelectedOne() {
        return dataOne.get(selectedOne);
    }

    public int getSelectedTwo() {
        return dataTwo.get(selectedTwo);
    }

    public int getSelectedThree() {
        return dataThree.get(selectedThree);
    }

    /**
     * The selected array is {yearIndex, monthIndex, dayIndex}. These are list positions, so use
     * getSelected* or getTime to get the actual values.
     */
    public interface PickerListener {
        public void onPickerCancel(ScrollDatePicker picker, int[] selected);

        public void onPickerSure(ScrollDatePicker picker, int[] selected);
    }

    class AdapterOne extends AbstractWheelTextAdapter {

        protected AdapterOne(Context context) {
            super(context);
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Each label is the value with a year unit suffix. The month and day adapters below
            // add their own units in the same way.
            return String.valueOf(dataOne.get(index)) + "年";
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
            return String.valueOf(dataTwo.get(index)) + "月";
        }

        @Override
        public int getItemsCount() {
            return dataTwo.size();
        }

    }

    class AdapterThree extends AbstractWheelTextAdapter {

        protected AdapterThree(Context context) {
            super(context);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return String.valueOf(dataThree.get(index)) + "日";
        }

        @Override
        public int getItemsCount() {
            return dataThree.size();
        }

    }


    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // Both the year and the month branch recompute the days from the two stored indexes. That
        // is why the newly scrolled index is saved before checkDays runs.
        if (wheel.getId() == R.id.picker_picker_1) {
            selectedOne = wheel.getCurrentItem();
            checkDays(dataOne.get(selectedOne), dataTwo.get(selectedTwo));
        } else if (wheel.getId() == R.id.picker_picker_2) {
            selectedTwo = wheel.getCurrentItem();
            checkDays(dataOne.get(selectedOne), dataTwo.get(selectedTwo));
        } else if (wheel.getId() == R.id.picker_picker_3) {
            selectedThree = wheel.getCurrentItem();
        }
    }


    @Override
    public void onClick(View v) {
        // With no listener set, the clicks do nothing. Neither button closes the dialog here, so a
        // caller that wants it closed calls cancelPicker.
        if (pickerListener != null) {
            switch (v.getId()) {
                case R.id.picker_cancel:
                    pickerListener.onPickerCancel(this, new int[]{selectedOne, selectedTwo, selectedThree});
                    break;
                case R.id.picker_sure:
                    pickerListener.onPickerSure(this, new int[]{selectedOne, selectedTwo, selectedThree});
                    break;
                default:
                    break;
            }
        }
    }

}
