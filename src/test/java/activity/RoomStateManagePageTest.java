/*
 * Checks that the second tile on the main page, 房态管理, opens the room-state hub, and that each of
 * the hub's four entries starts its own page. The entries and pages arrays are parallel and are
 * matched by index.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sinata.smarttravelprovider.R;

import org.junit.Test;

public class RoomStateManagePageTest extends RoomsTestSupport {

    @Test
    public void roomTileOpensTheHubWhichOpensFloorsRoomTypesPackagesAndRooms() {
        MainPage main = login();
        RecyclerView tiles = main.findViewById(R.id.recycler);
        TextView tile = (TextView) tiles.getLayoutManager().findViewByPosition(1);
        assertEquals("房态管理", tile.getText().toString());
        tile.performClick();
        RoomStateManagePage hub = next(main, RoomStateManagePage.class);
        assertEquals("房态管理", text(hub.getWindow().getDecorView(), R.id.title_text));
        int[] entries = {R.id.stairs_management, R.id.room_type_management, R.id.room_set_management, R.id.room_management};
        Class<?>[] pages = {StairsManagePage.class, RoomTypeManagePage.class, RoomSetManagePage.class, RoomManagePage.class};
        for (int i = 0; i < entries.length; i++) {
            click(hub, entries[i]);
            // getNextStartedActivity removes the intent it returns, so each loop pass checks only
            // the page that its own click started.
            assertEquals(pages[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
