/*
 * Shows the merchant's financial summary and links to the income-detail and settlement-record
 * pages. afterAll fires one request for the merchant's financial data. RefreshPageCallback then
 * writes the total revenue and the amount awaiting settlement into two text views, each prefixed
 * with a yuan sign. The figures load once per page creation; coming back from the detail pages
 * does not reload them.
 */
package activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;
import base.Data;

import com.sinata.smarttravelprovider.R;

import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

public class FinanceManagePage extends BaseActivity {
    private View backArrow;
    private TextView title;
    private TextView totalIncome;
    private TextView waitForSettlement;
    private TextView incomeDetail;
    private TextView settlementRecord;

    @Override
    protected void onClick(int id, View v) {
        switch(id) {
            case R.id.back_button:
                finish();
                break;
            case R.id.income_detail:
                startActivity(new Intent(this, IncomeDetailPage.class));
                break;
            case R.id.settle_record:
                startActivity(new Intent(this, SettlementRecordPage.class));
                break;
        }
    }

    @Override
    protected void onDialogClicked(boolean ok, int action) {

    }

    @Override
    public void preSetContentView() {

    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_finance_management;
    }

    @Override
    public void setViews() {
        backArrow = get(R.id.back_button);
        title = get(R.id.title_text);
        totalIncome = get(R.id.total_income);
        waitForSettlement = get(R.id.wait_for_settlement);
        incomeDetail = get(R.id.income_detail);
        settlementRecord = get(R.id.settle_record);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        incomeDetail.setOnClickListener(this);
        settlementRecord.setOnClickListener(this);
    }

    @Override
    public void setAdapters() {

    }

    @Override
    public void afterAll() {
        title.setText(R.string.finance_management_title);

        // The current user must already be set, because the merchant id is read from it when the
        // request is built.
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

    private RequestCallback refreshPageCallback;
    private void requestRefresh() {
        if(refreshPageCallback == null) {
            refreshPageCallback = new RefreshPageCallback();
        }

        // If a load is already in flight, this call does nothing instead of queueing a second
        // request.
        if(!refreshPageCallback.isProcessing()) {
            NetRequest.getFinancialData(getApp().getCurrentUser().getMerchantId(), refreshPageCallback);
        }
    }

    class RefreshPageCallback extends RequestCallback {
        @Override
        public void onStart() {

        }

        @Override
        public void onError(Exception e) {
            showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess(String data) {
            Data d = Data.preprocess(data);
            if(d != null) {
                if(d.getCode() == 0) {
                    // The values are shown as the server's strings and are not parsed as numbers,
                    // so formatting such as decimal places comes straight from the response.
                    totalIncome.setText("￥" +d.getResult().optString("totalRevenue"));
                    waitForSettlement.setText("￥" + d.getResult().optString("staySettlement"));
                } else {
                    // A readable reply with a nonzero code leaves both views as they were and only
                    // shows the server message.
                    showToast(d.getMsg());
                }
            } else {
                showToast(R.string.alert_server);
            }
        }
    }
}
