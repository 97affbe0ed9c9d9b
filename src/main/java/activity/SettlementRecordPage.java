/*
 * Lists settlement records for the current user, optionally narrowed by a start and end date
 * chosen with a scroll date picker. The two date labels double as state: afterAll writes
 * placeholder text into them, the picker overwrites one of them, and requestRefresh reads them
 * back, sending an empty string for any label still showing its placeholder. The first display,
 * the search button and every pull go through requestRefresh, which reuses one RefreshCallback. On
 * a code-0 reply that callback replaces the records list and tells the adapter to redraw.
 */
package activity;

import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.BaseActivity;
import base.BaseEntity;
import base.BaseRecyclerAdapter;
import base.BaseRecyclerViewHolder;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.SettlementRecordEntity;

import java.util.ArrayList;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import utils.Utils;

import view.HorizontalDividerItemDecoration;
import view.ScrollDatePicker;
import view.SwipyRefreshLayout;
import view.SwipyRefreshLayoutDirection;

public class SettlementRecordPage extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, ScrollDatePicker.PickerListener {
    private View backArrow, searchButton;
    private TextView title, startTime, endTime;
    private SwipyRefreshLayout refresh;
    private RecyclerView recycler;
    /**
     * Shared by the adapter, which reads it by position, and RefreshCallback, which clears and
     * refills it. It is created once in preSetContentView and never replaced, so the adapter
     * always sees the same list.
     */
    private ArrayList<SettlementRecordEntity> records;
    private LVAdapter adapter;
    private ScrollDatePicker datePicker;
    /**
     * Says which label the next picker result goes to: 0 for the start label, 1 for the end label.
     * It starts at -1, and onDateSelected ignores any value other than 0 or 1. The picker is only
     * shown after a click has set one of them.
     */
    private int whichOne = -1;
    /**
     * Created lazily and then kept, so its isProcessing state can stop a second request while one
     * is still in flight.
     */
    private RequestCallback refreshCallback;

    @Override
    protected void onClick(int id, View view) {
        switch (id) {
            case R.id.search_button:
                requestRefresh();
                break;
            case R.id.back_button:
                finish();
                break;
            case R.id.start_time:
                // The target is stored before the picker opens, because onPickerSure only hands
                // back the picker, not which label opened it.
                whichOne = 0;
                datePicker.showPicker();
                break;
            case R.id.end_time:
                whichOne = 1;
                datePicker.showPicker();
                break;
        }
    }

    @Override
    protected void onDialogClicked(boolean sure, int request) {

    }

    @Override
    public void preSetContentView() {
        // Built here because setListeners attaches this activity to it as the picker listener.
        datePicker = new ScrollDatePicker(this);
        records = new ArrayList<SettlementRecordEntity>();
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_settlement_record;
    }

    @Override
    public void setViews() {
        backArrow = get(R.id.back_button);
        title = get(R.id.title_text);
        refresh = get(R.id.swipy);
        recycler = get(R.id.list);
        startTime = get(R.id.start_time);
        endTime = get(R.id.end_time);
        searchButton = get(R.id.search_button);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        Paint paint = new Paint();
        // Dividers are 1dp lines in very_light_purple, inset by 10dp at both ends; dip2px converts
        // those dp values to pixels for this screen.
        paint.setStrokeWidth(Utils.dip2px(this, 1));
        paint.setColor(findColor(R.color.very_light_purple));
        paint.setAntiAlias(true);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .margin(Utils.dip2px(this, 10), Utils.dip2px(this, 10))
                .paint(paint).build());
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        refresh.setOnRefreshListener(this);
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        datePicker.setPickerListener(this);
    }

    @Override
    public void setAdapters() {
        adapter = new LVAdapter();
        recycler.setAdapter(adapter);
    }

    @Override
    public void afterAll() {
        title.setText(R.string.finance_management_settlement_record);
        // requestRefresh compares against these exact strings. If they change here they must
        // change there too, or the placeholder text would be sent as a date.
        startTime.setText("选择开始时间");
        endTime.setText("选择结束时间");
        // The first load runs with both labels still on their placeholders, so both dates go out
        // as empty strings.
        requestRefresh();
    }

    @Override
    public void onSure(int action) {

    }

    @Override
    public void onCancel(int action) {

    }

    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // fetch new data
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            requestRefresh();
        } else {
            requestRefresh();
        }
    }

    private void onDateSelected(String time) {
        switch (whichOne) {
            case 0:
                startTime.setText(time);
                break;
            case 1:
                endTime.setText(time);
                break;
        }
    }

    private void requestRefresh() {
        if (refreshCallback == null) {
            refreshCallback = new RefreshCallback();
        }
        // The call is skipped while the previous request is still running; that request's callback
        // is what stops the swipe spinner.
        if (!refreshCallback.isProcessing()) {
            String start = startTime.getText().toString(), end = endTime.getText().toString();
            // Example: the start date was picked and the end was never touched, so start keeps the
            // picked text and end becomes "". Only the start is then sent non-empty.
            if ("选择开始时间".equals(start)) start = "";
            if ("选择结束时间".equals(end)) end = "";
            NetRequest.getSettlementRecord(getApp().getCurrentUser().getId(), start, end, refreshCallback);
        }
    }

    @Override
    public void onPickerCancel(ScrollDatePicker picker, int[] values) {
        // The picker is closed on both paths, but only Sure passes its time on to the label chosen
        // by whichOne.
        picker.cancelPicker();
    }

    @Override
    public void onPickerSure(ScrollDatePicker picker, int[] values) {
        onDateSelected(picker.getTime());
        picker.cancelPicker();
    }

    /**
     * Reads the outer records list directly, so its count and rows change only when the callback
     * edits that list and calls notifyDataSetChanged.
     */
    class LVAdapter extends BaseRecyclerAdapter {

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_settlement, parent, false));
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        class ViewHolder extends BaseRecyclerViewHolder {
            TextView time, amount;

            public ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void update(int position) {
                SettlementRecordEntity record = records.get(position);
                // Each row shows the record's statistics time formatted by Utils.getTime, and the
                // operated sum as a string after a yuan sign.
                time.setText(Utils.getTime(record.getStatisticsTime()));
                amount.setText("￥" + record.getSumOperate());
            }

            @Override
            public void preSetContentView() {

            }

            @Override
            public void setViews() {
                // The views are looked up once per holder here and reused by update for every row
                // the holder is bound to.
                time = get(R.id.time);
                amount = get(R.id.price);
            }

            @Override
            public void setListeners() {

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

            }
        }
    }

    class RefreshCallback extends RequestCallback {

        @Override
        public void onStart() {

        }

        @Override
        public void onError(Exception ex) {
            // The pull spinner is stopped on failure as well, so it does not keep spinning after a
            // network error.
            refresh.setRefreshing(false);
            showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess(String data) {
            refresh.setRefreshing(false);
            // A null from preprocess is reported as a server alert. A non-zero code shows the
            // server's own message and leaves the current list as it was.
            Data d = Data.preprocess(data);
            if (d != null) {
                if (d.getCode() == 0) {
                    // The list is cleared before parsing, so a code-0 reply replaces the previous
                    // search results instead of appending to them.
                    records.clear();
                    try {
                        BaseEntity.addAllToList(d.getResult().optJSONArray("dataView"), records, SettlementRecordEntity.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.alert_parse);
                    }
                    // This runs even after a parse error, so the list view matches whatever the
                    // records list now holds.
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(d.getMsg());
                }
            } else {
                showToast(R.string.alert_server);
            }
        }

    }
}
