/*
 * Shows a merchant's income records for an optional start/end date range in a swipe-refreshable
 * list, with a total and a pending-settlement amount above it. Tapping a date field records which
 * field is being edited in whichOne and opens the shared ScrollDatePicker, and confirming writes
 * the picked time into that field. The first load, the search button and a pull from the top all
 * go through requestRefreshPage, which reads the two date fields and asks NetRequest for the
 * details. RefreshPageCallback then fills the summary views, refills incomes and notifies the
 * adapter, which reads that same list for its count and rows.
 */
package activity;

import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.BaseActivity;
import base.BaseEntity;
import base.BaseRecyclerAdapter;
import base.BaseRecyclerViewHolder;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.IncomeEntity;

import java.util.ArrayList;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import utils.Utils;

import view.HorizontalDividerItemDecoration;
import view.ScrollDatePicker;
import view.SwipyRefreshLayout;
import view.SwipyRefreshLayoutDirection;

/**
 * 收入明细
 */
public class IncomeDetailPage extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener,
															  ScrollDatePicker.PickerListener{

	private View backArrow;
	private TextView title;

	private SwipyRefreshLayout refresh;
	private RecyclerView recycler;
	private LVAdapter adapter;
	private ArrayList<IncomeEntity> incomes;

	private View searchButton;
	private TextView startTime;
	private TextView endTime;
	private TextView total;
	private TextView info;

	private ScrollDatePicker datePicker;

	@Override
	public void preSetContentView() {
		// Created before the layout so the adapter always has a list to read; it is never
		// reassigned, only cleared and refilled on each successful load.
		incomes = new ArrayList<>();
		// One picker serves both date fields, and whichOne decides which field receives its
		// result.
		datePicker = new ScrollDatePicker(this);
	}

	@Override
	public int contentViewResourceId() {
		return R.layout.page_income_detail;
	}

	@Override
	public void setViews() {
		backArrow = get(R.id.back_button);
		title = get(R.id.title_text);
		refresh = get(R.id.swipy);
		recycler = get(R.id.list);
		startTime = get(R.id.start_time);
		endTime = get(R.id.end_time);
		searchButton = get(R.id.search_button);
		total = get(R.id.total_income);
		info = get(R.id.info_fee);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
				            						LinearLayoutManager.VERTICAL,false);
		recycler.setLayoutManager(linearLayoutManager);

		Paint paint = new Paint();
		// Divider line one dip thick, drawn with 10 dip margins on each side.
		paint.setStrokeWidth(Utils.dip2px(this,1));
		paint.setColor(findColor(R.color.very_light_purple));
		paint.setAntiAlias(true);
		recycler.addItemDecoration(new HorizontalDividerItemDecoration
											.Builder(this)
											.margin(Utils.dip2px(this,10),Utils.dip2px(this,10))
											.paint(paint)
											.build());

	}

	@Override
	public void setListeners() {
		backArrow.setOnClickListener(this);
		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		// Depends on datePicker from preSetContentView and the views from setViews already being
		// assigned.
		datePicker.setPickerListener(this);
		refresh.setOnRefreshListener(this);
	}

	@Override
	public void setAdapters() {
		adapter = new LVAdapter();
		recycler.setAdapter(adapter);
	}

	@Override
	public void afterAll() {
		title.setText(R.string.income_detail_title);
		// These placeholder texts also mark "no date chosen": requestRefreshPage compares against
		// the same literals and sends an empty string instead, so any change here must be made
		// there too.
		startTime.setText("选择起始时间");
		endTime.setText("选择结束时间");

		// The first load has no date filter, because both fields still hold their placeholders.
		requestRefreshPage();
	}

	@Override
	protected void onDialogClicked(boolean sure, int request) {

	}

	@Override
	protected void onClick(int id, View view) {
		switch (id){
			case R.id.back_button:
				finish();
				break;
			case R.id.search_button:
				requestRefreshPage();
				break;
			case R.id.start_time:
				// 0 means the start field and 1 the end field; onDateSelected reads this after the
				// picker is confirmed.
				whichOne = 0;
				datePicker.showPicker();
				break;
			case R.id.end_time:
				whichOne = 1;
				datePicker.showPicker();
				break;
			default:
				break;
		}
	}

	@Override
	public void onSure(int action) {

	}

	@Override
	public void onCancel(int action) {

	}

	@Override
	public void update(Observable o, Object arg) {

	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Only a pull from the top reloads; a pull from the bottom triggers no request here.
		if(SwipyRefreshLayoutDirection.TOP == direction){
			requestRefreshPage();
		}
	}

	/**
	 * Writes the date into the field chosen by whichOne; while whichOne is still -1, the date goes
	 * nowhere.
	 */
	private void onDateSelected(String date){
		switch (whichOne){
			case 0://起始
				startTime.setText(date);
				break;

			case 1://结束
				endTime.setText(date);
				break;
		}
	}

	//请求刷新页面
	private RequestCallback refreshCallback;
	/**
	 * One callback instance is reused, and while it reports a request in flight, further searches
	 * or pulls are dropped, not queued.
	 */
	private void requestRefreshPage(){
		if(refreshCallback == null)
			refreshCallback = new RefreshPageCallback();

		if(refreshCallback.isProcessing())
			return;

		String st = startTime.getText().toString();
		String et = endTime.getText().toString();

		// Example: if only the end date was picked, st becomes "" and et keeps the picked date, so
		// the range is open at the start.
		if("选择起始时间".equals(st)) st = "";
		if("选择结束时间".equals(et)) et = "";

		NetRequest.getIncomeDetails(getApp().getCurrentUser().getMerchantId(),st,et,
				refreshCallback);
 	}

	/**
	 * Stays -1 until a date field is tapped.
	 */
	private int whichOne = -1;
	@Override
	public void onPickerCancel(ScrollDatePicker picker, int[] selected) {
		picker.cancelPicker();
	}

	@Override
	public void onPickerSure(ScrollDatePicker picker, int[] selected) {
		// The time is read from the picker before it is closed.
		onDateSelected(picker.getTime());
		picker.cancelPicker();
	}

	class LVAdapter extends BaseRecyclerAdapter{

		@Override
		public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(getLayoutInflater().inflate(R.layout.item_income_detail,
					parent,false));
		}

		@Override
		public int getItemCount() {
			return incomes.size();
		}

		class ViewHolder extends BaseRecyclerViewHolder{

			public ViewHolder(View itemView) {
				super(itemView);
			}

			TextView time;
			TextView contract;
			TextView substract;

			@Override
			public void preSetContentView() {

			}

			@Override
			public void setViews() {
				time = get(R.id.time);
				contract = get(R.id.deal);
				substract = get(R.id.info_fee);
			}

			@Override
			public void setListeners() {

			}

			@Override
			public void setAdapters() {

			}

			@Override
			public void afterAll() {

			}

			@Override
			public void update(Observable o, Object arg) {

			}

			@Override
			public void onClick(View v) {

			}

			@Override
			public void update(int position) {
				// Position indexes incomes directly, so the list may only change together with
				// notifyDataSetChanged, as onSuccess does.
				IncomeEntity income = incomes.get(position);

				time.setText(Utils.getTimeToMin(income.getCompleteTime()));
				contract.setText("交易：￥" + income.getOrderTotal());
				substract.setText("扣除：￥" + income.getBranchAmount());
			}
		}
	}

	class RefreshPageCallback extends RequestCallback{
		@Override
		public void onStart() {

		}

		@Override
		public void onError(Exception e) {
			// The spinner is stopped on both the error and the success path.
			refresh.setRefreshing(false);
			showToast(R.string.alert_internet);
		}

		@Override
		public void onSuccess(String result) {
			refresh.setRefreshing(false);

			// There are three outcomes: null data shows the server alert, a nonzero code shows the
			// server's message, and code 0 updates the screen.
			Data data = Data.preprocess(result);
			if(data != null){
				if(data.getCode() == 0){
					total.setText("￥" + data.getResult().optString("totalRevenue"));
					info.setText("￥" + data.getResult().optString("staySettlement"));
					// Old rows are dropped before parsing. If parsing throws, the list keeps only
					// what was added before the error, and the adapter is still notified below.
					incomes.clear();

					try {
						BaseEntity.addAllToList(data.getResult().optJSONArray("dataView"),
								incomes,IncomeEntity.class);
					}catch (Exception e){
						e.printStackTrace();
						showToast(R.string.alert_parse);
					}
					adapter.notifyDataSetChanged();

				}else
					showToast(data.getMsg());
			}else
				showToast(R.string.alert_server);
		}
	}

}
