/*
 * Shared base for the promotion edit screens. It inflates page_promotion, binds the labelled rows
 * and the submit button to protected fields in setViews, and creates the start/end time picker in
 * afterAll. Subclasses supply the texts and listeners, and they must call super.afterAll before
 * touching startEndTimePicker.
 */
package fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseFragment;

import com.sinata.smarttravelprovider.R;

import view.TwoColumnPicker;

/**
 * Declaring TwoColumnPicker.PickerListener here lets a subclass pass itself as the time picker's
 * listener.
 */
public abstract class PromotionBaseFragment extends BaseFragment implements TwoColumnPicker.PickerListener{

    protected View partOneContainer, partThreeContainer, partFiveContainer, insertedContainer, partSixContainer
            , partTwoContainer, partFourContainer;

    protected TextView activityTitle, activityInstruction, partTwoPrefix
            , partTwoContent, partThreePrefix, partThreeContent, partFiveContent, partFivePrefix, label, partSixPrefix
            , insertedPrefix, insertedContent, partFourPrefix, partFourContent, submit;

    protected EditText partSixEt;

    protected TwoColumnPicker startEndTimePicker;

    @Override
    public int contentViewResourceId() {
        return R.layout.page_promotion;
    }

    @Override
    public void setViews() {
        // Each field is looked up by id in page_promotion; the inserted row is an extra row that a
        // subclass can make visible.
        partOneContainer = get(R.id.part_one);
        activityTitle = get(R.id.activity_title);
        activityInstruction = get(R.id.activity_instruction);

        partTwoContainer = get(R.id.part_two);
        partTwoPrefix = get(R.id.room_type);
        partTwoContent = get(R.id.room_type_content);

        partThreeContainer = get(R.id.part_three);
        partThreePrefix = get(R.id.activity_time);
        partThreeContent = get(R.id.activity_time_content);

        partFourContainer = get(R.id.part_four);
        partFourPrefix = get(R.id.week_limit);
        partFourContent = get(R.id.week_limit_content);

        partFiveContainer = get(R.id.part_five);
        partFivePrefix = get(R.id.discount_type);
        partFiveContent = get(R.id.discount_type_content);
        partSixContainer = get(R.id.part_six);
        partSixPrefix = get(R.id.input);
        partSixEt = get(R.id.input_et);
        label = get(R.id.label);

        insertedContainer = get(R.id.inserted);
        insertedPrefix = get(R.id.inserted_tv);
        insertedContent = get(R.id.inserted_content);

        submit = get(R.id.submit);
    }

    @Override
    public void afterAll() {
        // The picker is built only here, so startEndTimePicker is null until afterAll has run.
        startEndTimePicker = new TwoColumnPicker(activity);
    }
}
