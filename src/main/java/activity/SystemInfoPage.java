/*
 * Shows the message centre list of system notices for the current user. afterAll and a pull from
 * the top both call requestRefresh, which reuses one GetSystemInfoCallback and skips the call
 * while a request is running. The callback shows a progress dialog for the load and clears both
 * that dialog and the swipe spinner when the load ends. On a code-0 reply it replaces infos and
 * redraws the adapter, whose rows read infos by position.
 */
package activity;

import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.BaseActivity;
import base.BaseEntity;
import base.BaseRecyclerAdapter;
import base.BaseRecyclerViewHolder;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.SystemInfoEntity;

import java.util.ArrayList;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import utils.Utils;

import view.HorizontalDividerItemDecoration;
import view.SwipyRefreshLayout;
import view.SwipyRefreshLayoutDirection;

public class SystemInfoPage extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {
    private View backArrow;
    private TextView title;
    private SwipyRefreshLayout refresh;
    private RecyclerView recycler;
    /**
     * Owned by the activity and read by the adapter. The callback clears and refills it in place,
     * so the adapter never needs a new list.
     */
    private ArrayList<SystemInfoEntity> infos;
    private LVAdapter adapter;
    /**
     * One callback instance serves every load, so isProcessing can tell whether a request is still
     * out.
     */
    private RequestCallback getSystemInfos;

    @Override
    protected void onClick(int id, View view) {
        switch (id) {
            case R.id.back_button:
                finish();
                break;
        }
    }

    @Override
    protected void onDialogClicked(boolean b, int i) {

    }

    @Override
    public void preSetContentView() {
        infos = new ArrayList<SystemInfoEntity>();
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_system_info_list;
    }

    @Override
    public void setViews() {
        backArrow = get(R.id.back_button);
        title = get(R.id.title_text);
        refresh = get(R.id.refresh);
        recycler = get(R.id.recycler);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        refresh.setOnRefreshListener(this);
    }

    @Override
    public void setAdapters() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);
        Paint paint = new Paint();
        paint.setStrokeWidth(Utils.dip2px(this, 1));
        paint.setColor(findColor(R.color.very_light_purple));
        paint.setAntiAlias(true);
        // The dividers are 1dp and full width, because no margin is set on this builder.
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).paint(paint).build());
        // The adapter field is assigned in the same expression that attaches it, so the callback
        // can later call notifyDataSetChanged on it.
        recycler.setAdapter(adapter = new LVAdapter());
    }

    @Override
    public void afterAll() {
        title.setText("消息中心");
        requestRefresh();
    }

    @Override
    public void onSure(int i) {

    }

    @Override
    public void onCancel(int i) {

    }

    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // fetch new data
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            requestRefresh();
        }
    }

    private void requestRefresh() {
        if (getSystemInfos == null) {
            getSystemInfos = new GetSystemInfoCallback();
        }
        if (!getSystemInfos.isProcessing()) {
            // The request is keyed by the current user's id. No date range or page index is
            // passed.
            NetRequest.getSystemInfo(getApp().getCurrentUser().getId(), getSystemInfos);
        }
    }

    class LVAdapter extends BaseRecyclerAdapter {

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_info, parent, false));
        }

        @Override
        public int getItemCount() {
            return infos.size();
        }

        class ViewHolder extends BaseRecyclerViewHolder {
            TextView title, content, time;

            public ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void update(int position) {
                SystemInfoEntity info = infos.get(position);
                title.setText(info.getTitle());
                content.setText(info.getDigest());
                // Each row shows the title, the digest as body text, and the add time formatted to
                // the minute by Utils.getTimeToMin.
                time.setText(Utils.getTimeToMin(info.getAddTime()));
            }

            @Override
            public void preSetContentView() {

            }

            @Override
            public void setViews() {
                // The views are looked up once per holder and reused by update for every row the
                // holder is bound to.
                title = get(R.id.info_title);
                content = get(R.id.info_content);
                time = get(R.id.info_time);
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
            public void update(Observable observable, Object data) {

            }

            @Override
            public void onClick(View v) {

            }
        }
    }

    class GetSystemInfoCallback extends RequestCallback {

        @Override
        public void onStart() {
            // The dialog opens here, so both onError and onSuccess must close it along with the
            // pull spinner.
            showProgressDialog("正在加载...");
        }

        @Override
        public void onError(Exception ex) {
            refresh.setRefreshing(false);
            cancelProgressDialog();
            showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess(String data) {
            refresh.setRefreshing(false);
            cancelProgressDialog();
            // A null from preprocess is shown as a server alert. A non-zero code shows the
            // server's message and keeps the old list.
            Data d = Data.preprocess(data);
            if (d != null) {
                if (d.getCode() == 0) {
                    // The list is cleared before parsing, so each code-0 load replaces it instead
                    // of appending. notifyDataSetChanged runs even after a parse error, so the
                    // screen matches the list.
                    infos.clear();
                    try {
                        BaseEntity.addAllToList(d.getResult().optJSONArray("dataView"), infos, SystemInfoEntity.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.alert_parse);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(d.getMsg());
                }
            } else {
                showToast(R.string.alert_server);
            }
        }

    }
}
