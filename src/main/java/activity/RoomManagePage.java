/*
 * Lets a merchant's user browse hotel rooms for a chosen date range and change their state, one
 * room at a time or several at once. The user's filter choices, the search text and the start and
 * end dates go through requestRefreshPage or requestNextPage to NetRequest.getRoomList.
 * RefreshCallback replaces the items list and NextPageCallback appends to it, and LVAdapter
 * renders whatever items holds. The filter drawer needs its floor and type lists from the server
 * first, so openDrawer fetches them once and opens only after they have loaded. Multi-select
 * actions read the shared selected set, and every successful change triggers a reload that clears
 * the selection.
 */
package activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import anotation.ValueFrom;

import base.BaseActivity;
import base.BaseEntity;
import base.BaseRecyclerAdapter;
import base.BaseRecyclerViewHolder;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.RoomStateEntity;

import fragment.RoomFilterFragment;
import fragment.RoomStairsFragment;
import fragment.RoomStateFragment;
import fragment.RoomTypeFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import utils.Utils;

import view.HorizontalDividerItemDecoration;
import view.OneColumnPicker;
import view.SwipyRefreshLayout;
import view.SwipyRefreshLayoutDirection;

/**
 * Acts as the listener for pull-to-refresh in both directions, for the one-column date picker and
 * for drawer events.
 */
public class RoomManagePage extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, OneColumnPicker.OneColumnListener, DrawerLayout.DrawerListener {


	private DrawerLayout drawer;
	private View backArrow;
	private SwipyRefreshLayout refresh;
	/**
	 * Rows currently shown by LVAdapter; a refresh clears and refills it, and the next page is
	 * appended to it.
	 */
	private ArrayList<RoomStateEntity> items;
	private LVAdapter adapter;
	private RecyclerView recycler;
	private TextView startTime, endTime;
	private View showFilter;
	private TextView drawerTitle;
	private ImageView leftButton;
	private TextView rightButton;
	private OneColumnPicker picker;
	/**
	 * Chosen dates as strings taken from ranges; every list request and every reserve request
	 * sends them.
	 */
	private String start, end;
	/**
	 * Tells onDateSelected which field the picker edits: 0 is start, 1 is end, and -1 is the value
	 * before either field is tapped.
	 */
	private int whichOne = -1;
	/**
	 * Ninety day strings, starting with today.
	 */
	private ArrayList<String> ranges;

	private View bottomBar;
	private TextView selectedAll, leftAction, middleAction, rightAction, search;
	private EditText searchEt;
	/**
	 * Rooms ticked in multi-select mode; it is kept in step with each RoomStateEntity's own
	 * isSelected flag.
	 */
	private HashSet<RoomStateEntity> selected;
	/**
	 * These values equal the indices of the states list as preSetContentView builds it. The
	 * adapter also compares them with room.getState().
	 */
	private final int STATE_ALL = 0, STATE_IDLE = 1, STATE_CHECKED = 2, STATE_UNSHELF = 3;
	private ArrayList<RoomState> states;
	private ArrayList<RoomStairsEntity> stairs;
	private ArrayList<RoomTypeEntity> types;
	/**
	 * Each of DRAWER_SHOW_STATE to DRAWER_SHOW_TYPE is one less than the index of the fragment
	 * that switchPage shows for it.
	 */
	public final int DRAWER_SHOW_MAIN = -1, DRAWER_SHOW_STATE = 0, DRAWER_SHOW_STAIRS = 1, DRAWER_SHOW_TYPE = 2;
	/**
	 * currentState, currentStair and currentType are committed indices into states, stairs and
	 * types, and 0 means the "all" placeholder. mode is the state that the bottom-bar actions act
	 * on.
	 */
	private int currentState = STATE_ALL, currentStair = 0, currentType = 0, mode = 0;
	/**
	 * Each callback is created once and reused, so its isProcessing check can block a second
	 * identical request while one is in flight.
	 */
	private RequestCallback refreshPageCallback, nextPageCallback, upOrUnloadRoomCallback, getFiltration, confirmCheckedCallback;
	private int drawerOn = DRAWER_SHOW_MAIN;
	/**
	 * Last page loaded. A refresh resets it to 1, and only a next-page load that parses
	 * successfully raises it.
	 */
	private int currentPage = 1;
	/**
	 * Id of the room waiting for the single-reservation confirmation. It is set before the dialog
	 * opens and read in requestSingleCheckedIn.
	 */
	private String roomId;
	private boolean filtrationLoaded = false;

	private final int ACTION_RESERVED = 0, ACTION_MULTI_RESERVED = 1;

	@Override
	protected void onResume() {
		super.onResume();
		requestRefreshPage();
	}

