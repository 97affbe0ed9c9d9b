/*
 * Shows a form for adding or editing a floor: floor number, alias and an optional floor-plan
 * image, with a null bridge entity meaning a new floor. The image comes from the camera or
 * gallery. onActivityResult resolves it to a local file path kept in tempPath and previews it, and
 * the submit request attaches that file only if it exists on disk. Submit needs both text fields
 * to be non-empty, and the page closes when the server returns code 0.
 */
package activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.StairsEntity;

import java.io.File;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import utils.ImageLoader;
import utils.Utils;

/**
 * @description ：楼层编辑（添加）页面
 */
public class EditStairsPage extends BaseActivity {
    // region Vars
    private static final int REQUEST_GET_FROM_CAMERA = 0;
    private static final int REQUEST_GET_FROM_GALLERY = 1;

    // region Children Views
 
    private TextView title;
    private View backArrow;

    private EditText stairsEt;      // 楼层数
    private EditText otherNameEt;   // 楼层别名
    private View layoutContainer;   // 楼层平面图
    private TextView layoutHint;    // 平面图提示
    private ImageView layout;       // 楼层平面图

    private TextView submit;        // 提交按钮

    // endregion

    // region Others
 
    // intent request
    private String tempPath = "";
    // request
    private RequestCallback updateStairsCallback;
    // entity
    private StairsEntity stairs;

    // endregion
    // endregion

    // region Implement
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK change nothing, so a cancelled pick keeps the dialog and
        // the preview as they were.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case REQUEST_GET_FROM_CAMERA:
                // The camera wrote to the path saved in tempPath when it was opened; handleImg
                // processes that file and its result replaces tempPath.
                tempPath = Utils.handleImg(tempPath);
                ImageLoader.downLoadAndDisplayImageInList("file:///"+tempPath,layout);
                chooseImageDialog.cancel();
                break;
                case REQUEST_GET_FROM_GALLERY:
                // The gallery returns a URI that is resolved to a file path; if that fails the
                // dialog stays open so the user can try again.
                tempPath = Utils.getUrlPath(this, data.getData());
                if(TextUtils.isEmpty(tempPath)) {
                    showToast("图片地址获取失败");
                }else{
                    tempPath = Utils.handleImg(tempPath);
                    ImageLoader.downLoadAndDisplayImageInList("file:///" + tempPath,layout);
                    chooseImageDialog.cancel();
                }
                break;
            }
        }
    }

    @Override
    protected void onClick(int id, View v) {
        switch (id) {
            case R.id.back_button:
            finish();
            break;
            case R.id.submit:
            prepareToUpdate();
            break;
            case R.id.layout_container:
            showChooseImageDialog();
            break;
            case R.id.choose_image_selection_01:
            // Keeps the path the camera will write to, so onActivityResult can find the captured
            // photo.
            tempPath = Utils.openCamera(this,REQUEST_GET_FROM_CAMERA);
            break;
            case R.id.choose_image_selection_02:
            Utils.openGallary(this,REQUEST_GET_FROM_GALLERY);
            break;
            case R.id.choose_image_selection_03:
            chooseImageDialog.cancel();
            break;
        }
    }

    @Override
    protected void onDialogClicked(boolean isSure, int code) {
    }

    @Override
    public void preSetContentView() {
        // Null means adding a floor; otherwise afterAll fills the form and the preview from it.
        stairs = (StairsEntity) getApp().getBridgeData();
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_edit_stairs;
    }

    @Override
    public void setViews() {
        backArrow = get(R.id.back_button);
        title = get(R.id.title_text);
        stairsEt = get(R.id.stairs);
        otherNameEt = get(R.id.other_name);
        layoutContainer = get(R.id.layout_container);
        layoutHint = get(R.id.layout_hint);
        layout = get(R.id.stairs_layout_img);
        submit = get(R.id.submit);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        layoutContainer.setOnClickListener(this);
        submit.setOnClickListener(this);

    }

    @Override
    public void setAdapters() {
    }

    @Override
    public void afterAll() {
        if(stairs==null){
            title.setText(R.string.stair_manage_edition_add_title);
        }else{
            title.setText(R.string.stair_manage_edition_title);
            stairsEt.setText(stairs.getStairs());
            otherNameEt.setText(stairs.getName());
            // The hint is hidden because the existing plan image is shown in its place.
            layoutHint.setVisibility(View.INVISIBLE);
            ImageLoader.downLoadAndDisplayImageInList(stairs.getImgUrl(),layout);
        }
    }

    @Override
    public void onSure(int code) {

    }

    @Override
    public void onCancel(int code) {

    }

    @Override
    public void update(Observable observable, Object data) {

    }
    // endregion

    // region Logic Functions
    private void prepareToUpdate(){
        // This local stairs hides the entity field, which is why the request below uses
        // EditStairsPage.this.stairs.
        String stairs = stairsEt.getText().toString().trim();
        String name = otherNameEt.getText().toString().trim();
        boolean failed = false;
        if(TextUtils.isEmpty(stairs)){
            stairsEt.setError("楼层数不能为空");
            failed = true;
        }
        // Both fields are checked before returning, so each empty one gets its own error.
        if(TextUtils.isEmpty(name)){
            otherNameEt.setError("楼层别名不能为空");
            failed = true;
        }
        if(!failed){
            requestUpdateStairs(stairs,name);
        }
    }
    // endregion

    // region Network Request
    private void requestUpdateStairs(String stairs,String name){
        // One callback is reused; a submit while a request is running is ignored.
        if (updateStairsCallback == null) {
            updateStairsCallback = new UpdateStairsCallback();
        } else if (updateStairsCallback.isProcessing()) {
            return;
        }
        // An image is uploaded only when tempPath points to an existing file; with the initial
        // empty path nothing exists, so an edit without a new picture sends null.
        File img = new File(tempPath);
        if(img.exists()){
            // An empty id marks a new floor; otherwise the edited floor's id is sent.
            NetRequest.updateStairs(getApp().getCurrentUser().getMerchantId(), EditStairsPage.this.stairs==null?"":EditStairsPage.this.stairs.getId(), stairs,name,img, updateStairsCallback);
        }else {
            NetRequest.updateStairs(getApp().getCurrentUser().getMerchantId(), EditStairsPage.this.stairs==null?"":EditStairsPage.this.stairs.getId(), stairs,name,null, updateStairsCallback);
        }
    }

    class UpdateStairsCallback extends RequestCallback{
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
                //显示后台返回的信息
                showToast(data.getMsg());
                // The server message is always shown, but only code 0 closes the page.
                if (data.getCode() == 0) {
                    finish();
                }
            } else {
                showToast(R.string.alert_server);
            }
        }
    }

    // endregion
}
