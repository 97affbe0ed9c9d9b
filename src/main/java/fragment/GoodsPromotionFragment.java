/*
 * Shows one page-loaded list of a merchant's goods promotions, filtered by a locked or unlocked
 * type flag, and lets the user select rows and lock or unlock them in one request. The type
 * arrives through the arguments bundle from getInstance and is read in preSetContentView before
 * the views are built. Pull-down and pull-up on the swipe layout go through requestRefresh and
 * requestNextPage, whose callbacks refill or extend items. Row taps and the select-all control
 * keep deletes, the bottom bar and select-all state in step. A successful lock or unlock triggers
 * a fresh refresh, which also clears every selection.
 */
package fragment;

import activity.EditGoodsPromotionPage;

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

import entity.GoodsPromotionEntity;

import java.util.ArrayList;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import utils.Utils;

import view.HorizontalDividerItemDecoration;
import view.SwipyRefreshLayout;
import view.SwipyRefreshLayoutDirection;

public class GoodsPromotionFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * Values of the type flag; the same two numbers are also compared with each row entity's own
     * type when a row is drawn.
     */
    public static final int TYPE_LOCKED = 0;
    public static final int TYPE_UNLOCKED = 1;

    /**
     * Chooses the filter value sent when loading and the opposite value sent when locking or
     * unlocking, so it must be set before the first request.
     */
    private int type = TYPE_LOCKED;

    private ArrayList<GoodsPromotionEntity> items;
    /**
     * Holds the currently selected rows; its size drives the bottom bar and select-all state, and
     * its entities' ids form the lock/unlock request.
     */
    private ArrayList<GoodsPromotionEntity> deletes;
    private LVAdaper adapter;
    private SwipyRefreshLayout refresh;
    private RecyclerView recycler;
    private TextView leftButton;
    private TextView middleButton;
    private TextView rightButton;
    private View bottomBar;
    private View selectAll;

    private RequestCallback refreshPageCallback;
    /**
     * Last page loaded successfully; a refresh resets it to 1 and each parsed next page raises it
     * by one.
     */
    private int currentPage = 1;
    private RequestCallback nextPageCallback;
    /**
     * Each callback is created lazily and reused, so its processing flag can block a second
     * request of the same kind while one is in flight.
     */
    private RequestCallback lockUnlockCallback;

    /**
     * Puts the type in the arguments bundle under "type", which preSetContentView reads back, so
     * instances should be made here rather than with the plain constructor.
     */
    public static GoodsPromotionFragment getInstance(int type){
        GoodsPromotionFragment frag = new GoodsPromotionFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Reloads each time the fragment is shown again, so rows changed elsewhere, such as on the
     * edit page, appear without a manual pull.
     */
    @Override
    public void onHiddenChanged(boolean hidden){
        if(!hidden){
            requestRefresh();
        }
    }

    /**
     * The list starts empty; the rows come from the first refresh in afterAll.
     */
    @Override
    public void preSetContentView() {
        type = getArguments().getInt("type");
        items = new ArrayList<GoodsPromotionEntity>();
        deletes = new ArrayList<GoodsPromotionEntity>();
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
        // The divider paint is 10dp wide, converted to pixels for the current screen.
        paint.setStrokeWidth(Utils.dip2px(activity, 10));
        paint.setColor(findColor(R.color.very_light_purple));
        paint.setAntiAlias(true);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(activity)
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
        // The bottom bar starts hidden because nothing is selected yet; the left button is kept
        // invisible since onAction gives it no action.
        bottomBar.setVisibility(View.GONE);
        leftButton.setVisibility(View.INVISIBLE);
        middleButton.setText(R.string.room_type_cancel);
        // The right button names the action that switches the current tab's rows to the other
        // state.
        switch (type){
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
        // Select-all toggles all rows; the three bottom buttons are told apart again in onAction
        // by comparing the view itself.
        switch (v.getId()){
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
        // A pull from the top reloads page 1; any other direction appends the next page.
        if(SwipyRefreshLayoutDirection.TOP == direction){
            requestRefresh();
        }else{
            requestNextPage();
        }
    }

    private void onAction(View v){
        if(v == leftButton){
            switch (type){
                default:
                    break;
            }
        }else if(v == middleButton){
            // Both tabs treat the middle button as cancelling the selection.
            switch (type){
                case TYPE_LOCKED:
                case TYPE_UNLOCKED:
                    onCancel ();
                    break;
            }
        }else if(v == rightButton){
            // Both tabs send the selection to the server; requestLockUnlock picks lock or unlock
            // from the type.
            switch (type){
                case TYPE_LOCKED:
                case TYPE_UNLOCKED:
                    requestLockUnlock();
                    break;
            }
        }
    }

    /**
     * Clears every selection and select-all, and empties deletes so the bottom bar hides again.
     */
    private void onCancel(){
        for(GoodsPromotionEntity item : items){
            item.setIsSelected(false);
        }
        deletes.clear();
        selectAll.setSelected(false);
        checkBottomBar();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the select-all state before flipping it: when it was off, every row is marked and
     * deletes becomes a copy of items; when it was on, every row is cleared and deletes is left
     * empty. The flip happens after the loop, so reversing the order would invert the result.
     */
    private void onSelectAll(){
        for(GoodsPromotionEntity item : items){
            item.setIsSelected(!selectAll.isSelected());
        }

        deletes.clear();
        if(!selectAll.isSelected()){
            deletes.addAll(items);
        }

        selectAll.setSelected(selectAll.isSelected() ? false : true);
        adapter.notifyDataSetChanged();
        checkBottomBar();
    }

    /**
     * The bar is visible exactly when at least one row is selected.
     */
    private void checkBottomBar(){
        if(deletes.size() == 0){
            bottomBar.setVisibility(View.GONE);
        }else{
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Select-all turns on only when every loaded row is selected: with 3 rows, 2 selected leaves
     * it off and 3 selected turns it on.
     */
    private void checkSelected(){
        if(deletes.size() == 0){
            selectAll.setSelected(false);
        }else if(deletes.size() > 0 && deletes.size() < items.size()){
            selectAll.setSelected(false);
        }else if(deletes.size() > 0 && deletes.size() == items.size()){
            selectAll.setSelected(true);
        }
        checkBottomBar();
    }

    private void requestRefresh(){
        if(refreshPageCallback == null){
            refreshPageCallback = new RefreshPageCallback();
        }
        // Skips the call while a previous refresh is still running; the locked tab asks for filter
        // "1" and the unlocked tab for "0", always starting at page "1".
        if(!refreshPageCallback.isProcessing()){
            NetRequest.getGoodsPromotions(getApp().getCurrentUser().getMerchantId(),
                    type == TYPE_LOCKED ? "1" : "0", "1", refreshPageCallback);
        }
    }

    private void requestNextPage(){
        if(nextPageCallback == null){
            nextPageCallback = new NextPageCallback();
        }
        // Asks for the page after the last one loaded, for example "2" after a refresh, and does
        // nothing while a previous next-page call is still running.
        if(!nextPageCallback.isProcessing()){
            NetRequest.getGoodsPromotions(getApp().getCurrentUser().getMerchantId(),
                    type == TYPE_LOCKED ? "1" : "0", String.valueOf(currentPage + 1), nextPageCallback);
        }
    }

    private void requestLockUnlock(){
        if(lockUnlockCallback == null){
            lockUnlockCallback = new LockUnlockCallback();
        }
        if(!lockUnlockCallback.isProcessing()){
            String ids = getIds ();
            // An empty selection yields an empty id string, so no request is sent.
            if(!TextUtils.isEmpty(ids)){
                // The locked tab unlocks its selection and the unlocked tab locks it.
                NetRequest.lockUnlockGoodsPromotions(getApp().getCurrentUser().getMerchantId(), ids,
                        type == TYPE_LOCKED ? "0" : "1", lockUnlockCallback);
            }
        }
    }

    /**
     * Joins the selected ids with a comma after each one, so ids 5 and 9 give "5,9,".
     */
    private String getIds(){
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < deletes.size(); i++){
            sb.append(deletes.get(i).getId());
            sb.append(",");
        }
        return sb.toString();
    }

    class RefreshPageCallback extends RequestCallback {

        @Override
        public void onStart () {
        }

        @Override
        public void onError (Exception e) {
            // Stops the refresh spinner whether the call failed or succeeded.
            refresh.setRefreshing(false);
            showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess (String result) {
            refresh.setRefreshing(false);
            Data data = Data.preprocess(result);
            if (data != null) {
                if (data.getCode() == 0) {
                    // The old rows are dropped before parsing, so a parse failure leaves the list
                    // empty rather than stale.
                    items.clear();
                    try {
                        BaseEntity.addAllToList(data.getResult()
                                .optJSONArray("dataView"), items, GoodsPromotionEntity.class);
                        adapter.notifyDataSetChanged();
                        currentPage = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.alert_parse);
                    }
                    // Runs even after a parse failure, clearing deletes and select-all, which
                    // could otherwise still refer to entities from the replaced list.
                    onCancel();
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
        public void onStart () {
        }

        @Override
        public void onError (Exception e) {
            refresh.setRefreshing(false);
            showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess (String result) {
            refresh.setRefreshing(false);
            Data data = Data.preprocess(result);
            if (data != null) {
                if (data.getCode() == 0) {
                    try {
                        BaseEntity.addAllToList(data.getResult()
                                .optJSONArray("dataView"), items, GoodsPromotionEntity.class);
                        // The page counter rises only when the page parsed, so a failed page is
                        // asked for again on the next pull.
                        currentPage++;
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.alert_parse);
                    }
                    // Notifies even after a parse failure, since rows parsed before the error may
                    // already be in items.
                    adapter.notifyDataSetChanged();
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
        public void onStart () {
            // Shows a blocking progress dialog until the lock or unlock call returns.
            activity.showProgressDialog("正在处理...");
        }

        @Override
        public void onError (Exception e) {
            activity.cancelProgressDialog();
            showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess (String result) {
            activity.cancelProgressDialog();
            Data data = Data.preprocess(result);
            if (data != null) {
                // On success the list is reloaded, which removes the rows that moved to the other
                // state and clears the selection; the server message is shown whatever the code.
                if(data.getCode() == 0){
                    requestRefresh();
                }
                showToast(data.getMsg());
            } else {
                showToast(R.string.alert_server);
            }
        }
    }

    class LVAdaper extends BaseRecyclerAdapter {
        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_goods_promotion,
                    parent, false));
        }

        @Override
        public int getItemCount() {
            // The row count always follows items, so every change to items must be followed by a
            // notify call.
            return items.size();
        }

        class ViewHolder extends BaseRecyclerViewHolder{

            private ImageView circle;
            private TextView state;
            private TextView time;
            private TextView name;
            private TextView proInfo;
            private TextView proRange;
            private TextView proRelated;
            private TextView proState;
            private TextView button;

            public ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void preSetContentView() {

            }

            @Override
            public void setViews() {
                circle = get(R.id.circle);
                state = get(R.id.state);
                time = get(android.support.design.R.id.time);
                name = get(R.id.name);
                proInfo = get(R.id.promotion_info);
                proRange = get(R.id.promotion_range);
                proRelated = get(R.id.promotion_related);
                proState = get(R.id.promotion_state);
                button = get(R.id.button);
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
            public void update(int position) {

                // The row entity's type chooses the badge shown in the row.
                GoodsPromotionEntity entity = items.get(position);

                switch (entity.getType()){
                    // Row type 0 gets a green badge and its value is shown as a discount; row type
                    // 1 gets an orange badge and its value is shown as a price.
                    case GoodsPromotionFragment.TYPE_LOCKED:
                        state.setText("折扣促销");
                        state.setBackgroundResource(R.drawable.shape_generic_green_button);
                        proInfo.setText("折扣：" + entity.getValue() + "折");
                        break;
                    case GoodsPromotionFragment.TYPE_UNLOCKED:
                        state.setText("特惠促销");
                        state.setBackgroundResource(R.drawable.shape_generic_orange_button);
                        proInfo.setText("特惠：￥" + entity.getValue());
                        break;
                }

                // The row button names the same action as the right bottom button for this tab.
                switch (GoodsPromotionFragment.this.type){
                    case TYPE_LOCKED:
                        button.setText("　解锁　");
                        break;
                    case TYPE_UNLOCKED:
                        button.setText("　锁定　");
                        break;
                }

                // The circle mirrors the entity's selected flag, so a recycled row never keeps an
                // earlier row's selection.
                circle.setSelected(entity.isSelected());

                name.setText(entity.getName());
                // The start, end and update times are each formatted by Utils.getTime.
                proRange.setText("促销时间：" + Utils.getTime(entity.getStartTime()) + " 到 " + Utils.getTime(entity.getEndTime()));
                proRelated.setText("促销商品：" + entity.getGoodsNames());
                proState.setText("促销状态：" + entity.getState());
                time.setText("更新时间：" + Utils.getTime(entity.getUpdateTime()));
            }

            @Override
            public void update(Observable observable, Object data) {

            }

            @Override
            public void onClick(View v) {
                // A tap on the row body passes its entity through the app's bridge data to the
                // edit page, which is opened without extras.
                if(v == itemView){
                    getApp().setBridgeData(items.get(getPosition()));
                    activity.startActivity(new Intent(activity, EditGoodsPromotionPage.class));
                }else{
                    switch (v.getId()){
                        case R.id.circle:
                            onSingleSelected();
                            break;
                    }
                }
            }

            /**
             * Flips the entity's flag and adds it to or removes it from deletes to match. Only
             * this row's circle is updated directly, without a notify call; checkSelected then
             * recomputes select-all and the bottom bar from the new count.
             */
            public void onSingleSelected(){
                GoodsPromotionEntity entity = items.get(getPosition());
                entity.setIsSelected(!entity.isSelected());

                circle.setSelected(entity.isSelected());

                if(entity.isSelected()){
                    deletes.add(entity);
                }else{
                    deletes.remove(entity);
                }

                checkSelected();
            }
        }
    }

}
