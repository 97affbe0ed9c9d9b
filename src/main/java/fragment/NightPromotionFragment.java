/*
 * Loads, shows, edits and submits the current merchant's night promotion. afterAll sets up the
 * pickers and default labels, then requestRefresh fetches the saved promotion. GetTonightCallback
 * parses it into entity, and refreshUI copies it into the labels and into the backing fields
 * startTime, endTime, ids, weekdays and type. Pickers, clicks and child-page results arriving
 * through onActivityResult then change those fields. checkParams validates them in order and
 * requestConfirm sends them; a successful submit reloads from the server.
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

/**
 * Listens to its own discount-type picker through OneColumnListener, and to the inherited
 * start/end time picker through the TwoColumnPicker callbacks.
 */
public class NightPromotionFragment extends PromotionBaseFragment implements OneColumnPicker.OneColumnListener{
	
	private OneColumnPicker picker;
	/**
	 * Order matters: index 0 is the percentage label and index 1 the fixed label, matching
	 * PERCENTAGE and FIX_AMOUNT in onPickerSure.
	 */
	private ArrayList<String> discountTypes;
	
	/**
	 * Discount type code sent to the server: "0" means percentage and "1" means fixed amount. It
	 * defaults to "0" in the constructor.
	 */
	private String type;
	private final int PERCENTAGE = 0;
	private final int FIX_AMOUNT = 1;
	
	private RequestCallback getTonightCallback, confirmTonightCallback;
	
	private NightPromotionEntity entity;
	
	/**
	 * Display form of the weekday limit, Chinese day characters joined by commas, such as "一,三".
	 * It is converted only at submit time.
	 */
	private String weekdays;
	
	/**
	 * Set by refreshUI or onPickerSure. While either is empty, checkParams refuses to submit.
	 */
	private String startTime;
	private String endTime;
	
	/**
	 * Comma-separated room layout ids; the count shown is the number of split parts.
	 */
	private String ids;
	private String discount;
	
