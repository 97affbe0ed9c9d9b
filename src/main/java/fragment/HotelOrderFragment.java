/*
 * Shows a merchant's hotel orders for one fixed status filter in a list that reloads on a pull
 * from the top and loads more on a pull from the bottom, and runs per-order actions from each
 * row's buttons. getInstance stores the filter in the arguments, preSetContentView reads it back,
 * and afterAll issues the first page-1 request. The refresh callback replaces the shared items
 * list and the next-page callback appends to it; the adapter reads that list directly. Each row
 * action sends one request through its own lazily created callback, and on a success code 0 that
 * callback reloads page 1 so the row shows the order's new status.
 */
package fragment;

import activity.HotelConfirmCheckInPage;
import activity.HotelOrderDetailPage;
import activity.HotelOrderManagementPage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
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

import entity.HotelOrderEntity;

import java.util.ArrayList;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import utils.ImageLoader;
import utils.Utils;

import view.HorizontalDividerItemDecoration;
import view.SwipyRefreshLayout;
import view.SwipyRefreshLayoutDirection;

public class HotelOrderFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener{

    /**
     * These values serve two purposes: the fragment's list filter, and the order status compared
     * against order.getState() when rows are bound and clicked. The filter string sent to the
     * server is a separate mapping; for example, STATE_WAIT_FOR_CONFIRM (1) is sent as "-1".
     */
    public static final int STATE_ALL = 0;
    public static final int STATE_WAIT_FOR_CONFIRM = 1;
    public static final int STATE_WAIT_FOR_PAYMENT = 2;
    public static final int STATE_WAIT_FOR_CHECK_IN = 3;
    public static final int STATE_CHECKED_IN = 4;
    public static final int STATE_HAS_LEFT_COMMENTED = 5;
    public static final int STATE_HAS_LEFT_COMMENTING = 6;
    public static final int STATE_CANCELED = 7;

    /**
     * Each callback is created on first use and then reused, so its isProcessing() flag can stop a
     * second identical request while the first one is still running.
     */
    private RequestCallback refreshPageCallback;
    private RequestCallback nextPageCallback;

    private SwipyRefreshLayout refresh;
    private RecyclerView recycler;

    /**
     * Shared by the refresh callback, which clears and refills it; the next-page callback, which
     * appends to it; and the adapter, which binds rows by their index in it.
     */
    private ArrayList<HotelOrderEntity> items;

    private LVAdapter adapter;

    /**
     * The filter read from the arguments in preSetContentView. It picks the server status string
     * for both list requests.
     */
    private int state;

    /**
     * Number of the last page that loaded. A next-page request asks for currentPage + 1, and a
     * successful refresh sets it back to 1.
     */
    private int currentPage = 1;

    private RequestCallback confirmCallback;

