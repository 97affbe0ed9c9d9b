/*
 * Shows the room types held by the hosting RoomManagePage as a single-choice list: one text row
 * per entry, with a checked or unchecked circle drawable on its right. The adapter reads the list
 * from the activity on every call and keeps no copy, so a selection made here is written straight
 * onto the activity's RoomTypeEntity objects. The list is redrawn each time the fragment becomes
 * visible again. Pull-to-refresh loads nothing and only ends the spinner.
 */
package fragment;

import activity.RoomManagePage;
import activity.RoomManagePage.RoomTypeEntity;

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

public class RoomTypeFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {
    private RecyclerView recycler;
    private SwipyRefreshLayout refresh;
    private LVAdapter adapter;

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Redraws because the activity's list may have changed while this fragment was hidden; it
        // relies on setAdapters having already created the adapter.
        if (!hidden) {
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
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        Paint paint = new Paint();
        paint.setStrokeWidth(Utils.dip2px(activity, 1.0F));
        paint.setColor(findColor(R.color.very_light_purple));
        paint.setAntiAlias(true);
        recycler
                .addItemDecoration(new HorizontalDividerItemDecoration.Builder(activity)
                        .paint(paint).build());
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
        // No data is fetched here, so the only work is to stop the indicator that the swipe
        // started.
        refresh.setRefreshing(false);
    }

    class LVAdapter extends BaseRecyclerAdapter {

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(RoomTypeFragment.this.getLayoutInflater().inflate(
                    R.layout.item_generic_circle_text, parent, false));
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
            public void setViews() {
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
            public void update(int position) {
                RoomTypeEntity entity = getList().get(getPosition());
                tv.setText(entity.getTypes());
                // The circle icon comes from the entity's flag, so after onSelected changes the
                // flags, the full redraw is what moves the check mark.
                selected(entity.isSelected());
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
                    // The listener is attached to itemView, so this branch runs only if the row's
                    // root view carries the id generic_circle_item.
                    case R.id.generic_circle_item:
                        onSelected(v);
                        break;
                    default:
                        break;
                }
            }

            /**
             * Only the right slot gets a drawable; top, left and bottom are passed as null, which
             * clears any drawable set there.
             */
            void selected(boolean selected) {
                tv.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        RoomTypeFragment.this.findDrawable(selected ? R.mipmap.item_circle_checked
                                : R.mipmap.item_circle_unchecked), null);
            }

            /**
             * Keeps exactly one row selected once any row is chosen. Tapping an unselected row
             * marks it and clears every other row, then redraws all rows. Tapping the row that is
             * already selected does nothing, so the selection can't be emptied from here. Example:
             * with A selected and B, C not, tapping C gives A false, B false, C true.
             */
            void onSelected(View v) {
                RoomTypeEntity entity = getList().get(getPosition());
                if (!entity.isSelected()) {
                    entity.setIsSelected(true);
                    // Only the view's state flag changes here; the visible icon follows from the
                    // entity flag when update runs after notifyDataSetChanged.
                    v.setSelected(true);
                    for (int i = 0; i < getList().size(); i++) {
                        RoomTypeEntity other = getList().get(i);
                        if (i != getPosition()) {
                            other.setIsSelected(false);
                        }
                    }
                    LVAdapter.this.notifyDataSetChanged();
                }
            }
        }

        @Override
        public int getItemCount() {
            return getList().size();
        }

        /**
         * Returns the activity's own list on every call, so the host must be a RoomManagePage or
         * the cast throws ClassCastException.
         */
        ArrayList<RoomTypeEntity> getList() {
            return ((RoomManagePage) activity).getTypes();
        }
    }
}
