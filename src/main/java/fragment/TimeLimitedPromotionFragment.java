/*
 * Screen for creating or editing a merchant's time-limited promotion. On setup, afterAll builds
 * the picker lists and asks the server for the saved activity, and RefreshCallback parses it into
 * entity and fills the form through refreshUI. Room types and weekdays come back from other pages
 * through onActivityResult, while dates, booking hours and discount type come from pickers. Each
 * picker is opened only after pickWhich is set, because the picker callbacks branch on it. The
 * choices collect in the String and int fields, which checkParams validates in order before
 * requestConfirm sends them and ConfirmCallback reloads the data on success.
 */
package fragment;

import activity.PromotionPage;
import activity.RoomTypeSelectPage;
import activity.WeekDayChoosePage;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import anotation.ValueFrom;

import base.BaseActivity;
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
 * 限时活动, 时令性的促销活动
 */
public class TimeLimitedPromotionFragment extends PromotionBaseFragment implements OneColumnPicker.OneColumnListener {
	/**
	 * Holds the last activity loaded from the server; its activityId is sent with room-type
	 * selection and with the submit request.
	 */
	private TimeLimitedPromotionEntity entity;
	private RequestCallback refreshCallback, confirmCallback;
	
	/**
	 * These two values equal the item positions in discountTypes, so the index a single-column
	 * picker returns can be compared to them directly.
	 */
	private final int PERCENTAGE = 0;
	private final int FIX_AMOUNT = 1;
	
	/**
	 * Picker modes; pickWhich records which form row opened the shared picker so the sure
	 * callbacks know where to store the result.
	 */
	private final int PICK_DISCOUNT_TYPE = 0;
	private final int PICK_DAYS = 1;
	private final int PICK_INTERVAL = 2;
	private final int PICK_RANGE = 3;
	private int pickWhich = PICK_DISCOUNT_TYPE;
	
	private ArrayList<String> discountTypes, days;
	private ArrayList<String> dataOne, dataTwo;	//数据1和数据2为时间选择器的数据
	
	/**
	 * Hour labels "00:00" to "23:00"; a label's index equals its hour, so a picker index is stored
	 * as the clock value itself.
	 */
	private ArrayList<String> timeOne, timeTwo;
	
	private OneColumnPicker picker;
	/** 预定时段用自己的选择器，免得与日期选择器共用选中位置 */
	private TwoColumnPicker clockPicker;
	
	/**
	 * Comma-separated room-type ids and the weekday text as shown on screen; empty or null means
	 * not chosen yet.
	 */
	private String startTime, endTime, ids, weekdays;
	private String discount;
	/**
	 * Discount type code sent to the server: "0" for percentage, "1" for fixed amount, matching
	 * the server's discountType.
	 */
	private String type = "0";
	
	/**
	 * Booking-hour range as picker indices; -1 means not chosen, and checkParams refuses to submit
	 * while either is negative.
	 */
	private int startClock = -1;
	private int endClock = -1;
	private int preday = -1;
	
