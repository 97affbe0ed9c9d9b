/*
 * Binds rows by passing each position to the holder's update; subclasses create holders and count
 * items.
 */
package base;

import android.support.v7.widget.RecyclerView;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        holder.update(position);
    }
}
