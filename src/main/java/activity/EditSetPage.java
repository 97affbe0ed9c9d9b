/*
 * Shows a form for adding or editing a room package (name, price, cash back, breakfast option,
 * linked room type), where a null bridge entity means a new package. A single OneColumnPicker
 * serves both the breakfast choice and the room-type choice, and pickWhich records which list is
 * open so onPickerSure knows where the index belongs. Room types come from
 * NetRequest.getTypesAndStairs: afterAll loads them without opening the picker and, when editing,
 * restores the selected index from the package's layout id. A tap on the type row before loading
 * finishes starts a load that opens the picker on success. Submit checks every field and sends
 * updateRoomSet, with an empty id for a new package, and closes the page when the server returns
 * code 0.
 */
package activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseActivity;
import base.BaseEntity;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.RoomSetEntity;
import entity.RoomTypeEntity;

import java.util.ArrayList;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import view.OneColumnPicker;

public class EditSetPage extends BaseActivity implements OneColumnPicker.OneColumnListener {
    // region Vars
    // region Pick Targets
 
    private final int PICK_HAS_BREAKFAST = 0;
    private final int PICK_RELATE_TYPE   = 1;
    // endregion

    // region For Pick
 
    private int pickWhich; // 选择的是【早餐类型】还是【关联房型】
    /**
     * Uses the same order as the breakfast list in onPick (0, 1, 2); -1 blocks submit, and the
     * index is sent to the server as a string.
     */
    private int selectBreakfast = -1;// 早餐类型选择的下标
    /**
     * Index into types, turned into the room type id only at submit.
     */
    private int selectType = -1; // selectType=-1，表示没有选择
    private OneColumnPicker picker;
    /**
     * Set only after a successful parse; openTypes checks it to choose between showing the picker
     * and loading first.
     */
    private boolean isTypesLoaded = false;   // 从后台加载到的房型列表数据标识（当没有加载前，不能进行选择）
    private ArrayList<RoomTypeEntity> types;// 房型列表数据
    // endregion

    // region Other
 
    // views
    private View backArrow;
    private TextView title;
    private EditText setNameEt;
    private EditText setPriceEt;
    private EditText cashBackEt;
    private TextView submit;
    private TextView hasBreakfast;
    private TextView typeRelate;

    // request
    private RequestCallback getTypesCallback;
    private RequestCallback updateSetCallback;

    /** entity **/
    private RoomSetEntity set;
    // endregion
    // endregion

    // region Implement
    @Override
    protected void onClick(int id, View v) {
        switch (id) {
            case R.id.back_button:
                finish();
                break;
            case R.id.submit:
                prepareToUpdate();
                break;
            case R.id.has_breakfast_et:
                onPick(PICK_HAS_BREAKFAST);
                break;
            case R.id.relate_type_et:
                openTypes();
                break;
        }
    }

    @Override
    protected void onDialogClicked(boolean isSure, int code) {
    }

    @Override
    public void preSetContentView() {
        // Null means the page adds a new package; otherwise afterAll fills the form from it.
        set = (RoomSetEntity) getApp().getBridgeData();
        types = new ArrayList<>();
        picker = new OneColumnPicker(this);
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_edit_set;
    }

