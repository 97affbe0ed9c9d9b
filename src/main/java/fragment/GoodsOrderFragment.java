/*
 * Shows one tab of a merchant's goods orders as a paged, pull-to-refresh list, filtered by the
 * order state passed in through getInstance. Pulling down, or showing the fragment again, reloads
 * page 1 and replaces the list, while pulling up appends the next page. Both go through
 * NetRequest.getGoodsOrders with the current user's merchant id and put parsed GoodsOrderEntity
 * rows into the shared items list that LVAdapter reads. Each row's labels and buttons are chosen
 * by the order's numeric state; the right button either opens the express page or deletes the
 * order, and a successful delete triggers a refresh. The three RequestCallback fields are created
 * on first use and reused, and each request is skipped while its callback is still processing.
 */
package fragment;

import activity.ExpressPage;
import activity.GoodsOrderDetailPage;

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

import entity.GoodsOrderEntity;

import java.util.ArrayList;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import utils.ImageLoader;
import utils.Utils;

import view.HorizontalDividerItemDecoration;
import view.SwipyRefreshLayout;
import view.SwipyRefreshLayoutDirection;

public class GoodsOrderFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {
    /**
     * Tab filters passed to getInstance; every value except TYPE_ALL maps to a server state one
     * lower, as state() computes.
     */
    public static final int TYPE_ALL = 0;

    public static final int TYPE_WAIT_FOR_PAYMENT = 1;

    public static final int TYPE_WAIT_FOR_DELIVERY = 2;

    public static final int TYPE_WAIT_FOR_RECEIPTION = 3;

    public static final int TYPE_WAIT_FOR_COMMENT = 4;

    public static final int TYPE_COMPLETE = 5;

    public static final int TYPE_CANCEL = 6;

    /**
     * Filter for this instance, overwritten from the fragment arguments in preSetContentView.
     */
    private int type = TYPE_ALL;

    private SwipyRefreshLayout refresh;
    private RecyclerView recycler;
    /**
     * Shared between the callbacks, which fill it, and LVAdapter, which reads it by position; it
     * is created in preSetContentView, so the adapter must not be asked for its size before that
     * runs.
     */
    private ArrayList<GoodsOrderEntity> items;
    /**
     * Last page successfully loaded: requestNextPage asks for currentPage + 1, and
     * NextPageCallback raises it only after parsing succeeds, so a failed page is asked for again
     * on the next pull-up. Example: after a refresh it is 1, the pull-up requests "2", and on
     * success it becomes 2.
     */
    private int currentPage = 1;

    private LVAdapter adapter;

    /**
     * Created lazily and reused, so isProcessing() can tell whether the previous request of the
     * same kind is still running.
     */
    private RequestCallback refreshCallback;
    private RequestCallback nextPageCallback;
    private RequestCallback deleteCallback;

    /**
     * Reloads page 1 whenever the fragment becomes visible again, so the list reflects the
     * server's state each time the tab is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            requestRefresh();
        }
    }

    /**
     * The only place the type argument is stored; a fragment created with the bare constructor has
     * no arguments, and preSetContentView would then fail on getArguments().
     */
    public static GoodsOrderFragment getInstance(int type) {
        GoodsOrderFragment frag = new GoodsOrderFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void preSetContentView() {
        type = getArguments().getInt("type");
        items = new ArrayList<>();
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.fragment_generic_refresh_list;
    }

    @Override
    public void setViews() {
        refresh = get(R.id.swipy);
        recycler = get(R.id.list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);

        // The stroke width (10dp converted to pixels) and colour of this paint are given to the
        // divider decoration that separates the order cards.
        Paint paint = new Paint();
        paint.setStrokeWidth(Utils.dip2px(activity, 10));
        paint.setColor(findColor(R.color.very_light_purple));
        paint.setAntiAlias(true);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(activity).paint(paint).build());
    }

    @Override
    public void setListeners() {
        refresh.setOnRefreshListener(this);
    }

