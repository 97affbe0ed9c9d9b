/*
 * Lists a merchant's room types for either the locked or the unlocked tab, loads them page by page
 * from the server, and lets the user select rows to lock or unlock in one request. getInstance
 * stores the tab type in the arguments, and afterAll sets the button labels and starts the first
 * load. The refresh, next-page and lock/unlock requests each use their own lazily created
 * callback, and a new request is skipped while that callback is still processing. A refresh
 * replaces the items and resets the page to 1, while the next page is appended to them. Row
 * selections are kept both in each entity's flag and in deletes, which getIds joins into the id
 * string for the lock/unlock call; a successful lock/unlock reloads the list.
 */
package fragment;

import activity.AddNewRoomTypePage;
import activity.RoomTypeManagePage;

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

import entity.RoomTypeEntity;

import java.util.ArrayList;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import utils.ImageLoader;
import utils.Utils;

import view.HorizontalDividerItemDecoration;
import view.SwipyRefreshLayout;
import view.SwipyRefreshLayoutDirection;

public class RoomTypeListFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {
    private SwipyRefreshLayout refresh;
    private RecyclerView recycler;
    private View bottomBar;
    private View selectAll;
    private TextView leftButton;
    private TextView middleButton;
    private TextView rightButton;
    private LVAdaper adapter;
    /**
     * Rows shown by the adapter: cleared and refilled on refresh, appended to on the next page.
     */
    private ArrayList<RoomTypeEntity> items;
    /**
     * Entities the user has ticked, in tap order; this is the set sent by the right button's
     * lock/unlock request.
     */
    private ArrayList<RoomTypeEntity> deletes;
    /**
     * Read in preSetContentView from the arguments getInstance sets, so a recreated fragment keeps
     * it.
     */
    private int type = TYPE_LOCKED;
    /**
     * Last page loaded; the next-page request asks for currentPage + 1, and the number is raised
     * only after that page parses.
     */
    private int currentPage = 1;
    /**
     * Each callback is kept and reused so that isProcessing can stop a second request of the same
     * kind while one is in flight.
     */
    private RequestCallback refreshPageCallback;
    private RequestCallback nextPageCallback;
    private RequestCallback lockUnlockCallback;
    /**
     * TYPE_LOCKED sends "0" as the list filter and "1" as the lock/unlock flag; TYPE_UNLOCKED
     * sends the opposite of each.
     */
    public final static int TYPE_LOCKED = 0;
    public final static int TYPE_UNLOCKED = 1;

    public static RoomTypeListFragment getInstance(int type) {
        RoomTypeListFragment frag = new RoomTypeListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads page 1 whenever the tab is shown again, so the list reflects changes made on
        // other screens.
        if (!hidden) {
            requestRefresh();
        }
    }

    @Override
    public void preSetContentView() {
        // getArguments() returns null for an instance not built through getInstance, and this line
        // would then throw.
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
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        Paint paint = new Paint();
        paint.setStrokeWidth(Utils.dip2px(activity, 1.0F));
        paint.setColor(findColor(R.color.very_light_purple));
        paint.setAntiAlias(true);
        recycler
                .addItemDecoration(new HorizontalDividerItemDecoration.Builder(activity)
                        .paint(paint).build());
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
        // Nothing is selected at start, so the bottom bar stays hidden until checkBottomBar sees a
        // selection; the left button is hidden and its click does nothing in onAction.
        bottomBar.setVisibility(View.GONE);
        leftButton.setVisibility(View.INVISIBLE);
        middleButton.setText(R.string.room_type_cancel);
        // The right button offers the opposite of the tab's state: lock on the unlocked tab,
        // unlock on the locked tab.
        switch (type) {
            case TYPE_UNLOCKED: // 已解锁
                rightButton.setText(R.string.room_type_lock);
                break;
            case TYPE_LOCKED: // 锁定
                rightButton.setText(R.string.room_type_unlock);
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
            case R.id.left_button:
            case R.id.middle_button:
            case R.id.right_button:
                onAction(v);
                break;
            case R.id.all_pick:
                onSelectAll();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Pulling from the top reloads page 1; any other direction loads the following page.
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            requestRefresh();
        } else {
            requestNextPage();
        }
    }

