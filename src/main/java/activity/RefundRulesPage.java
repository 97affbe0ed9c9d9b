/*
 * Lets a merchant view and edit three refund deduction percentages, each checked against a range
 * the server supplies. Each onResume calls requestRefresh, and RefreshCallback parses the reply
 * into the shared entity before refreshUI fills in the titles, range hints and current values.
 * Submit runs checkParams, which tests every field against the same entity's ranges and only then
 * calls requestSetRefundRule with the entity's id. Both requests use a callback that is created on
 * first use and kept, so its isProcessing check drops a repeat request while one is still pending.
 */
package activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import anotation.ValueFrom;

import base.BaseActivity;
import base.BaseEntity;
import base.Data;

import com.sinata.smarttravelprovider.R;

import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

/**
 * 退款规则页面
 */

public class RefundRulesPage extends BaseActivity {
    private TextView title;

    /**
     * The page has three rows, each with an input, a title and a hint. Row one uses the entity's
     * ruleOne fields, row two ruleTwo and row three ruleThree, both for display in refreshUI and
     * for checks in checkParams.
     */
    private EditText   moreThan5Et;
    private EditText   between3And5Et;
    private EditText   between2And3Et;
    private TextView   moreThan5Title;
    private TextView   between3And5Title;
    private TextView   between2And3Title;
    private TextView   moreThan5Hint;
    private TextView   between3And5Hint;
    private TextView   between2And3Hint;

    private View       backButton;

    private TextView   submit;

    /**
     * Created on first use and then reused, so that isProcessing reflects the request still in
     * flight rather than a new, idle callback.
     */
    private RequestCallback refreshPage;
    private RequestCallback setRefundRule;

