/*
 * Lets the signed-in user change their password by first requesting a verification code for a
 * phone number and then submitting the old password, the new password and that code. The resend
 * button runs a 60-second countdown whose end time lives in the static endTime, so a recreated
 * page can pick up the remaining seconds: onResume rebuilds the timer through checkCountDown and
 * onPause cancels it. Each kind of request has its own callback, created on first use and reused,
 * and a request is sent only while that callback's isProcessing() returns false. A code request
 * accepted by the server starts the countdown, and a successful password change closes the page.
 */
package activity;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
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

public class ChangePasswordPage extends BaseActivity {

    private TextView title, getCheckSum, changeAndLogin;
    private View backArrow;
    private EditText phoneEt, checkSumEt, passwordEt, confirmEt, oldPasswordEt;

    /**
     * Absolute wall-clock time in ms at which resending is allowed again; 0 means no countdown has
     * been started in this process. Being static, it is shared by every instance of the page,
     * which is what lets a new instance resume the countdown.
     */
    private static long endTime = 0;

    /**
     * Replaced on every checkCountDown call; onResume always assigns it before onPause can cancel
     * it.
     */
    private CountDownTimer timer;
    private RequestCallback getCheckSumCallback, changePasswordCallback;

    @Override
    protected void onResume() {
        super.onResume();
        checkCountDown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the ticking stops; endTime is left as it is, so the next onResume resumes from the
        // real time left.
        timer.cancel();
    }