    class LVAdaper extends BaseRecyclerAdapter {

        class ViewHolder extends BaseRecyclerViewHolder {
            private ImageView circle;
            private TextView name;
            private TextView volume;
            private TextView area;
            private TextView bedType;
            private ImageView img;

            public ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void preSetContentView() {
            }

            @Override
            public void setViews() {
                circle = get(R.id.circle);
                name = get(R.id.name);
                volume = get(R.id.volume);
                area = get(R.id.area);
                bedType = get(R.id.bed);
                img = get(R.id.img);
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
            public void update(int position) {
                // The row's data is read by adapter position from items, which both callbacks keep
                // in step with notifyDataSetChanged.
                RoomTypeEntity type = items.get(position);
                ImageLoader.downLoadAndDisplayImageInList(type.getImgUrl(), img);
                circle.setSelected(type.isSelected());
                name.setText(type.getName());
                volume.setText("人数：" + type.getVolume());
                area.setText("面积：" + type.getArea());
                // A bed type equal to "1" shows the first label; any other value, null included,
                // shows the second.
                bedType.setText("床型：" + ("1".equals(type.getBedType()) ? "大床" : "小床"));
            }

            @Override
            public void afterAll() {
            }

            @Override
            public void update(Observable observable, Object data) {
            }

            @Override
            public void onClick(View v) {
                // A tap on the row body puts this entity in the app's bridge data before starting
                // the editor page, so that page can read it. Taps on the circle arrive with v ==
                // circle, so they skip this block and reach the switch.
                if (v == itemView) {
                    RoomTypeListFragment.this.getApp().setBridgeData(items.get(getPosition()));
                    RoomTypeListFragment.this.startActivity(new Intent(RoomTypeListFragment.this.activity,
                            AddNewRoomTypePage.class));
                }
                switch (v.getId()) {
                    case R.id.circle:
                        onSingleSelected();
                        break;
                    default:
                        break;
                }
            }

            /**
             * Toggles one row: it flips the flag, mirrors the flag on the circle, and adds the
             * entity to or removes it from deletes, so the flags and deletes agree. Tapping the
             * same row twice leaves deletes as it was.
             */
            public void onSingleSelected() {
                RoomTypeEntity entity = items.get(getPosition());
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
            return new ViewHolder(RoomTypeListFragment.this.getLayoutInflater().inflate(
                    R.layout.item_room_type_manage, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Left button: no action for either tab. Middle button: clears the selection. Right button:
     * sends lock/unlock for both tabs, and requestLockUnlock picks the flag by type.
     */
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

    /**
     * Resets flags, deletes and the select-all view together so that they stay consistent, then
     * hides the bar and redraws the rows.
     */
    private void onCancel() {
        for (RoomTypeEntity entity : items) {
            entity.setIsSelected(false);
        }
        deletes.clear();
        selectAll.setSelected(false);
        checkBottomBar();
        adapter.notifyDataSetChanged();
    }

    /**
     * The select-all state is read before it is flipped. When select-all is off, every item is
     * marked and all are copied into deletes, then the view turns on. When it is on, every item is
     * cleared and deletes stays empty. Example: with 3 items and select-all off, all three flags
     * become true, deletes holds 3 entries and the bar is shown.
     */
    private void onSelectAll() {
        for (RoomTypeEntity entity : items) {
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
        // The bar is visible exactly while at least one row is selected.
        if (deletes.size() == 0) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    public void startSearch() {
        // A search is a page-1 reload, which uses whatever getLayoutName returns from the activity
        // at that moment.
        requestRefresh();
    }

    class RefreshPageCallback extends RequestCallback {

        @Override
        public void onStart() {
        }

        @Override
        public void onError(Exception e) {
            // On a network failure the items already shown are left untouched.
            refresh.setRefreshing(false);
            showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess(String result) {
            refresh.setRefreshing(false);
            // A null from preprocess counts as a server error; a nonzero code shows the server's
            // own message and keeps the old items.
            Data data = Data.preprocess(result);
            if (data != null) {
                if (data.getCode() == 0) {
                    // The list is cleared before parsing, so after a parse failure it holds only
                    // what addAllToList added before it threw.
                    items.clear();
                    try {
                        BaseEntity.addAllToList(data.getResult().optJSONArray("dataView"),
                                items,
                                RoomTypeEntity.class);
                        adapter.notifyDataSetChanged();
                        // Returns to page 1.
                        currentPage = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.alert_parse);
                    }
                    // Drops selections that pointed at the replaced objects and shows the list as
                    // it now is, also after a parse failure.
                    RoomTypeListFragment.this.onCancel();
                } else {
                    showToast(data.getMsg());
                }
            } else {
                showToast(R.string.alert_server);
            }
        }
    }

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
            // The spinner is stopped first so that it ends on every outcome below.
            refresh.setRefreshing(false);
            Data data = Data.preprocess(result);
            if (data != null) {
                if (data.getCode() == 0) {
                    try {
                        // New rows are appended after the existing ones. currentPage is raised
                        // only after a successful parse, so a failed page is asked for again on
                        // the next pull.
                        BaseEntity.addAllToList(data.getResult().optJSONArray("dataView"),
                                items,
                                RoomTypeEntity.class);
                        adapter.notifyDataSetChanged();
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

    class LockUnlockCallback extends RequestCallback {

        @Override
        public void onStart() {
            // The dialog stays up until onError or onSuccess cancels it.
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
                    // On success the list reloads, so the changed room types leave this tab, and
                    // the refresh clears the selection through onCancel. The server message is
                    // shown whether or not the code is 0.
                    requestRefresh();
                }
                showToast(data.getMsg());
            } else {
                showToast(R.string.alert_server);
            }
        }
    }

    /**
     * Always asks for page "1"; currentPage is reset only by the callback after a successful
     * parse.
     */
    private void requestRefresh() {
        if (refreshPageCallback == null) {
            refreshPageCallback = new RefreshPageCallback();
        }
        if (!refreshPageCallback.isProcessing()) {
            // The list filter is "0" for the locked tab and "1" for the unlocked tab.
            NetRequest.getRoomType(getApp().getCurrentUser().getMerchantId(), getLayoutName(),
                    type == TYPE_LOCKED ? "0" : "1", String.valueOf(1),
                    refreshPageCallback);
        }
    }

    private void requestNextPage() {
        if (nextPageCallback == null) {
            nextPageCallback = new NextPageCallback();
        }
        if (!nextPageCallback.isProcessing()) {
            NetRequest.getRoomType(getApp().getCurrentUser().getMerchantId(), getLayoutName(),
                    type == TYPE_LOCKED ? "0" : "1", String.valueOf(currentPage + 1),
                    nextPageCallback);
        }
    }

    private void requestLockUnlock() {
        if (lockUnlockCallback == null) {
            lockUnlockCallback = new LockUnlockCallback();
        }
        if (!lockUnlockCallback.isProcessing()) {
            String ids = getIds();
            // Nothing is sent when no row is selected, because getIds then returns an empty
            // string.
            if (!TextUtils.isEmpty(ids)) {
                // The flag is the reverse of the list filter: the locked tab sends "1" and the
                // unlocked tab sends "0".
                NetRequest.lockUnlockRoomType(getIds(), getApp().getCurrentUser().getMerchantId(),
                        type == TYPE_LOCKED ? "1" : "0", lockUnlockCallback);
            }
        }
    }

    /**
     * Appends a comma after every id, the last one included: ids 5 and 9 give "5,9,". An empty
     * deletes gives an empty string.
     */
    private String getIds() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < deletes.size(); i++) {
            sb.append(deletes.get(i).getId());
            sb.append(",");
        }
        return sb.toString();
    }

    private String getLayoutName() {
        // The host must be a RoomTypeManagePage, or this cast throws ClassCastException.
        return ((RoomTypeManagePage) activity).getTypeName();
    }
}
