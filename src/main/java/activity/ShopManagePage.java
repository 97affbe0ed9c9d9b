/*
 * Shows the current merchant's shop details and lets the user change the introduction text. Data
 * comes in through requestRefresh, which runs on every onResume and on a top pull; it parses the
 * reply into the single shop entity and copies its fields into the labels. Editing the
 * introduction opens EditContentPage for a result. onActivityResult writes the new text into shop
 * and the label, then requestChangeInstruction sends it, and a code-0 reply triggers another
 * refresh. The image and address rows open other pages and rely on the onResume refresh to show
 * their changes.
 */
package activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.HotelManagementEntity;

import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;
import view.SwipyRefreshLayout;
import view.SwipyRefreshLayoutDirection;

/**
 * Shop settings menu: shows the merchant's data; each container row opens its own page, and image
 * and address editing are handled there.
 */
public class ShopManagePage extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {
    private View backArrow, shopImgContainer, shopAddressContainer, shopInstructionContainer;
    private TextView title, shopName, shopType, bank, bankAccount, shopInstruction, shopAddress, shopImg;
    private SwipyRefreshLayout refresh;
    /**
     * Request code for EditContentPage. onActivityResult acts only on this code together with
     * RESULT_OK, so a cancelled edit changes nothing.
     */
    private final int ACTION_TO_EDIT_INSTRUCTION = 0;
    /**
     * Created up front, so onActivityResult can store an introduction even before any refresh has
     * succeeded. Each successful refresh parses into this same object.
     */
    private HotelManagementEntity shop = new HotelManagementEntity();
    /**
     * The two requests have separate callbacks, so a refresh and an introduction update can run at
     * the same time. Each callback only blocks repeats of its own request.
     */
    private RequestCallback refreshCallback, changeInstructionCallback;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return to this page, which is how edits made in the
        // image and address pages get reloaded.
        requestRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == ACTION_TO_EDIT_INSTRUCTION) {
            // The new text is shown locally before the server confirms it, and stays if the update
            // fails until a later refresh replaces it. Android delivers this result before
            // onResume, so a refresh is requested as well.
            shop.setIntroduction(data.getStringExtra("content"));
            shopInstruction.setText(shop.getIntroduction());
            requestChangeInstruction();
        }
    }

    @Override
    protected void onClick(int id, View view) {
        switch (id) {
            case R.id.back_button:
                finish();
                break;
            case R.id.shop_img_container:
                HotelImgPage.comeTohere("11", this);
                break;
            case R.id.shop_introduction_container:
                // The title and the hint text, which includes the 500-character limit, are passed
                // as literals, and the limit itself too.
                EditContentPage.comeToHere("商家介绍", "请输入商家的介绍，最多500个字", "", 500, this, ACTION_TO_EDIT_INSTRUCTION);
                break;
            case R.id.shop_address_container:
                startActivity(new Intent(this, HotelAddressPage.class));
                break;
        }
    }

    @Override
    protected void onDialogClicked(boolean b, int i) {

    }

    @Override
    public void preSetContentView() {

    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_shop_manage;
    }

    @Override
    public void setViews() {
        backArrow = get(R.id.back_button);
        title = get(R.id.title_text);
        shopName = get(R.id.shop_name);
        shopType = get(R.id.shop_type);
        bank = get(R.id.settlement_bank);
        bankAccount = get(R.id.settlement_account);
        shopImgContainer = get(R.id.shop_img_container);
        shopImg = get(R.id.shop_img);
        shopInstructionContainer = get(R.id.shop_introduction_container);
        shopInstruction = get(R.id.shop_introduction);
        shopAddressContainer = get(R.id.shop_address_container);
        shopAddress = get(R.id.shop_address);
        refresh = get(R.id.swipy);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        shopImgContainer.setOnClickListener(this);
        shopInstructionContainer.setOnClickListener(this);
        shopAddressContainer.setOnClickListener(this);
        refresh.setOnRefreshListener(this);
    }

    @Override
    public void setAdapters() {

    }

    @Override
    public void afterAll() {
        title.setText("商家管理");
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
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            requestRefresh();
        }
        // RefreshCallback reports progress with a dialog rather than the swipe spinner, so the
        // spinner is stopped at once. A bottom pull does nothing beyond this.
        refresh.setRefreshing(false);
    }

    private void requestRefresh() {
        if (refreshCallback == null) {
            refreshCallback = new RefreshCallback();
        }
        if (!refreshCallback.isProcessing()) {
            // The request is keyed by the merchant id, whereas the settlement and message pages
            // send the user id.
            NetRequest.getHotelManagementData(getApp().getCurrentUser().getMerchantId(), refreshCallback);
        }
    }

    private void requestChangeInstruction() {
        if (changeInstructionCallback == null) {
            changeInstructionCallback = new ChangeInstructionCallback();
        }
        if (!changeInstructionCallback.isProcessing()) {
            // Sends the introduction held in shop, which onActivityResult has just set.
            NetRequest.setHotelDescription(getApp().getCurrentUser().getMerchantId(), shop.getIntroduction(), changeInstructionCallback);
        }
    }

    class RefreshCallback extends RequestCallback {
        @Override
        public void onStart() {
            showProgressDialog("正在更新...");
        }

        @Override
        public void onError(Exception e) {
            cancelProgressDialog();
            showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess(String result) {
            cancelProgressDialog();
            Data data = Data.preprocess(result);
            if (data == null) {
                showToast(R.string.alert_server);
            } else if (data.getCode() != 0) {
                showToast(data.getMsg());
            } else {
                try {
                    // parse runs before any label is written. If it throws, every label keeps its
                    // old value and only the parse alert is shown.
                    shop.parse(data.getResult().optJSONObject("dataView"));
                    shopName.setText(shop.getMerchantName());
                    shopType.setText(shop.getTypeName());
                    shopImg.setText(shop.getImgNumber());
                    shopInstruction.setText(shop.getIntroduction());
                    shopAddress.setText(shop.getMerchantAddress());
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.alert_parse);
                }
            }
        }
    }

    class ChangeInstructionCallback extends RequestCallback {
        @Override
        public void onStart() {
            showProgressDialog("正在修改...");
        }

        @Override
        public void onError(Exception e) {
            cancelProgressDialog();
            showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess(String result) {
            cancelProgressDialog();
            Data data = Data.preprocess(result);
            if (data == null) {
                showToast(R.string.alert_server);
            } else {
                // The server's message is shown on both success and failure. Only a code-0 reply
                // triggers a reload, so the labels match what was stored.
                showToast(data.getMsg());
                if (data.getCode() == 0) {
                    requestRefresh();
                }
            }
        }
    }
}
