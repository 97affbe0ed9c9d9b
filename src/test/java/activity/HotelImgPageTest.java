/*
 * Covers the hotel photo page, reached from the hotel manage page, against the fake server's
 * hotelImages table seeded with three photos. One test adds a gallery image and deletes the first
 * photo, checking both the grid and the stored rows. The other adds a row on the server and pulls
 * the refresh layout, so only a real refetch can make the fourth photo appear.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.sinata.smarttravelprovider.R;

import org.json.JSONObject;
import org.junit.Test;

import support.HotelTestCase;
import view.SwipyRefreshLayout;

public class HotelImgPageTest extends HotelTestCase {

    /**
     * Opens the manage page through tile 4, waits until the hotel name row is filled, then taps
     * the row at index 4. It returns once the grid's adapter exists and holds three photos.
     */
    private HotelImgPage photos() {
        HotelManagePage page = openTile(4, HotelManagePage.class);
        waitFor("hotel data", () -> HotelManagePageTest.row(page, 0).equals("悦来酒店"));
        HotelManagePageTest.clickRow(page, 4);
        HotelImgPage photos = next(page, HotelImgPage.class);
        GridView grid = photos.findViewById(R.id.grid);
        waitFor("three photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        return photos;
    }

    @Test
    public void photosAreListedAddedFromTheGalleryAndDeleted() throws Exception {
        HotelImgPage photos = photos();
        GridView grid = photos.findViewById(R.id.grid);
        // Submit opens the image chooser, which pickFromGallery then answers with a file.
        click(photos, R.id.submit);
        HotelManagePageTest.pickFromGallery(photos);
        waitForToast("图片添加成功");
        waitFor("four photos", () -> grid.getAdapter().getCount() == 4);
        // The uploaded photo is stored as the fourth row, with type 11 and pid 101.
        JSONObject added = server.table("hotelImages").optJSONObject(3);
        assertEquals("11/101", added.optString("type") + "/" + added.optString("pid"));

        // GridView children exist only after populateItems; without it getChildAt(0) would be
        // null.
        shadowOf(grid).populateItems();
        grid.getChildAt(0).findViewById(R.id.delete).performClick();
        inDialog(R.id.dialog_yes).performClick();
        waitForToast("删除成功");
        waitFor("three photos", () -> grid.getAdapter().getCount() == 3);
        // After the first cell is deleted, the server's first row has id 2, so the first seeded
        // row was the one removed.
        assertEquals("2", server.table("hotelImages").optJSONObject(0).optString("id"));
    }

    @Test
    public void pullingReloadsThePhotosAndStopsTheSpinner() throws Exception {
        HotelImgPage photos = photos();
        server.table("hotelImages").put(new JSONObject().put("id", "9").put("type", "11").put("pid", "101")
                .put("imgUrl", "http://www.hotel-server.example/upload/new.png"));
        SwipyRefreshLayout swipy = photos.findViewById(R.id.swipy);
        // The spinner is taken to be the refresh layout's last child.
        View spinner = swipy.getChildAt(swipy.getChildCount() - 1);
        long t = SystemClock.uptimeMillis();
        // Down at 10, moves to 40 and 400, then up at 400: a downward drag long enough to start a
        // refresh.
        float[] ys = {10, 40, 400};
        swipy.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        swipy.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
        swipy.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
        swipy.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, ys[2], 0));
        // The spinner shows right after release, and the last assertion checks it is hidden once
        // four photos are listed.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        GridView grid = photos.findViewById(R.id.grid);
        waitFor("four photos", () -> grid.getAdapter().getCount() == 4);
        assertEquals(View.GONE, spinner.getVisibility());
    }
}
