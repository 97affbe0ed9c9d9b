package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sinata.smarttravelprovider.R;

import java.time.Duration;

import base.Data;
import netrequest.RequestCallback;
import support.AppTestCase;

/** Helpers of the goods tests: tiles, tab fragments, list rows and direct requests. */
abstract class GoodsScreens extends AppTestCase {

    /** Lets the main looper run a few frames, so lists lay out their rows. */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the main page's tile at that position, checking its label, and opens its page. */
    <T extends Activity> T openTile(MainPage main, int position, int label, Class<T> page) {
        RecyclerView tiles = main.findViewById(R.id.recycler);
        tiles.scrollToPosition(position);
        frame();
        TextView tile = (TextView) tiles.getLayoutManager().findViewByPosition(position);
        assertEquals(main.getString(label), tile.getText().toString());
        tile.performClick();
        return next(main, page);
    }

    /** The fragment of the page's tab pager at that position, once it exists. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T tab(FragmentActivity page, int position) {
        ((ViewPager) page.findViewById(R.id.generic_tab_pager)).setCurrentItem(position);
        String tag = "android:switcher:" + R.id.generic_tab_pager + ":" + position;
        waitFor("tab " + position, () -> page.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (T) page.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Drags the refresh layout down by hand, the way a pull to refresh starts. */
    static void pullDown(View swipy) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 60, 500, 500};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            swipy.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        }
    }

    static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.list);
    }

    /** Waits until the list holds that many rows. */
    void waitForRows(RecyclerView list, int count) {
        waitFor(count + " rows", () -> list.getAdapter().getItemCount() == count);
        frame();
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        frame();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of a view in the row, or null while the row is not laid out. */
    static String rowText(RecyclerView list, int position, int id) {
        frame();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : text(holder.itemView, id);
    }

    static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
    }

    /** Sends a request the way the screens do and returns the server's code and message. */
    Data request(java.util.function.Consumer<RequestCallback> send) {
        Data[] reply = new Data[1];
        send.accept(new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }

            @Override
            public void onSuccess(String result) {
                reply[0] = Data.preprocess(result);
            }
        });
        waitFor("reply", () -> reply[0] != null);
        return reply[0];
    }
}