	@Override
	protected void onClick(int id, View view) {

		switch (id) {
			case R.id.search_button:
				requestRefreshPage();
				break;
			case R.id.all_pick:
				selectedAll();
				break;
			case R.id.left_button:
			case R.id.right_button:
			case R.id.middle_button:
				onAction(view);
				break;
			case R.id.right_img:
				openDrawer();
				break;
			case R.id.back_button:
				finish();
				break;
			case R.id.start_time:
				whichOne = 0;
				picker.showPicker();
				break;
			case R.id.end_time:
				whichOne = 1;
				picker.showPicker();
				break;
			// On the filter overview (shownPage 0) this applies the filters: it closes the drawer,
			// reconfigures the bottom bar from the chosen state and reloads. On a sub-page it
			// commits the sub-page's pick and goes back to the overview.
			case R.id.sure:
				switch (shownPage) {
					case 0:
						drawer.closeDrawer(Gravity.RIGHT);
						onKeysSelected();
						requestRefreshPage();
						break;
					case 1:
					case 2:
					case 3:
						findKeys();
						switchPage(DRAWER_SHOW_MAIN);
						break;
				}
				break;
			// Throws away the picks made on a sub-page that were not committed, then returns to
			// the overview.
			case R.id.cancel:
				resetSelection();
				switchPage(DRAWER_SHOW_MAIN);
				break;
		}


	}

	/**
	 * The first call only fetches the filter lists. GetFiltrationCallback calls openDrawer again
	 * after it succeeds, and by then filtrationLoaded is true.
	 */
	private void openDrawer() {
		if (filtrationLoaded)
			drawer.openDrawer(Gravity.RIGHT);
		else
			requestFiltration();
	}

	@Override
	protected void onDialogClicked(boolean sure, final int from) {

	}

	@Override
	public void preSetContentView() {
		items = new ArrayList<>();
		selected = new HashSet<>();
		stairs = new ArrayList<>();
		types = new ArrayList<>();
		states = new ArrayList<>();
		picker = new OneColumnPicker(this);
		ranges = new ArrayList<>();
		// Each entry is i days after today, at 86,400,000 ms per day. The L suffix keeps the
		// product in long: for i = 89 it reaches 7,689,600,000, which would overflow an int.
		for (int i = 0; i < 90; i++)
			ranges.add(Utils.getTime(String.valueOf(Utils.getTodayInMillies() + i * (1000L * 60 * 60 * 24))));
		// The default range runs from today to tomorrow.
		start = ranges.get(0);
		end = ranges.get(1);
		picker.setData(ranges);
		// Each filter list starts with a selected placeholder whose id is -1, so index 0 means "no
		// filter". Server entries are appended after it.
		RoomStairsEntity stair = new RoomStairsEntity();
		stair.setStairs("全部");
		stair.setId(-1);
		stair.setIsSelected(true);
		stairs.add(stair);

		RoomTypeEntity type = new RoomTypeEntity();
		type.setId(-1);
		type.setIsSelected(true);
		type.setTypes("全部");
		types.add(type);

		// States are added in an order where each index equals its STATE_* constant: all 0, idle
		// 1, checked 2, unshelf 3.
		RoomState state = new RoomState();
		state.setId(-1);
		state.setIsSelected(true);
		state.setState("全部");
		states.add(state);

		RoomState idle = new RoomState();
		idle.setId(STATE_IDLE);
		idle.setIsSelected(false);
		idle.setState("空闲");
		states.add(idle);

		RoomState checked = new RoomState();
		checked.setId(STATE_CHECKED);
		checked.setIsSelected(false);
		checked.setState("已预定");
		states.add(checked);

		RoomState unshelf = new RoomState();
		unshelf.setId(STATE_UNSHELF);
		unshelf.setIsSelected(false);
		unshelf.setState("未上架");
		states.add(unshelf);

	}

	@Override
	public int contentViewResourceId() {
		return R.layout.page_room_manage;
	}