    @Override
    protected void onClick(int id, View v) {
        switch (id) {
            case R.id.back_button: // 退出
                finish();
                break;
            case R.id.change_password_get_check_sum: // 获取验证码
                checkPhone();
                break;
            case R.id.change_password_change_and_login_button: // 修改密码并登录
                checkPassword();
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
        return R.layout.page_change_password;
    }

    @Override
    public void setViews() {
        backArrow = get(R.id.back_button);
        title = get(R.id.title_text);
        getCheckSum = get(R.id.change_password_get_check_sum);
        changeAndLogin = get(R.id.change_password_change_and_login_button);

        oldPasswordEt = get(R.id.change_password_username_et);
        phoneEt = get(R.id.change_password_phone_et);
        checkSumEt = get(R.id.change_password_check_sum_et);
        passwordEt = get(R.id.change_password_reset_password_et);
        confirmEt = get(R.id.change_password_confirm_password_et);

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
        title.setText(R.string.change_password_title);
        oldPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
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

    /**
     * With no time left, this builds a 60 s timer but does not start it, and shows the button
     * enabled; startCountDown starts it once the server accepts the code request. Otherwise it
     * resumes with the remainder. For example, 25.4 s left gives getSecond() 25 and a 25000 ms timer.
     */
    private void checkCountDown() {
        if (getSecond() <= 0) {
            endCountDown();
            timer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The text shows whole seconds, truncated; 59,400 ms left shows 59.
                    getCheckSum.setText((int) (millisUntilFinished / 1000) + "秒后重发");
                }

                @Override
                public void onFinish() {
                    endCountDown();
                }
            };
        } else {
            timer = new CountDownTimer(getSecond() * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getCheckSum.setText((int) (millisUntilFinished / 1000) + "秒后重发");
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

    private void checkPhone() {
        String phone = phoneEt.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            phoneEt.setError("验证手机号不能为空");
        } else if (!Utils.isPhoneMatched(phone)) {
            phoneEt.setError("请输入正确的手机号");
        } else {
            // The code request carries the typed phone together with the current user's account.
            request(phone, getApp().getCurrentUser().getAccount());
        }
    }

    private void checkPassword() {
        String oldPw = oldPasswordEt.getText().toString();
        String newPw = passwordEt.getText().toString();
        String confirm = confirmEt.getText().toString();
        String phone = phoneEt.getText().toString();
        String code = checkSumEt.getText().toString();

        // Every check runs rather than stopping at the first failure, so all bad fields show their
        // errors at once; any failure clears flag.
        boolean flag = true;
        if (TextUtils.isEmpty(oldPw)) {
            flag = false;
            oldPasswordEt.setError("原密码不能为空");
        }
        // The length > 0 guard keeps an empty field's "cannot be empty" error from being
        // overwritten; 1 to 5 characters counts as too short.
        if (oldPw.length() < 6 && oldPw.length() > 0) {
            flag = false;
            oldPasswordEt.setError("原密码过短");
        }
        if (TextUtils.isEmpty(phone)) {
            flag = false;
            phoneEt.setError("验证手机号不能为空");
        } else if (!Utils.isPhoneMatched(phone)) {
            flag = false;
            phoneEt.setError("请输入正确的手机号");
        }
        if (TextUtils.isEmpty(newPw)) {
            flag = false;
            passwordEt.setError("新密码不能为空");
        }
        if (newPw.length() < 6 && newPw.length() > 0) {
            flag = false;
            passwordEt.setError("新密码过短");
        }
        // An exact string comparison, so a difference in case or trailing spaces counts as a
        // mismatch.
        if (!confirm.equals(newPw)) {
            flag = false;
            confirmEt.setError("两次密码输入不一致");
        }
        if (TextUtils.isEmpty(code)) {
            flag = false;
            checkSumEt.setError("验证码不能为空");
        }
        if (flag) {
            // The phone is validated above, but this request sends the user id, the two passwords
            // and the code.
            request(getApp().getCurrentUser().getId(), oldPw, newPw, code);
        }
    }

    private void request(String phone, String account) {
        if (getCheckSumCallback == null)
            getCheckSumCallback = new GetCheckSumCallback();
        if (!getCheckSumCallback.isProcessing()) {
            NetRequest.getCheckSum(phone, account, "2", getCheckSumCallback);
        }
    }

    private void request(String userId, String old, String pw, String code) {
        if (changePasswordCallback == null)
            changePasswordCallback = new ChangePasswordCallback();
        if (!changePasswordCallback.isProcessing()) {
            NetRequest.changePassword(userId, old, pw, code, changePasswordCallback);
        }
    }

    private void startCountDown() {
        // A fresh 60 s timer: after a resume, timer may hold the shorter remainder.
        checkCountDown();
        // Stored after checkCountDown, because checkCountDown only builds a fresh 60 s timer while
        // getSecond() is still 0.
        endTime = System.currentTimeMillis() + 60000;
        getCheckSum.setEnabled(false);
        getCheckSum.setText("60秒后重发");
        getCheckSum.setBackgroundResource(R.drawable.shape_rectangle_grey);
        timer.start();
    }

    private void endCountDown() {
        getCheckSum.setText(R.string.change_password_get_password);
        getCheckSum.setBackgroundResource(R.drawable.shape_rectangle_orange);
        getCheckSum.setEnabled(true);
    }

    /**
     * Whole seconds until endTime, truncated, or 0 if no countdown was started or it has run out;
     * endTime 30,500 ms ahead gives 30.
     */
    private int getSecond() {
        long left = endTime - System.currentTimeMillis();
        return (int) (endTime == 0 || left <= 0 ? 0 : (left / 1000));
    }

    /**
     * A network error shows a toast and leaves the button enabled, so the user can try again. The
     * countdown starts only when the server answers with code 0; any other code shows the server's
     * message, and a reply Data.preprocess cannot parse shows the server alert.
     */
    class GetCheckSumCallback extends RequestCallback {

        @Override
        public void onStart() {

        }

        @Override
        public void onError(Exception e) {
            showToast(getString(R.string.alert_internet));
        }

        @Override
        public void onSuccess(String s) {
            Data d = Data.preprocess(s);
            if (d != null) {
                if (d.getCode() == 0) {
                    startCountDown();
                } else {
                    showToast(d.getMsg());
                }
            } else {
                showToast(getString(R.string.alert_server));
            }
        }
    }

    /**
     * The progress dialog opened in onStart is dismissed on both the error path and the success
     * path. The server's message is shown whatever its code, but the page closes only on code 0.
     */
    class ChangePasswordCallback extends RequestCallback {

        @Override
        public void onStart() {
            showProgressDialog("正在修改...");
        }

        @Override
        public void onError(Exception e) {
            cancelProgressDialog();
            showToast(getString(R.string.alert_internet));
        }

        @Override
        public void onSuccess(String s) {
            cancelProgressDialog();
            Data d = Data.preprocess(s);
            if (d != null) {
                showToast(d.getMsg());
                if (d.getCode() == 0) {
                    finish();
                }
            } else {
                showToast(getString(R.string.alert_server));
            }
        }
    }


}
