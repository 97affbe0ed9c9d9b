/*
 * Search screen opened for a result through comeToHere, which passes the hint shown in the input.
 * The hint travels as the "hint" extra, is read in preSetContentView, and is applied in afterAll.
 * In onClick only the back button has an action.
 */
package activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseActivity;

import com.sinata.smarttravelprovider.R;

import java.util.Observable;

public class SearchPage extends BaseActivity {
    private View backArrow;
    private EditText searchEt;
    private TextView search;

    private String hint;

    @SuppressWarnings("unused")
    public static void comeToHere(String hint, int requestCode, BaseActivity activity) {
        Intent it = new Intent(activity, SearchPage.class);
        it.putExtra("hint", hint);

        activity.startActivityForResult(it, requestCode);
    }

    @Override protected void onClick(int id, View view) {
        switch (id) {
            case R.id.back_button:  finish(); break;
        }
    }

    @Override protected void onDialogClicked(boolean sure, int request) {}

    @Override public void preSetContentView() {
        // Null when the extra is absent, and setHint(null) then shows no hint.
        hint = this.getIntent().getStringExtra("hint");
    }

    @Override public int contentViewResourceId() { return R.layout.page_generic_search; }

    @Override public void setViews() {
        backArrow = get(R.id.back_button);
        searchEt = get(R.id.to_search);
        search = get(R.id.right_text);
    }

    @Override public void setListeners() {
        backArrow.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    @Override public void setAdapters() {}

    @Override public void afterAll() {
        searchEt.setHint(hint);
    }

    @Override public void onSure(int action) {}

    @Override public void onCancel(int action) {}

    @Override public void update(Observable observable, Object data) {}
}
