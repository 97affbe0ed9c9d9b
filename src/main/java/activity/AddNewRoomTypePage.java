/*
 * Runs a two-screen Android form that creates a room type, or edits one when the app hands over a
 * RoomTypeEntity as bridge data. The first screen collects name, area, guest count, bed type, wifi
 * and an optional image; the three choices come from one shared OneColumnPicker and are kept as
 * list indices. Next step checks those inputs, turns the indices into the strings the request
 * needs, and builds the second screen once, on first use. Its six text sections are edited in
 * EditContentPage and come back through onActivityResult. Submit sends every collected value
 * through NetRequest.updateRoomType, and UpdateRoomTypeCallback reports the outcome.
 */
package activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.BedEntity;
import entity.RoomTypeEntity;
import entity.VolumeEntity;
import entity.WifiEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import utils.ImageLoader;
import utils.Utils;

import view.OneColumnPicker;

public class AddNewRoomTypePage extends BaseActivity implements OneColumnPicker.OneColumnListener {

    /**
     * Image request codes. The EDIT_ codes start at 2 so that one switch in onActivityResult can
     * tell all eight results apart.
     */
    private static final int REQUEST_GET_FROM_CAMERA = 0;
    private static final int REQUEST_GET_FROM_GALLERY = 1;

    private View firstPage, nextPage;
    private View backArrow, tBackArrow, nextStep, addImg, tConfirm;
    private View bathRoomBody, utilityBody, mediaBody, foodBody, outlookBody, otherBody;
    private TextView title, tTitle, volume, bed, wifi;
    private TextView bathRoom, utility, media, food, outlook, other;
    private EditText nameEt, areaEt;
    private ImageView img;
    /**
     * Local path of the chosen image. It stays empty until an image is picked, and requestUpdate
     * attaches a file only when this path exists on disk.
     */
    private String tempPath = "";

    private ArrayList<VolumeEntity> volumes;
    private ArrayList<BedEntity> beds;
    private ArrayList<WifiEntity> wifis;
    private OneColumnPicker picker;

    /**
     * Values for pickWhich, naming which list the shared picker is showing.
     */
    private final int PICK_VOLUME = 0, PICK_BED = 1, PICK_WIFI = 2;
    /**
     * Set by pickWhich() before the picker opens, so that onPickerSure knows which index field and
     * label the chosen row belongs to.
     */
    private int pickWhich = 0;
    /**
     * Set to 0 when the first screen is shown and to 1 when the second screen is shown.
     */
    private int currentPage = 0;
    /**
     * Request codes for the six text sections of the second screen. Each result is routed back to
     * its own content field and label.
     */
    private final int EDIT_BATH = 2, EDIT_UTILITY = 3, EDIT_MEDIA = 4, EDIT_FOOD = 5, EDIT_OUTLOOK = 6, EDIT_OTHER = 7;

