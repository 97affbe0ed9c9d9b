package support;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sinata.smarttravelprovider.R;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import activity.MainPage;
import widget.WheelView;

/** Steps shared by the tests of the hotel pages and the promotions. */
public abstract class HotelTestCase extends AppTestCase {
    private ShadowActivity.IntentForResult forResult;

    /** Logs in and opens the page of MainPage's tile at that position. */
    protected <T extends Activity> T openTile(int position, Class<T> type) {
        MainPage main = login();
        RecyclerView tiles = main.findViewById(R.id.recycler);
        tiles.getLayoutManager().findViewByPosition(position).performClick();
        return next(main, type);
    }

    /** Starts the activity that the page started for a result. */
    protected <T extends Activity> T nextForResult(Activity from, Class<T> type) {
        waitFor(type.getSimpleName(), () -> (forResult = shadowOf(from).getNextStartedActivityForResult()) != null);
        return Robolectric.buildActivity(type, forResult.intent).setup().get();
    }

    /** Hands the finished child's result back to the page that started it. */
    protected void returnResult(Activity from, Activity child) {
        shadowOf(from).receiveResult(forResult.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static View inDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        return dialog.findViewById(id);
    }

    /** Scrolls the wheel of the latest dialog to the item and lets it settle. */
    protected static void scrollWheel(int id, int index) {
        ((WheelView) inDialog(id)).setCurrentItem(index, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static void clickRow(RecyclerView list, int position) {
        list.getLayoutManager().findViewByPosition(position).performClick();
    }
}