    /**
     * The state is fixed here and selects which server filter every list request uses. It goes in
     * the arguments, so a fragment the system recreates keeps it.
     */
    public static HotelOrderFragment getInstance(int state){
        // The state is fixed here and selects which server filter every list request uses. Because
        // it is stored in the arguments, a fragment the system recreates keeps it.
        HotelOrderFragment frag = new HotelOrderFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Lets the host reload page 1 from outside. Like a swipe from the top, the call does nothing
     * while a refresh request is already running.
     */
    public void refresh(){
        requestRefresh();
    }

    @Override
    public void preSetContentView() {
        // Needs arguments set by getInstance. A fragment built any other way has no arguments
        // bundle, and getArguments() returns null here.
        state = getArguments().getInt("state");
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
    }

    @Override
    public void setListeners() {
        refresh.setOnRefreshListener(this);
    }

    @Override
    public void setAdapters() {
        adapter = new LVAdapter();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);

        // The paint sets the thickness and colour of the divider that
        // HorizontalDividerItemDecoration draws between order rows: a 10-pixel stroke in the light
        // purple colour resource.
        Paint paint = new Paint();
        paint.setStrokeWidth(10f);
        paint.setColor(findColor(R.color.very_light_purple));
        paint.setAntiAlias(true);

        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(activity).paint(paint).build());
        recycler.setAdapter(adapter);
    }

    @Override
    public void afterAll() {
        // First load of the list, always page 1, made once all views and the adapter are in place.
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
     * View.setBackground only exists from API 16 (Jelly Bean) onward. Older devices need the
     * deprecated setBackgroundDrawable, which does the same thing.
     */
    private void setBackground(View view,int resId){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(findDrawable(resId));
        } else {
            view.setBackgroundDrawable(findDrawable(resId));
        }
    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A pull from the top reloads from page 1. Any other direction, which means a pull from
        // the bottom, asks for the next page.
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            requestRefresh();
        } else {
            requestNextPage();
        }
    }

    /**
     * Maps the filter to the server status string and always asks for page 1. For example,
     * STATE_WAIT_FOR_PAYMENT (2) sends "0" and STATE_ALL sends "". When the previous refresh is
     * still processing the call does nothing, and the spinner stops once that earlier request
     * finishes.
     */
    private void requestRefresh() {
        if (refreshPageCallback == null) {
            refreshPageCallback = new RefreshPageCallback();
        }

        if (!refreshPageCallback.isProcessing()) {
            switch (state){
                case STATE_ALL:
                        NetRequest.getOrderList(getApp().getCurrentUser().getMerchantId(),"",String.valueOf(1),refreshPageCallback);
                    break;
                case STATE_WAIT_FOR_CONFIRM:
                        NetRequest.getOrderList(getApp().getCurrentUser().getMerchantId(),"-1",String.valueOf(1),refreshPageCallback);
                    break;
                case STATE_WAIT_FOR_PAYMENT:
                        NetRequest.getOrderList(getApp().getCurrentUser().getMerchantId(),"0",String.valueOf(1),refreshPageCallback);
                    break;
                case STATE_WAIT_FOR_CHECK_IN:
                        NetRequest.getOrderList(getApp().getCurrentUser().getMerchantId(),"1",String.valueOf(1),refreshPageCallback);
                    break;
                case STATE_CHECKED_IN:
                        NetRequest.getOrderList(getApp().getCurrentUser().getMerchantId(),"2",String.valueOf(1),refreshPageCallback);
                    break;
                case STATE_HAS_LEFT_COMMENTED:
                        NetRequest.getOrderList(getApp().getCurrentUser().getMerchantId(),"3",String.valueOf(1),refreshPageCallback);
                    break;
                case STATE_CANCELED:
                        NetRequest.getOrderList(getApp().getCurrentUser().getMerchantId(),"4",String.valueOf(1),refreshPageCallback);
                    break;
            }
        }
    }

    /**
     * Uses the same filter-to-status mapping as requestRefresh but asks for currentPage + 1. For
     * example, after pages 1 and 2 have loaded, currentPage is 2 and this sends "3". It has its
     * own callback, so a refresh and a next-page load can be in flight at the same time.
     */
    private void requestNextPage() {
        if (nextPageCallback == null) {
            nextPageCallback = new NextPageCallback();
        }

        if (!nextPageCallback.isProcessing()) {
            switch (state){
                case STATE_ALL:
                    NetRequest.getOrderList(getApp().getCurrentUser().getMerchantId(),"",String.valueOf(currentPage + 1),nextPageCallback);
                    break;
                case STATE_WAIT_FOR_CONFIRM:
                    NetRequest.getOrderList(getApp().getCurrentUser().getMerchantId(),"-1",String.valueOf(currentPage + 1),nextPageCallback);
                    break;
                case STATE_WAIT_FOR_PAYMENT:
                    NetRequest.getOrderList(getApp().getCurrentUser().getMerchantId(),"0",String.valueOf(currentPage + 1),nextPageCallback);
                    break;
                case STATE_WAIT_FOR_CHECK_IN:
                    NetRequest.getOrderList(getApp().getCurrentUser().getMerchantId(),"1",String.valueOf(currentPage + 1),nextPageCallback);
                    break;
                case STATE_CHECKED_IN:
                    NetRequest.getOrderList(getApp().getCurrentUser().getMerchantId(),"2",String.valueOf(currentPage + 1),nextPageCallback);
                    break;
                case STATE_HAS_LEFT_COMMENTED:
                    NetRequest.getOrderList(getApp().getCurrentUser().getMerchantId(),"3",String.valueOf(currentPage + 1),nextPageCallback);
                    break;
                case STATE_CANCELED:
                    NetRequest.getOrderList(getApp().getCurrentUser().getMerchantId(),"4",String.valueOf(currentPage + 1),nextPageCallback);
                    break;
            }
        }
    }

    /**
     * Sends the merchant id of the logged-in user. Cancel and leave-return use
     * order.getMerchantId() instead.
     */
    private void requestConfirmNow(HotelOrderEntity order){
        if(confirmCallback == null){
            confirmCallback = new ConfirmCallback();
        }

        if(!confirmCallback.isProcessing()){
            NetRequest.confirmOrder(order.getTradeNo(),getApp().getCurrentUser().getMerchantId(),confirmCallback);
        }
    }

    private RequestCallback cancelOrderCallback;

    /**
     * Reached only from the left button of a row whose status is STATE_WAIT_FOR_CONFIRM.
     */
    private void requestCancelHotelOrder(HotelOrderEntity order){

        if(cancelOrderCallback == null){
            cancelOrderCallback = new CancelOrderCallback();
        }

        if(!cancelOrderCallback.isProcessing()){
            NetRequest.cancelHotelOrder(order.getTradeNo(),order.getMerchantId(),cancelOrderCallback);
        }
    }

    private RequestCallback shortageCallback;

    /**
     * Reached only from the left button of a STATE_WAIT_FOR_CHECK_IN row. That button is shown
     * only when the order's pay type is "3".
     */
    private void requestShortage(HotelOrderEntity order){
        if(shortageCallback == null){
            shortageCallback = new ShortageCallback();
        }

        if(!shortageCallback.isProcessing()){
            NetRequest.refuseByShortage(order.getTradeNo(),getApp().getCurrentUser().getMerchantId(),shortageCallback);
        }
    }

    private RequestCallback leaveReturnCallback;

    /**
     * Reached from the right button of a STATE_CHECKED_IN row. The request carries the order's own
     * merchant id.
     */
    private void requestLeaveReturn(HotelOrderEntity order){
        if(leaveReturnCallback == null){
            leaveReturnCallback = new LeaveReturnCallback();
        }

        if(!leaveReturnCallback.isProcessing()){
            NetRequest.leaveReturn(order.getTradeNo(),order.getMerchantId(),leaveReturnCallback);
        }

    }

    private RequestCallback deleteOrderCallback;

    /**
     * Reached from the right button of a row whose status is commented, commenting or canceled;
     * those are the three rows labelled with the delete action.
     */
    private void requestDeleteOrder(HotelOrderEntity order){
        if(deleteOrderCallback == null){
            deleteOrderCallback = new DeleteOrderCallback();
        }

        if(!deleteOrderCallback.isProcessing()){
            NetRequest.deleteOrder(order.getTradeNo(),getApp().getCurrentUser().getMerchantId(),deleteOrderCallback);
        }
    }

    /**
     * Blocks the screen with a progress dialog while the request runs. The server's message is
     * shown whatever the result code is. Only code 0 triggers a reload, so the list never shows a
     * status change the server did not accept. When Data.preprocess returns null, a generic server
     * alert is shown instead.
     */
    class ConfirmCallback extends RequestCallback{
        @Override
        public void onStart() {
            activity.showProgressDialog("正在处理...");
        }

        @Override
        public void onError(Exception e) {
            activity.cancelProgressDialog();
            activity.showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess(String result) {
            activity.cancelProgressDialog();

            Data data = Data.preprocess(result);

            if(data != null){
                activity.showToast(data.getMsg());
                if(data.getCode() == 0){
                    requestRefresh();
                }
            }else{
                activity.showToast(R.string.alert_server);
            }
        }
    }

    /**
     * Follows the same pattern as ConfirmCallback. After a successful delete, reloading page 1 is
     * how the removed order leaves the list, because items is never edited locally.
     */
    class DeleteOrderCallback extends RequestCallback{
        @Override
        public void onStart() {
            activity.showProgressDialog("正在处理...");
        }

        @Override
        public void onError(Exception e) {
            activity.cancelProgressDialog();
            activity.showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess(String result) {
            activity.cancelProgressDialog();

            Data data = Data.preprocess(result);

            if(data != null){
                activity.showToast(data.getMsg());
                if(data.getCode() == 0){
                    requestRefresh();
                }
            }else{
                activity.showToast(R.string.alert_server);
            }
        }
    }

    /**
     * Follows the same pattern as ConfirmCallback: progress dialog, then the server message, then
     * a reload on code 0.
     */
    class LeaveReturnCallback extends RequestCallback{
        @Override
        public void onStart() {
            activity.showProgressDialog("正在处理...");
        }

        @Override
        public void onError(Exception e) {
            activity.cancelProgressDialog();
            activity.showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess(String result) {
            activity.cancelProgressDialog();

            Data data = Data.preprocess(result);

            if(data != null){
                activity.showToast(data.getMsg());

                if(data.getCode() == 0){
                    requestRefresh();
                }
            }else{
                activity.showToast(R.string.alert_server);
            }
        }
    }

    /**
     * Follows the same pattern as ConfirmCallback: it refuses the order for lack of rooms, then
     * reloads on code 0.
     */
    class ShortageCallback extends RequestCallback{
        @Override
        public void onStart() {
            activity.showProgressDialog("正在处理...");
        }

        @Override
        public void onError(Exception e) {
            activity.cancelProgressDialog();
            activity.showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess(String result) {
            activity.cancelProgressDialog();

            Data data = Data.preprocess(result);
            if(data != null){
                activity.showToast(data.getMsg());
                if(data.getCode() == 0){
                    requestRefresh();
                }
            } else{
                activity.showToast(R.string.alert_server);
            }
        }
    }

    /**
     * Differs from the others only in its dialog text and in order. The reload starts before the
     * toast is shown, but the result is the same: the message appears whatever the code is, and
     * the reload happens only on code 0.
     */
    class CancelOrderCallback extends RequestCallback{
        @Override
        public void onStart() {
            activity.showProgressDialog("正在取消订单...");
        }

        @Override
        public void onError(Exception e) {
            activity.cancelProgressDialog();
            activity.showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess(String result) {
            activity.cancelProgressDialog();

            Data data = Data.preprocess(result);
            if(data != null){
                if(data.getCode() == 0){
                    requestRefresh();
                }

                activity.showToast(data.getMsg());
            }else{
                activity.showToast(R.string.alert_server);
            }
        }
    }

    /**
     * Has no progress dialog, because the bottom pull spinner is the indicator. The spinner is
     * stopped on both error and success.
     */
    class NextPageCallback extends RequestCallback {

        @Override
        public void onStart() {

        }

        @Override
        public void onError(Exception e) {
            activity.showToast(R.string.alert_internet);
            refresh.setRefreshing(false);
        }

        @Override
        public void onSuccess(String result) {
            refresh.setRefreshing(false);
            Data data = Data.preprocess(result);

            if (data != null) {
                if (data.getCode() == 0) {
                    try {
                        // The new rows are appended after the ones already in items. currentPage
                        // goes up only after the parse and the notify both succeed, so if the
                        // parse fails, the next bottom pull asks for the same page again.
                        BaseEntity.addAllToList(data.getResult().optJSONArray("dataView"), items, HotelOrderEntity.class);
                        adapter.notifyDataSetChanged();
                        currentPage++;
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.showToast(R.string.alert_parse);
                    }
                } else {
                    activity.showToast(data.getMsg());
                }
            } else {
                activity.showToast(R.string.alert_server);
            }

        }
    }

    /**
     * Replaces the whole list with page 1. The spinner is stopped first, whatever the outcome.
     */
    class RefreshPageCallback extends RequestCallback {

        @Override
        public void onStart() {

        }

        @Override
        public void onError(Exception e) {
            refresh.setRefreshing(false);
            activity.showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess(String result) {
            refresh.setRefreshing(false);

            Data data = Data.preprocess(result);

            if (data != null) {
                if (data.getCode() == 0) {
                    // The list is cleared before parsing. notifyDataSetChanged is called outside
                    // the try, so the view still matches items even when the parse throws.
                    items.clear();

                    try {
                        BaseEntity.addAllToList(data.getResult().optJSONArray("dataView"), items, HotelOrderEntity.class);

                        // Reset only after a successful parse. If the parse throws, currentPage
                        // keeps its old value.
                        currentPage = 1;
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
     * Has no list of its own. The item count and every bound row come straight from the fragment's
     * items, so any change to items must be followed by a notify call, as both page callbacks do.
     */
    class LVAdapter extends BaseRecyclerAdapter{

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_hotel_order,parent,false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ViewHolder extends BaseRecyclerViewHolder{

            private TextView state;
            private TextView price;
            private ImageView img;
            private TextView name;
            private TextView type;
            private TextView time;
            private TextView roomNo;
            private TextView leftButton;
            private TextView rightButton;

            public ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void preSetContentView() {

            }

            @Override
            public void setViews() {
                state = get(R.id.hotel_order_item_state_label);
                price = get(R.id.hotel_order_item_price);
                img = get(R.id.hotel_order_item_img);
                name = get(R.id.hotel_order_item_name);
                type = get(R.id.hotel_order_item_room_type);
                time = get(R.id.hotel_order_item_in_out_date);
                roomNo = get(R.id.hotel_order_item_room_no);
                leftButton = get(R.id.hotel_order_item_left_button);
                rightButton = get(R.id.hotel_order_item_right_button);
            }

            @Override
            public void setListeners() {
                // The row and both buttons share one handler, which onClick tells apart by view.
                itemView.setOnClickListener(this);
                leftButton.setOnClickListener(this);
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
                // A tap on the row itself hands the order to the detail page through the app's
                // bridge data and then opens that page. Button taps never match itemView, so they
                // only reach the switch below.
                if(v == itemView){
                    getApp().setBridgeData(items.get(getPosition()));
                    startActivity(new Intent(activity,HotelOrderDetailPage.class));
                }

                switch (v.getId()){
                    case R.id.hotel_order_item_right_button:
                        handleRightClicked(items.get(getPosition()));
                        break;
                    case R.id.hotel_order_item_left_button:
                        handleLeftClicked(items.get(getPosition()));
                        break;
                }
            }

            /**
             * Chooses the action from the order's own status, not from the fragment's filter, so
             * in the STATE_ALL list each row acts on its own status. STATE_WAIT_FOR_PAYMENT has no
             * case, which matches its hidden buttons in update.
             */
            private void handleRightClicked(HotelOrderEntity order){
                switch (order.getState()){
                    case STATE_WAIT_FOR_CONFIRM:
                        requestConfirmNow(order);
                        break;
                    case STATE_WAIT_FOR_CHECK_IN:
                        // The order goes through bridge data, in the same way as the row tap does.
                        getApp().setBridgeData(items.get(getPosition()));
                        // Started on the host activity, so the result goes to that activity's
                        // onActivityResult, not to this fragment.
                        activity.startActivityForResult(new Intent(activity,HotelConfirmCheckInPage.class),HotelOrderManagementPage.REQUEST_TO_CONFIRM_CHECKED_IN);
                        break;
                    case STATE_CHECKED_IN:
                        requestLeaveReturn(order);
                        break;
                    case STATE_HAS_LEFT_COMMENTED:
                        requestDeleteOrder(order);
                        break;
                    case STATE_HAS_LEFT_COMMENTING:
                        requestDeleteOrder(order);
                        break;
                    case STATE_CANCELED:
                        requestDeleteOrder(order);
                        break;
                }
            }

            /**
             * The left button acts only on orders waiting for confirmation (cancel) or waiting for
             * check-in (refuse for lack of rooms). For every other status, update hides the
             * button.
             */
            private void handleLeftClicked(HotelOrderEntity order) {
                switch (order.getState()){
                    case STATE_WAIT_FOR_CONFIRM:
                        requestCancelHotelOrder(items.get(getPosition()));
                        break;
                    case STATE_WAIT_FOR_CHECK_IN:
                        requestShortage(items.get(getPosition()));
                        break;
                }
            }

            @Override
            public void update(int position) {
                HotelOrderEntity order = items.get(position);

                // Holders are recycled, so each status branch sets the visibility of both buttons
                // itself. A row that last showed two buttons then hides the one it no longer
                // needs. INVISIBLE keeps the buttons' space, so the rows stay the same height.
                switch (order.getState()) {
                    case STATE_WAIT_FOR_CONFIRM: {
                        state.setText(R.string.hotel_order_manage_item_state_wait_for_confirm);
                        state.setTextColor(Color.WHITE);
                        setBackground(state, R.drawable.shape_generic_green_button);

                        //双按钮
                        leftButton.setVisibility(View.VISIBLE);
                        rightButton.setVisibility(View.VISIBLE);

                        leftButton.setText(R.string.hotel_order_manage_item_action_cancel_order);
                        rightButton.setText(R.string.hotel_order_manage_item_action_confirm_now);

                        break;
                    }

                    case STATE_WAIT_FOR_PAYMENT: {
                        state.setText(R.string.hotel_order_manage_item_state_wait_for_payment);
                        state.setTextColor(Color.WHITE);
                        setBackground(state, R.drawable.shape_generic_green_button);

                        //无按钮
                        leftButton.setVisibility(View.INVISIBLE);
                        rightButton.setVisibility(View.INVISIBLE);

                        break;
                    }

                    case STATE_WAIT_FOR_CHECK_IN: {
                        state.setText(R.string.hotel_order_manage_item_state_wait_for_check_int);
                        state.setTextColor(Color.WHITE);
                        setBackground(state, R.drawable.shape_generic_green_button);

                        //双按钮
                        leftButton.setVisibility(View.VISIBLE);
                        rightButton.setVisibility(View.VISIBLE);

                        // Only pay type "3" gets the left "no rooms" button on a row waiting for
                        // check-in. Any other pay type hides it, which leaves the row with just
                        // the confirm check-in button.
                        if("3".equals(order.getPayType())){
                            leftButton.setText(R.string.hotel_order_manage_item_action_no_rooms);
                        }else{
                            leftButton.setVisibility(View.INVISIBLE);
                        }

                        rightButton.setText(R.string.hotel_order_manage_item_action_confirm_check_in);

                        break;
                    }

                    case STATE_CHECKED_IN: {
                        state.setText(R.string.hotel_order_manage_item_state_checked_in);
                        state.setTextColor(Color.WHITE);
                        setBackground(state, R.drawable.shape_generic_orange_button);

                        //单按钮
                        leftButton.setVisibility(View.INVISIBLE);
                        rightButton.setVisibility(View.VISIBLE);

                        rightButton.setText(R.string.hotel_order_manage_item_action_left);
                        break;
                    }

                    case STATE_HAS_LEFT_COMMENTED: {
                        state.setText(R.string.hotel_order_manage_item_state_left);
                        state.setTextColor(Color.WHITE);
                        setBackground(state, R.drawable.shape_generic_grey_button);

                        //单按钮
                        leftButton.setVisibility(View.INVISIBLE);
                        rightButton.setVisibility(View.VISIBLE);

                        rightButton.setText(R.string.hotel_order_manage_item_action_delete_order);
                        break;
                    }

                    case STATE_HAS_LEFT_COMMENTING: {
                        state.setText(R.string.hotel_order_manage_item_state_left);
                        state.setTextColor(Color.WHITE);
                        setBackground(state, R.drawable.shape_generic_grey_button);

                        //单按钮
                        leftButton.setVisibility(View.INVISIBLE);
                        rightButton.setVisibility(View.VISIBLE);

                        rightButton.setText(R.string.hotel_order_manage_item_action_delete_order);
                        break;
                    }

                    case STATE_CANCELED: {
                        state.setText(R.string.hotel_order_manage_item_state_canceled);
                        state.setTextColor(Color.WHITE);
                        setBackground(state, R.drawable.shape_generic_grey_button);

                        //单按钮
                        leftButton.setVisibility(View.INVISIBLE);
                        rightButton.setVisibility(View.VISIBLE);

                        rightButton.setText(R.string.hotel_order_manage_item_action_delete_order);
                        break;
                    }
                }

                // The price label names the payment method from codes "0" to "3" and adds the
                // total and the cashback. For example, pay type "3" with a total of 200 and a
                // cashback of 10 gives "线下支付￥200元" followed by a new line and "(返￥10)".
                String payType = order.getPayType();

                if ("0".equals(payType)) {
                    price.setText("余额支付￥" + order.getTotal() + "元\n(返￥" + order.getBackNowAmount() + ")");
                } else if ("1".equals(payType)) {
                    price.setText("支付宝支付￥" + order.getTotal() + "元\n(返￥" + order.getBackNowAmount() + ")");
                } else if ("2".equals(payType)) {
                    price.setText("微信支付￥" + order.getTotal() + "元\n(返￥" + order.getBackNowAmount() + ")");
                } else if ("3".equals(payType)) {
                    price.setText("线下支付￥" + order.getTotal() + "元" + "\n(返￥" + order.getBackNowAmount() + ")");
                }

                // The row picture is the merchant logo, loaded through the list-specific loader in
                // utils.ImageLoader.
                ImageLoader.downLoadAndDisplayImageInList(order.getMerchantLogo(), img);
                name.setText(order.getMerchantName());
                // The room type text joins the layout name and the package name with no separator
                // between them.
                type.setText(order.getApaLayoutName() + order.getPackageName());
                // The check-in date comes from getExpirationTime and the check-out date from
                // getCompleteTime. Utils.getMonthDateDay formats both.
                time.setText("入住：" + Utils.getMonthDateDay(order.getExpirationTime()) + "　离店：" + Utils.getMonthDateDay(order.getCompleteTime()));

                // The room number is shown only for orders where isOnline() is true. For other
                // orders it is hidden with INVISIBLE, so the row layout does not shift.
                if (order.isOnline()) {
                    roomNo.setVisibility(View.VISIBLE);
                    roomNo.setText("房间：" + order.getRoomNo());
                } else {
                    roomNo.setVisibility(View.INVISIBLE);
                }

            }
        }
    }
}