    @Override
    public void setAdapters() {
        recycler.setAdapter(adapter = new LVAdapter());
    }

    @Override
    public void afterAll() {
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

    }

    /**
     * TOP means the user pulled down at the top of the list; any other direction is treated as a
     * pull-up for the next page.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            requestRefresh();
        } else {
            requestNextPage();
        }
    }

    /**
     * Always asks for page "1"; the page counter is reset in RefreshCallback, not here, so a
     * failed refresh leaves paging where it was.
     */
    private void requestRefresh() {
        if (refreshCallback == null)
            refreshCallback = new RefreshCallback();
        if (!refreshCallback.isProcessing()) {
            NetRequest.getGoodsOrders(getApp().getCurrentUser().getMerchantId(), state(), "1", refreshCallback);
        }
    }


    /**
     * Skipped while an earlier next-page request is processing, so two quick pull-ups cannot both
     * append the same page.
     */
    private void requestNextPage() {
        if (nextPageCallback == null)
            nextPageCallback = new NextPageCallback();
        if (!nextPageCallback.isProcessing()) {
            NetRequest.getGoodsOrders(getApp().getCurrentUser().getMerchantId(), state(), String.valueOf(currentPage + 1),
                    nextPageCallback);
        }
    }

    // Order states are 0-based: state = type - 1 for the filtered tabs, and the all tab sends none.
    private String state() {
        // Example: TYPE_COMPLETE (5) sends "4", which LVAdapter labels as completed, and TYPE_ALL
        // sends an empty string.
        return type == TYPE_ALL ? "" : String.valueOf(type - 1);
    }

    /**
     * Deletes by order id under the current merchant; while one delete is processing, further taps
     * are ignored, and DeleteCallback refreshes the list on success.
     */
    private void requestDelete(GoodsOrderEntity order) {
        if (deleteCallback == null) {
            deleteCallback = new DeleteCallback();
        }
        if (!deleteCallback.isProcessing()) {
            NetRequest.deleteGoodsOrder(getApp().getCurrentUser().getMerchantId(), order.getId(), deleteCallback);
        }
    }

    class RefreshCallback extends RequestCallback {

        @Override
        public void onStart() {
            //没有正在刷新的提示
        }

        /**
         * Stops the pull-down spinner and reports a network problem; the list and currentPage are
         * left untouched.
         */
        @Override
        public void onError(Exception e) {
            refresh.setRefreshing(false);
            showToast(R.string.alert_internet);
        }

