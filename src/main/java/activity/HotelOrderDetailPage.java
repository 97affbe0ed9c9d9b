/*
 * Shows one hotel order handed over through the application's bridge data and lets the merchant
 * act on it according to the order's state. preSetContentView reads the order, setViews binds the
 * widgets, and afterAll fills the fields and picks which bottom buttons appear, with which labels
 * and styles, for that state. Clicks on the middle and right buttons go through handleLeft and
 * handleRight, which map the same state to a network request, a yes/no dialog or the check-in
 * page. Each request has a lazily created callback that shows progress, toasts the server message
 * and closes the page when the reply code is 0.
 */
package activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.HotelOrderEntity;

import fragment.HotelOrderFragment;

import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import utils.Utils;

public class HotelOrderDetailPage extends BaseActivity {
  private View           backArrow, clientPhoneContainer, buttonBar;
  private TextView       title, orderNo, orderState, orderPrice, paymentMethod, checkInDate, leaveDate, roomType, roomNo, checkInPersons,
                         latestCheckInTime, subscribeTime, clientPhone, roomNoPrefix, leftButton, middleButton, rightButton;

  /**
   * Read once in preSetContentView and never reassigned; afterAll, onClick and the handlers all
   * dereference it, so the bridge data must hold a HotelOrderEntity before this page starts.
   */
  private HotelOrderEntity    order;

  /**
   * One callback per action, created on first use and then reused, so its isProcessing state can
   * hold back a second request for the same action while one is still running.
   */
  private RequestCallback     confirmCallback;
  private RequestCallback     cancelOrderCallback;
  private RequestCallback     shortageCallback;
  private RequestCallback     leaveReturnCallback;
  private RequestCallback     deleteOrderCallback;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a RESULT_OK for REQUEST_CONFIRM, sent back by the check-in page that handleRight
    // starts, closes this page; any other code or result leaves it open.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
      case REQUEST_CONFIRM:
        finish();
        break;