    private String roomName;
    private String area;
    private String persons;
    private String cbed;
    private String cwifi;
    private String bathRoomContent;
    private String utilityContent;
    private String mediaContent;
    private String foodContent;
    private String outlookContent;
    private String otherContent;
    /**
     * Indices into volumes, beds and wifis. -1 means nothing is chosen yet, and iniNextPage
     * refuses to move on while any index is still -1.
     */
    private int currentPerson = -1;
    private int currentBed = -1;
    private int currentWifi = -1;
    /**
     * Null when a new room type is being created. Otherwise it supplies the prefilled values and
     * the id sent on submit.
     */
    private RoomTypeEntity type;
    private RequestCallback updateRoomTypeCallback;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled camera, gallery or editor leaves the current
        // values and the image dialog as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_GET_FROM_CAMERA:
                    // For the camera, tempPath already holds the target path returned by
                    // openCamera when the camera was launched. The path returned by handleImg then
                    // replaces it.
                    tempPath = Utils.handleImg(tempPath);
                    ImageLoader.downLoadAndDisplayImageInList("file:///" + tempPath, img);
                    chooseImageDialog.cancel();
                    break;
                case REQUEST_GET_FROM_GALLERY:
                    // If the gallery URI cannot be resolved to a path, a toast is shown and the
                    // dialog stays open so the user can try again.
                    tempPath = Utils.getUrlPath(this, data.getData());
                    if (TextUtils.isEmpty(tempPath)) {
                        showToast("图片地址获取失败");
                        break;
                    }
                    tempPath = Utils.handleImg(tempPath);
                    ImageLoader.downLoadAndDisplayImageInList("file:///" + tempPath, img);
                    chooseImageDialog.cancel();
                    break;
                // Each editor result stores the returned "content" extra in the field that
                // requestUpdate sends, and shows it in the section's label.
                case EDIT_BATH:
                    bathRoomContent = data.getStringExtra("content");
                    bathRoom.setText(bathRoomContent);
                    break;
                case EDIT_UTILITY:
                    utilityContent = data.getStringExtra("content");
                    utility.setText(utilityContent);
                    break;
                case EDIT_MEDIA:
                    mediaContent = data.getStringExtra("content");
                    media.setText(mediaContent);
                    break;
                case EDIT_FOOD:
                    foodContent = data.getStringExtra("content");
                    food.setText(foodContent);
                    break;
                case EDIT_OUTLOOK:
                    outlookContent = data.getStringExtra("content");
                    outlook.setText(outlookContent);
                    break;
                case EDIT_OTHER:
                    otherContent = data.getStringExtra("content");
                    other.setText(otherContent);
                    break;
            }
        }
    }

    @Override
    protected void onClick(int id, View view) {
        switch (id) {
            // Both screens use the same back_button id, so the view instance decides what happens.
            // The second screen's arrow returns to the first screen, and the first screen's arrow
            // closes the page.
            case R.id.back_button:
                if (view == tBackArrow) toFirstPage();
                else finish();
                break;
            case R.id.next_step:
                iniNextPage();
                break;
            case R.id.room_volume:
                pickWhich(PICK_VOLUME);
                break;
            case R.id.room_bed:
                pickWhich(PICK_BED);
                break;
            case R.id.room_wifi:
                pickWhich(PICK_WIFI);
                break;
            case R.id.upload_img:
                showChooseImageDialog();
                break;
            case R.id.submit:
                requestUpdate();
                break;
            case R.id.bath_room_container:
                // Each section opens the editor with its current text and a limit of 200
                // characters. Its EDIT_ code makes sure the result lands in the matching field.
                EditContentPage.comeToHere(getString(R.string.room_add_new_room_bath_room), "输入内容不超过200个字", bathRoomContent, 200, this, EDIT_BATH);
                break;
            case R.id.utility_container:
                EditContentPage.comeToHere(getString(R.string.room_add_new_room_utility), "输入内容不超过200个字", utilityContent, 200, this, EDIT_UTILITY);
                break;
            case R.id.media_container:
                EditContentPage.comeToHere(getString(R.string.room_add_new_room_media), "输入内容不超过200个字", mediaContent, 200, this, EDIT_MEDIA);
                break;
            case R.id.food_container:
                EditContentPage.comeToHere(getString(R.string.room_add_new_room_food), "输入内容不超过200个字", foodContent, 200, this, EDIT_FOOD);
                break;
            case R.id.outlook_container:
                EditContentPage.comeToHere(getString(R.string.room_add_new_room_outlook), "输入内容不超过200个字", outlookContent, 200, this, EDIT_OUTLOOK);
                break;
            case R.id.other_container:
                EditContentPage.comeToHere(getString(R.string.room_add_new_room_other), "输入内容不超过200个字", otherContent, 200, this, EDIT_OTHER);
                break;
            case R.id.choose_image_selection_01:
                // The camera helper returns the path it will write to. That path is kept so the
                // REQUEST_GET_FROM_CAMERA branch can process it.
                tempPath = Utils.openCamera(this, REQUEST_GET_FROM_CAMERA);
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
        // The entity passed over from the previous page. Null selects create mode throughout this
        // class.
        type = (RoomTypeEntity) getApp().getBridgeData();
        wifis = new ArrayList<>();
        beds = new ArrayList<>();
        volumes = new ArrayList<>();
        picker = new OneColumnPicker(this);
        // The order matters: iniNextPage and afterAll map wifi index 0 to "1" and index 1 to "0".
        WifiEntity w = new WifiEntity();
        w.setWifi("是");
        wifis.add(w);
        w = new WifiEntity();
        w.setWifi("否");
        wifis.add(w);
        // Same rule for beds: index 0 maps to bed type "1" and index 1 maps to "0".
        BedEntity b = new BedEntity();
        b.setBed("大床");
        beds.add(b);
        b = new BedEntity();
        b.setBed("小床");
        beds.add(b);
        // Eight guest counts, 1 to 8, so index i means i+1 guests. Index 2, for example, is sent
        // as persons "3".
        VolumeEntity v = new VolumeEntity();
        v.setVolume("1人");
        volumes.add(v);
        v = new VolumeEntity();
        v.setVolume("2人");
        volumes.add(v);
        v = new VolumeEntity();
        v.setVolume("3人");
        volumes.add(v);
        v = new VolumeEntity();
        v.setVolume("4人");
        volumes.add(v);
        v = new VolumeEntity();
        v.setVolume("5人");
        volumes.add(v);
        v = new VolumeEntity();
        v.setVolume("6人");
        volumes.add(v);
        v = new VolumeEntity();
        v.setVolume("7人");
        volumes.add(v);
        v = new VolumeEntity();
        v.setVolume("8人");
        volumes.add(v);
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_add_new_room_type;
    }

    @Override
    public void setViews() {
        firstPage = get(R.id.content);
        backArrow = get(R.id.back_button);
        title = get(R.id.title_text);
        nameEt = get(R.id.room_name_et);
        areaEt = get(R.id.room_area_et);
        volume = get(R.id.room_volume);
        bed = get(R.id.room_bed);
        wifi = get(R.id.room_wifi);
        img = get(R.id.img);
        addImg = get(R.id.upload_img);
        nextStep = get(R.id.next_step);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        volume.setOnClickListener(this);
        bed.setOnClickListener(this);
        wifi.setOnClickListener(this);
        addImg.setOnClickListener(this);
        picker.setOneColumnListener(this);
        nextStep.setOnClickListener(this);
    }

    @Override
    public void setAdapters() {

    }

    @Override
    public void afterAll() {
        // Prefills the first screen in edit mode. It depends on the option lists built in
        // preSetContentView, because beds and wifis are indexed here.
        if (type == null) {
            title.setText(R.string.room_add_new_room_type_title);
        } else {
            title.setText("修改房型");
            nameEt.setText(type.getName());
            // Keeps only the digits of the stored area so the edit field holds a bare number; "30
            // sqm" becomes "30".
            areaEt.setText(type.getArea().replaceAll("\\D", ""));
            volume.setText(type.getVolume());
            String num = type.getVolume();
            if (!TextUtils.isEmpty(num)) {
                try {
                    // Reads the digits of the volume text, so "3人" gives 3 and currentPerson 2. If
                    // there are no digits, parsing the empty string throws, the exception is
                    // swallowed, and currentPerson stays -1.
                    int n = Integer.valueOf(type.getVolume().replaceAll("\\D", ""));
                    currentPerson = n - 1;
                } catch (Exception e) {
                }
            }
            // Reverses the submit mapping: bed type "1" gives index 0 and "0" gives index 1. Any
            // other value leaves -1 and a blank label.
            if ("0".equals(type.getBedType())) currentBed = 1;
            else if ("1".equals(type.getBedType())) currentBed = 0;
            if (currentBed >= 0) bed.setText(beds.get(currentBed).getBed());
            if (!TextUtils.isEmpty(type.getIsWifi())) {
                if ("0".equals(type.getIsWifi())) currentWifi = 1;
                else if ("1".equals(type.getIsWifi())) currentWifi = 0;
            }
            // The label is set only when a known wifi value was mapped, so the user must choose if
            // the stored value was anything else.
            if (currentWifi >= 0) wifi.setText(wifis.get(currentWifi).getWifi());
            ImageLoader.downLoadAndDisplayImageInList(type.getImgUrl(), img);
        }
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
    public void onPickerSure(OneColumnPicker picker, int selected) {
        // Stores the chosen row in the index field that pickWhich names, updates that label, then
        // closes the picker.
        switch (pickWhich) {
            case PICK_VOLUME:
                currentPerson = selected;
                volume.setText(volumes.get(selected).getVolume());
                break;
            case PICK_BED:
                currentBed = selected;
                bed.setText(beds.get(selected).getBed());
                break;
            case PICK_WIFI:
                currentWifi = selected;
                wifi.setText(wifis.get(selected).getWifi());
                break;
        }
        picker.cancelPicker();
    }

    @Override
    public void onPickerCancel(OneColumnPicker picker, int selected) {
        picker.cancelPicker();
    }

    /**
     * Reloads the one shared picker with the requested list each time it opens, clearing the rows
     * left from the previous list.
     */
    private void pickWhich(int which) {
        pickWhich = which;
        picker.clearData();
        switch (pickWhich) {
            case PICK_VOLUME:
                picker.setData(VolumeEntity.getStrings(volumes));
                picker.showPicker();
                break;
            case PICK_BED:
                picker.setData(BedEntity.getStrings(beds));
                picker.showPicker();
                break;
            case PICK_WIFI:
                picker.setData(WifiEntity.getStrings(wifis));
                picker.showPicker();
                break;
        }
    }

    @Override
    public void onScrolled(OneColumnPicker picker, int selected) {

    }

    private void toFirstPage() {
        setContentView(firstPage);
        currentPage = 0;
    }

    private void iniNextPage() {
        // Every check runs, even after one fails, so all missing inputs are flagged at once rather
        // than one per tap.
        boolean canStart = true;
        roomName = nameEt.getText().toString().trim();
        area = areaEt.getText().toString().trim();
        // persons and cbed are cleared on each attempt and refilled only from valid indices.
        persons = cbed = null;
        if (TextUtils.isEmpty(roomName)) {
            nameEt.setError("房型名不能为空");
            canStart = false;
        }
        if (TextUtils.isEmpty(area)) {
            areaEt.setError("面积不能为空");
            canStart = false;
        }
        if (currentPerson < 0) {
            showToast("请选择入住人数");
            canStart = false;
        } else
            persons = String.valueOf(currentPerson + 1);
        if (currentBed < 0) {
            showToast("请选择床型");
            canStart = false;
        } else
            cbed = currentBed == 0 ? "1" : "0";
        if (currentWifi < 0) {
            showToast("请选择是否含wifi");
            canStart = false;
        } else
            cwifi = currentWifi == 0 ? "1" : "0";
        // The second screen is built once and reused. Text edited there survives going back and
        // forth, and the entity prefill below runs only on first build, so it cannot overwrite the
        // user's edits.
        if (nextPage == null) {
            // The first screen's parent supplies layout params; attachToRoot is false because
            // setContentView attaches the view later.
            nextPage = getLayoutInflater().inflate(R.layout.page_add_new_room_type_next_page, (ViewGroup) firstPage.getParent(), false);
            tBackArrow = nextPage.findViewById(R.id.back_button);
            tTitle = (TextView) nextPage.findViewById(R.id.title_text);
            bathRoomBody = nextPage.findViewById(R.id.bath_room_container);
            bathRoom = (TextView) nextPage.findViewById(R.id.bath_room);
            utilityBody = nextPage.findViewById(R.id.utility_container);
            utility = (TextView) nextPage.findViewById(R.id.utility);
            mediaBody = nextPage.findViewById(R.id.media_container);
            media = (TextView) nextPage.findViewById(R.id.media);
            foodBody = nextPage.findViewById(R.id.food_container);
            food = (TextView) nextPage.findViewById(R.id.food);
            outlookBody = nextPage.findViewById(R.id.outlook_container);
            outlook = (TextView) nextPage.findViewById(R.id.outlook);
            otherBody = nextPage.findViewById(R.id.other_container);
            other = (TextView) nextPage.findViewById(R.id.other);
            tConfirm = nextPage.findViewById(R.id.submit);
            tBackArrow.setOnClickListener(this);
            bathRoomBody.setOnClickListener(this);
            utilityBody.setOnClickListener(this);
            mediaBody.setOnClickListener(this);
            foodBody.setOnClickListener(this);
            outlookBody.setOnClickListener(this);
            otherBody.setOnClickListener(this);
            tConfirm.setOnClickListener(this);
            if (type == null) {
                tTitle.setText(R.string.room_add_new_room_type_title);
            } else {
                tTitle.setText("修改房型");
                bathRoomContent = type.getShowerRoom();
                bathRoom.setText(bathRoomContent);
                utilityContent = type.getFacilities();
                utility.setText(utilityContent);
                mediaContent = type.getMedia();
                media.setText(mediaContent);
                foodContent = type.getRestaurant();
                food.setText(foodContent);
                outlookContent = type.getOutlook();
                outlook.setText(outlookContent);
                otherContent = type.getOtherService();
                other.setText(otherContent);
            }
        }
        // The second screen is shown only when every check passed, though it may already have been
        // built by an earlier failed attempt.
        if (canStart) {
            setContentView(nextPage);
            currentPage = 1;
        }
    }

    private void requestUpdate() {
        // One callback is created lazily and reused. A new request is skipped while that callback
        // reports it is still processing, which blocks repeated submits from taps.
        if (updateRoomTypeCallback == null)
            updateRoomTypeCallback = new UpdateRoomTypeCallback();
        if (!updateRoomTypeCallback.isProcessing()) {
            // When no image was picked, tempPath is empty and this File does not exist, so the
            // request without a file below is taken.
            File imgFile = new File(tempPath);
            if (imgFile.exists()) {
                // The id is an empty string when creating and the entity's id when editing. The
                // other values are the ones collected from both screens.
                NetRequest.updateRoomType(
                        getApp().getCurrentUser().getMerchantId(),
                        type == null ? "" : type.getId(),
                        roomName,
                        cwifi,
                        persons,
                        area,
                        cbed,
                        bathRoomContent,
                        utilityContent,
                        mediaContent,
                        foodContent,
                        outlookContent,
                        otherContent,
                        imgFile,
                        updateRoomTypeCallback);
            } else {
                // Same request with null in place of the image file.
                NetRequest.updateRoomType(
                        getApp().getCurrentUser().getMerchantId(),
                        type == null ? "" : type.getId(),
                        roomName,
                        cwifi,
                        persons,
                        area,
                        cbed,
                        bathRoomContent,
                        utilityContent,
                        mediaContent,
                        foodContent,
                        outlookContent,
                        otherContent,
                        null,
                        updateRoomTypeCallback);
            }
        }
    }

    /**
     * An inner class, so its callbacks can use the activity's progress dialog, toasts and
     * finish().
     */
    class UpdateRoomTypeCallback extends RequestCallback {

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
            // The server message is shown whenever the reply parses. Only code 0 closes the page;
            // a reply that cannot be parsed shows the generic server alert.
            Data data = Data.preprocess(result);
            if (data != null) {
                showToast(data.getMsg());
                if (data.getCode() == 0) finish();
            } else
                showToast(R.string.alert_server);
        }
    }

}
