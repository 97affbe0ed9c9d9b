/*
 * Loads the merchant's consecutive-stay promotion from the server, shows it in the inherited
 * promotion form, lets the user edit it and submits it back. afterAll fills the picker lists and
 * labels and then starts requestRefresh. RefreshPageCallback parses the "dataView" object into
 * entity, and refreshUI copies it into the edit fields (startTime, endTime, type, ids, weekdays,
 * continuousDays). Pickers and two child pages, reached through onActivityResult, overwrite those
 * fields. On submit, checkParams validates the fields and calls requestConfirm, and a reply with
 * code 0 triggers another refresh so the form shows the saved state.
 */
package fragment;

import activity.PromotionPage;
import activity.RoomTypeSelectPage;
import activity.WeekDayChoosePage;

import android.app.Activity;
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

public class ContinuePromotionFragment extends PromotionBaseFragment implements
		OneColumnPicker.OneColumnListener {

	/**
	 * Holds one promotion as returned by the server; entity.parse fills each field from the JSON
	 * key named in its ValueFrom annotation, and every value is kept as a string.
	 */
	public static class ContinuePromotionEntity extends BaseEntity {
		@ValueFrom(key = "activityId")
		private String activityId;
		@ValueFrom(key = "activityBeginTime")
		private String activityBeginTime;
		@ValueFrom(key = "activityEndTime")
		private String activityEndTime;
		@ValueFrom(key = "merchantId")
		private String merchantId;
		@ValueFrom(key = "benefitRate")
		private String benefitRate;
		@ValueFrom(key = "discountAmount")
		private String discountAmount;
		@ValueFrom(key = "activityAmount")
		private String activityAmount;
		@ValueFrom(key = "addTime")
		private String addTime;
		@ValueFrom(key = "discountType")
		private String discountType;
		@ValueFrom(key = "activityRule")
		private String activityRule;

		@ValueFrom(key = "matchingDay")
		private String matchingDay;

		@ValueFrom(key = "apalayoutIds")
		private String apalayoutIds;

		public String getApalayoutIds() {
			return apalayoutIds;
		}

		public void setApalayoutIds(String apalayoutIds) {
			this.apalayoutIds = apalayoutIds;
		}

		/**
		 * An empty or missing matchingDay reads as "1", so refreshUI then shows one day and sets
		 * continuousDays to 1.
		 */
		public String getMatchingDay() {
			return TextUtils.isEmpty(matchingDay) ? "1" : matchingDay;
		}

		public void setMatchingDay(String matchingDay) {
			this.matchingDay = matchingDay;
		}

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
	 * These values are indices into the discountTypes list: 0 is "百分比" and 1 is "固定值".
	 */
	private final int PERCENTAGE = 0;
	private final int FIX_AMOUNT = 1;

	/**
	 * Mode flags for the single OneColumnPicker, which shows either the discount types or the day
	 * counts; onPickerSure reads pickWhich to know which list the selected index refers to.
	 */
	private final int PICK_DISCOUNT_TYPE = 0;
	private final int PICK_DAYS = 1;
	private int pickWhich = PICK_DISCOUNT_TYPE;

	private ContinuePromotionEntity entity;

	private RequestCallback refreshCallback, confirmCallback;

	private OneColumnPicker picker;

	private String startTime, endTime, weekdays;// type为0是折扣，为1是固定值
	private String type = "0";
	private String discount, ids;
	private ArrayList<String> discountTypes, days;
	/**
	 * -1 means no day count has been chosen, and checkParams refuses to submit while it is
	 * negative; a pick sets it to 1..365.
	 */
	private int continuousDays = -1;

	@Override
	public void preSetContentView() {
		// Created before the view so that RefreshPageCallback always has an object to parse into.
		entity = new ContinuePromotionEntity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			checkParams();
			break;
		case R.id.part_two:
			Intent it = new Intent(activity, RoomTypeSelectPage.class);
			it.putExtra("activityId", entity.getActivityId());
			// The result is handled in onActivityResult and supplies the selected room ids.
			activity.startActivityForResult(it, PromotionPage.REQUEST_FROM_CONTINUE_PROMOTION_TYPE);
			break;
		case R.id.part_three:
			// The range picker comes from the base class, and its result arrives in
			// onPickerSure(TwoColumnPicker, int[]).
			startEndTimePicker.showPicker();
			break;
		case R.id.inserted:
			// days
			pickWhich = PICK_DAYS;
			// The picker data is reset before each show, because the same picker also shows the
			// discount types.
			picker.setData(days);
			picker.showPicker();
			break;
		case R.id.part_four:
			// The current weekdays go to the chooser through the app's bridge data, not as an
			// Intent extra.
			getApp().setBridgeData(weekdays);
			activity.startActivityForResult(new Intent(activity,
					WeekDayChoosePage.class), PromotionPage.REQUEST_FROM_CONTINUE_PROMOTION);
			break;
		case R.id.part_five:
			pickWhich = PICK_DISCOUNT_TYPE;
			picker.setData(discountTypes);
			picker.showPicker();
			break;
		}
	}

	@Override
	public void afterAll() {
		super.afterAll();
		// Position i holds the label for i + 1 days, which onPickerSure relies on when it converts
		// the index back into a count.
		days = new ArrayList<String>();
		for (int i = 1; i <= 365; i++) {
			days.add(i + "天");
		}
		discountTypes = new ArrayList<String>();
		discountTypes.add("百分比");
		discountTypes.add("固定值");

		picker = new OneColumnPicker(activity);
		picker.setData(discountTypes);

		picker.setOneColumnListener(this);
		// This fragment is the listener for both pickers; the overloads of onPickerSure and
		// onPickerCancel tell them apart by parameter type.
		startEndTimePicker.setPickerListener(this);
		startEndTimePicker.setTitleOne("开始时间");
		startEndTimePicker.setTitleTwo("结束时间");

		activityTitle.setText("连住优惠，为入住天数较多的用户提供优惠");
		activityInstruction.setText("优惠需求客人至少预定一定天数才可享受");
		partThreePrefix.setText("活动时间");
		partThreeContent.setText("请选择促销活动开始和结束的时间");

		insertedContainer.setVisibility(View.VISIBLE);
		insertedPrefix.setText("连续天数");
		insertedContent.setText("请选择享受此优惠需连续入住的天数");

		partFourPrefix.setText("星期限制");
		partFourContent.setText("请输入优惠活动仅限星期");
		partFivePrefix.setText("折扣类型");
		partFiveContent.setText("百分比");
		partSixPrefix.setText("优惠比例");
		label.setText("%");
		// Runs last because refreshUI writes into the views and labels set up above.
		requestRefresh();
	}

	@Override
	public void onSure(int action) {
	}

	@Override
	public void onCancel(int action) {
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
	public void update(Observable observable, Object data) {
	}

	@Override
	public void onPickerCancel(TwoColumnPicker picker, int[] selected) {
		picker.cancelPicker();
	}

	@Override
	public void onPickerSure(TwoColumnPicker picker, int[] selected) {
		// Compares column positions, not parsed times; a start position after the end position
		// keeps the picker open and leaves the fields unchanged.
		if (selected[0] > selected[1]) {
			showToast("开始时间不能大于结束时间");
		} else {
			startTime = picker.getSelectedOne();
			endTime = picker.getSelectedTwo();

			partThreeContent.setText(picker.getSelectedOne() + "到"
					+ picker.getSelectedTwo());
			picker.cancelPicker();
		}
	}

	@Override
	public void onPickerSure(OneColumnPicker picker, int selected) {
		// Callbacks from any other OneColumnPicker are ignored, but that picker is still closed
		// below.
		if (picker == this.picker) {
			switch (pickWhich) {
			case PICK_DISCOUNT_TYPE:
				// Both known indices go to onMethodsChanged; any other index changes nothing.
				switch (selected) {
				case PERCENTAGE:
					onMethodsChanged(selected);
					break;
				case FIX_AMOUNT:
					onMethodsChanged(selected);
					break;
				}
				break;
			case PICK_DAYS:

				// Index to count, for example index 0 gives 1 day and index 364 gives 365 days.
				continuousDays = selected + 1;
				insertedContent.setText("连续" + days.get(selected));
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
	 * Sets type to "0" for percentage or "1" for fixed amount, matching the server's discountType
	 * values, and swaps the labels; the text already typed in partSixEt is left in place.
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

	/**
	 * Copies server values into the edit fields so that submitting without changes resends them;
	 * begin and end times pass through Utils.getTime into the same string form that checkParams
	 * later parses.
	 */
	private void refreshUI() {
		partThreeContent.setText(Utils.getTime(entity.getActivityBeginTime())
				+ " 到 " + Utils.getTime(entity.getActivityEndTime()));

		startTime = Utils.getTime(entity.getActivityBeginTime());
		endTime = Utils.getTime(entity.getActivityEndTime());

		type = entity.getDiscountType();
		discount = entity.getDiscountAmount();
		ids = entity.getApalayoutIds();
		continuousDays = Integer.valueOf(entity.getMatchingDay());
		if (TextUtils.isEmpty(ids)) {
			partTwoContent.setText("请选择需要参加促销活动的房型");
		} else {
			// Counts comma-separated ids, for example "3,5,8" shows three room types.
			partTwoContent.setText("已选择" + ids.split(",").length + "套房型");
		}

		// activityRule holds digits 1 to 7 separated by commas, mapped to weekday characters, for
		// example "1,3,7" becomes "一,三,日"; an unknown value adds no character but still gets its
		// comma.
		String[] weeks = entity.getActivityRule().split(",");
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < weeks.length; i++) {
			if ("1".equals(weeks[i])) {
				builder.append("一");
			} else if ("2".equals(weeks[i])) {
				builder.append("二");
			} else if ("3".equals(weeks[i])) {
				builder.append("三");
			} else if ("4".equals(weeks[i])) {
				builder.append("四");
			} else if ("5".equals(weeks[i])) {
				builder.append("五");
			} else if ("6".equals(weeks[i])) {
				builder.append("六");
			} else if ("7".equals(weeks[i])) {
				builder.append("日");
			}

			if (i != weeks.length - 1) {
				builder.append(",");
			}
		}
		weekdays = builder.toString();
		partFourContent.setText(builder.toString());

		// Any type other than "0" is shown as a fixed amount; the percentage form fills the input
		// from benefitRate and the fixed form from activityAmount.
		if ("0".equals(entity.getDiscountType())) {
			partFiveContent.setText("百分比");
			partSixPrefix.setText("优惠比例");
			partSixEt.setText(entity.getBenefitRate());
			label.setText("%");
		} else {
			partFiveContent.setText("固定值");
			partSixPrefix.setText("优惠价格");
			partSixEt.setText(entity.getActivityAmount());
			label.setText("元");
		}

		insertedContent.setText("连续" + entity.getMatchingDay() + "天");
	}

	/**
	 * Checks in order: both times set, start before end, rooms chosen, weekdays chosen, discount
	 * typed, and days chosen; the first failure shows a toast and stops. The discount goes in the
	 * benefitRate slot when type is "0" and in the activityAmount slot when it is "1", and the
	 * other slot is sent empty.
	 */
	private void checkParams() {
		if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
			showToast("请选择活动的开始和结束时间");
		} else {
			long st = Utils.getTimeInMillies(startTime);
			long et = Utils.getTimeInMillies(endTime);

			// Equal start and end times fail this test and get the "not later than" toast.
			if (st < et) {
				if (TextUtils.isEmpty(ids)) {
					showToast("请选择需要参加促销的房型");
				} else {
					if (TextUtils.isEmpty(weekdays)) {
						showToast("请选择星期限制");
					} else {
						// Read from the input at submit time, so edits made after a refresh are
						// what gets sent.
						discount = partSixEt.getText().toString().trim();
						if (TextUtils.isEmpty(discount)) {
							showToast("请输入优惠"
									+ ("0".equals(type) ? "百分比" : "固定值"));
						} else {
							if (continuousDays < 0) {
								showToast("请选择连续预定天数");
							} else {
								requestConfirm(startTime, endTime, ids,
										"0".equals(type) ? discount : "",
										"1".equals(type) ? discount : "", type,
										Utils.convertCWTODW(weekdays),
										String.valueOf(continuousDays));
							}
						}
					}
				}
			} else {
				showToast("开始时间不能晚于结束时间");
			}
		}
	}

	/**
	 * One callback is reused, and a new request is skipped while the previous one is still
	 * processing, so repeated calls do not stack.
	 */
	private void requestRefresh() {
		if (refreshCallback == null) {
			refreshCallback = new RefreshPageCallback();
		}

		if (!refreshCallback.isProcessing()) {
			NetRequest.getContinueInfo(getApp().getCurrentUser().getMerchantId(),
					refreshCallback);
		}
	}

	private void requestConfirm(String startUpdDateStr, String endUpdDateStr,
			String ids, String benefitRate, String activityAmount,
			String discountType, String activityRule, String matchingDay) {
		if (confirmCallback == null) {
			confirmCallback = new ConfirmCallback();
		}

		// Same guard as requestRefresh, which keeps a double tap on submit from sending twice.
		if (!confirmCallback.isProcessing()) {
			NetRequest.confirmContinue(entity.getActivityId(), getApp()
					.getCurrentUser().getMerchantId(), startUpdDateStr, endUpdDateStr,
					ids, benefitRate, activityAmount, discountType,
					activityRule, matchingDay, confirmCallback);
		}
	}

	/**
	 * Shows a progress dialog for the submit, always shows the server message, and reloads the
	 * promotion only when the code is 0.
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
			Data data = Data.preprocess(result);
			if (data != null) {
				showToast(data.getMsg());
				if (data.getCode() == 0) {
					requestRefresh();
				}
			} else {
				showToast(R.string.alert_server);
			}
		}
	}

	/**
	 * Runs without a progress dialog; on code 0 it fills entity and redraws, and otherwise it
	 * shows the server message.
	 */
	class RefreshPageCallback extends RequestCallback {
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
			if (data != null) {
				if (data.getCode() == 0) {
					try {
						JSONObject obj = data.getResult().optJSONObject(
								"dataView");
						// An empty "{}" means there is nothing to show, so the defaults set in
						// afterAll stay.
						if (!TextUtils.isEmpty(obj.toString())
								&& !"{}".equals(obj.toString())) {
							entity.parse(obj);
							refreshUI();
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast(R.string.alert_parse);
					}
				} else
					showToast(data.getMsg());
			} else {
				showToast(R.string.alert_server);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so the previous weekdays and room ids stay.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PromotionPage.REQUEST_FROM_CONTINUE_PROMOTION:
				String ds = data.getStringExtra("weekdays");
				// An empty result clears weekdays and restores the hint, so checkParams will block
				// submit until days are chosen again.
				if (!TextUtils.isEmpty(ds)) {
					weekdays = ds;
					partFourContent.setText(weekdays);
				} else {
					weekdays = "";
					partFourContent.setText("请输入优惠活动仅限星期");
				}
				break;
			case PromotionPage.REQUEST_FROM_CONTINUE_PROMOTION_TYPE:
				// Replaces ids even when empty, which makes checkParams ask for room types again.
				ids = data.getStringExtra("ids");
				if (TextUtils.isEmpty(ids)) {
					partTwoContent.setText("请选择需要参加促销活动的房型");
				} else {
					partTwoContent.setText("已选择" + ids.split(",").length + "套房型");
				}
				break;
			}
		}
	}
}
