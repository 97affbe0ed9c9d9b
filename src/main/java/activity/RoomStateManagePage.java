/*
 * Serves as a menu that leads to four room management screens: floors, room types, room state
 * settings (RoomSetManagePage) and the room overview. Each entry starts its activity with a plain
 * Intent carrying no extras, and back closes the page. No data is loaded or held here, so most of
 * the lifecycle hooks are left empty.
 */
package activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;

import com.sinata.smarttravelprovider.R;

import java.util.Observable;

/**
 * 房态管理页面
 */

public class RoomStateManagePage extends BaseActivity {
    private View          backArrow;
    private TextView      title;

    private TextView      toStairsManage;                   // 楼层管理
    private TextView      toRoomTypeManage;                 // 房型管理
    private TextView      toSetManage;                      // 房态设用
    private TextView         toRoomManage;                  // 房间概况

    /**
     * Each case matches a view id that setListeners registers, so adding a new entry needs a
     * listener there as well as a case here.
     */
    @Override
    protected void onClick(int id, View view) {
        switch (id) {
            case R.id.back_button:
                {
                    finish();
                }
                break;
            case R.id.stairs_management:
                {
                    startActivity(new Intent(this,StairsManagePage.class));
                }
                break;
            case R.id.room_type_management:
                {
                    startActivity(new Intent(this,RoomTypeManagePage.class));
                }
                break;
            case R.id.room_set_management:
                {
                    // Opens the two-tab locked and unlocked room list.
                    startActivity(new Intent(this,RoomSetManagePage.class));
                }
                break;
            case R.id.room_management:
                {
                    startActivity(new Intent(this,RoomManagePage.class));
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

    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_room_state_management;
    }

    @Override
    public void setViews() {
        backArrow = get(R.id.back_button);
        title = get(R.id.title_text);

        toStairsManage = get(R.id.stairs_management);
        toRoomTypeManage = get(R.id.room_type_management);
        toSetManage = get(R.id.room_set_management);
        toRoomManage = get(R.id.room_management);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);

        toStairsManage.setOnClickListener(this);
        toRoomTypeManage.setOnClickListener(this);
        toSetManage.setOnClickListener(this);
        toRoomManage.setOnClickListener(this);
    }

    @Override
    public void setAdapters() {

    }

    @Override
    public void afterAll() {
        title.setText(R.string.room_state_management_title);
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
}
