/*
 * Shows one room's floor, number, type, state and a date range, and offers the actions that fit
 * its state. The room comes from the app's bridge data and the dates from Intent extras, both read
 * in preSetContentView before any view exists. afterAll labels the bottom buttons from
 * room.getState() (1, 2 or 3), and onClick maps the tapped button and that same state to a
 * request. All three requests share UploadUnloadCallback, which closes the page when the server
 * replies with code 0.
 */
package activity;

import android.view.View;
import android.widget.TextView;

import base.BaseActivity;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.RoomStateEntity;

import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

/**
 * 房间详情页面
 */

public class RoomDetail extends BaseActivity {
    private View backArrow;
    private TextView title;

    private TextView roomStair;         // 房间楼层
    private TextView roomNo;            // 房间号
    private TextView roomType;          // 房型
    private TextView roomState;         // 房态
    private TextView checkTime;         // 预约时间

    private View bottomBar;
    private TextView leftButton;
    private TextView middleButton;
    private TextView rightButton;

    /**
     * Date strings taken from the "start" and "end" Intent extras; they are shown in checkTime and
     * sent with the booking request.
     */
    private String start;
    private String end;
    /**
     * Cast from the app's bridge data, so the page depends on its opener having stored a
     * RoomStateEntity there; its state picks the buttons and its id goes into every request.
     */
    private RoomStateEntity room;

    /**
     * A single callback for every request on this page, created on first use.
     */
    private RequestCallback upLoadUnloadCallback;

    @Override
    protected void onClick(int id, View view) {
        switch (id) {
            case R.id.middle_button:
                {
                    // Only state 1, where this button reads "down shelf", sends a request. In
                    // states 2 and 3 a tap on it falls through with no request.
                    switch (room.getState()) {
                        case 1:
                            { // 下架
                                requestUnloadRoom();
                            }
                            break;
                    }
                }
                break;
            case R.id.right_button:
                {
                    // State 1 books the room for the page's dates, state 2 takes it off sale and
                    // state 3 puts it back on sale, as the button's label says.
                    switch (room.getState()) {
                        case 1:
                            {
                                requestCheckRoom();
                            }
                            break;
                        case 2:
                            {
                                requestUnloadRoom();
                            }
                            break;
                        case 3:
                            {
                                requestUploadRoom();
                            }
                            break;
                    }
                }
                break;
            case R.id.back_button:
                finish();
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
        start = getIntent().getStringExtra("start");
        end = getIntent().getStringExtra("end");
        room = (RoomStateEntity) getApp().getBridgeData();
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_room_detail;
    }

    @Override
    public void setViews() {
        backArrow = get(R.id.back_button);
        title = get(R.id.title_text);

        roomStair = get(R.id.room_stairs);
        roomNo = get(R.id.room_number);
        roomType = get(R.id.room_type);
        roomState = get(R.id.room_state);
        checkTime = get(R.id.search_time);

        bottomBar = get(R.id.bottom_bar);
        leftButton = get(R.id.left_button);
        middleButton = get(R.id.middle_button);
        rightButton = get(R.id.right_button);

        get(R.id.all_pick).setVisibility(View.INVISIBLE);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        middleButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void setAdapters() {

    }

    @Override
    public void afterAll() {
        // Button visibility and labels must match the cases in onClick. For example, in state 2
        // the left button is hidden, the middle one shows the reservation record label and the
        // right one shows "down shelf", which onClick maps to requestUnloadRoom. Any other state
        // leaves the buttons as laid out and the state text unset.
        switch (room.getState()) {
            case 1:
                {
                    leftButton.setVisibility(View.VISIBLE);
                    middleButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    leftButton.setText(R.string.room_manage_actions_reservation_record);
                    middleButton.setText(R.string.room_manage_action_down_shelf);
                    rightButton.setText(R.string.room_manage_action_checked);
                    roomState.setText(R.string.room_manage_state_idle);
                }
                break;
            case 2:
                {
                    leftButton.setVisibility(View.INVISIBLE);
                    middleButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    middleButton.setText(R.string.room_manage_actions_reservation_record);
                    rightButton.setText(R.string.room_manage_action_down_shelf);
                    roomState.setText(R.string.room_manage_state_checked);
                }
                break;
            case 3:
                {
                    leftButton.setVisibility(View.INVISIBLE);
                    middleButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    middleButton.setText(R.string.room_manage_actions_reservation_record);
                    rightButton.setText(R.string.room_manage_action_shelf);
                    roomState.setText(R.string.room_manage_state_unshelf);
                }
                break;
        }
        roomNo.setText(room.getRoomNo());
        // The floor value is shown with the "楼" suffix appended.
        roomStair.setText(room.getStairs()+"楼");
        roomType.setText(room.getRoomType());
        // Shown as the start date, " 到 ", then the end date, with nothing added when an extra is
        // missing.
        checkTime.setText(start+" 到 "+end);
        title.setText(R.string.room_detail_title);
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
     * Sends status "3", while requestUploadRoom sends "0". They and requestCheckRoom share one
     * callback, so while one request is pending the others are dropped too.
     */
    private void requestUnloadRoom() {
        if (upLoadUnloadCallback == null)
            upLoadUnloadCallback = new UploadUnloadCallback();
        if (!upLoadUnloadCallback.isProcessing()) {
            NetRequest.uploadUnloadRoom(room.getId(),
                    getApp().getCurrentUser().getMerchantId(),"3",upLoadUnloadCallback);
        }
    }

    private void requestUploadRoom() {
        if (upLoadUnloadCallback == null)
            upLoadUnloadCallback = new UploadUnloadCallback();
        if (!upLoadUnloadCallback.isProcessing()) {
            NetRequest.uploadUnloadRoom(room.getId(),
                    getApp().getCurrentUser().getMerchantId(),"0",upLoadUnloadCallback);
        }
    }

    /**
     * setChecked takes the merchant id first and then the room id, the reverse of
     * uploadUnloadRoom, and also sends the page's start and end dates.
     */
    private void requestCheckRoom() {
        if (upLoadUnloadCallback == null)
            upLoadUnloadCallback = new UploadUnloadCallback();
        if (!upLoadUnloadCallback.isProcessing()) {
            NetRequest.setChecked(getApp().getCurrentUser().getMerchantId(),
                    room.getId(), start, end, upLoadUnloadCallback);
        }
    }

    /**
     * Handles the replies to all three room actions. A progress dialog covers the request, and a
     * code 0 reply closes the page after its message is shown. Any other code leaves the page open
     * so the user can try again.
     */
    class UploadUnloadCallback extends RequestCallback {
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
