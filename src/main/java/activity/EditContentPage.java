/*
 * A general single-field text editor opened for a result: the caller passes a title, a hint, the
 * initial text and an optional length limit as extras. Submit returns the text under "content"
 * with RESULT_OK, while the back button closes the page without setting a result.
 */
package activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseActivity;

import com.sinata.smarttravelprovider.R;

import java.util.Observable;

/**
 * 编辑内容页面
 */
public class EditContentPage extends BaseActivity {

    private View backArrow;
    private TextView submit;
    private TextView title;
    private EditText contentEt;

    /**
     * Leaves out "inputLimit", so the page falls back to the 50-character default.
     */
    public static void comeToHere(String title, String hint, String content, BaseActivity activity,
                                  int requestCode) {
        Intent it = new Intent(activity, EditContentPage.class);
        it.putExtra("title", title);
        it.putExtra("hint", hint);
        it.putExtra("content", content);
        activity.startActivityForResult(it, requestCode);
    }

    public static void comeToHere(String title, String hint, String content, int inputLimit,
                                  BaseActivity activity, int requestCode) {
        Intent it = new Intent(activity, EditContentPage.class);
        it.putExtra("title", title);
        it.putExtra("hint", hint);
        it.putExtra("content", content);
        it.putExtra("inputLimit", inputLimit);
        activity.startActivityForResult(it, requestCode);
    }

    @Override
    protected void onClick(int id, View v) {
        switch (id) {
            case R.id.back_button:
                finish();
                break;
            case R.id.submit:
                Intent it = new Intent();
                // Even empty text is returned, so callers receive an empty string rather than no
                // extra.
                it.putExtra("content", contentEt.getText().toString());
                setResult(RESULT_OK, it);
                finish();
                break;

        }
    }

    @Override
    protected void onDialogClicked(boolean sure, int request) {

    }

    @Override
    public void preSetContentView() {

    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_content_edition;
    }

    @Override
    public void setViews() {
        backArrow = get(R.id.back_button);
        title = get(R.id.title_text);
        contentEt = get(R.id.content_et);
        submit = get(R.id.submit);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void setAdapters() {

    }

    @Override
    public void afterAll() {
        String content = getIntent().getStringExtra("content");
        String hint = getIntent().getStringExtra("hint");
        String title = getIntent().getStringExtra("title");

        // The filter is installed before setText, so it also cuts initial content that is longer
        // than the limit; typing or pasting past the limit is refused.
        int limit = getIntent().getIntExtra("inputLimit", 50);
        contentEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});

        // An empty or missing extra leaves the layout's own text, hint or title in place.
        if (!TextUtils.isEmpty(content)) {
            contentEt.setText(content);
        }

        if (!TextUtils.isEmpty(hint)) {
            contentEt.setHint(hint);
        }

        if (!TextUtils.isEmpty(title)) {
            this.title.setText(title);
        }
    }

    @Override
    public void onSure(int action) {

    }

    @Override
    public void onCancel(int action) {

    }

    @Override
    public void update(Observable o, Object arg) {

    }
}
