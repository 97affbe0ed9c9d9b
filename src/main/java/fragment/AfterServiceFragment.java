/*
 * Shows one kind of a merchant's after-sales requests in a pull-to-refresh list, chosen when the
 * fragment is built, and lets the merchant act on each row. A top pull reloads page 1 and replaces
 * the shared items list. Any other pull fetches page currentPage + 1 and appends to that list. The
 * adapter and its view holders read the same list by position. Each row's state picks its label
 * and its two buttons, and the delete and confirm-receipt buttons send a request whose success
 * starts a fresh page-1 reload. Each of the four request kinds has one lazily created callback,
 * and a request is sent only when that callback's isProcessing() returns false.
 */
package fragment;

import activity.AfterServiceDetailPage;
import activity.HandlePage;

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

import entity.AfterServiceEntity;

import java.util.ArrayList;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import org.json.JSONArray;

import utils.ImageLoader;
import utils.Utils;

import view.HorizontalDividerItemDecoration;
import view.SwipyRefreshLayout;
import view.SwipyRefreshLayoutDirection;

/**
 * Fragment and refresh listener in one, so onRefresh gets both pull directions and picks the
 * request from the direction.
 */
public class AfterServiceFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {
    /**
     * getInstance keeps it in the fragment arguments and preSetContentView reads it back, so a
     * fragment the system recreates keeps its type.
     */
    private int                   type;                        // RETURN, REFUND or
                                                                // EXCHANGE

    public static final int       TYPE_REFUND                = 0;
    /**
     * With TYPE_REFUND above, these are the values getInstance expects; the requests send the
     * number as a decimal string, so TYPE_RETURN goes out as "1".
     */
    public static final int       TYPE_RETURN                = 1;
    public static final int       TYPE_EXCHANGE              = 2;

    /**
     * The layout found here reports both top and bottom pulls to onRefresh; the callbacks turn its
     * spinner off when a list request ends.
     */
    private SwipyRefreshLayout    refresh;
    private RecyclerView          recycler;
    private LVAdapter             adapter;
    /**
     * The one list behind the screen: RefreshCallback empties and refills it, NextPageCallback
     * appends to it, and the adapter reads it by position for counts, binding and clicks.
     */
    private ArrayList<AfterServiceEntity> items;

    /**
     * Highest page loaded so far. Only the callbacks change it, after a reply parses: set to 1 on
     * refresh, plus one on next page. Example: page 1 and then two bottom pulls give 3, so the
     * next bottom pull asks for "4".
     */
    private int                   currentPage                = 1;
    /**
     * Each callback is made on first use and then kept, so every later isProcessing() check for
     * that kind of request is made on the same object.
     */
    private RequestCallback       refreshCallback;
    private RequestCallback       nextPageCallback;
    private RequestCallback       deleteCallback;
    private RequestCallback       confirmReceiptionCallback;

    /**
     * Call this instead of the constructor, which leaves the fragment without arguments.
     */
    public static AfterServiceFragment getInstance(int type) {
        AfterServiceFragment frag = new AfterServiceFragment();
        Bundle args = new Bundle();
        // The key "type" must match the key preSetContentView reads back.
        args.putInt("type", type);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void preSetContentView() {
        // getArguments() returns null when no arguments were set, so this line throws for a
        // fragment made with the bare constructor.
        type = getArguments().getInt("type");
        // The adapter reads this list directly, so it must exist before setAdapters runs. The rows
        // come from the first refresh in afterAll.
        items = new ArrayList<>();
    }

    @Override
    public int contentViewResourceId() {
        // This layout must hold the R.id.swipy and R.id.list views that setViews looks up.
        return R.layout.fragment_generic_refresh_list;
    }

    @Override
    public void setViews() {
        refresh = get(R.id.swipy);
        recycler = get(R.id.list);
        // Vertical and not reversed, so position 0 is at the top and appended pages show below the
        // rows already loaded.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);

        // The divider decoration is built from this paint: its stroke width is 10dp turned into
        // pixels for this screen by Utils.dip2px, and its color is the very_light_purple resource.
        Paint paint = new Paint();
        paint.setStrokeWidth(Utils.dip2px(activity, 10));
        paint.setColor(findColor(R.color.very_light_purple));
        paint.setAntiAlias(true);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(activity)
                .paint(paint)
                .build());
    }

