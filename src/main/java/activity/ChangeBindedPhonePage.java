/*
 * Changes the bound phone in two requests. The first checks the new phone and asks for an SMS
 * code; the second submits the old phone, the new phone and the code, and on success updates the
 * cached user's contact phone and closes the page. The resend countdown depends on the static
 * endTime, the wall-clock moment when resending is allowed. Because of this, onResume rebuilds the
 * timer from the seconds left, and onPause only cancels it. Each request's callback is made on
 * first use and reused, and no request is sent while its callback reports processing, which blocks
 * double submits.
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

public class ChangeBindedPhonePage extends BaseActivity
{
    private View backArrow;
    private TextView title;

    private EditText oldPhoneEt;
    private EditText phoneEt;
    private TextView getCheckSum;
    private CountDownTimer timer;
    /**
     * Milliseconds at which the code button may be used again; 0 means no countdown has started.
     * It is static, so a recreated page keeps the remaining wait.
     */
    private static long endTime = 0L;

    private EditText checkSumEt;
    private TextView changeAndLogin;

    private RequestCallback getCheckSumCallback;
    private RequestCallback changeBindingPhoneCallback;

    @Override
    protected void onResume()
    {
        super.onResume();
        checkCountDown();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops the ticks while the page is paused. endTime still holds, so onResume builds a
        // timer for whatever time is left; timer itself is set by the checkCountDown call in
        // onResume.
        timer.cancel();
    }

    @Override
    protected void onClick(int id, View v)
    {
        switch (id)
        {
            case R.id.back_button:
                finish();
                break;
            case R.id.get_check_sum:
                checkPhone();
                break;
            case R.id.change_bind_phone:
                checkParams();
                break;
        }
    }

    @Override
    protected void onDialogClicked(boolean positive, int tag)
    {

    }

    @Override
    public void preSetContentView()
    {

    }

    @Override
    public int contentViewResourceId()
    {
        return R.layout.page_change_binded_phone;
    }

    @Override
    public void setViews()
    {
        backArrow = get(R.id.back_button);
        title = get(R.id.title_text);
        getCheckSum = get(R.id.get_check_sum);
        changeAndLogin = get(R.id.change_bind_phone);

        oldPhoneEt = get(R.id.origin_phone_et);
        phoneEt = get(R.id.bind_phone_et);
        checkSumEt = get(R.id.check_sum_et);
    }

    @Override
    public void setListeners()
    {
        backArrow.setOnClickListener(this);
        getCheckSum.setOnClickListener(this);
        changeAndLogin.setOnClickListener(this);
    }

    @Override
    public void setAdapters()
    {

    }

    @Override
    public void afterAll()
    {
        title.setText(R.string.change_bind_phone_title);

        oldPhoneEt.setText(getApp().getCurrentUser().getContactPhone());
    }

    @Override
    public void onSure(int action)
    {

    }

    @Override
    public void onCancel(int action)
    {

    }

    @Override
    public void update(Observable o, Object arg)
    {

    }

    private void checkCountDown()
    {
        // When no time remains, the button is enabled and a full 60-second timer is only
        // prepared. startCountDown starts it after the server accepts a code request.
        if (getSecond() <= 0)
        {
            endCountDown();
            timer = new CountDownTimer(60 * 1000, 1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    getCheckSum.setText(millisUntilFinished / 1000 + "秒后重发");
                }

                @Override
                public void onFinish()
                {
                    endCountDown();
                }
            };
        }
        else
        {
            // Timer for the remaining time: with 45 s left it runs 45000 ms and ticks once a
            // second. The button is disabled at once, so no new code can be requested until the
            // timer ends.
            timer = new CountDownTimer(getSecond() * 1000, 1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    getCheckSum.setText(millisUntilFinished / 1000 + "秒后重发");
                }

                @Override
                public void onFinish()
                {
                    endCountDown();
                }
            };

            getCheckSum.setEnabled(false);
            getCheckSum.setText(getSecond() + "秒后重发");
            getCheckSum.setBackgroundResource(R.drawable.shape_rectangle_grey);
            timer.start();
        }
    }

    private void checkPhone()
    {
        // Only the new phone is checked here. The code goes to the number typed into phoneEt,
        // together with the current user's account.
        String phone = phoneEt.getText().toString();

        if (TextUtils.isEmpty(phone))
            phoneEt.setError("验证手机号不能为空");
        else if (!Utils.isPhoneMatched(phone))
            phoneEt.setError("请输入正确的手机号");
        else
            request(phone, getApp().getCurrentUser().getAccount());
    }

    private void request(String phone, String account)
    {
        if (getCheckSumCallback == null)
            getCheckSumCallback = new GetCheckSumCallback();

        // While an earlier code request is still processing, further taps send nothing.
        if (!getCheckSumCallback.isProcessing())
            NetRequest.getCheckSum(phone, account, "7", getCheckSumCallback);
    }

    private void checkParams()
    {
        String oldPhone = oldPhoneEt.getText().toString();
        String newPhone = phoneEt.getText().toString();
        String smsCode = checkSumEt.getText().toString();

        // Every field is checked, even after one fails, so all the errors show at once. Any
        // failure leaves canStart false.
        boolean canStart = true;

        if (TextUtils.isEmpty(oldPhone))
        {
            oldPhoneEt.setError("原手机号不能为空");
            canStart = false;
        }
        else if (!Utils.isPhoneMatched(oldPhone))
        {
            oldPhoneEt.setError("请输入正确的原手机号");
            canStart = false;
        }

        if (TextUtils.isEmpty(newPhone))
        {
            phoneEt.setError("新手机号不能为空");
            canStart = false;
        }
        else if (!Utils.isPhoneMatched(newPhone))
        {
            phoneEt.setError("请输入正确的新手机号");
            canStart = false;
        }

        if (TextUtils.isEmpty(smsCode))
        {
            checkSumEt.setError("验证码不能为空");
            canStart = false;
        }

        if (canStart)
            request(oldPhone, newPhone, smsCode);
    }

    private void request(String oldPhone, String newPhone, String smsCode)
    {
        if (changeBindingPhoneCallback == null)
            changeBindingPhoneCallback = new ChangeBindingPhoneCallback();

        if (!changeBindingPhoneCallback.isProcessing())
            NetRequest.changeBindedPhone(getApp().getCurrentUser().getId(), oldPhone, newPhone, smsCode, changeBindingPhoneCallback);
    }

    private void startCountDown()
    {
        // A fresh 60-second timer: after a resume, timer may hold the shorter remainder.
        checkCountDown();
        // endTime is written after the checkCountDown call so that call still sees the expired
        // time. It then builds a 60-second timer rather than one for the remainder.
        endTime = System.currentTimeMillis() + 60 * 1000;
        getCheckSum.setEnabled(false);
        getCheckSum.setText("60秒后重发");
        getCheckSum.setBackgroundResource(R.drawable.shape_rectangle_grey);
        timer.start();
    }

    private void endCountDown()
    {
        // Restores the enabled orange button. It runs when no wait remains and from each timer's
        // onFinish.
        getCheckSum.setText(R.string.register_get_password);
        getCheckSum.setBackgroundResource(R.drawable.shape_rectangle_orange);
        getCheckSum.setEnabled(true);
    }

    private int getSecond()
    {
        // Whole seconds left, rounded down: an endTime 45.5 s ahead gives 45, and an unset or past
        // endTime gives 0.
        long gap = endTime - System.currentTimeMillis();
        return endTime == 0 || gap <= 0 ? 0 : (int) (gap / 1000);
    }

    class ChangeBindingPhoneCallback extends RequestCallback
    {
        @Override
        public void onStart()
        {
            showProgressDialog("正在修改绑定手机...");
        }

        @Override
        public void onError(Exception e)
        {
            cancelProgressDialog();
            showToast(getString(R.string.alert_internet));
        }

        @Override
        public void onSuccess(String result)
        {
            cancelProgressDialog();
            Data data = Data.preprocess(result);
            if (data != null)
            {
                if (data.getCode() == 0)
                {
                    // phoneEt is read when the reply arrives, so any edit made while the request
                    // ran is what gets stored.
                    getApp().getCurrentUser().setContactPhone(phoneEt.getText().toString());
                    finish();
                }
                // The server's message is shown on success and failure alike; only success closes
                // the page.
                showToast(data.getMsg());
            }
            else
                showToast(getString(R.string.alert_server));
        }
    }

    class GetCheckSumCallback extends RequestCallback
    {
        @Override
        public void onStart()
        {

        }

        @Override
        public void onError(Exception e)
        {
            // A network failure starts no countdown, so the button stays enabled for another try.
            showToast(getString(R.string.alert_internet));
        }

        @Override
        public void onSuccess(String result)
        {
            Data data = Data.preprocess(result);
            if (data != null)
            {
                // The countdown starts only on code 0, so after a refused request the user can ask
                // again at once.
                if (data.getCode() == 0) startCountDown();
                else showToast(getString(R.string.alert_failed_check_sum));
            }
            else
                showToast(getString(R.string.alert_server));
        }
    }
}
