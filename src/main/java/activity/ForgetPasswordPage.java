/*
 * Resets a forgotten password in two server steps. First a verification code is requested for the
 * entered phone and account, then the username, phone, new password and code are submitted
 * together. Each step has its own lazily created callback, which ignores repeat taps while a
 * request is pending. The resend cooldown is kept as an absolute deadline in the static endTime,
 * so it survives leaving and reopening the page in the same process. onResume rebuilds the timer
 * from that deadline, onPause cancels it, and a successful reset shows the server message and
 * closes the page.
 */
package activity;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseActivity;
import base.Data;

import com.sinata.smarttravelprovider.R;

import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import utils.Utils;

public class ForgetPasswordPage extends BaseActivity {
    private TextView title;
    private View backArrow;
    private EditText userNameEt;
    private EditText phoneEt;
    private EditText checkSumEt;
    private EditText passwordEt;
    private EditText confirmEt;
    private TextView getCheckSum;
    private TextView changeAndLogin;

    private CountDownTimer timer;
    /**
     * Wall-clock deadline in milliseconds for the resend cooldown, or 0 when no code has been
     * requested. Because it is static, every instance of the page shares it.
     */
    private static long endTime = 0L;

    @Override
    protected void onDialogClicked(boolean ok, int action) {

    }

    @Override
    protected void onClick(int id, View v) {
        switch (id) {
            case R.id.back_button:
                finish();
                break;
            case R.id.forget_password_get_check_sum:
                checkPhone();
                break;
            case R.id.forget_password_change_and_login_button:
                checkPassword();
                break;
        }
    }

    @Override
    public void preSetContentView() {

    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_forget_password;
    }

    @Override
    public void setViews() {
        backArrow = get(R.id.back_button);
        title = get(R.id.title_text);
        getCheckSum = get(R.id.forget_password_get_check_sum);
        changeAndLogin = get(R.id.forget_password_change_and_login_button);

        userNameEt = get(R.id.forget_password_username_et);
        phoneEt = get(R.id.forget_password_phone_et);
        checkSumEt = get(R.id.forget_password_check_sum_et);
        passwordEt = get(R.id.forget_password_reset_password_et);
        confirmEt = get(R.id.forget_password_confirm_password_et);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        getCheckSum.setOnClickListener(this);
        changeAndLogin.setOnClickListener(this);
    }

    @Override
    public void setAdapters() {

    }

    @Override
    public void afterAll() {
        title.setText(R.string.forget_password_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkCountDown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // checkCountDown in onResume always assigns timer, and the framework runs onResume before
        // onPause, so timer is not null here. Cancelling only stops the ticks; endTime keeps the
        // deadline for the next resume.
        timer.cancel();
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

    private void checkCountDown() {
        // When no cooldown is running, the button is enabled and a full 60-second timer is
        // prepared but not started. startCountDown starts it only after the server confirms that
        // a code was sent.
        if (getSecond() <= 0) {
            endCountDown();
            timer = new CountDownTimer(60 * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getCheckSum.setText(millisUntilFinished / 1000L + "秒后重发");
                }

                @Override
                public void onFinish() {
                    endCountDown();
                }
            };
        } else {
            // Resumed mid-cooldown: the timer runs only for the seconds left, e.g. 42 seconds when
            // the deadline is 42.5 seconds away, and the button is locked right away.
            timer = new CountDownTimer(getSecond() * 1000, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getCheckSum.setText(millisUntilFinished / 1000L + "秒后重发");
                }

                @Override
                public void onFinish() {
                    endCountDown();
                }
            };

            getCheckSum.setEnabled(false);
            getCheckSum.setText(getSecond() + "秒后重发");
            getCheckSum.setBackgroundResource(R.drawable.shape_rectangle_grey);
            timer.start();
        }
    }

    private void startCountDown() {
        // A fresh 60-second timer: after a resume, timer may hold the shorter remainder.
        checkCountDown();
        // The deadline is set only after the server confirms a send, so a failed request leaves
        // the button usable.
        endTime = System.currentTimeMillis() + 60 * 1000L;
        getCheckSum.setEnabled(false);
        getCheckSum.setText(60 + "秒后重发");
        getCheckSum.setBackgroundResource(R.drawable.shape_rectangle_grey);
        timer.start();
    }

    private void endCountDown() {
        getCheckSum.setText(R.string.forget_password_get_password);
        getCheckSum.setBackgroundResource(R.drawable.shape_rectangle_orange);
        getCheckSum.setEnabled(true);
    }

