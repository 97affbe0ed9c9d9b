/*
 * Shows a merchant's hotel profile as a logo row followed by eight label/value rows, and requests
 * the data from the server whenever the activity resumes, then fills the rows in updateUI. Tapping
 * the logo row opens an image chooser: a camera or gallery result goes to requestChangeLogo, which
 * uploads the file. A description edited in EditContentPage comes back through onActivityResult
 * and is sent by requestChangeDescription. Each request type lazily creates one callback and skips
 * a new call while that callback is still processing, and a successful change triggers another
 * refresh.
 */
package activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.HotelManagementEntity;

import java.io.File;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import utils.ImageLoader;
import utils.Utils;

public class HotelManagePage extends BaseActivity{
	/**
	 * Request codes for the image chooser; they must differ from the codes in TO_ADDRESS and
	 * TO_DISCRIPTION so onActivityResult can tell results apart.
	 */
	private static final int REQUEST_GET_FROM_CAMERA=0;
	private static final int REQUEST_GET_FROM_GALLERY=1;
	private View backArrow;
	private TextView title; // 标题
	private LinearLayout body;
	private HotelManagementEntity hotel;
	private View chooseImageContainer;
	private ImageView img;
	private TextView chooseImagePrefix;
	private View[] items;
	/**
	 * Path of the image to upload: set by the camera launch, replaced by the resolved gallery path
	 * or the result of Utils.handleImg, then read by requestChangeLogo.
	 */
	private String tempPath;
	private final int TO_ADDRESS=2,TO_DISCRIPTION=3;
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here also reloads data after returning from the infrastructure, image,
		// address and refund pages.
		requestRefresh();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so the chooser dialog stays open.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case REQUEST_GET_FROM_CAMERA:
				// The returned intent is not read for camera results; tempPath already holds the
				// target path set when the camera was opened.
				tempPath=Utils.handleImg(tempPath);
				chooseImageDialog.cancel();
				requestChangeLogo();
				break;
			case REQUEST_GET_FROM_GALLERY:
				// Converts the gallery content URI to a file path; if that fails the dialog stays
				// open and nothing is uploaded.
				tempPath=Utils.getUrlPath(this, data.getData());
				if(TextUtils.isEmpty(tempPath)){
					showToast("图片地址获取失败");
					break;
				}
				tempPath=Utils.handleImg(tempPath);
				chooseImageDialog.cancel();
				requestChangeLogo();
				break;
			case TO_DISCRIPTION:
				// The text is stored on the entity first because requestChangeDescription reads it
				// back from hotel.
				hotel.setIntroduction(data.getStringExtra("content"));
				requestChangeDescription();
				break;
			}
		}
	}
	@Override
	protected void onClick(int id, View view) {
		// The logo row is matched by reference; the other rows that report
		// R.id.generic_prefix_body are told apart in onItemClicked by their position in body.
		if(view==chooseImageContainer){
			showChooseImageDialog();
		}else
		switch(id){
		case R.id.generic_prefix_body:
			onItemClicked(view);
			break;
		case R.id.back_button:
			finish();
			break;
		case R.id.choose_image_selection_01:
			// The returned path is kept so the camera result can be found in onActivityResult.
			tempPath=Utils.openCamera(this,REQUEST_GET_FROM_CAMERA);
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
		// Created before the views so clicks and callbacks always have an entity to read and parse
		// into.
		hotel=new HotelManagementEntity();
	}

	@Override
	public int contentViewResourceId() {
		return R.layout.page_hotel_management;
	}

	@Override
	public void setViews() {
		backArrow=get(R.id.back_button);
		title=get(R.id.title_text);
		body=get(R.id.body);
		// Inflated against body for its layout params and added before the loop, so it always sits
		// at index 0 of body.
		chooseImageContainer=getLayoutInflater().inflate(R.layout.child_generic_prefix_tv_arrow_and_img, body,false);
		img=(ImageView) chooseImageContainer.findViewById(R.id.logo);
		chooseImagePrefix=(TextView) chooseImageContainer.findViewById(R.id.prefix);
		chooseImagePrefix.setText("酒店Logo");
		chooseImageContainer.setOnClickListener(this);
		body.addView(chooseImageContainer);
		items=new View[8];
		ViewGroup item;
		TextView prefix,tv;
		for(int i=0;i<items.length;i++){
			item=(ViewGroup) getLayoutInflater().inflate(R.layout.child_generic_prefix_tv_arrow, body,false);
			items[i]=item;
			prefix=(TextView) item.findViewById(R.id.prefix);
			tv=(TextView) item.findViewById(R.id.tv);
			switch(i){
			case 0:
				// Rows 0 to 2 clear the value text's compound drawables; their body positions 1 to
				// 3 have no case in onItemClicked, so tapping them does nothing.
				tv.setCompoundDrawables(null, null, null, null);
				prefix.setText(R.string.hotel_manage_hotel_name);
				break;
			case 1:
				tv.setCompoundDrawables(null, null, null, null);
				prefix.setText(R.string.hotel_manage_hotel_type);
				break;
			case 2:
				tv.setCompoundDrawables(null, null, null, null);
				prefix.setText(R.string.hotel_manage_hotel_brand);
				break;
			case 3:
				prefix.setText(R.string.hotel_manage_hotel_infrastructure);
				break;
			case 4:
				prefix.setText(R.string.hotel_manage_hotel_img);
				break;
			case 5:
				prefix.setText(R.string.hotel_manage_hotel_instruction);
				break;
			case 6:
				prefix.setText(R.string.hotel_manage_hotel_address);
				break;
			case 7:
				prefix.setText("退款规则");
				break;
			}
			body.addView(item);
			item.setOnClickListener(this);
		}
	}

	@Override
	public void setListeners() {
		backArrow.setOnClickListener(this);
	}

	@Override
	public void setAdapters() {

	}

	@Override
	public void afterAll() {
		title.setText(R.string.hotel_manage_title);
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
	/**
	 * Fills rows in the same index order used in setViews; row 7 is always blank, and the logo is
	 * loaded from the entity's logo URL.
	 */
	private void updateUI(){
		TextView content;
		for(int i=0;i<items.length;i++){
			content=(TextView) items[i].findViewById(R.id.tv);
			switch(i){
			case 0:
				content.setText(hotel.getMerchantName());
				break;
			case 1:
				content.setText(hotel.getTypeName());
				break;
			case 2:
				content.setText(hotel.getBrandName());
				break;
			case 3:
				content.setText(hotel.getFacilitiesNumber());
				break;
			case 4:
				content.setText(hotel.getImgNumber());
				break;
			case 5:
				content.setText(hotel.getIntroduction());
				break;
			case 6:
				content.setText(hotel.getMerchantAddress());
				break;
			case 7:
				content.setText("");
				break;
			}
		}
		ImageLoader.downLoadAndDisplayImageInList(hotel.getMerchantLogo(), img);
	}
	// index 0 of body is the logo row, so items[i] sits at index i+1
	private void onItemClicked(View v) {
		// Example: the address row is items[6], so its index in body is 7 and it opens
		// HotelAddressPage.
		int index=body.indexOfChild(v);
		switch(index){
		case 4:
			// Passes the same hotel object to HotelInfraPage through the app's bridge data.
			getApp().setBridgeData(hotel);
			startActivity(new Intent(this, HotelInfraPage.class));
			break;
		case 5:
			HotelImgPage.comeTohere("11",this);
			break;
		case 6:
			// Opens the editor with the current introduction and a limit of 200; the result
			// returns under TO_DISCRIPTION.
			EditContentPage.comeToHere(getString(R.string.hotel_description), "", hotel.getIntroduction(), 200, this, TO_DISCRIPTION);
			break;
		case 7:
			startActivity(new Intent(this, HotelAddressPage.class));
			break;
		case 8:
			startActivity(new Intent(this, RefundRulesPage.class));
			break;
		}
	}
	
	private RequestCallback refreshPageCallback;
	
	private void requestRefresh(){
		// One callback is reused so isProcessing reflects a pending request; a call made while one
		// is in flight is dropped.
		if(refreshPageCallback==null){
			refreshPageCallback=new RefreshCallback();
		}
		if(!refreshPageCallback.isProcessing()){
			NetRequest.getHotelManagementData(getApp().getCurrentUser().getMerchantId(), refreshPageCallback);
		}
		
	}
	class RefreshCallback extends RequestCallback{

		@Override
		public void onStart() {
			showProgressDialog("正在更新...");
		}

		@Override
		public void onError(Exception e) {
			cancelProgressDialog();
			showToast(R.string.alert_internet);
		}

		@Override
		public void onSuccess(String result) {
			cancelProgressDialog();
			// A null result means the response could not be preprocessed; code 0 is success, and
			// any other code shows the server's message.
			Data data=Data.preprocess(result);
			if(data!=null){
				if(data.getCode()==0){
					try{
						// A parse failure shows the parse alert and leaves the rows unchanged.
						hotel.parse(data.getResult().optJSONObject("dataView"));
						updateUI();
					}catch(Exception e){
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
	private RequestCallback changeLogoCallback;
	private void requestChangeLogo(){
		if(changeLogoCallback==null){
			changeLogoCallback=new ChangeLogoCallback();
		}
		if(!changeLogoCallback.isProcessing()){
			File f=new File(tempPath);
			// If the file is missing, no request is sent and no message is shown.
			if(f.exists()){
				NetRequest.setLogo(getApp().getCurrentUser().getMerchantId(),f, changeLogoCallback);
			}
		}
		
	}
	class ChangeLogoCallback extends RequestCallback{

		@Override
		public void onStart() {
			showProgressDialog("正在修改Logo...");
		}

		@Override
		public void onError(Exception ex) {
			cancelProgressDialog();
			showToast(R.string.alert_internet);
		}

		@Override
		public void onSuccess(String s) {
			cancelProgressDialog();
			Data data=Data.preprocess(s);
			if(data!=null){
				// The server message is shown for both success and failure; only code 0 reloads
				// the page so the new logo appears.
				showToast(data.getMsg());
				if(data.getCode()==0){
					requestRefresh();
				}
			}else{
				showToast(R.string.alert_server);
			}
		}
		
	}
	private RequestCallback changeDescriptionCallback;
	private void requestChangeDescription(){
		if(changeDescriptionCallback==null){
			changeDescriptionCallback=new ChangeDescriptionCallback();
		}
		if(!changeDescriptionCallback.isProcessing()){
			// Sends the introduction already written to hotel in onActivityResult.
			NetRequest.setHotelDescription(getApp().getCurrentUser().getMerchantId(), hotel.getIntroduction(), changeDescriptionCallback);
		}
		
	};
	class ChangeDescriptionCallback extends RequestCallback{

		@Override
		public void onStart() {
			showProgressDialog("正在修改...");
		}

		@Override
		public void onError(Exception ex) {
			cancelProgressDialog();
			showToast(R.string.alert_internet);
		}

		@Override
		public void onSuccess(String s) {
			cancelProgressDialog();
			Data data=Data.preprocess(s);
			if(data!=null){
				// As with the logo, only code 0 triggers a refresh, which re-reads the saved
				// description from the server.
				showToast(data.getMsg());
				if(data.getCode()==0){
					requestRefresh();
				}
			}else{
				showToast(R.string.alert_server);
			}
		}
		
	}
}
