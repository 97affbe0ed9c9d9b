/*
 * Lets the merchant set the hotel address from a district picked in AddressPicker plus typed
 * detail text. Tapping the district field opens the picker; picker_sure copies the picker's full
 * name into the field and picker_cancel closes it. Submit validates both parts, then sends
 * "district detail" through NetRequest.setHotelAddress with the current user's merchant id.
 * ChangeAddressCallback shows a progress dialog, and on code 0 it returns RESULT_OK and finishes.
 */
package activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseActivity;
import base.Data;

import com.sinata.smarttravelprovider.R;

import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import view.AddressPicker;

public class HotelAddressPage extends BaseActivity {
    private String addressDetail, districtStr;
    private TextView title, district, submit;
    private EditText detailEt;
    private View backArrow;
    private RequestCallback changeAddressCallback;
    private AddressPicker addressPicker;

    @Override
    public void preSetContentView() {

    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_hotel_address;
    }

    @Override
    public void setViews() {
        backArrow = get(R.id.back_button);
        title = get(R.id.title_text);
        district = get(R.id.district_et);
        detailEt = get(R.id.detail_et);
        submit = get(R.id.submit);
        // onClick also handles the picker's picker_cancel and picker_sure ids.
        addressPicker = new AddressPicker(this);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        district.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void setAdapters() {

    }

    @Override
    public void afterAll() {
        title.setText(R.string.hotel_address_title);
    }

    @Override
    protected void onClick(int id, View view) {
        switch (id) {
            case R.id.back_button:
                finish();
                break;
            case R.id.submit:
                prepareToChange();
                break;
            case R.id.district_et:
                addressPicker.showAddressPicker();
                break;
            case R.id.picker_cancel:
                addressPicker.cancel();
                break;
            case R.id.picker_sure:
                // The full name placed here is what prepareToChange later accepts as a chosen
                // district, as long as it is neither empty nor the hint text.
                district.setText(addressPicker.getAddressFullName());
                addressPicker.cancel();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDialogClicked(boolean sure, int request) {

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

    /**
     * The detail is checked first, so when both parts are missing only the detail error shows. The
     * district counts as missing when it is empty or equals the hint string. Example: district "X"
     * and detail "Y" are sent as "X Y".
     */
    private void prepareToChange() {
        districtStr = district.getText().toString();
        addressDetail = detailEt.getText().toString();
        if (TextUtils.isEmpty(addressDetail)) {
            detailEt.setError("请输入地址详情");
        } else if (TextUtils.isEmpty(districtStr) || getString(R.string.hotel_address_district_hint).equals(districtStr)) {
            showToast("请选择地区");
        } else {
            requestChangeAddress(districtStr + " " + addressDetail);
        }
    }

    private void requestChangeAddress(String address) {
        if (changeAddressCallback == null) {
            changeAddressCallback = new ChangeAddressCallback();
        }
        // A second submit while a request is in flight is ignored.
        if (!changeAddressCallback.isProcessing()) {
            NetRequest.setHotelAddress(getApp().getCurrentUser().getMerchantId(), address, changeAddressCallback);
        }
    }

    class ChangeAddressCallback extends RequestCallback {

        @Override
        public void onStart() {
            showProgressDialog("正在修改地址...");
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
            if (data != null) {
                // The message is shown for any parsed response; only code 0 closes the page and
                // reports RESULT_OK to the caller.
                showToast(data.getMsg());
                if (data.getCode() == 0) {
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                showToast(R.string.alert_server);
            }
        }
    }

}
