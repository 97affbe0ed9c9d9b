/*
 * Lets the user rate a hotel by touching a star bar and attach up to five photos from the camera
 * or gallery. Touches on the rating container go through a GestureDetector that turns the finger's
 * x position into a score from 0 to 5, shown on the stars and in a text label. The photo slots are
 * five child views of one container, squared and wrapped in TempHolder objects after the first
 * layout. Each add or delete changes urls, and then rearrangeImgs redraws every slot from that
 * list.
 */
package activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.sinata.smarttravelprovider.R;

import java.util.ArrayList;
import java.util.Observable;

import utils.ImageLoader;
import utils.Utils;

import view.RatingStars;

public class HotelCommentPage extends BaseActivity {
	private View backArrow;
	private TextView title;
	private FrameLayout ratingContainer;
	private RatingStars stars;
	private TextView scoreTv;
	private LinearLayout container;
	/**
	 * Five-slot arrays indexed by slot position; imgs[i], deletes[i] and hints[i] come from the
	 * same child of container.
	 */
	private ImageView[] imgs;
	private ImageView[] deletes;
	private TextView[] hints;
	private ArrayList<String> urls;
	private ArrayList<TempHolder> holders;
	private final int REQUEST_GET_FROM_CAMERA = 0;
	private final int REQUEST_GET_FROM_GALLERY = 1;
	/**
	 * Holds the camera output path between openCamera and onActivityResult, and the resolved path
	 * after a gallery pick.
	 */
	private String tempUrl;
	private GestureDetector.OnGestureListener listener;
	private GestureDetector dector;

	@Override
	protected void onClick(int id, View view) {
		switch (id) {
		case R.id.add_img:
			onAddImg(view);
			break;
		case R.id.delete_img:
			onImgDelete(view);
			break;

		case R.id.back_button:
			finish();
			break;

		case R.id.choose_image_selection_01:
			// take from camera
			tempUrl = Utils.openCamera(this, REQUEST_GET_FROM_CAMERA);
			break;
		case R.id.choose_image_selection_02:
			Utils.openGallary(this, REQUEST_GET_FROM_GALLERY);
			break;
		case R.id.choose_image_selection_03:
			chooseImageDialog.cancel();
			break;
		}
	}

	@Override
	protected void onDialogClicked(boolean sure, int request) {
	}

	@Override
	public void preSetContentView() {
		urls = new ArrayList<>();
		holders = new ArrayList<>();
	}

	@Override
	public int contentViewResourceId() {
		return R.layout.page_comment;
	}

	@Override
	public void setViews() {
		backArrow = get(R.id.back_button);
		title = get(R.id.title_text);
		ratingContainer = get(R.id.rating_stars_container);
		stars = get(R.id.rating_stars);
		scoreTv = get(R.id.rating_score);
		container = get(R.id.add_img_container);
		// Each child of container is one slot, and its views are looked up by id; setListeners
		// attaches a listener to every array element, so all five entries must be filled here.
		imgs = new ImageView[5];
		deletes = new ImageView[5];
		hints = new TextView[5];
		for (int i = 0; i < container.getChildCount(); i++) {
			imgs[i] = (ImageView) container.getChildAt(i).findViewById(
					R.id.add_img);
			deletes[i] = (ImageView) container.getChildAt(i).findViewById(
					R.id.delete_img);
			hints[i] = (TextView) container.getChildAt(i).findViewById(
					R.id.add_img_hint);
		}
	}

