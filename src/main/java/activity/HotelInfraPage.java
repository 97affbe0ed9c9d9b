/*
 * Activity for editing six hotel facility flags. preSetContentView builds one InfraEntity per
 * facility from the hotel entity handed over via getApp().getBridgeData(); a value of "1" means
 * selected. The grid shows each facility with a checked or unchecked circle, and taps toggle only
 * the in-memory flag. Submit sends all six flags as "1"/"0" in a fixed order, and on success the
 * page sets RESULT_OK and finishes.
 */
package activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import base.BaseActivity;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.HotelManagementEntity;
import entity.InfraEntity;

import java.util.ArrayList;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

public class HotelInfraPage extends BaseActivity {

	private HotelManagementEntity hotel;
	private ArrayList<InfraEntity> items;

	private View backArrow;
	private TextView title;
	private GridView grid;
	private TextView submit;

	private GVAdapter gvAdapter;

	private RequestCallback setHotelFacilitiesCallback;

	@Override
	protected void onClick(final int id, final View view) {
		switch (id) {
		case R.id.back_button:
			finish();
			break;
		case R.id.submit:
			requestSetFacilities();
			break;
		}

	}

	@Override
	protected void onDialogClicked(final boolean sure, final int request) {
	}

	@Override
	public void preSetContentView() {
		// The bridge data must be a HotelManagementEntity before this page starts; any other type
		// fails this cast.
		hotel = (HotelManagementEntity) getApp().getBridgeData();
		items = new ArrayList<InfraEntity>();

		// The order of adding matters: requestSetFacilities reads items by index 0–5 (wifi, car
		// park, luggage, pool, gym, pick-up), so both places must change together.
		InfraEntity wifi = new InfraEntity();
		wifi.setName("免费WIFI");
		// Only the exact string "1" counts as selected; null, "0" or anything else starts
		// unselected.
		wifi.setIsSelected("1".equals(hotel.getIsWifi()));
		items.add(wifi);

		InfraEntity carPark = new InfraEntity();
		carPark.setName("停车场");
		carPark.setIsSelected("1".equals(hotel.getCarPark()));
		items.add(carPark);

		InfraEntity luggageDeposit = new InfraEntity();
		luggageDeposit.setName("行李寄存");
		luggageDeposit.setIsSelected("1".equals(hotel.getLuggageDeposit()));
		items.add(luggageDeposit);

		InfraEntity swimmingPool = new InfraEntity();
		swimmingPool.setName("游泳池");
		swimmingPool.setIsSelected("1".equals(hotel.getSwimmingPool()));
		items.add(swimmingPool);

		InfraEntity gym = new InfraEntity();
		gym.setName("健身房");
		gym.setIsSelected("1".equals(hotel.getGym()));
		items.add(gym);

		InfraEntity pickUpService = new InfraEntity();
		pickUpService.setName("接机服务");
		pickUpService.setIsSelected("1".equals(hotel.getPickUpService()));
		items.add(pickUpService);
	}

	@Override
	public int contentViewResourceId() {
		return R.layout.page_hotel_infrastructure;
	}

	@Override
	public void setViews() {
		backArrow = get(R.id.back_button);
		title = get(R.id.title_text);
		submit = get(R.id.submit);
		grid = get(R.id.grid);
	}

	@Override
	public void setListeners() {
		backArrow.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void setAdapters() {
		gvAdapter = new GVAdapter();
		grid.setAdapter(gvAdapter);
	}

	@Override
	public void afterAll() {
		title.setText(R.string.hotel_infrastructure_title);
	}

	@Override
	public void onSure(final int action) {
	}

	@Override
	public void onCancel(final int action) {
	}

	@Override
	public void update(final Observable observable, final Object data) {
	}

	class GVAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(final int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			ViewHolder vh;
			// The holder tags the row, so a recycled row gives back its holder through getTag.
			if (convertView == null) {
				View row = getLayoutInflater().inflate(
						R.layout.child_generic_tv_with_circle, parent, false);
				vh = new ViewHolder(row);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.position = position;
			vh.upDate();
			return vh.itemView;
		}

		class ViewHolder implements View.OnClickListener {

			int position;
			TextView tv;
			View itemView;

			ViewHolder(final View row) {
				itemView = row;
				// The inflated layout's root is used directly as the TextView, so that layout must
				// have a TextView as its root.
				tv = (TextView) row;
				tv.setOnClickListener(this);
				itemView.setTag(this);
			}

			void upDate() {
				InfraEntity in = (InfraEntity) getItem(position);
				tv.setText(in.getName());

				// The left compound drawable is the only visual cue for the selected state.
				tv.setCompoundDrawablesWithIntrinsicBounds((in.isSelected()) ? findDrawable(R.mipmap.item_circle_checked)
						: findDrawable(R.mipmap.item_circle_unchecked), null, null, null);
			}

			@Override
			public void onClick(final View v) {
				if (v == tv) {
					InfraEntity in = (InfraEntity) getItem(position);
					// The icon is set from the negated state before the flag flips, so it matches
					// the new value without a notifyDataSetChanged.
					tv.setCompoundDrawablesWithIntrinsicBounds((!in.isSelected()) ? findDrawable(R.mipmap.item_circle_checked)
							: findDrawable(R.mipmap.item_circle_unchecked), null, null, null);
					in.setIsSelected(!in.isSelected());
				}
			}
		}
	}
	
	/**
	 * Returns early while a previous submit is still running.
	 */
	private void requestSetFacilities() {
		if (setHotelFacilitiesCallback == null) {
			setHotelFacilitiesCallback = new SetFacilitiesCallback();
		}
		if (setHotelFacilitiesCallback.isProcessing()) {
			return;
		}
		// Example: with only wifi and gym selected, the six flags sent are
		// "1","0","0","0","1","0".
		NetRequest.setHotelFacilities(getApp().getCurrentUser().getMerchantId(),
				items.get(0).isSelected() ? "1" : "0",items.get(1).isSelected() ? "1" : "0",items.get(2).isSelected() ? "1" : "0",
				items.get(3).isSelected() ? "1" : "0",items.get(4).isSelected() ? "1" : "0",items.get(5).isSelected() ? "1" : "0", setHotelFacilitiesCallback);
	}

	class SetFacilitiesCallback extends RequestCallback {

		@Override
		public void onStart() {
			showProgressDialog("正在修改...");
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
			if (data == null) {
				showToast(R.string.alert_server);
			} else {
				// The server message is shown on success and on failure; on failure the page stays
				// open with the user's choices intact.
				showToast(data.getMsg());
				if (data.getCode() == 0) {// 成功了，返回上一页，并更新上一页
					// RESULT_OK tells the caller's onActivityResult that the facilities changed.
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}
}
