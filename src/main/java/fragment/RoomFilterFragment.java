/*
 * Shows the room list's current state, floor and room-type filters, and passes each tap to the
 * owning RoomManagePage, which switches its drawer to the matching selection page. Each time the
 * fragment is shown again, it reloads the three labels from the page's findStrings. The owner
 * therefore holds the filter values, and this fragment keeps no copy of its own.
 */
package fragment;

import activity.RoomManagePage;

import android.view.View;
import android.widget.TextView;

import base.BaseFragment;

import com.sinata.smarttravelprovider.R;

import java.util.Observable;

public class RoomFilterFragment extends BaseFragment{

    private View toRoomState, toRoomStairs, toRoomType;
    private TextView selectedState, selectedStairs, selectedTypes;

    @Override
    public void preSetContentView() {

    }

    @Override
    public int contentViewResourceId() {
        return R.layout.fragment_room_filter;
    }

    @Override
    public void setViews() {
        toRoomState = get(R.id.to_room_state_selected);
        toRoomStairs = get(R.id.to_room_stairs_selected);
        toRoomType = get(R.id.to_room_type_selected);

        selectedState = get(R.id.current_state);
        selectedStairs = get(R.id.current_stairs);
        selectedTypes = get(R.id.current_type);
    }

    @Override
    public void setListeners() {
        toRoomState.setOnClickListener(this);
        toRoomStairs.setOnClickListener(this);
        toRoomType.setOnClickListener(this);
    }

    @Override
    public void setAdapters() {

    }

    @Override
    public void afterAll() {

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
     * The cast assumes the host activity is a RoomManagePage; with any other host, the first call
     * throws ClassCastException.
     */
    private RoomManagePage getOwnerActivity() {
        return (RoomManagePage) activity;
    }


    /**
     * Overloads the empty Observer update. It takes its arguments as state, types, stairs, which
     * differs from the order of the setText calls.
     */
    public void update(String state, String types, String stairs) {
        selectedState.setText(state);
        selectedStairs.setText(stairs);
        selectedTypes.setText(types);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // findStrings is read as state, types and stairs at indexes 0, 1 and 2, matching the
            // parameter order of update.
            String[] vals = getOwnerActivity().findStrings();
            update(vals[0], vals[1], vals[2]);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_room_state_selected:

                // 房态选择页
                getOwnerActivity().switchPage(getOwnerActivity().DRAWER_SHOW_STATE);

                break;
            case R.id.to_room_stairs_selected:

                // 楼层选择页
                getOwnerActivity().switchPage(getOwnerActivity().DRAWER_SHOW_STAIRS);

                break;
            case R.id.to_room_type_selected:

                // 房型选择页
                getOwnerActivity().switchPage(getOwnerActivity().DRAWER_SHOW_TYPE);

                break;
        }
    }

}