        /**
         * A null Data means the response could not be preprocessed; code 0 is success and any
         * other code shows the server's message. The spinner is stopped first so it ends in every
         * branch.
         */
        @Override
        public void onSuccess(String result) {
            refresh.setRefreshing(false);
            Data data = Data.preprocess(result);
            if (data != null) {
                if (data.getCode() == 0) {
                    // The list is cleared before parsing, so if parsing throws partway the adapter
                    // shows only the rows added before the failure, and currentPage keeps its old
                    // value.
                    items.clear();
                    try {
                        BaseEntity.addAllToList(data.getResult().optJSONArray("dataView"), items, GoodsOrderEntity.class);
                        currentPage = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.alert_parse);
                    }
                    // Runs after both a good and a failed parse, because the list has already been
                    // cleared or partly filled either way.
                    adapter.notifyDataSetChanged();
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

        /**
         * Same response handling as RefreshCallback, except that rows are appended to the existing
         * list instead of replacing it.
         */
        @Override
        public void onSuccess(String result) {
            refresh.setRefreshing(false);
            Data data = Data.preprocess(result);
            if (data != null) {
                if (data.getCode() == 0) {
                    try {
                        BaseEntity.addAllToList(data.getResult().optJSONArray("dataView"), items, GoodsOrderEntity.class);
                        // Reached only if addAllToList did not throw, so a page that failed to
                        // parse is not counted.
                        currentPage++;
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.alert_parse);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(data.getMsg());
                }
            } else {
                showToast(R.string.alert_server);
            }
        }
    }

    class DeleteCallback extends RequestCallback {

        /**
         * Blocks the screen with a progress dialog until onError or onSuccess cancels it.
         */
        @Override
        public void onStart() {
            activity.showProgressDialog("正在删除...");
        }

        @Override
        public void onError(Exception e) {
            activity.cancelProgressDialog();
            showToast(R.string.alert_internet);
        }

        /**
         * The server's message is shown whether or not the delete succeeded, and only code 0
         * reloads the list. Because that refresh replaces the list with page 1, any later pages
         * loaded before are dropped.
         */
        @Override
        public void onSuccess(String result) {
            activity.cancelProgressDialog();
            Data data = Data.preprocess(result);
            if (data != null) {
                showToast(data.getMsg());
                if (data.getCode() == 0) {
                    //刷新
                    requestRefresh();
                }
            } else {
                showToast(R.string.alert_server);
            }
        }
    }

    /**
     * Binds items by position; each row's ViewHolder looks up its views in setViews and redraws
     * them in update(int).
     */
    class LVAdapter extends BaseRecyclerAdapter {

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_goods_order, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ViewHolder extends BaseRecyclerViewHolder {
            /**
             * The buttons are matched by id in setViews: leftButton is goods_order_item_03,
             * middleButton is _02 and rightButton is _01, the reverse of their numbering.
             */
            TextView state, name, attr, price, number, time, leftButton, middleButton, rightButton;
            ImageView img;

            public ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void update(int position) {
                // Holders are recycled, so leftButton is hidden on every bind and each case below
                // sets the visibility of both middleButton and rightButton, clearing whatever the
                // previous order left.
                GoodsOrderEntity entity = items.get(position);
                leftButton.setVisibility(View.GONE); // 第三个按钮先隐藏起来
                name.setText(entity.getGoodsName());
                attr.setText(entity.getGoodsAttr());
                price.setText("￥" + entity.getGoodsPrice());
                number.setText("x" + entity.getGoodsNumber());
                time.setText("下单时间：" + Utils.getTimeToMin(entity.getCreateTime()));
                ImageLoader.downLoadAndDisplayImageInList(entity.getGoodsImg(), img);
                // State numbers match the server values sent by state(): 0 pending payment, 1
                // awaiting shipment, 2 awaiting receipt, 3 awaiting comment, 4 completed, 5
                // cancelled. Only state 1 shows two buttons.
                switch (entity.getState()) {
                    case 0://待付款
                        state.setText("待付款");
                        state.setTextColor(findColor(R.color.system_white));
                        state.setBackgroundResource(R.drawable.shape_generic_green_button);
                        middleButton.setVisibility(View.GONE);
                        rightButton.setVisibility(View.GONE);
                        break;

                    case 1://待发货
                        state.setText("待发货");
                        state.setTextColor(findColor(R.color.system_white));
                        state.setBackgroundResource(R.drawable.shape_generic_green_button);
                        middleButton.setVisibility(View.VISIBLE);
                        rightButton.setVisibility(View.VISIBLE);
                        middleButton.setText("缺货退款");
                        rightButton.setText("立即发货");
                        middleButton.setTextColor(findColorList(R.drawable.selector_color_from_grey_to_white));
                        middleButton.setBackgroundResource(R.drawable.selector_generic_button_from_grey_white_to_grey);

                        rightButton.setTextColor(findColor(R.color.system_white));
                        rightButton.setBackgroundResource(R.drawable.selector_generic_button_from_orange_to_darker_orange);
                        break;

                    case 2://待收货
                        state.setText("待收货");
                        state.setTextColor(findColor(R.color.system_white));
                        state.setBackgroundResource(R.drawable.shape_generic_green_button);
                        middleButton.setVisibility(View.GONE);
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setText("查看物流");
                        rightButton.setTextColor(findColorList(R.drawable.selector_color_from_grey_to_white));
                        rightButton.setBackgroundResource(R.drawable.selector_generic_button_from_grey_white_to_grey);
                        break;

                    case 3://待评论
                        state.setText("待评论");
                        state.setTextColor(findColor(R.color.system_white));
                        state.setBackgroundResource(R.drawable.shape_generic_green_button);
                        middleButton.setVisibility(View.GONE);
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setText("删除订单");
                        rightButton.setTextColor(findColorList(R.drawable.selector_color_from_grey_to_white));
                        rightButton.setBackgroundResource(R.drawable.selector_generic_button_from_grey_white_to_grey);
                        break;

                    case 4://已完成
                        state.setText("已完成");
                        state.setTextColor(findColor(R.color.system_white));
                        // Completed orders get an orange badge and cancelled ones a grey one; all
                        // other states use green.
                        state.setBackgroundResource(R.drawable.shape_generic_orange_button);
                        middleButton.setVisibility(View.GONE);
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setText("删除订单");
                        rightButton.setTextColor(findColorList(R.drawable.selector_color_from_grey_to_white));
                        rightButton.setBackgroundResource(R.drawable.selector_generic_button_from_grey_white_to_grey);
                        break;

                    case 5://已取消
                        state.setText("已取消");
                        state.setTextColor(findColor(R.color.system_white));
                        state.setBackgroundResource(R.drawable.shape_generic_grey_button);
                        middleButton.setVisibility(View.GONE);
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setText("删除订单");
                        rightButton.setTextColor(findColorList(R.drawable.selector_color_from_grey_to_white));
                        rightButton.setBackgroundResource(R.drawable.selector_generic_button_from_grey_white_to_grey);
                        break;
                }
            }

            @Override
            public void preSetContentView() {

            }

            @Override
            public void setViews() {
                state = get(R.id.goods_order_item_state);
                name = get(R.id.item_goods_name);
                attr = get(R.id.item_goods_attribute);
                price = get(R.id.item_goods_price);
                number = get(R.id.item_goods_number);
                time = get(R.id.goods_order_item_time);
                img = get(R.id.item_goods_img);

                leftButton = get(R.id.goods_order_item_03);
                middleButton = get(R.id.goods_order_item_02);
                rightButton = get(R.id.goods_order_item_01);
            }

            @Override
            public void setListeners() {
                itemView.setOnClickListener(this);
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
            public void onClick(View v) {
                // A tap on the card itself opens the detail page, handing it the order through the
                // app's bridge data; taps on the three buttons go to onButtonClicked.
                if (v == itemView) {
                    getApp().setBridgeData(items.get(getPosition()));
                    startActivity(new Intent(activity, GoodsOrderDetailPage.class));
                } else {
                    switch (v.getId()) {
                        case R.id.goods_order_item_03:
                        case R.id.goods_order_item_02:
                        case R.id.goods_order_item_01:
                            onButtonClicked(v);
                            break;
                    }
                }
            }

            /**
             * What the right button does depends on the same state number that update uses. State
             * 1 (labelled ship now) puts the order in bridge data and opens ExpressPage, while
             * states 3, 4 and 5 (labelled delete order) call requestDelete. Example: tapping the
             * right button on a completed order (state 4) sends the delete request, and on success
             * the list reloads from page 1.
             */
            void onButtonClicked(View v) {
                GoodsOrderEntity entity = items.get(getPosition());
                if (v == leftButton) {
                } else if (v == middleButton) {
                    switch (entity.getState()) {
                        default:
                            break;
                    }
                } else if (v == rightButton) {
                    switch (entity.getState()) {
                        case 1://待发货
                            getApp().setBridgeData(items.get(getPosition()));
                            startActivity(new Intent(activity, ExpressPage.class));
                            break;

                        case 3://待评论
                            requestDelete(entity);
                            break;

                        case 4://已完成
                            requestDelete(entity);
                            break;

                        case 5://已取消
                            requestDelete(entity);
                            break;
                    }
                }
            }
        }
    }
}
