/*
 * Shows a single-choice list of stairs entries owned by the host RoomManagePage. The adapter calls
 * getStairs() on the activity every time it needs data, so this fragment keeps no copy of its own.
 * Tapping an unselected row marks it, clears the flag on every other entry and redraws the list.
 * The flags live in the host's entities, so the host sees the choice directly. A pull-to-refresh
 * only stops the spinner, and showing the fragment again redraws from the host's current list.
 */
package fragment;

import activity.RoomManagePage;

import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.BaseFragment;
import base.BaseRecyclerAdapter;
import base.BaseRecyclerViewHolder;

import com.sinata.smarttravelprovider.R;

import java.util.ArrayList;
import java.util.Observable;

import utils.Utils;

import view.HorizontalDividerItemDecoration;
import view.SwipyRefreshLayout;
import view.SwipyRefreshLayoutDirection;

public class RoomStairsFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {
    private RecyclerView recycler;
    private LVAdapter adapter;
    private SwipyRefreshLayout refresh;

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Redraws from the host's list, whose contents or flags may have changed while the
            // fragment was hidden.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void preSetContentView() {
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.fragment_generic_refresh_list;
    }

    @Override
    public void setViews() {
        recycler = get(R.id.list);
        refresh = get(R.id.swipy);
    }

    @Override
    public void setListeners() {
        refresh.setOnRefreshListener(this);
    }

    @Override
    public void setAdapters() {
        adapter = new LVAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        Paint paint = new Paint();
        // Rows are separated by a 1dp divider drawn with this paint.
        paint.setStrokeWidth(Utils.dip2px(activity, 1));
        paint.setColor(findColor(R.color.very_light_purple));
        paint.setAntiAlias(true);
        HorizontalDividerItemDecoration dividerItemDecoration = new HorizontalDividerItemDecoration.Builder(activity).paint(paint).build();
        recycler.addItemDecoration(dividerItemDecoration);
        recycler.setAdapter(adapter);
    }

    @Override
    public void afterAll() {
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
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Nothing is loaded on refresh; the spinner is stopped at once.
        refresh.setRefreshing(false);
    }

    class LVAdapter extends BaseRecyclerAdapter {

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(RoomStairsFragment.this.getLayoutInflater().inflate(R.layout.item_generic_circle_text, parent, false));
        }

        @Override
        public int getItemCount() {
            return getList().size();
        }

        /**
         * Casts the host to RoomManagePage, so this fragment only works inside that activity.
         */
        ArrayList<RoomManagePage.RoomStairsEntity> getList() {
            return ((RoomManagePage) activity).getStairs();
        }

        class ViewHolder extends BaseRecyclerViewHolder {
            private TextView tv;

            public ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void preSetContentView() {

            }

            @Override
            public void update(int position) {
                // Indexes by getPosition() rather than the position argument.
                RoomManagePage.RoomStairsEntity stairs = getList().get(getPosition());
                tv.setText(stairs.getStairs());
                selected(stairs.isSelected());
            }

            @Override
            public void setViews() {
                // The root of the row layout is itself the TextView, so it is both the label and
                // the click target.
                tv = (TextView) itemView;
            }

            @Override
            public void setListeners() {
                itemView.setOnClickListener(this);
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
                // Only a view with id generic_circle_item triggers selection. The listener is set
                // on the root TextView, so that root needs this id.
                switch (v.getId()) {
                    case R.id.generic_circle_item:
                        onSelected(v);
                        break;
                }
            }

            void selected(boolean selected) {
                // The check state is shown as a right-hand compound drawable, not as a separate
                // view.
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, RoomStairsFragment.this.findDrawable(selected ? R.mipmap.item_circle_checked : R.mipmap.item_circle_unchecked), null);
            }

            void onSelected(View v) {
                RoomManagePage.RoomStairsEntity stairs = getList().get(getPosition());
                // Tapping the already selected row does nothing, so a row cannot be deselected by
                // tapping. After a tap on an unselected row, exactly that row is selected.
                if (!stairs.isSelected()) {
                    stairs.setIsSelected(true);
                    for (int i = 0; i < getList().size(); i++) {
                        RoomManagePage.RoomStairsEntity other = getList().get(i);
                        if (i != getPosition()) {
                            other.setIsSelected(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
