/*
 * Setup hooks that BaseFragment and BaseRecyclerViewHolder call in order, plus click, Observer and
 * action-keyed confirm or cancel callbacks.
 */
package base;

import android.view.View;

import java.util.Observer;

public interface Controller extends  View.OnClickListener, Observer {

    void preSetContentView();

    int contentViewResourceId();

    void setViews();

    void setListeners();

    void setAdapters();

    void afterAll();

    void onSure(int action);

    void onCancel(int action);


}
