/*
 * Edits the merchant's early-booking promotion. afterAll fills in the form labels, builds the
 * pickers and asks the server for the saved promotion; RefreshCallback parses that JSON into the
 * entity, and refreshUI copies it into the form. The user's choices come back through picker
 * callbacks and onActivityResult, and they land in shared fields (startTime, endTime, ids,
 * weekdays, type, discount, preday) rather than in the entity. Submit runs checkParams over those
 * fields, and if every check passes, requestConfirm sends them. A successful confirm starts
 * another refresh, so the form shows what the server stored.
 */
package fragment;

import activity.PromotionPage;
import activity.RoomTypeSelectPage;
import activity.WeekDayChoosePage;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import anotation.ValueFrom;

import base.BaseEntity;
import base.Data;

import com.sinata.smarttravelprovider.R;

import java.util.ArrayList;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import org.json.JSONObject;

import utils.Utils;

import view.OneColumnPicker;
import view.TwoColumnPicker;

/**
 * Implements OneColumnListener so the one shared picker reports back here; the start/end time
 * picker's callbacks come through the PickerListener contract declared by the base class.
 */
public class PrereservePromotionFragment extends PromotionBaseFragment implements OneColumnPicker.OneColumnListener{

    /**
     * PERCENTAGE and FIX_AMOUNT equal the row indexes of the discountTypes list and match the
     * "0"/"1" values of type. PICK_DISCOUNT_TYPE and PICK_DAYS reuse the same numbers, but only
     * pickWhich is ever compared with them.
     */
    private final int PERCENTAGE = 0, FIX_AMOUNT = 1, PICK_DISCOUNT_TYPE = 0, PICK_DAYS = 1;

    /**
     * Tells onPickerSure which list the shared picker is showing. The picker reports only a row
     * index, so onClick sets this before each showPicker.
     */
    private int pickWhich = PICK_DISCOUNT_TYPE;

    /**
     * One picker instance serves both the discount-type list and the 365-day list; onClick swaps
     * between them with setData.
     */
    private OneColumnPicker picker;

    /**
     * Discount type as sent to the server: "0" is percentage and "1" is fixed amount. The default
     * matches the 百分比 label that afterAll shows.
     */
    private String type = "0";

    /**
     * In days, index i reads as i+1 days, so row 0 is one day and row 364 is 365 days.
     */
    private ArrayList<String> discountTypes, days;

    private PrereservePromotionEntity entity;

    private RequestCallback refreshCallback, confirmCallback;

    /**
     * Form state that checkParams reads. weekdays holds the displayed comma-joined text and is
     * converted for the server only at submit.
     */
    private String startTime, endTime, ids, discount,  weekdays;

