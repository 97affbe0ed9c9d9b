/*
 * Tests for the room management list: paging, search by number, date-range checks, single and
 * batch booking, off sale and back, and the filter drawer with its state and floor fragments.
 * open() logs in, builds the page and waits for its first ten rows. Rows are then found by their
 * room-number label. Dates are compared as strings made by Utils.getTime from today's start plus
 * whole days.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.sinata.smarttravelprovider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import fragment.RoomStairsFragment;
import fragment.RoomStateFragment;
import utils.Utils;
import view.SwipyRefreshLayoutDirection;

public class RoomManagePageTest extends RoomsTestSupport {

    private ActivityController<RoomManagePage> controller;
    private RoomManagePage page;
    private RecyclerView list;

    private void open() {
        login();
        controller = Robolectric.buildActivity(RoomManagePage.class).setup();
        page = controller.get();
        list = page.findViewById(R.id.list);
        waitFor("first page", () -> texts(list, R.id.room_no).size() == 10);
    }

    private RecyclerView drawerList(Class<? extends Fragment> type) {
        // Idling first lets pending fragment transactions commit; the list of the first fragment
        // of the type is returned, and the test fails with the type's name if none is attached.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Opens the filter drawer with the title bar's button. */
    private DrawerLayout openDrawer() {
        DrawerLayout drawer = page.findViewById(R.id.drawer);
        click(page, R.id.right_img);
        // Waits until the drawer reports itself open at the right edge.
        waitAnimated(page, "drawer", () -> drawer.isDrawerOpen(Gravity.RIGHT));
        return drawer;
    }

    private static String day(int fromToday) {
        // For example day(3) is today's start plus 3 * 86,400,000 ms, formatted by Utils.getTime.
        return Utils.getTime(Utils.getTodayInMillies() + fromToday * 24L * 60 * 60 * 1000);
    }

    private String stateOf(String roomNo) {
        int i = texts(list, R.id.room_no).indexOf("房间号：" + roomNo);
        return text(row(list, i), R.id.room_state);
    }

    @Test
    public void listShowsTheRoomsOfTheRangePagesAndSearchesByNumber() {
        open();
        assertEquals(day(0), text(page.getWindow().getDecorView(), R.id.start_time));
        assertEquals(day(1), text(page.getWindow().getDecorView(), R.id.end_time));
        View first = row(list, 0);
        assertEquals("房间状态：空闲", text(first, R.id.room_state));
        assertEquals("房间号：201", text(first, R.id.room_no));
        assertEquals("房间类型：大床房", text(first, R.id.room_type));
        assertEquals("房间楼层：2", text(first, R.id.room_stairs));
        // The fixture's 202 starts booked and 206 off sale, unlike 201.
        assertEquals("房间状态：已预订", stateOf("202"));
        assertEquals("房间状态：已下架", stateOf("206"));

        // Calling onRefresh with BOTTOM stands for a pull-up at the list's end; the second page
        // adds two rows, 12 in all, the last being 306.
        page.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitFor("second page", () -> texts(list, R.id.room_no).size() == 12);
        assertEquals("房间号：306", texts(list, R.id.room_no).get(11));

        type(page, R.id.to_search, "30");
        click(page, R.id.search_button);
        waitForTexts(list, R.id.room_no, Arrays.asList("房间号：301", "房间号：302", "房间号：303", "房间号：304", "房间号：305", "房间号：306"));
    }

    @Test
    public void datesPickedFromThePickerAreCheckedAndABookingOnlyCoversItsRange() {
        open();
        click(page, R.id.start_time);
        // Picking day 1 as the start equals the current end (tomorrow) and is refused; day 5 lies
        // after the end and is refused too, so the start stays today.
        pick(1);
        waitForToast("时间间隔不能为同一天");
        click(page, R.id.start_time);
        pick(5);
        waitForToast("开始时间不能大于结束时间");
        assertEquals(day(0), text(page.getWindow().getDecorView(), R.id.start_time));

        click(page, R.id.end_time);
        pick(3);
        assertEquals(day(3), text(page.getWindow().getDecorView(), R.id.end_time));
        // Changing the end date reloads the list.
        waitFor("reload", () -> texts(list, R.id.room_no).size() == 10);
        click(row(list, 0), R.id.right_button);
        // The confirmation names the room and the chosen range, one part per line.
        assertEquals("确定将房间：201\n从" + day(0) + "\n到" + day(3) + "\n置于已预定状态吗?", text(dialog().getWindow().getDecorView(), R.id.dialog_message));
        click(dialog().getWindow().getDecorView(), R.id.dialog_yes);
        waitForToast("预定成功");
        waitFor("201 booked", () -> "房间状态：已预订".equals(stateOf("201")));

        // After the booked range the room is idle again.
        click(page, R.id.end_time);
        // The end is moved to day 6 first so that a start of day 3 stays before it; settle lets
        // that reload end before the start changes.
        pick(6);
        settle();
        click(page, R.id.start_time);
        pick(3);
        // Over days 3 to 6, room 201, booked for days 0 to 3, shows idle, so the booking covers
        // only its own range.
        waitFor("201 idle from day 3", () -> "房间状态：空闲".equals(stateOf("201")));
    }

    @Test
    public void eachBookingConfirmationNamesItsOwnRoomAndTheRowsCanGoOffSaleAndBack() {
        open();
        click(row(list, 0), R.id.right_button);
        click(dialog().getWindow().getDecorView(), R.id.dialog_yes);
        waitForToast("预定成功");
        waitFor("201 booked", () -> "房间状态：已预订".equals(stateOf("201")));
        click(row(list, 2), R.id.right_button);
        assertTrue(dialog().isShowing());
        // The second confirmation names 203, not the 201 booked just before, so each row builds
        // its own message.
        assertEquals("确定将房间：203\n从" + day(0) + "\n到" + day(1) + "\n置于已预定状态吗?", text(dialog().getWindow().getDecorView(), R.id.dialog_message));
        click(dialog().getWindow().getDecorView(), R.id.dialog_no);
        // Cancelling with dialog_no leaves the room idle.
        assertEquals("房间状态：空闲", stateOf("203"));

        assertEquals("下架", text(row(list, 2), R.id.middle_button));
        click(row(list, 2), R.id.middle_button);
        waitForToast("下架成功");
        waitFor("203 off sale", () -> "房间状态：已下架".equals(stateOf("203")));
        // Once off sale, the row's right button turns into the on-sale button.
        assertEquals("上架", text(row(list, 2), R.id.right_button));
        click(row(list, 2), R.id.right_button);
        waitForToast("上架成功");
        waitFor("203 on sale", () -> "房间状态：空闲".equals(stateOf("203")));
    }

    @Test
    public void bookingARoomBookedMeanwhileShowsTheRefusal() {
        open();
        row(list, 0).performClick();
        // Room 201 is booked through its detail page while the list still shows it idle.
        RoomDetail detail = next(page, RoomDetail.class);
        click(detail.findViewById(R.id.bottom_bar), R.id.right_button);
        waitForToast("预定成功");
        click(row(list, 0), R.id.right_button);
        click(dialog().getWindow().getDecorView(), R.id.dialog_yes);
        // Booking it from the list then gets the server's refusal naming room 201.
        waitForToast("房间201在该时段已被预定");
    }

    @Test
    public void filterDrawerNarrowsTheListAndBatchBooksTheSelection() {
        open();
        DrawerLayout drawer = openDrawer();
        View panel = page.findViewById(R.id.fragment_container);
        assertEquals("全部", text(panel, R.id.current_state));
        click(panel, R.id.to_room_state_selected);
        assertEquals("房态选择", text(drawer, R.id.drawer_title));
        RecyclerView states = drawerList(RoomStateFragment.class);
        waitFor("states", () -> texts(states, R.id.generic_circle_item).equals(Arrays.asList("全部", "空闲", "已预定", "未上架")));
        row(states, 1).performClick();
        // Each confirm in a sub-list returns to the overview, which then shows the choice.
        click(drawer, R.id.sure);
        click(panel, R.id.to_room_stairs_selected);
        RecyclerView floors = drawerList(RoomStairsFragment.class);
        waitFor("floors", () -> texts(floors, R.id.generic_circle_item).equals(Arrays.asList("全部", "1", "2", "3", "5")));
        row(floors, 3).performClick();
        click(drawer, R.id.sure);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("空闲", text(panel, R.id.current_state));
        assertEquals("3", text(panel, R.id.current_stairs));
        // A third confirm on the overview applies both filters, idle rooms on floor 3.
        click(drawer, R.id.sure);
        waitForTexts(list, R.id.room_no, Arrays.asList("房间号：301", "房间号：302", "房间号：303", "房间号：304", "房间号：305"));

        click(row(list, 0), R.id.circle);
        click(row(list, 1), R.id.circle);
        View bar = page.findViewById(R.id.bottom_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("批量预定", text(bar, R.id.right_button));
        click(bar, R.id.right_button);
        String message = text(dialog().getWindow().getDecorView(), R.id.dialog_message);
        // The two selected numbers may appear in either order, so both orders are accepted.
        assertTrue(message, message.equals("确定要将\n301,302\n设置为已预定吗?") || message.equals("确定要将\n302,301\n设置为已预定吗?"));
        click(dialog().getWindow().getDecorView(), R.id.dialog_yes);
        waitForToast("预定成功");
        // After the batch booking only the idle filter's remaining rooms 303 to 305 are listed.
        waitForTexts(list, R.id.room_no, Arrays.asList("房间号：303", "房间号：304", "房间号：305"));
    }

    @Test
    public void reopeningTheDrawerShowsTheFilterOverviewAgain() {
        open();
        DrawerLayout drawer = openDrawer();
        click(page.findViewById(R.id.fragment_container), R.id.to_room_type_selected);
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the type filter hides the overview, the first fragment.
        assertTrue(page.getSupportFragmentManager().getFragments().get(0).isHidden());
        drawer.closeDrawer(Gravity.RIGHT);
        waitAnimated(page, "closed", () -> !drawer.isDrawerOpen(Gravity.RIGHT));
        click(page, R.id.right_img);
        // Reopening the drawer with the title-bar button must show the overview again, not the
        // type list left open.
        waitAnimated(page, "overview shown", () -> drawer.isDrawerOpen(Gravity.RIGHT)
                && !page.getSupportFragmentManager().getFragments().get(0).isHidden());
    }

    @Test
    public void aPullOnTheDrawersStateListStopsItsSpinner() {
        open();
        openDrawer();
        click(page.findViewById(R.id.fragment_container), R.id.to_room_state_selected);
        View swipy = (View) drawerList(RoomStateFragment.class).getParent();
        GoodsScreens.pullDown(swipy);
        shadowOf(Looper.getMainLooper()).idle();
        // The swipe layout is the state list's parent; after a pull down and idling, its last
        // child, which the test treats as the spinner, must be gone.
        assertEquals(View.GONE, ((ViewGroup) swipy).getChildAt(((ViewGroup) swipy).getChildCount() - 1).getVisibility());
    }
}
