/*
 * Shows one rating tab of customer comments for a single linked id as a paged, pull-to-refresh
 * list, and lets the merchant reply to a comment. After setup, afterAll loads page 1. A top swipe
 * reloads page 1 and a bottom swipe asks for the page after currentPage; the callbacks either
 * replace or extend the shared items list and notify the adapter. Tapping a row's reply button
 * stores that row in the comment field and opens EditContentPage with a tab-specific request code.
 * onActivityResult sends the returned text with requestReply, and a successful reply triggers a
 * fresh refresh so the new reply shows up.
 */
package fragment;

import activity.CommentManagePage;
import activity.EditContentPage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseEntity;
import base.BaseFragment;
import base.BaseRecyclerAdapter;
import base.BaseRecyclerViewHolder;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.CommentEntity;
import entity.TabNumberEntity;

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

public class CommentFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener{


	/**
	 * Each tab maps to the server's filter argument in the request methods: ALL sends "", GOOD
	 * sends "2", MIDDLE sends "1" and BAD sends "0".
	 */
	public static final int TYPE_ALL = 0;
	public static final int TYPE_GOOD = 1;
	public static final int TYPE_MIDDLE = 2;
	public static final int TYPE_BAD = 3;

	private int type = TYPE_ALL;
	/**
	 * The last page merged into items. A refresh sets it back to 1 and a successful next-page load
	 * adds 1, so after a refresh a bottom swipe requests "2" and then stores 2.
	 */
	private int currentPage = 1;
	private SwipyRefreshLayout refresh;
	private RecyclerView recycler;
	private LVAdaper adapter;
	private ArrayList<CommentEntity> items;

	/**
	 * Each request kind lazily creates one callback and reuses it, so its isProcessing state is
	 * what blocks a second request of the same kind.
	 */
	private RequestCallback refreshCallback;
	private RequestCallback nextPageCallback;
	private RequestCallback sellerReplyCallback;
	private String sysLinkedId;




	/**
	 * The row whose reply button was tapped last. It holds the entity itself rather than a
	 * position, and onActivityResult reads its evaluation id.
	 */
	private CommentEntity comment;

	/**
	 * Type should be one of the TYPE_ constants. Any other value makes the request switches send
	 * nothing. Both go in the arguments, so a fragment the system recreates keeps them.
	 */
	public static CommentFragment getInstance(int type, String id) {
		CommentFragment frag = new CommentFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("sysLinkedId", id);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void preSetContentView() {
		// These arguments are only set by getInstance, so the fragment is expected to be created
		// through it.
		type = getArguments().getInt("type");
		sysLinkedId = getArguments().getString("sysLinkedId");
		items = new ArrayList<CommentEntity>();
	}

	@Override
	public int contentViewResourceId() {
		return R.layout.fragment_generic_refresh_list;
	}

	@Override
	public void setViews() {
		refresh = get(R.id.swipy);
		recycler = get(R.id.list);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		recycler.setLayoutManager(linearLayoutManager);

		// The divider is drawn with this paint, 5dp thick and anti-aliased.
		Paint paint = new Paint();
		paint.setStrokeWidth(Utils.dip2px(activity, 5));
		paint.setColor(findColor(R.color.very_light_purple));
		paint.setAntiAlias(true);
		recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(activity).paint(paint).build());
	}

	@Override
	public void setListeners() {
		refresh.setOnRefreshListener(this);
	}

	@Override
	public void setAdapters() {
		recycler.setAdapter(adapter = new LVAdaper());
	}