    /**
     * Filled in place by RefreshCallback and read by checkParams, refreshUI and the save request.
     * Until a load succeeds its range strings are null, so both bounds are 100 and only an entry
     * of exactly 100 passes checkParams.
     */
    private RefundRuleEntity entity;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so coming back to the page reloads the saved
        // rates and refreshUI overwrites anything typed but not submitted.
        requestRefresh();
    }

    @Override
    protected void onClick(int id, View view) {
        switch (id) {
            case R.id.back_button:
                {
                    finish();
                }
                break;
            case R.id.submit:
                {
                    // Submit never sends directly; checkParams decides whether
                    // requestSetRefundRule runs at all.
                    checkParams();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDialogClicked(boolean sure, int request) {

    }

    @Override
    public void preSetContentView() {
        // Runs before the views are bound, so the entity already exists when the first refresh
        // reply arrives.
        entity = new RefundRuleEntity();
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_refund_rules;
    }

    @Override
    public void setViews() {
        title = get(R.id.title_text);
        backButton = get(R.id.back_button);

        moreThan5Title = get(R.id.more_than_5_title);
        moreThan5Hint = get(R.id.more_than_5_hint);
        moreThan5Et = get(R.id.more_than_5_et);
        between3And5Title = get(R.id.between_3_and_5_title);
        between3And5Hint = get(R.id.between_3_and_5_hint);
        between3And5Et = get(R.id.between_3_and_5_et);
        between2And3Title = get(R.id.between_2_and_3_title);
        between2And3Hint = get(R.id.between_2_and_3_hint);
        between2And3Et = get(R.id.between_2_and_3_et);
        submit = get(R.id.submit);
    }

    @Override
    public void setListeners() {
        backButton.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void setAdapters() {

    }

    @Override
    public void afterAll() {
        title.setText("退款规则");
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

    private void requestRefresh() {
        if (refreshPage == null) refreshPage = new RefreshCallback();
        if (!refreshPage.isProcessing()) {
            // The rules are looked up by the current user's merchant id; the page asks for no
            // other key.
            NetRequest.getRefundRules(getApp().getCurrentUser().getMerchantId(),refreshPage);
        }
    }

    private void requestSetRefundRule(String rate1,String rate2,String rate3) {
        if (setRefundRule == null) setRefundRule = new SetRefundCallback();
        if (!setRefundRule.isProcessing()) {
            // The entity's id names the rule record being updated, and the rates go out as the
            // trimmed strings the user typed, not as parsed numbers.
            NetRequest.setRefundRules(entity.getId(), getApp().getCurrentUser().getMerchantId(), rate1, rate2, rate3, setRefundRule);
        }
    }

    /**
     * All three fields are checked for a number first (an empty field or a lone "." is none), then
     * for range in field order. Only the first failing field gets an error, and nothing is sent
     * until all pass.
     */
    private void checkParams() {
        String rate1 = moreThan5Et.getText().toString().trim();
        String rate2 = between3And5Et.getText().toString().trim();
        String rate3 = between2And3Et.getText().toString().trim();
        if (!isRate(rate1)) {
            moreThan5Et.setError("请输入比例");
        } else if (!isRate(rate2)) {
            between3And5Et.setError("请输入比例");
        } else if (!isRate(rate3)) {
            between2And3Et.setError("请输入比例");
        } else {
            // isRate has already accepted this string, so Double.valueOf cannot throw here.
            double rate1Value = Double.valueOf(rate1);
            // Both bounds are inclusive: with ruleOne "10-30", 10 and 30 pass, while 9.5 or 30.5
            // sets the out-of-range error on this field.
            if (rate1Value > RefundRuleEntity.getUpperBound(entity.getRuleOne())
                    || rate1Value < RefundRuleEntity.getLowerBound(entity.getRuleOne())) {
                moreThan5Et.setError("折扣比例超出范围");
            } else {
                double rate2Value = Double.valueOf(rate2);
                if (rate2Value > RefundRuleEntity.getUpperBound(entity.getRuleTwo())
                        || rate2Value < RefundRuleEntity.getLowerBound(entity.getRuleTwo())) {
                    between3And5Et.setError("折扣比例超出范围");
                } else {
                    double rate3Value = Double.valueOf(rate3);
                    if (rate3Value > RefundRuleEntity.getUpperBound(entity.getRuleThree())
                            || rate3Value < RefundRuleEntity.getLowerBound(entity.getRuleThree())) {
                        between2And3Et.setError("折扣比例超出范围");
                    } else {
                        requestSetRefundRule(rate1,rate2,rate3);
                    }
                }
            }
        }
    }

    /**
     * Accepts anything Double.valueOf parses, such as "5", "5.5" or ".5"; the range test is left
     * to checkParams.
     */
    private static boolean isRate(String rate) {
        try {
            Double.valueOf(rate);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void refreshUI() {
        moreThan5Title.setText(entity.getRuleOneName());
        // The hint is built from the same bounds checkParams enforces, so ruleOne "10-30" shows a
        // range of 10% to 30%.
        moreThan5Hint.setText("扣款比例只能在"
                +RefundRuleEntity.getLowerBound(entity.getRuleOne())+"%-"
                +RefundRuleEntity.getUpperBound(entity.getRuleOne())+"%之间");
        between3And5Title.setText(entity.getRuleTwoName());
        between3And5Hint.setText("扣款比例只能在"
                +RefundRuleEntity.getLowerBound(entity.getRuleTwo())+"%-"
                +RefundRuleEntity.getUpperBound(entity.getRuleTwo())+"%之间");
        between2And3Title.setText(entity.getRuleThreeName());
        between2And3Hint.setText("扣款比例只能在"
                +RefundRuleEntity.getLowerBound(entity.getRuleThree())+"%-"
                +RefundRuleEntity.getUpperBound(entity.getRuleThree())+"%之间");
        // Fills the inputs with the rates currently saved on the server, replacing any text
        // already there.
        moreThan5Et.setText(entity.getChechanRuleOne());
        between3And5Et.setText(entity.getChechanRuleTwo());
        between2And3Et.setText(entity.getChechanRuleThree());
    }

    public static class RefundRuleEntity extends BaseEntity {

        @ValueFrom(key = "id")
        private String id;
        @ValueFrom(key = "ruleOneName")
        private String ruleOneName;
        @ValueFrom(key = "ruleOne")
        private String ruleOne;
        @ValueFrom(key = "ruleTwoName")
        private String ruleTwoName;
        @ValueFrom(key = "ruleTwo")
        private String ruleTwo;
        @ValueFrom(key = "ruleThreeName")
        private String ruleThreeName;
        @ValueFrom(key = "ruleThree")
        private String ruleThree;
        @ValueFrom(key = "chechanRuleOne")
        private String chechanRuleOne;
        @ValueFrom(key = "chechanRuleTwo")
        private String chechanRuleTwo;
        @ValueFrom(key = "chechanRuleThree")
        private String chechanRuleThree;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        // range has the form "lower-upper"; malformed or missing values fall back to 100
        public static int getUpperBound(String range) {
            // "10-30" gives 30, while "10", "10-30-50", "10-3a" and null (rules not loaded) give 100.
            String[] parts = range == null ? new String[0] : range.split("-");
            return parts.length == 2 && TextUtils.isDigitsOnly(parts[1]) ? Integer.valueOf(parts[1]) : 100;
        }

        public static int getLowerBound(String range) {
            // Reads the part before the dash, so "10-30" gives 10. Anything not in the two-part
            // digit form, or null, gives 100, the same fallback as the upper bound.
            String[] parts = range == null ? new String[0] : range.split("-");
            return parts.length == 2 && TextUtils.isDigitsOnly(parts[0]) ? Integer.valueOf(parts[0]) : 100;
        }

        public String getRuleOneName() {
            return ruleOneName;
        }

        public void setRuleOneName(String ruleOneName) {
            this.ruleOneName = ruleOneName;
        }

        public String getRuleOne() {
            return ruleOne;
        }

        public void setRuleOne(String ruleOne) {
            this.ruleOne = ruleOne;
        }

        public String getRuleTwoName() {
            return ruleTwoName;
        }

        public void setRuleTwoName(String ruleTwoName) {
            this.ruleTwoName = ruleTwoName;
        }

        public String getRuleTwo() {
            return ruleTwo;
        }

        public void setRuleTwo(String ruleTwo) {
            this.ruleTwo = ruleTwo;
        }

        public String getRuleThreeName() {
            return ruleThreeName;
        }

        public void setRuleThreeName(String ruleThreeName) {
            this.ruleThreeName = ruleThreeName;
        }

        public String getRuleThree() {
            return ruleThree;
        }

        public void setRuleThree(String ruleThree) {
            this.ruleThree = ruleThree;
        }

        public String getChechanRuleOne() {
            return chechanRuleOne;
        }

        public void setChechanRuleOne(String chechanRuleOne) {
            this.chechanRuleOne = chechanRuleOne;
        }

        public String getChechanRuleTwo() {
            return chechanRuleTwo;
        }

        public void setChechanRuleTwo(String chechanRuleTwo) {
            this.chechanRuleTwo = chechanRuleTwo;
        }

        public String getChechanRuleThree() {
            return chechanRuleThree;
        }

        public void setChechanRuleThree(String chechanRuleThree) {
            this.chechanRuleThree = chechanRuleThree;
        }
    }

    /**
     * Shows a progress dialog for the duration of the save and dismisses it on both error and
     * success. On success it shows the server's message whatever the code is, and it neither
     * reloads nor closes the page.
     */
    class SetRefundCallback extends RequestCallback {
        @Override
        public void onStart() {
            showProgressDialog("正在设置...");
        }

        @Override
        public void onError(Exception e) {
            cancelProgressDialog();
            showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess(String result) {
            cancelProgressDialog();
            // A null result from preprocess counts as an unreadable server reply and gets the
            // generic server alert.
            Data d = Data.preprocess(result);
            if (d != null) {
                showToast(d.getMsg());
            } else {
                showToast(R.string.alert_server);
            }
        }
    }

    /**
     * Loads quietly with no progress dialog. The entity and inputs change only when the reply has
     * code 0 and parses without error.
     */
    class RefreshCallback extends RequestCallback {
        @Override
        public void onStart() {

        }

        @Override
        public void onError(Exception e) {
            showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess(String result) {
            Data d = Data.preprocess(result);
            if (d != null) {
                if (d.getCode() == 0) {
                    try {
                        // A parse failure prints the trace and shows the parse alert; refreshUI is
                        // then skipped, so the page keeps the values it showed before.
                        entity.parse(d.getResult().optJSONObject("dataView"));
                        refreshUI();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.alert_parse);
                    }
                } else {
                    // A nonzero code shows the server's message and leaves the current values on
                    // screen.
                    showToast(d.getMsg());
                }
            } else {
                showToast(R.string.alert_server);
            }
        }
    }
}
