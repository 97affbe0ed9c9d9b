/*
 * Lets the user pick days of the week from a seven-row list and returns the choice to the calling
 * screen as a comma-separated string of one-character day labels. The starting choice arrives
 * through the application's read-once bridge data in the same format. It is parsed into the seven
 * WeekDayEntity rows before the layout exists, and each selected row is put in deletes. Row taps,
 * select-all and cancel each keep a row's isSelected flag and the deletes set in step, then
 * checkSelect sets the bottom bar and select-all state. Confirm sorts deletes by weekday and
 * returns it as the activity result.
 */
package activity;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.BaseActivity;
import base.BaseRecyclerAdapter;
import base.BaseRecyclerViewHolder;

import com.sinata.smarttravelprovider.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Observable;

import view.HorizontalDividerItemDecoration;

public class WeekDayChoosePage extends BaseActivity {
    /**
     * One row: a weekday number from 1, Monday, to 7, Sunday, plus its checked state. It keeps
     * Object's equals and hashCode, so the deletes set matches rows by identity, and the same
     * seven instances must be used for add and remove to find them.
     */
    public static class WeekDayEntity implements Comparable<WeekDayEntity> {
        private int weekday;
        private boolean isSelected = false;

        public boolean isSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public int getWeekday() {
            return weekday;
        }

        /**
         * Returns this so a row can be built and numbered in one expression, as preSetContentView
         * does.
         */
        public WeekDayEntity setWeekday(int weekday) {
            this.weekday = weekday;
            return this;
        }

        /**
         * The labels made here are used both in the row text and in the bridge and result strings,
         * so parsing and onConfirm depend on this exact mapping. Any number outside 1..7 gives an
         * empty label, and toString then shows only the prefix.
         */
        public String getChineseWeekDay() {
            String s;
            switch (weekday) {
                case 1:
                    s = "一";
                    break;
                case 2:
                    s = "二";
                    break;
                case 3:
                    s = "三";
                    break;
                case 4:
                    s = "四";
                    break;
                case 5:
                    s = "五";
                    break;
                case 6:
                    s = "六";
                    break;
                case 7:
                    s = "日";
                    break;
                default:
                    s = "";
                    break;
            }
            return s;
        }

        @Override
        public String toString() {
            return "星期" + getChineseWeekDay();
        }

        @Override
        public int compareTo(WeekDayEntity another) {
            // Orders rows by weekday number, and the subtraction cannot overflow for 1..7. For
            // example, weekday 2 against 5 gives -3, so Tuesday sorts before Friday in onConfirm.
            return this.weekday - another.weekday;
        }
    }

    private TextView title, middleButton, rightButton;
    private View backArrow, bottomBar;
    private RecyclerView recycler;
    private TextView selectAll;
    /**
     * Always the seven rows in weekday order, so a row's index is its weekday minus one. Both the
     * parsing in preSetContentView and the adapter positions rely on this.
     */
    private ArrayList<WeekDayEntity> days;
    private LVAdapter adapter;
    /**
     * Holds the currently selected rows, despite the name. Its size compared with days.size()
     * decides the bottom-bar and select-all state, and onConfirm builds the result from it.
     */
    private HashSet<WeekDayEntity> deletes;

    @Override
    protected void onDialogClicked(boolean sure, int request) {

    }

