/*
 * Shows the guests of a hotel order and sends a confirm-check-in request for that order.
 * preSetContentView takes the order from the application's bridge data and splits its
 * comma-separated guest fields into PersonEntity objects, which LVAdapter lists as one row per
 * guest. The confirm button sends the order's trade number and merchant id through
 * NetRequest.confirmCheckIn. ConfirmCheckInCallback then shows progress, reports the server
 * message and closes the page with RESULT_OK when the returned code is 0.
 */
package activity;

import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.BaseActivity;
import base.BaseRecyclerAdapter;
import base.BaseRecyclerViewHolder;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.HotelOrderEntity;
import entity.PersonEntity;

import java.util.ArrayList;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import utils.Utils;

import view.HorizontalDividerItemDecoration;
import view.SwipyRefreshLayout;
import view.SwipyRefreshLayoutDirection;

public class HotelConfirmCheckInPage extends BaseActivity implements
		SwipyRefreshLayout.OnRefreshListener {
	private View backArrow;
	private TextView title;
	private SwipyRefreshLayout refresh;
	private RecyclerView recycler;
	private TextView confirm;
	private ArrayList<PersonEntity> persons;
	private HotelOrderEntity order;
	private LVAdapter adapter;
	private RequestCallback confirmCheckInCallback;

	@Override
	protected void onClick(int id, View view) {
		switch (id) {
		case R.id.back_button:
			finish();
			break;
		case R.id.confirm_button:
			requestConfirmCheckIn(order);
			break;
		}

	}

	@Override
	protected void onDialogClicked(boolean sure, int request) {
	}

	@Override
	public void preSetContentView() {
		// The bridge data must hold a HotelOrderEntity before this page starts.
		order = (HotelOrderEntity) getApp().getBridgeData();
		persons = new ArrayList<>();
		String[] names = order.getPassengerName().split(",");
		String[] phones = order.getPassengerTelephone().split(",");
		String[] ids = order.getPassengerCardId().split(",");
		String[] roomNos = order.getRoomNo().split(",");
		// The guest count comes from the names field, and the other fields are matched by
		// position; any field with fewer entries is left unset for the later guests. For names
		// "A,B" and phones "111", the second guest gets no phone.
		for (int i = 0; i < names.length; i++) {
			PersonEntity person = new PersonEntity();
			person.setName(names[i]);
			systemOut(names[i]);
			if (i < phones.length)
				person.setPhone(phones[i]);
			if (i < ids.length)
				person.setIdNumber(ids[i]);
			if (i < roomNos.length)
				person.setRoomNo(roomNos[i]);
			persons.add(person);
		}
	}

	@Override
	public int contentViewResourceId() {
		return R.layout.page_confirm_check_in;
	}

	@Override
	public void setViews() {
		backArrow = get(R.id.back_button);
		title = get(R.id.title_text);
		refresh = get(R.id.swipy);
		recycler = get(R.id.list);
		confirm = get(R.id.confirm_button);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		recycler.setLayoutManager(linearLayoutManager);
		Paint paint = new Paint();
		// Rows are separated by a 10 dp divider drawn with this paint.
		paint.setStrokeWidth(Utils.dip2px(this, 10));
		paint.setColor(findColor(R.color.very_light_purple));
		paint.setAntiAlias(true);
		recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(
				this).paint(paint).build());
	}

	@Override
	public void setListeners() {
		backArrow.setOnClickListener(this);
		refresh.setOnRefreshListener(this);
		confirm.setOnClickListener(this);
	}

	@Override
	public void setAdapters() {
		recycler.setAdapter(adapter = new LVAdapter());
	}

	@Override
	public void afterAll() {
		title.setText(R.string.confirm_check_in_title);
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
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
	}

	// **************************console**************************
	private void requestConfirmCheckIn(HotelOrderEntity order) {
		// The callback is created once and reused; while it reports a request still processing,
		// further taps send nothing, so a double tap does not send the confirmation twice.
		if (confirmCheckInCallback == null)
			confirmCheckInCallback = new ConfirmCheckInCallback();
		if (!confirmCheckInCallback.isProcessing())
			NetRequest.confirmCheckIn(order.getTradeNo(),
					order.getMerchantId(), confirmCheckInCallback);
	}

	// **************************inner class**************************
	class LVAdapter extends BaseRecyclerAdapter {

		@Override
		public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			return new ViewHolder(getLayoutInflater().inflate(
					R.layout.item_confirm_check_in, parent, false));
		}

		@Override
		public int getItemCount() {
			// One row per parsed guest; persons is filled in preSetContentView, before the adapter
			// is set.
			return persons.size();
		}

		class ViewHolder extends BaseRecyclerViewHolder {
			private TextView name;
			private TextView id;
			private TextView roomNo;

			public ViewHolder(View itemView) {
				super(itemView);
			}

			@Override
			public void update(int position) {
				// Shows name, id number and room number; the phone parsed for each guest is not
				// displayed.
				PersonEntity person = persons.get(position);
				name.setText(person.getName());
				id.setText(person.getIdNumber());
				roomNo.setText(person.getRoomNo());
			}

			@Override
			public void update(Observable observable, Object data) {
			}

			@Override
			public void preSetContentView() {
			}

			@Override
			public void setViews() {
				name = get(R.id.check_in_person_name);
				id = get(R.id.check_in_person_id);
				roomNo = get(R.id.check_in_person_room_no);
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
			public void onClick(View v) {
			}
		}
	}

	/**
	 * 办理入住
	 */
	class ConfirmCheckInCallback extends RequestCallback {

		@Override
		public void onStart() {
			showProgressDialog("正在处理...");
		}

		@Override
		public void onError(Exception ex) {
			// A network failure closes the progress dialog and shows the connection alert, and the
			// page stays open so the user can tap confirm again.
			cancelProgressDialog();
			showToast(R.string.alert_internet);
		}

		@Override
		public void onSuccess(String result) {
			cancelProgressDialog();
			// A null result from Data.preprocess is shown as a server alert. Otherwise the
			// server's message is shown, and only code 0 sets RESULT_OK and closes the page, which
			// the starting screen receives in onActivityResult.
			Data data = Data.preprocess(result);
			if (data != null) {
				showToast(data.getMsg());
				if (data.getCode() == 0) {
					setResult(RESULT_OK);
					finish();
				}
			} else
				showToast(R.string.alert_server);
		}

	}
}