    @Override
    public void setListeners() {
        // One listener covers both ends of the list; onRefresh tells them apart.
        refresh.setOnRefreshListener(this);
    }

    @Override
    public void setAdapters() {
        // Kept in a field because the list callbacks call notifyDataSetChanged on it after they
        // change items.
        recycler.setAdapter(adapter = new LVAdapter());
    }

    @Override
    public void afterAll() {
        // The first load of the list, through the same page-1 path a top pull uses.
        requestRefresh();
    }

    /**
     * This override, onCancel and update below have empty bodies, so dialog results and observer
     * updates leave the list unchanged.
     */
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
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Example: a top pull sends page "1" and replaces the rows. A bottom pull with currentPage
        // 2 sends "3" and adds rows below.
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            requestRefresh();
        } else {
            requestNextPage();
        }
    }

    private void requestRefresh() {
        if (refreshCallback == null) {
            refreshCallback = new RefreshCallback();
        }

        // If a refresh is already in flight, this pull sends no new request and waits for the
        // running one.
        if (!refreshCallback.isProcessing()) {
            // Arguments are the merchant id of the signed-in user, the list type as a string and
            // the page number. The page is always "1" here, and RefreshCallback replaces the rows
            // rather than adding to them.
            NetRequest.getAfterSales(getApp().getCurrentUser().getMerchantId(), String.valueOf(type), "1", refreshCallback);
        }
    }

    private void requestNextPage() {
        if (nextPageCallback == null) {
            nextPageCallback = new NextPageCallback();
        }

        if (!nextPageCallback.isProcessing()) {
            // currentPage is not raised here; only NextPageCallback raises it, after a reply
            // parses. A failed or unparsed reply therefore leaves it as it was, and the next
            // bottom pull asks for the same page again.
            NetRequest.getAfterSales(getApp().getCurrentUser().getMerchantId(), String.valueOf(type),
                    String.valueOf(currentPage + 1), nextPageCallback);
        }
    }

    /**
     * Handles page-1 replies. It stops the spinner on success and on error, so a pull never leaves
     * it running after the reply.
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
            // A null from preprocess is handled as an unreadable server reply and only shows the
            // server alert. A non-zero code shows the server's own message and keeps the current
            // rows.
            Data data = Data.preprocess(result);

            if (data != null) {
                if (data.getCode() == 0) {
                    // The old rows are cleared before parsing. A parse error therefore leaves the
                    // list empty, or holding only what was added before the error, and currentPage
                    // is not reset.
                    items.clear();

                    try {
                        // org.json's optJSONArray gives null rather than throwing when "dataView"
                        // is missing or is not an array.
                        JSONArray array = data.getResult().optJSONArray("dataView");
                        BaseEntity.addAllToList(array, items, AfterServiceEntity.class);
                        // Reset only after the rows parse, so the next bottom pull asks for page
                        // 2.
                        currentPage = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.showToast(R.string.alert_parse);
                    }
                    // Sent after the try block so the view matches the list even when parsing
                    // failed after the clear.
                    adapter.notifyDataSetChanged();
                } else {
                    activity.showToast(data.getMsg());
                }
            } else {
                activity.showToast(getString(R.string.alert_server));
            }
        }
    }

    /**
     * Same reply handling as RefreshCallback, but it appends to items without clearing them and
     * moves currentPage forward by one instead of resetting it.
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
                        JSONArray array = data.getResult().optJSONArray("dataView");
                        BaseEntity.addAllToList(array, items, AfterServiceEntity.class);
                        // Reached only when addAllToList did not throw, so a page is counted only
                        // after its rows were added.
                        currentPage++;
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.showToast(R.string.alert_parse);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    activity.showToast(data.getMsg());
                }
            } else {
                activity.showToast(getString(R.string.alert_server));
            }
        }
    }

    /**
     * Wraps a delete with a blocking progress dialog from onStart. Both onError and onSuccess
     * close the dialog first, so it is never left open after a reply.
     */
    class DeleteCallback extends RequestCallback {
        @Override
        public void onStart() {
            activity.showProgressDialog("正在删除...");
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
                    showToast(data.getMsg());
                    // A full page-1 reload follows a delete, so the removed row is gone and the
                    // next bottom pull starts again from page 2. Non-zero codes only show the
                    // server message.
                    requestRefresh();
                } else {
                    showToast(data.getMsg());
                }
            } else {
                showToast(R.string.alert_server);
            }
        }
    }

    /**
     * Same shape as DeleteCallback, with its own dialog text. On success, the page-1 reload brings
     * in the row's new state, which changes its label and buttons in update.
     */
    class ConfirmReceiptionCallback extends RequestCallback {
        @Override
        public void onStart() {
            activity.showProgressDialog("正在确认收货...");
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
                    showToast(data.getMsg());
                    requestRefresh();
                } else {
                    showToast(data.getMsg());
                }
            } else {
                showToast(R.string.alert_server);
            }
        }
    }

    /**
     * The fragment itself takes no clicks; rows and their buttons are handled in
     * ViewHolder.onClick.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * One view type only. getItemCount reads items directly, so every change to the list must be
     * followed by a notify call, as the callbacks do.
     */
    class LVAdapter extends BaseRecyclerAdapter {
        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row view itself; the parent
            // is passed only for layout parameters.
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_after_service, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * setViews fills the view fields and setListeners wires the clicks; update(position) then
         * fills them from items, and onClick and onButtonClicked act on the row at the holder's
         * current position.
         */
        class ViewHolder extends BaseRecyclerViewHolder {
            private ImageView       img;
            private TextView        name;
            private TextView        attribute;
            private TextView        price;
            private TextView        number;
            private TextView        deliveryPrice;
            private TextView        state;

            private TextView        bt1;
            private TextView        bt2;

            public ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void update(int position) {
                // The position indexes the shared items list, which getItemCount sizes, so it is
                // in range as long as the list and adapter were notified together.
                AfterServiceEntity entity = items.get(position);
                ImageLoader.downLoadAndDisplayImageInList(entity.getGoodsImg(), img);
                name.setText(entity.getGoodsName());
                attribute.setText(entity.getGoodsAttr());
                // The price, quantity and shipping strings are built here from the raw entity
                // values with fixed prefixes; the entity gets no number formatting here.
                price.setText("￥" + entity.getGoodsPrice());
                number.setText("x" + entity.getGoodsNumber());
                deliveryPrice.setText("运费：￥" + entity.getDeliveryPrice());

                // The label, badge color and buttons depend only on the state. Waiting states get
                // the green badge, HANDLING states orange and REFUSED states grey. Any change to
                // the button labels must be matched in onButtonClicked, which routes taps by the
                // same state.
                switch (entity.getState()) {
                    case AfterServiceEntity.REFUND_WAIT_FOR_HANDLING:
                        state.setText("待处理");
                        // Badges with three-character labels get 15dp side padding. The
                        // five-character "wait for buyer or seller" labels below get 3dp. Top and
                        // bottom stay at 5dp in every case.
                        state.setPadding(Utils.dip2px(activity, 15),
                                Utils.dip2px(activity, 5),
                                Utils.dip2px(activity, 15),
                                Utils.dip2px(activity, 5));
                        state.setBackgroundResource(R.drawable.shape_generic_green_button);

                        // INVISIBLE, not GONE, so the hidden bt1 keeps its space in the layout and
                        // bt2 stays in place.
                        bt1.setVisibility(View.INVISIBLE);
                        bt2.setVisibility(View.VISIBLE);
                        bt2.setText("立即处理");
                        break;
                    case AfterServiceEntity.REFUND_HANDLING:
                        state.setText("已受理");
                        state.setPadding(Utils.dip2px(activity, 15),
                                Utils.dip2px(activity, 5),
                                Utils.dip2px(activity, 15),
                                Utils.dip2px(activity, 5));
                        state.setBackgroundResource(R.drawable.shape_generic_orange_button);

                        bt1.setVisibility(View.INVISIBLE);
                        bt2.setVisibility(View.VISIBLE);
                        bt2.setText("删除申请");
                        break;
                    case AfterServiceEntity.REFUND_REFUSED:
                        state.setText("已拒绝");
                        state.setPadding(Utils.dip2px(activity, 15),
                                Utils.dip2px(activity, 5),
                                Utils.dip2px(activity, 15),
                                Utils.dip2px(activity, 5));
                        state.setBackgroundResource(R.drawable.shape_generic_grey_button);

                        bt1.setVisibility(View.INVISIBLE);
                        bt2.setVisibility(View.VISIBLE);
                        bt2.setText("删除申请");
                        break;
                    case AfterServiceEntity.RETURN_WAIT_FOR_HANDLING:
                        state.setText("待处理");
                        state.setPadding(Utils.dip2px(activity, 15),
                                Utils.dip2px(activity, 5),
                                Utils.dip2px(activity, 15),
                                Utils.dip2px(activity, 5));
                        state.setBackgroundResource(R.drawable.shape_generic_green_button);

                        bt1.setVisibility(View.INVISIBLE);
                        bt2.setVisibility(View.VISIBLE);
                        bt2.setText("立即处理");
                        break;
                    // Both buttons are hidden, so the merchant has no action on this row until the
                    // state changes.
                    case AfterServiceEntity.RETURN_WAIT_FOR_BUYER_DELIVERY:
                        state.setText("待买家发货");
                        state.setPadding(Utils.dip2px(activity, 3),
                                Utils.dip2px(activity, 5),
                                Utils.dip2px(activity, 3),
                                Utils.dip2px(activity, 5));
                        state.setBackgroundResource(R.drawable.shape_generic_green_button);

                        bt1.setVisibility(View.INVISIBLE);
                        bt2.setVisibility(View.INVISIBLE);
                        break;
                    case AfterServiceEntity.RETURN_WAIT_FOR_SELLER_RECEIPTION:
                        state.setText("待卖家收货");
                        state.setPadding(Utils.dip2px(activity, 3),
                                Utils.dip2px(activity, 5),
                                Utils.dip2px(activity, 3),
                                Utils.dip2px(activity, 5));
                        state.setBackgroundResource(R.drawable.shape_generic_green_button);

                        // bt1 is shown only in the two "wait for seller receipt" states.
                        // onButtonClicked sends bt1 to requestCheckDelivery and bt2 to
                        // requestConfirmReceiption here.
                        bt1.setVisibility(View.VISIBLE);
                        bt2.setVisibility(View.VISIBLE);
                        bt1.setText("查看物流");
                        bt2.setText("确认收货");
                        break;
                    case AfterServiceEntity.RETURN_HANDLING:
                        state.setText("已受理");
                        state.setPadding(Utils.dip2px(activity, 15),
                                Utils.dip2px(activity, 5),
                                Utils.dip2px(activity, 15),
                                Utils.dip2px(activity, 5));
                        state.setBackgroundResource(R.drawable.shape_generic_orange_button);

                        bt1.setVisibility(View.INVISIBLE);
                        bt2.setVisibility(View.VISIBLE);
                        bt2.setText("删除申请");
                        break;
                    case AfterServiceEntity.RETURN_REFUSED:
                        state.setText("已拒绝");
                        state.setPadding(Utils.dip2px(activity, 15),
                                Utils.dip2px(activity, 5),
                                Utils.dip2px(activity, 15),
                                Utils.dip2px(activity, 5));
                        state.setBackgroundResource(R.drawable.shape_generic_grey_button);

                        bt1.setVisibility(View.INVISIBLE);
                        bt2.setVisibility(View.VISIBLE);
                        bt2.setText("删除申请");
                        break;
                    case AfterServiceEntity.EXCHANGE_WAIT_FOR_HANDLING:
                        state.setText("待处理");
                        state.setPadding(Utils.dip2px(activity, 15),
                                Utils.dip2px(activity, 5),
                                Utils.dip2px(activity, 15),
                                Utils.dip2px(activity, 5));
                        state.setBackgroundResource(R.drawable.shape_generic_green_button);

                        bt1.setVisibility(View.INVISIBLE);
                        bt2.setVisibility(View.VISIBLE);
                        bt2.setText("立即处理");
                        break;
                    case AfterServiceEntity.EXCHANGE_WAIT_FOR_BUYER_DELIVERY:
                        state.setText("待买家发货");
                        state.setPadding(Utils.dip2px(activity, 3),
                                Utils.dip2px(activity, 5),
                                Utils.dip2px(activity, 3),
                                Utils.dip2px(activity, 5));
                        state.setBackgroundResource(R.drawable.shape_generic_green_button);

                        bt1.setVisibility(View.INVISIBLE);
                        bt2.setVisibility(View.INVISIBLE);
                        break;
                    case AfterServiceEntity.EXCHANGE_WAIT_FOR_SELLER_RECEIPTION:
                        state.setText("待卖家收货");
                        state.setPadding(Utils.dip2px(activity, 3),
                                Utils.dip2px(activity, 5),
                                Utils.dip2px(activity, 3),
                                Utils.dip2px(activity, 5));
                        state.setBackgroundResource(R.drawable.shape_generic_green_button);

                        bt1.setVisibility(View.VISIBLE);
                        bt2.setVisibility(View.VISIBLE);
                        bt1.setText("查看物流");
                        bt2.setText("确认收货");
                        break;
                    // The only state whose bt2 goes to deliveryNow in onButtonClicked.
                    case AfterServiceEntity.EXCHANGE_WAIT_FOR_SELLER_DELIVERY:
                        state.setText("待卖家发货");
                        state.setPadding(Utils.dip2px(activity, 3),
                                Utils.dip2px(activity, 5),
                                Utils.dip2px(activity, 3),
                                Utils.dip2px(activity, 5));
                        state.setBackgroundResource(R.drawable.shape_generic_green_button);

                        bt1.setVisibility(View.INVISIBLE);
                        bt2.setVisibility(View.VISIBLE);
                        bt2.setText("立即发货");
                        break;
                    // bt2 shows the same logistics label that bt1 shows in the receipt states, and
                    // onButtonClicked also sends it to requestCheckDelivery.
                    case AfterServiceEntity.EXCHANGE_WAIT_FOR_BUYER_RECEIPTION:
                        state.setText("待买家收货");
                        state.setPadding(Utils.dip2px(activity, 3),
                                Utils.dip2px(activity, 5),
                                Utils.dip2px(activity, 3),
                                Utils.dip2px(activity, 5));
                        state.setBackgroundResource(R.drawable.shape_generic_green_button);

                        bt1.setVisibility(View.INVISIBLE);
                        bt2.setVisibility(View.VISIBLE);
                        bt2.setText("查看物流");
                        break;
                    case AfterServiceEntity.EXCHANGE_HANDLING:
                        state.setText("已受理");
                        state.setPadding(Utils.dip2px(activity, 15),
                                Utils.dip2px(activity, 5),
                                Utils.dip2px(activity, 15),
                                Utils.dip2px(activity, 5));
                        state.setBackgroundResource(R.drawable.shape_generic_orange_button);

                        bt1.setVisibility(View.INVISIBLE);
                        bt2.setVisibility(View.VISIBLE);
                        bt2.setText("删除申请");
                        break;
                    case AfterServiceEntity.EXCHANGE_REFUSED:
                        state.setText("已拒绝");
                        state.setPadding(Utils.dip2px(activity, 15),
                                Utils.dip2px(activity, 5),
                                Utils.dip2px(activity, 15),
                                Utils.dip2px(activity, 5));
                        state.setBackgroundResource(R.drawable.shape_generic_grey_button);

                        bt1.setVisibility(View.INVISIBLE);
                        bt2.setVisibility(View.VISIBLE);
                        bt2.setText("删除申请");
                        break;
                }
            }

            @Override
            public void preSetContentView() {
            }

            @Override
            public void setViews() {
                img = get(R.id.item_goods_img);
                name = get(R.id.item_goods_name);
                attribute = get(R.id.item_goods_attribute);
                price = get(R.id.item_goods_price);
                number = get(R.id.item_goods_number);
                deliveryPrice = get(R.id.item_goods_delivery_price);
                state = get(R.id.item_after_service_state);

                // bt1 is the layout's third button and bt2 its fourth. onClick tests these two ids
                // to tell a button tap from a row tap.
                bt1 = get(R.id.after_service_3rd_button);
                bt2 = get(R.id.after_service_4th_button);
            }

            @Override
            public void setListeners() {
                // The holder listens to the whole row and both buttons; onClick tells them apart
                // by view identity and then by id.
                itemView.setOnClickListener(this);
                bt1.setOnClickListener(this);
                bt2.setOnClickListener(this);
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
                    // The tapped entity goes to the detail page through the application's bridge
                    // data; the Intent itself carries no extras.
                    getApp().setBridgeData(items.get(getPosition()));
                    startActivity(new Intent(activity, AfterServiceDetailPage.class));
                } else if (v.getId() == R.id.after_service_3rd_button
                        || v.getId() == R.id.after_service_4th_button) {
                    // onButtonClicked decides the action from which button was hit and the row's
                    // current state.
                    onButtonClicked(v);
                }
            }

            void requestCheckDelivery(AfterServiceEntity entity) {
            }

            void requestDelete(AfterServiceEntity entity) {
                // A single deleteCallback serves every row. While a delete is in flight, delete
                // taps on any row send nothing.
                if (deleteCallback == null) {
                    deleteCallback = new DeleteCallback();
                }

                if (!deleteCallback.isProcessing()) {
                    // Only the merchant id and the request id are sent. The list reloads in
                    // DeleteCallback, not here.
                    NetRequest.deleteAfterSale(getApp().getCurrentUser().getMerchantId(), entity.getId(), deleteCallback);
                }
            }

            void requestConfirmReceiption(AfterServiceEntity entity) {
                // Same one-callback pattern as requestDelete: while a confirmation is in flight,
                // further confirm taps on any row are dropped.
                if (confirmReceiptionCallback == null) {
                    confirmReceiptionCallback = new ConfirmReceiptionCallback();
                }

                if (!confirmReceiptionCallback.isProcessing()) {
                    NetRequest.confirmAfterSaleReceipt(getApp().getCurrentUser().getMerchantId(), entity.getId(),
                            confirmReceiptionCallback);
                }
            }

            /**
             * Reached from the pending states 0, 3 and 8. Opens the page that handles the request.
             */
            void handleNow(AfterServiceEntity entity) {
                startActivity(new Intent(activity, HandlePage.class));
            }

            void deliveryNow(AfterServiceEntity entity) {
            }

            /**
             * Routes a tap by button and by the row's state. It mirrors the labels set in update,
             * and a state with no case here does nothing. Example: for
             * RETURN_WAIT_FOR_SELLER_RECEIPTION, bt1 goes to requestCheckDelivery and bt2 to
             * requestConfirmReceiption.
             */
            void onButtonClicked(View v) {
                // The entity is read at tap time from the holder's current position, not kept from
                // the last update call.
                AfterServiceEntity entity = items.get(getPosition());

                // Only two states make bt1 visible in update, and those are the only two cases
                // here.
                if (v == bt1) {
                    switch (entity.getState()) {
                        case AfterServiceEntity.RETURN_WAIT_FOR_SELLER_RECEIPTION:
                            requestCheckDelivery(entity);
                            break;
                        case AfterServiceEntity.EXCHANGE_WAIT_FOR_SELLER_RECEIPTION:
                            requestCheckDelivery(entity);
                            break;
                    }
                } else if (v == bt2) {
                    // bt2 has a case for every state in which update shows it, and the two states
                    // that hide it have no case.
                    switch (entity.getState()) {
                        case AfterServiceEntity.REFUND_WAIT_FOR_HANDLING:
                            handleNow(entity);
                            break;
                        case AfterServiceEntity.REFUND_HANDLING:
                            requestDelete(entity);
                            break;
                        case AfterServiceEntity.REFUND_REFUSED:
                            requestDelete(entity);
                            break;
                        case AfterServiceEntity.RETURN_WAIT_FOR_HANDLING:
                            handleNow(entity);
                            break;
                        case AfterServiceEntity.RETURN_WAIT_FOR_SELLER_RECEIPTION:
                            requestConfirmReceiption(entity);
                            break;
                        case AfterServiceEntity.RETURN_HANDLING:
                            requestDelete(entity);
                            break;
                        case AfterServiceEntity.RETURN_REFUSED:
                            requestDelete(entity);
                            break;
                        case AfterServiceEntity.EXCHANGE_WAIT_FOR_HANDLING:
                            handleNow(entity);
                            break;
                        case AfterServiceEntity.EXCHANGE_WAIT_FOR_SELLER_RECEIPTION:
                            requestConfirmReceiption(entity);
                            break;
                        case AfterServiceEntity.EXCHANGE_WAIT_FOR_SELLER_DELIVERY:
                            deliveryNow(entity);
                            break;
                        case AfterServiceEntity.EXCHANGE_WAIT_FOR_BUYER_RECEIPTION:
                            requestCheckDelivery(entity);
                            break;
                        case AfterServiceEntity.EXCHANGE_HANDLING:
                            requestDelete(entity);
                            break;
                        case AfterServiceEntity.EXCHANGE_REFUSED:
                            requestDelete(entity);
                            break;
                    }
                }
            }
        }
    }
}