	/**
	 * Takes results only when the page returned RESULT_OK; a cancelled page leaves the current
	 * choices untouched.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == BaseActivity.RESULT_OK) {
			switch(requestCode) {
			case PromotionPage.REQUEST_FROM_TIME_LIMITED_PROMOTION_TYPE:	// 房型选择
				ids = data.getStringExtra("ids");
				if(TextUtils.isEmpty(ids)) {
					partTwoContent.setText("请选择需要参加促销活动的房型");
				} else {
					// The count is the number of comma-separated ids, e.g. "3,8,12" gives
					// "已选择3套房型".
					partTwoContent.setText("已选择" + ids.split(",").length + "套房型");
				}
				break;
				
			case PromotionPage.REQUEST_FROM_TIME_LIMITED_PROMOTION:	// 星期选择
				String ds = data.getStringExtra("weekdays");
				if(!TextUtils.isEmpty(ds)) {
					weekdays = ds;
					partFourContent.setText(weekdays);
				} else {
					// An empty result clears weekdays so checkParams blocks submission until a day
					// is picked again.
					weekdays = "";
					partFourContent.setText("请输入优惠活动仅限星期");
				}
				break;
			}
		}
	}
	
	/**
	 * Each picker branch sets pickWhich before showing, because the sure callbacks read it to
	 * decide which field to fill.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			checkParams();
			break;

		case R.id.part_two:
			Intent it = new Intent(activity, RoomTypeSelectPage.class);
			it.putExtra("activityId", entity.getActivityId());
			activity.startActivityForResult(it, PromotionPage.REQUEST_FROM_TIME_LIMITED_PROMOTION_TYPE);
			break;
			
		case R.id.part_three:
			pickWhich = PICK_INTERVAL;
			// startEndTimePicker comes from the base fragment; the date lists are set again on
			// each open before showing it.
			startEndTimePicker.setData(dataOne, dataTwo);
			startEndTimePicker.showPicker();
			break;
			
		case R.id.inserted:
			pickWhich = PICK_RANGE;
			clockPicker.showPicker();
			break;
			
		case R.id.part_four:
			// The current weekday text is handed to the next page through the app's bridge data
			// before it is started.
			getApp().setBridgeData(weekdays);
			activity.startActivityForResult(new Intent(activity, WeekDayChoosePage.class), PromotionPage.REQUEST_FROM_TIME_LIMITED_PROMOTION);
			break;
			
		case R.id.part_five:
			pickWhich = PICK_DISCOUNT_TYPE;
			picker.setData(discountTypes);
			picker.showPicker();
			break;
		}
	}

	@Override
	public void preSetContentView() {
		entity = new TimeLimitedPromotionEntity();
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
	/**
	 * Runs after the base setup; the lists and pickers must exist before requestRefresh, since
	 * refreshUI indexes timeOne and timeTwo.
	 */
	@Override
	public void afterAll() {
		super.afterAll();
		timeOne = new ArrayList<String>();
		timeTwo = new ArrayList<String>();
		for(int i=0; i<24; i++) {
			timeOne.add((i < 10 ? "0" + i + ":00" : i + ":00"));
			timeTwo.add((i < 10 ? "0" + i + ":00" : i + ":00"));
		}
		
		dataOne = new ArrayList<String>();
		dataTwo = new ArrayList<String>();
		
		// Ninety date labels, one per day starting today; 86400000 ms is one day, so index 2 is
		// the day after tomorrow.
		for(int i=0; i<90; i++) {
			dataOne.add(Utils.getTime(Utils.getTodayInMillies() + i * 86400000L));
			dataTwo.add(Utils.getTime(Utils.getTodayInMillies() + i * 86400000L));
		}
		
		days = new ArrayList<String>();
		for(int i=1; i<=365; i++) {
			days.add(i + "天");
		}
		
		discountTypes = new ArrayList<String>();
		discountTypes.add("百分比");
		discountTypes.add("固定值");
		
		// The discount-type picker reports back through this fragment's OneColumnListener
		// callbacks.
		picker = new OneColumnPicker(activity);
		picker.setData(discountTypes);
		picker.setOneColumnListener(this);
		
		startEndTimePicker.setPickerListener(this);
		startEndTimePicker.setTitleOne("开始时间");
		startEndTimePicker.setTitleTwo("结束时间");
		clockPicker = new TwoColumnPicker(activity);
		clockPicker.setData(timeOne, timeTwo);
		clockPicker.setPickerListener(this);
		clockPicker.setTitleOne("开始时间");
		clockPicker.setTitleTwo("结束时间");
		
		activityTitle.setText("限时促销，时令性的促销");
		activityInstruction.setText("仅限某一特定时间预定才能享受优惠");
		partThreePrefix.setText("活动时间");
		partThreeContent.setText("请选择促销活动开始和结束的时间");
		
		insertedContainer.setVisibility(View.VISIBLE);
		insertedPrefix.setText("预定时段");
		insertedContent.setText("请选择享受此优惠的预定时段");
		
		partFourPrefix.setText("星期限制");
		partFourContent.setText("请输入优惠活动仅限星期");
		
		partFivePrefix.setText("折扣类型");
		partFiveContent.setText("百分比");
		
		partSixPrefix.setText("优惠比例");
		label.setText("%");
		
		// Loads any saved activity so the form opens with its values filled in.
		requestRefresh();
		
	}
	
	@Override
	public void onSure(int action) {}

	@Override
	public void onCancel(int action) {}

	@Override
	public void update(Observable observable, Object data) {}

	@Override
	public void onPickerCancel(TwoColumnPicker picker, int[] selected) {
		picker.cancelPicker();
	}

	/**
	 * The picker parameter here is the one that fired, either startEndTimePicker or clockPicker,
	 * not a field.
	 */
	@Override
	public void onPickerSure(TwoColumnPicker picker, int[] selected) {
		switch (pickWhich) {
		case PICK_INTERVAL:
			// Both columns use the same date list, so comparing indices compares dates; equal
			// indices pass here but checkParams later rejects a start equal to the end.
			if(selected[0] > selected[1]) {
				showToast("开始时间不能大于结束时间");
				// Returning early keeps the picker open so the user can choose again.
				return;
			}

			startTime = picker.getSelectedOne();
			endTime = picker.getSelectedTwo();
			partThreeContent.setText(picker.getSelectedOne() + "到" + picker.getSelectedTwo());
			break;
			
		// Equal hours are accepted; for example picking 9 and 18 stores startClock 9, endClock 18
		// and shows "09:00到18:00".
		case PICK_RANGE:
			if(selected[0] > selected[1]) {
				showToast("开始时间不能大于结束时间");
				return;
			}
			startClock = selected[0];
			endClock = selected[1];
			insertedContent.setText(timeOne.get(selected[0]) + "到" + timeTwo.get(selected[1]));
			break;
		}
		// Reached only after a valid choice; the early returns above skip it.
		picker.cancelPicker();
	}

