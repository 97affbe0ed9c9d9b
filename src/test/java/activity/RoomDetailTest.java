/*
 * Tests for the room detail page opened from the room list: the fields it shows, and its right
 * bottom-bar button, which books a room, takes it off sale or puts it back. detailOf keeps one
 * list page per test; the first call builds it and later calls pause and resume it to reload. It
 * then opens the detail of the given room through its row. Afterwards the list is reloaded to
 * check the room's new state.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sinata.smarttravelprovider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import utils.Utils;

public class RoomDetailTest extends RoomsTestSupport {

    /**
     * Both fields are shared by the calls of detailOf within one test and stay null until the
     * first call.
     */
    private ActivityController<RoomManagePage> controller;
    private RecyclerView list;

    private RoomDetail detailOf(String roomNo) {
        if (controller == null) {
            login();
            controller = Robolectric.buildActivity(RoomManagePage.class).setup();
            list = controller.get().findViewById(R.id.list);
        } else {
            // Pausing and resuming reloads the list, so changes made through an earlier detail
            // page show up.
            controller.pause().resume();
            // The reload shows ten rows before it ends: let it end, or a later reload is dropped.
            settle();
        }
        waitFor("rows", () -> texts(list, R.id.room_no).size() == 10);
        // The row is found by its room-number label rather than by position.
        row(list, texts(list, R.id.room_no).indexOf("房间号：" + roomNo)).performClick();
        return next(controller.get(), RoomDetail.class);
    }

    private String stateOf(String roomNo) {
        return text(row(list, texts(list, R.id.room_no).indexOf("房间号：" + roomNo)), R.id.room_state);
    }

    private void clickRight(RoomDetail detail, String label, String reply) {
        View bar = detail.findViewById(R.id.bottom_bar);
        assertEquals(label, text(bar, R.id.right_button));
        click(bar, R.id.right_button);
        waitForToast(reply);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void detailShowsTheRoomAndItsBookButtonBooksItForThePagesDates() {
        RoomDetail detail = detailOf("201");
        View root = detail.getWindow().getDecorView();
        String today = Utils.getTime(Utils.getTodayInMillies());
        // 24L * 60 * 60 * 1000 is 86,400,000 ms, one day, so the page's default range is today to
        // tomorrow.
        String tomorrow = Utils.getTime(Utils.getTodayInMillies() + 24L * 60 * 60 * 1000);
        assertEquals("房间详情", text(root, R.id.title_text));
        assertEquals("2楼", text(root, R.id.room_stairs));
        assertEquals("201", text(root, R.id.room_number));
        assertEquals("大床房", text(root, R.id.room_type));
        assertEquals("空闲", text(root, R.id.room_state));
        assertEquals(today + " 到 " + tomorrow, text(root, R.id.search_time));
        assertEquals("预定记录", text(root, R.id.left_button));
        assertEquals("下架", text(root.findViewById(R.id.bottom_bar), R.id.middle_button));
        clickRight(detail, "预定", "预定成功");
        controller.pause().resume();
        waitFor("201 booked", () -> "房间状态：已预订".equals(stateOf("201")));
    }

    @Test
    public void rightButtonTakesABookedRoomOffSaleAndPutsAnOffSaleRoomBack() {
        // 202 starts booked and is offered "下架" (off sale); 206 starts off sale and is offered
        // "上架" (on sale).
        clickRight(detailOf("202"), "下架", "下架成功");
        clickRight(detailOf("206"), "上架", "上架成功");
        controller.pause().resume();
        waitFor("202 off sale, 206 idle", () -> "房间状态：已下架".equals(stateOf("202")) && "房间状态：空闲".equals(stateOf("206")));
    }
}