    /**
     * -1 means no advance-day choice has been made yet, which checkParams rejects. A pick sets 1
     * to 365, and a refresh sets the server's value, which defaults to 1.
     */
    private int preday = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a back press, leaves the current selection
        // untouched.
        if(resultCode == activity.RESULT_OK) {
            switch (requestCode) {
                case PromotionPage.REQUEST_FROM_PRERESERVE_PROMOTION://从周之间选择界面返回

                    String ds = data.getStringExtra("weekdays");

                    // An empty answer resets weekdays to "", so checkParams blocks submit until
                    // days are chosen again.
                    if (!TextUtils.isEmpty(ds)) {
                        this.weekdays = ds;
                        partFourContent.setText(weekdays);
                    } else {
                        this.weekdays = "";
                        partFourContent.setText("请输入优惠活动仅限星期");
                    }

                    break;
                case PromotionPage.REQUEST_FROM_PRERESERVE_PROMOTION_TYPE://选择适用的房型

                    this.ids = data.getStringExtra("ids");

                    if (TextUtils.isEmpty(ids)) {
                        partTwoContent.setText("请选择需要参加促销活动的房型");
                    } else {
                        // The count is the number of comma-separated ids; for example, "3,8,12"
                        // shows 已选择3套房型.
                        partTwoContent.setText("已选择" + ids.split(",").length + "套房型");
                    }

                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.part_two://点击进行房型的选择

                Intent it = new Intent(activity, RoomTypeSelectPage.class);
                // The room-type chooser gets the promotion id held by the entity, which is
                // whatever the last refresh loaded.
                it.putExtra("activityId", entity.getActivityId());
                activity.startActivityForResult(it, PromotionPage.REQUEST_FROM_PRERESERVE_PROMOTION_TYPE);

                break;
            case R.id.part_four://点击进行周期的选择

                // The current weekday text reaches the chooser through the app's bridge data, and
                // the new choice comes back as the "weekdays" extra.
                getApp().setBridgeData(weekdays);
                activity.startActivityForResult(new Intent(activity, WeekDayChoosePage.class), PromotionPage.REQUEST_FROM_PRERESERVE_PROMOTION);

                break;
            case R.id.part_three://点击进行入住时间段的选择

                startEndTimePicker.showPicker();

                break;
            case R.id.inserted:

                // pickWhich must be set before the picker is shown, because onPickerSure sees only
                // an index and uses pickWhich to read it as a day count.
                pickWhich = PICK_DAYS;
                picker.setData(days);
                picker.showPicker();

                break;
            case R.id.part_five://点击进行折扣类型的选择

                // Switches back to the discount list, so a returned row index means PERCENTAGE or
                // FIX_AMOUNT.
                pickWhich = PICK_DISCOUNT_TYPE;
                picker.setData(discountTypes);
                picker.showPicker();

                break;
            case R.id.submit://提交

                checkParams();

                break;
        }
    }

    @Override
    public void preSetContentView() {
        // The entity exists before afterAll calls requestRefresh, so the refresh callback always
        // has an object to parse into.
        entity = new PrereservePromotionEntity();
    }

