/*
 * Shows a merchant's goods in a paged list where rows can be selected one by one or all at once.
 * afterAll starts requestRefresh. RefreshPageCallback replaces items, resets currentPage to 1 and
 * clears any selection through onCancel. A swipe from the bottom calls requestNextPage, and
 * NextPageCallback appends that page. The selected entities are kept in deletes alongside each
 * GoodsEntity's selected flag, and checkSelected and checkBottomBar set the select-all state and
 * bottom bar visibility from the size of deletes compared with items.
 */
package activity;

import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;
import base.BaseEntity;
import base.BaseRecyclerAdapter;
import base.BaseRecyclerViewHolder;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.GoodsEntity;

import java.util.ArrayList;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import utils.ImageLoader;
import utils.Utils;

import view.HorizontalDividerItemDecoration;
import view.RatingStars;
import view.SwipyRefreshLayout;
import view.SwipyRefreshLayoutDirection;

public class GoodsSelectionPage extends BaseActivity implements
		SwipyRefreshLayout.OnRefreshListener {
	private SwipyRefreshLayout refresh;
	private RecyclerView recycler;
	private LVAdaper adapter;
	private View selectAll, backArrow;
	private View bottomBar;
	private TextView leftButton, middleButton, rightButton;
	private TextView title;
	/**
	 * items is the adapter's backing list; deletes holds the selected entities and is kept in step
	 * with each entity's selected flag by onSingleSelected, onSelectAll and onCancel.
	 */
	private ArrayList<GoodsEntity> items, deletes;
	/**
	 * Each callback is created on first use and then reused, so its isProcessing state stops a
	 * second request of the same kind while one is running.
	 */
	private RequestCallback nextPageCallback, refreshPageCallback,
			lockUnlockCallback;
	/**
	 * Number of the last loaded page; a refresh resets it to 1 and it advances only after a next
	 * page parses.
	 */
	private int currentPage = 1;

	@Override
	public void preSetContentView() {
		// The list starts empty; the rows come from the first refresh in afterAll.
		items = new ArrayList<GoodsEntity>();
		deletes = new ArrayList<GoodsEntity>();
	}

	@Override
	public int contentViewResourceId() {
		return R.layout.page_goods_select;
	}

	@Override
	public void setViews() {
		refresh = get(R.id.swipy);
		recycler = get(R.id.list);
		bottomBar = get(R.id.bottom_bar);
		selectAll = get(R.id.all_pick);
		leftButton = get(R.id.left_button);
		middleButton = get(R.id.middle_button);
		rightButton = get(R.id.right_button);
		backArrow = get(R.id.back_button);
		title = get(R.id.title_text);

		LinearLayoutManager manager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		recycler.setLayoutManager(manager);
		Paint paint = new Paint();
		// The stroke is 10dp converted to pixels, so the gap between rows scales with screen
		// density.
		paint.setStrokeWidth(Utils.dip2px(this, 10));
		paint.setColor(findColor(R.color.very_light_purple));
		paint.setAntiAlias(true);
		recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(
				this).paint(paint).build());
	}

	@Override
	public void setListeners() {
		refresh.setOnRefreshListener(this);
		selectAll.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		middleButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		backArrow.setOnClickListener(this);
	}

	@Override
	public void setAdapters() {
		recycler.setAdapter(adapter = new LVAdaper());
	}

	@Override
	public void afterAll() {
		title.setText("选择促销商品");
		// Hidden at start because nothing is selected yet; checkBottomBar shows it once deletes is
		// non-empty.
		bottomBar.setVisibility(View.GONE);
		leftButton.setVisibility(View.INVISIBLE);
		middleButton.setText(R.string.room_type_cancel);
		rightButton.setText("　确定　");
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
	public void onClick(View v) {
		// The three bottom buttons share onAction, which tells them apart by view reference rather
		// than by id.
		switch (v.getId()) {
		case R.id.all_pick:
			onSelectAll();
			break;
		case R.id.left_button:
		case R.id.middle_button:
		case R.id.right_button:
			onAction(v);
			break;
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onClick(int id, View view) {
	}

	@Override
	protected void onDialogClicked(boolean sure, int request) {
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// A pull at the top reloads from page 1; any other direction appends the next page.
		if (SwipyRefreshLayoutDirection.TOP == direction) {
			requestRefresh();
		} else {
			requestNextPage();
		}
	}

	private void onAction(View view) {
		if (view == leftButton) {
		} else if (view == middleButton) {
			onCancel();
		} else if (view == rightButton) {
		}
	}

	/**
	 * Unselects every row and empties deletes, so the bottom bar hides and select-all goes off.
	 */
	private void onCancel() {
		for (GoodsEntity item : items) {
			item.setIsSelected(false);
		}
		deletes.clear();
		selectAll.setSelected(false);
		checkBottomBar();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads selectAll's state before flipping it: if it was off, every row is marked selected and
	 * deletes receives all items; if it was on, every row is cleared and deletes stays empty.
	 * Example: with 5 items and select-all off, all 5 become selected, deletes has 5 entries and
	 * the bar shows.
	 */
	private void onSelectAll() {
		for (GoodsEntity item : items) {
			item.setIsSelected(!selectAll.isSelected());
		}
		deletes.clear();
		if (!selectAll.isSelected()) {
			deletes.addAll(items);
		}
		selectAll.setSelected(!selectAll.isSelected());
		adapter.notifyDataSetChanged();
		checkBottomBar();
	}

	private void checkBottomBar() {
		if (deletes.size() == 0) {
			bottomBar.setVisibility(View.GONE);
		} else {
			bottomBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Select-all is on only when deletes is non-empty and the same size as items; for example, 3
	 * of 5 selected leaves it off and 5 of 5 turns it on.
	 */
	private void checkSelected() {
		if (deletes.size() == 0) {
			selectAll.setSelected(false);
		} else if (deletes.size() > 0 && deletes.size() < items.size()) {
			selectAll.setSelected(false);
		} else if (deletes.size() > 0 && deletes.size() == items.size()) {
			selectAll.setSelected(true);
		}
		checkBottomBar();
	}

	private void requestRefresh() {
		if (refreshPageCallback == null) {
			refreshPageCallback = new RefreshPageCallback();
		}
		if (!refreshPageCallback.isProcessing()) {
			// Promotions apply to the goods on sale (tab 0 of the goods list).
			NetRequest.getGoodsList(getApp().getCurrentUser().getMerchantId(), "0", "1", refreshPageCallback);
		}
	}

	/**
	 * Asks for currentPage + 1, so after two pages it requests page 3; currentPage itself only
	 * moves once the response parses.
	 */
	private void requestNextPage() {
		if (nextPageCallback == null) {
			nextPageCallback = new NextPageCallback();
		}
		if (!nextPageCallback.isProcessing()) {
			NetRequest.getGoodsList(getApp().getCurrentUser().getMerchantId(), "0",
					String.valueOf(currentPage + 1), nextPageCallback);
		}
	}

	private void requestLockUnlock() {
		if (lockUnlockCallback == null) {
			lockUnlockCallback = new LockUnlockCallback();
		}
		if (!lockUnlockCallback.isProcessing()) {
			String ids = getIds();
			if (!TextUtils.isEmpty(ids)) {
			}
		}
	}

	/**
	 * Joins the ids in deletes in list order, each followed by a comma: ids 4 and 9 give "4,9,",
	 * and an empty deletes gives an empty string.
	 */
	private String getIds() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < deletes.size(); i++) {
			sb.append(deletes.get(i).getId());
			sb.append(",");
		}
		return sb.toString();
	}

	/**
	 * Reads straight from items, so the row count follows items.size() and every change to the
	 * list must be followed by a notify call.
	 */
	class LVAdaper extends BaseRecyclerAdapter {
		@Override
		public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			return new ViewHolder(getLayoutInflater().inflate(
					R.layout.item_goods_promotion, parent, false));
		}

		class ViewHolder extends BaseRecyclerViewHolder {
			private ImageView circle, img;
			private TextView time, name, price, stock, score;
			private RatingStars stars;

			public ViewHolder(View itemView) {
				super(itemView);
			}

			@Override
			public void update(int position) {
				// The circle reflects the entity's selected flag, so rebinding after
				// notifyDataSetChanged picks up changes made by onSelectAll and onCancel.
				GoodsEntity item = items.get(position);
				circle.setSelected(item.isSelected());
				ImageLoader.downLoadAndDisplayImageInList(item.getImgUrl(), img);
				time.setText(Utils.getTime(item.getTime()));
				name.setText(item.getName());
				price.setText("￥" + item.getPrice());
				stock.setText("库存" + item.getStock() + "件");
				score.setText(item.getScore() + "分");
				stars.setScore(Double.valueOf(item.getScore()));
			}

			@Override
			public void preSetContentView() {
			}

			@Override
			public void setViews() {
				circle = get(R.id.circle);
				img = get(R.id.img);
				time = get(android.support.design.R.id.time);
				name = get(R.id.name);
				price = get(R.id.price);
				stock = get(R.id.stock);
				score = get(R.id.score);
				stars = get(R.id.stars);
			}

			@Override
			public void setListeners() {
				// Clicks on both the circle and the whole row reach onClick, but only the circle's
				// id toggles selection.
				circle.setOnClickListener(this);
				itemView.setOnClickListener(this);
			}

			@Override
			public void setAdapters() {
			}

			@Override
			public void afterAll() {
			}

			@Override
			public void update(Observable observable, Object data) {
			}

			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.circle:
					onSingleSelected();
					break;
				default:
					break;
				}
			}

			/**
			 * Flips the entity's flag and mirrors it on the circle directly, without refreshing
			 * the whole list, then adds the entity to or removes it from deletes and recomputes
			 * the select-all state and the bottom bar.
			 */
			public void onSingleSelected() {
				GoodsEntity item = items.get(getPosition());
				item.setIsSelected(!item.isSelected());
				circle.setSelected(item.isSelected());
				if (item.isSelected()) {
					deletes.add(item);
				} else {
					deletes.remove(item);
				}
				checkSelected();
			}
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

	}

	class RefreshPageCallback extends RequestCallback {
		@Override
		public void onStart() {
		}

		@Override
		public void onError(Exception e) {
			refresh.setRefreshing(false);
			showToast(R.string.alert_internet);
		}

		@Override
		public void onSuccess(String result) {
			// The spinner is stopped first so that it ends on every outcome below.
			refresh.setRefreshing(false);
			Data data = Data.preprocess(result);
			if (data != null) {
				if (data.getCode() == 0) {
					// The old rows are dropped before parsing, and the result's dataView array
					// becomes the new list.
					items.clear();
					try {
						BaseEntity.addAllToList(data.getResult()
								.optJSONArray("dataView"), items,
								GoodsEntity.class);
						adapter.notifyDataSetChanged();
						currentPage = 1;
					} catch (Exception e) {
						e.printStackTrace();
						showToast(R.string.alert_parse);
					}
					// Runs even after a parse failure, dropping any selection that pointed at the
					// old rows and redrawing the list.
					onCancel();
				} else {
					showToast(data.getMsg());
				}
			} else {
				showToast(R.string.alert_server);
			}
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

		@Override
		public void onSuccess(String result) {
			refresh.setRefreshing(false);
			Data data = Data.preprocess(result);
			if (data != null) {
				if (data.getCode() == 0) {
					try {
						BaseEntity.addAllToList(data.getResult()
								.optJSONArray("dataView"), items,
								GoodsEntity.class);
						// Advances only when appending did not throw, so a page that failed to
						// parse is requested again on the next pull.
						currentPage += 1;
					} catch (Exception e) {
						e.printStackTrace();
						showToast(R.string.alert_parse);
					}
					adapter.notifyDataSetChanged();
				} else {
					showToast(data.getMsg());
				}
			} else {
				showToast(R.string.alert_server);
			}
		}
	}

	class LockUnlockCallback extends RequestCallback {

		@Override
		public void onStart() {
			// The progress dialog opens here and is closed on both error and success.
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
				if (data.getCode() == 0) {
					// A successful code reloads from page 1, and that refresh also clears the
					// selection; the server message is shown for any parsed response.
					requestRefresh();
				}
				showToast(data.getMsg());
			} else {
				showToast(R.string.alert_server);
			}
		}
	}

}
