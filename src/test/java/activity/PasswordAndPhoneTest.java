/*
 * Tests for the password reset, password change and bound-phone change pages, each of which asks
 * the test server for an SMS code before it submits. code() drives that request and reads back the
 * code the server recorded. cooldownOf() checks the 60-second resend lock by moving the page's
 * static endTime field and the main looper's clock together. loginFails and loginWith then show
 * which password the server accepts after a change.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sinata.smarttravelprovider.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import support.AppTestCase;

public class PasswordAndPhoneTest extends AppTestCase {

    private static String error(android.app.Activity page, int id) {
        CharSequence error = ((EditText) page.findViewById(id)).getError();
        // Gives null when no error is set, so tests can compare with a literal message or with
        // null.
        return error == null ? null : error.toString();
    }

    /** Asks for a code for the phone and returns the one the SMS stand-in sent. */
    private String code(android.app.Activity page, int phoneId, int buttonId, String phone) {
        type(page, phoneId, phone);
        click(page, buttonId);
        // Waits first for the server to have recorded a code for this phone, then for the button
        // to show its countdown, whose text ends with the seconds-before-resend suffix; returning
        // only then means the cooldown has begun.
        waitFor("SMS to " + phone, () -> server.smsCode(phone) != null);
        waitFor("countdown", () -> ((TextView) page.findViewById(buttonId)).getText().toString().endsWith("秒后重发"));
        return server.smsCode(phone);
    }

    /**
     * Moves the page's cooldown deadline a minute back and the main looper a minute on, as if a
     * minute had passed: the pages keep the deadline by the wall clock.
     */
    private static void aMinutePasses(Class<?> type) throws Exception {
        // endTime is read and written with a null target, so it must be a static long on the page
        // class.
        Field endTime = type.getDeclaredField("endTime");
        endTime.setAccessible(true);
        // 61000 ms is 61 s, one second past the 60 s cooldown, and the looper is advanced by the
        // same 61 s so the countdown's posted ticks run too.
        endTime.setLong(null, endTime.getLong(null) - 61000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    /**
     * On a page that has just sent a code: reopened with time left, the button waits out the rest;
     * a new code then waits a full 60 s, and a cooldown that ended while the page was away leaves
     * the button enabled with its own text.
     */
    private void cooldownOf(Activity page, int phoneId, int buttonId) throws Exception {
        // The button view is held so its state can be checked after each step without looking it
        // up again.
        View button = page.findViewById(buttonId);
        returnTo(page);
        // The caller sent a code just before; once a minute has passed the button must be enabled
        // again.
        aMinutePasses(page.getClass());
        assertTrue(button.isEnabled());

        code(page, phoneId, buttonId, "13800138000");
        // A new code starts a new cooldown: 59.5 s later, half a second short of 60 s, the button
        // must still be disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(59500));
        assertFalse(button.isEnabled());

        // The page is paused while time moves on and then resumed, so the button can only be
        // enabled again if the page recomputes its state from endTime on resume instead of relying
        // on ticks it missed.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        aMinutePasses(page.getClass());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        assertTrue(button.isEnabled());
        // Besides being enabled, the button must show its default text again rather than a stale
        // countdown.
        assertEquals("获取验证码", text(page, buttonId));
    }

    private void loginFails(String password) {
        // A fresh login page with the shared account; the server is expected to refuse the
        // password and no next activity to start.
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        type(login, R.id.login_username_et, "hotel01");
        type(login, R.id.login_password_et, password);
        click(login, R.id.login_login_button);
        waitForToast("用户名或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private MainPage loginWith(String password) {
        // Same steps with a password that should work, returning the MainPage the login starts.
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        type(login, R.id.login_username_et, "hotel01");
        type(login, R.id.login_password_et, password);
        click(login, R.id.login_login_button);
        return next(login, MainPage.class);
    }

    @Test
    public void forgotPasswordSetsTheNewPasswordWithTheRightCode() {
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        click(login, R.id.login_forget_password);
        ForgetPasswordPage page = next(login, ForgetPasswordPage.class);
        type(page, R.id.forget_password_username_et, "hotel01");
        String code = code(page, R.id.forget_password_phone_et, R.id.forget_password_get_check_sum, "13800138000");
        type(page, R.id.forget_password_reset_password_et, "abcdef");
        type(page, R.id.forget_password_confirm_password_et, "abcdef");

        // Picks a code certain to be wrong: "111111" if the real code happens to be "000000",
        // otherwise "000000".
        type(page, R.id.forget_password_check_sum_et, code.equals("000000") ? "111111" : "000000");
        click(page, R.id.forget_password_change_and_login_button);
        waitForToast("验证码错误");
        // A wrong code leaves the page open so the user can try again.
        assertFalse(page.isFinishing());

        type(page, R.id.forget_password_check_sum_et, code);
        click(page, R.id.forget_password_change_and_login_button);
        waitForToast("密码已重置，请用新密码登录");
        assertTrue(page.isFinishing());

        // The old password "123456" must now fail and the new one succeed, showing the server
        // stored the reset.
        loginFails("123456");
        loginWith("abcdef");
    }

    @Test
    public void theCodeButtonWaitsAFullMinuteAfterEachCodeAndNoLonger() throws Exception {
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        click(login, R.id.login_forget_password);
        ForgetPasswordPage forget = next(login, ForgetPasswordPage.class);
        code(forget, R.id.forget_password_phone_et, R.id.forget_password_get_check_sum, "13800138000");
        // The same cooldown checks run on the reset page and then on the change page, reached
        // through settings after a login.
        cooldownOf(forget, R.id.forget_password_phone_et, R.id.forget_password_get_check_sum);

        MainPage main = login();
        click(main, R.id.right_img);
        SettingPage settings = next(main, SettingPage.class);
        click(settings, R.id.login_password);
        ChangePasswordPage change = next(settings, ChangePasswordPage.class);
        code(change, R.id.change_password_phone_et, R.id.change_password_get_check_sum, "13800138000");
        cooldownOf(change, R.id.change_password_phone_et, R.id.change_password_get_check_sum);
    }

    @Test
    public void forgotPasswordChecksEveryFieldBeforeSending() {
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        click(login, R.id.login_forget_password);
        ForgetPasswordPage page = next(login, ForgetPasswordPage.class);

        // Asking for a code with an empty phone, then with a ten-digit phone, gives the two phone
        // errors in turn.
        click(page, R.id.forget_password_get_check_sum);
        assertEquals("验证手机号不能为空", error(page, R.id.forget_password_phone_et));
        type(page, R.id.forget_password_phone_et, "1380013800");
        click(page, R.id.forget_password_get_check_sum);
        assertEquals("请输入正确的手机号", error(page, R.id.forget_password_phone_et));

        type(page, R.id.forget_password_username_et, "hotel");
        type(page, R.id.forget_password_phone_et, "13800138000");
        type(page, R.id.forget_password_reset_password_et, "abcde");
        type(page, R.id.forget_password_confirm_password_et, "abcdef");
        // One submit flags every bad field at once, not only the first: "hotel" is too short,
        // "abcde" is too short, the confirmation differs and the code is empty.
        click(page, R.id.forget_password_change_and_login_button);
        assertEquals("用户名过短", error(page, R.id.forget_password_username_et));
        assertEquals("新密码过短", error(page, R.id.forget_password_reset_password_et));
        assertEquals("两次密码输入不一致", error(page, R.id.forget_password_confirm_password_et));
        assertEquals("验证码不能为空", error(page, R.id.forget_password_check_sum_et));
        // After idling the looper the server has no code for the phone, so none of the invalid
        // clicks above sent a request.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.smsCode("13800138000"));
        assertFalse(page.isFinishing());

        // A phone that is not the account's own is refused by the server.
        type(page, R.id.forget_password_username_et, "hotel01");
        type(page, R.id.forget_password_reset_password_et, "abcdef");
        // 13900000000 is not the account's bound 13800138000; the server still sends a code to it
        // but refuses the reset.
        String code = code(page, R.id.forget_password_phone_et, R.id.forget_password_get_check_sum, "13900000000");
        type(page, R.id.forget_password_check_sum_et, code);
        click(page, R.id.forget_password_change_and_login_button);
        waitForToast("手机号与账号不符");
        assertFalse(page.isFinishing());
    }

    @Test
    public void changePasswordNeedsTheOldPasswordAndOnlyTheNewOneLogsInAfterwards() {
        MainPage main = login();
        click(main, R.id.right_img);
        SettingPage settings = next(main, SettingPage.class);
        click(settings, R.id.login_password);
        ChangePasswordPage page = next(settings, ChangePasswordPage.class);

        // Despite its id, change_password_username_et takes the old password: "654321" is wrong
        // and "123456" is the account's current one.
        type(page, R.id.change_password_username_et, "654321");
        String code = code(page, R.id.change_password_phone_et, R.id.change_password_get_check_sum, "13800138000");
        type(page, R.id.change_password_check_sum_et, code);
        type(page, R.id.change_password_reset_password_et, "newpass1");
        type(page, R.id.change_password_confirm_password_et, "newpass1");
        click(page, R.id.change_password_change_and_login_button);
        waitForToast("原密码错误");
        assertFalse(page.isFinishing());

        type(page, R.id.change_password_username_et, "123456");
        click(page, R.id.change_password_change_and_login_button);
        waitForToast("密码修改成功");
        assertTrue(page.isFinishing());

        loginFails("123456");
        loginWith("newpass1");
    }

    @Test
    public void changeBoundPhoneSendsTheCodeToTheNewPhoneAndSettingsShowIt() {
        MainPage main = login();
        click(main, R.id.right_img);
        // Settings is built from the intent the main page started for result, on its own
        // controller, so it can be paused while the phone page is in front and resumed later.
        Intent toSettings = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<SettingPage> settings = Robolectric.buildActivity(SettingPage.class, toSettings).setup();
        click(settings.get(), R.id.checked_phone);
        ChangeBindedPhonePage page = next(settings.get(), ChangeBindedPhonePage.class);
        settings.pause();
        // The original-phone field is expected to be filled in with the bound number.
        assertEquals("13800138000", ((EditText) page.findViewById(R.id.origin_phone_et)).getText().toString());

        click(page, R.id.change_bind_phone);
        // An empty submit flags both the new phone and the code.
        assertEquals("新手机号不能为空", error(page, R.id.bind_phone_et));
        assertEquals("验证码不能为空", error(page, R.id.check_sum_et));

        // The code is sent to the new phone, not the bound one.
        String code = code(page, R.id.bind_phone_et, R.id.get_check_sum, "13912345678");
        type(page, R.id.check_sum_et, code);
        // With a correct code but a wrong original phone the server still refuses the change.
        type(page, R.id.origin_phone_et, "13700000000");
        click(page, R.id.change_bind_phone);
        waitForToast("原手机号错误");
        assertFalse(page.isFinishing());

        type(page, R.id.origin_phone_et, "13800138000");
        click(page, R.id.change_bind_phone);
        waitForToast("绑定手机已修改");
        assertTrue(page.isFinishing());
        // Resuming settings is expected to reload the phone, masked as "139****5678" for
        // 13912345678.
        settings.resume();
        assertEquals("139****5678", ((TextView) settings.get().findViewById(R.id.phone)).getText().toString());
    }
}