    @Override
    public void preSetContentView() {
        // Runs before the layout is set, so it only builds data; views are touched later in
        // afterAll.
        deletes = new HashSet<>();
        days = new ArrayList<>();
        days.add(new WeekDayEntity().setWeekday(1));
        days.add(new WeekDayEntity().setWeekday(2));
        days.add(new WeekDayEntity().setWeekday(3));
        days.add(new WeekDayEntity().setWeekday(4));
        days.add(new WeekDayEntity().setWeekday(5));
        days.add(new WeekDayEntity().setWeekday(6));
        days.add(new WeekDayEntity().setWeekday(7));
        // getBridgeData clears the stored value, so the preset is read only once, and a non-String
        // stored there would fail this cast. A null or empty value means no row starts selected.
        String weekdays = (String) getApp().getBridgeData();
        if (!TextUtils.isEmpty(weekdays)) {
            // Each token selects the matching row, and tokens that match no label are ignored. A
            // repeated token adds the same instance, which the set keeps only once. For example, a
            // preset of "一,三" selects rows 0 and 2 and leaves deletes at size 2.
            String[] ds = weekdays.split(",");
            for (int i = 0; i < ds.length; i++) {
                if ("一".equals(ds[i])) {
                    days.get(0).setIsSelected(true);
                    deletes.add(days.get(0));
                } else if ("二".equals(ds[i])) {
                    days.get(1).setIsSelected(true);
                    deletes.add(days.get(1));
                } else if ("三".equals(ds[i])) {
                    days.get(2).setIsSelected(true);
                    deletes.add(days.get(2));
                } else if ("四".equals(ds[i])) {
                    days.get(3).setIsSelected(true);
                    deletes.add(days.get(3));
                } else if ("五".equals(ds[i])) {
                    days.get(4).setIsSelected(true);
                    deletes.add(days.get(4));
                } else if ("六".equals(ds[i])) {
                    days.get(5).setIsSelected(true);
                    deletes.add(days.get(5));
                } else if ("日".equals(ds[i])) {
                    days.get(6).setIsSelected(true);
                    deletes.add(days.get(6));
                }
            }
        }
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_weekday_selection;
    }