    private int getSecond() {
        // Returns whole seconds left, rounded down: endTime = now + 42,500 ms gives 42, and both a
        // past deadline and the unset value 0 give 0.
        long s = endTime - System.currentTimeMillis();
        return endTime == 0L ? 0 : (s <= 0L ? 0 : (int) (s / 1000L));
    }

    private void checkPhone() {
        String phone = phoneEt.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            phoneEt.setError("验证手机号不能为空");
        } else if (!Utils.isPhoneMatched(phone)) {
            phoneEt.setError("请输入正确的手机号");
        } else {
            // Only the phone is validated here; the account text is passed on even when it is
            // empty.
            request(phone, userNameEt.getText().toString());
        }
    }

    private RequestCallback getCheckSumCallback;
    private void request(String phone, String account) {
        if(getCheckSumCallback == null) {
            getCheckSumCallback = new GetCheckSumCallback();
        }

        if(!getCheckSumCallback.isProcessing()) {
            NetRequest.getCheckSum(phone, account, "3", getCheckSumCallback);
        }
    }

    class GetCheckSumCallback extends RequestCallback {
        @Override
        public void onStart() {

        }

        @Override
        public void onError(Exception e) {
            showToast(getString(R.string.alert_internet));
        }

        @Override
        public void onSuccess(String data) {
            Data d = Data.preprocess(data);
            if (d != null) {
                if(d.getCode() == 0) {
                    startCountDown();
                } else {
                    showToast(d.getMsg());
                }
            } else {
                showToast(getString(R.string.alert_server));
            }
        }
    }

    private void checkPassword() {
        String username = userNameEt.getText().toString();
        String password = passwordEt.getText().toString();
        String confirm = confirmEt.getText().toString();
        String phone = phoneEt.getText().toString();
        String check = checkSumEt.getText().toString();
        // Every field is checked before deciding, so each invalid field shows its own error at
        // once instead of checking stopping at the first one.
        boolean start = true;
        if (TextUtils.isEmpty(username)) {
            userNameEt.setError("用户名不能为空");
            start = false;
        }

        // The length rule covers only 1 to 5 characters, so an empty username shows just the
        // emptiness error above. For example, "abc" (3) is too short and "abcdef" (6) passes.
        if(username.length() < 6 && username.length() > 0) {
            userNameEt.setError("用户名过短");
            start = false;
        }

        if (TextUtils.isEmpty(phone)) {
            phoneEt.setError("验证手机号不能为空");
            start = false;
        } else if (!Utils.isPhoneMatched(phone)) {
            phoneEt.setError("请输入正确的手机号");
            start = false;
        }

        if(TextUtils.isEmpty(password)) {
            passwordEt.setError("新密码不能为空");
            start = false;
        }

        if(password.length() < 6 && password.length() > 0) {
            passwordEt.setError("新密码过短");
            start = false;
        }

        // Exact string comparison. When both fields are empty this check passes, and the emptiness
        // error on the password field blocks the request instead.
        if(!confirm.equals(password)) {
            confirmEt.setError("两次密码输入不一致");
            start = false;
        }

        if(TextUtils.isEmpty(check)) {
            checkSumEt.setError("验证码不能为空");
            start = false;
        }

        if (start) {
            // Resolves to the four-argument overload below, not the two-argument code request.
            request(username, phone, password, check);
        }
    }

    private RequestCallback forgetPasswordCallback;
    private void request(String username, String phone, String password, String check) {
        if(forgetPasswordCallback == null) {
            forgetPasswordCallback = new ForgetPasswordCallback();
        }

        if(!forgetPasswordCallback.isProcessing()) {
            NetRequest.forgetPassword(username, phone, password, check, forgetPasswordCallback);
        }
    }

    class ForgetPasswordCallback extends RequestCallback {
        @Override
        public void onStart() {
            showProgressDialog("正在修改密码...");
        }

        @Override
        public void onError(Exception e) {
            cancelProgressDialog();
            showToast(getString(R.string.alert_internet));
        }

        @Override
        public void onSuccess(String data) {
            cancelProgressDialog();
            Data d = Data.preprocess(data);
            if(d != null) {
                showToast(d.getMsg());
                // The message is shown before this check, so a rejected reset still tells the user
                // why, and the page stays open for another try.
                if(d.getCode() == 0) {
                    finish();
                }
            } else {
                showToast(getString(R.string.alert_server));
            }
        }
    }
}