	@Override
	public void onPickerSure(OneColumnPicker picker, int selected) {
		// Only the discount type picker's choice is acted on. Any other single-column picker is just
		// closed.
		if(picker == this.picker) {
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
			}
		}
		picker.cancelPicker();
	}

	@Override
	public void onPickerCancel(OneColumnPicker picker, int selected) {
		picker.cancelPicker();
	}

	@Override
	public void onScrolled(OneColumnPicker picker, int selected) {}
	
	/**
	 * Fills the form from the server's saved activity; network errors only show a toast.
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
			if(data != null) {
				if(data.getCode() == 0) {
				try {
					JSONObject obj = data.getResult().optJSONObject("dataView");
					// An empty dataView object leaves entity and the form unchanged; parse
					// failures, including those thrown inside refreshUI, land in the catch and
					// show the parse alert.
					if(!TextUtils.isEmpty(obj.toString()) && !"{}".equals(obj.toString())) {
						entity.parse(obj);			
						refreshUI();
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
	 * Handles the submit request, showing a progress dialog while it runs and closing it on both
	 * error and success.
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
			if(data != null) {
				// The server message is shown whether or not the save succeeded.
				showToast(data.getMsg());
				if(data.getCode() == 0) {
					requestRefresh();	// 如果设置成功, 则重新拉取数据, 并刷新界面
				}
			} else {
				showToast(R.string.alert_server);
			}
		}
	}
	
	/**
	 * Switches type and relabels the amount row between percent and yuan; text already typed in
	 * partSixEt is kept.
	 */
	private void onMethodsChanged(int whichWay) {
		switch (whichWay) {
		case PERCENTAGE:	// 百分比
			type = "0";
			partFiveContent.setText("百分比");
			partSixPrefix.setText("优惠比例");
			partSixEt.setHint("请输入要优惠的比例");
			label.setText("%");
			break;

		case FIX_AMOUNT:	// 固定值
			type = "1";
			partFiveContent.setText("固定值");
			partSixPrefix.setText("优惠价格");
			partSixEt.setHint("请输入优惠价格");
			label.setText("元");
			break;
		}
	}
	
	/**
	 * Copies entity into both the form fields and the submit state, so a later submit without
	 * changes resends the loaded values.
	 */
	private void refreshUI() {
		partThreeContent.setText(Utils.getTime(entity.getActivityBeginTime()) + " 到 " + Utils.getTime(entity.getActivityEndTime()));
		startTime = Utils.getTime(entity.getActivityBeginTime());
		endTime = Utils.getTime(entity.getActivityEndTime());
		type = entity.getDiscountType();
		discount = entity.getDiscountAmount();
		ids = entity.getApalayoutIds();
		// The getters default empty values to "1" and "-1", so these parse; a non-numeric value
		// throws and is caught by RefreshCallback.
		preday = Integer.valueOf(entity.getMatchingDay());
		startClock = Integer.valueOf(entity.getAllowBeginTime());
		endClock = Integer.valueOf(entity.getAllowEndTime());
		
		if(TextUtils.isEmpty(ids)) {
			partTwoContent.setText("请选择需要参加促销活动的房型");
		} else {
			partTwoContent.setText("已选择" + ids.split(",").length + "套房型");
		}
		// activityRule holds day numbers 1 to 7, shown as Chinese weekday characters; for example
		// "1,3,7" becomes "一,三,日".
		String[] weeks = entity.getActivityRule().split(",");
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<weeks.length; i++) {
			if("1".equals(weeks[i])) {
				sb.append("一");
			} else if("2".equals(weeks[i])) {
				sb.append("二");
			} else if("3".equals(weeks[i])) {
				sb.append("三");
			} else if("4".equals(weeks[i])) {
				sb.append("四");
			} else if("5".equals(weeks[i])) {
				sb.append("五");
			} else if("6".equals(weeks[i])) {
				sb.append("六");
			} else if("7".equals(weeks[i])) {
				sb.append("日");
			}
			// The comma is added after every token but the last, even when a token matches no day.
			if(i != (weeks.length - 1)) {
				sb.append(",");
			}
		}
		weekdays = sb.toString();
		partFourContent.setText(sb.toString());
		
		// The amount is shown from benefitRate for percentage and from activityAmount otherwise;
		// checkParams reads the edit text again before submit.
		if("0".equals(entity.getDiscountType())) {	// discount_type '(0, 百分比, 1, 固定值)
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
		
		String s = entity.getAllowBeginTime();
		String e = entity.getAllowEndTime();
		// When the getters return the default "-1", the minus sign fails the digit check, so the
		// hour text keeps its prompt.
		if(TextUtils.isDigitsOnly(s) && TextUtils.isDigitsOnly(e)) {
			insertedContent.setText(timeOne.get(Integer.valueOf(s)) + "到" + timeTwo.get(Integer.valueOf(e)));
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure with a toast: dates set, start before end,
	 * room types, weekdays, amount, booking hours.
	 */
	private void checkParams() {
		if(TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
			showToast("请选择活动的开始和结束时间");
		} else {
			long st = Utils.getTimeInMillies(startTime);
			long et = Utils.getTimeInMillies(endTime);
			// Compares the parsed times, so a start equal to the end is also rejected.
			if(st >= et) {
				showToast("开始时间不能晚于结束时间");
			} else {
				if(TextUtils.isEmpty(ids)) {
					showToast("请选择需要参加促销的房型");
				} else {
					if(TextUtils.isEmpty(weekdays)) {
						showToast("请选择星期限制");
					} else {
						// The amount is always taken fresh from the edit text, replacing any value
						// loaded by refreshUI.
						discount = partSixEt.getText().toString().trim();
						if(TextUtils.isEmpty(discount)) {
							showToast("请输入优惠" + ("0".equals(type) ? "百分比" : "固定值"));
						} else {
							if(startClock >= 0 && endClock >= 0) {
								// The amount goes into benefitRate for type "0" or activityAmount
								// for type "1", and the other is sent empty; clock indices go as
								// their decimal strings.
								requestConfirm(startTime, endTime, ids, "0".equals(type) ? discount : "", "1".equals(type) ? discount : "", type, Utils.convertCWTODW(weekdays), String.valueOf(startClock), String.valueOf(endClock));
							} else {
								showToast("请选择预定时段");
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reuses one callback and skips the request while that callback reports it is still
	 * processing, so taps or reloads don't overlap.
	 */
	private void requestRefresh() {
		if(refreshCallback == null) {
			refreshCallback = new RefreshCallback();
		}
		if(!refreshCallback.isProcessing()) {
			NetRequest.getTimeLimitedInfo(getApp().getCurrentUser().getMerchantId(), refreshCallback);
		}
	}
	
	private void requestConfirm(String startUpdDateStr, String endUpdDateStr, String ids, String benefitRate, String activityAmount, String discountType, String activityRule, String allowBeginTime, String allowEndTime) {
		if(confirmCallback == null) {
			confirmCallback = new ConfirmCallback();
		}
		// Same guard as requestRefresh, so repeated submit taps don't send a second request while
		// one is running.
		if(!confirmCallback.isProcessing()) {
			NetRequest.confirmTimeLimited(entity.getActivityId(), getApp().getCurrentUser().getMerchantId(), startUpdDateStr, endUpdDateStr, ids, benefitRate, activityAmount, discountType, activityRule, allowBeginTime, allowEndTime, confirmCallback);
		}
	}
	
	/**
	 * Data holder for one promotion; each field carries the JSON key it is filled from.
	 */
	public static class TimeLimitedPromotionEntity extends BaseEntity {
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
		
		@ValueFrom(key = "apalayoutIds")
		private String apalayoutIds;
		@ValueFrom(key = "matchingDay")
		private String matchingDay;
		@ValueFrom(key = "allowBeginTime")
		private String allowBeginTime;
		@ValueFrom(key = "allowEndTime")
		private String allowEndTime;

		public String getApalayoutIds() {
			return apalayoutIds;
		}

		public void setApalayoutIds(String apalayoutIds) {
			this.apalayoutIds = apalayoutIds;
		}
		
		
		/**
		 * The hour getters return "-1" when empty, which refreshUI reads as the unset clock value.
		 */
		public String getAllowBeginTime() {
			return TextUtils.isEmpty(allowBeginTime) ? "-1" : allowBeginTime;
		}
		public void setAllowBeginTime(String allowBeginTime) {
			this.allowBeginTime = allowBeginTime;
		}
		public String getAllowEndTime() {
			return TextUtils.isEmpty(allowEndTime) ? "-1" : allowEndTime;
		}
		public void setAllowEndTime(String allowEndTime) {
			this.allowEndTime = allowEndTime;
		}
		/**
		 * Empty matchingDay defaults to "1" so parsing it as an integer does not fail.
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
	
}