      default:
        break;
      }
    }
  }

  @Override
  protected void onClick(int id, View v) {
    switch (id) {
    case R.id.back_button:
      finish();
      break;

    case R.id.hotel_order_detail_hotel_phone_container:
      // The phone row dials the passenger's number only when it is non-empty; otherwise a toast
      // says the user left no contact number.
      if (!TextUtils.isEmpty(order.getPassengerTelephone())) {
        Utils.call(this, order.getPassengerTelephone());
      } else {
        showToast("用户没留联系电话");
      }
      break;

    // The white middle button (button_2) is routed to handleLeft and the orange right button
    // (button_3) to handleRight; button_1 gets no listener in setListeners.
    case R.id.hotel_order_detail_button_2_white:
      handleLeft();
      break;

    case R.id.hotel_order_detail_button_3_orange:
      handleRight();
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
    // Unchecked cast: bridge data of another type throws ClassCastException here, and a null
    // leaves order null, so afterAll fails on its first order.getState() call.
    order = (HotelOrderEntity) getApp().getBridgeData();
  }

  @Override
  public int contentViewResourceId() {
    return R.layout.page_hotel_order_detail;
  }

  @Override
  public void setViews() {
    backArrow = get(R.id.back_button);
    title = get(R.id.title_text);
    orderNo = get(R.id.hotel_order_detail_order_no);
    orderState = get(R.id.hotel_order_detail_order_state);
    orderPrice = get(R.id.hotel_order_detail_total_price);
    paymentMethod = get(R.id.hotel_order_detail_pay_method);
    checkInDate = get(R.id.hotel_order_detail_check_in_time);
    leaveDate = get(R.id.hotel_order_detail_leave_time);
    roomType = get(R.id.hotel_order_detail_room_type);
    roomNo = get(R.id.hotel_order_detail_room_no);
    checkInPersons = get(R.id.hotel_order_detail_check_in_person);
    latestCheckInTime = get(R.id.hotel_order_detail_latest_arrival_time);
    subscribeTime = get(R.id.hotel_order_detail_subscribe_time);
    clientPhone = get(R.id.hotel_order_detail_hotel_phone);
    clientPhoneContainer = get(R.id.hotel_order_detail_hotel_phone_container);
    roomNoPrefix = get(R.id.hotel_order_detail_room_no_prefix);
    buttonBar = get(R.id.hotel_order_detail_bottom_action_bar);
    leftButton = get(R.id.hotel_order_detail_button_1_white);
    middleButton = get(R.id.hotel_order_detail_button_2_white);
    rightButton = get(R.id.hotel_order_detail_button_3_orange);
  }

  @Override
  public void setListeners() {
    // Only these four views get click handlers, all routed through this activity to onClick.
    backArrow.setOnClickListener(this);
    clientPhoneContainer.setOnClickListener(this);
    middleButton.setOnClickListener(this);
    rightButton.setOnClickListener(this);
  }

  @Override
  public void setAdapters() {

  }

  @Override
  public void afterAll() {
    title.setText(R.string.hotel_order_detail_title);
    // Each state sets the status text and the bottom bar; the buttons shown here must match the
    // cases handleLeft and handleRight act on, because a click is dispatched by state alone.
    // Example: in STATE_WAIT_FOR_CONFIRM the middle button reads cancel order and leads to
    // requestCancelHotelOrder, the right one reads confirm now and leads to requestConfirmNow.
    switch (order.getState()) {
    case HotelOrderFragment.STATE_WAIT_FOR_CONFIRM:
      // 待确认
      orderState.setText(R.string.hotel_order_detail_state_wait_for_confirm);
      buttonBar.setVisibility(View.VISIBLE);
      leftButton.setVisibility(View.INVISIBLE);
      middleButton.setVisibility(View.VISIBLE);
      rightButton.setVisibility(View.VISIBLE);
      middleButton.setBackgroundResource(R.drawable.selector_generic_button_from_grey_white_to_grey);
      rightButton.setBackgroundResource(R.drawable.selector_generic_button_from_orange_to_grey);
      rightButton.setTextColor(Color.WHITE);
      middleButton.setText(R.string.hotel_order_detail_action_cancel_order);
      rightButton.setText(R.string.hotel_order_detail_action_confirm_now);
      break;

    case HotelOrderFragment.STATE_WAIT_FOR_PAYMENT:
      // 待付款
      orderState.setText(R.string.hotel_order_detail_state_wait_for_payment);
      // Orders waiting for payment get no action bar, so nothing can be done to them from this
      // page.
      buttonBar.setVisibility(View.GONE);
      break;

    case HotelOrderFragment.STATE_WAIT_FOR_CHECK_IN:
      // 待入住
      orderState.setText(R.string.hotel_order_detail_state_wait_for_check_in);
      buttonBar.setVisibility(View.VISIBLE);
      leftButton.setVisibility(View.INVISIBLE);
      middleButton.setVisibility(View.VISIBLE);
      rightButton.setVisibility(View.VISIBLE);
      middleButton.setBackgroundResource(R.drawable.selector_generic_button_from_grey_white_to_grey);
      rightButton.setBackgroundResource(R.drawable.selector_generic_button_from_grey_white_to_grey);
      // Secondary actions use the grey/white background with a colour-state-list text colour; the
      // primary actions in the confirm and commenting states use orange with white text instead.
      rightButton.setTextColor(findColorStateList(R.drawable.selector_color_from_grey_to_white));
      // Only pay type "3" gets the middle no-rooms button, which handleLeft maps to
      // requestShortage; for every other pay type the middle button is hidden and check-in is the
      // only action.
      if ("3".equals(order.getPayType())) {
        middleButton.setText(R.string.hotel_order_detail_action_no_rooms);
      } else {
        middleButton.setVisibility(View.INVISIBLE);
      }
      rightButton.setText(R.string.hotel_order_detail_action_check_in);
      break;

    case HotelOrderFragment.STATE_CHECKED_IN:
      // 已入住
      orderState.setText(R.string.hotel_order_detail_state_check_in);
      buttonBar.setVisibility(View.VISIBLE);
      leftButton.setVisibility(View.INVISIBLE);
      middleButton.setVisibility(View.INVISIBLE);
      // Checked-in orders show only the right button, which asks through a yes/no dialog whether
      // the guest has left.
      rightButton.setVisibility(View.VISIBLE);
      rightButton.setBackgroundResource(R.drawable.selector_generic_button_from_grey_white_to_grey);
      rightButton.setTextColor(findColorStateList(R.drawable.selector_color_from_grey_to_white));
      rightButton.setText(R.string.hotel_order_detail_action_left);
      break;

    // Both left-store states show the same status text and the same delete action; they differ
    // only in the right button's style, grey here and orange for STATE_HAS_LEFT_COMMENTING.
    case HotelOrderFragment.STATE_HAS_LEFT_COMMENTED:
      // 已离店
      orderState.setText(R.string.hotel_order_detail_state_has_left);
      buttonBar.setVisibility(View.VISIBLE);
      leftButton.setVisibility(View.INVISIBLE);
      middleButton.setVisibility(View.INVISIBLE);
      rightButton.setVisibility(View.VISIBLE);
      rightButton.setBackgroundResource(R.drawable.selector_generic_button_from_grey_white_to_grey);
      rightButton.setTextColor(findColorStateList(R.drawable.selector_color_from_grey_to_white));
      rightButton.setText(R.string.hotel_order_detail_action_delete_order);
      break;

    case HotelOrderFragment.STATE_HAS_LEFT_COMMENTING:
      // 已离店
      orderState.setText(R.string.hotel_order_detail_state_has_left);
      buttonBar.setVisibility(View.VISIBLE);
      leftButton.setVisibility(View.INVISIBLE);
      middleButton.setVisibility(View.INVISIBLE);
      rightButton.setVisibility(View.VISIBLE);
      rightButton.setBackgroundResource(R.drawable.selector_generic_button_from_orange_to_grey);
      rightButton.setTextColor(Color.WHITE);
      rightButton.setText(R.string.hotel_order_detail_action_delete_order);
      break;

    case HotelOrderFragment.STATE_CANCELED:
      // 已取消
      orderState.setText("已取消");
      buttonBar.setVisibility(View.VISIBLE);
      leftButton.setVisibility(View.INVISIBLE);
      middleButton.setVisibility(View.INVISIBLE);
      rightButton.setVisibility(View.VISIBLE);
      rightButton.setBackgroundResource(R.drawable.selector_generic_button_from_grey_white_to_grey);
      rightButton.setTextColor(findColorStateList(R.drawable.selector_color_from_grey_to_white));
      rightButton.setText(R.string.hotel_order_detail_action_delete_order);
      break;

    // An unknown state leaves the status text and the bar as the layout defines them; the fields
    // below are filled in every case.
    default:
      break;
    }
    orderNo.setText(order.getTradeNo());
    orderPrice.setText("￥" + order.getTotal());
    // Both dates go through the same helper and use its first four elements, written as
    // year-month-day followed by the weekday in parentheses after 星期; check-in comes from the
    // expiration time and leaving from the complete time.
    String[] checkIn = Utils.getYearMonthDayWeekInChinese(order.getExpirationTime());
    String[] leave = Utils.getYearMonthDayWeekInChinese(order.getCompleteTime());
    checkInDate.setText(checkIn[0] + "-" + checkIn[1] + "-" + checkIn[2] + " (星期" + checkIn[3] + ")");
    leaveDate.setText(leave[0] + "-" + leave[1] + "-" + leave[2] + " (星期" + leave[3] + ")");
    // Room layouts and package names are parallel comma-separated lists paired by index, one line
    // per pair; the loop stops at the shorter list, so "A,B" with "P1" gives only "A P1\n".
    String[] roomTypes = order.getApaLayoutName().split(",");
    String[] packages = order.getPackageName().split(",");
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < roomTypes.length && i < packages.length; i++) {
      sb.append(roomTypes[i] + " " + packages[i] + "\n");
    }
    roomType.setText(sb.toString());
    checkInPersons.setText(order.getPassengerName());
    // The latest arrival time is also derived from the expiration time, through getOurMinute, so
    // it shares its source with the check-in date.
    latestCheckInTime.setText(Utils.getOurMinute(order.getExpirationTime()));
    subscribeTime.setText(Utils.getTime(order.getAddTime()));
    // 此处根据支付类型做修改RoomNo/roomNu
    if (order.isOnline()) {
      roomNoPrefix.setText(R.string.hotel_order_detail_room_no);
      roomNo.setText(order.getRoomNo());
      paymentMethod.setText("在线支付");
    } else {
      roomNoPrefix.setText(R.string.hotel_order_detail_room_nu);
      roomNo.setText(order.getRoomNo().split(",").length + "");
      paymentMethod.setText("到店支付");
    }
    clientPhone.setText(order.getPassengerTelephone());
  }

  @Override
  public void onSure(int request) {
    switch (request) {
    case ACTION_LEFT:
      // The leave-return request runs with its own progress dialog, so the yes/no dialog is closed
      // right after it is sent.
      requestLeaveReturn(order);
      cancelYesOrNo();
      break;

    default:
      break;
    }
  }

  @Override
  public void onCancel(int request) {
    switch (request) {
    case ACTION_LEFT:
      // Declining only closes the dialog; the order is left unchanged.
      cancelYesOrNo();
      break;

    default:
      break;
    }
  }

  @Override
  public void update(Observable observable, Object data) {

  }

  /**
   * Request code for the check-in page; onActivityResult closes this page when that page returns
   * RESULT_OK.
   */
  private final int REQUEST_CONFIRM = 99;

  /**
   * Request id passed to showYesOrNo and matched again in onSure and onCancel to tell this
   * dialog's answer apart.
   */
  public final int ACTION_LEFT      = 0;

  /**
   * Creates the callback on first use and sends only while it is not processing, so repeated taps
   * during a running request are ignored; confirm sends the logged-in user's merchant id.
   */
  private void requestConfirmNow(HotelOrderEntity order) {
    if (confirmCallback == null) {
      confirmCallback = new ConfirmCallback();
    }
    if (!confirmCallback.isProcessing()) {
      NetRequest.confirmOrder(order.getTradeNo(), getApp().getCurrentUser().getMerchantId(), confirmCallback);
    }
  }

  /**
   * Cancel, leave-return and delete send the order's own merchant id, while confirm and shortage
   * send the logged-in user's.
   */
  private void requestCancelHotelOrder(HotelOrderEntity order) {
    if (cancelOrderCallback == null) {
      cancelOrderCallback = new CancelOrderCallback();
    }
    if (!cancelOrderCallback.isProcessing()) {
      NetRequest.cancelHotelOrder(order.getTradeNo(), order.getMerchantId(), cancelOrderCallback);
    }
  }

  /**
   * Refuses the order for lack of rooms; reachable only from the middle button shown for pay type
   * "3" orders waiting for check-in.
   */
  private void requestShortage(HotelOrderEntity order) {
    if (shortageCallback == null) {
      shortageCallback = new ShortageCallback();
    }
    if (!shortageCallback.isProcessing()) {
      NetRequest.refuseByShortage(order.getTradeNo(), getApp().getCurrentUser().getMerchantId(), shortageCallback);
    }
  }

  private void requestLeaveReturn(HotelOrderEntity order) {
    if (leaveReturnCallback == null) {
      leaveReturnCallback = new LeaveReturnCallback();
    }
    if (!leaveReturnCallback.isProcessing()) {
      NetRequest.leaveReturn(order.getTradeNo(), order.getMerchantId(), leaveReturnCallback);
    }
  }

  private void requestDeleteOrder(HotelOrderEntity order) {
    if (deleteOrderCallback == null) {
      deleteOrderCallback = new DeleteOrderCallback();
    }
    if (!deleteOrderCallback.isProcessing()) {
      NetRequest.deleteOrder(order.getTradeNo(), order.getMerchantId(), deleteOrderCallback);
    }
  }

  /**
   * Runs for the middle button; the order state alone picks the action, and states without a case
   * do nothing.
   */
  private void handleLeft() {
    switch (order.getState()) {
    case HotelOrderFragment.STATE_WAIT_FOR_CONFIRM:
      // 待确认
      requestCancelHotelOrder(order);
      break;

    case HotelOrderFragment.STATE_WAIT_FOR_CHECK_IN:
      // 待入住
      requestShortage(order);
      break;

    case HotelOrderFragment.STATE_CHECKED_IN:
      // 已入住
      showYesOrNo(getString(R.string.hotel_order_action_leave_or_not), ACTION_LEFT);
      break;

    default:
      break;
    }
  }

  /**
   * Runs for the right button; the three finished or cancelled states all lead to deleting the
   * order, and states without a case do nothing.
   */
  private void handleRight() {
    switch (order.getState()) {
    case HotelOrderFragment.STATE_WAIT_FOR_CONFIRM:
      // 待确认
      requestConfirmNow(order);
      break;

    case HotelOrderFragment.STATE_WAIT_FOR_CHECK_IN:
      // 待入住
      getApp().setBridgeData(order);
      startActivityForResult(new Intent(this, HotelConfirmCheckInPage.class), REQUEST_CONFIRM);
      break;

    case HotelOrderFragment.STATE_CHECKED_IN:
      // 已入住
      showYesOrNo(getString(R.string.hotel_order_action_leave_or_not), ACTION_LEFT);
      break;

    case HotelOrderFragment.STATE_HAS_LEFT_COMMENTED:
      // 已离店
      requestDeleteOrder(order);
      break;

    case HotelOrderFragment.STATE_HAS_LEFT_COMMENTING:
      // 已离店
      requestDeleteOrder(order);
      break;

    case HotelOrderFragment.STATE_CANCELED:
      // 已取消
      requestDeleteOrder(order);
      break;

    default:
      break;
    }
  }

  /**
   * Shows a progress dialog while the request runs; on error it dismisses it and shows the network
   * alert. On success, a reply that Data.preprocess cannot turn into Data gives the server alert;
   * otherwise the message is toasted and only code 0 closes the page, so a nonzero code keeps the
   * order on screen.
   */
  class ConfirmCallback extends RequestCallback {

    @Override
    public void onStart() {
      showProgressDialog("正在处理...");
    }

    @Override
    public void onError(Exception e) {
      cancelProgressDialog();
      showToast(R.string.alert_internet);
    }

    @Override
    public void onSuccess(String result) {
      cancelProgressDialog();
      Data d = Data.preprocess(result);
      if (d != null) {
        showToast(d.getMsg());
        if (d.getCode() == 0) {
          finish();
        }
      } else {
        showToast(R.string.alert_server);
      }
    }

  }

  /**
   * Same handling as ConfirmCallback, except that on success finish() is called before the message
   * toast.
   */
  class CancelOrderCallback extends RequestCallback {

    @Override
    public void onStart() {
      showProgressDialog("正在取消订单...");
    }

    @Override
    public void onError(Exception e) {
      cancelProgressDialog();
      showToast(R.string.alert_internet);
    }

    @Override
    public void onSuccess(String result) {
      cancelProgressDialog();
      Data d = Data.preprocess(result);
      if (d != null) {
        if (d.getCode() == 0) {
          finish();
        }
        showToast(d.getMsg());
      } else {
        showToast(R.string.alert_server);
      }
    }

  }

  /**
   * Same reply handling as ConfirmCallback, for the no-rooms refusal.
   */
  class ShortageCallback extends RequestCallback {

    @Override
    public void onStart() {
      showProgressDialog("正在处理...");
    }

    @Override
    public void onError(Exception e) {
      cancelProgressDialog();
      showToast(R.string.alert_internet);
    }

    @Override
    public void onSuccess(String result) {
      cancelProgressDialog();
      Data d = Data.preprocess(result);
      if (d != null) {
        showToast(d.getMsg());
        if (d.getCode() == 0) {
          finish();
        }
      } else {
        showToast(R.string.alert_server);
      }
    }

  }

  /**
   * Same reply handling as ConfirmCallback, for the guest-has-left request sent from onSure.
   */
  class LeaveReturnCallback extends RequestCallback {

    @Override
    public void onStart() {
      showProgressDialog("正在处理...");
    }

    @Override
    public void onError(Exception e) {
      cancelProgressDialog();
      showToast(R.string.alert_internet);
    }

    @Override
    public void onSuccess(String result) {
      cancelProgressDialog();
      Data d = Data.preprocess(result);
      if (d != null) {
        showToast(d.getMsg());
        if (d.getCode() == 0) {
          finish();
        }
      } else {
        showToast(R.string.alert_server);
      }
    }

  }

  /**
   * Same reply handling as ConfirmCallback; a code of 0 closes the page once the order is deleted.
   */
  class DeleteOrderCallback extends RequestCallback {

    @Override
    public void onStart() {
      showProgressDialog("正在处理...");
    }

    @Override
    public void onError(Exception e) {
      cancelProgressDialog();
      showToast(R.string.alert_internet);
    }

    @Override
    public void onSuccess(String result) {
      cancelProgressDialog();
      Data d = Data.preprocess(result);
      if (d != null) {
        showToast(d.getMsg());
        if (d.getCode() == 0) {
          finish();
        }
      } else {
        showToast(R.string.alert_server);
      }
    }

  }
}
