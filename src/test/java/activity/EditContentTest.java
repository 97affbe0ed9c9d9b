/*
 * Drives EditContentPage as another screen would open it. A LoginPage caller opens the page
 * through comeToHere, and started builds the page from the intent the caller recorded. The test
 * then checks the title, hint and starting text, the length limit, and the result the page hands
 * back.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.sinata.smarttravelprovider.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import support.AppTestCase;

public class EditContentTest extends AppTestCase {

    /** The EditContentPage the caller started. */
    private static EditContentPage started(Activity caller) {
        // Robolectric only records the started intent, so the page is built from it by hand. Each
        // call takes the next recorded intent, so each call must follow one comeToHere.
        return Robolectric.buildActivity(EditContentPage.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void theCallersTextsShowAndTheTypedTextComesBack() {
        LoginPage caller = Robolectric.buildActivity(LoginPage.class).setup().get();
        EditContentPage.comeToHere("酒店介绍", "最多8个字", "老店", 8, caller, 5);
        EditContentPage page = started(caller);
        EditText content = page.findViewById(R.id.content_et);
        assertEquals("酒店介绍", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        assertEquals("最多8个字", content.getHint().toString());
        assertEquals("老店", content.getText().toString());
        // Ten characters are typed against the limit of 8 given above, so only the first eight
        // remain.
        type(page, R.id.content_et, "老店新开欢迎光临本店");
        assertEquals("老店新开欢迎光临", content.getText().toString());
        click(page, R.id.submit);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("老店新开欢迎光临", shadowOf(page).getResultIntent().getStringExtra("content"));

        // Without a limit 50 characters are kept; leaving by the back button returns nothing.
        EditContentPage.comeToHere("评价回复", "", "", caller, 0);
        page = started(caller);
        // Sixty copies of one character, made by replacing the null chars of a new array. Ten more
        // than the default limit.
        type(page, R.id.content_et, new String(new char[60]).replace('\0', '好'));
        assertEquals(50, ((EditText) page.findViewById(R.id.content_et)).getText().length());
        click(page, R.id.back_button);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }
}
