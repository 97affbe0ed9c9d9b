/*
 * Lets the user pick room types for the activity id passed in the "activityId" extra, and returns
 * the chosen ids to the caller. Room types load through NetRequest.getRelatedTypes into types, and
 * the entries the server marks as selected are also put into deletes. Row taps, select-all and
 * cancel change each entity's isSelected flag and the deletes set together. checkSelect then shows
 * the bottom bar and syncs the select-all toggle. Confirm sends the picked layout ids back as a
 * comma-separated "ids" extra with RESULT_OK.
 */
package activity;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;
import base.BaseEntity;
import base.BaseRecyclerAdapter;
import base.BaseRecyclerViewHolder;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.RoomTypeSelectEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import utils.ImageLoader;

import view.HorizontalDividerItemDecoration;
import view.SwipyRefreshLayout;
import view.SwipyRefreshLayoutDirection;

public class RoomTypeSelectPage extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {
    private View backArrow;
    private View bottomBar;
    private TextView title;
    private TextView selectAll;

    private RecyclerView recycler;
    private SwipyRefreshLayout refresh;

    /**
     * Holds the entries currently picked and is kept in step with each entity's isSelected flag.
     * As a HashSet it ignores a second add of the same entry.
     */
    private HashSet<RoomTypeSelectEntity> deletes;
    private ArrayList<RoomTypeSelectEntity> types;

    private LVAdapter adapter;

    private String activityId;
    private TextView middleButton;
    private TextView rightButton;
    /**
     * The callbacks are created lazily and reused, so their isProcessing state can stop a second
     * request while one is still running.
     */
    private RequestCallback refreshPageCallback;
    private RequestCallback nextPageCallback;

    @Override protected void onClick(int id, View view) {
        switch (view.getId()) {
            case R.id.back_button  : finish(); break;
            case R.id.all_pick     : onSelectAll(); break;
            case R.id.middle_button: cancelAllSelect(); break;
            case R.id.right_button:  onConfirm(); break;
        }
    }

    @Override protected void onDialogClicked(boolean sure, int request) {}

    @Override public void preSetContentView() {
        deletes = new HashSet<>();
        types = new ArrayList<>();

        // Null if the extra is absent; the value is passed unchanged to every getRelatedTypes
        // call.
        activityId = getIntent().getStringExtra("activityId");
    }

    @Override public int contentViewResourceId() { return R.layout.page_room_type_selection; }

    @Override public void setViews() {
        title = get(R.id.title_text);
        backArrow = get(R.id.back_button);
        refresh = get(R.id.swipy);
        recycler = get(R.id.recycler);
        bottomBar = get(R.id.bottom_bar);
        selectAll = get(R.id.all_pick);
        middleButton = get(R.id.middle_button);
        rightButton  = get(R.id.right_button);

        get(R.id.left_button).setVisibility(View.INVISIBLE);
    }

    @Override public void setListeners() {
        backArrow.setOnClickListener(this);
        selectAll.setOnClickListener(this);
        middleButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        refresh.setOnRefreshListener(this);
    }

    @Override public void setAdapters() {
        RecyclerView.LayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layout);

