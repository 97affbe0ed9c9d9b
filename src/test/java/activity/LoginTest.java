/*
 * Robolectric tests of the sign-in page: account login against the test server, a length check
 * made before anything is sent, a server refusal, the two third-party sign-ins fed by system
 * properties, and leaving the app from settings back to the login page. Each test builds its
 * activity with Robolectric and acts on views through the base-class helpers. It then checks the
 * next started activity, a field error or a toast. The @After hook resets the JVM-wide and static
 * sign-in state, so one test's sign-in cannot reach the next.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.sinata.smarttravelprovider.R;
import com.sinata.smarttravelprovider.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import support.AppTestCase;

public class LoginTest extends AppTestCase {

    /**
     * Runs after every test. The QQ openid and WeChat code are system properties and
     * LoginPage.code is static, so all three outlive a single test in the same JVM unless they are
     * cleared here.
     */
    @After
    public void clearSignIns() {
        System.clearProperty("qq.openid");
        System.clearProperty("wechat.code");
        LoginPage.code = "";
    }

    private LoginPage loginPage() {
        // setup() takes the page through create, start and resume, so each call gives a new page
        // with empty fields.
        return Robolectric.buildActivity(LoginPage.class).setup().get();
    }

    @Test
    public void accountLoginOpensMainPageWithTheMerchantsTiles() {
        MainPage main = login();
        assertEquals("悦来酒店", ((TextView) main.findViewById(R.id.title_text)).getText().toString());
        RecyclerView tiles = main.findViewById(R.id.recycler);
        // The main page is expected to list 13 tiles, the first labelled with the order-management
        // string resource.
        assertEquals(13, tiles.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.main_page_order_management),
                ((TextView) tiles.getLayoutManager().findViewByPosition(0)).getText().toString());
    }

    @Test
    public void shortUserNameShowsTheFieldErrorAndSendsNothing() {
        LoginPage login = loginPage();
        // "hotel" has five characters, one short of the six the expected error asks for.
        type(login, R.id.login_username_et, "hotel");
        type(login, R.id.login_password_et, "123456");
        click(login, R.id.login_login_button);
        assertEquals("用户名至少6位", ((EditText) login.findViewById(R.id.login_username_et)).getError().toString());
        // Idling the main looper first lets any queued work run, so the null next-activity check
        // proves nothing was started rather than nothing yet.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        LoginPage login = loginPage();
        // "hotel01" is the account the other tests log in with; only the password is wrong here.
        type(login, R.id.login_username_et, "hotel01");
        type(login, R.id.login_password_et, "654321");
        click(login, R.id.login_login_button);
        waitForToast("用户名或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void qqLoginWithTheBoundOpenIdOpensMainPage() {
        // The page is expected to read this property in place of a real QQ sign-in, and to find
        // the account bound to it.
        System.setProperty("qq.openid", "QQ-OPENID-HOTEL01");
        LoginPage login = loginPage();
        click(login, R.id.qq_login);
        MainPage main = next(login, MainPage.class);
        assertEquals("悦来酒店", ((TextView) main.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void weChatLoginWithTheBoundCodeOpensMainPage() {
        System.setProperty("wechat.code", "WECHAT-CODE-HOTEL01");
        // The controller is kept so the same page can be paused and resumed after the WeChat step.
        ActivityController<LoginPage> controller = Robolectric.buildActivity(LoginPage.class).setup();
        click(controller.get(), R.id.wechat_login);
        // The WeChat entry activity is expected to finish at once after handing on the code.
        assertTrue(next(controller.get(), WXEntryActivity.class).isFinishing());
        // The test expects the login page to act on the code only when it resumes; without this
        // pause and resume no main page is started.
        controller.pause().resume();
        MainPage main = next(controller.get(), MainPage.class);
        assertEquals("悦来酒店", ((TextView) main.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void qqLoginWithoutAnOpenIdIsCancelledAndWeChatIsNotInstalled() {
        LoginPage login = loginPage();
        click(login, R.id.qq_login);
        waitForToast("QQ登录已取消");
        click(login, R.id.wechat_login);
        waitForToast("请先安装微信...");
    }

    @Test
    public void settingsShowTheMaskedPhoneAndQuitReturnsToLogin() {
        MainPage main = login();
        click(main, R.id.right_img);
        SettingPage settings = next(main, SettingPage.class);
        // The bound phone "13800138000" is shown with its first three and last four digits kept,
        // giving "138****8000".
        assertEquals("138****8000", ((TextView) settings.findViewById(R.id.phone)).getText().toString());
        click(settings, R.id.quit);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // Robolectric does not pass results between activities, so the settings result is
        // delivered to the main page by hand, with the intent it started for result.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(LoginPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
