/*
 * Lists one merchant's goods for one tab (on sale, off the shelf or sold out), with pull-down
 * refresh, pull-up paging, and single or batch delete and shelf actions. The tab code comes in
 * through the arguments from getInstance and decides the request parameter, the bottom-bar button
 * labels, each row's buttons and which request a button sends. Ticked rows are kept both as a flag
 * on each entity and in the deletes list, which feeds getIds for batch requests and decides
 * whether the bottom bar shows. Each request type has one lazily created callback whose
 * isProcessing check blocks a second request of that type. Every successful delete or shelf change
 * reloads page one.
 */
package fragment;

import activity.GoodsDetailPage;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import entity.GoodsMangeItemEntity;

import java.util.ArrayList;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import utils.ImageLoader;
import utils.Utils;

import view.HorizontalDividerItemDecoration;
import view.SwipyRefreshLayout;
import view.SwipyRefreshLayoutDirection;

//商品管理的列表
public class GoodsManageListFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * Tab code, one of the three constants below; it is also sent to the server as a string, so 0,
     * 1 and 2 become "0", "1" and "2".
     */
    private int type = TYPE_SELLING;//默认是在售的tab页面
    public static final int TYPE_SELLING = 0;//在售
    public static final int TYPE_UNSHELF = 1;//已下架
    public static final int TYPE_SOLD_OUT = 2;//已售完

    /**
     * Last page merged into goods; a next-page request asks for currentPage + 1, and a refresh
     * resets this to 1.
     */
    private int currentPage = 1;//当前的页码

    private SwipyRefreshLayout refresh;
    private RecyclerView recycler;
    private LVAdapter adapter;
    private ArrayList<GoodsMangeItemEntity> goods;//数据
    /**
     * Ticked items, holding the same objects as goods; batch delete, unshelf and on-shelf requests
     * all take their ids from this list.
     */
    private ArrayList<GoodsMangeItemEntity> deletes;//保存被选中的商品

    private View bottomBar;
    private View selectAll;
    private TextView leftButton;
    private TextView middleButton;
    private TextView rightButton;

    private RequestCallback refreshCallback;//刷新
    private RequestCallback nextPageCallback;//下一页
    private RequestCallback deleteCallback;//删除
    private RequestCallback unShelfCallback;//下架
    private RequestCallback onShelfCallback;//上架

    /**
     * Callers should build the fragment here, because preSetContentView reads "type" from the
     * arguments, and getArguments() returns null on a fragment that never had arguments set.
     */
    public static GoodsManageListFragment getInstance(int type) {
        GoodsManageListFragment frag = new GoodsManageListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void preSetContentView() {
        // Both lists are created here, before any view or callback touches them.
        type = getArguments().getInt("type");
        goods = new ArrayList<>();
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

        Paint paint = new Paint();
        paint.setStrokeWidth(Utils.dip2px(activity, 1));
        paint.setColor(findColor(R.color.very_light_purple));
        paint.setAntiAlias(true);

        // Each row is separated by a 1dp line drawn with this paint.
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
        recycler.setAdapter(adapter = new LVAdapter());
    }

    @Override
    public void afterAll() {
        // Sold-out goods can only be deleted, so the left button is hidden and the cancel and
        // delete labels move one slot right; onAction maps clicks with the same shift.
        switch(type) {
            case TYPE_SELLING: {
                leftButton.setVisibility(View.VISIBLE);
                middleButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                leftButton.setText("　取消　");
                middleButton.setText("批量删除");
                rightButton.setText("批量下架");
            } break;
            case TYPE_UNSHELF: {
                leftButton.setVisibility(View.VISIBLE);
                middleButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                leftButton.setText("　取消　");
                middleButton.setText("批量删除");
                rightButton.setText("批量上架");
            } break;
            case TYPE_SOLD_OUT: {
                leftButton.setVisibility(View.INVISIBLE);
                middleButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                middleButton.setText("　取消　");
                rightButton.setText("批量删除");
            } break;
        }
        // The selection is empty at this point, so checkBottomBar hides the bar before the first
        // load. This method reads the buttons bound in setViews, so that must run first.
        checkBottomBar();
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
        switch(v.getId()) {
            case R.id.all_pick: {
                onSelectAll();
            } break;
            case R.id.left_button:
            case R.id.middle_button:
            case R.id.right_button: {
                onAction(v);
            } break;
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Any direction other than TOP is treated as a pull-up at the bottom and loads the next
        // page.
        if (SwipyRefreshLayoutDirection.TOP == direction) {//下拉刷新
            requestRefresh();
        } else {//底部上拉加载
            requestNextPage();
        }
    }

    //底部按钮的点击事件
    private void onAction(View v) {
        // The button-to-action mapping must match the labels set in afterAll for the same type;
        // for example, on the sold-out tab the middle button reads cancel and the right button
        // reads delete.
        if (v == leftButton) {
            switch(type) {
                case TYPE_SELLING: {
                    onCancel();
                } break;
                case TYPE_UNSHELF: {
                    onCancel();
                } break;
            }
        } else if (v == middleButton) {
            switch(type) {
                case TYPE_SELLING: {
                    requestMutiDelete();
                } break;
                case TYPE_UNSHELF: {
                    requestMutiDelete();
                } break;
                case TYPE_SOLD_OUT: {
                    onCancel();
                }
            }
        } else if (v == rightButton) {
            // The right button unshelves on-sale goods, puts off-shelf goods back on sale, and
            // deletes sold-out goods; all three send every id in deletes.
            switch(type) {
                case TYPE_SELLING: {
                    requestMutiUnshelf();
                } break;
                case TYPE_UNSHELF: {
                    requestMultiOnShelf();
                } break;
                case TYPE_SOLD_OUT: {
                    requestMutiDelete();
                }
            }
        }
    }

    //取消
    private void onCancel() {
        // Every entity's flag is cleared as well as deletes and select-all, so rows redraw
        // unticked.
        for (GoodsMangeItemEntity entity : goods) {
            entity.setIsSelected(false);
        }
        deletes.clear();
        selectAll.setSelected(false);
        checkBottomBar();
        adapter.notifyDataSetChanged();
    }

    private void onSelectAll() {
        for (GoodsMangeItemEntity entity : goods) {
            // The old select-all state decides the new one: if it was off, every entity is ticked,
            // and if it was on, every entity is unticked.
            entity.setIsSelected(!selectAll.isSelected());
        }
        deletes.clear();
        // Example: with 4 goods and select-all off, all 4 are copied into deletes, so
        // deletes.size() becomes 4 and the bar shows; with select-all on, deletes stays empty
        // after the clear.
        if (!selectAll.isSelected()) {
            deletes.addAll(goods);
        }

        // The toggle happens only after the flags and deletes have been set from the old state;
        // flipping it earlier would invert both.
        selectAll.setSelected(selectAll.isSelected() ? false : true);
        adapter.notifyDataSetChanged();
        checkBottomBar();
    }

    //底部栏的显示与隐藏
    private void checkBottomBar() {
        // Only the size of deletes decides visibility, so the bar shows as soon as one item is
        // ticked.
        if (deletes.size() == 0) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    //全选的按钮状态改变
    private void checkSeleted() {
        // With nothing ticked the bar hides, and select-all keeps whatever state it had.
        if (deletes.size() == 0) {
            bottomBar.setVisibility(View.GONE);
        }

        // Example: 5 goods with 2 ticked gives a partial selection, so the bar shows and
        // select-all turns off.
        if (deletes.size() > 0 && deletes.size() < goods.size()) {
            bottomBar.setVisibility(View.VISIBLE);
            selectAll.setSelected(false);
        }
        // The size > 0 test keeps an empty list from counting as fully selected; for example, 5 of
        // 5 ticked turns select-all on.
        if (deletes.size() == goods.size() && deletes.size() > 0) {
            bottomBar.setVisibility(View.VISIBLE);
            selectAll.setSelected(true);
        }
    }

    private void requestRefresh() {
        // The callback is created on first use and reused afterwards, so its processing state
        // carries across calls.
        if (refreshCallback == null) {
            refreshCallback = new RefreshCallback();
        }
        // While a refresh is still running, a second pull-down returns here without sending
        // anything.
        if (refreshCallback.isProcessing()) return;
        // Always asks for page "1"; RefreshCallback replaces the whole list instead of appending.
        NetRequest.getGoodsList(getApp().getCurrentUser().getMerchantId(), String.valueOf(type), "1", refreshCallback);
    }

    private void requestNextPage() {
        if (nextPageCallback == null) {
            nextPageCallback = new NextPageCallback();
        }
        if (nextPageCallback.isProcessing()) return;
        // Example: after the first page currentPage is 1, so this asks for page "2"; currentPage
        // moves only when NextPageCallback parses that page.
        NetRequest.getGoodsList(getApp().getCurrentUser().getMerchantId(), String.valueOf(type),
                String.valueOf(currentPage + 1), nextPageCallback);
    }

    private void requestMutiDelete() {
        if (deleteCallback == null) {
            deleteCallback = new DeleteCallback();
        }
        if (deleteCallback.isProcessing()) return;
        // Batch and single deletes share deleteCallback, so a single-row delete is dropped while a
        // batch delete is still running, and the reverse.
        NetRequest.deleteGoods(getApp().getCurrentUser().getMerchantId(), getIds(), deleteCallback);
    }

    private void requestSingleDelete(GoodsMangeItemEntity item) {
        if (deleteCallback == null) {
            deleteCallback = new DeleteCallback();
        }
        if (deleteCallback.isProcessing()) return;
        // Sends a single id from the row instead of the ids from getIds, so the ticked set plays
        // no part here.
        NetRequest.deleteGoods(getApp().getCurrentUser().getMerchantId(), item.getId(), deleteCallback);
    }

    private void requestMutiUnshelf() {
        if (unShelfCallback == null) {
            unShelfCallback = new UnShelfCallback();
        }
        if (unShelfCallback.isProcessing()) return;
        NetRequest.unshelfGoods(getApp().getCurrentUser().getMerchantId(), getIds(), unShelfCallback);
    }

    private void requestSingleUnshelf(GoodsMangeItemEntity item) {
        if (unShelfCallback == null) {
            unShelfCallback = new UnShelfCallback();
        }
        if (unShelfCallback.isProcessing()) return;
        NetRequest.unshelfGoods(getApp().getCurrentUser().getMerchantId(), item.getId(), unShelfCallback);
    }

    private void requestMultiOnShelf() {
        if (onShelfCallback == null) {
            onShelfCallback = new OnShelfCallback();
        }
        if (onShelfCallback.isProcessing()) return;
        NetRequest.onShelfGoods(getApp().getCurrentUser().getMerchantId(), getIds(), onShelfCallback);
    }

    private void requestSingleOnShelf(GoodsMangeItemEntity item) {
        if (onShelfCallback == null) {
            onShelfCallback = new OnShelfCallback();
        }
        if (onShelfCallback.isProcessing()) return;
        NetRequest.onShelfGoods(getApp().getCurrentUser().getMerchantId(), item.getId(), onShelfCallback);
    }

    //被选中商品的id，以逗号分隔
    private String getIds() {
        // Every selected id is followed by a comma; for example, ids 3 and 7 give "3,7,".
        StringBuilder sb = new StringBuilder();
        for (GoodsMangeItemEntity item : deletes) {
            sb.append(item.getId()).append(",");
        }
        return sb.toString();
    }

    class RefreshCallback extends RequestCallback {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String result) {
            // The spinner stops before parsing, so it ends whether the response is good or not.
            refresh.setRefreshing(false);
            Data data = Data.preprocess(result);
            if (data != null) {
                if (data.getCode() == 0) {
                    // The old rows are cleared only after the server reports code 0; an error code
                    // or an unreadable response leaves the shown list in place.
                    goods.clear();
                    try {
                        BaseEntity.addAllToList(data.getResult().optJSONArray("dataView"), goods, GoodsMangeItemEntity.class);
                        adapter.notifyDataSetChanged();
                        // The page counter goes back to 1 only after the new rows parse, so a
                        // later pull-up asks for page 2.
                        currentPage = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.alert_parse);
                    }
                    // Runs whether parsing succeeded or not; it unticks every row, empties
                    // deletes, turns select-all off and hides the bar, so no stale selection
                    // points at replaced rows.
                    onCancel();
                } else {
                    showToast(data.getMsg());
                }
            } else {
                showToast(R.string.alert_server);
            }
        }

        @Override
        public void onError(Exception e) {
            refresh.setRefreshing(false);
            showToast(R.string.alert_internet);
        }

    }

    class NextPageCallback extends RequestCallback {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String result) {
            refresh.setRefreshing(false);
            Data data = Data.preprocess(result);
            if (data != null) {
                if (data.getCode() == 0) {
                    try {
                        BaseEntity.addAllToList(data.getResult().optJSONArray("dataView"), goods, GoodsMangeItemEntity.class);
                        // The counter moves only when parsing succeeds, so a failed page is asked
                        // for again on the next pull-up.
                        currentPage ++;
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.alert_parse);
                    }
                    // New rows are appended after the existing ones, and existing ticks and
                    // deletes are left as they were.
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(data.getMsg());
                }
            } else {
                showToast(R.string.alert_server);
            }
        }

        @Override
        public void onError(Exception e) {
            refresh.setRefreshing(false);
            showToast(R.string.alert_internet);
        }

    }

    class DeleteCallback extends RequestCallback {

        @Override
        public void onStart() {
            // The dialog stays up until onSuccess or onError cancels it.
            activity.showProgressDialog("正在删除...");
        }

        @Override
        public void onSuccess(String result) {
            activity.cancelProgressDialog();
            Data data = Data.preprocess(result);
            if (data != null) {
                showToast(data.getMsg());
                if (data.getCode() == 0) {
                    // On success the list reloads from page one, and RefreshCallback then clears
                    // the selection. The server's message is shown for any code, success or not.
                    requestRefresh();
                }
            } else {
                showToast(R.string.alert_server);
            }
        }

        @Override
        public void onError(Exception e) {
            activity.cancelProgressDialog();
            showToast(R.string.alert_internet);
        }

    }

    class UnShelfCallback extends RequestCallback {

        @Override
        public void onStart() {
            activity.showProgressDialog("正在下架...");
        }

        @Override
        public void onSuccess(String result) {
            activity.cancelProgressDialog();
            Data data = Data.preprocess(result);
            if (data != null) {
                showToast(data.getMsg());
                if (data.getCode() == 0) {
                    requestRefresh();
                }
            } else {
                showToast(R.string.alert_server);
            }
        }

        @Override
        public void onError(Exception e) {
            activity.cancelProgressDialog();
            showToast(R.string.alert_internet);
        }
    }

    class OnShelfCallback extends RequestCallback {

        @Override
        public void onStart() {
            activity.showProgressDialog("正在上架...");
        }

        @Override
        public void onSuccess(String result) {
            activity.cancelProgressDialog();
            Data data = Data.preprocess(result);
            if (data != null) {
                showToast(data.getMsg());
                if (data.getCode() == 0) {
                    requestRefresh();
                }
            } else {
                showToast(R.string.alert_server);
            }
        }

        @Override
        public void onError(Exception e) {
            activity.cancelProgressDialog();
            showToast(R.string.alert_internet);
        }

    }

    class LVAdapter extends BaseRecyclerAdapter {

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated from item_goods_manage without attaching it to the parent, as
            // RecyclerView requires.
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_goods_manage, parent, false));
        }

        @Override
        public int getItemCount() {
            // The row count comes straight from goods, so every change to that list must be
            // followed by a notify call to keep rows in step.
            return goods.size();
        }

        class ViewHolder extends BaseRecyclerViewHolder {

            private ImageView img;//图片
            private TextView name;//标题
            private TextView price;//价格
            private TextView volume;//容量
            private TextView sold;//售卖数

            private TextView time;//发布的时间

            private ImageView circle;

            private TextView leftButton;
            private TextView middleButton;
            private TextView rightButton;

            public ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void preSetContentView() {

            }

            @Override
            public void setViews() {
                img = get(R.id.img);
                name = get(R.id.name);
                price = get(R.id.price);
                volume = get(R.id.volume);
                sold = get(R.id.selling);

                time = get(R.id.time);

                circle = get(R.id.circle);

                leftButton = get(R.id.left_button);
                middleButton = get(R.id.middle_button);
                rightButton = get(R.id.right_button);
            }

            @Override
            public void setListeners() {
                itemView.setOnClickListener(this);
                circle.setOnClickListener(this);

                leftButton.setOnClickListener(this);
                middleButton.setOnClickListener(this);
                rightButton.setOnClickListener(this);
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
            public void update(int position) {
                GoodsMangeItemEntity item = goods.get(position);

                // Row buttons follow the tab: on-sale and off-shelf rows show delete plus an
                // unshelf or on-shelf button, sold-out rows show only delete in the right slot,
                // and the left button is hidden for all three types.
                switch(type) {
                    case TYPE_SELLING: {
                        leftButton.setVisibility(View.INVISIBLE);
                        middleButton.setVisibility(View.VISIBLE);
                        rightButton.setVisibility(View.VISIBLE);
                        middleButton.setText("　删除　");
                        rightButton.setText("　下架　");
                    } break;
                    case TYPE_UNSHELF: {
                        leftButton.setVisibility(View.INVISIBLE);
                        middleButton.setVisibility(View.VISIBLE);
                        rightButton.setVisibility(View.VISIBLE);
                        middleButton.setText("　删除　");
                        rightButton.setText("　上架　");
                    } break;
                    case TYPE_SOLD_OUT: {
                        leftButton.setVisibility(View.INVISIBLE);
                        middleButton.setVisibility(View.INVISIBLE);
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setText("　删除　");
                    } break;
                }

                // The circle is redrawn from the entity flag on every bind, so onCancel and
                // onSelectAll only need to change flags and notify.
                circle.setSelected(item.isSelected());

                ImageLoader.downLoadAndDisplayImageInList(item.getImgUrl(), img);
                name.setText(item.getName());
                price.setText("￥" + item.getPrice());
                volume.setText(item.getVolume());
                sold.setText("已售" + item.getSold() + "件");
                time.setText(Utils.getTime(item.getTime()));
            }

            @Override
            public void onClick(View v) {
                // Tapping the row itself opens the detail page with the goods id and the tab type;
                // taps on the circle or the buttons take the other branch.
                if (v == itemView) {
                    Intent it = new Intent(activity, GoodsDetailPage.class);
                    it.putExtra("goodsId", goods.get(getPosition()).getId());
                    it.putExtra("type", type);
                    activity.startActivity(it);
                } else {
                    switch(v.getId()) {
                        case R.id.circle: {
                            onSelected(v);
                        } break;
                        default: {
                            onButton(v);
                        }
                    }
                }
            }

            void onButton(View v) {
                // Neither left-button case sends a request, and update hides this button for every
                // type.
                if (v == leftButton) {
                    switch(type) {
                        case TYPE_SELLING: {
                        } break;
                        case TYPE_UNSHELF: {
                          } break;
                    }
                } else if (v == middleButton) {
                    // The middle button deletes only for the on-sale and off-shelf tabs; on
                    // sold-out rows it is hidden and its case does nothing.
                    switch(type) {
                        case TYPE_SELLING: {
                            requestSingleDelete(goods.get(getPosition()));
                        } break;
                        case TYPE_UNSHELF: {
                            requestSingleDelete(goods.get(getPosition()));
                        } break;
                        case TYPE_SOLD_OUT: {
                        }
                    }
                } else if (v == rightButton) {
                    // Same mapping as the bottom bar's right button in onAction, applied to this
                    // row's item alone.
                    switch(type) {
                        case TYPE_SELLING: {
                            requestSingleUnshelf(goods.get(getPosition()));
                        } break;
                        case TYPE_UNSHELF: {
                            requestSingleOnShelf(goods.get(getPosition()));
                        } break;
                        case TYPE_SOLD_OUT: {
                            requestSingleDelete(goods.get(getPosition()));
                        }
                    }
                }
            }

            void onSelected(View v) {
                // The item is read through the holder's position at click time, so it matches the
                // row now shown.
                GoodsMangeItemEntity item = goods.get(getPosition());
                item.setIsSelected(!item.isSelected());
                v.setSelected(item.isSelected());
                if (item.isSelected()) {
                    // The contains checks keep each item in deletes at most once, so
                    // deletes.size() can be compared with goods.size() in checkSeleted.
                    if (!deletes.contains(item)) {
                        deletes.add(item);
                    }
                } else {
                    if (deletes.contains(item)) {
                        deletes.remove(item);
                    }
                }
                // Only the bar and the select-all view are updated here; the tapped circle was
                // already set above, so no adapter refresh is needed.
                checkSeleted();
            }
        }

    }

}
