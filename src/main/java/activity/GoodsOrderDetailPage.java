/*
 * Shows one goods order taken from the app's bridge data and sets up its bottom buttons according
 * to the order's state. preSetContentView reads the order into a field, setViews looks up the
 * widgets, setListeners routes clicks and the refresh gesture to this page, and afterAll fills the
 * texts and hides or relabels controls. The state that afterAll copies from the order is what the
 * four click handlers later switch on. If the bridge data is null, state stays -1, which matches
 * no case anywhere.
 */
package activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;

import com.sinata.smarttravelprovider.R;

import entity.GoodsOrderEntity;

import java.util.Observable;

import utils.ImageLoader;
import utils.Utils;

/**
 * 商品订单详情页面
 */
public class GoodsOrderDetailPage extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private View backArrow,
        bottomBar;//底部工具栏(显示或者不显示用)
    private TextView title,
        button1,//底部功能按钮1
        button2,//2
        button3,//3
        action,
        orderState,//订单状态
        addressName,//收货人姓名
        addressPhone,//收货人联系方式
        addressDetail,//收货人详细地址
        goodsName,//商品名
        goodsAttr,//商品属性
        goodsPrice,//商品购买单价
        goodsMsg,//商品留言
        paymentMethod,//支付方式
        invoiceInfo,//发票信息
        orderNo,//订单号
        createTime,//订单创建时间
        createTimePrefix,
        paymentTime,//支付时间
        paymentTimePrefix,
        deliveryFee,//运送费
        realFee;//应付款
    private ImageView goodsImg;

    private SwipeRefreshLayout refresh;

    /**
     * Order state copied in afterAll; the switch comments give 0 to 5 as unpaid, awaiting
     * shipment, awaiting receipt, awaiting review, completed and cancelled. The starting value -1
     * falls through every switch, so with no order, clicks on the buttons do nothing.
     */
    private int state = -1;

    /**
     * Set once in preSetContentView and only read afterwards; it may be null, which afterAll
     * checks.
     */
    private GoodsOrderEntity order;

    /**
     * The goods item's action view has the id item_goods_number, so that id routes to
     * onActionClicked. Clicks on bottomBar also arrive here but match no case.
     */
    @Override
    protected void onClick(int id, View view) {
        switch (id) {
            case R.id.back_button:
                finish();
                break;
            case R.id.goods_order_detail_button_01:
                onButton1Clicked();
                break;
            case R.id.goods_order_detail_button_02:
                onButton2Clicked();
                break;
            case R.id.goods_order_detail_button_03:
                onButton3Clicked();
                break;
            case R.id.item_goods_number:
                onActionClicked();
                break;
        }
    }

    @Override
    protected void onDialogClicked(boolean b, int i) {

    }

    @Override
    public void preSetContentView() {
        // A null bridge value passes the cast and is handled in afterAll; an object of any other
        // type makes the cast throw ClassCastException.
        order = (GoodsOrderEntity) getApp().getBridgeData();
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_goods_order_detail;
    }

    @Override
    public void setViews() {
        // setListeners and afterAll dereference these fields, so setViews has to run before both.
        backArrow = get(R.id.back_button);
        title = get(R.id.title_text);
        refresh = get(R.id.goods_order_detail_swipe);
        orderState = get(R.id.goods_order_state);
        addressName = get(R.id.address_name);
        addressPhone = get(R.id.address_phone);
        addressDetail = get(R.id.address_address);
        goodsImg = get(R.id.item_goods_img);
        goodsName = get(R.id.item_goods_name);
        goodsAttr = get(R.id.item_goods_attribute);
        goodsPrice = get(R.id.item_goods_price);
        action = get(R.id.item_goods_number);
        goodsMsg = get(R.id.goods_order_detail_msg);
        // The view with the prefix id is the one that receives the full "支付方式：" label in afterAll.
        paymentMethod = get(R.id.order_detail_payment_method_prefix);
        invoiceInfo = get(R.id.order_detail_invoice_info);
        orderNo = get(R.id.goods_order_detail_order_number);
        createTime = get(R.id.goods_order_detail_order_create_time);
        createTimePrefix = get(R.id.goods_order_detail_order_create_time_prefix);
        paymentTime = get(R.id.goods_order_detail_payment_time);
        paymentTimePrefix = get(R.id.goods_order_detail_payment_time_prefix);
        deliveryFee = get(R.id.delivery_fee);
        realFee = get(R.id.real_fee);
        bottomBar = get(R.id.bottom_bar);
        button1 = get(R.id.goods_order_detail_button_01);
        button2 = get(R.id.goods_order_detail_button_02);
        button3 = get(R.id.goods_order_detail_button_03);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        // Pulling down only calls onRefresh, which stops the spinner again.
        refresh.setOnRefreshListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        action.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
    }

    @Override
    public void setAdapters() {

    }

    @Override
    public void afterAll() {
        title.setText(R.string.order_detail_title);
        // These two are hidden for every order before the state is read, and no state case shows
        // them again.
        button3.setVisibility(View.INVISIBLE);
        action.setVisibility(View.INVISIBLE);

        //设置按钮显示状态
        if (order != null) {
            state = order.getState();
            addressName.setText(order.getReceiverName());
            addressPhone.setText(order.getReceiverPhone());
            addressDetail.setText(order.getReceiverAddress());
            ImageLoader.downLoadAndDisplayImageInList(order.getGoodsImg(), goodsImg);
            goodsName.setText(order.getGoodsName());
            goodsAttr.setText(order.getGoodsAttr());
            // For example, price 12.5 and quantity 2 show as "￥12.5 x2"; if a getter returned
            // null, concatenation would print the word null.
            goodsPrice.setText("￥" + order.getGoodsPrice() + " x" + order.getGoodsNumber());
            goodsMsg.setText("买家留言：" + order.getMessage());
            paymentMethod.setText("支付方式：" + order.getPaymentMethod());
            invoiceInfo.setText("发票信息：" + order.getInvoice());
            orderNo.setText("订单编号：" + order.getOrderNo());
            createTime.setText(Utils.getTimeToMin(order.getCreateTime()));
            // The payment time is filled for every state, even the states whose cases hide it just
            // below.
            paymentTime.setText(Utils.getTimeToMin(order.getPayTime()));
            deliveryFee.setText("运费：￥" + order.getDeliveryFee());
            realFee.setText("实付款：￥" + order.getRealFee());
            // Each case only adjusts the layout's default buttons, so a state outside 0 to 5
            // leaves both buttons and the bottom bar as laid out. State 0 removes the whole bottom
            // bar as well as both buttons.
            switch (state) {
                case 0: //待支付
                    bottomBar.setVisibility(View.GONE);
                    button1.setVisibility(View.GONE);
                    button2.setVisibility(View.GONE);
                    paymentTime.setVisibility(View.GONE);
                    paymentTimePrefix.setVisibility(View.GONE);
                    orderState.setText(R.string.order_detail_order_state_wait_for_payment);
                    break;
                case 1://待发货
                    button2.setText("缺货退款");
                    button1.setText("立即发货");
                    // Only the awaiting-shipment case restyles button1, giving it an orange text
                    // color and background.
                    button1.setTextColor(findColorStateList(R.drawable.selector_color_from_orange_to_white));
                    button1.setBackgroundResource(R.drawable.selector_generic_button_from_orange_white_to_grey);
                    orderState.setText(R.string.order_detail_order_state_wait_for_delivery);
                    break;
                case 2://待收货
                    button1.setText("查看物流");
                    button2.setVisibility(View.GONE);
                    orderState.setText(R.string.order_detail_order_state_wait_for_reception);
                    break;
                case 3://待评价
                    button1.setText("删除订单");
                    button2.setVisibility(View.GONE);
                    paymentTime.setVisibility(View.GONE);
                    paymentTimePrefix.setVisibility(View.GONE);
                    orderState.setText("待评价");
                    break;
                case 4://已完成
                    button1.setText("删除订单");
                    button2.setVisibility(View.GONE);
                    paymentTime.setVisibility(View.GONE);
                    paymentTimePrefix.setVisibility(View.GONE);
                    orderState.setText(R.string.order_detail_order_state_completed);
                    break;
                case 5://已取消
                    button1.setText(R.string.goods_order_delete_order);
                    // Unlike the GONE used in cases 2 to 4, INVISIBLE keeps button2's space in the
                    // row, so button1 stays where it is. This case also hides the creation time.
                    button2.setVisibility(View.INVISIBLE);
                    paymentTime.setVisibility(View.GONE);
                    paymentTimePrefix.setVisibility(View.GONE);
                    createTime.setVisibility(View.GONE);
                    createTimePrefix.setVisibility(View.GONE);
                    orderState.setText(R.string.order_detail_order_state_cancelled);
                    break;
            }
        }
    }

    @Override
    public void onSure(int i) {

    }

    @Override
    public void onCancel(int i) {

    }

    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public void onRefresh() {
        // No data is reloaded; the spinner is cleared at once so the gesture ends straight away.
        refresh.setRefreshing(false);
    }

    /**
     * 按钮1被点击
     */
    private void onButton1Clicked() {
        // Branches on the state saved by afterAll, not on the order object; no case here takes an
        // action, and -1 matches none of them.
        switch (state) {
            case 0://待支付

                break;
            case 1://待发货

                break;
            case 2://待收货

                break;
            case 3://待评价

                break;
            case 4://已完成

                break;
            case 5://已取消

                break;
        }
    }

    /**
     * 按钮2被点击
     */
    private void onButton2Clicked() {
        // Uses the same state dispatch as button1; button2 is hidden or gone in every state except
        // 1.
        switch (state) {
            case 0://待支付

                break;
            case 1://待发货

                break;
            case 2://待收货

                break;
            case 3://待评价

                break;
            case 4://已完成

                break;
            case 5://已取消

                break;
        }
    }

    /**
     * 按钮3被点击
     */
    private void onButton3Clicked() {
        // button3 is made invisible for every order in afterAll, but this dispatch still follows
        // the same state cases.
        switch (state) {
            case 0://待支付

                break;
            case 1://待发货

                break;
            case 2://待收货

                break;
            case 3://待评价

                break;
            case 4://已完成

                break;
            case 5://已取消

                break;
        }
    }

    /**
     * 商品项操作按钮被点击
     */
    private void onActionClicked() {
        // Reached through the item_goods_number view, which afterAll also hides for every order.
        switch (state) {
            case 0://待支付

                break;
            case 1://待发货

                break;
            case 2://待收货

                break;
            case 3://待评价

                break;
            case 4://已完成

                break;
            case 5://已取消

                break;
        }
    }
}
