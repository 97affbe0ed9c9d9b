/*
 * Activity that lists one merchant's remote images of a single category in a grid, uploads a new
 * one from the camera or the gallery, and deletes one after a yes/no confirmation. afterAll waits
 * for the first layout, sizes the grid cells, creates the adapter and then fetches the list. A
 * successful upload or delete triggers another fetch, whose result replaces urls and redraws the
 * grid. Each request kind has a lazily created callback, and its isProcessing flag stops a second
 * request of that kind from starting while one is running.
 */
package activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;
import base.BaseEntity;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.RemoteImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import utils.ImageLoader;
import utils.Utils;

import view.SwipyRefreshLayout;
import view.SwipyRefreshLayoutDirection;

public class HotelImgPage extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {
	/**
	 * Request codes matched in onActivityResult; only the camera and gallery codes lead to an
	 * upload, while REQUEST_GET_IMAGES just appends returned paths to imgs.
	 */
	private static final int REQUEST_GET_FROM_CAMERA = 0;
	private static final int REQUEST_GET_FROM_GALLERY = 1;
	private static final int REQUEST_GET_IMAGES = 2;

	/**
	 * Action code passed to showYesOrNo and handed back to onSure/onCancel.
	 */
	private final int ACTION_DELETE_IMG = 0;

	/**
	 * Image category from the "type" extra, sent with both the list fetch and the upload so both
	 * address the same set.
	 */
	private String type;

	private View backArrow;
	private TextView title;
	private GridView grid;
	private TextView submit;
	private SwipyRefreshLayout refresh;

	/**
	 * Backing list of the grid, cleared and refilled on each successful fetch.
	 */
	private ArrayList<RemoteImageEntity> urls;
	private GVAdapter gvAdapter;
	private ArrayList<String> imgs;
	/**
	 * Camera: the path comes from Utils.openCamera before the camera opens, because the result
	 * intent is not read for it; gallery: resolved from the result URI. Either way it is passed
	 * through Utils.handleImg and then read by requestAddImg.
	 */
	private String tempPath;
	/**
	 * Cell height in pixels, set once in the global-layout callback before the adapter exists.
	 */
	private int width;

	private RequestCallback refreshPageCallback;
	private RequestCallback deleteImgCallback;
	private RequestCallback addImgCallback;

	/**
	 * Position of the item whose delete icon was tapped; stays -1 until then and is read by
	 * onSure.
	 */
	private int deleteIndex = -1;

