/*
 * Shows a form for creating or editing a goods promotion, using the promotion entity handed over
 * through the app's bridge data (null means a new promotion). preSetContentView builds the two
 * pickers and the date list before afterAll fills them; afterAll then fills the form from the
 * entity and applies the discount or special-price layout. The type picker and the date-range
 * picker report back through onPickerSure. A type choice swaps labels and clears the value field.
 * A range choice stores start and end date strings taken from the shared times list.
 */
package activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseActivity;

import com.sinata.smarttravelprovider.R;

import entity.GoodsPromotionEntity;

import java.util.ArrayList;
import java.util.Observable;

import utils.Utils;

import view.OneColumnPicker;
import view.TwoColumnPicker;

/**
 * @description ：编辑商品促销页面
 */
public class EditGoodsPromotionPage extends BaseActivity implements TextWatcher, OneColumnPicker.OneColumnListener,
        TwoColumnPicker.PickerListener {
    // region Vars
    // region Children Views
 
    /* ****************************************  Title  ********************************************/
    private TextView title;
    private View backArrow;


    /* ****************************************  促销类型选择  **************************************/
    private View promotionTypeContainer;
    private TextView promotionType;


    /* ****************************************  折扣值/特惠金额   *********************************/
    private TextView promotionNumberPrefix;
    private TextView lastYuan;
    private EditText promotionNumberEt;


    /* ****************************************  促销标题   ****************************************/
    private EditText promotionTitleEt;
    private TextView promotionTitleLength;


    /* ****************************************  促销范围 */
    private View promotionRangeContainer;
    private TextView promotionRange;


    /* ****************************************  选择商品  *****************************************/
    private View promotionGoodsContainer;
    private TextView promotionGoods;


    /* ****************************************  更新时间  *****************************************/
    private View updateTimeContainer;
    private TextView updateTime;


    /* ****************************************  促销状态  *****************************************/
    private View promotionStateContainer;
    private TextView promotionState;


    /* ****************************************  提交按钮  *****************************************/
    private TextView submit;

    // endregion

    // region Others
 
    private final int STATE_DISCOUNT = 0;
    private final int STATE_SEPECIAL_RPICE = 1;

    /**
     * Starts as discount; afterAll keeps this for a new promotion and for any entity type other
     * than 0 or 1.
     */
    private int state = STATE_DISCOUNT;

    /** Entity **/
    private GoodsPromotionEntity entity;
    /**
     * Type picker whose row indexes 0 and 1 line up with STATE_DISCOUNT and STATE_SEPECIAL_RPICE
     * in onPickerSure.
     */
    private OneColumnPicker picker;
    /**
     * Both columns of this picker show the same times list, so each returned index reads straight
     * out of times.
     */
    private TwoColumnPicker rangePicker;
    // endregion
    // endregion

    // region Implement
    @Override
    protected void onClick(int id, View v) {
        // The type and range rows open their pickers, and the result arrives later through
        // onPickerSure.
        switch (id) {
            case R.id.back_button:
            finish();
            break;
            case R.id.promotion_type_container:
            picker.showPicker();
            break;
            case R.id.promotion_range_container:
            rangePicker.showPicker();
            break;
            case R.id.promotion_goods_container:
            // Plain startActivity, so no selection result comes back through this activity.
            startActivity(new Intent(this,GoodsSelectionPage.class));
            break;
        }
    }

    @Override
    protected void onDialogClicked(boolean isSure, int code) {
    }

    @Override
    public void preSetContentView() {
        // A null entity marks a new promotion; afterAll uses that to choose the title and hide the
        // update-time and state rows.
        entity = (GoodsPromotionEntity) getApp().getBridgeData();
        picker = new OneColumnPicker(this);
        rangePicker = new TwoColumnPicker(this);
        // Must exist here because afterAll appends to it and the range picker callbacks index into
        // it.
        times = new ArrayList<>();
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_edit_promotion;
    }

    @Override
    public void setViews() {
        title = get(R.id.title_text);
        backArrow = get(R.id.back_button);
        promotionTypeContainer = get(R.id.promotion_type_container);
        promotionType = get(R.id.promotion_type);
        promotionNumberPrefix = get(R.id.promotion_number_prefix);
        lastYuan = get(R.id.last_yuan);
        promotionNumberEt = get(R.id.promotion_number_et);
        promotionTitleEt = get(R.id.promotion_title_input_et);
        promotionTitleLength = get(R.id.et_number_count);
        promotionRangeContainer = get(R.id.promotion_range_container);
        promotionRange = get(R.id.promotion_range);
        promotionGoodsContainer = get(R.id.promotion_goods_container);
        promotionGoods = get(R.id.promotion_goods);
        updateTimeContainer = get(R.id.update_time_container);
        updateTime = get(R.id.update_time);
        promotionStateContainer = get(R.id.promotion_state_container);
        promotionState = get(R.id.promotion_state);
        submit = get(R.id.submit);
    }

    @Override
    public void setListeners() {
        promotionTypeContainer.setOnClickListener(this);
        promotionRangeContainer.setOnClickListener(this);
        promotionGoodsContainer.setOnClickListener(this);
        submit.setOnClickListener(this);
        backArrow.setOnClickListener(this);
        picker.setOneColumnListener(this);
        rangePicker.setPickerListener(this);
        promotionTitleEt.addTextChangedListener(this);
    }

    @Override
    public void setAdapters() {
    }

    @Override
    public void afterAll() {
        // Order matters: index 0 is discount and index 1 is special price, matching the switch in
        // onPickerSure.
        picker.setData(new String[]{"折扣","特惠"});
        // Builds 90 dates: entry i is today's millis plus i times 86400000 (one day in ms),
        // formatted by Utils.getTime, so i=0 is today and i=89 is 89 days later.
        for (int i = 0;i<90;i++){
            times.add(Utils.getTime(String.valueOf(Utils.getTodayInMillies()+86400000L*i)));
        }
        // Start and end are picked from the same 90 dates, so each picker index maps to the same
        // entry in times.
        rangePicker.setData(times,times);
        // 促销
        if(entity==null){
            promotionStateContainer.setVisibility(View.GONE);
            updateTimeContainer.setVisibility(View.GONE);
            title.setText("新增促销");
        }else{
            // Only types 0 and 1 change state; anything else leaves the default discount layout.
            switch (entity.getType()){
                case 0:
                    state = STATE_DISCOUNT;
                    break;
                case 1:
                    state = STATE_SEPECIAL_RPICE;
                    break;
            }
            title.setText("编辑促销");
        }
        // Applies labels, hint and unit for the current state; it also empties the value field, so
        // it must run before the entity values are filled in.
        switch (state){
            case STATE_DISCOUNT:
                switchToDiscount();
                break;
            case STATE_SEPECIAL_RPICE:
                switchToSpecialPrice();
                break;
        }
        // An edited promotion shows its own values, filled after the switch clears the number.
        if(entity!=null){
            promotionNumberEt.setText(entity.getValue());
            promotionTitleEt.setText(entity.getName());
            promotionRange.setText(Utils.getTime(entity.getStartTime())+" 到 "+Utils.getTime(entity.getEndTime()));
            promotionGoods.setText(entity.getGoodsNames());
            updateTime.setText(Utils.getTime(entity.getUpdateTime()));
            promotionState.setText(entity.getState());
        }
    }

    @Override
    public void onSure(int code) {

    }

    @Override
    public void onCancel(int code) {

    }

    @Override
    public void update(Observable observable, Object data) {

    }

    // endregion

    // region Promotion Title Input Listener
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Shows the current title length against 60, e.g. a 12-character title shows "12/60".
        promotionTitleLength.setText(editable.length()+"/60");
    }
    // endregion

    // region Logic Functions
    private void switchToSpecialPrice(){
        // The value field is cleared because a special-price amount and a discount value mean
        // different things, and the yuan suffix is shown only in this mode.
        promotionType.setText("特惠");
        promotionNumberPrefix.setText("特惠金额");
        lastYuan.setVisibility(View.VISIBLE);
        promotionNumberEt.setText("");
        promotionNumberEt.setHint("请输入特惠金额，如:298.50");
        state = STATE_SEPECIAL_RPICE;
    }

    private void switchToDiscount(){
        promotionType.setText("折扣");
        promotionNumberPrefix.setText("折扣数值");
        // INVISIBLE rather than GONE keeps the suffix's space, so the row layout does not shift
        // between modes.
        lastYuan.setVisibility(View.INVISIBLE);
        promotionNumberEt.setText("");
        promotionNumberEt.setHint("可输入一位小数，如：7.8");
        state = STATE_DISCOUNT;
    }

    // endregion// region Callbacks

    // region Getting Form Timepicker
 
    private String startTime;
    private String endTime;
    private ArrayList<String> times;
    @Override
    public void onPickerSure(OneColumnPicker picker, int which) {
        // which is the row index from the two-item list set in afterAll.
        switch (which){
            case 0:
                switchToDiscount();
                break;
            case 1:
                switchToSpecialPrice();
                break;
        }
        picker.cancelPicker();
    }

    @Override
    public void onPickerCancel(OneColumnPicker picker, int which) {
        picker.cancelPicker();
    }

    @Override
    public void onScrolled(OneColumnPicker picker, int which) {
    }

    @Override
    public void onPickerCancel(TwoColumnPicker picker, int[] which) {
        picker.cancelPicker();
    }

    @Override
    public void onPickerSure(TwoColumnPicker picker, int[] which) {
        // which[0] is the start column and which[1] the end column; both index the same times
        // list.
        startTime = times.get(which[0]);
        endTime = times.get(which[1]);
        promotionRange.setText(times.get(which[0])+" 到 "+times.get(which[1]));
        picker.cancelPicker();
    }
    // endregion
    // endregion

}