    @Override
    public void setViews() {
        backArrow = get(R.id.back_button);
        title = get(R.id.title_text);
        setNameEt = get(R.id.set_name_et);
        setPriceEt = get(R.id.set_price_et);
        cashBackEt = get(R.id.cash_back_et);
        hasBreakfast = get(R.id.has_breakfast_et);
        typeRelate = get(R.id.relate_type_et);
        submit = get(R.id.submit);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        hasBreakfast.setOnClickListener(this);
        typeRelate.setOnClickListener(this);
        picker.setOneColumnListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void setAdapters() {
    }

    @Override
    public void afterAll() {
        if (set == null) {
            title.setText(R.string.set_manage_add_title);
        } else {
            title.setText(R.string.set_manage_edit_title);
            setNameEt.setText(set.getName());
            hasBreakfast.setText(set.getIsBreakfast());
            // Maps the stored breakfast label back to its picker index; any other label leaves
            // selectBreakfast at -1, so the user must pick again before submitting.
            if ("含早".equals(set.getIsBreakfast())) {
                selectBreakfast = 1;
            } else if ("不含早".equals(set.getIsBreakfast())) {
                selectBreakfast = 0;
            } else if ("含双早".equals(set.getIsBreakfast())) {
                selectBreakfast = 2;
            }
            setPriceEt.setText(set.getPrice());
            cashBackEt.setText(set.getCashBack());
            typeRelate.setText(set.getRelateType());

        }
        // false means the list is loaded without opening the picker; on success only the saved
        // room type index is restored.
        requestGetTypes(false);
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

    // region OneColumnPicker Listener
    @Override
    public void onPickerSure(OneColumnPicker picker, int which) {
        // pickWhich decides whether the index is a breakfast option or a position in types.
        switch (pickWhich){
            case PICK_HAS_BREAKFAST:
                selectBreakfast = which;
                // Each breakfast case returns after closing the picker, so the cancel at the end
                // of the method runs only for the room-type branch.
                switch (which){
                    case 0:
                        hasBreakfast.setText("不含早");
                        picker.cancelPicker();
                        return;
                    case 1:
                        hasBreakfast.setText("含早");
                        picker.cancelPicker();
                        return;
                    case 2:
                        hasBreakfast.setText("含双早");
                        picker.cancelPicker();
                        return;
                    default:
                        picker.cancelPicker();
                        return;
                }
            case PICK_RELATE_TYPE:
                selectType = which;
                // which is the row in the list built from types in onPick, so it indexes types
                // directly.
                typeRelate.setText(types.get(which).getName());

        }
        picker.cancelPicker();

    }

    @Override
    public void onPickerCancel(OneColumnPicker picker, int which) {
        picker.cancelPicker();
    }

    @Override
    public void onScrolled(OneColumnPicker picker, int which) {
    }
    // endregion

    // region Logic Functions
    private void prepareToUpdate(){
        // Every check runs before deciding, so all missing fields are flagged at once; for
        // example, an empty name with no breakfast chosen gives a toast plus an error on the name
        // field, and no request is sent.
        String setName = setNameEt.getText().toString().trim();
        String name = null;
        String setPrice = setPriceEt.getText().toString().trim();
        String price = null;
        String setCashBack = cashBackEt.getText().toString().trim();
        String cashBack = null;
        String isBreakfast = null;
        String id = null;
        boolean failed = false;
        if(selectBreakfast<0){
            showToast("请选择早餐类型");
            failed = true;
        }else{
            // The index itself is sent, e.g. a selection of 2 becomes "2".
            isBreakfast = String.valueOf(selectBreakfast);
        }
        if(selectType<0){
            showToast("请选择关联房型");
            failed = true;
        }else{
            // Resolves the picked row to its room type id only when the package is submitted.
            id = types.get(selectType).getId();
        }
        if(TextUtils.isEmpty(setName)){
            setNameEt.setError("套餐名不能为空");
            failed = true;
        }else{
            name = setName;
        }
        if(TextUtils.isEmpty(setPrice)){
            setPriceEt.setError("套餐价格不能为空");
            failed = true;
        }else{
            price = setPrice;
        }
        if(TextUtils.isEmpty(setCashBack)){
            cashBackEt.setError("套餐返现不能为空");
            failed = true;
        }else{
            cashBack = setCashBack;
        }
        if(!failed){
            requestUpdate(name,id,price,cashBack,isBreakfast);
        }

    }
    // endregion

    // region Network Request
    private void requestGetTypes(boolean onPick){
        // One callback is reused; while a load is still running, further calls return early and
        // the running load keeps its own needShow.
        if(getTypesCallback==null){
            getTypesCallback = new GetTypesCallback();
        }else if(getTypesCallback.isProcessing()){
            return;
        }
        ((GetTypesCallback)getTypesCallback).needShow = onPick;
        NetRequest.getTypesAndStairs(getApp().getCurrentUser().getMerchantId(), "2", getTypesCallback);
    }

    /**
     * needShow controls whether a successful load opens the room-type picker; requestGetTypes sets
     * it before each request.
     */
    class GetTypesCallback extends RequestCallback{
        /** 是否在加载完数据后选择 **/
        boolean needShow = true;

        @Override
        public void onStart() {
            showProgressDialog("正在加载房型...");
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
                    // The list is cleared before parsing so a reload replaces old entries; if
                    // parsing throws, isTypesLoaded keeps its previous value.
                    types.clear();
                    try {
                        //从返回的数据中获取房型列表
                        BaseEntity.addAllToList(data.getResult().optJSONArray("apartmentLayoutList"), types,
                                RoomTypeEntity.class);
                        isTypesLoaded = true;
                        if (needShow){
                            // isTypesLoaded is already true here, so openTypes shows the picker
                            // instead of requesting again.
                            openTypes();
                        }
                        // When editing, selects the first type whose id equals the package's
                        // layout id; with no match selectType keeps its earlier value, -1 on first
                        // load.
                        if(set!=null){
                            for(int i = 0;i<types.size();i++){
                                if(set.getLayoutId().equals(types.get(i).getId())){
                                    selectType = i;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.alert_parse);
                    }
                } else {
                    //显示后台返回的出错信息
                    showToast(data.getMsg());
                }
            } else {
                showToast(R.string.alert_server);
            }
        }
    }

    private void requestUpdate(String name,String roomTypeId,String price,String cashBack,String isBreakfast){
        // Same single-callback guard as the type load, so a second submit while one is running is
        // ignored.
        if (updateSetCallback == null) {
            updateSetCallback = new UpdateCallback();
        } else if (updateSetCallback.isProcessing()) {
            return;
        }
        // An empty id tells the request this is a new package; otherwise the edited package's id
        // is sent.
        NetRequest.updateRoomSet(getApp().getCurrentUser().getMerchantId(),set==null?"":set.getId(),name,roomTypeId,price,cashBack,isBreakfast, updateSetCallback);
    }

    class UpdateCallback extends RequestCallback{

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
                // The server message is shown in every case, but only code 0 closes the page.
                if (data.getCode() == 0) {
                    finish();
                }
            } else {
                showToast(R.string.alert_server);
            }
        }
    }
    // endregion

    // region Others
    private void openTypes(){
        // Opens the type picker at once if types are loaded, otherwise loads them with needShow
        // true so the success callback opens it.
        if(isTypesLoaded) {
            onPick(PICK_RELATE_TYPE);
        }else {
            requestGetTypes(true);
        }

    }
    /**
     * Loads the picker with the list for the chosen target before showing it; the breakfast order
     * here defines the meaning of selectBreakfast.
     */
    private void onPick(int which){
        pickWhich = which;

        switch (which) {
            case PICK_RELATE_TYPE:
                picker.setData(RoomTypeEntity.getArray(types));
                break;
            case PICK_HAS_BREAKFAST:
                picker.setData(new String[]{"不含早","含早","含双早"});
                break;
        }
        picker.showPicker();
    }
    // endregion
}