	/**
	 * Starts this page with the image category that every request here uses.
	 */
	public static void comeTohere(String type, BaseActivity fromWhere) {
		Intent intent = new Intent(fromWhere, HotelImgPage.class);
		intent.putExtra("type", type);
		fromWhere.startActivity(intent);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Cancelled or failed results are ignored, so the chooser dialog stays open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_GET_FROM_CAMERA:
				// tempPath still holds the path returned by openCamera, which the camera has just
				// written to.
				tempPath = Utils.handleImg(tempPath);
				chooseImageDialog.cancel();
				requestAddImg();
				break;
			case REQUEST_GET_FROM_GALLERY:
				tempPath = Utils.getUrlPath(HotelImgPage.this, data.getData());
				// An unresolvable gallery item stops here with a toast, leaving the dialog open
				// and nothing uploaded.
				if (TextUtils.isEmpty(tempPath)) {
					showToast("图片地址获取失败");
					return;
				}
				tempPath = Utils.handleImg(tempPath);
				chooseImageDialog.cancel();
				requestAddImg();
				break;
			case REQUEST_GET_IMAGES:
				imgs.addAll(data.getStringArrayListExtra("select_result"));
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onClick(final int id, final View view) {
		switch (id) {
		case R.id.back_button:
			finish();
			break;
		case R.id.submit:
			showChooseImageDialog();
			break;
		case R.id.choose_image_selection_01:
			// Keep the returned path now; onActivityResult needs it when the camera returns.
			tempPath = Utils.openCamera(HotelImgPage.this, REQUEST_GET_FROM_CAMERA);
			break;
		case R.id.choose_image_selection_02:
			Utils.openGallary(HotelImgPage.this, REQUEST_GET_FROM_GALLERY);
			break;
		case R.id.choose_image_selection_03:
			chooseImageDialog.cancel();
			break;
		}
	}

	@Override
	protected void onDialogClicked(final boolean sure, final int request) {
	}

	@Override
	public void preSetContentView() {
		// Read before any request can run, since fetch and upload both send it.
		type = getIntent().getStringExtra("type");

		urls = new ArrayList<RemoteImageEntity>();
		imgs = new ArrayList<String>();
	}

	@Override
	public int contentViewResourceId() {
		return R.layout.page_hotel_imgs;
	}

	@Override
	public void setViews() {
		backArrow = get(R.id.back_button);
		title = get(R.id.title_text);
		grid = get(R.id.grid);
		submit = get(R.id.submit);
		refresh = get(R.id.swipy);
	}

	@Override
	public void setListeners() {
		backArrow.setOnClickListener(this);
		submit.setOnClickListener(this);
		refresh.setOnRefreshListener(this);
	}

	@Override
	public void setAdapters() {
	}

	@Override
	public void afterAll() {
		title.setText(R.string.hotel_manage_hotel_img);
		
		// The grid width is only known after layout, so the adapter is set up here
		title.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// Removing the listener makes this run once; the method was renamed in API 16,
				// hence the version branch.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					title.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}else {
					title.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				// Example: a 1090 px wide grid with dip2px(10) = 20 px at density 2 gives (1090 -
				// 20) / 5 = 214 px per cell.
				width = (grid.getMeasuredWidth() - Utils.dip2px(HotelImgPage.this, 10)) / 5;
				gvAdapter = new GVAdapter();
				grid.setAdapter(gvAdapter);
				// The first fetch waits until gvAdapter exists, because RefreshPageCallback calls
				// notifyDataSetChanged on it.
				requestRefresh();
			}
		});
		

	}

	@Override
	public void onSure(final int action) {
		switch (action) {
		case ACTION_DELETE_IMG:
			// The server call needs both the image URL and the record id of the chosen entry.
			requestDelImg(urls.get(deleteIndex).getImgUrl(), urls.get(deleteIndex).getId());
			break;
		default:
			break;
		}
		// The confirmation dialog is closed for every action, known or not.
		cancelYesOrNo();
	}

	@Override
	public void onCancel(final int action) {
		cancelYesOrNo();

	}

	@Override
	public void update(final Observable observable, final Object data) {
	}

	class GVAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Object getItem(final int position) {
			return urls.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			ViewHolder vh;
			View cv;
			// New rows get their height forced to width; recycled rows already carry it.
			if (convertView == null) {
				cv = getLayoutInflater().inflate(
						R.layout.item_img_with_delete, parent, false);
				ViewGroup.LayoutParams params = cv.getLayoutParams();
				params.height = width;
				cv.setLayoutParams(params);
				vh = new ViewHolder(cv);
			} else {
				cv = convertView;
				vh = (ViewHolder) convertView.getTag();
			}
			// Reassigned on every bind because a holder moves between positions, and click
			// handling reads it.
			vh.position = position;
			vh.upDate();
			return cv;
		}

		class ViewHolder implements View.OnClickListener {

			int position;
			ImageView img;
			ImageView delete;
			View itemView;

			ViewHolder(final View itemView) {
				this.itemView = itemView;
				img = (ImageView) itemView.findViewById(R.id.img);
				delete = (ImageView) itemView.findViewById(R.id.delete);
				img.setOnClickListener(this);
				delete.setOnClickListener(this);
				itemView.setTag(this);
			}

			void upDate() {
				RemoteImageEntity imge = (RemoteImageEntity) getItem(position);
				ImageLoader.downLoadAndDisplayImageInList(imge.getImgUrl(), img);
			}

			@Override
			public void onClick(final View v) {
				switch (v.getId()) {
				case R.id.img:
					// Tapping the image itself has no effect.
					break;
				case R.id.delete:
					// Only records the target; the delete request is sent from onSure after the
					// user confirms.
					deleteIndex = position;
					showYesOrNo("提示", "你确定要删除吗?", ACTION_DELETE_IMG);
					break;
				}
			}
		}
	}

	/**
	 * Each of the three request methods follows this pattern: create the callback on first use,
	 * then return early while a request of that kind is still running.
	 */
	private void requestRefresh() {
		if (refreshPageCallback == null) {
			refreshPageCallback = new RefreshPageCallback();
		}
		if (refreshPageCallback.isProcessing()) {
			return;
		}
		NetRequest.getImgs(type, getApp().getCurrentUser().getMerchantId(), refreshPageCallback);
	}
	
	private void requestDelImg(String imgUrl, String imgId) {
		if (deleteImgCallback == null) {
			deleteImgCallback = new DeleteImgCallback();
		}
		if (deleteImgCallback.isProcessing()) {
			return;
		}
		NetRequest.deleteImg(imgUrl, imgId, deleteImgCallback);
	}
	
	private void requestAddImg() {
		if (addImgCallback == null) {
			addImgCallback = new AddImgCallback();
		}
		if (addImgCallback.isProcessing()) {
			return;
		}
		// If the file is missing, nothing is sent and no message is shown.
		File file = new File(tempPath);
		if (file.exists()) {
			NetRequest.uploadImg(file, type, getApp().getCurrentUser().getMerchantId(), addImgCallback);
		}
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Pulling from either edge reloads the whole list.
		if (SwipyRefreshLayoutDirection.TOP == direction) {
			requestRefresh();
		} else {
			requestRefresh();
		}

	}

	class RefreshPageCallback extends RequestCallback {

		@Override
		public void onStart() {
			showProgressDialog("正在加载图片数据...");
		}

		@Override
		public void onError(Exception e) {
			cancelProgressDialog();
			refresh.setRefreshing(false);
			showToast(R.string.alert_internet);
		}

		@Override
		public void onSuccess(String result) {
			cancelProgressDialog();
			refresh.setRefreshing(false);
			Data data = Data.preprocess(result);
			if (data == null) {
				showToast(R.string.alert_server);
			} else {
				if (data.getCode() == 0) {
					// Cleared before parsing, so a parse error leaves an empty or partly filled
					// list, which is still shown.
					urls.clear();
					try {
						BaseEntity
								.addAllToList(
										data.getResult().optJSONArray(
												"dataView"), urls,
										RemoteImageEntity.class);
					} catch (Exception e) {
						e.printStackTrace();
						showToast(R.string.alert_parse);
					}
					gvAdapter.notifyDataSetChanged();
				} else {
					showToast(data.getMsg());
				}
			}
		}
	}
	
	class DeleteImgCallback extends RequestCallback {

		@Override
		public void onStart() {
			showProgressDialog("正在删除...");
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
				showToast(data.getMsg());
				if (data.getCode() == 0) {//成功了，重新刷新一下列表
					requestRefresh();
				}
			}
		}
	}
	
	class AddImgCallback extends RequestCallback {

		@Override
		public void onStart() {
			showProgressDialog("正在添加图片...");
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
				showToast(data.getMsg());
				// Refetch so the grid shows the server's list, including the new image.
				if (data.getCode() == 0) {//成功了，重新刷新一下列表
					requestRefresh();
				}
			}
		}
	}
}
