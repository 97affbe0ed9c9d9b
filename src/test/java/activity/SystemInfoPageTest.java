/*
 * Checks the message centre end to end: each test logs in, opens the page behind MainPage's tile
 * at position 6, and reads list rows through row(), which scrolls a position into view and runs
 * the looper before reading. drag() feeds raw touch events to the SwipyRefreshLayout to check that
 * only a pull from the top reloads.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sinata.smarttravelprovider.R;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

import support.AppTestCase;
import view.SwipyRefreshLayout;

public class SystemInfoPageTest extends AppTestCase {

    /** Drags a finger over the view from one height to another, then holds still and lifts it. */
    static void drag(View view, float fromY, float toY) {
        // Touches at the horizontal middle, so every event lands inside the view.
        float x = view.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten steps 20 ms apart; step i sits i tenths of the way, so from 20 to 780 step 5 is
            // at 400.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        // Repeats the end point 300 ms after the last step before lifting.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 510, MotionEvent.ACTION_UP, x, toY, 0));
    }

    static String row(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        // A scroll only takes effect on layout; 100 ms of looper time lets it run, or
        // findViewByPosition below returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    static View tile(MainPage main, int position) {
        RecyclerView tiles = main.findViewById(R.id.recycler);
        tiles.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return tiles.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void messageCentreListsTheMerchantsMessagesAndAPullDownReloadsThem() throws Exception {
        MainPage main = login();
        assertTrue(tile(main, 6).performClick());
        SystemInfoPage page = next(main, SystemInfoPage.class);
        RecyclerView list = page.findViewById(R.id.recycler);
        // Polls because the rows arrive from the backend replacement after the page has started.
        waitFor("the merchant's 4 messages", () -> list.getAdapter().getItemCount() == 4);
        assertEquals("新订单提醒", row(list, 0, R.id.info_title));
        assertEquals("您有一笔新的预订订单，请及时确认。", row(list, 0, R.id.info_content));
        assertEquals("2025-04-02 11:11", row(list, 0, R.id.info_time));
        assertEquals("系统升级通知", row(list, 3, R.id.info_title));

        server.table("systemMessages").put(new JSONObject().put("id", "6").put("usersId", "1")
                .put("title", "五一房价提醒").put("digest", "请及时调整五一期间房价。").put("addTime", "1746090000000"));
        SwipyRefreshLayout refresh = page.findViewById(R.id.refresh);
        // Treats the layout's last child as its refresh spinner: VISIBLE while a reload runs, GONE
        // otherwise.
        View spinner = refresh.getChildAt(refresh.getChildCount() - 1);

        // This layout allows only the pull from the top: a pull up at the bottom does nothing.
        drag(refresh, refresh.getHeight() - 20, 20);
        assertEquals(View.GONE, spinner.getVisibility());
        // A second of looper time passes and the count is still 4, although the server now holds a
        // fifth message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, list.getAdapter().getItemCount());

        drag(refresh, 20, refresh.getHeight() - 20);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        waitFor("the reloaded list", () -> list.getAdapter().getItemCount() == 5);
        // The spinner is hidden by the time the fifth row shows.
        assertEquals(View.GONE, spinner.getVisibility());
        // The new message has the latest addTime, so it comes first.
        assertEquals("五一房价提醒", row(list, 0, R.id.info_title));
    }

    @Test
    public void messageCentreShowsEveryMessageBeyondTenRows() throws Exception {
        // Eight more messages beside the merchant's four give twelve, more than ten rows.
        for (int i = 0; i < 8; i++) {
            server.table("systemMessages").put(new JSONObject().put("id", "m" + i).put("usersId", "1")
                    .put("title", "提醒" + i).put("digest", "内容").put("addTime", String.valueOf(1700000000000L + i)));
        }
        MainPage main = login();
        assertTrue(tile(main, 6).performClick());
        SystemInfoPage page = next(main, SystemInfoPage.class);
        RecyclerView list = page.findViewById(R.id.recycler);
        waitFor("all 12 messages", () -> list.getAdapter().getItemCount() == 12);
        // 提醒0 has the smallest addTime, so it is last, at position 11.
        assertEquals("提醒0", row(list, 11, R.id.info_title));
    }
}
