/*
 * Lets a merchant ship one goods order. The order arrives through the app's bridge data, and a
 * one-column picker offers a fixed list of two courier names. The chosen name and a typed tracking
 * number are submitted together with the merchant and order ids. The picker's confirm writes the
 * chosen name into expressTv, and requestDelivery later reads that same text back, so the label
 * also serves as the selection. DeliveryCallback wraps the submission in a progress dialog and
 * closes the page only when the server answers with code 0.
 */
package activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseActivity;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.ExpressEntity;
import entity.GoodsOrderEntity;

import java.util.ArrayList;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import view.OneColumnPicker;

public class ExpressPage extends BaseActivity implements OneColumnPicker.OneColumnListener {
    private TextView title;
    private View backArrow;
    private View express;
    private TextView expressTv;
    private EditText expressNo;
    private TextView submit;

    private OneColumnPicker picker;
    /**
     * Backs the picker rows: a picker position is used directly as an index into this list, so the
     * list must stay in the same order as the names given to picker.setData.
     */
    private ArrayList<ExpressEntity> expresses;

    private GoodsOrderEntity order;

    @Override
    protected void onClick(int id, View v) {
        switch(id) {
            case R.id.back_button:
                finish();
                break;
            case R.id.express:
                picker.showPicker();
                break;
            case R.id.submit:
                requestDelivery();
                break;
        }
    }

    @Override
    protected void onDialogClicked(boolean ok, int action) {

    }

    @Override
    public void preSetContentView() {
        // The order to ship, handed over by the order list through bridge data.
        order = (GoodsOrderEntity) getApp().getBridgeData();
        // setListeners and afterAll both use the picker, and afterAll uses the list, so both must
        // exist before those run.
        picker = new OneColumnPicker(this);

        expresses = new ArrayList<>();
        ExpressEntity e = new ExpressEntity();
        e.setName("顺丰快递");
        expresses.add(e);

        e = new ExpressEntity();
        e.setName("申通快递");
        expresses.add(e);
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_delivery_now;
    }

    @Override
    public void setViews() {
        title = get(R.id.title_text);
        backArrow = get(R.id.back_button);
        express = get(R.id.express);
        expressTv = get(R.id.express_content);
        expressNo = get(R.id.express_no_et);
        submit = get(R.id.submit);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        express.setOnClickListener(this);
        submit.setOnClickListener(this);

        picker.setOneColumnListener(this);
    }

    @Override
    public void setAdapters() {

    }

    @Override
    public void afterAll() {
        title.setText("立即发货");

        // The names come from the list built in preSetContentView, so adding an entry there is
        // enough to make it pickable.
        picker.setData(ExpressEntity.getNames(expresses));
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
    public void onPickerSure(OneColumnPicker picker, int position) {
        // Stores the name rather than the position; the courier that gets submitted is whatever
        // text this label shows at submit time.
        expressTv.setText(expresses.get(position).getName());
        picker.cancelPicker();
    }

    @Override
    public void onPickerCancel(OneColumnPicker picker, int position) {
        picker.cancelPicker();
    }

    @Override
    public void onScrolled(OneColumnPicker picker, int position) {

    }

    private RequestCallback getExpressCallback;
    private void requestGetExpress() {
        if(getExpressCallback == null) {
            getExpressCallback = new GetExpressCallback();
        }

        if(!getExpressCallback.isProcessing()) {
        }
    }

    class GetExpressCallback extends RequestCallback {
        @Override
        public void onStart() {

        }

        @Override
        public void onError(Exception e) {

        }

        @Override
        public void onSuccess(String data) {

        }
    }

    private RequestCallback deliveryCallback;
    /**
     * The callback is created once and reused. While it is processing, another tap on submit sends
     * nothing, so a double tap cannot post a second shipment.
     */
    private void requestDelivery() {
        if(deliveryCallback == null) {
            deliveryCallback = new DeliveryCallback();
        }

        if(!deliveryCallback.isProcessing()) {
            // Both texts are sent exactly as displayed. Any rejection comes back as a nonzero code
            // with its message.
            NetRequest.deliverGoodsOrder(getApp().getCurrentUser().getMerchantId(), order.getId(),
                    expressTv.getText().toString(), expressNo.getText().toString(), deliveryCallback);
        }
    }

    class DeliveryCallback extends RequestCallback {
        @Override
        public void onStart() {
            showProgressDialog("正在提交...");
        }

        @Override
        public void onError(Exception e) {
            cancelProgressDialog();
            showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess(String result) {
            cancelProgressDialog();
            // A null result means the reply could not be read, which is handled apart from a
            // readable reply with a nonzero code.
            Data data = Data.preprocess(result);
            if (data == null) {
                showToast(R.string.alert_server);
            } else {
                // The server message is shown whether the shipment was taken or not.
                showToast(data.getMsg());
                if (data.getCode() == 0) {
                    finish();
                }
            }
        }
    }
}