	@Override
	public void setViews() {
		drawer = get(R.id.drawer);
		backArrow = get(R.id.back_button);
		refresh = get(R.id.swipy);
		recycler = get(R.id.list);
		startTime = get(R.id.start_time);
		endTime = get(R.id.end_time);
		showFilter = get(R.id.right_img);
		drawerTitle = get(R.id.drawer_title);
		leftButton = get(R.id.cancel);
		rightButton = get(R.id.sure);
		bottomBar = get(R.id.bottom_bar);
		selectedAll = get(R.id.all_pick);
		leftAction = get(R.id.left_button);
		middleAction = get(R.id.middle_button);
		rightAction = get(R.id.right_button);
		search = get(R.id.search_button);
		searchEt = get(R.id.to_search);
		searchEt.setHint("请输入房间号进行搜索");
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recycler.setLayoutManager(linearLayoutManager);
		Paint paint = new Paint();
		paint.setStrokeWidth(Utils.dip2px(this, 10));
		paint.setColor(findColor(R.color.very_light_purple));
		paint.setAntiAlias(true);
		// Draws a 10dp-thick divider between rows, inset by 10dp on both sides.
		recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).margin(Utils.dip2px(this, 10), Utils.dip2px(this, 10)).paint(paint).build());
	}


	@Override
	public void setListeners() {
		backArrow.setOnClickListener(this);
		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		showFilter.setOnClickListener(this);
		showFilter.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		selectedAll.setOnClickListener(this);
		leftAction.setOnClickListener(this);
		middleAction.setOnClickListener(this);
		rightAction.setOnClickListener(this);
		search.setOnClickListener(this);
		refresh.setOnRefreshListener(this);
		picker.setOneColumnListener(this);
		drawer.addDrawerListener(this);
		searchEt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on Enter key-down: it hides the keyboard, reloads with the search text
				// and consumes the event. Every other key event returns false and passes on.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					requestRefreshPage();
					return true;
				}
				return false;
			}
		});

	}

	@Override
	public void setAdapters() {
		adapter = new LVAdapter();
		recycler.setAdapter(adapter);
	}

	@Override
	public void afterAll() {
		// The bar stays hidden until a multi-select state is applied and a room is ticked. The
		// labels show the default start and end dates.
		bottomBar.setVisibility(View.GONE);
		startTime.setText(ranges.get(0));
		endTime.setText(ranges.get(1));
	}

	@Override
	public void onSure(int action) {
		switch (action) {
			case ACTION_RESERVED:
				requestSingleCheckedIn();
				break;
			case ACTION_MULTI_RESERVED:
				requestConfirmChecked();
				break;
		}
		cancelYesOrNo();
	}

	@Override
	public void onCancel(int action) {
		cancelYesOrNo();
	}

	@Override
	public void update(Observable observable, Object data) {

	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Pulling down from the top reloads page 1, and pulling up from the bottom loads the next
		// page.
		if (SwipyRefreshLayoutDirection.TOP == direction)
			requestRefreshPage();
		else
			requestNextPage();
	}

	@Override
	public void onPickerSure(OneColumnPicker picker, int selected) {
		onDateSelected(selected);
		picker.cancelPicker();
	}

	@Override
	public void onPickerCancel(OneColumnPicker picker, int selected) {
		picker.cancelPicker();
	}

	@Override
	public void onScrolled(OneColumnPicker picker, int selected) {

	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

	}

	@Override
	public void onDrawerOpened(View drawerView) {
		initDrawer();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {

	}

	/**
	 * Fragment order (overview, state, stairs, type) matches the indices that switchPage and
	 * initDrawer use. It runs only after the filter lists are filled, because those fragments show
	 * them.
	 */
	private void initFragments() {
		fragments = new ArrayList<>();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragments.add(new RoomFilterFragment());
		fragments.add(new RoomStateFragment());
		fragments.add(new RoomStairsFragment());
		fragments.add(new RoomTypeFragment());

		fragmentTransaction.add(R.id.fragment_container, fragments.get(shownPage)).commit();
		switchPage(drawerOn);
	}

	/**
	 * Rejects a start or end that equals the other end or that puts start after end, showing a
	 * toast in either case. Example: with end at ranges[1], picking ranges[1] as start is the same
	 * day, and picking ranges[5] puts start after end.
	 */
	private void onDateSelected(int position) {
		switch (whichOne) {
			case 0:
				if (ranges.get(position).equals(end)) {
					showToast("时间间隔不能为同一天");
					return;
				}
				if (Utils.getTimeInMillies(ranges.get(position)) > Utils.getTimeInMillies(end)) {
					showToast("开始时间不能大于结束时间");
					return;
				}
				start = ranges.get(position);
				startTime.setText(ranges.get(position));
				break;
			case 1:
				if (ranges.get(position).equals(start)) {
					showToast("时间间隔不能为同一天");
					return;
				}
				if (Utils.getTimeInMillies(start) > Utils.getTimeInMillies(ranges.get(position))) {
					showToast("开始时间不能大于结束时间");
					return;
				}
				end = ranges.get(position);
				endTime.setText(ranges.get(position));
		}
		requestRefreshPage();
	}

	/**
	 * In each list, clears the first selected entry that is not the committed index and reselects
	 * the committed one. The loop stops after that first entry.
	 */
	private void resetSelection() {
		//state
		for (int i = 0; i < states.size(); i++) {
			if (states.get(i).isSelected() && i != currentState) {
				states.get(i).setIsSelected(false);
				states.get(currentState).setIsSelected(true);
				break;
			}
		}


		//stairs
		for (int i = 0; i < stairs.size(); i++) {
			if (stairs.get(i).isSelected() && i != currentStair) {
				stairs.get(i).setIsSelected(false);
				stairs.get(currentStair).setIsSelected(true);
				break;
			}
		}

		for (int i = 0; i < types.size(); i++) {
			if (types.get(i).isSelected() && i != currentType) {
				types.get(i).setIsSelected(false);
				types.get(currentType).setIsSelected(true);
				break;
			}
		}
	}

	/**
	 * Moves each committed index onto a selected entry that differs from it. The loop does not
	 * break, so when several are selected each later one replaces the earlier, and the last one
	 * wins.
	 */
	private void findKeys() {

		//state
		for (int i = 0; i < states.size(); i++) {
			if (states.get(i).isSelected() && i != currentState) {
				states.get(currentState).setIsSelected(false);
				states.get(i).setIsSelected(true);
				currentState = i;
			}
		}


		//stairs
		for (int i = 0; i < stairs.size(); i++) {
			if (stairs.get(i).isSelected() && i != currentStair) {
				stairs.get(currentStair).setIsSelected(false);
				stairs.get(i).setIsSelected(true);
				currentStair = i;
			}
		}

		for (int i = 0; i < types.size(); i++) {
			if (types.get(i).isSelected() && i != currentType) {
				types.get(currentType).setIsSelected(false);
				types.get(i).setIsSelected(true);
				currentType = i;
			}
		}
	}

	/**
	 * Labels of the committed choices, in the order state, type, floor.
	 */
	public String[] findStrings() {
		String[] keys = new String[3];
		keys[0] = states.get(currentState).getState();
		keys[1] = types.get(currentType).getTypes();
		keys[2] = stairs.get(currentStair).getStairs();
		return keys;
	}

	private void initDrawer() {
		switchFragment(0, R.id.fragment_container);
	}

	/**
	 * Takes the first selected state, which is 0 when none is selected, clears the multi-select,
	 * then sets mode and the labels of the bar buttons. For modes other than STATE_ALL the bar is
	 * only shown later, by checkHasSelected, when a room is ticked.
	 */
	private void onKeysSelected() {
		int which = 0;
		for (int i = 0; i < states.size(); i++)
			if (states.get(i).isSelected()) {
				which = i;
				break;
			}
		initSelected();

		switch (which) {
			case STATE_ALL:
				mode = STATE_ALL;
				bottomBar.setVisibility(View.GONE);
				break;
			case STATE_IDLE:
				mode = STATE_IDLE;
				leftAction.setVisibility(View.VISIBLE);
				middleAction.setVisibility(View.VISIBLE);
				rightAction.setVisibility(View.VISIBLE);
				leftAction.setText(R.string.room_manage_actions_cancel);
				middleAction.setText(R.string.room_manage_actions_multi_unshelf);
				rightAction.setText(R.string.room_manage_actions_multi_checked);
				selectedAll.setSelected(false);
				break;
			case STATE_CHECKED:
				mode = STATE_CHECKED;
				leftAction.setVisibility(View.INVISIBLE);
				middleAction.setVisibility(View.VISIBLE);
				rightAction.setVisibility(View.VISIBLE);
				middleAction.setText(R.string.room_manage_actions_cancel);
				rightAction.setText(R.string.room_manage_actions_multi_unshelf);
				selectedAll.setSelected(false);
				break;
			case STATE_UNSHELF:
				mode = STATE_UNSHELF;
				leftAction.setVisibility(View.INVISIBLE);
				middleAction.setVisibility(View.VISIBLE);
				rightAction.setVisibility(View.VISIBLE);
				middleAction.setText(R.string.room_manage_actions_cancel);
				rightAction.setText(R.string.room_manage_actions_multi_shelf);
				selectedAll.setSelected(false);
				break;
		}
	}

	/**
	 * Clears both records of the selection: the set and the per-room flags.
	 */
	private void initSelected() {
		selected.clear();
		for (RoomStateEntity entity : items)
			entity.setIsSelected(false);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Stores the page in drawerOn so initFragments can restore it. The overview hides the cancel
	 * button, and sub-pages show it and slide in.
	 */
	public void switchPage(int state) {
		drawerOn = state;
		switch (state) {
			case DRAWER_SHOW_MAIN:
				drawerTitle.setText(R.string.room_manage_title_filtrate);
				leftButton.setVisibility(View.INVISIBLE);
				rightButton.setVisibility(View.VISIBLE);
				switchFragmentWithAnimation(0, R.id.fragment_container, android.R.anim.fade_in, R.anim.slide_out_from_right);
				break;
			case DRAWER_SHOW_STATE:
				drawerTitle.setText(R.string.room_manage_room_state_choose);
				leftButton.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.VISIBLE);
				switchFragmentWithAnimation(1, R.id.fragment_container, R.anim.slide_in_from_right, android.R.anim.fade_out);
				break;
			case DRAWER_SHOW_STAIRS:
				drawerTitle.setText(R.string.room_manage_room_stairs_choose);
				leftButton.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.VISIBLE);
				switchFragmentWithAnimation(2, R.id.fragment_container, R.anim.slide_in_from_right, android.R.anim.fade_out);
				break;
			case DRAWER_SHOW_TYPE:
				drawerTitle.setText(R.string.room_manage_room_type_choose);
				leftButton.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.VISIBLE);
				switchFragmentWithAnimation(3, R.id.fragment_container, R.anim.slide_in_from_right, android.R.anim.fade_out);
				break;
		}
	}

	/**
	 * Toggles select-all. Turning it off empties selected of every row, and turning it on replaces
	 * selected with all rows. The per-room flags then follow the new toggle state.
	 */
	private void selectedAll() {
		if (selectedAll.isSelected())
			selected.removeAll(items);
		else {
			selected.clear();
			selected.addAll(items);
		}
		selectedAll.setSelected(!selectedAll.isSelected());
		for (RoomStateEntity room : items)
			room.setIsSelected(selectedAll.isSelected());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Also hides the bottom bar. RefreshCallback calls it after every successful load, so a
	 * selection never survives a reload.
	 */
	private void deselectAll() {
		selectedAll.setSelected(false);
		bottomBar.setVisibility(View.GONE);
		selected.clear();
		for (RoomStateEntity room : items)
			room.setIsSelected(false);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each branch matches the labels that onKeysSelected gave the buttons for the current mode. In
	 * STATE_ALL no branch matches and nothing happens.
	 */
	private void onAction(View v) {

		if (v == leftAction) {
			switch (mode) {
				case STATE_IDLE //当前状态为空闲状态
						:
					deselectAll();
					//取消
					break;
			}
		} else if (v == middleAction) {
			switch (mode) {
				case STATE_IDLE:
					//下架
					requestUnloadRoom();
					break;
				case STATE_CHECKED:
					//取消
					deselectAll();
					break;
				case STATE_UNSHELF:
					deselectAll();
					//取消
					break;
			}
		} else if (v == rightAction) {
			switch (mode) {
				case STATE_IDLE:
					//确认
					showYesOrNo("提示", "确定要将\n" + getCheckingRoomNos() + "\n设置为已预定吗?", ACTION_MULTI_RESERVED);
					break;
				case STATE_CHECKED:
					//下架
					requestUnloadRoom();
					break;
				case STATE_UNSHELF:
					//上架
					requestUploadRoom();
					break;
			}
		}
	}

	/**
	 * Joins the numbers of the selected rooms and trims the last comma, so rooms 101 and 102 give
	 * "101,102" or "102,101", because the set has no order. An empty selection gives "".
	 */
	private String getCheckingRoomNos() {
		StringBuilder sb = new StringBuilder();
		for (RoomStateEntity room : selected)
			sb.append(room.getRoomNo() + ",");
		if (sb.length() == 0)
			return "";
		return sb.substring(0, sb.length() - 1);
	}

	/**
	 * Each getter returns the live list, so any change made through it, such as an isSelected
	 * flag, changes this page's filter state.
	 */
	public ArrayList<RoomState> getStates() {
		return states;
	}

	public ArrayList<RoomStairsEntity> getStairs() {
		return stairs;
	}

	public ArrayList<RoomTypeEntity> getTypes() {
		return types;
	}

	/**
	 * Room type filter entry filled from "apartmentLayoutList". isSelected is a UI-only flag with
	 * no response key.
	 */
	public static class RoomTypeEntity extends BaseEntity {
		@ValueFrom(key = "apaLayoutName")
		private String types;
		@ValueFrom(key = "id")
		private Integer id = -1;
		private boolean isSelected = false;

		public String getTypes() {
			return types;
		}

		public void setTypes(String types) {
			this.types = types;
		}

		/**
		 * Returns -1 until the id is set or parsed.
		 */
		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setIsSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
	}

	/**
	 * State filter entry, built only in preSetContentView and never parsed from a response.
	 */
	public static class RoomState extends BaseEntity {
		private String state;
		private Integer id = -1;
		private boolean isSelected = false;


		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setIsSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
	}

	/**
	 * Floor filter entry filled from "hotelFloorList", with the label taken from "floorNumber".
	 */
	public static class RoomStairsEntity extends BaseEntity {

		@ValueFrom(key = "floorNumber")
		private String stairs;
		@ValueFrom(key = "id")
		private Integer id = -1;
		private boolean isSelected = false;

		public boolean isSelected() {
			return isSelected;
		}

		public void setIsSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		public String getStairs() {
			return stairs;
		}

		public void setStairs(String stairs) {
			this.stairs = stairs;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}
	}

	class LVAdapter extends BaseRecyclerAdapter {
		@Override
		public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(getLayoutInflater().inflate(R.layout.item_room_manage, parent, false));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		class ViewHolder extends BaseRecyclerViewHolder {
			TextView state, roomNo, roomType, stairs, rightButton, middleButton;
			ImageView circle;

			public ViewHolder(View itemView) {
				super(itemView);
			}

			@Override
			public void preSetContentView() {

			}

			@Override
			public void setViews() {
				state = get(R.id.room_state);
				roomNo = get(R.id.room_no);
				roomType = get(R.id.room_type);
				stairs = get(R.id.room_stairs);
				circle = get(R.id.circle);
				rightButton = get(R.id.right_button);
				middleButton = get(R.id.middle_button);
			}

			@Override
			public void setListeners() {
				circle.setOnClickListener(this);
				itemView.setOnClickListener(this);
				rightButton.setOnClickListener(this);
				middleButton.setOnClickListener(this);
			}

			@Override
			public void setAdapters() {

			}

			@Override
			public void afterAll() {

			}

			@Override
			public void update(int position) {
				RoomStateEntity room = items.get(position);
				switch (room.getState()) {
					case STATE_IDLE:
						state.setText("房间状态：空闲");
						rightButton.setVisibility(View.VISIBLE);
						middleButton.setVisibility(View.VISIBLE);
						rightButton.setText(R.string.room_manage_action_checked);
						middleButton.setText(R.string.room_manage_action_down_shelf);
						break;
					case STATE_CHECKED:
						state.setText("房间状态：已预订");
						rightButton.setVisibility(View.VISIBLE);
						middleButton.setVisibility(View.INVISIBLE);
						rightButton.setText(R.string.room_manage_action_down_shelf);
						break;
					case STATE_UNSHELF:
						state.setText("房间状态：已下架");
						rightButton.setVisibility(View.VISIBLE);
						middleButton.setVisibility(View.INVISIBLE);
						rightButton.setText(R.string.room_manage_action_shelf);
						break;
				}
				roomNo.setText("房间号：" + room.getRoomNo());
				roomType.setText("房间类型：" + room.getRoomType());
				stairs.setText("房间楼层：" + room.getStairs());
				switch (mode) {
					case STATE_ALL:
						circle.setVisibility(View.INVISIBLE);
						break;
					case STATE_IDLE:
					case STATE_CHECKED:
					case STATE_UNSHELF:
						circle.setVisibility(View.VISIBLE);
						circle.setSelected(room.isSelected());
						break;
				}
			}

			@Override
			public void update(Observable observable, Object data) {

			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.room_manage_item: {
						getApp().setBridgeData(items.get(getPosition()));
						Intent it = new Intent(RoomManagePage.this, RoomDetail.class);
						it.putExtra("start", start);
						it.putExtra("end", end);
						startActivity(it);
					}
					break;
					case R.id.circle:
						onSelected(v);
						break;
					// Reserving an idle room needs confirmation, so its id is kept in roomId.
					// Unshelving a checked room and shelving an unshelved room are sent at once.
					case R.id.right_button: { //预定
						RoomStateEntity room = items.get(getPosition());
						switch (room.getState()) {
							case STATE_IDLE:
								roomId = room.getId();
								showYesOrNo("确定将房间：" + room.getRoomNo() + "\n从" + start + "\n到" + end + "\n置于已预定状态吗?", ACTION_RESERVED);
								break;
							case STATE_CHECKED: //下架
								requestSingleUnloadRoom(room);
								break;
							case STATE_UNSHELF: //上架
								requestSingleUploadRoom(room);
								break;
						}
					}
					break;
					// The middle button acts only for idle rooms and unshelves them.
					case R.id.middle_button: //下架
						RoomStateEntity room = items.get(getPosition());
						switch (room.getState()) {
							case STATE_IDLE:
								requestSingleUnloadRoom(room);
								break;
						}
						break;
				}
			}

			/**
			 * Flips the flag from the circle's current selected state, then updates the view and
			 * the set to match before the bar is re-evaluated.
			 */
			void onSelected(View view) {
				RoomStateEntity room = items.get(getPosition());
				room.setIsSelected(!view.isSelected());
				view.setSelected(room.isSelected());
				if (room.isSelected())
					selected.add(room);
				else
					selected.remove(room);
				checkHasSelected();
			}

			/**
			 * has turns true at the first ticked row and stays true. hasAll stays true only if
			 * every row is ticked. Example: rows [ticked, unticked] give has true and hasAll
			 * false, so the bar shows and select-all is off. With no rows, has is false and hasAll
			 * is true.
			 */
			void checkHasSelected() {
				boolean has = false, hasAll = true;
				for (RoomStateEntity entity : items) {
					if (hasAll && entity.isSelected())
						hasAll = true;
					else
						hasAll = false;
					if (!has && !entity.isSelected())
						has = false;
					else
						has = true;
				}
				if (has)
					bottomBar.setVisibility(View.VISIBLE);
				else
					bottomBar.setVisibility(View.GONE);
				if (hasAll)
					selectedAll.setSelected(true);
				else
					selectedAll.setSelected(false);
			}
		}
	}

	/**
	 * Always asks for page "1". The call is skipped while a refresh is still running.
	 */
	public void requestRefreshPage() {
		if (refreshPageCallback == null)
			refreshPageCallback = new RefreshCallback();
		if (!refreshPageCallback.isProcessing())
			NetRequest.getRoomList(getApp().getCurrentUser().getMerchantId(), getStatusParams(), getRoomNo(), getRoomTypeParams(), getStairsParams(), start, end, String.valueOf(1), refreshPageCallback);
	}

	/**
	 * Asks for currentPage + 1. currentPage itself changes only in NextPageCallback.
	 */
	public void requestNextPage() {
		if (nextPageCallback == null)
			nextPageCallback = new NextPageCallback();
		if (!nextPageCallback.isProcessing())
			NetRequest.getRoomList(getApp().getCurrentUser().getMerchantId(), getStatusParams(), getRoomNo(), getRoomTypeParams(), getStairsParams(), start, end, String.valueOf(currentPage + 1), nextPageCallback);
	}

	private String getRoomNo() {
		String roomNo = searchEt.getText().toString();
		if (TextUtils.isEmpty(roomNo))
			roomNo = "";
		return roomNo;
	}

	/**
	 * Index 0 (the placeholder) sends "" for no filter, and otherwise the entry's id is sent. For
	 * states that id is the STATE_* value, so idle sends "1".
	 */
	private String getStatusParams() {
		return currentState == 0 ? "" : String.valueOf(states.get(currentState).getId());
	}

	private String getRoomTypeParams() {
		return currentType == 0 ? "" : String.valueOf(types.get(currentType).getId());
	}

	private String getStairsParams() {
		return currentStair == 0 ? "" : String.valueOf(stairs.get(currentStair).getId());
	}

	/**
	 * Sends the selected ids with status "0", which shelves the rooms; requestUnloadRoom sends "3"
	 * to unshelve them. Nothing is sent when the selection is empty.
	 */
	private void requestUploadRoom() {
		if (upOrUnloadRoomCallback == null)
			upOrUnloadRoomCallback = new UpOrUnloadRoomCallback();
		if (!upOrUnloadRoomCallback.isProcessing()) {
			String ids = getUpOrUnloadIds();
			if (!TextUtils.isEmpty(ids))
				NetRequest.uploadUnloadRoom(ids, getApp().getCurrentUser().getMerchantId(), "0", upOrUnloadRoomCallback);
		}
	}

	private void requestUnloadRoom() {
		if (upOrUnloadRoomCallback == null)
			upOrUnloadRoomCallback = new UpOrUnloadRoomCallback();
		if (!upOrUnloadRoomCallback.isProcessing()) {
			String ids = getUpOrUnloadIds();
			if (!TextUtils.isEmpty(ids))
				NetRequest.uploadUnloadRoom(ids, getApp().getCurrentUser().getMerchantId(), "3", upOrUnloadRoomCallback);
		}
	}

	/**
	 * Uses this room's id alone and ignores the selected set.
	 */
	private void requestSingleUploadRoom(RoomStateEntity room) {
		if (upOrUnloadRoomCallback == null)
			upOrUnloadRoomCallback = new UpOrUnloadRoomCallback();
		if (!upOrUnloadRoomCallback.isProcessing()) {
			NetRequest.uploadUnloadRoom(room.getId(), getApp().getCurrentUser().getMerchantId(), "0", upOrUnloadRoomCallback);
		}
	}

	private void requestSingleUnloadRoom(RoomStateEntity room) {
		if (upOrUnloadRoomCallback == null)
			upOrUnloadRoomCallback = new UpOrUnloadRoomCallback();
		if (!upOrUnloadRoomCallback.isProcessing()) {
			NetRequest.uploadUnloadRoom(room.getId(), getApp().getCurrentUser().getMerchantId(), "3", upOrUnloadRoomCallback);
		}
	}

	private void requestFiltration() {
		if (getFiltration == null)
			getFiltration = new GetFiltrationCallback();
		if (!getFiltration.isProcessing())
			NetRequest.getFiltration(getApp().getCurrentUser().getMerchantId(), getFiltration);
	}

	/**
	 * Marks every selected room as reserved for the current start to end range.
	 */
	private void requestConfirmChecked() {
		if (confirmCheckedCallback == null)
			confirmCheckedCallback = new ConfirmCheckedCallback();
		if (!confirmCheckedCallback.isProcessing()) {
			String ids = getUpOrUnloadIds();
			if (!TextUtils.isEmpty(ids))
				NetRequest.setChecked(getApp().getCurrentUser().getMerchantId(), ids, start, end, confirmCheckedCallback);
		}
	}

	/**
	 * Sends the roomId stored when the row's confirmation dialog was opened.
	 */
	private void requestSingleCheckedIn() {
		if (confirmCheckedCallback == null)
			confirmCheckedCallback = new ConfirmCheckedCallback();
		if (!confirmCheckedCallback.isProcessing())
			NetRequest.setChecked(getApp().getCurrentUser().getMerchantId(), roomId, start, end, confirmCheckedCallback);
	}

	/**
	 * Each id is followed by a comma, including the last one, so ids 12 and 15 give "12,15," or
	 * "15,12,". An empty selection gives "".
	 */
	private String getUpOrUnloadIds() {
		StringBuilder sb = new StringBuilder();
		for (RoomStateEntity room : selected) {
			sb.append(room.getId());
			sb.append(",");
		}
		return sb.toString();
	}

	/**
	 * Shows the server message whatever the code is, and reloads only when the code is 0.
	 */
	class ConfirmCheckedCallback extends RequestCallback {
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
			Data data = Data.preprocess(result);
			if (data != null) {
				showToast(data.getMsg());
				if (data.getCode() == 0)
					requestRefreshPage();
			} else
				showToast(R.string.alert_server);
		}
	}

	class GetFiltrationCallback extends RequestCallback {

		@Override
		public void onStart() {
			showProgressDialog("正在加载...");
		}

		@Override
		public void onError(Exception e) {
			cancelProgressDialog();
			showToast(R.string.alert_internet);
		}

		/**
		 * Appends the server entries after the placeholders. initFragments runs before
		 * filtrationLoaded is set, so the openDrawer call right after it opens the drawer. After a
		 * parse failure the flag stays false, and the next tap fetches again.
		 */
		@Override
		public void onSuccess(String result) {
			cancelProgressDialog();
			Data data = Data.preprocess(result);
			if (data != null) {
				if (data.getCode() == 0) {
					try {
						BaseEntity.addAllToList(data.getResult().optJSONArray("apartmentLayoutList"), types, RoomTypeEntity.class);
						BaseEntity.addAllToList(data.getResult().optJSONArray("hotelFloorList"), stairs, RoomStairsEntity.class);
						initFragments();
						filtrationLoaded = true;
						openDrawer();
					} catch (Exception e) {
						e.printStackTrace();
						// Drops what the failed parse added after the "全部" entries, so the
						// next load does not add it twice.
						types.subList(1, types.size()).clear();
						stairs.subList(1, stairs.size()).clear();
						showToast(R.string.alert_parse);
					}
				} else
					showToast(data.getMsg());
			} else
				showToast(R.string.alert_server);
		}
	}

	/**
	 * Reloads the list when the code is 0, so rooms show their new state.
	 */
	class UpOrUnloadRoomCallback extends RequestCallback {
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
			Data data = Data.preprocess(result);
			if (data != null) {
				if (data.getCode() == 0)
					requestRefreshPage();
				showToast(data.getMsg());
			} else
				showToast(R.string.alert_server);
		}
	}

	class NextPageCallback extends RequestCallback {

		@Override
		public void onStart() {

		}

		@Override
		public void onError(Exception e) {
			refresh.setRefreshing(false);
			showToast(R.string.alert_internet);
		}

		/**
		 * Stops the spinner first whatever the outcome. currentPage is raised only after the new
		 * rows have parsed.
		 */
		@Override
		public void onSuccess(String result) {
			refresh.setRefreshing(false);
			Data data = Data.preprocess(result);
			if (data != null) {
				if (data.getCode() == 0) {
					try {
						BaseEntity.addAllToList(data.getResult().optJSONArray("dataView"), items, RoomStateEntity.class);
						currentPage++;
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						showToast(R.string.alert_parse);
					}
				} else
					showToast(data.getMsg());
			} else
				showToast(R.string.alert_server);
		}
	}

	class RefreshCallback extends RequestCallback {

		@Override
		public void onStart() {

		}

		@Override
		public void onError(Exception e) {
			refresh.setRefreshing(false);
			showToast(R.string.alert_internet);
		}

		/**
		 * Clears items before parsing, so a parse failure leaves a list that is partly filled or
		 * empty. On success it resets paging and the selection, which also hides the bottom bar.
		 */
		@Override
		public void onSuccess(String result) {
			refresh.setRefreshing(false);
			Data data = Data.preprocess(result);
			if (data != null) {
				if (data.getCode() == 0) {
					items.clear();
					try {
						BaseEntity.addAllToList(data.getResult().optJSONArray("dataView"), items, RoomStateEntity.class);
						currentPage = 1;
						adapter.notifyDataSetChanged();
						deselectAll();
					} catch (Exception e) {
						e.printStackTrace();
						showToast(R.string.alert_parse);
					}
				} else
					showToast(data.getMsg());
			} else
				showToast(R.string.alert_server);
		}
	}

}