	@Override
	public void afterAll() {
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
		switch (v.getId()) {

		}
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// A pull from the top reloads the first page; a pull from the bottom asks for the next
		// page.
		if(SwipyRefreshLayoutDirection.TOP==direction){
			requestRefresh();
		}else{
			requestNextPage();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request codes are the REQUEST_REPLY_FROM_ codes passed to EditContentPage in the row
		// click handler, and the reply goes to the comment stored in the field at that click.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case CommentManagePage.REQUEST_REPLY_FROM_ALL:
				case CommentManagePage.REQUEST_REPLY_FROM_GOOD:
				case CommentManagePage.REQUEST_REPLY_FROM_MIDDLE:
				case CommentManagePage.REQUEST_REPLY_FROM_BAD:
					// EditContentPage hands the typed reply back under the "content" extra.
					String content = data.getStringExtra("content");
					requestReply(content, comment.getEvaluationId());
					break;
			}
		}
	}

	private void requestRefresh(){
		if(refreshCallback == null) refreshCallback = new RefreshCallback();
		// While the previous refresh is still processing, a new pull is dropped instead of sending
		// a duplicate request.
		if(!refreshCallback.isProcessing()){
			switch (type){
				case TYPE_ALL:
					// A refresh always asks for page "1", whatever currentPage holds.
					NetRequest.getCommentsList(getApp().getCurrentUser().getMerchantId(), sysLinkedId, "", String.valueOf(1), refreshCallback);
					break;
				case TYPE_GOOD:
					NetRequest.getCommentsList(getApp().getCurrentUser().getMerchantId(), sysLinkedId, "2", String.valueOf(1), refreshCallback);
					break;
				case TYPE_MIDDLE:
					NetRequest.getCommentsList(getApp().getCurrentUser().getMerchantId(), sysLinkedId, "1", String.valueOf(1), refreshCallback);
					break;
				case TYPE_BAD:
					NetRequest.getCommentsList(getApp().getCurrentUser().getMerchantId(), sysLinkedId, "0", String.valueOf(1), refreshCallback);
					break;
			}
		}
	}

	private void requestNextPage(){
		if(nextPageCallback == null) nextPageCallback = new NextPageCallback();
		// currentPage only advances in NextPageCallback.onSuccess, so after a failed load the next
		// swipe asks for the same page again.
		if(!nextPageCallback.isProcessing()){
			switch (type){
				case TYPE_ALL:
					NetRequest.getCommentsList(getApp().getCurrentUser().getMerchantId(), sysLinkedId, "", String.valueOf(currentPage + 1), nextPageCallback);
					break;
				case TYPE_GOOD:
					NetRequest.getCommentsList(getApp().getCurrentUser().getMerchantId(), sysLinkedId, "2", String.valueOf(currentPage + 1), nextPageCallback);
					break;
				case TYPE_MIDDLE:
					NetRequest.getCommentsList(getApp().getCurrentUser().getMerchantId(), sysLinkedId, "1", String.valueOf(currentPage + 1), nextPageCallback);
					break;
				case TYPE_BAD:
					NetRequest.getCommentsList(getApp().getCurrentUser().getMerchantId(), sysLinkedId, "0", String.valueOf(currentPage + 1), nextPageCallback);
					break;
			}
		}
	}

	private void requestReply(String content, String id){
		// Reply sends are guarded by the same single-callback rule as the list requests.
		if(sellerReplyCallback == null) sellerReplyCallback = new SellerReplyCallback();
		if(!sellerReplyCallback.isProcessing()){
			NetRequest.replyBySeller(content, id, sellerReplyCallback);
		}
	}

	class RefreshCallback extends RequestCallback {
		@Override
		public void onStart() {

		}

		@Override
		public void onError(Exception e) {
			// The spinner is stopped on both error and success, so it never stays spinning after a
			// response.
			refresh.setRefreshing(false);
			showToast(R.string.alert_internet);
		}

		@Override
		public void onSuccess(String result) {
			refresh.setRefreshing(false);
			Data data = Data.preprocess(result);
			if (data != null) {
				if (data.getCode() == 0) {
					// The list is cleared only once the server reports code 0, so a network,
					// server or error-code failure leaves the old rows in place.
					items.clear();
					try {
						BaseEntity.addAllToList(data.getResult().optJSONArray("dataView"), items, CommentEntity.class);
						adapter.notifyDataSetChanged();
						// The same result also carries the tab counts, which are parsed and passed
						// to the host activity. The cast requires the fragment to sit in
						// CommentManagePage, and a failure here shows the parse toast.
						currentPage = 1;
						((CommentManagePage)activity).updateNumbers((TabNumberEntity) new TabNumberEntity().parse(data.getResult()));
					}catch (Exception e){
						e.printStackTrace();
						showToast(R.string.alert_parse);
					}
				} else {
					showToast(data.getMsg());
				}
			} else {
				showToast(R.string.alert_server);
			}
		}
	}

	class NextPageCallback extends RequestCallback{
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
			if(data != null){
				if(data.getCode() == 0){
					try {
						// Rows are appended without clearing, so pages build up below the earlier
						// ones.
						BaseEntity.addAllToList(data.getResult().optJSONArray("dataView"), items, CommentEntity.class);
						adapter.notifyDataSetChanged();
						currentPage += 1;
					}catch (Exception e){
						e.printStackTrace();
						showToast(R.string.alert_parse);
					}
				}else{
					showToast(data.getMsg());
				}
			}else{
				showToast(R.string.alert_server);
			}
		}
	}

	class SellerReplyCallback extends RequestCallback{
		@Override
		public void onStart() {
			// The progress dialog opened here is closed in both onError and onSuccess.
			activity.showProgressDialog("正在回复...");
		}

		@Override
		public void onError(Exception e) {
			activity.cancelProgressDialog();
			showToast(R.string.alert_internet);
		}

		@Override
		public void onSuccess(String result) {
			activity.cancelProgressDialog();
			Data data = Data.preprocess(result);
			if(data != null){
				// The server message is shown whatever the code is; only code 0 reloads the list
				// so the new reply appears in its row.
				showToast(data.getMsg());
				if(data.getCode() == 0){
					requestRefresh();
				}
			}else{
				showToast(R.string.alert_server);
			}
		}
	}

	class LVAdaper extends BaseRecyclerAdapter {
		@Override
		public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Each image slot's height is set to the shared CommentManagePage.imgWidth. This
			// happens once per created holder, not on every bind.
			View itemView = getLayoutInflater().inflate(R.layout.item_comment_manage, parent, false);
			ViewGroup imgc = (ViewGroup) itemView.findViewById(R.id.img_container);
			for (int i = 0, len = imgc.getChildCount(); i < len; i++) {
				ViewGroup.LayoutParams params = imgc.getChildAt(i).getLayoutParams();
				params.height = CommentManagePage.imgWidth;
				imgc.getChildAt(i).setLayoutParams(params);
			}
			return new ViewHolder(itemView);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		class ViewHolder extends BaseRecyclerViewHolder {
			RatingStars stars;
			TextView reply;
			TextView shopReply;
			ImageView avatar;
			TextView name, time, content;
			View imgContainer;
			ImageView[] imgs;

			public ViewHolder(View itemView) {
				super(itemView);
			}

			@Override
			public void update(int position) {
				CommentEntity comment = items.get(position);
				// The score is halved for the star widget, so a score of 8 shows as 4 stars.
				stars.setScore(Double.valueOf(comment.getScore()) / 2);
				// The reply button is offered only while the comment has no reply; once it has
				// one, the reply text is shown in its place.
				if (TextUtils.isEmpty(comment.getReply())) {
					shopReply.setVisibility(View.GONE);
					reply.setVisibility(View.VISIBLE);
				} else {
					shopReply.setVisibility(View.VISIBLE);
					shopReply.setText("回复：" + comment.getReply());
					reply.setVisibility(View.GONE);
				}
				ImageLoader.downLoadAndDisplayImageInList(comment.getAvatarUrl(), avatar);
				name.setText(comment.getName());
				time.setText(Utils.getTime(comment.getTime()));
				content.setText(comment.getContent());
				// Holders are recycled, so every bind must reset visibility. With 2 urls, slots 0
				// and 1 show images and slots 2 to 4 turn INVISIBLE, keeping their space so the
				// row height does not change.
				int len = comment.getUrls().length;
				if (len == 0) {
					imgContainer.setVisibility(View.GONE);
				} else {
					imgContainer.setVisibility(View.VISIBLE);
					int i;
					for (i = 0; i < comment.getUrls().length; i++) {
						imgs[i].setVisibility(View.VISIBLE);
						ImageLoader.downLoadAndDisplayImageInList(comment.getUrls()[i], imgs[i]);
					}
					for (i = comment.getUrls().length; i < imgs.length; i++) {
						imgs[i].setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void preSetContentView() {

			}

			@Override
			public void setViews() {
				stars = get(R.id.stars);
				reply = get(R.id.reply);
				shopReply = get(R.id.reply_content);
				stars.setBackColor(Color.WHITE);

				avatar = get(R.id.avatar);
				name = get(R.id.name);
				time = get(R.id.time);
				content = get(R.id.content);
				imgContainer = get(R.id.img_container);
				// Five image slots, in the order the urls fill them.
				imgs = new ImageView[]{get(R.id.img_01), get(R.id.img_02), get(R.id.img_03), get(R.id.img_04), get(R.id.img_05)};
			}

			@Override
			public void setListeners() {
				reply.setOnClickListener(this);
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
				switch (v.getId()) {
					case R.id.reply:
						// This assigns the fragment's comment field, not the local in update, so
						// onActivityResult can find the row once the editor returns.
						comment = items.get(getPosition());
						// The request code sent to EditContentPage is the REQUEST_REPLY_FROM_ code
						// of this fragment's tab, which onActivityResult accepts.
						switch (type) {
							case TYPE_ALL:
								EditContentPage.comeToHere("评价回复", "", "", activity, CommentManagePage.REQUEST_REPLY_FROM_ALL);
								break;
							case TYPE_GOOD:
								EditContentPage.comeToHere("评价回复", "", "", activity, CommentManagePage.REQUEST_REPLY_FROM_GOOD);
								break;
							case TYPE_MIDDLE:
								EditContentPage.comeToHere("评价回复", "", "", activity, CommentManagePage.REQUEST_REPLY_FROM_MIDDLE);
								break;
							case TYPE_BAD:
								EditContentPage.comeToHere("评价回复", "", "", activity, CommentManagePage.REQUEST_REPLY_FROM_BAD);
								break;
						}

						break;
				}
			}
		}
	}
}