    @Override
    public void setViews() {
        title = get(R.id.title_text);
        backArrow = get(R.id.back_button);
        recycler = get(R.id.recycler);
        bottomBar = get(R.id.bottom_bar);
        selectAll = get(R.id.all_pick);
        get(R.id.left_button).setVisibility(View.INVISIBLE);
        middleButton = get(R.id.middle_button);
        rightButton = get(R.id.right_button);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        selectAll.setOnClickListener(this);
        middleButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void setAdapters() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        Paint paint = new Paint();
        paint.setStrokeWidth(10);
        paint.setColor(findColor(R.color.very_light_purple));
        paint.setAntiAlias(true);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).paint(paint).build());
        // The adapter is kept in a field because onSelectAll and cancelAllSelect call
        // notifyDataSetChanged on it.
        recycler.setAdapter(adapter = new LVAdapter());
    }

    @Override
    public void afterAll() {
        title.setText("参与星期");
        middleButton.setText("　取消　");
        rightButton.setText("　选择　");
        // checkSelect can only show the bar, never hide it, so the case with no preset selection
        // is handled here.
        if (deletes.size() == 0) bottomBar.setVisibility(View.GONE);
        checkSelect();
    }

    @Override
    public void onSure(int action) {

    }

    @Override
    public void onCancel(int action) {

    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * Toggles between all and none based on select-all's current state, rebuilding deletes from
     * scratch. For example, with 3 rows checked select-all is off, so all 7 rows get checked,
     * deletes holds 7, and checkSelect keeps select-all on. Clearing all leaves the bar visible,
     * because checkSelect leaves an empty selection alone.
     */
    private void onSelectAll() {
        deletes.clear();
        if (selectAll.isSelected()) {
            for (WeekDayEntity week : days) {
                week.setIsSelected(false);
            }
        } else {
            for (WeekDayEntity week : days) {
                week.setIsSelected(true);
                deletes.add(week);
            }
        }
        // Flips the state only after the loops above have read it; checkSelect then sets it again
        // when the selection is full.
        selectAll.setSelected(selectAll.isSelected() ? false : true);
        // Rebinds every row so its check icon follows the new flags.
        adapter.notifyDataSetChanged();
        checkSelect();
    }

    /**
     * A partial selection shows the bar and clears select-all. A full one shows the bar and marks
     * select-all, and an empty one changes nothing.
     */
    private void checkSelect() {
        if (deletes.size() > 0 && deletes.size() < days.size()) {
            bottomBar.setVisibility(View.VISIBLE);
            selectAll.setSelected(false);
        } else if (deletes.size() == days.size()) {
            bottomBar.setVisibility(View.VISIBLE);
            selectAll.setSelected(true);
        }
    }

    /**
     * The rows in deletes are exactly the checked ones, because every path that flips a flag also
     * updates the set. Unchecking only those rows therefore clears the whole list before the bar
     * is hidden.
     */
    private void cancelAllSelect() {
        for (WeekDayEntity week : deletes) {
            week.setIsSelected(false);
        }
        deletes.clear();
        selectAll.setSelected(false);
        bottomBar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds days by position to single-TextView rows whose left drawable shows the check state.
     * Row taps update both the entity and deletes directly.
     */
    class LVAdapter extends BaseRecyclerAdapter {
        class ViewHolder extends BaseRecyclerViewHolder {
            private TextView item;

            public ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void update(int position) {
                // Binding resets the icon from the entity, so a recycled holder never keeps the
                // previous row's check mark.
                WeekDayEntity day = days.get(position);
                item.setText(day.toString());
                onSelected(day.isSelected());
            }

            @Override
            public void preSetContentView() {

            }

            @Override
            public void setViews() {
                item = (TextView) itemView;
            }

            @Override
            public void setListeners() {
                item.setOnClickListener(this);
            }

            @Override
            public void setAdapters() {

            }

            @Override
            public void afterAll() {

            }

            @Override
            public void update(Observable observable, Object data) {

            }

            @Override
            public void onClick(View v) {
                if (v == itemView) {
                    // Toggles this row and redraws its icon at once without notifying the adapter.
                    // It then mirrors the change into deletes before checkSelect reads the set's
                    // size.
                    WeekDayEntity day = days.get(getPosition());
                    day.setIsSelected(!day.isSelected());
                    onSelected(day.isSelected());
                    if (day.isSelected()) {
                        deletes.add(day);
                    } else {
                        deletes.remove(day);
                    }
                    checkSelect();
                }
            }

            /**
             * Only the start (left) drawable is set; each image is drawn at its own intrinsic
             * size.
             */
            void onSelected(boolean isSelected) {
                item.setCompoundDrawablesWithIntrinsicBounds(isSelected ? findDrawable(R.mipmap.item_circle_checked) : findDrawable(R.mipmap.item_circle_unchecked), null, null, null);
            }
        }

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root of the row layout must be a TextView, because setViews casts itemView to
            // one.
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_generic_left_circle_text, parent, false));
        }

        @Override
        public int getItemCount() {
            return days.size();
        }
    }

    @Override
    protected void onClick(int id, View view) {
        // BaseActivity.onClick has already routed dialog yes/no clicks before this runs; this
        // switch handles the page's own buttons.
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.all_pick:
                onSelectAll();
                break;
            case R.id.middle_button:
                cancelAllSelect();
                break;
            case R.id.right_button:
                onConfirm();
                break;
        }
    }

    /**
     * Copies deletes into a list and sorts it by weekday, since HashSet iteration order is
     * undefined, then joins the labels with commas and no trailing comma. For example, a selection
     * of Friday and Monday yields "一,五". An empty selection still returns RESULT_OK, with an empty
     * string in the "weekdays" extra.
     */
    private void onConfirm() {
        StringBuilder sb = new StringBuilder();
        ArrayList<WeekDayEntity> sorted = new ArrayList<>();
        sorted.addAll(deletes);
        Collections.sort(sorted);
        for (int i = 0; i < sorted.size(); i++) {
            WeekDayEntity day = sorted.get(i);
            sb.append(day.getChineseWeekDay());
            if (i != sorted.size() - 1) {
                sb.append(",");
            }
        }
        Intent intent = new Intent();
        intent.putExtra("weekdays", sb.toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