    @Override
    public void setListeners() {
        partFourContainer.setOnClickListener(this);
        partThreeContainer.setOnClickListener(this);
        partFiveContainer.setOnClickListener(this);
        insertedContainer.setOnClickListener(this);
        partTwoContainer.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void setAdapters() {

    }

    @Override
    public void afterAll() {
        // The base afterAll creates startEndTimePicker, so it has to run before the listener and
        // titles are set on it below.
        super.afterAll();

        days = new ArrayList<>();
        for (int i = 1; i <= 365; ++ i) {
            days.add(i + "天");
        }

        discountTypes = new ArrayList<>();
        discountTypes.add("百分比");
        discountTypes.add("固定值");

        picker = new OneColumnPicker(activity);
        picker.setData(discountTypes);
        picker.setOneColumnListener(this);

        startEndTimePicker.setPickerListener(this);
        startEndTimePicker.setTitleOne("开始时间");
        startEndTimePicker.setTitleTwo("结束时间");

        activityTitle.setText("提前预定，早鸟优惠，专为提早预定的客人提供");
        activityInstruction.setText("需要客人提前一定时间预定才能享受优惠");

        partThreePrefix.setText("活动时间");
        partThreeContent.setText("请选择促销活动开始和结束的时间");

        insertedContainer.setVisibility(View.VISIBLE);
        insertedPrefix.setText("提前天数");
        insertedContent.setText("请选择享受此优惠需提前预定的天数");

        partFourPrefix.setText("星期限制");
        partFourContent.setText("请输入优惠活动仅限星期");

        // These defaults match type "0", the percentage mode, until a refresh or a discount-type
        // pick changes them.
        partFivePrefix.setText("折扣类型");
        partFiveContent.setText("百分比");

        partSixPrefix.setText("优惠比例");
        label.setText("%");

        // Loads any saved promotion; if none is saved, the defaults above stay.
        requestRefresh();
    }

    @Override
    public void onSure(int action) {

    }

    @Override
    public void onCancel(int action) {

    }

    @Override
    public void update(Observable observable, Object o) {

    }

    /**
     * 两列表选择器取消
     */
    @Override
    public void onPickerCancel(TwoColumnPicker picker, int[] selecteds) {
        picker.cancelPicker();
    }

    /**
     * 两列表选择器完成
     */
    @Override
    public void onPickerSure(TwoColumnPicker picker, int[] selecteds) {
        // Compares the two columns' row indexes, so equal rows pass here; checkParams later
        // rejects a start that is not strictly before the end once both are in milliseconds. On
        // rejection the picker stays open.
        if (selecteds[0] > selecteds[1]) {
            showToast("开始时间不能大于结束时间");
        } else {
            startTime = picker.getSelectedOne();
            endTime = picker.getSelectedTwo();

            partThreeContent.setText(picker.getSelectedOne() + "到" + picker.getSelectedTwo());
            picker.cancelPicker();


        }
    }

    @Override
    public void onPickerSure(OneColumnPicker picker, int selected) {
        // Only this fragment's own picker is interpreted, but whichever picker called is closed at
        // the end.
        if (picker == this.picker) {
            switch (pickWhich) {
                case PICK_DISCOUNT_TYPE:

                    switch (selected) {
                        case PERCENTAGE:
                            onMethodsChanged(PERCENTAGE);
                            break;
                        case FIX_AMOUNT:
                            onMethodsChanged(FIX_AMOUNT);
                            break;
                    }

                    break;
                case PICK_DAYS://选择提前天数
                    // The row index is one less than the day count: row 6 gives preday 7 and the
                    // text 提前7天.
                    this.preday = selected + 1;
                    insertedContent.setText("提前" + days.get(selected));
                    break;
            }
        }

        picker.cancelPicker();
    }

    @Override
    public void onPickerCancel(OneColumnPicker picker, int selected) {
        picker.cancelPicker();
    }

    @Override
    public void onScrolled(OneColumnPicker picker, int selected) {

    }

    /**
     * Changes type and the input's label, hint and unit together. The number already typed is kept
     * and is read as the new kind at submit.
     */
    private void onMethodsChanged(int whichWay) {
        switch (whichWay) {
            case PERCENTAGE:
                type = "0";
                partFiveContent.setText("百分比");

                partSixPrefix.setText("优惠比例");
                partSixEt.setHint("请输入要优惠的比例");
                label.setText("%");

                break;
            case FIX_AMOUNT:
                type = "1";
                partFiveContent.setText("固定值");

                partSixPrefix.setText("优惠价格");
                partSixEt.setHint("请输入优惠价格");
                label.setText("元");
                break;
        }
    }

    public static class PrereservePromotionEntity extends BaseEntity {

        public String getApalayoutIds() {
            return apalayoutIds;
        }

        public void setApalayoutIds(String apalayoutIds) {
            this.apalayoutIds = apalayoutIds;
        }

        public String getMatchingDay() {
            // An empty or missing value reads as "1", so refreshUI never parses an empty string
            // and shows 提前1天.
            return TextUtils.isEmpty(matchingDay)?"1":matchingDay;
        }

        public void setMatchingDay(String matchingDay) {
            this.matchingDay = matchingDay;
        }

        @ValueFrom(key = "apalayoutIds")
        private String apalayoutIds;

        @ValueFrom(key="matchingDay")//提前预定天数
        private String matchingDay;

        @ValueFrom(key="activityId")//活动id
        private String activityId;

        @ValueFrom(key="activityBeginTime")//活动开始时间
        private String activityBeginTime;

        @ValueFrom(key="activityEndTime")//活动结束时间
        private String activityEndTime;

        @ValueFrom(key="merchantId")//酒店id
        private String merchantId;

        @ValueFrom(key="benefitRate")//优惠比例
        private String benefitRate;

        @ValueFrom(key="discountAmount")//优惠金额
        private String discountAmount;

        @ValueFrom(key="activityAmount")
        private String activityAmount;

        @ValueFrom(key="addTime")// 添加时间
        private String addTime;

        @ValueFrom(key="discountType")//优惠折扣类型(0-百分比,1-固定值)
        private String discountType;

        @ValueFrom(key="activityRule")//活动规则（星期几，星期天就是7）中间用','隔开
        private String activityRule;

        public String getActivityId() {
            return activityId;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        public String getActivityBeginTime() {
            return activityBeginTime;
        }

        public void setActivityBeginTime(String activityBeginTime) {
            this.activityBeginTime = activityBeginTime;
        }

        public String getActivityEndTime() {
            return activityEndTime;
        }

        public void setActivityEndTime(String activityEndTime) {
            this.activityEndTime = activityEndTime;
        }

        public String getMerchantId() {
            return merchantId;
        }

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }

        public String getBenefitRate() {
            return benefitRate;
        }

        public void setBenefitRate(String benefitRate) {
            this.benefitRate = benefitRate;
        }

        public String getDiscountAmount() {
            return discountAmount;
        }

        public void setDiscountAmount(String discountAmount) {
            this.discountAmount = discountAmount;
        }

        public String getActivityAmount() {
            return activityAmount;
        }

        public void setActivityAmount(String activityAmount) {
            this.activityAmount = activityAmount;
        }

        public String getAddTime() {
            return addTime;
        }

        public void setAddTime(String addTime) {
            this.addTime = addTime;
        }

        public String getDiscountType() {
            return discountType;
        }

        public void setDiscountType(String discountType) {
            this.discountType = discountType;
        }

        public String getActivityRule() {
            return activityRule;
        }

        public void setActivityRule(String activityRule) {
            this.activityRule = activityRule;
        }
    }

    /**
     * Called only from RefreshCallback inside its try block. A failure here, for example a
     * non-numeric matchingDay or a missing activityRule, therefore ends in the parse-error toast,
     * and any fields assigned before the failure keep their new values.
     */
    private void refreshUI() {
        partThreeContent.setText(Utils.getTime(entity.getActivityBeginTime()) + " 到 "
                + Utils.getTime(entity.getActivityEndTime()));

        this.startTime = Utils.getTime(entity.getActivityBeginTime());
        this.endTime = Utils.getTime(entity.getActivityEndTime());

        //设置折扣类型
        this.type = entity.getDiscountType();
        //设置折扣值
        this.discount = entity.getDiscountAmount();
        this.ids = entity.getApalayoutIds();
        this.preday = Integer.valueOf(entity.getMatchingDay());

        //设置说明
        if(TextUtils.isEmpty(ids)) {
            partTwoContent.setText("请选择需要参加促销活动的房型");
        } else {
            partTwoContent.setText("已选择" + ids.split(",").length + "套房型");
        }
        //设置星期
        String wds = entity.getActivityRule();
        String[] wws = wds.split(",");
        StringBuilder sb = new StringBuilder();
        // Maps 1–7 to 一…日 and joins them with commas, so "1,3,7" becomes 一,三,日. An unrecognised
        // token adds no character, but its separating comma is still kept.
        for (int i = 0; i < wws.length; ++ i) {

            if ("1".equals(wws[i])) {
                sb.append("一");
            } else if ("2".equals(wws[i])) {
                sb.append("二");
            } else if ("3".equals(wws[i])) {
                sb.append("三");
            } else if ("4".equals(wws[i])) {
                sb.append("四");
            } else if ("5".equals(wws[i])) {
                sb.append("五");
            } else if ("6".equals(wws[i])) {
                sb.append("六");
            } else if ("7".equals(wws[i])) {
                sb.append("日");
            }
            if(i != wws.length - 1) {
                sb.append(",");
            }
        }
        // weekdays now holds the display form, which checkParams converts back with
        // Utils.convertCWTODW before sending.
        this.weekdays = sb.toString();
        partFourContent.setText(sb.toString());


        //设置折扣名称
        if ("0".equals(entity.getDiscountType())) {
            // Reached only when discountType is "0"; every other value, including a missing one,
            // takes the fixed-amount branch below.
            partFiveContent.setText("百分比");

            partSixPrefix.setText("优惠比例");
            partSixEt.setText(entity.getBenefitRate());
            label.setText("%");
        } else {
            partFiveContent.setText("固定值");

            partSixPrefix.setText("优惠价格");
            // Fixed amounts are filled from activityAmount, the same slot checkParams fills when
            // type is "1".
            partSixEt.setText(entity.getActivityAmount());
            label.setText("元");
        }
        insertedContent.setText("提前" + entity.getMatchingDay() + "天");//设置提前天数

    }

    /**
     * The checks run in order, and the first failure shows its toast and returns: time range, room
     * types, weekdays, discount value, advance days.
     */
    private void checkParams() {
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            showToast("请选择活动的开始和结束时间");
            return;
        }

        long st = Utils.getTimeInMillies(startTime);
        long et = Utils.getTimeInMillies(endTime);

        if (st >= et) {
            showToast("开始时间不能晚于结束时间");
            return;
        }

        if (TextUtils.isEmpty(ids)) {
            showToast("请选择需要参加促销的房型");
            return;
        }

        if (TextUtils.isEmpty(weekdays)) {
            showToast("请选择星期限制");
            return;
        }

        // The discount is always read from the input box at submit, replacing the value refreshUI
        // copied from discountAmount.
        discount = partSixEt.getText().toString().trim();
        if (TextUtils.isEmpty(discount)) {
            showToast("请输入优惠" + ("0".equals(type)?"百分比":"固定值"));
            return;
        }

        if (preday < 0) {
            showToast("请选择预定提前天数");
            return;
        }


        // The single discount value goes into the benefitRate slot for type "0" or the
        // activityAmount slot for type "1", and the other slot is sent empty. preday is sent as
        // its decimal string.
        requestConfirm(startTime, endTime, ids, "0".equals(type)?discount:"", "1".equals(type)?discount:"",
                type, Utils.convertCWTODW(weekdays), String.valueOf(preday));
    }

