/*
 * Shows one after-sales request without editing it. The record is taken from the app's bridge data
 * in preSetContentView, and afterAll fills the views that setViews looked up. The request's state
 * picks the status text, the apply-type label and which action buttons show, and for exchanges it
 * hides the refund-amount block. The goods, order and reason fields and up to three proof images
 * are then filled from the same record. A one-shot layout listener makes the proof images square
 * once they have been measured, and clicks reach onClick only from the back arrow, which closes
 * the page.
 */
package activity;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.sinata.smarttravelprovider.R;

import entity.AfterServiceEntity;

import java.util.Observable;

import utils.ImageLoader;
import utils.Utils;

public class AfterServiceDetailPage extends BaseActivity
{
    /**
     * Status label whose text is chosen by the state switch in afterAll.
     */
    private TextView afterServiceState;

    /**
     * Action buttons: the state switch relabels or hides button1 and button2, and afterAll always
     * hides button3. INVISIBLE rather than GONE keeps their layout space.
     */
    private TextView button1;
    private TextView button2;
    private TextView button3;

    private TextView description;

    private TextView shopName;
    private TextView orderNumber;
    private TextView applyType;
    private TextView applyTime;
    private TextView applyReason;
    private TextView refundAmount;

    private ImageView img;
    private TextView name;
    private TextView attr;
    private TextView number;
    private TextView price;
    private TextView deliveryPrice;
    private TextView realPayment;

    /**
     * Proof image slots. setListeners sets each slot's height to its measured width, and afterAll
     * loads a URL into each slot or hides it.
     */
    private ImageView proofImg01;
    private ImageView proofImg02;
    private ImageView proofImg03;

    /**
     * Wraps the refund amount. Every exchange state hides it with GONE, so it takes no space.
     */
    private View refundBody;
    private View backArrow;
    private TextView title;
    /**
     * Request shown by the page, cast from getBridgeData, so the cast throws if the bridge holds
     * another type. When it is null, afterAll only sets the title and hides button3.
     */
    private AfterServiceEntity entity;

    @Override
    protected void onClick(int id, View v)
    {
        switch (id)
        {
            case R.id.back_button:
                finish();
                break;
        }
    }

    @Override
    protected void onDialogClicked(boolean positive, int tag)
    {

    }

    @Override
    public void preSetContentView()
    {
        entity = (AfterServiceEntity) getApp().getBridgeData();
    }

    @Override
    public int contentViewResourceId()
    {
        return R.layout.page_after_service_detail;
    }

    @Override
    public void setViews()
    {
        // Each field is looked up by id here. afterAll and the layout listener both use these
        // fields, so this lookup has to have run before them.
        backArrow = get(R.id.back_button);
        title = get(R.id.title_text);
        afterServiceState = get(R.id.goods_order_state);

        img = get(R.id.item_goods_img);
        name = get(R.id.item_goods_name);
        attr = get(R.id.item_goods_attribute);
        number = get(R.id.item_goods_number);
        price = get(R.id.item_goods_price);
        deliveryPrice = get(R.id.item_goods_delivery_price);
        realPayment = get(R.id.real_payment);

        shopName = get(R.id.after_service_detail_shop_name);
        orderNumber = get(R.id.after_service_detail_order_number);
        applyType = get(R.id.after_service_detail_apply_type);
        applyTime = get(R.id.after_service_detail_apply_time);
        applyReason = get(R.id.after_service_detail_apply_reason);
        refundAmount = get(R.id.after_service_detail_refund_amount);

        proofImg01 = get(R.id.img_proof_01);
        proofImg02 = get(R.id.img_proof_02);
        proofImg03 = get(R.id.img_proof_03);

        description = get(R.id.after_service_description);

        button1 = get(R.id.after_service_detail_button_01);
        button2 = get(R.id.after_service_detail_button_02);
        button3 = get(R.id.after_service_detail_button_03);

        refundBody = get(R.id.refund_amount_body);
    }

