/*
 * Shows one paged list of room sets, either the locked ones or the unlocked ones depending on
 * type, and lets the user select entries and send the selection to the server in a single
 * lock/unlock request. items holds the loaded rows and deletes holds the selected subset; the
 * adapter, the select-all toggle and the bottom bar all read these two lists. A pull from the top
 * reloads page 1 and replaces items, a pull from the bottom appends page currentPage + 1, and a
 * successful lock/unlock triggers a reload. Each request kind has its own lazily created callback,
 * and a new request of that kind is skipped while its callback reports isProcessing().
 */
package fragment;

import activity.EditSetPage;
import activity.RoomSetManagePage;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseEntity;
import base.BaseFragment;
import base.BaseRecyclerAdapter;
import base.BaseRecyclerViewHolder;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.RoomSetEntity;

import java.util.ArrayList;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import utils.Utils;

import view.HorizontalDividerItemDecoration;
import view.SwipyRefreshLayout;
import view.SwipyRefreshLayoutDirection;

public class RoomSetFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {
    /**
     * selectAll's selected state doubles as the select-all flag. bottomBar is shown only while
     * deletes is non-empty (see checkBottomBar).
     */
    private View selectAll, bottomBar;
    private RecyclerView recycler;
    /**
     * deletes holds references to entities from items that are currently selected, in the order
     * they were picked. getIds joins their ids for the lock/unlock request.
     */
    private ArrayList<RoomSetEntity> items, deletes;
    private SwipyRefreshLayout refresh;
    private LVAdaper adapter;
    private TextView leftButton, middleButton, rightButton;
    private RequestCallback lockUnlockCallback;
    /**
     * 当前类型：0为锁定，1为解除锁定
     */
    private int type = TYPE_LOCKED;
    /**
     * Last page loaded successfully. A refresh resets it to 1, and a next-page load increments it
     * only after the page parses, so a failed load-more retries the same page number.
     */
    private int currentPage = 1;
    /**
     * Created on first use and then reused, so isProcessing() on the same instance can block
     * duplicate requests of one kind.
     */
    private RequestCallback nextPageCallback, refreshPageCallback;

    public static final int TYPE_LOCKED = 0;
    public static final int TYPE_UNLOCKED = 1;

