/*
 * Shows a paged, pull-to-refresh list of stair records for the current merchant and lets the user
 * lock or unlock the selected rows in one request. The list is filtered by the locked or unlocked
 * type and by a name read from the hosting StairsManagePage. Both loading callbacks write into the
 * shared items list. Selected rows are kept in deletes, which controls whether the bottom bar
 * shows and supplies the ids sent to the server. A successful lock or unlock reloads page 1, and
 * every successful reload clears the selection through onCancel.
 */
package fragment;

import activity.EditStairsPage;
import activity.StairsManagePage;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.BaseEntity;
import base.BaseFragment;
import base.BaseRecyclerAdapter;
import base.BaseRecyclerViewHolder;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.StairsEntity;

import java.util.ArrayList;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import utils.Utils;

import view.HorizontalDividerItemDecoration;
import view.SwipyRefreshLayout;
import view.SwipyRefreshLayoutDirection;

public class StairsListFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {
    /**
     * The type decides two request values: TYPE_LOCKED asks the list for "0" and sends "1" when
     * acting, while TYPE_UNLOCKED does the reverse.
     */
    public static final int TYPE_LOCKED = 0;
    public static final int TYPE_UNLOCKED = 1;

    /**
     * type chooses which list is loaded and which action the right button performs, and should be
     * TYPE_LOCKED or TYPE_UNLOCKED. It goes in the arguments, so a fragment the system recreates
     * keeps it.
     */
    public static StairsListFragment getInstance(int type) {
        StairsListFragment frag = new StairsListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Reloads page 1 each time the fragment is shown again; hiding it starts no request.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        systemErr("StairsListFragment isHidden=" + hidden);
        if (!hidden) {
            requestRefresh();
        }
    }

    private SwipyRefreshLayout refresh;
    private RecyclerView recycler;
    private LVAdaper adapter;
    /**
     * items holds the loaded rows in display order, and the adapter reads positions straight from
     * it; deletes holds the selected rows, which are the same objects found in items.
     */
    private ArrayList<StairsEntity> items;
    private ArrayList<StairsEntity> deletes;
    private int type = TYPE_LOCKED;
    /**
     * The number of the last page appended; a refresh resets it to 1 and each parsed next page
     * adds 1.
     */
    private int currentPage = 1;

    /**
     * Reads the type from the arguments, so the fragment must be built through getInstance;
     * without arguments getArguments returns null and this line throws.
     */
    @Override
    public void preSetContentView() {
        type = getArguments().getInt("type");
        items = new ArrayList<>();
        deletes = new ArrayList<>();
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.fragment_room_type_list;
    }

    private View bottomBar;
    private View selectAll;
    private TextView leftButton;
    private TextView middleButton;
    private TextView rightButton;