    /**
     * The callback is created once and reused. While it reports isProcessing, a new call is
     * dropped rather than queued.
     */
    private void requestRefresh() {
        if (refreshCallback == null) {
            refreshCallback = new RefreshCallback();
        }

        if (!refreshCallback.isProcessing()) {
            //商户id
            NetRequest.getPrereserveInfo(getApp().getCurrentUser().getMerchantId(), refreshCallback);
        }
    }

    private void requestConfirm(String startUpdDateStr,
                                String endUpdDateStr,
                                String ids,
                                String benefitRate,
                                String activityAmount,
                                String discountType,
                                String activityRule,
                                String matchingDay) {
        if (confirmCallback == null) {
            confirmCallback = new ConfirmCallback();
        }

        if (!confirmCallback.isProcessing()) {
            // Identifies the promotion by the entity's activityId and the current user's merchant
            // id, both taken at submit time.
            NetRequest.confirmPrereserve(entity.getActivityId(),
                    getApp().getCurrentUser().getMerchantId(),
                    startUpdDateStr, endUpdDateStr, ids, benefitRate, activityAmount, discountType, activityRule, matchingDay,
                    confirmCallback);
        }
    }


    /**
     * Fills the form from the server reply without a progress dialog. Only code 0 with a non-empty
     * dataView object changes anything.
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
            Data data = Data.preprocess(result);

            // A null result from Data.preprocess is treated as a server error.
            if (data != null) {
                if(data.getCode() == 0) {
                    try {
                        JSONObject obj = data.getResult().optJSONObject("dataView");
                        // Missing or "{}" data means no saved promotion exists, and the form keeps
                        // its defaults.
                        if(obj != null && !TextUtils.isEmpty(obj.toString()) && !"{}".equals(obj.toString())) {
                            entity.parse(obj);//解析数据
                            refreshUI();//刷新UI
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.alert_parse);
                    }
                } else {
                    showToast(data.getMsg());
                }
            } else {
                showToast(R.string.alert_server);
            }
        }

    }

    /**
     * Shows a progress dialog for the submit, and closes it first on both the error path and the
     * success path.
     */
    class ConfirmCallback extends RequestCallback {

        @Override
        public void onStart() {

            activity.showProgressDialog("正在提交...");
        }

        @Override
        public void onError(Exception e) {
            activity.cancelProgressDialog();
            showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess(String result) {
            activity.cancelProgressDialog();

            Data data = Data.preprocess(result);//解析

            if (data != null) {
                // The server's message is shown whatever the code; only code 0 reloads the form
                // from the server.
                showToast(data.getMsg());
                if (data.getCode() == 0) {
                    requestRefresh();
                }
            } else {
                showToast(R.string.alert_server);
            }
        }


    }
}