	@Override
	public void setListeners() {
		backArrow.setOnClickListener(this);
		for (ImageView img : imgs) {
			img.setOnClickListener(this);
		}
		for (ImageView delete : deletes) {
			delete.setOnClickListener(this);
		}
		listener = new GestureDetector.OnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				// The score is proportional to x within the measured container width and capped at
				// 5: with a 300 px container, x=150 gives 150*5/300 = 2.5, and x=360 gives 6,
				// which is shown as 5.
				float x = event.getX();
				float total = ratingContainer.getMeasuredWidth();
				float score = x * 5 / total;
				stars.setScore(score <= 5 ? score : 5);
				scoreTv.setText(Utils.remainOneDecimail(score <= 5 ? score : 5)
						+ "分");
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				// Uses e2, the current finger position, so the stars follow the drag.
				float x = e2.getX();
				float total = ratingContainer.getMeasuredWidth();
				float score = x * 5 / total;
				stars.setScore(score <= 5 ? score : 5);
				scoreTv.setText(Utils.remainOneDecimail(score <= 5 ? score : 5)
						+ "分");
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}
		};
		dector = new GestureDetector(this, listener);
		ratingContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return dector.onTouchEvent(event);
			}
		});
		title.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// The listener removes itself on its first call, so iniImgs runs only
						// once; a second run would append five more holders.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							title.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						else
							title.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						for (int i = 0; i < imgs.length; i++) {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgs[i]
									.getLayoutParams();
							// Sets each slot's height to its measured width so the slots are
							// square; widths are known only after layout.
							params.height = imgs[i].getMeasuredWidth();
							imgs[i].setLayoutParams(params);
						}
						iniImgs();
					}
				});
	}

	@Override
	public void setAdapters() {
	}

	@Override
	public void afterAll() {
		title.setText(R.string.hotel_comment_now);
		stars.setBackColor(Color.WHITE);
		stars.setStartSize(20);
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
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only results with RESULT_OK are handled: the image is compressed, written to a file
		// named after the current millisecond time, appended to urls and drawn before the dialog
		// closes.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case REQUEST_GET_FROM_CAMERA: {
				Bitmap mBitmap = Utils.compressImgBySize(tempUrl, 480, 800);
				String compressedPath = Utils.writeBitmapToFile(mBitmap,
						String.valueOf(System.currentTimeMillis()));
				urls.add("file:///" + compressedPath);
				rearrangeImgs();
				chooseImageDialog.cancel();
			}
				break;
			case REQUEST_GET_FROM_GALLERY: {
				// If the gallery Uri resolves to no path, a toast reports the failure and the
				// dialog stays open.
				tempUrl = Utils.getUrlPath(this, data.getData());
				if (!TextUtils.isEmpty(tempUrl)) {
					Bitmap mBitmap = Utils.compressImgBySize(tempUrl, 480, 800);
					String compressedPath = Utils.writeBitmapToFile(mBitmap,
							String.valueOf(System.currentTimeMillis()));
					urls.add("file:///" + compressedPath);
					rearrangeImgs();
					chooseImageDialog.cancel();
				} else
					showToast("图片地址获取失败");
			}
				break;
			}
	}

	// **************************console**************************
	private void iniImgs() {
		// Slot 0 starts as the add button with its hint, the other four show the grey placeholder,
		// and no delete icon is visible.
		for (int i = 0; i < imgs.length; i++) {
			holders.add(new TempHolder(imgs[i], deletes[i], hints[i]));
			if (i == 0) {
				imgs[i].setImageResource(R.mipmap.add_img);
				hints[i].setVisibility(View.VISIBLE);
				deletes[i].setVisibility(View.INVISIBLE);
			} else {
				resetImageView(imgs[i]);
				hints[i].setVisibility(View.INVISIBLE);
				deletes[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	private void onAddImg(View v) {
		for (int i = 0; i < imgs.length; i++) {
			if (imgs[i] == v) {
				addImg(v);
				break;
			}
		}
	}

	private void rearrangeImgs() {
		for (int i = 0; i < urls.size(); i++) {
			TempHolder holder = holders.get(i);
			holder.hint.setVisibility(View.INVISIBLE);
			ImageLoader.downLoadAndDisplayImageInList(urls.get(i), holder.img);
			holder.delete.setVisibility(View.VISIBLE);
		}
		// The slot right after the last image becomes the add button, and later slots get the
		// placeholder; with two urls, slots 0–1 show images, slot 2 the add icon and slots 3–4
		// grey, while with five urls this loop does not run.
		for (int i = urls.size(); i < holders.size(); i++) {
			TempHolder holder = holders.get(i);
			if (i == urls.size()) {
				holder.hint.setVisibility(View.VISIBLE);
				holder.img.setImageResource(R.mipmap.add_img);
				holder.delete.setVisibility(View.INVISIBLE);
			} else {
				holder.hint.setVisibility(View.INVISIBLE);
				holder.delete.setVisibility(View.INVISIBLE);
				resetImageView(holder.img);
			}
		}
	}

	private void addImg(View v) {
		int index = -1;
		for (int i = 0; i < imgs.length; i++) {
			if (imgs[i] == v) {
				index = i;
				break;
			}
		}
		// The dialog opens only when the tapped slot has no image yet, at or past urls.size();
		// tapping a filled slot does nothing.
		if (index >= urls.size())
			showChooseImageDialog();
	}

	private void onImgDelete(View v) {
		for (int i = 0; i < deletes.length; i++) {
			// Delete icons are visible only on filled slots, so i indexes an existing url;
			// removing it shifts later urls down one place, and rearrangeImgs redraws them into
			// earlier slots.
			if (v == deletes[i]) {
				urls.remove(i);
				break;
			}
		}
		rearrangeImgs();
	}

	private void resetImageView(ImageView img) {
		img.setImageResource(R.mipmap.add_default);
		img.setBackgroundResource(R.color.default_grey);
	}

	// **************************inner class**************************
	class TempHolder {
		ImageView img;
		ImageView delete;
		TextView hint;

		TempHolder(ImageView img, ImageView delete, TextView hint) {
			this.img = img;
			this.delete = delete;
			this.hint = hint;
		}
	}
}
