/*
 * Settings screen showing the masked contact phone, with entries for changing the phone and the
 * password and for logging out. Each tap starts the matching page. Logout only sets RESULT_OK and
 * finishes, leaving the follow-up to the page that opened this one. The phone is written in
 * onResume, so a change made in ChangeBindedPhonePage shows on return.
 */
package activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;

import com.sinata.smarttravelprovider.R;

import java.util.Observable;

import utils.Utils;

public class SettingPage extends BaseActivity {
    private View backArrow;
    private TextView title;

    // ---------------------------------------------------------
    private TextView phone;
    private View toPhone;

    private View toPassword;

    private View aboutus;
    private View help;

    private View logout;

    private TextView version;

    // ---------------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not once in afterAll, so the number is re-read from the current
        // user after another page changes it. Utils.hidePhone masks it for display.
        phone.setText(Utils.hidePhone(getApp().getCurrentUser().getContactPhone()));
    }

    @Override protected void onClick(int id, View view) {
        switch (id) {
            case R.id.back_button  : finish(); break;
            case R.id.checked_phone: startActivity(new Intent(this, ChangeBindedPhonePage.class)); break;
            case R.id.login_password: startActivity(new Intent(this, ChangePasswordPage.class)); break;
            // Logout only signals RESULT_OK; no account state is changed here.
            case R.id.quit         : setResult(RESULT_OK); finish(); break;
        }
    }

    @Override protected void onDialogClicked(boolean sure, int request) {}

    @Override public void preSetContentView() {}

    @Override public int contentViewResourceId() { return R.layout.page_settings; }

    @Override public void setViews() {
        backArrow = get(R.id.back_button);
        title = get(R.id.title_text);

        phone = get(R.id.phone);
        toPhone = get(R.id.checked_phone);

        toPassword = get(R.id.login_password);

        // about_us, help and current_version are looked up but get no listener or text in this
        // class.
        aboutus = get(R.id.about_us);
        help = get(R.id.help);
        logout = get(R.id.quit);
        version = get(R.id.current_version);
    }

    @Override public void setListeners() {
        backArrow.setOnClickListener(this);
        toPhone.setOnClickListener(this);

        toPassword.setOnClickListener(this);

        logout.setOnClickListener(this);
    }

    @Override public void setAdapters() {}

    @Override public void afterAll() {
        title.setText("设置");
    }

    @Override public void onSure(int action) {}

    @Override public void onCancel(int action) {}

    @Override public void update(Observable observable, Object data) {}
}