    @Override
    public void setViews() {
        refresh = get(R.id.swipy);
        recycler = get(R.id.list);
        bottomBar = get(R.id.bottom_bar);
        selectAll = get(R.id.all_pick);
        leftButton = get(R.id.left_button);
        middleButton = get(R.id.middle_button);
        rightButton = get(R.id.right_button);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        // 添加分割线
        Paint paint = new Paint();
        paint.setStrokeWidth(Utils.dip2px(activity, 1));
        paint.setColor(findColor(R.color.very_light_purple));
        paint.setAntiAlias(true);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(activity).paint(paint).build());
    }

    @Override
    public void setListeners() {
        refresh.setOnRefreshListener(this);
        selectAll.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        middleButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void setAdapters() {
        adapter = new LVAdaper();
        recycler.setAdapter(adapter);
    }

    /**
     * The bottom bar stays hidden until a row is selected, the left button is unused, and the
     * right label names the opposite of the list's state, for example unlock on the locked list;
     * the first load runs last.
     */
    @Override
    public void afterAll() {
        bottomBar.setVisibility(View.GONE);
        leftButton.setVisibility(View.INVISIBLE);
        middleButton.setText(R.string.room_type_cancel);
        switch (type) {
            case TYPE_LOCKED:
                rightButton.setText(R.string.room_type_unlock);
                break;
            case TYPE_UNLOCKED:
                rightButton.setText(R.string.room_type_lock);
                break;
        }
        requestRefresh();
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_pick:
                onSelectAll();
                break;
            case R.id.left_button:
            case R.id.middle_button:
            case R.id.right_button:
                onAction(v);
                break;
        }
    }

    /**
     * A pull from the top reloads page 1; a pull from any other direction appends the next page.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            requestRefresh();
        } else {
            requestNextPage();
        }
    }

    class LVAdaper extends BaseRecyclerAdapter {
        class ViewHolder extends BaseRecyclerViewHolder {
            private TextView circle;
            private TextView name;

            public ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void update(int position) {
                // The position indexes items directly, so items must match what the adapter was
                // last told through notifyDataSetChanged.
                StairsEntity stairs = items.get(position);
                circle.setSelected(stairs.isSelected());
                circle.setText("楼层数：" + stairs.getStairs());
                name.setText("楼层别名：" + stairs.getName());
            }

            @Override
            public void preSetContentView() {

            }

            @Override
            public void setViews() {
                circle = get(R.id.circle_and_stairs);
                name = get(R.id.other_name);
            }

            @Override
            public void setListeners() {
                circle.setOnClickListener(this);
                itemView.setOnClickListener(this);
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
                // Tapping the row passes its entity to EditStairsPage through the app's bridge
                // data; tapping the circle instead toggles selection below.
                if (itemView == v) {
                    getApp().setBridgeData(items.get(getPosition()));
                    startActivity(new Intent(activity, EditStairsPage.class));
                }
                switch (v.getId()) {
                    case R.id.circle_and_stairs:
                        onSingleSelected();
                        break;
                }
            }

            /**
             * Toggles the row's own flag and keeps deletes in step, adding the entity when it
             * becomes selected and removing it when it is cleared; the bottom bar is then
             * rechecked.
             */
            public void onSingleSelected() {
                StairsEntity entity = items.get(getPosition());
                entity.setIsSelected(!entity.isSelected());
                circle.setSelected(entity.isSelected());
                if (entity.isSelected()) {
                    deletes.add(entity);
                } else {
                    deletes.remove(entity);
                }
                checkBottomBar();
            }
        }

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_stairs_management, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private RequestCallback refreshPageCallback;

    /**
     * The refresh callback is created once and reused, and no new request starts while it reports
     * processing; the page number sent is always "1".
     */
    private void requestRefresh() {
        if (null == refreshPageCallback) {
            refreshPageCallback = new RefreshCallback();
        }
        if (!refreshPageCallback.isProcessing()) {
            NetRequest.getStairsList(getApp().getCurrentUser().getMerchantId(), getStairsName(), type == TYPE_LOCKED ? "0" : "1", String.valueOf(1), refreshPageCallback);
        }
    }

    private RequestCallback nextPageCallback;

    private void requestNextPage() {
        if (null == nextPageCallback) {
            nextPageCallback = new NextPageCallback();
        }
        if (!nextPageCallback.isProcessing()) {
            // Asks for currentPage + 1, and the counter only moves after a successful parse, so a
            // failed request retries the same page next time.
            NetRequest.getStairsList(getApp().getCurrentUser().getMerchantId(), getStairsName(), type == TYPE_LOCKED ? "0" : "1", String.valueOf(currentPage + 1), nextPageCallback);
        }
    }

    /**
     * Casts the host activity, so the fragment must live inside StairsManagePage; the value is the
     * name filter sent with every list request.
     */
    private String getStairsName() {
        return ((StairsManagePage) activity).getTypeName();
    }

    private RequestCallback lockOrUnLockCallback;

    /**
     * Nothing is sent while a lock or unlock request is processing, or when no row is selected,
     * because getIds then returns an empty string.
     */
    private void requestLockOrUnlock() {
        if (null == lockOrUnLockCallback) {
            lockOrUnLockCallback = new LockOrUnlockCallback();
        }
        if (!lockOrUnLockCallback.isProcessing()) {
            String ids = getIds();
            if (!TextUtils.isEmpty(ids)) {
                NetRequest.lockUnlockStairs(ids, getApp().getCurrentUser().getMerchantId(), type == TYPE_LOCKED ? "1" : "0", lockOrUnLockCallback);
            }
        }
    }

    /**
     * Joins the selected ids with a trailing comma; for example ids 3 and 7 give "3,7,", and an
     * empty selection gives "".
     */
    private String getIds() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < deletes.size(); i++) {
            sb.append(deletes.get(i).getId());
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * The left button has no action, the middle button clears the selection, and the right button
     * sends the lock or unlock request on both lists.
     */
    private void onAction(View v) {
        if (v == leftButton) {
            switch (type) {
                case TYPE_LOCKED:
                    break;
            }
        } else if (v == middleButton) {
            switch (type) {
                case TYPE_LOCKED:
                case TYPE_UNLOCKED:
                    onCancel();
                    break;
            }
        } else if (v == rightButton) {
            switch (type) {
                case TYPE_LOCKED:
                    requestLockOrUnlock();
                    break;
                case TYPE_UNLOCKED:
                    requestLockOrUnlock();
                    break;
            }
        }
    }

    /**
     * Clears the selection everywhere: the flag on each row, deletes, and the select-all state. It
     * then hides the bar and redraws the rows.
     */
    private void onCancel() {
        for (StairsEntity entity : items) {
            entity.setIsSelected(false);
        }
        deletes.clear();
        selectAll.setSelected(false);
        checkBottomBar();
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the select-all state from before the click and flips it only after the rows and deletes
     * are set. Example: with 5 rows and select-all off, all 5 become selected, deletes holds 5 and
     * the bar shows. With select-all on, every row is cleared and deletes is emptied.
     */
    private void onSelectAll() {
        for (StairsEntity entity : items) {
            entity.setIsSelected(!selectAll.isSelected());
        }
        deletes.clear();
        if (!selectAll.isSelected()) {
            deletes.addAll(items);
        }
        selectAll.setSelected(!selectAll.isSelected());
        adapter.notifyDataSetChanged();
        checkBottomBar();
    }

    /**
     * The bar is visible exactly when at least one row is in deletes.
     */
    private void checkBottomBar() {
        if (deletes.size() == 0) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a blocking progress dialog while the request runs. On code 0 it reloads the list,
     * which also clears the selection, and the server's message is shown whether or not the code
     * was 0.
     */
    class LockOrUnlockCallback extends RequestCallback {
        @Override
        public void onStart() {
            activity.showProgressDialog("正在处理...");
        }

        @Override
        public void onError(Exception e) {
            activity.cancelProgressDialog();
            showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess(String result) {
            activity.cancelProgressDialog();
            Data data = Data.preprocess(result);
            if (null != data) {
                if (data.getCode() == 0) {
                    requestRefresh();
                }
                showToast(data.getMsg());
            } else {
                showToast(R.string.alert_server);
            }
        }
    }

    /**
     * Appends the rows of the result's "dataView" array to items without clearing it, so the
     * existing selection and select-all state are kept.
     */
    class NextPageCallback extends RequestCallback {
        @Override
        public void onStart() {

        }

        @Override
        public void onError(Exception e) {
            refresh.setRefreshing(false);
            showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess(String result) {
            // The refresh spinner is stopped first, so it ends on every success path, including
            // server errors and parse failures.
            refresh.setRefreshing(false);
            Data data = Data.preprocess(result);
            if (null != data) {
                if (data.getCode() == 0) {
                    try {
                        // 处理分页数据
                        BaseEntity.addAllToList(data.getResult().optJSONArray("dataView"), items, StairsEntity.class);
                        // 通知列表更新数据
                        adapter.notifyDataSetChanged();
                        // 更新页数
                        currentPage++;
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.alert_parse);
                    }
                } else {
                    showToast(data.getMsg());
                }
            } else {
                showToast(R.string.alert_server);
            }
        }
    }

    /**
     * Replaces items with the first page and resets currentPage to 1.
     */
    class RefreshCallback extends RequestCallback {
        @Override
        public void onStart() {

        }

        @Override
        public void onError(Exception e) {
            refresh.setRefreshing(false);
            showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess(String result) {
            refresh.setRefreshing(false);
            Data data = Data.preprocess(result);
            if (null != data) {
                if (data.getCode() == 0) {
                    // items is cleared before parsing, so a parse failure leaves the list empty.
                    items.clear();
                    try {
                        // 处理分页数据
                        BaseEntity.addAllToList(data.getResult().optJSONArray("dataView"), items, StairsEntity.class);
                        // 通知列表更新数据
                        adapter.notifyDataSetChanged();
                        // 更新页数
                        currentPage = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.alert_parse);
                    }
                    // 更新多选框
                    onCancel();
                } else {
                    showToast(data.getMsg());
                }
            } else {
                showToast(R.string.alert_server);
            }
        }
    }

    /**
     * Reloads page 1, so the host's current name filter takes effect and the previous rows are
     * replaced.
     */
    public void startSearch() {
        requestRefresh();
    }
}