	public NightPromotionFragment(){
		type = "0";
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, so cancelling a child page keeps the
		// previous weekdays and ids.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			case PromotionPage.REQUEST_FROM_NIGHT_PROMOTION:
				String ds = data.getStringExtra("weekdays");
				// An empty return clears weekdays and restores the hint, so checkParams will block
				// the submit until days are chosen again.
				if(!TextUtils.isEmpty(ds)){
					weekdays = ds;
					partFourContent.setText(weekdays);
				}else{
					weekdays = "";
					partFourContent.setText("请输入优惠活动仅限星期");
				}
				break;
			case PromotionPage.REQUEST_FROM_NIGHT_PROMOTION_TYPE:
				ids = data.getStringExtra("ids");
				if(TextUtils.isEmpty(ids)){
					partTwoContent.setText("请选择需要参加促销活动的房型");
				}else{
					// For example, "12,15,20" splits into 3 parts and shows that 3 room types are
					// selected.
					partTwoContent.setText("已选择" + ids.split(",").length + "套房型");
				}
				break;
			}
		}
	}
	
	/**
	 * Fills the fields as well as the labels, so submitting without any edits resends the loaded
	 * time, rooms, days and type.
	 */
	private void refreshUI(){
		partThreeContent.setText(Utils.getTime(entity.getActivityBeginTime()) + " 到 " + Utils.getTime(entity.getActivityEndTime()));
		startTime = Utils.getTime(entity.getActivityBeginTime());
		endTime = Utils.getTime(entity.getActivityEndTime());
		
		type = entity.getDiscountType();
		discount = entity.getDiscountAmount();
		
		ids = entity.getApalayoutIds();
		if(TextUtils.isEmpty(ids)){
			partTwoContent.setText("请选择需要参加促销活动的房型");
		}else{
			partTwoContent.setText("已选择" + ids.split(",").length + "套房型");
		}
		
		// Maps 1..7 to Monday..Sunday, with 7 shown as 日. An unmatched token adds no character but
		// still gets its separator, so "1,x,3" becomes "一,,三".
		String[] weeks = entity.getActivityRule().split(",");
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < weeks.length; i ++){
			if("1".equals(weeks[i])){
				sb.append("一");
			}else if("2".equals(weeks[i])){
				sb.append("二");
			}else if("3".equals(weeks[i])){
				sb.append("三");
			}else if("4".equals(weeks[i])){
				sb.append("四");
			}else if("5".equals(weeks[i])){
				sb.append("五");
			}else if("6".equals(weeks[i])){
				sb.append("六");
			}else if("7".equals(weeks[i])){
				sb.append("日");
			}
			if(i != weeks.length - 1){
				sb.append(",");
			}
		}
		weekdays = sb.toString();
		partFourContent.setText(sb.toString());
		
		// Any discount type other than "0" is shown as a fixed amount. In that case the amount
		// comes from activityAmount, while percentage mode uses benefitRate.
		if("0".equals(entity.getDiscountType())){
			partFiveContent.setText("百分比");
			partSixPrefix.setText("优惠比例");
			partSixEt.setText(entity.getBenefitRate());
			label.setText("%");
		}else{
			partFiveContent.setText("固定值");
			partSixPrefix.setText("优惠价格");
			partSixEt.setText(entity.getActivityAmount());
			label.setText("元");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.submit:
			checkParams();
			break;
		case R.id.part_two:
			// The picked layout ids come back in the "ids" extra under
			// REQUEST_FROM_NIGHT_PROMOTION_TYPE.
			Intent it = new Intent(activity, RoomTypeSelectPage.class);
			it.putExtra("activityId", entity.getActivityId());
			activity.startActivityForResult(it, PromotionPage.REQUEST_FROM_NIGHT_PROMOTION_TYPE);
			break;
		case R.id.part_three:
			startEndTimePicker.showPicker();
			break;
		case R.id.part_four:
			// The current selection goes to the weekday page through the app's bridge data, not as
			// an intent extra. The new value returns in the "weekdays" extra.
			getApp().setBridgeData(weekdays);
			activity.startActivityForResult(new Intent(activity, WeekDayChoosePage.class), PromotionPage.REQUEST_FROM_NIGHT_PROMOTION);
			break;
		case R.id.part_five:
			picker.showPicker();
			break;
		}
	}
	
	/**
	 * Checks run in order, and the first failure shows a toast and returns without sending.
	 * Because the comparison is >=, an end time equal to the start time is also rejected.
	 */
	private void checkParams(){
		if(TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)){
			showToast("请选择活动的开始和结束时间");
			return;
		}
		long st = Utils.getTimeInMillies(startTime);
		long et = Utils.getTimeInMillies(endTime);
		if(st >= et){
			showToast("开始时间不能晚于结束时间");
			return;
		}
		if(TextUtils.isEmpty(ids)){
			showToast("请选择需要参加促销的房型");
			return;
		}
		//星期
		if(TextUtils.isEmpty(weekdays)){
			showToast("请选择星期限制");
			return;
		}
		// The amount is always re-read from the edit box here, replacing the value that refreshUI
		// loaded.
		discount = partSixEt.getText().toString().trim();
		if(TextUtils.isEmpty(discount)){
			showToast("请输入优惠" + ("0".equals(type) ? "百分比" : "固定值"));
			return;
		}
		//提交服务器
		requestConfirm(startTime, 
				endTime, 
				ids, 
				"0".equals(type) ? discount : "",
				"1".equals(type) ? discount : "", 
				type, 
				Utils.convertCWTODW(weekdays));//活动规则,这里需要从中文转成数字
	}
	
	@Override
	public void preSetContentView() {
		// The entity exists before any load, so its activity id stays unset and is submitted that
		// way when the server returns no saved promotion.
		entity = new NightPromotionEntity();
	}

	@Override
	public void setListeners() {
		partFourContainer.setOnClickListener(this);
		partThreeContainer.setOnClickListener(this);
		partFiveContainer.setOnClickListener(this);
		partTwoContainer.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void setAdapters() {
	}
	
	@Override
	public void afterAll() {
		super.afterAll();
		// These defaults hold until requestRefresh returns data, which overwrites them in
		// refreshUI.
		discountTypes = new ArrayList<String>();
		discountTypes.add("百分比");
		discountTypes.add("固定值");
		//初始化折扣类型picker
		picker = new OneColumnPicker(activity);
		picker.setData(discountTypes);
		picker.setOneColumnListener(this);
		// startEndTimePicker belongs to the base fragment; this fragment only registers as its
		// listener and sets its titles.
		startEndTimePicker.setPickerListener(this);
		startEndTimePicker.setTitleOne("开始时间");
		startEndTimePicker.setTitleTwo("结束时间");
		
		partThreePrefix.setText("活动时间");
		partThreeContent.setText("请选择促销活动开始和结束的时间");
		
		partFourPrefix.setText("星期限制");
		partFourContent.setText("请输入优惠活动仅限星期");
		
		partFivePrefix.setText("折扣类型");
		partFiveContent.setText("百分比");
		
		partSixPrefix.setText("优惠比例");
		label.setText("%");
		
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
	
	@Override
	public void onPickerCancel(TwoColumnPicker picker, int[] selected) {
		picker.cancelPicker();
	}
	
	@Override
	public void onPickerSure(TwoColumnPicker picker, int[] selected) {
		// The picked strings are stored as they are, and checkParams later parses them with
		// Utils.getTimeInMillies.
		startTime = picker.getSelectedOne();
		endTime = picker.getSelectedTwo();
		partThreeContent.setText(picker.getSelectedOne() + " 到 " + picker.getSelectedTwo());
		picker.cancelPicker();
	}
	
	@Override
	public void onPickerSure(OneColumnPicker picker, int selected) {
		// Only this fragment's own picker changes the type. The picker passed in is dismissed
		// either way.
		if(picker == this.picker){
			switch(selected){
			case PERCENTAGE://百分比
				onMethodsChanged(PERCENTAGE);
				break;
			case FIX_AMOUNT://固定值
				onMethodsChanged(FIX_AMOUNT);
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
	 * Switching mode changes the type code, labels and hint but keeps the typed amount, which will
	 * then be sent under the new type.
	 */
	private void onMethodsChanged(int whichWay){
		switch(whichWay){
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
	 * The callback is created once and reused. While a load is in flight, further calls do
	 * nothing.
	 */
	private void requestRefresh(){
		if(getTonightCallback == null){
			getTonightCallback = new GetTonightCallback();
		}
		if(!getTonightCallback.isProcessing()){
			NetRequest.getTonightSale(getApp().getCurrentUser().getMerchantId(), getTonightCallback);
		}
	}
	
	private void requestConfirm(String startUpdDateStr, 
			String endUpdDateStr, 
			String ids, 
			String benefitRate, 
			String activityAmount, 
			String discountType, 
			String activityRule){
		if(confirmTonightCallback == null){
			confirmTonightCallback = new ConfirmTonightCallback();
		}
		if(!confirmTonightCallback.isProcessing()){
			NetRequest.confirmTonightSale(entity.getActivityId(), 
					getApp().getCurrentUser().getMerchantId(), 
					startUpdDateStr, 
					endUpdDateStr, 
					ids, 
					benefitRate, 
					activityAmount, 
					discountType, 
					activityRule, 
					confirmTonightCallback);
		}
	}
	
	/**
	 * Handles the promotion load. On code 0 it parses dataView into entity and refreshes the UI;
	 * otherwise it shows the server message or an error toast.
	 */
	class GetTonightCallback extends RequestCallback{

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
			if(data != null){
				if(data.getCode() == 0){
					try {
						JSONObject obj = data.getResult().optJSONObject("dataView");
						// An empty object means no saved promotion, so the defaults stay. A
						// missing dataView makes optJSONObject return null, and the resulting
						// exception is caught and shown as a parse error.
						if(!TextUtils.isEmpty(obj.toString()) && !"{}".equals(obj.toString())){
							entity.parse(obj);
							refreshUI();
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast(R.string.alert_parse);
					}
				}else{
					showToast(data.getMsg());
				}
			}else{
				showToast(R.string.alert_server);
			}
		}
		
	}
	
	/**
	 * Shows a progress dialog when the submit starts and dismisses it on both error and success.
	 */
	class ConfirmTonightCallback extends RequestCallback{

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
			if(data != null){
				// The server message is shown whatever the code. Only code 0 reloads the
				// promotion, so the screen then shows what was saved.
				showToast(data.getMsg());
				if(data.getCode() == 0){
					requestRefresh();
				}
			}else{
				showToast(R.string.alert_server);
			}
		}
		
	}
	
	/**
	 * Holds the server's promotion fields as strings, each annotated with the JSON key it is read
	 * from when the load callback calls parse.
	 */
	public static class NightPromotionEntity extends BaseEntity{
		
		@ValueFrom(key = "merchantId")
		private String merchantId;
		@ValueFrom(key = "activityId")
		private String activityId;
		@ValueFrom(key = "apalayoutIds")
		private String apalayoutIds;
		@ValueFrom(key = "activityBeginTime")
		private String activityBeginTime;
		@ValueFrom(key = "activityEndTime")
		private String activityEndTime;
		@ValueFrom(key = "benefitRate")
		private String benefitRate;
		@ValueFrom(key = "addTime")
		private String addTime;
		@ValueFrom(key = "discountType")
		private String discountType;
		@ValueFrom(key = "activityRule")
		private String activityRule;
		/**
		 * Only copied into the discount field by refreshUI; the amount shown in fixed mode comes
		 * from activityAmount instead.
		 */
		@ValueFrom(key = "discountAmount")
		private String discountAmount;
		@ValueFrom(key = "activityAmount")
		private String activityAmount;
		
		public String getApalayoutIds() {
			return apalayoutIds;
		}
		public void setApalayoutIds(String apalayoutIds) {
			this.apalayoutIds = apalayoutIds;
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