    @Override
    public void setListeners()
    {
        backArrow.setOnClickListener(this);

        // The listener removes itself on its first call, so the squaring runs once per page. It
        // runs after a layout pass has given the images their measured widths; before layout,
        // getMeasuredWidth would still read 0.
        title.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean) on; older devices
                // only have the removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    title.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    title.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Height is set to the measured width, so a slot measured at 240 px wide becomes
                // 240 px tall. The cast requires each image's parent to be a LinearLayout.
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) proofImg01.getLayoutParams();
                llp.height = proofImg01.getMeasuredWidth();
                proofImg01.setLayoutParams(llp);

                llp = (LinearLayout.LayoutParams) proofImg02.getLayoutParams();
                llp.height = proofImg02.getMeasuredWidth();
                proofImg02.setLayoutParams(llp);

                llp = (LinearLayout.LayoutParams) proofImg03.getLayoutParams();
                llp.height = proofImg03.getMeasuredWidth();
                proofImg03.setLayoutParams(llp);
            }
        });
    }

    @Override
    public void setAdapters()
    {

    }

    @Override
    public void afterAll()
    {
        // button3 is hidden for every state, and also when entity is null.
        button3.setVisibility(View.INVISIBLE);

        title.setText(R.string.after_service_detail_title);

        // Each case sets the status text and the apply type together. A state that matches no case
        // leaves the layout's own texts and both buttons as inflated.
        if (entity != null)
        {
            switch (entity.getState())
            {
                // Refund cases leave refundBody visible; only exchange cases hide it.
                case AfterServiceEntity.REFUND_WAIT_FOR_HANDLING:
                    afterServiceState.setText("待处理");
                    button1.setText(R.string.my_after_service_action_apply_for_cancel);
                    button2.setVisibility(View.INVISIBLE);
                    applyType.setText("申请退款");
                    break;
                case AfterServiceEntity.REFUND_HANDLING:
                    afterServiceState.setText(R.string.my_after_service_state_complete);
                    button1.setText(R.string.my_after_service_action_delete);
                    button2.setVisibility(View.INVISIBLE);
                    applyType.setText("申请退款");
                    break;
                case AfterServiceEntity.REFUND_REFUSED:
                    afterServiceState.setText(R.string.my_after_service_state_refuse);
                    button1.setText("删除申请");
                    button2.setVisibility(View.INVISIBLE);
                    applyType.setText("申请退款");
                    break;
                case AfterServiceEntity.RETURN_WAIT_FOR_HANDLING:
                    afterServiceState.setText(R.string.my_after_service_state_handling);
                    button1.setText("立即处理");
                    button2.setVisibility(View.INVISIBLE);
                    applyType.setText(R.string.apply_for_after_apply_type_return);
                    break;
                case AfterServiceEntity.RETURN_WAIT_FOR_BUYER_DELIVERY:
                    afterServiceState.setText(R.string.my_after_service_state_wait_buyer_post);
                    button1.setVisibility(View.INVISIBLE);
                    button2.setVisibility(View.INVISIBLE);
                    applyType.setText(R.string.apply_for_after_apply_type_return);
                    break;
                // This state and the two exchange cases waiting on the seller are the only three
                // that keep button2 visible and give it a label.
                case AfterServiceEntity.RETURN_WAIT_FOR_SELLER_RECEIPTION:
                    afterServiceState.setText(R.string.my_after_service_state_wait_seller_receive);
                    button1.setText("确认收货");
                    button2.setText(R.string.my_after_service_action_track_delivery);
                    applyType.setText(R.string.apply_for_after_apply_type_return);
                    break;
                case AfterServiceEntity.RETURN_HANDLING:
                    afterServiceState.setText(R.string.my_after_service_state_complete);
                    button1.setText("删除申请");
                    button2.setVisibility(View.INVISIBLE);
                    applyType.setText(R.string.apply_for_after_apply_type_return);
                    break;
                case AfterServiceEntity.RETURN_REFUSED:
                    afterServiceState.setText(R.string.my_after_service_state_refuse);
                    button1.setText("删除申请");
                    button2.setVisibility(View.INVISIBLE);
                    applyType.setText(R.string.apply_for_after_apply_type_return);
                    break;
                // Every case from here on is an exchange, and each one hides refundBody with GONE
                // so the amount row takes no space.
                case AfterServiceEntity.EXCHANGE_WAIT_FOR_HANDLING:
                    afterServiceState.setText(R.string.my_after_service_state_handling);
                    button1.setText("立即处理");
                    button2.setVisibility(View.INVISIBLE);
                    refundBody.setVisibility(View.GONE);
                    applyType.setText("申请换货");
                    break;
                case AfterServiceEntity.EXCHANGE_WAIT_FOR_BUYER_DELIVERY:
                    afterServiceState.setText("待买家发货");
                    button1.setVisibility(View.INVISIBLE);
                    button2.setVisibility(View.INVISIBLE);
                    refundBody.setVisibility(View.GONE);
                    applyType.setText("申请换货");
                    break;
                case AfterServiceEntity.EXCHANGE_WAIT_FOR_SELLER_RECEIPTION:
                    afterServiceState.setText("待卖家收货");
                    button1.setText("确认收货");
                    button2.setText("查看物流");
                    refundBody.setVisibility(View.GONE);
                    applyType.setText("申请换货");
                    break;
                case AfterServiceEntity.EXCHANGE_WAIT_FOR_SELLER_DELIVERY:
                    afterServiceState.setText("待卖家发货");
                    button1.setText(R.string.my_after_service_action_remind);
                    button2.setText(R.string.my_after_service_action_plat_in);
                    refundBody.setVisibility(View.GONE);
                    applyType.setText("申请换货");
                    break;
                case AfterServiceEntity.EXCHANGE_WAIT_FOR_BUYER_RECEIPTION:
                    afterServiceState.setText("待买家收货");
                    button1.setText("查看物流");
                    button2.setVisibility(View.INVISIBLE);
                    refundBody.setVisibility(View.GONE);
                    applyType.setText("申请换货");
                    break;
                case AfterServiceEntity.EXCHANGE_HANDLING:
                    afterServiceState.setText("已受理");
                    button1.setText("删除申请");
                    button2.setVisibility(View.INVISIBLE);
                    refundBody.setVisibility(View.GONE);
                    applyType.setText("申请换货");
                    break;
                case AfterServiceEntity.EXCHANGE_REFUSED:
                    afterServiceState.setText("已拒绝");
                    button1.setText("删除申请");
                    button2.setVisibility(View.INVISIBLE);
                    refundBody.setVisibility(View.GONE);
                    applyType.setText("申请换货");
                    break;
            }
        }

        // This block runs apart from the state switch, so a state with no case still shows the
        // goods and order details.
        if (entity != null)
        {
            ImageLoader.downLoadAndDisplayImageInList(entity.getGoodsImg(), img);
            name.setText(entity.getGoodsName());
            attr.setText(entity.getGoodsAttr());
            // The count gets an x prefix and money fields a yen sign, so a goods number of 2 shows
            // as x2. Values are concatenated as the entity returns them, with no number
            // formatting.
            number.setText("x" + entity.getGoodsNumber());
            price.setText("￥" + entity.getGoodsPrice());
            deliveryPrice.setText("运费：￥" + entity.getDeliveryPrice());
            realPayment.setText("实付款：￥" + entity.getRealPayment());
            shopName.setText(entity.getShopName());
            orderNumber.setText("订单编号：" + entity.getOrderNo());
            // Only the apply time is formatted, through Utils.getTimeToMin; the other fields go in
            // unchanged.
            applyTime.setText("申请时间：" + Utils.getTimeToMin(entity.getApplyTime()));
            applyReason.setText("申请原因：" + entity.getReason());
            refundAmount.setText("退款金额：￥" + entity.getRefundAmount());
            description.setText(entity.getDescription());
            // Up to three proof images; the slots without one stay blank.
            ImageView[] proofs = {proofImg01, proofImg02, proofImg03};
            String[] urls = entity.getProofImgs();
            // Slot i takes urls[i]. With two URLs, slots 0 and 1 load and slot 2 goes INVISIBLE;
            // any URLs past the third are never read.
            for (int i = 0; i < proofs.length; i++)
            {
                if (i < urls.length)
                    ImageLoader.downLoadAndDisplayImageInList(urls[i], proofs[i]);
                else
                    proofs[i].setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void onSure(int action)
    {

    }

    @Override
    public void onCancel(int action)
    {

    }

    @Override
    public void update(Observable o, Object arg)
    {

    }
}