        Paint paint = new Paint(); // 设置分割线属性（颜色，粗细）
        paint.setStrokeWidth(10);
        paint.setColor(findColor(R.color.very_light_purple));
        paint.setAntiAlias(true);

        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .paint(paint).build());
        recycler.setAdapter(adapter = new LVAdapter());
    }

    @Override public void afterAll() {
        title.setText("促销房型");

        middleButton.setText("　取消　");
        rightButton.setText("　选择　");

        // Nothing is picked before the first load, so the bar starts hidden. checkSelect shows it
        // once something is picked.
        if(deletes.size() == 0) bottomBar.setVisibility(View.GONE);

        requestRefresh();
    }

    @Override public void onSure(int action) {}

    @Override public void onCancel(int action) {}

    @Override public void update(Observable observable, Object o) {}

    private void requestRefresh() {
        if(refreshPageCallback == null) refreshPageCallback = new RefreshPageCallback();

        // A pull while the previous refresh is still running sends no second request.
        if(!refreshPageCallback.isProcessing())
            NetRequest.getRelatedTypes(activityId, refreshPageCallback);
    }

    private void requestNextPage() {
        if(nextPageCallback == null) nextPageCallback = new NextPageCallback();

        if(!nextPageCallback.isProcessing())
            NetRequest.getRelatedTypes(activityId, refreshPageCallback);
    }

    // ----------------------------------------------------------------------------------------
    private void onSelectAll() {
        // The set is cleared first and then either left empty or refilled with every entry. The
        // toggle's current selected state tells which way to go.
        deletes.clear();

        if(selectAll.isSelected()) {
            for(RoomTypeSelectEntity type: types) type.setIsSelected(false);
        }
        else {
            for(RoomTypeSelectEntity type: types) {
                type.setIsSelected(true);
                deletes.add(type);
            }
        }

        // The toggle flips only after the loop, because the branch above read its old state.
        selectAll.setSelected(!selectAll.isSelected());
        adapter.notifyDataSetChanged();
        checkSelect();
    }

    private void checkSelect() {
        // Example with 5 types: 2 picked shows the bar and clears the toggle; 5 picked shows the
        // bar and sets the toggle. With 0 picked neither branch runs, so the bar and toggle keep
        // their state. With 0 types and 0 picked, the second branch sets the toggle.
        if(deletes.size() > 0 && deletes.size() < types.size()) {
            bottomBar.setVisibility(View.VISIBLE);
            selectAll.setSelected(false);
        }
        else if(deletes.size() == types.size()) {
            bottomBar.setVisibility(View.VISIBLE);
            selectAll.setSelected(true);
        }
    }

    private void cancelAllSelect() {
        // Only picked entries need resetting, since every other entry's flag is already false.
        // notifyDataSetChanged then redraws all circles.
        for(RoomTypeSelectEntity type: deletes) type.setIsSelected(false);
        deletes.clear();
        selectAll.setSelected(false);

        bottomBar.setVisibility(View.GONE);

        adapter.notifyDataSetChanged();
    }

    private void onConfirm() {
        if(deletes.size() == 0) showToast("请选择要参与活动的房型");
        else {
            StringBuilder sb = new StringBuilder();

            for(RoomTypeSelectEntity entity: deletes) {
                sb.append(entity.getApaLayoutId());
                sb.append(",");
            }

            Intent it = new Intent();
            // deletes is non-empty here, so sb ends with a comma, and cutting the last character
            // gives e.g. "3,7". HashSet iteration order is unspecified, so the ids need not follow
            // list order.
            it.putExtra("ids", sb.substring(0, sb.length() - 1));
            systemOut(sb.substring(0, sb.length() - 1));
            setResult(RESULT_OK, it);
            finish();
        }
    }

    // ------------------------------------------------------------------------------------------
    @Override public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A pull from the top reloads the whole list. Any other direction asks for more.
        if(SwipyRefreshLayoutDirection.TOP == direction) {
            requestRefresh();
        }
        else {
            requestNextPage();
        }
    }

    // ------------------------------------------------------------------------------------------
    class LVAdapter extends BaseRecyclerAdapter {
        @Override public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_room_type_manage, parent, false));
        }

        @Override public int getItemCount() { return types.size(); }

        // ----------------------------------------------------------------------------------------
        class ViewHolder extends BaseRecyclerViewHolder {
            private ImageView img;
            private ImageView  circle;
            private TextView bed;
            private TextView area;
            private TextView name;
            private TextView volume;

            public ViewHolder(View itemView) { super(itemView); }

            @Override public void preSetContentView() {}

            @Override public void setViews() {
                name = get(R.id.name);
                area = get(R.id.area);
                volume = get(R.id.volume);
                bed = get(R.id.bed);
                img = get(R.id.img);
                circle = get(R.id.circle);
            }

            @Override public void setListeners() { itemView.setOnClickListener(this); }

            @Override public void setAdapters() {}

            @Override public void afterAll() {}

            @Override public void update(Observable observable, Object o) {}

            @Override public void onClick(View v) {
                if (v == itemView) {
                    // getPosition maps the tapped row back to its entry in types.
                    RoomTypeSelectEntity type = types.get(getPosition());
                    type.setIsSelected(!type.isSelected());
                    // Only this row's circle is redrawn directly; the adapter is not notified.
                    onSelected(type.isSelected());

                    if (type.isSelected()) deletes.add(type);
                    else deletes.remove(type);

                    // Runs after deletes changes so the bar and toggle reflect the new count.
                    checkSelect();
                }
            }

            /**
             * Binds row number from types. The circle mirrors the entity's isSelected flag, so
             * rebinding after a scroll keeps the pick visible.
             */
            @Override public void update(int number) {
                RoomTypeSelectEntity type = types.get(number);

                ImageLoader.downLoadAndDisplayImageInList(type.getImgUrl(), img);
                circle.setSelected(type.isSelected());
                name.setText(type.getApaLayoutName());
                volume.setText("人数：" + type.getNumber());
                area.setText("面积：" + type.getPlane());
                // "1".equals maps exactly "1" to the first label. Any other value, including null,
                // gets the second.
                bed.setText("床型：" + ( "1".equals(type.getIsBed()) ? "大床" : "小床" ) );
            }

            void onSelected(boolean isSelected) {
                circle.setSelected(isSelected);
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    class RefreshPageCallback extends RequestCallback {
        @Override public void onStart() {}

        @Override public void onError(Exception e) {
            refresh.setRefreshing(false);
            showToast(R.string.alert_internet);
        }

        @Override public void onSuccess(String result) {
            refresh.setRefreshing(false);

            // A null parse shows the server alert, code 0 is success, and any other code shows the
            // server's message.
            Data d = Data.preprocess(result);
            if(d != null) {
                if(d.getCode() == 0) {
                    // A refresh replaces both lists, then rebuilds the picks from the server's
                    // selected flags.
                    types.clear();
                    deletes.clear();

                    try {
                        BaseEntity.addAllToList(d.getResult().optJSONArray("dataView"), types,
                                RoomTypeSelectEntity.class);

                        for(RoomTypeSelectEntity type: types)
                            if(type.isSelected()) deletes.add(type);

                        checkSelect();
                    }
                    catch(Exception e) {
                        e.printStackTrace();

                        showToast(R.string.alert_parse);
                    }

                    // Runs whether or not parsing threw, so the list shows its cleared or refilled
                    // state either way.
                    adapter.notifyDataSetChanged();
                }
                else showToast(d.getMsg());
            }
            else showToast(R.string.alert_server);
        }
    }

    // ------------------------------------------------------------------------------------------
    class NextPageCallback extends RequestCallback {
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

            Data d = Data.preprocess(result);
            if(d != null) {
                if(d.getCode() == 0) {
                    try {
                        // Appends without clearing types. Appended entries are not added to
                        // deletes, and checkSelect is not called.
                        BaseEntity.addAllToList(d.getResult().optJSONArray("dataView"), types,
                                RoomTypeSelectEntity.class);

                        adapter.notifyDataSetChanged();
                    }
                    catch(Exception e) {
                        e.printStackTrace();

                        showToast(R.string.alert_parse);
                    }
                }
                else showToast(d.getMsg());
            }
            else showToast(R.string.alert_server);
        }
    }
}
