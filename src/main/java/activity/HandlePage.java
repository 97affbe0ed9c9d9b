/*
 * Shows a note field with agree and disagree options that act as a two-way choice: tapping one
 * selects it and deselects the other. Clicks go through BaseActivity's onClick(int, View), where
 * the back button closes the page.
 */
package activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseActivity;

import com.sinata.smarttravelprovider.R;

import java.util.Observable;

public class HandlePage extends BaseActivity {
	private TextView title;
	private EditText contentEt;
	private View backArrow;
	private TextView agree, disagree, submit;

	@Override
	public int contentViewResourceId() {
		return R.layout.page_handle_now;
	}

	@Override
	public void setViews() {
		backArrow = get(R.id.back_button);
		title = get(R.id.title_text);
		agree = get(R.id.agree);
		disagree = get(R.id.disagree);
		submit = get(R.id.submit);
		contentEt = get(R.id.note);
	}

	@Override
	public void setListeners() {
		backArrow.setOnClickListener(this);
		agree.setOnClickListener(this);
		disagree.setOnClickListener(this);
		submit.setOnClickListener(this);

	}

	@Override
	public void setAdapters() {
	}

	@Override
	public void afterAll() {
		title.setText("立即处理");
	}

	@Override
	protected void onClick(int id, View view) {
		// Neither option is selected until the first tap; after that, exactly one of agree and
		// disagree is selected.
		switch (id) {
		case R.id.back_button:
			finish();
			break;
        case R.id.agree:
            agree.setSelected(true);
            disagree.setSelected(false);
            break;
        case R.id.disagree:
            agree.setSelected(false);
            disagree.setSelected(true);
            break;
		default:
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
	public void onSure(int action) {
	}

	@Override
	public void onCancel(int action) {
	}

	@Override
	public void update(Observable observable, Object data) {

	}

}
