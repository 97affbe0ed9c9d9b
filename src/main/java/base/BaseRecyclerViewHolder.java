/*
 * Runs the Controller setup hooks on the given item view during construction; the adapter later
 * calls update for each bound position.
 */
package base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract  class BaseRecyclerViewHolder extends RecyclerView.ViewHolder implements Controller{

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
        // These run before subclass field initializers, so the hooks can't read subclass fields.
        preSetContentView();
        setViews();
        setListeners();
        setAdapters();
        afterAll();
    }

    protected <T extends View> T get(int id) {
        return (T) itemView.findViewById(id);
    }


    public abstract void  update(int position);

    @Override
    public int contentViewResourceId() {
        return 0;
    }


    @Override
    public void onSure(int action) {
    }

    @Override
    public void onCancel(int action) {
    }
}
