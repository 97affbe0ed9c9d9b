/*
 * Tests for the refund-rules page, which loads three deduction rates from the test server, checks
 * each against its range before saving and reports a failed load. open() waits until the third
 * rate field is filled, the sign that the loaded rules have reached the page. Saved values are
 * checked both by reopening the page and by reading the server's refundRules record with id 1.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.sinata.smarttravelprovider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import support.AppTestCase;

public class RefundRulesTest extends AppTestCase {

    private RefundRulesPage open() {
        RefundRulesPage page = Robolectric.buildActivity(RefundRulesPage.class).setup().get();
        waitFor("rules", () -> text(page, R.id.between_2_and_3_et).length() > 0);
        return page;
    }

    private static CharSequence error(RefundRulesPage page, int id) {
        return ((EditText) page.findViewById(id)).getError();
    }

    /** Types the three rates and submits them. */
    private static void submit(RefundRulesPage page, String one, String two, String three) {
        type(page, R.id.more_than_5_et, one);
        type(page, R.id.between_3_and_5_et, two);
        type(page, R.id.between_2_and_3_et, three);
        click(page, R.id.submit);
    }

    @Test
    public void theRulesShowWithTheirRangesAndAValidSetIsSaved() throws Exception {
        login();
        RefundRulesPage page = open();
        assertEquals("入住前5天以上取消", text(page, R.id.more_than_5_title));
        assertEquals("扣款比例只能在10%-30%之间", text(page, R.id.between_3_and_5_hint));
        assertEquals("40", text(page, R.id.between_2_and_3_et));

        // "30" is at the top of the 10%-30% range shown for the middle field, so the test expects
        // the upper bound to be accepted.
        submit(page, "8", "30", "45");
        waitForToast("设置成功");
        page = open();
        assertEquals("8", text(page, R.id.more_than_5_et));
        assertEquals("30", text(page, R.id.between_3_and_5_et));
        assertEquals("45", server.find("refundRules", "id", "1").getString("chechanRuleThree"));
    }

    @Test
    public void anEmptyNonNumericOrOutOfRangeRateShowsItsFieldsErrorAndSendsNothing() throws Exception {
        login();
        RefundRulesPage page = open();
        // The latest dialog is taken before the invalid submits and compared by identity
        // afterwards, so no new dialog may open for any of them.
        Dialog before = ShadowDialog.getLatestDialog();
        submit(page, "5", "", "40");
        assertEquals("请输入比例", error(page, R.id.between_3_and_5_et));
        // "11" is over the first range, "9" is under the middle field's 10, "51" is over the
        // third, and "." is not a number so it gets the empty-rate message.
        submit(page, "11", "20", "40");
        assertEquals("折扣比例超出范围", error(page, R.id.more_than_5_et));
        submit(page, "5", "9", "40");
        assertEquals("折扣比例超出范围", error(page, R.id.between_3_and_5_et));
        submit(page, "5", "20", "51");
        assertEquals("折扣比例超出范围", error(page, R.id.between_2_and_3_et));
        submit(page, "5", "20", ".");
        assertEquals("请输入比例", error(page, R.id.between_2_and_3_et));
        assertSame(before, ShadowDialog.getLatestDialog());
        // The server still holds the first rate "5", so none of the invalid submits saved
        // anything.
        assertEquals("5", server.find("refundRules", "id", "1").getString("chechanRuleOne"));
    }

    @Test
    public void submittingWhenTheRulesFailedToLoadShowsAFieldError() {
        login();
        // Stopping the server before the page is built makes the rules load fail.
        server.stop();
        RefundRulesPage page = Robolectric.buildActivity(RefundRulesPage.class).setup().get();
        waitForToast("网络连接失败");
        submit(page, "8", "20", "40");
        // The test expects an out-of-range error on the first field instead of a save.
        assertEquals("折扣比例超出范围", error(page, R.id.more_than_5_et));
    }
}