    /**
     * Use this factory rather than the constructor so that type is set before afterAll() picks the
     * button label and loads the first page. It goes in the arguments, so a fragment the system
     * recreates keeps it.
     */
    public static RoomSetFragment getInstance(int type) {
        RoomSetFragment frag = new RoomSetFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Reloads page 1 each time the fragment is shown again. Through RefreshCallback this
            // also clears any selection.
            requestRefreshPage();
        }
    }

    @Override
    public void preSetContentView() {
        // Needs the arguments set by getInstance. Both lists start empty here.
        type = getArguments().getInt("type");
        items = new ArrayList<>();
        deletes = new ArrayList<>();
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.fragment_room_type_list;
    }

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
        // Rows are separated by a 1dp divider line drawn with this paint.
        Paint paint = new Paint();
        paint.setStrokeWidth(Utils.dip2px(activity, 1));
        paint.setColor(findColor(R.color.very_light_purple));
        paint.setAntiAlias(true);
        HorizontalDividerItemDecoration dividerItemDecoration = new HorizontalDividerItemDecoration.Builder(activity).paint(paint).build();
        recycler.addItemDecoration(dividerItemDecoration);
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
        recycler.setAdapter(adapter = new LVAdaper());
    }

    @Override
    public void afterAll() {
        // Nothing is selected at start, so the bottom bar is hidden. leftButton is INVISIBLE
        // rather than GONE, so it keeps its layout space and the other two buttons do not shift.
        bottomBar.setVisibility(View.GONE);
        leftButton.setVisibility(View.INVISIBLE);
        middleButton.setText(R.string.room_type_cancel);
        // A locked list offers unlock and an unlocked list offers lock, matching the reversed flag
        // that requestLockUnlock sends. Any other type value leaves the layout's default text.
        switch (type) {
            case TYPE_LOCKED:
                rightButton.setText(R.string.room_type_unlock);
                break;
            case TYPE_UNLOCKED:
                rightButton.setText(R.string.room_type_lock);
                break;
        }
        requestRefreshPage();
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

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // TOP is the pull-down gesture. Any other direction is treated as load-more.
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            requestRefreshPage();
        } else {
            requestNextPage();
        }
    }

    private void requestRefreshPage() {
        if (refreshPageCallback == null) {
            refreshPageCallback = new RefreshCallback();
        }
        if (!refreshPageCallback.isProcessing()) {
            // The page argument is always "1" here. The status flag is "0" for TYPE_LOCKED and "1"
            // for anything else.
            NetRequest.getRoomSets(getApp().getCurrentUser().getMerchantId(),
                    getLayoutName(),
                    type == TYPE_LOCKED ? "0" : "1",
                    String.valueOf(1),
                    refreshPageCallback);
        }
    }

    private void requestNextPage() {
        if (nextPageCallback == null) {
            nextPageCallback = new NextPageCallback();
        }
        if (!nextPageCallback.isProcessing()) {
            // Asks for the page after currentPage. For example, with currentPage 2 this sends "3",
            // and another pull before that page parses sends "3" again.
            NetRequest.getRoomSets(getApp().getCurrentUser().getMerchantId(),
                    getLayoutName(),
                    type == TYPE_LOCKED ? "0" : "1",
                    String.valueOf(currentPage + 1),
                    nextPageCallback);
        }
    }

    private void requestLockUnlock() {
        if (lockUnlockCallback == null) {
            lockUnlockCallback = new LockUnlockCallback();
        }
        if (!lockUnlockCallback.isProcessing()) {
            // ids is empty when nothing is selected. In that case no request is sent and no
            // progress dialog appears.
            String ids = getIds();
            if (!TextUtils.isEmpty(ids)) {
                // The flag is the reverse of the list filter: "1" while viewing locked sets and
                // "0" while viewing unlocked ones.
                NetRequest.lockUnlockRoomSet(ids, getApp().getCurrentUser().getMerchantId(), type == TYPE_LOCKED ? "1" : "0", lockUnlockCallback);
            }
        }
    }

    private String getLayoutName() {
        // Casts the host to RoomSetManagePage, so this fragment only works inside that activity.
        // With no activity attached, an empty name is sent.
        return activity == null ? "" : ((RoomSetManagePage) activity).getTypeName();
    }

    private String getIds() {
        // Every id is followed by a comma, including the last one. For example, ids 5 and 9 give
        // "5,9,", and an empty deletes gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < deletes.size(); i++) {
            sb.append(deletes.get(i).getId());
            sb.append(",");
        }
        return sb.toString();
    }

    private void onAction(View v) {
        if (v == leftButton) {
            switch (type) {
                case TYPE_LOCKED:
                case TYPE_UNLOCKED:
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
            // Both types send the same request. The direction of the change comes from type inside
            // requestLockUnlock.
            switch (type) {
                case TYPE_LOCKED:
                    requestLockUnlock();
                    break;
                case TYPE_UNLOCKED:
                    requestLockUnlock();
                    break;
            }
        }
    }

    private void onCancel() {
        // Clears the flag on every entity together with deletes, so the two stay consistent. It
        // then hides the bottom bar and redraws all rows.
        for (RoomSetEntity entity : items) {
            entity.setIsSelected(false);
        }
        deletes.clear();
        selectAll.setSelected(false);
        checkBottomBar();
        adapter.notifyDataSetChanged();
    }


    private void onSelectAll() {
        // Each flag is set from selectAll's state before that state flips. If selectAll was
        // unselected, every item is marked and deletes becomes a copy of items. If it was
        // selected, every item is unmarked and deletes stays empty. Single taps in
        // onSingleSelected never change selectAll.
        for (RoomSetEntity entity : items) {
            entity.setIsSelected(!selectAll.isSelected());
        }
        deletes.clear();
        if (!selectAll.isSelected()) {
            deletes.addAll(items);
        }
        selectAll.setSelected(selectAll.isSelected() ? false : true);
        adapter.notifyDataSetChanged();
        checkBottomBar();
    }

    private void checkBottomBar() {
        // Driven only by deletes, so callers must update deletes before calling this.
        if (deletes.size() == 0) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces items with page 1. The refresh indicator is stopped on both success and error.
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
            if (data != null) {
                if (data.getCode() == 0) {
                    // items is cleared before parsing. After a parse failure the list holds at
                    // most what was added before the exception, and currentPage keeps its old
                    // value.
                    items.clear();
                    try {
                        BaseEntity.addAllToList(data.getResult().optJSONArray("dataView"), items, RoomSetEntity.class);
                        adapter.notifyDataSetChanged();
                        currentPage = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.alert_parse);
                    }
                    // Drops any selection, because deletes may hold entities that are no longer
                    // in items, and shows the list as it now is, also after a parse failure.
                    RoomSetFragment.this.onCancel();
                } else {
                    // A non-zero code shows the server's message and leaves the list and the
                    // selection unchanged.
                    showToast(data.getMsg());
                }
            } else {
                showToast(R.string.alert_server);
            }
        }
    }

    /**
     * Appends the next page without clearing items and without touching the selection, so entries
     * already in deletes stay selected.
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
            refresh.setRefreshing(false);
            Data data = Data.preprocess(result);
            if (data != null) {
                if (data.getCode() == 0) {
                    try {
                        BaseEntity.addAllToList(data.getResult().optJSONArray("dataView"), items, RoomSetEntity.class);
                        adapter.notifyDataSetChanged();
                        // Advanced only after the page parses, so the next pull asks for the
                        // following page.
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
     * Wraps the lock/unlock request in a progress dialog. A zero code reloads page 1, which clears
     * the selection. The server's message is shown for zero and non-zero codes alike.
     */
    class LockUnlockCallback extends RequestCallback {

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
            if (data != null) {
                if (data.getCode() == 0) {
                    requestRefreshPage();
                }
                showToast(data.getMsg());
            } else {
                showToast(R.string.alert_server);
            }
        }
    }

    /**
     * Binds items to item_set_management rows. Rows read items directly, so every change to items
     * must be followed by a notify call.
     */
    class LVAdaper extends BaseRecyclerAdapter {

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(RoomSetFragment.this.getLayoutInflater().inflate(R.layout.item_set_management, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ViewHolder extends BaseRecyclerViewHolder {
            private ImageView circle;
            private TextView name, hasBreakfast, relateType, price, cashBack;

            public ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void preSetContentView() {

            }

            @Override
            public void update(int position) {
                // Reads the entity fresh on each bind. The circle's selected state mirrors the
                // entity flag, so a recycled row never shows a stale selection.
                RoomSetEntity entity = items.get(position);
                circle.setSelected(entity.isSelected());
                name.setText("套餐名称：" + entity.getName());
                hasBreakfast.setText("是否含早：" + entity.getIsBreakfast());
                relateType.setText("关联房型：" + entity.getRelateType());
                price.setText("￥" + entity.getPrice());
                cashBack.setText("返现金额：￥" + entity.getCashBack());
            }

            @Override
            public void setViews() {
                circle = get(R.id.circle);
                name = get(R.id.set_name);
                hasBreakfast = get(R.id.has_breakfast);
                relateType = get(R.id.relate_type);
                price = get(R.id.price);
                cashBack = get(R.id.cash_back);
                itemView.setOnClickListener(this);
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

            /**
             * A tap on the row hands the entity to EditSetPage through the app's bridge data. A
             * tap on the circle has v equal to the circle, not itemView, so it only toggles
             * selection and does not open the editor.
             */
            @Override
            public void onClick(View v) {
                if (v == itemView) {
                    RoomSetFragment.this.getApp().setBridgeData(items.get(getPosition()));
                    RoomSetFragment.this.startActivity(new Intent(activity, EditSetPage.class));
                }
                switch (v.getId()) {
                    case R.id.circle:
                        onSingleSelected();
                        break;
                }
            }

            /**
             * Updates only this row's circle instead of notifying the adapter, and keeps deletes
             * in step with the entity flag. Selecting and then deselecting leaves deletes as it
             * was.
             */
            public void onSingleSelected() {
                RoomSetEntity entity = items.get(getPosition());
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
    }

    /**
     * Reloads page 1 and uses whatever getTypeName() on the host returns at that moment.
     */
    public void startSearch() {
        requestRefreshPage();
    }
}
